package pl.zenteno.android.skanerqr3;

import android.content.SharedPreferences;

import pl.zenteno.android.smartpush.SmartJobService;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills SmartJobService's fields from the providers. Every injectMembers call asks each provider
 * for a new get().
 */
public final class SmartJobService_MembersInjector implements MembersInjector<SmartJobService> {
  private final Provider<PushManager> pushConfigProvider;

  private final Provider<JsonConverter> jsonConverterProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public SmartJobService_MembersInjector(
      Provider<PushManager> pushConfigProvider,
      Provider<JsonConverter> jsonConverterProvider,
      Provider<SharedPreferences> preferencesProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider fails later,
    // inside injectMembers.
    assert pushConfigProvider != null;
    this.pushConfigProvider = pushConfigProvider;
    assert jsonConverterProvider != null;
    this.jsonConverterProvider = jsonConverterProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<SmartJobService> create(
      Provider<PushManager> pushConfigProvider,
      Provider<JsonConverter> jsonConverterProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new SmartJobService_MembersInjector(
        pushConfigProvider, jsonConverterProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(SmartJobService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The PushManager provider fills the field named injector.
    instance.injector = pushConfigProvider.get();
    instance.jsonConverter = jsonConverterProvider.get();
    instance.prefs = preferencesProvider.get();
  }
}
