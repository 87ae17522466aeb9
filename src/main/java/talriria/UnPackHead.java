/*
 * Parses a binary reply header from a start offset: a 4-byte length, a pack type and a mark byte,
 * then a body that is gunzipped when it holds gzip data. A min head follows with sequence,
 * version, request type, language and, outside fund mode, an order ID. unpack picks the plain or
 * fund layout and stores in data the buffer the min head was read from. It leaves nStartPos just
 * past the min head, where getStartPos reports it. Fund packets read the mark after decompression,
 * so there it sits inside the compressed part.
 */
package talriria;

import dataStructure.PackBase;

import netEngine.GZip;

import util.BytesTools;

//拆包,根据包类型，进行相应解包操作
public class UnPackHead implements PackBase {

	byte m_nPackType;

	byte m_nMark;

	public int m_nHeadLength;

	short m_nSeq;

	byte m_nVersion;

	byte m_nRequestType;

	byte m_nLanguage;

	short m_nOrderID;

	public byte[] data;

	public byte m_nMinPackType;

	/**
	 * Read cursor shared by all the unpack helpers; each step moves it forward, and decompression
	 * resets it to 0 because parsing continues in the new buffer.
	 */
	int nStartPos = 0;// 偏移

	GZip gZip;

	boolean isZip = false;

	public byte[] pack() {
		return null;
	}

	// 拆包头
	private byte[] unpackHead(byte[] bSrc) {
		// 包长度(从包类型字段开始到最后一个字段)
		m_nHeadLength = BytesTools.bytesToInt(bSrc, nStartPos);
		// The 4-byte length field is read from nStartPos, so a nonzero start reads the length at
		// the packet's head.
		nStartPos = nStartPos + 4;
		// 从接收服务器的包数据投继续向下解析
		// 包类型
		m_nPackType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		// 校验位
		m_nMark = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		// Takes up to m_nHeadLength - 1 bytes after the mark; if they are not gzip, or unGZip
		// throws, bSrc is returned unchanged and the cursor stays after the mark. Example with
		// start 0 and no compression: length at 0..3, type at 4, mark at 5, min head at 6..13,
		// cursor ends at 14.
		byte[] b = BytesTools.subBytes(bSrc, nStartPos,
				boundedLength(bSrc, nStartPos, m_nHeadLength - 1));
		try {
			gZip = new GZip();
			if (gZip.isGZip(b)) {
				bSrc = gZip.unGZip(b);
				isZip = true;
				nStartPos = 0;
			}
		} catch (Exception e) {

		}
		return bSrc;
	}

	// 拆包最小包头
	private int unpackMinHead(byte[] bSrc) {
		// 最小包类型
		m_nMinPackType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		// 流水号
		m_nSeq = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos = nStartPos + 2;
		// 协议版本号
		m_nVersion = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		// 请求类型
		m_nRequestType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		// 语言
		m_nLanguage = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		// 请求序列号
		m_nOrderID = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos = nStartPos + 2;
		return nStartPos;
	}

	// 拆包头 基金包头
	private byte[] unpackFundHead(byte[] bSrc) {
		// 包长度(从包类型字段开始到最后一个字段)
		m_nHeadLength = BytesTools.bytesToInt(bSrc);
		nStartPos = nStartPos + 4;
		// 从接收服务器的包数据投继续向下解析
		// 包类型
		m_nPackType = BytesTools.subBytes(bSrc, nStartPos, 1)[0];
		nStartPos++;
		byte[] b = BytesTools.subBytes(bSrc, nStartPos,
				boundedLength(bSrc, nStartPos, m_nHeadLength));
		try {
			gZip = new GZip();
			if (gZip.isGZip(b)) {
				bSrc = gZip.unGZip(b);
				isZip = true;
				nStartPos = 0;
			}
		} catch (Exception e) {

		}

		// 校验位
		m_nMark = BytesTools.subBytes(bSrc, nStartPos, 1)[0];
		nStartPos++;
		return bSrc;
	}

	// 拆包最小包头 基金包头
	private int unpackFundMinHead(byte[] bSrc) {
		// 最小包类型
		m_nMinPackType = BytesTools.subBytes(bSrc, nStartPos, 1)[0];
		nStartPos++;
		// 流水号
		m_nSeq = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos = nStartPos + 2;
		// 协议版本号
		m_nVersion = BytesTools.subBytes(bSrc, nStartPos, 1)[0];
		nStartPos++;
		// 请求类型
		m_nRequestType = BytesTools.subBytes(bSrc, nStartPos, 1)[0];
		nStartPos++;
		// 语言
		m_nLanguage = BytesTools.subBytes(bSrc, nStartPos, 1)[0];
		nStartPos++;

		return nStartPos;
	}

	// 长度不超过缓冲区剩余字节
	private static int boundedLength(byte[] bSrc, int pos, int len) {
		int available = bSrc.length - pos;
		if (len > available) {
			len = available;
		}
		return len < 0 ? 0 : len;
	}

	public UnPackHead() {
	}

	public void unpack(byte[] bSrc, int start, Object object) {

		this.unpack(bSrc, start, object, false);
	}

	public void unpack(byte[] bSrc, int start, Object object, boolean ifFund) {
		nStartPos = start;
		if (ifFund) {
			data = unpackFundHead(bSrc);
			unpackFundMinHead(data);
		} else {
			data = unpackHead(bSrc);
			unpackMinHead(data);
		}
	}

	// 释放空间
	public void clean() {
		data = null;
	}

	public byte[] getData() {
		return data;
	}

	public int getStartPos() {
		return nStartPos;
	}

	public byte getRequestType() {
		return m_nRequestType;
	}

	public int size() {
		return pack.length;
	}

}
