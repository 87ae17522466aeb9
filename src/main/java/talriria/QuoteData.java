/*
 * Builds the binary request packets a quote client sends: each create method writes a header from
 * packHead and then its own fields into a DataOutputStream, so all multi-byte values are
 * big-endian. The result is framed with a pack-type byte and a length. The builders share state
 * through static DefHash fields. Each builder sets m_nRequestType and m_nMinPackType first,
 * packHead copies them into the header along with m_nLanguage, and framing reads m_nPackType.
 * Because of that, the two assignments must come before the packHead call. Stock codes pass
 * through checkStock, which pads or cuts them to six bytes.
 */
package talriria;

import dataStructure.DefHash;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.BytesTools;
import util.StringTools;

public class QuoteData {
	/**
	 * 代码补0，截取或补齐为6字节
	 * 
	 * @param code
	 * @return
	 */
	protected byte[] checkStock(String code) {
		// The code is converted to bytes, then padded with zero bytes up to six or cut to its
		// first six. A code that converts to 3 bytes gets three zero bytes appended. One that
		// converts to 8 bytes keeps only bytes 0 to 5.
		byte[] sCode = StringTools.stringToBytes(code);
		// p is the number of missing bytes; when it is zero the code already has six bytes and the
		// loop adds nothing.
		int p = 6 - sCode.length;
		if (p >= 0) {
			for (int i = 0; i < p; i++) {
				sCode = BytesTools.appendByte(sCode, (byte) 0);
			}
		} else {
			sCode = BytesTools.subBytes(sCode, 0, 6);
		}
		return sCode;
	}

