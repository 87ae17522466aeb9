package tradeData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import netEngine.NetEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.Blowfish;

/** The rules of TradeOper's protocol: the 80-byte head, the session and its counter mode, the reply body and its table. */
@RunWith(RobolectricTestRunner.class)
public class TradeProtocolTest {
	private final TradeHead head = new TradeHead();

	@After
	public void tearDown() {
		head.clean();
	}

	private static String at(byte[] b, int offset, int len) {
		return new String(b, offset, len, StandardCharsets.UTF_8);
	}

	/** A reply head as the server sends it: the request's head with its own session and length. */
	private static byte[] reply(String transCode, String session, int packLen) {
		TradeHead server = new TradeHead();
		server.TransCode = transCode;
		server.PackLen = String.format("%04d", packLen);
		byte[] b = server.pack();
		System.arraycopy(session.getBytes(), 0, b, 58, 16);
		return b;
	}

	@Test
	public void headFieldsSitAtTheirOffsetsAndPagesAreCounted() {
		head.TransCode = "07";
		head.PackLen = "0037";
		head.setPecCount(1, 15);
		byte[] b = head.pack();
		assertEquals(80, b.length);
		assertEquals("SLUTF8|15|C|R|0|000000|07|*015|0|0000000000000000|0037", String.join("|", at(b, 0, 6), at(b, 7, 2), at(b, 10, 1),
				at(b, 12, 1), at(b, 14, 1), at(b, 16, 6), at(b, 48, 2), at(b, 51, 4), at(b, 56, 1), at(b, 58, 16), at(b, 75, 4)));
		head.setPecCount(3, 15);
		assertEquals("0003", at(head.pack(), 51, 4));
	}

	@Test
	public void firstReplySetsTheSessionAndAStarCountsRequests() {
		head.unpack(reply("39", "ABCDEFGHIJ*00000", 12), 0, null);
		assertEquals("0012", head.PackLen);
		assertEquals("39", head.TransCode);
		assertEquals("ABCDEFGHIJ*00001", at(head.pack(), 58, 16));
		assertEquals("ABCDEFGHIJ*00002", at(head.pack(), 58, 16));
		// areas and branches (98, 99) leave the session; a later plain session replaces it
		head.unpack(reply("98", "ZZZZZZZZZZZZZZZZ", 0), 0, null);
		assertEquals("ABCDEFGHIJ*00003", at(head.pack(), 58, 16));
		head.unpack(reply("07", "SESSION000000042", 0), 0, null);
		assertEquals("SESSION000000042", at(head.pack(), 58, 16));
	}

	@Test
	public void replyBodyGivesCodeMessageAndTitledTable() {
		TradeResultBodyPackBase body = new TradeResultBodyPackBase();
		body.unpack("0000\0登录成功\u0001资金账号\0沪A\0\u0001100001\0A100000001\0\u0001".getBytes(StandardCharsets.UTF_8), 0, null);
		assertEquals("0000", body.m_sResultCode);
		assertEquals("登录成功", body.m_sResultMsg);
		assertArrayEquals(new String[] { "资金账号", "沪A" }, body.m_sData[0]);
		assertArrayEquals(new String[] { "100001", "A100000001" }, body.m_sData[1]);

		body = new TradeResultBodyPackBase();
		body.unpack("0001\0交易密码错误\u0001".getBytes(StandardCharsets.UTF_8), 0, null);
		assertEquals(TradeResultBodyPackBase.FAILD_CODE, body.m_sResultCode);
		assertEquals("交易密码错误", body.m_sResultMsg);
		assertNull(body.m_sData);
	}

	/** A whole reply as TradeOper reads it: two bytes, then Blowfish of head and body, filled with zeros; PackLen cuts the body. */
	@Test
	public void encryptedReplyIsCutByPackLen() {
		byte[] body = "0000\0OK\u0001".getBytes(StandardCharsets.UTF_8);
		byte[] plain = Arrays.copyOf(reply("01", "ABCDEFGHIJKLMNOP", body.length), 80 + body.length);
		System.arraycopy(body, 0, plain, 80, body.length);
		Blowfish bf = new Blowfish();
		bf.init(true, "012345678901234567890123".getBytes());
		byte[] back = bf.decryptBytes(bf.encrypt(plain));
		head.unpack(back, 0, null);
		TradeResultBodyPackBase result = new TradeResultBodyPackBase();
		result.unpack(Arrays.copyOfRange(back, TradeOper.TRADE_HEAD_LEN, TradeOper.TRADE_HEAD_LEN + Integer.parseInt(head.PackLen)), 0, null);
		assertEquals("OK", result.m_sResultMsg);
		assertNull(result.m_sData);
	}

	/** The margin investor confirmation ends its last field with NUL before the record mark, as every other request does. */
	@Test
	public void marginConfirmEndsItsLastField() {
		new TradeOper(null, "http://127.0.0.1:9/").askMarginConfirm(6, "880001", "111111", null);
		byte[] sent = NetEngine.getInstance().ITEM.getSendData();
		NetEngine.getInstance().setNetEngineItem(null);
		Blowfish bf = new Blowfish();
		bf.init(true, "012345678901234567890123".getBytes());
		byte[] plain = bf.decryptBytes(Arrays.copyOfRange(sent, 2, sent.length));
		assertEquals("6\0" + "880001\0" + "111111\0\u0001", at(plain, 80, Integer.parseInt(at(plain, 75, 4))));
	}
}
