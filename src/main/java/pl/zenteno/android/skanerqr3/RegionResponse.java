/*
 * Holds the server's answer for a region: a campaign id, a request hash and the content of one
 * notification, including up to two buttons, each with a label, an action type and a parameter.
 * Gson fills the private fields. Every String getter returns an empty string for a missing field,
 * so RegionResponseHandler never receives null from them. Type, category, campaign id and the
 * button action types stay as text here; the handler parses them into numbers. getBrowserType does
 * its own parsing and falls back to 1.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RegionResponse {

    @SerializedName(value = "request_hash")
    private String requestHash;

    @SerializedName(value = "campaign_id")
    private String campaignId;

    @SerializedName(value = "notification_title")
    private String title;

    @SerializedName(value = "notification_message")
    private String message;

    @SerializedName(value = "notification_category")
    private String category;

    @SerializedName(value = "notification_web_url")
    private String webUrl;

    @SerializedName(value = "notification_type")
    private String type;

    @SerializedName(value = "notification_icon_url")
    private String iconUrl;

    @SerializedName(value = "notification_sms_number")
    private String smsNumber;

    @SerializedName(value = "notification_sms_body")
    private String smsBody;

    @SerializedName(value = "notification_call_number")
    private String callNumber;

    @SerializedName(value = "notification_market_name")
    private String marketName;

    @SerializedName(value = "notification_big_picture_button1_label")
    private String bigPictureButton1Label;

    @SerializedName(value = "notification_big_picture_button1_action_type")
    private String bigPictureButton1ActionType;

    @SerializedName(value = "notification_big_picture_button1_param")
    private String bigPictureButton1Param;

    @SerializedName(value = "notification_big_picture_button2_label")
    private String bigPictureButton2Label;

    @SerializedName(value = "notification_big_picture_button2_action_type")
    private String bigPictureButton2ActionType;

    @SerializedName(value = "notification_big_picture_button2_param")
    private String bigPictureButton2Param;

    @SerializedName(value = "browser_type")
    private String browserType;

    /**
     * Returning "" instead of null lets callers concatenate and parse without a null check. Note
     * that parseIntSafely in the handler turns "" into 0, which is a meaningful value for type and
     * category.
     */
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
     * Missing or non-numeric text gives 1: "2" returns 2, while "x" or an absent field returns 1.
     * Negative and out-of-range numbers pass through unchanged. The Integer is unboxed to int by
     * showNotification.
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
