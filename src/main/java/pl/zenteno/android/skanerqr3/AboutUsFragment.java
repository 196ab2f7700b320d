/*
 * Builds an about-us screen from values that Factory.createInstance packs into the fragment's
 * arguments Bundle. onAttach reads only the multilanguage flag and may switch the app to Polish
 * before the fragment attaches, so every string read later resolves in that locale. onCreateView
 * then inflates a themed layout, binds the views to fields, copies the remaining arguments into
 * fields, wires the click handlers and fills the texts from formatted string resources. The click
 * handlers read appName, appVersionName and appVersionCode only when tapped, so they see whatever
 * onCreateView stored.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class AboutUsFragment extends Fragment {

    /**
     * The single Factory instance; Factory's constructor is private, so other classes must use
     * this one to create the fragment.
     */
    public static final Factory factory = new Factory();
    private TextView biuroMailView;
    private TextView legalIssuesView;
    private TextView regulationsLinkView;
    private TextView advertisingView;
    private TextView contactMailView;
    private TextView aboutAppView;
    private TextView supportMailView;
    private TextView privacyLinkView;
    private HashMap cachedViews;
    private int appVersionCode;
    private ImageView logoView;
    private String legalIssuesContent2;
    private String appVersionName;
    private boolean logoWhite;
    private String contentPart3;
    private String appName;

    /**
     * Must run after onCreateView has bound the views, because it calls setOnClickListener on the
     * view fields and they are null before that.
     */
    private final void setClickListeners() {
        supportMailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent emailIntent;
                // SENDTO with a mailto URI targets only apps that handle mailto links; the address
                // becomes the recipient, and the null third argument means no URI fragment.
                emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@vendor.example", null));
                emailIntent.putExtra("android.intent.extra.SUBJECT", AboutUsFragment.this.appName);
                // The body is the localized message, a blank line, then one line each for device
                // brand and model, Android release, app name and version, e.g. name "3.1" and code
                // 42 give "3.1(42)", closed by a line of asterisks.
                emailIntent.putExtra("android.intent.extra.TEXT", new StringBuilder()
                        .append(AboutUsFragment.this.getString(R.string.aboutUs_email_content_message))
                        .append("\n\n")
                        .append(AboutUsFragment.this.getString(R.string.aboutUs_mobile_device_title))
                        .append(" ").append(Build.BRAND).append(" ").append(Build.MODEL).append("\n")
                        .append(AboutUsFragment.this.getString(R.string.aboutUs_android_version_title))
                        .append(" ").append(Build.VERSION.RELEASE).append("\n")
                        .append(AboutUsFragment.this.getString(R.string.aboutUs_app_name_title))
                        .append(" ").append(AboutUsFragment.this.appName).append("\n")
                        .append(AboutUsFragment.this.getString(R.string.aboutUs_app_version_title))
                        .append(" ").append(AboutUsFragment.this.appVersionName)
                        .append("(").append(AboutUsFragment.this.appVersionCode).append(")")
                        .append("\n*****************").toString());
                // createChooser asks the user to pick a mail app each time, under a localized
                // title.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.aboutUs_send_email_title)));
            }
        });
        biuroMailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent emailIntent = new Intent("android.intent.action.SENDTO",
                        Uri.fromParts("mailto", "office@vendor.example", null));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.aboutUs_send_email_title)));
            }
        });
        regulationsLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The URL comes from a string resource, so it follows the active locale;
                // startActivity throws if no app can open it.
                Intent browser = new Intent("android.intent.action.VIEW",
                        Uri.parse(getString(R.string.aboutUs_regulations_link_intent)));
                startActivity(browser);
            }
        });
        privacyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent browser = new Intent("android.intent.action.VIEW",
                        Uri.parse(getString(R.string.aboutUs_privacy_link_intent)));
                startActivity(browser);
            }
        });
    }

    public void clearViews() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Arguments are required: throwNpe throws a NullPointerException, so the fragment must be
        // created through Factory.createInstance.
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        // Apps without translations are forced to the Polish locale
        if (!arguments.getBoolean("pl.zenteno.android.aboutUs.IS_MULTILANGUAGE", true)) {
            Locale locale = new Locale("pl");
            // This changes the default locale of the whole process, not only this fragment.
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    // Updating the context's Resources makes later getString calls, including
                    // those in onCreateView, return Polish strings; a missing flag defaults to
                    // true, which leaves the locale untouched.
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a ContextThemeWrapper applies the AlertDialog_AppCompat style to the
        // layout, whatever the host activity's theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AlertDialog_AppCompat));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = localInflater.inflate(R.layout.fragment_about_us, container, false);
        aboutAppView = (TextView) view.findViewById(R.id.about_app);
        advertisingView = (TextView) view.findViewById(R.id.advertising);
        contactMailView = (TextView) view.findViewById(R.id.contact_mail);
        legalIssuesView = (TextView) view.findViewById(R.id.legal_issues);
        supportMailView = (TextView) view.findViewById(R.id.support_mail);
        biuroMailView = (TextView) view.findViewById(R.id.biuro_mail);
        regulationsLinkView = (TextView) view.findViewById(R.id.regulations_link);
        privacyLinkView = (TextView) view.findViewById(R.id.privacy_link);
        logoView = (ImageView) view.findViewById(R.id.logo);
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        // getString returns null for a missing key, overwriting the empty-string defaults set in
        // the constructor.
        appName = arguments.getString("pl.zenteno.android.aboutUs.APP_NAME");
        appVersionCode = arguments.getInt("pl.zenteno.android.aboutUs.APP_VERSION_CODE", 0);
        appVersionName = arguments.getString("pl.zenteno.android.aboutUs.APP_VERSION_NAME");
        contentPart3 = arguments.getString("pl.zenteno.android.aboutUs.CONTENT_PART3");
        legalIssuesContent2 = arguments.getString("pl.zenteno.android.aboutUs.LEGAL_ISSUES_CONTENT2");
        // When false, the layout's own logo drawable stays in place; only true swaps in the white
        // variant.
        logoWhite = arguments.getBoolean("pl.zenteno.android.aboutUs.LOGO_COLOR_WHITE", false);

        setClickListeners();

        if (logoWhite) {
            logoView.setImageResource(R.drawable.zenteno_logo_white);
        }

        // Each resource is a format string; the arguments fill its placeholders in order, e.g.
        // appName first and contentPart3 second for the about-app text.
        aboutAppView.setText(getString(R.string.aboutUs_about_app_content, appName, contentPart3));
        advertisingView.setText(getString(R.string.aboutUs_advertising_content, appName));
        contactMailView.setText(getString(R.string.aboutUs_contact_mail_title, appName));
        legalIssuesView.setText(getString(R.string.aboutUs_legal_issues_content, legalIssuesContent2));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass has torn down the view, emptying the view cache so it holds
        // nothing from the destroyed layout.
        clearViews();
    }

    /**
     * Starts the string fields as empty strings so they are non-null until onCreateView replaces
     * them with argument values.
     */
    public AboutUsFragment() {
        appName = "";
        appVersionName = "";
        contentPart3 = "";
        legalIssuesContent2 = "";
    }


    public static final class Factory {
        private Factory() {
        }


        /**
         * Stores each parameter under the exact key that onAttach or onCreateView reads back;
         * renaming a key on one side only makes the reader fall back to its default or null.
         */
        public final Fragment createInstance(String appName, String appVersionName, int appVersionCode, boolean isMultilanguage, boolean logoColorWhite, String contentPart3, String legalIssuesContentPart2) {
            Fragment fragment = new AboutUsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("pl.zenteno.android.aboutUs.APP_NAME", appName);
            bundle.putString("pl.zenteno.android.aboutUs.APP_VERSION_NAME", appVersionName);
            bundle.putInt("pl.zenteno.android.aboutUs.APP_VERSION_CODE", appVersionCode);
            bundle.putBoolean("pl.zenteno.android.aboutUs.IS_MULTILANGUAGE", isMultilanguage);
            bundle.putBoolean("pl.zenteno.android.aboutUs.LOGO_COLOR_WHITE", logoColorWhite);
            bundle.putString("pl.zenteno.android.aboutUs.CONTENT_PART3", contentPart3);
            bundle.putString("pl.zenteno.android.aboutUs.LEGAL_ISSUES_CONTENT2", legalIssuesContentPart2);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

}
