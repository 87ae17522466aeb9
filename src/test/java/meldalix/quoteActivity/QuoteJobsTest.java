package meldalix.quoteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import app.AppInfo;
import app.AppView;

import dataStructure.KPoints;
import dataStructure.MinZipData;

import java.net.URL;
import java.util.Vector;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import recordStore.RecordStoreManager;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import standin.Market;

import testsupport.AppRun;

import util.Util;

/**
 * The quote screens, each from the launcher activity's home screen, against the stand-ins on loopback;
 * the figures expected are the stand-in market's own (its data file and generator, same clock).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteJobsTest {
	private AppRun app;
	private HomeViewActivity home;
	private String watchList;

	@Before
	public void setUp() throws Exception {
		app = new AppRun(null);
		app.pointAtStandIns();
		app.register("13800000000");
		watchList = RecordStoreManager.getInstance().readRecord("optionTab");
		app.launch();
		home = app.follow(HomeViewActivity.class);
	}

	@After
	public void tearDown() {
		app.stop();
		RecordStoreManager.getInstance().insertRecord("optionTab", watchList == null ? "" : watchList);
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

	/** Confirms the dialog on top. */
	private void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(300);
	}

	/** Opens the board's 更多 popup and taps its item i. */
	private void more(StocksListActivity board, int i) throws Exception {
		shadowOf((GridView) board.findViewById(R.id.GridView_toolbar)).performItemClick(4);
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		while (!(v instanceof GridView))
			v = ((ViewGroup) v).getChildAt(0);
		shadowOf((GridView) v).performItemClick(i);
		app.run(300);
	}

	/** Types key into the code search and picks the first stock it offers. */
	private void lookUp(String key) throws Exception {
		StockLookUpActivity look = app.follow(StockLookUpActivity.class);
		((EditText) look.findViewById(R.id.StockInput)).setText(key);
		ListView found = look.findViewById(R.id.ListView_Stock_LookUp);
		assertTrue(app.until(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 5000));
		shadowOf(found).performItemClick(0);
	}

	/** The stand-in's market on the stand-in's clock (the version reply's SyncTime). */
	private static Market market() throws Exception {
		String reply = new String(new URL("http://127.0.0.1:8889/v2authctrl").openStream().readAllBytes(), "UTF-8");
		String kept = System.getProperty("standin.time");
		System.setProperty("standin.time", Util.getLeaf(reply, "SyncTime"));
		try {
			return Market.load();
		} finally {
			if (kept == null)
				System.clearProperty("standin.time");
			else
				System.setProperty("standin.time", kept);
		}
	}

	private static int rows(MyListCtrl list) {
		return list.lineNum == 0 ? 0 : list.size() / list.lineNum - 1;
	}

	private static float percent(MyListCtrl list, int row) {
		return Float.parseFloat(list.getColumnText(row, 2).replace("%", ""));
	}

	private boolean shows(String text) {
		return app.texts().stream().anyMatch(t -> t.contains(text));
	}

	/**
	 * Every list tab (a 行业 board opens its stocks and back), ranking order and its flip, the
	 * next page, a tap opens the stock.
	 */
	@Test
	public void quoteBoardListsSortsPagesAndOpensStocks() throws Exception {
		StocksListActivity board = icon(2, StocksListActivity.class);
		MyListCtrl list = board.findViewById(R.id.mylistctrl);
		for (int tab : new int[] { 1, 3, 4, 5, 6, 7, 2 }) {
			board.OnAction(null, 1, tab);
			if (tab == 2 || tab == 7)
				pick(0);
			assertTrue("tab " + tab, app.until(() -> rows(list) > 0 && !list.getColumnText(1, 0).isEmpty(), 5000));
			if (tab == 3) { // 行业: a board's stocks, and back to the boards under their own titles
				board.OnAction(list, 2, 0);
				assertTrue(app.until(() -> rows(list) > 0 && "当前价".equals(list.getColumnText(0, 1)), 5000));
				app.back();
				assertTrue(app.until(() -> rows(list) > 0, 5000));
				assertEquals("平均价格", list.getColumnText(0, 1));
			}
			if (tab == 7) { // 港股主板: 00005's 涨跌幅 in its own three decimals, as its screen shows it
				int r = 1;
				while (!list.getColumnText(r, 0).endsWith("|00005"))
					r++;
				float cur = Float.parseFloat(list.getColumnText(r, 1)), pre = Float.parseFloat(list.getColumnText(r, 10));
				assertEquals((cur - pre) * 100 / pre, percent(list, r), 0.001);
			}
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

	/** On the watch-list's second page, a shorter list from the cloud shows its one page. */
	@Test
	public void shorterWatchListFromTheCloudOnItsSecondPage() throws Exception {
		RecordStoreManager.getInstance().insertRecord("optionTab", "null"); // the default: two indices
		AppInfo.initMyStocks();
		StocksListActivity board = icon(2, StocksListActivity.class);
		MyListCtrl list = board.findViewById(R.id.mylistctrl);
		assertTrue(app.until(() -> rows(list) == 2, 5000));
		more(board, 1);
		confirm();
		assertTrue(app.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && shows("保存"), 5000));
		String mine = "000001,-,2|000002,-,2|000333,-,2|"; // 16 stocks: a page of 15 and one of 1
		for (String code : "600000 600036 600519 601318 601398 600028 600104 600887 601888 600900 603259 688981 600230".split(" "))
			mine += code + ",-,1|";
		RecordStoreManager.getInstance().insertRecord("optionTab", mine);
		AppInfo.initMyStocks();
		board.OnAction(null, 1, 0);
		assertTrue(app.until(() -> rows(list) == 15, 5000));
		board.OnAction(list, 4, MyListCtrl.DOWN);
		assertTrue(app.until(() -> list.currentPage == 2 && rows(list) == 1, 5000));
		more(board, 2);
		confirm();
		assertTrue(app.until(() -> rows(list) == 2 && list.currentPage == 1, 5000));
	}

	/**
	 * From the home screen's index box, the index's minute chart, K-line (a period, an
	 * indicator), price book and ticks, with the stand-in's figures.
	 */
	@Test
	public void stockDetailChartsPeriodsIndicatorsBookAndTicks() throws Exception {
		View box = home.findViewById(R.id.myIndexDataBox);
		app.touch(box, box.getWidth() / 4f, 5);
		StockActivity stock = app.follow(StockActivity.class);
		Market market = market();
		Market.Sec sec = market.find("000001", 1);
		Market.Day day = market.today(sec);
		MinChart min = stock.findViewById(R.id.myminchart);
		assertTrue(app.until(() -> min.getMinData() != null && min.getMinData().minPointsLen > 0, 5000));
		MinZipData md = min.getMinData();
		assertEquals(day.pre, Math.round(md.preCls * 100));
		assertEquals(day.price[0], Math.round(md.minPoints[0].m_nPrice * 100));

		GTScrollLayout pager = stock.findViewById(R.id.scrollview);
		pager.snapToScreen(1);
		KLine k = stock.findViewById(R.id.mykline);
		assertTrue(app.until(() -> k.getKData() != null && k.getKData().m_KPoints.length > 0, 5000));
		Market.Bars bars = market.daily(sec);
		KPoints[] p = k.getKData().m_KPoints;
		int n = p.length - 2, b = bars.size - 1; // yesterday's bar (the stand-in's history ends there)
		assertEquals(bars.time[b], p[n].m_nDate);
		assertEquals(bars.close[b], p[n].m_nCur);
		assertEquals((bars.close[b] + bars.close[b - 1] + bars.close[b - 2] + bars.close[b - 3] + bars.close[b - 4]) / 5f,
				p[n].m_nAvg5, 1);
		for (int i : new int[] { 1, 2, 3, 4, 5, 7, 0, 6 }) { // period i of the dialog asks for type 33 + i
			k.appOper.OnAction(k, 1, null);
			pick(i);
			assertTrue(app.until(() -> k.getKData() != null && k.getKData().klineType == 33 + i, 5000));
		}
		KPoints[] w = k.getKData().m_KPoints; // 周K线: a bar a week
		assertEquals(0, (w[w.length - 2].m_nDate - w[w.length - 3].m_nDate) % (7 * 86400));
		k.appOper.OnAction(k, 2, null);
		pick(0);
		assertTrue(shows("BOLL"));
		k.clearKlineData(); // as a period change does, before the new bars come
		long t = SystemClock.uptimeMillis(); // a long vertical swipe zooms: no crash with no bars
		k.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, k.getWidth() / 2f, k.getHeight() / 4f, 0));
		k.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, k.getWidth() / 2f, k.getHeight() * 3 / 4f, 0));

		pager.snapToScreen(2);
		String pre = String.format("%.2f", day.pre / 100.0);
		assertTrue(app.until(() -> app.texts().contains("昨收") && app.texts().contains(pre), 5000));
		pager.snapToScreen(3);
		assertTrue(app.until(() -> app.texts().contains("笔数") && app.texts().contains("B"), 5000));
	}

	/** The rows the code search lists for key, a line each. */
	private static String found(StockLookUpActivity look, String key) {
		((EditText) look.findViewById(R.id.StockInput)).setText(key);
		ListView list = look.findViewById(R.id.ListView_Stock_LookUp);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.append(list.getAdapter().getItem(i)).append('\n');
		return rows.toString();
	}

	/**
	 * The search icon looks up the quote server's code dictionary and finds a stock by its
	 * code, the stock joins the default watch-list, the watch-list goes to the cloud, is managed to
	 * empty and comes back from the cloud, named from the dictionary.
	 */
	@Test
	public void lookUpAddManageAndCloudSaveLoad() throws Exception {
		RecordStoreManager.getInstance().insertRecord("optionTab", "null"); // the default: 上证指数 as 1A0001, 深证成指
		AppInfo.initMyStocks();
		app.touch(home.findViewById(R.id.queryLogo), 1, 1);
		StockLookUpActivity look = app.follow(StockLookUpActivity.class);
		// the server's dictionary (its global indices), and both stocks of a code two markets share
		assertTrue(app.until(() -> found(look, "DQS").contains("DJI  道琼斯指数\n"), 5000));
		String shared = found(look, "0000");
		assertTrue(shared, shared.contains("000001  上证指数\n") && shared.contains("000001  平安银行\n"));
		lookUp("600036");
		StockActivity stock = app.follow(StockActivity.class);
		((GTScrollLayout) stock.findViewById(R.id.scrollview)).snapToScreen(2);
		app.run(300);
		shadowOf((GridView) stock.findViewById(R.id.GridView_toolbar)).performItemClick(0);
		assertEquals("600036", AppInfo.myStocks.elementAt(2).getStockCode());
		app.back();
		app.follow(HomeViewActivity.class);

		StocksListActivity board = icon(2, StocksListActivity.class);
		MyListCtrl list = board.findViewById(R.id.mylistctrl);
		assertTrue(app.until(() -> rows(list) == 3, 5000));
		String name = list.getColumnText(1, 0);
		more(board, 1);
		confirm();
		assertTrue(app.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& shows("保存"), 5000));
		more(board, 0);
		ManageMyStocksActivity manage = app.follow(ManageMyStocksActivity.class);
		ListView mine = manage.findViewById(R.id.list);
		for (int i = 0; i < 3; i++)
			mine.getAdapter().getView(0, null, new FrameLayout(manage)).findViewById(R.id.deleteBt).performClick();
		assertEquals(0, AppInfo.myStocks.size());
		app.back();
		app.follow(StocksListActivity.class);
		app.run(1000);
		more(board, 2);
		confirm();
		assertTrue(app.until(() -> rows(list) == 3 && name.equals(list.getColumnText(1, 0)), 5000));
		// the names of the codes the cloud sends come from the code dictionary, 1A0001's too
		assertEquals("上证指数", AppInfo.myStocks.elementAt(0).getStockName());
		assertEquals("招商银行", AppInfo.myStocks.elementAt(2).getStockName());
	}

	/** An index from the board's list, paired with another through the search, charted together. */
	@Test
	public void twoStockComparison() throws Exception {
		StocksListActivity board = icon(2, StocksListActivity.class);
		board.OnAction(null, 1, 1);
		MyListCtrl list = board.findViewById(R.id.mylistctrl);
		assertTrue(app.until(() -> rows(list) > 0, 5000));
		more(board, 3);
		lookUp("399001");
		TwoMinChartActivity two = app.follow(TwoMinChartActivity.class);
		MinChart a = two.findViewById(R.id.myminchart), b = two.findViewById(R.id.myminchart2);
		assertTrue(app.until(() -> a.getMinData() != null && b.getMinData() != null, 5000));
		Market market = market();
		assertEquals(market.today(market.find("000001", 1)).pre, Math.round(a.getMinData().preCls * 100));
		assertEquals(market.today(market.find("399001", 2)).pre, Math.round(b.getMinData().preCls * 100));
	}

	/** The minute chart screen's 信息地雷 picker lists the info mines held when it opens, also after new ones came. */
	@Test
	public void infoMinePickerListsTheCurrentMines() throws Exception {
		Bundle b = new Bundle();
		b.putString("stkCode", "600036");
		app.current().startActivity(new Intent(app.current(), MinChartActivity.class).putExtras(b));
		MinChartActivity min = app.follow(MinChartActivity.class);
		assertTrue(app.until(() -> min.infosMine.size() >= 6, 5000));
		shadowOf(min.mGridView).performItemClick(9);
		ShadowDialog.getLatestDialog().dismiss();
		min.infosMine = new Vector<String>(min.infosMine.subList(3, 6)); // the second mine alone
		shadowOf(min.mGridView).performItemClick(9);
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(1, items.getAdapter().getCount());
		assertEquals(min.infosMine.elementAt(0), items.getAdapter().getItem(0));
	}

	/**
	 * The Level-2 screens (tick queue, big-order statistics, cancelled orders), opened through
	 * AppView as the L2 menus of these screens open each other.
	 */
	@Test
	public void levelTwoScreens() throws Exception {
		Market market = market();
		String price = market.today(market.find("600036", 1)).price[market.nowIndex(1)] / 100 + ".";
		String[][] pages = { { "" + AppView.ZHUBI, "L2tradeorderqueueActivity", "卖一", price },
				{ "" + AppView.DKP, "L2DKPActivity", "特大", "亿" },
				{ "" + AppView.CANCLE_ORDER, "L2CancleOrderActivity", "撤单量", price } };
		for (String[] page : pages) {
			AppView intent = new AppView();
			Bundle b = new Bundle();
			b.putString("stkName", "招商银行");
			b.putString("stkCode", "600036");
			b.putByte("stkMarketID", (byte) 1);
			b.putByte("stkType", (byte) 2);
			intent.putExtras(b);
			intent.OnChangeActivity(app.current(), Integer.parseInt(page[0]));
			app.current().startActivity(intent);
			assertTrue(page[1], app.until(() -> app.current().getClass().getSimpleName().equals(page[1])
					&& app.texts().contains(page[2]) && shows(page[3]), 5000));
		}
	}

	/** Data analysis lists the screen models, a model lists its stocks; the code dictionary finds pinyin. */
	@Test
	public void dataAnalysisModelsAndCodeDictionary() throws Exception {
		DataAnalysisActivity dirs = icon(3, DataAnalysisActivity.class);
		ListView catalog = dirs.findViewById(R.id.ListView_catalog);
		assertTrue(app.until(() -> catalog.getAdapter() != null && catalog.getAdapter().getCount() == 3, 5000));
		shadowOf(catalog).performItemClick(0);
		DataAnalysisActivity models = app.follow(DataAnalysisActivity.class);
		ListView leaves = models.findViewById(R.id.ListView_catalog);
		assertTrue(app.until(() -> leaves.getAdapter() != null && leaves.getAdapter().getCount() > 0, 5000));
		shadowOf(leaves).performItemClick(0);
		SelectStockModelActivity screen = app.follow(SelectStockModelActivity.class);
		MyListCtrl list = screen.findViewById(R.id.mylistctrl);
		assertTrue(app.until(() -> rows(list) > 0, 5000));
		for (int i = 0; i < 3 && !(app.current() instanceof HomeViewActivity); i++) {
			app.back();
			app.run(300);
		}
		app.touch(home.findViewById(R.id.queryLogo), 1, 1);
		lookUp("zsyh");
		assertEquals("600036", app.follow(StockActivity.class).getIntent().getStringExtra("stkCode"));
	}
}
