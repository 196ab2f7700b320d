/*
 * Ignores the intent and its action. Every broadcast builds a new SmartPush from the static
 * ApplicationMobeacon.developerId and keeps no reference to it.
 */
package pl.zenteno.android.skanerqr3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.zenteno.android.mobeacon.ApplicationMobeacon;
import pl.zenteno.android.smartpush.SmartPush;

/**
 * Target of SmartPush's repeating alarm, and started after boot: runs SmartPush again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new SmartPush(context, ApplicationMobeacon.developerId);
    }
}
