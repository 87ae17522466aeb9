/*
 * Checks QuoteDic's saved dictionary against a loopback quote server that answers only type-1
 * frames: the first with a list of one record, later ones with an empty list of the same version.
 * The first QuoteDic writes the reply to its file. The second one loads that file, asks with its
 * version and, given no records back, keeps both the file and the searchable data.
 */
package solnevio.viewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.baseclass.QuoteDataInterface;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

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

	/**
	 * The list the server sends is saved; the next start loads that copy and asks with its
	 * version, and a reply with no records (that version is current) keeps it.
	 */
	@Test
	public void savesTheServersListAndKeepsItWhileCurrent() throws Exception {
		final byte[] newer = StockLookUpActivityTest.dictionary("20270101",
				new String[][] { { "300750", "NDSD", "2", "NDSD" } });
		final byte[] current = StockLookUpActivityTest.dictionary("20270101", new String[0][]);
		// server.first(1) == f compares by identity, so only the very first type-1 frame gets the
		// list with the record.
		server = new LoopbackQuoteServer(f -> f.type == 1
				? LoopbackQuoteServer.reply(1, f.orderID, server.first(1) == f ? newer : current) : null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File saved = new File(activity.getFilesDir(), QuoteDic.FILE_NAME);
		// Deleted first so the first start has no copy and must take the server's whole list.
		saved.delete();
		new QuoteDic(activity).start();
		assertTrue(LoopbackQuoteServer.await(() -> saved.length() == newer.length));

		final AtomicBoolean answered = new AtomicBoolean();
		QuoteDic again = new QuoteDic(activity);
		again.setLitener(new QuoteDataInterface() {
			public void dispatch(int id, Object p) {
				answered.set(true);
			}

			public void errorReport(String str) {
			}
		});
		again.start();
		assertTrue(LoopbackQuoteServer.await(answered::get));
		LoopbackQuoteServer.Frame second = server.frames.stream().filter(f -> f.type == 1).skip(1).findFirst().get();
		// Past the body's first two bytes, the next eight must be the version of the saved copy.
		assertEquals("20270101", new String(second.body, 2, 8));
		// "ND" matches the NDSD pinyin of 300750, found only if the empty reply left the loaded
		// dictionary in place.
		assertEquals("300750", QuoteDic.search("ND", 5).elementAt(0).getStockCode());
		assertEquals(newer.length, saved.length());
	}
}
