/*
 * Holds the numeric codes used when building and reading messages: request and response type
 * bytes, quote field IDs, market and board category codes, chart cycles and stock-selection types,
 * plus a few mutable header settings. getStatusInfo is the only logic, and it turns two response
 * codes into text. The non-final static fields and arrays are process-wide state, so any
 * assignment or element write is seen by every later reader. Values repeat across groups (10, 20,
 * 32, 57 and more), so a bare byte is only meaningful together with the group its message uses.
 */
package dataStructure;

public class DefHash {

	/**
	 * Level-2 request bytes. 81 is also the value of ASK_PDMIN, because the character 'Q' cast to
	 * byte is 81, so code branching on one of these cannot tell the two apart by value alone.
	 */
	public static final byte RQS_LEVEL2_TRADE_DETAIL = 80;// Level-2逐笔成交明细
	public static final byte RQS_LEVEL2_LAST_N_TRANSACTION = 81;// Level-2最近N笔成交
	public static final byte RQS_LEVEL2_LAST_TRADE_ORDER_QUEUE = 83;// Level-2委托队列 买委托队列

	public static final byte RQS_LEVEL2_CANCLE_ORDER_QUEUE = 84;// Level-2撤单
	public static final byte RQS_LEVEL2_TRANS_STAT = 90;// 交易大单统计
	public static final byte RQS_LEVEL2_TRANS_ORDER = 91;// 交易大单
	public static final byte RQS_LEVEL2_TRANS_TRANC = 92;// 交易大户
	public static final byte RQS_LEVEL2_MIN_ORDER = 93;// 逐笔委托分时排序表
	/*
	 * 统一包类型
	 */
	public static byte m_nPackType = 1;// 0 旧 1 新封装
	public static byte m_nMark = 2;// 1 pc 2 android
	/**
	 * Sixteen bytes allocated once, but the field is not final, so it can be replaced as well as
	 * filled in place; either change is shared by all code that reads DefHash.
	 */
	public static byte[] m_nSessionID = new byte[16];
	public static byte m_nVersion = 2;
	public static byte m_nLanguage = 1;
	/**
	 * Has no initializer, so it reads 0 until some code assigns it.
	 */
	public static byte m_nRequestType;

	public static byte m_nMinPackType = 1;// 0 旧 1 新封装

	/**
	 * Quote field IDs. CODE_INFO (0) and CODE (1) are separate IDs, and the default lists near the
	 * end pick one or the other.
	 */
	public static final short STOCK_INFO_ORDER_CODE_INFO = 0;
	public static final short STOCK_INFO_ORDER_CODE = 1;
	public static final short STOCK_INFO_ORDER_DATE = 2;
	public
	static final short STOCK_INFO_ORDER_TIME = 3;
	public
	static final short STOCK_INFO_ORDER_PRECLOSE = 4;
	public
	static final short STOCK_INFO_ORDER_OPEN = 5;
	public
	static final short STOCK_INFO_ORDER_HIGH = 6;
	public
	static final short STOCK_INFO_ORDER_LOW = 7;
	public
	static final short STOCK_INFO_ORDER_NOW = 8;
	public
	static final short STOCK_INFO_ORDER_VOLUME = 9;
	public static final short STOCK_INFO_ORDER_CURVOLUME = 10;
	public static final short STOCK_INFO_ORDER_Amount = 11;
	/**
	 * Levels 1 to 5 repeat in blocks of four from 12: sell price, buy price, sell volume, buy
	 * volume. For level n the sell price is 12 + 4(n-1); for example level 3 gives 20, then 21, 22
	 * and 23.
	 */
	public static final short STOCK_INFO_ORDER_SellPrice1 = 12;
	public static final short STOCK_INFO_ORDER_BuyPrice1 = 13;

	public static final short STOCK_INFO_ORDER_SellVolume1 = 14;
	public static final short STOCK_INFO_ORDER_BuyVolume1 = 15;
	public static final short STOCK_INFO_ORDER_SellPrice2 = 16;
	public static final short STOCK_INFO_ORDER_BuyPrice2 = 17;

	public static final short STOCK_INFO_ORDER_SellVolume2 = 18;
	public static final short STOCK_INFO_ORDER_BuyVolume2 = 19;
	public static final short STOCK_INFO_ORDER_SellPrice3 = 20;
	public static final short STOCK_INFO_ORDER_BuyPrice3 = 21;

