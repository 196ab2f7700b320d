package pl.zenteno.android.skanerqr3;

/**
 * A push campaign from the campaign server. Numbers may come as JSON strings ("6"); a value that
 * is absent or null stays null.
 */
public class PushResponse {

    @JsonName(value = "notification_title")
    private String title;

    @JsonName(value = "notification_message")
    private String content;

    @JsonName(value = "notification_category")
    private Integer notificationType;

    @JsonName(value = "notification_type")
    private Integer actionType;

    @JsonName(value = "campaign_id")
    private Integer campaignId;

    @JsonName(value = "browser_type")
    private Integer browserType;

    @JsonName(value = "notification_icon_url")
    private String iconUrl;

    @JsonName(value = "notification_web_url")
    private String webUrl;

    @JsonName(value = "notification_market_name")
    private String marketName;

    @JsonName(value = "notification_sms_number")
    private String smsNumber;

    @JsonName(value = "notification_sms_body")
    private String smsBody;

    @JsonName(value = "notification_call_number")
    private String callNumber;

    @JsonName(value = "notification_big_picture_button1_label")
    private String button1Label;

    @JsonName(value = "notification_big_picture_button1_action_type")
    private Integer button1ActionType;

    @JsonName(value = "notification_big_picture_button1_param")
    private String button1Data;

    @JsonName(value = "notification_big_picture_button2_label")
    private String button2Label;

    @JsonName(value = "notification_big_picture_button2_action_type")
    private Integer button2ActionType;

    @JsonName(value = "notification_big_picture_button2_param")
    private String button2Data;

    @JsonName(value = "shortcut_type")
    private Integer shortcutActionType;

    @JsonName(value = "shortcut_title")
    private String shortcutLabel;

    @JsonName(value = "shortcut_image")
    private String shortcutIconUrl;

    @JsonName(value = "shortcut_web_url")
    private String shortcutWebUrl;

    @JsonName(value = "shortcut_market_name")
    private String shortcutMarketName;

    @JsonName(value = "shortcut_sms_number")
    private String shortcutSmsNumber;

    @JsonName(value = "shortcut_sms_body")
    private String shortcutSmsBody;

    @JsonName(value = "shortcut_call_number")
    private String shortcutCallNumber;

    @JsonName(value = "time_between_notification")
    private Long timeBetweenNotification;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Integer getNotificationType() {
        return notificationType;
    }

    public Integer getActionType() {
        return actionType;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public Integer getBrowserType() {
        return browserType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getButton1Label() {
        return button1Label;
    }

    public Integer getButton1ActionType() {
        return button1ActionType;
    }

    public String getButton1Data() {
        return button1Data;
    }

    public String getButton2Label() {
        return button2Label;
    }

    public Integer getButton2ActionType() {
        return button2ActionType;
    }

    public String getButton2Data() {
        return button2Data;
    }

    public Integer getShortcutActionType() {
        return shortcutActionType;
    }

    public String getShortcutLabel() {
        return shortcutLabel;
    }

    public String getShortcutIconUrl() {
        return shortcutIconUrl;
    }

    public String getShortcutWebUrl() {
        return shortcutWebUrl;
    }

    public String getShortcutMarketName() {
        return shortcutMarketName;
    }

    public String getShortcutSmsNumber() {
        return shortcutSmsNumber;
    }

    public String getShortcutSmsBody() {
        return shortcutSmsBody;
    }

    public String getShortcutCallNumber() {
        return shortcutCallNumber;
    }

    public Long getTimeBetweenNotification() {
        return timeBetweenNotification;
    }
}
