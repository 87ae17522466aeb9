/*
 * Home screen of a stock-quote client: it shows a news WebView with three tabs, an index box, a
 * menu image grid and a scrolling notice ticker, and sends taps on these controls to other
 * screens. Control callbacks arrive through OnAction with a type code (0 text command, 1 menu
 * index, 2 index box tap, 3 status), and direct touches arrive through onTouch. Network replies
 * come in through receiveData and go via userNoticeHandler to fillData, which parses them as
 * notice XML while la is null and hands them to LoginAuth otherwise; requestData clears la and
 * requestAuth sets it. A timer repeats requestData every five minutes, and onConfigurationChanged
 * swaps layouts while keeping the same WebView instance.
 */
package solnevio.viewActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppInfo;
import app.AppView;
import app.DisplayUtil;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import dataStructure.OptionPriceData;

import meldalix.control.AutoScrollTextView;
import meldalix.control.ImageGrid;
import meldalix.control.IndexDataBox;
import meldalix.fundActivity.myfund.MyFundMainActivity;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.infoActivity.GTinformationActivity;
import meldalix.quoteActivity.DataAnalysisActivity;
import meldalix.quoteActivity.StockActivity;
import meldalix.quoteActivity.StocksListActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import versionControl.LoginAuth;

public class HomeViewActivity extends Activity implements View.OnTouchListener,ReceiveData,AppOper,QuoteDataInterface{
	WebView browser;
	IndexDataBox indexDB;
	TextView tv1 ,tv2,tv3;
	/**
	 * Static flag set by onDestroy and by the confirmed quit dialog; userNoticeHandler drops
	 * replies while it is true, and onCreate and later resumes clear it.
	 */
	public static boolean isExit =false;
	/**
	 * Non-null only from requestAuthHandler until the next requestData; while set, fillData passes
	 * every reply to it instead of parsing notices.
	 */
	LoginAuth la; 
	ImageView logoIV ;
	ImageView infoView;
	protected ImageView queryLogo = null; // 查询图标
	ImageGrid myImageGrid;

	private ProgressDialog dialog;
	/**
	 * 马灯信息定时刷新间隔
	 */
	private final int delayTime = 5*60*1000;
	
	private Timer timer;
	private LoginTask loginTask;
	
	/**
	 * Selected tab, 1 to 3, matching tv1 to tv3; onConfigurationChanged restores the highlight
	 * from it through setTableBarFocus.
	 */
	private int currentLableIndex = 1;
	/**
	 * run() is called on the Timer's own thread, not the main thread; a cancelled TimerTask cannot
	 * be scheduled again, which is why stopTimer nulls it.
	 */
	class LoginTask extends TimerTask {
        @Override
    public void run() {
        	requestData(); //定时请求数据
        }
	}
	/**
	 * Indeterminate, cancelable progress dialog; it overwrites dialog, so closeWaiting dismisses
	 * only the most recently shown one.
	 */
	public void showWaitingAuth(){
		dialog = ProgressDialog.show(this,"", "正在重新登录，请等待...", true,true);
	}
	
	/**
	 * Posts to requestAuthHandler so the dialog and LoginAuth are created on the handler's thread,
	 * whichever thread calls this.
	 */
	public void requestAuth() {
		Message msg = new Message();
		requestAuthHandler.sendMessage(msg);
	}
	
	/**
	 * Eight menu icons decoded into bmps in onCreate; this order is the order handed to
	 * ImageGrid.initIamge, and the length must match bmps.
	 */
	final int[] imageID = { R.drawable.image0, R.drawable.image1,
			R.drawable.image2, R.drawable.image3, R.drawable.image4,
			R.drawable.image5, R.drawable.image6, R.drawable.image7, };

   final Bitmap[] bmps = new Bitmap[8];
	/**
	 * Orientation of the layout currently set; onConfigurationChanged rebuilds views only when the
	 * new orientation differs from it.
	 */
	private int lastLand =0;
	/**
	 * True from onCreate until the first onResume, so that resume skips the isInit reset onCreate
	 * has already done.
	 */
	boolean IsOncreate = false;
	String infoURL = "";
		Context ctx;
   /**
    * When true, each finished page load calls requestData; onConfigurationChanged sets it false so
    * the next finished load only re-arms it.
    */
   boolean refleshInfo = false;
   /**
    * Static reference set in onCreate and cleared on confirmed quit; requestAuthHandler registers
    * it as LoginAuth's listener.
    */
   public static HomeViewActivity HomeInstance = null;

