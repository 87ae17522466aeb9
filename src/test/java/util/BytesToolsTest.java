package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BytesToolsTest {

	/** Points carry their cursor as curPos (MinZipPoints) or nStartPos (KPoints). */
	public static class MinPoint { public int curPos; }
	public static class KPoint { public int nStartPos; }

	@Test
	public void numbersAreBigEndian() {
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, BytesTools.intToBytes(0x12345678));
		assertEquals(-2, BytesTools.bytesToInt(BytesTools.intToBytes(-2)));
		assertEquals((short) -300, BytesTools.bytesToShort(BytesTools.shortToBytes((short) -300)));
		byte[] b = { 9, 0, 0, 0, 1, 0, 0, 0, 2, 1, 2, 3, (byte) 0xff, (byte) 0xff, (byte) 0xfe };
		assertEquals((1L << 32) + 2, BytesTools.bytesToLong(b, 1));
		// Level-2 values: 3 bytes, signed.
		assertEquals(0x010203L, BytesTools.readLong(b, 9));
		assertEquals(-2L, BytesTools.readLong(b, 12));
		assertArrayEquals(new byte[] { 5, 1, 2, 3 },
				BytesTools.appendByte((byte) 5, BytesTools.appendByte(new byte[] { 1, 2 }, (byte) 3)));
	}

	@Test
	public void varintsReadAsFastEncodeUtilWritesThemAndMoveTheCursor() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(7);
		FastEncodeUtil.writeInt(out, 20261214);
		FastEncodeUtil.writeInt(out, -64);
		FastEncodeUtil.writeLong(out, 123456789012L);
		FastEncodeUtil.writeInt(out, 300);
		byte[] b = out.toByteArray();
		KPoint k = new KPoint();
		k.nStartPos = 1;
		assertEquals(20261214, BytesTools.readInt(b, k));
		assertEquals(-64, BytesTools.readInt(b, k));
		MinPoint m = new MinPoint();
		m.curPos = k.nStartPos;
		assertEquals(123456789012L, BytesTools.readLong(b, m));
		assertEquals((short) 300, BytesTools.readShort(b, m));
		assertEquals(b.length, m.curPos);
	}

	@Test
	public void tradeBodyHelpers() {
		assertEquals(7, BytesTools.findSubBytesPos("0000 ok\u0001a\u0001".getBytes(), new byte[] { 1 }));
		assertEquals(-1, BytesTools.findSubBytesPos("0000".getBytes(), new byte[] { 1 }));
		assertEquals("1200", BytesTools.StringToInt("1200.00"));
		assertEquals("300", BytesTools.StringToInt("300"));
	}
}
