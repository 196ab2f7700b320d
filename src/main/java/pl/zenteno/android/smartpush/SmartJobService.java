/*
 * Handles one campaign fetch per queued intent. onCreate must inject pushManager, gson and prefs
 * before any intent arrives, because onHandleIntent uses all three. Intents are handled one at a
 * time, so two fetches never overlap.
 */
package pl.zenteno.android.smartpush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.IOException;

import pl.zenteno.android.main.MainActivity;
import pl.zenteno.android.skanerqr3.AppInjectorHolder;
import pl.zenteno.android.skanerqr3.PushManager;
import pl.zenteno.android.skanerqr3.PushResponse;
import pl.zenteno.android.skanerqr3.SmartPushLog;

/**
 * Asks the campaign server for a campaign for the intent's "developerId" and shows it. The work
 * runs on the service's worker thread.
 */
public class SmartJobService extends IntentService {

    public PushManager pushManager;
    public Gson gson;
    public SharedPreferences prefs;

    private static final String logTag = SmartPushLog.withPrefix("SmartJobService");

    public SmartJobService() {
        super("SmartJobService");
    }

    public static void enqueue(Context context, Intent work) {
        // Starts the service with the given intent, which must name this class and carry
        // developerId.
        context.startService(work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInjectorHolder.getInjector(this).inject(this);
    }

    /**
     * The answer's text goes to MainActivity.responseText, its time and interval to the
     * preferences that SmartPush reads, and the campaign is shown by its category.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String answer;
        try {
            answer = pushManager.requestCampaign(intent.getStringExtra("developerId"));
        } catch (IOException e) {
            // A failed request is logged and ends the work: nothing is stored and nothing is
            // shown.
            SmartPushLog.logError(logTag, "requestCampaign error: " + e.toString());
            return;
        }
        // Set before parsing, so an answer that parses to nothing still replaces the earlier text.
        MainActivity.responseText = answer;
        PushResponse response = gson.fromJson(answer, PushResponse.class);
        if (response == null) {
            // An empty answer parses to null. responseText has changed but the stored time has
            // not.
            return;
        }
        // Milliseconds since the epoch, written only for an answer that parsed.
        prefs.edit().putLong("last_time_notification", System.currentTimeMillis()).apply();
        if (response.getTimeBetweenNotification() != null) {
            prefs.edit().putLong("time_between_notification", response.getTimeBetweenNotification()).apply();
        }
        // A missing category becomes 0; for example, {"notification_category":"2"} gives 2.
        int category = (response.getNotificationType() != null) ? response.getNotificationType() : 0;
        MainActivity.showCampaign(getApplicationContext(), category, response);
    }
}
