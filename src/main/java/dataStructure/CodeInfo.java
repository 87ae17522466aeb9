/*
 * Decodes a stock's code block from the given offset: a 6-byte code, a 24-byte name, then
 * decimal-places, market and type bytes, read in that order.
 */
package dataStructure;

import util.BytesTools;
import util.Util;

public class CodeInfo implements PackBase {
	
	
	public static final String ENCODING="UTF-8";
	
	/**
	 * 6 + 24 + 1 + 1 + 1 = 33 bytes; after unpack, nStartPos is start + 33.
	 */
	public final int LEN = 35 - 2;// 定义的真实长度

	public String m_sCode;	// 股票代码
	public String m_sName;	// 股票名称	
	public byte m_bDecimal;	// 小数位数
	public byte m_bMarket;	// 所属市场
	public byte m_bType;	// 股票类型

	public int nStartPos = 0;

	public CodeInfo() {
		m_sCode = "";
		m_sName = "";
	}

	@Override
	public void unpack(byte[] bSrc, int start, Object object) {
		nStartPos = start;
		m_sCode = Util.StringBytesToString(bSrc, nStartPos, 6);
		nStartPos += 6;
		m_sName = Util.StringBytesToString(bSrc, nStartPos, 24);
		nStartPos += 24;
		
		m_bDecimal = BytesTools.readByte(bSrc, nStartPos);
		nStartPos += 1;
		m_bMarket = BytesTools.readByte(bSrc, nStartPos);
		nStartPos += 1;
		m_bType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos += 1;
	}

	@Override
	public int size() {
		return pack.length;
	}

}
