/*
 * Decodes one ranking block from a byte buffer and sorts its entries into nine display tables of
 * string rows. unpack reads the block header and a run of fixed-size entries through the inner
 * OverallRankingStockInfo, keeping a running offset in m_nPos, then hands the whole array to
 * realize. realize empties all nine vectors and refills them by each entry's type byte, so each
 * unpack replaces the previous contents rather than adding to them. The get methods copy the
 * current rows of one table into an array for callers and only show data after unpack has run.
 */
package dataStructure;

import java.util.Vector;

import util.BytesTools;
import util.MathTools;

/**
 * 排名核心数据
 */
public class OverallRankingData implements PackBase{
	/**
	 * Identifier read from the first 8 bytes of the block, left public for callers to read after
	 * unpack.
	 */
	public long m_lBlockID;
	/**
	 * Running read offset; after unpack it holds the absolute index just past the last entry,
	 * which getCurPos reports so a caller can go on parsing the same buffer.
	 */
	private int m_nPos;

	/**
	 * 不同排名的类型标识
	 */
	private final byte SCALE_AS = 1;// 涨跌幅升序
	/**
	 * Like SCALE_AS, these codes are matched against each entry's m_bType in realize; a type byte
	 * outside 1 to 9 matches no case and the entry is dropped.
	 */
	private final byte SCALE_DES = 2;// 涨跌幅降序
	private final byte SW_AS = 3;// 振幅
	private final byte SCALE_AS_LASTFIVEMINUTES = 4;// 最近5分钟涨幅
	private final byte SCALEEDESLASTFIVEMINUTES = 5;// 最近5分钟跌幅
	private final byte VR_AS = 6;// 量比
	private final byte ENT_AS = 7;// 金额
	private final byte ENT_AS_LASTONES = 8;// 总金额
	private final byte AMOUNT = 9;// 总手

	// 以下为不同的数据分类表
	private Vector<String[]> m_vectorScaleAs = new Vector<String[]>();// 涨跌幅升序
	/**
	 * Every table here, the one above included, holds rows of seven strings in the order name,
	 * code, current price, previous price, ranking value, type, market, as built in realize.
	 */
	private Vector<String[]> m_vectorScaleDes = new Vector<String[]>();// 涨跌幅降序
	private Vector<String[]> m_vectorSwAs = new Vector<String[]>();// 振幅
	private Vector<String[]> m_vectorScaleAsLastFiveMinutes = new Vector<String[]>();// 最近五分钟涨幅
	private Vector<String[]> m_vectorScaleeDesLastFiveMinutes = new Vector<String[]>();// 最近五分跌幅
	private Vector<String[]> m_vectorVrAs = new Vector<String[]>();// 量比
	private Vector<String[]> m_vectorEntAs = new Vector<String[]>();// 金额
	private Vector<String[]> m_vectorEntAsLastOnes = new Vector<String[]>();// total金额
	private Vector<String[]> m_vectorAmount = new Vector<String[]>();// 总手

	public OverallRankingData() {

	}

	/**
	 * Layout from start: an 8-byte block ID, a 1-byte count, then nine times count entries of 50
	 * bytes each (33 CodeInfo, 4 current price, 4 previous price, 1 type, 8 value). For example a
	 * count of 2 gives 18 entries, so m_nPos ends at start + 9 + 900. The object argument is not
	 * used.
	 */
	public void unpack(final byte[] bSrc, final int start, Object object) {
		m_nPos = start;
		// 一个ID标识代码分类的块
		m_lBlockID = BytesTools.bytesToLong(bSrc, m_nPos);
		m_nPos += 8;
		int anCount = BytesTools.readByte(bSrc, m_nPos);
		m_nPos += 1;
		// The count byte is per ranking kind, so the number of entries to read is nine times it.
		anCount *= 9;// 9种分布排名
		// 不同的排名
		OverallRankingStockInfo[] m_overallRningStockInfos = new OverallRankingStockInfo[anCount];

		for (int i = 0; i < anCount; ++i) {
			m_overallRningStockInfos[i] = new OverallRankingStockInfo();
			m_overallRningStockInfos[i].unpack(bSrc, m_nPos, null);
			// Each entry reports its own end offset, which becomes the start of the next entry.
			m_nPos = m_overallRningStockInfos[i].getCurPos();
		}
		// The tables are rebuilt only after every entry has been read, so an exception partway
		// through the loop leaves the previous tables as they were.
		realize(m_overallRningStockInfos);
	}

	public int size() {
		return PackBase.pack.length;
	}

	public int getCurPos() {
		return m_nPos;
	}

	/**
	 * Builds a fresh outer array on each call, but the row arrays inside are the same objects held
	 * in the vector, so changing a row changes the stored table; an empty table gives a
	 * zero-length array. The other get methods work the same way.
	 */
	public String[][] getScaleAs() {
		String[][] astrTemp = new String[m_vectorScaleAs.size()][];
		for (int i = 0; i < m_vectorScaleAs.size(); ++i) {
			astrTemp[i] = m_vectorScaleAs.elementAt(i);
		}
		return astrTemp;
	}

