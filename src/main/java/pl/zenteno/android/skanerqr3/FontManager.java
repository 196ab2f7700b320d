/*
 * Sets a Roboto typeface, read by file name from the app's assets, on a TextView. The three
 * typefaces sit in static fields shared by every caller, and the Context passed in is used only
 * for the first load of each one.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {

    private static Typeface regularTypeface;
    private static Typeface lightTypeface;
    private static Typeface boldTypeface;

    // font: 0 = regular, 1 = light, 2 = bold; typefaces are loaded once and cached
    public static void applyFont(Context ctx, TextView tv, int font) {
        String font_str;
        // A font value other than 0, 1 or 2 matches no case, so nothing is loaded and the TextView
        // keeps its current typeface.
        switch (font) {
            case 0:
                if(regularTypeface == null) {
                    font_str = "ROBOTO-REGULAR.TTF";
                    regularTypeface = Typeface.createFromAsset(ctx.getAssets(), font_str);
                }
                tv.setTypeface(regularTypeface);
                break;
            case 1:
                if(lightTypeface == null) {
                    font_str = "ROBOTO-LIGHT.TTF";
                    lightTypeface = Typeface.createFromAsset(ctx.getAssets(), font_str);
                }

                tv.setTypeface(lightTypeface);
                break;
            case 2:
                if(boldTypeface == null) {
                    font_str = "ROBOTO-BOLD.TTF";
                    boldTypeface = Typeface.createFromAsset(ctx.getAssets(), font_str);
                }
                tv.setTypeface(boldTypeface);
                break;
        }
    }
}
