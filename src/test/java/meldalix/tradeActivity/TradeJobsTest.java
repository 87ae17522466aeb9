/*
 * Drives the trade area end to end under Robolectric, from the login through orders, queries, the
 * idle lock and margin, against a trade server on loopback. Every test gets a new TradeLogin, and
 * its AppRun moves through screens by clicking list rows and waiting on polled conditions instead
 * of fixed sleeps. The helpers menu, pick, text, screen, dialogSays and confirm all read
 * app.current(), so a test must app.follow the expected screen before using them. Session state
 * passes between screens through statics on AppInfo and the trade activities. tearDown puts the
 * lock time back and stops the session.
 */
package meldalix.tradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppInfo;

import meldalix.control.DateOperateView;
import meldalix.tradeActivity.QuoteTransfer.QuoteTransferBuySellActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import standin.TradeServer;

import testsupport.AppRun;
import testsupport.TradeLogin;

import tradeData.TradeHead;

/** Trade login, lock, orders and queries from the app's start (home's 交易 icon), against the trade stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradeJobsTest {
	/**
	 * Created fresh before every test; app is its AppRun, which every helper acts on.
	 */
	private TradeLogin trade;
	private AppRun app;

	@Before
	public void setUp() throws Exception {
		// A new TradeLogin per test, so no login object is shared between tests.
		trade = new TradeLogin();
		app = trade.app;
	}

	@After
	public void tearDown() {
		// idleLockAndUnlock lowers this static to 1, and statics outlive a test, so it is set back
		// to 15 for later tests.
		AppInfo.mTradeIntLockTime = 15;
		trade.stop();
	}

	/**
	 * Rows are list positions on the trade menu: 0 buy, 1 sell, 2 cancel, 3 orders, 4 deals, 6
	 * positions, 12 warrant, 19 margin entrance, 20 exit, 21 intent quotes. Reordering the menu
	 * breaks every test that uses these numbers.
	 */
	private void menu(int row) {
		shadowOf((ListView) app.current().findViewById(R.id.trademenu_catalog)).performItemClick(row);
	}

	/**
	 * Fails with a ClassCastException if the view isn't a TextView, and with a
	 * NullPointerException if the current screen lacks the id.
	 */
	private String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	/**
	 * Polls for up to 5000 ms until the latest AlertDialog is showing and its message contains
	 * part. It returns false on time-out, so callers assert on the result. String.valueOf turns a
	 * null message into "null", so polling never throws on it.
	 */
	private boolean dialogSays(String part) throws Exception {
		return app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(part), 5000);
	}

	/**
	 * Presses the positive button, then runs the looper 50 ms so the click's follow-up, such as a
	 * next dialog or screen, can begin before the caller looks.
	 */
	private void confirm(String message) throws Exception {
		assertTrue(dialogSays(message));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(50);
	}

	/** A wrong password gets the server's message; a remembered account fills the next login and its list. */
	@Test
	public void loginRemembersTheAccount() throws Exception {
		// The wrong password must come back as the server's dialog and be dismissed before the
		// retry.
		trade.open();
		trade.submit("880001", "000000");
		confirm("交易密码错误");
		((CheckBox) app.current().findViewById(R.id.recordAcc)).setChecked(true);
		// recordAcc is ticked before the successful submit, because that login is the one that
		// stores the account.
		trade.submit("880001", "111111");
		app.follow(TradeHomeActivity.class);
		// userType and userName are statics that the login reply sets on TradeHomeActivity.
		assertEquals(5, TradeHomeActivity.userType);
		assertEquals("880001", TradeHomeActivity.userName);
		// Row 20 exits; once its question is confirmed the app returns home and clears hasLogin.
		menu(20);
		confirm("您是否要退出交易系统?");
		app.follow(HomeViewActivity.class);
		assertFalse(AppInfo.hasLogin);

		// The second login screen must come up with the remembered account already filled in.
		TradeLoginActivity login = trade.open();
		assertEquals("880001", text(R.id.accEditText));
		((EditText) login.findViewById(R.id.accEditText)).setText("");
		// Clearing the field first proves that the popup row, not the pre-fill, puts the account
		// back.
		login.findViewById(R.id.ib_accbutton).performClick();
		// The popup's content view is taken straight after the tap; run(100) then lets it lay out
		// before its first row is clicked.
		View rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		app.run(100);
		rows.findViewById(R.id.name_text).performClick();
		assertEquals("880001", text(R.id.accEditText));
	}

	/**
	 * Clicks rows on the broker, area and branch list screen, which is TradeBrokerAreaActivity as
	 * the tests use it.
	 */
	private void pick(int row) {
		shadowOf((ListView) app.current().findViewById(R.id.List_Layout)).performItemClick(row);
	}

	/** With no trade address 登录 opens the broker list; a broker that needs a branch asks for area and branch; the login goes to it. */
	@Test
	public void brokerAndBranchChoice() throws Exception {
		TradeLoginActivity login = trade.open();
		// Clearing the trade address after open makes 登录 go to the broker list instead of sending
		// a login.
		AppInfo.ADD_Trade = "";
		login.findViewById(R.id.confirm).performClick();
		app.follow(TradeBrokerAreaActivity.class);
		assertTrue(app.until(() -> screen().contains("选择券商|本机证券|"), 5000));
		pick(0);
		// Choosing a broker opens a new login screen; comparing it with login rules out the old
		// instance still being current.
		assertTrue(app.until(() -> app.current() instanceof TradeLoginActivity && app.current() != login, 5000));
		assertTrue(AppInfo.ADD_Trade.startsWith("http://127.0.0.1:8090/trade"));
		trade.submit("880001", "111111");
		// The chosen broker needs a branch, so the first submit leads to the area list instead of
		// the home.
		app.follow(TradeBrokerAreaActivity.class);
		assertTrue(app.until(() -> screen().contains("选择营业部|上海|深圳|"), 5000));
		// Picks the first area and then, on the branch list it loads, the second branch.
		pick(0);
		assertTrue(app.until(() -> screen().contains("|上海本机营业部|上海浦东营业部|"), 5000));
		pick(1);
		app.follow(TradeLoginActivity.class);
		trade.submit("880001", "111111");
		app.follow(TradeHomeActivity.class);
		// The department id of the chosen branch ends up in TradeHead after the login.
		assertEquals("000022", TradeHead.DepartmentId);
	}

	/** A 上海A股 account logs in with a dynamic token (同步 opens the token sync), then 信用交易入口 logs in the margin account. */
	@Test
	public void tokenAndMarginLogins() throws Exception {
		// Switches the login type; run(100) lets the spinner's listener change the form before the
		// account type is set.
		TradeLoginActivity login = trade.open();
		((Spinner) login.findViewById(R.id.spinnerLoginType)).setSelection(1);
		app.run(100);
		((Spinner) login.findViewById(R.id.spinnerAcc)).setSelection(1); // 上海A股
		((EditText) login.findViewById(R.id.accEditText)).setText("A100000001");
		// The token sync screen gets the typed account as its "account" extra; back then returns
		// to this same login instance.
		login.findViewById(R.id.tokensync).performClick();
		assertEquals("A100000001", app.follow(TradeTokenTimeSyncActivity.class).getIntent().getStringExtra("account"));
		app.back();
		app.follow(TradeLoginActivity.class);
		((EditText) login.findViewById(R.id.pwdEditText)).setText("111111");
		((EditText) login.findViewById(R.id.checkEditText)).setText(TradeServer.token("SECRET-100001", System.currentTimeMillis() / 60000));
		// The token code comes from the current minute (milliseconds / 60000), so it is made just
		// before the submit to stay in the server's window.
		login.findViewById(R.id.confirm).performClick();
		app.follow(TradeHomeActivity.class);
		assertEquals(1, TradeHomeActivity.userType);

		// Row 19 is the credit-trading entrance; it opens the login again, titled for the margin
		// account.
		menu(19);
		app.follow(TradeLoginActivity.class);
		assertEquals("融资融券信用账户登录", text(R.id.loginTypeTextView));
		trade.submit("880001", "111111");
		app.follow(MarginHomeActivity.class);
		assertTrue(AppInfo.hasMarginLogin);
	}

	/** The idle timer locks the session; the lock screen refuses a wrong password and unlocks with the right one. */
	@Test
	public void idleLockAndUnlock() throws Exception {
		TradeHomeActivity home = trade.login("880001", "111111", TradeHomeActivity.class);
		// The lock time is lowered only for this test; tearDown restores it.
		AppInfo.mTradeIntLockTime = 1;
		// Backdates the idle start by 61 s so that the task, run directly rather than by its
		// timer, finds the lock time passed.
		TradeGTActivity.mLockedStartTime = System.currentTimeMillis() - 61000;
		// Runs the lock task synchronously instead of waiting for a real timer.
		home.new TradeLockTask().run();
		TradeLockActivity lock = app.follow(TradeLockActivity.class);
		assertTrue(AppInfo.mTradeIsLocked);
		((EditText) lock.findViewById(R.id.pwdEditText)).setText("123456");
		lock.findViewById(R.id.confirm).performClick();
		confirm("交易密码错误");
		((EditText) lock.findViewById(R.id.pwdEditText)).setText("111111");
		lock.findViewById(R.id.confirm).performClick();
		// Unlocking must go back to the same home instance, not a new one.
		assertEquals(home, app.follow(TradeHomeActivity.class));
		assertFalse(AppInfo.mTradeIsLocked);
	}

	/** Back to the trade menu. */
	private void toMenu() throws Exception {
		// Goes back at most three times and stops early once the home is current; follow then
		// waits for it.
		for (int i = 0; i < 3 && !(app.current() instanceof TradeHomeActivity); i++) {
			app.back();
			app.run(50);
		}
		app.follow(TradeHomeActivity.class);
	}

	/** Buys from the menu: code, a part of the ask as price, count, then 确定 and the confirm dialog's 确定. */
	private String buy(String code, double part, String count) throws Exception {
		// Row 0 is buy, and the code entry starts the quote that fills the ask and the buyable
		// count.
		menu(0);
		app.follow(TradeBuySellActivity.class);
		((EditText) app.current().findViewById(R.id.codeEditText)).setText(code);
		// Both the count and the price must be filled before the ask can be read as a number.
		assertTrue(app.until(() -> text(R.id.buyCountTextView).length() > 0 && text(R.id.trustPriceEditText).length() > 0, 5000));
		// The price is the ask times part with two decimals in the default locale; for example,
		// 10.00 × 0.97 gives "9.70". It is returned so that later rows can be matched by that
		// exact text.
		String price = String.format("%.2f", Double.parseDouble(text(R.id.trustPriceEditText)) * part);
		((EditText) app.current().findViewById(R.id.trustPriceEditText)).setText(price);
		((EditText) app.current().findViewById(R.id.trustCountEditText)).setText(count);
		app.current().findViewById(R.id.confirm).performClick();
		// The confirm dialog must name the code before its 确定 is pressed.
		assertTrue(dialogSays(code));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return price;
	}

	/**
	 * Joins every text on screen with "|", so an assertion can match neighbouring cells as "a|b|".
	 */
	private String screen() {
		return String.join("|", app.texts());
	}

	/** A buy at the book fills, one below it stays open; positions, orders and cancel show them. */
	@Test
	public void buySeePositionAndOrderCancel() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		// A part of 1 prices the buy at the ask, so it fills at once; 0.97 below the book stays
		// open.
		buy("600000", 1, "100");
		assertTrue(dialogSays("委托已成交"));
		toMenu();
		String price = buy("600000", 0.97, "200");
		assertTrue(dialogSays("等待成交"));
		toMenu();
		// Row 6 shows the positions list.
		menu(6);
		app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> screen().contains("600000|浦发银行|2100|"), 5000));
		toMenu();
		menu(3);
		// Row 3 opens the orders form, which is confirmed with its default range.
		app.follow(TradeQueryActivity.class).findViewById(R.id.confirm).performClick();
		app.follow(TradeQueryResultActivity.class);
		// The open order shows the exact price text, a count of 200 and nothing filled.
		assertTrue(app.until(() -> screen().contains("600000|浦发银行|买入|" + price + "|200|0.00|0|"), 5000));
		toMenu();
		menu(2);
		TradeQueryResultActivity cancel = app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> screen().contains(price + "|200"), 5000));
		// OnAction(null, 2, 0) acts as a tap on the first row, which asks to cancel that order.
		cancel.OnAction(null, 2, 0);
		// First the cancel question that shows the price, then the notice that the cancel was
		// submitted.
		confirm("委托价格: " + price);
		confirm("撤单委托已提交");
		// The list refreshes, and the cancelled row must be gone.
		assertTrue(app.until(() -> !screen().contains(price + "|200"), 5000));
	}

	/** The deals between two dates, a range that ends before it starts, paging at the ends, and the menu's other queries. */
	@Test
	public void queriesWithDateRangeAndPaging() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(4);
		TradeQueryActivity range = app.follow(TradeQueryActivity.class);
		((DateOperateView) range.findViewById(R.id.dateFrom)).setDate(2026, 11, 9);
		((DateOperateView) range.findViewById(R.id.dateTo)).setDate(2026, 11, 1);
		// An end before the start brings up the check dialog and no result screen.
		range.findViewById(R.id.confirm).performClick();
		confirm("起始时间不能晚于结束时间!");
		((DateOperateView) range.findViewById(R.id.dateTo)).setDate(2026, 11, 8);
		((DateOperateView) range.findViewById(R.id.dateFrom)).setDate(2026, 11, 1);
		range.findViewById(R.id.confirm).performClick();
		TradeQueryResultActivity deals = app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> screen().contains("|20261208|140301|600519|贵州茅台|买入|1580.00|100|158000.00|"), 5000));
		// Rows inside the range show, and the day after the end doesn't.
		assertTrue(screen().contains("|20261203|") && !screen().contains("|20261209|"));
		// OnAction(null, 4, 1) pages forward and (4, 0) pages back; the results fit one page, so
		// both ends answer with their dialogs.
		deals.OnAction(null, 4, 1);
		confirm("已到最后一页！");
		deals.OnAction(null, 4, 0);
		confirm("已到第一页！");
		toMenu();

		// shows[i] belongs to rows[i]: each holds the title, the column heads and, for some, a
		// data row.
		String[] shows = { "资金查询|币种|资金余额|可用资金|", "未购回回购查询|成交日期|", "配号查询|配号日期|证券代码|证券名称|起始配号|配号数量|20261210|732001|",
				"资金流水|发生日期|", "新股配售权益查询|市场名称|股东代码|持仓市值|可申购额度|更新日期|沪A|A100000001|", "股东列表|市场名称|股东代码|股东名称|主账户标志|沪A|A100000001|张三|" };
		int[] rows = { 5, 7, 8, 9, 17, 18 };
		for (int i = 0; i < rows.length; i++) {
			menu(rows[i]);
			app.run(100);
			// Some of these rows open a query form first, which gets a start date and 确定; the
			// others go straight to the results.
			if (app.current() instanceof TradeQueryActivity) {
				((DateOperateView) app.current().findViewById(R.id.dateFrom)).setDate(2026, 11, 1);
				app.current().findViewById(R.id.confirm).performClick();
			}
			app.follow(TradeQueryResultActivity.class);
			String expected = shows[i];
			// expected is the assertion message, so a failure names the screen that didn't show.
			assertTrue(expected, app.until(() -> screen().contains(expected), 5000));
			toMenu();
		}
	}

	/** A sell at a market-price type needs no price; a board's risk notice asks for its agreement; a warrant is exercised. */
	@Test
	public void sellRiskNoticeAndWarrant() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(1);
		app.follow(TradeBuySellActivity.class);
		((EditText) app.current().findViewById(R.id.codeEditText)).setText("600000");
		assertTrue(app.until(() -> text(R.id.buyCountTextView).length() > 0, 5000));
		((Spinner) app.current().findViewById(R.id.spinnerTrustType)).setSelection(1);
		app.run(50);
		((EditText) app.current().findViewById(R.id.trustCountEditText)).setText("100");
		app.current().findViewById(R.id.confirm).performClick();
		assertTrue(dialogSays("委托类型： 五档即时成交剩余撤销"));
		assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("委托价格"));
		confirm("卖出委托");
		assertTrue(dialogSays("委托已成交"));
		toMenu();

		menu(0);
		app.follow(TradeBuySellActivity.class);
		((EditText) app.current().findViewById(R.id.codeEditText)).setText("300750");
		// The code brings up the board's risk notice, and confirming it opens an agreement dialog
		// that needs its checkbox ticked before 确定.
		confirm("创业板股票风险较高");
		assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkbox) != null, 5000));
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) agreement.findViewById(R.id.checkbox)).setChecked(true);
		agreement.findViewById(R.id.confirm).performClick();
		assertTrue(app.until(() -> screen().contains("宁德时代|") && text(R.id.buyCountTextView).length() > 0, 5000));
		assertTrue(dialogSays("已记录您的确认"));
		toMenu();

		// Row 12 is the warrant screen; confirming the exercise must end in a success dialog.
		menu(12);
		app.follow(TradeWarrantActivity.class);
		((EditText) app.current().findViewById(R.id.codeEditText)).setText("580001");
		assertTrue(app.until(() -> text(R.id.buyCountTextView).length() > 0, 5000));
		((EditText) app.current().findViewById(R.id.trustCountEditText)).setText("100");
		app.current().findViewById(R.id.confirm).performClick();
		confirm("580001");
		assertTrue(dialogSays("行权成功"));
	}

	/** The buy screen opened with the login's notice (tradeType 0); once it is answered, a stock's risk notice still shows. */
	@Test
	public void answeredLoginNoticeLetsTheRiskNoticeShow() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		// Opens the buy screen directly with the login notice as an extra, as a caller would.
		android.content.Intent intent = new android.content.Intent(app.current(), TradeBuySellActivity.class);
		intent.putExtra("buysellIndex", 0);
		intent.putExtra("userType", 5);
		intent.putExtra("userName", "880001");
		intent.putExtra("password", "111111");
		intent.putExtra("stockCode", "");
		intent.putExtra("notice", "[HUABAO][FXTS]请注意交易风险。");
		app.current().startActivity(intent);
		app.follow(TradeBuySellActivity.class);
		// The login notice has to be answered first; after that, another stock's risk notice must
		// still appear.
		confirm("请注意交易风险。");
		((EditText) app.current().findViewById(R.id.codeEditText)).setText("600036");
		assertTrue(dialogSays("该股票近期波动较大"));
	}

	/** An intent quote of the menu's 意向行情 opens its agreement transfer, filled with the seat and appointment. */
	@Test
	public void intentQuoteOpensTheAgreementTransfer() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(21);
		TradeQueryResultActivity quotes = app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> screen().contains("|010107|21国债(7)|意向卖出|101.10|1000|20888|900001|"), 5000));
		// A tap on the first quote opens the agreement transfer, filled with that quote's
		// appointment number.
		quotes.OnAction(null, 2, 0);
		app.follow(QuoteTransferBuySellActivity.class);
		assertTrue(app.until(() -> screen().contains("可用股数:|1000|"), 5000));
		assertEquals("900001", text(R.id.appointSnEditText));
		((EditText) app.current().findViewById(R.id.trustCountEditText)).setText("100");
		app.current().findViewById(R.id.confirm).performClick();
		confirm("对方席位： 20888");
		assertTrue(dialogSays("委托已成交，委托序号"));
	}
}
