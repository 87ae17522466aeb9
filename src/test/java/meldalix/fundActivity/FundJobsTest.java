/*
 * Runs the launched app under Robolectric against local servers and walks two fund paths from the
 * home screen. The first is the quote board's fund, futures, global and forex tables; the second
 * is the fund supermarket with its NAV chart, my funds and trade link. setUp fixes the clock
 * property, registers, keeps the fundOptionTab record, launches and follows the app to the home
 * activity. tearDown stops the app and then writes the record back. pick and more are static so
 * that FundStart can reuse them with its own AppRun.
 */
package meldalix.fundActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.AppInfo;

import java.math.BigDecimal;

import meldalix.control.ImageGrid;
import meldalix.fundActivity.myfund.MyFundChartActivity;
import meldalix.fundActivity.myfund.MyFundListActivity;
import meldalix.fundActivity.myfund.MyFundMainActivity;
import meldalix.fundActivity.myfund.MyFundOptionActivity;
import meldalix.quoteActivity.StocksListActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupWindow;

import netEngine.NetEngine;

import recordStore.RecordStoreManager;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import testsupport.AppRun;

/** The fund tabs and the fund supermarket, each from the launcher activity's home screen, against the stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FundJobsTest {
	private AppRun app;
	private HomeViewActivity home;
	private String funds;

	@Before
	public void setUp() throws Exception {
		// Fixing standin.time gives the served data, and the chart maximum recomputed in
		// fundSupermarket, the same instant.
		System.setProperty("standin.time", "202612141030");
		app = new AppRun(null);
		app.pointAtStandIns();
		app.register("13800000000");
		// The record is read before launch, so tearDown restores it as it was before the app ran.
		funds = RecordStoreManager.getInstance().readRecord("fundOptionTab");
		app.launch();
		home = app.follow(HomeViewActivity.class);
	}

	@After
	public void tearDown() {
		app.stop();
		System.clearProperty("standin.time");
		// A record that was missing before the test is written back as an empty string.
		RecordStoreManager.getInstance().insertRecord("fundOptionTab", funds == null ? "" : funds);
	}

	/** Taps the home grid's icon i (4 a row, 2 rows). */
	private void icon(int i) {
		ImageGrid grid = home.findViewById(R.id.myImageGrid);
		// Taps the centre of cell i, at column i % 4 and row i / 4: icon 2 is the third cell of
		// the first row and icon 4 the first cell of the second.
		app.touch(grid, (i % 4 + 0.5f) * grid.getWidth() / 4, (i / 4 + 0.5f) * grid.getHeight() / 2);
	}

	private boolean shows(String text) throws Exception {
		// Callers assert the boolean that app.until gives for the text appearing within the 5000
		// limit.
		return app.until(() -> app.texts().contains(text), 5000);
	}

	/** Picks item i of the chooser dialog on screen. */
	static void pick(AppRun app, int i) throws Exception {
		// A 100 run comes before the click, so the dialog the last action opened is the one
		// ShadowDialog reports as latest.
		app.run(100);
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i);
	}

	/** Opens the bottom bar's 更多 menu and taps its item i. */
	static void more(AppRun app, int i) throws Exception {
		// Toolbar item 4 opens the 更多 popup, which is then taken from the application's shadow.
		shadowOf((GridView) app.current().findViewById(R.id.GridView_toolbar)).performItemClick(4);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = popup.getContentView();
		// The popup's grid sits inside layouts, so the first child is followed down until a
		// GridView is reached.
		while (!(v instanceof GridView))
			v = ((ViewGroup) v).getChildAt(0);
		shadowOf((GridView) v).performItemClick(i);
		app.run(100);
	}

	/** The quote board's 基金 / 期货 / 全球 / 外汇 tabs: tables, paging, auto refresh, drill-down. */
	@Test
	public void fundFutureGlobalAndForexTables() throws Exception {
		icon(2);
		StocksListActivity board = app.follow(StocksListActivity.class);
		// OnAction(null, 1, 8) selects the board's fund tab; item 2 of its chooser is 开放式基金.
		board.OnAction(null, 1, 8);
		pick(app, 2); // 开放式基金
		FundListActivity list = app.follow(FundListActivity.class);
		assertTrue(shows("华夏成长"));
		// OnAction(null, 4, 1) pages forward: the first call reaches page 2 and the second, past
		// the end, shows the last-page notice.
		list.OnAction(null, 4, 1);
		assertTrue(shows("嘉实研究精选"));
		list.OnAction(null, 4, 1);
		assertTrue(shows("已经是最后一页！"));

		list.OnAction(null, 1, 3);
		pick(app, 1); // 上海期货交易所
		FutureListActivity futures = app.follow(FutureListActivity.class);
		assertTrue(shows("沪铜2602"));
		// The futures table turns auto refresh on in the NetEngine's ITEM.
		assertTrue(NetEngine.getInstance().ITEM.isAutoRefresh());
		futures.OnAction(null, 4, 1);
		assertTrue(shows("已经是最后一页！"));
		// OnAction(null, 2, 1) opens row 1's detail, showing 昨收; back must return to the same
		// table.
		futures.OnAction(null, 2, 1);
		assertTrue(shows("昨收"));
		app.back();
		assertTrue(shows("沪铜2602"));

		futures.OnAction(null, 1, 4);
		ExchangerateAndIndexActivity global = app.follow(ExchangerateAndIndexActivity.class);
		assertTrue(shows("道琼斯指数"));
		global.OnAction(null, 1, 5);
		assertTrue(shows("美元人民币"));
	}

	/** The fund supermarket from home's 基金: lists, the NAV chart and info, my funds, trading links. */
	@Test
	public void fundSupermarket() throws Exception {
		// My funds are cleared both in the record and in the static list, so the record checked
		// later holds only the one fund added.
		RecordStoreManager.getInstance().insertRecord("fundOptionTab", "");
		MyFundOptionActivity.myFunds.clear();
		// With no login, 申购 leads to the trade login screen checked below.
		AppInfo.hasLogin = false;
		icon(4);
		MyFundMainActivity menu = app.follow(MyFundMainActivity.class);
		ListView items = menu.findViewById(R.id.fundmenu_catalog);
		shadowOf(items).performItemClick(1); // 基金净值
		shadowOf(items).performItemClick(0); // 开放式基金
		MyFundListActivity list = app.follow(MyFundListActivity.class);
		assertTrue(shows("华夏成长"));
		list.OnAction(null, 2, 0);
		app.follow(MyFundChartActivity.class);
		standin.Market m = standin.Market.load(); // the quote stand-in's data, as of standin.time
		int max = 0;
		// The expected chart maximum is recomputed from the same market data: the largest NAV
		// among the 100 points that navHistory gives for 000001, in units of 0.0001, shown with
		// four decimals, so 11530 reads as 1.1530.
		for (int[] p : m.navHistory(m.findFund("000001", 0), 100))
			max = Math.max(max, p[1]);
		assertTrue(shows(BigDecimal.valueOf(max, 4).toPlainString()));
		assertTrue(shows("值：1.1530"));
		assertTrue(shows("基金公司：华夏基金"));
		more(app, 3); // 加入基金
		// 加入基金 writes code, name and market 0, followed by a bar.
		assertEquals("000001,华夏成长,0|", RecordStoreManager.getInstance().readRecord("fundOptionTab"));
		more(app, 1); // 申购
		TradeLoginActivity login = app.follow(TradeLoginActivity.class);
		// 申购 passes tradeType 3 to the login screen; -1 would mean the extra was missing.
		assertEquals(3, login.getIntent().getIntExtra("tradeType", -1));
		app.back();
		app.follow(MyFundChartActivity.class);
		more(app, 7); // 我的基金
		list = app.follow(MyFundListActivity.class);
		assertTrue(shows("华夏成长"));
		more(app, 3); // 管理基金
		app.follow(MyFundOptionActivity.class);
		assertTrue(shows("000001"));
	}
}
