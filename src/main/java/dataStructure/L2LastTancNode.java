/*
 * Decodes one 13-byte trade node: 4-byte price, volume and time ints, then a one-byte m_bWind;
 * m_nNum is not read here, and getPos gives the offset just past the node.
 */
package dataStructure;

import util.BytesTools;

public class L2LastTancNode implements PackBase {
	public int m_nPri;//价格
	public int m_nVol;//量
	public int m_nDate;//时间
	public byte m_bWind;
	public int m_nNum;
	private int curPos;
	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		curPos=start;
		m_nPri=BytesTools.bytesToInt(bSrc, curPos);
		curPos+=4;
		m_nVol=BytesTools.bytesToInt(bSrc, curPos);
		curPos+=4;
		m_nDate=BytesTools.bytesToInt(bSrc, curPos);
		curPos+=4;
		m_bWind=BytesTools.readByte(bSrc, curPos);
		curPos+=1;
	}

	@Override
	public int size() {
		return pack.length;
	}
	
	public int getPos(){
		return curPos;
	}

}
