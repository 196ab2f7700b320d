/*
 * Adds one beacon's major, minor and distance to the shared request fields.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.annotations.SerializedName;

public class BeaconRequest extends BaseRequest {

    @SerializedName(value = "major")
    private int major;

    @SerializedName(value = "minor")
    private int minor;

    @SerializedName(value = "distance")
    private double distance;

    /**
     * Starts from a filled BaseRequest, so the device fields come over and only the beacon fields
     * remain to be set; major, minor and distance stay 0 until then.
     */
    public BeaconRequest(BaseRequest baseRequest) {
        super(baseRequest);
    }

    public BeaconRequest() {
        super();
    }

    public int  getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
