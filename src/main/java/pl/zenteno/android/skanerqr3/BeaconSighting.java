package pl.zenteno.android.skanerqr3;

import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.joda.time.DateTime;

public class BeaconSighting {

    @JsonName(value = "UUID")
    private String uuid;

    @JsonName(value = "beacons")
    private List<Beacon> beacons;

    @JsonName(value = "dateTime")
    private DateTime dateTime;

    /**
     * Stores the list as passed, without copying, so later changes to it show here.
     */
    public BeaconSighting(String uuid, List<Beacon> beacons, DateTime dateTime) {
        this.uuid = uuid;
        this.beacons = beacons;
        this.dateTime = dateTime;
    }
}
