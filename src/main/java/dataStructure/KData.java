/*
 * Decodes a K-line packet into an array of KPoints and derives moving averages for it. unpack
 * moves one shared cursor, nStartPos, through code info, an optional ex-dividend byte, the K-line
 * type, a field-index list, a point count and then the delta-coded points. readInt and readLong
 * advance that same cursor, so reads must stay in stream order. Pack type 2 merges new points into
 * the array left by an earlier unpack, while other types replace that array and may also carry
 * extra leading points. setPackType and setAVGValue must be called before unpack to take effect.
 */
package dataStructure;

import java.io.IOException;

import util.BytesTools;

/** K线数据包 */
public class KData implements PackBase {
	/** 5日均线 */
	public static final int AVG5 = 5;
	/** 10日均线 */
	public static final int AVG10 = 10;
	/** 20日均线 */
	public static final int AVG20 = 20;

	/** K线日期 */
	public static final byte ORDER_DATE = 1;
	/** K线开盘 */
	public static final byte ORDER_OPEN = 2;
	/** K线最高 */
	public static final byte ORDER_HIGH = 3;
	/** K线最低 */
	public static final byte ORDER_LOW = 4;
	/** K线收盘 */
	public static final byte ORDER_CUR = 5;
	/** K线总额 */
	public static final byte ORDER_SUM = 6;
	/** K线总量 */
	public static final byte ORDER_VOL = 7;
	/** K线换手 */
	public static final byte ORDER_SWAP = 8;
	/** 大盘数据 */
	public static final byte ORDER_INDEXC = 10;

	public static final byte CurLength = 60;

	public static final byte HighLowLength = 30;

	/** K线包内容 */
	public byte[] filedIndexs;

	/** k点个数 */
	public short nCount;

	/** 代码信息 */
	public CodeInfo m_CodeInfo = new CodeInfo();

	/** K线点数 */
	public KPoints m_KPoints[];

	/**
	 * Shared read cursor: reset from start on every unpack and moved forward by every read,
	 * including readInt and readLong.
	 */
	private int nStartPos = 0;
	/** KPoints.size */
	public int nPageSize;

	/** 多的高点/低点数量 */
	public int attchPointLength_High = 0;

	/**
	 * K线补点数量
	 */
	public int appendLength = 0;

	/**
	 * Price moving-average window lengths, 5/10/20 by default and replaced through setAVGValue;
	 * volume averages always use AVG5 and AVG10.
	 */
	private int m_nPriceAvg1 = 5;

	private int m_nPriceAvg2 = 10;

	private int m_nPriceAvg3 = 20;

	// 记录包类型(通常用于区分补点包和实时包)
	byte m_nPackType;

	/**
	 * 是否复权数据。
	 */
	public boolean isEXdiviFlag = false;

	/**
	 * 0是当前复权,1是无复权,值要=2是后复权
	 */
	public byte ExdiviType = 0;// (0:当前复权,1:无复权,2:后复权)

	/** Kline类型 **/
	public byte klineType;

