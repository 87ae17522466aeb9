/*
 * Decodes one fixed 8-byte fund net-value record: a 4-byte date, then a 4-byte value widened to
 * long. It always reads from offset 0 of the array it is given.
 */
package dataStructure;

import util.BytesTools;

public class FundPoints implements PackBase {
	/** 基金净值数据Len */
	public static final int LEN = 8;
	/** 净值日期 */
	public int date;
	/** 净值 */
	public long cur;

	@Override
	public void unpack(byte[] bSrc, int start, Object code) {
		int nStartPos = 0;
		date = BytesTools.bytesToInt(bSrc, nStartPos);
		nStartPos += 4;
		// The int from the stream is sign-extended into the long field.
		cur = BytesTools.bytesToInt(bSrc, nStartPos);
		nStartPos += 4;
	}

	@Override
	public int size() {
		return pack.length;
	}

}
