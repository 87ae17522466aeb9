/*
 * Startup screen that picks the next screen from server replies. onCreate restores the connection
 * type, resets the AppInfo startup flags and creates the version parser. receiveData reads each
 * reply according to httpRequestType: the version reply (0) posts a decision to
 * requestAuthHandler, and the login reply (1) goes to LoginAuth. The handler and OnAction then
 * open the update, registration, login-page or home activity and finish this one. error, timeOut
 * and cancel leave to a fallback screen, but only until onDestroy sets isExit. The APN helpers
 * read and write the system carriers table through the ContentResolver.
 */
package solnevio.viewActivity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.WaitControl;
import meldalix.infoActivity.GTLoginAuthActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import netEngine.ReceiveData;

import recordStore.RecordStoreManager;

import util.Util;

import versionControl.LoginAuth;
import versionControl.ParseVersionControl;

/**
 * 等待加载activity
 * 
 */
public class WaitingActivity extends GtActivity implements ReceiveData, AppOper {
	/**
	 * Filled by requestLoginAuth and read again by getLocalInfo when a page action asks for device
	 * fields.
	 */
	String manufacturer = "";
	String deviceid = "";
	String devicetype = "";
	String networkoperator = "";
	/**
	 * Set to 0 while waiting for the version reply and to 1 after requestLoginAuth; it chooses the
	 * parser in receiveData and the fallback screen in error and timeOut.
	 */
	private int httpRequestType = 0;

	WaitControl waitPage;
	/**
	 * Set true in onDestroy so that callbacks arriving after the activity is gone start no new
	 * screens.
	 */
	private boolean isExit = false;
	
	private ParseVersionControl pv;
	
