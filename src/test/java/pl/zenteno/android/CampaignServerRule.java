/*
 * JUnit rule around one test. before starts a CampaignServer on the port of the app's server
 * address and points the JVM's HTTP proxy properties at it. after stops the server and clears
 * those properties. connectWifi is a separate helper for tests that need a connected network.
 */
package pl.zenteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import pl.zenteno.android.skanerqr3.R;
import pl.zenteno.android.stubs.CampaignServer;

/**
 * Runs the campaign stand-in at the port of the app's campaign_server_url setting for one test,
 * and routes the campaigns' picture downloads to it through the JVM's proxy settings.
 */
public class CampaignServerRule extends ExternalResource {

    public CampaignServer server;

    @Override
    protected void before() throws Exception {
        // Only the port is used, and getPort gives -1 when the address names none.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.campaign_server_url)).getPort();
        server = CampaignServer.start(port, Paths.get("stubs/server/campaign.json"));
        // These standard properties route plain-HTTP URL connections in this JVM, to any host,
        // through the local server.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Wi-Fi as a device reports it (Robolectric's default network has no type name). */
    public static void connectWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName reads mTypeName, and that name is what AppUtils.getNetworkType returns.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so later tests in the same JVM connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
