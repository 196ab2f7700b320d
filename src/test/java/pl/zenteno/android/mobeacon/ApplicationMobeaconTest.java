/*
 * Tests ApplicationMobeacon's beacon work against AltBeacon's real BeaconManager. startOnBleDevice
 * fakes the device state the app reads, then calls onCreate, which fetches UUIDs and scan periods
 * from the campaign server, ranges one region per UUID, and saves the config in default
 * preferences. Network calls run on AsyncTask threads, so tests use await, which polls while
 * idling the main looper, and settle, which waits for AsyncTask's pool to stay idle. AltBeacon
 * keeps static singletons, which resetLibrary clears after each test and before a simulated
 * restart. A subscriber registered on the EventBus for each test collects BeaconSightings.
 */
package pl.zenteno.android.mobeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import pl.zenteno.android.CampaignServerRule;
import pl.zenteno.android.skanerqr3.BeaconSighting;
import pl.zenteno.android.skanerqr3.EventBus;
import pl.zenteno.android.skanerqr3.R;

/** The beacon job of the application; the tests play the radio's part through its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationMobeaconTest {

    /**
     * UUID2 sorts before UUID1, which is why rangedUuids lists it first.
     */
    static final String UUID1 = "f7826da6-4fa2-4e98-8024-bc5b71e0893e", UUID2 = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    /**
     * This is the prefix of the keys under which the app keeps its config and flags in default
     * preferences.
     */
    static final String P = "pl.zenteno.android.mobeacon.";

    @Rule
    public CampaignServerRule campaign = new CampaignServerRule();

    final ApplicationMobeacon app = (ApplicationMobeacon) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * This region matches UUID1 beacons only and serves as the region for the entry, exit and
     * ranging calls.
     */
    final Region region1 = new Region("r", Identifier.parse(UUID1), null, null);
    final List<BeaconSighting> sightings = new ArrayList<>();
    final Object subscriber = new Object() {
        @Subscribe public void on(BeaconSighting sighting) { sightings.add(sighting); }
    };
    /**
     * This is set by startOnBleDevice after onCreate and must be fetched again after each
     * resetLibrary, since the singleton is cleared.
     */
    BeaconManager beaconManager;

    @Test
    public void startRangesTheServersUuidsWithItsPeriodsAndSavesThem() {
        startOnBleDevice();
        // onCreate requests /uuids, and the query carries the developer id the app sends.
        assertEquals("developer_id=200", campaign.server.await("/uuids", 10000).query());
        // Ranging starts only once the background request returns, hence the wait for both
        // regions.
        await(() -> beaconManager.getRangedRegions().size() == 2);
        assertEquals("[" + UUID2 + ", " + UUID1 + "]", rangedUuids());
        assertPeriods(5000, 60000);
        // All four server periods are stored, including the enlarged break and the no-beacon
        // period that the enlargement test relies on.
        assertEquals("5000 60000 1800000 600000", prefs.getLong(P + "SCAN_PERIOD", 0) + " " + prefs.getLong(P + "BRAKE_PERIOD", 0)
                + " " + prefs.getLong(P + "ENLARGED_BRAKE_PERIOD", 0) + " " + prefs.getLong(P + "NO_BEACONS_FOUND_PERIOD", 0));
    }

    @Test
    public void regionEntryAndExitReachTheServerWithTheDeviceData() {
        startOnBleDevice();
        app.didEnterRegion(new Region(app.getPackageName(), null, null, null)); // matches any beacon: no request
        app.didEnterRegion(region1);
        await(() -> campaign.server.bodies("/region").size() == 1);
        app.didExitRegion(region1);
        await(() -> campaign.server.bodies("/region").size() == 2);
        // These values come from startOnBleDevice. The ANDROID_ID is sent as imei, operator 26001
        // splits into mcc 260 and mnc 01, the battery extras give scale, level and the USB plugged
        // value 2, and the UUID is sent upper case.
        String device = " uuid=" + UUID1.toUpperCase() + " imei=device-1 android_sdk=35 dev_model=robolectric connection_type=WIFI"
                + " mcc=260 mnc=01 phone_language=en lat=52.25 lon=21.0 batteryScale=100 batteryLevel=80 batteryCharging=2";
        // The entry and exit bodies differ only in did_enter_region.
        assertSent("/region", 0, "did_enter_region=1" + device);
        assertSent("/region", 1, "did_enter_region=0" + device);
    }

    @Test
    public void rangingSendsTheClosestBeaconOnceAndShowsTheCampaign() {
        startOnBleDevice();
        // With the calculator set in startOnBleDevice, rssi -50 gives distance 5.0 and -80 gives
        // 8.0, so minor 2 is the closest and the only beacon sent.
        app.didRangeBeaconsInRegion(Arrays.asList(beacon("1", -80), beacon("2", -50)), region1);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The campaign returned for the beacon is shown as notification 3001.
        await(() -> notifications.getNotification(3001) != null);
        assertSent("/beacon", 0, "major=1 minor=2 distance=5.0");
        assertEquals("Beacon campaign", notifications.getNotification(3001).extras.getString(Notification.EXTRA_TITLE));

        // The same beacon within the interval, tied with another one: the earlier (same) one wins, nothing is sent.
        app.didRangeBeaconsInRegion(Arrays.asList(beacon("2", -50), beacon("3", -50)), region1);
        // Nothing is expected to happen, so settle waits for the pool to go quiet rather than for
        // a condition.
        settle();
        assertEquals(1, campaign.server.bodies("/beacon").size());
    }

    @Test
    public void noBeaconsForThePeriodEnlargesTheBreakARestartKeepsItAndABeaconRestoresIt() throws Exception {
        startOnBleDevice();
        await(() -> beaconManager.getRangedRegions().size() == 2);
        app.didRangeBeaconsInRegion(Collections.emptyList(), region1);
        // A single empty ranging right after start keeps the normal break.
        assertPeriods(5000, 60000);

        // The app's clock is the real one: the last beacon is moved back past the server's 600000 ms.
        ReflectionHelpers.setField(app, "lastBeaconTime", System.currentTimeMillis() - 601000);
        // lastBeaconTime is now 601000 ms back, past the 600000 no-beacon period, so the break
        // becomes the enlarged 1800000 in foreground and background alike, and the flag is saved.
        app.didRangeBeaconsInRegion(Collections.emptyList(), region1);
        assertPeriods(5000, 1800000);
        assertTrue(prefs.getBoolean(P + "was_scan_period_enlarged", false));

        // Clearing AltBeacon's singletons makes the next onCreate work on a fresh BeaconManager,
        // as a new process would.
        resetLibrary();
        startOnBleDevice(); // a restart keeps the enlarged break, also once the server's periods are in
        await(() -> beaconManager.getRangedRegions().size() == 2);
        assertPeriods(5000, 1800000);
        app.didRangeBeaconsInRegion(Collections.singletonList(beacon("2", -50)), region1);
        // A beacon in range restores the normal 60000 break and clears the flag.
        assertPeriods(5000, 60000);
        assertFalse(prefs.getBoolean(P + "was_scan_period_enlarged", true));
        // Three ranging calls were made, and each posted one sighting, empty lists included.
        assertEquals(3, sightings.size());
    }

    @Test
    public void savedConfigServesTheNextStartAndAFailedOrNullAnswerRangesNothing() throws Exception {
        startOnBleDevice();
        await(() -> beaconManager.getRangedRegions().size() == 2);
        // Stopping the server before the restart leaves the next start only what the first run
        // saved.
        campaign.server.stop();
        resetLibrary();
        startOnBleDevice(); // the next run, with the server down
        settle();
        // The saved periods still apply, but no region is ranged without the server's answer.
        assertPeriods(5000, 60000);
        assertEquals("[]", rangedUuids());

        int port = Uri.parse(app.getString(R.string.campaign_server_url)).getPort();
        // A plain JDK server on the app's port answers every path with the four-byte JSON literal
        // null.
        HttpServer nullServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        nullServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("null".getBytes());
            exchange.close();
        });
        nullServer.start();
        try {
            // Reconnecting the service makes the app ask again, and this time it gets null.
            app.onBeaconServiceConnect();
            settle();
        } finally {
            // The server is stopped in finally so the port is freed even when the call throws.
            nullServer.stop(0);
        }
        app.didEnterRegion(new Region(app.getPackageName(), null, null, null)); // ranges the known regions
        assertEquals("[]", rangedUuids());
        // A null answer leaves the saved break untouched.
        assertEquals(60000, prefs.getLong(P + "BRAKE_PERIOD", 0));
    }

    /** The application starting on a device with Bluetooth LE, location, battery, Wi-Fi and a mobile operator. */
    private void startOnBleDevice() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.25);
        location.setLongitude(21.0);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // The app sends this ANDROID_ID as the imei field.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The operator 26001 is read as mcc 260 and mnc 01.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("26001");
        CampaignServerRule.connectWifi(app);
        // Distance is -rssi / 10 in integer division, so rssi -50 gives 5 and -80 gives 8, which
        // keeps the asserted distances exact.
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 10);
        // onCreate is called by hand after the fakes are in place, so it sees them.
        app.onCreate();
        beaconManager = BeaconManager.getInstanceForApplication(app);
        shadowOf(Looper.getMainLooper()).idle(); // location client connects, battery reading arrives
    }

    private static Beacon beacon(String minor, int rssi) {
        // Id2 is major 1 and id3 is the given minor; txPower is ignored by the calculator set in
        // startOnBleDevice.
        return new Beacon.Builder().setId1(UUID1).setId2("1").setId3(minor).setRssi(rssi).setTxPower(-59).build();
    }

    private void assertPeriods(long scan, long brake) {
        // Foreground and background periods are expected to be equal, and one string comparison
        // shows all four on failure.
        assertEquals(scan + " " + brake + " " + scan + " " + brake, beaconManager.getForegroundScanPeriod() + " "
                + beaconManager.getForegroundBetweenScanPeriod() + " " + beaconManager.getBackgroundScanPeriod()
                + " " + beaconManager.getBackgroundBetweenScanPeriod());
    }

    private String rangedUuids() {
        // The TreeSet sorts the UUIDs, so the result does not depend on the iteration order of the
        // ranged set.
        TreeSet<String> uuids = new TreeSet<>();
        beaconManager.getRangedRegions().forEach(r -> uuids.add(r.getId1().toString()));
        return uuids.toString();
    }

    /** The request's JSON has the given "key=value" pairs. */
    private void assertSent(String path, int index, String expected) {
        JsonObject json = JsonParser.parseString(campaign.server.bodies(path).get(index)).getAsJsonObject();
        StringBuilder actual = new StringBuilder();
        for (String pair : expected.split(" ")) {
            String name = pair.substring(0, pair.indexOf('='));
            // A missing key prints as null, so the comparison fails and shows the absent name;
            // numbers are read with getAsString, so a sent 5.0 reads as 5.0.
            actual.append(' ').append(name).append('=').append(json.has(name) ? json.get(name).getAsString() : null);
        }
        // substring(1) drops the leading space so both strings have the same shape.
        assertEquals(expected, actual.substring(1));
    }

    private static void await(BooleanSupplier condition) {
        // The ten-second deadline is on the real clock, not Robolectric's.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits until AsyncTask's pool is idle at two polls in a row (a task just taken shows by then). */
    private static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        boolean[] idleBefore = {false};
        await(() -> {
            // idleBefore is an array so the lambda can update it; the first idle poll only arms
            // it, and the next idle poll returns true.
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), settled = idle && idleBefore[0];
            idleBefore[0] = idle;
            return settled;
        });
    }

    @Before
    public void subscribe() {
        EventBus.getInstance().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        // Settling first lets pending requests finish before the library is reset beneath them.
        settle();
        EventBus.getInstance().unregister(subscriber);
        resetLibrary();
    }

    /** AltBeacon's singletons outlive a test. */
    private static void resetLibrary() throws Exception {
        // This drops the calculator set by startOnBleDevice so it does not carry into the next
        // test.
        Beacon.setDistanceCalculator(null);
        // Clearing sInstance keeps the next start from reusing this test's manager.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("org.altbeacon.beacon.service.ScanJobScheduler"), "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("org.altbeacon.beacon.service.MonitoringStatus"), "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("org.altbeacon.beacon.BeaconLocalBroadcastProcessor"), "mInstance", null);
    }
}
