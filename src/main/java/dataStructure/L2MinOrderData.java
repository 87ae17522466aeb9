/*
 * Decodes per-minute order amount points into a fixed array of MaxMinCount slots, with
 * minPointsLen marking how many are filled. setPackType must be called first: type 2 writes a
 * block starting at startIndex into the slots kept from earlier calls, and any other type refills
 * from slot 0 after reading code info and float share. Every point reads the same field index
 * list, and four net amount fields are turned into running totals across slots.
 */
package dataStructure;

import util.BytesTools;

public class L2MinOrderData implements PackBase {
	public static final byte m_bLittleAmountDiff = 112;		// 小单净金额
    public static final byte m_bMidAmountDiff = 113;			// 中单净金额
    public static final byte m_bBigAmountDiff = 114;			// 大单净金额
    public static final byte m_bBiggerAmountDiff = 115;		// 特大单净金额
    public static final byte m_bMainVolumeDiff =117;
    public byte[] fieldIndexes;
    public byte fieldCount;
	public long floatShare;
	public CodeInfo m_CodeInfo = new CodeInfo();
	public short startIndex = 0;
	public short len = 0;
	public int minPointsLen = 0;
	private final int MAX_NUM = MinZipData.MaxMinCount;
	public L2MinOrderPoints[] minPoints= 
			new L2MinOrderPoints[MAX_NUM];
	byte m_nPackType;
	public int appendLength;
	private int nStartPos = 0;
	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		try{
		nStartPos = start;
		if(m_nPackType!=2){
			m_CodeInfo.unpack(bSrc, nStartPos, null);
			nStartPos+=m_CodeInfo.LEN;
			floatShare=BytesTools.bytesToLong(bSrc, nStartPos);
			nStartPos+=8;
		}
		fieldCount=BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		fieldIndexes=new byte[fieldCount];
		int i;
		for(i=0;i<fieldCount;i++){
			fieldIndexes[i]=BytesTools.readByte(bSrc, nStartPos);
			nStartPos++;
		}
		startIndex=BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos+=2;
		len=BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos+=2;
		if(m_nPackType==2){
				if(len<1)return;
				// Incremental blocks are dropped when empty or when they start outside the array,
				// and are cut to fit, e.g. a block of 5 starting two slots before the end keeps 2.
				if(startIndex<0||startIndex>MAX_NUM)return;
				if(len>MAX_NUM-startIndex)len=(short)(MAX_NUM-startIndex);
			for(i=0;i<len;i++){
				minPoints[startIndex+i]=new L2MinOrderPoints();
				minPoints[startIndex+i].unpack(bSrc, nStartPos, fieldIndexes);
				nStartPos=minPoints[startIndex+i].curPos();
				// The total continues from the slot before startIndex, so that slot must already
				// be filled; m_lMainVolumeDiff is never summed.
				if(startIndex+i>0){
				minPoints[startIndex+i].m_lLittleAmountDiff = 
						minPoints[startIndex+i].m_lLittleAmountDiff + minPoints[startIndex+i-1].m_lLittleAmountDiff;
				minPoints[startIndex+i].m_lMidAmountDiff = 
						minPoints[startIndex+i].m_lMidAmountDiff + minPoints[startIndex+i-1].m_lMidAmountDiff;
				minPoints[startIndex+i].m_lBigAmountDiff = 
						minPoints[startIndex+i].m_lBigAmountDiff + minPoints[startIndex+i-1].m_lBigAmountDiff;
				minPoints[startIndex+i].m_lBiggerAmountDiff = 
						minPoints[startIndex+i].m_lBiggerAmountDiff + minPoints[startIndex+i-1].m_lBiggerAmountDiff;
				}
			}
			appendLength = len;
			minPointsLen = startIndex + len;
		}else{
			// Slots past len keep whatever an earlier unpack left there, and minPointsLen tells
			// callers where the data ends.
			if(len>MAX_NUM)len=(short)MAX_NUM;
			for(i=0;i<len;i++){
				minPoints[i]=new L2MinOrderPoints();
				minPoints[i].unpack(bSrc, nStartPos, fieldIndexes);
				if(i!=0){
					minPoints[i].m_lLittleAmountDiff = 
							minPoints[i].m_lLittleAmountDiff + minPoints[i-1].m_lLittleAmountDiff;
					minPoints[i].m_lMidAmountDiff = 
							minPoints[i].m_lMidAmountDiff + minPoints[i-1].m_lMidAmountDiff;
					minPoints[i].m_lBigAmountDiff = 
							minPoints[i].m_lBigAmountDiff + minPoints[i-1].m_lBigAmountDiff;
					minPoints[i].m_lBiggerAmountDiff = 
							minPoints[i].m_lBiggerAmountDiff + minPoints[i-1].m_lBiggerAmountDiff;
				}
				nStartPos=minPoints[i].curPos();
			}
			minPointsLen = len;
		}
		}catch(Exception e){
			// Any failure is logged with the pack type, buffer length and cursor, leaving the
			// points decoded so far.
			System.out.println("m_nPackType:"+m_nPackType+"  len:"+bSrc.length+"  nStartPos:"+nStartPos);
			e.printStackTrace();
		}
	}

	public void setPackType(byte pType){
		m_nPackType=pType;
	}
	
	public L2MinOrderData() {
	}

	@Override
	public int size() {
		return pack.length;
	}

}
