/*
 * Base class for Robolectric tests that tap notification intents. Before each test it sets the
 * device's ANDROID_ID to "dev1", and CampaignServerRule supplies campaign.server, which records
 * request bodies by path. A test passes a notification's saved intent to tap, which requires the
 * started activity to finish at once and returns the activity it launched. assertClick then checks
 * the recorded click, polling because the click is sent off the test thread. serverBack replaces a
 * stopped server on the same port so a kept click can be resent, and button and PICTURE build
 * field text for the campaign JSON.
 */
package pl.zenteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.zenteno.android.skanerqr3.R;
import pl.zenteno.android.stubs.CampaignServer;

/** Shared by the tap tests: device id "dev1", the stand-in, taps and click records. */
public abstract class TapTestBase {

    /**
     * JUnit requires rule fields to be public; subclasses reach the server through
     * campaign.server, which serverBack replaces.
     */
    @Rule
    public CampaignServerRule campaign = new CampaignServerRule();

    /** A big-picture notification without its own tap action, for the buttons. */
    protected static final String PICTURE = "notification_category:'6',notification_type:'-1',notification_message:'http://push-cdn.example/p.png',";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void deviceId() {
        // assertClick expects every click body to begin with this id, so it is set before any test
        // code runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    /** Starts the activity, which must finish; returns the activity it started. */
    protected Intent tap(Class<? extends Activity> activity, Intent intent) {
        // setup runs create, start and resume, and the activity must call finish during them or
        // the assertion fails; the returned intent is null when nothing was started.
        assertTrue(Robolectric.buildActivity(activity, intent).setup().get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    protected void assertClick(String path, String fields, int count, String part) throws Exception {
        // The body list is fetched again once it is long enough, and returning null keeps poll
        // waiting; for count 2 it waits for two bodies and checks the second.
        List<String> bodies = poll(() -> campaign.server.bodies(path).size() >= count ? campaign.server.bodies(path) : null);
        // The expected body is the device id, the given fields, a 14-digit timestamp, the part
        // such as N or B1, and a literal #$# terminator. The body is passed as the message so a
        // mismatch shows it.
        assertTrue(bodies.get(count - 1), bodies.get(count - 1).matches("dev1;" + fields + ";\\d{14};" + part + "#\\$#"));
    }

    protected static void assertView(Intent next, String data) {
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(data, next.getDataString());
    }

    protected void serverBack() throws Exception {
        // The port comes from the app's configured campaign URL, so the new server listens where
        // the app sends, serving the campaign.json file.
        campaign.server = CampaignServer.start(Uri.parse(app.getString(R.string.campaign_server_url)).getPort(), Paths.get("stubs/server/campaign.json"));
        CampaignServerRule.connectWifi(app);
    }

    protected static String button(int number, int type, String param) {
        String prefix = "notification_big_picture_button" + number;
        // For example, button(1, 3, "500300400") gives
        // notification_big_picture_button1_label:'B',notification_big_picture_button1_action_type:'3',notification_big_picture_button1_param:'500300400'
        // with no trailing comma, so it must come last in a field list.
        return prefix + "_label:'B'," + prefix + "_action_type:'" + type + "'," + prefix + "_param:'" + param + "'";
    }

    protected static <T> T poll(Supplier<T> check) throws InterruptedException {
        // There are up to 200 rounds 50 ms apart, about ten seconds plus the time of the checks.
        // Each round first runs the main looper's pending tasks so callbacks posted there take
        // effect.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
