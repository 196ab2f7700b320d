/*
 * Handles the intents behind taps on a beacon notification. onCreate injects apiClient from the
 * application's AppInjector, and handleAction then reports the click and builds a target intent
 * from the action's suffix and the extras. The target, if any, starts in a new task. finish runs
 * on every path, so the activity never stays on screen or in the back stack.
 */
package pl.zenteno.android.mobeacon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zenteno.android.InAppWebView;
import pl.zenteno.android.skanerqr3.AppInjectorHolder;
import pl.zenteno.android.skanerqr3.AppUtils;
import pl.zenteno.android.skanerqr3.BeaconApi;
import pl.zenteno.android.skanerqr3.MobeaconLog;

/**
 * Activity with no layout for the taps on a beacon notification and its buttons: sends the click
 * and opens the target, then finishes.
 */
public class BeaconNotificationActivity extends Activity {

    private static final String TAG = MobeaconLog.prefixTag("BeaconNotification");
    /**
     * The rest of the action after this prefix (WEB, MARKET, SMS, CLICK2CALL) picks the case in
     * handleAction.
     */
    private static final String ACTION_PREFIX = "pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_";

    public BeaconApi apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before handleAction, which calls apiClient.sendClicks and would fail while
        // apiClient is still null.
        AppInjectorHolder.getInjector(this).inject(this);
        Intent target = handleAction(getIntent().getAction(), getIntent().getExtras());
        if (target != null) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK lets the target start in its own task, and CLEAR_TOP removes activities
            // above a running instance of it.
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                MobeaconLog.error(TAG, "startActivity error: " + e.toString());
            }
        }
        finish();
    }

    /**
     * Sends the click record "deviceId;campaignId;requestHash;time;part#$#", where the part is
     * "B1"/"B2" for a button and "N" for the notification, and returns the intent that opens the
     * target. Unknown actions and intents without extras give null.
     */
    private Intent handleAction(String action, Bundle extras) {
        if (action == null || !action.startsWith(ACTION_PREFIX) || extras == null) {
            return null;
        }
        String part = extras.getString("big_picture_button");
        // The record goes out for every prefixed action that has extras, before the target is
        // checked, so a click counts even when nothing opens. An absent campaign_id is written as
        // 0 and an absent request_hash as the text null. For example, device d, campaign 7, hash h
        // and no button extra give d;7;h;<14-digit time>;N#$#.
        apiClient.sendClicks(AppUtils.getDeviceId(getApplicationContext()) + ";" + extras.getInt("campaign_id", 0)
                + ";" + extras.getString("request_hash") + ";" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + ";" + (part == null ? "N" : part) + "#$#");

        Intent target = new Intent(Intent.ACTION_VIEW);
        switch (action.substring(ACTION_PREFIX.length())) {
            case "WEB":
                String url = extras.getString("notification_web_url");
                int browserType = extras.getInt("browser_type", 0);
                // A missing or empty address opens nothing. 0 and 1 open InAppWebView, like a
                // browser only for 0; others the system browser.
                if (url == null || url.isEmpty()) {
                    return null;
                }
                if (browserType == 0 || browserType == 1) {
                    return new Intent(this, InAppWebView.class)
                            .putExtra("REDIRECT_URI", url)
                            .putExtra("inapp_like_browser_view", browserType == 0);
                }
                // A browser_type above 1, or a negative one, reaches here and opens the address in
                // whatever app handles it.
                return target.setData(Uri.parse(url));
            case "MARKET":
                // Each extra is parsed as the whole URI, and no scheme is added here.
                return target.setData(Uri.parse(extras.getString("notification_market_name")));
            case "SMS":
                return target.setData(Uri.parse(extras.getString("notification_smsto")))
                        .putExtra("sms_body", extras.getString("sms_body"));
            case "CLICK2CALL":
                return target.setData(Uri.parse(extras.getString("notification_call_number")));
            default:
                return null;
        }
    }
}
