package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BlowfishTest {

	@Test
	public void standardBlowfish() {
		Blowfish bf = new Blowfish();
		bf.init(true, new byte[8]);
		assertEquals("4e f9 97 45 61 98 dd 78", BytesTools.dumpBytes(bf.encrypt(new byte[8])));
	}

	@Test
	public void tradePacketsGoBothWaysWithTradeOpersKey() {
		Blowfish bf = new Blowfish();
		bf.init(true, "012345678901234567890123".getBytes());
		// An 80-byte head and bodies of the lengths TradeOper sends; the fill is zeros.
		for (int bodyLen : new int[] { 0, 5, 8, 37 }) {
			byte[] packet = new byte[80 + bodyLen];
			Arrays.fill(packet, (byte) 'a');
			byte[] sent = bf.encrypt(packet);
			assertEquals((packet.length + 7) / 8 * 8, sent.length);
			byte[] back = bf.decryptBytes(sent);
			assertArrayEquals(packet, BytesTools.subBytes(back, 0, packet.length));
			assertArrayEquals(new byte[back.length - packet.length],
					BytesTools.subBytes(back, packet.length, back.length - packet.length));
		}
	}

	@Test(expected = RuntimeException.class)
	public void aReplyCutShortFails() {
		Blowfish bf = new Blowfish();
		bf.init(true, "012345678901234567890123".getBytes());
		bf.decryptBytes(new byte[13]);
	}
}
