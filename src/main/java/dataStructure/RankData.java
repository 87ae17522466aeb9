/*
 * Reads a 2-byte count followed by that many variable-length PriceData records, each starting
 * where the previous record ended.
 */
package dataStructure;

import util.BytesTools;

public class RankData implements PackBase {
	public short m_Len;
	public PriceData[] m_Price;
	private int nStartPos = 0;

	public void unpack(final byte[] bSrc, final int start, Object object) {
		nStartPos = start;
		m_Len = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos += 2;
		// A count of 0 gives an empty array and reads nothing more.
		m_Price = new PriceData[m_Len];
		for (int i = 0; i < m_Len; ++i) {
			m_Price[i] = new PriceData();
			m_Price[i].unpack(bSrc, nStartPos, null);
			// getCurPos 返回的是绝对偏移
			nStartPos = m_Price[i].getCurPos();
		}
	}

	public int size() {
		return PackBase.pack.length;
	}
}
