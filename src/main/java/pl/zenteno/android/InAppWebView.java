/*
 * Activity whose whole screen is one WebView built in code, with no layout. onCreate reads both
 * extras from its starting intent, picks how links are handled, and only then loads the address.
 */
package pl.zenteno.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the extra REDIRECT_URI. With inapp_like_browser_view true, links followed in
 * the page open in this view, as in a browser; with false they are left to the system.
 */
public class InAppWebView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        if (getIntent().getBooleanExtra("inapp_like_browser_view", false)) {
            webView.setWebViewClient(new WebViewClient());
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("REDIRECT_URI"));
    }
}
