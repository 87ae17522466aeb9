/*
 * Shows a stock's detail rows in a DetailChart, with a bottom toolbar and a pop-up "more" menu.
 * onResume re-runs init if onPause emptied the layout, then posts "request" to initWebViewHandler.
 * requestData cancels earlier quote requests and asks QuoteDataEng for a page of rows at startPos.
 * Results arrive in dispatch, which feeds the chart and posts "updateTitle"; failures arrive in
 * errorReport and are shown by showErrorHandler. OnAction, the listener registered on the chart,
 * moves startPos and nextPage to page forward or back and requests again.
 */
package meldalix.control.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.GtActivity;
import app.baseclass.BaseControl;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.DetailedData;

import meldalix.control.DetailChart;
import meldalix.control.GTScrollLayout;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.Vector;

import talriria.QuoteDataEng;

public class DetailPage extends Page {
	
	DetailChart detailChart;
	GridView toolbarGrid;
	GridView mGridView;
	GridView l2mGridView;
	CodeInfo m_CodeInfo;
	RelativeLayout totalLayout;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private PopupWindow popup;
	
	/**
	 * Collects each order ID taken in requestData. The shown code only appends to it.
	 */
	Vector<Short> orderList=new Vector<Short>();
	
	/**
	 * startPos and nextPage are passed to addDetail as the paging position. init and the
	 * forward-paging end case reset them to -1 and false.
	 */
	private int startPos=-1;
	private boolean nextPage=false;
	
	/**
	 * Labels and icons are matched by index, and their order must agree with the position cases in
	 * the toolbar click handler.
	 */
	String[] menu_toolbar_name_array = {
			"主页",
			"自选",
			"交易",
			"研究",
			"更多"
	};
	
	int[] menu_toolbar_image_array = {
			R.drawable.home,
			R.drawable.zixuan,
			R.drawable.trade,
			R.drawable.yanjiu,
			R.drawable.more
	};
	
	/**
	 * Matched by index with the icons below and with the position cases in the popup click
	 * handler.
	 */
	String[] menu_more_name_array = {
			"个股资料",
			"K线",
			"分时",
			"买入",
			"卖出"
	};
	
	int[] menu_more_image_array = {
			R.drawable.stockinfo,
			R.drawable.kline,
			R.drawable.fenshi,
			R.drawable.buy,
			R.drawable.sell
	};
	
	private int activityWid=0;
	private int activityHei=0;
	
	public DetailPage(GtActivity activity,GTScrollLayout parent,Stock stock,int pageIndex) {
		super(activity,parent,stock,pageIndex);
		
		init();		
	}
	
	private void init(){	
		
		startPos=-1;
		if(m_layout.getChildCount()>0){
			m_layout.removeAllViews();
		}
		
		// m_layout is cleared just above, so a repeated init never stacks two copies of the
		// layout.
		LayoutInflater.from(m_Activity).inflate(R.layout.detail_layout, m_layout);
		
		nextPage=false;
		
		detailChart=(DetailChart)m_layout.findViewById(R.id.myDetail);
		detailChart.setListener(this);
		
		Window win=m_Activity.getWindow();
		activityWid=win.getWindowManager().getDefaultDisplay().getWidth();
		activityHei=win.getWindowManager().getDefaultDisplay().getHeight();
		
		initPopupMenu();
				
		ViewGroup.LayoutParams lpPriceChar = detailChart.getLayoutParams();
		
		// On HVGA screens the chart gets a fixed 510 px and the activity's reinitControlHandler is
		// messaged. Otherwise the chart takes the screen height less 166 px; for example, 800
		// gives 634.
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms=new Message();
			m_Activity.reinitControlHandler.sendMessage(ms);
			lpPriceChar.height=510;
		}
		else{
			lpPriceChar.height=activityHei-40-76-50;
		}
				
		detailChart.setLayoutParams(lpPriceChar);
		
