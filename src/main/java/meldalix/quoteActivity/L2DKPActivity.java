/*
 * Displays Level-2 trade statistics for one stock in an L2DKPChart and lets the user move from it
 * to related quote, research and trading screens. onCreate reads the stock identity from intent
 * extras, sizes the chart for the current orientation and starts a RequestData thread. That thread
 * only posts a message, so requestData runs on the main thread through initWebViewHandler.
 * QuoteDataEng answers through dispatch, which hands L2TransStatData to the chart, or through
 * errorReport, which sends the error text to the same handler. A bottom toolbar and two popup
 * grids launch other screens, and most of those choices finish this activity.
 */
package meldalix.quoteActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.L2TransStatData;

import meldalix.control.L2DKPChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

/**
 * Serves as the quote callback (dispatch, errorReport) for the statistics request and as the
 * chart's action listener (OnAction) for help links.
 */
public class L2DKPActivity extends GtActivity implements QuoteDataInterface, AppOper{

    /**
     * Receives the statistics in dispatch; its height and pie area width are set in onCreate and
     * again in onConfigurationChanged.
     */
    L2DKPChart dpkChart;
    /**
     * Screen width read from the default display and refreshed on every configuration change; the
     * height is kept in the inherited activityHei.
     */
    int activityWid;
    
    GridView l2mGridView;
    private LinearLayout l2mLayout;
    private ViewFlipper l2mViewFlipper;
    private PopupWindow l2popup;
    
    GridView mGridView;
    private LinearLayout mLayout;
    private ViewFlipper mViewFlipper;
    private PopupWindow popup;

    /**
     * Used when the activity starts with no extras; when extras exist but the code is empty or
     * missing, it falls back to 000001 instead.
     */
    String stockCode = "601168";
    byte stockMarketID = 1;
	Vector<Short> orderList = new Vector<Short>();
	
	GridView toolbarGrid;
	/**
	 * Labels and icons are parallel arrays: name i pairs with image i, and a toolbar click
	 * position is that same index.
	 */
	String[] menu_toolbar_name_array = {"加入自选", "分时", "L2", "研究", "更多"};
	int[] menu_toolbar_image_array = {R.drawable.jiaruzixuan,
			R.drawable.fenshi,
			R.drawable.level2,
			R.drawable.yanjiu,
			R.drawable.more};
	
	/**
	 * Ten entries shown five per row in the more popup; each case in initPopupMenu's switch is an
	 * index here, so reordering either array changes which action an item runs.
	 */
	String[] menu_more_name_array = {"逐笔成交" , "K线" , "个股撤单" , "明细" , "买入" , "主页" , "十档报价" ,   "两股同列" ,   "个股资料" ,  "卖出"};
	int[] menu_more_image_array = {R.drawable.zhubi,
			R.drawable.kline,
			R.drawable.geguchedan,
			R.drawable.trade_detail,
			R.drawable.buy,
			R.drawable.home,
			R.drawable.buysell10,
			R.drawable.two_stock_com,
			R.drawable.stockinfo,
			R.drawable.sell};

    String stkName = "";
    /**
     * Forwarded to every chart screen; the values 1 and 9 block the buy and sell items.
     */
    byte stockType = 2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	// Extras override the field defaults; getByte falls back to market 1 and type 2 when those
    	// keys are absent.
    	Bundle bundle = getIntent().getExtras(); 
    	if (bundle != null){
    		stockCode = bundle.getString("stkCode");
    		if (stockCode == null || stockCode.length() == 0)
    			stockCode = "000001";
    		this.stockMarketID = bundle.getByte("stkMarketID",(byte)1);
    		this.stkName = bundle.getString("stkName");
    		this.stockType = bundle.getByte("stkType",(byte)2);
    	}   

		// The layout must be set before initViews, whose findViewById calls need these views to
		// exist.
		this.setContentView(R.layout.l2_dkpchart_layout);
		int temp = this.getResources().getConfiguration().orientation;
    	initViews(temp);
    	
