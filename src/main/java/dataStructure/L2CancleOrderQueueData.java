/*
 * Decodes a cancel-order queue packet from a byte buffer into an array of L2CancleOrderNode. It
 * keeps a running cursor in nStartPos, and getCurPos exposes it so a caller can continue reading
 * after this packet. setPackType must be called before unpack, because it picks the layout. Type 2
 * skips the header fields and appends its nodes to the existing canclePoints instead of replacing
 * them.
 */
package dataStructure;

import util.BytesTools;

public class L2CancleOrderQueueData implements PackBase {

	private int nStartPos;
	public  CodeInfo				m_codeInfo = new CodeInfo();
	public int preCls;
	public int totalSize;
	public L2CancleOrderNode[] canclePoints;
	/**
	 * Chooses the layout that unpack reads; 2 means header fields are absent and new nodes are
	 * appended.
	 */
	byte  m_nPackType;//2 增量数据
	public byte type;
	public void setPackType(byte pType) {
		m_nPackType = pType;
	}
	@Override
	public int size() {
		return pack.length;
	}

	@Override
	public void unpack(byte[] src, int start, Object object) {
		nStartPos = start;

		type = BytesTools.readByte(src, nStartPos);
		nStartPos += 1;
		if(m_nPackType != 2)
		{
			m_codeInfo.unpack(src, nStartPos, null);
			// fixed length of the code info block
			nStartPos += 33;
			
			preCls = BytesTools.bytesToInt(src, nStartPos);
			nStartPos += 4;
			
			totalSize = BytesTools.bytesToInt(src, nStartPos);
			nStartPos += 4;
			
		}
		short len = BytesTools.bytesToShort(src, nStartPos);
		nStartPos += 2;
		// A negative count is read as zero, so a full packet then yields an empty array.
		if (len < 0) {
			len = 0;
		}
		
		if(m_nPackType != 2)
		{
			canclePoints = new L2CancleOrderNode[len];
			for (int i = 0; i < len; i++) {
				canclePoints[i] = new L2CancleOrderNode();
				canclePoints[i].unpack(src, nStartPos, null);
				// The cursor follows each node's own end position rather than a fixed stride.
				nStartPos = canclePoints[i].getCurPos();
			}
		}
		else{
			if(len<=0)
			{
				// An empty incremental packet leaves canclePoints untouched.
				return;
			}
			L2CancleOrderNode[] canclePointsT = new L2CancleOrderNode[len];
			for (int i = 0; i < len; i++) {
				canclePointsT[i] = new L2CancleOrderNode();
				canclePointsT[i].unpack(src, nStartPos, null);
				nStartPos = canclePointsT[i].getCurPos();
			}
			// Old nodes keep their slots and new ones follow: 5 existing plus 3 decoded gives 8,
			// with the new ones at 5..7.
			L2CancleOrderNode[] temp = new L2CancleOrderNode[canclePoints.length + len];
			System.arraycopy(canclePoints, 0, temp, 0, canclePoints.length);
			System.arraycopy(canclePointsT, 0, temp, canclePoints.length, canclePointsT.length);
			canclePoints = temp;
		}
	}
	public int getCurPos() {
		return nStartPos;
	}

}
