/*
 * Checks that decrypting 13 bytes, which is not a whole Blowfish block count, throws.
 */
package util;

import org.junit.Test;

public class BlowfishTest {

	@Test(expected = RuntimeException.class)
	public void aReplyCutShortFails() {
		Blowfish bf = new Blowfish();
		bf.init(true, "012345678901234567890123".getBytes());
		bf.decryptBytes(new byte[13]);
	}
}
