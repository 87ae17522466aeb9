package meldalix.quoteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import dataStructure.KPoints;
import dataStructure.MinZipData;

import meldalix.control.GTScrollLayout;
import meldalix.control.ImageGrid;
import meldalix.control.KLine;
import meldalix.control.MinChart;
import meldalix.control.newlistctrl.MyListCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import standin.Market;

import testsupport.AppRun;

/** Jobs A7-A12, each from the launcher activity's home screen, against the stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteJobsTest {
	private AppRun app;
	private HomeViewActivity home;

	@Before
	public void setUp() throws Exception {
		System.setProperty("standin.time", "202612141030");
		app = new AppRun(null);
		app.pointAtStandIns();
		app.register("13800000000");
		app.launch();
		home = app.follow(HomeViewActivity.class);
	}

	@After
	public void tearDown() {
		app.stop();
		System.clearProperty("standin.time");
	}

	/** Taps the home grid's icon i (4 a row, 2 rows) and follows the app to the screen it opens. */
	private <T extends Activity> T icon(int i, Class<T> screen) throws Exception {
		ImageGrid grid = home.findViewById(R.id.myImageGrid);
		app.touch(grid, (i % 4 + 0.5f) * grid.getWidth() / 4, (i / 4 + 0.5f) * grid.getHeight() / 2);
		return app.follow(screen);
	}

	/** Picks item i of the dialog on top. */
	private void pick(int i) throws Exception {
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i);
		app.run(300);
	}

	/** Opens the board's 更多 popup and taps its item i. */
	private void more(StocksListActivity board, int i) throws Exception {
		shadowOf((GridView) board.findViewById(R.id.GridView_toolbar)).performItemClick(4);
		View v = ShadowApplication.getInstance().getLatestPopupWindow().getContentView();
		while (!(v instanceof GridView))
			v = ((ViewGroup) v).getChildAt(0);
		shadowOf((GridView) v).performItemClick(i);
		app.run(300);
	}

	private static int rows(MyListCtrl list) {
		return list.size() / list.lineNum - 1;
	}

	private static float percent(MyListCtrl list, int row) {
		return Float.parseFloat(list.getColumnText(row, 2).replace("%", ""));
	}

	/** A7: every list tab, ranking order and its flip, the next page, a tap opens the stock. */
	@Test
	public void quoteBoardListsSortsPagesAndOpensStocks() throws Exception {
		StocksListActivity board = icon(2, StocksListActivity.class);
		MyListCtrl list = board.findViewById(R.id.mylistctrl);
		for (int tab : new int[] { 1, 3, 4, 5, 6, 7, 2 }) {
			board.OnAction(null, 1, tab);
			if (tab == 2 || tab == 7)
				pick(0);
			assertTrue("tab " + tab, app.until(() -> rows(list) > 0 && !list.getColumnText(1, 0).isEmpty(), 5000));
		}
		// 沪深A股: ranked by 涨跌幅, falling; a second tap on the column makes it rising
		assertEquals(15, rows(list));
		for (int r = 1; r < rows(list); r++)
			assertTrue(percent(list, r) >= percent(list, r + 1));
		float top = percent(list, 1);
		board.OnAction(null, 3, 2);
		assertTrue(app.until(() -> percent(list, 1) < top, 5000));
		for (int r = 1; r < rows(list); r++)
			assertTrue(percent(list, r) <= percent(list, r + 1));
		String first = list.getColumnText(1, 0);
		board.OnAction(list, 4, MyListCtrl.DOWN);
		assertTrue(app.until(() -> list.currentPage == 2 && !list.getColumnText(1, 0).equals(first), 5000));

		String row = list.getColumnText(1, 0);
		board.OnAction(list, 2, 0);
		StockActivity stock = app.follow(StockActivity.class);
		assertEquals(row, stock.getIntent().getStringExtra("stkName") + "|" + stock.getIntent().getStringExtra("stkCode"));
	}

	/**
	 * A8: from the board's index list, the stock's minute chart, K-line (its periods, an indicator),
	 * price book and ticks, with the stand-in's figures.
	 */
	@Test
	public void stockDetailChartsPeriodsIndicatorsBookAndTicks() throws Exception {
		StocksListActivity board = icon(2, StocksListActivity.class);
		board.OnAction(null, 1, 1);
		MyListCtrl list = board.findViewById(R.id.mylistctrl);
		assertTrue(app.until(() -> rows(list) > 0, 5000));
		board.OnAction(list, 2, 0);
		StockActivity stock = app.follow(StockActivity.class);
		Market.Sec sec = app.standIns.market.find("000001", 1);
		MinChart min = stock.findViewById(R.id.myminchart);
		assertTrue(app.until(() -> min.getMinData() != null && min.getMinData().minPointsLen > 0, 5000));
		MinZipData md = min.getMinData();
		Market.Day day = app.standIns.market.today(sec);
		assertEquals(app.standIns.market.nowIndex(1) + 1, md.minPointsLen);
		assertEquals(day.price[md.minPointsLen - 1], Math.round(md.minPoints[md.minPointsLen - 1].m_nPrice * 100));

		GTScrollLayout pager = stock.findViewById(R.id.scrollview);
		pager.snapToScreen(1);
		KLine k = stock.findViewById(R.id.mykline);
		assertTrue(app.until(() -> k.getKData() != null && k.getKData().m_KPoints.length > 0, 5000));
		Market.Bars bars = app.standIns.market.daily(sec);
		KPoints[] p = k.getKData().m_KPoints;
		assertEquals(bars.close[bars.size - 1], p[p.length - 1].m_nCur);
		assertEquals(bars.time[bars.size - 1], p[p.length - 1].m_nDate);
		int ma5 = 0;
		for (int i = 1; i <= 5; i++)
			ma5 += bars.close[bars.size - i];
		assertEquals(ma5 / 5f, p[p.length - 1].m_nAvg5, 1);
		// 周K线: one bar a week
		k.appOper.OnAction(k, 1, null);
		pick(6);
		assertTrue(app.until(() -> k.getKData() != null && k.getKData().klineType == 39, 5000));
		KPoints[] w = k.getKData().m_KPoints;
		assertEquals(0, (w[w.length - 2].m_nDate - w[w.length - 3].m_nDate) % (7 * 86400));
		k.appOper.OnAction(k, 2, null);
		pick(0);
		assertTrue(app.texts().stream().anyMatch(t -> t.startsWith("BOLL")));

		pager.snapToScreen(2);
		assertTrue(app.until(() -> app.texts().contains("昨收") && app.texts().contains("3234.56"), 5000));
		pager.snapToScreen(3);
		assertTrue(app.until(() -> app.texts().contains("笔数"), 5000));
		int t = day.tickTime[day.firstTick[md.minPointsLen] - 1];
		assertTrue(app.texts().contains(String.format("%d:%02d:%02d", t / 10000, t / 100 % 100, t % 100)));
	}
}
