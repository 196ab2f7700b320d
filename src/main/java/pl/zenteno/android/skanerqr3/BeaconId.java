/*
 * Pairs a beacon's major and minor numbers; RegionStore stores it as JSON to remember the last
 * beacon found.
 */
package pl.zenteno.android.skanerqr3;

public class BeaconId {
    private int major;
    private int minor;

    public BeaconId(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public BeaconId() {
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
