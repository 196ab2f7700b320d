/*
 * Turns a RegionResponse into a system notification. sendNotification runs showNotification on an
 * AsyncTask so the image downloads happen off the calling thread. showNotification parses the
 * type, category and campaign id, builds the tap intent, picks a layout from the category and
 * posts the result under the campaign id, so a newer notification with the same id replaces the
 * older one. Each PendingIntent opens BeaconNotificationActivity with an action string and extras
 * for a web page, store entry, SMS or call. Bad input falls back to 0 or null rather than
 * throwing.
 */
package pl.zenteno.android.skanerqr3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.zenteno.android.mobeacon.BeaconNotificationActivity;

public class RegionResponseHandler {

    // Notification layouts; SPECIAL_TYPE_NONE shows nothing
    private static final int SPECIAL_TYPE_NONE = 0;
    private static final int SPECIAL_TYPE_SIMPLE = 1;
    private static final int SPECIAL_TYPE_BIG_TEXT = 2;
    private static final int SPECIAL_TYPE_BIG_PICTURE = 3;

    // Action types of the notification and its buttons
    private static final int ACTION_TYPE_NOTHING = -1;
    private static final int ACTION_TYPE_URL = 0;
    private static final int ACTION_TYPE_MARKET_NAME = 1;
    private static final int ACTION_TYPE_SMS = 2;
    private static final int ACTION_TYPE_CALL = 3;

    /**
     * Both fields are set once in the constructor and read by NotificationTask when it runs.
     */
    private Context appContext;
    private RegionResponse notificationData;

    public RegionResponseHandler(Context context, RegionResponse regionResponse) {
        appContext = context;
        notificationData = regionResponse;
    }