	public static final short STOCK_INFO_ORDER_SellVolume3 = 22;
	public static final short STOCK_INFO_ORDER_BuyVolume3 = 23;
	public static final short STOCK_INFO_ORDER_SellPrice4 = 24;
	public static final short STOCK_INFO_ORDER_BuyPrice4 = 25;

	public static final short STOCK_INFO_ORDER_SellVolume4 = 26;
	public static final short STOCK_INFO_ORDER_BuyVolume4 = 27;
	public static final short STOCK_INFO_ORDER_SellPrice5 = 28;
	public static final short STOCK_INFO_ORDER_BuyPrice5 = 29;

	public static final short STOCK_INFO_ORDER_SellVolume5 = 30;
	public static final short STOCK_INFO_ORDER_BuyVolume5 = 31;
	public static final short STOCK_INFO_ORDER_RedVolume = 32;
	public static final short STOCK_INFO_ORDER_VolumeRatio = 33;

	public static final short STOCK_INFO_ORDER_DifferRange = 34;
	public static final short STOCK_INFO_ORDER_Difference = 35;
	public static final short STOCK_INFO_ORDER_5MDifferRange = 36;
	public static final short STOCK_INFO_ORDER_Huanshou = 37;

	public static final short STOCK_INFO_ORDER_Weibi = 38;
	public static final short STOCK_INFO_ORDER_Weicha = 39;
	public static final short STOCK_INFO_ORDER_PE = 40;
	public static final short STOCK_INFO_ORDER_Amplitude = 41;

	public static final short STOCK_INFO_ORDER_AvgPrice = 42;
	public static final short STOCK_INFO_ORDER_5DaysAvgVolume = 43;
	public static final short STOCK_INFO_ORDER_RiseLimitPrice = 44;
	public static final short STOCK_INFO_ORDER_DeclineLimitPrice = 45;

	public static final short STOCK_INFO_ORDER_totalBidQty = 49;// 市场深度委买量之和
	public static final short STOCK_INFO_ORDER_totalAskQty = 50;// 市场深度咨询卖量之和
	/**
	 * Levels 6 to 10 use the same four-value block starting at 400, with sell price 400 + 4(n-6).
	 * The buy entries are declared first but hold the higher values: level 7 gives sell 404, buy
	 * 405, sell volume 406, buy volume 407.
	 */
	public static final short STOCK_INFO_ORDER_BuyPrice6 = 401;
	public static final short STOCK_INFO_ORDER_SellPrice6 = 400;
	public static final short STOCK_INFO_ORDER_BuyVolume6 = 403;
	public static final short STOCK_INFO_ORDER_SellVolume6 = 402;
	public static final short STOCK_INFO_ORDER_BuyPrice7 = 405;
	public static final short STOCK_INFO_ORDER_SellPrice7 = 404;
	public static final short STOCK_INFO_ORDER_BuyVolume7 = 407;
	public static final short STOCK_INFO_ORDER_SellVolume7 = 406;

	public static final short STOCK_INFO_ORDER_BuyPrice8 = 409;
	public static final short STOCK_INFO_ORDER_SellPrice8 = 408;
	public static final short STOCK_INFO_ORDER_BuyVolume8 = 411;
	public static final short STOCK_INFO_ORDER_SellVolume8 = 410;

	public static final short STOCK_INFO_ORDER_BuyPrice9 = 413;
	public static final short STOCK_INFO_ORDER_SellPrice9 = 412;
	public static final short STOCK_INFO_ORDER_BuyVolume9 = 415;
	public static final short STOCK_INFO_ORDER_SellVolume9 = 414;
	public static final short STOCK_INFO_ORDER_BuyPrice10 = 417;
	public static final short STOCK_INFO_ORDER_SellPrice10 = 416;
	public static final short STOCK_INFO_ORDER_BuyVolume10 = 419;
	public static final short STOCK_INFO_ORDER_SellVolume10 = 418;

