/*
 * Decodes a K-line order-flow packet into L2KLineOrderPoints, one per bar, and a header list of
 * field indexes decides which values each point reads. Full packets (any type but 2) read code
 * info and float share, replace m_KPoints, then read a trailing section of per-field arrays that
 * become extra points placed before the bars. Incremental packets (type 2) merge their points into
 * the existing array, either appending all of them or first overwriting the last bar. If a KData
 * was given through setKdata, the result is left-padded with a shared empty point up to that
 * KData's length.
 */
package dataStructure;

import util.BytesTools;

public class L2KLineOrder implements PackBase {
	
	/**
	 * Optional reference set by setKdata; when its point array is longer, unpack pads m_KPoints on
	 * the left to the same length.
	 */
	private KData	kData = null;

	public static final byte	L2_RetailBidVolume				= 100; 
	public static final byte 	L2_RetailBidTradeCount			= 102;
	
	public static final byte 	L2_MainBidVolume				= 103; 
	public static final byte 	L2_MainBidAmount				= 104; 
	public static final byte 	L2_MainBidTradeCount			= 105;
	
	public static final byte 	L2_RetailAskVolume				= 106;  
	public static final byte 	L2_RetailAskTradeCount			= 108;
	
	public static final byte 	L2_MainAskVolume				= 109; 
	public static final byte 	L2_MainAskAmount				= 110; 
	public static final byte 	L2_MainAskTradeCount			= 111;
	public static final byte  CurLength = 60;	

