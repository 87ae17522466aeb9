/*
 * Decodes a quote list: a list of 2-byte field ids, then a count of StockInfo records, each read
 * with those ids and stepped past by its LEN. Type 2 patches existing records instead of building
 * a new array.
 */
package dataStructure;

import util.BytesTools;

public class OptionPriceData implements PackBase {

	/** 报价数组长度 **/
	public short m_nLen;
	/** 报价数组 **/
	public StockInfo[] m_Price; //股池访问用m_codeInfo.m_sCode.equals()

	byte m_nPackType;

	public int totalsize;
	private int nStartPos = 0;

	@Override
	public void unpack(byte[] src, int start, Object object) {
		try {
			if (src == null) {
				System.out.println("data is null");
			}
			nStartPos = start;
			short FieldCount = BytesTools.bytesToShort(src, nStartPos);
			nStartPos += 2;
			short[] orderFields = new short[FieldCount];
			for (int i = 0; i < orderFields.length; i++) {
				orderFields[i] = BytesTools.bytesToShort(src, nStartPos);
				nStartPos += 2;
			}
			m_nLen = BytesTools.bytesToShort(src, nStartPos);
			nStartPos += 2;
			// Incremental: each record replaces the held entry whose code matches and inherits its
			// code info. A record with no match is skipped over and dropped, and nothing is
			// patched until a full packet has filled m_Price.
			if (m_nPackType == 2) {
				if (m_Price == null) {
					return;
				}
				for (int j = 0; j < m_nLen; j++) {
					StockInfo tempPrice = new StockInfo();
					tempPrice.unpack(src, nStartPos, orderFields);
					for (int i = 0; i < m_Price.length; i++) {
						if (m_Price[i].m_codeInfo.m_sCode.equals(tempPrice.m_sCode)) {
							tempPrice.m_codeInfo = m_Price[i].m_codeInfo;
							m_Price[i] = tempPrice;
							break;
						}
					}

					nStartPos += tempPrice.LEN;
				}
				// Reports the held array size, not the number of records received.
				m_nLen = (short) m_Price.length;
			} else {
				m_Price = new StockInfo[m_nLen];
				for (int i = 0; i < m_nLen; i++) {
					m_Price[i] = new StockInfo();
					m_Price[i].unpack(src, nStartPos, orderFields);
					nStartPos += m_Price[i].LEN;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPackType(byte pType) {
		this.m_nPackType = pType;
	}

	@Override
	public int size() {
		return pack.length;
	}
}
