/*
 * A test screen: the user picks a developer id, starts a SmartPush request and watches
 * SharedPreferences and the static responseText in a text view. A single Handler sequences the
 * work. showPreferences runs right after onCreate and queues a full preference reset 3 s later. A
 * request first seeds timing preferences, then lists them after 3 s and refreshes the text after
 * 10 s. A second button parses a built-in sample campaign and passes it to showCampaign, which
 * picks notification, shortcut or both from the category.
 */
package pl.zenteno.android.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.skanerqr3.AppInjectorHolder;
import pl.zenteno.android.skanerqr3.R;
import pl.zenteno.android.skanerqr3.PushResponse;
import pl.zenteno.android.skanerqr3.ShortcutBuilder;
import pl.zenteno.android.skanerqr3.SmartNotificationBuilder;
import pl.zenteno.android.skanerqr3.SmartPushLog;
import pl.zenteno.android.smartpush.SmartPush;

public class MainActivity extends ActivityMobeacon {

    /**
     * Shown under the preference listing and cleared at the start of each request; nothing in this
     * class writes any other value.
     */
    public static String responseText = "";
    protected static final String logTag = SmartPushLog.withPrefix(MainActivity.class.getSimpleName());


    /**
     * Neither this field nor gson is assigned in this class; both are read only after the inject
     * call in onCreate.
     */
    public SharedPreferences preferences2;
    private Button requestButton;
    private Button notificationButton;

    private StringBuilder responseBuilder;
    private TextView responseView;
    private Spinner developerSpinner;
    private String developerId = "101";

    private Handler handler;
    private Runnable resetPrefsTask;
    private Runnable refreshTextTask;
    private Runnable showPrefsTask;

    /**
     * Indexed by spinner position, so its order must match R.array.developer_ids and that array
     * must not be longer. For example, position 9 gives "101", the same as the default
     * developerId.
     */
    private static final int[] developerIds = {1, 21, 22, 23, 24, 25, 26, 27, 28, 101, 102, 103, 104, 105, 106, 107};

    public Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Must run before showPrefsTask is posted below, because that task reads preferences2.
        AppInjectorHolder.getInjector(getApplicationContext()).inject(this);


        SmartPushLog.logInfo(logTag, "onCreate");
        developerSpinner = (Spinner) findViewById(R.id.spinner_developer);
        requestButton = (Button) findViewById(R.id.b_request);
        notificationButton = (Button) findViewById(R.id.b_notification);
        responseView = (TextView) findViewById(R.id.tv_response);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.developer_ids, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        developerSpinner.setAdapter(adapter);

        developerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                developerId = String.valueOf(developerIds[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        resetPrefsTask = this::resetPreferences;
        refreshTextTask = this::updateResponseView;
        handler = new Handler();

        showPrefsTask = this::showPreferences;
        requestButton.setOnClickListener(this::sendRequest);
        // Posted rather than called, so the listing runs after onCreate finishes. It also starts
        // the 3 s reset chain.
        handler.post(showPrefsTask);
        notificationButton.setOnClickListener(this::sendTestNotification);


    }

    /**
     * kasuj wszystkie prefsy
     */
    private void resetPreferences() {

        preferences2.edit().clear().apply();
        // Separate edits are applied in order in memory, so after the clear only "log" = true
        // remains.
        preferences2.edit().putBoolean("log", true).apply();
    }

    /**
     * wyświetl prefsy i odpowiedz
     */
    private void updateResponseView() {
        responseView.setText(responseBuilder.toString() + "\n" + responseText);
    }

    /**
     * wyświetl wszystkie zapisane wartosci
     */
    private void showPreferences() {
        Map<String, ?> prefs = preferences2.getAll();

        if (prefs != null) {
            responseBuilder = new StringBuilder();
            try {


                // Any exception here, such as a null value, ends the loop early. The partial
                // listing is still shown.
                for (String key : prefs.keySet()) {
                    responseBuilder.append(key).append(":").append(prefs.get(key).toString()).append("\n");
                }
            } catch (Exception e) {

            }
            responseView.setText(responseBuilder.toString() + "\n" + responseText);


        }

        // Scheduled even when prefs is null, so every listing is followed by a full clear 3 s
        // later.
        handler.postDelayed(resetPrefsTask, 3000);
    }

    /**
     * Wykonaj zapytanie do serwera
     */
    private void sendRequest(View view) {

        // last_push_try is set to three days before now. time_between_notification is
        // 24*60*60*1000 = 86,400,000 ms.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -3);
        preferences2.edit().putLong("last_push_try", c.getTimeInMillis()).apply();
        preferences2.edit().putLong("last_time_notification", -1).apply();
        preferences2.edit().putLong("first_alarm_set_time", -1).apply();
        preferences2.edit().putLong("time_between_notification", 24 * 60 * 60 * 1000).apply();

        responseView.setText(null);
        responseText = "";
        // The SmartPush instance is not kept. The timeline after this is: listing at 3 s, reset at
        // 6 s, text refresh at 10 s. The refresh shows the 3 s listing plus whatever responseText
        // holds by then.
        new SmartPush(MainActivity.this, developerId, true);
        handler.postDelayed(showPrefsTask, 3000);
        handler.postDelayed(refreshTextTask, 10000);

    }

    /**
     * test notifikacji i shortcutu
     */
    private void sendTestNotification(View view) {

        // A fixed sample payload in the shape of a campaign response. Its notification_category is
        // the string "6".
        String document = "{\"notification_title\":\"Myjki do okien\",\"notification_sms_body\":null,\"notification_category\":\"6\",\"notification_big_picture_button2_param\":null,\"shortcut_sms_body\":null,\"shortcut_type\":\"0\",\"notification_icon_url\":\"http:\\/\\/push-cdn.example\\/creative\\/2015\\/11\\/c1a4d7a13c3b26e68ef943ffd6600633.png\",\"shortcut_call_number\":null,\"notification_message\":\"http:\\/\\/push-cdn.example\\/creative\\/2015\\/11\\/d4f27ea69c93d378ae870454fac8b6a2.png\",\"notification_web_url\":\"http:\\/\\/tracker.example?c=1226&t=n&i=w7JJNNHe6QLtswwahkVIJagddv8atTAn2MjrxsyMUYw%3D\",\"notification_call_number\":null,\"shortcut_title\":null,\"shortcut_image\":null,\"notification_big_picture_button1_action_type\":\"-1\",\"notification_big_picture_button2_label\":null,\"shortcut_web_url\":\"http:\\/\\/tracker.example?c=1226&t=s&i=w7JJNNHe6QLtswwahkVIJagddv8atTAn2MjrxsyMUYw%3D\",\"notification_type\":\"0\",\"notification_big_picture_button1_param\":null,\"shortcut_sms_number\":null,\"shortcut_market_name\":null,\"campaign_id\":\"1226\",\"notification_market_name\":null,\"notification_big_picture_button2_action_type\":\"-1\",\"notification_sms_number\":null,\"time_between_notification\":3600000,\"notification_icon_id\":\"1\",\"notification_big_picture_button1_label\":null}";


        JSONObject json = null;
        try {
            // If parsing fails, json stays null and the method does nothing more.
            json = new JSONObject(document);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            SmartPushLog.logInfo(logTag, "onPostExecute - json nie null json = " + json.toString());

            // optInt turns the numeric string "6" into 6, so the sample takes the
            // notification-only branch. Missing or non-numeric text gives 0, which shows nothing.
            int category = json.optInt("notification_category", 0);

            // The JSON text is mapped by Gson into PushResponse for the builders.
            PushResponse jsonResponse = gson.fromJson(json.toString(), PushResponse.class);
            showCampaign(this, category, jsonResponse);
        }
    }

    /**
     * Shows a campaign by its category. SmartJobService shows the server's campaigns through it too.
     */
    public static void showCampaign(Context context, int category, PushResponse jsonResponse) {
            // Categories 1, 4 and 6 show a notification. Category 2 creates a shortcut. Categories
            // 3, 5 and 7 do both. Category 0 and any other value do nothing.
            switch (category) {
                case 0:
                    break;
                case 1:
                case 6:
                case 4:
                    SmartPushLog.logInfo(logTag, "notification category: notification = " + category);
                    SmartNotificationBuilder.show(context, jsonResponse);

                    break;
                case 2:
                    SmartPushLog.logInfo(logTag, "notification category: shortcut");
                    ShortcutBuilder.create(context, jsonResponse);
                    break;

                case 3:
                case 7:
                case 5:
                    SmartPushLog.logInfo(logTag, "notification category: both= " + category);
                    SmartNotificationBuilder.show(context, jsonResponse);
                    ShortcutBuilder.create(context, jsonResponse);
                    break;

            }







    }
}
