/*
 * Reports a color as dark when its weighted brightness of red, green and blue falls below 135.
 */
package aconnect.lw.utils;

import android.graphics.Color;

public class ColorUtils
{
    public static boolean isDark(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        double y = ((0.3 * red) + (0.59 * green) + (0.11 * blue));
        // Example: pure red scores 0.3 × 255 = 76.5, so it counts as dark, while white scores 255.
        return (y < 135);
    }

}
