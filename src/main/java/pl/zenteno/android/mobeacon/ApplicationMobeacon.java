package pl.zenteno.android.mobeacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.joda.time.DateTime;

import pl.zenteno.android.skanerqr3.AppUtils;
import pl.zenteno.android.skanerqr3.BaseRequest;
import pl.zenteno.android.skanerqr3.BatteryStatus;
import pl.zenteno.android.skanerqr3.BeaconApi;
import pl.zenteno.android.skanerqr3.RegionStore;
import pl.zenteno.android.skanerqr3.BeaconRequest;
import pl.zenteno.android.skanerqr3.BeaconSighting;
import pl.zenteno.android.skanerqr3.ConnectionInfo;
import pl.zenteno.android.skanerqr3.EventBus;
import pl.zenteno.android.skanerqr3.MobeaconLog;
import pl.zenteno.android.skanerqr3.RegionEnterRequest;
import pl.zenteno.android.skanerqr3.UuidsResponse;
import pl.zenteno.android.skanerqr3.AppInjectorHolder;

/**
 * This class extends Application. In the AndroidManifest.xml it points to
 * this class as android:name for the application tag. Inside it monitors for regions
 * and handles everything that has to do with beacons, without a dependency on
 * the Activity class.
 *
 */
public class ApplicationMobeacon extends MultiDexApplication implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, BeaconConsumer, RangeNotifier, BootstrapNotifier {

	private static final String TAG = MobeaconLog.prefixTag("ApplicationMobeacon");

    /**
     * Developer id
     */
    public static String developerId = "200";

    /**
     * Here you can set the developer id
     *
     * @param developerId the developer id
     */
    public static void setDeveloperId(String developerId){
        ApplicationMobeacon.developerId = developerId;
    }

	public SharedPreferences preferences;
	public BeaconApi apiClient;
	public Gson gson;

	/**
	 * The BeaconManager for this class
	 */
	private BeaconManager beaconManager;

	/**
	 * Scan period for beacons in that period
	 */
	private Long scanPeriod;
	/**
	 * Brake period between next scans
	 */
	private Long brakePeriod;
	/**
	 * Enlarged brake period between scans
	 */
	private Long enlargedBrakePeriod;

	/**
	 * Period of no visibility of any beacon for enlarging the brake period between scans
	 */
	private Long noBeaconsFoundPeriod;

	/**
	 * Boolean that indicates whether is the scan period enlarged or not (whether brake period is bigger or not)
	 */
	private boolean scanPeriodEnlarged = false;

	/**
	 * Last time in milliseconds that any beacon was ranged
	 */
	private long lastBeaconTime = 0;

	/**
	 * Battery status
	 */
	private BatteryStatus batteryStatus;

	/**
	 * Broadcast receiver for reacting to changes in the devices battery
	 */
	private BroadcastReceiver batteryStatusReceiver;

	/**
	 * Regions built from the UUIDs received from the server, ranged for beacons.
	 */
	ArrayList<Region> regions = new ArrayList<>();

	/**
	 * Device information collected in the background.
	 */
	private String deviceInfo = "";

	/**
	 * Is the location api of the smartphone
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Latitude of the system
	 */
	private double latitude = 400;
	/**
	 * Longitude of the system
	 */
	private double longitude = 400;

