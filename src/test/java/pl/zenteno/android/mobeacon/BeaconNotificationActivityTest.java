/*
 * Tests taps on beacon campaign notifications. notification posts one through
 * RegionResponseHandler.showNotification from JSON fields, then cancels it and keeps the
 * Notification. tap starts BeaconNotificationActivity with the saved intent of the content or
 * button PendingIntent and returns what that activity launched. Each tap sends a click for
 * campaign 3001 with hash a1b2c3 to /beacon/clicks. The count passed to assertClick grows with the
 * taps in a test, since the server keeps every body. When the server is down the click is kept in
 * preferences under KEY, and MainActivity's next start resends it.
 */
package pl.zenteno.android.mobeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import pl.zenteno.android.InAppWebView;
import pl.zenteno.android.TapTestBase;
import pl.zenteno.android.main.MainActivity;
import pl.zenteno.android.skanerqr3.RegionResponse;
import pl.zenteno.android.skanerqr3.RegionResponseHandler;

@RunWith(RobolectricTestRunner.class)
public class BeaconNotificationActivityTest extends TapTestBase {

    private static final String URL = "http://tracker.example/?c=3001", KEY = "pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS";
    /**
     * A call notification: type 3 with the number to dial, written with no trailing comma so it
     * can end a field list.
     */
    private static final String CALL = "notification_type:'3',notification_call_number:'500100200'";

    @After
    public void resetBeaconLibrary() throws Exception {
        // These three classes keep their instance in a static sInstance;
        // BeaconLocalBroadcastProcessor names its field mInstance.
        for (String name : new String[]{"BeaconManager", "service.ScanJobScheduler", "service.MonitoringStatus"}) {
            ReflectionHelpers.setStaticField(Class.forName("org.altbeacon.beacon." + name), "sInstance", null);
        }
        ReflectionHelpers.setStaticField(Class.forName("org.altbeacon.beacon.BeaconLocalBroadcastProcessor"), "mInstance", null);
    }

    @Test
    public void webTapOpensInAppWebViewForTypes0And1AndTheBrowserFor2() throws Exception {
        for (int type = 0; type <= 2; type++) {
            // browser_type 0 and 1 open InAppWebView, with inapp_like_browser_view set only for 0,
            // while 2 goes out as an ACTION_VIEW for the browser.
            Intent next = tap(notification("browser_type:'" + type + "',notification_web_url:'" + URL + "'").contentIntent);
            // Clicks accumulate on the server, so the loop's n-th tap is click n, each with part N
            // for the notification body.
            assertClick(type + 1, "N");
            if (type == 2) {
                assertView(next, URL);
            } else {
                assertEquals(InAppWebView.class.getName(), next.getComponent().getClassName());
                assertEquals(URL, next.getStringExtra("REDIRECT_URI"));
                assertEquals(type == 0, next.getBooleanExtra("inapp_like_browser_view", false));
            }
        }
        // Without an address the click is sent and nothing opens, as for a push.
        assertNull(tap(notification("browser_type:'2'").contentIntent));
        // The fourth click is sent even though no activity started.
        assertClick(4, "N");
    }

    @Test
    public void marketTapOpensTheMarket() throws Exception {
        assertView(tap(notification("notification_type:'1',notification_market_name:'market://details?id=pl.example'").contentIntent),
                "market://details?id=pl.example");
        assertClick(1, "N");
    }

    @Test
    public void smsTapOpensTheMessageWithItsBody() throws Exception {
        Intent next = tap(notification("notification_type:'2',notification_sms_number:'500100200',notification_sms_body:'Hello'").contentIntent);
        assertView(next, "smsto:500100200");
        assertEquals("Hello", next.getStringExtra("sms_body"));
        assertClick(1, "N");
    }

    @Test
    @Config(instrumentedPackages = "pl.zenteno.android.skanerqr3") // its intents built in one millisecond
    public void callTapOnNotificationAndOnButton1OpensTheDialer() throws Exception {
        // Replacing PICTURE's type -1 with 3 makes the body tap dial too. Button 1 has action type
        // 3 with its own number and comes last because button() adds no trailing comma.
        Notification picture = notification(PICTURE.replace("'-1'", "'3'") + "notification_call_number:'500100200'," + button(1, 3, "500300400"));
        assertView(tap(picture.contentIntent), "tel:500100200");
        assertClick(1, "N");
        // Button taps record part B1 instead of N.
        assertView(tap(picture.actions[0].actionIntent), "tel:500300400");
        assertClick(2, "B1");
    }

    @Test
    public void clickKeptWhileServerIsDownIsResentOnNextActivityStart() throws Exception {
        // With the server down before the tap, sending the click fails and it is kept in
        // preferences.
        campaign.server.stop();
        tap(notification(CALL).contentIntent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // poll waits until the kept click string has been saved.
        String saved = poll(() -> prefs.getString(KEY, null));
        // The kept string has the format assertClick checks: device, campaign, hash, 14-digit
        // time, part and the #$# terminator.
        assertTrue(saved, saved.matches("dev1;3001;a1b2c3;\\d{14};N#\\$#"));

        serverBack();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // A full create-to-destroy run of MainActivity is what resends the kept clicks.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // The resent body must equal the saved string exactly.
        assertEquals(saved, campaign.server.await("/beacon/clicks", 10000).body());
        // The key is removed after the resend; poll returns only once it is gone.
        poll(() -> prefs.contains(KEY) ? null : true);
    }

    private Notification notification(String fields) {
        // campaign_id, request_hash and category 1 are fixed, and fields adds the type-specific
        // keys after a comma, so it must not start with one.
        RegionResponseHandler.showNotification(app, new Gson().fromJson(
                "{campaign_id:'3001',request_hash:'a1b2c3',notification_category:'1'," + fields + "}", RegionResponse.class));
        // The notification is taken and then cancelled, so the next call again finds its own
        // notification at index 0.
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        notifications.cancelAll();
        return n;
    }

    private Intent tap(PendingIntent pendingIntent) {
        // getSavedIntent gives the intent the PendingIntent would deliver, which the base class's
        // tap starts directly.
        return tap(BeaconNotificationActivity.class, shadowOf(pendingIntent).getSavedIntent());
    }

    private void assertClick(int count, String part) throws Exception {
        assertClick("/beacon/clicks", "3001;a1b2c3", count, part);
    }
}