		toolbarGrid=(GridView)m_Activity.findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions 0 to 2 restart HomeViewActivity and finish this activity, with 1 and 2
				// also calling the home instance's OnAction with different arguments. Position 3
				// opens the research web page for this stock, and position 4 toggles the popup,
				// raised by the toolbar's height.
				switch(position){
					case 0:
					{
						Intent intent=new Intent();
						intent.setClass(m_Activity, HomeViewActivity.class);
						m_Activity.startActivity(intent);
						m_Activity.finish();
					}
						break;
					case 1:
					{
						Intent intent=new Intent();
						intent.setClass(m_Activity, HomeViewActivity.class);
						m_Activity.startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
						m_Activity.finish();
					}
						break;
					case 2:
					{
						Intent intent=new Intent();
						intent.setClass(m_Activity, HomeViewActivity.class);
						m_Activity.startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
						m_Activity.finish();
					}
						break;
					case 3:
					{
						String url=AppInfo.ADD_StockResearch+"&stockcode="+stockCode+AppInfo.getKeyInfo("&");
						System.out.println("url:"+url);
						AppView intent=new AppView();
						Bundle mBundle=new Bundle();
						mBundle.putString("title", "个股研究");
						mBundle.putString("url", url);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(m_Activity, 7);
						m_Activity.startActivity(intent);
						
						m_Activity.finish();
					}
						break;
					case 4:
					{
						if (popup != null) {
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation((View) m_layout
										.findViewById(R.id.myDetail), Gravity.BOTTOM, 0,
										pos);
							}
						}
					}
						break;
				}
				
			}
		});
		
		TextView titleView=(TextView)m_Activity.findViewById(R.id.TitleText);
		titleView.setText(stkName+" "+stockCode);
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// onPause empties m_layout, so a non-empty layout means the views from init are still in
		// place.
		if(m_layout.getChildCount()==0){
			init();
		}
		
		new RequestData().start();
	}
	
	/**
	 * Only posts a message; initWebViewHandler performs the request, and only while the page is
	 * showing.
	 */
	class RequestData extends Thread{
		@Override
		public void run() {
			
			Message ms=new Message();
			ms.obj="request";
			
			initWebViewHandler.sendMessage(ms);
		}
	}

	@Override
	public void onPause() {
		// Cancels quote requests and drops the views, so the next onResume rebuilds them.
		QuoteDataEng.getInstance().flashAllCancel();
		if(m_layout.getChildCount()>0){
			m_layout.removeAllViews();
		}
		super.onPause();
	}

	private Handler initWebViewHandler=new Handler(){
	 	 public void handleMessage(Message msg) {
	 		 if("request".equals(msg.obj)){ 
	 			 if(showing){
	 				requestData();
	 			 }
	 		 }
	 		 else if("updateTitle".equals(msg.obj)){
	 			TextView titleView=(TextView)m_Activity.findViewById(R.id.TitleText);
	 			// m_CodeInfo is set in dispatch before "updateTitle" is posted.
	 			titleView.setText(m_CodeInfo.m_sName+" "+m_CodeInfo.m_sCode);
	 			m_Activity.closeWait();
	 		 }
	 	 }
	 };
	 
	 /**
	  * Builds the five-column "more" grid inside a ViewFlipper hosted by a focusable PopupWindow.
	  * init calls it again on each rebuild.
	  */
	 private void initPopupMenu(){
		 
			mViewFlipper=new ViewFlipper(m_Activity);
			
			mLayout=new LinearLayout(m_Activity);
			mLayout.setOrientation(LinearLayout.VERTICAL);
			
			mGridView = new GridView(m_Activity);
			mGridView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
					
			mGridView.setSelector(R.drawable.toolbar_menu_item);
			mGridView.setNumColumns(5);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setVerticalSpacing(10);
			mGridView.setHorizontalSpacing(10);
			mGridView.setPadding(10, 10, 10, 10);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setAdapter(getMenuAdapter(menu_more_name_array,menu_more_image_array));
			
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
										
					switch(position){
						case 0:
						{
							popup.dismiss();
							
							String url=AppInfo.ADD_StockInfoF10+"&code="+stockCode+AppInfo.getKeyInfo("&");
			 				
			 				AppView intent=new AppView();
					   	  	Bundle mBundle=new Bundle();
					   	  	mBundle.putString("title", "个股资料");
					   	  	mBundle.putString("url", url);
					   	  	intent.putExtras(mBundle);
					   	  	intent.OnChangeActivity(m_Activity, 7);			 				
			 				m_Activity.startActivity(intent);
						}
							break;
						case 1:
							popup.dismiss();
							m_SctrollLayout.setToScreen(1);
							break;
						case 2:
							popup.dismiss();
							m_SctrollLayout.setToScreen(0);
							break;
						case 3:
						case 4:
							popup.dismiss();
							// Stock types 1 and 9 get a "cannot trade" alert, and the break leaves
							// the switch without opening a trade screen.
							if(stockType==1||stockType==9){
								m_Activity.showAlertDialog("此品种不能买卖");
								break;
							}
							if(AppInfo.hasLogin){
								Intent intent=new Intent();
								Bundle mBundle=new Bundle();
								// Position 3 maps to 0 and position 4 to 1, the same values sent
								// to the login screen when not logged in.
								mBundle.putInt("buysellIndex", (position==3?0:1));
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("userType", TradeHomeActivity.userType);
								mBundle.putString("userName", TradeHomeActivity.userName);
								mBundle.putString("password", TradeHomeActivity.password);
								intent.putExtras(mBundle);
								intent.setClass(m_Activity, TradeBuySellActivity.class);
								m_Activity.startActivity(intent);
							}
							else{
								Intent intent=new Intent();
								Bundle mBundle=new Bundle();
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("tradeType", (position==3?0:1));
								intent.putExtras(mBundle);
								intent.setClass(m_Activity, TradeLoginActivity.class);
								m_Activity.startActivity(intent);
							}
							break;
					}
					
				}
			});
			
			mLayout.addView(mGridView);
			mViewFlipper.addView(mLayout);
			mViewFlipper.setFlipInterval(60000);
			
			popup = new PopupWindow(mViewFlipper,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(m_Activity.getResources().getDrawable(R.drawable.menu_bg));
			popup.setFocusable(true);
			popup.update();		
		}
		
		/**
		 * Passes the stock's name, code, market and type to the activity that OnChangeActivity
		 * selects by chartType.
		 */
		private void gotoChart(int chartType){
			AppView intent=new AppView();
    	  	Bundle mBundle=new Bundle();
    	  	mBundle.putString("stkName", stkName);
    	  	mBundle.putString("stkCode", stockCode);
    	  	mBundle.putByte("stkMarketID", stockMarketID);
    	  	mBundle.putByte("stkType", stockType);
    	  	intent.putExtras(mBundle);
    	  	intent.OnChangeActivity(m_Activity, chartType);			 				
 			m_Activity.startActivity(intent);
		}
		
		private void requestData(){
			m_Activity.showWaiting();
			
			// Earlier requests are cancelled before a new order ID is taken.
			QuoteDataEng.getInstance().flashAllCancel();
			
			short orderID=QuoteDataEng.getInstance().getOrderID();
			orderList.add(orderID);
			
			int pageline=detailChart.getPageLines();
			// A zero page size from the chart falls back to 40 rows.
			if(pageline==0)
				pageline=40;
			
			QuoteDataEng.getInstance().addDetail(stockCode, stockMarketID, startPos, (short)pageline, this, orderID,nextPage);
		}
		
		@Override
		public void OnAction(BaseControl control, int ID, Object param) {
			if(paused)return;
			
			// ID 0 pages forward, and only while nextPage is set. For example, with 20 lines per
			// page, a total of 100 and startPos 40, startPos becomes 60; 80 is below 99, so paging
			// stays on. The next step gives 80, and 100 ≥ 99 resets to -1 and false.
			if(ID==0){
				if(nextPage){
					startPos+=detailChart.getPageLines();
					if(startPos+detailChart.getPageLines()>=detailChart.getTotalSise()-1){
						startPos=-1;
						nextPage=false;
					}
					else{
						nextPage=true;
					}
				}
				else{
					return;
				}
			}
			else{
				// Paging back from the initial view starts two pages before the end (100−40=60 in
				// the example). Later steps subtract a page and clamp at 0, and at 0 nothing is
				// requested.
				if(!nextPage){
					startPos=detailChart.getTotalSise()-detailChart.getPageLines()*2;
				}
				else{
					if(startPos==0){
						return;
					}
					
					startPos-=detailChart.getPageLines();
					if(startPos<=0){
						startPos=0;
					}
				}
				
				nextPage=true;
			}
			requestData();
		}
		
		@Override
		public void dispatch(int orderId, Object data) {
			// Results that are not DetailedData are ignored. The title is updated through
			// initWebViewHandler.
			if(data instanceof DetailedData){
				DetailedData dData=(DetailedData)data;
				m_CodeInfo=dData.m_codeInfo;
				detailChart.setData(dData);
				
				Message ms=new Message();
				ms.obj="updateTitle";
				
				initWebViewHandler.sendMessage(ms);
			}
		}

		@Override
		public void errorReport(String msg) {
			// Wraps the text in a Message for showErrorHandler.
			Message msg2=new Message();
			msg2.obj=msg;
			showErrorHandler.sendMessage(msg2);
		}
		
		private Handler showErrorHandler=new Handler(){
		 	 public void handleMessage(Message msg) {
		 		m_Activity.closeWait();
		 		
		 		String info=msg.obj.toString();
		 		// The 13-character "goto::error::" prefix is stripped before the alert.
		 		// goto::html:: and goto::page:: texts, passed whole as the url, open the auth page
		 		// only while the page is showing. Any other text is shown unchanged.
		 		if(info.startsWith("goto::error::")){
		 			m_Activity.showAlertDialog(info.substring(13));
		 		}
		 		else if(info.startsWith("goto::html::")||info.startsWith("goto::page::")){
					if(showing){
						Intent intent=new Intent();
						Bundle mBundle=new Bundle();
						mBundle.putString("title", "L2提示");
						mBundle.putString("url", info);
						intent.putExtras(mBundle);
						intent.setClass(m_Activity, GTLoginAuthActivity.class);
						m_Activity.startActivity(intent);
					}
				}
				else{
					m_Activity.showAlertDialog(info);
				}
		 	 }
		 };
}
