/*
 * Holds the app's shared state as public static fields that any class may read or overwrite:
 * server address strings, login and session values, screen and font sizes, network flags and two
 * stock lists. The watchlist myStocks is mirrored to the record store under the key optionTab as
 * one string of code,name,market entries, each ending in '|'. initMyStocks rebuilds the list from
 * that record, and each add or delete method writes the whole string back. No method here saves
 * historyStocks. getKeyInfo and isAppHost read session and address fields that other code fills
 * in.
 */
package app;

import android.net.Uri;

import app.baseclass.Stock;

import dataStructure.CodeInfo;

import java.lang.reflect.Field;
import java.util.Vector;

import recordStore.RecordStoreManager;

import tradeData.TradeOper;

import util.StringTools;

public class AppInfo{
	public static TradeOper tradeOper;
	public static TradeOper tradeMarginTradeOper;


		public static final String APP_Version = "aj_android_aj01_1.0.0.1_001";
		public static final String OS_NAME ="Android";
		public final static int LEN_STOCK_CODE=6;
		public static final int MINCHART_PRICEANDINFO_320X480=120;	
		public static final String HVGA_SCREEN="HVGA";
		public static final String WVGA_SCREEN="WVAG";
		public static final String QVGA_SCREEN="QVGA";
		public static final String SUPER_SCREEN="SUPER";
		public static final String ENCODING = "UTF-8";
		
		public static int SIZE_SMALL = 16;
		public static int SIZE_MEDIUM = 22;
		public static int SIZE_LARGE = 30;
		public static int SIZE_LIST_SMALL_FONT=22;
		public static int SIZE_LIST_MEDIUM_FONT=24;
		public static int SIZE_LIST_LARGE_FONT=25;
		/**
		 * Not final: initFontSize overwrites the 320X480, 480x800, 800x1280 and 1080x1920 sizes,
		 * but never the 600X1080 sizes or the SIZE_ fields. These starting values match none of
		 * its three cases, so the first call changes some sizes whatever the setting.
		 */
		public static int FONT_SIZE_SMALL_320X480=12;
		public static int FONT_SIZE_MEDIUM_320X480=15;
		public static int FONT_SIZE_LARGE_320X480=22;
		public static int FONT_SIZE_SMALL_480x800=12;
		public static int FONT_SIZE_MEDIUM_480x800=15;
		public static int FONT_SIZE_LARGE_480x800=24;
		public static int FONT_SIZE_SMALL_600X1080=20;
		public static int FONT_SIZE_MEDIUM_600X1080=28;
		public static int FONT_SIZE_LARGE_600X1080=34;
		public static int FONT_SIZE_SMALL_800x1280=24;
		public static int FONT_SIZE_MEDIUM_800x1280=34;
		public static int FONT_SIZE_LARGE_800x1280=38;
		
		public static int FONT_SIZE_SMALL_1080x1920=35;
		public static int FONT_SIZE_MEDIUM_1080x1920=40;
		public static int FONT_SIZE_LARGE_1080x1920=45;
		
		/**
		 * Starts equal to the value of WVGA_SCREEN, so equals() against WVGA_SCREEN holds until
		 * this is reassigned.
		 */
		public static String SCREEN_TYPE="WVAG";
		
		public final static  int TITLE_HEIGHT_320X480=30;
		public final static  int TOOLSBAR_HEIGHT_320X480=50;
		public final static  int TABLEBAR_HEIGHT_320X480=20;
		
		public static final int TEXT_GRAY_COLOR=0xFF999898;
		
	public static final String CUSTOMER_NUMBER="000-00000000";
	
	public static final int TEXT_COLOR = 0xFF783800;
	
	public static int m_iOffsetMinute = 0;
	
	public static boolean loadingActiviyFlag=false;
	public static boolean TestNetState=false;
	public static boolean mobileState=false;
	public static boolean wifiState=false;
	
