/*
 * Holds one K-line point and decodes only the fields named by a caller-supplied index list, in
 * that list's order. KData supplies the list and reads the end offset through getCurPos to place
 * the next point. It also adds the previous point's values, since all points after the first
 * decode as deltas, and later fills the averages.
 */
package dataStructure;

import util.BytesTools;

public class KPoints implements PackBase {

	private byte kLineType;

	/**
	 * Read cursor: starts at the unpack start and ends just past this point's fields, which is the
	 * value getCurPos reports to KData.
	 */
	public int nStartPos;

	/** K点日期 */
	public int m_nDate;

	/** K点开盘 */
	public int m_nOpen;

	/** K点最高 */
	public int m_nHigh;

	/** K点最低 */
	public int m_nLow;

	/** K点收盘 */
	public int m_nCur;

	/** K点总额 */
	public long m_nSum;

	/** K点总量 */
	public long m_nVol;

	/**
	 * K点换手
	 * 
	 */
	public int m_nSwap;

	/**
	 * 加权点数
	 * 
	 */
	public int m_nIndexc;

	/** 5日均线 */
	public int m_nAvg5;
	/** 10日均线 */
	public int m_nAvg10;
	/** 20日均线 */
	public int m_nAvg20;

	public int m_nAvg60;

	public long m_lAvgVol5;

	public long m_lAvgVol10;

	public long m_lCjbs;

	public void setKlineType(byte kLineType) {
		this.kLineType = kLineType;
	}

	public byte getKlineType() {
		return kLineType;
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object param) {
		// The param must be the byte[] of field indices built by KData.
		byte[] indexs = (byte[]) param;
		nStartPos = start;
		try {
			for (int i = 0; i < indexs.length; i++) {
				short index = (short) indexs[i];

				switch (index) {
				case KData.ORDER_DATE:
					m_nDate = BytesTools.readInt(bSrc, this);
					break;
				case KData.ORDER_OPEN:
					m_nOpen = BytesTools.readInt(bSrc, this);
					break;
				case KData.ORDER_HIGH:
					m_nHigh = BytesTools.readInt(bSrc, this);
					break;
				case KData.ORDER_LOW:
					m_nLow = BytesTools.readInt(bSrc, this);
					break;
				case KData.ORDER_CUR:
					m_nCur = BytesTools.readInt(bSrc, this);
					break;
				case KData.ORDER_SUM:
					m_nSum = BytesTools.readLong(bSrc, this);
					break;
				case KData.ORDER_VOL:
					m_nVol = BytesTools.readLong(bSrc, this);
					break;
				case KData.ORDER_SWAP:
					m_nSwap = BytesTools.readInt(bSrc, this);
					break;
				case KData.ORDER_INDEXC:
					m_nIndexc = BytesTools.readInt(bSrc, this);
					break;
				// Unknown field indices consume no bytes.
				default:
					break;
				}
			}
		} catch (Exception e) {
			// On failure, the fields decoded so far keep their values, and nStartPos stays where
			// reading stopped.
			e.printStackTrace();
		}

	}

	@Override
	public int size() {
		return pack.length;
	}

	public int getCurPos() {
		return nStartPos;
	}
}
