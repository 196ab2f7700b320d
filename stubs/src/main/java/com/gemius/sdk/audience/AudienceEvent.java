// Stand-in for the Gemius audience SDK's AudienceEvent: the real SDK is not served by
// any registry, so this only logs the event instead of sending it.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

public class AudienceEvent extends BaseEvent {

    public AudienceEvent(Context context) {
    }

    public void sendEvent() {
        Log.i("AudienceEvent", "sendEvent " + getEventType());
    }
}