	@Override
	public void unpack(byte[] bSrc, int start, Object code) {
		// A type 2 packet has no 33-byte code info, so m_CodeInfo keeps its earlier contents.
		nStartPos = start;
		// 包类型为2时不含代码信息
		if (m_nPackType != 2) {
			m_CodeInfo.unpack(bSrc, nStartPos, null);
			// 代码信息固定占33字节
			nStartPos += 33;
		}
		// When isEXdiviFlag is set, the stream carries one extra byte that gives ExdiviType.
		if (isEXdiviFlag) {
			ExdiviType = bSrc[nStartPos];
			nStartPos += 1;
		}

		// K线类型
		klineType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos += 1;

		// K线内容
		byte filedCount = BytesTools.readByte(bSrc, nStartPos);
		nStartPos += 1;

		// Each byte names one ORDER_* field; KPoints reads its fields in exactly this order, so
		// this list defines the layout of every point.
		filedIndexs = new byte[filedCount];
		for (int i = 0; i < filedIndexs.length; i++) {
			filedIndexs[i] = BytesTools.readByte(bSrc, nStartPos);
			nStartPos += 1;
		}
		// K点个数
		nCount = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos += 2;
		if (m_nPackType != 2) {
			// K线
			m_KPoints = new KPoints[nCount];
			for (int i = 0; i < nCount; i++) {
				m_KPoints[i] = new KPoints();
				m_KPoints[i].setKlineType(klineType);
				m_KPoints[i].unpack(bSrc, nStartPos, filedIndexs);
				// Only the first point holds absolute values, and each later one holds differences
				// from the point before it. Adding the previous, already restored point yields
				// absolutes; for example, decoded dates 20200, 1, 1 become 20200, 20201, 20202.
				if (i != 0) {
					m_KPoints[i].m_nDate += m_KPoints[i - 1].m_nDate;
					m_KPoints[i].m_nOpen += m_KPoints[i - 1].m_nOpen;
					m_KPoints[i].m_nHigh += m_KPoints[i - 1].m_nHigh;
					m_KPoints[i].m_nLow += m_KPoints[i - 1].m_nLow;
					m_KPoints[i].m_nCur += m_KPoints[i - 1].m_nCur;
					m_KPoints[i].m_nVol += m_KPoints[i - 1].m_nVol;
					m_KPoints[i].m_nSwap += m_KPoints[i - 1].m_nSwap;
					m_KPoints[i].m_nSum += m_KPoints[i - 1].m_nSum;
					m_KPoints[i].m_nIndexc += m_KPoints[i - 1].m_nIndexc;
				}
				// Each point's end offset is where the next point begins.
				nStartPos = m_KPoints[i].getCurPos();
			}
			nPageSize = m_KPoints.length;
		} else {
			// Type 2 packets add a flag byte after the count. This branch and the merge below
			// expect m_KPoints to still hold the points of an earlier unpack of this object.
			byte toAppend = BytesTools.readByte(bSrc, nStartPos);
			nStartPos += 1;
			KPoints tempKPoints[] = null;
			if (nCount != 0) {
				tempKPoints = new KPoints[nCount];
				for (int i = 0; i < nCount; i++) {
					tempKPoints[i] = new KPoints();
					tempKPoints[i].setKlineType(klineType);
					tempKPoints[i].unpack(bSrc, nStartPos, filedIndexs);
					if (i != 0) {
						tempKPoints[i].m_nDate += tempKPoints[i - 1].m_nDate;
						tempKPoints[i].m_nOpen += tempKPoints[i - 1].m_nOpen;
						tempKPoints[i].m_nHigh += tempKPoints[i - 1].m_nHigh;
						tempKPoints[i].m_nLow += tempKPoints[i - 1].m_nLow;
						tempKPoints[i].m_nCur += tempKPoints[i - 1].m_nCur;
						tempKPoints[i].m_nVol += tempKPoints[i - 1].m_nVol;
						tempKPoints[i].m_nSwap += tempKPoints[i - 1].m_nSwap;
						tempKPoints[i].m_nSum += tempKPoints[i - 1].m_nSum;
						tempKPoints[i].m_nIndexc += tempKPoints[i - 1].m_nIndexc;
					}
					nStartPos = tempKPoints[i].getCurPos();
					// A new point whose restored date matches a stored one replaces it in place,
					// keeping the stored averages.
					for (int j = 0; j < m_KPoints.length; j++) {
						if (m_KPoints[j].m_nDate == tempKPoints[i].m_nDate) {
							tempKPoints[i].m_nAvg5 = m_KPoints[j].m_nAvg5;
							tempKPoints[i].m_nAvg10 = m_KPoints[j].m_nAvg10;
							tempKPoints[i].m_nAvg20 = m_KPoints[j].m_nAvg20;
							// 时间相同的实时点和K点应该做以覆盖.如果直接插入会造成界面上出现重叠的两根K线（最后一根）
							m_KPoints[j] = tempKPoints[i];
							break;
						}
					}
				}
				// With a flag below 1, all nCount new points go after the stored ones. Otherwise
				// the array grows by only nCount - 1, and copying starts at the last stored slot,
				// so the first new point overwrites it; for example, 10 stored and 3 new points
				// give 12, with the first new point at index 9.
				if (toAppend < 1) {
					if (nCount > 0) {
						appendLength = nCount;
						KPoints[] temp = m_KPoints;
						m_KPoints = new KPoints[temp.length + nCount];
						System.arraycopy(temp, 0, m_KPoints, 0, temp.length);
						for (int i = 0, j = temp.length; j < m_KPoints.length; j++, i++) {
							m_KPoints[j] = tempKPoints[i];
						}
					}
				} else {
					if (nCount > 0) {
						appendLength = nCount - 1;
						KPoints[] temp = m_KPoints;
						m_KPoints = new KPoints[temp.length + nCount - 1];
						System.arraycopy(temp, 0, m_KPoints, 0, temp.length);
						for (int i = 0, j = temp.length - 1; j < m_KPoints.length; j++, i++) {
							m_KPoints[j] = tempKPoints[i];
						}
					}
				}
				// nCount now counts every stored point, not just those in this packet.
				nCount = (short) m_KPoints.length;
			}
		}
		// Stays empty for type 2, which carries no extra leading points.
		KPoints[] aKPoints = new KPoints[0];

		// Other types end with extra leading points: a group count, then, per group, a field index
		// byte, a count byte and that many readInt/readLong values, delta-coded like the main
		// points.
		if (m_nPackType != 2) {
			// 多的高优
			byte apointLength = BytesTools.readByte(bSrc, nStartPos);
			nStartPos += 1;
			// A negative group count is treated as no groups.
			if (apointLength < 1) {
				apointLength = 0;
			}

			int[] appointDate = null;
			int[] appointOpen = null;
			int[] appointHigh = null;
			int[] appointLow = null;
			int[] appointCur = null;
			long[] appointSum = null;
			long[] appointVol = null;
			int[] appointSwap = null;
			long[] appointCjbs = null;
			int[] appointIndexc = null;
			// Largest per-field count, used to size the extra-point array.
			int max = 0;
			// A read failure stops the group loop but keeps the main points already decoded;
			// groups read before the failure are still used.
			try {
				for (int i = 0; i < apointLength; i++) {

					byte FieldIndex = BytesTools.readByte(bSrc, nStartPos);
					nStartPos += 1;
					byte count = BytesTools.readByte(bSrc, nStartPos);
					if (max < count) {
						max = count;
					}
					nStartPos += 1;
					switch (FieldIndex) {
					case ORDER_DATE:
						appointDate = new int[count];
						for (int j = 0; j < count; j++) {
							appointDate[j] = readInt(bSrc);
							if (j != 0) {
								appointDate[j] += appointDate[j - 1];
							}
						}
						break;
					case ORDER_OPEN:
						appointOpen = new int[count];
						for (int j = 0; j < count; j++) {
							appointOpen[j] = readInt(bSrc);
							if (j != 0) {
								appointOpen[j] += appointOpen[j - 1];
							}
						}
						break;
					case ORDER_HIGH:
						attchPointLength_High = count;
						appointHigh = new int[count];
						for (int j = 0; j < count; j++) {
							appointHigh[j] = readInt(bSrc);
							if (j != 0) {
								appointHigh[j] += appointHigh[j - 1];
							}
						}
						break;
					case ORDER_LOW:
						appointLow = new int[count];
						for (int j = 0; j < count; j++) {
							appointLow[j] = readInt(bSrc);
							if (j != 0) {
								appointLow[j] += appointLow[j - 1];
							}
						}
						break;
					case ORDER_CUR:
						appointCur = new int[count];
						for (int j = 0; j < count; j++) {
							appointCur[j] = readInt(bSrc);
							if (j != 0) {
								appointCur[j] += appointCur[j - 1];
							}
						}
						break;
					case ORDER_SUM:
						appointSum = new long[count];
						for (int j = 0; j < count; j++) {
							appointSum[j] = readLong(bSrc);
							if (j != 0) {
								appointSum[j] += appointSum[j - 1];
							}
						}
						break;
					case ORDER_VOL:
						appointVol = new long[count];
						for (int j = 0; j < count; j++) {
							appointVol[j] = readLong(bSrc);
							if (j != 0) {
								appointVol[j] += appointVol[j - 1];
							}
						}
						break;
					case ORDER_SWAP:
						appointSwap = new int[count];
						for (int j = 0; j < count; j++) {
							appointSwap[j] = readInt(bSrc);
							if (j != 0) {
								appointSwap[j] += appointSwap[j - 1];
							}
						}
						break;
					case ORDER_INDEXC:
						appointIndexc = new int[count];
						for (int j = 0; j < count; j++) {
							appointIndexc[j] = readInt(bSrc);
							if (j != 0) {
								appointIndexc[j] += appointIndexc[j - 1];
							}
						}
						break;
					default:
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// 高优解包遇到错误,但是原K线数据不能丢失
			}

			// Field arrays of different lengths are right-aligned. With max 5 and 3 high values,
			// those values land at indices 2, 3 and 4, and a slot that no field reaches stays
			// null.
			aKPoints = new KPoints[max];

			int pos = 0;
			if (appointDate != null) {
				pos = max - appointDate.length;
				for (int i = 0; i < appointDate.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nDate = appointDate[i];
				}
			}

			if (appointOpen != null) {
				pos = max - appointOpen.length;
				for (int i = 0; i < appointOpen.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nOpen = appointOpen[i];
				}
			}

			if (appointHigh != null) {
				pos = max - appointHigh.length;
				for (int i = 0; i < appointHigh.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nHigh = appointHigh[i];
				}
			}

			if (appointLow != null) {
				pos = max - appointLow.length;
				for (int i = 0; i < appointLow.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nLow = appointLow[i];
				}
			}

			if (appointCur != null) {
				pos = max - appointCur.length;
				for (int i = 0; i < appointCur.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nCur = appointCur[i];
				}
			}

			if (appointSum != null) {
				pos = max - appointSum.length;
				for (int i = 0; i < appointSum.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nSum = appointSum[i];
				}
			}

			if (appointVol != null) {
				pos = max - appointVol.length;
				for (int i = 0; i < appointVol.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nVol = appointVol[i];
				}
			}

			if (appointSwap != null) {
				pos = max - appointSwap.length;
				for (int i = 0; i < appointSwap.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nSwap = appointSwap[i];
				}
			}

			if (appointCjbs != null) {
				pos = max - appointSwap.length;
				for (int i = 0; i < appointCjbs.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_lCjbs = appointCjbs[i];
				}
			}

			if (appointIndexc != null) {
				pos = max - appointIndexc.length;
				for (int i = 0; i < appointIndexc.length; i++) {
					if (aKPoints[i + pos] == null) {
						aKPoints[i + pos] = new KPoints();
					}
					aKPoints[i + pos].m_nIndexc = appointIndexc[i];
				}
			}
		}

		// Extra points go first, then the main points. Averages are computed only for the main
		// points, but their windows can reach back into the extra points.
		KPoints[] temp = new KPoints[m_KPoints.length + aKPoints.length];
		for (int i = 0; i < temp.length; i++) {
			if (i < aKPoints.length) {
				temp[i] = aKPoints[i];
			} else {
				temp[i] = m_KPoints[i - aKPoints.length];
				int day = AVG5;
				// A combined array shorter than the window gives 0 for that average; within a long
				// enough array, indices before the first full window get -1 from the helpers.
				if (temp.length < day) {
					temp[i].m_lAvgVol5 = 0;
				} else {
					temp[i].m_lAvgVol5 = getAvgVol(temp, i, day);
				}
				day = m_nPriceAvg1;
				if (temp.length < day) {
					temp[i].m_nAvg5 = 0;
				} else {

					temp[i].m_nAvg5 = getAvgPrice(temp, i, day);
				}

				day = m_nPriceAvg2;
				if (temp.length < day) {
					temp[i].m_nAvg10 = 0;
				} else {
					temp[i].m_nAvg10 = getAvgPrice(temp, i, day);
				}
				day = AVG10;
				if (temp.length < day) {
					temp[i].m_lAvgVol10 = 0;
				} else {
					temp[i].m_lAvgVol10 = getAvgVol(temp, i, day);
				}
				day = m_nPriceAvg3;
				if (temp.length < day) {
					temp[i].m_nAvg20 = 0;
				} else {
					temp[i].m_nAvg20 = getAvgPrice(temp, i, day);
				}
			}
		}

		// m_KPoints now includes the extra leading points, while nCount still excludes them.
		m_KPoints = temp;

	}

	/**
	 * Averages m_nCur over the window ending at index, with t = min(day, temp.length); null slots
	 * add nothing but still count in t. Returns -1 when index < day - 1. Example: day 5, index 4
	 * and closes 10, 20, 30, 40, 50 give round(150 / 5) = 30.
	 */
	private int getAvgPrice(KPoints[] temp, int index, int day) {
		int i = -1;
		int t = 0;
		long cur = 0;
		t = temp.length;
		if (index >= day - 1) {
			if (t >= day) {
				t = day;
			}
			for (int j = t - 1; j > -1; j--) {
				if (index >= j) {
					if (temp[index - j] != null)
						cur += temp[index - j].m_nCur;
				}
			}
			i = Math.round(((float) cur / t));
		}
		return i;
	}

	/**
	 * Uses the same window as getAvgPrice, but over m_nVol, and integer division truncates:
	 * volumes summing to 103 over 5 points give 20.
	 */
	private long getAvgVol(KPoints[] temp, int index, int day) {
		long i = -1;
		int t = 0;
		long cur = 0;
		t = temp.length;
		if (index >= day - 1) {
			if (t >= day) {
				t = day;
			}
			for (int j = t - 1; j > -1; j--) {
				if (index >= j) {
					if (temp[index - j] != null)
						cur += temp[index - j].m_nVol;
				}
			}
			i = cur / t;
		}
		return i;
	}

	/**
	 * 返回k点个数
	 * 
	 * @return
	 */
	public int getCount() {
		// After a type 2 packet with new points this is the total stored count; otherwise it
		// counts the packet's main points, excluding the extra leading ones.
		return nCount;
	}

	/**
	 * 设置包类型
	 * 
	 * @param pType
	 */
	public void setPackType(byte pType) {
		m_nPackType = pType;
	}

	@Override
	public int size() {
		return pack.length;
	}

	/**
	 * Decodes a signed variable-length int at nStartPos and advances the cursor past it. Each byte
	 * adds its low 7 bits, most significant group first, and a set high bit marks the last byte.
	 * Bit 0x40 of the first byte seeds val with all ones, so the result is negative. Example:
	 * 0x01, 0x85 gives (1 << 7) | 5 = 133, and the single byte 0xFF gives -1.
	 */
	private int readInt(byte[] bNum) throws IOException {
		int val = 0;
		byte b;
		int ind = 0;
		do {

			b = bNum[nStartPos + ind];
			if (ind == 0 && ((b & 0x40) != 0))
				val = 0xFFFFFFFF;
			ind++;
			val <<= 7; // 依次存放，每7位依次往前存放
			val |= (b & 0x7F); // 取后7位
		} while ((b & 0x80) == 0); // 最高位为0时继续读取
		nStartPos += ind;
		return val;
	}

	/**
	 * Uses the same encoding as readInt, accumulated into a long.
	 */
	private long readLong(byte[] bNum) throws IOException {
		long val = 0;
		byte b;
		int ind = 0;
		do {
			b = bNum[nStartPos + ind];
			if (ind == 0 && ((b & 0x40) != 0))
				val = 0xFFFFFFFF;
			ind++;
			val <<= 7; // 依次存放，每7位依次往前存放
			val |= (b & 0x7F); // 取后7位
		} while ((b & 0x80) == 0); // 最高位为0时继续读取
		nStartPos += ind;
		return val;
	}

	/**
	 * Affects only averages computed by a later unpack.
	 */
	public void setAVGValue(int avg1, int avg2, int avg3) {
		m_nPriceAvg1 = avg1;
		m_nPriceAvg2 = avg2;
		m_nPriceAvg3 = avg3;
	}

	public static class AdditionalPointOrder {
		public byte fieldIndex;
		public byte count;

		public AdditionalPointOrder(byte fieldIndex, byte count) {
			this.fieldIndex = fieldIndex;
			this.count = count;
		}
	}

}
