/*
 * Colour helpers: a pressed or selected list-item background built from a colour string, and a
 * weighted brightness score for a colour int.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorUtils {

    /**
     * A list item background: the colour when pressed, selected or activated, else clear.
     */
    public static Drawable getLVSelector(Context context, String colour) {
        StateListDrawable selector = new StateListDrawable();
        // Color.parseColor throws IllegalArgumentException for a string it cannot read. The one
        // drawable is shared by all three highlighted states.
        ColorDrawable selected = new ColorDrawable(Color.parseColor(colour));
        selector.addState(new int[]{android.R.attr.state_pressed}, selected);
        selector.addState(new int[]{android.R.attr.state_selected}, selected);
        selector.addState(new int[]{android.R.attr.state_activated}, selected);
        // The empty state set matches every state, so it must come last, because StateListDrawable
        // uses the first entry that matches.
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }

    /**
     * Perceived brightness, 0 (black) to 255 (white).
     */
    public static int getBrightness(int colour) {
        int red = Color.red(colour), green = Color.green(colour), blue = Color.blue(colour);
        // The weights sum to 1.0, so white gives sqrt(255² × 1.0) = 255, and pure red gives
        // sqrt(65025 × .241) ≈ 125.
        return (int) Math.sqrt(red * red * .241 + green * green * .691 + blue * blue * .068);
    }
}
