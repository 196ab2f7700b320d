/*
 * Holds the server's scan settings: scan, break, enlarged break and no-beacons periods as Long
 * values, plus a list of UUID strings. Gson fills the fields, and each getter returns its field as
 * is. A value missing from the JSON therefore comes back as null, and unboxing such a Long into a
 * long throws NullPointerException.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UuidsResponse {

    @SerializedName(value = "scan_time")
    private Long scanTime;

    @SerializedName(value = "break_time")
    private Long breakTime;

    @SerializedName(value = "enlarged_break_time")
    private Long enlargedBreakTime;

    @SerializedName(value = "no_beacons_found_period")
    private Long noBeaconsFoundPeriod;

    @SerializedName(value = "uuids")
    private ArrayList<String> uuids;

    public Long getNoBeaconsFoundPeriod() {
        return noBeaconsFoundPeriod;
    }

    public Long getScanTime() {
        return scanTime;
    }

    public Long getBreakTime() {
        return breakTime;
    }

    public Long getEnlargedBreakTime() {
        return enlargedBreakTime;
    }

    public ArrayList<String> getUuids() {
        return uuids;
    }
}
