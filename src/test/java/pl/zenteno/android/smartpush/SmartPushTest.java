/*
 * Tests when SmartPush starts a fetch service, a decision it bases entirely on default shared
 * preferences: last_push_try, first_alarm_set_time, last_time_notification,
 * time_between_notification and notification_saved_clicks. startsFetch backdates the last try,
 * runs a trigger, idles the main looper, then reports whether the next started service carries the
 * expected developerId. Wi-Fi is connected before each test, and the CampaignServerRule receives
 * the resent clicks.
 */
package pl.zenteno.android.smartpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import pl.zenteno.android.CampaignServerRule;
import pl.zenteno.android.mobeacon.ApplicationMobeacon;
import pl.zenteno.android.skanerqr3.BootReceiver;

/** SmartPush's rules, and its alarm's BootReceiver. */
@RunWith(RobolectricTestRunner.class)
public class SmartPushTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public CampaignServerRule campaign = new CampaignServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void online() {
        CampaignServerRule.connectWifi(app);
    }

    /** True when the trigger, that long after the last try, started SmartJobService for the id. */
    private boolean startsFetch(long sinceLastTry, String developerId, Runnable trigger) {
        // Backdating last_push_try sets how long ago the previous try was, which is the value the
        // five-second gate reads.
        prefs.edit().putLong("last_push_try", System.currentTimeMillis() - sinceLastTry).apply();
        trigger.run();
        // Runs anything posted to the main looper before looking for a started service.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent it returns, so each check sees only services
        // started since the previous one.
        Intent work = shadowOf(app).getNextStartedService();
        return work != null && developerId.equals(work.getStringExtra("developerId"));
    }

    private boolean tryAfter(long sinceLastTry) {
        return startsFetch(sinceLastTry, "5", () -> new SmartPush(app, "5"));
    }

    @Test
    public void firstRunSetsHourlyAlarmFromTwoDaysOnWhoseReceiverRerunsSmartPush() {
        long before = System.currentTimeMillis();
        new SmartPush(app, "5");
        long tried = prefs.getLong("last_push_try", -1);
        assertTrue(tried >= before);
        assertEquals(tried, prefs.getLong("first_alarm_set_time", -1));
        // On a first run nothing is fetched. The try is recorded, the first alarm time is set to
        // that same instant and a repeating alarm is scheduled two days out.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 60 * 1000L, alarm.interval); // time_between_notification's default
        // The 1000 ms delta allows for time passing between recording the try and scheduling the
        // alarm.
        assertEquals(tried + 2 * DAY, alarm.triggerAtTime, 1000);
        assertEquals(BootReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        prefs.edit().putLong("first_alarm_set_time", -1).apply(); // the two days are over
        // The alarm and boot paths are expected to use ApplicationMobeacon's developer id, not the
        // "5" passed above.
        String id = ApplicationMobeacon.developerId;
        // Firing the alarm reaches BootReceiver, which is expected to run SmartPush again. Three
        // days since the last try clears the gate.
        assertTrue(startsFetch(3 * DAY, id, () -> alarms.fireAlarm(alarm)));
        assertTrue(startsFetch(3 * DAY, id, () -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED))));
    }

    @Test
    public void fiveSecondGateAndTwoDayWait() {
        long now = System.currentTimeMillis();
        // One second after the last try falls inside the five-second gate, so nothing starts.
        assertFalse(tryAfter(1000));
        assertTrue(prefs.getLong("last_push_try", -1) >= now); // the dropped try still counts

        // One day back is still inside the two-day wait. Two days and a second back is past it,
        // and the fetch that then passes resets the value to -1.
        prefs.edit().putLong("first_alarm_set_time", now - DAY).apply();
        assertFalse(tryAfter(10_000));
        prefs.edit().putLong("first_alarm_set_time", now - 2 * DAY - 1000).apply();
        assertTrue(tryAfter(10_000));
        assertEquals(-1, prefs.getLong("first_alarm_set_time", 0));
    }

    @Test
    public void intervalSinceLastNotification() {
        assertTrue(tryAfter(10_000)); // no notification yet
        // A notification 30 minutes ago blocks a fetch under the one-hour default, while a
        // 10-minute time_between_notification lets it through.
        prefs.edit().putLong("last_time_notification", System.currentTimeMillis() - 30 * 60 * 1000).apply();
        assertFalse(tryAfter(10_000)); // default interval: one hour
        prefs.edit().putLong("time_between_notification", 10 * 60 * 1000).apply();
        assertTrue(tryAfter(10_000));
    }

    @Test
    public void offlineStartsNothingButCountsTheTry() {
        // With no active network the try is still recorded, but no service starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long now = System.currentTimeMillis();
        assertFalse(tryAfter(10_000));
        assertTrue(prefs.getLong("last_push_try", -1) >= now);
    }

    @Test
    public void savedClicksAreSentOnceAndCleared() throws Exception {
        // Saved clicks are expected to be posted verbatim as the request body.
        prefs.edit().putString("notification_saved_clicks", "1226;B1;").apply();
        assertTrue(tryAfter(10_000));
        assertEquals("1226;B1;", campaign.server.await("/push/clicks", 10_000).body());
        // The key is cleared off the test thread, so the loop waits up to 200 × 50 ms, ten
        // seconds, for it to disappear.
        for (int i = 0; i < 200 && prefs.contains("notification_saved_clicks"); i++) {
            Thread.sleep(50);
        }
        assertFalse(prefs.contains("notification_saved_clicks"));
        // The second fetch finds nothing saved, so the server still holds exactly one clicks
        // request.
        assertTrue(tryAfter(10_000));
        assertEquals(1, campaign.server.bodies("/push/clicks").size());
    }
}
