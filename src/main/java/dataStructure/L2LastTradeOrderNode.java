/*
 * Decodes one 4-byte order volume and exposes the offset just past it through getCurPos.
 */
package dataStructure;

import util.BytesTools;

public class L2LastTradeOrderNode implements PackBase {
	public int vol;
	int curPos;

	@Override
	public int size() {
		return pack.length;
	}

	@Override
	public void unpack(byte[] src, int start, Object object) {
		curPos=start;
		vol=BytesTools.bytesToInt(src, curPos);
		curPos+=4;
	}
	public int getCurPos(){
		return curPos;
	}

}
