package pl.zenteno.android.skanerqr3;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RegionStoreTest {

    private static final String A = "f7826da6-4fa2-4e98-8024-bc5b71e0893e;";
    private static final String B = "e2c56db5-dffb-48d2-b060-d0f5a71096e0;";
    private static final String C = "b9407f30-f5f8-466e-aff9-25556b57fe6d;";

    private static Set<PackedEntry> entries(String... packed) {
        Set<PackedEntry> set = new HashSet<>();
        for (String p : packed) set.addAll(PackedEntry.parseAll(p));
        return set;
    }

    @Test
    public void mergesDistinctUuids() {
        String merged = RegionStore.mergeUuids(A + B, B + C);
        assertEquals(entries(A, B, C), PackedEntry.parseAll(merged));
        assertEquals(3 * A.length(), merged.length());
    }

    @Test
    public void malformedSideCountsAsEmptyAndBothNullGiveEmpty() {
        assertEquals(entries(A, B), PackedEntry.parseAll(RegionStore.mergeUuids("not a list", A + B)));
        assertEquals(entries(C), PackedEntry.parseAll(RegionStore.mergeUuids(C, "1234;")));
        assertEquals("", RegionStore.mergeUuids(null, null));
    }
}
