/*
 * Exercises SmartNotificationBuilder and ShortcutBuilder under Robolectric and checks the
 * notifications they post and the shortcut broadcasts they send. Fixtures are PushResponse objects
 * decoded from single-quoted JSON, and their pictures come from the CampaignServerRule's local
 * server. Each test drains MainActivityTest's pending async tasks before it asserts. Every
 * content, action and shortcut intent must target SmartNotificationActionActivity, and describe
 * flattens each one into a single comparable string.
 */
package pl.zenteno.android.skanerqr3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import com.google.gson.Gson;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import pl.zenteno.android.CampaignServerRule;
import pl.zenteno.android.main.MainActivityTest;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

/** Instrumented, the builders read Robolectric's clock: intents are built in one millisecond, as on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "pl.zenteno.android.skanerqr3")
public class PushBuildersTest {

    /**
     * Fields shared by the picture tests. The 6 occurs only once in the string, so
     * notificationLayoutFollowsCategory can swap it for another category with replace.
     */
    private static final String PICTURE = "'notification_category':6,'notification_message':'http://push-cdn.example/p.png'";

    @Rule
    public CampaignServerRule campaign = new CampaignServerRule(); // serves the pictures

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification manager, which holds what the builders post, keyed by
     * notification id.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Every ' becomes " before Gson parses the fixture, so a fixture value can never contain an
     * apostrophe.
     */
    private static PushResponse push(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), PushResponse.class);
    }

    /**
     * Takes a raw Intent (a shortcut's extra) or a PendingIntent (through its saved intent) and
     * asserts that the target is SmartNotificationActionActivity. It returns the action without
     * the common ACTION_ prefix plus the extras in a TreeMap, so the keys print alphabetically,
     * e.g. "NOTIFICATION_WEB {browser_type=0, campaign_id=1, ...}".
     */
    private static String describe(Object pendingOrIntent) {
        Intent intent = pendingOrIntent instanceof Intent ? (Intent) pendingOrIntent : shadowOf((PendingIntent) pendingOrIntent).getSavedIntent();
        assertEquals(SmartNotificationActionActivity.class.getName(), intent.getComponent().getClassName());
        Map<String, Object> extras = new TreeMap<>();
        intent.getExtras().keySet().forEach(key -> extras.put(key, intent.getExtras().get(key)));
        return intent.getAction().replace("pl.zenteno.android.mobiempush.ACTION_", "") + " " + extras;
    }

    @Test
    public void notificationLayoutFollowsCategory() throws Exception {
        // campaign_id is set equal to the category because the notification id is expected to be
        // the campaign id, so getNotification(category) finds each one. A count of 3 means
        // category 0 posts nothing.
        for (int category : new int[] {0, 1, 4, 6}) {
            SmartNotificationBuilder.show(app, push("{'campaign_id':" + category + "," + PICTURE.replace("6", "" + category) + "}"));
        }
        MainActivityTest.drainAsyncTasks();
        assertEquals(3, notifications.size()); // 0: none
        assertNull(notifications.getNotification(1).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigTextStyle.class.getName(), notifications.getNotification(4).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigPictureStyle.class.getName(), notifications.getNotification(6).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void bigPictureButtonsAndSmsSplit() throws Exception {
        // Template for one big-picture button: the button number, then its action type and param;
        // %1$s reuses the number in the param key. The % in "500#%#" is safe here because it is
        // passed as an argument, not as part of the format. Types used below: 0 web, 2 SMS as
        // number#%#body, 3 call.
        String button = ",'notification_big_picture_button%s_action_type':'%s','notification_big_picture_button%1$s_param':'%s'";
        // Campaign 1 last: on the frozen clock both content intents share one entry, with its extras.
        SmartNotificationBuilder.show(app, push("{'campaign_id':2," + PICTURE
                + String.format(button, 1, 2, "500#%#") + String.format(button, 2, 3, "600") + "}"));
        SmartNotificationBuilder.show(app, push("{'campaign_id':1," + PICTURE + ",'notification_web_url':'http://content'"
                + String.format(button, 1, 0, "http://b1") + String.format(button, 2, 2, "500#%#Hi") + "}"));
        MainActivityTest.drainAsyncTasks();

        Notification first = notifications.getNotification(1);
        // browser_type=0 appears even though campaign 1's fixture sets none, so an unset field is
        // expected to come through as 0.
        assertEquals("NOTIFICATION_WEB {browser_type=0, campaign_id=1, notification_web_url=http://content}", describe(first.contentIntent));
        assertEquals(2, first.actions.length);
        assertEquals("NOTIFICATION_WEB {big_picture_button=B1, campaign_id=1, notification_web_url=http://b1}", describe(first.actions[0].actionIntent));
        // "500#%#Hi" is split at #%# into the smsto: number and sms_body. The button extra is B
        // followed by the button number.
        assertEquals("NOTIFICATION_SMS {big_picture_button=B2, campaign_id=1, notification_smsto=smsto:500, sms_body=Hi}", describe(first.actions[1].actionIntent));
        Notification.Action[] second = notifications.getNotification(2).actions; // "500#%#": no button 1
        // The one remaining action is button 2, a call, with tel: put before the number.
        assertEquals(1, second.length);
        assertEquals("NOTIFICATION_CLICK2CALL {big_picture_button=B2, campaign_id=2, notification_call_number=tel:600}", describe(second[0].actionIntent));
    }

    @Test
    public void shortcutBroadcastExtrasFollowShortcutType() throws Exception {
        // Shortcut types 0 to 3 mean web, market, SMS and call. As the expected strings show,
        // campaign_id comes out as 0 when the fixture leaves it out.
        ShortcutBuilder.create(app, push("{'shortcut_type':'0','campaign_id':'9','browser_type':'2','shortcut_title':'Web'"
                + ",'shortcut_web_url':'http://s','shortcut_image':'http://push-cdn.example/s.png'}"));
        ShortcutBuilder.create(app, push("{'shortcut_type':'1','shortcut_market_name':'market://details?id=x'}"));
        ShortcutBuilder.create(app, push("{'shortcut_type':'2','shortcut_sms_number':'500','shortcut_sms_body':'Hi'}"));
        ShortcutBuilder.create(app, push("{'shortcut_type':'3','shortcut_call_number':'600'}"));
        MainActivityTest.drainAsyncTasks();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(4, sent.size());
        // The launcher action, title and icon are checked only on the first broadcast, the one
        // whose fixture has a shortcut_image.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("Web", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        String[] expected = {"SHORTCUT_WEB {browser_type=2, campaign_id=9, shortcut_web_url=http://s}",
                "SHORTCUT_MARKET {campaign_id=0, shortcut_market_name=market://details?id=x}",
                "SHORTCUT_SMS {campaign_id=0, shortcut_smsto=smsto:500, sms_body=Hi}",
                "SHORTCUT_CLICK2CALL {campaign_id=0, shortcut_call_number=tel:600}"};
        // The intent the launcher would fire is carried in EXTRA_SHORTCUT_INTENT, and describe
        // also checks its target activity.
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], describe(sent.get(i).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
        }
    }
}
