/*
 * Decodes one security's quote record from a byte buffer, where a caller-supplied list of short
 * field codes decides which values are present and in what order. unpack stores the code list and
 * hands off to analysisFields. That method walks the list, reads each field at a running offset
 * with the width its switch case fixes (2, 4, 8 or 24 bytes, 7 for the code plus market byte, 33
 * for the code info block) and assigns the matching public member. After the walk, LEN holds the
 * bytes consumed, which a caller reading several records back to back adds to its offset to reach
 * the next one. Members whose code is absent from the list keep whatever value they already had.
 */
package dataStructure;

import util.BytesTools;
import util.Util;

/**
 * 单支股票的详细行情数据
 */
public class StockInfo implements PackBase {
	/**
	 * Bytes consumed by the most recent parse, measured from nsPos; stays 0 on a new instance
	 * until a non-null, non-empty field list is parsed.
	 */
	public int LEN = 0;

	/** 代码信息 */
	public CodeInfo m_codeInfo = new CodeInfo();

	/** 证券代码 */	
	public String m_sCode;
	/** 市场ID */
	public byte m_bMarketId;
	/** 日期 */
	public int m_Date;
	/** 时间 */
	public int m_Time;
	/** 昨收 */
	public int m_nPreCls;
	/** 开盘 */
	public int m_nOpen;
	/** 最高 */
	public int m_nHigh;
	/** 最低*/
	public int m_nLow;
	/** 最新 */
	public int m_nCur;
	/** 总量 */
	public long m_lVolume;
	/** 现量 */
	public long m_lCurVol;
	/** 总成交金额*/
	public long m_lAmount;
	/** 卖价1*/
	public int m_nSellPrice1;
	/** 卖价2*/
	public int m_nSellPrice2;
	/** 卖价3*/
	public int m_nSellPrice3;
	/** 卖价4*/
	public int m_nSellPrice4;
	/** 卖价5*/
	public int m_nSellPrice5;
	/** 买价1*/
	public int m_nBuyPrice1;
	/** 买价2*/
	public int m_nBuyPrice2;
	/** 买价3*/
	public int m_nBuyPrice3;
	/** 买价4*/
	public int m_nBuyPrice4;
	/** 买价5*/
	public int m_nBuyPrice5;
	/** 卖量1*/
	public long m_lSellVolume1;
	/** 卖量2*/
	public long m_lSellVolume2;
	/** 卖量3*/
	public long m_lSellVolume3;
	/** 卖量4*/
	public long m_lSellVolume4;
	/** 卖量5*/
	public long m_lSellVolume5;
	/** 买量1 */
	public long m_lBuyVolume1;
	/** 买量2 */
	public long m_lBuyVolume2;
	/** 买量3 */
	public long m_lBuyVolume3;
	/** 买量4 */
	public long m_lBuyVolume4;
	/** 买量5 */
	public long m_lBuyVolume5;
	/** 外盘*/
	public long m_lOutSide;
	/** 量比*/
	public int m_nVolRate;
	/** 当前涨跌(沪深)*/
	public int m_nDifferRange;
	/** 当时差(沪深)*/
	public int m_nDifference;
	/** 5当时差(沪深)*/
	public int m_n5MDifferRange;
	/** 换手*/
	public int m_nSwap;
	/** 委比*/
	public int m_nWeibi;
	/** 委差*/
	public long m_nWeicha;
	/** 价格档位*/
	public int m_nPriceExecute;
	/** 振幅*/
	public int m_nAmplitude;
	/** 均价*/
	public int m_nAvgPrice;
	/** 5日均量*/
	public long m_l5DaysAvgVolume;
	/** 涨停价*/
	public int m_nRiseLimitPrice;
	/** 跌停价*/
	public int m_nDeclineLimitPrice;
	/**涨家数*/
	public short m_sUpNum;
	/** 平家数*/
	public short m_sSameNum;
	/** 跌家数*/
	public short m_sDownNum;
	/**净资产 */
	public int m_nnetAssetPS;
	/** 每股收益EPS */
	public int m_nEPS;
	/** 总股本 */
	public long m_lTotalshare;
	/** 流通股本 */
	public long m_lFloatShare;
	/** 板块ID */
	public long m_lBlockId;
	/** 板块名称 */
	public String m_sBlockName;
	/** 委买总量 */
	public long m_lTotalBidQty;
	/** 委卖总量 */
	public long m_lTotalAskQty;
	/** 黑马指数板块ID */
	public long m_lBlackIndexBoardid;
	
