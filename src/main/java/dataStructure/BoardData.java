/*
 * Decodes one board record from a byte buffer into public fields. A CodeInfo block comes first,
 * then the board ID byte, two 8-byte longs and six 4-byte ints, read in that fixed order through
 * BytesTools.
 */
package dataStructure;

import util.BytesTools;

// 版块数据定义

public class BoardData implements PackBase {

	/**
	 * Record length in bytes: the 33-byte CodeInfo plus 1 + 8 + 8 + 6 * 4 = 41 bytes of board
	 * fields, 74 in all.
	 */
	public static final int LEN = 26 + 48;

	public CodeInfo m_codeInfo;
	public byte m_nBoardID;
	public long m_nSum;
	public long m_nVol;
	public int m_nAvgprice;
	public int m_nAvgnetChange;
	public int m_nAvgScale;
	public int m_nAvgPeRatio;
	public int m_nCount;
	public int m_nUpCount;

	public int nsPos = 0;

	public BoardData() {
		m_codeInfo = new CodeInfo();
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		nsPos = start;
		m_codeInfo.unpack(bSrc, nsPos, null);
		// The board fields start right after the code block, whose LEN is 33.
		int nStartPos = nsPos + m_codeInfo.LEN;
		m_nBoardID = bSrc[nStartPos++]; // BYTE类型
		m_nSum = BytesTools.bytesToLong(bSrc, nStartPos);
		nStartPos += 8;
		m_nVol = BytesTools.bytesToLong(bSrc, nStartPos);
		nStartPos += 8;
		m_nAvgprice = BytesTools.bytesToInt(bSrc, nStartPos); // int
		nStartPos += 4;
		m_nAvgnetChange = BytesTools.bytesToInt(bSrc, nStartPos); // int
		nStartPos += 4;
		m_nAvgScale = BytesTools.bytesToInt(bSrc, nStartPos); // int
		nStartPos += 4;
		m_nAvgPeRatio = BytesTools.bytesToInt(bSrc, nStartPos); // int
		nStartPos += 4;
		m_nCount = BytesTools.bytesToInt(bSrc, nStartPos); // int
		nStartPos += 4;
		m_nUpCount = BytesTools.bytesToInt(bSrc, nStartPos); // int
		nStartPos += 4;
	}

	@Override
	public int size() {
		return pack.length;
	}

}
