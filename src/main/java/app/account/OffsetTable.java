/*
 * Builds the thirteen offsets from -3.0 to 3.0 once per instance, filling both the ordered list
 * and the byte-to-text map in a single loop.
 */
package app.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The temperature offsets the thermostat accepts, in half-degree steps from -3.0 to 3.0. data holds
 * the display texts in seek-arc order; hexMap maps each offset byte ("FA".."06") to its text.
 */
public final class OffsetTable {
    public final ArrayList<String> data = new ArrayList<>();
    public final HashMap<String, String> hexMap = new HashMap<>();

    public OffsetTable() {
        // Index in data is step + 6, e.g. index 0 is "-3.0", index 9 is "1.5"; Locale.ROOT keeps
        // the dot whatever the phone's language.
        for (int step = -6; step <= 6; step++) {
            // One step is half a degree; the byte is the step in two's complement, e.g. -6 is "FA".
            String text = String.format(Locale.ROOT, "%.1f", step * 0.5);
            data.add(text);
            // The & 0xFF keeps only the low byte of a negative step, so -1 gives "FF" rather than
            // eight digits, and %02X pads, e.g. 3 gives "03".
            hexMap.put(String.format(Locale.ROOT, "%02X", step & 0xFF), text);
        }
    }
}
