/*
 * Dagger members injector that writes a BeaconApi and SharedPreferences into the matching fields
 * of an ActivityMobeacon. injectMembers takes one value from each provider per call, while the
 * static inject methods let other injectors, such as the one for MainActivity, fill the same
 * fields field by field.
 */
package pl.zenteno.android.skanerqr3;

import android.content.SharedPreferences;

import pl.zenteno.android.mobeacon.ActivityMobeacon;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ActivityMobeaconMembersInjector implements MembersInjector<ActivityMobeacon> {
    private final Provider<BeaconApi> apiClient;
    private final Provider<SharedPreferences> preferences;

    public ActivityMobeaconMembersInjector(Provider<BeaconApi> apiClient, Provider<SharedPreferences> preferences) {

        // Java assert statements run only when assertions are enabled, so a null provider may
        // otherwise pass unchecked.
        assert apiClient != null;

        this.apiClient = apiClient;
        assert preferences != null;

        this.preferences = preferences;
    }

    public static MembersInjector<ActivityMobeacon> create(Provider<BeaconApi> apiClient, Provider<SharedPreferences> preferences) {
        return new ActivityMobeaconMembersInjector(apiClient, preferences);
    }

    @Override
    public void injectMembers(ActivityMobeacon instance) {
        // A null target fails immediately with a clear message instead of a plain field-access
        // exception.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each injection calls get(), so whether instances are shared depends on how the
            // provider is scoped.
            instance.apiClient = this.apiClient.get();
            instance.preferences = this.preferences.get();
        }
    }

    public static void injectApiClient(ActivityMobeacon instance, Provider<BeaconApi> apiClient) {
        instance.apiClient = apiClient.get();
    }

    public static void injectPreferences(ActivityMobeacon instance, Provider<SharedPreferences> preferences) {
        instance.preferences = preferences.get();
    }
}