	/**买价6 */
	public int m_nBuyPrice6;
	/**买价7 */
	public int m_nBuyPrice7;
	/**买价8 */
	public int m_nBuyPrice8;
	/**买价9 */
	public int m_nBuyPrice9;
	/**买价10 */
	public int m_nBuyPrice10;
	/**卖价6*/
	public int m_nSellPrice6;
	/**卖价7*/
	public int m_nSellPrice7;
	/**卖价8*/
	public int m_nSellPrice8;
	/**卖价9*/
	public int m_nSellPrice9;
	/**卖价10*/
	public int m_nSellPrice10;
	/**买量6 */
	public long m_lBuyVolume6;
	/**买量7 */
	public long m_lBuyVolume7;
	/**买量8 */
	public long m_lBuyVolume8;
	/**买量9 */
	public long m_lBuyVolume9;
	/**买量10 */
	public long m_lBuyVolume10;
	/**卖量6 */
	public long m_lSellVolume6;
	/**卖量7*/
	public long m_lSellVolume7;
	/**卖量8*/
	public long m_lSellVolume8;
	/**卖量9 */
	public long m_lSellVolume9;
	/**卖量10 */
	public long m_lSellVolume10;
//////////////////////////////////期货字段/////////////////////////////////
	/**昨持仓量 */
	public long m_lPreOpenInterest;
	/** 持仓量 */
	public long m_lOpenInterest;
	/**今结算 */
	public int m_nSettlePrice;
	/**昨结算 */
	public int m_nPreSettlePrice;
	/**价格差*/
	public int m_nPriceDiffer;
	/** 价格差(比率)*/
	public int m_nPriceDifferRatio;
	/**增仓(净仓位)*/
	public int m_nIncreasedOpenInterest;
	/**今仓*/
	public long m_lDayOpenInterest;
//////////////////////////////////每周涨幅字段////////////////////////////
	/**周上周收*/
	public int m_nWeekEndPre;
	/**周周涨幅*/
	public int m_nWeekUpDown;
	/**周周开盘*/
	public int m_nWeekOpen;
	/**周周振幅*/
	public int m_nWeekChange;
	/**周涨天数*/
	public short m_nWeekUpDay;
	/**周跌天数*/
	public short m_nWeekDownDay;
	/**周跌总幅*/
	public long m_nWeekDownNum;
	/**周跌复幅*/
	public int m_nWeekDownFuDu;
//////////////////////////////////资金流向字段////////////////////////////
	/**关注度*/
	public int m_nFocus;
	/**5日涨跌*/
	public int m_nFiveDaysUpDown;
	/**10日涨跌*/
	public int m_nTenDaysUpDown;
	/**选股前价格*/
	public int m_nDataSelPrePrice;
	
	/**
	 * Field code list from the last unpack; the cast stores the caller's array itself, not a copy,
	 * so every record decoded with the same list shares it.
	 */
	private short[] fields;
	/** 
	 * 数据流的读写游标 
	 */
	public int nsPos = 0;

	@Override
	public int size() {
		return this.pack.length;
	}
	/**
	 * keys must be a short[] of field codes, since anything else fails the cast with
	 * ClassCastException; a null list makes the parse a no-op that leaves LEN and every quote
	 * member unchanged.
	 */
	@Override
	public void unpack(byte[] bSrc, int startPos, Object keys) {
		fields = (short[]) keys;
		analysisFields(bSrc, startPos, fields);
	}

