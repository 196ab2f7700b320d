/*
 * Verifies that GemiusTracker.sendPageView sends a full page view when passed true and a partial
 * one through the one-argument overload, by reading what the AudienceEvent stub logs under its
 * tag.
 */
package pl.zenteno.android.skanerqr3;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GemiusTrackerTest {

    @Test
    public void sendsFullOrPartialPageView() {
        GemiusTracker.sendPageView(RuntimeEnvironment.getApplication(), true);
        GemiusTracker.sendPageView(RuntimeEnvironment.getApplication());
        // The log keeps events in the order they were sent, so the full view must come first.
        assertEquals(Arrays.asList("sendEvent FULL_PAGEVIEW", "sendEvent PARTIAL_PAGEVIEW"),
                ShadowLog.getLogsForTag("AudienceEvent").stream().map(l -> l.msg).collect(Collectors.toList()));
    }
}
