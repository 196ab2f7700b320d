/*
 * Decides, each time an instance is created, whether to start a notification fetch, and keeps a
 * repeating alarm aimed at the app's BootReceiver. Both constructors inject PushManager and
 * SharedPreferences and then call init. init asks shouldSendNotification, which reads and rewrites
 * throttling timestamps in the preferences, and enqueues SmartJobService with the developer id
 * when it returns true. The activity constructor also creates a PermissionConfigurator after init.
 * All schedule state lives in the preferences, so each new instance continues the same timeline.
 */
package pl.zenteno.android.smartpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import java.util.Date;

import javax.inject.Inject;

import pl.zenteno.android.PermissionConfigurator;
import pl.zenteno.android.skanerqr3.AppInjectorHolder;
import pl.zenteno.android.skanerqr3.AppUtils;
import pl.zenteno.android.skanerqr3.PushManager;
import pl.zenteno.android.skanerqr3.SmartPushLog;

public class SmartPush {

	public SmartPush(AppCompatActivity activity, String developerId, boolean displayScreenInPortraitMode) {
		AppInjectorHolder.getInjector(activity).inject(this);
		init(activity.getApplicationContext(), developerId);
		new PermissionConfigurator(activity, displayScreenInPortraitMode);
	}
	
	public SmartPush(Context context, String developerId) {
		AppInjectorHolder.getInjector(context).inject(this);
		init(context, developerId);
	}
	
	private void init(Context context, String developerId) {
		boolean isSet = isAlarmSet(context);
		SmartPushLog.logInfo(logTag, (isSet)?"alarm ustawiony":"alarm nie ustawiony");
		SmartPushLog.logInfo(logTag, "SmartPush");
		
		// Below DONUT, init returns before storing context or developerId, so neither a fetch nor
		// any alarm scheduling happens.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
			return;
		}
		
		this.context = context;
		this.developerId = developerId;
		
