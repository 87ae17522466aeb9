/*
 * Shows an intraday minute chart for one security, with a price and info panel, a bottom toolbar
 * and two popup menus that open other quote, research and trade screens. Data moves on a fixed
 * path: onResume starts a RequestData thread, which posts "request" to initWebViewHandler; that
 * handler calls requestData (and requestL2OrderData when the chart asks for it); QuoteDataEng then
 * calls dispatch once for each typed result. dispatch caches each result in a field and pushes it
 * to MinChart or MinInfoAndPrice. onConfigurationChanged rebuilds the layout and replays those
 * caches, so changeStock and onCreate must call cleanData to stop another stock's data being
 * replayed. Errors reported by the engine go through errorReport and showErrorHandler.
 */
package meldalix.quoteActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import dataStructure.L2MinOrderData;
import dataStructure.MinZipData;
import dataStructure.PriceData;
import dataStructure.RelInfoData;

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

//分时图
public class MinChartActivity extends GtActivity implements QuoteDataInterface,AppOper
{

	/**
	 * Last received minute, price and L2 data and stock info XML, kept only so
	 * onConfigurationChanged can redraw the new views without a new request; cleanData nulls them
	 * all.
	 */
	private MinZipData mdT = null;
	private PriceData pdT = null;
	private L2MinOrderData l2modT = null;
	private String rinfoDataT = null;
	/**
	 * Info-mine marker positions as minutes of the day (hour*60+minute), one per parsed triple,
	 * handed to the chart again after rotation.
	 */
	private int[] infoMines = null;

	/**
	 * Flat list parsed from the info-mine XML and read in triples: entry i's title is at i*3, its
	 * link at i*3+1, and a 14-character string whose characters 8–9 and 10–11 give the hour and
	 * minute at i*3+2.
	 */
	Vector<String> infosMine = new Vector<String>();

	/**
	 * Static handle to the live instance, set in onCreate and reset to null in onDestroy.
	 */
	public static MinChartActivity minInstans = null;
	
	String stockCode="002134";
	byte stockMarketID=2;
	/**
	 * Session high and low taken from PriceData and passed to mc.setData; requestData resets both
	 * to 0, so minute data that arrives before the next PriceData is drawn with 0 for both.
	 */
	long maxPrice = 0;
	long minPrice = 0;
	
	
	/**
	 * The "more" popup; initPopupMenu builds it with four blocks for market 6 and twelve entries
	 * for the other markets.
	 */
	private PopupWindow popup;

	GridView mGridView;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;

	
	/**
	 * L2 popup with five fixed entries, opened from toolbar position 2 when the market is not 6.
	 */
	private PopupWindow l2popup;

	GridView l2mGridView;
	private ViewFlipper l2mViewFlipper;
	private LinearLayout l2mLayout;

	
	GridView toolbarGrid;
	/**
	 * Toolbar used when stockMarketID is 6; an item's array index is the position handled by the
	 * market-6 branch of the toolbar click listener.
	 */
	String[] menu_toolbar_HKname_array = { "主页", "自选", "资讯", "交易", "更多"};
	int[] menu_toolbar_HKimage_array = {R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			 R.drawable.more
			};
	/**
	 * Blocks shown in the "more" popup for market 6, laid out in four columns.
	 */
	private final String[] hk_block_name_array = { "账户诊断", "理财中心", "综合选股", "K线" };
	private final int[] hk_block_image_array = {
			R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,
			R.drawable.zonghexuangu, R.drawable.kline};
	String[] menu_toolbar_name_array = { "加入自选", "K线", "L2", "研究", "更多"};
	int[] menu_toolbar_image_array = {R.drawable.jiaruzixuan,
			R.drawable.kline, R.drawable.level2, R.drawable.yanjiu,
			 R.drawable.more
			};
	
	
	/**
	 * Twelve "more" entries for the other markets; each array index is the case number in
	 * initPopupMenu's listener, and positions 5 and 11 are buy and sell.
	 */
	String[] menu_more_name_array = {"逐笔成交","成交统计","个股撤单", "十档报价","明细","买入","主页","自选","两股同列","信息地雷","个股资料","卖出"};
	int[] menu_more_image_array={R.drawable.zhubi,R.drawable.dakanpan, R.drawable.geguchedan,R.drawable.buysell10,R.drawable.trade_detail,R.drawable.buy,
			R.drawable.home,R.drawable.zixuan,R.drawable.two_stock_com,R.drawable.infomine,R.drawable.stockinfo,R.drawable.sell};
	
	
	
	
	
	MinChart mc;
	MinInfoAndPrice minfoAndPrice;
	CodeInfo m_CodeInfo;

	
	/**
	 * ID of the fourth order that requestData allocates; dispatch compares a RelInfoData's order
	 * ID with it to tell the info-mine XML from the stock info XML.
	 */
	short orderid3;
	String stkName="";
	byte stockType=2;

