/*
 * Dagger members injector that assigns the BeaconApi from its provider to a
 * BeaconNotificationActivity's apiClient field on each injectMembers call.
 */
package pl.zenteno.android.skanerqr3;

import pl.zenteno.android.mobeacon.BeaconNotificationActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BeaconNotificationActivityMembersInjector implements MembersInjector<BeaconNotificationActivity> {
   private final Provider<BeaconApi> apiClient;

   public BeaconNotificationActivityMembersInjector(Provider<BeaconApi> apiClient) {

      // Checked only when assertions are enabled.
      assert apiClient != null;

      this.apiClient = apiClient;
   }

   public static MembersInjector<BeaconNotificationActivity> create(Provider<BeaconApi> apiClient) {
      return new BeaconNotificationActivityMembersInjector(apiClient);
   }

   @Override
   public void injectMembers(BeaconNotificationActivity instance) {
      if(instance == null) {
         throw new NullPointerException("Cannot inject members into a null reference");
      } else {
         // get() is called per injection, so the provider's scope decides whether activities share
         // one client.
         instance.apiClient = this.apiClient.get();
      }

   }
}