    	// Height depends on screen class and orientation. HVGA landscape uses activityHei - 80, so
    	// a 320 px tall screen gives 240, and HVGA portrait uses a fixed 500. Other screens
    	// subtract 40 + 76 + 50 = 166, so an 800 px height gives 634. activityHei must already be
    	// set, which initViews does.
    	LayoutParams lpPriceChar = this.dpkChart.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
    	{
        	// An empty message for the inherited reinitControlHandler, sent only on HVGA screens.
        	Message ms = new Message();
    		reinitControlHandler.sendMessage(ms);
    		if (temp == Configuration.ORIENTATION_LANDSCAPE)
    			lpPriceChar.height = this.activityHei - 80;
    		else
    			lpPriceChar.height = 500;    		
    	}
    	else
    		lpPriceChar.height = this.activityHei - 40 - 76 - 50;
    	this.dpkChart.setLayoutParams(lpPriceChar);
    	
    	// Data is requested only after the views exist, so dispatch finds a non-null chart.
    	new RequestData().start();
	}   

	/**
	 * 初始化控件
	 */
	private void initViews(int temp){
		// The back and query icons send their touches to this activity's inherited touch handling.
		this.backLogo = (ImageView)findViewById(R.id.backLogo);
		this.backLogo.setOnTouchListener(this);
		this.queryLogo = (ImageView)findViewById(R.id.queryLogo);
		this.queryLogo.setOnTouchListener(this);
    	
    	dpkChart = (L2DKPChart)findViewById(R.id.myL2dkpChart);
    	dpkChart.setListener(this);
    	
		/*获取屏幕宽度、高度*/
		Window win = this.getWindow();
		// These sizes feed both the pie width below and the chart height computed in onCreate.
		this.activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
		this.activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
    	
		// The pie area is bounded by the shorter screen side. HVGA landscape subtracts 30, so a
		// 480 x 320 screen gives 290; any other case on that screen gives 320.
		if (temp == Configuration.ORIENTATION_LANDSCAPE && AppInfo.SCREEN_TYPE.equals("HVGA"))
			dpkChart.setPeiChartAreaWid(Math.min(this.activityHei, this.activityWid) -30);
		else//ORIENTATION_PORTRAIT
			dpkChart.setPeiChartAreaWid(Math.min(this.activityHei, this.activityWid));	

		/* 是否横屏 */
		if(temp == Configuration.ORIENTATION_LANDSCAPE) {
			dpkChart.setScreenLandFlag(true);
		}
		else{
			dpkChart.setScreenLandFlag(false);
		}
		
	    // Both popups must exist before the toolbar listener runs, since cases 2 and 4 show them
	    // only when non-null.
	    initL2PopupMenu();		
		initPopupMenu();  
		
		toolbarGrid = (GridView)this.findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				switch (position)
				{
				// When addMyStocks returns false, the stock is treated as already in the list and
				// the toast says so.
				case 0:// 加入自选
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);
	    			String ss = stkName + " " + stockCode;
	    			if (AppInfo.addMyStocks(stk))
	    				ss += "添加到入自选股！";
	    			else
	    				ss += "是自选股，无需添加！";
	    			Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
	    			break;
	    			
				case 1:// 分时
					// Opens the intraday chart with the same stock extras and finishes this
					// screen.
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName",stkName);
					mBundle.putString("stkCode", stockCode);   
		    		mBundle.putByte("stkMarketID", stockMarketID);  
		    		mBundle.putByte("stkType", stockType);			
					intent.putExtras(mBundle);						
					intent.OnChangeActivity(L2DKPActivity.this, 0);
					startActivity(intent);
					finish();
					break;
					
				case 2: // L2
					// Toggles the L2 popup; the y offset equals the toolbar height, which places
					// the popup just above the toolbar instead of over it.
					if (l2popup != null) {							
						if (l2popup.isShowing()) {								
							l2popup.dismiss();								
						}
						else {
							int pos = toolbarGrid.getHeight();
							l2popup.showAtLocation((View) findViewById(R.id.myL2dkpChart), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
					
				case 3: // 研究
					// The research URL is the base address, then the stock code, then the key
					// string from AppInfo.getKeyInfo joined with &.
					String url = AppInfo.ADD_StockResearch+"&stockcode="+stockCode+AppInfo.getKeyInfo("&");
					intent = new AppView();
					mBundle = new Bundle();
					mBundle.putString("title","个股研究");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);						
					intent.OnChangeActivity(L2DKPActivity.this, 7);
					startActivity(intent);
					finish();
					break;
					
				case 4: // 更多								
					if (popup != null) {							
						if (popup.isShowing()) {
							popup.dismiss();								
						}
						else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.myL2dkpChart), Gravity.BOTTOM, 0, pos);							    
						}
					}					
					break;							
				}
			}
		});
		titleView = (TextView)findViewById(R.id.TitleText);
		titleView.setText(stkName + " " + stockCode);
	}
	
    @Override
    protected void onResume() {
    	// isShow gates the notice redirect in initWebViewHandler, so a notice that arrives while
    	// paused is not opened.
    	isShow = true;
    	// Requests again only when the inherited isPause flag is set, and clears it first so each
    	// such resume sends one request.
    	if (isPause){
    		isPause = false;
    		new RequestData().start();
    	}
    	super.onResume();
    }	

    @Override
    protected void onPause(){
		isShow = false;
    	super.onPause();
    }
    
	@Override
	public void dispatch(int OrderID, Object data) {
		// Only L2TransStatData is handled; any other result type skips closeWait and leaves the
		// chart unchanged.
		if (data instanceof L2TransStatData){
			closeWait();
			L2TransStatData kData = (L2TransStatData)data;	
			if (this.dpkChart != null)
				this.dpkChart.setData(kData);
		}
	}
	
	@Override
	public void errorReport(String info) {
		// Error text reaches the main thread through the same handler as requests; since its obj
		// is not the string request, it takes the error branch.
		Message ms = new Message();
		ms.obj = info;
		initWebViewHandler.sendMessage(ms);
	}
	
	/**
	 * Posts a request message instead of calling requestData directly, so the engine call and the
	 * progress dialog run on the main thread.
	 */
	class RequestData extends Thread {
		@Override
		public void run() {			
					Message ms = new Message();
					ms.obj = "request";
					initWebViewHandler.sendMessage(ms);
		}
	}

	/**
	 * Created during field initialization with the default constructor, so it binds to the main
	 * thread's looper.
	 */
	private Handler initWebViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)){
				// Once a notice page has been opened, L2noticeFlag suppresses every later request
				// from this activity, including the one in onResume.
				if (!L2noticeFlag)
					requestData();
			}
			else{
				closeWait();
				String info = (String)msg.obj;
				// goto::error:: is 13 characters long, so substring(13) leaves only the message
				// after the prefix.
				if (info.startsWith("goto::error::"))
					showAlertDialog(info.substring(13));	
				else if (info.startsWith("goto::html::") || info.startsWith("goto::page::")){
					// Notice pages open only while the activity is visible; the whole info string,
					// prefix included, is passed as the url.
					if (isShow){
						L2noticeFlag = true;
						/*转到透明激活页面*/
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "L2提示");
						mBundle.putString("url", info);
						intent.putExtras(mBundle);
						intent.setClass(L2DKPActivity.this, GTLoginAuthActivity.class);
						startActivity(intent);	
					}
				}
				else
					showAlertDialog(info);
			}
		};
	};	
	private void requestData(){
		//Request Data
		QuoteDataEng.getInstance().flashAllCancel();

		/*Level2成交统计数据*/
		this.showWaiting();
		// Each request takes a fresh order ID from the engine and names this activity as the
		// receiver for dispatch and errorReport.
		short orderID = QuoteDataEng.getInstance().getOrderID();
		QuoteDataEng.getInstance().addL2TransStat(this.stockCode, this.stockMarketID, this, orderID);
	}  
    
	/*
	 * 初始化更多菜单弹出窗口
	 */
	private void initPopupMenu()
	{
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		/* 设置网格之间水平及垂直的间距 */
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		
		// Items keep the order of the menu arrays, so the switch cases below are indices into
		// menu_more_name_array.
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));

		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0: // 逐笔成交
					// gotoChart only starts the target screen; each caller dismisses the popup and
					// finishes this activity itself.
					gotoChart(5);
					popup.dismiss();
					finish();
					break;
				case 1: // K线
					gotoChart(2);
					popup.dismiss();
					finish();
					break;
				case 2: // 撤单
					gotoChart(9);
					popup.dismiss();
					finish();
					break;	
				case 3: // 明细
					gotoChart(4);
					popup.dismiss();
					finish();
					break;
				case 5: // 主页
					gotoChart(8);
					popup.dismiss();
					finish();
					break;
				case 6: // 十档报价
					gotoChart(3);
					popup.dismiss();
					finish();
					break;
				// Buy and sell share one path: position 4 maps to side 0 and position 9 to side 1.
				// Neither branch finishes this activity, so leaving the trade screen returns here.
				case 4:// 买入
				case 9:// 卖出
					popup.dismiss();
					/*判断该股是否可买卖*/
					if (stockType == 1 || stockType == 9){
						showAlertDialog("此品种不能买卖");
						break;							    						
					}	
					// Logged-in users go straight to the order screen with the credentials held in
					// TradeHomeActivity's static fields; other users go to the login screen with
					// the chosen side.
					if (AppInfo.hasLogin){
						Intent intent = new Intent();
		                Bundle mBundle = new Bundle();
		                mBundle.putInt("buysellIndex", position == 4 ? 0 : 1);
		                mBundle.putString("stockCode", stockCode);
		                mBundle.putInt("userType", TradeHomeActivity.userType);
		                mBundle.putString("userName", TradeHomeActivity.userName);
		                mBundle.putString("password", TradeHomeActivity.password);                
		                intent.putExtras(mBundle);
		                intent.setClass(L2DKPActivity.this, TradeBuySellActivity.class);
	                    startActivity(intent);
					}
					else{
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("tradeType", position == 4 ? 0 : 1);
						intent.putExtras(mBundle);
						intent.setClass(L2DKPActivity.this, TradeLoginActivity.class);
	                    startActivity(intent);
					}
					break;	
				case 7: // 两股同列
				{
					// The comparison flow reads the current stock from the shared
					// AppInfo.current_stk, so that field is filled before the lookup screen
					// starts.
					AppInfo.current_stk = new CodeInfo();
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
	                mBundle.putBoolean("twoStockCompFlag", true);
			        intent.putExtras(mBundle);
					intent.setClass(L2DKPActivity.this, StockLookUpActivity.class);
					startActivity(intent);					
					popup.dismiss();
					finish();
					break;
				}
				case 8: // 个股资料						
				{
	            	popup.dismiss();
	            	// Follows the same URL pattern as research, but uses the F10 base address and
	            	// a code parameter.
	            	String url = AppInfo.ADD_StockInfoF10+"&code="+stockCode+AppInfo.getKeyInfo("&");
	            	AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title","个股资料");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);						
					intent.OnChangeActivity(L2DKPActivity.this, 7);
					startActivity(intent);	
					finish();
					break;					
				}
				default:
					popup.dismiss();
					break;
				}
			}
		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		// A full-width popup that wraps its content; the background drawable and the focusable
		// setting let the back key and outside touches close it.
		popup = new PopupWindow(mViewFlipper, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}
	
	/**
	 * 转向其它画面
	 * @param chartIndex
	 */
	private void gotoChart(int chartIndex){
		// Carries name, code, market and type so the next screen shows the same stock; chartIndex
		// is passed unchanged to AppView.OnChangeActivity.
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName",stkName);
		mBundle.putString("stkCode", stockCode);    				
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);						
		intent.OnChangeActivity(L2DKPActivity.this, chartIndex);
		startActivity(intent);		
	}
	
	/*
	 * 初始化L2菜单弹出窗口
	 */
	private void initL2PopupMenu()
	{
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		/* 设置网格之间水平及垂直的间距 */
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);

		// Five entries fill exactly one row of the five-column grid, and the switch below has a
		// case for every position.
		String[] menu_name_array = {"逐笔成交" , "成交统计" , "个股撤单" , "十档报价" , "L2明细"};
		int[] menu_image_array = { R.drawable.zhubi,
				R.drawable.dakanpan,
				R.drawable.geguchedan,
				R.drawable.buysell10,
				R.drawable.trade_detail};
		
		l2mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));

		
		l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0: // 逐笔成交
					// Cases 0, 1, 3 and 4 build the same extras as gotoChart inline and differ
					// only in the index passed to OnChangeActivity.
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName",stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);  
		    		mBundle.putByte("stkType", stockType);	
					intent.putExtras(mBundle);						
					intent.OnChangeActivity(L2DKPActivity.this, 5);
					startActivity(intent);
					l2popup.dismiss();
					finish();					
					break;
				case 1: // 成交统计
					intent = new AppView();
					mBundle = new Bundle();
					mBundle.putString("stkName",stkName);
					mBundle.putString("stkCode", stockCode);    				
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);	
					intent.putExtras(mBundle);						
					intent.OnChangeActivity(L2DKPActivity.this, 6);
					startActivity(intent);
					l2popup.dismiss();
					finish();					
					break;
				case 2: // 个股撤单
					gotoChart(9);
					l2popup.dismiss();
					finish();					
					break;	
				case 3: // 十档报价					
					intent = new AppView();
					mBundle = new Bundle();
					mBundle.putString("stkName",stkName);
					mBundle.putString("stkCode", stockCode);    				
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);	
					intent.putExtras(mBundle);						
					intent.OnChangeActivity(L2DKPActivity.this, 3);
					startActivity(intent);
					l2popup.dismiss();
					finish();		
					break;				
				case 4: // L2明细
					intent = new AppView();
					mBundle = new Bundle();
					mBundle.putString("stkName",stkName);
					mBundle.putString("stkCode", stockCode);    				
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);	
					intent.putExtras(mBundle);						
					intent.OnChangeActivity(L2DKPActivity.this, 4);
					startActivity(intent);
					l2popup.dismiss();
					finish();		
					break;
				}
			}
		});

		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);
		l2popup = new PopupWindow(l2mViewFlipper, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update();
	}
	
	@Override
	protected void reinitControlsSize() {		
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

    @Override
	public void showWaiting(){
		// The dialog is indeterminate and cancelable, so the user can dismiss it with back while
		// the request is still pending.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true,true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		/* 横竖屏切换时初始化大小 */
		int temp = getResources().getConfiguration().orientation;
		/*获取屏幕宽度、高度*/
		Window win = this.getWindow();
		this.activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
		this.activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
		
    	LayoutParams lpPriceChar = this.dpkChart.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
    	{
        	Message ms = new Message();
    		reinitControlHandler.sendMessage(ms);
    		if (temp == Configuration.ORIENTATION_LANDSCAPE)
    			lpPriceChar.height = this.activityHei - 80;
    		else
    			lpPriceChar.height = 500;    		
    	}
    	else
    		lpPriceChar.height = this.activityHei - 40 - 76 - 50;
    	this.dpkChart.setLayoutParams(lpPriceChar);
		
		if (temp == Configuration.ORIENTATION_LANDSCAPE && AppInfo.SCREEN_TYPE.equals("HVGA"))
			dpkChart.setPeiChartAreaWid(Math.min(this.activityHei, this.activityWid) -30);
		else//ORIENTATION_PORTRAIT
			dpkChart.setPeiChartAreaWid(Math.min(this.activityHei, this.activityWid));			

		/* 是否横屏 */
		if(temp == Configuration.ORIENTATION_LANDSCAPE) {
			dpkChart.setScreenLandFlag(true);
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dpkChart.setScreenLandFlag(false);
		}
	}

	@Override
	public void OnAction(BaseControl self, int type, Object value) {
		// An empty value opens nothing; any other value is appended to the Level-2 help base
		// address and shown without finishing this activity.
		if (!value.equals("")){
			String url = AppInfo.ADD_Level2_Help+(String)value;
			/*转到LEVEL2介绍页面*/
			AppView intent = new AppView();
			Bundle mBundle = new Bundle();
			mBundle.putString("url", url);
			intent.putExtras(mBundle);
			intent.OnChangeActivity(L2DKPActivity.this, 7);
			startActivity(intent);	
		}
	}
}
