/*
 * Tests RegionStore's record of the last beacon sent, which it keeps in shared preferences, and
 * its merging of packed UUID lists. The beacon test saves a BeaconRequest, matches scanned beacons
 * against it by major and minor, then rewrites the stored send time directly to probe the
 * ten-minute boundary. The merge tests compare results as sets of PackedEntry, so the order inside
 * the merged string does not matter.
 */
package pl.zenteno.android.skanerqr3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionStoreTest {

    /**
     * Each constant is one packed entry, a UUID plus the ';' separator, so a list is a plain
     * concatenation such as A + B.
     */
    private static final String A = "f7826da6-4fa2-4e98-8024-bc5b71e0893e;";
    private static final String B = "e2c56db5-dffb-48d2-b060-d0f5a71096e0;";
    private static final String C = "b9407f30-f5f8-466e-aff9-25556b57fe6d;";

    final Context context = RuntimeEnvironment.getApplication();
    final Gson json = new Gson();

    @Test
    public void theSameBeaconIsDueAgainOnlyTenMinutesAfterItWasSent() {
        assertFalse(RegionStore.isLastFoundBeacon(context, json, beacon("1", "2")));
        assertFalse(RegionStore.wasFoundRecently(context));

        BeaconRequest sent = new BeaconRequest();
        sent.setMajor(1);
        sent.setMinor(2);
        RegionStore.saveLastFoundBeacon(context, json, sent);
        assertTrue(RegionStore.isLastFoundBeacon(context, json, beacon("1", "2")));
        assertFalse(RegionStore.isLastFoundBeacon(context, json, beacon("1", "3")));
        // wasFoundRecently is false right after saving and at 9 minutes, and true at 11. In
        // practice it reports that the ten-minute wait has passed.
        assertFalse(RegionStore.wasFoundRecently(context));

        sentMinutesAgo(9);
        assertFalse(RegionStore.wasFoundRecently(context));
        sentMinutesAgo(11);
        assertTrue(RegionStore.wasFoundRecently(context));
    }

    @Test
    public void mergesDistinctUuids() {
        String merged = RegionStore.mergeUuids(A + B, B + C);
        assertEquals(entries(A, B, C), PackedEntry.parseAll(merged));
        // The length proves the shared B was written only once: three 37-character entries make
        // 111 characters.
        assertEquals(3 * A.length(), merged.length());
    }

    @Test
    public void malformedSideCountsAsEmptyAndBothNullGiveEmpty() {
        // A side that does not parse, whether free text or the short "1234;", adds no entries, and
        // the other side passes through unchanged.
        assertEquals(entries(A, B), PackedEntry.parseAll(RegionStore.mergeUuids("not a list", A + B)));
        assertEquals(entries(C), PackedEntry.parseAll(RegionStore.mergeUuids(C, "1234;")));
        // Two nulls give an empty string, not null.
        assertEquals("", RegionStore.mergeUuids(null, null));
    }

    /**
     * Writes the send time straight into the preference key that RegionStore is expected to read,
     * formatted with DateFormats.timestampFormatter, to fake an older send without waiting.
     */
    private void sentMinutesAgo(int minutes) {
        context.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON_TIME",
                        DateTime.now().minusMinutes(minutes).toString(DateFormats.timestampFormatter)).apply();
    }

    private static Beacon beacon(String major, String minor) {
        // Id1 is A's UUID without the separator. Only major and minor vary between beacons.
        return new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2(major).setId3(minor).build();
    }

    private static Set<PackedEntry> entries(String... packed) {
        Set<PackedEntry> set = new HashSet<>();
        for (String p : packed) set.addAll(PackedEntry.parseAll(p));
        return set;
    }
}
