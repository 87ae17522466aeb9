/*
 * Runs on its own thread: it loads the saved display and provider settings, picks a quote server
 * and derives a control address from it. It then posts a version request through NetEngine, with
 * the reply going to the given listener. parserStructDOM takes reply bytes as XML and writes each
 * known tag's text into AppInfo statics, this object's update fields and the stored provider list.
 * It also rebuilds the market trading-hours list. The constructor starts the thread itself, so the
 * request goes out as soon as the object is built.
 */
package versionControl;

import android.text.TextUtils;

import app.AppInfo;
import app.MarketTime;

import dataStructure.MinZipData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.StringTools;

public class ParseVersionControl extends Thread {
	/**
	 * Control-service address built in the constructor; stays empty if setup throws, and run still
	 * sends to it.
	 */
	private String url = "";
	private ReceiveData receiveListener = null;
	/**
	 * Filled only by parserStructDOM from the Update, UpdateUrl and UpdateMsg tags; left empty
	 * when a tag is absent.
	 */
	public String updateFlag = "";
	public String updateNoticeInfo = "";
	public String updateUrl = "";

	public ParseVersionControl(ReceiveData receiveListener) {
		this.receiveListener = receiveListener;
		try {
			int testSpeed = 0;
			String a_strQuoteUrl = null;
			String setSS = RecordStoreManager.getInstance().readRecord(
					"systemTab");
			// The stored record may hold the literal text "null", so that is treated like a
			// missing record.
			if (setSS != null && !setSS.equals("null") && !setSS.equals("")) {
				try {
					// Fields by position: 0 style colour, 1 font size, 2 saved quote address, 3
					// speed-test flag, 5 lock time; index 4 is not read here. A short or bad
					// record throws part way, keeping whatever was assigned before the failure.
					String[] st = StringTools.split(setSS, "|");
					AppInfo.styleColor = Integer.parseInt(st[0]);
					AppInfo.initFontSize(Integer.parseInt(st[1]));
					testSpeed = Integer.parseInt(st[3]);
					a_strQuoteUrl = st[2];

					AppInfo.mTradeSuoTime = st[5];
					// An empty lock-time field means no lock, recorded as -1.
					if (!TextUtils.isEmpty(AppInfo.mTradeSuoTime)) {
						AppInfo.mTradeIntLockTime = Integer
								.parseInt(AppInfo.mTradeSuoTime);
					} else {
						AppInfo.mTradeSuoTime = "";
						AppInfo.mTradeIntLockTime = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				String ss = RecordStoreManager.getInstance().readRecord(
						"quoteaddTab");
				if (ss != null && !ss.equals("null") && !ss.equals("")) {
					// The record is "currentAddress||list", where list entries are comma-separated
					// and each entry is name|address|address; only the list part is parsed back
					// into ADD_Quotes.
					String[] s = StringTools.split(ss, "||");
					AppInfo.ADD_Quotes = StringTools.split(s[1], ",", "|");
				} else {
					// With no saved list, the current address comes from the built-in ADD_Quotes,
					// and a default three-entry list is written in the same format.
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
					ss = AppInfo.ADD_Quote + "||"
							+ "宁波电信主站|http://203.0.113.1:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?"
							+ ","
							+ "宁波网通主站|http://203.0.113.3:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?"
							+ ","
							+ "上海主站|http://203.0.113.4:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?";
					RecordStoreManager.getInstance().insertRecord(
							"quoteaddTab", ss);
				}
				// A zero flag, including the case where systemTab was missing, picks a random
				// provider; with three entries nextInt(3) yields 0..2 and that entry's first
				// address is used.
				if (testSpeed == 0) {
					Random random = new Random();
					int tempInt = random.nextInt(AppInfo.ADD_Quotes.length);
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[tempInt][1];
				} else {
					if (a_strQuoteUrl != null) {
						AppInfo.ADD_Quote = a_strQuoteUrl;
					} else {
						// Falls back to the current address saved in front of "||" in quoteaddTab.
						String[] ssr = StringTools.split(ss, "||");
						AppInfo.ADD_Quote = ssr[0];
					}
				}
			} catch (Exception e) {

			}

			int index = AppInfo.ADD_Quote.indexOf(":", 5);
			url = AppInfo.ADD_Quote.substring(0, index) + ":8889/v2authctrl";
			System.out.println("  parseVersion: "+url);
		} catch (Exception e) {

		}
		// Starts the thread even when the setup above failed.
		start();
	}

	public void run() {
		NetEngine.setNetEngineItem();
		// The stored certificate and mobile number are appended to the fixed request query.
		String sSend = "&certificate="
				+ RecordStoreManager.getInstance().readRecord("certificateTab") + "&mobile=" + RecordStoreManager.getInstance().readRecord("mobileTab");
		NetEngineItem item = new NetEngineItem(receiveListener, url,
				("ver=aj_android_aj01_1.0.0.1_001&SevLstVer=0&CodeVer=0&custom=1234" + sSend).getBytes(), false, false);
		NetEngine.getInstance().setWapGateway(false);
		NetEngine.getInstance().setNetEngineItem(item);
	}

	/**
	 * Any Throwable ends parsing; values assigned before it stay in place.
	 */
	public void parserStructDOM(byte[] data) //结构中主要是控制信息
	{
		// 解析XML

		try {
			InputStream baos = new ByteArrayInputStream(data);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			try {
				// If the parser rejects these features, the exception is ignored and parsing goes
				// on with its defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(baos);
			Element docEle = dom.getDocumentElement();
			// Each tag's position in this array is its case number in the switch below, so a tag
			// may only be appended at the end without renumbering the cases.
			String[] tagName = { "Quote", "Info", "Headline", "MyFeed",
					"MySelInfo", "MySpace", "ServiceCenter", "StockResearch",
					"FundMarket", "TableInfo", "PositionAnalysis", "F10",
					"TradeList", "AuthLogin", "Login",  "Update", "UpdateUrl",
					"UpdateMsg", "UserSelAccess", "MaDeng", "ConnectionType",
					"SyncTime", "LogoMsg", "QSActiveReg", "QSAuthLogin",
					"QSActivate", "AutoReg", "QSUserSelAccess", "Trade",
					"SmsRegContent", "TableInfo2", "OpenNav", "HistoryNav",
					"FinancialClass", "EndFundInfo", "QsFundMarket",
					"QsOpenNav", "ServiceNumber", "TradeServiceNumber", "Level2Help",
					"HKDelayTips", "Trust", "Assets", "XyTrade"};
			// Set before any tag is read, so it is true even if parsing fails later.
			AppInfo.IsVersionControl = true;
			for (int i = 0; i < tagName.length; i++) {
				NodeList nl = docEle.getElementsByTagName(tagName[i]);
				String titleStr = "";
				if (nl != null && nl.getLength() > 0) {
					// Text from all matching elements and all their child nodes is joined into one
					// string, so repeated tags are concatenated.
					for (int k = 0; k < nl.getLength(); k++) {

						Element item = (Element) nl.item(k);

						NodeList nl1 = item.getChildNodes();
						if (nl1 != null && nl1.getLength() > 0) {
							for (int j = 0; j < nl1.getLength(); j++) {
								Node item1 = nl1.item(j);
								titleStr += item1.getNodeValue();

							}
						}
					}

					System.out.println("=======>tag:[" + tagName[i]
							+ "]titleStr:[" + titleStr + "]");
					switch (i) {
					case 0:
						// ADD_Quote: 行情提供商
						AppInfo.ADD_Quotes = StringTools.split(titleStr.trim(),
								",", "|");
						// The current address is kept if it equals either address of some entry,
						// but it is always switched to that entry's first address. With no match,
						// the first entry's first address is used.
						if (AppInfo.ADD_Quotes != null) {
							int rel = -1;
							for (int j = 0; j < AppInfo.ADD_Quotes.length; j++) {
								if (AppInfo.ADD_Quote
										.equals(AppInfo.ADD_Quotes[j][1])
										|| AppInfo.ADD_Quote
												.equals(AppInfo.ADD_Quotes[j][2])) {
									rel = j;
									break;
								}
							}
							if (rel < 0) {
								AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
							} else {
								AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];
							}
						}
						// Saved in the same "current||list" format that the constructor reads
						// back.
						String ss = AppInfo.ADD_Quote + "||" + titleStr;
						RecordStoreManager.getInstance().insertRecord(
								"quoteaddTab", ss);
						break;
					case 1:
						// 新闻公告
						AppInfo.ADD_Info = titleStr.trim();
						// A trailing "?" gets only "gtinf=" appended; any other value gets
						// "?gtinf=" added, even if it already has a query part.
						if (AppInfo.ADD_Info.endsWith("?")) {
							AppInfo.ADD_Info += "gtinf=";
						} else {
							AppInfo.ADD_Info += "?gtinf=";
						}
						break;
					case 2:
						// 手机头条
						AppInfo.ADD_Headline = titleStr.trim();
						if (AppInfo.ADD_Headline.endsWith("?")) {
							AppInfo.ADD_Headline += "gtinf=";
						} else {
							// Unlike Info, a value with a "?" past its first character that does
							// not end with one is left unchanged, e.g. "x/h?id=1".
							if (AppInfo.ADD_Headline.indexOf("?") <= 0) {
								AppInfo.ADD_Headline += "?gtinf=";
							}
						}
						break;
					case 3:
						// 我的自选新闻
						AppInfo.ADD_MyFeed = titleStr.trim();
						if (AppInfo.ADD_MyFeed.endsWith("?")) {
							AppInfo.ADD_MyFeed += "gtinf=";
						} else {
							if (AppInfo.ADD_MyFeed.indexOf("?") <= 0) {
								AppInfo.ADD_MyFeed += "?gtinf=";
							}
						}
						break;
					case 4:
						// 我的自选信息
						AppInfo.ADD_MySelInfo = titleStr.trim();
						if (AppInfo.ADD_MySelInfo.endsWith("?")) {
							AppInfo.ADD_MySelInfo += "gtinf=";
						} else {
							if (AppInfo.ADD_MySelInfo.indexOf("?") <= 0) {
								AppInfo.ADD_MySelInfo += "?gtinf=";
							}
						}
						break;
					case 5:
						// 我的空间
						AppInfo.ADD_MySpace = titleStr.trim();
						if (AppInfo.ADD_MySpace.endsWith("?")) {
							AppInfo.ADD_MySpace += "gtinf=";
						} else {
							AppInfo.ADD_MySpace += "?gtinf=";
						}
						break;
					case 6:
						// 服务中心
						AppInfo.ADD_ServiceCenter = titleStr.trim();
						if (AppInfo.ADD_ServiceCenter.endsWith("?")) {
							AppInfo.ADD_ServiceCenter += "gtinf=";
						} else {
							AppInfo.ADD_ServiceCenter += "?gtinf=";
						}
						break;
					case 7:
						// 个股研报
						AppInfo.ADD_StockResearch = titleStr.trim();
						if (AppInfo.ADD_StockResearch.endsWith("?")) {
							AppInfo.ADD_StockResearch += "gtinf=";
						} else {
							AppInfo.ADD_StockResearch += "?gtinf=";
						}
						break;
					case 8:
						// 基金市场
						AppInfo.ADD_Fund = titleStr.trim();
						break;
					case 9:
						// 个股资料
						AppInfo.ADD_Feture = titleStr.trim();
						break;

					case 10:
						// 持仓分析
						AppInfo.ADD_PositionAnalysis = titleStr.trim();
						if (AppInfo.ADD_PositionAnalysis.endsWith("?")) {
							AppInfo.ADD_PositionAnalysis += "gtinf=";
						} else {
							AppInfo.ADD_PositionAnalysis += "?gtinf=";
						}
						break;
					case 11:
						// F10服务地址
						AppInfo.ADD_StockInfoF10 = titleStr.trim();
						if (AppInfo.ADD_StockInfoF10.endsWith("?")) {
							AppInfo.ADD_StockInfoF10 += "gtinf=";
						} else {
							AppInfo.ADD_StockInfoF10 += "?gtinf=";
						}
						break;
					case 12:
						// 交易服务清单
						AppInfo.ADD_TradeList = titleStr.trim();
						break;

					case 13:
						// 新账号密码登录认证
						AppInfo.ADD_LoginAuth = titleStr.trim();
						break;

					case 14:
						// 新账号登录认证
						AppInfo.ADD_LoginIn = titleStr.trim();

						break;

					case 15:
						// 升级更新通知标记
						updateFlag = titleStr.trim();
						break;

					case 16:
						// 版本升级地址
						updateUrl = titleStr.trim();
						break;

					case 17:
						// 升级提示语
						updateNoticeInfo = titleStr.trim();
						break;
					case 18:
						// 用户自选信息接入
						AppInfo.ADD_UserSelAccess = titleStr.trim();
						break;
					case 19:
						// 更多首页马灯提示
						AppInfo.ADD_Home_Notice = titleStr.trim();
						break;
					case 20:
						// 客户端接入方式控制
						if (AppInfo.wifiState) {
							QuoteDataEng.isHttpConn = false;
							break;
						}
						if ("net".equals(titleStr.trim())) {
							QuoteDataEng.isHttpConn = false;
						} else {
							QuoteDataEng.isHttpConn = true;
						}
						break;
					case 21:
						// 同步通信服务器时间，解决通信服务器时间 与 客户端时间不一致 比如 3:20---> 2:20
						String text = titleStr.trim();
						try {
							Calendar calendar = Calendar.getInstance();
							int hour = calendar.get(Calendar.HOUR_OF_DAY);
							int min = calendar.get(Calendar.MINUTE);

							// Characters 8–9 of the value are read as the hour and 10–11 as the
							// minute; a shorter or non-numeric value leaves the old offset
							// unchanged.
							int syncHour = Integer.parseInt(text.substring(8,
									10)); // 通信服务器同步时间
							int SyncMin = Integer.parseInt(text.substring(10,
									12));
							// Example: server 15:20 and local 14:50 give (15-14)*60+20-50 = 30
							// minutes. Across midnight the hour difference is negative, e.g. 00:10
							// against 23:50 gives -1380.
							int offsetHour = syncHour - hour; // 偏移小时的相差分钟
							AppInfo.m_iOffsetMinute = offsetHour * 60
									+ SyncMin - min; // 通信服务器与本地时间相差分钟
						} catch (Exception e) {

						}
						break;
					case 22:
						// 关于 的 内容 提示
						AppInfo.ADD_Home_ABOUT = titleStr.trim();
						break;
					case 23:
						// 快速开户 注册地址
						AppInfo.ADD_QS_RegPage = titleStr.trim();
						break;
					case 24:
						// 快速开户登录 客户信息获取
						AppInfo.ADD_QS_AuthLogin = titleStr.trim();
						break;
					case 25:
						// 快速开户 账户激活地址
						AppInfo.ADD_QS_ActiveReg = titleStr.trim();
						break;
					case 26:
						//宁波快速开户自动注册
						AppInfo.ADD_AutoReg = titleStr.trim();
						break;
					case 27:
						//快速开户 接入地址
						AppInfo.ADD_QSUserSelAccess = titleStr.trim();
						break;
					case 28:
						//交易地址
						AppInfo.ADD_Trade = titleStr.trim();
						break;
					case 29:
						// 短信授权手机号
						AppInfo.msgContent = titleStr.trim();
						break;
					case 30:
						// F10
						AppInfo.ADD_TableInfo2 = titleStr.trim();
						break;
					case 31:
						//基金开放式净值集
						AppInfo.ADD_OpenNav = titleStr.trim();
						break;
					case 32:
						//开放式历史净值集
						AppInfo.ADD_HistoryNav = titleStr.trim();
						break;
					case 33:
						//理财分类表
						AppInfo.ADD_FinancialClass = titleStr.trim();
						break;
					case 34:
						//理财产品解析和投稿
						AppInfo.ADD_EndFundInfo = titleStr.trim();
						break;
					case 35:
						//快速开户 基金市场
						AppInfo.ADD_QSFund = titleStr.trim();
						break;
					case 36:
						//快速开户  净值集
						AppInfo.ADD_QSOpenNav = titleStr.trim();
						break;
					case 37:
						// 客户服务电话
						AppInfo.ADD_ServiceNumber = titleStr.trim();
						break;
					case 38:
						// 交易商联系电话
						AppInfo.ADD_TradeServiceNumber  = titleStr.trim();
						break;
					case 39:
						// 2档行情内容提示
						AppInfo.ADD_Level2_Help = titleStr.trim();
						if (AppInfo.ADD_Level2_Help.endsWith("?")) {
							// Uses "filename=" as the parameter rather than "gtinf=".
							AppInfo.ADD_Level2_Help += "filename=";
						} else {
							AppInfo.ADD_Level2_Help += "?filename=";
						}
						break;
					case 40:
						//港股延时说明
						AppInfo.HKDelayTips = titleStr.trim();
						break;
					case 41:
						//信托
						AppInfo.ADD_TRUST = titleStr.trim();
						break;
					case 42:
						//quser/user/assets
						AppInfo.ADD_Assets = titleStr.trim();
						break;
					case 43:
						//quser/margin
						AppInfo.ADD_Trade_Margin = titleStr.trim();
						break;
					}

				}
			}

			// The Market elements are read only when a TradingHours element exists somewhere in
			// the document.
			NodeList nl2 = docEle.getElementsByTagName("TradingHours");
			if (nl2 != null && nl2.getLength() > 0) {
				NodeList nl = docEle.getElementsByTagName("Market");
				if (nl == null || nl.getLength() <= 0) {
					// Without Market elements the existing market list is left as it was.
					return;
				}
				AppInfo.marketTimeVec.removeAllElements();
				for (int i = 0; i < nl.getLength(); i++) {
					Element item = (Element) nl.item(i);
					NamedNodeMap nmap = item.getAttributes();
					// A missing attribute makes getNamedItem return null and throws outside the
					// inner try, ending the whole parse with earlier markets already added.
					String fo = nmap.getNamedItem("firstopen").getNodeValue();
					String fc = nmap.getNamedItem("firstclose").getNodeValue();
					String ms = nmap.getNamedItem("midscale").getNodeValue();
					String mId = nmap.getNamedItem("id").getNodeValue();
					String so = nmap.getNamedItem("secondopen").getNodeValue();
					String sc = nmap.getNamedItem("secondclose").getNodeValue();
					try {
						MarketTime mt = new MarketTime(Integer.parseInt(mId),
								Integer.parseInt(fo), Integer.parseInt(fc),
								Integer.parseInt(ms), Integer.parseInt(so),
								Integer.parseInt(sc));
						// The count only ever grows here: it keeps the largest value across all
						// markets and earlier parses.
						MinZipData.MaxMinCount = Math.max(MinZipData.MaxMinCount,
								mt.maxMinCount);
						AppInfo.marketTimeVec.addElement(mt);
					} catch (Exception exp) {
						System.out.println(exp.toString());
					}
				}
			}
			return;

		} catch (Throwable err) {
			System.out.println("parserXML-DOM Exception");
			err.printStackTrace();
		}
	}

}
