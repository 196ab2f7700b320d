/*
 * Hands a SmartNotificationActionActivity its PushManager through the Provider stored at
 * construction.
 */
package pl.zenteno.android.skanerqr3;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets pushSender from the PushManager provider. A null instance throws NullPointerException before
 * any provider is touched.
 */
public final class SmartNotificationActionActivity_MembersInjector
    implements MembersInjector<SmartNotificationActionActivity> {
  private final Provider<PushManager> pushSenderProvider;

  public SmartNotificationActionActivity_MembersInjector(Provider<PushManager> pushSenderProvider) {
    // Checked only when Java assertions are enabled, so a null provider may be kept and then fail
    // at injection time.
    assert pushSenderProvider != null;
    this.pushSenderProvider = pushSenderProvider;
  }

  public static MembersInjector<SmartNotificationActionActivity> create(
      Provider<PushManager> pushSenderProvider) {
    return new SmartNotificationActionActivity_MembersInjector(pushSenderProvider);
  }

  @Override
  public void injectMembers(SmartNotificationActionActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is set from a fresh get() call on each injection, not from a value kept by this
    // injector.
    instance.pushSender = pushSenderProvider.get();
  }
}
