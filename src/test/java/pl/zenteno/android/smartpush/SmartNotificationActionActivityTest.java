/*
 * Drives SmartNotificationActionActivity end to end. The test builds real notifications and
 * shortcuts from PushResponse fields, fires their intents through TapTestBase's tap and checks
 * where the user is sent and which click is reported for campaign 2001. tap returns the next
 * activity started, or null when none was. assertClick takes the running total of clicks and the
 * part code of the latest one: N for the notification body, B1 or B2 for buttons, S for shortcuts.
 * The builders work asynchronously, so results are awaited with poll, where null means "not yet".
 */
package pl.zenteno.android.smartpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.zenteno.android.InAppWebView;
import pl.zenteno.android.TapTestBase;
import pl.zenteno.android.skanerqr3.PushResponse;
import pl.zenteno.android.skanerqr3.ShortcutBuilder;
import pl.zenteno.android.skanerqr3.SmartNotificationBuilder;

@RunWith(RobolectricTestRunner.class)
public class SmartNotificationActionActivityTest extends TapTestBase {

    private static final String URL = "http://tracker.example/?c=2001", MARKET = "market://details?id=pl.example.app";
    /**
     * A category-1 notification of type 3, whose content tap is expected to dial the number.
     */
    private static final String CALL = "notification_category:'1',notification_type:'3',notification_call_number:'500100200'";

    @Test
    public void webTapOpensInAppWebViewForTypes0And1AndTheBrowserFor2() throws Exception {
        // browser_type 0 and 1 open InAppWebView, with only 0 setting the like-browser flag. Type
        // 2 hands the URL to an outside viewer, which assertView checks.
        for (int type = 0; type <= 2; type++) {
            Intent next = tap(notification("notification_category:'1',notification_type:'0',browser_type:'" + type
                    + "',notification_web_url:'" + URL + "'").contentIntent);
            // The same campaign is tapped on each pass, so the click total goes 1, 2, 3.
            assertClick(type + 1, "N");
            if (type == 2) {
                assertView(next, URL);
                continue;
            }
            assertEquals(InAppWebView.class.getName(), next.getComponent().getClassName());
            assertEquals(type == 0, next.getBooleanExtra("inapp_like_browser_view", false));
            // Really starts the returned intent to see what its web view loads.
            InAppWebView view = Robolectric.buildActivity(InAppWebView.class, next).setup().get();
            // The WebView is expected to be the only child of the content view.
            WebView webView = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
            // Links stay in the view only when it behaves like a browser.
            assertEquals(type == 0, shadowOf(webView).getWebViewClient() != null);
        }
    }

    @Test
    public void marketTapOnButton1() throws Exception {
        // Action type 1 on a button opens the market link.
        assertView(tap(notification(PICTURE + button(1, 1, MARKET)).actions[0].actionIntent), MARKET);
        assertClick(1, "B1");
    }

    @Test
    public void smsTapOnButton2() throws Exception {
        // Only button 2 is defined, so its action is the first and only entry in actions.
        Intent next = tap(notification(PICTURE + button(2, 2, "500100200#%#Hi")).actions[0].actionIntent);
        assertView(next, "smsto:500100200");
        assertEquals("Hi", next.getStringExtra("sms_body"));
        assertClick(1, "B2");
    }

    @Test
    public void callTapOpensTheDialer() throws Exception {
        assertView(tap(notification(CALL).contentIntent), "tel:500100200");
        assertClick(1, "N");
    }

    @Test
    public void shortcutTapsRecordSAndOpenTheirTarget() throws Exception {
        String[] targets = {URL, MARKET, "smsto:500100200", "tel:500100200"};
        // Only the SMS shortcut carries sms_body, taken from shortcut_sms_body. The click total
        // rises by one per type.
        for (int type = 0; type < 4; type++) {
            Intent next = tapShortcut(type);
            assertView(next, targets[type]);
            assertEquals(type == 2 ? "Hello" : null, next.getStringExtra("sms_body"));
            assertClick(type + 1, "S");
        }
    }

