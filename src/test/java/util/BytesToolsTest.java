/*
 * Pins how BytesTools reads signed three-byte values, varints and amount strings.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BytesToolsTest {

	/** Points carry their cursor as curPos (MinZipPoints). */
	public static class MinPoint { public int curPos; }

	@Test
	public void levelTwoValuesAreThreeBytesSigned() {
		// Reading from offset 1 takes fe 01 02; 0xfe0102 minus 2^24 gives -130814, so the top bit
		// is treated as the sign.
		assertEquals(0xfe0102L - 0x1000000L, BytesTools.readLong(new byte[] { 9, (byte) 0xfe, 1, 2 }, 1));
	}

	@Test
	public void varintsReadAsFastEncodeUtilWritesThemAndMoveTheCursor() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(7);
		FastEncodeUtil.writeLong(out, 123456789012L);
		byte[] b = out.toByteArray();
		MinPoint m = new MinPoint();
		m.curPos = 1;
		assertEquals(123456789012L, BytesTools.readLong(b, m));
		// The cursor must end just past the varint's last byte, having skipped the leading 7.
		assertEquals(b.length, m.curPos);
	}

	@Test
	public void tradeAmountsKeepTheirIntegerPart() {
		assertEquals("1200", BytesTools.StringToInt("1200.00"));
		assertEquals("300", BytesTools.StringToInt("300"));
	}
}
