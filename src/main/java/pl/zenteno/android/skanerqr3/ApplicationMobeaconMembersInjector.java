/*
 * Created through create with three providers, it takes one value from each provider per
 * injectMembers call and assigns it to the matching field of the given ApplicationMobeacon. The
 * providers are stored once and reused for every later injection.
 */
package pl.zenteno.android.skanerqr3;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import pl.zenteno.android.mobeacon.ApplicationMobeacon;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the API client, preferences and Gson into the application object.
 */
public final class ApplicationMobeaconMembersInjector implements MembersInjector<ApplicationMobeacon> {
    private final Provider<BeaconApi> apiClient;
    private final Provider<SharedPreferences> preferences;
    private final Provider<Gson> gson;

    public ApplicationMobeaconMembersInjector(Provider<BeaconApi> apiClient, Provider<SharedPreferences> preferences, Provider<Gson> gson) {

        // These asserts check the providers only when the JVM runs with assertions enabled.
        assert apiClient != null;

        this.apiClient = apiClient;
        assert preferences != null;

        this.preferences = preferences;
        assert gson != null;

        this.gson = gson;
    }

    public static MembersInjector<ApplicationMobeacon> create(Provider<BeaconApi> apiClient, Provider<SharedPreferences> preferences, Provider<Gson> gson) {
        return new ApplicationMobeaconMembersInjector(apiClient, preferences, gson);
    }

    @Override
    public void injectMembers(ApplicationMobeacon instance) {
        // Rejects a null target before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.apiClient = this.apiClient.get();
            instance.preferences = this.preferences.get();
            instance.gson = this.gson.get();
        }

    }
}
