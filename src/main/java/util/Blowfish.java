/*
 * Wraps a pair of JDK Blowfish ciphers, one for each direction, built together by init from one
 * key. init must run before encrypt or decryptBytes. encrypt zero-fills its input to whole 8-byte
 * blocks. Failures of the JDK calls come out as IllegalStateException.
 */
package util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in ECB mode for the trade packets; the JDK's cipher does the work. Data are filled
 * with zero bytes to a multiple of 8; the head's PackLen tells the reader where the body ends.
 */
public class Blowfish {

	private Cipher enc;
	private Cipher dec;

	/** One key serves both directions, so the flag changes nothing. */
	public void init(boolean encrypt, byte[] key) {
		try {
			SecretKeySpec k = new SecretKeySpec(key, "Blowfish");
			enc = Cipher.getInstance("Blowfish/ECB/NoPadding");
			enc.init(Cipher.ENCRYPT_MODE, k);
			dec = Cipher.getInstance("Blowfish/ECB/NoPadding");
			dec.init(Cipher.DECRYPT_MODE, k);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(byte[] data) {
		// Rounds the length up to whole blocks, e.g. 13 bytes become 16. The new array starts
		// zeroed, so the last 3 bytes are 0; an empty input gives an empty result.
		byte[] b = new byte[(data.length + 7) / 8 * 8];
		// Copying leaves the caller's array untouched.
		System.arraycopy(data, 0, b, 0, data.length);
		return run(enc, b);
	}

	/** The length must be a multiple of 8; the fill bytes stay at the end. */
	public byte[] decryptBytes(byte[] data) {
		return run(dec, data);
	}

	private static byte[] run(Cipher c, byte[] b) {
		try {
			return c.doFinal(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
