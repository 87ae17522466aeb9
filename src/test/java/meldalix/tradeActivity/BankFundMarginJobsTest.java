package meldalix.tradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import solnevio.viewActivity.R;

import testsupport.AppRun;
import testsupport.TradeLogin;

/** Jobs T5-T8 (money, passwords, funds, margin) from the launcher, against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BankFundMarginJobsTest {
	private TradeLogin trade;
	private AppRun app;

	@Before
	public void setUp() throws Exception {
		trade = new TradeLogin();
		app = trade.app;
	}

	@After
	public void tearDown() {
		trade.stop();
	}

	/** Taps the row of the current screen's menu list. */
	private void menu(int row) throws Exception {
		shadowOf((ListView) app.current().findViewById(R.id.trademenu_catalog)).performItemClick(row);
		app.run(300);
	}

	private String alert() throws Exception {
		app.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		}, 5000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = String.valueOf(shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(100);
		return msg;
	}

	private void type(int id, String text) {
		((EditText) app.current().findViewById(id)).setText(text);
	}

	/** The balance the bank tab 银行余额 tells, with both passwords. */
	private String bankBalance(Trade2BankActivity bank) throws Exception {
		bank.OnAction(null, 1, 2);
		type(R.id.passwordEditText, "222222");
		type(R.id.bankPasswordEditText, "888888");
		bank.findViewById(R.id.confirm).performClick();
		return alert().replaceAll(".*余额：", "");
	}

	/** T5: bank to broker, the bank balance falls; the transfer shows in the records. */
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
		alert();
		assertTrue(alert().startsWith("转账请求已提交"));
		assertEquals(before.subtract(new BigDecimal(1000)) + "元", bankBalance(bank));
		bank.OnAction(null, 1, 3);
		bank.findViewById(R.id.confirm).performClick();
		app.follow(TradeQueryResultActivity.class);
		assertTrue(app.until(() -> app.texts().contains("银行转证券"), 5000));
		assertTrue(app.texts().contains("1000.00"));
	}

	/** T5: main fund account to the second one, then the sweep brings it back; each shows in the accounts. */
	@Test
	public void fundAccountTransferAndSweep() throws Exception {
		trade.login("880001", "111111", TradeHomeActivity.class);
		menu(11);
		TradeMoreBankActivity more = app.follow(TradeMoreBankActivity.class);
		TextView max = more.findViewById(R.id.totalPrice);
		BigDecimal before = new BigDecimal(max.getText().toString().replaceAll(".*：", ""));
		type(R.id.priceEditText, "100");
		type(R.id.passwordoutEditText, "222222");
		((CheckBox) more.findViewById(R.id.autoTransFund)).setChecked(false);
		more.findViewById(R.id.confirm).performClick();
		alert();
		assertEquals("资金划转成功，100001转入100009共100.00元", alert());
		assertTrue(app.until(() -> max.getText().toString().equals("最大可转：" + before.subtract(new BigDecimal(100))), 5000));
		more.OnAction(null, 1, 1);
		type(R.id.passwordEditText, "222222");
		more.findViewById(R.id.confirm).performClick();
		alert();
		assertTrue(alert().startsWith("资金归集完成"));
		more.OnAction(null, 1, 3);
		assertTrue(app.until(() -> app.texts().contains("张三辅100009"), 5000));
		List<String> texts = app.texts();
		assertEquals("0.00", texts.get(texts.indexOf("张三辅100009") + 6));
	}

	/** Changes a password on the tab of TradeModifyPwdActivity (0 trade, 1 fund); the old one is the trade password. */
	private String changePassword(int tab, String old, String neu) throws Exception {
		TradeModifyPwdActivity pwd = app.follow(TradeModifyPwdActivity.class);
		pwd.OnAction(null, 1, tab);
		type(R.id.oldPwdEditText, old);
		type(R.id.newPwdEditText, neu);
		type(R.id.confirmPwdEditText, neu);
		pwd.findViewById(R.id.confirm).performClick();
		return alert();
	}

	/** T5: new fund and trade passwords; the new trade password logs in next time, the fund one opens the bank. */
	@Test
	public void changedPasswordsWorkAtTheNextLogin() throws Exception {
		trade.login("880002", "123456", TradeHomeActivity.class);
		menu(16);
		assertEquals("资金密码修改成功", changePassword(1, "123456", "765432"));
		assertEquals("交易密码修改成功，请在下次登录时使用新密码", changePassword(0, "123456", "223344"));
		trade.login("880002", "223344", TradeHomeActivity.class);
		menu(10);
		Trade2BankActivity bank = app.follow(Trade2BankActivity.class);
		bank.OnAction(null, 1, 2);
		type(R.id.passwordEditText, "765432");
		type(R.id.bankPasswordEditText, "888888");
		bank.findViewById(R.id.confirm).performClick();
		assertTrue(alert().contains("余额"));
		app.back();
		app.run(200);
		menu(16);
		changePassword(0, "223344", "123456");
	}
}
