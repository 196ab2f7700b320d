/*
 * Fills the pushManager, gson and prefs fields of a SmartJobService from three Providers held by
 * this injector. create and the constructor only store the providers. Each injectMembers call asks
 * every provider for a value again and assigns it directly to the instance's fields.
 */
package pl.zenteno.android.skanerqr3;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import pl.zenteno.android.smartpush.SmartJobService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SmartJobService_MembersInjector implements MembersInjector<SmartJobService> {
  private final Provider<PushManager> pushManagerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public SmartJobService_MembersInjector(
      Provider<PushManager> pushManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<SharedPreferences> preferencesProvider) {
    // assert runs only when Java assertions are enabled; otherwise a null provider is stored and
    // fails later on get().
    assert pushManagerProvider != null;
    this.pushManagerProvider = pushManagerProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<SmartJobService> create(
      Provider<PushManager> pushManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new SmartJobService_MembersInjector(
        pushManagerProvider, gsonProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(SmartJobService instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pushManager = pushManagerProvider.get();
    instance.gson = gsonProvider.get();
    instance.prefs = preferencesProvider.get();
  }
}
