/*
 * Recognises a gzip stream by its first two bytes and inflates a whole byte array into a new one.
 * unGZip throws the IOException from GZIPInputStream on data that is not gzip, so isGZip is the
 * cheap test to run first.
 */
package netEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 解压服务器返回的 gzip 数据
 */
public class GZip {

	/** A gzip stream starts with 1f 8b. */
	public boolean isGZip(byte[] b) {
		return b.length >= 2 && b[0] == (byte) 0x1f && b[1] == (byte) 0x8b;
	}

	public byte[] unGZip(byte[] b) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream; with a 4096-byte buffer it does not return 0
		// before that.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
