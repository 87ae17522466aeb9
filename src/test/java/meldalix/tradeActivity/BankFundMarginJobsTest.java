/*
 * Exercises the trade screens from login onward: each test logs in through TradeLogin, taps menu
 * rows of the current screen by index, fills fields by view id and reads the reply alerts. Many
 * actions show two alerts, so tests call alert() twice, the first accepting a confirmation and the
 * second returning the result. A balance or count is read before an action and again after, and
 * the two are compared. The last test instead points the margin address at a local HTTP server and
 * checks the decrypted request head.
 */
package meldalix.tradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppInfo;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import meldalix.control.CustomDialog;
import meldalix.tradeActivity.etffund.ETFFundHomeActivity;
import meldalix.tradeActivity.exchangefund.ExchangeFundHomeActivity;
import meldalix.tradeActivity.fund.FundHomeActivity;
import meldalix.tradeActivity.fund.FundOptActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;
import meldalix.tradeActivity.margin.MarginQueryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import solnevio.viewActivity.R;

import testsupport.AppRun;
import testsupport.TradeLogin;

import util.Blowfish;

/** Money, passwords, funds and margin from the launcher, against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BankFundMarginJobsTest {
	/**
	 * Built fresh before every test; app is the AppRun inside it, which every helper below works
	 * through.
	 */
	private TradeLogin trade;
	private AppRun app;

	@Before
	public void setUp() throws Exception {
		trade = new TradeLogin();
		app = trade.app;
	}

	@After
	public void tearDown() {
		// Runs after each test, also after a failed one, so every test starts with its own
		// TradeLogin.
		trade.stop();
	}

	/** Taps the row of the current screen's menu list. */
	private void menu(int row) throws Exception {
		// The row is a position in trademenu_catalog of whatever activity is current, so the same
		// number opens different entries on different home screens; the 300 ms run lets the
		// started screen come up.
		shadowOf((ListView) app.current().findViewById(R.id.trademenu_catalog)).performItemClick(row);
		app.run(300);
	}

	private String alert() throws Exception {
		// A ProgressDialog is also an AlertDialog, so it is excluded or its message would be read
		// before the reply arrives.
		app.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		}, 5000);
		// The wait's result is not checked, so after 5000 ms this reads whatever dialog was
		// latest.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = String.valueOf(shadowOf(d).getMessage());
		// Pressing the positive button and running 100 ms lets a chained second dialog appear for
		// the next call.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(100);
		return msg;
	}

	/**
	 * The view is looked up on the activity current at call time, not on one the caller holds.
	 */
	private void type(int id, String text) {
		((EditText) app.current().findViewById(id)).setText(text);
	}

	/** The balance the bank tab 银行余额 tells, with both passwords. */
	private String bankBalance(Trade2BankActivity bank) throws Exception {
		// Tab 2 is the balance query; both passwords are needed for it.
		bank.OnAction(null, 1, 2);
		type(R.id.passwordEditText, "222222");
		type(R.id.bankPasswordEditText, "888888");
		bank.findViewById(R.id.confirm).performClick();
		// The greedy pattern drops everything up to the last 余额：, so a reply ending in 余额：5000.00元
		// gives 5000.00元; a message on several lines keeps its earlier lines, since the dot does
		// not match a newline.
		return alert().replaceAll(".*余额：", "");
	}

	/** Bank to broker, the bank balance falls; the transfer shows in the records. */
	@Test
	public void bankTransferChangesTheBankBalance() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(10);
		Trade2BankActivity bank = app.follow(Trade2BankActivity.class);
		BigDecimal before = new BigDecimal(bankBalance(bank).replace("元", ""));
		bank.OnAction(null, 1, 0);
		type(R.id.priceEditText, "1000");
		type(R.id.passwordEditText, "222222");
		type(R.id.bankPasswordEditText, "888888");
		bank.findViewById(R.id.confirm).performClick();
		// The first alert is the confirmation; the second holds the submission reply.
		alert();
		assertTrue(alert().startsWith("转账请求已提交"));
		// Compared as text: a balance of 5000.00 less 1000 gives 4000.00, since BigDecimal
		// subtraction keeps two decimal places, and 元 is added back.
		assertEquals(before.subtract(new BigDecimal(1000)) + "元", bankBalance(bank));
		// Tab 3 is the records query, which opens TradeQueryResultActivity.
		bank.OnAction(null, 1, 3);
		bank.findViewById(R.id.confirm).performClick();
		app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> app.texts().contains("银行转证券"), 5000));
		assertTrue(app.texts().contains("1000.00"));
	}

	/** Main fund account to the second one, then the sweep brings it back; each shows in the accounts. */
	@Test
	public void fundAccountTransferAndSweep() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(11);
		TradeMoreBankActivity more = app.follow(TradeMoreBankActivity.class);
		TextView max = more.findViewById(R.id.totalPrice);
		// Keeps what follows the last full-width colon, so 最大可转：2000.00 gives 2000.00.
		BigDecimal before = new BigDecimal(max.getText().toString().replaceAll(".*：", ""));
		type(R.id.priceEditText, "100");
		type(R.id.passwordoutEditText, "222222");
		((CheckBox) more.findViewById(R.id.autoTransFund)).setChecked(false);
		more.findViewById(R.id.confirm).performClick();
		alert();
		assertEquals("资金划转成功，100001转入100009共100.00元", alert());
		// The label must come to the same prefix with the earlier maximum less 100, e.g. 2000.00
		// becomes 最大可转：1900.00.
		assertTrue(app.until(() -> max.getText().toString().equals("最大可转：" + before.subtract(new BigDecimal(100))), 5000));
		// Tab 1 is the sweep and tab 3, used below, the account list.
		more.OnAction(null, 1, 1);
		type(R.id.passwordEditText, "222222");
		more.findViewById(R.id.confirm).performClick();
		alert();
		assertTrue(alert().startsWith("资金归集完成"));
		more.OnAction(null, 1, 3);
		assertTrue(app.until(() -> app.texts().contains("张三辅100009"), 5000));
		List<String> texts = app.texts();
		// The value six texts after the second account's label must be 0.00 once the sweep has
		// brought the money back.
		assertEquals("0.00", texts.get(texts.indexOf("张三辅100009") + 6));
	}

	/** Changes a password on the tab of TradeModifyPwdActivity (0 trade, 1 fund); the old one is the trade password. */
	private String changePassword(int tab, String old, String neu) throws Exception {
		// Follows the activity on every call, since each change may leave it through an alert.
		TradeModifyPwdActivity pwd = app.follow(TradeModifyPwdActivity.class);
		pwd.OnAction(null, 1, tab);
		type(R.id.oldPwdEditText, old);
		type(R.id.newPwdEditText, neu);
		type(R.id.confirmPwdEditText, neu);
		pwd.findViewById(R.id.confirm).performClick();
		return alert();
	}

	/** New fund and trade passwords; the new trade password logs in next time, the fund one opens the bank. */
	@Test
	public void changedPasswordsWorkAtTheNextLogin() throws Exception {
		trade.login("880002", "123456", TradeHomeActivity.class);
		menu(16);
		// Both changes give 123456 as the old password, so the fund one goes first; after the
		// trade change that old value would no longer match.
		assertEquals("资金密码修改成功", changePassword(1, "123456", "765432"));
		assertEquals("交易密码修改成功，请在下次登录时使用新密码", changePassword(0, "123456", "223344"));
		// Gives the screen time to settle before the next login replaces it.
		app.run(1000);
		trade.login("880002", "223344", TradeHomeActivity.class);
		menu(10);
		Trade2BankActivity bank = app.follow(Trade2BankActivity.class);
		bank.OnAction(null, 1, 2);
		// The balance query is opened with the new fund password, which proves the fund change
		// took.
		type(R.id.passwordEditText, "765432");
		type(R.id.bankPasswordEditText, "888888");
		bank.findViewById(R.id.confirm).performClick();
		assertTrue(alert().contains("余额"));
		app.back();
		app.run(200);
		menu(16);
		// Puts the trade password back so later logins with 123456 still work; the fund password
		// stays changed.
		changePassword(0, "223344", "123456");
	}

	/** A purchase through the company dialog, the product list and the risk codes 6013-6015; then orders and cancel. */
	@Test
	public void fundPurchaseThroughTheRiskCodesThenCancel() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(15);
		app.follow(FundHomeActivity.class);
		menu(1);
		FundOptActivity opt = app.follow(FundOptActivity.class);
		opt.findViewById(R.id.selectFund).performClick();
		// The company picker is a CustomDialog, not an AlertDialog, so alert() cannot be used to
		// wait for it.
		assertTrue(app.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(2); // 易方达基金
		TradeQueryResultActivity products = app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> app.texts().contains("易方达中小盘"), 5000));
		// A tap on row 0 of the product list carries the product back to FundOptActivity.
		products.OnAction(null, 2, 0);
		app.follow(FundOptActivity.class);
		assertEquals("易方达中小盘", ((TextView) opt.findViewById(R.id.nameTextView)).getText().toString());
		type(R.id.trustPriceEditText, "1000");
		opt.findViewById(R.id.confirm).performClick();
		alert();
		assertTrue(alert().contains("风险等级")); // 6013
		assertTrue(alert().contains("代为开户")); // 6014
		// The third step asks for an ID number in an EditText inside the alert, which must be
		// filled before its button is pressed.
		app.until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText, 5000);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("110101199001011234");
		assertTrue(alert().contains("身份证")); // 6015
		assertEquals("委托已经提交", alert());
		app.back();
		app.run(200);
		menu(7);
		app.follow(TradeQueryActivity.class).findViewById(R.id.confirm).performClick();
		app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> app.texts().contains("易方达中小盘"), 5000));
		// Two backs return to the fund home so row 3 opens the cancel list there.
		app.back();
		app.run(200);
		app.back();
		app.run(200);
		menu(3);
		TradeQueryResultActivity cancel = app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> app.texts().contains("易方达中小盘"), 5000));
		// A tap on the first order row asks to cancel it; the first alert confirms.
		cancel.OnAction(null, 2, 0);
		alert();
		assertEquals("撤单委托已提交", alert());
	}

	/** Opens an operation screen from the current menu, asks for the code and sends the amount. */
	private String operate(int row, String code, String amount) throws Exception {
		menu(row);
		Activity op = app.current();
		type(R.id.codeEditText, code);
		assertTrue(app.until(() -> ((TextView) op.findViewById(R.id.maxTextView)).getText().length() > 0, 5000));
		String shown = ((TextView) op.findViewById(R.id.maxTextView)).getText().toString();
		if (amount != null) {
			type(R.id.orderEditText, amount);
			op.findViewById(R.id.confirm).performClick();
			alert();
			shown = alert();
		}
		app.back();
		app.run(200);
		return shown;
	}

	/** An ETF subscription raises what can be redeemed; an on-exchange split leaves the parts to merge. */
	@Test
	public void etfAndExchangeFundOrdersChangeThePositions() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(13);
		app.follow(ETFFundHomeActivity.class);
		// Row 1 reports the redeemable count; row 0 subscribes.
		long redeemable = Long.parseLong(operate(1, "510050", null));
		assertTrue(operate(0, "510050", "1000").startsWith("委托已成交"));
		// A subscription of 1000 must raise the redeemable count by exactly 1000.
		assertEquals(redeemable + 1000, Long.parseLong(operate(1, "510050", null)));
		// Leaves the ETF home so row 14 is read from the trade home's menu.
		app.back();
		app.run(200);
		menu(14);
		app.follow(ExchangeFundHomeActivity.class);
		// Row 3 reports the mergeable count and row 4 splits; a split of 1000 must raise it by
		// exactly 1000.
		long mergeable = Long.parseLong(operate(3, "160100", null));
		assertTrue(operate(4, "160100", "1000").startsWith("分拆成功"));
		assertEquals(mergeable + 1000, Long.parseLong(operate(3, "160100", null)));
	}

	/** Logs in to the margin account from the start's trade login. */
	private void marginLogin() throws Exception {
		trade.open();
		((Spinner) app.current().findViewById(R.id.spinnerLoginTypenew)).setSelection(1);
		app.run(300);
		trade.submit("880001", "111111");
		app.follow(MarginHomeActivity.class);
	}

	/** Opens a margin menu row, going on from the date form to the result. */
	private void marginMenu(int row) throws Exception {
		// Backs out until the margin home is current, so a row number always refers to its menu
		// wherever the last step left off.
		while (!(app.current() instanceof MarginHomeActivity)) {
			app.back();
			app.run(300);
		}
		menu(row);
		// Rows that open the date form are confirmed at once to reach the result list.
		if (app.current() instanceof MarginQueryActivity)
			app.current().findViewById(R.id.confirm).performClick();
		app.run(300);
	}

	/** The texts of the current screen once it shows the text. */
	private List<String> shows(String text) throws Exception {
		// Fails the test if the text does not show within 5000 ms, then returns every text on
		// screen.
		assertTrue(app.until(() -> app.texts().contains(text), 5000));
		return app.texts();
	}

	/** Sends a MarginBuySellActivity order of the menu row (2-5) at the price the quote fills in; the reply. */
	private String marginOrder(int row, String code, String count) throws Exception {
		marginMenu(row);
		type(R.id.codeEditText, code);
		// The price is filled in by the quote for the typed code, so the count is typed only after
		// it appears.
		assertTrue(app.until(() -> ((TextView) app.current().findViewById(R.id.trustPriceEditText)).getText().length() > 0, 5000));
		type(R.id.trustCountEditText, count);
		app.current().findViewById(R.id.confirm).performClick();
		alert();
		return alert();
	}

	/** The 未还数量 of the short contract of trade.txt (000001, opened 20261125). */
	private String shortOwed() throws Exception {
		marginMenu(16);
		List<String> t = shows("20261125");
		// The owed count sits three texts after the contract's opening value in the flat text
		// list.
		return t.get(t.indexOf("20261125") + 3);
	}

	/** The 尚欠金额 of the financing contract of trade.txt (600000, opened 20261120). */
	private BigDecimal financingOwed() throws Exception {
		marginMenu(16);
		List<String> t = shows("20261120");
		// The owed amount sits four texts after the contract's opening value.
		return new BigDecimal(t.get(t.indexOf("20261120") + 4));
	}

	/** Financing buy opens a contract, cash and a sale repay, collateral goes over; all that is due clears the debt. */
	@Test
	public void marginBuyRepayAndCollateral() throws Exception {
		marginLogin();
		assertTrue(marginOrder(2, "600000", "100").contains("委托已提交"));
		marginMenu(16);
		List<String> t = shows("20261120");
		// The nine texts just before 主页 are taken as the last contract row: index 1 and 2 hold its
		// kind and code, index 5 its count.
		List<String> last = t.subList(t.indexOf("主页") - 9, t.indexOf("主页")); // the new contract
		assertEquals(Arrays.asList("融资", "600000"), last.subList(1, 3));
		assertEquals("100", last.get(5));
		BigDecimal owed = financingOwed();
		marginMenu(7);
		type(R.id.paymentFund, "1000");
		app.current().findViewById(R.id.confirm).performClick();
		alert();
		assertTrue(alert().startsWith("还款成功"));
		// A cash repayment of 1000 must lower the debt by exactly 1000.
		assertEquals(owed.subtract(new BigDecimal(1000)), financingOwed());
		assertTrue(marginOrder(5, "600000", "100").contains("委托已提交")); // 卖券还款
		// The sale of 100 shares must lower the debt by more than a further 1000.
		assertTrue(financingOwed().compareTo(owed.subtract(new BigDecimal(2000))) < 0);
		// The left side runs first: the maximum read before moving 100 shares, less 100, must
		// equal the maximum read afterwards.
		assertEquals(collateralTransfer("100") - 100, collateralTransfer(null));
		// repayment: 全部 takes what is due, principal and interest, and paying it leaves nothing due
		marginMenu(7);
		TextView due = app.current().findViewById(R.id.mustPaymentFund);
		assertTrue(app.until(() -> due.getText().length() > 0, 5000));
		BigDecimal principal = new BigDecimal(((TextView) app.current().findViewById(R.id.shouldPaymentFund)).getText().toString());
		BigDecimal interest = new BigDecimal(((TextView) app.current().findViewById(R.id.shouldPaymentInterest)).getText().toString());
		// BigDecimal equals compares scale too, so the due text must match the sum's decimal
		// places.
		assertEquals(principal.add(interest), new BigDecimal(due.getText().toString()));
		// allCount fills in the whole amount due before the confirm.
		app.current().findViewById(R.id.allCount).performClick();
		app.current().findViewById(R.id.confirm).performClick();
		alert();
		assertTrue(alert().endsWith("剩余融资负债0.00元"));
	}

	/** What 担保品划转 can move of 600000 into the credit account, after moving the amount given. */
	private long collateralTransfer(String amount) throws Exception {
		marginMenu(8);
		type(R.id.codeEditText, "600000");
		shows("浦发银行");
		// The maximum is shown as a whole share count, so it is parsed as a long.
		long max = Long.parseLong(((TextView) app.current().findViewById(R.id.textViewMaxAmount)).getText().toString());
		if (amount != null) {
			type(R.id.transferAmount, amount);
			app.current().findViewById(R.id.confirm).performClick();
			alert();
			assertEquals("担保品划转成功，划转" + amount + "股", alert());
		}
		return max;
	}

	/** Short sales above the book stay open and are cancelled, one and all; stock repays the short contract; a new limit; bank on the margin channel. */
	@Test
	public void marginCancelStockRepayLimitAndBank() throws Exception {
		marginLogin();
		// Each round places a short sale at 11.50 that stays open, then cancels it, first with the
		// single cancel and then with cancel-all.
		for (int button : new int[] { R.id.btnTrustCancel, R.id.btnTrustCancellAll }) {
			marginMenu(3);
			type(R.id.codeEditText, "600000");
			shows("浦发银行");
			type(R.id.trustPriceEditText, "11.50");
			type(R.id.trustCountEditText, "100");
			app.current().findViewById(R.id.confirm).performClick();
			alert();
			alert();
			marginMenu(10);
			shows("融券卖出");
			app.current().findViewById(button).performClick();
			alert();
			// The single cancel and cancel-all answer with different messages, so either is
			// accepted.
			assertTrue(alert().matches("撤单成功.*|已撤销1笔委托"));
			// The order must leave the list, or the next round would find two.
			assertTrue(app.until(() -> !app.texts().contains("融券卖出"), 5000));
		}
		long owed = Long.parseLong(shortOwed());
		marginMenu(6);
		type(R.id.codeEditText, "000001");
		shows("平安银行");
		type(R.id.tradeSizeEditText, "100");
		app.current().findViewById(R.id.confirm).performClick();
		alert();
		assertEquals("现券还券成功，归还100股", alert());
		assertTrue(marginOrder(4, "000001", "100").contains("委托已提交")); // 买券还券
		// The direct return of 100 and the buy-to-return of 100 together lower the owed count by
		// 200.
		assertEquals(owed - 200, Long.parseLong(shortOwed()));
		marginMenu(24);
		// Waits for the current limit before typing, so the form is filled.
		shows("500000.00");
		type(R.id.editCashLimit, "250000");
		type(R.id.editStockLimit, "250000");
		app.current().findViewById(R.id.order).performClick();
		assertTrue(alert().startsWith("额度设置成功"));
		marginMenu(20);
		// The new limit is read at position 11 of the limit query's text list.
		assertEquals("250000.00", shows("信用上限查询").get(11));
		marginMenu(21);
		// Row 21 opens the bank transfer on the margin channel; only the trade password is typed
		// for the transfer itself.
		Trade2BankActivity bank = app.follow(Trade2BankActivity.class);
		BigDecimal before = new BigDecimal(bankBalance(bank).replace("元", ""));
		bank.OnAction(null, 1, 0);
		type(R.id.priceEditText, "100");
		type(R.id.passwordEditText, "222222");
		bank.findViewById(R.id.confirm).performClick();
		alert();
		assertTrue(alert().startsWith("转账请求已提交"));
		assertEquals(before.subtract(new BigDecimal(100)) + "元", bankBalance(bank));
	}

	/** An account with no bank bound (the bank list is its title row alone) opens the transfer screen and its tabs. */
	@Test
	public void anAccountWithoutABankOpensTheTransferScreen() throws Exception {
		TradeHomeActivity home = trade.login("880001", "111111", TradeHomeActivity.class);
		// Only the title row is set, before the screen starts, so it finds no bank rows to read.
		TradeHomeActivity.bankInfo = new String[][] { { "银行代码", "银行名称", "银行账号", "币种", "转入密码", "转出密码", "余额密码", "资金账户", "可取金额" } };
		home.startActivity(new Intent(home, Trade2BankActivity.class).putExtra("userName", "880001").putExtra("password", "111111"));
		Trade2BankActivity bank = app.follow(Trade2BankActivity.class);
		bank.findViewById(R.id.confirm).performClick();
		bank.OnAction(null, 1, 1);
		app.run(200);
		// With no bank bound, the confirm and tab 1 must not fail, and the bank spinner stays
		// empty.
		assertEquals(0, ((Spinner) bank.findViewById(R.id.spinnerBankName)).getCount());
	}

	/** A contract picked, then 系统自动顺序还券 and back to 指定合约还券: the order asks for a contract again. */
	@Test
	public void aContractLeftBehindByTheAutomaticModeIsNotSent() throws Exception {
		marginLogin();
		marginMenu(4);
		Activity buy = app.current();
		Spinner type = buy.findViewById(R.id.spinnerType);
		// Type 1 is the contract mode, which enables the contract picker.
		type.setSelection(1);
		app.run(200);
		buy.findViewById(R.id.selectOrderButton).performClick();
		Intent pick = shadowOf(buy).getNextStartedActivityForResult().intent;
		// Returns a picked contract to the order screen as the picker would, with result code 19
		// and its id and count.
		shadowOf(buy).receiveResult(pick, 19, new Intent().putExtra("orderID", "M20261125001").putExtra("needNum", "300"));
		// Switching to automatic and back must drop the picked contract, so the confirm asks for
		// one again.
		type.setSelection(0);
		app.run(200);
		type.setSelection(1);
		app.run(200);
		buy.findViewById(R.id.confirm).performClick();
		assertEquals("请先指定合约号", alert());
	}

	/** A limit typed as a lone point is asked for again, not parsed. */
	@Test
	public void aLonePointAsTheLimitIsAskedForAgain() throws Exception {
		marginLogin();
		marginMenu(24);
		shows("500000.00");
		// A lone point passes as text but is not a number; the screen must ask again rather than
		// fail parsing it.
		type(R.id.editCashLimit, ".");
		app.current().findViewById(R.id.order).performClick();
		assertEquals("请输入正确的拟调整的额度", alert());
	}

	/** Other functions read the contact details, and the changed number is read back next time. */
	@Test
	public void otherFunctionsChangeTheMobileNumber() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(22);
		TradeOtherOptActivity other = app.follow(TradeOtherOptActivity.class);
		EditText mobile = other.findViewById(R.id.mobileTelEditText);
		// The current number is filled in from the server, so it is replaced only after it
		// appears.
		assertTrue(app.until(() -> mobile.getText().length() > 0, 5000));
		mobile.setText("13911112222");
		other.findViewById(R.id.confirm).performClick();
		assertEquals("联系资料修改成功", alert());
		app.back();
		app.run(300);
		menu(22);
		// Read from a freshly opened screen, so the value comes from the server, not the edited
		// field.
		assertEquals("13911112222", ((EditText) app.follow(TradeOtherOptActivity.class).findViewById(R.id.mobileTelEditText)).getText().toString());
	}

	/** Fund-order sides: a redemption goes as side 2 and a conversion as side 3, as the fund orders show. */
	@Test
	public void redemptionAndConversionAreTheirOwnSides() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(15);
		// Row 2 is redemption and row 4 conversion; both start from the first held fund.
		for (int row : new int[] { 2, 4 }) {
			menu(row);
			FundOptActivity opt = app.follow(FundOptActivity.class);
			opt.findViewById(R.id.selectFund).performClick();
			TradeQueryResultActivity holds = app.follow(TradeQueryResultActivity.class);
			shows("华夏成长");
			holds.OnAction(null, 2, 0);
			app.follow(FundOptActivity.class);
			if (row == 4) {
				opt.findViewById(R.id.selectFundIn).performClick();
				TradeQueryResultActivity products = app.follow(TradeQueryResultActivity.class);
				shows("华夏大盘精选");
				// A conversion also needs a target, here the second product in the list.
				products.OnAction(null, 2, 1);
				app.follow(FundOptActivity.class);
			}
			type(R.id.trustPriceEditText, "100");
			opt.findViewById(R.id.confirm).performClick();
			alert();
			assertEquals("委托已经提交", alert());
			app.back();
			app.run(200);
		}
		menu(7);
		app.follow(TradeQueryActivity.class).findViewById(R.id.confirm).performClick();
		List<String> t = shows("转换");
		// Each side's name must be followed by 0.00 and 100.00 in the fund order list.
		assertEquals(Arrays.asList("转换", "0.00", "100.00"), t.subList(t.indexOf("转换"), t.indexOf("转换") + 3));
		assertEquals(Arrays.asList("赎回", "0.00", "100.00"), t.subList(t.indexOf("赎回"), t.indexOf("赎回") + 3));
	}

	/** The margin channel: the login screen's margin client sends PackType M at head byte 12 to <XyTrade>. */
	@Test
	public void marginClientSendsTheMarginPackType() throws Exception {
		// The server thread adds and the test thread reads, so a copy-on-write list is used.
		List<byte[]> heads = new CopyOnWriteArrayList<byte[]>();
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/xytrade", ex -> {
			byte[] req = ex.getRequestBody().readAllBytes();
			Blowfish bf = new Blowfish();
			bf.init(true, "012345678901234567890123".getBytes());
			// The first two bytes of the body are skipped and the rest decrypted with Blowfish set
			// up from the fixed key string.
			heads.add(bf.decryptBytes(Arrays.copyOfRange(req, 2, req.length)));
			// Replies 500 with no body; only the request matters here.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.start();
		try {
			// The static margin address is pointed at the local server, ending in ? so the
			// client's query goes to /xytrade.
			AppInfo.ADD_Trade_Margin = "http://127.0.0.1:" + server.getAddress().getPort() + "/xytrade?";
			TradeLoginActivity login = Robolectric.buildActivity(TradeLoginActivity.class).setup().get();
			// Called directly, so no screen is needed to start the request.
			AppInfo.tradeMarginTradeOper.askMarginLimit("880001", "111111", login);
			assertTrue(app.until(() -> !heads.isEmpty(), 5000));
			// Byte 12 of the decrypted head must be the PackType M.
			assertEquals("M", new String(heads.get(0), 12, 1));
			assertEquals("84", new String(heads.get(0), 48, 2));
		} finally {
			// Stops at once, also when an assertion fails.
			server.stop(0);
		}
	}
}
