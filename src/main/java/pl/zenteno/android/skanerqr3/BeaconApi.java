/*
 * Talks HTTP to the campaign server for three jobs: sending scan results and showing the campaign
 * that comes back, fetching the scan configuration, and sending click records that are kept for
 * retry. Each public method returns at once and runs its network work on
 * AsyncTask.THREAD_POOL_EXECUTOR. Only getUuidToMonitor reports back, on the main thread.
 * PushManager reuses the static request and sendRecords with its own address and key.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import pl.zenteno.android.mobeacon.ApplicationMobeacon;

/**
 * Client of the campaign server's beacon side, at the address of the campaign_server_url setting.
 * The network work runs on AsyncTask's thread pool.
 */
public class BeaconApi {

    private static final String TAG = MobeaconLog.prefixTag("BeaconApi");

    private final Context context;
    private final Gson gson;
    private final SharedPreferences preferences;
    private final String serverUrl;

    public BeaconApi(Context context, Gson gson, SharedPreferences preferences) {
        this.context = context;
        this.gson = gson;
        this.preferences = preferences;
        // Each endpoint is this text with a path appended directly, as in serverUrl + "beacon", so
        // the setting must end with the separator.
        this.serverUrl = context.getString(R.string.campaign_server_url);
    }

    /**
     * Posts the request as JSON, a BeaconRequest to "beacon" and any other to "region", and shows
     * the campaign the server answers. A sent BeaconRequest becomes the last found beacon.
     */
    public void send(BaseRequest request) {
        boolean isBeacon = request instanceof BeaconRequest;
        // Serialized on the caller's thread before the task is queued, so later changes to the
        // request object do not change what is sent.
        String json = gson.toJson(request);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                String answer = request(serverUrl + (isBeacon ? "beacon" : "region"), json);
                if (isBeacon) {
                    // Saved only after a 200 answer, because request throws for any other status.
                    RegionStore.saveLastFoundBeacon(context, gson, request);
                }
                RegionResponse response = gson.fromJson(answer, RegionResponse.class);
                // Gson gives null for an empty answer, so a 200 with no body shows nothing.
                if (response != null) {
                    new RegionResponseHandler(context, response).sendNotification();
                }
            } catch (Exception e) {
                MobeaconLog.error(TAG, "send error: " + e);
            }
        });
    }

    /**
     * Fetches the scan configuration for the developer id and hands it, or the error, to the
     * main thread.
     */
    public void getUuidToMonitor(Consumer<UuidsResponse> onResult, Consumer<Throwable> onError) {
        // Bound to the main looper, so both callbacks run on the main thread whatever thread calls
        // this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // The developer id is percent-encoded so characters such as & or spaces cannot
                // break the query.
                String answer = request(serverUrl + "uuids?developer_id=" + Uri.encode(ApplicationMobeacon.developerId), null);
                UuidsResponse response = gson.fromJson(answer, UuidsResponse.class);
                // A null response from an empty answer is still passed to onResult.
                mainHandler.post(() -> onResult.accept(response));
            } catch (Exception e) {
                mainHandler.post(() -> onError.accept(e));
            }
        });
    }

    public void sendClicks(String records) {
        sendRecords(preferences, "pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS",
                serverUrl + "beacon/clicks", records);
    }

    /**
     * Sends click records. Records that could not be sent are kept under the key, once; sent ones
     * are taken out of it, and the key goes when nothing is left.
     */
    static void sendRecords(SharedPreferences preferences, String key, String address, String records) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean sent;
            try {
                // Only IOException, which request throws for network failures and non-200 answers,
                // keeps the records; the answer body is ignored.
                request(address, records);
                sent = true;
            } catch (IOException e) {
                sent = false;
            }
            // Locks on the shared preferences object so two of these tasks on the pool cannot read
            // the same saved text and overwrite each other's edit.
            synchronized (preferences) {
                String saved = preferences.getString(key, "");
                if (sent) {
                    // Removes every occurrence of this batch; for example, saved "A#$#B#$#" and
                    // records "A#$#" leave "B#$#".
                    String rest = saved.replace(records, "");
                    if (rest.isEmpty()) {
                        preferences.edit().remove(key).apply();
                    } else {
                        preferences.edit().putString(key, rest).apply();
                    }
                } else if (!saved.contains(records)) {
                    preferences.edit().putString(key, saved + records).apply();
                }
            }
        });
    }

    /**
     * A GET when the body is null, else a POST of the body. Returns the answer's text; an answer
     * other than 200 throws.
     */
    static String request(String address, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (body != null) {
                // setDoOutput switches HttpURLConnection from GET to POST; no content type header
                // is set.
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode is where the call blocks for the answer. A 201 or 204 also throws
            // here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, read);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
