/*
 * Push-side client that reuses BeaconApi's static request and sendRecords. requestCampaign fetches
 * a campaign synchronously, and recordClick sends a click batch in the background.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;

/**
 * Client of the campaign server's push side, at the address of the campaign_server_url setting.
 */
public class PushManager {

    private final SharedPreferences preferences;
    private final String serverUrl;

    public PushManager(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        // Same base address setting as BeaconApi, so push and beacon paths go to one server.
        this.serverUrl = context.getString(R.string.campaign_server_url);
    }

    /**
     * Blocks until the server answers with the campaign for the developer id, so it runs off the
     * main thread. Returns the answer's text.
     */
    public String requestCampaign(String developerId) throws IOException {
        // Throws IOException on a network failure or any status other than 200. An empty 200
        // answer comes back as empty text.
        return BeaconApi.request(serverUrl + "push?developer_id=" + Uri.encode(developerId), null);
    }

    /**
     * Records that could not be sent are kept under "notification_saved_clicks" for SmartPush to
     * send again.
     */
    public void recordClick(String records) {
        // Shares the same SharedPreferences as BeaconApi's click backlog but uses a different key,
        // so the two backlogs never mix.
        BeaconApi.sendRecords(preferences, "notification_saved_clicks", serverUrl + "push/clicks", records);
    }
}
