/*
 * Immutable value holder for one battery reading: scale, level and charge type as plain ints,
 * fixed in the constructor, with a toString for logs.
 */
package pl.zenteno.android.skanerqr3;

/**
 * One battery reading. Without a reading every value is -1.
 */
public class BatteryStatus {

    private final int scale;
    private final int level;
    private final int chargeType;

    public BatteryStatus() {
        // With all three at -1, integer level / scale comes out as 1, so check for -1 before using
        // them.
        this(-1, -1, -1);
    }

    public BatteryStatus(int scale, int level, int chargeType) {
        this.scale = scale;
        this.level = level;
        this.chargeType = chargeType;
    }

    public int getScale() {
        return scale;
    }

    public int getLevel() {
        return level;
    }

    public int getChargeType() {
        return chargeType;
    }

    @Override
    public String toString() {
        return "BatteryStatus{scale=" + scale + ", level=" + level + ", chargeType=" + chargeType + '}';
    }
}