	public static Vector<MarketTime> marketTimeVec = new Vector<MarketTime>();
	public static int ActivityWid = 0, 
			ActivityHei = 0;
	
	public static int styleColor = 0;
	public static int	screenOrientation = 0;
	
	public static final byte kChartIndex = 0;
	
	/**
	 * The watchlist; the order of its entries is the order written to optionTab.
	 */
	public static Vector<Stock> myStocks = new Vector<Stock>();
	public static Vector<Stock> historyStocks = new Vector<Stock>();
	public static int progressW=0;
	public static boolean ifShowPGS=false;
	public static boolean ifNetCancel=false;
	
	public static int connType = 0;
	
	public static final String versionControlQuotAddStr = "宁波电信主站|http://203.0.113.1:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?,宁波网通主站|http://203.0.113.3:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?,上海主站|http://203.0.113.4:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?";
	
	/**
	 * Parsed once at class load from the same text as versionControlQuotAddStr, which
	 * StringTools.split takes with ',' and '|' as the separators.
	 */
	public static  String[][]  ADD_Quotes=StringTools.split("宁波电信主站|http://203.0.113.1:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?,宁波网通主站|http://203.0.113.3:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?,上海主站|http://203.0.113.4:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?",",","|");
	
	/**
	 * isAppHost scans every public static String whose name starts with ADD_, so a new field named
	 * that way joins the host check. ADD_Quotes is left out because its type is String[][].
	 */
	public static   String ADD_Trade = "";
	public static   String ADD_Trade_Margin = "";
	public static   String ADD_Quote = "";
	public static   String ADD_Info = "";
	public static   String ADD_Headline = "";
	public static   String ADD_MyFeed = "";
	public static   String ADD_MySelInfo = "";
	public static   String ADD_MySpace = "";
	public static   String ADD_ServiceCenter = "";
	public static   String ADD_StockResearch = "";
	public static   String ADD_StockInfoF10 = "";
	public static   String ADD_Fund = "";
	public static   String ADD_Feture = "";
	public static   String ADD_TableInfo = "";
	public static   String ADD_PositionAnalysis = "";
	public static   String ADD_QS_RegPage="";
	public static   String ADD_QS_ActiveReg="";
	public static   String ADD_QS_AuthLogin="";
	public static   String ADD_LoginAuth="";
	public static   String ADD_LoginIn="";
	public static   String ADD_TradeList="";
	public static   String ADD_UserSelAccess="";
	public static   String ADD_QSUserSelAccess="";
	public static   String ADD_AutoReg="";
	public static   String ADD_Home_Notice="";
	public static   String ADD_Home_ABOUT="";
	public static   String ADD_TableInfo2="";
	public static   String ADD_OpenNav="";
	public static   String ADD_HistoryNav="";
	public static   String ADD_FinancialClass="";
	public static   String ADD_EndFundInfo="";
	public static   String TradeLoginType="-1";
	public static   String ADD_QSFund="";
	public static   String ADD_QSOpenNav="";
	public static   String ADD_ServiceNumber = "";
	public static   String ADD_TradeServiceNumber = "";
	public static   String ADD_Level2_Help = "";
	public static   String ADD_TRUST = "";
	public static   String ADD_Assets = "";

	
	
	
	public static boolean hasLogin = false;
	public static boolean hasMarginLogin = false;;
	public static CodeInfo current_stk;
	public static String localInfo = "";
	public static String SessionID = "";
	public static String userid = "";
	public static boolean Level2Flag=false;
	public static String QS_SessionID = "";
	public static String QS_userid = "";
	public static String msgContent="";
	
	public static boolean IsVersionControl=false;
	
	public static String HKDelayTips = "";
	
	public static String mTradeSuoTime = "15";
	
	public static int mTradeIntLockTime = 15;
	
	public static boolean mTradeIsLocked = false;
	
	public static boolean mIsInTrade = false;
	
