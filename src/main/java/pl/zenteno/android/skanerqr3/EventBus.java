/*
 * One shared Otto Bus for the whole process, created when the class loads and returned by
 * getInstance.
 */
package pl.zenteno.android.skanerqr3;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The application's event bus. Events may be posted from any thread.
 */
public final class EventBus {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return bus;
    }
}
