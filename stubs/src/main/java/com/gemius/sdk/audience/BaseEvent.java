// Stand-in for the Gemius audience SDK's BaseEvent: the real SDK is not served by
// any registry, so this keeps only what the app uses.
package com.gemius.sdk.audience;

public class BaseEvent {

    public enum EventType {
        FULL_PAGEVIEW,
        PARTIAL_PAGEVIEW
    }

    private EventType eventType;

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
