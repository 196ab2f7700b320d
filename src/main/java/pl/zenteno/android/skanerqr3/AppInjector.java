package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Provider;

import pl.zenteno.android.main.MainActivity;
import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.mobeacon.ApplicationMobeacon;
import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import pl.zenteno.android.smartpush.SmartJobService;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import pl.zenteno.android.smartpush.SmartPush;

/**
 * Fills each type's fields through its MembersInjector with the application-wide instances: one
 * SharedPreferences, one JsonConverter, one BeaconApi and one PushManager.
 */
public class AppInjector {

    final Context context;
    private final Provider<SharedPreferences> preferences;
    private final Provider<JsonConverter> jsonConverter;
    private final Provider<BeaconApi> beaconApi;
    private final Provider<PushManager> pushManager;

    AppInjector(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        JsonConverter converter = new JsonConverter();
        BeaconApi api = new BeaconApi(context, converter, sharedPreferences);
        PushManager manager = new PushManager(context, sharedPreferences);
        preferences = () -> sharedPreferences;
        jsonConverter = () -> converter;
        beaconApi = () -> api;
        pushManager = () -> manager;
    }

    public void inject(ApplicationMobeacon instance) {
        ApplicationMobeaconMembersInjector.create(beaconApi, preferences, jsonConverter).injectMembers(instance);
    }

    public void inject(ActivityMobeacon instance) {
        ActivityMobeaconMembersInjector.create(beaconApi, preferences).injectMembers(instance);
    }

    public void inject(MainActivity instance) {
        MainActivityMembersInjector.create(beaconApi, preferences, jsonConverter).injectMembers(instance);
    }

    public void inject(SmartPush instance) {
        SmartPush_MembersInjector.create(pushManager, preferences).injectMembers(instance);
    }

    public void inject(SmartNotificationActionActivity instance) {
        SmartNotificationActionActivity_MembersInjector.create(pushManager).injectMembers(instance);
    }

    public void inject(SmartJobService instance) {
        SmartJobService_MembersInjector.create(pushManager, jsonConverter, preferences).injectMembers(instance);
    }

    public void inject(BeaconNotificationActivity instance) {
        BeaconNotificationActivityMembersInjector.create(beaconApi).injectMembers(instance);
    }
}
