package netEngine;

import dataStructure.DetailedData;
import dataStructure.KData;
import dataStructure.MinData;
import dataStructure.RankBoardData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.UnPackHead;

/**
 * Singleton client that posts a request to a fixed URL through NetEngine and parses the XML reply;
 * only the last request set through NetEngine is active.
 */
public class HttpQuote {
	String url = "http://203.0.113.10:8889/v2bin?ver=Jk002&SevLstVer=23&CodeVer=23&custom=1234";

	static HttpQuote instance;
	public static int m_bGprsMode = 0;
	private byte bSend[];

	UnPackHead hPack;
	MinData mData;
	DetailedData dData;
	KData kData;
	RankBoardData rbData;
	boolean scroll;
	NetEngine ne;
	int updatePreTime=15;
	/**
	 * Callback handed to NetEngineItem; any exception while parsing a reply is swallowed here, so a
	 * bad reply gives no error.
	 */
	class RData implements ReceiveData {
		public void receiveData(byte[] bData) {
			try {

				String sdata = new String(bData);
				parserStructDOM(sdata);
			} catch (Exception e) {
			}
		}

		public void timeOut() {
			System.out.println("Quote timeout!");
		}

		public void cancel() {
			System.out.println("Quote cancel!");
		}

		@Override
		public void error() {

		}

	}

	/**
	 * Cancels the current NetEngine item first, so at most one quote request is outstanding; the WAP
	 * gateway flag must be set before setNetEngineItem, which reads it.
	 */
	public void run() {
		try {
			NetEngine.setNetEngineItem();
			// Zero or a negative value leaves NetEngine's current wait time unchanged.
			if(updatePreTime>0){
				NetEngine.getInstance().setAutoDataTime(updatePreTime);
			}	
			NetEngineItem item;
			item = new NetEngineItem(new RData(), url, bSend, false,true);
			// GPRS mode 1 goes through the WAP gateway
			if (m_bGprsMode == 1)
			{
				NetEngine.getInstance().setWapGateway(true);
			}
			else
			{
				NetEngine.getInstance().setWapGateway(false);
			}
			NetEngine.getInstance().setNetEngineItem(item);
		} catch (Throwable e) {
		}
	}

	/**
	 * Clears the cached parse results before sending, so stale data from the previous reply is
	 * never mixed with the new one.
	 */
	public void getData(byte[] send) {
		try {
			free();
			this.bSend = send;
			run();
		} catch (Throwable e) {
		}
	}

	public static HttpQuote getInstance() {
		if (instance == null) {
			instance = new HttpQuote();
		}
		return instance;
	}

	private void free() {
		hPack = null;
		mData = null;
		kData = null;
		rbData = null;
		dData = null;
	}

	

	
	/**
	 * 解析XML
	 * 
	 * @param content
	 */
	public String parserStructDOM(String content){
		// Only the text of the last tag in the list survives: titleStr is reset for every tag
		// name.
		String titleStr = "";
		try {

			// getBytes uses the platform charset, matching new String(bData) in RData.
			InputStream baos = new ByteArrayInputStream(content.getBytes());
			// 1.创建DocumentBuilderFactory对象
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turning off external entities and DTD loading keeps the parser from fetching outside
			// resources; a parser that rejects a feature just skips it.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
			}
			// 2.创建DocumentBuilder对象
			DocumentBuilder db = dbf.newDocumentBuilder();
			// 3.解析传入的内容
			Document dom = db.parse(baos);
			// 4.获取根节点
			Element docEle = dom.getDocumentElement();
			// 要列举的节点数组
			String[] tagName = { "Update", "UpdateUrl", "SevLstVer", "CodeVer",
					"Quote", "Trade", "Info", "F10", "HaveMine", "Mine",
					"MaDeng", "Friend", "Help", "Advisor", "Newone",
					"TableInfo","ContactUs", "UserSelAccess" ,
					"Branch","RTComment","Video","WapSite" ,
					"School","Education","Activate",
					"AuthLongin", "RegHelp" ,"CustomerService",
					"SmsRecLog","Subscription",
					"ShortKey","FundMarket","OpenNav","FundInfo",
					"TableInfo2","HistoryNav","MyFeed",
					"PositionAnalysis","SyncTime","TradeAnnounce","TradeList",
					"ConnectionType","CM", "CT","CU"};
			System.currentTimeMillis();
			for (int i = 0; i < tagName.length; i++) {

				// 获取当前名称的所有节点
				NodeList nl = docEle.getElementsByTagName(tagName[i]);
				titleStr = "";
				if (nl != null && nl.getLength() > 0) {
					for (int k = 0; k < nl.getLength(); k++) {
						Element item = (Element) nl.item(k);
						NodeList nl1 = item.getChildNodes();
						if (nl1 != null && nl1.getLength() > 0) {
							for (int j = 0; j < nl1.getLength(); j++) {
								Node item1 = nl1.item(j);
								// A child with no value, such as an element, appends the text
								// "null".
								titleStr = titleStr + item1.getNodeValue();
							}
						}

					}
				}

			}
			
		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}
		return titleStr;
	}
	

}