	// Moves an already listed stock to the front; the list keeps at most 20 entries.
	public static void addHistoryStocks(Stock stk) {
		int pos = -1;
		for (int j=0; j<historyStocks.size(); j++) {
			Stock st = historyStocks.elementAt(j);
			// A match needs the same code, market ID and stock type; addMyStocks ignores the type.
			if (stk.getStockCode().equals(st.getStockCode()) 
					&& stk.getMarketID()==st.getMarketID()
					&& stk.getStockType()==st.getStockType()) {
				pos = j;
				break;
			}
		}
		if (pos >= 0) {
			// The stored object is moved instead of the one passed in, so a re-selected stock
			// keeps the instance already listed.
			stk = historyStocks.elementAt(pos);
			historyStocks.remove(pos);
		}
		historyStocks.insertElementAt(stk, 0);
		// Each call adds at most one entry, so one removal is enough. With 20 entries, a new stock
		// gives 21 and index 20, the oldest, is dropped; a re-selected stock leaves the size
		// unchanged.
		if (historyStocks.size()>20) {
			historyStocks.remove(20);
		}
	}
	
	/**
	 * Returns false and writes nothing when a stock with the same code and market ID is already
	 * listed. Otherwise it appends to the end and saves the whole list.
	 */
	public static boolean addMyStocks(Stock stk) {
		for (int i=0; i<myStocks.size(); i++) {
			Stock st = myStocks.elementAt(i);
			if (stk.getStockCode().equals(st.getStockCode()) && stk.getMarketID()==st.getMarketID())
				return false;
		}
		myStocks.add(stk);
		// Two stocks serialize as "A,nameA,1|B,nameB,2|", with a trailing '|'.
		String ss = "";
		for (int i=0; i<myStocks.size(); i++) {
			Stock stk1 = myStocks.elementAt(i);
			ss += (stk1.getStockCode()+","+stk1.getStockName()+","+stk1.getMarketID()+"|");
		}
		RecordStoreManager.getInstance().insertRecord("optionTab", ss);
		return true;
	}
	/**
	 * pos must be a valid index; otherwise Vector.remove throws before anything is saved.
	 */
	public static void deleteMyStock(int pos){
		myStocks.remove(pos);
		String ss = "";
		for (int i=0; i<myStocks.size(); i++) {
			Stock stk1 = myStocks.elementAt(i);
			ss += (stk1.getStockCode()+","+stk1.getStockName()+","+stk1.getMarketID()+"|");
		}
		RecordStoreManager.getInstance().insertRecord("optionTab", ss);
	}

	public static void deleteAllMyStocks(){
		myStocks.removeAllElements();
		RecordStoreManager.getInstance().insertRecord("optionTab", "");
	}
	public static void initMyStocks()  {
		myStocks.removeAllElements();
		String myStockStr;
		myStockStr = RecordStoreManager.getInstance().readRecord("optionTab");
		// With no saved record (null or the text "null"), two default entries with market IDs 1
		// and 2 are loaded; they are not written back until the list is next saved.
		if (myStockStr == null || myStockStr.equals("null")){
			myStockStr = "1A0001,上证指数,1|399001,深证成指,2";
		}
		String[] stks = StringTools.split(myStockStr, "|");
		if (stks != null) {
			for (int i=0; i<stks.length; i++) {
				if (stks[i] == null || stks[i].equals("null") || stks[i].equals(""))
					continue;
				// Each piece needs at least three comma-separated parts, and the third must parse
				// as a byte. Otherwise this throws, and only the entries read so far stay in
				// myStocks. Duplicates are not checked, and stock type is not restored.
				String[] temp = StringTools.split(stks[i], ",");
				Stock stk = new Stock();
				stk.setStockCode(temp[0]);
				if(temp[1]==null)
					stk.setStockName("--");
				else
					stk.setStockName(temp[1]);
				stk.setMarketID(Byte.parseByte(temp[2]));
				myStocks.add(stk);
			}
		}
		
	}

