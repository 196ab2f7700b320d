package pl.zenteno.android.skanerqr3;

/**
 * Major and minor are what RegionStore.saveLastFoundBeacon stores. Distance can only be set.
 */
public class BeaconRequest extends BaseRequest {

    @JsonName(value = "major")
    private int major;

    @JsonName(value = "minor")
    private int minor;

    @JsonName(value = "distance")
    private double distance;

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
