/*
 * Shows a candlestick chart for one stock as a page of a scrolling layout, with a bottom toolbar,
 * a "more" popup and a history-minute popup, and exchanges quote requests and replies with
 * QuoteDataEng. onResume checks whether the stock is in the watchlist, then starts RequestData,
 * which posts "request" to initWebViewHandler so that requestData runs on that handler's thread.
 * requestData cancels pending requests and asks for chart data. Replies arrive in dispatch, which
 * sorts them by runtime type, sends follow-up update requests, posts "updateTitle" and hands the
 * data to kLine. The chart calls back through OnAction for history minutes, cycle and indicator
 * dialogs, help and adding to the watchlist; errors come through errorReport and are shown by
 * showErrorHandler.
 */
package meldalix.control.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.GtActivity;
import app.baseclass.BaseControl;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.KData;
import dataStructure.L2KLineOrder;
import dataStructure.L2KLineTranc;
import dataStructure.MinZipData;

import meldalix.control.GTScrollLayout;
import meldalix.control.KLine;
import meldalix.control.MinChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.Vector;

import talriria.QuoteDataEng;

public class KLinePage extends Page{
	private int screen_width;
	private int screen_height;
	/**
	 * Chart view found in init; every request size is derived from its scale width.
	 */
	KLine kLine;
	/**
	 * Set from the latest KData in dispatch and read only when the "updateTitle" message is
	 * handled.
	 */
	CodeInfo m_CodeInfo;
	Vector<Short> orderList = new Vector<Short>();
	/**
	 * Cycle code sent with every K-line request; the cycle dialog sets 33 to 40, paired by
	 * position with cycleStrs and peroids.
	 */
	byte kLineType;
	GridView toolbarGrid;
	private LinearLayout mLayout;
	GridView mGridView;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	/**
	 * Toolbar labels and icons are parallel arrays whose positions match the cases of the toolbar
	 * click switch.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "交易", "研究", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,R.drawable.trade, R.drawable.yanjiu, R.drawable.more };
	
	/**
	 * Positions 3 and 4 are buy and sell; the click handler turns position 3 into index 0 and 4
	 * into index 1 for the trade screens.
	 */
	String[] menu_more_name_array = { "个股资料", "明细", "报价", "买入","卖出"};
	int[] menu_more_image_array = {R.drawable.stockinfo,R.drawable.trade_detail, R.drawable.baojia, R.drawable.buy, R.drawable.sell};
	
	GridView l2mGridView;
	private LinearLayout l2mLayout;
	private PopupWindow l2popup;
	private ViewFlipper l2mViewFlipper;
    //港股
	String[] menu_toolbar_HKname_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_HKimage_array = { R.drawable.home, R.drawable.zixuan,R.drawable.info, R.drawable.trade, R.drawable.more };
	private final String[] hk_block_name_array = { "基金超市","客户服务","综合选股","分时"};
	private final int[] hk_block_image_array = { R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin, R.drawable.zonghexuangu,R.drawable.fenshi};
	
	/**
	 * History-minute popup parts, rebuilt from scratch each time a MinZipData reply is shown.
	 */
	private LinearLayout historyMinmLayout;
	private ViewFlipper historyMinmViewFlipper;
	private PopupWindow historyMinpopup;
	
	//历史分时图
	private MinChart historyMc;
	/**
	 * Orientation captured in init; stays 0 if the orientation is neither landscape nor portrait.
	 */
	private int lastLand=0;
	public KLinePage(GtActivity activity,GTScrollLayout scrolllayout,Stock stock,int screenid) {
		super(activity,scrolllayout,stock,screenid);
		init();
	}

