/*
 * Reports page views to the Gemius audience SDK; every call builds a fresh AudienceEvent for the
 * given context and sends it straight away.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

public class GemiusTracker {

    /**
     * withNavi true sends a full page view and false a partial one; the one-argument overload
     * always sends partial.
     */
    public static void sendPageView(Context ctx, boolean withNavi) {
        AudienceEvent audienceEvent = new AudienceEvent(ctx);

        if (withNavi) {
            audienceEvent.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
        } else {
            audienceEvent.setEventType(BaseEvent.EventType.PARTIAL_PAGEVIEW);
        }

        audienceEvent.sendEvent();
    }

    public static void sendPageView(Context ctx) {
        sendPageView(ctx, false);
    }

    // No-op.
    public static void logEvent(String category, String eventType) {

    }
}
