/*
 * Runs a WebView-based login and registration screen whose start page comes from the intent's
 * "url" extra, and intercepts every link so that "goto::" commands can navigate, open the SMS app,
 * fetch XML or start activation. XML replies are parsed by parserStructDOM, which updates
 * AppInfo's user and session ids and hands a next action to changePage through dealActionHandler.
 * Activation posts either a typed phone number or a random id to AppInfo.ADD_QS_ActiveReg on a
 * Timer every five seconds, and receiveData's HTTP_REG branch stores the returned credentials and
 * then reinitialises to the home screen. requestType is shared state: whichever request set it
 * last decides how receiveData reads the next reply.
 */
package meldalix.infoActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppInfo;
import app.GtActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.Util;

public class GTLoginAuthActivity extends GtActivity implements ReceiveData
{
	WebView browser;									// Google的浏览器控件
	public static final String PRE_ACTIVITY = "pre_activity";
	public static final int BTN_BACK_TYPE_BACK = 0;			// 返回
	/**
	 * Set true only by a successful HTTP_REG reply; changePage then adds the "注册激活成功!" notice, and
	 * parserStructDOM resets it before dispatching a server action.
	 */
	boolean regSuccessFlag = false;
	/**
	 * True for the "goto::onekey" flow, where the random sendContent goes out by SMS; it selects
	 * the request body, the first timer delay and which mobile value receiveData stores.
	 */
	private boolean oneKeyFlag = false;
	/**
	 * onResume reads this flag after the SMS app returns and starts activation.
	 */
	private boolean sendSmsFlag = false;		// 短信发送过标志
	String userInputPhone = "";
	/**
	 * The same random string is appended to the SMS text and sent as randid in requestData.
	 */
	String sendContent;
	private final int HTTP_XML = 0;
	private final int HTTP_REG = 1;
	private int requestType = HTTP_XML;
	String manufacturer = "";
	String deviceid = "";
	String devicetype = "";
	String client_version = "";
	String networkoperator = "";
	/**
	 * Counts LoginTask runs, capped at retryTime; receiveData reports a failure only once the
	 * count has reached retryTime.
	 */
	private int retry = 0;
	private int mCurBtnType = 0;
	
