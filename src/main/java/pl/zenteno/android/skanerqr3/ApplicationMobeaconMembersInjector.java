package pl.zenteno.android.skanerqr3;

import android.content.SharedPreferences;

import pl.zenteno.android.mobeacon.ApplicationMobeacon;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the API client, preferences and the JSON converter used as previousBeaconStore into the
 * application object.
 */
public final class ApplicationMobeaconMembersInjector implements MembersInjector<ApplicationMobeacon> {
    private final Provider<BeaconApi> repository;
    private final Provider<SharedPreferences> preferences;
    private final Provider<JsonConverter> storage;

    public ApplicationMobeaconMembersInjector(Provider<BeaconApi> repository, Provider<SharedPreferences> preferences, Provider<JsonConverter> storage) {

        // These asserts run only with assertions enabled. Otherwise a null provider fails later,
        // when get() is called.
        assert repository != null;

        this.repository = repository;
        assert preferences != null;

        this.preferences = preferences;
        assert storage != null;

        this.storage = storage;
    }

    public static MembersInjector<ApplicationMobeacon> create(Provider<BeaconApi> repository, Provider<SharedPreferences> preferences, Provider<JsonConverter> storage) {
        return new ApplicationMobeaconMembersInjector(repository, preferences, storage);
    }

    @Override
    public void injectMembers(ApplicationMobeacon instance) {
        // Rejects a null target before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.apiClient = this.repository.get();
            instance.preferences = this.preferences.get();
            instance.previousBeaconStore = this.storage.get();
        }

    }
}
