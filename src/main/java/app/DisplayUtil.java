/*
 * Converts a pixel size to a rounded sp size by dividing by the display's scaledDensity and adding
 * 0.5 before truncating.
 */
package app;

import android.content.Context;

/**
 * 字号换算; dip2px and px2dip are in util.Util.
 */
public class DisplayUtil {

	/** A size in pixels as sp for setTextSize, rounded: with font scale 1.5, 22px gives 15sp. */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
