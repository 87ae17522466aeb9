/*
 * Decodes a list of recent trade nodes. With any pack type but 2 it reads a full list preceded by
 * code info and the previous close; with pack type 2 it merges new nodes onto the end of the list
 * from an earlier call. Each node is unpacked at the shared cursor, and the cursor is taken back
 * from getPos.
 */
package dataStructure;

import util.BytesTools;

public class L2LastNTrancData implements PackBase {
	public CodeInfo m_codeInfo = new CodeInfo();
	public int m_nPreCls;//昨收
	public int m_nLastTradeIndex;//最后一条full数据的tradeindex
	public short m_nCount;//后续数据个数
	public L2LastTancNode[] m_DetailedPoints;
	private int nStartPos = 0;
	byte m_nPackType;
	public short tempCount;

	@Override
	public void unpack(byte[] src, int start, Object object) {
		nStartPos = start;
		if(m_nPackType!=2){
			m_codeInfo.unpack(src, nStartPos, null);
			nStartPos+=m_codeInfo.LEN;
			m_nPreCls=BytesTools.bytesToInt(src, nStartPos);
			nStartPos+=4;
		}
		m_nLastTradeIndex=BytesTools.bytesToInt(src, nStartPos);
		nStartPos+=4;
		m_nCount=BytesTools.bytesToShort(src, nStartPos);
		tempCount=m_nCount;
		nStartPos+=2;
		if(m_nPackType==2){
			if(m_nCount>0){
				int oldLen = m_DetailedPoints==null?0:m_DetailedPoints.length;
				int newLen = Math.max(oldLen, m_nCount);
				// The list never gets shorter than the old one: the newest old nodes slide left
				// and the new ones fill the tail. For example, 10 old and 3 new keep old 3 to 9 in
				// slots 0 to 6 and put the new nodes in slots 7 to 9.
				int tempStartP = newLen-m_nCount;
				L2LastTancNode[] tempDetailedPoints=new L2LastTancNode[newLen];
				if(tempStartP>0){
					System.arraycopy(m_DetailedPoints,m_nCount,tempDetailedPoints,0,tempStartP);
				}
				for(int i=0;i<m_nCount;i++){
					tempDetailedPoints[i+tempStartP]=new L2LastTancNode();
					tempDetailedPoints[i+tempStartP].unpack(src, nStartPos, null);
					nStartPos=tempDetailedPoints[i+tempStartP].getPos();
				}
				m_DetailedPoints=tempDetailedPoints;
				m_nCount=tempCount;
			}else{
				m_nCount=tempCount;
			}
		}else{
			m_DetailedPoints=new L2LastTancNode[m_nCount];
			for(int i=0;i<m_nCount;i++){
				m_DetailedPoints[i]=new L2LastTancNode();
				m_DetailedPoints[i].unpack(src, nStartPos, null);
				nStartPos=m_DetailedPoints[i].getPos();
			}
		}
	}
	
	public void setPackType(byte pType){
		m_nPackType=pType;
	}

	@Override
	public int size() {
		return pack.length;
	}

}
