/*
 * Handles taps on push notifications and home-screen shortcuts. On each resume it reads the intent
 * action and records one click line through the injected PushManager. It then opens a web page,
 * store link, SMS composer or dialer with a new-task intent and finishes. Every recognised branch
 * ends in finish(), and a null or unknown action also finishes at once, so the activity never
 * stays on screen. Notification branches tag the click with the big_picture_button extra or "N",
 * while all shortcut branches use "S". The device id and timestamp are recomputed on each resume.
 */
package pl.zenteno.android.smartpush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import pl.zenteno.android.InAppWebView;
import pl.zenteno.android.skanerqr3.AppInjectorHolder;
import pl.zenteno.android.skanerqr3.AppUtils;
import pl.zenteno.android.skanerqr3.PushManager;
import pl.zenteno.android.skanerqr3.SmartPushLog;

public class SmartNotificationActionActivity extends Activity{

	/**
	 * Intent most recently built for startActivity. In the web branches it is replaced by a plain
	 * ACTION_VIEW intent when the first launch throws.
	 */
	private Intent launchIntent;
	private Bundle extras;

	private String developerId;
	private String buttonAction;
	/**
	 * Read from "campaign_id" and defaults to 0 when the extra is missing, so a record can carry
	 * campaign 0.
	 */
	private int campaignId;
	/**
	 * Chooses how a web URL opens: 0 opens InAppWebView with inapp_like_browser_view true, 1 opens
	 * it with false, and 2 or any other value uses the system ACTION_VIEW handler.
	 */
	private int browserType;
	/**
	 * Local time as a 14-digit yyyyMMddHHmmss string, set in onResume and written into every click
	 * record.
	 */
	private String timestamp;
	
