/*
 * Holds one K-line point's trade count and main bid and ask volumes, decoding only the fields
 * named in the index list passed to unpack, in that list's order, from a cursor the caller reads
 * back with getCurPos.
 */
package dataStructure;

import util.BytesTools;

public class L2KLineTrancPoints implements PackBase {
	public long m_lTotalTradeCount;
	public long m_lMainBidVolume;//内盘
	public long m_lMainAskVolume;//外盘
	public int nStartPos;
	private byte kLineType;

	public L2KLineTrancPoints() {
	}
	
	public void setKlineType(byte kLineType){
		this.kLineType=kLineType;
	}
	
	public byte getKlineType(){
		return this.kLineType;
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		byte[] indexs=(byte[])object;
		nStartPos=start;
		try{
		for(int i=0;i<indexs.length;i++){
			short index=indexs[i];
		switch(index){
		case L2KLineTranc.L2_TotalTradeCount:
			m_lTotalTradeCount = readLong(bSrc);
			break;
		case L2KLineTranc.L2_MainBidVolume:
			m_lMainBidVolume = BytesTools.readLong(bSrc, nStartPos);
			nStartPos+=3;
			break;
		case L2KLineTranc.L2_MainAskVolume:
			m_lMainAskVolume = BytesTools.readLong(bSrc, nStartPos);
			nStartPos+=3;
			break;
		default:
			break;
		}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int size() {
		return pack.length;
	}
	
	public int getCurPos(){
		return nStartPos;
	}
	
	// 变长编码：每字节7位，首字节0x40为符号位，0x80为结束标志
	private long readLong(byte[] bNum) {
		long val = 0 ;
		
		try {
			byte b;
			int ind = 0;
			do{
				b = bNum[nStartPos + ind];
				if(ind == 0){
					if((b & 0x40) != 0){
						val = 0xffffffffffffffffL;
					}
				}
				ind++;
				// Each byte adds 7 bits after a shift. For example, 0x01 then 0x85 gives 133,
				// while a single 0xC1 starts from -1 and gives -63.
				val = (val << 7) | (b & 0x7f);
			}while((b & 0x80) == 0);
			
			// If a read runs past the array, the exception is swallowed, the cursor is not
			// advanced and the partial value is returned.
			nStartPos += ind;
		} catch(Exception e){
		}
		
		return val;
		
	}

}
