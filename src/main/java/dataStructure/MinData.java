/*
 * Decodes a minute-line packet into an array of MinPoints, either replacing the series or, for
 * pack type 2, patching it from a start slot. setPackType and setIsHistoryMin must be called
 * before unpack, since both change which header fields are read. Each point is read with the
 * header's field-index list, and nStartPos moves on through that point's curPos. minPointsLen, not
 * the array length, counts the valid slots.
 */
package dataStructure;

import util.BytesTools;

public class MinData implements PackBase {
	/**
	 * Read from MaxMinCount at construction, so later changes to MaxMinCount only affect new
	 * instances.
	 */
	private final int MAX_NUM = MaxMinCount;

	public static int MaxMinCount = 272;

	/** 当前价 **/
	public static final byte m_bCurPri = 0x01;

	/** 金额 **/
	public static final byte m_bSum = 0x02;

	/** 数量 **/
	public static final byte m_bVol = 0x03;

	/** 平均价 **/
	public static final byte m_bAvgPri = 0x04;

	/** 总内盘 在数据分析中,内盘当前价以下的成交为内盘成交 **/
	public static final byte m_bTotalBuyVol = 0x05;

	/** 总外盘 在数据分析中,外盘当前价以上的成交为外盘成交 **/
	public static final byte m_bTotalSellVol = 0x06;

	/** 个股批次 **/
	public static final byte m_bRdp = 0x07;

	/** 持仓量 **/
	public static final byte m_bOpenInterest = 0x08;

	// ---------------------------------------------------------------------
	/** 昨收 **/
	public int preCls;

	/** 总金额 **/
	public long total_sum;

	/** 总数量 **/
	public long total_vol;

	/** 分钟数据点个数 **/
	public short len;

	/** 开始点位置 **/
	public short startIndex;

	/** 分钟线字段个数 **/
	public byte fieldCount;

	/** 分钟线字段索引 **/
	public byte[] fieldIndexes;

	/** 分钟线 **/
	public MinPoints[] minPoints;

	public CodeInfo m_CodeInfo;

	byte m_nPackType;
	
	public int minPointsLen;
	
	private boolean isHistoryMin; //历史分钟线通信

	public MinData() {
		isHistoryMin = false;
		m_CodeInfo = new CodeInfo();
		startIndex = 0;

		minPoints = new MinPoints[MAX_NUM];
		minPointsLen = 0;
	}

	private int nStartPos = 0;
	
	public void setIsHistoryMin() {
		isHistoryMin = true;
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		try {
			nStartPos = start;
			// Incremental packets carry no code info or previous close; those keep their values
			// from an earlier packet.
			if (m_nPackType != 2) {
				m_CodeInfo.unpack(bSrc, nStartPos, null);

				nStartPos += m_CodeInfo.LEN;
				preCls = BytesTools.bytesToInt(bSrc, nStartPos);
				nStartPos += 4;
			}

			total_sum = BytesTools.bytesToLong(bSrc, nStartPos);
			nStartPos += 8;
			total_vol = BytesTools.bytesToLong(bSrc, nStartPos);
			nStartPos += 8;
			
			// In history mode startIndex is not on the wire and keeps its prior value, which is 0
			// from the constructor unless set before.
			if(!isHistoryMin) {
				startIndex = BytesTools.bytesToShort(bSrc, nStartPos);
				nStartPos += 2;
			}
			
			len = BytesTools.bytesToShort(bSrc, nStartPos);
			nStartPos += 2;

			fieldCount = BytesTools.readByte(bSrc, nStartPos);
			nStartPos += 1;
			fieldIndexes = new byte[fieldCount];
			for (int i = 0; i < fieldCount; i++) {
				fieldIndexes[i] = BytesTools.readByte(bSrc, nStartPos);
				nStartPos += 1;
			}

			if (m_nPackType == 2) {
				// An empty batch, or a start outside 0..MAX_NUM-1, is ignored, though the totals
				// read above are already stored.
				if (len < 1 || startIndex < 0 || startIndex >= MAX_NUM)
					return;

				// Clips the batch to the array end: startIndex 270 and len 5 with MAX_NUM 272 give
				// len 2, filling slots 270 and 271.
				if (len > MAX_NUM - startIndex)
					len = (short) (MAX_NUM - startIndex);
				
				for (int i = 0; i < len; i++) {
					int k = 0;
					// Fills any gap between the held points and startIndex, each slot with its own
					// copy of the last held point with volume zeroed.
					while (i == 0 && startIndex - k > minPointsLen) {
						MinPoints last = minPoints[minPointsLen - 1];
						MinPoints fill = new MinPoints();
						fill.m_nPrice = last.m_nPrice;
						fill.m_nSum = last.m_nSum;
						fill.m_nAvgPrice = last.m_nAvgPrice;
						fill.m_TotalBuyVol = last.m_TotalBuyVol;
						fill.m_TotalSellVol = last.m_TotalSellVol;
						fill.m_sRdp = last.m_sRdp;
						fill.m_lOpenInterest = last.m_lOpenInterest;
						minPoints[startIndex - k - 1] = fill;
						k++;
					}
					minPoints[startIndex + i] = new MinPoints();
					minPoints[startIndex + i].unpack(bSrc, nStartPos, fieldIndexes);
					nStartPos = minPoints[startIndex + i].curPos();
				}
				// The valid length ends at the last patched slot, so points held beyond it are no
				// longer counted.
				minPointsLen = startIndex + len;
			} else {
				// Full replace: len is clamped to 0..MAX_NUM, and slots past it keep old objects
				// that fall outside minPointsLen.
				if (len < 0)
					len = 0;
				if (len > MAX_NUM)
					len = (short) MAX_NUM;
				for (int i = 0; i < len; i++) {
					minPoints[i] = new MinPoints();
					minPoints[i].unpack(bSrc, nStartPos, fieldIndexes);
					nStartPos = minPoints[i].curPos();
				}
				minPointsLen = len;
			}
		} catch (Exception e) {
			// Logs the pack type, buffer length and offset reached; fields parsed before the
			// failure stay as set.
			System.out.println("m_nPackType:" + m_nPackType + "  len:" + bSrc.length + "  nStartPos:" + nStartPos);
			e.printStackTrace();
		}

	}

	public void setPackType(byte pType) {
		this.m_nPackType = pType;
	}

	public int size() {
		return pack.length;
	}
}
