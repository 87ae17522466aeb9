/*
 * Reads a 2-byte count followed by that many board records.
 */
package dataStructure;

import util.BytesTools;

public class RankBoardData implements PackBase {
	public short m_Len;
	public BoardData[] m_Board;
	private int nStartPos = 0;
	
	public void unpack(final byte[] bSrc,final int start, Object object) {
		nStartPos = start;
		m_Len = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos += 2;
		m_Board = new BoardData[m_Len];
		for (int i = 0; i < m_Len; ++i) {
			m_Board[i] = new BoardData();
			m_Board[i].unpack(bSrc, nStartPos, null);
			// Each board is taken as exactly 74 bytes, so 3 boards end at start + 2 + 222.
			nStartPos += 74;
		}
	}
	
	public int size() {
		return PackBase.pack.length;
	}
}
