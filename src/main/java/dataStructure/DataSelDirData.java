/*
 * Decodes a directory list reply into a directory ID, a node count, then fixed 33-byte nodes, each
 * a 2-byte ID, a 30-byte name and a leaf flag. nsPos tracks the read offset, and getCurPos reports
 * where decoding stopped.
 */
package dataStructure;

import java.nio.charset.StandardCharsets;

import util.BytesTools;

/**
 * 自选股目录数据
 */
public class DataSelDirData implements PackBase {

	public short dirID;
	public short dirSize;
	public DirNode[] dirNodes;

	public int nsPos = 0;

	public static class DirNode {
		public short dirID;
		public String dirName;
		private byte ifLeafNode;//是否是叶子节点
		public boolean isLeadNode(){
			return ifLeafNode != 0;
		}
	}
	
	@Override
	public void unpack(byte[] bSrc, int start, Object object) {

		nsPos = start;
		dirID = BytesTools.bytesToShort(bSrc, nsPos);
		nsPos += 2;
		short size = BytesTools.bytesToShort(bSrc, nsPos);
		nsPos += 2;
		// The count is clamped to the whole nodes left in the buffer, and a negative count gives
		// none; e.g. 104 bytes read from start 0 leave 100 / 33 = 3 nodes, so a count of 5 reads
		// 3.
		int available = Math.max(0, (bSrc.length - nsPos) / (2 + 30 + 1));
		int count = size < 0 ? 0 : Math.min(size, available);
		dirNodes = new DirNode[count];
		for(int i=0;i<dirNodes.length;i++){
			if(dirNodes[i] == null)dirNodes[i] = new DirNode();
			dirNodes[i].dirID = BytesTools.bytesToShort(bSrc, nsPos);
			nsPos += 2;
			byte[] nameBytes = BytesTools.subBytes(bSrc, nsPos, 30);
			nsPos += 30;
			// The name is UTF-8, as the other names of the quote replies, and trim drops padding.
			dirNodes[i].dirName = new String(nameBytes, StandardCharsets.UTF_8).trim();
			// A nonzero flag makes isLeadNode return true.
			dirNodes[i].ifLeafNode = BytesTools.readByte(bSrc, nsPos);
			nsPos ++;
		}
		
	}

	public int getCurPos() {
		return nsPos;
	}

	@Override
	public int size() {
		return pack.length;
	}
}
