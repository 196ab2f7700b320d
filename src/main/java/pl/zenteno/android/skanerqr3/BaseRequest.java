/*
 * Holds the device, network, app, location and battery values that every request to the server
 * carries, all stored as strings. Callers fill one instance through the setters. Subclasses such
 * as BeaconRequest and RegionEnterRequest then copy it through the copy constructor and add their
 * own fields. With Gson's default settings, any field left null is left out of the JSON.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.annotations.SerializedName;

/**
 * Fields shared by every request sent to the server. The SerializedName values are the keys; the Java
 * field names are not.
 */
public class BaseRequest {

    @SerializedName(value = "uuid")
    private String uuid;

    @SerializedName(value = "imei")
    private String imei;

    @SerializedName(value = "platform")
    private String platform;

    @SerializedName(value = "phone_language")
    private String phoneLanguage;

    @SerializedName(value = "connection_type")
    private String connectionType;

    @SerializedName(value = "mcc")
    private String mcc;

    @SerializedName(value = "mnc")
    private String mnc;

    @SerializedName(value = "dev_model")
    private String devModel;

    @SerializedName(value = "dev_manufacture")
    private String devManufacture;

    @SerializedName(value = "android_sdk")
    private String androidSdk;

    @SerializedName(value = "android_version")
    private String androidVersion;

    @SerializedName(value = "app_name")
    private String appName;

    @SerializedName(value = "developer_id")
    private String developerId;

    @SerializedName(value = "mobile_device_type")
    private String mobileDeviceType;

    @SerializedName(value = "advertisingID")
    private String advertisingId;

    /**
     * Latitude and longitude are kept as strings because their setters convert the doubles; a
     * field that is never set stays null.
     */
    @SerializedName(value = "lat")
    private String latitude;

    @SerializedName(value = "lon")
    private String longitude;

    @SerializedName(value = "batteryScale")
    private String batteryScale;

    @SerializedName(value = "batteryLevel")
    private String batteryLevel;

    @SerializedName(value = "batteryCharging")
    private String batteryCharging;

    @SerializedName(value = "app_version")
    private String appVersion;

    /**
     * Leaves every field null; Gson can also use this constructor when it reads JSON.
     */
    public BaseRequest() {

    }

    /**
     * Copies all 21 fields one by one, so a request filled once can seed several typed requests.
     * The strings are shared rather than duplicated, which is harmless because String is
     * immutable. A null argument throws NullPointerException at the first read. Any field added to
     * this class has to be copied here too, or subclasses built from a template will send it as
     * null.
     */
    public BaseRequest(BaseRequest baseRequest) {

        this.uuid = baseRequest.uuid;
        this.imei = baseRequest.imei;
        this.platform = baseRequest.platform;
        this.phoneLanguage = baseRequest.phoneLanguage;
        this.connectionType = baseRequest.connectionType;
        this.mcc = baseRequest.mcc;
        this.mnc = baseRequest.mnc;
        this.devModel = baseRequest.devModel;
        this.devManufacture = baseRequest.devManufacture;
        this.androidSdk = baseRequest.androidSdk;
        this.androidVersion = baseRequest.androidVersion;
        this.appName = baseRequest.appName;
        this.developerId = baseRequest.developerId;
        this.mobileDeviceType = baseRequest.mobileDeviceType;
        this.advertisingId = baseRequest.advertisingId;
        this.latitude = baseRequest.latitude;
        this.longitude = baseRequest.longitude;
        this.batteryScale = baseRequest.batteryScale;
        this.batteryLevel = baseRequest.batteryLevel;
        this.batteryCharging = baseRequest.batteryCharging;
        this.appVersion = baseRequest.appVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPhoneLanguage(String phoneLanguage) {
        this.phoneLanguage = phoneLanguage;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * The operator code is the MCC (three digits) followed by the MNC. A shorter code sets neither.
     */
    public void setNetworkOperator(String networkOperator) {
        // For example, "26001" gives mcc "260" and mnc "01". A null value, or one of three
        // characters or fewer, leaves both fields as they were. Nothing checks that the characters
        // are digits.
        if (networkOperator != null && networkOperator.length() > 3) {
            this.mcc = networkOperator.substring(0, 3);
            this.mnc = networkOperator.substring(3);
        }
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public void setDevManufacture(String devManufacture) {
        this.devManufacture = devManufacture;
    }

    public void setAndroidSdk(String androidSdk) {
        this.androidSdk = androidSdk;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public void setMobileDeviceType(String mobileDeviceType) {
        this.mobileDeviceType = mobileDeviceType;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setLatitude(double latitude) {
        // The value is stored as text from String.valueOf, so 52.5 becomes "52.5", while very
        // small values take exponent form, such as "1.0E-5" for 0.00001. setLongitude works the
        // same way.
        this.latitude = String.valueOf(latitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public void setBatteryScale(String batteryScale) {
        this.batteryScale = batteryScale;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryCharging(String batteryCharging) {
        this.batteryCharging = batteryCharging;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String toString() {
        // Meant for logs: the labels are not the JSON keys (for example UUID, androidSDK and
        // googleAdvertisingId), and appVersion is not included.
        return "BaseRequest{" +
                "UUID='" + uuid + '\'' +
                ", imei='" + imei + '\'' +
                ", platform='" + platform + '\'' +
                ", phoneLanguage='" + phoneLanguage + '\'' +
                ", connectionType='" + connectionType + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", devModel='" + devModel + '\'' +
                ", devManufacture='" + devManufacture + '\'' +
                ", androidSDK='" + androidSdk + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", appName='" + appName + '\'' +
                ", developerId='" + developerId + '\'' +
                ", mobileDeviceType='" + mobileDeviceType + '\'' +
                ", googleAdvertisingId='" + advertisingId + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", batteryScale='" + batteryScale + '\'' +
                ", batteryLevel='" + batteryLevel + '\'' +
                ", batteryCharging='" + batteryCharging + '\'' +
                '}';
    }
}