	public  CodeInfo		m_CodeInfo			= new CodeInfo();
	private int				nStartPos			= 0;
	public byte 	klineType;
	public short	nCount;
	public long	floatshare;
	public int		nPageSize;
	public int     nEffectiveCount;
	public L2KLineOrderPoints[]	m_KPoints;
	/**
	 * Number of bars a type-2 packet added beyond the previous array; it is set only when that
	 * packet carries points.
	 */
	public int appendLength = 0;
	byte  m_nPackType;//2 增量数据
	public void unpack(byte[] bSrc, int start, Object obj) {

		nStartPos = start;

		if(m_nPackType != 2)
		{
			m_CodeInfo.unpack(bSrc, nStartPos, null);
			// fixed length of the code info block
			nStartPos += 33;

			// loop counts 12-byte entries; floatshare keeps only the 8-byte value of the last
			// entry, and the trailing 4 bytes of each entry are skipped.
			byte loop = bSrc[nStartPos];
			nStartPos++;
			
			for(int i=0;i<loop;++i)
			{
				floatshare = BytesTools.bytesToLong(bSrc, nStartPos);
				nStartPos += 8;
				nStartPos += 4;
			}
		}
		klineType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos ++;

		byte filedCount = BytesTools.readByte(bSrc, nStartPos);
		nStartPos ++;
		// A negative field count is treated as zero, so the points then read no values.
		if (filedCount < 0) {
			filedCount = 0;
		}

		// The same list is passed to every point, so each point reads its values in this order.
		byte[] filedIndexs = new byte[filedCount];

		for(int i = 0;i<filedIndexs.length;i++)
		{
			filedIndexs[i] = BytesTools.readByte(bSrc, nStartPos);
			nStartPos ++;
		}

		nCount = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos += 2;
		if (nCount < 0) {
			nCount = 0;
		}
		
		if(m_nPackType != 2)
		{
			m_KPoints = new L2KLineOrderPoints[nCount];

			// Point length depends on filedIndexs, so the cursor is taken from each point's end.
			for (int i = 0; i < nCount; i++) {
				m_KPoints[i] = new L2KLineOrderPoints();
				m_KPoints[i].setKlineType(klineType);
				m_KPoints[i].unpack(bSrc, nStartPos,filedIndexs);
				nStartPos = m_KPoints[i].getCurPos();
			}
			nPageSize = m_KPoints.length;
			nEffectiveCount = nCount;
		}
		else{

			// bidCount chooses the merge below: under 1, or an empty existing array, appends all
			// new points; otherwise the first new point replaces the last existing bar.
			byte bidCount =BytesTools.readByte(bSrc, nStartPos);
			nStartPos += 1;

			if(nCount != 0)
			{
				L2KLineOrderPoints[] tempKPoints = new L2KLineOrderPoints[nCount];
				for (int i = 0; i < nCount; i++) {
					tempKPoints[i] = new L2KLineOrderPoints();
					tempKPoints[i].setKlineType(klineType);
					tempKPoints[i].unpack(bSrc, nStartPos,filedIndexs);
					nStartPos = tempKPoints[i].getCurPos();
				}

		    	if(bidCount < 1 || m_KPoints.length == 0)
        		{
        			if(nCount > 0)
        			{
        				appendLength = nCount;
        				L2KLineOrderPoints[] temp=m_KPoints;
        				m_KPoints = new L2KLineOrderPoints[temp.length+nCount];
        				System.arraycopy(temp, 0, m_KPoints, 0, temp.length);
        				int index=0;
        				for(int i=temp.length;i<m_KPoints.length;i++)
        				{
        					m_KPoints[i]=tempKPoints[index];
        					index++;
        				}
        			}
        		}
        		else {
        			if(nCount > 0)
        			{
        				appendLength = nCount-1;
        				L2KLineOrderPoints[] temp=m_KPoints;
        				// For example, 10 existing and 3 new points give 12; the new points fill
        				// indices 9..11 and overwrite the old last bar.
        				m_KPoints = new L2KLineOrderPoints[temp.length+nCount-1];
        				System.arraycopy(temp, 0, m_KPoints, 0, temp.length);
        				int index=0;
        				for(int i=temp.length-1;i<m_KPoints.length;i++)
        				{
        					m_KPoints[i]=tempKPoints[index];
        					index++;
        				}
        			}
				}
		    	// From here nCount holds the merged total, not the count carried by this packet.
		    	nCount=(short) m_KPoints.length;
			}

		}
		byte dateLength = 0;
		L2KLineOrderPoints[] aKPoints = new L2KLineOrderPoints[0];
		
		if(m_nPackType != 2)
		{
			// Number of trailing blocks; each block is a field-index byte, a count byte, then
			// count values of 3 bytes each.
			dateLength =BytesTools.readByte(bSrc, nStartPos);
			nStartPos += 1;
			if(dateLength < 1)
			{
				dateLength = 0;
			}
			

			long[]	MainAskAmount = null;
			long[]	MainAskTradeCount = null;
			long[]	MainAskVolume = null;
			long[]	MainBidAmount = null;
			long[]	MainBidTradeCount = null;
			long[]	MainBidVolume = null;
			long[]	RetailAskTradeCount = null;
			long[]	RetailAskVolume = null;
			long[]	RetailBidTradeCount = null;
			long[]	RetailBidVolume = null;
			
			// The longest block length, which sets how many extra points are built.
			int	max = 0;
			// An exception stops the section, but arrays filled so far are kept and the cursor
			// stays where reading stopped.
			try{
				for(int j=0;j<dateLength;j++)
				{
					byte FieldIndex = BytesTools.readByte(bSrc, nStartPos);
					nStartPos += 1;
					
					byte count = BytesTools.readByte(bSrc, nStartPos);
					
					if( max < count)
					{
						max = count ;
					}
					nStartPos += 1;
	
					// An index not listed here advances only past its two header bytes.
					switch (FieldIndex) {
					case L2_RetailBidVolume:
						RetailBidVolume= new long[count];
						for (int i = 0; i < count; i++) {
							RetailBidVolume[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_RetailBidTradeCount:
						RetailBidTradeCount= new long[count];
						for (int i = 0; i < count; i++) {
							RetailBidTradeCount[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_MainBidVolume:
						MainBidVolume= new long[count];
						for (int i = 0; i < count; i++) {
							MainBidVolume[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_MainBidAmount:
						MainBidAmount= new long[count];
						for (int i = 0; i < count; i++) {
							MainBidAmount[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_MainBidTradeCount:
						MainBidTradeCount= new long[count];
						for (int i = 0; i < count; i++) {
							MainBidTradeCount[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_RetailAskVolume:
						RetailAskVolume= new long[count];
						for (int i = 0; i < count; i++) {
							RetailAskVolume[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_RetailAskTradeCount:
						RetailAskTradeCount= new long[count];
						for (int i = 0; i < count; i++) {
							RetailAskTradeCount[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_MainAskVolume:
						MainAskVolume= new long[count];
						for (int i = 0; i < count; i++) {
							MainAskVolume[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_MainAskAmount:
						MainAskAmount= new long[count];
						for (int i = 0; i < count; i++) {
							MainAskAmount[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					case L2_MainAskTradeCount:
						// Only the MainAskTradeCount block adds to nEffectiveCount.
						nEffectiveCount+=count;
						MainAskTradeCount= new long[count];
						for (int i = 0; i < count; i++) {
							MainAskTradeCount[i] = BytesTools.readLong(bSrc, nStartPos);
							nStartPos += 3;
						}
						break;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(max>0)
			{
				aKPoints = new L2KLineOrderPoints[max];
				int pos=0;
				if(MainAskAmount!=null)
				{
					// Shorter arrays are right-aligned: with max 5 and a 3-entry array, pos is 2,
					// so values land at 2..4 and slots 0..1 stay empty or hold other fields.
					pos=max-MainAskAmount.length;
					for(int i=0;i<MainAskAmount.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lMainAskAmount=MainAskAmount[i];
					}
				}
				if(MainAskTradeCount!=null)
				{
					pos=max-MainAskTradeCount.length;
					for(int i=0;i<MainAskTradeCount.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lMainAskTradeCount=MainAskTradeCount[i];
					}
				}
				if(MainAskVolume!=null)
				{
					pos=max-MainAskVolume.length;
					for(int i=0;i<MainAskVolume.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lMainAskVolume=MainAskVolume[i];
					}
				}
				if(MainBidAmount!=null)
				{
					pos=max-MainBidAmount.length;
					for(int i=0;i<MainBidAmount.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lMainBidAmount=MainBidAmount[i];
					}
				}
				if(MainBidTradeCount!=null)
				{
					pos=max-MainBidTradeCount.length;
					for(int i=0;i<MainBidTradeCount.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lMainBidTradeCount=MainBidTradeCount[i];
					}
				}
				if(MainBidVolume!=null)
				{
					pos=max-MainBidVolume.length;
					for(int i=0;i<MainBidVolume.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lMainBidVolume=MainBidVolume[i];
					}
				}
				if(RetailAskTradeCount!=null)
				{
					pos=max-RetailAskTradeCount.length;
					for(int i=0;i<RetailAskTradeCount.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lRetailAskTradeCount=RetailAskTradeCount[i];
					}
				}
				if(RetailAskVolume!=null)
				{
					pos=max-RetailAskVolume.length;
					for(int i=0;i<RetailAskVolume.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lRetailAskVolume=RetailAskVolume[i];
					}
				}
				if(RetailBidTradeCount!=null)
				{
					pos=max-RetailBidTradeCount.length;
					for(int i=0;i<RetailBidTradeCount.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lRetailBidTradeCount=RetailBidTradeCount[i];
					}
				}
				if(RetailBidVolume!=null)
				{
					pos=max-RetailBidVolume.length;
					for(int i=0;i<RetailBidVolume.length;i++)
					{
						if(aKPoints[i+pos]==null)aKPoints[i+pos]=new L2KLineOrderPoints();
						aKPoints[i+pos].m_lRetailBidVolume=RetailBidVolume[i];
					}
				}
			}
		}
		// One shared empty point fills every gap, so all padded slots refer to the same object.
		L2KLineOrderPoints nullPos=new L2KLineOrderPoints();
		if(aKPoints!=null&&aKPoints.length>0){
			// The trailing-section points go before the decoded bars: 4 extra points and 10 bars
			// give 14, with the bars at 4..13. A type-2 packet never reaches this, because
			// aKPoints stays empty.
			L2KLineOrderPoints[] temp=new L2KLineOrderPoints[m_KPoints.length+aKPoints.length];
			for(int i=0;i<temp.length;i++)
			{
				if(i<aKPoints.length)
				{
					temp[i]=aKPoints[i];
				}
				else{
					temp[i]=m_KPoints[i-aKPoints.length];
				}
				if(temp[i]==null)
				{
					temp[i]=nullPos;
				}
			}
			m_KPoints=temp;
		}
		if(kData != null && kData.m_KPoints != null)
		{
			int len1 = m_KPoints.length;
			int len2 = kData.m_KPoints.length;
			// Pads only when shorter: 12 points against 20 in kData gives 8 leading empty points,
			// and nPageSize is copied from kData.
			if(len1 < len2)
			{
				L2KLineOrderPoints[]  temp=new L2KLineOrderPoints[len2];
				for(int i=0;i<len2-len1;i++)temp[i] = nullPos;
				System.arraycopy(m_KPoints, 0, temp, len2-len1, len1);
				m_KPoints = temp;
				nPageSize = kData.nPageSize;
			}
		}
	}
	/**
	 * After a type-2 merge this returns the total bar count.
	 */
	public int getCount()
	{
		return nCount;
	}
	public void setPackType(byte pType) {
		m_nPackType = pType;
	}
	@Override
	public int size() {
		return pack.length;
	}
	
	public void setKdata(KData dataT){
		kData=dataT;
	}
	
	/**
	 * Pairs a field index with a value count, the same pair that heads each trailing block.
	 */
	public static class AdditionalPointOrder{
		public byte fieldIndex;
		public byte count;
		public AdditionalPointOrder(byte fieldIndex,byte count){
			this.fieldIndex = fieldIndex;
			this.count = count;
		}
	}
}
