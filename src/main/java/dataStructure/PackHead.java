/*
 * Header record with an 8-character tag followed by sequence, length, version and style fields.
 * The three-argument constructor sets length, version and style; unpack skips the 8 tag bytes,
 * then reads sequence, length, version and m_gStyle.
 */
package dataStructure;

import util.BytesTools;

public class PackHead  implements PackBase {
	public String m_sHead = "SLHQ_10 ";
	public short m_nLen;
	public byte m_bVer;
	public byte m_bStyle;
	public byte m_gStyle;
	public short m_nSequence;

	public PackHead() {
	}

	public PackHead(short nLen, byte bVer, byte bStyle) {
		m_nLen = nLen;
		m_bVer = bVer;
		m_bStyle = bStyle;
	}


	public void unpack(final byte[] bSrc, final int start,Object object) {
		int nPos = 0;
		nPos += 8;
		m_nSequence = BytesTools.bytesToShort(bSrc, nPos);
		nPos += 2;
		m_nLen = BytesTools.bytesToShort(bSrc, nPos);
		nPos += 2;
		m_bVer = BytesTools.subBytes(bSrc, nPos, 1)[0];
		++nPos;
		m_gStyle = BytesTools.subBytes(bSrc, nPos, 1)[0];

	}
	
	public int size() {
		return PackBase.pack.length;
	}

}
