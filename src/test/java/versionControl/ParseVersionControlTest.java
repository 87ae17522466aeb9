/*
 * Feeds ParseVersionControl a hand-written version document. It checks how each element lands in
 * AppInfo, in the record store and in QuoteDataEng.
 */
package versionControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import netEngine.ReceiveData;

import recordStore.RecordStoreManager;

import talriria.QuoteDataEng;

import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ParseVersionControlTest {
	/** The version reply sets the addresses, the quote server in use, the update flag and the trading hours. */
	@Test
	public void versionReplyFillsAppInfo() throws Exception {
		AppRun app = new AppRun(null);
		try {
			app.pointAtStandIns();
			// The receiver ignores every callback; the test reads the results straight from the
			// static state.
			ParseVersionControl pv = new ParseVersionControl(new ReceiveData() {
				public void receiveData(byte[] data) {
				}

				public void error() {
				}

				public void timeOut() {
				}

				public void cancel() {
				}
			});
			// Waits for the parser's own thread to finish before the test parses the document
			// directly.
			pv.join();
			// Set to server two's second address, so the assertions show which quote entry is
			// chosen.
			AppInfo.ADD_Quote = "http://127.0.0.1:3/b2?";
			pv.parserStructDOM(("<control><Quote>one|http://127.0.0.1:1/a?|http://127.0.0.1:1/a2?,"
					+ "two|http://127.0.0.1:3/b?|http://127.0.0.1:3/b2?</Quote><Info>http://127.0.0.1:2/info</Info>"
					+ "<Headline>http://127.0.0.1:2/h?x=1</Headline><AuthLogin> http://127.0.0.1:2/auth </AuthLogin>"
					+ "<Update>3</Update><ConnectionType>net</ConnectionType><TradingHours><Market id=\"1\" firstopen=\"930\""
					+ " firstclose=\"1130\" midscale=\"1130\" secondopen=\"1300\" secondclose=\"1500\"/></TradingHours></control>")
					.getBytes("UTF-8"));
			// The entry that contains the current address is kept, and its first address becomes
			// the one in use.
			assertEquals("http://127.0.0.1:3/b?", AppInfo.ADD_Quote);
			// Stored as the address in use, then "||", then the whole Quote list.
			assertEquals("http://127.0.0.1:3/b?||one|http://127.0.0.1:1/a?|http://127.0.0.1:1/a2?,two|http://127.0.0.1:3/b?|http://127.0.0.1:3/b2?",
					RecordStoreManager.getInstance().readRecord("quoteaddTab"));
			// "?gtinf=" is appended to the Info address.
			assertEquals("http://127.0.0.1:2/info?gtinf=", AppInfo.ADD_Info);
			assertEquals("http://127.0.0.1:2/h?x=1", AppInfo.ADD_Headline);
			// The spaces around the AuthLogin address are trimmed.
			assertEquals("http://127.0.0.1:2/auth", AppInfo.ADD_LoginAuth);
			assertEquals("3", pv.updateFlag);
			// The ConnectionType "net" turns HTTP off.
			assertFalse(QuoteDataEng.isHttpConn);
			assertEquals(1, AppInfo.marketTimeVec.size());
			assertEquals(1500, AppInfo.marketTimeVec.get(0).secondClose);
		} finally {
			// isHttpConn is static, so it is restored here, even on failure, for the tests that
			// follow.
			QuoteDataEng.isHttpConn = true;
			app.stop();
		}
	}
}