	/**
	 * Filled by the injector in onCreate; recordClick dereferences it, so injection must happen
	 * before onResume records anything.
	 */
	@Inject
	public PushManager pushSender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInjectorHolder.getInjector(this).inject(this);
		launchIntent = null;
		extras = null;
		developerId = null;
		buttonAction = null;
		campaignId = 0;
		timestamp = null;
		browserType = 0;
		SmartPushLog.logInfo(logTag, "onCreate package: " + getApplicationInfo().processName);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Only logs. It neither calls setIntent nor reads the bundle, so onResume keeps
		// dispatching on the intent the activity was first started with.
		Bundle bundle = intent.getExtras(); 
		SmartPushLog.logInfo(logTag, "onNewIntent");
		if(bundle != null) {
			SmartPushLog.logInfo(logTag, "onNewIntent bundle not null!");
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SmartPushLog.logInfo(logTag, "onResume");	
	
		// The device id becomes the first field of every click record built below.
		developerId = AppUtils.getDeviceId(getApplicationContext());
		timestamp = formatDate(Calendar.getInstance().getTime());
		
		String action = getIntent().getAction();
		
		if(getIntent() != null){
			SmartPushLog.logInfo(logTag, "intent nie null, action = " + action + " dataString:" + getIntent().getDataString());
			// With no action there is nothing to dispatch, so the activity closes without
			// recording a click.
			if(action == null) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}
		
		// Web notification branch. When extras are absent, nothing is recorded or launched, but
		// finish() still runs.
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				browserType = extras.getInt("browser_type", 0);
				SmartPushLog.logInfo(logTag, "ACTION_WEB browserType=" + browserType);
				buttonAction = extras.getString("big_picture_button");
				// A plain tap records "N" and a button tap records the button's value. For
				// example, device "d1", campaign 12 and no button give "d1;12;<timestamp>;N#$#".
				if(buttonAction == null) {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"N"));
				}else {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),buttonAction));
				}
				
				String url = extras.getString("notification_web_url");
				SmartPushLog.logInfo(logTag, "url = " + url);
				// A null or empty URL skips the launch, but the click has already been recorded.
				if(url != null && url.length() > 0){
					switch(browserType) {
						case 0: // intent to inAppWebView
							launchIntent = new Intent(SmartNotificationActionActivity.this, InAppWebView.class);
							launchIntent.putExtra("REDIRECT_URI", url);
							launchIntent.putExtra("inapp_like_browser_view", true);
							break;
						case 1: // intent to InAppWebView
							launchIntent = new Intent(SmartNotificationActionActivity.this, InAppWebView.class);
							launchIntent.putExtra("REDIRECT_URI", url);
							launchIntent.putExtra("inapp_like_browser_view", false);
							break;
						case 2: // intent to system default browser
							launchIntent = new Intent(Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse(url));
							break;
						default:
							launchIntent = new Intent(Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse(url));
							break;
					}
					// The same two flags are applied to whichever intent the switch built, in-app
					// or external.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(launchIntent);
					}catch(Exception e) {
						SmartPushLog.logError(logTag, "ACTION_WEB startActivity start default system because error: " + e.toString());
						launchIntent = new Intent(Intent.ACTION_VIEW);
						launchIntent.setData(Uri.parse(url));
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							startActivity(launchIntent);
						}catch(ActivityNotFoundException ex) {
							SmartPushLog.logError(logTag, "ACTION_WEB default system error: " + ex.toString());
						}
					}
				}
			}
			
			// Runs whether or not a launch succeeded, so the activity acts only as a pass-through.
			finish();
			
			return;
		}
		
		// Store branch: the notification_market_name extra is parsed directly as the URI to view,
		// with no check for null or empty.
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				buttonAction = extras.getString("big_picture_button");
				if(buttonAction == null) {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"N"));
				}else {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),buttonAction));
				}
				String marketName = extras.getString("notification_market_name");
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(marketName));
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				try {
					startActivity(launchIntent);
				}catch(ActivityNotFoundException e) {
					SmartPushLog.logError(logTag, "Handle market error: " + e.toString());
				}
			}
			
			finish();
			
			return;
		}
		
		// SMS branch: notification_smsto becomes the data URI, and sms_body is copied onto the new
		// intent as an extra so the messaging app can prefill the text.
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				buttonAction = extras.getString("big_picture_button");
				if(buttonAction == null) {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"N"));
				}else {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),buttonAction));
				}
				String zentenoSmsTo = extras.getString("notification_smsto");
				String smsBody = extras.getString("sms_body");
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(zentenoSmsTo));
				launchIntent.putExtra("sms_body", smsBody);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				try {
					startActivity(launchIntent);
				}catch(ActivityNotFoundException e) {
					SmartPushLog.logError(logTag, "Handle sms error: " + e.toString());
				}
			}
			
			finish();
			
			return;
		}
		
		// Click-to-call uses ACTION_VIEW rather than ACTION_CALL on notification_call_number, so
		// the handling app decides what the URI does.
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				buttonAction = extras.getString("big_picture_button");
				if(buttonAction == null) {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"N"));
				}else {
					recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),buttonAction));
				}
				String click2callNumber = extras.getString("notification_call_number");
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(click2callNumber));
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
				startActivity(launchIntent);
				} catch(ActivityNotFoundException e) {
					SmartPushLog.logError(logTag, "Handle click2call error: " + e.toString());
				}
			}
			
			finish();
			
			return;
		}
		
		// Mirrors the web notification branch but reads shortcut_web_url and always records "S",
		// ignoring any button extra.
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_WEB")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				browserType = extras.getInt("browser_type", 0);
				recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"S"));
				String url = extras.getString("shortcut_web_url");
				if(url != null && url.length() > 0){
					switch(browserType) {
						case 0: // intent to inAppWebView
							launchIntent = new Intent(SmartNotificationActionActivity.this, InAppWebView.class);
							launchIntent.putExtra("REDIRECT_URI", url);
							launchIntent.putExtra("inapp_like_browser_view", true);
							break;
						case 1: // intent to InAppWebView
							launchIntent = new Intent(SmartNotificationActionActivity.this, InAppWebView.class);
							launchIntent.putExtra("REDIRECT_URI", url);
							launchIntent.putExtra("inapp_like_browser_view", false);
							break;
						case 2: // intent to system default browser
							launchIntent = new Intent(Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse(url));
							break;
						default:
							launchIntent = new Intent(Intent.ACTION_VIEW);
							launchIntent.setData(Uri.parse(url));
							break;
					}
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(launchIntent);
					}catch(Exception e) {
						SmartPushLog.logError(logTag, "ACTION_WEB startActivity start default system because error: " + e.toString());
						launchIntent = new Intent(Intent.ACTION_VIEW);
						launchIntent.setData(Uri.parse(url));
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							startActivity(launchIntent);
						}catch(ActivityNotFoundException ex) {
							SmartPushLog.logError(logTag, "ACTION_WEB default system error: " + ex.toString());
						}
					}
				}
			}
			finish();
			
			return;
		}
		
		// The shortcut store, SMS and call branches match their notification counterparts, except
		// that they read shortcut_* keys and record "S".
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_MARKET")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"S"));
				String marketName = extras.getString("shortcut_market_name");
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(marketName));
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				try {
					startActivity(launchIntent);
				}catch(ActivityNotFoundException e) {
					SmartPushLog.logError(logTag, "Handle shortcut market error: " + e.toString());
				}
			}
			
			finish();
			
			return;
		}
		
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_SMS")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"S"));
				String zentenoSmsTo = extras.getString("shortcut_smsto");
				String smsBody = extras.getString("sms_body");
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(zentenoSmsTo));
				launchIntent.putExtra("sms_body", smsBody);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				try {
					startActivity(launchIntent);
				}catch(ActivityNotFoundException e) {
					SmartPushLog.logError(logTag, "Handle shortcut sms error: " + e.toString());
				}
			}
			
			finish();
			
			return;
		}
		
		if(action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_CLICK2CALL")){
			extras = getIntent().getExtras();
			if(extras != null){
				campaignId = extras.getInt("campaign_id", 0);
				recordClick(buildClickRecord(developerId,campaignId,String.valueOf(timestamp),"S"));
				String click2callNumber = extras.getString("shortcut_call_number");
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(click2callNumber));
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				try {
					startActivity(launchIntent);
				}catch(ActivityNotFoundException e) {
					SmartPushLog.logError(logTag, "Handle shortcut click2call error: " + e.toString());
				}
			}
			
			finish();
			
			return;
		}
		
		// An unrecognised action closes the activity without recording a click.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears per-launch state. browserType is not cleared here; onCreate resets it for the
		// next instance.
		launchIntent = null;
		extras = null;
		developerId = null;
		buttonAction = null;
		campaignId = 0;
		timestamp = null;
		SmartPushLog.logInfo(logTag, "onDestroy");
	}

	private static final String logTag = SmartPushLog.withPrefix("SmartNotificationActionActivity");
	
	/**
	 * Joins the fields with ";" and ends the record with "#$#". For example, ("abc", 7, t, "S")
	 * gives "abc;7;t;S#$#", and the terminator marks where one record ends when several are
	 * joined.
	 */
	private String buildClickRecord(String developerId, int campaignId, String timestamp, String action) {
		return developerId + ";" + campaignId + ";" + timestamp + ";" + action + "#$#";
	}
	
	@SuppressLint("SimpleDateFormat")
	private String formatDate(Date date) {
		// A new formatter is built on each call, using the default locale and time zone, and
		// produces digits with no separators.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(date);
	}
	
	/**
	 * Sends one record through the injected PushManager; what happens to it next is up to that
	 * class.
	 */
	private void recordClick(String record) {
		pushSender.recordClick(record);
	}
}