	/**
	 * Both arrays are indexed by the cycle dialog's selected position, so they must stay the same
	 * length and order as the kLineType switch.
	 */
	String[] cycleStrs={"日线","1分","5分","15分","30分","60分","周线","月线"};
	String[] peroids={"日K线","1分钟K线","5分钟K线","15分钟K线","30分钟K线","60分钟K线","周K线","月K线"};
	private void init() {
		// Default cycle, matching cycleStrs[0] set on the chart below.
		kLineType = 33;
		
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms = new Message();		
			m_Activity.reinitControlHandler.sendMessage(ms);
		}
		// Screen size is read once here and reused for request point counts and popup sizing.
		screen_width = m_Activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screen_height = m_Activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		kLine = (KLine) m_layout.findViewById(R.id.mykline);
		kLine.setListener(this);
		kLine.setCycleStr(cycleStrs[0]);
		// Old data and indicator buttons are cleared before the first request fills the chart.
		kLine.clearKlineData();
		kLine.resetIndexButtonItem();//初始化指标
		boolean HVGAFlag = false;
		if(AppInfo.SCREEN_TYPE.equals("HVGA"))
			HVGAFlag = true;
		int temp = m_Activity.getResources().getConfiguration().orientation;
		// Landscape and portrait set the chart's land flag, and on HVGA screens its scale width,
		// which changes the point counts computed later.
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
    		kLine.setScreenLandFlag(true);
    		if(HVGAFlag)
    		   kLine.resetScalesWid(true);
    		lastLand = temp;
    	} else if (m_Activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		lastLand = temp;
    		if(HVGAFlag)
    		   kLine.resetScalesWid(false);
    		kLine.setScreenLandFlag(false);
    	}	
		// The popup is built before the toolbar listener can run, so toolbar case 4 finds it
		// non-null.
		initPopupMenu();
		toolbarGrid = (GridView) m_Activity.findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(m_Activity, HomeViewActivity.class);
					m_Activity.startActivity(intent);
					m_Activity.finish();	
					break;
				case 1:
					intent = new Intent();
					intent.setClass(m_Activity, HomeViewActivity.class);
					m_Activity.startActivity(intent);
					// Relies on the static HomeViewActivity.HomeInstance being non-null here; a
					// null instance throws before finish() runs.
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					m_Activity.finish();	
					break;
				case 2:
					intent = new Intent();
					intent.setClass(m_Activity, HomeViewActivity.class);
					m_Activity.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					m_Activity.finish();			
					break;	
				case 3:
					// The research page URL is the base address plus the stock code and the key
					// info, opened through AppView index 7.
					String url = AppInfo.ADD_StockResearch + "&stockcode=" + stockCode +AppInfo.getKeyInfo("&");
					System.out.println("url:" + url);
					AppView appview = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					appview.putExtras(mBundle);
					appview.OnChangeActivity(m_Activity, 7);
					m_Activity.startActivity(appview);
					m_Activity.finish();			
					break;	
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Using the toolbar height as the y offset with bottom gravity places
							// the popup just above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) m_layout.findViewById(R.id.mykline),Gravity.BOTTOM, 0, pos);
						}
					}
					break;	
				}
			}
		});
		
		TextView titleView = (TextView) m_Activity.findViewById(R.id.TitleText);
		titleView.setText(stkName + " " + stockCode);
		
	}

	@Override
	public void onResume() {
		super.onResume();

		kLine.setIfAdded(false);
		// Sets the added flag on the first watchlist entry whose code and market id both match; an
		// empty watchlist leaves it false.
		for (int i = 0; i < AppInfo.myStocks.size(); i++) {
			Stock st = AppInfo.myStocks.elementAt(i);
			if (stockCode.equals(st.getStockCode()) && stockMarketID == st.getMarketID()) {
				kLine.setIfAdded(true);
				break;
			}
		}
		//请求K线数据，刷新行情。
		new RequestData().start();
	}
	@Override
	public void onPause() {
		// Cancels every outstanding request so that no replies arrive for a page that is paused.
		QuoteDataEng.getInstance().flashAllCancel();
		super.onPause();
	}
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(m_Activity);
		mLayout = new LinearLayout(m_Activity);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(m_Activity);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		// Market id 6 gets a four-column grid; every other market gets five, one per more-menu
		// item.
		if (stockMarketID == 6)
			mGridView.setNumColumns(4);
		else
			mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array,menu_more_image_array));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (position) {
				case 0:
					// Dismisses the popup, then opens the stock info page through AppView index 7
					// without finishing this activity.
					popup.dismiss();				
					String url = AppInfo.ADD_StockInfoF10 + "&code=" + stockCode + AppInfo.getKeyInfo("&");
					AppView appview = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股资料");
					mBundle.putString("url", url);
					appview.putExtras(mBundle);
					appview.OnChangeActivity(m_Activity, 7);
					m_Activity.startActivity(appview);
					break;
				case 1:
					// Moves the scroll layout to screen 3 for the detail item or screen 2 for the
					// quote item.
					m_SctrollLayout.setToScreen(3);
					popup.dismiss();		
					break;	
				case 2:
					m_SctrollLayout.setToScreen(2);
					popup.dismiss();		
					break;
					
				case 4:
				case 3:
					popup.dismiss();
					// Stock types 1 and 9 get an alert instead of a trade screen.
					if (stockType == 1
							|| stockType == 9) {
						m_Activity.showAlertDialog("此品种不能买卖");
					} else {
						// When logged in, the saved credentials from TradeHomeActivity's static
						// fields go straight to the buy/sell screen; otherwise the login screen
						// gets the code and trade direction.
						if(AppInfo.hasLogin){
							Intent intent = new Intent();  
							Bundle mBundle1 = new Bundle();
							mBundle1.putInt("buysellIndex", position==3?0:1);
							mBundle1.putString("stockCode", stockCode);
							mBundle1.putInt("userType",TradeHomeActivity.userType);
							mBundle1.putString("userName",TradeHomeActivity.userName);
							mBundle1.putString("password", TradeHomeActivity.password);
							intent.putExtras(mBundle1);  
							intent.setClass(m_Activity, TradeBuySellActivity.class);
							m_Activity.startActivity(intent);	
						}else{
						  	Intent intent = new Intent();
							Bundle mBundle1 = new Bundle();
							mBundle1.putString("stockCode", stockCode);
							mBundle1.putInt("tradeType", position==3?0:1);
							intent.putExtras(mBundle1);
							intent.setClass(m_Activity, TradeLoginActivity.class);
							m_Activity.startActivity(intent);
						}
					}
					break;
				}
			}
		});
		
		
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// A 60000 ms interval, although the flipper holds only one child.
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(m_Activity.getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}
	/**
	 * Packs the stock's name, code, market id and type into the bundle and lets AppView pick the
	 * target screen from chartIndex.
	 */
	private void gotoChart(int chartIndex) {
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(m_Activity, chartIndex);
		m_Activity.startActivity(intent);
	}
	

	private MinZipData m_hisData;
	public void dispatch(int OrderID, Object arg){
		if (arg instanceof KData) {
			m_Activity.closeWait();
			KData kData = (KData) arg;
			// An empty reply sends no follow-up. Otherwise updates are requested from the last
			// point's date, with (screen_width - scaleWid) / 6 points; for example, a width of 480
			// and a scale width of 60 give 70.
			if (kData.m_KPoints.length > 0) {
				  KData.AdditionalPointOrder[] apoints =  new KData.AdditionalPointOrder[3];
				  apoints[0] = new KData.AdditionalPointOrder((byte)5, (byte)60); 
				  apoints[1] = new KData.AdditionalPointOrder((byte)3, (byte)30);  
				  apoints[2] = new KData.AdditionalPointOrder((byte)4, (byte)30);
				  QuoteDataEng.getInstance().updateAddKData(stockCode,stockMarketID, kLineType,
						kData.m_KPoints[kData.m_KPoints.length - 1].m_nDate, (short) 0,
						(short) ((screen_width -  kLine.getScalesWid()) / 6),
						kData.filedIndexs,apoints,this,(short) OrderID);
			}
			m_CodeInfo = kData.m_CodeInfo;
			 // The title is changed through the handler, so the TextView is touched on the
			 // handler's thread rather than in this callback.
			 Message ms = new Message();
			 ms.obj = "updateTitle";
			 initWebViewHandler.sendMessage(ms);
			if (kLine != null) {
				kLine.setData(kData);
			}
		}else if(arg instanceof MinZipData){
			// History-minute data is kept and shown only while this page is showing; otherwise it
			// is dropped.
			if(showing){
				Message msg = new Message();	
				msg.obj=(MinZipData)arg;
				m_hisData = (MinZipData)arg;
				showHistoryMinHandler.sendMessage(msg); 
		    }
		}else if(arg instanceof L2KLineOrder){
			m_Activity.closeWait();
			L2KLineOrder l2OrderData = (L2KLineOrder) arg;
			if (kLine != null) {
				kLine.setL2OrderData(l2OrderData);
			}
			// The follow-up needs existing KData. An empty point array throws, the exception is
			// swallowed and no update is sent, although the L2 order data is already set.
			if(kLine.getKData()!=null){
				try
				{
					// Every field index requested here also appears once in apoints, each with
					// count 60.
					byte[] filedIndexs ={110,111,109,
					  104,105,
					  103,
					  108,106,
					  102,
					  100};
					KData.AdditionalPointOrder[] apoints =  new KData.AdditionalPointOrder[10];
					apoints[0] = new KData.AdditionalPointOrder((byte)103, (byte)60); 
					apoints[1] = new KData.AdditionalPointOrder((byte)109, (byte)60);  
					apoints[2] = new KData.AdditionalPointOrder((byte)106, (byte)60); 
					apoints[3] = new KData.AdditionalPointOrder((byte)100, (byte)60); 
					apoints[4] = new KData.AdditionalPointOrder((byte)111, (byte)60);  
					apoints[5] = new KData.AdditionalPointOrder((byte)105, (byte)60); 
					apoints[6] = new KData.AdditionalPointOrder((byte)108, (byte)60);  
					apoints[7] = new KData.AdditionalPointOrder((byte)102, (byte)60);  
					apoints[8] = new KData.AdditionalPointOrder((byte)110, (byte)60);  
					apoints[9] = new KData.AdditionalPointOrder((byte)104, (byte)60);
					QuoteDataEng.getInstance().updateAddL2OrderKData(stockCode,stockMarketID, kLineType,
							kLine.getKData().m_KPoints[kLine.getKData().m_KPoints.length - 1].m_nDate, (short) 0,
							(short) ((Math.max(screen_width ,screen_height) -  kLine.getScalesWid()) / 6), filedIndexs,apoints,this,(short) OrderID);
				}catch(Exception e){
					
				}			
			}
		}
		else if(arg instanceof L2KLineTranc){
			m_Activity.closeWait();
			L2KLineTranc l2OrderData = (L2KLineTranc) arg;
			if (kLine != null) {
				// Requests updates for field 127 only. The tranc data is set on the chart even
				// when the update request throws.
				byte[] filedIndexs ={127};
				KData.AdditionalPointOrder[] apoints =  new KData.AdditionalPointOrder[1];
				apoints[0] = new KData.AdditionalPointOrder((byte)127, (byte)60); 
				try
				{
					QuoteDataEng.getInstance().updateAddL2KlineTranc(stockCode,stockMarketID, kLineType,
							kLine.getKData().m_KPoints[kLine.getKData().m_KPoints.length - 1].m_nDate, (short) 0,
							(short) ((Math.max(screen_width ,screen_height) -  kLine.getScalesWid()) / 6), filedIndexs,apoints,this,(short) OrderID);
				}catch(Exception e){
					
				}
				kLine.setL2TrancData(l2OrderData);
			}
		}
	}



	/**
	 * Builds a new dialog on every call: 1 is the cycle picker, 2 is the indicator picker, and any
	 * other id returns null; OnAction passes only 1 or 2.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 1:
			dialog =new AlertDialog.Builder(m_Activity).setTitle("周期选择")
			.setItems(peroids,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Clearing the data and resetting the start position first keeps bars of the
	            	// old cycle from mixing with the new request.
	            	kLine.clearKlineData();
	                kLine.setM_nPosStart(0);
	            	switch(which){
	            	case 0:
	            		kLineType = 33;
	            		break;
	            	case 1:
	            		kLineType = 34;
	            		break;
	            	case 2: 
	            		kLineType = 35;
	            		break;
	            	case 3:	
	            		kLineType = 36;
	            		break;
	            	case 4:	
	            		kLineType = 37;
	            		break;
	            	case 5: 
	            		kLineType = 38;
	            		break;
	            	case 6: 
	            		kLineType = 39;
	            		break;
	            	case 7: 
	            		kLineType = 40;
	            		break;
	            	}
	            	kLine.setCycleStr(cycleStrs[which]);
	            	requestData();
	            }
	        }).create();
			break;
		case 2:
			dialog =new AlertDialog.Builder(m_Activity).setTitle("指标选择")
			.setItems(kLine.getDialogStrs(),new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	kLine.setZIndex(which);
	            }
	        }).create();
			break;
		default : break;
		}
		return dialog;
	}

	
	
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Prefix routing: "goto::error::" is 13 characters, so substring(13) leaves only the
			// message, for example "goto::error::Timeout" shows "Timeout".
			String info = msg.obj.toString();
			m_Activity.closeWait();
			if(info.startsWith("goto::error::")){
				m_Activity.showAlertDialog(info.substring(13));
				return;
			}else if(info.startsWith("goto::html::") || info.startsWith("goto::page::")){
				// html and page prefixes pass the whole string as the URL to GTLoginAuthActivity,
				// and only while the page is showing; other text is shown as an alert.
				if(showing){
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("title", "L2提示");
							mBundle.putString("url", info);
							intent.putExtras(mBundle);
							intent.setClass(m_Activity, GTLoginAuthActivity.class);
							m_Activity.startActivity(intent);
			    }							
				return;
			}else{
				m_Activity.showAlertDialog(info);
			}
		}
	};

	/**
	 * Creates a new MinChart in history mode with kLine's history data. The popup is 5/6 of the
	 * width and 2/3 of the height; on 480x800 that is 400x532.
	 */
	private void initHistoryMinWindow(MinZipData mdata){
		historyMinmViewFlipper = new ViewFlipper(m_Activity);
		historyMinmLayout = new LinearLayout(m_Activity);
		
		historyMc = new MinChart(m_Activity, null);
		historyMc.isHistoryMin = true;
		historyMc.historyData = kLine.getHistoryData();
		historyMc.setStockType(stockType,stockMarketID);
		historyMc.setData(mdata, 0L, 0L);
		historyMinmLayout.addView(historyMc);
		
		historyMinmViewFlipper.addView(historyMinmLayout);
		historyMinpopup = new PopupWindow(historyMinmViewFlipper,screen_width / 6 * 5 ,screen_height / 3 * 2);
		historyMinpopup.setBackgroundDrawable(m_Activity.getResources().getDrawable(R.drawable.menu_bg));
        historyMinpopup.setFocusable(true);
        historyMinpopup.update();
	}
	private Handler showHistoryMinHandler = new Handler() {
		public void handleMessage(Message msg) {
			// initHistoryMinWindow replaces the popup with a new, unshown one, so the else branch
			// is the one taken and the popup is centered, e.g. x = (480-400)/2 = 40.
			initHistoryMinWindow((MinZipData)msg.obj);
			if(historyMinpopup != null){
					if(historyMinpopup.isShowing()){
						historyMinpopup.dismiss();
					}else{
						historyMinpopup.showAtLocation((View) m_Activity.findViewById(R.id.mykline),Gravity.LEFT|Gravity.TOP,(screen_width-historyMinpopup.getWidth())/2, (screen_height-historyMinpopup.getHeight()) / 2);
					}
				  }
		}
	};
	/**
	 * Callback for request failures; the message text is shown later by showErrorHandler.
	 */
	public void errorReport(String info) {
		m_Activity.closeWait();
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}
	public void OnAction(BaseControl self, int type, Object arg) {
		// Type 0 requests history minutes for the Integer in arg, with four fields and a fresh
		// order id; the reply comes back to dispatch as MinZipData.
		if (type == 0) {// 历史分钟
			byte[] fieldIndexs ={1,4,2,3};
			QuoteDataEng.getInstance().addHistoryMin(stockCode, stockMarketID,(Integer) arg,(short)1,fieldIndexs,QuoteDataEng.getInstance().getOrderID(),this);
		}
		else if(type == 1){
			onCreateDialog(type).show();//周期设置
		} 
		else if(type == 2){
			onCreateDialog(type).show();//指标设置
		}else if(type == 3){//帮助
			
						// Only a non-empty arg opens help, appended to the help base URL.
						if(!arg.equals("")){
							String url = AppInfo.ADD_Level2_Help+(String)arg;
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("url", url);
							mBundle.putInt("pre_activity", 0);
							intent.putExtras(mBundle);
							intent.setClass(m_Activity, GTLoginAuthActivity.class);
							m_Activity.startActivity(intent);
			    }									
		}
		else if(type == 4){
			// After adding the stock, the layout is invalidated so the chart can redraw its added
			// state.
			AppInfo.addMyStocks(m_stock);
			Toast.makeText(m_Activity, stkName + " " + stockCode + "添加到入自选股！",Toast.LENGTH_SHORT).show();	
			m_layout.invalidate();
		}
	}

	private void requestData(){
		// Cancelling first means replies still pending for the previous cycle do not reach
		// dispatch.
		QuoteDataEng.getInstance().flashAllCancel();
		m_Activity.showWaiting();
		short OrderID = QuoteDataEng.getInstance().getOrderID();
		byte[] filedIndexs = { 1, 
				2, 4,
				3, 7,
				5, 6,
				8};
		KData.AdditionalPointOrder[] apoints =  new KData.AdditionalPointOrder[3];
		apoints[0] = new KData.AdditionalPointOrder((byte)5, (byte)60); 
		apoints[1] = new KData.AdditionalPointOrder((byte)3, (byte)30);  
		apoints[2] = new KData.AdditionalPointOrder((byte)4, (byte)30);  
		// A first request passes -1 where updates pass the last point's date. It asks for
		// (max(width,height) - scaleWid) / 6 points; 800 and 80 give 120.
		QuoteDataEng.getInstance().addKData(stockCode, stockMarketID, kLineType,-1, 
				(short) 0,
				(short) ((Math.max(screen_width ,screen_height) -  kLine.getScalesWid()) / 6),filedIndexs,apoints, this, OrderID);
	}
	
	
	/**
	 * String-keyed messages: "request" reloads the chart and "updateTitle" shows the name and code
	 * from m_CodeInfo.
	 */
	private Handler initWebViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)) {
				requestData();
			} else if ("updateTitle".equals(msg.obj)) {
				TextView titleView = (TextView) m_Activity.findViewById(R.id.TitleText);
				titleView.setText(m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode);
			}
		}
	};	
	

	/**
	 * Started on each resume; its only job is to hand the request over to initWebViewHandler.
	 */
	class RequestData extends Thread {
		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}

}
