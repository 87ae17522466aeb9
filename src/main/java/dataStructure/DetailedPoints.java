/*
 * Decodes one trade-detail point from a buffer offset and records the offset just past it. getPos
 * returns that offset, and DetailedData uses it as the start of the next point. Fields are read in
 * a fixed order unless order mode is on and a field-ID list is passed.
 */
package dataStructure;

import util.BytesTools;

public class DetailedPoints implements PackBase {
    public int m_nPri;// 成交价格
    public long m_nVol;// 成交量
    public int m_nDate;// 时间
    public int m_nNum;// 笔数
    public byte m_bWind;// 性质
    private int curPos;
    /**
     * Stays -1 unless the fixed layout reads it in level-2 mode.
     */
    public int tradeIndex=-1;
    private boolean isLevel2 = false;//是否为level2
    private boolean isOrderFields = false;//是否按字段顺序解析
    public DetailedPoints(boolean isLevel2,boolean isOrderFields) { 
    	this.isLevel2 = isLevel2;
    	this.isOrderFields=isOrderFields;
	}  
    public int m_nKaiVol;   // 开仓量
    public int m_nPingVol;  // 平仓量
    public byte m_bTradeType; // 买卖盘性质 'B','S','N'为买,卖,中性盘
    @Override
    public void unpack(byte[] bSrc, int start, Object object) {
        curPos = start;
		// Order mode needs both the flag and a non-null byte[] list. IDs 1 to 8 each read one
		// field; any other ID reads nothing and leaves the cursor where it is. The list {1,2,5},
		// for example, consumes 4+8+1 = 13 bytes. Fields that are not listed keep their current
		// values.
		if (object!=null && isOrderFields) {
			byte[] orderFields = (byte[]) object;
			for(int i=0;i<orderFields.length;i++){
				switch(orderFields[i]){
				case (byte) 0x01://价格
					m_nPri = BytesTools.bytesToInt(bSrc, curPos);
			        curPos += 4;
			        break;
				case (byte)0x02://成交量
					m_nVol = BytesTools.bytesToLong(bSrc, curPos);
			        curPos += 8;
			        break;
				case (byte)0x03://时间
					m_nDate = BytesTools.bytesToInt(bSrc, curPos);
			        curPos += 4;
			        break;
				case (byte)0x04://笔数
					m_nNum = BytesTools.bytesToInt(bSrc, curPos);
			        curPos += 4;
			        break;
				case (byte)0x05://性质
					m_bWind = bSrc[curPos];
			        curPos++;
			        break;
				case (byte)0x06://开仓量
					m_nKaiVol = BytesTools.bytesToInt(bSrc, curPos);
			        curPos += 4;
			        break;
				case (byte)0x07://平仓量
					m_nPingVol = BytesTools.bytesToInt(bSrc, curPos);
			        curPos += 4;
			        break;
				case (byte)0x08://内外盘标记
					m_bTradeType=bSrc[curPos];
			        curPos++;
			        break;
				}
			}
		}else{
			// Fixed layout of 21 bytes: price 4, volume 8, time 4, count 4, plus one byte. Level-2
			// adds a 4-byte tradeIndex, for 25 bytes in all.
			m_nPri = BytesTools.bytesToInt(bSrc, curPos);
	        curPos += 4;
	        m_nVol = BytesTools.bytesToLong(bSrc, curPos);
	        curPos += 8;
	        m_nDate = BytesTools.bytesToInt(bSrc, curPos);
	        curPos += 4;
	        m_nNum = BytesTools.bytesToInt(bSrc, curPos);
	        curPos += 4;
	        m_bWind = bSrc[curPos];
	        curPos++;
	        if (isLevel2) {
				tradeIndex = BytesTools.bytesToInt(bSrc, curPos);
				curPos+=4;
			}
		}
        
    }
    
    @Override
    public int size() {
        return pack.length;
    }
    public int getPos(){
        return curPos;
    }

}
