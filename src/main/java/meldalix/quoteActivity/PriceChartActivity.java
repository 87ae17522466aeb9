/*
 * Shows a price chart page for one stock and runs its toolbar and two popup menus. onCreate reads
 * the stock from the intent extras, builds both popups, sizes the chart and starts a RequestData
 * thread. That thread only posts "request" to initWebViewHandler, which calls requestData on the
 * handler's thread while the page is visible. QuoteDataEng answers through dispatch, which fills
 * the chart and posts "updateTitle", or through errorReport, which routes messages through
 * showErrorHandler. Most menu items start another page through gotoChart or AppView and then
 * finish this activity.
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
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.PriceData;

import meldalix.control.PriceChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

public class PriceChartActivity extends GtActivity implements QuoteDataInterface {
	PriceChart priceChart;
	/**
	 * Used as is only when the intent has no extras at all. When extras exist but lack a code,
	 * onCreate substitutes "000001" instead.
	 */
	String stockCode = "002134";
	/**
	 * Kept at 2 only without extras. With extras but no "stkMarketID" key, onCreate reads 1.
	 */
	byte stockMarketID = 2;
	GridView toolbarGrid; 
	CodeInfo m_CodeInfo;    
	/**
	 * Each order ID that requestData registers with QuoteDataEng is appended here, one per
	 * request.
	 */
	Vector<Short> orderList=new Vector<Short>(); 
	String xmlData;
	
	//-----------------------------菜单作相关的成员-----------------------------------
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout; 
	GridView mGridView;
    private PopupWindow popup;
	
    private ViewFlipper l2mViewFlipper;
	private LinearLayout l2mLayout; 
	GridView l2mGridView;
    private PopupWindow l2popup;
    
	/**
	 * Bottom toolbar labels. Their positions 0 to 4 are the cases handled in ItemClickListener, so
	 * order matters and this array must stay the same length as menu_toolbar_image_array.
	 */
	String[] menu_toolbar_name_array =  { "加入自选", "分时", "L2", "研究", "更多" };
	int[] menu_toolbar_image_array =  {
		R.drawable.jiaruzixuan, R.drawable.fenshi, R.drawable.level2, R.drawable.yanjiu, R.drawable.more
	};
	/**
	 * Ten labels for the "more" popup, shown as two rows of five. Positions 0 to 9 are the switch
	 * cases in initPopupMenu, and menu_more_image_array must keep the same order.
	 */
	String[] menu_more_name_array =  {"逐笔成交", "成交统计", "个股撤单", "明细", "买入",
			"主页", "K线", "两股同列", "个股资料", "卖出"
	};	  
	int[] menu_more_image_array =  {
		R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan, R.drawable.trade_detail, R.drawable.buy,
		R.drawable.home, R.drawable.kline, R.drawable.two_stock_com, R.drawable.stockinfo, R.drawable.sell
	};	
	
	
	String stkName = "";
	/**
	 * Read from the "stkType" extra (default 2). The buy and sell items refuse types 1 and 9.
	 */
	byte stockType = 2;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Keys read here ("stkCode", "stkMarketID", "stkName", "stkType") are the same keys
        // gotoChart writes, so pages reached through gotoChart can open this page for the same
        // stock.
        Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null)
		{ 		 
			stockCode = bundle.getString("stkCode"); 
			if(stockCode == null || stockCode.length()==0)
				stockCode = "000001";
			stockMarketID = bundle.getByte("stkMarketID", (byte)1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte)2);    
		} 
        setContentView(R.layout.price_layout);
        priceChart = (PriceChart)findViewById(R.id.myPrice);        
        // Passes the smaller of the two activity dimensions, which is the same value in either
        // orientation.
        priceChart.setLeftPriceWid(Math.min(activityHei, activityWid));
        int temp = getResources().getConfiguration().orientation;
        if (temp == Configuration.ORIENTATION_LANDSCAPE) { 
			priceChart.setScreenLandFlag(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	priceChart.setScreenLandFlag(false);
        }
        backLogo = (ImageView)findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);
        
        queryLogo = (ImageView)findViewById(R.id.queryLogo); 
        queryLogo.setOnTouchListener(this);
        
        // Both popups are built before any toolbar click can reach them. ItemClickListener still
        // checks them for null before showing them.
        initL2PopupMenu();
        
        initPopupMenu();

 
        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        ViewGroup.LayoutParams lpPriceChar = priceChart.getLayoutParams();
        // Chart height rules, repeated in onConfigurationChanged. On HVGA it is activityHei - 76
        // in landscape and a fixed 510 in portrait. On other screens it is activityHei - 166 in
        // both orientations, so a height of 800 gives 634.
        if(AppInfo.SCREEN_TYPE.equals("HVGA")){
	        // Posts an empty message to the inherited reinitControlHandler, but only on HVGA
	        // screens.
	        Message ms = new Message();
        	reinitControlHandler.sendMessage(ms);
        	
        	if(temp==Configuration.ORIENTATION_LANDSCAPE){
        		lpPriceChar.height = activityHei - 76;
        	}else{
        		lpPriceChar.height = 510;
        	}
        }else{
        	lpPriceChar.height = activityHei-40-76-50;
        }
        
        priceChart.setLayoutParams(lpPriceChar);
      
        
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
        toolbarGrid.setOnItemClickListener(new ItemClickListener());	
        
    	titleView = (TextView) findViewById(R.id.TitleText);
		// Shows the name and code from the extras until dispatch delivers data and the title is
		// replaced with the server's values.
		titleView.setText(stkName + " " + stockCode); 
		
        // The thread does no network work itself. It only posts "request", and requestData then
        // runs on the thread that owns initWebViewHandler.
        RequestData thread=new RequestData();
       	thread.start();
    }
    
    /**
     * Builds the field list, cancels earlier subscriptions, shows the wait dialog and registers
     * this activity as the listener for a single-stock price request. Results arrive later in
     * dispatch or errorReport.
     */
    private void requestData(){
    	// quote field ids requested for the price page; index 0 stays 0
    	short[] fieldIndex = new short[58];
        fieldIndex[1] = 8;
        fieldIndex[2] = 35;
       
        fieldIndex[3] = 34;
        fieldIndex[4] = 3;
        fieldIndex[5] = 5;
        fieldIndex[6] = 4;
        fieldIndex[7] = 6;
        fieldIndex[8] = 7;
        fieldIndex[9] = 42;
        fieldIndex[10] = 33;
        fieldIndex[11] = 10;
        
        fieldIndex[12] = 9;
        fieldIndex[13] = 37;
        fieldIndex[14] = 11;
        fieldIndex[15] = 38;
        fieldIndex[16] = 39;
        fieldIndex[17] = 32; 
        fieldIndex[18] = 12;
        fieldIndex[19] = 13;
        fieldIndex[20] = 14;
        fieldIndex[21] = 15;
        fieldIndex[22] = 16;
        fieldIndex[23] = 17;
        fieldIndex[24] = 18;
        fieldIndex[25] = 19;
        fieldIndex[26] = 20;
        fieldIndex[27] = 21;
        fieldIndex[28] = 22;
        fieldIndex[29] = 23;
        fieldIndex[30] = 24;
        fieldIndex[31] = 25;
        
        fieldIndex[32] = 26;
        fieldIndex[33] = 27;
        fieldIndex[34] = 28;
        fieldIndex[35] = 29;
        fieldIndex[36] = 30;
        fieldIndex[37] = 31;
        fieldIndex[38] = 400;
        fieldIndex[39] = 401;
        
        fieldIndex[40] = 402;
        fieldIndex[41] = 403; 
        fieldIndex[42] = 404;
        fieldIndex[43] = 405;
        fieldIndex[44] = 406;
        fieldIndex[45] = 407;
        fieldIndex[46] = 408;
        fieldIndex[47] = 409;
        fieldIndex[48] = 410;
        fieldIndex[49] = 411;
        fieldIndex[50] = 412;
        fieldIndex[51] = 413;
        fieldIndex[52] = 414;
        fieldIndex[53] = 415;
        fieldIndex[54] = 416;
        fieldIndex[55] = 417;
        fieldIndex[56] = 418; 
        fieldIndex[57] = 419;
        
        
        // Cancelling first keeps updates for a previously requested stock from reaching dispatch
        // after this new request.
        QuoteDataEng.getInstance().flashAllCancel();
        showWaiting();     
        // The ID is fetched before the request is made so it can be recorded in orderList and
        // passed along with the request.
        short orderID = QuoteDataEng.getInstance().getOrderID();
        orderList.add(orderID);
        QuoteDataEng.getInstance().addSinglePrice(stockCode,  stockMarketID, fieldIndex, this, orderID);
    }

    @Override
    public void dispatch(int OrderID, Object arg) { 
    	if(arg instanceof PriceData){
    		
	    	closeWait();
	    	PriceData pData = (PriceData)arg;
	    	// Stored for the "updateTitle" branch of initWebViewHandler, which reads its name and
	    	// code.
	    	this.m_CodeInfo = pData.stockInfo.m_codeInfo;
	    	priceChart.setData(pData);
	    	
	    	// The title change is posted to initWebViewHandler so that setText runs on the
	    	// handler's thread rather than in this callback.
	    	Message ms = new Message();
			ms.obj = "updateTitle";
			initWebViewHandler.sendMessage(ms);
	    	
    	}
    }
    

	@Override
	public void errorReport(String info) {		
		Message msg = new Message();
		msg.obj = info;
    	showErrorHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the thread the activity was created on and always closes the wait dialog first. Text
	 * starting with "goto::error::" (13 characters) is shown without that prefix. "goto::html::"
	 * and "goto::page::" texts open GTLoginAuthActivity with the whole string as the URL. Anything
	 * else is shown unchanged.
	 */
	private Handler showErrorHandler = new  Handler(){
    	@Override
		public void handleMessage(Message msg) {
			closeWait();
     		String info=msg.obj.toString(); 
     		if(info.startsWith("goto::error::")){
     			showAlertDialog(info.substring(13)); 
     		} else if(info.startsWith("goto::html::") || info.startsWith("goto::page::") ){        			
     		    // The page is opened only while this activity is visible. Otherwise the message is
     		    // dropped.
     		    if(isShow){   
     		    	// While this flag is true, initWebViewHandler skips every "request" message,
     		    	// so no new quote request runs when the page returns.
     		    	L2noticeFlag = true;
	       			Intent intent = new Intent();
	    			Bundle mBundle = new Bundle();
	    			mBundle.putString("title", "L2提示");
	    			mBundle.putString("url", info);
	    			intent.putExtras(mBundle);
	    			intent.setClass(PriceChartActivity.this, GTLoginAuthActivity.class);
	    			startActivity(intent);
     		    }       				
     		}else{
     			showAlertDialog(info);
     		}

		}
    };

	
	/**
	 * Builds the ten-item "more" popup. Every case dismisses the popup. Every case except buy and
	 * sell also finishes this activity after starting its target, so buy and sell return here.
	 */
	private void initPopupMenu(){
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
	
		mGridView = new GridView(this);
		
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);	
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);  
		mGridView.setVerticalSpacing(10); 
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
		mGridView.setOnItemClickListener(
				
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Positions map to gotoChart indexes as follows: 0 to 5, 1 to 6, 2 to 9, 3 to
					// 4, 5 to 8 and 6 to 2. Positions 4 and 9 are buy and sell, 7 is the two-stock
					// comparison and 8 is the stock info web page.
					switch (arg2){
						case 0:
							gotoChart(5);
							popup.dismiss();
							PriceChartActivity.this.finish();
							break;
						case 1: 
							gotoChart(6); 
							popup.dismiss();
							PriceChartActivity.this.finish();
							break;
						case 2: 
							gotoChart(9);
							popup.dismiss();
							PriceChartActivity.this.finish();
							break;
						case 3:
							gotoChart(4);
							popup.dismiss();
							PriceChartActivity.this.finish();
							break;
						case 4: 
						case 9:
							popup.dismiss();
							// stock types 1 and 9 cannot be traded
							if(stockType==1 || stockType==9){
								showAlertDialog("此品种不能买卖");
							}else{
								// When logged in, the trade page receives the credentials held
								// statically in TradeHomeActivity. Otherwise the login page
								// receives only the code and trade type. Position 4 sends 0 (buy)
								// and position 9 sends 1 (sell).
								if(AppInfo.hasLogin){ 					
									Intent intent = new Intent(); 
									Bundle mBundle = new Bundle();
									mBundle.putInt("buysellIndex", (arg2==4? 0: 1));
									mBundle.putString("stockCode", stockCode);
									mBundle.putInt("userType",TradeHomeActivity.userType);
									mBundle.putString("userName", TradeHomeActivity.userName);
									mBundle.putString("password", TradeHomeActivity.password); 
									intent.putExtras(mBundle);
									intent.setClass(PriceChartActivity.this, TradeBuySellActivity.class);
									startActivity(intent);
								}else{
									Intent intent = new Intent(); 
									Bundle mBundle = new Bundle();
									mBundle.putString("stockCode", stockCode);
									mBundle.putInt("tradeType", (arg2==4? 0: 1));
									intent.putExtras(mBundle);
									intent.setClass(PriceChartActivity.this, TradeLoginActivity.class);
									startActivity(intent); 
								}
							}
							break;
						case 5: 
							gotoChart(8);
							popup.dismiss();
							PriceChartActivity.this.finish();
							break;
						case 6: 
							gotoChart(2);
							popup.dismiss();
							PriceChartActivity.this.finish();
							break;
						case 7: 
							// The current stock is stored in the shared AppInfo.current_stk before
							// StockLookUpActivity starts. The intent itself only carries the
							// comparison flag.
							AppInfo.current_stk = new CodeInfo();
							AppInfo.current_stk.m_sName = stkName;
				        	AppInfo.current_stk.m_sCode = stockCode;
				        	AppInfo.current_stk.m_bMarket = stockMarketID;
							AppInfo.current_stk.m_bType = stockType;
							
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putBoolean("twoStockCompFlag", true);
							intent.putExtras(mBundle);
							intent.setClass(PriceChartActivity.this,StockLookUpActivity.class);					 
					        startActivity(intent);	
					        popup.dismiss();
					        PriceChartActivity.this.finish();
							break;
						case 8:
							popup.dismiss();
							// AppInfo.getKeyInfo is called with "&" and its result is appended
							// right after the code parameter. The same pattern appears in the
							// research item of the toolbar.
							String url = AppInfo.ADD_StockInfoF10+"&code="+stockCode+AppInfo.getKeyInfo("&");		
							AppView aj = new AppView();
							Bundle bundle = new Bundle();
			    			bundle.putString("title", "个股资料");
			    			bundle.putString("url", url);
			    			aj.putExtras(bundle);
			    			aj.OnChangeActivity(PriceChartActivity.this, 7);
							startActivity(aj);	
							PriceChartActivity.this.finish();
							break;
						default: 
							popup.dismiss();
							break;
					 }
				}
			} 
		);
		
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// Only one child is added to the flipper, so the popup always shows this single grid.
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		// A focusable popup receives key and touch focus while open, so clicks on the grid reach
		// its listener.
		popup.setFocusable(true);
		popup.update();
	}
	
	/**
	 * Opens the page that AppView selects for chartIndex, passing the current stock under the same
	 * four keys onCreate reads. It does not finish this activity; callers do that themselves.
	 */
	private void gotoChart(int chartIndex){
		AppView aj = new AppView();         
		Bundle bundle = new  Bundle();          	
    	bundle.putString("stkName", stkName);
    	bundle.putString("stkCode", stockCode); 
    	bundle.putByte("stkMarketID", stockMarketID);
    	bundle.putByte("stkType", stockType);
    	aj.putExtras(bundle); 
       
    	aj.OnChangeActivity(this, chartIndex);  
		startActivity(aj); 
	} 
	
	/**
	 * Builds the five-item L2 popup the same way as the "more" popup. Each of the five positions
	 * starts a page and then finishes this activity.
	 */
	private void initL2PopupMenu(){
		
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
	
		l2mGridView = new GridView(this);
		
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		l2mGridView.setNumColumns(5);	
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);  
		l2mGridView.setVerticalSpacing(10); 
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);
		  
		String[] l2menu_more_name_array =  {"逐笔成交", "成交统计", "个股撤单", "十档报价","L2明细"
		};	  
		int[] l2menu_more_image_array =  {
			R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan,R.drawable.buysell10,R.drawable.trade_detail
		};	  
		
		l2mGridView.setAdapter(getMenuAdapter(l2menu_more_name_array, l2menu_more_image_array));
		l2mGridView.setOnItemClickListener(
				
			new AdapterView.OnItemClickListener() { 
				// Positions map to AppView indexes as follows: 0 to 5, 1 to 6, 2 to 9 (through
				// gotoChart), 3 to 3 and 4 to 4. The first three match positions 0 to 2 of the
				// "more" menu.
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					 
						if(arg2 == 0){    
							 AppView ga = new AppView();
					    	
					    	Bundle bundle = new  Bundle();	        	
					    	bundle.putString("stkName", stkName);
					    	bundle.putString("stkCode", stockCode);  
					    	bundle.putByte("stkMarketID", stockMarketID);
					    	bundle.putByte("stkType", stockType);
					    	 
					    	ga.putExtras(bundle);
					    	ga.OnChangeActivity(PriceChartActivity.this, 5);
					    	startActivity(ga);
					    	l2popup.dismiss();
					    	PriceChartActivity.this.finish();
					    }
						if(arg2 == 1){
							 AppView ga = new AppView();
					    	
					    	Bundle bundle = new  Bundle();	        	
					    	bundle.putString("stkName", stkName);
					    	bundle.putString("stkCode", stockCode);  
					    	bundle.putByte("stkMarketID", stockMarketID);
					    	bundle.putByte("stkType", stockType);
					    	 
					    	ga.putExtras(bundle);
					    	ga.OnChangeActivity(PriceChartActivity.this, 6);
					    	startActivity(ga);
					    	l2popup.dismiss();
					    	PriceChartActivity.this.finish();
			   			}else if(arg2 ==2){
							gotoChart(9);
							l2popup.dismiss();
							PriceChartActivity.this.finish();
						}	
						if(arg2 == 3){
							AppView ga = new AppView();
					    	
					    	Bundle bundle = new  Bundle();
					    	bundle.putString("stkName", stkName);
					    	bundle.putString("stkCode", stockCode);  
					    	bundle.putByte("stkMarketID", stockMarketID);
					    	bundle.putByte("stkType", stockType);
					    	
					    	ga.putExtras(bundle);
					    	ga.OnChangeActivity(PriceChartActivity.this, 3);
					    	startActivity(ga);
					    	l2popup.dismiss();
					    	PriceChartActivity.this.finish();
					    }
						if(arg2 == 4){
						 AppView ga = new AppView();
					    						   	
					    	Bundle bundle = new  Bundle();					        	
					    	bundle.putString("stkName", stkName);
					    	bundle.putString("stkCode", stockCode);  
					    	bundle.putByte("stkMarketID", stockMarketID);
					    	bundle.putByte("stkType", stockType); 
					    	ga.putExtras(bundle);

					    	ga.OnChangeActivity(PriceChartActivity.this,4);
					    	startActivity(ga);
					    	l2popup.dismiss();
					    	PriceChartActivity.this.finish();
			   			}         					 
					}
			} 
		);
		
		
		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);
		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update(); 
	}  
	    
	/**
	 * Handles two message strings. "request" starts requestData only while the page is shown and
	 * no L2 notice page has been opened. "updateTitle" copies the name and code from the data last
	 * stored by dispatch.
	 */
	private Handler initWebViewHandler = new  Handler(){
		
		@Override
		public void handleMessage(Message msg) {
		
			if("request".equals(msg.obj)){
				if(isShow && L2noticeFlag==false){
					requestData();
				}
			}else if("updateTitle".equals(msg.obj)){
        		titleView.setText(m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode);
    		}
		}
    };
	
    
	/**
	 * Used from onCreate and onResume to get requestData onto initWebViewHandler's thread through
	 * a posted message.
	 */
	class RequestData extends Thread{
		@Override
		public void run() {
			Message ms = new Message();	
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
		
	}
	
	
	/**
	 * Handles the five bottom toolbar positions. Positions 2 and 4 toggle a popup and keep the
	 * page open. Position 0 only shows a toast. Positions 1 and 3 start another page and finish
	 * this one.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened
				View arg1,//The view within the AdapterView that was clicked
				int arg2,//The position of the view in the adapter
				long arg3//The row id of the item that was clicked
		) {  				
			switch (arg2){
				case 0: 
					Stock sk = new Stock();
					sk.setMarketID(stockMarketID);
					sk.setStockCode(stockCode);
					sk.setStockName(stkName);
					String ss = stkName+" "+stockCode;
					// addMyStocks returning false selects the second message, so adding the same
					// stock twice shows that text instead of adding a duplicate.
					if(AppInfo.addMyStocks(sk)){
						ss += "添加到入自选股！";
					}else{
						ss += "是自选股，无需添加！";
					}
					Toast.makeText(PriceChartActivity.this.getApplicationContext(), ss, Toast.LENGTH_SHORT).show(); 
					break;
				case 1: 
					// Index 0 of gotoChart is opened, and this page finishes.
					gotoChart(0);
					PriceChartActivity.this.finish();
					break;
				case 2:
					if (l2popup != null) {
						if (l2popup.isShowing())
							l2popup.dismiss();
						else {	
							// The popup is placed at the bottom and raised by the toolbar's
							// height, so it opens just above the toolbar instead of covering it. A
							// second tap while it is showing closes it.
							int pos=toolbarGrid.getHeight();
							l2popup.showAtLocation((View) findViewById(R.id.myPrice), Gravity.BOTTOM, 0, pos);
						}
					}
					break; 
				case 3:
					String url = AppInfo.ADD_StockResearch+"&stockcode="+stockCode+AppInfo.getKeyInfo("&");		
					AppView aj = new AppView();
					Bundle bundle = new Bundle();
	    			bundle.putString("title", "个股研究");
	    			bundle.putString("url", url);
	    			aj.putExtras(bundle);
	    			aj.OnChangeActivity(PriceChartActivity.this, 7);
					startActivity(aj);	
					PriceChartActivity.this.finish();
					break; 
				case 4:
					if (popup != null) {
						if (popup.isShowing())
							popup.dismiss();
						else {	
							int pos=toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.myPrice), Gravity.BOTTOM, 0, pos);
						}
					}
					break; 
			} 
		}
	} 

    
    @Override
	protected void onResume() {  	
    	isShow = true;
    	if(isPause){
    		isPause = false;
	    	RequestData thread=new RequestData();
	       	thread.start(); 
    	}
		super.onResume();
	}
    
	@Override
	protected void onPause() { 
		// Clearing isShow makes initWebViewHandler ignore "request" messages and makes
		// showErrorHandler skip the notice page while the activity is not in front.
		isShow = false;
		super.onPause();
		
	}
	
	@Override
	protected void reinitControlsSize(){
		LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams(); 
		lp_lyTitle.height = 30; 
		lyTitle.setLayoutParams(lp_lyTitle);
	
	}
	
	@Override
	public  void showWaiting(){
		// Indeterminate and cancelable by the user. The dialog is kept in the inherited dialog
		// field.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true,true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 		
		super.onConfigurationChanged(newConfig);
		boolean HVGAFlag = false;
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			HVGAFlag = true;
		} 
		Window win =getWindow();
		activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
    	activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
		  ViewGroup.LayoutParams lpPriceChar = priceChart.getLayoutParams();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {		 
			priceChart.setScreenLandFlag(true);
			if(HVGAFlag){
				
				lpPriceChar.height = activityHei - 76;
				 
			}else{
				lpPriceChar.height = activityHei-40-76-50;
			}
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			priceChart.setScreenLandFlag(false);
			if(HVGAFlag){
				lpPriceChar.height = 510;
			}else{
				lpPriceChar.height = activityHei-40-76-50;
			}
		} 
		priceChart.setLayoutParams(lpPriceChar); 
	}

}
