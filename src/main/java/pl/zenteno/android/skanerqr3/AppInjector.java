/*
 * Builds the shared objects once, all in the constructor, and hands them to each component's
 * inject overload. Every object is created eagerly and wrapped in a Provider lambda that always
 * returns the same reference. Each generated MembersInjector gets only the providers its target's
 * fields need and sets those fields. All components injected through one AppInjector therefore see
 * the same objects.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.inject.Provider;

import org.joda.time.DateTime;

import pl.zenteno.android.main.MainActivity;
import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.mobeacon.ApplicationMobeacon;
import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import pl.zenteno.android.smartpush.SmartJobService;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import pl.zenteno.android.smartpush.SmartPush;

/**
 * Fills each type's fields through its MembersInjector with the application-wide instances: one
 * SharedPreferences, one Gson (with DateTime through JodaDateTimeConverter), one BeaconApi and one
 * PushManager.
 */
public class AppInjector {

    /**
     * Package-visible so AppInjectorHolder can compare it with the current application context and
     * decide whether to rebuild.
     */
    final Context context;
    private final Provider<SharedPreferences> preferences;
    private final Provider<Gson> gson;
    private final Provider<BeaconApi> beaconApi;
    private final Provider<PushManager> pushManager;

    AppInjector(Context context) {
        this.context = context;
        // Built first because both BeaconApi and PushManager receive this same instance, which the
        // preferences provider also returns.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson converter = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JodaDateTimeConverter())
                .create();
        // Gets the converter built above, so BeaconApi's JSON handling includes the DateTime
        // adapter.
        BeaconApi api = new BeaconApi(context, converter, sharedPreferences);
        PushManager manager = new PushManager(context, sharedPreferences);
        // The lambdas capture objects that already exist, so get never constructs anything and
        // repeated calls return the same reference.
        preferences = () -> sharedPreferences;
        gson = () -> converter;
        beaconApi = () -> api;
        pushManager = () -> manager;
    }

    public void inject(ApplicationMobeacon instance) {
        ApplicationMobeaconMembersInjector.create(beaconApi, preferences, gson).injectMembers(instance);
    }

    public void inject(ActivityMobeacon instance) {
        ActivityMobeaconMembersInjector.create(beaconApi, preferences).injectMembers(instance);
    }

    public void inject(MainActivity instance) {
        MainActivityMembersInjector.create(beaconApi, preferences, gson).injectMembers(instance);
    }

    public void inject(SmartPush instance) {
        SmartPush_MembersInjector.create(pushManager, preferences).injectMembers(instance);
    }

    public void inject(SmartNotificationActionActivity instance) {
        SmartNotificationActionActivity_MembersInjector.create(pushManager).injectMembers(instance);
    }

    public void inject(SmartJobService instance) {
        SmartJobService_MembersInjector.create(pushManager, gson, preferences).injectMembers(instance);
    }

    public void inject(BeaconNotificationActivity instance) {
        BeaconNotificationActivityMembersInjector.create(beaconApi).injectMembers(instance);
    }
}