	/**
	 * 涨跌幅降序
	 * 
	 * @return
	 */
	public String[][] getScaleDes() {
		String[][] astrTemp = new String[m_vectorScaleDes.size()][];
		for (int i = 0; i < m_vectorScaleDes.size(); ++i) {
			astrTemp[i] = m_vectorScaleDes.elementAt(i);
		}
		return astrTemp;
	}

	/**
	 * 振幅
	 * 
	 * @return
	 */
	public String[][] getSwAs() {
		String[][] astrTemp = new String[m_vectorSwAs.size()][];
		for (int i = 0; i < m_vectorSwAs.size(); ++i) {
			astrTemp[i] = m_vectorSwAs.elementAt(i);
		}
		return astrTemp;
	}

	/**
	 * 最近五分钟涨幅
	 * 
	 * @return
	 */
	public String[][] getScaleAsLastFiveMinutes() {
		String[][] astrTemp = new String[m_vectorScaleAsLastFiveMinutes.size()][];
		for (int i = 0; i < m_vectorScaleAsLastFiveMinutes.size(); ++i) {
			astrTemp[i] = m_vectorScaleAsLastFiveMinutes.elementAt(i);
		}
		return astrTemp;
	}
	
	/**
	 * 最近五分钟跌幅
	 * 
	 * @return
	 */
	public String[][] getScaleeDesLastFiveMinutes() {
		String[][] astrTemp = new String[m_vectorScaleeDesLastFiveMinutes.size()][];
		for (int i = 0; i < m_vectorScaleeDesLastFiveMinutes.size(); ++i) {
			astrTemp[i] = m_vectorScaleeDesLastFiveMinutes.elementAt(i);
		}
		return astrTemp;
	}
	
	/**
	 * 量比
	 * 
	 * @return
	 */
	public String[][] getVrAs() {
		String[][] astrTemp = new String[m_vectorVrAs.size()][];
		for (int i = 0; i < m_vectorVrAs.size(); ++i) {
			astrTemp[i] = m_vectorVrAs.elementAt(i);
		}
		return astrTemp;
	}

	/**
	 * 金额
	 * 
	 * @return
	 */
	public String[][] getEntAs() {
		String[][] astrTemp = new String[m_vectorEntAs.size()][];
		for (int i = 0; i < m_vectorEntAs.size(); ++i) {
			astrTemp[i] = m_vectorEntAs.elementAt(i);
		}
		return astrTemp;
	}
	
	/**
	 * 总金额
	 * 
	 * @return
	 */
	public String[][] getEntAsLastOnes() {
		String[][] astrTemp = new String[m_vectorEntAsLastOnes.size()][];
		for (int i = 0; i < m_vectorEntAsLastOnes.size(); ++i) {
			astrTemp[i] = m_vectorEntAsLastOnes.elementAt(i);
		}
		return astrTemp;
	}
	/**
	 * Rows of type 9; here the value column is formatted from the raw volume without the decimal
	 * setting.
	 */
	public String[][] getAmount() {
		String[][] astrTemp = new String[m_vectorAmount.size()][];
		for (int i = 0; i < m_vectorAmount.size(); ++i) {
			astrTemp[i] = m_vectorAmount.elementAt(i);
		}
		return astrTemp;
	}