	/**
	 * 签名包
	 * 
	 * @param version
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createCodrlist(byte[] version, short orderID)
			throws IOException {
		// Request type 1 and min pack type 1 go into DefHash before packHead, which copies both
		// into the header.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 1;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, true));
		// A null version is sent as a two-byte zero length with no bytes after it, so the body is
		// the 9-byte header plus 2, giving 11 bytes.
		if (version == null) {
			outStream.writeShort(0);
		} else {
			outStream.writeShort(version.length);
			outStream.write(version);
		}

		// This framing step is shared by every builder. The pack-type byte is joined to the body,
		// then the value b.length - 1 is turned into bytes and joined in front, so the length
		// counts the body without the extra byte. With the 11-byte body above, b grows to 12 bytes
		// and the length value is 11.
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 创建监控市场
	 * 
	 * @param marketIDs
	 *            市场编号
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createMonitor(byte[] marketIDs, short orderID)
			throws IOException {
		// marketIDs goes out as a two-byte count followed by the raw IDs; a null array throws at
		// marketIDs.length before anything is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 2;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, true));
		outStream.writeShort(marketIDs.length);
		outStream.write(marketIDs);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 请求L2单个分钟数据
	 * 
	 * @param code
	 *            代码
	 * @param market
	 *            市场
	 * @param lastIndex
	 *            数据索引-1为最新
	 * @param fiedIndes
	 *            指标
	 * @param orderID
	 * @param packType
	 *            压缩方式
	 * @return
	 * @throws IOException
	 */
	protected synchronized byte[] createL2MinOrder(String code, byte market,
			short lastIndex, byte[] fiedIndes, short orderID, byte packType)
			throws IOException {
		// This builder uses the same layout as createZipMin with request type 93; the caller's
		// packType reaches the header's second byte through m_nMinPackType.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 93;
		DefHash.m_nMinPackType = packType;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeShort(lastIndex);
		// The field count is written as one byte, so only its low 8 bits reach the packet; each
		// field ID is one byte as well.
		outStream.writeByte(fiedIndes.length);
		for (int i = 0; i < fiedIndes.length; i++) {
			outStream.writeByte(fiedIndes[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		b = BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
		return b;
	}

	/**
	 * 请求单个分钟数据
	 * 
	 * @param code
	 *            代码
	 * @param market
	 *            市场
	 * @param lastIndex
	 *            数据索引-1为最新
	 * @param fiedIndes
	 *            指标
	 * @param orderID
	 * @param packType
	 *            压缩方式
	 * @return
	 * @throws IOException
	 */
	protected synchronized byte[] createZipMin(String code, byte market,
			short lastIndex, byte[] fiedIndes, short orderID, byte packType)
			throws IOException {
		// Request type 48 with noPush false, so the header's two-byte flag is 1. The body is six
		// code bytes, a market byte, a two-byte lastIndex and the counted field list; with two
		// fields that is 6+1+2+1+2 = 12 bytes after the 9-byte header.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 48;
		DefHash.m_nMinPackType = packType;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeShort(lastIndex);
		outStream.writeByte(fiedIndes.length);
		for (int i = 0; i < fiedIndes.length; i++) {
			outStream.writeByte(fiedIndes[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		b = BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
		return b;
	}

	/**
	 * 请求总貌排行
	 * 
	 * @param alBlockID
	 *            : 板块ID
	 * @param anCount
	 *            : 要返回的结果个数
	 * @param asOrderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createOverallRanking(long alBlockID, int anCount,
			short asOrderID) throws IOException {
		// The body is an 8-byte block ID and a 4-byte count, 12 bytes after the 9-byte header, so
		// the length value comes to 21.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 41;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(asOrderID, false));
		outStream.writeLong(alBlockID);
		outStream.writeInt(anCount);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 历史分钟数据
	 * 
	 * @param code
	 * @param market
	 * @param start
	 *            起始日期
	 * @param len
	 *            数量
	 * @param fieldIndex
	 * @param orderID
	 * @return
	 */

	protected byte[] createHistoryMin(String code, byte market, int start,
			short len, byte[] fieldIndex, short orderID) throws IOException {
		// This builder passes noPush true, so its header flag is 0, unlike most builders in this
		// class.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 50;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, true));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeInt(start);
		// len is a short, but writeInt widens it to four bytes; a negative len keeps its sign
		// across all four.
		outStream.writeInt(len);
		outStream.writeByte(fieldIndex.length);
		for (int i = 0; i < fieldIndex.length; i++) {
			outStream.writeByte(fieldIndex[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 单个代码价格数据
	 * 
	 * @param code
	 *            代码
	 * @param market
	 *            市场
	 * @param fiedIndes
	 *            指标
	 * @param orderID
	 * @param pageType
	 *            压缩方式
	 * @return
	 * @throws IOException
	 */
	protected byte[] createSinglePrice(String code, byte market,
			short[] fiedIndes, short orderID, byte pageType) throws IOException {
		// Unlike the minute builders, field IDs here are shorts with a two-byte count, so each
		// field takes two bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 33;
		DefHash.m_nMinPackType = pageType;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeShort(fiedIndes.length);
		for (int i = 0; i < fiedIndes.length; i++) {
			outStream.writeShort(fiedIndes[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 期权
	 * 
	 * @param conut
	 *            长度
	 * @param sm
	 *            市场代码
	 * @param fieldIndex
	 *            指标ID
	 * @param orderID
	 * @param packType
	 *            压缩方式
	 * @throws IOException
	 */
	protected byte[] createOptionPrice(short conut, byte[] sm,
			short[] fieldIndex, short orderID, byte packType)
			throws IOException {
		// conut is written as given and sm is copied raw with no length check, so the caller keeps
		// the count consistent with what sm holds.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 32;
		DefHash.m_nMinPackType = packType;

		outStream.write(packHead(orderID, false));
		outStream.writeShort(conut);
		outStream.write(sm);
		outStream.writeShort(fieldIndex.length);
		for (int i = 0; i < fieldIndex.length; i++) {
			outStream.writeShort(fieldIndex[i]);
		}
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	protected byte[] createDetail(boolean isLevel2, String code, byte market,
			int lastIndex, short length, short orderID, boolean nopush)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		// isLevel2 chooses request type 80 over 38, and nopush goes straight to packHead, so the
		// caller decides the header flag.
		if (isLevel2)
			DefHash.m_nRequestType = 80;
		else
			DefHash.m_nRequestType = 38;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, nopush));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeInt(lastIndex);
		outStream.writeShort(length);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 逐笔成交数据请求
	 * 
	 * @param code
	 *            :代码
	 * @param market
	 *            :市场
	 * @param lastTradeIndex
	 *            :最后一条逐笔数据索引，`-1`表示从最新成交开始返回
	 * @param size
	 *            :要求返回的数量
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createL2LastNTranc(String code, byte market,
			int lastTradeIndex, short size, short orderID) throws IOException {
		// lastTradeIndex takes four bytes and size two; the documented -1 for the newest trades is
		// written as four 0xFF bytes in two's complement.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 81;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeInt(lastTradeIndex);
		outStream.writeShort(size);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 最新委托队列汇总信息
	 * 
	 * @param code
	 * @param market
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createL2LastTradeOrderQueue(String code, byte market,
			short orderID) throws IOException {
		// The body is only the six code bytes and the market byte, seven bytes in all.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 83;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 
	 * @param code
	 * @param market
	 * @param orderID
	 * @return
	 */
	protected byte[] createL2TransStat(String code, byte market, short orderID)
			throws IOException {
		// This has the same seven-byte body as the order-queue request and differs only in request
		// type 90.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 90;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 
	 * 逐笔委托队列逐笔成交请求
	 * 
	 * @param type
	 * @param code
	 * @param market
	 * @param lastIndex
	 * @param length
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createL2CancleOrder(byte type, String code, byte market,
			int lastIndex, short length, short orderID) throws IOException {
		// Here the one-byte type comes before the code, so the code starts at offset 1 of the body
		// rather than 0.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 84;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.writeByte(type);// 撤单:0委托队列;1成交.
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeInt(lastIndex);
		outStream.writeShort(length);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 接口描述： 请求相关资讯
	 * 
	 * @param code
	 * @param market
	 * @param function
	 *            : `0`查询ID。`1`查询上下限。`2`查看单个资讯详细内容。
	 * @param lastTime
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createRelInfo(String code, byte market, byte function,
			long lastTime, short orderID) throws IOException {
		// function and an 8-byte lastTime follow the code and market, giving a body of 6+1+1+8 =
		// 16 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 44;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeByte(function);
		outStream.writeLong(lastTime);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 压缩K线数据请求
	 * 
	 * @param code
	 *            代码
	 * @param marketId
	 *            市场
	 * @param klineType
	 *            K线类型
	 * @param startDataTime
	 *            起始时间
	 * @param pageIndex
	 *            第几页
	 * @param pageSize
	 *            一页多少个
	 * @param filedCount
	 *            指标ID
	 * @param ponitLength
	 *            附加长度
	 * @param additionalPoints
	 *            附加
	 * @param orderID
	 * @param pageType
	 *            压缩方式
	 * @return
	 * @throws IOException
	 */
	protected byte[] createZipKData(String code, byte marketId, byte klineType,
			int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, byte ponitLength, byte[] additionalPoints,
			short orderID, byte pageType) throws IOException {
		// The body order is code, market, K-line type, four-byte start time, two-byte page index
		// and size, the field list with a one-byte count, then the extra points.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 49;
		DefHash.m_nMinPackType = pageType;

		// packHead
		outStream.write(packHead(orderID, false));

		// 代码
		outStream.write(checkStock(code));
		outStream.writeByte(marketId);
		outStream.writeByte(klineType);
		outStream.writeInt(startDataTime);
		// 页面大小
		outStream.writeShort(pageIndex);
		outStream.writeShort(pageSize);

		// count
		outStream.writeByte(filedCount.length);
		// The counter is declared outside so both loops below can reuse it.
		int i = 0;
		for (i = 0; i < filedCount.length; i++)
			outStream.writeByte(filedCount[i]);

		// 附加指标 [长度][margin],[margin]
		outStream.writeByte(ponitLength);
		// ponitLength, written just above, is not compared with additionalPoints.length, so the
		// caller keeps them in step; a null additionalPoints throws here.
		for (i = 0; i < additionalPoints.length; i++)
			outStream.writeByte(additionalPoints[i]);
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	protected byte[] createL2KLineTranc(String code, byte marketId,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, byte ponitLength, byte[] additionalPoints,
			short orderID, byte pageType) throws IOException {
		// This is byte for byte the createZipKData layout with request type 92.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 92;
		DefHash.m_nMinPackType = pageType;

		// packHead
		outStream.write(packHead(orderID, false));

		// 代码
		outStream.write(checkStock(code));
		outStream.writeByte(marketId);
		outStream.writeByte(klineType);
		outStream.writeInt(startDataTime);
		// 页面大小
		outStream.writeShort(pageIndex);
		outStream.writeShort(pageSize);

		// count
		outStream.writeByte(filedCount.length);
		int i = 0;
		for (i = 0; i < filedCount.length; i++)
			outStream.writeByte(filedCount[i]);

		// 附加指标 [长度][margin],[margin]
		outStream.writeByte(ponitLength);
		for (i = 0; i < additionalPoints.length; i++)
			outStream.writeByte(additionalPoints[i]);
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	protected byte[] createL2KLineOrder(String code, byte marketId, byte klineType,
			int startDataTime, short pageIndex, short pageSize,
			byte[] filedCount, byte ponitLength, byte[] additionalPoints,
			short orderID, byte pageType) throws IOException {
		// This is the same K-line layout again, with request type 91.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 91;
		DefHash.m_nMinPackType = pageType;

		// packHead
		outStream.write(packHead(orderID, false));

		// 代码
		outStream.write(checkStock(code));
		outStream.writeByte(marketId);
		outStream.writeByte(klineType);
		outStream.writeInt(startDataTime);
		// 页面大小
		outStream.writeShort(pageIndex);
		outStream.writeShort(pageSize);

		// count
		outStream.writeByte(filedCount.length);
		int i = 0;
		for (i = 0; i < filedCount.length; i++)
			outStream.writeByte(filedCount[i]);

		// 附加指标 [长度][margin],[margin]
		outStream.writeByte(ponitLength);
		for (i = 0; i < additionalPoints.length; i++)
			outStream.writeByte(additionalPoints[i]);
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 选股策略模板
	 * 
	 * @param blockID
	 *            ：有效的板块ID
	 * @param type
	 *            ：选股策略类型: `0`选股策略，`1`条件选股
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createDataSelStock(long blockID, short type, short orderID)
			throws IOException {
		// blockID takes eight bytes and type two, for a 10-byte body.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 112;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.writeLong(blockID);
		outStream.writeShort(type);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 策略分类列表
	 * 
	 * @param dirid
	 *            ：有效的分类ID
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createDataSelDirList(short dirid, short orderID)
			throws IOException {
		// The only body field is the two-byte dirid.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 113;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.writeShort(dirid);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 撤单
	 * 
	 * @param cancelOrderIDs
	 *            要撤单的ｉｄ
	 * @return
	 * @throws IOException
	 */
	protected byte[] creatCancel(short[] cancelOrderIDs) throws IOException {
		// No order ID is taken: the header carries 0 with noPush true. The IDs to cancel follow a
		// two-byte count, so cancelling three orders gives a 2+6 = 8-byte body.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 17;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead((short) 0, true));
		outStream.writeShort(cancelOrderIDs.length);
		for (int i = 0; i < cancelOrderIDs.length; i++) {
			outStream.writeShort(cancelOrderIDs[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 沪A价格列表
	 * 
	 * @param fieldIndexes
	 *            指标ID
	 * @param orderID
	 * @param packType
	 *            压缩方式
	 * @return
	 * @throws IOException
	 */
	protected byte[] createOrderHSIndexList(short[] fieldIndexes,
			short orderID, byte packType) throws IOException {
		// 43 is passed as createIndexList's market argument, which that method stores as the
		// request type.
		return createIndexList((byte) 43, fieldIndexes, orderID,
				packType);
	}

	/**
	 * 港股价格排列
	 * 
	 * @param fieldIndexes
	 *            指标ID
	 * @param orderID
	 * @param packType
	 * @return
	 * @throws IOException
	 */
	protected byte[] createOrderHKIndexList(short[] fieldIndexes,
			short orderID, byte packType) throws IOException {
		// This takes the same path with request type 45.
		return createIndexList((byte) 45, fieldIndexes, orderID,
				packType);
	}

	/**
	 * 指数价格排列
	 * 
	 * @param fieldIndexes
	 *            指标ID
	 * @param orderID
	 * @param packType
	 * @return
	 * @throws IOException
	 */
	protected byte[] createOrderSIFIndexList(short[] fieldIndexes,
			short orderID, byte packType) throws IOException {
		// This takes the same path with request type 46.
		return createIndexList((byte) 46, fieldIndexes, orderID,
				packType);
	}

	/**
	 * 列表价格排行
	 * 
	 * @param market
	 *            请求类型
	 * @param fieldIndexes
	 *            指标，为null时使用默认指标
	 * @param orderID
	 * @param packType
	 *            压缩方式
	 * @return
	 * @throws IOException
	 */
	private byte[] createIndexList(byte market, short[] fieldIndexes,
			short orderID, byte packType) throws IOException {
		// The market argument is stored as the request type, so it selects the request kind in the
		// header.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = market;
		DefHash.m_nMinPackType = packType;

		outStream.write(packHead(orderID, false));
		// A null array falls back to DefHash.defaultFields, while an empty array is sent as a zero
		// count.
		if (fieldIndexes == null) {
			fieldIndexes = DefHash.defaultFields;
		}
		outStream.writeShort(fieldIndexes.length);
		for (int i = 0; i < fieldIndexes.length; i++) {
			outStream.writeShort(fieldIndexes[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);

	}

	/**
	 * 现价列表
	 * 
	 * @param blockID
	 *            ：有效的板块ID
	 * @param firstIndex
	 *            ：板块内开始排名位置
	 * @param length
	 *            ：返回数量
	 * @param sortIndex
	 *            ：指定排序指标
	 * @param sortMode
	 *            ：排序方式 :`0`正序，`1`逆序，`2`随机按下标
	 * @param fieldIndex
	 *            ：指标ID
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createOrderRankList(long blockID, int firstIndex,
			short length, short sortIndex, byte sortMode, short[] fieldIndex,
			short orderID) throws IOException {
		// After the header come an 8-byte block ID, a 4-byte first index, a two-byte length and
		// sort field, a one-byte sort mode, then the counted two-byte field IDs.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 40;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.writeLong(blockID);
		outStream.writeInt(firstIndex);
		outStream.writeShort(length);
		outStream.writeShort(sortIndex);
		outStream.writeByte(sortMode);
		outStream.writeShort(fieldIndex.length);
		for (int i = 0; i < fieldIndex.length; i++) {
			outStream.writeShort(fieldIndex[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 其他价格列表
	 * 
	 * @param category
	 * @param startIndex
	 *            起始位置
	 * @param length
	 *            数量
	 * @param sortFieldIndex
	 *            排序指标
	 * @param sortMode
	 *            排序方式
	 * @param fieldCount
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createOrderBoradIndexList(short category, short startIndex,
			short length, short sortFieldIndex, byte sortMode, short[] fieldCount,
			short orderID) throws IOException {
		// This has the same shape as the rank list, except that category and startIndex take two
		// bytes each in place of the 8-byte block ID and 4-byte first index.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 42;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.writeShort(category);
		outStream.writeShort(startIndex);
		outStream.writeShort(length);
		outStream.writeShort(sortFieldIndex);
		outStream.writeByte(sortMode);
		outStream.writeShort(fieldCount.length);
		for (int i = 0; i < fieldCount.length; i++) {
			outStream.writeShort(fieldCount[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 组装协议头
	 * 
	 * @param orderID
	 * @param noPush
	 * @return
	 * @throws IOException
	 */
	protected byte[] packHead(short orderID, boolean noPush) throws IOException {
		// This builds a fixed 9-byte header: mark, min pack type, two-byte push flag, version 5,
		// request type, language and two-byte order ID, in that order. m_nMark is reset to 2 on
		// each call before it is written.
		DefHash.m_nMark = 2;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		outStream.writeByte(DefHash.m_nMark);
		outStream.writeByte(DefHash.m_nMinPackType);
		// noPush true writes 0 and false writes 1 in the two-byte flag.
		if (noPush) {
			outStream.writeShort(0);

		} else {
			outStream.writeShort(1);
		}
		// 版本
		outStream.writeByte(5);
		// 应用类别
		outStream.writeByte(DefHash.m_nRequestType);
		// 语言
		outStream.writeByte(DefHash.m_nLanguage);
		outStream.writeShort(orderID);
		// Closing flushes the DataOutputStream into the byte array; reading a
		// ByteArrayOutputStream with toByteArray still works after close.
		outStream.close();
		return baos.toByteArray();
	}

	/**
	 * 选股策略模板
	 * 
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createSelStockModelDir(short orderID) throws IOException {
		// Only the header is sent: 9 bytes plus the pack-type byte make 10, and the length value
		// is 9.
		DefHash.m_nRequestType = 58;
		DefHash.m_nMinPackType = 1;
		byte[] b = packHead(orderID, true);
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/**
	 * 模板过滤
	 * 
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createSelStockModelFilterDir(short orderID)
			throws IOException {
		// This is header-only like the model directory request, with request type 56.
		DefHash.m_nRequestType = 56;
		DefHash.m_nMinPackType = 1;
		byte[] b = packHead(orderID, true);
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

	/***
	 * 选股策略列表
	 * 
	 * @param modelID
	 * @param conditionCount
	 * @param conditions
	 *            每项为 [指标ID, 值]
	 * @param pageIndex
	 * @param length
	 * @param sortFieldIndex
	 * @param sortMode
	 * @param orderID
	 * @return
	 * @throws IOException
	 */
	protected byte[] createSelStockModelList(short modelID, short conditionCount,
			long[][] conditions, int pageIndex, short length, short sortFieldIndex,
			byte sortMode, short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 57;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));
		outStream.writeShort(modelID);
		outStream.writeShort(conditionCount);
		// 如果不为０补充条件
		if (conditionCount > 0 && conditions != null) {
			// Pairs are written only when conditionCount is positive and conditions is non-null.
			// The loop goes by conditionCount, so conditions needs at least that many rows, each
			// with at least two entries.
			for (int i = 0; i < conditionCount; i++) {
				// The ID is cast to int and writeShort keeps its low 16 bits, while the value
				// stays a full 8-byte long.
				outStream.writeShort(((int) conditions[i][0]));
				outStream.writeLong(conditions[i][1]);
				// Each pair is also printed to standard output.
				System.out.println(conditions[i][0] + "   "
						+ conditions[i][1]);
			}
		}
		// The paging and sort fields follow the conditions, so their offset depends on the pair
		// count; each pair adds 2+8 = 10 bytes, so two pairs add 20.
		outStream.writeInt(pageIndex);
		outStream.writeShort(length);
		outStream.writeShort(sortFieldIndex);
		outStream.writeByte(sortMode);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes(b.length - 1), b);
	}

}
