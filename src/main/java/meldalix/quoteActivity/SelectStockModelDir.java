package meldalix.quoteActivity;

import dataStructure.PackBase;

import util.BytesTools;
import util.Util;

/**
 * Reply to the stock-screen model directory request (type 58): the models the server offers.
 * Body: short count, then count times (short model id, 30-byte UTF-8 name padded with zeros).
 */
public class SelectStockModelDir implements PackBase {
	private static final int NAME_LEN = 30;
	public short[] modelIDs = new short[0];
	public String[] modelNames = new String[0];
	private int startPos = 0;
	private int curPos = 0;

	public SelectStockModelDir() {
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		startPos = start;
		curPos = start;
		short count = BytesTools.bytesToShort(bSrc, curPos);
		curPos += 2;
		// A count larger than the bytes that follow is cut to the whole records present.
		int available = Math.max(0, (bSrc.length - curPos) / (2 + NAME_LEN));
		int n = count < 0 ? 0 : Math.min(count, available);
		modelIDs = new short[n];
		modelNames = new String[n];
		for (int i = 0; i < n; i++) {
			modelIDs[i] = BytesTools.bytesToShort(bSrc, curPos);
			curPos += 2;
			modelNames[i] = Util.StringBytesToString(bSrc, curPos, NAME_LEN);
			curPos += NAME_LEN;
		}
	}

	@Override
	public int size() {
		return curPos - startPos;
	}
}
