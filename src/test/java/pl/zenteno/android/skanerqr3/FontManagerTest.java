/*
 * Checks under Robolectric that FontManager.applyFont loads a shipped asset font for indexes 0 to
 * 2 and leaves a TextView's typeface alone for any other index.
 */
package pl.zenteno.android.skanerqr3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    @Test
    public void appliesShippedFontsAndLeavesOthers() {
        Context ctx = RuntimeEnvironment.getApplication();
        TextView tv = new TextView(ctx);
        // Entry i is the asset expected for font index i, so this order must match applyFont's
        // numbering.
        String[] assets = {"ROBOTO-REGULAR.TTF", "ROBOTO-LIGHT.TTF", "ROBOTO-BOLD.TTF"};
        for (int font = 0; font < 3; font++) {
            FontManager.applyFont(ctx, tv, font);
            // The shadow's family name is the asset path it was loaded from (it throws if the asset is missing).
            assertEquals(assets[font], shadowOf(tv.getTypeface()).getFontDescription().getFamilyName());
        }
        // A typeface that is not shipped is set first, so assertSame can prove that index 3
        // changed nothing.
        tv.setTypeface(Typeface.MONOSPACE);
        FontManager.applyFont(ctx, tv, 3);
        assertSame(Typeface.MONOSPACE, tv.getTypeface());
    }
}