	/**
	 * Futures-related field IDs take the consecutive values 700 to 707.
	 */
	public static final short STOCK_INFO_ORDER_IF_PreOpenInterest = 700;
	public static final short STOCK_INFO_ORDER_IF_OpenInterest = 701;
	public static final short STOCK_INFO_ORDER_IF_SettlePrice = 702;
	public static final short STOCK_INFO_ORDER_IF_PreSettlePrice = 703;
	public static final short STOCK_INFO_ORDER_IF_PriceDiffer = 704;
	public static final short STOCK_INFO_ORDER_IF_PriceDifferRatio = 705;
	public static final short STOCK_INFO_ORDER_IF_IncreasedOpenInterest = 706;
	public static final short STOCK_INFO_ORDER_IF_DayOpenInterest = 707;
   
	/**
	 * 356 and 357 fall inside the 348–357 range that the basic-data IDs further down also use.
	 */
	public static final short STOCK_INFO_ORDER_BlockId = 356;
	public static final short STOCK_INFO_ORDER_BlockName = 357;

	// 港美股
	public static final short STOCK_INFO_ORDER_HK_BuyOrders1 = 500;
	/**
	 * For each order level n, the buy ID is 500 + 2(n-1) and the sell ID is one more than that.
	 * Level 4, for example, gives 506 and 507.
	 */
	public static final short STOCK_INFO_ORDER_HK_SellOrders1 = 501;
	public static final short STOCK_INFO_ORDER_HK_BuyOrders2 = 502;
	public static final short STOCK_INFO_ORDER_HK_SellOrders2 = 503;
	public static final short STOCK_INFO_ORDER_HK_BuyOrders3 = 504;
	public static final short STOCK_INFO_ORDER_HK_SellOrders3 = 505;
	public static final short STOCK_INFO_ORDER_HK_BuyOrders4 = 506;
	public static final short STOCK_INFO_ORDER_HK_SellOrders4 = 507;
	public static final short STOCK_INFO_ORDER_HK_BuyOrders5 = 508;
	public static final short STOCK_INFO_ORDER_HK_SellOrders5 = 509;
	// 黑马指数
	public static final short STOCK_INFO_ORDER_BLACK_INDEX_Boardid = 1015;
	//板块id
	// 市场指数
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_UpNum = 1001;
	/**
	 * 1001 to 1006 are also the values of DATA_SEL_STOCK_TYPE_BASE_INFO_01 to _06, both short, so
	 * a bare value cannot show which set it came from.
	 */
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_SameNum = 1002;
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_DownNum = 1003;
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_OldUpNum = 1004;
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_OldSameNum = 1005;
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_OldDownNum = 1006;
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_LeadingIndex = 1012;
	public static final short STOCK_INFO_ORDER_MARKET_INDEX_Rdp = 1013;

	// 基本资料
	public static final short STOCK_INFO_ORDER_netAssetPS = 348;
	public static final short STOCK_INFO_ORDER_EPS = 350;
	public static final short STOCK_INFO_ORDER_FloatShare = 351;
	public static final short STOCK_INFO_ORDER_Totalshare = 306;

	/**
	 * 18 IDs, starting with CODE_INFO and leaving out DATE and TIME. The array is public, static
	 * and non-final, so reassigning it or writing an element changes this default for every
	 * reader.
	 */
	public static short[] defaultFields = { STOCK_INFO_ORDER_CODE_INFO,
			STOCK_INFO_ORDER_PRECLOSE, STOCK_INFO_ORDER_OPEN,
			STOCK_INFO_ORDER_HIGH, STOCK_INFO_ORDER_LOW, STOCK_INFO_ORDER_NOW,
			STOCK_INFO_ORDER_VOLUME, STOCK_INFO_ORDER_CURVOLUME,
			STOCK_INFO_ORDER_Amount,
			STOCK_INFO_ORDER_SellPrice1, STOCK_INFO_ORDER_BuyPrice1,
			STOCK_INFO_ORDER_PE, STOCK_INFO_ORDER_Amplitude,
			STOCK_INFO_ORDER_Huanshou, STOCK_INFO_ORDER_VolumeRatio,
			STOCK_INFO_ORDER_DifferRange, STOCK_INFO_ORDER_Difference,
			STOCK_INFO_ORDER_Weibi };

	/**
	 * Six IDs. This list starts with CODE (1), not CODE_INFO (0), and stops at HIGH. The same
	 * mutability holds as for defaultFields.
	 */
	public static short[] defaultMinFields = { STOCK_INFO_ORDER_CODE,
			STOCK_INFO_ORDER_DATE, STOCK_INFO_ORDER_TIME,
			STOCK_INFO_ORDER_PRECLOSE, STOCK_INFO_ORDER_OPEN,
			STOCK_INFO_ORDER_HIGH };

