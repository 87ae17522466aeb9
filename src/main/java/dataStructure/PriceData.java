/*
 * Decodes a list of field indexes, then a StockInfo whose contents those indexes select.
 */
package dataStructure;

import util.BytesTools;

public class PriceData implements PackBase {
	public short[] fieldIndex;
	public StockInfo stockInfo;
	private int curPos = 0;
	
	public void unpack(final byte[] bSrc,final int start, Object object) {
		curPos = start;
		short fieldCount;
		// Layout: a 2-byte count, count 2-byte indexes, then the StockInfo; a count of 3 puts
		// StockInfo at start + 8.
		fieldCount = BytesTools.bytesToShort(bSrc, curPos);
		curPos += 2;
		fieldIndex = new short[fieldCount];
		for (int i = 0; i < fieldCount; ++i) {
			fieldIndex[i] = BytesTools.bytesToShort(bSrc, curPos);
			curPos += 2;
		}
		// An existing StockInfo is reused across calls instead of replaced.
		if(stockInfo == null) {
			stockInfo = new StockInfo();
		}
		stockInfo.unpack(bSrc, curPos, fieldIndex);
		curPos += stockInfo.LEN;
	}
	
	public int size() {
		return PackBase.pack.length;
	}
	
	public int getCurPos() {
		return curPos;
	}
}
