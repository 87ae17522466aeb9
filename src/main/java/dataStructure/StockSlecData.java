/*
 * Decodes a multi-security quote reply laid out as a short field count, that many short field
 * codes, a short record count, then the records back to back. Each record is parsed by a new
 * StockInfo given the shared code list, and curPos advances by that record's LEN so the next
 * record starts right after it. getCurPos then gives the offset just past the last record.
 */
package dataStructure;

import util.BytesTools;

/**
 * 返回多股的详细行情数据
 */
public class StockSlecData  implements PackBase {
	
	private int curPos;					// 从字节流byte[]接收数据的数据读写游标
	public short fieldCount;
	public short[] fieldIndexes; 		// 字段标识列表
	public short stockCount;
	public StockInfo[] stockInfos;
	
	@Override
	public int size() {
		return pack.length;
	}
	
	public int getCurPos() {
		return curPos;
	}

	@Override
	public void unpack(byte[] src, int startPos, Object unPackObject) {		
		curPos = startPos;
		requireAvailable(src, curPos, 2);
		fieldCount = BytesTools.bytesToShort(src, curPos); 
		curPos += 2;
		if (fieldCount < 0) {
			throw new IllegalArgumentException("invalid field count: " + fieldCount);
		}
		// Covers the code list plus the record count after it: with 3 codes, 8 bytes must remain.
		requireAvailable(src, curPos, fieldCount * 2 + 2);
		fieldIndexes = new short[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			fieldIndexes[i] = BytesTools.bytesToShort(src, curPos);
			curPos += 2;
		}
		
		stockCount = BytesTools.bytesToShort(src, curPos);
		curPos += 2;
		if (stockCount < 0) {
			throw new IllegalArgumentException("invalid stock count: " + stockCount);
		}
		stockInfos = new StockInfo[stockCount];
		for (int i = 0; i < stockCount; i++) {
			stockInfos[i] = new StockInfo();
			stockInfos[i].unpack(src, curPos, fieldIndexes);
			curPos += stockInfos[i].LEN;
			if (curPos > src.length) {
				throw new IllegalArgumentException("stock data exceeds buffer length");
			}
		}
	}

	private static void requireAvailable(byte[] src, int pos, int len) {
		if (src == null || pos < 0 || len < 0 || pos > src.length || len > src.length - pos) {
			throw new IllegalArgumentException("buffer too short at offset " + pos);
		}
	}
}
