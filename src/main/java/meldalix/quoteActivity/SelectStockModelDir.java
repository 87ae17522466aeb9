/*
 * Reads the model directory reply only far enough to learn its length, so the caller can step past
 * it. No model ids or names are kept.
 */
package meldalix.quoteActivity;

import dataStructure.PackBase;

import util.BytesTools;

/**
 * Reply to the stock-screen model directory request (type 58): the models the server offers.
 * Body: short count, then count times (short model id, 30-byte UTF-8 name padded with zeros).
 */
public class SelectStockModelDir implements PackBase {
	private static final int NAME_LEN = 30;
	private int startPos = 0;
	private int curPos = 0;

	public SelectStockModelDir() {
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		startPos = start;
		// For example, a count of 3 gives 2 + 3 × (2 + 30) = 98 bytes, so size() returns 98. The
		// count is read as a short starting at start.
		curPos = start + 2 + BytesTools.bytesToShort(bSrc, start) * (2 + NAME_LEN);
	}

	@Override
	public int size() {
		return curPos - startPos;
	}
}