	public static String getKeyInfo(String str) {
		// Appends the parameters onto str with no separator or encoding, so str must already end
		// in '?' or '&'. For "base?" the result is "base?userid=U&sessionid=S&clientversion="
		// followed by APP_Version.
		return str + "userid=" + userid + "&sessionid=" + SessionID + "&clientversion=" + APP_Version;
	}

	/** Whether url goes to a host of one of the app's own addresses (the ADD_ fields the version reply sets). */
	public static boolean isAppHost(String url) {
		// A URL with no host gives null, so every field is skipped and the method returns false; a
		// field that cannot be read is also skipped.
		String host = Uri.parse(url).getHost();
		for (Field f : AppInfo.class.getFields()) {
			try {
				if (host != null && f.getName().startsWith("ADD_") && f.getType() == String.class
						&& host.equals(Uri.parse((String) f.get(null)).getHost()))
					return true;
			} catch (IllegalAccessException e) {
			}
		}
		return false;
	}

	/**
	 * Writes the same code,name,market| string as addMyStocks, for callers that change myStocks
	 * directly.
	 */
	public static void saveMyStocks()  {
		String ss = "";
		for (int i=0; i<myStocks.size(); i++) {
			Stock stk1 = myStocks.elementAt(i);
			ss += (stk1.getStockCode()+","+stk1.getStockName()+","+stk1.getMarketID()+"|");
		}
		RecordStoreManager.getInstance().insertRecord("optionTab", ss);
	}
	/**
	 * curFont 0 gives the largest sizes and 2 the smallest (small 320X480 font 12, 10, 8). Any
	 * other value leaves every size as it is.
	 */
	public static void initFontSize(int curFont) {
		switch(curFont){
		case 0:
			FONT_SIZE_SMALL_320X480=12;
			FONT_SIZE_MEDIUM_320X480=14;
			FONT_SIZE_LARGE_320X480=22;
			FONT_SIZE_SMALL_480x800=14;
			FONT_SIZE_MEDIUM_480x800=19;
			FONT_SIZE_LARGE_480x800=24;
			
			FONT_SIZE_SMALL_800x1280=30;
			FONT_SIZE_MEDIUM_800x1280=36;
			FONT_SIZE_LARGE_800x1280=42;
			
			FONT_SIZE_SMALL_1080x1920=42;
			FONT_SIZE_MEDIUM_1080x1920=50;
			FONT_SIZE_LARGE_1080x1920=56;
			break;
		case 1:
			FONT_SIZE_SMALL_320X480=10;
			FONT_SIZE_MEDIUM_320X480=12;
			FONT_SIZE_LARGE_320X480=22;
			FONT_SIZE_SMALL_480x800=12;
			FONT_SIZE_MEDIUM_480x800=15;
			FONT_SIZE_LARGE_480x800=22;
			
			FONT_SIZE_SMALL_800x1280=28;
			FONT_SIZE_MEDIUM_800x1280=34;
			FONT_SIZE_LARGE_800x1280=40;

			FONT_SIZE_SMALL_1080x1920=36;
			FONT_SIZE_MEDIUM_1080x1920=46;
			FONT_SIZE_LARGE_1080x1920=52;
			break;
		case 2:
			FONT_SIZE_SMALL_320X480=8;
			FONT_SIZE_MEDIUM_320X480=11;
			FONT_SIZE_LARGE_320X480=18;
			FONT_SIZE_SMALL_480x800=10;
			FONT_SIZE_MEDIUM_480x800=12;
			FONT_SIZE_LARGE_480x800=18;
			
			FONT_SIZE_SMALL_800x1280=24;
			FONT_SIZE_MEDIUM_800x1280=30;
			FONT_SIZE_LARGE_800x1280=36;
			
			FONT_SIZE_SMALL_1080x1920=32;
			FONT_SIZE_MEDIUM_1080x1920=42;
			FONT_SIZE_LARGE_1080x1920=48;

			break;
		}
	}
	
	
}
