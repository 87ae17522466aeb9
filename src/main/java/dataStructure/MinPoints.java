/*
 * Reads one minute point from a buffer, taking only the fields named in the index list and in that
 * list's order. Fields not listed stay 0, and curPos reports where the read ended.
 */
package dataStructure;

import util.BytesTools;

public class MinPoints implements PackBase {

	/** 价格**/
	public int m_nPrice;
	
	/** 金额 **/
	public long m_nSum;
	
	/** 数量 **/
	public long m_nVol;
	
	/** 平均价**/
	public int m_nAvgPrice;
	
	/** 总内盘 在数据分析中,内盘当前价以下的成交为内盘成交 **/
	public long m_TotalBuyVol;
	
	/** 总外盘 在数据分析中,外盘当前价以上的成交为外盘成交**/
	public long m_TotalSellVol;
	
	/** 个股批次 **/
	public short m_sRdp;
	
	/** 持仓量  **/
	public long m_lOpenInterest;
	
	/**
	 * Offset just past the last field read; MinData starts the next point from here.
	 */
	private int curPos = 0;
	
	@Override
	public void unpack(byte[] bSrc, int start, Object obj) {
		byte[] indexs = (byte[]) obj;
		curPos = start;
		// Field sizes are 4 bytes for price and average, 2 for rdp and 8 for all others, so
		// indexes {1, 3} read price then volume and advance curPos by 12.
		for(int i = 0; i < indexs.length; i++){
			short index = indexs[i];
			switch (index) {
			case MinData.m_bCurPri:
				m_nPrice = BytesTools.bytesToInt(bSrc, curPos);
				curPos += 4;
				break;
			case MinData.m_bSum:
				m_nSum = BytesTools.bytesToLong(bSrc, curPos);
				curPos += 8;
				break;
			case MinData.m_bVol:
				m_nVol = BytesTools.bytesToLong(bSrc, curPos);
				curPos += 8;
				break;
			case MinData.m_bAvgPri:
				m_nAvgPrice = BytesTools.bytesToInt(bSrc, curPos);
				curPos += 4;
				break;
			case MinData.m_bTotalBuyVol:
				m_TotalBuyVol = BytesTools.bytesToLong(bSrc, curPos);
				curPos += 8;
				break;
			case MinData.m_bTotalSellVol:
				m_TotalSellVol = BytesTools.bytesToLong(bSrc, curPos);
				curPos += 8;
				break;
			case MinData.m_bRdp:
				m_sRdp = BytesTools.bytesToShort(bSrc, curPos);
				curPos += 2;
				break;
			case MinData.m_bOpenInterest:
				m_lOpenInterest = BytesTools.bytesToLong(bSrc, curPos);
				curPos += 8;
				break;
			// An unknown index reads nothing and leaves curPos unchanged.
			default:
				break;
			}
		}
	}

	public int size() {
		return pack.length;
	}

	public int curPos() {
		return curPos;
	}

}