	/**
	 * Eleven IDs: 0 and then 2 through 11, which is every ID from CODE_INFO to Amount except CODE.
	 */
	public static short[] defaultPriceFields = { STOCK_INFO_ORDER_CODE_INFO,
			STOCK_INFO_ORDER_DATE, STOCK_INFO_ORDER_TIME,
			STOCK_INFO_ORDER_PRECLOSE, STOCK_INFO_ORDER_OPEN,
			STOCK_INFO_ORDER_HIGH, STOCK_INFO_ORDER_LOW, STOCK_INFO_ORDER_NOW,
			STOCK_INFO_ORDER_VOLUME, STOCK_INFO_ORDER_CURVOLUME,
			STOCK_INFO_ORDER_Amount };

	/**
	 * Market category bytes. Several of them repeat values from other groups: SZ_A (20) equals
	 * VOL_AS and BK_CJL, and SH_A (10) equals SCALE_AS and BK_ZDF.
	 */
	public static final byte SZ_A = 20; // 深圳A股

	public static final byte SZ_B = 21; // 深圳B股
	public static final byte SZ_BOND = 22; // 深圳债券
	public static final byte SZ_FUND = 23; // 深圳基金
	public static final byte SZ_CYB = 35; // 创业板

	public static final byte SH_A = 10; // 上海A股
	public static final byte SH_B = 11; // 上海B股
	public static final byte SH_S_A = 9; // 上海A股（上证A股）
	public static final byte SH_S = 30; // 上海指数
	public static final byte SH_BOND = 12; // 上海债券
	public static final byte SH_FUND = 13; // 上海基金

	public static final byte ETF = 33; // ETF基金
	public static final byte LOF = 34; // LOF基金

	public static final byte HK_JJ = 56; // 港股基金
	public static final byte HK_QZ = 52; // 港股权证
	public static final byte HK_ZB = 51; // 港股指标
	public static final byte HK_ZQ = 55; // 主板证券
	public static final byte HK_CY = 57; // 港股创业板
	public static final byte HK_CYQZ = 58; // 港股创业板权证

	/**
	 * Selection types. The plain types run 1 to 14, and the other groups are offset by thousands:
	 * 1001, 2001 and 3001. So 2003 is the third TEC_INFO entry.
	 */
	public static final short DATA_SEL_STOCK_TYPE_FIVE_MIN_UP = 1;
	public static final short DATA_SEL_STOCK_TYPE_FIVE_MIN_DOWN = 2;
	public static final short DATA_SEL_STOCK_TYPE_FIVE_DAY_STRONG = 3;
	public static final short DATA_SEL_STOCK_TYPE_FIVE_DAY_WEK = 4;
	public static final short DATA_SEL_STOCK_TYPE_UP_BAY_RANK = 5;
	public static final short DATA_SEL_STOCK_TYPE_DOWN_SELL_RANK = 6;
	public static final short DATA_SEL_STOCK_TYPE_HISTORY_UP = 7;
	public static final short DATA_SEL_STOCK_TYPE_HISTORY_DOWN = 8;
	public static final short DATA_SEL_STOCK_TYPE_KEEP_UP = 9;
	public static final short DATA_SEL_STOCK_TYPE_KEEP_DOWN = 10;
	public static final short DATA_SEL_STOCK_TYPE_FOUSE = 11;
	public static final short DATA_SEL_STOCK_TYPE_CHANGE_50 = 12;
	public static final short DATA_SEL_STOCK_TYPE_TIME_WEIBI_UP_50 = 13;
	public static final short DATA_SEL_STOCK_TYPE_TIME_WEIBI_DOWN_50 = 14;

	public static final short DATA_SEL_STOCK_TYPE_TEC_INFO_01 = 2001;
	public static final short DATA_SEL_STOCK_TYPE_TEC_INFO_02 = 2002;
	public static final short DATA_SEL_STOCK_TYPE_TEC_INFO_03 = 2003;
	public static final short DATA_SEL_STOCK_TYPE_TEC_INFO_04 = 2004;
	public static final short DATA_SEL_STOCK_TYPE_TEC_INFO_05 = 2005;

	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_01 = 1001;
	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_02 = 1002;
	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_03 = 1003;
	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_04 = 1004;
	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_05 = 1005;
	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_06 = 1006;
	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_07 = 1007;
	public static final short DATA_SEL_STOCK_TYPE_BASE_INFO_08 = 1008;

