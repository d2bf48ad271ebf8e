/*
 * Builds a radial GradientDrawable from two colors, a radius and a center, and returns it ready to
 * use as a background.
 */
package com.norlerio.henterimusic.utils;

import android.graphics.drawable.GradientDrawable;

public class GradientUtils {

    /**
     * The gradient runs from startColor at the center to endColor at gradientRadius; centerX and
     * centerY are fractions of the drawable's bounds, so 0.5f and 0.5f put the center in the
     * middle.
     */
    public static GradientDrawable create(int startColor,
                                          int endColor,
                                          int gradientRadius,
                                          float centerX,
                                          float centerY) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[]{startColor, endColor});
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radius only has an effect on a radial gradient, which is the type set on the line
        // above.
        drawable.setGradientRadius(gradientRadius);
        drawable.setGradientCenter(centerX, centerY);
        return drawable;
    }
}
