/*
 * Robolectric test that runs with the campaign server rule. It looks up the launch intent through
 * the package manager instead of naming an activity and drives that activity through setup. It
 * then walks the content view tree into one line per widget, prints the lines and checks the first
 * three.
 */
package pl.zenteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zenteno.android.mobeacon.ApplicationMobeacon;

/**
 * Starts the app as Android does: the manifest's application, then the activity of its
 * MAIN/LAUNCHER intent. It prints what the launcher screen shows (the README's start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit runs the rule's before and after around the test, so the server listens for the whole
     * test.
     */
    @Rule
    public CampaignServerRule campaignServer = new CampaignServerRule();

    @Test
    public void launcherScreenStartsFromManifest() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof ApplicationMobeacon);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the views exist before
        // they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> screen = new ArrayList<>();
        describe(activity.findViewById(android.R.id.content), screen);
        System.out.println("Launcher screen " + launcher.getName() + ":");
        screen.forEach(line -> System.out.println("  " + line));

        // Items appear in adapter order and must match exactly, brackets and commas included, as
        // List.toString prints them.
        assertEquals("AppCompatSpinner [1, 21, 22, 23, 24, 25, 26, 27, 28, 101, 102, 103, 104, 105, 106, 107]", screen.get(0));
        assertEquals("AppCompatButton \"Send request\"", screen.get(1));
        assertEquals("AppCompatButton \"Test notification\"", screen.get(2));
    }

    private static void describe(View view, List<String> screen) {
        // Checked first because an AdapterView is also a ViewGroup, and its children are only the
        // rows on screen, not every item.
        if (view instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < adapterView.getCount(); i++) {
                items.add(adapterView.getItemAtPosition(i));
            }
            screen.add(view.getClass().getSimpleName() + " " + items);
        } else if (view instanceof TextView) {
            // Buttons are TextViews, so they end up here with their text in quotes.
            screen.add(view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
