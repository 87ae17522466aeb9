/*
 * Drives the app from launch through the quote screens and saves a picture of each: it registers,
 * launches, and on the home grid taps the cell at five eighths of the width and a quarter of the
 * height. On the stock board it switches tabs 0 to 2, waiting each time until the list holds more
 * rows than lineNum. Last, it opens the first row's stock and snaps its pager through screens 0 to
 * 3. AppRun is stopped in finally so a failed step still ends the run.
 */
package meldalix.quoteActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;

import meldalix.control.GTScrollLayout;
import meldalix.control.ImageGrid;
import meldalix.control.newlistctrl.MyListCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import testsupport.AppRun;

/**
 * The quote start (README, "Android app: quotes"): from the launcher, home's 行情 icon, the quote
 * board's watch-list, indices and 沪深A股 ranked by 涨跌幅, its first stock's minute chart,
 * K-line, price book and ticks; each screen printed and saved under target/quotes/. Not a test:
 * surefire runs it only when named (-Dtest=QuoteStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteStart {
	@Test
	public void start() throws Exception {
		// The output folder is the buildDir system property, or target when it is unset, with
		// quotes beneath it.
		AppRun app = new AppRun(new File(System.getProperty("buildDir", "target"), "quotes"));
		try {
			app.pointAtStandIns();
			app.register("13800000000");
			app.launch();
			ImageGrid grid = app.follow(HomeViewActivity.class).findViewById(R.id.myImageGrid);
			app.run(1500);
			app.show();
			app.touch(grid, grid.getWidth() * 5 / 8f, grid.getHeight() / 4f);
			StocksListActivity board = app.follow(StocksListActivity.class);
			MyListCtrl list = board.findViewById(R.id.mylistctrl);
			for (int tab : new int[] { 0, 1, 2 }) {
				board.OnAction(null, 1, tab); // a tap on the tab
				// Tab 2 is followed by the latest AlertDialog, and its first list item is clicked
				// before the wait, so that tab's rows load only after the pick.
				if (tab == 2)
					shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
				// Waits at most 5000 ms; the result is not checked, so a slow load still goes on
				// to the picture.
				app.until(() -> list.size() > list.lineNum, 5000);
				app.run(1000);
				app.show();
			}
			board.OnAction(list, 2, 0); // a tap on the first row
			GTScrollLayout pager = app.follow(StockActivity.class).findViewById(R.id.scrollview);
			for (int screen = 0; screen < 4; screen++) {
				pager.snapToScreen(screen);
				app.run(2000);
				app.show();
			}
		} finally {
			app.stop();
		}
	}
}
