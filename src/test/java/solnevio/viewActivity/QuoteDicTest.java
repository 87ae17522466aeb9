package solnevio.viewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackQuoteServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteDicTest {
	private LoopbackQuoteServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/** The thread asks for the code list with its version and keeps and saves a newer one. */
	@Test
	public void takesAndSavesTheServersNewerList() throws Exception {
		final byte[] newer = StockLookUpActivityTest.dictionary("20270101",
				new String[][] { { "300750", "NDSD", "2", "NDSD" } });
		server = new LoopbackQuoteServer(f -> f.type == 1 ? LoopbackQuoteServer.reply(1, f.orderID, newer) : null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File saved = new File(activity.getFilesDir(), QuoteDic.FILE_NAME);
		saved.delete();
		new QuoteDic(activity).start();
		assertTrue(LoopbackQuoteServer.await(() -> saved.exists() && QuoteDic.search("ND", 5).size() == 1));
		assertEquals("300750", QuoteDic.search("300", 5).elementAt(0).getStockCode());
		assertEquals(newer.length, saved.length());
		// Started again, it loads the saved copy and asks with that copy's version.
		new QuoteDic(activity).start();
		assertTrue(LoopbackQuoteServer.await(() -> server.frames.stream().filter(f -> f.type == 1).count() == 2));
		LoopbackQuoteServer.Frame second = server.frames.stream().filter(f -> f.type == 1).skip(1).findFirst().get();
		assertEquals("20270101", new String(second.body, 2, 8));
	}
}