		SmartPushLog.logInfo(logTag, "if przed startem SmartJobService servisu");
		if(shouldSendNotification()) {
			Intent serviceIntent = new Intent(this.context, SmartJobService.class);
			serviceIntent.putExtra("developerId", this.developerId);
			SmartJobService.enqueue(context, serviceIntent);
			SmartPushLog.logInfo(logTag, "po starcie SmartJobService servisu");
		}
	}
	
	/**
	 * Returns true only when a notification fetch should start. It also rewrites last_push_try and
	 * may set the alarm. On first run it stores both timestamps, schedules an alarm that first
	 * fires after two days and returns false.
	 */
	private boolean shouldSendNotification() {
		// -1 means nothing was stored yet, which marks the first run.
		long lastPushTry = AppUtils.getLong(prefs, "last_push_try", -1);
		if(lastPushTry == -1) {
			SmartPushLog.logInfo(logTag, "konstruktor - poczatek - lastPushTry =  " + lastPushTry);
			long lPushTry = System.currentTimeMillis();
			prefs.edit().putLong("last_push_try", lPushTry).apply();
			prefs.edit().putLong("first_alarm_set_time", lPushTry).apply();
			setNextAlarm(context, true);
			return false;
		}
		
		long now = System.currentTimeMillis();
		long diff = now - lastPushTry;
		SmartPushLog.logInfo(logTag, "konstruktor - poczatek - lastPushTry =  " + lastPushTry + " przed sprawdzeniem, aktualnie = " + now + "roznica = " + diff);
		
		// A second call within 5000 ms only refreshes last_push_try and restores a missing alarm.
		// For example, two instances created 2000 ms apart send only the first through to the
		// later checks.
		if(diff < 5000) {
			SmartPushLog.logInfo(logTag, "konstruktor - poczatek - lastPushTry =  " + lastPushTry + " wychodzimy bo za szybko nastepna proba");
			prefs.edit().putLong("last_push_try", System.currentTimeMillis()).apply();
			if(!isAlarmSet(context)) {
				SmartPushLog.logInfo(logTag, "ustawiam nowy alarm bo juz nie ma");
				setNextAlarm(context, false);
			}
			return false;
		}
		
		long firstAlarmSetTime = AppUtils.getLong(prefs, "first_alarm_set_time", -1);
		SmartPushLog.logInfo(logTag, "konstruktor: firstAlarmSetTime =  " + firstAlarmSetTime);
		// first_alarm_set_time stays set for 172800000 ms (two days) after the first run, and no
		// fetch happens in that window. Once the window has passed it is set to -1, so this block
		// is skipped on later calls.
		if(firstAlarmSetTime != -1) {
			diff = now - firstAlarmSetTime;
			if(diff < 172800000) { // 3 min = 180000 | 2 dni = 172800000 | 1 dzien = 86400000
				if(!isAlarmSet(context)) {
					SmartPushLog.logInfo(logTag, "ustawiam nowy alarm bo juz nie ma");
					setNextAlarm(context, false);
				}
				SmartPushLog.logInfo(logTag, "roznica mniejsza wiec jeszcze czekam");
				return false;
			} else {
				SmartPushLog.logInfo(logTag, "konstruktor: now - firstAlarmSetTime =  " + diff + " wywolanie alarmu po 3 minutach");
				prefs.edit().putLong("last_push_try", System.currentTimeMillis()).apply();
				prefs.edit().putLong("first_alarm_set_time", -1).apply();
			}
		}
		
		if(!isAlarmSet(context)) {
			SmartPushLog.logInfo(logTag, "ustawiam nowy alarm bo juz nie ma");
			setNextAlarm(context, false);
		}
		// last_push_try is written before the network check, so an offline attempt still counts
		// toward the 5000 ms throttle.
		long lPushTry = System.currentTimeMillis();
		prefs.edit().putLong("last_push_try", lPushTry).apply();
		SmartPushLog.logInfo(logTag, "konstruktor - zapisano lastPushTry = " + lPushTry);
		
		String netType = AppUtils.getNetworkType(context);
		if(netType.equals("NONE")) {
			SmartPushLog.logInfo(logTag, "konstruktor - poczatek - brak internetu wychodzimy");
			return false;
		}

		long lastNotificationTime = AppUtils.getLong(prefs, "last_time_notification", -1);
		SmartPushLog.logInfo(logTag, "konstruktor ZentenoPush - lastNotificationTime: " + new Date(lastNotificationTime).toLocaleString());
		long timeBetweenNotification = AppUtils.getLong(prefs, "time_between_notification", 60 * 60 * 1000);
		String clicksString = "";
		try {
			clicksString = prefs.getString("notification_saved_clicks", "");
		} catch(OutOfMemoryError e) {
			prefs.edit().putString("notification_saved_clicks", "").apply();
		}
		SmartPushLog.logInfo(logTag, "konstruktor - timeBetweenNotification = " + timeBetweenNotification);
		now = System.currentTimeMillis();
		
		SmartPushLog.logInfo(logTag, "przed sprawdzeniem czy sa zapamietane klikniecia do wyslania - clicksString = " + clicksString);
		// Saved clicks are resent on every call that reaches this point, whether or not a fetch
		// follows.
		if(!clicksString.equals("")) {
			pushManager.recordClick(clicksString);
		}
		
		// A fetch starts when no notification time is stored or the gap exceeds
		// time_between_notification, which defaults to 3600000 ms. For example, a notification 30
		// minutes ago with the default interval returns false.
		if(lastNotificationTime == -1) {
			SmartPushLog.logInfo(logTag, "konstruktor - NIE bylo notyfikacji robimy nowa");
			return true;
		} else if(now - lastNotificationTime > timeBetweenNotification) {
			SmartPushLog.logInfo(logTag, "konstruktor - minelo wystarczajaco duzo czasu od poprzedniej notyfikacji");
			return true;
		} else {
			SmartPushLog.logInfo(logTag, "konstruktor - NIE minelo wystarczajaco duzo czasu od poprzedniej notyfikacji");
			return false;
		}
	}
	
	/**
	 * When first is true, the first alarm fires after 172800000 ms; otherwise it fires after one
	 * interval. After that it repeats every interval. Any matching alarm is cancelled first, and
	 * it uses the same request code 0 and target as isAlarmSet, so that check can find it.
	 */
	private void setNextAlarm(Context context, boolean first) {
		SmartPushLog.logInfo(logTag, "setNextZentenoPush");
		long interval = AppUtils.getLong(prefs, "time_between_notification", 60 * 60 * 1000);
		long delay = first ? 2 * 24 * 60 * 60 * 1000 : interval;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SmartPushLog.logInfo(logTag, "!!!!!!!set alarm package name = " + context.getPackageName());
		try {
			// The receiver class is resolved by name from the package name. If no such class
			// exists, no alarm is set and only an error is logged.
			final Intent alarmIntent = new Intent(context, Class.forName(context.getPackageName() + ".BootReceiver"));
			long now = System.currentTimeMillis();
			SmartPushLog.logInfo(logTag, "setNextZentenoPush now = " + new Date(now).toLocaleString());
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pi);
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now + delay, interval, pi);
			SmartPushLog.logInfo(logTag, "setNextZentenoPush next = " + new Date(now + delay).toLocaleString());
		} catch (ClassNotFoundException ex) {
			SmartPushLog.logError(logTag,"setAlarm error: " + ex.toString());
			return;
		}
	}
	
	private boolean isAlarmSet(Context context) {
		boolean alarmUp = false;
		try {
			// FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so this
			// detects an earlier setNextAlarm without creating one.
			alarmUp = (PendingIntent.getBroadcast(context, 0, new Intent(context, Class.forName(context.getPackageName() + ".BootReceiver")), PendingIntent.FLAG_NO_CREATE) != null);
		} catch (ClassNotFoundException ex) {
			SmartPushLog.logError(logTag,"isSmartPushAlarmSet error: " + ex.toString());
			return false;
		}
		return alarmUp;
	}
	
	/**
	 * Set in init; the activity constructor passes the application context, while the plain
	 * constructor stores the context it was given.
	 */
	private Context context;
	private String developerId;
	@Inject
	public PushManager pushManager;
	@Inject
	public SharedPreferences prefs;
	
	public static final String logTag = SmartPushLog.withPrefix("SmartPush");
}
