/*
 * Decodes a K-line transaction packet into an array of points, either as a full snapshot or as an
 * incremental batch merged into the points kept from an earlier call. setPackType must run first:
 * type 2 is incremental and any other value is full; setKdata optionally supplies a KData whose
 * point count the result is padded to. unpack moves one cursor, nStartPos, through the header and
 * through each point, handing the cursor to the point and taking it back from getCurPos. In full
 * mode a trailing block of extra field columns is then prepended as older points.
 */
package dataStructure;

import util.BytesTools;

public class L2KLineTranc implements PackBase {
	
	private KData kData=null;
	public short nCount;
	public byte klineType;
	public CodeInfo m_CodeInfo=new CodeInfo();
	byte m_nPackType;
	private int nStartPos=0;
	public int nPageSize;
	public int appendLength  = 0;
	public L2KLineTrancPoints[] m_KPoints;
	public int nEffectiveCount;
	public long floatshare;
	public L2KLineTranc() {
	}
	
	public static final byte CurLength=60;
	public static final byte L2_TotalTradeCount=127;
	public static final byte L2_MainBidVolume=103;//主买
	public static final byte L2_MainAskVolume=109;//主卖
	
	public void unpack(byte[] bSrc,int start,Object object){
		nStartPos=start;
		int i;
		if(m_nPackType!=2){
			m_CodeInfo.unpack(bSrc, nStartPos, null);
			nStartPos+=m_CodeInfo.LEN;
			// Each share entry takes 12 bytes, an 8-byte value then 4 skipped bytes, and
			// floatshare keeps only the last one.
			byte shareLen=bSrc[nStartPos];
			nStartPos=nStartPos+1;
			for(i=0;i<shareLen;i++){
				floatshare=BytesTools.bytesToLong(bSrc, nStartPos);
				nStartPos=nStartPos+8;
				nStartPos=nStartPos+(8-4);
			}
		}
			klineType=BytesTools.readByte(bSrc, nStartPos);
			nStartPos=nStartPos+1;
			byte filedCount = BytesTools.readByte(bSrc, nStartPos);
			nStartPos++;
			byte[] filedIndexs=new byte[filedCount];
			for(i=0;i<filedIndexs.length;i++){
				filedIndexs[i]=BytesTools.readByte(bSrc, nStartPos);
				nStartPos++;
			}
			nCount=BytesTools.bytesToShort(bSrc, nStartPos);
			nStartPos=nStartPos+2;
			if(m_nPackType!=2){
			m_KPoints=new L2KLineTrancPoints[nCount];
			for(i=0;i<nCount;i++){
				m_KPoints[i]=new L2KLineTrancPoints();
				m_KPoints[i].setKlineType(klineType);
				m_KPoints[i].unpack(bSrc, nStartPos,filedIndexs);
				// This builds a running total of trade counts, e.g. read values 5, 3, 2 become 5,
				// 8, 10.
				if(i!=0){
					m_KPoints[i].m_lTotalTradeCount=m_KPoints[i].m_lTotalTradeCount+m_KPoints[i-1].m_lTotalTradeCount;
				}
				nStartPos=m_KPoints[i].getCurPos();	
			}
			nPageSize=m_KPoints.length;
			nEffectiveCount=nCount;
		}else{
			// Incremental mode reads a flag byte and needs m_KPoints from an earlier unpack; its
			// running total restarts with this batch.
			byte toAppend = BytesTools.readByte(bSrc, nStartPos);
			nStartPos++;
			if(nCount!=0){
			L2KLineTrancPoints[] tempKPoints=new L2KLineTrancPoints[nCount];
			for(i=0;i<nCount;i++){
				tempKPoints[i]=new L2KLineTrancPoints();
				tempKPoints[i].setKlineType(klineType);
				tempKPoints[i].unpack(bSrc, nStartPos,filedIndexs);
				if(i!=0){
					tempKPoints[i].m_lTotalTradeCount=tempKPoints[i].m_lTotalTradeCount+tempKPoints[i-1].m_lTotalTradeCount;
				}
				nStartPos=tempKPoints[i].getCurPos();	
			}
			// When the flag is below 1 or nothing is kept yet, every new point is appended, e.g.
			// 10 kept and 3 new give 13.
			if(toAppend<1||m_KPoints.length==0){
				if(nCount>0){
					appendLength = nCount;
					L2KLineTrancPoints[] temp = m_KPoints;
					m_KPoints=new L2KLineTrancPoints[m_KPoints.length+nCount];
					System.arraycopy(temp,0,m_KPoints,0,temp.length);
					int index = 0;
					for(i = temp.length;i<m_KPoints.length;i++){
						m_KPoints[i] = tempKPoints[index];
						index++;
					}
				}
			}else{
				if(nCount>0){
					// 第一条覆盖原有的最后一条，所以追加的数量少一条
					appendLength = nCount-1;
					L2KLineTrancPoints[] temp = m_KPoints;
					m_KPoints=new L2KLineTrancPoints[m_KPoints.length+nCount-1];
					System.arraycopy(temp,0,m_KPoints,0,temp.length);
					int index = 0;
					// For example, 10 kept and 3 new give length 12, with the new points filling
					// slots 9 to 11.
					for(i = temp.length-1;i<m_KPoints.length;i++){
						m_KPoints[i] = tempKPoints[index];
						index++;
					}
				}
			}
			// nCount now holds the merged length, not the batch size.
			nCount=(short)m_KPoints.length;
			}
		}
			L2KLineTrancPoints[] aKPoints=new L2KLineTrancPoints[0];
			if(m_nPackType!=2){
			// This runs in full mode only: each extra column block is a field index byte, a count
			// byte and count values of 3 bytes each; an exception stops the loop but keeps the
			// blocks already read.
			byte apointLength = BytesTools.readByte(bSrc, nStartPos);
			nStartPos++;
			if(apointLength<1)apointLength=0;
			long[] MainAskVolume =null;
			long[] MainBidVolume=null;
			long[] TotalTradeCount=null;
			int max=0;
			for(i = 0; i< apointLength; i++){
				try {
					byte FieldIndex = BytesTools.readByte(bSrc, nStartPos);
					nStartPos++;
					byte count = BytesTools.readByte(bSrc, nStartPos);
					if(max<count)max=count;
					nStartPos++;
					switch (FieldIndex){
					case L2_TotalTradeCount:
						break;
					case L2_MainBidVolume:
						MainBidVolume = new long[count];
						for(int j = 0; j<count; j++){
							MainBidVolume[j] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos+=3;
						}
						break;
					case L2_MainAskVolume:
						MainAskVolume = new long[count];
						for(int j = 0; j<count; j++){
							MainAskVolume[j] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos+=3;
						}
						break;
					default:
						break;
					
					}
				} catch (Exception e){
					e.printStackTrace();
					break;	
				}
			}
			// Columns are right-aligned to the longest one, e.g. a bid count of 3 and an ask count
			// of 2 put the ask values in slots 1 and 2.
			if(max>0){
			aKPoints=new L2KLineTrancPoints[max];
			int pos;
			if(TotalTradeCount!=null){
				pos=max-TotalTradeCount.length;
				
				for (i=0;i<TotalTradeCount.length;i++){
					if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineTrancPoints();
					aKPoints[i+pos].m_lTotalTradeCount=TotalTradeCount[i];
				}
			}
			if(MainBidVolume!=null){
				pos=max-MainBidVolume.length;
				for (i=0;i<MainBidVolume.length;i++){
					if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineTrancPoints();
					aKPoints[i+pos].m_lMainBidVolume=MainBidVolume[i];
				}
			}
			if(MainAskVolume!=null){
				pos=max-MainAskVolume.length;
				for (i=0;i<MainAskVolume.length;i++){
					if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineTrancPoints();
					aKPoints[i+pos].m_lMainAskVolume=MainAskVolume[i];
				}
			}
			}
	}
			// One shared placeholder fills every empty slot, so changing a field on one padded
			// slot changes it on all of them.
			L2KLineTrancPoints nullPos = new L2KLineTrancPoints();
			// This prepends the extra points; in incremental mode aKPoints is empty and the step
			// is skipped.
			if(aKPoints!=null&&aKPoints.length>0){
			L2KLineTrancPoints[] temp=new L2KLineTrancPoints[m_KPoints.length+aKPoints.length];
			for(i=0;i< temp.length;i++){
				if(i<aKPoints.length){
					temp[i]=aKPoints[i];
				}else{
					temp[i]=m_KPoints[i-aKPoints.length];
				}
				if(temp[i]==null) temp[i] = nullPos;
			}
			m_KPoints=temp;
			}
			if(kData!=null&&kData.m_KPoints!=null){
				int len1=m_KPoints.length;
				int len2=kData.m_KPoints.length;
				// This left-pads with placeholders so both arrays end together, e.g. 8 points
				// against 10 fills slots 0 and 1; nPageSize then comes from kData.
				if(len1<len2){
					L2KLineTrancPoints[] temp=new L2KLineTrancPoints[len2];
					for(i=0;i<len2-len1;i++){
						temp[i] = nullPos;
					}
					System.arraycopy(m_KPoints,0,temp,len2-len1,len1);
					m_KPoints=temp;
					nPageSize=kData.nPageSize;
				}
			}
	}
	
	public int getCount(){
		return nCount;
	}
	
	public void setPackType(byte pType){
		m_nPackType=pType;
	}

	@Override
	public int size() {
		return pack.length;
	}
	public void setKdata(KData dataT){
		kData=dataT;
	}
	
	public static class AdditionalPointOrder{
		public byte fieldIndex;
		public byte count;
		public AdditionalPointOrder(byte fieldIndex,byte count){
			this.fieldIndex = fieldIndex;
			this.count = count;
		}
	}
}
