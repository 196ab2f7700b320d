/*
 * Robolectric tests of AboutUsActivity, which takes its title, texts, line colour and logo from
 * intent extras keyed under the prefix P. start builds a full intent, runs setup, and then idles
 * the main looper, because the fragment holding the texts arrives in a posted transaction; tests
 * then read views by id. The multilanguage flag chooses between English and Polish strings. The
 * non-multilanguage path changes the default Locale for the whole process, so restoreLocale puts
 * the captured one back after each test. The tap tests click a view and read the next started
 * activity from the shadow.
 */
package pl.zenteno.android.aboutUs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zenteno.android.skanerqr3.R;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    private static final String P = "pl.zenteno.android.aboutUs.";
    /**
     * This is captured when the test instance is built, before start runs, so it holds the locale
     * from before any switch to Polish.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale); // AboutUsFragment sets it process-wide when not multilanguage
    }

    private AboutUsActivity start(boolean multilanguage) {
        // Each extra feeds an assertion: the name and version build the mail body's "2.1(21)",
        // COLOR_LINE colours the toolbar line, CONTENT_PART3 and LEGAL_ISSUES_CONTENT2 are
        // appended to fixed texts, and LOGO_COLOR_WHITE picks the white logo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)
                .putExtra(P + "APP_NAME", "Scanner").putExtra(P + "APP_VERSION_NAME", "2.1")
                .putExtra(P + "APP_VERSION_CODE", 21).putExtra(P + "IS_MULTILANGUAGE", multilanguage)
                .putExtra(P + "COLOR_LINE", "#FF8800").putExtra(P + "CONTENT_PART3", "Part three.")
                .putExtra(P + "LEGAL_ISSUES_CONTENT2", "see terms").putExtra(P + "LOGO_COLOR_WHITE", true);
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the posted fragment transaction
        return activity;
    }

    @Test
    public void startsWithoutLineColour() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class).putExtra(P + "APP_NAME", "Scanner");
        // Only APP_NAME is given and COLOR_LINE is absent; the test passes if setup does not throw
        // and the title is still set.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("About app", activity.getSupportActionBar().getTitle());
    }

    private static String text(AboutUsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleLineAndFragmentFromExtras() {
        AboutUsActivity activity = start(true);
        assertEquals("About app", activity.getSupportActionBar().getTitle());
        // #FF8800 is parsed to an int and compared with the colour of the ColorDrawable set as the
        // line's background.
        assertEquals(Color.parseColor("#FF8800"),
                ((ColorDrawable) activity.findViewById(R.id.line_toolbar).getBackground()).getColor());
        // With multilanguage on, the test locale's English templates are used, with the app name
        // and the extras put into them.
        assertEquals("Scanner is made by Zenteno. Part three.", text(activity, R.id.about_app));
        assertEquals("Scanner shows advertising that keeps it free.", text(activity, R.id.advertising));
        assertEquals("Questions about Scanner? Write to us:", text(activity, R.id.contact_mail));
        assertEquals("Legal issues: see terms", text(activity, R.id.legal_issues));
        ImageView logo = activity.findViewById(R.id.logo);
        // getCreatedFromResId tells which drawable resource the logo was loaded from.
        assertEquals(R.drawable.zenteno_logo_white, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notMultilanguageShowsPolish() {
        AboutUsActivity activity = start(false);
        // With multilanguage off the texts switch to Polish, and so does the action bar title.
        assertEquals("O aplikacji", activity.getSupportActionBar().getTitle());
        assertEquals("Scanner tworzy Zenteno. Part three.", text(activity, R.id.about_app));
        assertEquals("Scanner wyświetla reklamy, dzięki którym jest darmowa.", text(activity, R.id.advertising));
        assertEquals("Pytania o Scanner? Napisz do nas:", text(activity, R.id.contact_mail));
        assertEquals("Kwestie prawne: see terms", text(activity, R.id.legal_issues));
    }

    private static Intent tap(AboutUsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // This returns the intent that the click handler started, read from the activity's shadow;
        // it is null if nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String address(Intent mail) { // the data's '@' is encoded: %40
        // getSchemeSpecificPart returns the part decoded, so the address compares in plain form.
        return mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart();
    }

    @Test
    public void tapsStartMailAndLinksAndUpFinishes() {
        AboutUsActivity activity = start(true);
        Intent chooser = tap(activity, R.id.support_mail);
        // The support mail is wrapped in a chooser, and the SENDTO intent itself is carried as its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send email", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", address(mail));
        assertEquals("Scanner", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body holds the brand, model and release as Robolectric reports them, the app name,
        // and the version name with its code in parentheses.
        assertEquals("Describe your problem here.\n\nDevice: " + Build.BRAND + " " + Build.MODEL
                + "\nAndroid version: " + Build.VERSION.RELEASE + "\nApp name: Scanner\nApp version: 2.1(21)"
                + "\n*****************", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The office mail also goes through a chooser, so the inner intent is unwrapped the same
        // way.
        mail = tap(activity, R.id.biuro_mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office@vendor.example", address(mail));

        Intent link = tap(activity, R.id.regulations_link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://vendor.example/terms", link.getDataString());
        link = tap(activity, R.id.privacy_link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://vendor.example/privacy", link.getDataString());

        // Selecting the home (up) menu item must make the activity call finish.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
