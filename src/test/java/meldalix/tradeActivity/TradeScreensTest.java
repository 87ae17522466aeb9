package meldalix.tradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.AppInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import meldalix.tradeActivity.margin.MarginQueryActivity;
import meldalix.tradeActivity.margin.MarginQueryResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solnevio.viewActivity.R;

import testsupport.LoopbackQuoteServer;

import tradeData.TradeOper;

import util.Blowfish;

/** The trade area's new screens, opened with the extras their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {
	private static final byte[] KEY = "012345678901234567890123".getBytes();
	private HttpServer server;
	/** Decrypted requests (head + body) the trade server got. */
	private final List<byte[]> requests = new CopyOnWriteArrayList<byte[]>();

	@Before
	public void setUp() throws Exception {
		new File("/data/data/solnevio.viewActivity").mkdirs();
		AppInfo.loadingActiviyFlag = true;
		AppInfo.mTradeIsLocked = false;
		// A trade server on loopback that answers every request "0000" with the message "OK".
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/trade", ex -> {
			byte[] req = ex.getRequestBody().readAllBytes();
			Blowfish bf = new Blowfish();
			bf.init(true, KEY);
			byte[] plain = bf.decryptBytes(Arrays.copyOfRange(req, 2, req.length));
			requests.add(plain);
			byte[] body = "0000\0OK\u0001".getBytes(StandardCharsets.UTF_8);
			byte[] head = Arrays.copyOf(plain, 80);
			System.arraycopy(String.format("%04d", body.length).getBytes(), 0, head, 75, 4);
			byte[] reply = new byte[80 + body.length];
			System.arraycopy(head, 0, reply, 0, 80);
			System.arraycopy(body, 0, reply, 80, body.length);
			byte[] enc = bf.encrypt(reply);
			byte[] out = new byte[enc.length + 2];
			out[0] = out[1] = '|';
			System.arraycopy(enc, 0, out, 2, enc.length);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static Intent account(Class<?> screen) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("userType", 5);
		intent.putExtra("userName", "100001");
		intent.putExtra("password", "111111");
		return intent;
	}

	/** Points the trade client at this test's server; screens take it in onCreate. */
	private void connectTradeOper() {
		AppInfo.tradeOper = new TradeOper(org.robolectric.RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort() + "/trade");
		AppInfo.tradeOper.setPackType("R");
	}

	/** The request's fields after the 80-byte head, split at NUL. */
	private static String[] fields(byte[] request) {
		return new String(request, 80, request.length - 80, StandardCharsets.UTF_8).split("\0");
	}

	/** Autosearch from the trade login goes on to the result screen with the last seven days. */
	@Test
	public void tradeQueryAutosearchStartsTheResultWithTheDefaultRange() {
		Intent intent = account(TradeQueryActivity.class);
		intent.putExtra("index", 1);
		intent.putExtra("autosearch", true);
		TradeQueryActivity activity = Robolectric.buildActivity(TradeQueryActivity.class, intent).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TradeQueryResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("index", -1));
		assertEquals("100001", next.getStringExtra("userName"));
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		assertEquals(f.format(new Date()), next.getStringExtra("to"));
		assertEquals(f.format(new Date(System.currentTimeMillis() - 7 * 86400000L)), next.getStringExtra("from"));
	}

	@Test
	public void marginQueryConfirmStartsTheMarginResult() {
		Intent intent = account(MarginQueryActivity.class);
		intent.putExtra("queryType", 15);
		MarginQueryActivity activity = Robolectric.buildActivity(MarginQueryActivity.class, intent).setup().get();
		assertEquals("已平仓合约查询", ((TextView) activity.findViewById(R.id.TitleText)).getText().toString());
		activity.findViewById(R.id.confirm).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MarginQueryResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(15, next.getIntExtra("queryType", -1));
		assertNotNull(next.getStringExtra("from"));
	}

	/** 确定 sends AskTokenStateSync (req 78) with the account, both token codes and the serial. */
	@Test
	public void tokenSyncSendsBothCodesAndTheSerial() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TradeTokenTimeSyncActivity.class);
		intent.putExtra("account", "100001");
		connectTradeOper();
		TradeTokenTimeSyncActivity activity = Robolectric.buildActivity(TradeTokenTimeSyncActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.currenttoken)).setText("123456");
		((EditText) activity.findViewById(R.id.nexttoken)).setText("654321");
		((EditText) activity.findViewById(R.id.tokenserialnumber)).setText("SN42");
		activity.findViewById(R.id.confirm).performClick();
		assertTrue(LoopbackQuoteServer.await(() -> !requests.isEmpty()));
		byte[] req = requests.get(0);
		assertEquals("78", new String(req, 48, 2));
		assertEquals(Arrays.asList("5", "100001", "", "123456", "654321", "SN42"),
				Arrays.asList(fields(req)).subList(0, 6));
	}
}
