/*
 * Shows the intraday minute chart for one stock, with its price and info panel, a five-button
 * bottom toolbar and a pop-up menu of stock actions. On resume a short thread posts "request" to
 * initWebViewHandler, which calls requestData to subscribe to minute, price and related-info data
 * through the QuoteDataEng singleton. Each result comes back through dispatch, which sorts it by
 * type and feeds MinChart or MinInfoAndPrice. Price high and low from PriceData are kept in fields
 * and used when the next minute packet is drawn. orderid3 is how info-mine XML is told apart from
 * stock-info XML. Errors go through errorReport to showErrorHandler.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import dataStructure.L2MinOrderData;
import dataStructure.MinZipData;
import dataStructure.PriceData;
import dataStructure.RelInfoData;

import meldalix.control.GTScrollLayout;
import meldalix.control.MinChart;
import meldalix.control.MinInfoAndPrice;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import talriria.QuoteDataEng;

public class MinChartPage extends Page {
	
	/**
	 * The most recent minute and price responses; cleanData resets both to null.
	 */
	private MinZipData lastMinZipData = null;
	private PriceData  lastPriceData = null;
	private L2MinOrderData l2modT = null;
	/**
	 * rinfoDataT holds the XML of the last related-info response that was not the info-mine order;
	 * infoMines holds the marker minutes last passed to minChart.
	 */
	private String rinfoDataT = null;	
	private int[] infoMines = null;
	/**
	 * Flat list read in groups of three: element i*3 is the title shown in the dialog, i*3+1 the
	 * URL opened by OnAction, and i*3+2 a timestamp string that gives the marker minute. It starts
	 * empty, so the 信息地雷 menu item shows an alert until data arrives.
	 */
	Vector<String> infosMine = new Vector<String>();
	/**
	 * Filled from the latest PriceData high and low and passed to minChart.setData with each
	 * minute packet. init and requestData reset both to 0, so a minute packet that arrives before
	 * any price data is drawn with 0 bounds.
	 */
	long maxPrice = 0;
	long minPrice = 0;
	/**主页导航按钮  主页、自选、交易、研究、更多*/
	String[] menu_toolbar_HKname_array = { "主页", "自选", "交易",
			"研究", "更多" };
	/**
	 * Parallel to menu_toolbar_HKname_array: both have five entries, and the toolbar click
	 * listener reads its position as an index into this order.
	 */
	int[] menu_toolbar_HKimage_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.trade, R.drawable.yanjiu, R.drawable.more};
	/** 更多中的子功能*/
	private final String[] hk_block_name_array = {"基金超市", "客户服务", "综合选股", "K线" };
	/** 更多中的子功能图片*/
	private final  int[] hk_block_image_array = { R.drawable.zhanghuzhenduan,
			 R.drawable.licaizhongxin, R.drawable.zonghexuangu, R.drawable.kline};
	
	/** 个股资料  两股同列  信息地雷  买入  卖出*/
	private final String[] block_name_array =  {"个股资料", "两股同列", "信息地雷",  "买入", "卖出"};
	/** 个股资料  两股同列  信息地雷  买入  卖出 对应的图片*/
	private final int[] block_image_array = { R.drawable.stockinfo,
			R.drawable.two_stock_com, R.drawable.infomine, R.drawable.buy, R.drawable.sell};
	/**
	 * 功能键按钮名字
	 */
	String[] menu_toolbar_name_array = {"加入自选", "K线", "L2", "研究", "更多"};	
	/**
	 * 功能键按钮图片
	 */
	int[] menu_toolbar_image_array = {
			R.drawable.jiaruzixuan, R.drawable.kline, R.drawable.level2, R.drawable.yanjiu,R.drawable.more
	};
	/**
	 * Twelve names matched one-to-one, by position, with the twelve images below.
	 */
	String[] menu_more_name_array = {"逐笔成交", "成交统计", "个股撤单", "十档报价", "明细", 
			"买入", "主页", "自选", "两股同列", "信息地雷", "个股资料", "卖出"};
	int[] menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan,
			R.drawable.buysell10, R.drawable.trade_detail, R.drawable.buy,  R.drawable.home,
			R.drawable.zixuan,  R.drawable.two_stock_com,  R.drawable.infomine, R.drawable.stockinfo,
			R.drawable.sell,
	};
	/**
	 * Set from each MinZipData before the "updateTitle" message is posted, so the handler reads a
	 * non-null value.
	 */
	CodeInfo m_CodeInfo;
	MinChart minChart;
	MinInfoAndPrice minfoAndPrice;
	
	/**
	 * Pop-up structure: mGridView sits inside mLayout, which sits inside mViewFlipper, which is
	 * the content of popup.
	 */
	private ViewFlipper l2mViewFlipper, mViewFlipper;
	private LinearLayout l2mLayout, mLayout;
	GridView mGridView, l2mGridView;
	GridView toolbarGrid;
	private PopupWindow l2popup;
	private PopupWindow popup;

	/**
	 * super runs first because init reads the fields Page sets, such as m_layout, m_Activity and
	 * the stock code, market and type.
	 */
	public MinChartPage(GtActivity activity, GTScrollLayout scrolllayout, Stock stock, int screenid) {
		super(activity,scrolllayout,stock,screenid);		
		init();
	}

	/**
	 * Clears cached data, builds the views for the current orientation, and decides whether the
	 * chart keeps its index buttons.
	 */
	private void init(){
	
		cleanData();
		maxPrice = 0;
		minPrice = 0;
		
		int temp = m_Activity.getResources().getConfiguration().orientation;

		initViews(temp);
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms = new Message();
			m_Activity.reinitControlHandler.sendMessage(ms);
		}
		minChart.initIndex();
		// Index buttons stay only for market 1 or 2 when stockType is 2 or the code is 1A0001 or
		// 399001. Every other case, including any market 7 stock, gets
		// resetIndexButtonItem(false).
		if(stockMarketID == 1 || stockMarketID == 2){
			if( stockType == 2 || "1A0001".equals(stockCode)  || "399001".equals(stockCode) )
				;
			else
				minChart.resetIndexButtonItem(false);
		}
		else{
			minChart.resetIndexButtonItem(false);
		}
	}
	/**
	 * The chart and info panel are looked up inside m_layout, while the toolbar and title come
	 * from the whole activity. initPopupMenu runs before the toolbar listener is set, so popup
	 * already exists when the 更多 button is used.
	 */
	private void initViews(int temp){	
		minChart = (MinChart) m_layout.findViewById(R.id.myminchart);
		minChart.setStockType(stockType, stockMarketID);
		minChart.setListener(this);
		minfoAndPrice = (MinInfoAndPrice) m_layout.findViewById(R.id.myMinInfoAndPrice);
		minfoAndPrice.setListener(this);
		minfoAndPrice.setMarketId(stockMarketID);
		// If the orientation is neither landscape nor portrait, the land flag is left as it was.
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			minfoAndPrice.setScreenLandFlag(true);
		} else if (m_Activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			minfoAndPrice.setScreenLandFlag(false);
		}
		initPopupMenu();
		toolbarGrid = (GridView) m_Activity.findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(
				 menu_toolbar_HKname_array,  menu_toolbar_HKimage_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the position in the five-entry toolbar arrays.
				switch (arg2) {
				case 0:// 主页
					Intent intent = new Intent();
					intent.setClass(m_Activity, HomeViewActivity.class);
					m_Activity.startActivity(intent);
					m_Activity.finish();
					break;
				case 1:// 自选
					intent = new Intent();
					intent.setClass(m_Activity, HomeViewActivity.class);
					m_Activity.startActivity(intent);
					// Called on the static HomeInstance right after startActivity. The 自选 and 交易
					// cases differ only in the last argument, 2 versus 1.
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					m_Activity.finish();
					break;
				case 2:// 交易					
					intent = new Intent();
					intent.setClass(m_Activity, HomeViewActivity.class);
					m_Activity.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					m_Activity.finish();
					break;
				case 3:// 研究				
					// The research URL is AppInfo.ADD_StockResearch followed by the stock code and
					// getKeyInfo("&"). OnChangeActivity is called with 7 before the activity
					// starts.
					String url = AppInfo.ADD_StockResearch + "&stockcode="
							+ stockCode + AppInfo.getKeyInfo("&");
					System.out.println("url:" + url);
					AppView aIntent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					aIntent.putExtras(mBundle);
					aIntent.OnChangeActivity(m_Activity, 7);
					m_Activity.startActivity(aIntent);
					m_Activity.finish();
					break;
				case 4:// 更多
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// The y offset equals the toolbar height, so the menu opens just above
							// the toolbar. A second tap on 更多 dismisses it.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) m_layout
									.findViewById(R.id.myminchart),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}

			}
		});
		TextView titleView = (TextView) m_Activity.findViewById(R.id.TitleText); 
		titleView.setText(stkName+" "+stockCode);
	}
	/**
	 * Builds the focusable pop-up that holds the five-entry action grid. Its items open web pages,
	 * start the two-stock lookup, list info mines, or route buy and sell to trading or login.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(m_Activity);
		mLayout = new LinearLayout(m_Activity);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(m_Activity);
		mGridView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(2);
		mGridView.setVerticalSpacing(5);
		mGridView.setHorizontalSpacing(5);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(block_name_array, block_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions follow block_name_array.
				switch (arg2) {
				case 0:// 个股资料
					popup.dismiss();
					String url = AppInfo.ADD_StockInfoF10 + "&code=" + stockCode
							+ AppInfo.getKeyInfo("&");
					AppView aIntent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股资料");
					mBundle.putString("url", url);
					aIntent.putExtras(mBundle);
					aIntent.OnChangeActivity(m_Activity, 7);
					m_Activity.startActivity(aIntent);

					break;
				case 1:// 两股同列
					// The current stock is copied into the static AppInfo.current_stk, and the
					// lookup screen is started with twoStockCompFlag set to true.
					AppInfo.current_stk = new CodeInfo();
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;
					Intent intent = new Intent();
					Bundle myBundle = new Bundle();
					myBundle.putBoolean("twoStockCompFlag", true);
					intent.putExtras(myBundle);
					intent.setClass(m_Activity, StockLookUpActivity.class);
					m_Activity.startActivity(intent);
					popup.dismiss();

					break;
				case 2:// 信息地雷
					// The dialog is built only when at least one entry exists; otherwise an alert
					// is shown.
					if (infosMine != null && infosMine.size() != 0) {
						onCreateDialog(0).show();
					} else {
						m_Activity.showAlertDialog("此品种暂无信息地雷！");
					}
					popup.dismiss();
					break;
				case 3:// 买入
				// Buy and sell share one path. arg2 3 maps to 0 and 4 maps to 1, both as
				// buysellIndex when logged in and as tradeType when not. stockType 1 or 9 stops
				// here with an alert.
				case 4:// 卖出
					popup.dismiss();
					if(stockType == 1 || stockType == 9){
						m_Activity.showAlertDialog("此品种不能买卖");
						break;
					}
					// When logged in, the stored TradeHomeActivity user type, name and password go
					// straight to the buy/sell screen. Otherwise the login screen gets only the
					// code and trade type.
					if (AppInfo.hasLogin) {
						intent = new Intent();
						myBundle = new Bundle();
						myBundle.putInt("buysellIndex", arg2 == 3 ? 0 : 1);
						myBundle.putString("stockCode", stockCode);
						myBundle.putInt("userType",
								TradeHomeActivity.userType);
						myBundle.putString("userName",
								TradeHomeActivity.userName);
						myBundle.putString("password",
								TradeHomeActivity.password);

						intent.putExtras(myBundle);
						intent.setClass(m_Activity,TradeBuySellActivity.class);
						m_Activity.startActivity(intent);
					} else {
						intent = new Intent();
						myBundle = new Bundle();
						myBundle.putString("stockCode", stockCode);
						myBundle.putInt("tradeType", arg2 == 3 ? 0 : 1);
						intent.putExtras(myBundle);
						intent.setClass(m_Activity, TradeLoginActivity.class);
						m_Activity.startActivity(intent);
					}
					break;
				}
			}

		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// There is only one child, so the 60000 ms flip interval never switches to another view.
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(m_Activity.getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		// 强制刷新
		popup.update();
	}
	
	/**
	 * Starts the chart screen chosen by chartIndex, passing name, code, market ID and type in the
	 * bundle.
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
	/**
	 * Kept as a field because dispatch compares each RelInfoData order ID with it to spot the
	 * info-mine response.
	 */
	short orderid3;
	/**
	 * Cancels earlier orders, shows the waiting indicator, resets the price bounds, then takes
	 * four fresh order IDs from the engine and makes one addUniMin call with all of them.
	 */
	private void requestData(){
		QuoteDataEng.getInstance().flashAllCancel();
		m_Activity.showWaiting();
		maxPrice = 0;
		minPrice = 0;
		
		short orderID =  QuoteDataEng.getInstance().getOrderID();
		short orderid1 =  QuoteDataEng.getInstance().getOrderID();
		short orderid2 =  QuoteDataEng.getInstance().getOrderID();
		orderid3 =  QuoteDataEng.getInstance().getOrderID();		
		// There are three branches. Stock type 1 with 1A0001 or 399001 uses a 7-byte field list
		// and sets isRdp to true. Market 7 uses a different 7-byte list and one more entry, 701,
		// in the short array. All others use 6 bytes. The other arguments are the same in all
		// three.
		if(stockType==1 && 
				("399001".equals(stockCode)||"1A0001".equals(stockCode))){
			byte[] fieldIndexsRdp=new byte[7];//上证指数/深证成指支持
	        fieldIndexsRdp[0]=1;
	        fieldIndexsRdp[1]=4;
	        fieldIndexsRdp[2]=2;
	        fieldIndexsRdp[3]=3;
	        fieldIndexsRdp[4]=5;
	        fieldIndexsRdp[5]=6;
	        fieldIndexsRdp[6]=7;
			
			QuoteDataEng.getInstance().addUniMin(stockCode, stockMarketID, (short)-1,
					fieldIndexsRdp, new short[]{0,4,5,6,7,8,33,34,37},(byte)0x3,(byte)1,0,this,
					orderID,orderid1,orderid2,orderid3);
			minChart.setIsRdp(true);
		}
		else if(stockMarketID == 7){
			byte[] fieldIndexs=new byte[7];//香港股票支持
			fieldIndexs[0]=8;
			fieldIndexs[1]=1;
			fieldIndexs[2]=4;
			fieldIndexs[3]=2;
			fieldIndexs[4]=3;
			fieldIndexs[5]=5;
			fieldIndexs[6]=6;
			
			QuoteDataEng.getInstance().addUniMin(stockCode, stockMarketID, (short)-1,
					fieldIndexs, new short[]{0,4,5,6,7,8,33,34,37,701},(byte)0x3,(byte)1,0,this,
					orderID,orderid1,orderid2,orderid3);
			minChart.setIsRdp(false);
		}
		else{
			byte[] fieldIndexs=new byte[6];
			fieldIndexs[0]=1;
			fieldIndexs[1]=4;
			fieldIndexs[2]=2;
			fieldIndexs[3]=3;
			fieldIndexs[4]=5;
			fieldIndexs[5]=6;
			
	        QuoteDataEng.getInstance().addUniMin(stockCode, stockMarketID, (short)-1,
					fieldIndexs, new short[]{0,4,5,6,7,8,33,34,37},(byte)0x3,(byte)1,0,this,
					orderID,orderid1,orderid2,orderid3);
	        minChart.setIsRdp(false);
		}
	}

	/**
	 * Receives engine results and branches on the runtime type of arg. A null arg is ignored.
	 */
	public void dispatch(int OrderID, Object arg) {
		if (arg!= null)
		{
			if (arg instanceof L2MinOrderData) {
				try {
					L2MinOrderData l2MinOrderData = (L2MinOrderData)arg;
					l2modT=l2MinOrderData;
					
					// Each minute response asks for the next update from index minPointsLen-1
					// under the same order ID. A packet of 241 points, for example, requests from
					// 240, which chains one follow-up per response.
					short indexT=(short) (l2MinOrderData.minPointsLen-1);
					QuoteDataEng.getInstance().updateAddL2MinOrderData(stockCode, stockMarketID, 
							indexT,
							l2MinOrderData.fieldIndexes  ,this,(short)OrderID);
					minChart.setL2MinData(l2MinOrderData);					
				} catch (Exception e) {
					e.printStackTrace();
				}
				m_Activity.closeWait();
			} else if (arg instanceof MinZipData) {
				MinZipData md = (MinZipData) arg;
				lastMinZipData = md;
				
				short indexT=(short) (md.minPointsLen-1);
				
				QuoteDataEng.getInstance().updateAddMinData(stockCode, stockMarketID, 
						indexT,
						md.fieldIndexes  ,this,(short)OrderID);
				m_CodeInfo = md.m_CodeInfo;

				// The title change is posted to initWebViewHandler, so the TextView is updated on
				// that handler's thread and not inside dispatch.
				Message ms = new Message();
				ms.obj = "updateTitle";
				initWebViewHandler.sendMessage(ms);
				
				if (minChart != null) {	
					// Uses the same test as requestData, so the RDP flag matches the kind of
					// subscription made.
					if(stockType==1 && 
							("399001".equals(stockCode)||"1A0001".equals(stockCode))){
						minChart.setIsRdp(true);
					}
					else{
						minChart.setIsRdp(false);
					}
					minChart.setData((MinZipData) arg, maxPrice, minPrice);
				}
				m_Activity.closeWait();
			} else if (arg instanceof PriceData) {
				PriceData pd = (PriceData) arg;
				lastPriceData = pd;
				// These bounds are only stored here. They take effect when the next MinZipData is
				// drawn.
				maxPrice = pd.stockInfo.m_nHigh;
				minPrice = pd.stockInfo.m_nLow;
				minfoAndPrice.setData(pd);
			} else if (arg instanceof  RelInfoData) {
				RelInfoData rinfoData = (RelInfoData) arg;
				
				// The cast to short matches how orderid3 was stored. Any other order ID carries
				// stock-info XML for the panel.
				if((short)OrderID == orderid3){
					InputStream baos = new ByteArrayInputStream(rinfoData.xmlData.getBytes());
					infosMine = minfoAndPrice.parserStructDOM(baos);
					int len = infosMine.size();
					// At least three entries are needed to form one triple. The array holds size/3
					// slots, so for example 7 entries give 2 slots and the extra one is ignored.
					if(len>2){
						int[] infoPoss = new int[infosMine.size()/3];
						for(int i=0; i<len/3; i++){
							String ss = infosMine.elementAt(i*3+2);
							// A 14-character timestamp gives hours at characters 8-9 and minutes
							// at 10-11. For "09" and "35" that is 9*60+35=575. A timestamp of any
							// other length, or one that fails to parse, leaves its slot at 0.
							if(ss.length()==14){
								try {
									int hour = Integer.parseInt(ss.substring(8,10));
									int minis = hour*60 + Integer.parseInt(ss.substring(10,12));
									infoPoss[i] = minis;
								} catch (Exception e) {
									
								}
							}
						}
						if(minChart != null){
							infoMines = infoPoss;
							minChart.setInfoMinePos(infoPoss);
						}
					}
					else{
						if(minChart != null){
							infoMines =null;
							minChart.setInfoMinePos(null);
						}
					}
				}
				else{
					rinfoDataT = rinfoData.xmlData;
					minfoAndPrice.setStockInfo(rinfoData.xmlData);
				}
				// Each related-info order is cancelled once it has been handled, so it is served
				// only once.
				QuoteDataEng.getInstance().cancelHttpOrder((short)OrderID);
			}
		}
	}
	/**
	 * Resets the cached responses. infosMine and l2modT are not changed.
	 */
	private void cleanData(){
		lastMinZipData = null;
		lastPriceData = null;
		rinfoDataT = null;	
		infoMines = null;
	}

	/**
	 * Cancels engine orders before the base pause runs.
	 */
	public void onPause() {
		QuoteDataEng.getInstance().flashAllCancel();
		super.onPause();
	}

	/**
	 * Sets the chart's added flag when some entry in AppInfo.myStocks matches both the code and
	 * the market ID. It then starts a thread that only posts "request", so requestData runs on the
	 * handler's thread after onResume returns.
	 */
	public void onResume() {
		super.onResume();
		
		minChart.setIfAdded(false);
		for(int i=0;i<AppInfo.myStocks.size();i++){
			Stock st = AppInfo.myStocks.elementAt(i);
			if(this.stockCode.equals(st.getStockCode()) && stockMarketID == st.getMarketID()){
				minChart.setIfAdded(true);
				break;
			}
		}
		RequestData rd = new RequestData();
		rd.start();
	}
	class RequestData extends Thread{
		public void run() {
			Message ms = new Message();
			ms.obj="request";
			initWebViewHandler.sendMessage(ms);
		}
	}
	/**
	 * A "request" is dropped when the page is not showing. "updateTitle" also copies the received
	 * name into stkName, which later toasts and bundles then use.
	 */
	private Handler initWebViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if ("request".equals(msg.obj)) {
				if(showing) requestData();
			}
			else if ("updateTitle".equals(msg.obj)) {
				TextView titleView = (TextView) m_Activity
						.findViewById(R.id.TitleText);
				String ss = m_CodeInfo.m_sName+" "+m_CodeInfo.m_sCode;
				stkName = m_CodeInfo.m_sName;
				titleView.setText(ss);
			}
		}
	};
	/**
	 * Hands the text to showErrorHandler rather than touching the UI directly.
	 */
	public void errorReport(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			m_Activity.closeWait();
			String info = msg.obj.toString();
			// The prefix "goto::error::" is 13 characters long, so substring(13) leaves only the
			// message. For example "goto::error::busy" shows "busy".
			if (info.startsWith("goto::error::")) {
				m_Activity.showAlertDialog(info.substring(13));
			} else if (info.startsWith("goto::html::")
					|| info.startsWith("goto::page::")) {
				// For html and page prefixes, the whole string including the prefix is passed as
				// the URL, and only while the page is showing.
				if(MinChartPage.this.showing){
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(m_Activity, GTLoginAuthActivity.class);
					m_Activity.startActivity(intent);
				}
			} else {
				m_Activity.showAlertDialog(info);
			}
		}
	};
	
	/**
	 * Builds a new dialog on each call. Id 0 lists the info-mine titles, every third element of
	 * infosMine, and a click calls OnAction with type 0. Id 1 lists minChart's indicator names and
	 * passes the choice to setZIndex. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		String[] strS = new String[infosMine.size()/3];
		for(int i=0;i<strS.length;i++){
			strS[i]=  infosMine.elementAt(i*3);
		}
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(m_Activity)
					.setTitle("信息地雷")
					.setItems(strS,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									OnAction(minChart, 0, i);
								}
							}).create();
			break;			
		case 1:
			String[] curStkTypeStr = minChart.getDialogStrs();
			dialog = new AlertDialog.Builder(m_Activity)
					.setTitle("指标选择")
					.setItems(curStkTypeStr,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									minChart.setZIndex(i);
								}
							}).create();
			break;
		}
		return dialog;
	}

	
	/**
	 * Type 0 turns a dialog position into the URL slot pos*3+1, so item 2 reads element 7, after a
	 * bounds check. Type 1 opens arg as a URL. Type 2 shows the indicator dialog. Type 3 adds
	 * m_stock to the self-selected stocks and shows a toast.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if(type==0) {
			int index = (((Integer)arg).intValue())*3+1;
			if(infosMine != null && index < infosMine.size()){
				AppView intent = new AppView();
				intent.OnChangeActivity(m_Activity, 1);
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "信息地雷");				
				mBundle.putString("url", infosMine.elementAt(index) + AppInfo.getKeyInfo("&"));
				intent.putExtras(mBundle);
				m_Activity.startActivity(intent);
			}
		}else if(type==1){	
			AppView intent = new AppView();
			intent.OnChangeActivity(m_Activity, 1);
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "个股资讯");				
			mBundle.putString("url", arg.toString() + AppInfo.getKeyInfo("&"));
			intent.putExtras(mBundle);
			m_Activity.startActivity(intent);
		}else if(type==2) {
			onCreateDialog(1).show();		
		}else if(type==3){	
			AppInfo.addMyStocks(m_stock);
			Toast.makeText(m_Activity, stkName+" "+stockCode+"添加到入自选股！", Toast.LENGTH_SHORT).show();
			m_layout.invalidate();
		}
	}
}
