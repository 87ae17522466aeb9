/*
 * Holds the ten order-flow values of one K-line bar and decodes them from a byte buffer. unpack
 * expects obj to be the byte array of field indexes built by L2KLineOrder. It reads one 3-byte
 * value per recognised index, in that order, and fields not listed stay zero. getCurPos returns
 * the end offset so the caller can place the next point. The kLineType set by the caller is stored
 * but plays no part in decoding.
 */
package dataStructure;

import util.BytesTools;

public class L2KLineOrderPoints implements PackBase {

	/**
	 * Cursor into the buffer; after unpack it marks the first byte past this point.
	 */
	public int			nStartPos;

	public long	m_lRetailBidVolume;
	public long	m_lRetailBidTradeCount;
	public long	m_lMainBidVolume;
	public long	m_lMainBidAmount;
	public long	m_lMainBidTradeCount;

	public long	m_lRetailAskVolume;
	public long	m_lRetailAskTradeCount;
	public long	m_lMainAskVolume;
	public long	m_lMainAskAmount;
	public long	m_lMainAskTradeCount;
	private byte kLineType;

	
	public void setKlineType(byte kLineType) {
		this.kLineType = kLineType;
	}

	public byte getKlineType() {
		return kLineType;
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object obj) {
		// A non-byte[] obj throws ClassCastException here, outside the try; a null obj fails
		// inside the try and is only printed.
		byte[] filedIndexs=(byte[]) obj;
		nStartPos = start;

		try {
			for(int i = 0;i<filedIndexs.length;i++)
			{
				short index = filedIndexs[i];

				// Indexes missing from the switch read nothing and take no bytes, so a point spans
				// 3 bytes per recognised index; for example, indexes 100, 103 and one unknown
				// index take 6 bytes.
				switch (index) {
				case L2KLineOrder.L2_RetailBidVolume: {
					m_lRetailBidVolume = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_RetailBidTradeCount: {
					m_lRetailBidTradeCount = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_MainBidVolume: {
					m_lMainBidVolume = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_MainBidAmount: {
					m_lMainBidAmount = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_MainBidTradeCount : {
					m_lMainBidTradeCount = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_RetailAskVolume: {
					m_lRetailAskVolume = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_RetailAskTradeCount: {
					m_lRetailAskTradeCount = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_MainAskVolume: {
					m_lMainAskVolume = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_MainAskAmount: {
					m_lMainAskAmount = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				case L2KLineOrder.L2_MainAskTradeCount: {
					m_lMainAskTradeCount = BytesTools.readLong(bSrc, nStartPos);
					nStartPos += 3;
				}
					break;
				}
			}

		} catch (Exception e) {
			// Fields read before the failure keep their values, and nStartPos stays where reading
			// stopped.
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
