/*
 * Decodes a pushed fund net-value packet: 33 bytes of code info, a 2-byte point count, then that
 * many 8-byte records, each copied out and decoded by FundPoints.
 */
package dataStructure;

import util.BytesTools;

/**
 * 定时推送时各基金净值点数据包
 * 
 */
public class FundQuoteData implements PackBase {

	/** 代码信息 */
	public CodeInfo m_CodeInfo = new CodeInfo();

	/** 返回基金净值点数 */
	public short m_nLen;

	/** 净值数据 */
	public FundPoints[] f_points;
	private int nStartPos = 0;

	public FundQuoteData() {
		m_CodeInfo = new CodeInfo();
		nStartPos = 0;
	}

	@Override
	public int size() {
		return pack.length;
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object code) {
		nStartPos = start;
		m_CodeInfo.unpack(bSrc, this.nStartPos, null);
		// 代码信息固定占33字节
		nStartPos += 33;

		m_nLen = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos += 2;

		// A negative count from the stream makes this allocation throw; a count of zero leaves an
		// empty array.
		f_points = new FundPoints[m_nLen];

		for (int i = 0; i < m_nLen; i++) {
			byte[] b = BytesTools.subBytes(bSrc, nStartPos, 8);
			f_points[i] = new FundPoints();
			f_points[i].unpack(b, 0, null);
			nStartPos += FundPoints.LEN;
		}
	}

}