	public static final short DATA_SEL_STOCK_TYPE_REPORT_01 = 3001;
	public static final short DATA_SEL_STOCK_TYPE_REPORT_02 = 3002;
	public static final short DATA_SEL_STOCK_TYPE_REPORT_03 = 3003;
	public static final short DATA_SEL_STOCK_TYPE_REPORT_04 = 3004;
	public static final short DATA_SEL_STOCK_TYPE_REPORT_05 = 3005;
	public static final short DATA_SEL_STOCK_TYPE_REPORT_06 = 3006;
	public static final short DATA_SEL_STOCK_TYPE_REPORT_07 = 3007;
	public static final short DATA_SEL_STOCK_TYPE_REPORT_08 = 3008;

	// 详细资料请求
	public static final byte ASK_CYC_DAY = 33; // 日
	/**
	 * Cycle and detail request bytes. Three pairs share a value: 38 (ASK_CYC_60M, ASK_DETAILED),
	 * 39 (ASK_HISTORY_MIN, ASK_CYC_WEK) and 40 (ASK_RANKING, ASK_CYC_MON).
	 */
	public static final byte ASK_CYC_1M = 34; // 1分钟
	public static final byte ASK_CYC_5M = 35; // 5分钟
	public static final byte ASK_CYC_15M = 36; // 15分钟
	public static final byte ASK_CYC_30M = 37; // 30分钟
	public static final byte ASK_CYC_60M = 38; // 60分钟
	public static final byte ASK_HISTORY_MIN = 39; // 分时
	/**
	 * Java rejects two case labels with the same constant in one switch, so a switch over these
	 * codes can name only one constant from each equal pair. A received 39 alone does not say
	 * which meaning was sent.
	 */
	public static final byte ASK_CYC_WEK = 39; // 周 ASK_HISTORY_MIN-->ASK_CYC_WEK
	public static final byte ASK_RANKING = 40; // 委比委差
	public static final byte ASK_CYC_MON = 40; // 月 ASK_RANKING-->ASK_CYC_MON
	public static final byte ASK_OVERALL_RANKING = 41; // 委比委差(整体)
	public static final byte ASK_MARKET = 43;
	public static final byte ASK_DETAILED = 38; // 成交明细 ASK_CYC_60M-->ASK_DETAILED
	public static final byte ASK_HISTORY_ZIP_MIN = 50; // 压缩分时
	public static final byte ASK_HISTORY = 52; // 历史日线
	public static final byte ASK_VMIN = 54;
	public static final byte ASK_VTMIN = 55;
	public static final byte ASK_FUND = 57;
	public static final byte ASK_IF_DETAILED = 67;
	public static final byte ASK_RTMIN = 73;

	/**
	 * Response status bytes. Only RES_TIME_OUT and RES_NO_DATA get text from getStatusInfo.
	 * RES_TIME_OUT (34) also equals ASK_CYC_1M.
	 */
	public static final byte RES_TEST = 0; // 数据测试
	public static final byte RES_TIME_OUT = 34; // 超时

	public static final byte RES_NO_DATA = 35; // 无此请求的数据
	public static final byte RES_ERROR = 16; // 系统错误
	public static final byte RES_CANCEL_ORDER = 17; // 当前套餐不包括此数据

	public static final byte ZXBK = 31; // 自选板块
	public static final byte NOPUSH = 64;// 反注册

	public static final byte ENT_AS = 42; // 公司行业 "\r"
	public static final byte NP_AS = 43; // 新浪新闻 "\t"
	public static final byte NV_AS = 44; // 新浪博客 "\t"
	public static final byte EP_AS = 45; // 新浪行业 "\t"

	public static final byte SANB = 32; // 三板学术 "\r"
	/**
	 * SCALE_AS and SCALE_DES share the values 10 and 11 with SH_A and SH_B.
	 */
	public static final byte SCALE_AS = 10; // 研究报告 0 (规模 ) "\r"
	public static final byte SCALE_DES = 11; // 研究报告 1 （规模 ）"\t"
	public static final byte SW_AS = 48;
	public static final byte SWAP_AS = 46;
	public static final byte VELO_AS = 47;

