/*
 * Groups the beacons seen at one moment with an identifier and a Joda time. The fields have no
 * getters, so only reflection-based code such as Gson reads them.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.joda.time.DateTime;

public class BeaconSighting {

    @SerializedName(value = "UUID")
    private String uuid;

    @SerializedName(value = "beacons")
    private List<Beacon> beacons;

    @SerializedName(value = "dateTime")
    private DateTime dateTime;

    public BeaconSighting(String uuid, List<Beacon> beacons, DateTime dateTime) {
        this.uuid = uuid;
        this.beacons = beacons;
        this.dateTime = dateTime;
    }
}
