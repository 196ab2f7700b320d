/*
 * Robolectric tests of MainActivity's developer screen, which asks the campaign server for a push,
 * posts the campaign as a notification, and shows the stored preferences and the raw answer.
 * CampaignServerRule serves the campaign file and records requests. The work runs on AsyncTasks
 * and in SmartJobService, so tests drain AsyncTask's serial executor or poll the main looper
 * before asserting. MainActivity.responseText is static and would leak into the next test, so it
 * is reset after each one.
 */
package pl.zenteno.android.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.os.*;
import android.widget.*;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import pl.zenteno.android.CampaignServerRule;
import pl.zenteno.android.skanerqr3.*;
import pl.zenteno.android.smartpush.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public CampaignServerRule campaign = new CampaignServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @After
    public void resetResponseText() {
        MainActivity.responseText = "";
    }

    /** Waits until the AsyncTasks started so far have run (they run one after another). */
    public static void drainAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind every task already on the serial executor, so the latch
        // opens only when those tasks are done; tasks queued later are not awaited.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The test fails after ten seconds instead of hanging when a task blocks.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void requestButtonFetchesCampaignPostsItAndShowsAnswer() throws Exception {
        CampaignServerRule.connectWifi(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(4)); // the start's listing and wipe are over
        ((Spinner) activity.findViewById(R.id.spinner_developer)).setSelection(3); // 23
        main.idle();
        // This is taken before the click so the saved notification time can be shown to be no
        // earlier.
        long clicked = System.currentTimeMillis();
        activity.findViewById(R.id.b_request).performClick();
        // The click locks the screen to portrait and asks for fine location.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The click queues the request as a service start; the test then creates and starts
        // SmartJobService itself.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(SmartJobService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(SmartJobService.class, work).create().startCommand(0, 1);
        // The query carries the developer id picked in the spinner.
        assertEquals("developer_id=23", campaign.server.await("/push", 10000).query());
        // This polls up to 200 times at 50 ms, idling the looper, until notification 2001 is
        // posted.
        for (int i = 0; i < 200 && notifications.getNotification(2001) == null; i++) {
            main.idle();
            Thread.sleep(50);
        }
        assertEquals("Test campaign", notifications.getNotification(2001).extras.getString(Notification.EXTRA_TITLE));
        // The app's preferences2 field is read directly; the saved time must be no earlier than
        // the click.
        long shownAt = activity.preferences2.getLong("last_time_notification", -1);
        assertTrue(shownAt >= clicked);

        // This runs the main looper's tasks due within the next ten seconds, so delayed posts from
        // the activity have run before the text is read.
        main.idleFor(Duration.ofSeconds(10));
        String text = ((TextView) activity.findViewById(R.id.tv_response)).getText().toString();
        assertTrue(text, text.contains("last_time_notification:" + shownAt + "\n"));
        assertTrue(text, text.contains("time_between_notification:3600000\n")); // the campaign's
        // The text lists preferences as key:value lines and ends with the raw server answer kept
        // in responseText.
        assertTrue(text, text.endsWith("\n" + MainActivity.responseText));
        assertTrue(MainActivity.responseText.contains("\"notification_title\":\"Test campaign\""));
    }

    @Test
    public void notificationButtonPostsBigPictureCampaign() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.b_notification).performClick();
        drainAsyncTasks();

        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification(1226);
        assertEquals("Myjki do okien", posted.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(posted.extras.getParcelable(Notification.EXTRA_PICTURE));
        // A big-picture notification without buttons has null actions, not an empty array.
        assertNull(posted.actions);
        // The tap opens SmartNotificationActionActivity with the web action and a tracking URL
        // built for campaign 1226; only the URL's start is checked.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SmartNotificationActionActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB", tap.getAction());
        assertTrue(tap.getStringExtra("notification_web_url").startsWith("http://tracker.example?c=1226&t=n&i=w7JJ"));
    }

    @Test
    public void notificationButtonPostsNothingWhenDownloadsFail() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopping the server before the click makes the campaign's downloads fail, and then
        // nothing is posted.
        campaign.server.stop();
        activity.findViewById(R.id.b_notification).performClick();
        drainAsyncTasks();
        assertEquals(0, notifications.size());
    }

    @Test
    public void showCampaignByCategory() throws Exception {
        PushResponse simple = new Gson().fromJson("{\"notification_category\":\"1\",\"campaign_id\":\"7\"}", PushResponse.class);
        int[][] expected = {{0, 0}, {1, 0}, {0, 1}, {1, 1}}; // notifications, shortcut broadcasts
        for (int category = 0; category < expected.length; category++) {
            // Notifications and recorded broadcasts are cleared so each category is counted on its
            // own.
            manager.cancelAll();
            shadowOf(app).clearBroadcastIntents();
            // As the table says, category 0 gives neither, 1 only a notification, 2 only a
            // shortcut broadcast, and 3 both.
            MainActivity.showCampaign(app, category, simple);
            drainAsyncTasks();
            assertEquals("category " + category, expected[category][0], notifications.size());
            assertEquals("category " + category, expected[category][1], shadowOf(app).getBroadcastIntents().size());
        }
    }
}
