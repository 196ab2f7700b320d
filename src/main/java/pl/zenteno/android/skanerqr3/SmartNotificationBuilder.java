/*
 * Shows a system notification for a push campaign. Creating a SmartNotificationBuilder starts a
 * background task that maps the PushResponse's notification type to none, simple, big-text or
 * big-picture, and downloads the icon and picture bitmaps over HTTP. The task builds
 * PendingIntents that open SmartNotificationActionActivity with web, market, SMS or call extras,
 * and posts the result under the campaign id. On Android 8.0 and later every notification goes to
 * the news_channel_id channel, which makeNotification creates first when it is missing.
 * makeNotification sets the campaignId and browserType fields before the intent builders read
 * them.
 */
package pl.zenteno.android.skanerqr3;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

public class SmartNotificationBuilder {

    /**
     * context and pushResponse are set in the constructor and read by NotificationTask on its
     * worker thread.
     */
    private Context context;
    private PushResponse pushResponse;
    /**
     * campaignId and browserType start at 0 and are overwritten in makeNotification from the
     * response. The intent builders copy them into extras, and campaignId is also the notification
     * id.
     */
    private int campaignId;
    private int browserType;
    private int iconResId;

    /**
     * The instance is not kept; the constructor starts the work.
     */
    public static void show(Context context, PushResponse pushResponse){
        new SmartNotificationBuilder(context, pushResponse);
    }

    public SmartNotificationBuilder(Context context, PushResponse pushResponse){
        SmartPushLog.logInfo("SmartNotification->","SmartNotification");
        this.context = context;
        this.pushResponse = pushResponse;
        this.campaignId = 0;
        this.browserType = 0;
        this.iconResId = android.R.drawable.ic_media_play;
        // Everything after this runs in NotificationTask, because makeNotification blocks on
        // network downloads.
        new NotificationTask().execute();
    }

