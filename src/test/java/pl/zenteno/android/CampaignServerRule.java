package pl.zenteno.android;

import android.net.Uri;

import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.campaign_server_url)).getPort();
        server = CampaignServer.start(port, Paths.get("stubs/server/campaign.json"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
