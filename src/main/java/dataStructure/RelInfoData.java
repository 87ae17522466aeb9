/*
 * Decodes one related-news record: a 6-byte stock code, market and function bytes, an 8-byte time,
 * then XML text preceded by its byte length. curPos tracks the read position and getCurPos reports
 * where the record ends.
 */
package dataStructure;

import java.io.UnsupportedEncodingException;

import util.BytesTools;

/**
 * 相关资讯消息结构体
 */
public class RelInfoData implements PackBase{

	public byte function; // 功能号
	public byte marketid; // 市场ID
	public long lastTime; // 最后的时间
	public String stockCode; // 股票代码
	public short xmlLength; // XML数据的长度
	public String xmlData; // XML数据
	int curPos;
	byte m_nPackType;
	
	public void setPackType(byte pType) {
		this.m_nPackType = pType;
	}

	public int size() {
		return PackBase.pack.length;
	}

	public int getCurPos() {
		return curPos;
	}

	/**
	 * Both text fields are decoded as UTF-8; the record takes 18 + xmlLength bytes, so a 100-byte
	 * XML body ends at start + 118.
	 */
	public void unpack(final byte[]src, final int start, Object object) {
		curPos = start;
		byte[] code = new byte[6];
		code = BytesTools.subBytes(src, curPos, code.length);
		curPos += 6;
		try {
			stockCode = new String(code, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		marketid =  BytesTools.readByte(src, curPos);
		curPos += 1;

		function = BytesTools.readByte(src, curPos);
		curPos += 1;
		lastTime = BytesTools.bytesToLong(src, curPos);
		curPos += 8;
		xmlLength = BytesTools.bytesToShort(src, curPos);
		curPos += 2;
		
		byte[] bs = new byte[xmlLength];
		byte[] data = BytesTools.subBytes(src, curPos, xmlLength);
		curPos += xmlLength;
		try {
			xmlData = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
	}
}