    /**
     * Runs on the task's worker thread. browserType and campaignId are set before
     * createActionIntentFromResponse and createActionIntent put them in extras, so those intents
     * carry this response's values.
     */
    private void makeNotification(Context context, PushResponse pushResponse){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager nothing can be posted, so the method stops before building
        // anything.
        if(notificationManager == null) {
            SmartPushLog.logError("SmartNotification->","makeNotification notificationManager == null, return");
            return;
        }

        // Must come before the builders, which on API 26 and later name news_channel_id; below API
        // 26 it returns at once.
        createChannel(notificationManager);

        SmartPushLog.logInfo("SmartNotification->","makeNotification pushResponse: "+pushResponse.toString());

        String headline = (pushResponse.getTitle() != null)? pushResponse.getTitle() : "";

        String content = (pushResponse.getContent() != null)? pushResponse.getContent() : "";

        Notification notification = null;

        // Null response fields default to 0 here, so a bare response maps to a web action and type
        // 0.
        browserType = (pushResponse.getBrowserType() != null) ? pushResponse.getBrowserType() : 0;

        int action_id = (pushResponse.getActionType() != null) ? pushResponse.getActionType() : 0;

        int notif_type = (pushResponse.getNotificationType() != null)? pushResponse.getNotificationType() : 0;

        int type = 0;

        // Notification type 0 means nothing is shown. 4 or 5 gives big text, 6 or 7 gives big
        // picture, and any other value, such as 1, 3 or 9, gives the simple layout; for example,
        // notif_type 5 yields type 2.
        switch (notif_type) {
            case 0:
                type = 0;
                break;
            case 4:
            case 5:
                type = 2;
                break;
            case 6:
            case 7:
                type = 3;
                break;
            default:
                type = 1;
                break;
        }

        // Used both in the intent extras and as the id passed to notify, so a second push with the
        // same campaign id replaces the first notification instead of adding one.
        campaignId = (pushResponse.getCampaignId() != null) ? pushResponse.getCampaignId() : 0;

        // Every builder downloads the icon as the large icon.
        String iconUrl = (pushResponse.getIconUrl() != null)? pushResponse.getIconUrl() : "";

        SmartPushLog.logInfo("SmartNotification->","makeNotification specialType="+type);

        switch (type) {
            // notification stays null, so nothing is posted.
            case 0: //no action
                break;
            case 1: //simple action
                notification = buildSimpleNotification(
                        headline,
                        content,
                        createActionIntentFromResponse(action_id, pushResponse),   /*pending intent*/
                        android.R.drawable.star_on,
                        iconUrl
                );
                break;
            case 2: //Big Text
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SmartPushLog.logInfo("SmartNotification->","BIG_TEXT android 4.1+ : "+Build.VERSION.SDK_INT);
                    // The content string is passed both as the collapsed text and as the expanded
                    // big text.
                    notification = buildBigTextNotification(
                            headline,
                            content,
                            content,
                            createActionIntentFromResponse(action_id, pushResponse),   /*pending intent*/
                            android.R.drawable.star_on,
                            iconUrl
                    );
                } else {
                    return; //Big Text are available from Android 4.1+
                }
                break;
            case 3: //Big Picture
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SmartPushLog.logInfo("SmartNotification->","BIG_PICTURE android 4.1+ : "+Build.VERSION.SDK_INT);

                    // In the big-picture case the content field is the picture URL, and it is also
                    // shown as the collapsed text.
                    String pictureUrl = (pushResponse.getContent() != null) ? pushResponse.getContent() : "";

                    int B1_action_id;
                    String B1_label = (pushResponse.getButton1Label() != null) ? pushResponse.getButton1Label() : "";
                    String B1_data = (pushResponse.getButton1Data() != null) ? pushResponse.getButton1Data() : "";
                    // A missing button action type becomes -1, which createActionIntent turns into
                    // a null PendingIntent and buildBigPictureNotification treats as no button.
                    B1_action_id = (pushResponse.getButton1ActionType() != null) ? pushResponse.getButton1ActionType() : -1;

                    int B2_action_id;
                    String B2_label = (pushResponse.getButton2Label() != null) ? pushResponse.getButton2Label() : "";
                    String B2_data = (pushResponse.getButton2Data() != null) ? pushResponse.getButton2Data() : "";
                    B2_action_id = (pushResponse.getButton2ActionType() != null)? pushResponse.getButton2ActionType() : -1;

                    PendingIntent contentIntent = createActionIntentFromResponse(action_id, pushResponse);
                    // The tags B1 and B2 reach SmartNotificationActionActivity as the
                    // big_picture_button extra.
                    PendingIntent B1 = createActionIntent(B1_action_id, B1_data, "B1");
                    PendingIntent B2 = createActionIntent(B2_action_id, B2_data, "B2");

                    notification = buildBigPictureNotification(
                            headline,
                            content,
                            pictureUrl,
                            B1_label,
                            B1_action_id,
                            B2_label,
                            B2_action_id,
                            contentIntent,   /*pending intent*/
                            B1,
                            B2,
                            android.R.drawable.star_on,
                            iconUrl
                    );
                    // Builds a log message saying whether the notification exists and, if so, its
                    // ticker text; it has no other effect.
                    String szt = "jest null";
                    if(notification != null){
                        szt="nie jest null; notification text= ";
                        try{
                            szt+= notification.tickerText;
                        }catch (Exception e){
                            szt+= "null";
                        }
                    }
                    SmartPushLog.logInfo("SmartNotification->","makeNotification Big Text "+szt);

                } else {
                    return; //Big Picture are available from Android 4.1+
                }
                break;
        }

        // A null notification here means type 0 or a failed big-picture download, so nothing is
        // posted.
        if (notification != null) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL; //This notification will be cancelled when the user clicks on the panel.
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE; // not lights, which would replace the LED below
            // Opaque green LED, blinking 1000 ms on and 14000 ms off. On API 26+ lights come from
            // the channel, which disables them.
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 14000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            try {
                // An exception from notify is caught and logged, so it does not escape the
                // background task.
                notificationManager.notify(campaignId, notification);
            } catch (Exception ex) {
                SmartPushLog.logError("SmartNotification->","nofify error: " + ex.toString());
            }
        }
    }

    /**
     * NewApi is suppressed because the API 26 constructor is chosen only after the SDK check.
     * Builds a notification with a title, text and small icon that opens intent when tapped and
     * cancels itself; the large icon is added only when the download of imageUrl gives a bitmap.
     */
    @SuppressLint("NewApi")
    private Notification buildSimpleNotification(
            String contentTitle,
            String text,
            PendingIntent intent,
            int iconResId,
            String imageUrl) {
        SmartPushLog.logInfo("SmartNotification->","android >= 3.0 : "+Build.VERSION.SDK_INT);
        Notification notification;
        // On API 26 and later the builder names the channel that createChannel made; older
        // versions use the constructor without a channel.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new Notification.Builder(context, "news_channel_id")
                : new Notification.Builder(context);

        builder.setContentTitle(contentTitle)
                .setContentTitle(contentTitle)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setAutoCancel(true);

        builder.setContentIntent(intent);

        Bitmap bigIconBitmap = downloadBitmap(imageUrl);

        if (bigIconBitmap != null) builder.setLargeIcon(bigIconBitmap);

        notification = builder.build();

        return notification;
    }

    /**
     * Creates the high-importance News channel with lights, badge and vibration off, and only on
     * API 26 and later when no channel with this id exists yet. An existing channel is reused as
     * it is, so changing the settings here does not affect devices where the channel was already
     * created.
     */
    public void createChannel(NotificationManager
                                      notificationManager){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        String name = "News";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = notificationManager.getNotificationChannel("news_channel_id");

        if (mChannel == null) {
            mChannel = new NotificationChannel("news_channel_id", name, importance);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
            SmartPushLog.logInfo("SmartNotification->", "createChannel: news_channel_id");
        }else{
            SmartPushLog.logInfo("SmartNotification->", "createChannel: Existing channel reused");
        }

    }

    /**
     * Same layout as the simple notification, plus high priority and a BigTextStyle that shows
     * bigText when the notification is expanded. The priority governs how the notification is
     * shown before API 26, where channels do not exist.
     */
    @SuppressLint("NewApi")
    private Notification buildBigTextNotification(String contentTitle,
                                                  String text,
                                                  String bigText,
                                                  PendingIntent intent,
                                                  int iconResId,
                                                  String imageUrl) {

        Notification notification = null;

        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new Notification.Builder(context, "news_channel_id")
                : new Notification.Builder(context);

        builder.setContentTitle(contentTitle)
                .setContentTitle(contentTitle)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);

        Bitmap bigIconBitmap = downloadBitmap(imageUrl);

        if (bigIconBitmap != null) builder.setLargeIcon(bigIconBitmap);
        builder.setContentIntent(intent);

        // The style attaches itself to builder, and style.build() returns the builder's
        // notification with the style applied.
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder);

        style.bigText(bigText);

        notification = style.build();

        return notification;
    }

    /**
     * Returns null when the picture cannot be downloaded, even though the title, buttons and large
     * icon are already set, so makeNotification posts nothing in that case. The action arguments
     * decide which of up to two action buttons are added.
     */
    @SuppressLint("NewApi")
    private Notification buildBigPictureNotification(String contentTitle,
                                                     String text,
                                                     String imageUrl,
                                                     String buttonText_B1, int action_B1, String buttonText_B2, int action_B2,
                                                     PendingIntent intent, PendingIntent B1, PendingIntent B2, int iconResId, String bigIconUrl) {

        Notification notification = null;

        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new Notification.Builder(context, "news_channel_id")
                : new Notification.Builder(context);

        builder.setContentTitle(contentTitle)
                .setContentTitle(contentTitle)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);

        // Action buttons use the icon set in the constructor, not the small icon
        if (action_B1 != -1 && B1 != null)
            builder.addAction(this.iconResId, buttonText_B1, B1);

        if (action_B2 != -1 && B2 != null)
            builder.addAction(this.iconResId, buttonText_B2, B2);

        builder.setContentIntent(intent);

        Bitmap bigIconBitmap = downloadBitmap(bigIconUrl);

        SmartPushLog.logInfo("SmartNotification->","getBigPictureNotification bigIconBitmap: "+(bigIconBitmap == null ? " jest null" :"nie jest null"));

        if (bigIconBitmap != null) builder.setLargeIcon(bigIconBitmap);

        // Blocks on a second download after the large icon; both run on the worker thread.
        Bitmap bigPictureBitmap = downloadBitmap(imageUrl);

        SmartPushLog.logInfo("SmartNotification->","getBigPictureNotification bigPictureBitmap: "+(bigPictureBitmap == null ? " jest null" :"nie jest null"));

        if (bigPictureBitmap != null) {
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(builder);
            bigPictureStyle.bigPicture(bigPictureBitmap);
            notification = bigPictureStyle.build();
        }

        return notification;
    }

    /**
     * Any exception, including MalformedURLException for an empty URL or a failed connection, is
     * caught and logged, and the result is null; a response that BitmapFactory cannot decode also
     * gives null. It must run off the main thread, since it opens a network connection.
     */
    private Bitmap downloadBitmap(String bitmapUrl) {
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
        } catch (Exception ex) {
            SmartPushLog.logError("SmartNotification->","getBitmapFromUrl error: " + ex.toString());
        }
        return bitmap;
    }

    /**
     * Builds the PendingIntent for a big-picture button from its action type and one data string,
     * adding the button tag as a category and as an extra. An action type outside 0 to 3, such as
     * the default -1, returns null.
     */
    private PendingIntent createActionIntent(int actionType, String data, String big_picture_button) {
        PendingIntent piData = null;
        Bundle bundleData = null;
        Intent notificationIntent = new Intent(context, SmartNotificationActionActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tag as a category keeps the button's PendingIntent apart from the content intent and
        // the other button, which are built in the same millisecond and so get the same code.
        notificationIntent.addCategory(big_picture_button);
        switch (actionType) {
            case 0: //WEB url
                notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB");
                bundleData = new Bundle();
                bundleData.putString("notification_web_url",data);
                bundleData.putInt("campaign_id",campaignId);
                bundleData.putString("big_picture_button", big_picture_button);
                notificationIntent.putExtras(bundleData);
                break;
            case 1: //MARKET
                notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET");
                bundleData = new Bundle();
                bundleData.putString("notification_market_name",data);
                bundleData.putInt("campaign_id",campaignId);
                bundleData.putString("big_picture_button", big_picture_button);
                notificationIntent.putExtras(bundleData);
                break;
            case 2: //SMS
                // SMS data holds the number and the body joined by #%#, so 123#%#Hi gives
                // smsto:123 and the body Hi. Data that does not split into exactly two parts
                // returns null. String.split drops trailing empty parts, so 123#%# with an empty
                // body splits to one part and is rejected too.
                String[] sms_table = data.split("#%#");
                if (sms_table.length == 2) {
                    String sms_to = "smsto:"+sms_table[0];
                    String sms_body = sms_table[1];
                    notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS");
                    bundleData = new Bundle();
                    bundleData.putString("notification_smsto", sms_to);
                    bundleData.putString("sms_body", sms_body);
                    bundleData.putInt("campaign_id",campaignId);
                    bundleData.putString("big_picture_button", big_picture_button);
                    notificationIntent.putExtras(bundleData);
                }
                break;
            case 3: //CALL
                String call = "tel:" + data;
                notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL");
                bundleData = new Bundle();
                bundleData.putString("notification_call_number",call);
                bundleData.putInt("campaign_id",campaignId);
                bundleData.putString("big_picture_button", big_picture_button);
                notificationIntent.putExtras(bundleData);
                break;
        }

        if (bundleData == null) return null;

        // The request code is the last four digits of the current time in ms, from 0 to 9999. It
        // keeps PendingIntents with the same action from sharing one entry, whose extras
        // FLAG_UPDATE_CURRENT would overwrite. Codes repeat every 10 seconds and within one
        // millisecond.
        String reqCode = String.valueOf(System.currentTimeMillis());
        // Used only if the suffix does not parse; a time ending in 0457 ms yields 457.
        int id = 200;
        try {
            id = Integer.valueOf(reqCode.substring(reqCode.length() - 4));
        } catch (Exception ex) {
        }
        piData = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return piData;
    }

    /**
     * Builds the PendingIntent opened by tapping the notification body, reading the target from
     * the response's own web, market, SMS and call fields rather than from one data string. Unlike
     * the button intents it adds no category or button tag, and only the web case carries
     * browser_type. An unknown action type returns null.
     */
    private PendingIntent createActionIntentFromResponse(int actionType, PushResponse pushResponse) {
        PendingIntent piData = null;
        Bundle bundleData = null;
        Intent notificationIntent = new Intent(context, SmartNotificationActionActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (actionType) {
            case 0: //WEB url
                String url = (pushResponse.getWebUrl() != null) ? pushResponse.getWebUrl() : "";
                notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB");
                bundleData = new Bundle();
                bundleData.putString("notification_web_url", url);
                bundleData.putInt("campaign_id",campaignId);
                bundleData.putInt("browser_type", browserType);
                notificationIntent.putExtras(bundleData);
                break;
            case 1: //MARKET
                String market_name = (pushResponse.getMarketName() != null) ? pushResponse.getMarketName() : "";
                notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET");
                bundleData = new Bundle();
                bundleData.putString("notification_market_name",market_name);
                bundleData.putInt("campaign_id",campaignId);
                notificationIntent.putExtras(bundleData);
                break;
            case 2: //SMS
                String sms_to = "smsto:";
                // A missing number still gives a bare smsto: string rather than null.
                String sms_number = (pushResponse.getSmsNumber() != null) ? pushResponse.getSmsNumber() : "";
                sms_to = sms_to+sms_number;
                String sms_body = (pushResponse.getSmsBody() != null) ? pushResponse.getSmsBody() : "";
                notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS");
                bundleData = new Bundle();
                bundleData.putString("notification_smsto", sms_to);
                bundleData.putString("sms_body", sms_body);
                bundleData.putInt("campaign_id",campaignId);
                notificationIntent.putExtras(bundleData);
                break;
            case 3: //CALL
                String call = "tel:";
                String call_number = (pushResponse.getCallNumber() != null) ? pushResponse.getCallNumber() : "";
                call+= call_number;
                notificationIntent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL");
                bundleData = new Bundle();
                bundleData.putString("notification_call_number",call);
                bundleData.putInt("campaign_id",campaignId);
                notificationIntent.putExtras(bundleData);
                break;
        }

        if (bundleData == null) return null;

        // Same time-based request code as in createActionIntent, from 0 to 9999, with 200 as the
        // fallback.
        String reqCode = String.valueOf(System.currentTimeMillis());
        int id = 200;
        try {
            id = Integer.valueOf(reqCode.substring(reqCode.length() - 4));
        } catch (Exception ex) {
        }
        piData = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return piData;
    }

    /**
     * Runs makeNotification on the AsyncTask worker thread; as an inner class it reads the outer
     * builder's context and pushResponse.
     */
    class NotificationTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            makeNotification(context, pushResponse);
            return null;
        }
    }
}
