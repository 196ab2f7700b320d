/*
 * Lazily creates one AppInjector for the application context and returns it to every caller.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;

/**
 * Holds the application's injector. A new application gets a new one.
 */
public class AppInjectorHolder {

    private static AppInjector injector;

    public static synchronized AppInjector getInjector(Context context) {
        Context application = context.getApplicationContext();
        // Compared by reference, so only the same Application object reuses the injector.
        // synchronized keeps two threads from each building one.
        if (injector == null || injector.context != application) {
            injector = new AppInjector(application);
        }
        return injector;
    }
}
