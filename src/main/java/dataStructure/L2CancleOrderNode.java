/*
 * Decodes a fixed 16-byte cancel-order record in stream order price, volume, date; getCurPos then
 * returns start + 16 for reading the next record.
 */
package dataStructure;

import util.BytesTools;

public class L2CancleOrderNode implements PackBase {

	public int date;
	public int pri;
	public long vol;
	int curPos;

	@Override
	public int size() {
		return pack.length;
	}

	@Override
	public void unpack(byte[] src, int start, Object code) {
		curPos = start;
		pri = BytesTools.bytesToInt(src, curPos);
		curPos += 4;
		vol = BytesTools.bytesToLong(src, curPos);
		curPos += 8;
		date = BytesTools.bytesToInt(src, curPos);
		curPos += 4;
	}

	public int getCurPos() {
		return curPos;
	}
}