	private final int retryTime = 5;			// 5次机会
	private final int delayTime = 5000;		// 5秒一次
	private final int preTime = 5000;		// 5秒后才开始
	private Timer timer;
	private LoginTask loginTask;
	/**
	 * Set in onPause and cleared in onResume when browser exists.
	 */
	private boolean isStart = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_auth_layout);
		browser = (WebView)GTLoginAuthActivity.this.findViewById(R.id.infoWebkit);
		regSuccessFlag = false;
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		sendSmsFlag = false;
		
		// The extras must contain "title" and "url"; url is dereferenced by startsWith below, so a
		// missing url throws.
		final Bundle bundle = this.getIntent().getExtras();	// 得到传过来的bundle
		backLogo = (ImageView)this.findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		titleView = (TextView)this.findViewById(R.id.TitleText);
		titleView.setText(bundle.getString("title"));
		if(AppInfo.SCREEN_TYPE.equals("HVGA"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// MANUFACTURER is read by reflection; on any failure manufacturer stays empty, so
		// devicetype becomes MODEL plus a trailing "_".
		try
		{
			Class build_class = Build.class;  
			Field manu_field = build_class.getField("MANUFACTURER");  
			manufacturer = (String)manu_field.get(new Build());  
        }
		catch (Exception e){}
		// deviceid, devicetype, client_version and networkoperator are read only by getLocalInfo.
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		deviceid = tm.getDeviceId();
		devicetype = Build.MODEL + "_" + manufacturer;
		client_version = Build.VERSION.RELEASE;
		networkoperator = tm.getNetworkOperator();
		final String url = bundle.getString("url");
		if(bundle.containsKey("preActivity"))
		{
			mCurBtnType = bundle.getInt(PRE_ACTIVITY);
		}
		
		// "goto::html::" (12 characters) carries inline HTML, "goto::page::" carries a URL whose
		// query may ask for local parameters, and anything else is loaded as it is.
		if(url.startsWith("goto::html::"))
		{
			browser.loadData(url.substring(12), "text/html", "utf-8");
		}
		else if(url.startsWith("goto::page::"))
		{
			String tempURL = url.substring(12);
			int pos = tempURL.indexOf("?");
			// pos > 0 means that a query starting at index 0, or no "?" at all, leaves the URL
			// unchanged.
			if(pos > 0)
			{
				String content = tempURL.substring(pos + 1);
				int paraPos = content.indexOf("::");
				if(paraPos >= 0)
				{
					String para = content.substring(paraPos + 2);
					content = content.substring(0, paraPos) + getLocalInfo(para);
				}
				tempURL = tempURL.substring(0, pos) + "?" + content;
			}
			final String tStr = tempURL;
			// Posting defers the load until onCreate returns, which is after the WebViewClient
			// below has been installed.
			browser.post(new Runnable(){  
				@Override  
				public void run()   
				{   
					browser.loadUrl(tStr);  
				}  
			});
		}
		else
		{
			final String temp = url;
			browser.post(new Runnable(){  
				@Override  
				public void run()   
				{   
					browser.loadUrl(temp);  
				}  
			});
		}

		// shouldOverrideUrlLoading always returns true, so the WebView never follows a link by
		// itself; each branch either acts on the link or calls view.loadUrl explicitly.
		browser.setWebViewClient(new WebViewClient()
		{					// 创建重写的WebViewClient对象
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{ 
				if(url.startsWith("goto::home"))
				{
					Intent intent = new Intent();
					intent.setClass(GTLoginAuthActivity.this, HomeViewActivity.class);
					GTLoginAuthActivity.this.startActivity(intent);
					GTLoginAuthActivity.this.finish();
				}
				else if(url.startsWith("goto::reinit"))
				{
					// Clears the quote data and saves the whole action under userTypeTab before
					// choosing the quote address.
					QuoteDataEng.getInstance().setNull();	
					RecordStoreManager.getInstance().insertRecord("userTypeTab", url);
					
					// rel becomes the first row whose column 1 or 2 equals the current ADD_Quote;
					// -1 falls back to row 0. Example: row 1 is {.., "a", "b"} and ADD_Quote is
					// "a", so "goto::reinit::1" selects "b" and sets Level2Flag true.
					int rel = -1;
					if(AppInfo.ADD_Quotes != null)
					{
						for(int j=0; j<AppInfo.ADD_Quotes.length; j++)
						{
							if(AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])
									|| AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2]))
							{
								rel = j;
								break;
							}
						}
					}
					// When ADD_Quotes is null the quote settings stay untouched, but the home
					// screen still opens.
					if(AppInfo.ADD_Quotes == null)
					{
					}
					else if(url.startsWith("goto::reinit::1"))
					{
						AppInfo.Level2Flag = true;
						
						if(rel < 0)
						{
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
							AppInfo.Level2Flag = true;
						}
						else
						{
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
							AppInfo.Level2Flag = true;
						}
					}
					else
					{
						if(rel < 0)
						{
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
							AppInfo.Level2Flag = false;
						}
						else
						{
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];
							AppInfo.Level2Flag = false;
						}
						
					}
					
					Intent intent = new Intent();
					intent.setClass(GTLoginAuthActivity.this, HomeViewActivity.class);
					GTLoginAuthActivity.this.startActivity(intent);
					GTLoginAuthActivity.this.finish();
				}
				else if(url.startsWith("goto::back"))
				{
					if(browser.canGoBack())
					{
						browser.goBack();
					}
					else
					{
						GTLoginAuthActivity.this.finish();
					}
				}
				else if(url.startsWith("goto::close"))
				{
					GTLoginAuthActivity.this.finish();
				}
				else if(url.startsWith("goto::xml::http"))
				{
					// substring(11) removes "goto::xml::" and keeps "http..."; the "::" parameter
					// list is expanded only when isAppHost accepts the URL, and the query is sent
					// as the request body, or "p=p" when there is no query.
					String tempURL = url.substring(11);
					int pos = tempURL.indexOf("?");
					if(pos > 0)
					{
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						if(paraPos >= 0)
						{
							String para = content.substring(paraPos + 2);
							content = content.substring(0, paraPos) + (AppInfo.isAppHost(tempURL) ? getLocalInfo(para) : "");
						}
						GTLoginAuthActivity.this.showWaiting("正在请求数据...");
						requestHttpXML(tempURL.substring(0, pos), content);
					}
					else
					{
						GTLoginAuthActivity.this.showWaiting("正在请求数据...");
						requestHttpXML(tempURL, "p=p");
					}
				}
				else if(url.startsWith("goto::page::http") || url.startsWith("goto::order::http"))
				{
					// "goto::page::" is 12 characters long and "goto::order::" is 13, so only the
					// prefix length differs between the two forms.
					String tempURL = url.substring(12);
					if(url.startsWith("goto::order::http"))
					{
						tempURL = url.substring(13);
					}
					int pos = tempURL.indexOf("?");
					if(pos > 0)
					{
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						if(paraPos >= 0)
						{
							String para = content.substring(paraPos + 2);
							content = content.substring(0, paraPos) + (AppInfo.isAppHost(tempURL) ? getLocalInfo(para) : "");
						}
						view.loadUrl(tempURL.substring(0, pos) + "?" + content);
					}
					else
						view.loadUrl(tempURL);
				}
				else if(url.startsWith("goto::onekey::"))
				{
					// substring(14) skips "goto::onekey::" and leaves the destination number; the
					// activation timer starts later, from onResume.
					String ss = url.substring(14);
					if(ss.length() > 0)
					{
						oneKeyFlag = true;
						sendContent = randNum();
						sendSmsFlag = true;
						sendSms(ss, AppInfo.msgContent + sendContent);
					}
				}
				else if(url.startsWith("goto::reg"))
				{
					// substring(11) skips "goto::reg::"; the SMS carries no random suffix and
					// sendSmsFlag stays false, so activation waits for a later "goto::active" with
					// the typed number.
					String ss = url.substring(11);
					sendSmsFlag = false;
					if(ss.length() > 0)
					{
						oneKeyFlag = false;
						sendSms(ss, AppInfo.msgContent);
						Message msg = new Message();	
						msg.obj = "如发送成功,请等待20秒以上再提交手机号！避免短信延迟引起注册不成功";
						regNoticeHandler.sendMessage(msg);
					}
				}
				else if(url.startsWith("goto::active"))
				{
					sendSmsFlag = false;
					// substring(14) skips "goto::active::"; polling starts at once, and the wait
					// dialog stays up until receiveData sees success or retries run out.
					final String ss = url.substring(14);
					if(ss.length() > 0)
					{
						retry = 0;
						oneKeyFlag = false;
						userInputPhone = ss;
						firstActive();
						GTLoginAuthActivity.this.showWaiting("正在请求数据...");
					}
				}
				else if(url.startsWith("mailto:") || url.startsWith("tel:"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					GTLoginAuthActivity.this.startActivity(intent);
				}
				else if(url.startsWith("goto::sms::"))
				{
					// The part before the first comma is the number and the rest is the body; with
					// no comma the body is empty.
					String tempURL = url.substring(11);
					int index = tempURL.indexOf(",");
					if(index < 0)
					{
						sendSms(tempURL, "");
					}
					else
					{
						sendSms(tempURL.substring(0, index), 
								tempURL.substring(index + 1));
					}
				}
				else	view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				closeWait();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// showWaiting overwrites the dialog field, so the previous dialog is closed first.
				GTLoginAuthActivity.this.closeWait();
				GTLoginAuthActivity.this.showWaiting("正在请求数据...");
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				GTLoginAuthActivity.this.closeWait();
				// Once a page finishes loading, its own title replaces the title taken from the
				// extras.
				titleView.setText(browser.getTitle());
				super.onPageFinished(view, url);
			}
		});
		// A WebChromeClient has to be set for the WebView to show JavaScript alert, confirm and
		// prompt dialogs; these overrides only defer to the defaults.
		browser.setWebChromeClient(new WebChromeClient()
		{	
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
			{
				return super.onJsConfirm(view, url, message, result);
			}
			
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
			{
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
		});
    }
    
    // 得到本机的信息
    private String getLocalInfo(String para)
    {
    	// Null or empty para yields "". Each key is found by indexOf anywhere in para, so one
    	// token can match several keys; "qsuserid" adds both "&userid=" and "&qsuserid=". Every
    	// value begins with "&" so that it appends directly to an existing query.
    	String content = "";
		if(para != null && para.length() > 0)
		{
			if(para.indexOf("userid") >= 0)
			{
				content += "&userid=" + AppInfo.userid;
			}
			if(para.indexOf("sessionid") >= 0)
			{
				content += "&sessionid=" + AppInfo.SessionID;
			}
			if(para.indexOf("deviceid") >= 0)
			{
				content += "&deviceid=" + deviceid;
			}
			if(para.indexOf("devicetype") >= 0)
			{
				content += "&devicetype=" + devicetype;
			}
			if(para.indexOf("os") >= 0)
			{
				content += "&os=" + "Android" + "_" + client_version;
			}
			if(para.indexOf("clientversion") >= 0)
			{
				content += "&clientversion=" + "aj_android_aj01_1.0.0.1_001";
			}
			if(para.indexOf("resolution") >= 0)
			{
				// activityWid and activityHei are inherited fields.
				content += "&resolution=" + activityWid + "*" + activityHei;
			}
			if(para.indexOf("operator") >= 0)
			{
				content += "&operator=" + networkoperator;
			}
			if(para.indexOf("mobile") >= 0)
			{
				// mobileTab, certificateTab and QSuseridTab are the records that receiveData
				// writes after a successful activation.
				content += "&mobile=" + RecordStoreManager.getInstance().readRecord("mobileTab");
			}
			if(para.indexOf("certificate") >= 0)
			{
				content += "&certificate=" + RecordStoreManager.getInstance().readRecord("certificateTab");
			}
			if(para.indexOf("qsuserid") >= 0)
			{
				content += "&qsuserid=" + RecordStoreManager.getInstance().readRecord("QSuseridTab");
			}
			if(para.indexOf("qssessionid") >= 0)
			{
				content += "&qssessionid="+AppInfo.QS_SessionID;
			}
		}
    	return content;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back steps through the page history before it leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) 
		{
			browser.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}  
    
    protected void onResume() 
    {
    	// Returning from the SMS app after "goto::onekey" starts activation with a wait dialog.
    	if(sendSmsFlag)
    	{
    		sendSmsFlag = false;
    		showWaiting("激活中，请耐心等候...");
    		firstActive();
    	}
		// Paired with disablePlatformNotifications in onPause.
		WebView.enablePlatformNotifications();	
		if (isStart == true)
		{	
			if(browser != null)
			{
				isStart = false;
			} 
		}
		super.onResume();
    }
    protected void onPause() 
    {

    	WebView.disablePlatformNotifications();	
		super.onPause();
		isStart = true;
    }

	@Override
	public void cancel() {}
	
	private void requestHttpXML(String url, String content)
	{
		// requestType is set before sending so that the reply is routed to parserStructDOM.
		requestType = HTTP_XML;
		NetEngine.setNetEngineItem();
		// The NetEngineItem gets this activity as its ReceiveData, and the body is the query
		// string's bytes.
		final NetEngineItem item = new NetEngineItem(this, url, content.getBytes(), false, false);
		NetEngine.getInstance().setWapGateway(false);
		NetEngine.getInstance().setNetEngineItem(item);
	}

	@Override
	public void error() 
	{
		closeWait();
	}
	
	// 收到数据
	@Override
	public void receiveData(byte[] buf)
	{
		// For HTTP_REG the wait dialog stays open across retries and is closed only on success or
		// on the final failure.
		if(requestType != HTTP_REG)
			closeWait();
		if(buf != null)
		{
			switch(requestType)
			{
			case HTTP_XML:
				parserStructDOM(buf);
				break;
			case HTTP_REG:
				try
				{
					String sData = new String(buf, "UTF-8");
					String retcode = Util.getLeaf(sData, "retcode");
					if(retcode != null)
					{
						// Only retcode "1" counts as success; polling stops and the returned ids
						// and certificate are persisted.
						if("1".equals(retcode))
						{
							closeWait();
							stopTimer();
							String tStr = Util.getLeaf(sData, "qsuserid");
							// The QS user id is written to storage only when it differs from the
							// one already held.
							if(tStr != null && !tStr.equals(AppInfo.QS_userid))
							{
								AppInfo.QS_userid = tStr;
								RecordStoreManager.getInstance().insertRecord("QSuseridTab", AppInfo.QS_userid);
							}
							AppInfo.QS_SessionID = Util.getLeaf(sData, "sessionid");
							RecordStoreManager.getInstance().insertRecord("certificateTab", Util.getLeaf(sData, "certificate"));
							if(oneKeyFlag)
								RecordStoreManager.getInstance().insertRecord("mobileTab", Util.getLeaf(sData, "mobile"));
							else
								RecordStoreManager.getInstance().insertRecord("mobileTab", userInputPhone);
							// useridTab is cleared after activation succeeds.
							RecordStoreManager.getInstance().insertRecord("useridTab", "");
							regSuccessFlag = true;
							Message msg = new Message();	
							// Sent through dealActionHandler to changePage; since regSuccessFlag
							// is now true, the home screen receives the success notice.
							msg.obj = "goto::reinit::0";
							dealActionHandler.sendMessage(msg);
						}
						else if(retry >= retryTime)
						{
							closeWait();
							stopTimer();
							// Carriage returns in errmsg become newlines for the alert text.
							String str = Util.getLeaf(sData, "errmsg").replace('\r', '\n');
							Message msg = new Message();	
							msg.obj = str;
							regNoticeHandler.sendMessage(msg);
						}
					}
				}
				catch(Exception e){e.printStackTrace();}
				break;
			}
		}
	}
	
	// 超时了
	public void timeOut()
	{
		closeWait();
	}
	
	/**
	 * Expects logininfo elements, each with userid and sessionid children, plus action elements;
	 * each value is the concatenated text of the element's child nodes. A missing child throws, is
	 * caught and logged, and then no action is dispatched.
	 */
	public void parserStructDOM(byte[] data)
    {
		try 
		{
			String titleStr = "";
			ByteArrayInputStream baos = new ByteArrayInputStream(data);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();    
			Document dom = db.parse(baos);  
    		Element docEle = dom.getDocumentElement();  
    		
    		NodeList nl = docEle.getElementsByTagName("logininfo");
    		
			if(nl != null && nl.getLength() > 0)
			{
				for(int i=0; i<nl.getLength(); i++)
				{
					Element item = (Element)nl.item(i);
					Element userid = (Element)item.getElementsByTagName("userid").item(0);
					Element sessionid = (Element)item.getElementsByTagName("sessionid").item(0);
			        
			        NodeList nl1 = userid.getChildNodes();
			        if (nl1 != null && nl1.getLength() > 0)
					{
						for(int j = 0; j < nl1.getLength(); j++)
						{
							Node item1 = (Node)nl1.item(j);
							titleStr += item1.getNodeValue();
						}
					}
					// userid is persisted under useridTab only when it changes; when several
					// logininfo elements appear, the last one sets SessionID.
					if(!AppInfo.userid.equals(titleStr))
					{
						RecordStoreManager.getInstance().insertRecord("useridTab", titleStr);
						AppInfo.userid = titleStr;
					}
			        titleStr = "";
			        NodeList nlL = sessionid.getChildNodes();
			        if (nlL != null && nlL.getLength() > 0)
					{
						for(int j = 0; j < nlL.getLength(); j++)
						{
							Node itemL = (Node)nlL.item(j);
							titleStr += itemL.getNodeValue();
						}
					}
					AppInfo.SessionID = titleStr;
				}
			}
			
			// The text of all action elements is joined into one string and dispatched only when
			// at least one action exists.
			nl = docEle.getElementsByTagName("action");
			titleStr = "";
			if(nl != null && nl.getLength() > 0)    		
    		{
				for(int k=0; k<nl.getLength(); k++)
				{
					Element item = (Element)nl.item(k);
					
					NodeList nl1 = item.getChildNodes();
					if (nl1 != null && nl1.getLength() > 0)
					{
						for(int j = 0; j < nl1.getLength(); j++)
						{
							Node item1 = (Node)nl1.item(j);
							titleStr += item1.getNodeValue();
						}
					}
				}
				// Cleared so that a reinit directed by the server does not show the registration
				// notice.
				regSuccessFlag = false;
				Message msg = new Message();	
				msg.obj = titleStr;
				dealActionHandler.sendMessage(msg);
			}
		}
		catch (Exception e) 
		{
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}
    }
	
	/**
	 * Shows the message carried after "goto::error::".
	 */
	private Handler requestAuthHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String content = (String)msg.obj;
			showAlertDialog(content);
		}
	};
	
	private Handler dealActionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String action = (String)msg.obj;
			changePage(action);
		}
	};
	
	// 分析各类动作
	private void changePage(String arg)
	{
		// Unlike the link handler, reinit here always takes row 0 of ADD_Quotes rather than
		// matching the current ADD_Quote; any unmatched action is loaded as a URL.
		String action = arg;
		if(arg.startsWith("goto::error::"))
		{
			Message ms = new Message();
			// "goto::error::" is 13 characters long, so substring(13) leaves only the message.
			ms.obj = action.substring(13);
			requestAuthHandler.sendMessage(ms);
		}
		else if(action.startsWith("goto::home"))
		{
			Intent intent = new Intent();
			intent.setClass(this, HomeViewActivity.class);
			startActivity(intent);
			finish();
		}
		else if(action.startsWith("goto::reinit"))
		{
			RecordStoreManager.getInstance().insertRecord("userTypeTab", action);
			QuoteDataEng.getInstance().setNull();	
			if(action.startsWith("goto::reinit::1"))
			{
				if(AppInfo.ADD_Quotes != null)
				{
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
					AppInfo.Level2Flag = true;
				}
			}
			else
			{
				if(AppInfo.ADD_Quotes != null)
				{
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
					AppInfo.Level2Flag = false;
				}
			}
			Intent intent = new Intent();
			if(regSuccessFlag)
			{
				Bundle mBundle = new Bundle();
				mBundle.putString("noticeInfo", "注册激活成功!");
				intent.putExtras(mBundle);
			}
			intent.setClass(this, HomeViewActivity.class);
			startActivity(intent);
			finish();
		}
		else if(action.startsWith("goto::page::http") || action.startsWith("goto::order::http"))
		{
			String tempURL = action.substring(12);
			if(action.startsWith("goto::order::http"))
			{
				tempURL = action.substring(13);
			}
			int pos = tempURL.indexOf("?");
			if(pos > 0)
			{
				String content = tempURL.substring(pos + 1);
				int paraPos = content.indexOf("::");
				if(paraPos >= 0)
				{
					String para = content.substring(paraPos + 2);
					content = content.substring(0, paraPos) + (AppInfo.isAppHost(tempURL) ? getLocalInfo(para) : "");
				}
				browser.loadUrl(tempURL.substring(0, pos) + "?" + content);
			}
			else
				browser.loadUrl(tempURL);
			
		}
		else	browser.loadUrl(action);
	}
	
	public void showWaiting(String msg)
    {
		// The indeterminate, cancelable dialog is stored in the inherited dialog field that
		// closeWait works on.
		this.dialog = ProgressDialog.show(this, "", msg, true, true);   
    }
	
	protected void reinitControlsSize()
    {		
		LinearLayout lyTitle = (LinearLayout)this.findViewById(R.id.MyTitleLayout);
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// LayoutParams heights are in pixels, so both bars become 30 pixels tall on HVGA screens.
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
		
		
		LinearLayout ly_Tiker = (LinearLayout)this.findViewById(R.id.myTikerLayout);
		ViewGroup.LayoutParams lp_ly_Tiker = ly_Tiker.getLayoutParams();
		lp_ly_Tiker.height= 30;
		ly_Tiker.setLayoutParams(lp_ly_Tiker);
    }
	
	// 发短信
	private void sendSms(String phoneNumber, String body)
	{
		try
		{
			// Opens the messaging app with the number and text filled in; the user still sends the
			// message, and a failure to start it shows an alert.
			Intent mmsintent = new Intent(Intent.ACTION_VIEW);
			mmsintent.putExtra("address", phoneNumber);
			mmsintent.putExtra("sms_body", body);
			mmsintent.setType("vnd.android-dir/mms-sms");
			startActivity(mmsintent);
		}
		catch(Exception e)
		{
			showAlertDialog("发送短信异常，请检查手机卡！");
		}
	}
	
	private Handler regNoticeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String str = (String)msg.obj;
			showAlertDialog(str);
		}
	};
	
	// 随机产生一组数
	private String randNum()
	{
		Random r = new SecureRandom();
		String sRand = "";
		// Two values from 0 to 999 are joined and then padded with zeros at the end to 6
		// characters before the timestamp is added. Example: 7 and 42 give "742", then "742000"
		// followed by the current milliseconds.
		sRand += r.nextInt(1000) + "" + r.nextInt(1000);
		while(sRand.length() < 6)
		{
			sRand += "0";
		}
		return sRand + System.currentTimeMillis();
	}
	
	private void firstActive()
	{
		// Any earlier timer and task are cancelled and replaced, because a TimerTask cannot be
		// scheduled a second time.
		retry = 0;
		requestType = HTTP_REG;
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		
		if(loginTask != null)
		{
			loginTask.cancel();
			loginTask = null;
		}
		loginTask = new LoginTask();
		
		// One-key activation waits delayTime before its first request; typed-number activation
		// asks at once. Both then repeat every delayTime.
		if(oneKeyFlag)
			timer.schedule(loginTask, delayTime, delayTime);
		else
			timer.schedule(loginTask, 0, delayTime);
	}
	
	// 停止定时器
	private void stopTimer()
	{
		// Works when nothing is scheduled; both fields end up null.
		if(loginTask != null)
		{	
			loginTask.cancel();
			loginTask = null;
		}
		if(timer != null)
		{	
			timer.cancel();
			timer = null;
		}
	}
	
	class LoginTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer's thread; retry stops rising at retryTime, but a request is still
			// sent on every tick.
			if(retry < retryTime)
			{
				retry++;
			}
			requestData();
		}
	}
	
	private void requestData()
	{
		String sSend;
		// The body carries either the random id from the SMS or the typed number.
		if(oneKeyFlag)
			sSend = "randid=" + sendContent + "&clientver=aj_android_aj01_1.0.0.1_001";
		else
			sSend = "mobile=" + userInputPhone + "&clientver=aj_android_aj01_1.0.0.1_001";
		NetEngineItem item = new NetEngineItem(this, AppInfo.ADD_QS_ActiveReg, sSend.getBytes(), false);
		// Each poll uses a fresh NetEngine, unlike requestHttpXML, which uses the shared instance.
		NetEngine netEngine = new NetEngine();
		netEngine.setNetEngineItem(item);
	}
	
	protected void onDestroy()
	{
		// Stopping the timer here ends polling once the activity is destroyed.
		stopTimer();
		super.onDestroy();
	}
}
