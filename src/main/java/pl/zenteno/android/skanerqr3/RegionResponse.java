package pl.zenteno.android.skanerqr3;

/**
 * Every String getter returns "" instead of null, so callers never receive null.
 */
@SuppressWarnings("unused")
public class RegionResponse {

    @JsonName(value = "request_hash")
    private String requestHash;

    @JsonName(value = "campaign_id")
    private String campaignId;

    @JsonName(value = "notification_title")
    private String title;

    @JsonName(value = "notification_message")
    private String message;

    @JsonName(value = "notification_category")
    private String category;

    @JsonName(value = "notification_web_url")
    private String webUrl;

    @JsonName(value = "notification_type")
    private String type;

    @JsonName(value = "notification_icon_url")
    private String iconUrl;

    @JsonName(value = "notification_sms_number")
    private String smsNumber;

    @JsonName(value = "notification_sms_body")
    private String smsBody;

    @JsonName(value = "notification_call_number")
    private String callNumber;

    @JsonName(value = "notification_market_name")
    private String marketName;

    @JsonName(value = "notification_big_picture_button1_label")
    private String bigPictureButton1Label;

    @JsonName(value = "notification_big_picture_button1_action_type")
    private String bigPictureButton1ActionType;

    @JsonName(value = "notification_big_picture_button1_param")
    private String bigPictureButton1Param;

    @JsonName(value = "notification_big_picture_button2_label")
    private String bigPictureButton2Label;

    @JsonName(value = "notification_big_picture_button2_action_type")
    private String bigPictureButton2ActionType;

    @JsonName(value = "notification_big_picture_button2_param")
    private String bigPictureButton2Param;

    @JsonName(value = "browser_type")
    private String browserType;

    public String getRequestHash() {
        return requestHash == null ? "" : requestHash;
    }

    public String getCampaignId() {
        return campaignId == null ? "" : campaignId;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getCategory() {
        return category == null ? "" : category;
    }

    public String getWebUrl() {
        return webUrl == null ? "" : webUrl;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getIconUrl() {
        return iconUrl == null ? "" : iconUrl;
    }

    public String getSmsNumber() {
        return smsNumber == null ? "" : smsNumber;
    }

    public String getSmsBody() {
        return smsBody == null ? "" : smsBody;
    }

    public String getCallNumber() {
        return callNumber == null ? "" : callNumber;
    }

    public String getMarketName() {
        return marketName == null ? "" : marketName;
    }

    public String getBigPictureButton1Label() {
        return bigPictureButton1Label == null ? "" : bigPictureButton1Label;
    }

    public String getBigPictureButton1ActionType() {
        return bigPictureButton1ActionType == null ? "" : bigPictureButton1ActionType;
    }

    public String getBigPictureButton1Param() {
        return bigPictureButton1Param == null ? "" : bigPictureButton1Param;
    }

    public String getBigPictureButton2Label() {
        return bigPictureButton2Label == null ? "" : bigPictureButton2Label;
    }

    public String getBigPictureButton2ActionType() {
        return bigPictureButton2ActionType == null ? "" : bigPictureButton2ActionType;
    }

    public String getBigPictureButton2Param() {
        return bigPictureButton2Param == null ? "" : bigPictureButton2Param;
    }

    /**
     * Defaults to 1 when the value is missing or not a plain integer. parseInt does not trim, so
     * both " 2" and "abc" give 1.
     */
    public Integer getBrowserType(){
        if (this.browserType == null) {
            return 1;
        }

        try {
            return Integer.parseInt(this.browserType);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