	/**
	 * Clears all nine tables first, then turns each entry into a row; name, code, both prices,
	 * market and type are built the same way for every kind and only the value column differs by
	 * case. Rows are appended in array order, so each table keeps the order the entries had in the
	 * buffer.
	 */
	private void realize(OverallRankingStockInfo[] aOverallRningStockInfos) {
		// A null array returns before anything is cleared, so the old tables stay.
		if (aOverallRningStockInfos == null) {
			return;
		}
		m_vectorScaleAs.removeAllElements();
		m_vectorScaleDes.removeAllElements();
		m_vectorSwAs.removeAllElements();
		m_vectorScaleAsLastFiveMinutes.removeAllElements();
		m_vectorScaleeDesLastFiveMinutes.removeAllElements();
		m_vectorVrAs.removeAllElements();
		m_vectorEntAs.removeAllElements();
		m_vectorEntAsLastOnes.removeAllElements();
		m_vectorAmount.removeAllElements();
		for (int i = 0; i < aOverallRningStockInfos.length; ++i) {
			if (aOverallRningStockInfos[i] != null) {
				String a_strName = aOverallRningStockInfos[i].m_CodeInfo.m_sName;
				String a_strCode = aOverallRningStockInfos[i].m_CodeInfo.m_sCode;
				// Both prices are stored as integers and passed to MathTools.longToString with the
				// stock's m_bDecimal.
				String a_strCurPrice = MathTools.longToString(
						aOverallRningStockInfos[i].m_nCurPrice,
						aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
				String a_strPrePrice = MathTools.longToString(
						aOverallRningStockInfos[i].m_nPrePrice,
						aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
				// Market and type bytes become their decimal text through string concatenation,
				// e.g. a byte 1 gives "1".
				String a_strMarket = aOverallRningStockInfos[i].m_CodeInfo.m_bMarket
						+ "";
				String a_strType = aOverallRningStockInfos[i].m_CodeInfo.m_bType
						+ "";
				// This is the entry's ranking kind, distinct from m_CodeInfo.m_bType, which is
				// only written into the row as text.
				switch (aOverallRningStockInfos[i].m_bType) {
				case SCALE_AS:
					// 涨跌幅升序
					String a_strValue = MathTools.getPercentage(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorScaleAs.add(new String[] { a_strName, a_strCode,
							a_strCurPrice, a_strPrePrice, a_strValue, a_strType,
							a_strMarket });
					break;
				case SCALE_DES:
					// 涨跌幅降序
					a_strValue = MathTools.getPercentage(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorScaleDes.add(new String[] { a_strName, a_strCode,
							a_strCurPrice, a_strPrePrice, a_strValue, a_strType,
							a_strMarket });
					break;
				case SW_AS:
					// 振幅
					a_strValue = MathTools.getPercentage(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorSwAs.add(new String[] { a_strName, a_strCode,
							a_strCurPrice, a_strPrePrice, a_strValue, a_strType,
							a_strMarket });
					break;
				case SCALE_AS_LASTFIVEMINUTES:
					// 最近五分钟涨幅
					a_strValue = MathTools.getPercentage(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorScaleAsLastFiveMinutes
							.add(new String[] { a_strName, a_strCode,
									a_strCurPrice, a_strPrePrice, a_strValue,
									a_strType, a_strMarket });
					break;
				case SCALEEDESLASTFIVEMINUTES:
					// 最近五分钟跌幅
					a_strValue = MathTools.getPercentage(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorScaleeDesLastFiveMinutes
							.add(new String[] { a_strName, a_strCode,
									a_strCurPrice, a_strPrePrice, a_strValue,
									a_strType, a_strMarket });
					break;
				// Volume ratio uses longToString with the decimal setting instead of
				// getPercentage.
				case VR_AS:
					// 量比
					a_strValue = MathTools.longToString(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorVrAs.add(new String[] { a_strName, a_strCode,
							a_strCurPrice, a_strPrePrice, a_strValue, a_strType,
							a_strMarket });
					break;
				case ENT_AS:
					// 金额
					a_strValue = MathTools.getPercentage(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorEntAs.add(new String[] { a_strName, a_strCode,
							a_strCurPrice, a_strPrePrice, a_strValue, a_strType,
							a_strMarket });
					break;
				case ENT_AS_LASTONES:
					// 总金额
					a_strValue = MathTools.getPercentage(
							aOverallRningStockInfos[i].m_lVolue,
							aOverallRningStockInfos[i].m_CodeInfo.m_bDecimal);
					m_vectorEntAsLastOnes.add(new String[] { a_strName,
							a_strCode, a_strCurPrice, a_strPrePrice, a_strValue,
							a_strType, a_strMarket });
					break;
				case AMOUNT:
					// 总手
					a_strValue = MathTools
							.longToString(aOverallRningStockInfos[i].m_lVolue);
					m_vectorAmount.add(new String[] { a_strName, a_strCode,
							a_strCurPrice, a_strPrePrice, a_strValue, a_strType,
							a_strMarket });
					break;
				// Unknown type codes end here and add no row.
				default:
					break;
				}
			}
		}
	}

	/**
	 * 详细分类数据表数据
	 * 
	 */
	private class OverallRankingStockInfo implements PackBase {
		/**
		 * Parsed fields of one 50-byte entry; m_lVolue is the ranking value, and how realize
		 * formats it depends on m_bType.
		 */
		public CodeInfo m_CodeInfo;
		public int m_nCurPrice;
		public int m_nPrePrice;
		public byte m_bType;
		public long m_lVolue;
		private int m_nPos;

		public int size() {
			return PackBase.pack.length;
		}

		public int getCurPos() {
			return m_nPos;
		}

		/**
		 * CodeInfo is created up front so unpack can fill it in place.
		 */
		public OverallRankingStockInfo() {
			m_CodeInfo = new CodeInfo();
		}

		/**
		 * Reads the fixed entry layout and leaves m_nPos at start + 50. The cursor moves past
		 * CodeInfo by a constant rather than by asking CodeInfo, so that constant must match
		 * CodeInfo's encoded length.
		 */
		public void unpack(byte[] src, final int start, Object object) {
			m_nPos = start;
			m_CodeInfo.unpack(src, m_nPos, null);
			m_nPos += 33;// CodeInfo 的长度
			m_nCurPrice = BytesTools.bytesToInt(src, m_nPos);
			m_nPos += 4;
			m_nPrePrice = BytesTools.bytesToInt(src, m_nPos);
			m_nPos += 4;
			m_bType = BytesTools.readByte(src, m_nPos);
			m_nPos += 1;
			m_lVolue = BytesTools.bytesToLong(src, m_nPos);
			m_nPos += 8;
		}
	}

}