	/**
	 * 按字段标识列表解析单支股票的数据
	 * @param bSrc
	 * @param nsStartPos
	 * @param fields
	 */
	private void analysisFields(byte[] bSrc, int nsStartPos, short[] fields) {
		// With no code list there is no layout to follow, so nothing is read and nsPos is not
		// updated either.
		if (fields == null)	return;
		
		nsPos = nsStartPos;
		// _curPos is the running read offset; each case reads at it and adds the width it
		// consumed, so the list order must match the order of the fields' bytes in bSrc.
		int _curPos = nsPos;
		// Example: codes {1, 2, 8, 9} read 6+1, 4, 4 and 8 bytes, so _curPos ends 23 bytes past
		// nsPos and LEN becomes 23.
		for (int i = 0; i < fields.length; i++){
			// A code with no case here (such as 46 to 48) reads nothing and leaves _curPos where
			// it was, so the next code is read from the same offset.
			switch (fields[i]) {
			case 0: 
				// The code info block is always read from the record start nsPos rather than from
				// _curPos, and the cursor is then set to 33 bytes past that start, dropping any
				// advance made by earlier codes; code 0 only lines up with the data when it is
				// first in the list.
				m_codeInfo.unpack(bSrc, nsPos, null);
				// 代码信息结构占33字节
				_curPos = nsPos + 33;
				break;
			case 1: 
				// Code 1 spans 7 bytes: a 6-byte security code followed by a one-byte market id;
				// the String is built with the platform default charset.
				byte[] b = BytesTools.subBytes(bSrc, _curPos, 6);
				m_sCode = new String(b);
				_curPos += b.length;
				m_bMarketId = BytesTools.readByte(bSrc, _curPos);
				_curPos += 1;
				break;
			case 2: m_Date = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 3: m_Time = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 4: m_nPreCls = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 5: m_nOpen = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 6: m_nHigh = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 7: m_nLow = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 8: m_nCur = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			// Volumes and amounts are 8-byte longs while prices and ratios are 4-byte ints, and
			// the cursor step in each case must equal the width its BytesTools call reads.
			case 9: m_lVolume = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 10: m_lCurVol = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 11: m_lAmount = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			// Levels 1 to 5 use four consecutive codes each, starting at 12, in sell price, buy
			// price, sell volume, buy volume order; level 3 is 20 to 23, and one full level takes
			// 4+4+8+8 = 24 bytes.
			case 12: m_nSellPrice1 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 13: m_nBuyPrice1 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 14: m_lSellVolume1 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 15: m_lBuyVolume1 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 16: m_nSellPrice2 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 17: m_nBuyPrice2 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 18: m_lSellVolume2 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 19: m_lBuyVolume2 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 20: m_nSellPrice3 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 21: m_nBuyPrice3 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 22: m_lSellVolume3 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 23: m_lBuyVolume3 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 24: m_nSellPrice4 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 25: m_nBuyPrice4 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 26: m_lSellVolume4 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 27: m_lBuyVolume4 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 28: m_nSellPrice5 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 29: m_nBuyPrice5 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 30: m_lSellVolume5 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 31: m_lBuyVolume5 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 32: m_lOutSide = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 33: m_nVolRate = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 34: m_nDifferRange = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 35: m_nDifference = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 36: m_n5MDifferRange = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 37: m_nSwap = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 38: m_nWeibi = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 39: m_nWeicha = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 40: m_nPriceExecute = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 41: m_nAmplitude = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 42: m_nAvgPrice = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 43: m_l5DaysAvgVolume = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 44: m_nRiseLimitPrice = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 45: m_nDeclineLimitPrice = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 49: m_lTotalBidQty = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 50: m_lTotalAskQty = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 306: m_lTotalshare = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;			
			case 348: m_nnetAssetPS = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;			
			case 350: m_nEPS = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;			
			case 351:m_lFloatShare = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 356: m_lBlockId = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			// The block name occupies a fixed 24-byte slot, so the cursor moves 24 bytes whatever
			// length the decoded string turns out to have.
			case 357: m_sBlockName = Util.StringBytesToString(bSrc, _curPos, 24); _curPos += 24; break;
			// 六到十档买卖盘
			case 400: m_nSellPrice6 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 401: m_nBuyPrice6 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			// Levels 6 to 10 keep the same four-code order as levels 1 to 5, starting at 400, so
			// level 8 is codes 408 to 411, with 8-byte volumes and 4-byte prices as before.
			case 402: m_lSellVolume6 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8;	break;
			case 403: m_lBuyVolume6 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8;	break;				
			case 404: m_nSellPrice7	= BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break; 
			case 405: m_nBuyPrice7	= BytesTools.bytesToInt(bSrc, _curPos);	_curPos += 4; break;
			case 406: m_lSellVolume7 = BytesTools.bytesToLong(bSrc, _curPos);	_curPos += 8; break;
			case 407: m_lBuyVolume7 = BytesTools.bytesToLong(bSrc, _curPos);	_curPos += 8; break;
			case 408: m_nSellPrice8	= BytesTools.bytesToInt(bSrc, _curPos);	_curPos += 4; break;
			case 409: m_nBuyPrice8	= BytesTools.bytesToInt(bSrc, _curPos);	_curPos += 4; break;
			case 410: m_lSellVolume8 = BytesTools.bytesToLong(bSrc, _curPos);	_curPos += 8; break;
			case 411: m_lBuyVolume8 = BytesTools.bytesToLong(bSrc, _curPos);	_curPos += 8; break;
			case 412: m_nSellPrice9	= BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4;break;
			case 413: m_nBuyPrice9	= BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4;break;
			case 414: m_lSellVolume9 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 415: m_lBuyVolume9 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 416: m_nSellPrice10 = BytesTools.bytesToInt(bSrc, _curPos);	_curPos += 4; break;
			case 417: m_nBuyPrice10 = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 418: m_lSellVolume10 = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 419: m_lBuyVolume10 = BytesTools.bytesToLong(bSrc, _curPos);	_curPos += 8; break;			
			//期货字段
			case 700: m_lPreOpenInterest = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			// Futures codes 700 to 707 mix 8-byte interest counts with 4-byte prices and change
			// figures; code 706 is read as a 4-byte int even though the neighbouring interest
			// counts are longs.
			case 701: m_lOpenInterest = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 702: m_nSettlePrice = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 703: m_nPreSettlePrice = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 704: m_nPriceDiffer = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 705: m_nPriceDifferRatio = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 706: m_nIncreasedOpenInterest = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 707: m_lDayOpenInterest = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			// Codes 1001 to 1003 are 2-byte shorts, the narrowest reads in the switch, each
			// advancing the cursor by 2.
			case 1001: m_sUpNum = BytesTools.bytesToShort(bSrc, _curPos); _curPos += 2; break;
			case 1002: m_sSameNum = BytesTools.bytesToShort(bSrc, _curPos); _curPos += 2; break;
			case 1003: m_sDownNum = BytesTools.bytesToShort(bSrc, _curPos); _curPos += 2; break;
			case 1015: m_lBlackIndexBoardid = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 2000: m_nWeekEndPre = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 2001: m_nWeekUpDown = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 2002: m_nWeekOpen = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 2003: m_nWeekChange = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			// Week up and down day counts are 2-byte shorts, while code 2020 is read as an 8-byte
			// long between int-sized neighbours.
			case 2010: m_nWeekUpDay = BytesTools.bytesToShort(bSrc, _curPos); _curPos += 2; break;
			case 2011: m_nWeekDownDay = BytesTools.bytesToShort(bSrc, _curPos); _curPos += 2; break;
			case 2020: m_nWeekDownNum = BytesTools.bytesToLong(bSrc, _curPos); _curPos += 8; break;
			case 2021: m_nWeekDownFuDu = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			//资金流向
			case 2031: m_nFocus = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 2041: m_nFiveDaysUpDown = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 2042: m_nTenDaysUpDown = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			case 2043: m_nDataSelPrePrice = BytesTools.bytesToInt(bSrc, _curPos); _curPos += 4; break;
			}
			// Recomputed after every code, including ones with no case, so after the loop it holds
			// the total bytes this record took; an empty list leaves LEN unchanged because the
			// body never runs.
			this.LEN = _curPos -nsPos;
		} 
	}
	
}
