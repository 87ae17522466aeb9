/*
 * Walks the fund screens in a fixed order and prints and saves each one under buildDir/funds, with
 * no assertions. Because every tap depends on the screen the previous step left, the order of
 * steps is the script itself. After a back the menu is fetched again with follow, rather than
 * reusing the earlier reference. The app is stopped in finally, so a failure midway still shuts it
 * down.
 */
package meldalix.fundActivity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import java.io.File;

import meldalix.control.ImageGrid;
import meldalix.fundActivity.myfund.MyFundChartActivity;
import meldalix.fundActivity.myfund.MyFundListActivity;
import meldalix.fundActivity.myfund.MyFundMainActivity;
import meldalix.fundActivity.myfund.MyFundOptionActivity;
import meldalix.quoteActivity.StocksListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import testsupport.AppRun;

/**
 * The fund start (README, "Android app: funds"): from the launcher, home's 基金 icon: the fund
 * supermarket's products, companies and one company's funds, exchange fund quotes, open fund NAVs,
 * a fund's NAV chart, my funds and their manager; then home's 行情 icon and the quote board's
 * 基金, 期货, 全球 and 外汇 tables (a second page, a row's detail); each screen printed and saved
 * under target/funds/. Not a test: surefire runs it only when named (-Dtest=FundStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FundStart {
	private AppRun app;

	/** Waits for the screen's table or chart, then prints and saves the screen. */
	private void show() throws Exception {
		// A fixed 2000 run, not a condition, gives the table or chart time to arrive before the
		// screen is captured.
		app.run(2000);
		app.show();
	}

	private void tap(MyFundMainActivity menu, int item) throws Exception {
		shadowOf((ListView) menu.findViewById(R.id.fundmenu_catalog)).performItemClick(item);
	}

	private void icon(HomeViewActivity home, int i) {
		ImageGrid grid = home.findViewById(R.id.myImageGrid);
		// The same cell arithmetic as the tests: icon 4 is the first cell of the second row and
		// icon 2 the third cell of the first.
		app.touch(grid, (i % 4 + 0.5f) * grid.getWidth() / 4, (i / 4 + 0.5f) * grid.getHeight() / 2);
	}

	@Test
	public void start() throws Exception {
		// buildDir defaults to target, so the screens go to target/funds unless the property is
		// set.
		app = new AppRun(new File(System.getProperty("buildDir", "target"), "funds"));
		try {
			app.pointAtStandIns();
			app.register("13800000000");
			app.launch();
			icon(app.follow(HomeViewActivity.class), 4);
			MyFundMainActivity menu = app.follow(MyFundMainActivity.class);
			app.show();
			tap(menu, 0); // 基金产品
			app.follow(MyFundListActivity.class);
			show();
			app.back();
			tap(menu = app.follow(MyFundMainActivity.class), 3); // 基金公司
			MyFundListActivity list = app.follow(MyFundListActivity.class);
			show();
			list.OnAction(null, 2, 0); // its first company's funds
			show();
			app.back();
			app.back();
			tap(menu = app.follow(MyFundMainActivity.class), 2); // 基金行情
			tap(menu, 2); // ETF基金
			app.follow(MyFundListActivity.class);
			show();
			app.back();
			menu = app.follow(MyFundMainActivity.class); // the quote menu again
			app.back();
			tap(menu, 1); // the main menu's 基金净值
			tap(menu, 0); // 开放式基金
			list = app.follow(MyFundListActivity.class);
			show();
			list.OnAction(null, 2, 0); // its first fund's NAV chart
			app.follow(MyFundChartActivity.class);
			show();
			// The charted fund is added first, so that 我的基金 and its manager have a fund to show.
			FundJobsTest.more(app, 3); // 加入基金
			FundJobsTest.more(app, 7); // 我的基金
			app.follow(MyFundListActivity.class);
			show();
			FundJobsTest.more(app, 3); // 管理基金
			app.follow(MyFundOptionActivity.class);
			show();
			app.back();

			// Item 0 of the list's bottom toolbar leads back to the home activity that is followed
			// next.
			shadowOf((GridView) app.follow(MyFundListActivity.class).findViewById(R.id.GridView_toolbar)).performItemClick(0);
			app.run(500);
			icon(app.follow(HomeViewActivity.class), 2);
			StocksListActivity board = app.follow(StocksListActivity.class);
			board.OnAction(null, 1, 8); // 基金
			FundJobsTest.pick(app, 2); // 开放式基金
			FundListActivity funds = app.follow(FundListActivity.class);
			show();
			funds.OnAction(null, 4, 1); // next page
			show();
			funds.OnAction(null, 1, 3); // 期货
			// Item 0 picks 大连商品交易所, where FundJobsTest picks item 1.
			FundJobsTest.pick(app, 0); // 大连商品交易所
			FutureListActivity futures = app.follow(FutureListActivity.class);
			show();
			// After the row's detail, back returns to the futures table, whose OnAction then moves
			// to 全球.
			futures.OnAction(null, 2, 0); // a row's detail
			show();
			app.back();
			futures.OnAction(null, 1, 4); // 全球
			ExchangerateAndIndexActivity global = app.follow(ExchangerateAndIndexActivity.class);
			show();
			global.OnAction(null, 1, 5); // 外汇
			show();
		} finally {
			app.stop();
		}
	}
}
