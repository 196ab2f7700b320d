/*
 * Dagger members injector for MainActivity that first fills the inherited ActivityMobeacon fields
 * through that class's static helpers, then sets the MainActivity-specific gson and preferences2
 * fields. The same SharedPreferences provider feeds both preferences fields, with get() called
 * once for each.
 */
package pl.zenteno.android.skanerqr3;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import pl.zenteno.android.main.MainActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
    private final Provider<BeaconApi> apiClient;
    private final Provider<SharedPreferences> preferences;
    private final Provider<Gson> gson;

    public MainActivityMembersInjector(Provider<BeaconApi> apiClient, Provider<SharedPreferences> preferences, Provider<Gson> gson) {

        assert apiClient != null;

        this.apiClient = apiClient;
        assert preferences != null;

        this.preferences = preferences;
        assert gson != null;

        this.gson = gson;
    }

    public static MembersInjector<MainActivity> create(Provider<BeaconApi> apiClient, Provider<SharedPreferences> preferences, Provider<Gson> gson) {
        return new MainActivityMembersInjector(apiClient, preferences, gson);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Reusing the ActivityMobeacon helpers keeps the inherited fields set the same way as
            // for a plain ActivityMobeacon.
            ActivityMobeaconMembersInjector.injectApiClient(instance, this.apiClient);
            ActivityMobeaconMembersInjector.injectPreferences(instance, this.preferences);
            instance.gson = this.gson.get();
            // A second get() on the same provider; preferences2 and preferences point to one
            // object only if the provider returns the same instance.
            instance.preferences2 = this.preferences.get();
        }

    }
}
