/*
 * Hands a SmartPush instance its PushManager and SharedPreferences from the two Providers stored
 * at construction; create is a static shortcut to the constructor.
 */
package pl.zenteno.android.skanerqr3;

import android.content.SharedPreferences;

import pl.zenteno.android.smartpush.SmartPush;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets pushManager from the PushManager provider and prefs from the preferences provider. Each
 * injection calls get() again.
 */
public final class SmartPush_MembersInjector implements MembersInjector<SmartPush> {
  private final Provider<PushManager> pushManagerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public SmartPush_MembersInjector(
      Provider<PushManager> pushManagerProvider, Provider<SharedPreferences> preferencesProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider is stored and first
    // fails when injectMembers calls get() on it.
    assert pushManagerProvider != null;
    this.pushManagerProvider = pushManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<SmartPush> create(
      Provider<PushManager> pushManagerProvider, Provider<SharedPreferences> preferencesProvider) {
    return new SmartPush_MembersInjector(pushManagerProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(SmartPush instance) {
    // Rejecting a null instance first means no provider is asked for a value on that path;
    // pushManager is then set before prefs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pushManager = pushManagerProvider.get();
    instance.prefs = preferencesProvider.get();
  }
}
