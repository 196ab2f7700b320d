/*
 * Data class filled by Gson from the campaign server's JSON and read only through getters. It has
 * no setters, so Gson fills the private fields by reflection. The fields form groups: the
 * notification text and its target, two optional big-picture buttons, a shortcut with its own
 * target fields, and the interval between notifications.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.annotations.SerializedName;

/**
 * A push campaign from the campaign server. Numbers may come as JSON strings ("6"); a value that
 * is absent or null stays null.
 */
public class PushResponse {

    /**
     * Title and message are kept as received; Gson leaves them null when their keys are absent.
     */
    @SerializedName(value = "notification_title")
    private String title;

    @SerializedName(value = "notification_message")
    private String content;

    /**
     * The JSON key notification_category fills notificationType. SmartJobService uses it as the
     * display category, with 0 in place of null.
     */
    @SerializedName(value = "notification_category")
    private Integer notificationType;

    /**
     * Filled from JSON notification_type despite the Java name. It stays null when absent, so
     * unboxing it directly would throw NullPointerException.
     */
    @SerializedName(value = "notification_type")
    private Integer actionType;

    /**
     * Boxed so that an absent campaign_id can be told apart from 0.
     */
    @SerializedName(value = "campaign_id")
    private Integer campaignId;

    @SerializedName(value = "browser_type")
    private Integer browserType;

    @SerializedName(value = "notification_icon_url")
    private String iconUrl;

    @SerializedName(value = "notification_web_url")
    private String webUrl;

    @SerializedName(value = "notification_market_name")
    private String marketName;

    @SerializedName(value = "notification_sms_number")
    private String smsNumber;

    @SerializedName(value = "notification_sms_body")
    private String smsBody;

    @SerializedName(value = "notification_call_number")
    private String callNumber;

    /**
     * Each button has a label, an action type and one parameter string. A button whose keys are
     * absent has all three null.
     */
    @SerializedName(value = "notification_big_picture_button1_label")
    private String button1Label;

    @SerializedName(value = "notification_big_picture_button1_action_type")
    private Integer button1ActionType;

    /**
     * Parameters are stored as received strings and nothing here parses them.
     */
    @SerializedName(value = "notification_big_picture_button1_param")
    private String button1Data;

    @SerializedName(value = "notification_big_picture_button2_label")
    private String button2Label;

    @SerializedName(value = "notification_big_picture_button2_action_type")
    private Integer button2ActionType;

    @SerializedName(value = "notification_big_picture_button2_param")
    private String button2Data;

    /**
     * The shortcut's target fields mirror the notification's one for one: web address, market
     * name, SMS number and body, and call number.
     */
    @SerializedName(value = "shortcut_type")
    private Integer shortcutActionType;

    @SerializedName(value = "shortcut_title")
    private String shortcutLabel;

    @SerializedName(value = "shortcut_image")
    private String shortcutIconUrl;

    @SerializedName(value = "shortcut_web_url")
    private String shortcutWebUrl;

    @SerializedName(value = "shortcut_market_name")
    private String shortcutMarketName;

    @SerializedName(value = "shortcut_sms_number")
    private String shortcutSmsNumber;

    @SerializedName(value = "shortcut_sms_body")
    private String shortcutSmsBody;

    @SerializedName(value = "shortcut_call_number")
    private String shortcutCallNumber;

    /**
     * Boxed, so an absent key leaves null, and SmartJobService then keeps the interval it stored
     * earlier.
     */
    @SerializedName(value = "time_between_notification")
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
