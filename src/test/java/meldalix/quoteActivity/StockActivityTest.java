package meldalix.quoteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import meldalix.control.GTScrollLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solnevio.viewActivity.R;

import testsupport.LoopbackQuoteServer;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest {
	private LoopbackQuoteServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/**
	 * Opened on its price screen it asks for the stock's price; each other screen, when moved to,
	 * asks for its own data: candles, the minute chart, the ticks.
	 */
	@Test
	public void opensTheScreenAskedForAndRequestsItsData() throws Exception {
		server = new LoopbackQuoteServer(null);
		Intent intent = new Intent().putExtra("stkName", "浦发银行").putExtra("stkCode", "600000")
				.putExtra("stkMarketID", (byte) 1).putExtra("stkType", (byte) 2).putExtra("screenid", 2);
		StockActivity activity = Robolectric.buildActivity(StockActivity.class, intent).setup().get();
		GTScrollLayout pager = activity.findViewById(R.id.scrollview);
		assertEquals(2, pager.getCurScreen());
		assertTrue(LoopbackQuoteServer.await(() -> server.first(33) != null));
		assertEquals("600000", new String(server.first(33).body, 0, 6));

		int[][] screens = { { 1, 49 }, { 0, 48 }, { 3, 38 } };
		for (int[] s : screens) {
			pager.snapToScreen(s[0]);
			assertTrue(LoopbackQuoteServer.await(() -> server.first(s[1]) != null));
			assertEquals("600000", new String(server.first(s[1]).body, 0, 6));
		}
	}
}
