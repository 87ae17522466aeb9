/*
 * Decodes a two-sided order queue: bid price, an 8-byte volume, a one-byte length and that many
 * 4-byte order nodes, then the same layout for the ask side. With any pack type but 2, a CodeInfo
 * and a 4-byte previous close come first. getCurPos gives the offset after the ask nodes so a
 * caller can keep reading.
 */
package dataStructure;

import util.BytesTools;

public class L2LastTradeOrderQueueData implements PackBase{
	public L2LastTradeOrderNode[] bidPoints;
	public L2LastTradeOrderNode[] askPoints;
	public int preCls;
	public int bidPri1;
	public byte asklen;
	public byte bidlen;
	public long askVol1;
	public long bidVol1;
	public int askPri1;
	private int nStartPos;
	byte m_nPackType;
	public CodeInfo m_codeInfo = new CodeInfo();
	@Override
	public int size() {
		return pack.length;
	}

	@Override
	public void unpack(byte[] src, int start, Object object) {
		nStartPos = start;
		if(m_nPackType!=2){
			m_codeInfo.unpack(src, nStartPos, null);
			nStartPos+=m_codeInfo.LEN;
			preCls=BytesTools.bytesToInt(src, nStartPos);
			nStartPos+=4;
		}
		bidPri1=BytesTools.bytesToInt(src, nStartPos);
		nStartPos+=4;
		bidVol1=BytesTools.bytesToLong(src, nStartPos);
		nStartPos+=8;
		bidlen=BytesTools.readByte(src, nStartPos);
		nStartPos+=1;
		// The length byte is signed, so each side holds at most 127 nodes, and a length of zero
		// gives an empty array.
		bidPoints = new L2LastTradeOrderNode[bidlen];
		for(int i=0;i<bidlen;i++){
			bidPoints[i]=new L2LastTradeOrderNode();
			bidPoints[i].unpack(src, nStartPos, null);
			nStartPos=bidPoints[i].getCurPos();
		}
		
		askPri1=BytesTools.bytesToInt(src, nStartPos);
		nStartPos+=4;
		askVol1=BytesTools.bytesToLong(src, nStartPos);
		nStartPos+=8;
		asklen=BytesTools.readByte(src, nStartPos);
		nStartPos+=1;
		askPoints = new L2LastTradeOrderNode[asklen];
		for(int i=0;i<asklen;i++){
			askPoints[i]=new L2LastTradeOrderNode();
			askPoints[i].unpack(src, nStartPos, null);
			nStartPos=askPoints[i].getCurPos();
		}
		
	}
	
	public int getCurPos(){
		return nStartPos;
	}
	
	public void setPackType(byte pType){
		m_nPackType=pType;
	}

}