   AutoScrollTextView autoScrollTextView;
   int activityWid =0;
   int activityHei=0;
    /**
     * Gradient for the selected tab; grad_TabBg below is the one for unselected tabs, and both
     * drawables are shared by all three tab views.
     */
    GradientDrawable grad_TabSelect = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff431c00, 0xff6a2d00}); 
 	GradientDrawable grad_TabBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff9c320a, 0xffbc7847}); 
	/**
	 * Value of the most recent lasttime element parsed in fillData, sent back in requestData's
	 * body; empty until the first notice reply.
	 */
	private String madengLastTime = "";
	/**
	 * URLs from the last notice reply that carried any; a reply with no url element leaves the
	 * previous list in place.
	 */
	private Vector<String> madengURL = new Vector<String>();
	
	
	/**
	 * Both flags are set in onCreate from the shorter screen side; mIsXLarge only when that side
	 * is 1080 or more.
	 */
	public boolean mIsLarge = false;
	public boolean mIsXLarge = false;	// [不小于]1080p 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		lastLand = getResources().getConfiguration().orientation;
		IsOncreate = true;
		// The layout is picked from the current orientation; for any other orientation value no
		// content view is set.
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{ //横屏 
			setContentView(R.layout.main_land);
			
		}
		else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{ //竖屏
			setContentView(R.layout.main);
		}
		
		refleshInfo = true;
		isExit = false;
		HomeInstance = this;
		
		// Decodes each resource in imageID into the matching slot of bmps, so index j of both
		// arrays refers to the same icon.
		for (int j = 0; j < bmps.length; j++) {
			bmps[j] = BitmapFactory.decodeResource(getResources(),imageID[j]);
		}
		activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
		activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
		
		/*
		 * 解析度设置(判断竖屏和横屏)，用最小边---- 判断尺寸-- 320 * 480 和 1080*1920
		 */
		int scale = Math.min(activityHei, activityWid);
		// Example: a 1080x1920 display gives scale 1080 and the 1080x1920 font sizes; 320x480
		// gives 320 and the HVGA sizes; a shorter side from 321 to 1079 leaves AppInfo's sizes and
		// SCREEN_TYPE as they were.
		if (scale >= 1080) {
			mIsLarge = true;
			mIsXLarge = true;
			
			AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_1080x1920;
			AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_1080x1920;
			AppInfo.SIZE_SMALL = AppInfo.FONT_SIZE_SMALL_1080x1920;
			
		} else if (scale <= 320) {
			mIsLarge = false;
			// 屏幕的类型-- 屏幕的字符设置
			AppInfo.SCREEN_TYPE = "HVGA";
			AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_320X480;
			AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_320X480;
			AppInfo.SIZE_SMALL = AppInfo.FONT_SIZE_SMALL_320X480;
		}
		
		
		
		logoIV = (ImageView)findViewById(R.id.TitleLogo);
		logoIV.setOnTouchListener(this);
		
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		browser = (WebView) findViewById(R.id.webkit);
		ImageView iv = (ImageView) findViewById(R.id.TitleLogo);
		iv.setOnTouchListener(this);

		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.myTiker);
		// The ticker reports to this activity and is sized to the window width before scrolling
		// starts; fillData later refills and restarts it.
		autoScrollTextView.setListener(this);
		autoScrollTextView.init(activityWid);
		autoScrollTextView.startScroll();
		myImageGrid = (ImageGrid) findViewById(R.id.myImageGrid);

		indexDB = (IndexDataBox) findViewById(R.id.myIndexDataBox);
		indexDB.setListener(this);
		indexDB.isInit = true; // the first paint subscribes to the indices
		// A non-empty noticeInfo extra from the launching intent is shown once as a long toast.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String message = bundle.getString("noticeInfo");
			if (message != null && message.length() > 0) {
				Toast to = Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG);
				to.show();
			}
		}

		tv1 = (TextView) this.findViewById(R.id.table1);
		tv2 = (TextView) this.findViewById(R.id.table2);
		tv3 = (TextView) this.findViewById(R.id.table3);
		tv1.setOnTouchListener(this);
		tv2.setOnTouchListener(this);
		tv3.setOnTouchListener(this);

		// Tab 1 starts highlighted, matching currentLableIndex = 1 and the headline page
		// initWebView loads.
		tv1.setBackgroundDrawable(grad_TabSelect);
		//设置当前焦点
		tv2.setBackgroundDrawable(grad_TabBg);
		tv3.setBackgroundDrawable(grad_TabBg);
		
		// Only HVGA screens get fixed control sizes; the resize is posted, so it runs after
		// onCreate returns.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms1 = new Message();
			reinitControlHandler.sendMessage(ms1);
		}

		// TestNetState is static, so the network check runs once per process even when the
		// activity is created again; the result lands in AppInfo.mobileState and wifiState.
		if(AppInfo.TestNetState == false){
			AppInfo.TestNetState = true;
			checkNetworkInfo();
		}
		
		//初始化浏览器
		Message ms = new Message();
		// Posted rather than called, so the WebView setup and the ImageGrid init run after
		// onCreate returns, with browser, indexDB and myImageGrid already looked up.
		initWebViewHandler.sendMessage(ms);
		
		// 初始化全局变量
		AppInfo.initMyStocks();
		AppInfo.historyStocks.removeAllElements();
		QuoteDic qd = new QuoteDic(this);
		qd.setLitener(this);
		qd.start();
		// The first notice request comes before the timer's, from the WebView's first
		// onPageFinished, because refleshInfo is true at this point.
		startTimer();
		
	}
	
	//用户初始化web浏览器
	private Handler initWebViewHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	initWebView();
			initScreenState();
	    }
	};
	
	private Handler reinitControlHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	reinitControlsSize();
	    }
	};
	
	private Handler showWaitHandler = new Handler() {
		public void handleMessage(Message msg) {
			showWaiting();
		}
	};
	
	private Handler closeWaitHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	closeWaiting();
	    }
	};
	boolean noticeQuit = false;
	/**
	 * Replies are dropped once isExit is set, so a response arriving after quit or destroy does
	 * not touch the views.
	 */
	private Handler userNoticeHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	if(!HomeViewActivity.isExit)
	    	fillData(msg.obj);
	    }
	};
	
	// 重新登录认证，首次需拼装设备信息
	private Handler requestAuthHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	showWaitingAuth();
	    	// Device info is built only while AppInfo.localInfo is empty and is reused for every
	    	// later login.
	    	if (TextUtils.isEmpty(AppInfo.localInfo)) {
	    		String manufacturer = "";
	    		try {
	    			// MANUFACTURER is read by reflection; any failure leaves manufacturer as ""
	    			// and the string below still gets built.
	    			Field manu_field = Build.class.getField("MANUFACTURER");
	    			manufacturer = (String) manu_field.get(new Build());
	    		} catch (Exception e) {
	    		}
	    		AppInfo.userid = RecordStoreManager.getInstance().readRecord("useridTab");
	    		// The record store can hand back the text "null"; it is turned into an empty
	    		// userid so the string carries userid= with nothing after it.
	    		if ("null".equals(AppInfo.userid)) {
	    			AppInfo.userid = "";
	    		}
	    		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    		// Key=value pairs joined by &, e.g. a 480x800 window gives resolution=480*800.
	    		String ss = "deviceid=" + tm.getDeviceId() + "&devicetype=" + Build.MODEL + "_" + manufacturer
	    				+ "&os=Android_" + Build.VERSION.RELEASE
	    				+ "&clientversion=aj_android_aj01_1.0.0.1_001&resolution="
	    				+ activityWid + "*" + activityHei + "&operator="
	    				+ tm.getNetworkOperator() + "&userid=" + AppInfo.userid + "&qsuserid=" + AppInfo.QS_userid;
	    		AppInfo.localInfo = ss;
	    	}
	    	// Creating la switches fillData to hand later replies to LoginAuth until requestData
	    	// clears it again.
	    	la = new LoginAuth(HomeInstance, AppInfo.localInfo);
	    	la.setListener(HomeInstance);
	    }
	};

	public void showWaiting(){
		dialog = ProgressDialog.show(this,"", "正在更新股票信息...", true,true);
	}
	
	private void closeWaiting(){
		if (dialog != null && dialog.isShowing()) { 
	        dialog.dismiss(); 
	    } 
	}
	
	/**
	 * Both are nulled because a cancelled Timer or TimerTask cannot be scheduled again; startTimer
	 * then builds fresh ones.
	 */
	private void stopTimer() {

		if (loginTask != null) {
			loginTask.cancel();
			loginTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Must run on a fresh activity or after stopTimer: scheduling a TimerTask that is already
	 * scheduled throws IllegalStateException.
	 */
	private void startTimer() {

		if (timer == null) {
			timer = new Timer();
		}

		if (loginTask == null) {
			loginTask = new LoginTask();
		}

		timer.schedule(loginTask,delayTime,delayTime);

	}
	
	/**
	 * Tells both controls the current orientation, then gives ImageGrid the decoded icons and this
	 * activity as listener before repainting; onConfigurationChanged calls it again for the new
	 * views.
	 */
	private void initScreenState() {
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			indexDB.setScreenLandFlag(false);
			myImageGrid.setScreenLandFlag(false);
		} else {
			indexDB.setScreenLandFlag(true);
			myImageGrid.setScreenLandFlag(true);
		}

		myImageGrid.initIamge(bmps);
		setListener(myImageGrid);
		myImageGrid.repaint();
	}

	private void setListener(ImageGrid gv) {
		gv.setListener(this);
	}

	/**
	 * Sizes are fixed pixel values for HVGA; on other screens only the landscape content height
	 * and index box width are changed.
	 */
	private void reinitControlsSize() {
		boolean HVGAFlag = false;
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			HVGAFlag = true;
		}

		ViewGroup.LayoutParams lp2 = myImageGrid.getLayoutParams();
		ViewGroup.LayoutParams lp3 = indexDB.getLayoutParams();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
		{
			LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
			ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();

			if (HVGAFlag) {
				// 标题
				lp_lyTitle.height = 30;
				lyTitle.setLayoutParams(lp_lyTitle);
				// 菜单
				lp2.height = 80;
			}

			LinearLayout myLayoutLand = (LinearLayout) findViewById(R.id.myLayout);
			ViewGroup.LayoutParams lp4 = myLayoutLand.getLayoutParams();
			// HVGA example with activityHei 320: 320 - 80 - 30 - 30 - 20 = 160 for the content
			// area, and the index box width is 320 / 2 = 160; on other screens the menu and title
			// heights come from the layout XML.
			lp4.height = activityHei - lp2.height - lp_lyTitle.height - 30 - 20;
			lp3.width = activityHei / 2;

			myLayoutLand.setLayoutParams(lp4);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)  //竖屏
		{

			if (HVGAFlag) {
				// 标题
				LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
				ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
				lp_lyTitle.height = 30;
				lyTitle.setLayoutParams(lp_lyTitle);
				// 菜单
				lp2.height = 160;
				// 指数
				lp3.height = 60;
			}
		}

		indexDB.setLayoutParams(lp3);
		myImageGrid.setLayoutParams(lp2);

		// for table bar
		if (HVGAFlag) {
			// TableBar
			LinearLayout ly_TableBar = (LinearLayout) findViewById(R.id.MyTableBar);
			ViewGroup.LayoutParams lp_ly_TableBar = ly_TableBar.getLayoutParams();
			lp_ly_TableBar.height = 20;
			ly_TableBar.setLayoutParams(lp_ly_TableBar);

			LinearLayout ly_Tiker = (LinearLayout) findViewById(R.id.myTikerLayout);
			ViewGroup.LayoutParams lp_ly_Tiker = ly_Tiker.getLayoutParams();
			lp_ly_Tiker.height = 30;
			ly_Tiker.setLayoutParams(lp_ly_Tiker);
		}
	}
	
	
	/**
	 * Enables JavaScript and zoom; the client below keeps tab pages inside this WebView and sends
	 * every other link to a separate screen.
	 */
	private void initWebView() {
		currentLableIndex = 1;
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		
		
		browser.setWebViewClient(new WebViewClient() {
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("onPageStarted:" + url);
				super.onPageStarted(view, url, favicon);
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Tab addresses (headline, my selection, my feed) are reloaded here with key info
				// appended; returning true for every URL means the WebView never follows a link by
				// itself.
				if (url.indexOf(AppInfo.ADD_Headline)>=0 || url.indexOf(AppInfo.ADD_MySelInfo)>=0 || url.indexOf(AppInfo.ADD_MyFeed)>=0)
				{
					view.loadUrl(url + AppInfo.getKeyInfo("&"));
				} else{
					// AppView is passed to startActivity as the intent, with the title and the
					// tapped url in its extras.
					AppView intent =new AppView();
					intent.OnChangeActivity(HomeViewActivity.this,1);
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "资讯报告");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Normal loads trigger a notice request; the one load after a rotation only sets
				// the flag back.
				if (refleshInfo == true) {
					requestData();
				} else {
					refleshInfo = true;
				}
				super.onPageFinished(view, url); 
			}
		});
		// First load is the headline tab, matching tab 1's highlight.
		browser.loadUrl(AppInfo.ADD_Headline + AppInfo.getKeyInfo("&"));
	}

	
	
	/**
	 * Returns false so the touch is not consumed; each tab branch loads its page and moves the
	 * highlight, and setTableBarFocus also stores the tab in currentLableIndex.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.table1) {
			currentLableIndex = 1;
			setTableBarFocus(1);
			String url = AppInfo.ADD_Headline;
			url = url + AppInfo.getKeyInfo("&");

			browser.loadUrl(url);
		} else if (v.getId() == R.id.table2) {
			String url = AppInfo.ADD_MyFeed;
			url = url + AppInfo.getKeyInfo("&");
			browser.loadUrl(url);
			setTableBarFocus(2);
		} else if (v.getId() ==R.id.table3) { //我的自选
			setTableBarFocus(3);
			String url = AppInfo.ADD_MySelInfo;
			url = url + AppInfo.getKeyInfo("&");
			browser.loadUrl(url);
		} 
		else if (v.getId() ==R.id.TitleLogo) { //关于
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "关于");

			String url = AppInfo.ADD_Home_ABOUT;
			// The argument to getKeyInfo depends on the URL's query: "a?" gets "", "a?x=1" gets
			// "&", and "a" gets "?"; a "?" at index 0 counts as no query.
			if (url.indexOf("?") > 0) {
				if (url.endsWith("?")) {
					url = url + AppInfo.getKeyInfo("");
				} else {
					url = url + AppInfo.getKeyInfo("&");
				}
			} else {
				url = url + AppInfo.getKeyInfo("?");
			}
			mBundle.putString("url", url);
			intent.putExtras(mBundle);
			intent.setClass(this, GTLoginAuthActivity.class);
			startActivity(intent);
		}
		else if (v.getId() ==R.id.queryLogo && AppInfo.IsVersionControl) { //查询界面
			Intent intent = new Intent();
			intent.setClass(this, StockLookUpActivity.class);
			startActivity(intent);
			
		}
		return false;
	}
	
	/**
	 * Resets all three tabs to the plain gradient, then highlights the one for indexS; an index
	 * outside 1 to 3 leaves none highlighted but is still stored.
	 */
	private void setTableBarFocus(int indexS) {
		currentLableIndex = indexS;
		tv1.setBackgroundDrawable(grad_TabBg);
		tv2.setBackgroundDrawable(grad_TabBg);
		tv3.setBackgroundDrawable(grad_TabBg);
		
		if (indexS == 1)
			tv1.setBackgroundDrawable(grad_TabSelect);
		if (indexS == 2)
			tv2.setBackgroundDrawable(grad_TabSelect);
		if (indexS == 3)
			tv3.setBackgroundDrawable(grad_TabSelect);
		// postInvalidate requests a redraw from any thread, so the new backgrounds show at once.
		tv1.postInvalidate();
		tv2.postInvalidate();
		tv3.postInvalidate();
	}

	/**
	 * Opens the stock list with index 1 in its extras.
	 */
	public void changeToIndexList() {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt("index",1);
		intent.putExtras(mBundle);
		intent.setClass(this, StocksListActivity.class);
		startActivity(intent);
	}

	
    /**
     * type selects the source: 0 a text command, 1 a menu grid index, 2 an index box index, 3 a
     * status code; other types are ignored.
     */
    public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 0) {
			String action = arg.toString();
			// goto::home starts this activity again.
			if (action.startsWith("goto::home")) {
				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class);
				startActivity(intent);
			} else if (action.startsWith("goto::reinit")) {
				closeWaiting();
				
				// 切换行情地址
                int rel = -1 ;
				if(AppInfo.ADD_Quotes!=null){
					for (int j = 0; j < AppInfo.ADD_Quotes.length; j++) {
                        if(AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])  || AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2])){
                        	rel = j;
                        	break;
                        }
					}
				}

				// goto::reinit::1 moves to column 2 of the matched row; any other reinit moves to
				// column 1 and clears Level2Flag. With no match row 0 is used, and with no table
				// ADD_Quote stays as it was.
				if (action.startsWith("goto::reinit::1")) {
					if(rel < 0 && AppInfo.ADD_Quotes != null){
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];	
					}else if(rel >= 0){
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];	
					}
				} else {
					AppInfo.Level2Flag = false;
					if(rel < 0 && AppInfo.ADD_Quotes != null){
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];	
					}else if(rel >= 0){
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];	
					}
				}
				
				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class);
				startActivity(intent);
				
			} else if (action.startsWith("goto::page::") || action.startsWith("http://")) {
				IsOncreate = true;
				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class);
				startActivity(intent);
				
				IsOncreate = true;
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "用户登录");
				if(action.startsWith("http://")){
				  mBundle.putString("url", action);
                  
				}else{
				  // Drops the 12-character "goto::page::" prefix; e.g. "goto::page::a.jsp?p::x=1"
				  // gives tempURL "a.jsp?p::x=1", content "x=1" after the first "::", and url
				  // "a.jsp?x=1".
				  String tempURL = action.substring(12);
				  int pos = tempURL.indexOf("?");
				  // Without a "?" after index 0, tempURL is passed on unchanged.
				  if (pos > 0 ) {
					 String content = tempURL.substring(pos + 1);
					 int paraPos = content.indexOf("::");
					 if(paraPos>=0){
						 content = content.substring(paraPos + 2);//只算是传递的参数
					 }
					 mBundle.putString("url",tempURL.substring(0,pos)+"?"+content);
				  }
				  else{
					 mBundle.putString("url",tempURL);
				  }
				}
               
				intent.putExtras(mBundle);
				intent.setClass(this, GTLoginAuthActivity.class);
				startActivity(intent);
				
				IsOncreate = true;

			} else if (action.startsWith("goto::error::")) {
			}
		} else if (type == 1) // Menu 操作
		{
			// Menu grid indices 0 to 7 each open one screen; any other index does nothing.
			int indexT = (Integer)arg;
			switch(indexT)
			{
			   case 0://资讯报告
			   {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "资讯报告");
						mBundle.putString("url", AppInfo.ADD_Info + AppInfo.getKeyInfo("&"));
						intent.putExtras(mBundle);
						intent.setClass(this,GTinformationActivity.class);
						startActivity(intent);
					break;
			   }
			   case 1://交易 ，根据登录判断
			   {
				   //交易为独立系统
				   if(AppInfo.hasLogin)
				   {
				      Intent intent = new Intent();
					  intent.setClass(this,TradeHomeActivity.class);
					  startActivity(intent);
				   }
				   else
				   {
					  Intent intent = new Intent();
					  intent.setClass(this,TradeLoginActivity.class);
				      startActivity(intent);
						 
				   }
				   break;
			   }
			   case 2: //行情
			   {
				    Intent intent = new Intent();
					intent.setClass(this,StocksListActivity.class);
					startActivity(intent);
					break;
			   }
			   case 3://分析
			   {
		             Intent intent = new Intent();
					 Bundle mBundle = new Bundle();
					 mBundle.putShort("indexID", (short)0);
					 intent.putExtras(mBundle);
					 intent.setClass(this,DataAnalysisActivity.class);
		             startActivity(intent);
		             break;
			   }
			   case 4: //基金
			   {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("actionIndex", -1);
					mBundle.putString("title", "基金超市");
					intent.putExtras(mBundle);
					intent.setClass(this, MyFundMainActivity.class);
		            startActivity(intent);
		            break;
			   }
			   
			   case 5://服务中心
			   {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "title");
					mBundle.putString("url", AppInfo.ADD_ServiceCenter+ AppInfo.getKeyInfo("&"));
					intent.putExtras(mBundle);
					intent.setClass(this, GTinformationActivity.class);
			        startActivity(intent);
					break;
			   }
			   case 6: //我的空间
			   {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "我的空间");
					mBundle.putString("url", AppInfo.ADD_MySpace+ AppInfo.getKeyInfo("&"));
					intent.putExtras(mBundle);
					intent.setClass(this, GTinformationActivity.class);
			        startActivity(intent);
					break;
			   }
			   case 7: //系统设置
			   {
				    Intent intent = new Intent();
					intent.setClass(this, SystemSetActivity.class);
					startActivity(intent);
				    break;
			   }

			}
		}	
		else if(type == 2)
		{
			// Cancels all running quote flashes before opening the stock screen.
			QuoteDataEng.getInstance().flashAllCancel();
            int tInd = (Integer) arg;
			String name ="上证指数";
			String code ="1A0001";
			byte market = 1;
			byte type1 = 1;
			// Index 1 opens the second index with market 2; every other index opens the default
			// one with market 1.
			if(tInd==1)
			{
				name="深证成指"; 
				code = "399001";
				market = 2;
				type1 = 1;
			}
			{
			  Intent intent = new Intent();
			  Bundle mBundle = new Bundle();
			  mBundle.putString("stkName",name);
			  mBundle.putString("stkCode",code);
			  mBundle.putByte("stkMarketID", market);
			  mBundle.putByte("stkType",  type1);
			  intent.putExtras(mBundle);
			  intent.setClass(this, StockActivity.class);
			  startActivity(intent);
			}
			
		}
		else if (type ==3){
			
			// Any status first closes the waiting dialog; 1 then shows a new one, 3 does nothing,
			// and any other value makes the index box subscribe again on its next paint.
			closeWaitHandler.sendEmptyMessage(0);
			int indexT = (Integer)arg;
			if (indexT==1) { //1 登陆
				Message msg = new Message();
				showWaitHandler.sendMessage(msg);
			}
			else if (indexT==3) {// 3 不处理
			}
			else {  //其它: 刷新指数
				indexDB.isInit = true;
				indexDB.repaint();
			}
		}
	}
    
    /*
     * 按键退出
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the quit dialog and does not call super, so the activity stays until the
		// dialog's confirm button finishes it.
		boolean k = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Set before the dialog shows so onPause keeps the index subscription while the dialog
			// is up; both cancel paths clear it.
			noticeQuit = true;
			quitNotice();
			k = false;
		} else {
			k = super.onKeyDown(keyCode, event);
		}
		return k;
    }
	/**
	 * Skips the isInit reset on the resume right after onCreate; later resumes set it so the index
	 * box subscribes again.
	 */
	protected void onResume() {
		AppInfo.mIsInTrade = false;
		if(IsOncreate){
			IsOncreate = false;
		}else{
			if(indexDB!=null){
				indexDB.isInit = true;
				isExit = false;
			}
		}
		
		// Tab text sizes follow AppInfo.SIZE_LARGE, converted from px to sp, so a size change made
		// in onCreate applies here.
		autoScrollTextView.startScroll();
		((TextView) findViewById(R.id.table1)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_LARGE));
        ((TextView)findViewById(R.id.table2)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_LARGE));
        ((TextView)findViewById(R.id.table3)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_LARGE));		
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		isExit = true;
		super.onDestroy();
	}
	
	/**
	 * Cancels the index subscription when leaving, except while the quit dialog is showing.
	 */
	protected void onPause() {
		if (!noticeQuit) {
			if (indexDB != null) {
				indexDB.cancleOrder();
			}
		}
		super.onPause();
	}
	
    /**
     * Confirm tears down shared state in order: timer, quote data, record store, exit flag,
     * network item, trading session, static instance, then finish.
     */
    private void quitNotice() {
		ctx = this;
		new AlertDialog.Builder(this)
				.setTitle("退出提示")
				.setMessage("你确定要退出吗?")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						HomeViewActivity.this.stopTimer();
						QuoteDataEng.getInstance().setNull(); // 数据设置空
						RecordStoreManager.getInstance().close();
						isExit = true;
						NetEngine.setNetEngineItem();
						//用户退出交易
						TradeHomeActivity.exit();
						HomeInstance = null;
						HomeViewActivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						noticeQuit = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialoginterface) {
						noticeQuit = false;
					}
				}).show();
	}
    /**
	 * -----------------接收数据-------------------------------
	 */
    public void cancel() {
	}

	/**
	 * Network failure only closes the waiting dialog and logs.
	 */
	public void error() {
		closeWaiting();
		System.out.println("HTTP  ERROR");
	}


	/**
	 * Hands the bytes to userNoticeHandler so parsing and view updates run on the thread that owns
	 * the handler.
	 */
	public void receiveData(byte[] data) {
		Message msg = new Message();
		msg.obj = data;
		userNoticeHandler.sendMessage(msg);
	}


	public void timeOut() {
		closeWaiting();
	}
	/**
	 * Clears la first, so the reply to this request is parsed as notice XML, not by LoginAuth.
	 */
	private void requestData() {
		try {
			this.la = null;
			// 关闭前面的网络请求
			NetEngine.setNetEngineItem();
			NetEngineItem item = new NetEngineItem(this, AppInfo.ADD_Home_Notice,
					("lasttime=" + madengLastTime + AppInfo.getKeyInfo("&"))
							.getBytes(), false);
			System.out.println("=====>MaDeng:["+ AppInfo.ADD_Home_Notice+ "lasttime=" + madengLastTime + AppInfo.getKeyInfo("&") + "]");
			NetEngine.getInstance().setNetEngineItem(item);

		} catch (Exception e) {
			System.out.println("User notice***");
		}
	}
    /**
     * Shows content under the about title; confirming only sets RESULT_OK, and any error while
     * building is printed.
     */
    public void showAlertDialog(String content) {
  		try {
  			new AlertDialog.Builder(this)
  					.setTitle("关于")
  					.setMessage(content)
  					.setPositiveButton("确定",
  							new DialogInterface.OnClickListener() {
  								public void onClick(DialogInterface dialog,
  										int whichButton) {
  									HomeViewActivity.this.setResult(RESULT_OK);
  								}
  							}).show();
  		} catch (Throwable e) {
  		     e.printStackTrace();
  		}
  	}
    /**
  	 * 将收到的用户消息提示解析出来
  	 */
      byte[] infoData = null;
  	/**
  	 * la decides the route: null means notice XML parsed here, otherwise the bytes go to
  	 * LoginAuth; any exception is printed and swallowed.
  	 */
  	private void fillData(Object content) {
  		try {
			byte[]  infoData = (byte[]) content;
			if (this.la == null) {
				this.infoData = infoData;
				InputStream is = null;
				String tag = null;
				is = new ByteArrayInputStream(infoData);
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(is, "UTF-8");
				int type = parser.getEventType();
				Vector<String> urls = new Vector<String>();
				Vector<String> ssStr = new Vector<String>();
				// Text is filed under the most recent start tag, e.g. <title>Market open</title>
				// adds "Market open" to ssStr; text under other tags is ignored.
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						if (tag.equals("lasttime")) {
							madengLastTime = parser.getText();
						} else if (tag.equals("title")) {
							ssStr.add(parser.getText());
						} else if (tag.equals("url")) {
							urls.add(parser.getText());
						}
						break;
					}
					type = parser.next();
				}
				// 通知公告解析
				if (urls.size()>0) {
					madengURL = urls;
				}

				// The ticker is cleared only when titles arrive; it then holds a fixed welcome
				// line followed by each title in order.
				if (ssStr.size()>0) {
					autoScrollTextView.clearStr();
					String tempStr = "欢迎使用示例金融，手机客户端。";
					autoScrollTextView.addStr(tempStr);
					for (int i = 0; i < ssStr.size(); i++) {
						autoScrollTextView.addStr(ssStr.elementAt(i));
					}
				}

			    // Re-measured and restarted even when no titles arrived, so the current text keeps
			    // scrolling.
			    autoScrollTextView.init(activityWid);
			    autoScrollTextView.startScroll();
			    return;
			}

			this.la.parserStructDOM(infoData); // 交由登录认证解析
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML parserStructDOM Exception***");
		}
	}
    
    /**
     * --------------检测网络状态------------------------
     * @return 移动网络和wifi都未连接时返回true
     */
	private boolean checkNetworkInfo() {     
		// CONNECTING counts as connected; e.g. wifi CONNECTED and mobile DISCONNECTED set
		// wifiState true, mobileState false and return false; a device without a mobile network
		// counts as mobile not connected.
		boolean resulte =false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);     
        //mobile
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();     
        //wifi      
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();     

        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING  ) {     
            
        	AppInfo.mobileState =  true;
        }else{
        	AppInfo.mobileState =  false;
        }
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {     
        	AppInfo.wifiState =  true;
        }else{
        	AppInfo.wifiState =  false;
        }
        if(AppInfo.wifiState==false && AppInfo.mobileState==false){
            resulte = true;
        }
        return resulte;
    }
	/**
	 * Rebuilds the layout for the new orientation but moves the existing WebView into it, so the
	 * loaded page survives; every view field is then looked up again because the old views are
	 * detached.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Cleared so the next finished page load does not send a notice request.
		refleshInfo = false;
		int temp = getResources().getConfiguration().orientation;
		if (temp != lastLand) {
			if (temp == Configuration.ORIENTATION_LANDSCAPE)  {// 横屏
				lastLand = temp;
				setContentView(R.layout.main_land);

				// The new layout brings its own placeholder WebView; it is removed and the kept
				// browser is added in its place.
				LinearLayout vT = (LinearLayout) browser.getParent();
				if (vT != null) {
					vT.removeView(browser);
					LinearLayout lyy = (LinearLayout) findViewById(R.id.myLayoutland);
					if (lyy != null) {
						WebView wb = (WebView) findViewById(R.id.webkit);
						lyy.removeView(wb);
						lyy.addView(browser);
					}
				}
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 竖屏
			{
				lastLand = temp;
				setContentView(R.layout.main); // 切换布局

				// In portrait the placeholder is removed first, then the browser is moved from its
				// old parent.
				LinearLayout lyHome = (LinearLayout) findViewById(R.id.mywebViewLy);
				WebView wb = (WebView) findViewById(R.id.webkit);
				lyHome.removeView(wb);

				LinearLayout vT = (LinearLayout) browser.getParent();
				if (vT != null) {
					vT.removeView(browser);
					lyHome.addView(browser);
				}
			}

			/*** 界面清理 ****/
			browser.scrollTo(0, 0);
			// Width and height are re-read because they swap on rotation, and the ticker and
			// control sizes depend on them.
			activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			activityHei = getWindow().getWindowManager().getDefaultDisplay().getHeight();

			ImageView iv = (ImageView) findViewById(R.id.TitleLogo);
			iv.setOnTouchListener(this);

			autoScrollTextView = (AutoScrollTextView) findViewById(R.id.myTiker);
			autoScrollTextView.setListener(this);
			autoScrollTextView.init(activityWid);
			autoScrollTextView.startScroll();
			queryLogo = (ImageView) findViewById(R.id.queryLogo);
			queryLogo.setOnTouchListener(this);
			myImageGrid = (ImageGrid) findViewById(R.id.myImageGrid);
			indexDB = (IndexDataBox) findViewById(R.id.myIndexDataBox);
			indexDB.isInit  =true;
			indexDB.setListener(this);

			tv1 = (TextView) findViewById(R.id.table1);
			tv2 = (TextView) findViewById(R.id.table2);
			tv3 = (TextView) findViewById(R.id.table3);
			tv1.setOnTouchListener(this);
			tv2.setOnTouchListener(this);
			tv3.setOnTouchListener(this);

			// Tab 1 is highlighted as a default here and then replaced by
			// setTableBarFocus(currentLableIndex) below.
			tv1.setBackgroundDrawable(grad_TabSelect);
			tv2.setBackgroundDrawable(grad_TabBg);
			tv3.setBackgroundDrawable(grad_TabBg);
			/*	*******转屏时候的控件设置******		*/
			Message ms1 = new Message();
			reinitControlHandler.sendMessage(ms1);
			
			// Replays the last notice reply so the new ticker gets the same titles.
			if(infoData !=null){
				Message msg = new Message();
				msg.obj = infoData;
				userNoticeHandler.sendMessage(msg);
			}
			initScreenState();
			// 设置焦点
			setTableBarFocus(currentLableIndex);
		}
	}
	
	
	public void dispatch(int OrderID,Object arg) {
		if(arg instanceof OptionPriceData)
		{
		}
	}
	/**
	 * Quote engine errors only close the waiting dialog.
	 */
	public void errorReport(String info) {
		closeWaiting();
	}

}