	private LoginAuth la;
	@SuppressWarnings("unchecked")
	private Handler requestAuthHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The plain-string form carries no return code, so regt is stored as null.
			if ("2".equals(msg.obj) || "3".equals(msg.obj)) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("regt", null);
				mBundle.putString("flag", (String) msg.obj);
				mBundle.putString("noticeInfo",pv.updateNoticeInfo);
				mBundle.putString("updateUrl",pv.updateUrl);
				intent.putExtras(mBundle);
				intent.setClass(WaitingActivity.this, UpdateAppActivity.class);
				startActivity(intent);
				finish();
			} else if(msg.obj instanceof String[] && ("2".equals(((String[]) msg.obj)[1]) || "3".equals(((String[]) msg.obj)[1]))) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("regt", ((String[]) msg.obj)[0]);
				mBundle.putString("flag", ((String[]) msg.obj)[1]);
				mBundle.putString("noticeInfo",pv.updateNoticeInfo);
				mBundle.putString("updateUrl",pv.updateUrl);
				intent.putExtras(mBundle);
				intent.setClass(WaitingActivity.this, UpdateAppActivity.class);
				startActivity(intent);
				finish();
			} else if("requestLoginAuth".equals(msg.obj)) {
				// The wait control's infoIndex is set before the next step; onDestroy resets it to
				// 0.
				waitPage.infoIndex = 1;
				requestLoginAuth();
			}else if("HB_oldReg".equals(msg.obj)) {
				waitPage.infoIndex = 1;
				changeToReg();
			}  else {
				// Reached by a message whose obj was never set, such as a version reply without
				// retmsg.
				Intent intent = new Intent();
				intent.setClass(WaitingActivity.this, HomeViewActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};
	
	/**
	 * checkWapAPN adds one map per matching carrier row and never clears the list.
	 */
	private ArrayList<HashMap<String, String>> cmwapArrayList = new ArrayList<HashMap<String, String>>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate, so the base class already sees them.
		AppInfo.loadingActiviyFlag = true;
		AppInfo.TestNetState = false;
		super.onCreate(savedInstanceState);
		isExit = false;
		setContentView(R.layout.waiting_layout);
		//初始化连接类型变量
		String ss = RecordStoreManager.getInstance().readRecord("connTypeTab");
		if(ss!=null&&!ss.equals("null")&&!ss.equals("")) {
			try {
				AppInfo.connType = Integer.parseInt(ss);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			ss = (AppInfo.connType+"");
			RecordStoreManager.getInstance().insertRecord("connTypeTab", ss);
		}
		
		// Runs before initStaticPara clears wifiState, so it uses the value left by an earlier
		// run.
		if(AppInfo.wifiState){			
			AppInfo.connType = 0;
		}
		AppInfo.QS_userid = RecordStoreManager.getInstance().readRecord("QSuseridTab");
		waitPage = (WaitControl) findViewById(R.id.mywait);
		initStaticPara();
		// httpRequestType is reset to 0 so the first reply is treated as the version reply.
		this.pv = new ParseVersionControl(this);
		this.httpRequestType = 0;
		if (getResources().getConfiguration().orientation
				!= Configuration.ORIENTATION_LANDSCAPE) {
			this.waitPage.setScreenLandFlag(false);
		}
		else {
			this.waitPage.setScreenLandFlag(true);
		}
		// HVGA screens get an empty message sent to reinitControlHandler.
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms1 = new Message();
			this.reinitControlHandler.sendMessage(ms1);
		}
	}

	/**
	 * Leaves for SystemSetActivity unless the activity is already being destroyed.
	 */
	public void cancel() {
		if (!isExit) {
			Intent intent = new Intent();
			intent.setClass(WaitingActivity.this, SystemSetActivity.class);
			startActivity(intent);
			finish();
		}
	}
	private void changeToReg(){
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("title", "用户登录");
		String temp ;
		if(AppInfo.ADD_QS_RegPage.equals("?")){
			temp = AppInfo.ADD_QS_RegPage+"clientversion="
			   	+ "aj_android_aj01_1.0.0.1_001";	
		}else{
			temp = AppInfo.ADD_QS_RegPage+"?clientversion="
			   	+ "aj_android_aj01_1.0.0.1_001";	
		}
		
		mBundle.putString("url",temp);
		intent.putExtras(mBundle);
		intent.setClass(WaitingActivity.this, GTLoginAuthActivity.class);
		startActivity(intent);
		finish();			
	}
	/**
	 * closeWait runs first, and dialogShowFlag stops a second dialog while one is open. The OK
	 * button sets RESULT_OK, finishes and clears the flag. Any Throwable is only printed.
	 */
	public void showAlertDialog(String content) {
		try {
			closeWait();
			if (dialogShowFlag) {
				return;
			}
			else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(content)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										setResult(RESULT_OK);
										finish();
										dialogShowFlag = false;
									}
								}).show();
				dialogShowFlag = true;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a login request the fallback is the home screen; before one it is the system settings
	 * screen.
	 */
	public void error() {
		if (!isExit) {
			waitPage.isRepaint = false;
			Intent intent = new Intent();
			if (httpRequestType == 1) {
				intent.setClass(WaitingActivity.this, HomeViewActivity.class);
			} else {
				intent.setClass(WaitingActivity.this, SystemSetActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}

	public void receiveData(byte[] data) {
		if (!isExit) {
			if (this.httpRequestType == 0) {
				if (pv != null && data != null) {
					// Parsing fills pv.updateFlag, updateNoticeInfo and updateUrl, which the
					// handler reads later. sData is the same bytes as UTF-8 text, used for the
					// getLeaf lookups.
					pv.parserStructDOM(data);
					String sData = null;
					try {
						sData = new String(data,"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
					// Flags "2" and "3" go to the update branch below; every other flag goes
					// through the login decisions.
					if (!pv.updateFlag.equals("2")
							&& !pv.updateFlag.equals("3")) {
						try {
							Message ms = new Message();
							
							String mobile = RecordStoreManager.getInstance().readRecord("mobileTab");
							String userType = RecordStoreManager.getInstance().readRecord("userTypeTab");
							// Checks run in this order: a stored "goto::reinit::1" user type
							// (written by OnAction) goes straight to login auth, a missing mobile
							// opens registration, and a reply with retmsg is examined further.
							if(!"".equals(userType) && !"null".equals(userType) && "goto::reinit::1".equals(userType)) {
								AppInfo.Level2Flag = true;
								ms.obj = "requestLoginAuth";
							} else if("".equals(mobile) || "null".equals(mobile)) {
								ms.obj = "HB_oldReg";
							} else if(Util.getLeaf(sData, "retmsg") != null) {
								String retcode = Util.getLeaf(sData, "retcode");
								// retcode "1" stores the session id and reloads the user id; a
								// non-empty id requests login auth, and an empty one is handled as
								// "goto::reinit::0", which stores that type and opens home. Any
								// other retcode opens registration.
								if (retcode != null && retcode.equals("1")) {
									AppInfo.QS_SessionID = Util.getLeaf(sData, "sessionid");
									AppInfo.userid = RecordStoreManager.getInstance().readRecord("useridTab");
									if( "null".equals(AppInfo.userid))
									{
										AppInfo.userid = "";
									}
									if(AppInfo.userid!=null&&AppInfo.userid.length()>0) {
										ms.obj = "requestLoginAuth";
										requestAuthHandler.sendMessage(ms);
										return;
									}
									else {
										OnAction(null,0,"goto::reinit::0");
										return;
									}
								}
								else {
									changeToReg();
									return;
								}
							}
							// With no retmsg, ms.obj is still null here, so the handler opens the
							// home screen.
							requestAuthHandler.sendMessage(ms);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// retcode stays null unless the reply has retmsg, and the handler passes
						// it on as regt.
						String retcode = null;
						if(Util.getLeaf(sData, "retmsg") != null) {
							retcode = Util.getLeaf(sData, "retcode");
							if (retcode != null && retcode.equals("1")) {
								AppInfo.QS_SessionID = Util.getLeaf(sData, "sessionid");
							}
						}
						Message ms = new Message();	
						ms.obj=new String[]{retcode, pv.updateFlag};
						requestAuthHandler.sendMessage(ms);
					}
				}
			} else if (this.httpRequestType == 1) {
				// Replies after requestLoginAuth are handed only to the LoginAuth parser.
				if (la != null && data != null) {
					this.la.parserStructDOM(data);
				}
			}
		}
	}
	
	private void requestLoginAuth() {
		// Switched to 1 first, so the next reply, timeout or error is handled as the login stage.
		this.httpRequestType = 1;
		try {
			// MANUFACTURER is read by reflection; if the read fails, the field keeps its earlier
			// value, which starts as "".
			Field manu_field = android.os.Build.class.getField("MANUFACTURER");
			manufacturer = (String) manu_field.get(new android.os.Build());
		} catch (Exception e) {
		}	
		AppInfo.userid = RecordStoreManager.getInstance().readRecord("useridTab"); 
    	if( "null".equals(AppInfo.userid))
        	AppInfo.userid = "";  
    	TelephonyManager  tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceid = tm.getDeviceId();
		// Example: model M and manufacturer X give "M_X".
		devicetype = android.os.Build.MODEL+"_"+manufacturer;
		networkoperator = tm.getNetworkOperator();
		// The same query string is kept in AppInfo.localInfo for later requests; the fields are
		// read again by getLocalInfo for the pages the login reply opens.
		String ss = "deviceid=" + deviceid
				+ "&devicetype=" + devicetype
				+ "&os=Android_" + android.os.Build.VERSION.RELEASE
				+ "&clientversion=" + "aj_android_aj01_1.0.0.1_001" 
				+ "&resolution=" + activityWid+"*"+activityHei
				+ "&operator=" + networkoperator
				+"&userid="+AppInfo.userid
				+"&qsuserid="+AppInfo.QS_userid;
	    AppInfo.localInfo = ss;
		// The activity is registered as the LoginAuth listener, so LoginAuth can report back
		// through its callbacks.
		la = new LoginAuth(this, ss);
		la.setListener(this);
	}

	

	/**
	 * Same routing as error: home after a login request, system settings before one.
	 */
	public void timeOut() {
		if (!isExit) {
			waitPage.isRepaint = false;
			Intent intent = new Intent();
			if (httpRequestType == 1) {
				intent.setClass(WaitingActivity.this, HomeViewActivity.class);
			} else {
				intent.setClass(WaitingActivity.this, SystemSetActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Only type 0 is handled, and its arg is read as a text action chosen by prefix.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 0) {
			String action = arg.toString();
			if (action.startsWith("goto::home")) {
				waitPage.isRepaint = false;
				Intent intent = new Intent();
				intent.setClass(WaitingActivity.this, HomeViewActivity.class);
				startActivity(intent);
				finish();
			} else if (action.startsWith("goto::reinit")) {
				// The whole action is stored as the user type, so a stored "goto::reinit::1" sends
				// the next start straight to login auth in receiveData.
				RecordStoreManager.getInstance().insertRecord("userTypeTab", action);
				if(action.startsWith("goto::reinit::1")){
					// ADD_Quote is looked up in columns 1 and 2 of ADD_Quotes and set to column 2
					// of the first row that matches, or of row 0 when none matches.
					int rel = -1 ;
					if(AppInfo.ADD_Quotes !=null){
						for(int j=0;j<AppInfo.ADD_Quotes.length;j++){							
							if(AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])
									||AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2])){
									rel = j ;
									break;
							}
						}						
					}
					if(rel<0 && AppInfo.ADD_Quotes != null){
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
					}else if(rel>=0){
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
					}
				}
				waitPage.isRepaint = false;
				Intent intent = new Intent();
				intent.setClass(WaitingActivity.this, HomeViewActivity.class);
				startActivity(intent);
				finish();
			} else if (action.startsWith("goto::page::") || action.startsWith("http://")) {
				waitPage.isRepaint = false;
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "用户登录");
				if (action.startsWith("http://")) 
					mBundle.putString("url", action);
				else {
					// substring(12) drops the "goto::page::" prefix. Example:
					// "goto::page::reg?a=1::userid,os" gives "reg?a=1&userid=U&os=Android_R", and
					// a URL without "?", or with "?" at position 0, is used unchanged.
					String tempURL = action.substring(12);
					int pos = tempURL.indexOf("?");
					if (pos > 0) {
						String content = tempURL.substring(pos+1);
						int paraPos = content.indexOf("::");
						if (paraPos >= 0) {
							String para = content.substring(paraPos+2);
							content = content.substring(0,paraPos);
							content += getLocalInfo(para);
						}
						mBundle.putString("url",tempURL.substring(0,pos)+"?"+content);
					} else {
						mBundle.putString("url",tempURL);
					}
				}
				intent.putExtras(mBundle);
				intent.setClass(WaitingActivity.this,
						GTLoginAuthActivity.class);
				startActivity(intent);
				finish();
			}
			else if(action.startsWith("goto::error::")){
				  Message ms = new Message();
				  // substring(13) drops "goto::error::". The rest, such as "2", is sent to the
				  // handler, which opens the update screen with regt null.
				  ms.obj = action.substring(13);
				  requestAuthHandler.sendMessage(ms);
				  return;
			   }
		}
	}
	protected void onDestroy() {
		waitPage.isRepaint = false;
		waitPage.infoIndex = 0;
		// Set before super.onDestroy so later network callbacks find the flag already true.
		isExit = true;
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change the flag; any other orientation leaves it as it was.
		if (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			waitPage.setScreenLandFlag(true);
		} else if (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT) {
			waitPage.setScreenLandFlag(false);
		}
	}
	
	private void initStaticPara(){
		// Resets the login and network state flags on every creation of this screen.
		AppInfo.IsVersionControl = false;
		AppInfo.Level2Flag = false;
		AppInfo.hasLogin = false;
		AppInfo.TestNetState = false;
		AppInfo.mobileState = false;
		AppInfo.wifiState = false;
	}
	/**
	 * Keys are found by substring match on para and always appended in this fixed order, whatever
	 * order para lists them in. The session id is taken from AppInfo.SessionID. A null or empty
	 * para gives "".
	 */
	private String getLocalInfo(String para) {
		String content = "";
		if (para != null && para.length() > 0) {
			if (para.indexOf("userid") >= 0) {
				content += "&userid="+AppInfo.userid;
			}
			if (para.indexOf("sessionid") >= 0) {
				content += "&sessionid="+AppInfo.SessionID;
			}
			if (para.indexOf("deviceid") >= 0) {
				content += "&deviceid="+deviceid;
			}
			if (para.indexOf("devicetype") >= 0) {
				content += "&devicetype="+devicetype;
			}
			if (para.indexOf("os") >= 0) {
				content += ("&os=" + "Android" + "_" + android.os.Build.VERSION.RELEASE);
			}
			if (para.indexOf("clientversion") >= 0) {
				content += ("&clientversion=" + "aj_android_aj01_1.0.0.1_001");
			}
			if (para.indexOf("resolution") >= 0) {
				content += ("&resolution=" + activityWid+"*"+activityHei);
			}
			if (para.indexOf("operator") >= 0) {
				content += ("&operator=" + networkoperator);
			}
		}
		return content;
	}
	
	private boolean getDefaultAPN(){
		 // Reads only the first preferred-APN row. The result is true, and its _id is stored in
		 // mobileInitalAPNSet_Id, only when the proxy matches either spelling, the port is "80",
		 // the apn is "cmwap" and current is "1".
		 cursor_current =  getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
		 if (cursor_current.moveToFirst()) {

			 String proxy = cursor_current.getString(cursor_current.getColumnIndex("proxy"));
			 String apn = cursor_current.getString(cursor_current.getColumnIndex("apn"));
			 String port = cursor_current.getString(cursor_current.getColumnIndex("port"));
			 String current = cursor_current.getString(cursor_current.getColumnIndex("current"));
			 if(proxy!=null&&(proxy.equals("10.0.0.172") || proxy.equals("010.000.000.172"))&&
					 port!=null&&port.equals("80")&&
					 apn!=null&&apn.equals("cmwap")&&
					 current!=null&&current.equals("1")){
				 mobileInitalAPNSet_Id = cursor_current.getString(cursor_current.getColumnIndex("_id"));	
				 return true;
			 }
		  }
		 return false;
	}
	public static final String TAG = "apn_debug";//认为是常量
	/**
	 * APN 表
	 */
	public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	/**
	 * 在APN_TABLE_URI后面尾加上/preferapn是获取当前首选APN
	 */
	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * cursor_current keeps the last preferred-APN query from getDefaultAPN.
	 */
	Cursor cursor_current,cursor_need;
	
	/**
	 * 默认的APN
	 */
	String mobileInitalAPNSet_Id;
	
	/**
	 * 新建APN的id
	 */
	int newCreateAPNSet_Id;
	
	/**
	 * 将指定id的APN设为首选APN
	 * @param id
	 * @return 查询到首选APN时为true
	 */
	public boolean SetDefaultAPN(int id) {
		// The preferred APN row is updated with the new apn_id. The result is true whenever the
		// follow-up query returns a cursor, even an empty one. An SQLException is logged, and the
		// method returns false.
		boolean res = false;
		final ContentResolver resolver = getContentResolver();
		final ContentValues values = new ContentValues();
		values.put("apn_id", id);
		values.put("proxy", "");
		values.put("apn", "cmnet");
		values.put("port", "");
		try {
			  resolver.update(PREFERRED_APN_URI, values, null, null);
			  
			  Cursor c = resolver.query(PREFERRED_APN_URI, new String[] {"name", "apn"}, "_id=" + id, null, null);
			  if (c != null) {			       
				   res = true;
				   c.close();
			  }
			 } catch (SQLException e) {
				 Log.d(TAG, "-----" + e.getMessage());
			 }
			 return res;
	}
	
	
	
	
	private boolean checkWapAPN(){
		// 通过 apn = 'cmwap' and current = 1 来得到wap状态下的参数，而有几个类似的wap
		// 但是它的CURRENT 是为null,所以通过加上CURRENT = 1条件来排除这些干扰值		 
		 Cursor cursor_need = getContentResolver().query(APN_TABLE_URI, null, "apn = 'cmwap' and current = 1", null, null);
		 if (null != cursor_need) {
		  while (cursor_need.moveToNext()) {
		   HashMap<String, String> map = new HashMap<String, String>();
		   map.put("type", cursor_need.getString(cursor_need.getColumnIndex("type")));
		   map.put("_id", cursor_need.getString(cursor_need.getColumnIndex("_id")));
		   map.put("proxy", cursor_need.getString(cursor_need.getColumnIndex("proxy")));
		   map.put("port", cursor_need.getString(cursor_need.getColumnIndex("port")));
		   cmwapArrayList.add(map);
		  }
		 return true;
		 }
		 return false;
	}
	private int addCmwapAPN() {
		 // A new carrier row is inserted, read back through its URI, and its _id is returned as an
		 // int. A null insert result or an SQLException gives 0.
		 Uri newRow = null;
		 final ContentResolver cr = getContentResolver();   
		 final ContentValues cv = new ContentValues();
		 cv.put("name", "mycmwap");
		 cv.put("apn", "cmwap");
		 cv.put("numeric","46000");
		 cv.put("mcc", "460");
		 cv.put("mnc", "00");
		 cv.put("proxy", "10.0.0.172");
		 cv.put("port", "80");
		 cv.put("mmsc", "http://moternet.com.cn/");
		 cv.put("current", 1);
		 cv.put("type", "");
		 Cursor c = null;
		 try {
			  newRow = cr.insert(APN_TABLE_URI, cv);
			  if (newRow != null) {
			   c = cr.query(newRow, null, null, null, null);
			   c.moveToFirst();
			   String id = c.getString(c.getColumnIndex("_id"));
			   int i=Integer.parseInt(id);
			   return i;
			  }
			} catch (SQLException e) {
			  Log.d(TAG, e.getMessage());
			}
			if (c != null)
			  c.close();
			return 0;
		}	
}
