package testsupport;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import app.AppInfo;

import meldalix.control.ImageGrid;
import meldalix.tradeActivity.TradeLoginActivity;

import recordStore.RecordStoreManager;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import tradeData.TradeRecord;

/**
 * Logs in to the trade stand-in from the app's start: the launcher, home, home's 交易 icon and
 * the login screen, filled in with the account, the password and the captcha the screen shows.
 * Accounts of stubs/standin/trade.txt: customer no. 880001, password 111111.
 */
public class TradeLogin {
	private final String kept;
	public final AppRun app;

	public TradeLogin() throws Exception {
		this(null);
	}

	/** Starts the stand-ins and points the app at them, logged out of trading; with a picture folder, screens can be shown. */
	public TradeLogin(java.io.File pictures) throws Exception {
		app = new AppRun(pictures);
		// Read before anything else so stop can restore what the run found.
		kept = RecordStoreManager.getInstance().readRecord(RecordStoreManager.TRADE_SET);
		app.pointAtStandIns();
		app.register("13800000000");
		// Resetting both logins and the lock, and dropping the trade operators, keeps a previous
		// test's session from carrying over.
		AppInfo.hasLogin = AppInfo.hasMarginLogin = AppInfo.mTradeIsLocked = false;
		AppInfo.tradeOper = AppInfo.tradeMarginTradeOper = null;
		TradeRecord.getInstance().close();
	}

	/** From the launcher to the trade login screen. */
	public TradeLoginActivity open() throws Exception {
		app.launch();
		ImageGrid grid = app.follow(HomeViewActivity.class).findViewById(R.id.myImageGrid);
		// The tap point scales with the grid's size; for an 800 by 400 grid it is at (300, 100).
		app.touch(grid, grid.getWidth() * 3 / 8f, grid.getHeight() / 4f);
		return app.follow(TradeLoginActivity.class);
	}

	/** Fills in the login screen (the captcha once shown) and taps 登录. */
	public void submit(String account, String password) throws Exception {
		final Activity login = app.current();
		// The captcha field shows "----" until a code arrives; this waits up to 5000 ms for the
		// real code.
		app.until(() -> !"----".equals(((TextView) login.findViewById(R.id.checkCodeText)).getText().toString()), 5000);
		((EditText) login.findViewById(R.id.accEditText)).setText(account);
		((EditText) login.findViewById(R.id.pwdEditText)).setText(password);
		((EditText) login.findViewById(R.id.checkEditText)).setText(((TextView) login.findViewById(R.id.checkCodeText)).getText());
		// The captcha is copied from what the screen displays, so the check always matches.
		login.findViewById(R.id.confirm).performClick();
	}

	/** Logs in from the start and follows the app to the screen of the class. */
	public <T extends Activity> T login(String account, String password, Class<T> next) throws Exception {
		open();
		submit(account, password);
		return app.follow(next);
	}

	/** Ends the run and puts back the trade record the run found. */
	public void stop() {
		app.stop();
		// A run that found no record puts back an empty string.
		RecordStoreManager.getInstance().insertRecord(RecordStoreManager.TRADE_SET, kept == null ? "" : kept);
		AppInfo.hasLogin = AppInfo.hasMarginLogin = false;
		TradeRecord.getInstance().close();
	}
}