	@Override
	public void onCreate() {
		super.onCreate();
		// Injection fills preferences and apiClient, which every later step uses. It must stay
		// before them.
		AppInjectorHolder.getInjector(this).inject(this);

		// The beacon manager, the scan periods and both region bootstraps are set up only in this
		// branch. The beacon callbacks therefore arrive only on devices with Bluetooth LE.
		if(ActivityMobeacon.isBluetoothLeSupported(getApplicationContext())){
			registerBatteryReceiver();

			beaconManager = BeaconManager.getInstanceForApplication(this);
			// Parsers are added before bind so the service decodes frames with these layouts from
			// the first scan.
			configureBeaconParsers();
			/*
			 * Bellow parameters are set here as the initial values and then are read from preferences and rewritten
			 * as the received values from server were received before
			 */
			scanPeriod = preferences.getLong("pl.zenteno.android.mobeacon.SCAN_PERIOD", 10000L); // 10 seconds
			// All periods are in milliseconds. The defaults apply only until saveScanConfig has
			// stored values received from the server.
			brakePeriod = preferences.getLong("pl.zenteno.android.mobeacon.BRAKE_PERIOD", 2 * 60 * 1000L); // 2 minutes
			enlargedBrakePeriod = preferences.getLong("pl.zenteno.android.mobeacon.ENLARGED_BRAKE_PERIOD", 60 * 60 * 1000L); // 60 minutes
			noBeaconsFoundPeriod = preferences.getLong("pl.zenteno.android.mobeacon.NO_BEACONS_FOUND_PERIOD", 30 * 60 * 1000L); // 30 minutes

			// The enlarged brake is applied again when the last run ended with it, as the flag
			// restored further down says.
			setScanPeriods(scanPeriod, preferences.getBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false)
					? enlargedBrakePeriod : brakePeriod);

			// Counting starts at startup, not at 0. With 0, the first empty ranging would already
			// exceed noBeaconsFoundPeriod and enlarge the brake at once.
			lastBeaconTime = System.currentTimeMillis();

			// collect device info on another thread:
			new Thread() {
				@Override
				public void run() {
					// Until this thread finishes, buildBaseRequest sends the initial empty
					// deviceInfo.
					deviceInfo = AppUtils.getDeviceInfo(getApplicationContext());
				}
			}.start();

			startLocationClient();

			// From Lollipop on, the library is told not to use the Android L scanning API.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				BeaconManager.setAndroidLScanningDisabled(true);
			}
			try {

				beaconManager.bind(this);
			} catch (Exception e) {
				MobeaconLog.error(TAG, "Exception beaconManager.updateScanPeriods() exception: " + e.toString());
			}
			MobeaconLog.debug(TAG, "setting up background monitoring for beacons and power saving");
			// While no activity is visible, the library runs in its background mode. The
			// background periods from setScanPeriods then apply.
			new BackgroundPowerSaver(this);

			// general region matching any beacon, identified by the package name
			Region region = new Region(getApplicationContext().getPackageName(), null, null, null);

			// A region with all identifiers null matches any beacon. Its id1 is null, so entering
			// it sends no request and only starts ranging.
			new RegionBootstrap(this, region);

