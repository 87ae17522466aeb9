/*
 * Decodes one minute point by walking the field index list handed in by L2MinOrderData: each known
 * index reads one value and advances the cursor by 3 bytes, and curPos() returns where the next
 * point starts.
 */
package dataStructure;

import util.BytesTools;

public class L2MinOrderPoints implements PackBase {
	private int curPos=0;
	public long m_lLittleAmountDiff;
	public long m_lMidAmountDiff;
	public long m_lBigAmountDiff;
	public long m_lBiggerAmountDiff;
	public long m_lMainVolumeDiff;
	public L2MinOrderPoints() {
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object obj) {
		byte[] indexs=(byte[])obj;
		curPos=start;
		for(int i=0;i<indexs.length;i++){
			short index=indexs[i];
		switch(index){
		case L2MinOrderData.m_bLittleAmountDiff:
			m_lLittleAmountDiff=BytesTools.readLong(bSrc, curPos);
			curPos=curPos+3;
			break;
		case L2MinOrderData.m_bMidAmountDiff:
			m_lMidAmountDiff=BytesTools.readLong(bSrc, curPos);
			curPos=curPos+3;
			break;	
		case L2MinOrderData.m_bBigAmountDiff:
			m_lBigAmountDiff=BytesTools.readLong(bSrc, curPos);
			curPos=curPos+3;
			break;
		case L2MinOrderData.m_bBiggerAmountDiff:
			m_lBiggerAmountDiff=BytesTools.readLong(bSrc, curPos);
			curPos=curPos+3;
			break;
		case L2MinOrderData.m_bMainVolumeDiff:
			m_lMainVolumeDiff=BytesTools.readLong(bSrc, curPos);
			curPos=curPos+3;
			break;		
		// Unknown indexes read nothing and leave the cursor where it is, and fields absent from
		// the list stay 0 on a new point.
		default:
			break;
		}
		}
	}
	
	@Override
	public int size() {
		return pack.length;
	}
	
	public int curPos(){
		return curPos;
	}
}
