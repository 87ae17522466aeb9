/*
 * Robolectric tests for the my-funds screens. Record "fundOptionTab" lists funds as
 * "code,name,market|" entries, and the tests check it after adding, dragging and deleting funds.
 * They also check that a menu item does nothing before the fund list arrives, and that the chart
 * screen's request pads a short code. setUp saves the record and tearDown writes it back, so the
 * machine's own funds survive the tests.
 */
package meldalix.fundActivity.myfund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.AppInfo;
import app.baseclass.Stock;

import java.io.File;
import java.nio.charset.StandardCharsets;

import meldalix.control.ListViewInterceptor;

import netEngine.NetEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recordStore.RecordStoreManager;

import solnevio.viewActivity.R;

@RunWith(RobolectricTestRunner.class)
public class MyFundScreensTest {
	private String kept;

	@Before
	public void setUp() {
		// The directory must exist before the record store is used.
		new File("/data/data/solnevio.viewActivity").mkdirs();
		AppInfo.loadingActiviyFlag = true;
		// kept is null when the record is absent, and tearDown then writes "".
		kept = RecordStoreManager.getInstance().readRecord("fundOptionTab");
	}

	/** Puts back the machine's my funds. */
	@After
	public void tearDown() {
		RecordStoreManager.getInstance().insertRecord("fundOptionTab", kept == null ? "" : kept);
	}

	private static Stock fund(String code, String name) {
		Stock s = new Stock();
		s.setStockCode(code);
		s.setStockName(name);
		// Market 1 gives the ",1" in each record entry.
		s.setMarketID((byte) 1);
		return s;
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event times are equal, and x stays at 20, so only y moves the touch.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, y, 0));
	}

	/** Adding, dragging and deleting my funds keep record fundOptionTab in order. */
	@Test
	public void managerKeepsTheRecordInOrder() {
		MyFundOptionActivity.myFunds.clear();
		MyFundOptionActivity.addMyFunds(fund("510050", "A"));
		MyFundOptionActivity.addMyFunds(fund("510300", "B"));
		// Adding a code already held returns false and adds no entry, so the record keeps two
		// funds.
		assertFalse(MyFundOptionActivity.addMyFunds(fund("510300", "B")));
		MyFundOptionActivity activity = Robolectric.buildActivity(MyFundOptionActivity.class).setup().get();
		ListViewInterceptor list = activity.findViewById(R.id.list);
		// Idling the main looper runs posted layout work, so rows 0 and 1 exist with real tops and
		// heights.
		shadowOf(Looper.getMainLooper()).idle();
		View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
		float y0 = row0.getTop() + row0.getHeight() / 2f, y1 = row1.getTop() + row1.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, y0);
		// Dragging from row 0's centre through the midpoint to row 1's centre swaps them. The
		// record then lists B before A.
		touch(list, MotionEvent.ACTION_MOVE, (y0 + y1) / 2);
		touch(list, MotionEvent.ACTION_MOVE, y1);
		touch(list, MotionEvent.ACTION_UP, y1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("510300,B,1|510050,A,1|", RecordStoreManager.getInstance().readRecord("fundOptionTab"));
		// Row 0 is now B, so deleting it leaves only A's entry.
		list.getChildAt(0).findViewById(R.id.del_text).performClick();
		assertEquals("510050,A,1|", RecordStoreManager.getInstance().readRecord("fundOptionTab"));
	}

	/** Before the NAV list has come, the 更多 menu's 加入基金 adds nothing and does not crash. */
	@Test
	public void addFundBeforeTheListCameDoesNothing() {
		MyFundOptionActivity.myFunds.clear();
		RecordStoreManager.getInstance().insertRecord("fundOptionTab", "");
		// Port 9 on loopback has nothing listening here, so the request fails and no list is ever
		// shown.
		AppInfo.ADD_QSFund = "http://127.0.0.1:9/"; // no server there: the list never comes
		Intent intent = new Intent().putExtra("indexID", 1).putExtra("fundtype", 0).putExtra("title", "开放式基金");
		MyFundListActivity list = Robolectric.buildActivity(MyFundListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Toolbar item 4 opens the 更多 popup. The loop walks first children down to its GridView,
		// and item 3 is 加入基金, which must leave the record empty.
		shadowOf((GridView) list.findViewById(R.id.GridView_toolbar)).performItemClick(4);
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		while (!(v instanceof GridView))
			v = ((ViewGroup) v).getChildAt(0);
		shadowOf((GridView) v).performItemClick(3);
		assertEquals("", RecordStoreManager.getInstance().readRecord("fundOptionTab"));
	}

	/** A fund code shorter than six characters is sent padded with spaces to six. */
	@Test
	public void shortFundCodeIsSentPaddedToSix() throws Exception {
		NetEngine.setNetEngineItem();
		AppInfo.ADD_HistoryNav = "http://127.0.0.1:9/"; // no server there: only the request is read
		Intent intent = new Intent().putExtra("stkCode", "L001").putExtra("stkMarketID", (byte) 10);
		Robolectric.buildActivity(MyFundChartActivity.class, intent).setup();
		// The request is built off the main thread. This polls up to 100 times, 20 ms apart (about
		// 2 s), idling the looper until ITEM is set.
		for (int i = 0; i < 100 && NetEngine.getInstance().ITEM == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// language 1, the code, market 10
		assertTrue(new String(NetEngine.getInstance().ITEM.getSendData(), StandardCharsets.ISO_8859_1).contains("\1  L001\n"));
	}
}
