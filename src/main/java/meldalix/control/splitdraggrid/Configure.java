/*
 * Static settings shared by the split drag grid's classes, read and written directly without
 * synchronization, so every access is expected on the UI thread.
 */
package meldalix.control.splitdraggrid;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Shared state of the split drag grid: the screen size it pages by, the page count and the
 * current page, and the drag flags that DragGrid and ControlLayout pass to each other.
 */
public class Configure {
	/** Pages of the grid and the one showing. */
	public static int countPages = 0;
	public static int curentPage = 0;
	/** Position on the current page that a drag left empty. */
	public static int removeItem = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float screenDensity = 0;
	/** A cross-page move is under way. */
	public static boolean isChangingPage = false;
	/** An item is being dragged. */
	public static boolean isMove = false;
	/** A drag ended on another page and the drop is still to be taken. */
	public static boolean isEnSelected = false;

	/**
	 * The display is measured only while a metric is still zero, so later calls keep the first
	 * values. Every call resets the page count and the current page to 0.
	 */
	public static void init(Activity context) {
		if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
		}
		curentPage = 0;
		countPages = 0;
	}
}
