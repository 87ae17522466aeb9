package talriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.baseclass.QuoteDataInterface;

import dataStructure.KData;
import dataStructure.MinZipData;
import dataStructure.OptionPriceData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import meldalix.control.KLine;
import meldalix.control.KLineIndex.BOLL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LoopbackQuoteServer;

import util.FastEncodeUtil;

/** The quote protocol's rules: frames both ways, the error reply, minute updates, K-line averages and bands. */
@RunWith(RobolectricTestRunner.class)
public class QuoteProtocolTest {
	private LoopbackQuoteServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/** CodeInfo's 33 bytes: code 6, name 24, decimals, market, type. */
	private static void codeInfo(DataOutputStream o, String code, String name) throws IOException {
		o.write(Arrays.copyOf(code.getBytes(), 6));
		o.write(Arrays.copyOf(name.getBytes("UTF-8"), 24));
		o.write(new byte[] { 2, 1, 2 });
	}

	/** A reply frame whose body after pack type and mark is gzipped, as the server may send it. */
	private static byte[] gzipReply(int type, short orderID, byte[] payload) throws IOException {
		byte[] plain = LoopbackQuoteServer.reply(type, orderID, payload);
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (GZIPOutputStream g = new GZIPOutputStream(z)) {
			g.write(plain, 6, plain.length - 6);
		}
		return ByteBuffer.allocate(6 + z.size()).putInt(z.size() + 1).put(plain[4]).put(plain[5]).put(z.toByteArray()).array();
	}

	static class Reply implements QuoteDataInterface {
		volatile Object data;
		volatile String error;

		public void dispatch(int id, Object p) {
			data = p;
		}

		public void errorReport(String s) {
			error = s;
		}
	}

	/**
	 * A ranking request goes out with its block, page and sort; its gzipped reply comes back to the
	 * order that asked; a request the server refuses gets the error reply (type 16) as its message.
	 */
	@Test
	public void requestsGoOutAndRepliesComeBackToTheirOrders() throws Exception {
		server = new LoopbackQuoteServer(f -> {
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream o = new DataOutputStream(b);
				if (f.type == 33) {
					o.write(0);
					o.write("代码不存在".getBytes("UTF-8"));
					return LoopbackQuoteServer.reply(16, f.orderID, b.toByteArray());
				}
				o.writeLong(1001);
				o.writeInt(123);
				o.writeShort(2);
				o.writeShort(0);
				o.writeShort(8);
				o.writeShort(1);
				codeInfo(o, "600000", "浦发银行");
				o.writeInt(1049);
				return gzipReply(40, f.orderID, b.toByteArray());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		Reply rank = new Reply(), price = new Reply();
		QuoteDataEng eng = QuoteDataEng.getInstance();
		eng.addRankOrder(1001, 15, (short) 15, (short) 34, (byte) 1, new short[] { 0, 8 }, rank, eng.getOrderID());
		eng.addSinglePrice("999999", (byte) 1, new short[] { 0, 8 }, price, eng.getOrderID());
		assertTrue(LoopbackQuoteServer.await(() -> rank.data != null && price.error != null));

		ByteBuffer body = ByteBuffer.wrap(server.first(40).body);
		assertEquals(1001, body.getLong());
		assertEquals(15, body.getInt());
		assertEquals(15, body.getShort());
		assertEquals(34, body.getShort());
		assertEquals(1, body.get());
		assertEquals(2, body.getShort());
		OptionPriceData list = (OptionPriceData) rank.data;
		assertEquals(123, list.totalsize);
		assertEquals("浦发银行", list.m_Price[0].m_codeInfo.m_sName);
		assertEquals(1049, list.m_Price[0].m_nCur);
		assertEquals("代码不存在", price.error);
	}

	private static byte[] minutes(boolean full, int start, int[][] points) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		if (full) {
			codeInfo(o, "600000", "浦发银行");
			o.writeInt(1000);
		}
		o.writeLong(0);
		o.writeLong(0);
		o.writeShort(start);
		o.writeShort(points.length);
		o.write(new byte[] { 2, 1, 3 });
		for (int[] p : points) {
			FastEncodeUtil.writeInt(o, p[0]);
			FastEncodeUtil.writeLong(o, p[1]);
		}
		return b.toByteArray();
	}

	/** A minute update (pack type 2) rewrites the day from its start index, its points as deltas after the first. */
	@Test
	public void minuteUpdatesContinueTheDay() throws Exception {
		MinZipData day = new MinZipData();
		day.setPackType((byte) 1);
		day.unpack(minutes(true, 0, new int[][] { { 1000, 10 }, { 5, 2 }, { -3, 1 } }), 0, null);
		assertEquals(10.02f, day.minPoints[2].m_nPrice, 0.001f);
		day.setPackType((byte) 2);
		day.unpack(minutes(false, 2, new int[][] { { 1001, 4 }, { 4, 3 } }), 0, null);
		assertEquals(4, day.minPointsLen);
		assertEquals(10.05f, day.minPoints[1].m_nPrice, 0.001f);
		assertEquals(10.01f, day.minPoints[2].m_nPrice, 0.001f);
		assertEquals(10.05f, day.minPoints[3].m_nPrice, 0.001f);
		assertEquals(7, day.minPoints[3].m_nVol);
	}

	/** A minute update that starts past the held points fills the gap and keeps its own points. */
	@Test
	public void minuteUpdateAfterAGapKeepsItsPoints() throws Exception {
		MinZipData day = new MinZipData();
		day.setPackType((byte) 1);
		day.unpack(minutes(true, 0, new int[][] { { 1000, 10 }, { 5, 2 } }), 0, null);
		day.setPackType((byte) 2);
		day.unpack(minutes(false, 4, new int[][] { { 1010, 4 }, { 2, 1 } }), 0, null);
		assertEquals(6, day.minPointsLen);
		assertEquals(10.10f, day.minPoints[4].m_nPrice, 0.001f);
		assertEquals(10.12f, day.minPoints[5].m_nPrice, 0.001f);
		assertEquals(5, day.minPoints[5].m_nVol);
	}

	/** The minutes of a gap repeat the last held point without volume; that point keeps its own. */
	@Test
	public void minuteGapLeavesTheLastHeldPointAlone() throws Exception {
		MinZipData day = new MinZipData();
		day.setPackType((byte) 1);
		day.unpack(minutes(true, 0, new int[][] { { 1000, 10 }, { 5, 2 } }), 0, null);
		day.setPackType((byte) 2);
		day.unpack(minutes(false, 4, new int[][] { { 1010, 4 } }), 0, null);
		assertEquals(12, day.minPoints[1].m_nVol);
		for (int i = 2; i < 4; i++) {
			assertEquals(10.05f, day.minPoints[i].m_nPrice, 0.001f);
			assertEquals(0, day.minPoints[i].m_nVol);
		}
	}

	/** A K-line page with no additional points (count byte 0) still gets its moving averages. */
	@Test
	public void kLineWithoutAdditionalPointsHasAverages() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		codeInfo(o, "600000", "浦发银行");
		o.write(new byte[] { 33, 1, 5 });
		o.writeShort(5);
		for (int i = 0; i < 5; i++)
			FastEncodeUtil.writeInt(o, i == 0 ? 1000 : 10);
		o.write(0);
		KData k = new KData();
		k.setPackType((byte) 1);
		k.unpack(b.toByteArray(), 0, null);
		assertEquals(1020, k.m_KPoints[4].m_nAvg5);
	}

