/*
 * Reads and writes a stop-bit integer encoding on byte streams, plus strings built on it. Each
 * integer is split into 7-bit groups, most significant first. Only the last byte has bit 0x80 set,
 * and bit 0x40 of the first byte carries the sign. The write methods pick a byte count from the
 * magnitude so that sign bit stays free, and the read methods rebuild the value with sign
 * extension. ASCII strings reuse the stop bit per character, while UTF-8 strings carry an encoded
 * byte length before their bytes.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FastEncodeUtil {
    public static Integer readInt(InputStream rawData) throws IOException {
        int val = 0;
        int ind = 0;
        byte cur = 0;
        do {
            cur = (byte)rawData.read();
            // A set 0x40 bit in the first byte marks a negative number, so val starts as all ones
            // and the shifts below extend the sign. The single byte 0xFF decodes to -1, and 0x7F
            // followed by 0x9C decodes to (-1<<7)|0x1C = -100.
            if (ind == 0 && (cur & 0x40) != 0)
                val = -1;
            ind++;
            val = (val << 7) | (cur & 0x0000007f);
        } while ((cur & 0x80) == 0);
        return val;
    }
    public static Long readLong(InputStream rawData) throws IOException {
        long val = 0;
        int ind = 0;
        byte cur = 0;
        do {
            cur = (byte)rawData.read();
            if (ind == 0 && (cur & 0x40) != 0)
                val = -1;
            ind++;
            val = (val << 7) | (cur & 0x0000007f);
        } while ((cur & 0x80) == 0);
        return val;
    }
    public static String getAsciiString(InputStream rawData) throws IOException {
        final StringBuilder strb = new StringBuilder();
        byte cur = 0;
        do {
            cur = (byte)rawData.read();
            strb.append((char)((cur) & 0x0000007f));
        } while ((cur & 0x80) == 0);
        String strVal;
        // A lone NUL character, written as the single byte 0x80, stands for the empty string.
        if ((strb.length() == 1) && (strb.charAt(0) == 0x00))
        	strVal = "";
        else
        	strVal = strb.toString();
        return strVal;
    }
    public static String getUTF8String(InputStream rawData) throws IOException {
        final StringBuilder strb = new StringBuilder();
        {
            // The length prefix counts UTF-8 bytes, not characters.
            final Integer length = readInt(rawData);
            final int nLen = (length==null) ? 0 : length;
            if (nLen < 0)
                throw new IOException("Invalid string length: " + nLen);
            // readBytes may return fewer bytes than requested if the stream ends early, and the
            // decode then runs on whatever arrived.
            final byte[] sbs = readBytes(rawData, nLen);
            strb.append(new String(sbs, "UTF-8"));
        }
        String strVal;
        if ((strb.length() == 1) && (strb.charAt(0) == 0x00))
        	strVal = "";
        else
        	strVal = strb.toString();
        return strVal;
    }
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        final byte[] buf = new byte[8192];
        // The initial capacity is capped at the buffer size, so a large declared length does not
        // allocate everything up front.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, buf.length));
        int remaining = length;
        while (remaining > 0) {
            final int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0)
                break;
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }
    public static void writeInt(OutputStream os, int iv) throws IOException {
        // Each limit is 2^(7k-1)-1 for k bytes, which leaves the top bit of the first group for
        // the sign. For example, 100 exceeds 63, so it goes out as 0x00 then 0xE4.
        if (Math.abs(iv) <= 63) {
            // write(int) keeps only the low eight bits, so -1|0x80 emits the single byte 0xFF.
            os.write(iv | 0x80);
        } else if (Math.abs(iv) <= 8191) {
            os.write((iv >> 7) & 0x7f);
            os.write((iv & 0x7f) | 0x80);
        } else if (Math.abs(iv) <= 1048575) {
            os.write((iv >> 14) & 0x7f);
            os.write((iv >> 7) & 0x7f);
            os.write((iv & 0x7f) | 0x80);
        } else if (Math.abs(iv) <= 134217727) {
            os.write((iv >> 21) & 0x7f);
            os.write((iv >> 14) & 0x7f);
            os.write((iv >> 7) & 0x7f);
            os.write((iv & 0x7f) | 0x80);
        } else {
            os.write((iv >> 28) & 0x7f);
            os.write((iv >> 21) & 0x7f);
            os.write((iv >> 14) & 0x7f);
            os.write((iv >> 7) & 0x7f);
            os.write((iv & 0x7f) | 0x80);
        }
    }
    public static void writeLong(OutputStream os, long lv) throws IOException {
        // Uses the same scheme as writeInt, with further limits that extend it up to nine bytes
        // for longs.
        if (Math.abs(lv) <= 63) {
            os.write((int)(lv | 0x80));
        } else if (Math.abs(lv) <= 8191) {
            os.write((int)((lv >> 7) & 0x7f));
            os.write((int)((lv & 0x7f) | 0x80));
        } else if (Math.abs(lv) <= 1048575) {
            os.write((int)((lv >> 14) & 0x7f));
            os.write((int)(lv >> 7) & 0x7f);
            os.write((int)(lv & 0x7f) | 0x80);
        } else if (Math.abs(lv) <= 134217727) {
            os.write((int)((lv >> 21) & 0x7f));
            os.write((int)((lv >> 14) & 0x7f));
            os.write((int)(lv >> 7) & 0x7f);
            os.write((int)((lv & 0x7f) | 0x80));
        } else if (Math.abs(lv) <= 17179869183L) {
            os.write((int)((lv >> 28) & 0x7f));
            os.write((int)((lv >> 21) & 0x7f));
            os.write((int)((lv >> 14) & 0x7f));
            os.write((int)(lv >> 7) & 0x7f);
            os.write((int)((lv & 0x7f) | 0x80));
        } else if (Math.abs(lv) <= 2199023255551L) {
            os.write((int)((lv >> 35) & 0x7f));
            os.write((int)((lv >> 28) & 0x7f));
            os.write((int)((lv >> 21) & 0x7f));
            os.write((int)((lv >> 14) & 0x7f));
            os.write((int)(lv >> 7) & 0x7f);
            os.write((int)((lv & 0x7f) | 0x80));
        } else if (Math.abs(lv) <= 281474976710655L) {
            os.write((int)((lv >> 42) & 0x7f));
            os.write((int)(lv >> 35) & 0x7f);
            os.write((int)((lv >> 28) & 0x7f));
            os.write((int)((lv >> 21) & 0x7f));
            os.write((int)((lv >> 14) & 0x7f));
            os.write((int)(lv >> 7) & 0x7f);
            os.write((int)((lv & 0x7f) | 0x80));
        } else if (Math.abs(lv) <= 36028797018963967L) {
            os.write((int)((lv >> 49) & 0x7f));
            os.write((int)((lv >> 42) & 0x7f));
            os.write((int)(lv >> 35) & 0x7f);
            os.write((int)((lv >> 28) & 0x7f));
            os.write((int)((lv >> 21) & 0x7f));
            os.write((int)((lv >> 14) & 0x7f));
            os.write((int)(lv >> 7) & 0x7f);
            os.write((int)((lv & 0x7f) | 0x80));
        } else {
            os.write((int)((lv >> 56) & 0x7f));
            os.write((int)((lv >> 49) & 0x7f));
            os.write((int)((lv >> 42) & 0x7f));
            os.write((int)(lv >> 35) & 0x7f);
            os.write((int)((lv >> 28) & 0x7f));
            os.write((int)((lv >> 21) & 0x7f));
            os.write((int)((lv >> 14) & 0x7f));
            os.write((int)(lv >> 7) & 0x7f);
            os.write((int)((lv & 0x7f) | 0x80));
        }
    }
	/**
	 * Round-trips every value from 16777215 up to 134217726 through writeLong and readLong, and
	 * prints any value that does not match. All of these values fall in the four-byte branch.
	 */
	public static void main(String[] args) throws IOException{
		for (long i = 16777215; i < 134217727; i++) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			writeLong(bos, i);
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			long ival = readLong(bis);
			if (i != ival)
				System.out.println(i);
		}
	}
}