	/**
	 * Reads the stock from the intent extras: an empty or missing code becomes "000001", the
	 * market defaults to 1 and the type to 2. It then loads the layout for the current orientation
	 * and builds the views. No data is requested here, because the first request comes from
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Starting with isPause set makes the first onResume start a RequestData thread.
		isPause = true;

		Bundle bundle = getIntent().getExtras(); // 获取Bundle对象
		if (bundle != null)
		{
			stockCode = bundle.getString("stkCode");
			if(stockCode==null||stockCode.length()==0) {
				stockCode="000001";
			}
			stockMarketID = bundle.getByte("stkMarketID",(byte)1);
			stkName=bundle.getString("stkName");
			stockType = bundle.getByte("stkType",(byte)2);
		}

		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.minchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.minchart_layout);
		}

		minInstans = this;
		// Clears any cached data left in the fields before the views are built.
		cleanData();

		maxPrice = 0;
		minPrice = 0;

		initViews(temp);
		// On HVGA screens a message to reinitControlHandler asks for the controls to be resized
		// once the views exist.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		 // For markets 1 and 2 the index buttons are turned off unless the type is 2 or the code
		 // is one of the two listed codes; every other market turns them off. For example, market
		 // 2, type 1, code "600000" gives false.
		 mc.initIndex();
		 if(stockMarketID==1||stockMarketID==2) {
			 if(stockType!=2&&!"1A0001".equals(stockCode)&&!"399001".equals(stockCode)) {
				  mc.resetIndexButtonItem(false);
			 }
		 }else {
			 mc.resetIndexButtonItem(false);
		 }

	}

	/**
	 * Called again after each rotation because setContentView makes new views, so every
	 * findViewById result, listener and both popups must be made again. temp is the orientation
	 * the caller has just used to choose the layout.
	 */
	private void initViews(int temp)
	{
		backLogo=(ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		
		queryLogo=(ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		mc=(MinChart)findViewById(R.id.myminchart);
		mc.setStockType(stockType,stockMarketID);
		mc.setListener(this);
		
		minfoAndPrice=(MinInfoAndPrice)findViewById(R.id.myMinInfoAndPrice);
		minfoAndPrice.setListener(this);
		minfoAndPrice.setMarketId(stockMarketID);
		
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			minfoAndPrice.setScreenLandFlag(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			minfoAndPrice.setScreenLandFlag(false);
		}

		// Each call replaces the previous popup instances, so menus from an older layout are no
		// longer referenced.
		initL2PopupMenu();
		initPopupMenu();
		
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		// Market 6 gets the five-item toolbar from the HK arrays; every other market gets the
		// regular arrays, which also have five items.
		if(stockMarketID==6) {
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_HKname_array, menu_toolbar_HKimage_array));
		}else {
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		}
		
		// The listener reads stockMarketID when an item is clicked, not when it is installed, so
		// after changeStock its switch matches the adapter set there.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				//港股模式
				if(stockMarketID==6) {
					// Cases 1–3 start HomeViewActivity and then call OnAction on
					// HomeViewActivity.HomeInstance with a tab argument, so that static must
					// already be set when the item is tapped.
					switch(position) {
					case 0:
						Intent intent0=new Intent();
						intent0.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent0);
			       		MinChartActivity.this.finish();
						break;
					case 1:
						Intent intent1=new Intent();
						intent1.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent1);
			       		HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
			       		MinChartActivity.this.finish();
						break;
					case 2:
						Intent intent2=new Intent();
						intent2.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent2);
			       		HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
			       		MinChartActivity.this.finish();
						break;
					case 3:
						Intent intent3=new Intent();
						intent3.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent3);
			       		HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
			       		MinChartActivity.this.finish();
						break;
					case 4:
						if (popup != null) {						
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								// Gravity.BOTTOM with a y offset equal to the toolbar height
								// places the popup just above the toolbar, anchored to the chart
								// view's window.
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation((View) MinChartActivity.this.findViewById(R.id.myminchart), Gravity.BOTTOM, 0, pos);
							}
						}	
						break;
					}
				}else {		
					switch(position) {	
					case 0:
						Stock stk=new Stock();
						stk.setMarketID(stockMarketID);
						stk.setStockCode(stockCode);
						stk.setStockName(stkName);
						
						String ss=stkName+" "+stockCode;						
						// addMyStocks returning false means the stock is already in the list,
						// which only changes the toast text.
						if(AppInfo.addMyStocks(stk)) {
							ss=ss+"添加到入自选股！";
						}else {
							ss=ss+"是自选股，无需添加！";
						}
						Toast.makeText(MinChartActivity.this.getApplicationContext(),ss, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						AppView intent1=new AppView();
						Bundle mBundle1=new Bundle();
						mBundle1.putString("stkName", stkName);
						mBundle1.putString("stkCode", stockCode);
						mBundle1.putByte("stkMarketID", stockMarketID);
						mBundle1.putByte("stkType", stockType);
						intent1.putExtras(mBundle1);
						
						// AppView is an Intent here; the integer passed to OnChangeActivity
						// selects the target screen, and gotoChart uses the same pattern.
						intent1.OnChangeActivity(MinChartActivity.this,2);
						startActivity(intent1);
						MinChartActivity.this.finish();
						break;
					case 2:
						if (l2popup != null) {						
							if (l2popup.isShowing()) {
								l2popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								l2popup.showAtLocation((View) MinChartActivity.this.findViewById(R.id.myminchart), Gravity.BOTTOM, 0, pos);
							}
						}	
						break;
						
					case 3:
						// The research URL is the configured base plus the stock code plus the key
						// string that AppInfo.getKeyInfo builds with "&".
						String url=AppInfo.ADD_StockResearch+"&stockcode="+stockCode+AppInfo.getKeyInfo("&");
						AppView intent3=new AppView();
						Bundle mBundle3=new Bundle();
						mBundle3.putString("title", "个股研究");
						mBundle3.putString("url", url);
				    	intent3.putExtras(mBundle3);
				    	intent3.OnChangeActivity(MinChartActivity.this, 7);
				    	startActivity(intent3);
				    	MinChartActivity.this.finish();
						break;
					case 4:
						if (popup != null) {						
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation((View) MinChartActivity.this.findViewById(R.id.myminchart), Gravity.BOTTOM, 0, pos);
							}
						}	
						break;
					}
				}			
			}
		});
		
		titleView=(TextView)findViewById(R.id.TitleText);
		titleView.setText(stkName+" "+stockCode);
	}
	
	/**
	 * Switches the shown stock without recreating the activity. It updates the fields, title,
	 * chart type, toolbar, popup and index buttons, then clears the caches. It makes no request
	 * itself.
	 */
	public void changeStock(String code,String name,byte market,byte type) {
		 mc.initIndex();
		 stockCode=code;
		 stkName=name;
		 stockMarketID=market;
		 stockType=type;
		 titleView.setText(stkName+" "+stockCode);
		 mc.setStockType(stockType,market);
		 
		 // initPopupMenu runs after stockMarketID is updated because it reads the market to choose
		 // the column count and entries.
		 if(stockMarketID==6) {
			 toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_HKname_array, menu_toolbar_HKimage_array));
			 initPopupMenu();
		 }else {		
			 initPopupMenu();
			 toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		 }
		 // Unlike onCreate, the eligible case passes true explicitly, because a previous stock may
		 // have turned the index buttons off.
		 if(stockMarketID==1||stockMarketID==2) {
			 if(stockType!=2&&!"1A0001".equals(stockCode)&&!"399001".equals(stockCode)) {
				  mc.resetIndexButtonItem(false);
			 }else {
				 mc.resetIndexButtonItem(true);
			 }		 
		 }else {
			 mc.resetIndexButtonItem(false);
		 }
		 
		 //清空缓存的数据
		   cleanData();
	}
	
	/**
	 * Cancels every outstanding engine order first so callbacks for an earlier stock stop, then
	 * allocates four order IDs and sends them all in a single addUniMin call. Only orderid3 is
	 * kept, for dispatch.
	 */
	private void requestData()
	{
		//先取消再取
		QuoteDataEng.getInstance().flashAllCancel();

		showWaiting();

		maxPrice = 0;
		minPrice = 0;

		short orderID = QuoteDataEng.getInstance().getOrderID();
		short orderid1 = QuoteDataEng.getInstance().getOrderID();
		short orderid2 = QuoteDataEng.getInstance().getOrderID();
		orderid3= QuoteDataEng.getInstance().getOrderID();

		// Type 1 with one of the two listed codes counts as RDP: its field list gains index 7 and
		// the chart is put in RDP mode. Market 7 instead adds 701 to the second field list.
		if (stockType==1&&("399001".equals(stockCode)||"1A0001".equals(stockCode))) {
			byte fieldIndexsRdp[] = { 1, 4, 2, 3, 5, 6, 7 };
			QuoteDataEng.getInstance().addUniMin( stockCode,stockMarketID,(short) -1, fieldIndexsRdp, new short[] { 0, 4, 5, 6, 7, 8, 33, 34, 37 }, (byte)3, (byte)1, 0, this, orderID, orderid1, orderid2, orderid3);
			mc.setIsRdp(true);
		}else if(stockMarketID == 7)
		{
			byte fieldIndexs[] = { 1, 4, 2, 3, 5, 6 };
			QuoteDataEng.getInstance().addUniMin( stockCode,stockMarketID,(short) -1, fieldIndexs, new short[] { 0, 4, 5, 6, 7, 8, 33, 34, 37, 701 }, (byte)3, (byte)1, 0, this, orderID, orderid1, orderid2, orderid3);
			mc.setIsRdp(false);
		}else
	    {
			byte fieldIndexs[] = { 1, 4, 2, 3, 5, 6 };
			QuoteDataEng.getInstance().addUniMin( stockCode,stockMarketID,(short) -1, fieldIndexs, new short[] { 0, 4, 5, 6, 7, 8, 33, 34, 37 }, (byte)3, (byte)1, 0, this, orderID, orderid1, orderid2, orderid3);
			mc.setIsRdp(false);
	    }
	}
	
	/**
	 * Closes any wait dialog still showing before opening a new one, so the dialog field is not
	 * overwritten while an older dialog stays on screen.
	 */
	private void requestL2OrderData()
	{
		closeWait();
		showWaiting();

		short orderID = QuoteDataEng.getInstance().getOrderID();
		byte fieldIndexs[] = { 114, 115, 112, 117,113 };
		QuoteDataEng.getInstance().addL2MinOrder(stockCode,stockMarketID,(short) -1, fieldIndexs, this, orderID);
	}

	/**
	 * Entry point for every QuoteDataEng result; the runtime type of value picks the branch.
	 * Minute and L2 results each send a follow-up update request with the same order ID, starting
	 * from their last point.
	 */
	public  void dispatch(int OrderID,Object value)
	{
		if (value != null) {
			if (value instanceof L2MinOrderData) {
				try {
					L2MinOrderData l2MinOrderData = (L2MinOrderData) value;
					l2modT = l2MinOrderData;
					// The update starts at the last point received; for example, 241 points gives
					// index 240. The first request passed -1 instead.
					short indexT = (short) (l2MinOrderData.minPointsLen - 1);
					QuoteDataEng.getInstance().updateAddL2MinOrderData(stockCode,stockMarketID,indexT,l2MinOrderData.fieldIndexes,this,(short) OrderID);
					mc.setL2MinData(l2MinOrderData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				closeWait();
			} else if (value instanceof MinZipData) {
				MinZipData md = (MinZipData) value;

				mdT = md;
				short indexT = (short) (md.minPointsLen - 1);

				QuoteDataEng.getInstance().updateAddMinData(stockCode,stockMarketID,indexT,md.fieldIndexes,this,(short) OrderID);
				
				// The code info is kept for the "updateTitle" handler message, which rewrites the
				// title and stkName from it.
				m_CodeInfo=md.m_CodeInfo;

				Message ms = new Message();
				ms.obj = "updateTitle";
				initWebViewHandler.sendMessage(ms);

				if (mc != null) {
					
					// RDP mode is worked out again from the current stock, since changeStock may
					// have changed the code or type after the request went out.
					if (stockType==1&&("399001".equals(stockCode)||"1A0001".equals(stockCode))) {
						mc.setIsRdp(true);
					}else {
						mc.setIsRdp(false);
					}
					mc.setData(((MinZipData) value), maxPrice, minPrice);
				}

				closeWait();

			} else if (value instanceof PriceData) {
				PriceData pd = (PriceData) value;
				pdT = pd;
				// Only stores the high and low; the chart picks them up the next time setData is
				// called, either in the minute branch or on rotation.
				maxPrice = pd.stockInfo.m_nHigh;
				minPrice = pd.stockInfo.m_nLow;
				
				minfoAndPrice.setData(pd);

			} else if (value instanceof RelInfoData) {
				RelInfoData rinfoData = (RelInfoData) value;
				// The info-mine reply is the one whose order ID matches orderid3; any other
				// RelInfoData is treated as stock info XML for the panel.
				if((short)OrderID==orderid3) {
					InputStream baos = new ByteArrayInputStream(rinfoData.xmlData.getBytes());
					infosMine=minfoAndPrice.parserStructDOM(baos);
					int len=infosMine.size();
					// len > 2 means at least one complete triple exists. The array holds size/3
					// entries, so with 7 elements there are 2 entries and the seventh element is
					// ignored.
					if(len>2) {
						int[] infoPoss=new int[infosMine.size()/3];
						for(int i=0; i<len/3; i++) {
							   String ss=infosMine.elementAt(i*3+2);
							   // A string that is not 14 characters long, or whose digits fail to
							   // parse, leaves that entry at 0. Example: characters "09" and "35"
							   // give 9*60+35 = 575.
							   if(ss.length()==14) {
							      try {
							    	  int hour=Integer.parseInt(ss.substring(8, 10));
								      int minis=hour*60+Integer.parseInt(ss.substring(10, 12));
								      infoPoss[i]=minis;
							      }catch(Exception ee) {}
							   }
						}
						
						if (mc != null) {
							infoMines = infoPoss;
							mc.setInfoMinePos(infoPoss);
						}
						
					}else {
						if (mc != null) {
							infoMines = null;
							mc.setInfoMinePos(null);
						}
					}
					
				}else {
					rinfoDataT = rinfoData.xmlData;
					minfoAndPrice.setStockInfo(rinfoData.xmlData);
				}
				// Each RelInfoData is a one-shot HTTP order, so it is cancelled once handled.
				QuoteDataEng.getInstance().cancelHttpOrder((short) OrderID);
			}
		}
	}
	
	/*-------------------------------------------------------
	 * 错误报告
	 * ------------------------------------------------------*/
	public void errorReport(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * Handles two message kinds. "request" starts the requests only while the activity is shown
	 * and no L2 notice is pending. "updateTitle" copies the name from m_CodeInfo into stkName and
	 * the title.
	 */
	private Handler initWebViewHandler = new Handler()
	{
		@Override  
        public void handleMessage(Message msg) 
		{
           //更新显示
			if("request".equals(msg.obj)) {
				if (isShow && !L2noticeFlag) {
					requestData();
					if (mc.isRequestL2Data()) {
						requestL2OrderData();
					}

				}
			}else if("updateTitle".equals(msg.obj)) {
				String ss=m_CodeInfo.m_sName+" "+m_CodeInfo.m_sCode;
				// stkName now holds the name from the server, which later bundles and favourites
				// use.
				stkName=m_CodeInfo.m_sName;
				titleView.setText(ss);
			}
        }
	};

	/**
	 * Any error closes the wait dialog first. A "goto::error::" message (13 characters) shows the
	 * text after the prefix. "goto::html::" and "goto::page::" open GTLoginAuthActivity with the
	 * whole string as the url. Anything else is shown as is.
	 */
	private Handler showErrorHandler = new Handler() 
	{
		@Override  
        public void handleMessage(Message msg) 
		{
			closeWait();
			String info = msg.obj.toString();
			
			if (info.startsWith("goto::error::")) {
				showAlertDialog(info.substring(13));
			} else if (info.startsWith("goto::html::") || info.startsWith("goto::page::")) {
				if (isShow && !L2noticeFlag) {
					// Setting L2noticeFlag stops repeated errors from opening the screen twice; it
					// also blocks new requests until onResume clears the flag.
					L2noticeFlag = true;

					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(MinChartActivity.this, GTLoginAuthActivity.class);
					MinChartActivity.this.startActivity(intent);
				}

			} else {
				showAlertDialog(info);
			}
		}
	};
	
	/**
	 * Clears the static handle and the chart's data before the base teardown.
	 */
	protected void onDestroy()
	{
		minInstans = null;
		mc.clearData();
		
		super.onDestroy();
	}
	
	/**
	 * Listener callback from the chart, the panel and the info-mine dialog. Type 0 carries an
	 * entry index whose link is at index*3+1, so which=2 opens element 7; an index outside the
	 * list is ignored. Type 1 carries a URL, and type 100 requests L2 order data.
	 */
	@Override 
	public void OnAction(BaseControl self, int type, Object value) 
	{
		if(type==0) {
			int index=((Integer)value).intValue()*3+1;
			if(infosMine!=null&&index<infosMine.size())
			{
				AppView intent = new AppView();
				intent.OnChangeActivity(this,1);
	    	    
				Bundle mBundle=new Bundle();
				mBundle.putString("title", "信息地雷");
				mBundle.putString("url", infosMine.elementAt(index)+AppInfo.getKeyInfo("&"));
				intent.putExtras(mBundle);

				startActivity(intent);
			}
		}else if(type==1) {
			AppView intent = new AppView();
			intent.OnChangeActivity(this,1);
    	    
			Bundle mBundle=new Bundle();
			mBundle.putString("title", "个股资讯");
			mBundle.putString("url",value.toString()+AppInfo.getKeyInfo("&"));
			intent.putExtras(mBundle);

			startActivity(intent);
		}else if(type==100) {
			requestL2OrderData();
		}	
	}
	
	/**
	 * The thread only posts "request"; the handler was created with the activity on the main
	 * thread, so requestData runs there, not on this thread.
	 */
	class RequestData extends Thread 
	{

		public void run()
		{

			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}

	}

	/**
	 * Builds the "more" menu as a grid inside a LinearLayout inside a ViewFlipper inside a
	 * PopupWindow, replacing any earlier popup. Column count and entries follow stockMarketID at
	 * build time, which is why changeStock calls it again.
	 */
	private void initPopupMenu() 
	{
		mViewFlipper=new ViewFlipper(this);
		mLayout = new LinearLayout(this);
	    mLayout.setOrientation(LinearLayout.VERTICAL);
	    
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		
		if(stockMarketID==6) {
			mGridView.setNumColumns(4);
		}else {
			mGridView.setNumColumns(6);
		}

		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(5);
		mGridView.setHorizontalSpacing(5);
		mGridView.setGravity(Gravity.CENTER);
				
		if(stockMarketID==6) {
			mGridView.setAdapter(getMenuAdapter(hk_block_name_array, hk_block_image_array));
		}else {
			mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
		}
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				 //港股模式
				if(stockMarketID==6) {
					switch(position) {
					case 0:
						Intent intent0=new Intent();
						intent0.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent0);
			       		HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
			       		popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 1:
						Intent intent1=new Intent();
						intent1.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent1);
			       		HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
			       		popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 2:
						Intent intent2=new Intent();
						intent2.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent2);			
			       		HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
			       		popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 3:
						gotoChart(2);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					}
				}else {
					// Positions match menu_more_name_array. Most entries open another screen
					// through gotoChart, dismiss the popup and finish this activity.
					switch (position) {
					case 0:
						gotoChart(5);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 1:
						gotoChart(6);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 2:
						gotoChart(9);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 3:
						gotoChart(3);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 4:
						gotoChart(4);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 5:
					// Buy (5) and sell (11) share one path; the position becomes index 0 or 1.
					// Types 1 and 9 are refused. Logged-in users go to the trade screen with the
					// stored credentials, others go to trade login, and this activity stays open.
					case 11:
						popup.dismiss();
						if((stockType==1||stockType==9)) {
							showAlertDialog("此品种不能买卖");
						}else {
							if (AppInfo.hasLogin){
				     			Intent intent=new Intent();
				     			Bundle mBundle=new Bundle();
				     			mBundle.putInt("buysellIndex",  (position==5)?0:1);
				     			mBundle.putString("stockCode", stockCode);
				     			mBundle.putInt("userType", TradeHomeActivity.userType);
				     			mBundle.putString("userName", TradeHomeActivity.userName);
				     			mBundle.putString("password", TradeHomeActivity.password);
				     			
				     			intent.putExtras(mBundle);
				     			intent.setClass(MinChartActivity.this,TradeBuySellActivity.class);

								startActivity(intent);
				     		}else {
				     			Intent intent=new Intent();
				     			Bundle mBundle=new Bundle();
				     			mBundle.putString("stockCode", stockCode);
				     			mBundle.putInt("tradeType",  (position==5)?0:1);
				     			intent.putExtras(mBundle);
				     			intent.setClass(MinChartActivity.this,TradeLoginActivity.class);

								startActivity(intent);
				     		}	
						}
						break;
					case 6:
						gotoChart(8);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 7:
						Intent intent1=new Intent();
						intent1.setClass(MinChartActivity.this, HomeViewActivity.class);
			       		startActivity(intent1);
			       		HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
			       		popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 8:
						// The comparison screen reads the current stock from the static
						// AppInfo.current_stk, so it is filled before the intent is sent.
						AppInfo.current_stk=new CodeInfo();
						AppInfo.current_stk.m_sName=stkName;
						AppInfo.current_stk.m_sCode=stockCode;
						AppInfo.current_stk.m_bMarket=stockMarketID;
						AppInfo.current_stk.m_bType=stockType;
						
			     		Intent intent=new Intent();
			     		
			     		Bundle mBundle=new Bundle();
						mBundle.putBoolean("twoStockCompFlag", true);
						intent.putExtras(mBundle);
						
			     		intent.setClass(MinChartActivity.this, StockLookUpActivity.class);
						startActivity(intent);
						popup.dismiss();
			       		MinChartActivity.this.finish();
						break;
					case 9:
						if(infosMine==null||infosMine.size()==0) {
							showAlertDialog("此品种暂无信息地雷！");
						}else {
							// removeDialog drops Android's cached managed dialog, so
							// onCreateDialog rebuilds the list from the current infosMine.
							removeDialog(0);
							showDialog(0);
						}
						popup.dismiss();
						break;
					case 10:
						popup.dismiss();
				
						String url=AppInfo.ADD_StockInfoF10+"&code="+stockCode+AppInfo.getKeyInfo("&");
						AppView intent3=new AppView();
						Bundle mBundle3=new Bundle();
						mBundle3.putString("title", "个股资料");
						mBundle3.putString("url", url);
				    	intent3.putExtras(mBundle3);
				    	intent3.OnChangeActivity(MinChartActivity.this, 7);
				    	startActivity(intent3);
				    	MinChartActivity.this.finish();
						break;		
					// Positions with no action only close the popup.
					default:
						popup.dismiss();
					}
				}				
			}
		});
		
		mLayout.addView(mGridView);
		
		mViewFlipper.addView(mLayout);
		// The flipper holds a single child, so the interval never changes what is shown.
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// A focusable popup receives key input, so Back closes it before it reaches the activity.
		popup.setFocusable(true);
		popup.update();
	}
	
	
	/**
	 * Builds the L2 menu with five fixed entries. Positions 0, 1, 3 and 4 open AppView screens 5,
	 * 6, 3 and 4, and position 2 uses gotoChart(9). Each one dismisses the popup and finishes this
	 * activity.
	 */
	private void initL2PopupMenu() 
	{
		l2mViewFlipper=new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
	    
		l2mGridView = new GridView(this);
	    l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    l2mGridView.setSelector(R.drawable.toolbar_menu_item);
	    
	    l2mGridView.setNumColumns(5);
	    
	    l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	    l2mGridView.setVerticalSpacing(10);
	    l2mGridView.setHorizontalSpacing(10);
	    l2mGridView.setPadding(10,10,10,10);
	    l2mGridView.setGravity(Gravity.CENTER);
	    l2mGridView.setAdapter(getMenuAdapter(
				new String[] { "逐笔成交", "成交统计", "个股撤单", "十档报价","L2明细" },
				new int[] { R.drawable.zhubi,
						R.drawable.dakanpan, R.drawable.geguchedan,
						R.drawable.buysell10, R.drawable.trade_detail}));

	    l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		    {
		    	if(position==0) {
		    		AppView intent1=new AppView();
		    		Bundle mBundle1=new Bundle();
		    		mBundle1.putString("stkName", stkName);
				    mBundle1.putString("stkCode", stockCode);
				    mBundle1.putByte("stkMarketID", stockMarketID);
				    mBundle1.putByte("stkType", stockType);
				    intent1.putExtras(mBundle1);
				    
				    intent1.OnChangeActivity(MinChartActivity.this,5);
					startActivity(intent1);
					l2popup.dismiss();
					MinChartActivity.this.finish();
		    	}
		    	
		    	if(position==1) {
		    		AppView intent1=new AppView();
		    		Bundle mBundle1=new Bundle();
		    		mBundle1.putString("stkName", stkName);
				    mBundle1.putString("stkCode", stockCode);
				    mBundle1.putByte("stkMarketID", stockMarketID);
				    mBundle1.putByte("stkType", stockType);
				    intent1.putExtras(mBundle1);
				    
				    intent1.OnChangeActivity(MinChartActivity.this,6);
					startActivity(intent1);
					l2popup.dismiss();
					MinChartActivity.this.finish();
		    	}
		    	
		    	if(position==2) {
		    		gotoChart(9);
					l2popup.dismiss();
					MinChartActivity.this.finish();
		    	}
		    	
		    	if(position==3) {
		    		AppView intent1=new AppView();
		    		Bundle mBundle1=new Bundle();
		    		mBundle1.putString("stkName", stkName);
				    mBundle1.putString("stkCode", stockCode);
				    mBundle1.putByte("stkMarketID", stockMarketID);
				    mBundle1.putByte("stkType", stockType);
				    intent1.putExtras(mBundle1);
				    
				    intent1.OnChangeActivity(MinChartActivity.this,3);
					startActivity(intent1);
					l2popup.dismiss();
					MinChartActivity.this.finish();
		    	}
		    	
		    	if(position==4) {
		    		AppView intent1=new AppView();
		    		Bundle mBundle1=new Bundle();
		    		mBundle1.putString("stkName", stkName);
				    mBundle1.putString("stkCode", stockCode);
				    mBundle1.putByte("stkMarketID", stockMarketID);
				    mBundle1.putByte("stkType", stockType);
				    intent1.putExtras(mBundle1);
				    
				    intent1.OnChangeActivity(MinChartActivity.this,4);
					startActivity(intent1);
					l2popup.dismiss();
					MinChartActivity.this.finish();
		    	}
		    }
		});
	    
		l2mLayout.addView(l2mGridView);
		
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);

		l2popup = new PopupWindow(l2mViewFlipper,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update();
	}
	
	/**
	 * Passes the current stock to the AppView screen chosen by chartIndex; it does not finish this
	 * activity, so callers do that themselves.
	 */
	private void gotoChart(int chartIndex) {
    	AppView intent = new AppView();
	    Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
	    intent.OnChangeActivity(MinChartActivity.this,chartIndex);
     	startActivity(intent);
    }
	
	/**
	 * Clearing isShow makes a "request" message that arrives later do nothing; setting isPause
	 * makes the next onResume request again.
	 */
	protected void onPause()
	{
		super.onPause();
		isShow = false;
		isPause = true;
	}

	/**
	 * Clears L2noticeFlag so a later L2 notice can open its screen again. A request is started
	 * only when coming back from a pause, or on the first resume after onCreate.
	 */
	protected void onResume()
	{
		isShow = true;

		if (L2noticeFlag) 
		{
			L2noticeFlag = false;
		}

		if (isPause) {
			isPause = false;
			(new RequestData()).start();
		}
		super.onResume();
	}
	
	public void showWaiting()
	{
		// The dialog is indeterminate and cancelable and is kept in the base class field that
		// closeWait uses.
		dialog = ProgressDialog.show(this,"", "正在请求数据...",true,true);
	}
	
	
	/**
	 * Only HVGA screens are changed: the title height becomes 30, and the panel becomes 120 wide
	 * in landscape or 120 high in portrait, then its large price height is set to 40.
	 */
	@Override
	protected void reinitControlsSize() {
		boolean HVGAFlag = false;
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			HVGAFlag = true;
		}
		if (HVGAFlag) {
			LinearLayout lyTitle = (LinearLayout) this.findViewById(R.id.MyTitleLayout);
			ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
			lp_lyTitle.height = 30;
			lyTitle.setLayoutParams(lp_lyTitle);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ViewGroup.LayoutParams lp_lyInfoAndPrice = minfoAndPrice.getLayoutParams();
				lp_lyInfoAndPrice.width = 120;
				minfoAndPrice.setLayoutParams(lp_lyInfoAndPrice);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				LinearLayout ly_PriceAndInfo = (LinearLayout) findViewById(R.id.myminHorizontalLayout);
				ViewGroup.LayoutParams lp_ly_PriceAndInfo = ly_PriceAndInfo.getLayoutParams();
				lp_ly_PriceAndInfo.height = 120;
				ly_PriceAndInfo.setLayoutParams(lp_ly_PriceAndInfo);
			}
			if(minfoAndPrice!=null){
				minfoAndPrice.setPriceBigHeight(40);
			}
		}
	}

	/**
	 * Only id 0, the info-mine list, is supported; other ids return null. The list builds its
	 * titles from infosMine at each creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		
		// The dialog is built from infosMine as it is each time the menu opens it; the entry
		// count is size/3 and entry i's title is at i*3.
		String[] strS=new String[infosMine.size()/3];
		for(int i=0; i<strS.length; i++){
			strS[i]=infosMine.elementAt(i*3);		
		}
		
		switch (id) {
		case 0:		
			dialog = new AlertDialog.Builder(this)
					.setTitle("信息地雷")
					.setItems(strS,new DialogInterface.OnClickListener(){
						// The chosen row index goes back through OnAction type 0, which opens that
						// entry's link.
						public void onClick(DialogInterface dialog,int which){
							OnAction(mc, 0, which);
						}
					}).create();
				break;
		default:
			dialog = null;
		}
		
		return dialog;
	}

	   /*-----------------------------------------------------------------------------------------------------------
     *当屏幕方向改变的时候
     --------------------------------------------------------------------------------------------------------------*/
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
       super.onConfigurationChanged(newConfig);

       // The index type is saved first because initViews replaces mc with the new layout's chart.
       int tempMinIndex = mc.getIndexType();

	   int temp = this.getResources().getConfiguration().orientation;
       if (temp == Configuration.ORIENTATION_LANDSCAPE) 
       {
          setContentView(R.layout.minchart_layout_land);
       } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
       {
          setContentView(R.layout.minchart_layout);
       }
	   
	   // The new views and both popups are built before the cached data is replayed into them.
	   initViews(temp);
	   Message ms=new Message();
	   reinitControlHandler.sendMessage(ms);
	   
	   mc.setIndexType(tempMinIndex);		  
       if(mdT != null)
       {
    	   mc.setData(mdT, maxPrice, minPrice);
       }
       
       if(l2modT != null)
       {
    	   mc.setL2MinData(l2modT);
       }

       if(pdT != null)
       {
    	   minfoAndPrice.setData(pdT);
       }

       if(rinfoDataT != null && rinfoDataT.length()>0)
       {
    	   minfoAndPrice.setStockInfo(rinfoDataT);
       }
       
       // Passes the cached marker positions even when they are null, so the new chart shows no
       // markers when no info-mine data exists.
       mc.setInfoMinePos(infoMines);

	}

	/**
	 * Resets every rotation cache; it is called in onCreate and at the end of changeStock.
	 */
	private void cleanData()
	{
		mdT = null;
		pdT = null;
		rinfoDataT = null;
		infoMines = null;
		l2modT = null;
	}

}
