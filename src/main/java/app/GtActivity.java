/*
 * Base activity for the app's screens. On creation it records whether the screen is a trade
 * screen. If AppInfo's loading flag is unset it sends the user to WaitingActivity instead.
 * Otherwise it stores the display size in AppInfo, picks font sizes, and checks the network once.
 * Subclasses get a single-alert helper, a progress dialog, a menu adapter builder and handling for
 * the title icons. onPause cancels all QuoteDataEng flashes, and reinitControlHandler lets any
 * thread ask for a subclass's reinitControlsSize.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import meldalix.tradeActivity.TradeGTActivity;
import meldalix.tradeActivity.TradeLockActivity;

import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;
import solnevio.viewActivity.WaitingActivity;

import java.util.ArrayList;
import java.util.HashMap;

import talriria.QuoteDataEng;

public class GtActivity extends Activity implements OnTouchListener {
	/**
	 * True while the alert from showAlertDialog is on screen, so a second call shows nothing.
	 */
	protected boolean dialogShowFlag = false;
	/**
	 * Display size in pixels, read in onCreate and copied into AppInfo.
	 */
	protected int activityWid = 0 , activityHei = 0 ;
	protected boolean isShow = true ;
	/**
	 * Starts true and is set true again in onPause.
	 */
	protected boolean isPause = true;
	protected ProgressDialog dialog;
	protected TextView titleView ;
	protected ImageView backLogo,queryLogo;
	protected boolean L2noticeFlag = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The instanceof checks also match subclasses of the two trade activities.
		if(this instanceof TradeGTActivity || this instanceof TradeLockActivity){
			AppInfo.mIsInTrade = true;
		}else{
			AppInfo.mIsInTrade = false;
		}
		// Without the loading flag, the activity opens WaitingActivity and finishes itself, and
		// none of the setup below runs.
		if(!AppInfo.loadingActiviyFlag){
			 Intent intent = new Intent();
	         intent.setClass(this, WaitingActivity.class);
	         startActivity(intent);
	         finish();
		}else{
			/**
			  * 去掉标题栏
			  * flag 必须在SetContentView 之前使用
			  */
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			
			Window win = getWindow();
			activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
			activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
			AppInfo.ActivityWid = activityWid ;
			AppInfo.ActivityHei = activityHei ;
			// Taking the smaller side makes the choice the same in either orientation. A 1080x1920
			// screen gives 1080 and the 1080x1920 sizes. 720x1280 gives 720 and the 600X1080
			// sizes. 320x480 gives 320 and HVGA. 480x800 gives 480, which matches no branch, so
			// the sizes stay as they were.
			int scale = Math.min(activityHei,activityWid);
			if( scale >= 1080 )
			{
				AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_1080x1920;
				AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_1080x1920;
				AppInfo.SIZE_SMALL = AppInfo.FONT_SIZE_SMALL_1080x1920;
			}
			else if( scale >= 600)
			{
				AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_600X1080;
				AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_600X1080;
				AppInfo.SIZE_SMALL =AppInfo.FONT_SIZE_SMALL_600X1080;
			}
			else if( scale <= 320)
			{
				// Only this branch sets SCREEN_TYPE, and getMenuAdapter reads it to pick the
				// smaller menu layout.
				AppInfo.SCREEN_TYPE = "HVGA" ; 
				AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_320X480;
				AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_320X480;
				AppInfo.SIZE_SMALL = AppInfo.FONT_SIZE_SMALL_320X480;
			}
			isShow = true;
			L2noticeFlag = false;
			// Setting TestNetState before the check means later activities skip it while the flag
			// stays true.
			if(!AppInfo.TestNetState){
				AppInfo.TestNetState = true;
				checkNetworkInfo();
			}
			
		}
	}
	/*
	 * 弹出窗口
	 * */
	public void showAlertDialog(String content)
		{	
			try
			{
				// Dismisses any progress dialog so it is not left showing behind the alert.
				closeWait();
				// dialogShowFlag allows only one alert at a time. It is cleared by the OK
				// button or when the dialog is cancelled.
				if (!dialogShowFlag)
				{
		        	new AlertDialog.Builder(this)  
		        		.setTitle("提示")
		        		.setMessage(content) 
		        		.setPositiveButton("确定", 
		        				new DialogInterface.OnClickListener(){
		        			@Override
					        public void onClick(DialogInterface dialog, int whichButton) {  
		        				// The OK button reports RESULT_OK to a caller that started this
		        				// activity for a result.
		        				setResult(RESULT_OK);
		        				dialogShowFlag = false;
					      }})  
					      .setOnCancelListener(new DialogInterface.OnCancelListener(){
					    	  @Override
					    	  public void onCancel(DialogInterface dialog) {
					    		  dialogShowFlag = false;
					      }})
					      .show();
					// Set after show(), so the flag is raised only when the dialog was actually
					// built.
					dialogShowFlag = true;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	/**
	 * Builds one row per menu name, pairing it with the image at the same index.
	 * imageResourceArray must be at least as long as menuNameArray. The keys itemImage and
	 * itemText bind to item_image and item_text in the row layout.
	 */
	protected SimpleAdapter getMenuAdapter(String[] menuNameArray,
		      int[] imageResourceArray) {
		    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		    for (int i = 0; i < menuNameArray.length; i++) {
		      HashMap<String, Object> map = new HashMap<String, Object>();
		      map.put("itemImage", imageResourceArray[i]);
		      map.put("itemText", menuNameArray[i]);
		      data.add(map);
		    }
		    int layout_id = R.layout.item_menu;
			if (AppInfo.SCREEN_TYPE.equals("HVGA")){
				layout_id=R.layout.item_menu_320x240;
			}
		    return new SimpleAdapter(this, data,
		    		layout_id, new String[] { "itemImage", "itemText" },
		        new int[] { R.id.item_image, R.id.item_text });
	  }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// The back icon sends a back key press, down then up, so subclasses that override
			// onKeyDown handle it too. Returning false lets the view's other touch handling still
			// run.
			if(v.getId()==R.id.backLogo){
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}else if(v.getId()==R.id.queryLogo){
				// The search screen opens from this icon only when AppInfo.IsVersionControl is
				// true.
				if (AppInfo.IsVersionControl) {
					Intent intent = new Intent();
					intent.setClass(this, StockLookUpActivity.class);
					startActivity(intent);
				}
			}else if(v.getId()==R.id.addStock){
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    // addFlag=true opens the same search screen as from queryLogo, marked for
                    // adding a stock.
                    mBundle.putBoolean("addFlag", true);
                    intent.putExtras(mBundle);
                    intent.setClass(this, StockLookUpActivity.class);
                    startActivity(intent);
				}
		return false;
	}
	
	@Override
	protected void onPause() {
		isPause = true;
		// Cancels every pending QuoteDataEng flash while the screen is hidden, before the system
		// pause runs.
		QuoteDataEng.getInstance().flashAllCancel();
		super.onPause();
	}
	public void closeWait(){
		// Does nothing when no progress dialog exists or it is already closed.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	public void showWaiting(){
			// Indeterminate and cancellable. Each call replaces the stored dialog, so closeWait
			// dismisses only the latest one.
			dialog = ProgressDialog.show(this,"", "正在请求数据...", true,true);
	}
	/**
	 * Empty hook for subclasses to resize their controls.
	 */
	protected void reinitControlsSize() {
	};
	/**
	 * Created with the activity, so handleMessage runs on the thread that created it. Any message,
	 * whatever its content, calls reinitControlsSize.
	 */
	public Handler reinitControlHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      reinitControlsSize();
	    }
	};

    /**
     * Writes mobileState and wifiState into AppInfo, counting CONNECTING as up. A missing mobile
     * network counts as UNKNOWN, so it is false. The result is true only when neither network is
     * up.
     */
    private boolean checkNetworkInfo() {
    	boolean resulte= false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        //mobile 3G Data Network 
        android.net.NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobile = mobileInfo != null ? mobileInfo.getState() : State.UNKNOWN;
        //wifi
        State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        
        if(mobile==State.CONNECTED||mobile==State.CONNECTING) 
        {
        	AppInfo.mobileState = true;
        }else{
        	AppInfo.mobileState = false;
        }
        if(wifi==State.CONNECTED||wifi==State.CONNECTING){
        	AppInfo.wifiState = true;
        }else{
        	AppInfo.wifiState = false;
        }
        
        if(!AppInfo.wifiState&&!AppInfo.mobileState){
        	resulte = true ;
        }
        return resulte;
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	}