	/**
	 * Candles closing 10.00, 10.10, ... 12.90 (five more before the page as additional points):
	 * 5-day average of the last, and the Bollinger bands (26 days, 2 deviations) drawn over them.
	 */
	@Test
	public void kLineAveragesAndBandsOnAKnownSeries() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		codeInfo(o, "600000", "浦发银行");
		o.write(new byte[] { 33, 2, 1, 5 });
		o.writeShort(30);
		for (int i = 0; i < 30; i++) {
			FastEncodeUtil.writeInt(o, i == 0 ? 1796886000 : 86400);
			FastEncodeUtil.writeInt(o, i == 0 ? 1000 : 10);
		}
		o.write(new byte[] { 1, 5, 5 });
		FastEncodeUtil.writeInt(o, 950);
		for (int i = 1; i < 5; i++)
			FastEncodeUtil.writeInt(o, 10);
		KData k = new KData();
		k.setPackType((byte) 1);
		k.unpack(b.toByteArray(), 0, null);
		int n = k.m_KPoints.length;
		assertEquals(35, n);
		assertEquals((1290 + 1280 + 1270 + 1260 + 1250) / 5, k.m_KPoints[n - 1].m_nAvg5);

		KLine chart = new KLine(RuntimeEnvironment.getApplication(), null);
		chart.setData(k);
		BOLL boll = new BOLL(chart);
		boll.setData();
		double mid = 0, dev = 0;
		for (int i = n - 26; i < n; i++)
			mid += k.m_KPoints[i].m_nCur / 26.0;
		for (int i = n - 26; i < n; i++)
			dev += Math.pow(k.m_KPoints[i].m_nCur - mid, 2) / 25;
		String[] info = boll.getBOLLInfo(n - 1);
		assertEquals(String.format("%.2f", mid / 100), info[0]);
		assertEquals(String.format("%.2f", (mid + 2 * Math.sqrt(dev)) / 100), info[1]);
		assertEquals(String.format("%.2f", (mid - 2 * Math.sqrt(dev)) / 100), info[2]);
	}
}
