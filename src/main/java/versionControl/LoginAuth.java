/*
 * Sends a login request on its own thread and reads the server's XML reply. The constructor starts
 * the thread at once, and run hands the shared NetEngine a NetEngineItem with the content bytes
 * and AppInfo.ADD_LoginAuth. parserStructDOM copies the user id and session id from each logininfo
 * element into AppInfo, saving a changed user id to the record store, then passes the joined text
 * of all action elements to the listener from setListener, which must be set before parsing for
 * that call to happen.
 */
package versionControl;

import app.AppInfo;
import app.baseclass.AppOper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import recordStore.RecordStoreManager;

public class LoginAuth  extends Thread
{
	private String content = "";
	private ReceiveData receiveListener = null;
	private AppOper appOper;
	
	public LoginAuth(ReceiveData receiveListener, String content)
	{
		this.content = content;
		this.receiveListener = receiveListener;
		// The thread starts before the constructor returns, so run may begin before setListener;
		// run does not read appOper.
		start();
	}
	
	public void setListener(AppOper appOper)
	{
		this.appOper = appOper;
	}
	
	@Override
	public void run()
	{
		NetEngine.setNetEngineItem();
		NetEngineItem item = new NetEngineItem(receiveListener, AppInfo.ADD_LoginAuth, content.getBytes(), false, true);
		NetEngine.getInstance().setWapGateway(false);
		NetEngine.getInstance().setNetEngineItem(item);
	}
	
	public void parserStructDOM(byte[] data) {
		try {
			String titleStr = "";
			new String(data, "UTF-8");
			InputStream inputStream = new ByteArrayInputStream(data);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Refusing DOCTYPE declarations keeps external entities out; a parser without this
				// feature still parses.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时继续解析
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			NodeList nl = docEle.getElementsByTagName("logininfo");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element item = (Element) nl.item(i);
					Element userid = (Element)item.getElementsByTagName("userid").item(0);
					Element sessionid = (Element)item.getElementsByTagName("sessionid").item(0);
					// Text may be split over several child nodes, so all of them are joined.
					NodeList titleItems = userid.getChildNodes();
					if (titleItems != null && titleItems.getLength() > 0) {
						for (int j = 0; j < titleItems.getLength(); j++) {
							Node childNode = titleItems.item(j);
							titleStr += childNode.getNodeValue();
						}
					}
					// The record store is written only when the id differs from the one already
					// held.
					if(!AppInfo.userid.equals(titleStr))
					{
						RecordStoreManager.getInstance().insertRecord("useridTab", titleStr);
						AppInfo.userid = titleStr;
					}
					
					titleStr = "";
					titleItems = sessionid.getChildNodes();
					if (titleItems != null && titleItems.getLength() > 0) {
						for (int j = 0; j < titleItems.getLength(); j++) {
							Node childNode = titleItems.item(j);
							titleStr += childNode.getNodeValue();
						}
					}
					AppInfo.SessionID = titleStr;
				}
			}
			
			nl = docEle.getElementsByTagName("action");
			// Text from every action element is joined into one string, and the listener is called
			// once with it.
			titleStr = "";
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element item = (Element) nl.item(i);
					NodeList titleItems = item.getChildNodes();
					if (titleItems != null && titleItems.getLength() > 0) {
						for (int j = 0; j < titleItems.getLength(); j++) {
							Node childNode = titleItems.item(j);
							titleStr += childNode.getNodeValue();
						}
					}
				}
				if(appOper != null)
					appOper.OnAction(null, 0, titleStr);
			}
		} catch (Exception e) {
			// Any failure, such as a missing userid or sessionid child, is printed and swallowed,
			// keeping whatever AppInfo fields were already set.
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}
	}
}
