/*
 * Reads one compressed minute point, taking only the fields named in the index list and in that
 * order, and turns the price and average price into decimals.
 */
package dataStructure;

import util.BytesTools;

public class MinZipPoints implements PackBase {

	/** 价格 **/
	public float m_nPrice;

	/** 金额 **/
	public long m_nSum;

	/** 数量 **/
	public long m_nVol;

	/** 平均价 **/
	public float m_nAvgPrice;

	/** 总内盘 在数据分析中,内盘当前价以下的成交为内盘成交 **/
	public long m_TotalBuyVol;

	/** 总外盘 在数据分析中,外盘当前价以上的成交为外盘成交 **/
	public long m_TotalSellVol;

	/** 个股批次 **/
	public short m_sRdp;

	/** 持仓量 **/
	public long m_lOpenInterest;

	public int curPos;

	/**
	 * Price scale set by MinZipData before unpack; 100 turns a raw price of 1234 into 12.34.
	 */
	public float iMultiple = 1;// 分钟线价格放大倍数，默认为1

	public MinZipPoints() {
		curPos = 0;
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object obj) {
		byte[] indexs = (byte[]) obj;
		// The reads below take this object instead of an offset; curPos is set to start first and
		// is what callers read afterwards.
		curPos = start;
		// Any failure ends parsing quietly, leaving fields read so far set and later ones at their
		// old values.
		try {
			for (int i = 0; i < indexs.length; i++) {
				short index = indexs[i];
				switch (index) {
				case MinZipData.m_bCurPri:
					m_nPrice = BytesTools.readInt(bSrc, this);
					m_nPrice = (m_nPrice + 0.0f) / iMultiple;
					break;
				case MinZipData.m_bSum:
					m_nSum = BytesTools.readLong(bSrc, this);
					break;
				case MinZipData.m_bVol:
					m_nVol = BytesTools.readLong(bSrc, this);
					break;
				case MinZipData.m_bAvgPri:
					m_nAvgPrice = BytesTools.readInt(bSrc, this);
					// Average price uses a fixed scale of 10000, not iMultiple, so raw 123400
					// gives 12.34.
					m_nAvgPrice = m_nAvgPrice / 10000.00f;
					break;
				case MinZipData.m_bTotalBuyVol:
					m_TotalBuyVol = BytesTools.readLong(bSrc, this);
					break;
				case MinZipData.m_bTotalSellVol:
					m_TotalSellVol = BytesTools.readLong(bSrc, this);
					break;
				case MinZipData.m_bRdp:
					m_sRdp = BytesTools.readShort(bSrc, this);
					break;
				case MinZipData.m_bOpenInterest:
					m_lOpenInterest = BytesTools.readLong(bSrc, this);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	public int size() {
		return pack.length;
	}

	public int curPos() {
		return curPos;
	}

}
