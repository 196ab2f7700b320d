/*
 * Converts between the text form of a UUID set and PackedEntry objects. parseAll checks the
 * terminator, splits on it and parses each piece. Equality and hashing use the UUID alone, so
 * duplicates in the text collapse to one entry in the returned set.
 */
package pl.zenteno.android.skanerqr3;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One UUID of a packed UUID list. An entry's packed form is the UUID followed by ";", so packed
 * entries joined together form a packed list.
 */
public final class PackedEntry {

    private static final String TERMINATOR = ";";

    private final UUID uuid;

    private PackedEntry(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Throws IllegalArgumentException for null, for text without the final terminator and for a
     * part that is not a UUID. An empty string gives no entries.
     */
    public static Set<PackedEntry> parseAll(String packed) {
        // For example, "u1;u2;" passes, while "u1;u2" and null throw here before any UUID is
        // parsed.
        if (packed == null || !(packed.isEmpty() || packed.endsWith(TERMINATOR))) {
            throw new IllegalArgumentException("Not a packed UUID list: " + packed);
        }
        Set<PackedEntry> entries = new HashSet<>();
        if (!packed.isEmpty()) {
            // split drops the empty string after the last terminator, so "u1;" yields the single
            // part "u1".
            for (String part : packed.split(TERMINATOR)) {
                entries.add(new PackedEntry(UUID.fromString(part)));
            }
        }
        return entries;
    }

    public String toPackedString() {
        return uuid + TERMINATOR;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PackedEntry && uuid.equals(((PackedEntry) other).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