    public void sendNotification() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new NotificationTask().execute();
    }

    // ----------------------------------------------------------------------------------------
    // Notification sender
    //-----------------------------------------------------------------------------------------
    public static void showNotification(Context context, RegionResponse regionResponse) {
        // Calling this directly runs the image downloads on the caller's thread; sendNotification
        // moves that work onto an AsyncTask.
        MobeaconLog.debug("NotificationSender ->","createAndSendNotification:");

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;

        int smallIcon = R.drawable.not_mobeacon;

        String title = regionResponse.getTitle();
        String message = regionResponse.getMessage();
        int browser = regionResponse.getBrowserType();
        String type = regionResponse.getType();
        String category = regionResponse.getCategory();
        String campaignId = regionResponse.getCampaignId();
        String requestHash = regionResponse.getRequestHash();
        String iconUrl = regionResponse.getIconUrl();

        // Blank or unparseable text becomes 0. A type of 0 means a URL action, a category of 0
        // means no notification is built, and a campaign id of 0 becomes the notification id.
        int intType = parseIntSafely(type);
        int intCategory = parseIntSafely(category);
        int intCampaignId = parseIntSafely(campaignId);


        // The tap intent is built before the layout is chosen. It is null when the type falls
        // outside 0..3, and the notification is then built with no content intent.
        PendingIntent pendingIntent = buildCampaignIntent(requestHash, intCampaignId, browser, context, intType, regionResponse);
        // Category "4" or "5" gives big text and "6" or "7" gives big picture. "0" or a blank
        // category gives none, which leaves notification null. Any other number, such as "1" or
        // "9", gives the simple layout.
        switch (mapSpecialType(intCategory)) {
            case SPECIAL_TYPE_SIMPLE:
                MobeaconLog.debug("NotificationSender ->","SPECIAL_TYPE_SIMPLE");
                // The simple layout uses the same builder as big text, with the style turned off,
                // so only the collapsed message shows.
                notification = buildBigTextNotification(context, title, message, message, pendingIntent, smallIcon, iconUrl, false);
                break;
            case SPECIAL_TYPE_BIG_TEXT:
                MobeaconLog.debug("NotificationSender ->","SPECIAL_TYPE_BIG_TEXT");
                notification = buildBigTextNotification(context, title, message, message, pendingIntent, smallIcon, iconUrl, true);
                break;
            case SPECIAL_TYPE_BIG_PICTURE:
                MobeaconLog.debug("NotificationSender ->","SPECIAL_TYPE_BIG_PICTURE");
                // The picture URL is read from the message field, which is also passed on as the
                // content text.
                String pictureUrl = regionResponse.getMessage();

                String b1Label = regionResponse.getBigPictureButton1Label();
                String b1Param = regionResponse.getBigPictureButton1Param();
                String b1Type = regionResponse.getBigPictureButton1ActionType();
                int intB1Type = parseIntSafely(b1Type);
                // A missing button action type parses to 0, which makes a URL button whose
                // parameter is the empty string. The tags "B1" and "B2" keep the two button
                // intents distinct.
                PendingIntent pendingIntentB1 = buildActionIntent(context, requestHash, intCampaignId, intB1Type, b1Param, "B1");

                String b2Label = regionResponse.getBigPictureButton2Label();
                String b2Param = regionResponse.getBigPictureButton2Param();
                String b2Type = regionResponse.getBigPictureButton2ActionType();
                int intB2Type = parseIntSafely(b2Type);
                PendingIntent pendingIntentB2 = buildActionIntent(context, requestHash, intCampaignId, intB2Type, b2Param, "B2");




                // This returns null when the picture cannot be downloaded, and then nothing below
                // adds flags.
                notification = buildBigPictureNotification(context, title, message, pictureUrl,
                        b1Label, intB1Type, b2Label, intB2Type,
                        pendingIntent, pendingIntentB1, pendingIntentB2,
                        smallIcon, iconUrl);
                break;
        }

        if (notification != null) {
            // Auto-cancel removes the notification once tapped; the builders already ask for the
            // same thing through setAutoCancel.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Default sound and vibration. Default lights would replace the LED set below.
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

            // The LED is on for 1000 ms and off for 14000 ms. FLAG_SHOW_LIGHTS is what makes these
            // LED fields take effect.
            notification.ledARGB = 0xFF00FF00;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 14000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        try {
            MobeaconLog.debug("NotificationSender ->","notify campaignId: " + intCampaignId);
            // Posting under the campaign id replaces any shown notification with the same id. When
            // notification is null, any exception from notify is caught here and only logged.
            notificationManager.notify(intCampaignId, notification);
        } catch (Exception e) {
            MobeaconLog.debug("NotificationSender ->","notify error: " + e.toString());
        }
    }

    private static Notification buildBigPictureNotification(Context context, String title, String message,
                                                            String pictureUrl,
                                                            String b1Label, int b1Type,
                                                            String b2Label, int b2Type,
                                                            PendingIntent pendingIntent,
                                                            PendingIntent pendingIntentB1,
                                                            PendingIntent pendingIntentB2,
                                                            int smallIcon, String imageUrl) {

        // Both downloads run before the picture check. A failed picture therefore still costs the
        // icon download, and it discards the text and buttons built so far.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentText(message)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
        .setContentIntent(pendingIntent);

        // An empty iconUrl fails URL parsing inside downloadBitmap and returns null, so no large
        // icon is set.
        Bitmap image = downloadBitmap(imageUrl);
        if (image != null) {
            builder.setLargeIcon(image);
        }

        // buildActionIntent returns null for action types outside 0..3, and for SMS parameters
        // that do not split into exactly two parts; such buttons are left out. Both buttons use
        // the same icon.
        if (b1Type != ACTION_TYPE_NOTHING && pendingIntentB1 != null) {
            builder.addAction(R.drawable.ic_mobeacon_play, b1Label, pendingIntentB1);
        }

        if (b2Type != ACTION_TYPE_NOTHING && pendingIntentB2 != null) {
            builder.addAction(R.drawable.ic_mobeacon_play, b2Label, pendingIntentB2);
        }

        Bitmap bitmap = downloadBitmap(pictureUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap));
            return builder.build();
        }
        return null;
    }



    /**
     * Always returns a built notification: the icon download may fail without effect, and the
     * expanded text appears only when hasBigText is true. Both callers pass the message as
     * bigText.
     */
    private static Notification buildBigTextNotification(Context context, String title, String message,
                                            String bigText,
                                            PendingIntent pendingIntent,
                                            int smallIcon, String imageUrl, boolean hasBigText) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentText(message)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
        .setContentIntent(pendingIntent);

        Bitmap image = downloadBitmap(imageUrl);
        if (image != null) {
            builder.setLargeIcon(image);
        }

        if (hasBigText) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
            .bigText(bigText));
        }
        return builder.build();
    }

    /**
     * Builds the intent behind one big-picture button. The action string and extras depend on
     * buttonType, and every case adds the button tag under "big_picture_button" so the activity
     * can tell which button was pressed.
     */
    private static PendingIntent buildActionIntent(Context context, String requestHash, int campaignId, int buttonType, String buttonParam, String buttonTag) {
        Intent intent = new Intent(context, BeaconNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The button tag as a category keeps this PendingIntent apart from the campaign intent and
        // the other button, which are built in the same millisecond and so get the same code.
        intent.addCategory(buttonTag);

        Bundle bundle = null;
        // Only types 0..3 fill a bundle. ACTION_TYPE_NOTHING (-1), or any other value, leaves it
        // null, and the method returns null.
        switch (buttonType){
            case ACTION_TYPE_URL:
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_WEB");

                bundle = new Bundle();
                bundle.putString("notification_web_url", buttonParam);
                bundle.putString("request_hash", requestHash);
                bundle.putInt("campaign_id", campaignId);
                bundle.putString("big_picture_button", buttonTag);
                intent.putExtras(bundle);
                break;
            case ACTION_TYPE_MARKET_NAME:
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_MARKET");

                bundle = new Bundle();
                bundle.putString("notification_market_name", buttonParam);
                bundle.putInt("campaign_id", campaignId);
                bundle.putString("request_hash", requestHash);
                bundle.putString("big_picture_button", buttonTag);
                intent.putExtras(bundle);
                break;
            case ACTION_TYPE_SMS:
                // parameter holds "number#%#body"
                String[] bodyNumber = buttonParam.split("#%#");
                // "123#%#Hi" splits into "123" and "Hi", which gives "smsto:123" with body "Hi". A
                // parameter with no separator, or with two of them, yields 1 or 3 parts and no
                // bundle. "123#%#" also yields one part, because split drops trailing empty
                // strings.
                if (bodyNumber.length == 2) {
                    String number = "smsto:" + bodyNumber[0];
                    String body = bodyNumber[1];
                    intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_SMS");

                    bundle = new Bundle();
                    bundle.putString("notification_smsto", number);
                    bundle.putString("sms_body", body);
                    bundle.putInt("campaign_id", campaignId);
                    bundle.putString("request_hash", requestHash);
                    bundle.putString("big_picture_button", buttonTag);
                    intent.putExtras(bundle);
                }
                break;
            case ACTION_TYPE_CALL:
                // The "tel:" prefix turns the bare number into a dial URI; an empty parameter
                // gives just "tel:".
                String phoneNumber = "tel:" + buttonParam;
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_CLICK2CALL");

                bundle = new Bundle();
                bundle.putString("notification_call_number", phoneNumber);
                bundle.putInt("campaign_id", campaignId);
                bundle.putString("request_hash", requestHash);
                bundle.putString("big_picture_button", buttonTag);
                intent.putExtras(bundle);
                break;
        }

        if (bundle == null) {
            return null;
        } else {
            // The request code is the last four digits of the current millis, 0..9999; for
            // example, ...05678 gives 5678. PendingIntents with an equal intent (extras aside) and
            // the same code are shared, and FLAG_UPDATE_CURRENT then replaces their extras. A
            // time-based code makes such a match unlikely between notifications. 200 is kept only if
            // parsing fails.
            String currentTime = String.valueOf(System.currentTimeMillis());
            int reqCode = 200;
            try {
                reqCode = Integer.valueOf(currentTime.substring(currentTime.length() - 4));
            } catch (Exception e) {
            }
            return PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Reads the target for the tap from the response according to type. Only the URL case adds
     * browser_type. Unlike the button intents, no category is added. A type outside 0..3 returns
     * null. The request code comes from the clock in the same way as in buildActionIntent.
     */
    private static PendingIntent buildCampaignIntent(String requestHash, int campaignId, int browser, Context context, int type, RegionResponse regionResponse) {
        Intent intent = new Intent(context, BeaconNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = null;

        switch (type) {
            case ACTION_TYPE_URL:
                String url = regionResponse.getWebUrl();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_WEB");

                bundle = new Bundle();
                bundle.putString("notification_web_url", url);
                bundle.putInt("campaign_id", campaignId);
                bundle.putString("request_hash", requestHash);
                bundle.putInt("browser_type", browser);
                intent.putExtras(bundle);
                break;
            case ACTION_TYPE_MARKET_NAME:
                String marketName = regionResponse.getMarketName();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_MARKET");

                bundle = new Bundle();
                bundle.putString("notification_market_name", marketName);
                bundle.putInt("campaign_id", campaignId);
                bundle.putString("request_hash", requestHash);
                intent.putExtras(bundle);
                break;
            case ACTION_TYPE_SMS:
                String smsNumber = "smsto:" + regionResponse.getSmsNumber();
                String smsBody = regionResponse.getSmsBody();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_SMS");

                bundle = new Bundle();
                bundle.putString("notification_smsto", smsNumber);
                bundle.putString("sms_body", smsBody);
                bundle.putInt("campaign_id", campaignId);
                bundle.putString("request_hash", requestHash);
                intent.putExtras(bundle);
                break;
            case ACTION_TYPE_CALL:
                String phoneNumber = "tel:" + regionResponse.getCallNumber();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_CLICK2CALL");

                bundle = new Bundle();
                bundle.putString("notification_call_number", phoneNumber);
                bundle.putInt("campaign_id", campaignId);
                bundle.putString("request_hash", requestHash);
                intent.putExtras(bundle);
                break;
        }

        if (bundle == null) {
            return null;
        } else {
            String currentTime = String.valueOf(System.currentTimeMillis());
            int reqCode = 200;
            try {
                reqCode = Integer.valueOf(currentTime.substring(currentTime.length() - 4));
            } catch (Exception e) {
            }
            return PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * A non-static inner class, so it reads appContext and notificationData from the handler that
     * created it. The private constructor limits creation to this class.
     */
    class NotificationTask extends AsyncTask<Void, Void, Void>{

        private NotificationTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the AsyncTask's background thread, which is why the blocking image
            // downloads inside are acceptable here.
            showNotification(appContext, notificationData);
            return null;
        }
    }

    /**
     * A blocking HTTP download. Any failure, such as a malformed or empty URL or a network error,
     * is logged and gives null. A response body that is not an image makes decodeStream return
     * null, which is passed through.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        try {
            URL url = new URL(imageUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.connect();

            InputStream input = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            MobeaconLog.debug("NotificationSender ->","getBitmapFromUrl error: " + e.toString());
            return null;
        }
    }

    /**
     * The input is trimmed before parsing, so " 7 " gives 7. Null, "" and "7a" all give 0, which
     * callers treat as a real value: a URL action type or the no-notification category.
     */
    private static int parseIntSafely(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps a numeric category to a layout: 0 to none, 4 and 5 to big text, 6 and 7 to big picture.
     * Every other value, negatives included, maps to simple.
     */
    private static int mapSpecialType(int type) {
        int result;

        switch (type) {
            case 0:
                result = SPECIAL_TYPE_NONE;
                break;
            case 4:
            case 5:
                result = SPECIAL_TYPE_BIG_TEXT;
                break;
            case 6:
            case 7:
                result = SPECIAL_TYPE_BIG_PICTURE;
                break;
                default:
                    result = SPECIAL_TYPE_SIMPLE;
        }
        return result;
    }
}