    @Test
    public void tapsWithNoAppForTheTargetStillFinish() throws Exception {
        // With activity checking on, Robolectric refuses to start an activity that nothing
        // resolves. Each tap must still finish without starting anything and still report its
        // click.
        shadowOf(app).checkActivities(true); // nothing here handles the view intents
        assertNull(tap(notification("notification_category:'1',notification_type:'0',browser_type:'2',notification_web_url:'" + URL + "'").contentIntent));
        assertNull(tap(notification(PICTURE + button(1, 1, MARKET)).actions[0].actionIntent));
        for (int type = 0; type < 4; type++) {
            assertNull(tapShortcut(type));
        }
        // Six clicks in all, two from notification taps and four from shortcuts, the last of which
        // is S.
        assertClick(6, "S");
    }

    @Test
    public void clickKeptWhileServerIsDownIsResentBySmartPush() throws Exception {
        // With the server down the click report fails, so the activity is expected to keep the
        // click under notification_saved_clicks.
        campaign.server.stop();
        tap(notification(CALL).contentIntent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String saved = poll(() -> prefs.getString("notification_saved_clicks", null));
        // The saved form as matched: fields separated by ';' (dev1, campaign 2001, a 14-digit
        // timestamp and N), ended by #$#.
        assertTrue(saved, saved.matches("dev1;2001;\\d{14};N#\\$#"));

        serverBack();
        // last_push_try 0 clears the five-second gate and first_alarm_set_time -1 clears the
        // two-day wait. The saved click is still expected at /push/clicks even though
        // last_time_notification is set to now.
        prefs.edit().putLong("last_push_try", 0).putLong("first_alarm_set_time", -1)
                .putLong("last_time_notification", System.currentTimeMillis()).apply();
        new SmartPush(app, "101");
        assertEquals(saved, campaign.server.await("/push/clicks", 10000).body());
        // Once the click has been resent, the saved key is expected to be removed.
        poll(() -> prefs.contains("notification_saved_clicks") ? null : true);
    }

    /** Creates the shortcut of the type and taps the one it sends. */
    private Intent tapShortcut(int type) throws Exception {
        // Broadcasts from earlier passes stay in the shadow's list, so this shortcut's broadcast
        // is the one at index sent - 1.
        int sent = shadowOf(app).getBroadcastIntents().size() + 1;
        // One push carries fields for every type, and shortcut_type picks which of them the
        // builder uses.
        ShortcutBuilder.create(app, push("shortcut_type:'" + type + "',browser_type:'2',shortcut_web_url:'" + URL
                + "',shortcut_market_name:'" + MARKET + "',shortcut_sms_number:'500100200',"
                + "shortcut_sms_body:'Hello',shortcut_call_number:'500100200'"));
        // Waits until the builder's broadcast appears, since it is sent asynchronously.
        List<Intent> sends = poll(() -> shadowOf(app).getBroadcastIntents().size() < sent ? null : shadowOf(app).getBroadcastIntents());
        return tap(SmartNotificationActionActivity.class, sends.get(sent - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
    }

    private PushResponse push(String fields) {
        // Every push is campaign 2001 and uses unquoted names and single-quoted values, which
        // Gson's fromJson accepts.
        return new Gson().fromJson("{campaign_id:'2001'," + fields + "}", PushResponse.class);
    }

    private Notification notification(String fields) throws Exception {
        SmartNotificationBuilder.show(app, push(fields));
        // Takes the first posted notification, then cancels all of them so the next call's poll
        // sees only its own.
        Notification n = poll(() -> shadowOf(notifications).getAllNotifications().isEmpty() ? null : shadowOf(notifications).getAllNotifications().get(0));
        notifications.cancelAll();
        return n;
    }

    private Intent tap(PendingIntent pendingIntent) {
        // Delivers the saved intent to SmartNotificationActionActivity, as the system would on a
        // tap.
        return tap(SmartNotificationActionActivity.class, shadowOf(pendingIntent).getSavedIntent());
    }

    private void assertClick(int count, String part) throws Exception {
        // Every click in this class goes to /push/clicks for campaign 2001.
        assertClick("/push/clicks", "2001", count, part);
    }
}
