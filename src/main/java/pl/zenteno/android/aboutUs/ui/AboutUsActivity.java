/*
 * Reads the screen's options from the launching Intent's extras, styles the toolbar from them and
 * then shows an about screen built by AboutUsFragment.factory from the same values. onCreate
 * drives the whole flow: extras go into fields, setupToolbar reads multilanguage and colorLine,
 * and replaceFragment posts the fragment swap to a Handler so it runs after onCreate returns.
 * findCachedViewById memoizes view lookups for the toolbar code.
 */
package pl.zenteno.android.aboutUs.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;

import pl.zenteno.android.skanerqr3.AboutUsFragment;
import kotlin.jvm.internal.Intrinsics;
import pl.zenteno.android.skanerqr3.R;
import pl.zenteno.android.skanerqr3.RodoLogger;

public final class AboutUsActivity extends AppCompatActivity {
    /**
     * Created lazily on first lookup. A lookup that found nothing stores null, which get also
     * returns, so that id is searched again next time.
     */
    private HashMap<Integer, View> viewCache;
    private final String logTag = "AboutUsActivity" + "->";
    private boolean multilanguage = true;
    private String appName;
    private String appVersionName;
    private int appVersionCode;
    private String colorLine;
    private String contentPart3;
    private String legalIssuesContent2;
    private boolean logoColorWhite;

    /**
     * Sets the toolbar title (in Polish when the app is not multilanguage) and the toolbar line colour.
     */
    private final void setupToolbar() {
        String aboutApp = this.getResources().getString(R.string.aboutUs_about_app);
        // Configuration.setLocale and createConfigurationContext need API 17. On older devices, or
        // when multilanguage is true, the title stays in the device's current locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !multilanguage) {
            Configuration config = new Configuration(this.getResources().getConfiguration());
            config.setLocale(new Locale("pl"));

            Context context = this.createConfigurationContext(config);
            aboutApp = context.getResources().getString(R.string.aboutUs_about_app);
        }
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(aboutApp);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException
            // for text it cannot parse. The line is left uncoloured only for a null or empty
            // extra.
            if(colorLine != null && !colorLine.equals("")) {
                View lineView = this.findCachedViewById(R.id.line_toolbar);
                lineView.setBackgroundColor(Color.parseColor(colorLine));
            }
        }

    }

    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view;
        if ((view = this.viewCache.get(viewId)) == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Both arguments are checked for null at once, but the transaction itself is deferred, so
     * later failures are only logged and never thrown to the caller.
     */
    public final void replaceFragment(final FragmentManager fragmentManager, final Fragment fragment, final int containerId) {
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        // A Handler built this way binds to the calling thread's Looper, the main thread when
        // called from onCreate. The replace therefore runs on a later message loop pass.
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public final void run() {
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(containerId, fragment);
                    // Allowing state loss lets the commit go through even if the activity state
                    // was saved before the posted task ran.
                    transaction.commitAllowingStateLoss();
                } catch (Exception error) {
                    RodoLogger.instance.log(AboutUsActivity.this.logTag, "replaceFragmentInActivity error: " + error);
                }

            }
        };
        handler.post(task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about_us);

        // Missing extras fall back to multilanguage true, version code 0 and a non-white logo.
        // Missing string extras become null and are passed on to the fragment unchanged.
        multilanguage = getIntent().getBooleanExtra("pl.zenteno.android.aboutUs.IS_MULTILANGUAGE", true);
        appName = getIntent().getStringExtra("pl.zenteno.android.aboutUs.APP_NAME");
        appVersionCode = getIntent().getIntExtra("pl.zenteno.android.aboutUs.APP_VERSION_CODE", 0);
        appVersionName = getIntent().getStringExtra("pl.zenteno.android.aboutUs.APP_VERSION_NAME");
        colorLine = getIntent().getStringExtra("pl.zenteno.android.aboutUs.COLOR_LINE");
        contentPart3 = getIntent().getStringExtra("pl.zenteno.android.aboutUs.CONTENT_PART3");
        legalIssuesContent2 = getIntent().getStringExtra("pl.zenteno.android.aboutUs.LEGAL_ISSUES_CONTENT2");
        logoColorWhite = getIntent().getBooleanExtra("pl.zenteno.android.aboutUs.LOGO_COLOR_WHITE", false);

        // Must follow the extras reads, because setupToolbar reads multilanguage and colorLine.
        this.setupToolbar();
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();

        this.replaceFragment(supportFragmentManager,
                AboutUsFragment.factory.createInstance(appName, appVersionName, appVersionCode, multilanguage, logoColorWhite, contentPart3, legalIssuesContent2),
                R.id.fragment_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pressing Up finishes the activity but still passes the item to super, whose result is
        // returned.
        if (item != null && item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
