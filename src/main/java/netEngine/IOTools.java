/*
 * Reads a whole stream into a byte array and writes a byte array to a stream, reporting failure as
 * null or false instead of throwing.
 */
package netEngine;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件IO读写
 * 
 */

public class IOTools {

	public static byte[] read(InputStream inStream) {
		byte[] bs;
		try {
			bs = new byte[0];
			int nRead;
			byte data[] = new byte[128];
			while ((nRead = inStream.read(data)) != -1) {
				// Each chunk grows the result by copying; three full 128-byte reads leave 384
				// bytes after three copies.
				byte temp[] = new byte[bs.length + nRead];
				System.arraycopy(bs, 0, temp, 0, bs.length);
				System.arraycopy(data, 0, temp, bs.length, nRead);
				bs = temp;
			}
			inStream.close();
			return bs;
		} catch (Exception e) {
			bs = null;
		}
		return bs;
	}

	public static boolean write(OutputStream outStream, byte bSend[]) {
		boolean z = false;
		try {
			if (outStream != null) {
				outStream.write(bSend);
				outStream.flush();

				z = true;
			}
		} catch (Exception e) {
		}
		return z;
	}

}