			//read from preferences the info if the scan period was enlarged during last run
			scanPeriodEnlarged = preferences.getBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false);
		}
	}

	@Override
	public void onTerminate() {
		// googleApiClient stays null when Bluetooth LE is unsupported or location permission was
		// missing at startup.
		if (googleApiClient != null){
			if(googleApiClient.isConnected()){
				googleApiClient.disconnect();
			}
		}
		super.onTerminate();
	}

	/**
	 * It sends request to server if the phone has entered the region as the region object has the id1 that identifies the
	 * beacon cluster
	 *
	 * @param region the entered region
	 */
	@Override
	public void didEnterRegion(Region region) {
		// The battery broadcast arrives later, so a request built in this call can carry the
		// previous battery reading.
		registerBatteryReceiver();
		Identifier id1 = region.getId1();
		MobeaconLog.debug(TAG, "didEnterRegion regionBootstrap identifier: " + id1);
		if(id1 != null){
			RegionEnterRequest regionEnterRequest = new RegionEnterRequest(buildBaseRequest(id1.toString().toUpperCase()));
			regionEnterRequest.setDidEnterRegion("1");
			apiClient.send(regionEnterRequest);
		}

		beaconManager.setRangeNotifier(this);
		// regions is empty until handleUuidsResponse has filled it. Until then entering a region
		// starts no ranging.
		if (!regions.isEmpty()) {
			for (Region r : regions) {
				try {
					MobeaconLog.debug(TAG, "didEnterRegion, start ranging region: " + r.getId1().toString());
					beaconManager.startRangingBeaconsInRegion(r);
				}catch(RemoteException e){
					MobeaconLog.error(TAG, "didEnterRegion startRangingBeaconsInRegion exception: " + r.getId1().toString()
							+ "\n exception: " + e.toString());
				}
			}
			new RegionBootstrap(this, regions);
		}
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
		MobeaconLog.debug(TAG, "didRangeBeaconsInRegion: region.identifier: " + region.getId1().toString());

		scanPeriodEnlarged = preferences.getBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false);

		// lastBeaconTime moves only when something was ranged, so it marks the start of the
		// current empty stretch.
		if (beacons.size() > 0) {
			lastBeaconTime = System.currentTimeMillis();
			/*
			 * Logs all ranged beacons and then picks the closest one.
			 */
			int i = 1;
			for (Beacon p : beacons) {
				MobeaconLog.debug(TAG, "IN BG: " + i + ": id2: " + p.getId2() +
						",distance: " + p.getDistance());
				i++;
			}
			List<Beacon> beaconsList = new ArrayList<>(beacons);

			Beacon closestBeacon = beaconsList.get(0);

			// The smallest distance wins and ties keep the earlier beacon. With distances 3.2, 1.5
			// and 1.5, the second beacon is chosen.
			for (int count = 1; count < beaconsList.size(); count++) {
				Beacon iBeacon = beaconsList.get(count);
				if (closestBeacon.getDistance() > iBeacon.getDistance()) {
					closestBeacon = iBeacon;
				}
			}
			if(closestBeacon != null) {
				// A repeat of the same beacon is sent only after the notification interval. A
				// different beacon is sent at once.
				if (RegionStore.isLastFoundBeacon(getApplicationContext(), gson, closestBeacon)) {
					/*
					 * It is the same beacon as the one before, so check if enough time has been elapsed to send another
					 * notification from server. It means that it is in proximity constantly.
					 */
					if (RegionStore.wasFoundRecently(getApplicationContext())) {
						MobeaconLog.debug(TAG, "It is same as previous beacon, time has passed so send another notification from server");
						sendBeaconEvent(closestBeacon);
					} else
						MobeaconLog.debug(TAG, "It is same beacon, but time has not yet passed, do nothing");
				} else {
					sendBeaconEvent(closestBeacon);
					MobeaconLog.debug(TAG, "It's another beacon, send different notification");
				}
			}else{
				MobeaconLog.debug(TAG, "closestBeacon is null, do nothing");
			}

			// A sighting is posted on every callback, with an empty list when nothing was ranged.
			EventBus.getInstance().post(new BeaconSighting(region.getId1().toString(), beaconsList, DateTime.now()));
		}else{
			EventBus.getInstance().post(new BeaconSighting(region.getId1().toString(), new ArrayList<Beacon>(), DateTime.now()));
		}

		/*
		 * Enlarges the brake period when no beacons were found for noBeaconsFoundPeriod,
		 * and restores it when beacons show up again
		 */
		if(beacons.size() == 0
				&&
				lastBeaconTime + noBeaconsFoundPeriod < System.currentTimeMillis()
				&&
				!scanPeriodEnlarged){
			// Example with the defaults: last beacon at 10:00 and a 30-minute period. The first
			// empty ranging after 10:30 switches the brake from 2 to 60 minutes.
			setScanPeriods(scanPeriod, enlargedBrakePeriod);

			MobeaconLog.debug(TAG, "no beacons in last 5 mins, make scan interval bigger (to 10)");
			try {
				// The flag is stored before the update and reset if it fails, so the next empty
				// callback tries again.
				scanPeriodEnlarged = true;
				preferences.edit().putBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", true).apply();

				beaconManager.updateScanPeriods();
			} catch (RemoteException e) {
				scanPeriodEnlarged = false;
				preferences.edit().putBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false).apply();
				MobeaconLog.error(TAG, "RemoteException while beaconManager.updateScanPeriods() exception: " + e.toString());
			}
		}else if(scanPeriodEnlarged && beacons.size() > 0){
			// Any beacon seen while enlarged restores the normal brake period.
			setScanPeriods(scanPeriod, brakePeriod);

			MobeaconLog.debug(TAG, "new beacons present, must reduce scan interval to 3");
			try {
				scanPeriodEnlarged = false;
				preferences.edit().putBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false).apply();

				beaconManager.updateScanPeriods();
			} catch (RemoteException e) {
				MobeaconLog.error(TAG, "RemoteException while beaconManager.updateScanPeriods() excetpion: " + e.toString());
			}
		}

	}

	@Override
	public void didExitRegion(Region region) {
		registerBatteryReceiver();
		Identifier id1 = region.getId1();
		MobeaconLog.debug(TAG, "didExitRegion regionBootstrap identifier: " + id1);
		if(id1 != null){
			RegionEnterRequest regionEnterRequest = new RegionEnterRequest(buildBaseRequest(id1.toString().toUpperCase()));
			regionEnterRequest.setDidEnterRegion("0");
			apiClient.send(regionEnterRequest);
		}
	}

	/**
	 * State changes are ignored; only enter and exit events send requests.
	 */
	@Override
	public void didDetermineStateForRegion(int state, Region region) {}

	@Override
	public void onBeaconServiceConnect() {
		MobeaconLog.debug(TAG, "onBeaconServiceConnect");
		if(ActivityMobeacon.isBluetoothLeSupported(getApplicationContext())){
			MobeaconLog.debug(TAG, "onBeaconServiceConnect getUUIDToMonitor");

			// The scan configuration is fetched on every service connection. Errors are only
			// logged, and the current regions and periods stay as they were.
			apiClient.getUuidToMonitor(this::handleUuidsResponse, ApplicationMobeacon::onConfigError);
		}
	}

	private void handleUuidsResponse(UuidsResponse scanConfig){
		MobeaconLog.debug(TAG, "getUUIDToMonitor onResponse: " + scanConfig);
		// The list is replaced before the null check, so a null config leaves it empty. Ranging
		// already started for earlier regions is not stopped here.
		regions = new ArrayList<>();

		if(scanConfig == null)
			return;

		try{
			/*
			 * Saving scan configuration into preferences on every
			 * response, so the latest values are used on the next run
			 */
			saveScanConfig(scanConfig);
			ArrayList<String> uuidList = scanConfig.getUuids();
			if (uuidList != null && !uuidList.isEmpty()) {
				int i = 0;
				for (String currentUuidAsString : uuidList) {
					try {
						// Region names are the package name plus the list position, for example
						// "<package>0" and "<package>1". The index advances even when parsing a
						// UUID fails.
						Region region = new Region(getApplicationContext().getPackageName() + (i++),
								Identifier.parse(currentUuidAsString.toUpperCase()), null, null);
						regions.add(region);
						beaconManager.startRangingBeaconsInRegion(region);
						MobeaconLog.debug(TAG, "onBeaconServiceConnect, start ranging region: " + currentUuidAsString);
					} catch (Exception e) {
						MobeaconLog.error(TAG, "onBeaconServiceConnect startRangingBeaconsInRegion exception: " + currentUuidAsString
								+ "\nexception: " + e.toString());
					}
				}
				// Server periods are applied here only when at least one UUID was received, with
				// the enlarged brake while the flag is set. Otherwise the stored values take effect
				// on the next start.
				setScanPeriods(scanConfig.getScanTime(), scanPeriodEnlarged ? scanConfig.getEnlargedBreakTime() : scanConfig.getBreakTime());
				beaconManager.updateScanPeriods();
				/*
				 * Monitors the received regions so the app is told about them
				 * also when it is in the background
				 */
				new RegionBootstrap(this, regions);
			}
		}catch(Exception e){
			MobeaconLog.error(TAG, "getUUIDToMonitor onResponse exception: " + e.toString());
		}
	}

	private static void onConfigError(Throwable error){
		MobeaconLog.error(TAG, "getUUIDToMonitor onError: " + error);
	}

	/**
	 * Sends the given beacon to the server together with the battery status.
	 *
	 * @param beacon the closest beacon
	 */
	private void sendBeaconEvent(Beacon beacon) {
		registerBatteryReceiver();
		BeaconRequest beaconRequest = new BeaconRequest(buildBaseRequest(beacon.getId1().toString().toUpperCase()));
		// Both parsers define three identifiers, so id2 and id3 are present for every ranged
		// beacon.
		beaconRequest.setMajor(beacon.getId2().toInt());
		beaconRequest.setMinor(beacon.getId3().toInt());
		beaconRequest.setDistance(beacon.getDistance());

		// A default BatteryStatus is used until the receiver has delivered the first reading.
		if (batteryStatus == null)
			batteryStatus = new BatteryStatus();

		beaconRequest.setBatteryScale(String.valueOf(batteryStatus.getScale()));
		beaconRequest.setBatteryLevel(String.valueOf(batteryStatus.getLevel()));
		beaconRequest.setBatteryCharging(String.valueOf(batteryStatus.getChargeType()));

		apiClient.send(beaconRequest);
	}

	/**
	 * Latitude and longitude stay at 400, outside any valid coordinate range, until onConnected
	 * reads a location.
	 */
	private BaseRequest buildBaseRequest(String id1) {
		BaseRequest baseRequestData = new BaseRequest();
		baseRequestData.setUuid(id1);
		baseRequestData.setDeveloperId(developerId);
		baseRequestData.setImei(AppUtils.getDeviceId(getApplicationContext()));
		baseRequestData.setAndroidSdk(String.valueOf(Build.VERSION.SDK_INT));
		baseRequestData.setAndroidVersion(Build.VERSION.RELEASE);
		baseRequestData.setDevManufacture(Build.MANUFACTURER);
		baseRequestData.setDevModel(Build.MODEL);
		baseRequestData.setPlatform("android");
		baseRequestData.setAppName(getApplicationContext().getPackageName());
		baseRequestData.setAppVersion(AppUtils.getAppVersion(getApplicationContext()));
		baseRequestData.setMobileDeviceType(deviceInfo);
		baseRequestData.setLatitude(latitude);
		baseRequestData.setLongitude(longitude);
		ConnectionInfo connectionInfo = AppUtils.getConnectionInfo(getApplicationContext());
		baseRequestData.setConnectionType(connectionInfo.getNetworkType());
		baseRequestData.setNetworkOperator(connectionInfo.getNetworkOperator());
		baseRequestData.setAdvertisingId(RegionStore.getStoredIdentifier(getApplicationContext()));
		baseRequestData.setPhoneLanguage(Locale.getDefault().getLanguage());
		if (batteryStatus == null)
			batteryStatus = new BatteryStatus();

		baseRequestData.setBatteryScale(String.valueOf(batteryStatus.getScale()));
		baseRequestData.setBatteryLevel(String.valueOf(batteryStatus.getLevel()));
		baseRequestData.setBatteryCharging(String.valueOf(batteryStatus.getChargeType()));

		MobeaconLog.debug(TAG, "getBaseRequestData is JAR false");
		MobeaconLog.debug(TAG, "getBaseRequestData: " + baseRequestData.toString());
		return baseRequestData;
	}

	/**
	 * Foreground and background get the same values, so the mode switch in ActivityMobeacon does
	 * not change the timing.
	 */
	private void setScanPeriods(long scanPeriod, long brakePeriod){
		beaconManager.setForegroundScanPeriod(scanPeriod);
		beaconManager.setForegroundBetweenScanPeriod(brakePeriod);
		beaconManager.setBackgroundScanPeriod(scanPeriod);
		beaconManager.setBackgroundBetweenScanPeriod(brakePeriod);
	}

	private void saveScanConfig(UuidsResponse scanConfig) {
		this.scanPeriod = scanConfig.getScanTime();
		this.brakePeriod = scanConfig.getBreakTime();
		this.enlargedBrakePeriod = scanConfig.getEnlargedBreakTime();

		preferences.edit().putLong("pl.zenteno.android.mobeacon.SCAN_PERIOD", scanPeriod).apply();
		preferences.edit().putLong("pl.zenteno.android.mobeacon.BRAKE_PERIOD", brakePeriod).apply();
		preferences.edit().putLong("pl.zenteno.android.mobeacon.ENLARGED_BRAKE_PERIOD", enlargedBrakePeriod).apply();

		// The field is non-null once onCreate has read the preferences, so the period is updated
		// on every response after startup.
		if(this.noBeaconsFoundPeriod != null) {
			this.noBeaconsFoundPeriod = scanConfig.getNoBeaconsFoundPeriod();

			preferences.edit().putLong("pl.zenteno.android.mobeacon.NO_BEACONS_FOUND_PERIOD", noBeaconsFoundPeriod).apply();
		}
	}

	/**
	 * Here the beaconManager receives 2 iBeacon parsers, one without and one with
	 * an extra data field.
	 */
	private void configureBeaconParsers() {
		// The first layout has a 16-byte id1 at bytes 4-19, a 2-byte id2 and id3, and power at
		// byte 24. The second layout adds one data byte at 25.
		beaconManager.getBeaconParsers().add(new BeaconParser().
				setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
		beaconManager.getBeaconParsers().add(new BeaconParser().
				setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
	}

	/**
	 * I establish the google api client that is used to pull the geographical coordinates,
	 * unless on Android M or later a location permission is missing.
	 */
	private void startLocationClient() {
		boolean canStartLocationClient = true;
		// From Android M on, both permissions must be granted at runtime. Before M they are
		// granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
						||
						ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED)
				) {
			canStartLocationClient = false;
		}
		if (canStartLocationClient) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			// Connecting is asynchronous; the result arrives in onConnected or onConnectionFailed.
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&&
				ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
				) {
			// no location permission, nothing to do
		}
		else {

			// The last known location may be null when the device has no fix yet. The coordinates
			// then keep their previous values.
			Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (location == null) {
				MobeaconLog.debug(TAG, "onConnected location is NULL");
			} else {
				MobeaconLog.debug(TAG, "onConnected location= " + location.toString());
				this.latitude = location.getLatitude();
				this.longitude = location.getLongitude();
			}
			// The client is disconnected after one read, so the location is read once per run.
			if (googleApiClient != null){
				if(googleApiClient.isConnected()){
					googleApiClient.disconnect();
				}
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if (googleApiClient != null){
			if(googleApiClient.isConnected()){
				googleApiClient.disconnect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (googleApiClient != null){
			if(googleApiClient.isConnected()){
				googleApiClient.disconnect();
			}
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Registers a one-shot receiver that reads the battery status and then unregisters itself.
	 */
	private void registerBatteryReceiver() {
		MobeaconLog.debug(TAG, "registerBatteryStatusReceiver");
		// A receiver still waiting for its broadcast is dropped before the field points elsewhere.
		unregisterBatteryReceiver();

		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
		// registering. It then unregisters itself.
		batteryStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras give -1. chargeType is 2 for USB, 1 for AC and 0 for anything
				// else, including unplugged.
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				boolean acPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC;
				boolean usbPlugged = plugged == BatteryManager.BATTERY_PLUGGED_USB;
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int chargeType = 0;
				if (usbPlugged)
					chargeType = 2;
				else if (acPlugged)
					chargeType = 1;

				batteryStatus = new BatteryStatus(scale, level, chargeType);
				MobeaconLog.debug(TAG, "registerBatteryStatusReceiver batteryStatus: " + batteryStatus.toString());

				unregisterBatteryReceiver();

			}
		};
		//android.intent.action.BATTERY_CHANGED
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		registerReceiver(batteryStatusReceiver, intentFilter);
	}

	private void unregisterBatteryReceiver() {
		MobeaconLog.debug(TAG, "unregisterBatteryStatusReceiver");
		try {
			// Unregistering a receiver that is already unregistered throws
			// IllegalArgumentException, which is ignored here.
			if (batteryStatusReceiver != null)
				unregisterReceiver(batteryStatusReceiver);
		} catch (Exception e) {

		}
	}
}
