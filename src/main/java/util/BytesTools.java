/*
 * Builds and reads byte arrays for the packet code: appending and slicing, fixed-width big-endian
 * numbers and a 7-bit varint. The varint cursor lives in a public field of a caller's object and
 * is moved by reflection. Every reader indexes the array directly, so a position past the end
 * throws ArrayIndexOutOfBoundsException.
 */
package util;

import java.lang.reflect.Field;

/**
 * 字节数组工具类: numbers are big-endian, as the requests written with DataOutputStream.
 */
public class BytesTools {

	/** 在数组后追加一个字节 */
	public static byte[] appendByte(byte[] b, byte a) {
		return appendBytes(b, new byte[] { a });
	}

	/** 在数组前插入一个字节 */
	public static byte[] appendByte(byte a, byte[] b) {
		return appendBytes(new byte[] { a }, b);
	}

	/** 连接两个数组 (null counts as empty: callers start from a null array) */
	public static byte[] appendBytes(byte[] a, byte[] b) {
		if (a == null)
			a = new byte[0];
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static byte[] subBytes(byte[] b, int start, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, start, r, 0, len);
		return r;
	}

	/** Index of the first place where sub stands in b, or -1. */
	public static int findSubBytesPos(byte[] b, byte[] sub) {
		// The bound stops a match from running past b's end. An empty sub matches at 0.
		for (int i = 0; i + sub.length <= b.length; i++) {
			int j = 0;
			while (j < sub.length && b[i + j] == sub[j])
				j++;
			if (j == sub.length)
				return i;
		}
		return -1;
	}

	public static byte readByte(byte[] b, int pos) {
		return b[pos];
	}

	public static short bytesToShort(byte[] b) {
		return bytesToShort(b, 0);
	}

	public static short bytesToShort(byte[] b, int pos) {
		// The high byte keeps its sign and the low one is masked, e.g. {0x01, 0x02} gives 258 and
		// {0xFF, 0xFE} gives -2.
		return (short) ((b[pos] << 8) | (b[pos + 1] & 0xff));
	}

	public static int bytesToInt(byte[] b) {
		return bytesToInt(b, 0);
	}

	public static int bytesToInt(byte[] b, int pos) {
		return (int) bytesToNumber(b, pos, 4);
	}

	public static long bytesToLong(byte[] b, int pos) {
		return bytesToNumber(b, pos, 8);
	}

	/** A signed 3-byte value; the caller moves its position on by 3. */
	public static long readLong(byte[] b, int pos) {
		return bytesToNumber(b, pos, 3);
	}

	private static long bytesToNumber(byte[] b, int pos, int len) {
		// Starting from the signed first byte sign-extends the whole value, e.g. 3 bytes {0xFF,
		// 0xFF, 0xFE} give -2 and {0x00, 0x01, 0x00} give 256.
		long v = b[pos];
		for (int i = 1; i < len; i++)
			v = (v << 8) | (b[pos + i] & 0xff);
		return v;
	}

	public static byte[] shortToBytes(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static byte[] intToBytes(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	/**
	 * readInt, readLong and readShort take a varint as FastEncodeUtil writes it from the cursor of
	 * the point passed (its public field curPos or nStartPos), and move that cursor past it.
	 */
	public static int readInt(byte[] b, Object point) {
		return (int) readVarint(b, point);
	}

	public static long readLong(byte[] b, Object point) {
		return readVarint(b, point);
	}

	public static short readShort(byte[] b, Object point) {
		return (short) readVarint(b, point);
	}

	private static long readVarint(byte[] b, Object point) {
		try {
			Field cursor;
			try {
				// Only public fields are found by getField. curPos is tried first, and nStartPos
				// is used when curPos is absent.
				cursor = point.getClass().getField("curPos");
			} catch (NoSuchFieldException e) {
				cursor = point.getClass().getField("nStartPos");
			}
			int pos = cursor.getInt(point);
			// Bit 0x40 of the first byte is the sign, so starting from -1 fills the bits above the
			// value with ones.
			long val = (b[pos] & 0x40) != 0 ? -1 : 0;
			byte cur;
			do {
				cur = b[pos++];
				// Seven bits a byte, most significant group first. A byte with 0x80 set is the
				// last. E.g. 0x01 0x82 gives (1 << 7) | 2 = 130, 0x85 alone gives 5, and 0xC1
				// alone gives (-1 << 7) | 0x41 = -63.
				val = (val << 7) | (cur & 0x7f);
			} while ((cur & 0x80) == 0);
			// The cursor is left on the byte after the varint, ready for the next read.
			cursor.setInt(point, pos);
			return val;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The integer part of an amount, e.g. "1200.00" gives "1200". */
	public static String StringToInt(String s) {
		int dot = s.indexOf('.');
		// Text after the first dot is dropped without rounding; with no dot the same string comes
		// back.
		return dot < 0 ? s : s.substring(0, dot);
	}

	/** Hex dump, two digits a byte, separated by spaces. */
	public static String dumpBytes(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(i == 0 ? "" : " ").append(String.format("%02x", b[i] & 0xff));
		return sb.toString();
	}
}