	public static final byte VOL_AS = 20;
	public static final byte SUM_AS = 30;
	public static final byte VR_AS = 41;

	// 排行榜
	public static final byte BK_HY = 1;
	/**
	 * Board ranking codes. BK_CJL (20), BK_CJE (30) and BK_JG (43) reuse the values of VOL_AS,
	 * SUM_AS and NP_AS.
	 */
	public static final byte BK_GN = 2;
	public static final byte BK_DQ = 3;
	public static final byte BK_CJL = 20;
	public static final byte BK_ZDF = 10;
	public static final byte BK_JG = 43;
	public static final byte BK_CJE = 30;
	public static final byte BK_SYL = 45;
	public static final byte BK_ZDE = 49;

	/**
	 * Returns an empty string, never null, for any byte other than 34 or 35. For example,
	 * getStatusInfo(RES_ERROR) with 16 hits the default branch and returns "", so callers should
	 * test for emptiness, not null.
	 */
	public static String getStatusInfo(byte bStatus) {
		String sRet = "";
		switch (bStatus) {
		case RES_TIME_OUT:
			sRet = "超时";
			break;
		case RES_NO_DATA:
			sRet = "无此请示数据";
			break;
		default:
			break;
		}
		return sRet;
	}

	/**
	 * These codes are characters cast to byte. 'p' becomes 112, and '9' becomes 57, the same value
	 * as HK_CY and ASK_FUND, so equal values can come from very different constants.
	 */
	public static final byte  RQS_DATASELSTOCK  	   = ((byte)'p');  //公式选股
	public static final byte  RQS_DATASELDIRLIST  	   = ((byte)'q');  //子列表
	public static final byte  RQS_GETBOARDLIST  	   = ((byte)'8');  //获取板块排名
	public static final byte  RQS_NEWDataSelStock  	   = ((byte)'9');  //快速选股
	public static final byte  RQS_NEWDataSelDirList  	   = ((byte)':');  //公式子列表
	
	public static final byte  RQS_PoolDirList  	   = ((byte)'A');
	public static final byte  RQS_PoolDataList  = ((byte)'B');
	 //---------------------------------------------数据拓展库----------------------------------------------------
	public static final byte  ASK_PDMIN			   = ((byte)'Q');  //分时走势
	public static final byte  ASK_PDKDATA          = ((byte)'R');  //K线数据
	/**
	 * Hex codes 0x20 to 0x2E are 32 to 46. RQS_ZXGRT (32) equals SANB, and RQS_GGRT (33) equals
	 * ETF and ASK_CYC_DAY.
	 */
	public static final byte  RQS_ZXGRT 		   = ((byte)0x20);  //自选股List买委托队列
	public static final byte  RQS_GGRT 			   = ((byte)0x21);  //大盘走势图感觉
	public static final byte  RQS_KLINE			   = ((byte)0x22);  //K线数据
	public static final byte  RQS_DFTKLINE		   = ((byte)0x23);  //K线数据(股票行情)
	public static final byte  RQS_MIN 			   = ((byte)0x24);  //分时
	public static final byte  RQS_RELINFO 		   = ((byte)0x2C);  //相关资讯信息
	public static final byte  RQS_BOARDINDEX 	   = ((byte)0x2A);  //板块指数
	public static final byte  RQS_HKINDEX 		   = ((byte)0x2D);  //19 97 98 99 指数
	public static final byte  RQS_SIFLIST 		   = ((byte)0x2E);

	/**
	 * Plain numbers and digit characters differ. RQS_ZIPKLINE is '1', which is 49, not 1, so it
	 * never matches RQS_CODELIST. RQS_ZIPMIN ('0') is 48.
	 */
	public static final byte  RQS_MONITOR 		   = ((byte)2);  //上一次更新时间
	public static final byte  RQS_PINYIN     	   = ((byte)4);  //拼音首字母请求(股票代码请求)
	public static final byte  RQS_CODELIST    	   = ((byte)1);  //代码表请求
	public static final byte  RQS_ZIPKLINE    	   = ((byte)'1');  //压缩K线表请求
	public static final byte  RQS_ZIPMIN    	   = ((byte)'0');  //压缩分时表请求
	
}
