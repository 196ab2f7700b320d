/*
 * Puts a home-screen shortcut for a push campaign on the launcher. Creating a ShortcutBuilder
 * starts a background task that turns the PushResponse's shortcut fields into a launch Intent for
 * SmartNotificationActionActivity. The task then downloads the icon over HTTP and sends the
 * launcher's install-shortcut broadcast with the label, the icon and the launch Intent. The
 * shortcut action type chooses web, market, SMS or call extras, and missing fields fall back to 0
 * or an empty string.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

public class ShortcutBuilder {

    private static final String LOG_TAG = SmartPushLog.withPrefix("SmartShortcut");

    /**
     * Set before the task starts and read by ShortcutTask on its worker thread.
     */
    private Context context;
    private PushResponse pushResponse;

    /**
     * The instance is dropped at once; the constructor starts all the work.
     */
    public static void create(Context context, PushResponse pushResponse){
        new ShortcutBuilder(context, pushResponse);
    }

    public ShortcutBuilder(Context context, PushResponse pushResponse) {
        SmartPushLog.logInfo(LOG_TAG, "constructor");
        this.context = context;
        this.pushResponse = pushResponse;
        // The task runs createShortcut off the calling thread, since it blocks on the icon
        // download.
        new ShortcutTask().execute();
    }

    private void createShortcut(Context context, PushResponse pushResponse){

        // A null action type counts as 0, so a response with no type gets a web shortcut.
        int action_id = (pushResponse.getShortcutActionType() != null)? pushResponse.getShortcutActionType() : 0;

        int campaignId = (pushResponse.getCampaignId() != null) ? pushResponse.getCampaignId() : 0;

        int browserType = (pushResponse.getBrowserType() != null) ? pushResponse.getBrowserType() : 0;

        Intent shortcutIntentBase = new Intent(context, SmartNotificationActionActivity.class);

        // Each case sets its own action and a Bundle with campaign_id, and only the web case
        // passes browser_type. An action type outside 0 to 3 leaves the Intent with no action or
        // extras, yet the shortcut is still sent.
        switch (action_id){
            case 0:
                String url = (pushResponse.getShortcutWebUrl() != null) ? pushResponse.getShortcutWebUrl() : "";
                SmartPushLog.logInfo(LOG_TAG, " web shortcut url = "+url);
                shortcutIntentBase.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_WEB");
                Bundle b1 = new Bundle();
                b1.putString("shortcut_web_url", url);
                b1.putInt("campaign_id",campaignId);
                b1.putInt("browser_type", browserType);
                shortcutIntentBase.putExtras(b1);
                break;
            case 1:
                String market_name = (pushResponse.getShortcutMarketName() != null) ? pushResponse.getShortcutMarketName() : "";
                shortcutIntentBase.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_MARKET");
                Bundle b2 = new Bundle();
                b2.putString("shortcut_market_name",market_name);
                b2.putInt("campaign_id",campaignId);
                shortcutIntentBase.putExtras(b2);
                break;
            case 2:
                String sms_to = "smsto:";
                String sms_number = (pushResponse.getShortcutSmsNumber() != null) ? pushResponse.getShortcutSmsNumber() : "";
                // A number of 123 gives the string smsto:123; with no number it is just smsto:.
                sms_to = sms_to+sms_number;
                String sms_body = (pushResponse.getShortcutSmsBody() != null) ? pushResponse.getShortcutSmsBody() : "";
                shortcutIntentBase.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_SMS");
                Bundle b3 = new Bundle();
                b3.putString("shortcut_smsto", sms_to);
                b3.putString("sms_body", sms_body);
                b3.putInt("campaign_id",campaignId);
                shortcutIntentBase.putExtras(b3);
                break;
            case 3:
                String call = "tel:";
                String call_number = (pushResponse.getShortcutCallNumber() != null) ? pushResponse.getShortcutCallNumber() :"";
                call+=call_number;
                shortcutIntentBase.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_CLICK2CALL");
                Bundle b4 = new Bundle();
                b4.putString("shortcut_call_number",call);
                b4.putInt("campaign_id",campaignId);
                shortcutIntentBase.putExtras(b4);
                break;
        }

        shortcutIntentBase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP drops the activities above an existing SmartNotificationActionActivity in the
        // task.
        shortcutIntentBase.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String label =  (pushResponse.getShortcutLabel() != null) ? pushResponse.getShortcutLabel() : "";

        String iconUrl = (pushResponse.getShortcutIconUrl() != null) ? pushResponse.getShortcutIconUrl() : "";

        // A blank or unreachable icon URL leaves iconBitmap null, and the broadcast still goes out
        // with a null icon extra.
        Bitmap iconBitmap = downloadBitmap(iconUrl);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntentBase); // Intent to launch
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label); // Shortcut Label
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap); // Shortcut Icon
        // Only a launcher that handles this broadcast action creates the shortcut, and
        // sendBroadcast gives no answer on whether one did.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT"); // Action required
        context.sendBroadcast(addIntent);
    }

    /**
     * Fetches and decodes the image on the calling thread. An empty string fails in the URL
     * constructor with MalformedURLException, which is an IOException, so the result is null; a
     * response that BitmapFactory cannot decode also gives null.
     */
    private static Bitmap downloadBitmap(String bitmapUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(bitmapUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            SmartPushLog.logError(LOG_TAG, "getBitmapFromURL exception: " + e.toString());
        }
        return bitmap;
    }

    /**
     * As an inner class, doInBackground reads the outer builder's context and pushResponse fields.
     */
    class ShortcutTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            createShortcut(context, pushResponse);
            return null;
        }
    }
}
