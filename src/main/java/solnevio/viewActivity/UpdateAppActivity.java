/*
 * Shows an update prompt built from intent extras: flag "2" offers an optional upgrade and flag
 * "3" a required one. The confirm button opens updateUrl and closes the screen. The cancel button
 * does one of three things: it closes the screen, opens the registration page, or, when regt is
 * "1" and the upgrade is optional, starts a login request through LoginAuth behind a progress
 * dialog. Responses arrive in receiveData, which hands the bytes to LoginAuth. OnAction then turns
 * the returned action strings into the next screen. isExit keeps late network callbacks from
 * acting after the activity is destroyed.
 */
package solnevio.viewActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.infoActivity.GTLoginAuthActivity;

import java.lang.reflect.Field;

import netEngine.ReceiveData;

import recordStore.RecordStoreManager;

import versionControl.LoginAuth;

public class UpdateAppActivity extends GtActivity implements ReceiveData, View.OnClickListener, AppOper {
	TextView noticeInfoTV;
	Button cancle;
    private LoginAuth la;

	String updateUrl = "";
	String updateFlag  = "1";
	String regt= "";
	/**
	 * Set only in onDestroy; error, timeOut and receiveData do nothing once it is true.
	 */
	private boolean  isExit;
	/**
	 * Created in a field initializer on the UI thread, so messages are handled on the main looper;
	 * msg.obj must be a String, the text shown in the alert.
	 */
	private Handler requestAuthHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	String content = (String) msg.obj;
        	showAlertDialog(content);
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_layout);
		// Only the HVGA screen type posts a message to the inherited reinitControlHandler.
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		String noticeInfo = "";
		Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
        	regt = bundle.getString("regt");
        	
     	   // If the bundle has no "flag", updateFlag becomes null and the equals calls below
     	   // throw. A missing "noticeInfo" is treated as empty.
     	   updateFlag = bundle.getString("flag");
     	   updateUrl = bundle.getString("updateUrl");
     	   noticeInfo = bundle.getString("noticeInfo");
     	   if(noticeInfo == null){ noticeInfo = "";}
        }
		isExit = false;
        noticeInfoTV = (TextView) this.findViewById(R.id.updateInfoTv);
        cancle = (Button) this.findViewById(R.id.cancle);
        noticeInfoTV.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        cancle.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		// A flag other than "2" or "3" keeps the button's layout text and shows noticeInfo
		// unchanged, even if empty.
		if(updateFlag.equals("2")){ 
			cancle.setText("取消");
			if(noticeInfo.equals("")){
				noticeInfo = "现在有最新程序,是否升级?";
			}
		}else if(updateFlag.equals("3")){ 
			cancle.setText("退出");
			if(noticeInfo.equals("")){
				noticeInfo = "程序无法正常使用,必须升级!";
			}
		}
		noticeInfoTV.setText(noticeInfo);

		cancle.setOnClickListener(this);
		Button confim = (Button) this.findViewById(R.id.confirm);
		confim.setOnClickListener(this);


	}


	
	public void cancel() {
		
	}

	
	public void error() {
		if(!isExit)
		closeWait();
	}

	
	public void receiveData(byte[] data) {
		// After onDestroy the response is dropped; it is parsed only if requestLoginAuth has
		// created la.
		if(!isExit){
			this.finish();
			closeWait();
			if (data != null && la!=null) {
				if (data != null) {
					la.parserStructDOM(data);
				}
			}
		}	
	}


	
	public void timeOut() {
		if(!isExit)
		closeWait();
	}


	@Override
	protected void onDestroy() {
	    isExit = true;
	    super.onDestroy();
	}

	
	public void showWaiting(){
		// The dialog is cancelable and goes into the inherited dialog field; the callbacks call
		// closeWait once the request ends.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true,true);
	}

	
    protected void reinitControlsSize(){
    	LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
        // A fixed height of 30 pixels, applied whatever the screen density.
        lp_lyTitle.height = 30;
        lyTitle.setLayoutParams(lp_lyTitle);
    }
    
	/**
	 * Builds a query string describing the device, screen and user, then starts the login request
	 * with this activity as listener.
	 */
	private void requestLoginAuth(){
		 showWaiting();
	    	   String manufacturer ="";
	    	   Field manu_field;
	    	   try {
	    		   // MANUFACTURER is read by reflection; if the lookup fails, manufacturer stays
	    		   // empty and the device type ends with "_".
	    		   manu_field = Build.class.getField("MANUFACTURER");
	    		   manufacturer = (String) manu_field.get(new Build());
	    		} catch (Exception e) {}
	    	   AppInfo.userid = RecordStoreManager.getInstance().readRecord("useridTab");
	    	   // A stored value of the literal text "null" counts as no user id.
	    	   if("null".equals(AppInfo.userid)){ AppInfo.userid ="";}
	    	   TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    	   // The resolution part comes from activityWid and activityHei, so a 480 by 800
	    	   // screen gives "resolution=480*800".
	    	   String ss = "deviceid=" + tm.getDeviceId() + "&devicetype=" + Build.MODEL+ "_"
	        			+ manufacturer + "&os=Android_" + Build.VERSION.RELEASE + "&clientversion=aj_android_aj01_1.0.0.1_001"
	        			+ "&resolution=" + activityWid + "*" + activityHei + "&operator="
	        			+ tm.getNetworkOperator()+"&userid="+AppInfo.userid + "&qsuserid="+AppInfo.QS_userid;
	    	   AppInfo.localInfo = ss;
	    	   la = new LoginAuth(this,ss);
	    	   la.setListener(this);
	    	}

    public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			Intent viewIntent = new Intent("android.intent.action.VIEW",
					Uri.parse(updateUrl));
			startActivity(viewIntent);
			this.finish();
		}else if(v.getId()==R.id.cancle){
			// With regt "1", an optional upgrade leads to login and a required one just closes;
			// any other regt goes to registration.
			if(regt != null && !regt.equals("") && regt.equals("1")){
				if(updateFlag.equals("2")){
					this.requestLoginAuth();
				}else {
					this.finish();
				}
			}else{
				this.finish();
				changeToReg();
			}
		}
	}
    
    private void changeToReg(){
  	  Intent intent = new Intent(); 
          Bundle mBundle = new Bundle();
          mBundle.putString("title", "用户登录");
          String temp;
          // A base that is exactly "?" gets the parameter appended directly; any other base gets
          // "?" added before it.
          if(AppInfo.ADD_QS_RegPage.equals("?")){
        	  temp = AppInfo.ADD_QS_RegPage+"clientversion="+"aj_android_aj01_1.0.0.1_001";
          }else{
        	  temp = AppInfo.ADD_QS_RegPage+"?clientversion="+"aj_android_aj01_1.0.0.1_001";
          }
          mBundle.putString("url", temp);
          intent.putExtras(mBundle);
          intent.setClass(this, GTLoginAuthActivity.class);
          startActivity(intent);
          finish();
    }

	
	/**
	 * Only type 0 is handled; arg's string form is matched by prefix, and the first matching
	 * branch wins.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if(type == 0){
			String action = arg.toString();
			if(action.startsWith("goto::home")){
				Intent intent = new Intent(); 
		        intent.setClass(this, HomeViewActivity.class);
		        startActivity(intent);
		        finish();
			}else if(action.startsWith("goto::reinit")){
				// The whole action string is saved under userTypeTab before switching to the home
				// screen.
				RecordStoreManager.getInstance().insertRecord("userTypeTab", action);
				if(action.startsWith("goto::reinit::1")){
			    	int rel = -1;
			    	AppInfo.Level2Flag = true;
			    	if(AppInfo.ADD_Quotes!=null){
				    	// rel keeps the first row whose column 1 or 2 equals the current quote; if
				    	// row 3's column 1 matches, rel is 3 and ADD_Quote becomes row 3's column
				    	// 2.
				    	for(int j=0;j<AppInfo.ADD_Quotes.length;j++){
				    		if(AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])||AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2])){
				    			rel=j;
				    			break;
				    		}
				    	}
			    	}
			    	// No stored quote matched column 1 or 2, so the first entry is used. If
			    	// ADD_Quotes is null the stored quote is left as it is.
			    	if(rel<0 && AppInfo.ADD_Quotes!=null){
			    		AppInfo.ADD_Quote=AppInfo.ADD_Quotes[0][2];
			    	}else if(rel>=0){
			    		AppInfo.ADD_Quote=AppInfo.ADD_Quotes[rel][2];
			    	}
				}
				Intent intent = new Intent(); 
		        intent.setClass(this, HomeViewActivity.class);
		        startActivity(intent);
		        finish();
			}else if(action.startsWith("goto::page::")||(action.startsWith("http://"))){
				Intent intent = new Intent(); 
		        Bundle mBundle = new Bundle();
		        mBundle.putString("title", "用户登录");
		        if(action.startsWith("http://")){
		        	mBundle.putString("url", action);
		        }else{
			        // 12 is the length of "goto::page::", so the rest of the action is the URL to
			        // open.
			        mBundle.putString("url", action.substring(12));
		        }
		        intent.putExtras(mBundle);
		        intent.setClass(this, GTLoginAuthActivity.class);
		        startActivity(intent);
		        finish();
			}else if(action.startsWith("goto::error::")){
				Message ms = new Message();
				// 13 is the length of "goto::error::"; the remainder is the message posted to
				// requestAuthHandler.
				ms.obj = action.substring(13);
				requestAuthHandler.sendMessage(ms);
			}
		}
	}

}
