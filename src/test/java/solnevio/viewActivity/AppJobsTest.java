/*
 * Drives the app under Robolectric from launch through start-up, login, home and its screens,
 * against servers on loopback. Each test gets a fresh AppRun helper in setUp, which launches the
 * first activity, follows started activities, taps page links and polls conditions. System
 * properties steer the loopback server's replies (standin.update, standin.authAction). tearDown
 * clears them and restores the auto data time so later tests are unaffected. Outcomes are read
 * from static AppInfo fields and from RecordStoreManager records, which persist between launches
 * within a test.
 */
package solnevio.viewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import app.AppInfo;

import meldalix.control.ImageGrid;
import meldalix.control.IndexDataBox;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.infoActivity.GTinformationActivity;
import meldalix.quoteActivity.StockActivity;

import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import netEngine.NetEngine;

import recordStore.RecordStoreManager;

import testsupport.AppRun;

import util.StringTools;
import util.Util;

/** The app's start and home screens, each from the launcher activity, against the stand-in servers on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppJobsTest {
	/**
	 * Rebuilt before every test, so no activity, page or intent record carries over from a
	 * previous test.
	 */
	private AppRun app;

	@Before
	public void setUp() throws Exception {
		app = new AppRun(null);
		app.pointAtStandIns();
		// The same number that registrationAndActivationLeadHome later expects to find stored in
		// mobileTab.
		app.register("13800000000");
		// Empty user id and user type, so no test starts with a known user or a stored auth
		// action; tests that need a user insert 1234567 themselves.
		RecordStoreManager.getInstance().insertRecord("useridTab", "");
		RecordStoreManager.getInstance().insertRecord("userTypeTab", "");
	}

	@After
	public void tearDown() {
		// Stop the app before clearing the properties, so nothing still running reads a half-reset
		// server setup.
		app.stop();
		System.clearProperty("standin.update");
		System.clearProperty("standin.authAction");
		// Restores 15 after failedOrTimedOutVersionCheckOpensSettings lowers it to 1; the
		// systemTab rows written there also end in 15.
		NetEngine.getInstance().setAutoDataTime(15);
	}

	private static String record(String name) {
		return RecordStoreManager.getInstance().readRecord(name);
	}

	/** Splash, version check, login auth of a known user, home; on a wifi-only device. */
	@Test
	public void startChecksVersionAndLogsInToHome() throws Exception {
		// With this id stored, AppInfo.userid is expected to equal it once login auth completes.
		RecordStoreManager.getInstance().insertRecord("useridTab", "1234567");
		// Clearing the mobile network info leaves a device that has only wifi.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(app.launch() instanceof WaitingActivity);
		app.follow(HomeViewActivity.class);
		assertTrue(AppInfo.ADD_LoginAuth.startsWith("http://127.0.0.1:8889/"));
		assertEquals("1234567", AppInfo.userid);
		assertTrue(AppInfo.SessionID.length() > 0);
	}

	/** A version check that fails, or that gets no reply in time, opens the settings screen. */
	@Test
	public void failedOrTimedOutVersionCheckOpensSettings() throws Exception {
		RecordStoreManager.getInstance().insertRecord("systemTab", "0|1|http://127.0.0.2:8088/v2cnservice?|1|0|15|");
		app.launch();
		app.follow(SystemSetActivity.class);

		// A short wait so the silent server below times out quickly instead of holding the test.
		NetEngine.getInstance().setAutoDataTime(1);
		try (ServerSocket silent = new ServerSocket()) {
			silent.bind(new InetSocketAddress("127.0.0.3", 8889));
			RecordStoreManager.getInstance().insertRecord("systemTab", "0|1|http://127.0.0.3:8088/v2cnservice?|1|0|15|");
			app.launch();
			app.follow(SystemSetActivity.class);
		}
	}

	/** The login-auth reply's action picks the next screen. */
	@Test
	public void loginAuthActionRoutes() throws Exception {
		RecordStoreManager.getInstance().insertRecord("useridTab", "1234567");
		// A page action with the trailing userid flag; the expected url below has &userid=1234567
		// appended to the given address.
		System.setProperty("standin.authAction", "goto::page::http://127.0.0.1:8889/service?a=1::userid");
		app.launch();
		GTLoginAuthActivity page = app.follow(GTLoginAuthActivity.class);
		assertEquals("http://127.0.0.1:8889/service?a=1&userid=1234567", page.getIntent().getStringExtra("url"));

		// reinit is stored in userTypeTab and the quote address is reset to the first entry of
		// ADD_Quotes.
		System.setProperty("standin.authAction", "goto::reinit::1");
		app.launch();
		app.follow(HomeViewActivity.class);
		assertEquals("goto::reinit::1", record("userTypeTab"));
		assertEquals(AppInfo.ADD_Quotes[0][2], AppInfo.ADD_Quote);

		// a stored goto::reinit::1 asks for login auth at once, with Level-2 quotes
		System.setProperty("standin.authAction", "goto::error::refused");
		app.launch();
		app.follow(HomeViewActivity.class);
		assertTrue(AppInfo.Level2Flag);
	}

	/** The update prompt: confirm opens the download address, cancel goes on, exit quits. */
	@Test
	public void updatePromptConfirmCancelExit() throws Exception {
		RecordStoreManager.getInstance().insertRecord("useridTab", "1234567");
		// Update mode 2 shows a prompt with confirm and cancel; mode 3, set further down, shows
		// one whose cancel reads 退出 and quits.
		System.setProperty("standin.update", "2");
		app.launch();
		UpdateAppActivity prompt = app.follow(UpdateAppActivity.class);
		// The notice is fetched from the same reply the app reads, so the test does not fix its
		// text.
		String notice = Util.getLeaf(fetch("http://127.0.0.1:8889/v2authctrl"), "UpdateMsg");
		assertTrue(app.texts().contains(notice));
		prompt.findViewById(R.id.confirm).performClick();
		// Lets queued work run so the view intent is recorded before it is checked.
		app.run(200);
		// app.outside holds the intents that leave the app, here the browser view of the download
		// address.
		assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
		assertTrue(app.outside.get(0).getDataString().startsWith("http://127.0.0.1:8889/update?"));
		assertTrue(prompt.isFinishing());

		app.launch();
		app.follow(UpdateAppActivity.class).findViewById(R.id.cancle).performClick();
		app.follow(HomeViewActivity.class);

		System.setProperty("standin.update", "3");
		app.launch();
		prompt = app.follow(UpdateAppActivity.class);
		assertTrue(app.texts().contains("退出"));
		prompt.findViewById(R.id.cancle).performClick();
		assertTrue(prompt.isFinishing());
		// Quitting starts no other activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** With no mobile number stored, registration and activation, then home. */
	@Test
	public void registrationAndActivationLeadHome() throws Exception {
		// Empty mobile number and certificate send start-up into registration rather than straight
		// to home.
		RecordStoreManager.getInstance().insertRecord("mobileTab", "");
		RecordStoreManager.getInstance().insertRecord("certificateTab", "");
		app.launch();
		app.follow(GTLoginAuthActivity.class);
		// The activation link appears only once the registration page has loaded, so poll for up
		// to 5000 ms.
		app.until(() -> app.link("goto::active::") != null, 5000);
		app.tap(app.link("goto::active::"));
		app.follow(HomeViewActivity.class);
		assertEquals("注册激活成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000000", record("mobileTab"));
		assertTrue(record("certificateTab").length() > 0);
	}

	/** Home: web tabs, ticker, index box, icon grid, About, quit. */
	@Test
	public void homeScreen() throws Exception {
		app.launch();
		HomeViewActivity home = app.follow(HomeViewActivity.class);
		// The home title comes from the server's madeng reply, read directly so the test need not
		// hard-code it.
		String title = Util.getLeaf(fetch("http://127.0.0.1:8889/madeng"), "title");
		assertTrue(app.until(() -> String.join("|", app.texts()).contains(title), 5000));
		IndexDataBox box = home.findViewById(R.id.myIndexDataBox);
		// The index box shows "--  --" until data arrives; its disappearance means data has been
		// drawn.
		assertTrue(app.until(() -> !app.texts().contains("--  --"), 5000));
		assertTrue(app.pages.containsKey(AppInfo.ADD_Headline + AppInfo.getKeyInfo("&")));
		// The second tab switches the web view to the MyFeed page.
		app.touch(home.findViewById(R.id.table2), 1, 1);
		app.run(200);
		assertTrue(app.pages.containsKey(AppInfo.ADD_MyFeed + AppInfo.getKeyInfo("&")));

		ImageGrid grid = home.findViewById(R.id.myImageGrid);
		List<String> areas = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			// Centre of each cell in a 4-by-2 grid; for i = 5 that is column 1, row 1, at x = 1.5
			// * width / 4, y = 1.5 * height / 2.
			app.touch(grid, (i % 4 + 0.5f) * grid.getWidth() / 4, (i / 4 + 0.5f) * grid.getHeight() / 2);
			areas.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals("[meldalix.infoActivity.GTinformationActivity, meldalix.tradeActivity.TradeLoginActivity,"
				+ " meldalix.quoteActivity.StocksListActivity, meldalix.quoteActivity.DataAnalysisActivity,"
				+ " meldalix.fundActivity.myfund.MyFundMainActivity, meldalix.infoActivity.GTinformationActivity,"
				+ " meldalix.infoActivity.GTinformationActivity, .SystemSetActivity]", areas.toString());
		// The right quarter of the index box opens the second index, code 399001.
		app.touch(box, box.getWidth() * 0.75f, 5);
		Intent sz = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("399001", sz.getStringExtra("stkCode"));

		app.touch(home.findViewById(R.id.TitleLogo), 1, 1);
		GTLoginAuthActivity about = app.follow(GTLoginAuthActivity.class);
		assertTrue(about.getIntent().getStringExtra("url").startsWith("http://127.0.0.1:8889/about?"));
		app.back();
		// Back returns to the same home instance, not a new one.
		assertEquals(home, app.follow(HomeViewActivity.class));

		// Back on home opens the quit confirmation instead of finishing at once.
		app.back();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(app.texts().contains("你确定要退出吗?"));
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(100);
		assertTrue(home.isFinishing());
	}

	/** Settings choose the quote server, colours, font size and lock time; the next start uses them. */
	@Test
	public void settingsWriteSystemTabForTheNextStart() throws Exception {
		app.launch();
		HomeViewActivity home = app.follow(HomeViewActivity.class);
		ImageGrid grid = home.findViewById(R.id.myImageGrid);
		// 7/8 of the width and 3/4 of the height is the centre of the eighth cell, which opens
		// settings.
		app.touch(grid, grid.getWidth() * 7 / 8f, grid.getHeight() * 3 / 4f);
		SystemSetActivity set = app.follow(SystemSetActivity.class);
		ListView list = set.findViewById(R.id.viewSet_catalog);
		// Item 0 picks the quote server; choice 1 is expected to become app.quoteUrl in field 2.
		shadowOf(list).performItemClick(0);
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
		shadowOf(list).performItemClick(1); // 涨跌颜色: 绿涨红跌
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
		shadowOf(list).performItemClick(2); // 字体大小: 大
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		// Read after choosing large, so it can be compared with the value restored on the next
		// start.
		int large = AppInfo.FONT_SIZE_MEDIUM_480x800;
		// Item 4 is the lock time, edited in a dialog and confirmed with its positive button.
		shadowOf(list).performItemClick(4);
		AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) lock.findViewById(R.id.lock_time)).setText("5");
		lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(100);
		// Field 4 is not checked; fields 0, 1, 3 and 5 hold the choices made above.
		String[] st = StringTools.split(record("systemTab"), "|");
		assertEquals("1", st[0]);
		assertEquals("0", st[1]);
		assertEquals(app.quoteUrl, st[2]);
		assertEquals("1", st[3]);
		assertEquals("5", st[5]);

		// Clear the in-memory settings so anything seen after relaunch can only come from
		// systemTab.
		AppInfo.ADD_Quote = "";
		AppInfo.mTradeIntLockTime = -1;
		AppInfo.styleColor = 0;
		AppInfo.initFontSize(1);
		app.launch();
		app.follow(HomeViewActivity.class);
		assertEquals(app.quoteUrl, AppInfo.ADD_Quote);
		assertEquals(5, AppInfo.mTradeIntLockTime);
		assertEquals(1, AppInfo.styleColor);
		assertEquals(large, AppInfo.FONT_SIZE_MEDIUM_480x800);
	}

	/** The info browser opens a news page, and its quote link opens the stock. */
	@Test
	public void infoBrowserFollowsLinksAndQuoteVerbs() throws Exception {
		app.launch();
		HomeViewActivity home = app.follow(HomeViewActivity.class);
		ImageGrid grid = home.findViewById(R.id.myImageGrid);
		// The centre of the first cell, which opens the info browser.
		app.touch(grid, grid.getWidth() / 8f, grid.getHeight() / 4f);
		GTinformationActivity info = app.follow(GTinformationActivity.class);
		info.showAlertDialog("1"); // an alert closed with the back key lets the next one show
		ShadowDialog.getLatestDialog().onBackPressed();
		app.run(100);
		info.showAlertDialog("2");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(app.until(() -> app.link("http://127.0.0.1:8889/news?") != null, 5000));
		app.tap(app.link("http://127.0.0.1:8889/news?"));
		assertTrue(app.until(() -> app.link("goto::quote::kline") != null, 5000));
		String verb = app.link("goto::quote::kline");
		app.tap(verb);
		StockActivity stock = app.follow(StockActivity.class);
		// The second comma-separated field of the quote link is the stock code passed to the stock
		// screen.
		assertEquals(StringTools.split(verb, ",")[1], stock.getIntent().getStringExtra("stkCode"));

		// a page link asking for the user id gets it for the app's own server, not for another host
		WebView w = info.findViewById(R.id.infoWebkit);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "goto::page::http://127.0.0.1:8889/news?a=1::userid");
		assertEquals("http://127.0.0.1:8889/news?a=1&userid=" + AppInfo.userid, shadowOf(w).getLastLoadedUrl());
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "goto::page::http://127.0.0.2:8889/news?a=1::userid");
		assertEquals("http://127.0.0.2:8889/news?a=1", shadowOf(w).getLastLoadedUrl());
	}

	/**
	 * Reads the whole reply as UTF-8, giving the same text the app shows so assertions can match
	 * it.
	 */
	private static String fetch(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}
}
