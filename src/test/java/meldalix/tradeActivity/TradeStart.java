/*
 * Walks one trade run from the launcher and calls app.show after each step, so every screen is
 * printed and saved in the directory given to TradeLogin. It asserts nothing and uses fixed
 * app.run pauses, so it records the screens rather than checking them. step, buy and back move
 * between the menu and its screens in order: a buy at the ask, an open buy below it, the
 * positions, the orders, and the cancel of the open order.
 */
package meldalix.tradeActivity;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import solnevio.viewActivity.R;

import testsupport.AppRun;
import testsupport.TradeLogin;

/**
 * The trade start (README, "Android app: trade"): from the launcher, home's 交易 icon, the login of
 * customer 880001 (password 111111, the captcha shown), a buy of 100 浦发银行 at the book, a buy of
 * 200 three percent below it that stays open, the positions, the orders and the cancel of the open
 * order; each screen printed and saved under target/trade/. Not a test: surefire runs it only when
 * named (-Dtest=TradeStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradeStart {
	private AppRun app;

	@Test
	public void start() throws Exception {
		// Output goes under the buildDir system property, or target by default, in a trade folder.
		TradeLogin trade = new TradeLogin(new File(System.getProperty("buildDir", "target"), "trade"));
		app = trade.app;
		try {
			trade.open();
			trade.submit("880001", "111111");
			app.show();
			app.follow(TradeHomeActivity.class);
			app.run(300);
			app.show();
			// Both dialogs are answered with 确定 before the menu is used.
			for (int i = 0; i < 2; i++) { // the announcement and the risk notice of the login reply
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				app.run(500);
				app.show();
			}
			step(0);
			buy(null, "100");
			step(0);
			// 0.97 of the ask keeps this order open, so the cancel later has a row.
			buy(0.97, "200");
			step(6);
			back();
			step(3);
			app.current().findViewById(R.id.confirm).performClick();
			app.follow(TradeQueryResultActivity.class);
			app.run(1500);
			app.show();
			// Two backs: from the orders result to its form, then to the menu.
			back();
			back();
			step(2);
			((TradeQueryResultActivity) app.current()).OnAction(null, 2, 0); // a tap on the first row
			app.run(300);
			app.show();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			app.run(1500);
			app.show();
		} finally {
			// Stopped in finally, so the session ends even when a step throws.
			trade.stop();
		}
	}

	/** Taps the trade menu's row and shows the screen it opens. */
	private void step(int row) throws Exception {
		// Follows the home first so that the menu list exists before the row is clicked.
		app.follow(TradeHomeActivity.class);
		shadowOf((ListView) app.current().findViewById(R.id.trademenu_catalog)).performItemClick(row);
		app.run(1500);
		app.show();
	}

	private void back() throws Exception {
		app.back();
		app.run(300);
	}

	/** On the buy screen: the code, the price (the ask, or a part of it), the count, 确定 and the confirm dialog's 确定. */
	private void buy(Double part, String count) throws Exception {
		((EditText) app.current().findViewById(R.id.codeEditText)).setText("600000");
		EditText price = app.current().findViewById(R.id.trustPriceEditText);
		// Waits up to 5 s for the quote; the result is ignored, so the run goes on either way.
		app.until(() -> ((TextView) app.current().findViewById(R.id.buyCountTextView)).length() > 0, 5000);
		// With a null part the price keeps the ask the screen filled in.
		if (part != null)
			price.setText(String.format("%.2f", Double.parseDouble(price.getText().toString()) * part));
		((EditText) app.current().findViewById(R.id.trustCountEditText)).setText(count);
		app.show();
		app.current().findViewById(R.id.confirm).performClick();
		app.run(300);
		app.show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(1500);
		app.show();
		// Returns to the menu for the next step.
		back();
	}
}
