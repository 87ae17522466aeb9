/*
 * Shows a candlestick chart for one stock given in the intent extras, loads its data from the
 * QuoteDataEng singleton and sends the user on to related quote, trade and web pages. The first
 * onResume starts a RequestData thread that posts to initWebViewHandler, which calls requestData.
 * Replies come back through dispatch or errorReport and reach the KLine view either directly or
 * through Handlers. Each K-line or L2 reply also registers a follow-up request keyed on the date
 * of the newest point. The toolbar, the more popup and the L2 popup pick their items and click
 * routes by stockMarketID, and orientation changes resize the chart and rebuild any open history
 * popup.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import dataStructure.KData;
import dataStructure.L2KLineOrder;
import dataStructure.L2KLineTranc;
import dataStructure.MinZipData;

import meldalix.control.KLine;
import meldalix.control.MinChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

/**
 * The activity is both the listener passed to every QuoteDataEng request (dispatch, errorReport)
 * and the KLine control's action target (OnAction), so network replies and chart actions all come
 * back through this one object.
 */
public class KLineActivity extends GtActivity implements QuoteDataInterface,  AppOper {
	
	//关于K线Control画图变量
	KLine kLine;
	/**
	 * onCreate sets this to 0x21 only when extras are present, and the period dialog replaces it
	 * with a value from 0x21 to 0x28. Every data and L2 request sends the current value.
	 */
	byte kLineType;//当前请求的K线类型
	private ViewFlipper mViewFlipper;//更多菜单容器
	private LinearLayout mLayout;//更多菜单布局
	GridView mGridView;//更多内容栏gridview
	private PopupWindow popup;//更多内容栏——悬浮窗口	
	private ViewFlipper l2mViewFlipper;//L2菜单容器
	private LinearLayout l2mLayout;//L2菜单布局
	GridView l2mGridView;//L2内容栏gridview	
	private PopupWindow l2popup;//L2内容栏——悬浮窗口	
	
	//历史分时
	private MinZipData m_hisData;//分时图数据
	/**
	 * initHistoryMinWindow rebuilds this on every history reply, so it stays null until the first
	 * one arrives. The m_hisData above keeps that reply so onConfigurationChanged can rebuild the
	 * popup at a new size without requesting again.
	 */
	private PopupWindow historyMinpopup;//历史分时悬浮框
	private ViewFlipper historyMinmViewFlipper;//历史分时悬浮框容器
	private LinearLayout historyMinmLayout;//历史分时布局
	private MinChart historyMc;//历史分时明细

	/**
	 * This value is used only when the activity starts without extras. onCreate replaces it with
	 * the extra, or with "000001" if that extra is null or empty.
	 */
	String stockCode = "600000";//股票代码
	/**
	 * The value drives the menu layouts: 6 selects the alternate toolbar and more popup, and only
	 * markets 1 and 2 can keep the chart's index buttons.
	 */
	byte stockMarketID = 1;//股票市场ID，6为港股
	String stkName = "";//股票名称
	byte stockType = 2;	//股票类型
	Vector<Short> orderList = new Vector<Short>();	
		
	CodeInfo m_CodeInfo; 
	GridView toolbarGrid;
	
	String xmlData;
	/**
	 * In the click switch for markets other than 6, toolbar positions 0 to 4 follow the order of
	 * this array.
	 */
	String[] menu_toolbar_name_array = { "加入自选", "分时", "L2", "研究", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan, R.drawable.fenshi, R.drawable.level2, R.drawable.yanjiu, R.drawable.more };
	String[] menu_more_name_array = { "逐笔成交", "成交统计", "个股撤单", "明细", "买入", "主页", "十档报价", "两股同列", "个股资料", "卖出" };
	int[] menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan, R.drawable.trade_detail, R.drawable.buy,
			R.drawable.home, R.drawable.buysell10, R.drawable.two_stock_com, R.drawable.stockinfo, R.drawable.sell };
	//港股菜单项
	String[] menu_toolbar_HKname_array = {"主页", "自选", "资讯", "交易", "更多" }; 
	/**
	 * This array is paired by index with menu_toolbar_HKname_array, and the market-6 toolbar
	 * switch handles positions 0 to 4 in that order.
	 */
	int[] menu_toolbar_HKimage_array = {R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more  };
	/**
	 * Only the market-6 more popup shows these items, in four columns. Position 3 opens chart page
	 * 0.
	 */
	private final String[] hk_block_name_array = {"账户诊断","理财中心","综合选股","分时"};
	private final int[] hk_block_image_array = {R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,R.drawable.zonghexuangu,R.drawable.fenshi};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This marks that a full request is owed. onResume consumes the flag, so the first data
		// load happens on resume and not here.
		isPause = true;
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the field defaults stay in use, and this method leaves kLineType
		// unassigned.
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");
			if (stockCode == null || stockCode.length() == 0)
				stockCode = "000001";
			stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte) 2);
			kLineType = 0x21;// 默认为日线图
		}

		this.setContentView(R.layout.kline_layout);
		// On HVGA screens an empty message is posted to the inherited reinitControlHandler. Its
		// handling therefore runs after onCreate returns, not inline.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		Window win = getWindow();
		// Only the width is read here; this method does not set activityHei.
		// onConfigurationChanged rereads both sides on a real orientation change.
		activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
		kLine = (KLine) findViewById(R.id.mykline);
		kLine.setListener(this);
		kLine.setCycleStr(cycleStrs[0]);

		// Index buttons are reset for every market other than 1 and 2. Within those two markets
		// they are kept only for stockType 2 or for the codes "1A0001" and "399001". For example,
		// market 1, type 1, code "600000" resets them.
		if(stockMarketID != 0x01 && stockMarketID != 0x02){
			kLine.resetIndexButtonItem();
		}
		else {
			if(stockType != 0x02 && !"1A0001".equals(stockCode) && !"399001".equals(stockCode)) {
				kLine.resetIndexButtonItem();
			}
		}
		
		boolean HVGAFlag = false;
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
			HVGAFlag = true;
		// The starting orientation goes into lastLand so onConfigurationChanged can skip callbacks
		// that do not change orientation. On HVGA the scale width is also reset for the current
		// orientation.
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			kLine.setScreenLandFlag(true);
			if (HVGAFlag)
				kLine.resetScalesWid(true);
			lastLand = temp;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lastLand = temp;
			if (HVGAFlag)
				kLine.resetScalesWid(false);
			kLine.setScreenLandFlag(false);
		}

		// Both popups are built before the toolbar listener is attached, because its more and L2
		// items show them.
		initPopupMenu();
		initL2PopupMenu();

		// Five columns fit the five entries of either toolbar array in one row.
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		//港股工具条菜单特殊处理
		if (stockMarketID == 0x06) {
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_HKname_array, menu_toolbar_HKimage_array));
		} else {
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		}

		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//港股工具条菜单特殊处理
				if (stockMarketID == 0x06) {
					//港股菜单与普通菜单项顺序不一样，所以这里要特殊处理
					switch (position) {
					//港股菜单为主页、自选、资讯、交易、更多
					case 0:
						// Positions 0 to 3 open HomeViewActivity and finish this activity.
						// Positions 1 to 3 also call OnAction on the static
						// HomeViewActivity.HomeInstance with a code that differs per item, so that
						// instance must already exist when the item is clicked.
						Intent intent001 = new Intent();
						intent001.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent001);
						finish();
						break;
					case 1:
						Intent intent002 = new Intent();
						intent002.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent002);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0x02);
						finish();
						break;
					case 2:
						Intent intent003 = new Intent();
						intent003.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent003);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0x00);
						finish();
						break;
					case 3:
						Intent intent004 = new Intent();
						intent004.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent004);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0x01);
						finish();
						break;
					case 4:
						// Each click toggles the popup. The y offset equals the toolbar height so
						// the popup sits on top of the toolbar instead of covering it; for
						// example, a 60 px toolbar puts the popup's bottom edge 60 px above the
						// screen bottom.
						if (popup != null) {
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation((View) findViewById(R.id.mykline), Gravity.BOTTOM, 0, pos );
						   }
						}
						break;
					default:
						break;
						
					}
			
				}
				else {
					// For markets other than 6 the positions are: watch list, minute chart, L2
					// popup, research page and more popup.
					switch (position) {
					case 0:
						Stock stk = new Stock();
						stk.setMarketID(stockMarketID);
						stk.setStockCode(stockCode);
						stk.setStockName(stkName);
						String ss = stkName + " " + stockCode;
						// The toast text depends on the boolean that addMyStocks returns. No
						// screen change follows.
						if (AppInfo.addMyStocks(stk)) {
							ss += "添加到入自选股！";
						} else {
							ss += "是自选股，无需添加！";
						}
						Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
						break;
					case 1: // 分时
							//调用分时类型的activity
						AppView intent = new AppView();
						// This uses the same extras and page 0 as gotoChart(0), followed by
						// finish.
						Bundle mBundle = new Bundle();
						mBundle.putString("stkName", stkName);
						mBundle.putString("stkCode", stockCode);
						mBundle.putByte("stkMarketID", stockMarketID);
						mBundle.putByte("stkType", stockType);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(KLineActivity.this,0);
						startActivity(intent);
						finish();
						break;
						
					case 2:
						// This is the same show-or-dismiss toggle as the more popup, applied to
						// the L2 menu.
						if (l2popup != null) {
							if (l2popup.isShowing()) {
								l2popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								l2popup.showAtLocation((View) findViewById(R.id.mykline), Gravity.BOTTOM, 0, pos );
						   }
						}
						break;	
					case 3: 
						
						// The research URL is built from AppInfo.ADD_StockResearch, the stock code
						// and AppInfo.getKeyInfo("&"). It is opened as AppView page 7 with a
						// title.
						String url = AppInfo.ADD_StockResearch + "&stockcode=" + stockCode + AppInfo.getKeyInfo("&");
						intent = new AppView();
						mBundle= new Bundle();
						mBundle.putString("title", "个股研究");
						mBundle.putString("url", url);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(KLineActivity.this,7);
						startActivity(intent);
						finish();
						break;
					case 4:
						if (popup != null) {
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation((View) findViewById(R.id.mykline), Gravity.BOTTOM, 0, pos );
						   }
						}
						
						break;
					default:
						break;
					}
				}
			}
		});
		// The first title comes from the extras. dispatch later replaces it with the name and code
		// from the reply's CodeInfo.
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(stkName + " " + stockCode);
	}

	@Override
	protected void onResume() {
		// isShow gates the history popup and the L2 notice page, so neither starts while the
		// activity is in the background.
		isShow = true;
		// showErrorHandler sets this flag just before opening a notice page. Clearing it here,
		// before the request below, lets the L2 re-request in initWebViewHandler run again.
		if (L2noticeFlag) {
			L2noticeFlag = false;
		}
		// Within this class isPause is set true only in onCreate, so this block runs on the first
		// resume only. Later resumes keep the data already loaded.
		if (isPause) {
			isPause = false;
			// The thread only posts "request" to initWebViewHandler, so requestData itself runs on
			// that handler's thread.
			new RequestData().start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		isShow = false;
		super.onPause();
	}


	/**
	 * This is the entry point for QuoteDataEng replies; the runtime type of arg selects the
	 * branch. OrderID is passed back into each follow-up request, so the follow-up carries the
	 * order number of the reply it came from.
	 */
	@Override
	public void dispatch(int OrderID, Object arg) {
		if (arg instanceof KData) {
			closeWait();
			KData kData = (KData) arg;

			// With at least one point, an update request is registered from the date of the newest
			// point, which is the last array element. The count is (activityWid - scale width) /
			// 6, for example (480 - 60) / 6 = 70. This count uses the width alone, whereas
			// requestData uses the larger of width and height.
			if(kData.m_KPoints.length > 0){
				KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[]{new KData.AdditionalPointOrder((byte)0x05,(byte)60), 
						new KData.AdditionalPointOrder((byte)0x03,(byte)30),new KData.AdditionalPointOrder((byte)0x04,(byte)30)};
				QuoteDataEng.getInstance().updateAddKData(stockCode, stockMarketID, kLineType,kData.m_KPoints[kData.m_KPoints.length-1].m_nDate, (short)0,
						(short)((activityWid - kLine.getScalesWid())/6), kData.filedIndexs, apoints, this, (short)OrderID);
			}
			// The title change is posted as "updateTitle" to initWebViewHandler rather than made
			// on titleView here. The chart, in contrast, receives the data directly.
			m_CodeInfo = kData.m_CodeInfo;
			Message ms = new Message();
			ms.obj = "updateTitle";
			this.initWebViewHandler.sendMessage(ms);
			if (kLine != null) {
				kLine.setData(kData);
			}
		}
		//历史分时数据
		else if( arg instanceof MinZipData) {
			// Replies that arrive while the activity is hidden are dropped without being stored,
			// so m_hisData keeps the previous chart.
			if(isShow) {
				Message msg = new Message();
				msg.obj = (MinZipData)arg;
				m_hisData = (MinZipData)arg;
				showHistoryMinHandler.sendMessage(msg);
			}
			
		}
		else if (arg instanceof L2KLineOrder) {
			closeWait();
			L2KLineOrder l2OrderData = (L2KLineOrder) arg;

			if (kLine != null) {
				kLine.setL2OrderData(l2OrderData);
			}
			// The follow-up L2 order request needs the date of the newest K point. With an empty
			// point array the index is -1, and the resulting exception is swallowed, so no
			// follow-up is sent.
			if (kLine.getKData() != null) {
				try {
					// The field list and the point list hold the same ten codes in different
					// orders. requestL2OrderData sends the same two arrays.
					byte[] filedIndexs = new byte[] { 0x6e, 0x6f, 0x6d, 0x68, 0x69, 0x67, 0x6c, 0x6a,
							0x66, 0x64 };
					KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[] {
							new KData.AdditionalPointOrder((byte) 0x67, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x6d, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x6a, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x64, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x6f, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x69, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x6c, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x66, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x6e, (byte) 60),
							new KData.AdditionalPointOrder((byte) 0x68, (byte) 60), };

					QuoteDataEng.getInstance()
							.updateAddL2OrderKData(
									stockCode,
									stockMarketID,
									kLineType,
									kLine.getKData().m_KPoints[kLine.getKData().m_KPoints.length - 1].m_nDate,
									(short) 0, 
									(short) ((Math.max(activityWid, activityHei) - kLine.getScalesWid()) / 6),
									filedIndexs, apoints, this, (short) OrderID);
				} catch (Exception e) {
					//超过历史数据长度
				}

			}

		} else if (arg instanceof L2KLineTranc) {
			closeWait();
			L2KLineTranc l2OrderData = (L2KLineTranc) arg;

			// The follow-up request is sent before setL2TrancData. An exception while reading the
			// newest point, such as when there are no points, skips only the follow-up; the data
			// is still handed to the chart.
			if (kLine != null) {

				byte[] filedIndexs = new byte[] { 0x7f };
				KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[] { new KData.AdditionalPointOrder(
						(byte) 0x7f, (byte) 60),

				};
				try {
					QuoteDataEng.getInstance().updateAddL2KlineTranc(stockCode, stockMarketID, kLineType,
							kLine.getKData().m_KPoints[kLine.getKData().m_KPoints.length - 1].m_nDate,
							(short) 0,
							(short) ((Math.max(activityWid, activityHei) - kLine.getScalesWid()) / 6),
							filedIndexs, apoints, this, (short) OrderID);
				} catch (Exception e) {
				}

				kLine.setL2TrancData(l2OrderData);

			}

		}
	}
	
	/**
	 * This is the listener callback for failed requests. The text goes through showErrorHandler,
	 * whose prefix check chooses between an alert and the L2 notice page.
	 */
	public void errorReport(String info){
		closeWait();
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	// 公用
	public void OnAction(BaseControl self, int type, Object arg) {
		//历史分时，参数为Integer
		if (type == 0) {
			// Type 0 requests a history minute chart for the Integer in arg, using a fresh order
			// number. The MinZipData branch of dispatch shows the reply.
			byte[] fieldIndexs = new byte[]{0x01,0x04,0x02,0x03};
			QuoteDataEng.getInstance().addHistoryMin(stockCode, stockMarketID, 
					(Integer)arg, (short)1, fieldIndexs, QuoteDataEng.getInstance().getOrderID(), this);
		}
		else if (type == 1) {
			// Types 1 and 2 open the period and index dialogs. The dialog id equals the type,
			// which matches the cases in onCreateDialog.
			showDialog(type);

		}
		else if (type == 2) {
			showDialog(type);
		}
		// L2WebHelp 参数为 url
		else if (type == 3) {
			// Type 3 expects a String suffix for AppInfo.ADD_Level2_Help. An empty string opens
			// nothing, and this activity stays open under the help page.
			if(!arg.equals("")) {
				String url = AppInfo.ADD_Level2_Help + (String) arg;
				
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("url", url);
				mBundle.putInt("pre_activity", 0);
				intent.putExtras(mBundle);
				intent.setClass(this, GTLoginAuthActivity.class);
				startActivity(intent);
			}
		}
		//请求L2委托数据
		else if (type == 100) {

			// Types 100 and 101 start the L2 order and L2 transaction requests. Any other type
			// value does nothing.
			requestL2OrderData();
		}
		else if (type == 101) {
			requestL2TrancData();
		}
		
	}
	/**
	 * The thread posts a single "request" message and then ends, so the request code runs on the
	 * thread where initWebViewHandler was created.
	 */
	class RequestData extends Thread{
		
		public void run(){
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and reuses the dialog for later showDialog calls. The
		// index list from kLine.getDialogStrs() is therefore read only on the first show.
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("周期选择").setItems(peroids,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Before the new period loads, the chart's index, data and start
							// position are reset, so points from the old period are cleared first.
							kLine.setZindexVol();
							kLine.clearKlineData();
							kLine.setM_nPosStart(0);
							// Item i maps to 0x21 + i, in the same order as peroids and cycleStrs.
							// For example, item 6 sets 0x27 and the label cycleStrs[6].
							switch (which) {
							case 0:
								kLineType = 0x21;
								break;
							case 1:
								kLineType = 0x22;
								break;
							case 2:
								kLineType = 0x23;
								break;
							case 3:
								kLineType = 0x24;
								break;
							case 4:
								kLineType = 0x25;
								break;
							case 5:
								kLineType = 0x26;
								break;
							case 6:
								kLineType = 0x27;
								break;
							case 7:
								kLineType = 0x28;
								break;
							default:
								break;
							}
							kLine.setCycleStr(cycleStrs[which]);
							// A fresh full request replaces the chart data with the chosen period.
							requestData();
						}
					}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this).setTitle("指标选择").setItems(kLine.getDialogStrs(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// which is an index into the array returned by kLine.getDialogStrs().
							kLine.setZIndex(which);
						}
					}).create();

			break;
		}

		return dialog;
	}

	/**
	 * This array is index-aligned with cycleStrs and with the switch in onCreateDialog, so adding
	 * a period means extending all three.
	 */
	String[] peroids = { "日K线", "1分钟K线", "5分钟K线", "15分钟K线", "30分钟K线", "60分钟K线",
			"周K线", "月K线" };
	String[] cycleStrs = { "日线", "1分", "5分", "15分", "30分", "60分", "周线", "月线" };

	private void requestData() {
		// flashAllCancel runs before every full request, including the first one from onResume and
		// each period change.
		QuoteDataEng.getInstance().flashAllCancel();
		
		showWaiting();
		// Each full request takes a new order number, and dispatch passes that number on to the
		// follow-up requests.
		short orderID = QuoteDataEng.getInstance().getOrderID();
		byte[] filedIndexs = new byte[]{0x01,0x02,0x04,0x03,0x07,0x05,0x06,0x08};
		KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[]{new KData.AdditionalPointOrder((byte)0x05,(byte)60), new KData.AdditionalPointOrder((byte)0x03,(byte)30),new KData.AdditionalPointOrder((byte)0x04,(byte)30)};
		// The point count is (larger screen side - scale width) / 6. For an 800-pixel side and an
		// 80-pixel scale that is (800 - 80) / 6 = 120.
		QuoteDataEng.getInstance().addKData(stockCode,stockMarketID, kLineType, -1, (short)0,
				(short)((Math.max(activityWid, activityHei) - kLine.getScalesWid())/6), filedIndexs, apoints, this, orderID);
	}

	private void requestL2TrancData() {

		// closeWait runs before showWaiting because showWaiting overwrites the dialog field with a
		// new ProgressDialog.
		closeWait();
		showWaiting();
		short orderID = QuoteDataEng.getInstance().getOrderID();
		byte[] filedIndexs = new byte[] { 0x7f };
		KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[] { new KData.AdditionalPointOrder(
				(byte) 0x7f, (byte) 60),

		};
		// The starting value -1 and the count formula are the same as in requestData.
		// requestL2OrderData below follows the same pattern.
		QuoteDataEng.getInstance().addL2KlineTranc(stockCode, stockMarketID, kLineType, -1,
				(short) 0,
				(short) ((Math.max(activityWid, activityHei) - kLine.getScalesWid()) / 6),
				filedIndexs, apoints, this, orderID);
	}

	private void requestL2OrderData() {

		closeWait();
		showWaiting();
		short orderID = QuoteDataEng.getInstance().getOrderID();
		byte[] filedIndexs = new byte[] { 0x6e, 0x6f, 0x6d, 0x68, 0x69, 0x67, 0x6c, 0x6a,
				0x66, 0x64 };
		KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[] {
				new KData.AdditionalPointOrder((byte) 0x67, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x6d, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x6a, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x64, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x6f, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x69, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x6c, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x66, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x6e, (byte) 60),
				new KData.AdditionalPointOrder((byte) 0x68, (byte) 60), };
		QuoteDataEng.getInstance().addL2KlineOrder(stockCode, stockMarketID, kLineType, -1,
				(short) 0,
				(short) ((Math.max(activityWid, activityHei) - kLine.getScalesWid()) / 6),
				filedIndexs, apoints, this, orderID);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. Field initializers
	 * run when the activity object is constructed, so this Handler and the two below use that
	 * thread.
	 */
	private Handler initWebViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ("request".equals((String) msg.obj)) {

				// L2 data is re-requested only when no L2 notice page is pending and the chart
				// reports that it wants L2 data. The chart's old L2 data is cleared first.
				if ("request".equals(msg.obj)) {
					requestData();

					if (!L2noticeFlag) {
						if (kLine.isRequestL2Data()) {
							kLine.clearKlineL2Data();
							kLine.requestL2Data();
						}

					}

					
				}

			} else if ("updateTitle".equals((String) msg.obj)) {
				// dispatch sets m_CodeInfo just before it posts this message.
				titleView.setText(m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode);
			}

		}
	};

	//历史分时悬浮框初始化
	private void initHistoryMinWindow(MinZipData mdata) {
		// Every call makes a new ViewFlipper, MinChart and PopupWindow, replacing the fields. The
		// chart reuses the KLine's history data and the stock's type and market.
		historyMinmViewFlipper = new ViewFlipper(this);
		historyMinmLayout = new LinearLayout(this);

		historyMc = new MinChart(this, null);
		historyMc.isHistoryMin = true;
		historyMc.historyData = kLine.getHistoryData();
		historyMc.setStockType(stockType, stockMarketID);//分时图显示股票类型
		historyMc.setData(mdata, 0, 0);
		historyMinmLayout.addView(historyMc);

		historyMinmViewFlipper.addView(historyMinmLayout);

		// The size is 5/6 of the width by 2/3 of the height, with integer division done first. For
		// example, 480 x 800 gives 480/6*5 = 400 by 800/3*2 = 532.
		historyMinpopup = new PopupWindow(historyMinmViewFlipper, activityWid/6*5,
				activityHei/3*2);
		historyMinpopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		historyMinpopup.setFocusable(true);
		historyMinpopup.update();

	}
	
	//历史分时悬浮框显示
	private Handler showHistoryMinHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Because the window was just rebuilt, isShowing is false on it and the else branch
			// shows it.
			initHistoryMinWindow((MinZipData)msg.obj);
			if (historyMinpopup != null) {
				if (historyMinpopup.isShowing()) {
					historyMinpopup.dismiss();
				} else {
					 // The popup is centred through top-left offsets, x = (width - popup width) /
					 // 2; for example, (480 - 400) / 2 = 40.
					 historyMinpopup.showAtLocation((View) findViewById(R.id.mykline), Gravity.LEFT|Gravity.TOP,
							 (activityWid - historyMinpopup.getWidth()) / 2, (activityHei - historyMinpopup.getHeight()) / 2);
				}
			}
		}
	};
	
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			String info = msg.obj.toString();
			closeWait();
			// "goto::error::" is 13 characters long, so substring(13) passes only the text after
			// it to the alert.
			if(info.startsWith("goto::error::"))
				showAlertDialog(info.substring(13));
			else if(info.startsWith("goto::html::") || info.startsWith("goto::page::")){
				// Notice pages open only while the activity is shown. The whole info string,
				// prefix included, is sent as the url, and L2noticeFlag stays true until the next
				// onResume.
				if (isShow) {
					L2noticeFlag = true;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(KLineActivity.this, GTLoginAuthActivity.class);
			        startActivity(intent);
				}
			}
			else showAlertDialog(info);
	
		}
	};
	
	
	//更多菜单悬浮框
	private void initPopupMenu() {

		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);

		// Market 6 has four items, so four columns give one row. The ten other items fill two rows
		// of five.
		if(stockMarketID == 0x06) { 
			mGridView.setNumColumns(4);
		} else {
			mGridView.setNumColumns(5);
		}
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		
		
		// 此处相当于布局文件中的Android:entries
		//港股改造
		if(stockMarketID == 0x06) { mGridView.setAdapter(getMenuAdapter(hk_block_name_array, hk_block_image_array)); }else {mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));};
		
		// 监听菜单项单击事件
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In market 6, items 0 to 2 open HomeViewActivity and call HomeInstance.OnAction
				// with a per-item code, and item 3 opens chart page 0. Each one dismisses the
				// popup and finishes.
				if(stockMarketID == 0x06) {   //港股处理
					switch (position) {
					case 0:
						Intent intent1 = new Intent();
						intent1.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent1);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0x04);
						popup.dismiss();
						finish();
						break;
					case 1:
						Intent intent2 = new Intent();
						intent2.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent2);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0x05);
						popup.dismiss();
						finish();
						break;
					case 2:
						Intent intent3 = new Intent();
						intent3.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent3);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0x03);
						popup.dismiss();
						finish();
						break;
					case 3:
						gotoChart(0); //分时
						popup.dismiss();
						finish();
						break;
					default:
						break;
					}
				}else {
					// Positions index menu_more_name_array, so the label at a position is that
					// array's entry. Most items open an AppView page through gotoChart, dismiss
					// the popup and finish.
					switch (position) {
					case 0:
						gotoChart(5);
						popup.dismiss();
						finish();
						break;
					case 1:
						gotoChart(6);
						popup.dismiss();
						finish();
						break;
					case 2:
						gotoChart(9);
						popup.dismiss();
						finish();
						break;
					case 3: {
						gotoChart(4);
						popup.dismiss();
						finish();
						break;
					}
					// Both trade items share one path: position 4 sends side 0 and position 9
					// sends side 1. Stock types 1 and 9 are refused with an alert.
					case 4: // 买入
					case 9: { // 卖出
						popup.dismiss();
						if(stockType == 0x01 || stockType == 0x09) {
							showAlertDialog("此品种不能买卖");
						} else {
							// When logged in, the trade page gets the account fields from
							// TradeHomeActivity's static fields. Otherwise the login page gets the
							// code and the trade side. This activity stays open in both cases.
							if (AppInfo.hasLogin) {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								//判断是买入还是卖出，传入股票代码
								mBundle.putInt("buysellIndex", position==4?0:1);
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("userType", TradeHomeActivity.userType);
								mBundle.putString("userName", TradeHomeActivity.userName);
								mBundle.putString("password", TradeHomeActivity.password);
								intent.putExtras(mBundle);
								intent.setClass(KLineActivity.this, TradeBuySellActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("tradeType", position==4?0:1); // 区别 买入还是卖出
								intent.putExtras(mBundle);
								intent.setClass(KLineActivity.this,	TradeLoginActivity.class);// 证券账号登录
								startActivity(intent);
							}
						}
						break;
					}
					//十档报价
					case 5: {
						// Unlike its neighbours, this item does not finish the activity, so the
						// chart stays underneath page 8.
						gotoChart(8);
						popup.dismiss();
						break;
					}
					//明细
					case 6: {
						gotoChart(3);
						popup.dismiss();
						finish();
						break;
					}
					//两股同列
					case 7: {
						// The stock is passed through the static AppInfo.current_stk instead of
						// extras. The lookup page receives only twoStockCompFlag.
						AppInfo.current_stk = new CodeInfo();
						AppInfo.current_stk.m_sName = stkName;
						AppInfo.current_stk.m_sCode = stockCode;
						AppInfo.current_stk.m_bMarket = stockMarketID;
						AppInfo.current_stk.m_bType = stockType;
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putBoolean("twoStockCompFlag", true);
						intent.putExtras(mBundle);
						intent.setClass(KLineActivity.this, StockLookUpActivity.class);
						startActivity(intent);
						popup.dismiss();
						finish();
						break;
					}
					//个股资料
					case 8:
					{
						popup.dismiss();
						// This follows the same pattern as the research page: base URL, code and
						// AppInfo.getKeyInfo("&"), opened as AppView page 7.
						String url = AppInfo.ADD_StockInfoF10 + "&code="+stockCode+ AppInfo.getKeyInfo("&");
						AppView intent = new AppView();
						Bundle mBundle= new Bundle();
						mBundle.putString("title", "个股资料");
						mBundle.putString("url", url);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(KLineActivity.this,7);
						startActivity(intent);
						finish();
						break;
					}
					default:
						
						// Any other position only closes the popup.
						popup.dismiss();
						
					}
				}
			}
		});
		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		// The flip interval is 60000 ms. The flipper holds a single child.
		mViewFlipper.setFlipInterval(60000);

		// The popup is a full-width, content-height window. The background drawable and the
		// focusable flag are set before update() is called.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * This opens AppView page chartIndex with the four stock extras. It never finishes this
	 * activity, so each caller decides whether to call finish.
	 */
	private void gotoChart(int chartIndex) {
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(KLineActivity.this,chartIndex);
		startActivity(intent);	
	}	
	
	//L2菜单悬浮框
	private void initL2PopupMenu() {

		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);

		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		// Five columns hold the five L2 items in one row.
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);

		// 此处相当于布局文件中的Android:entries
		String[] l2menu_more_name_array = { "逐笔成交", "成交统计", "个股撤单","十档报价", "L2明细" };
		int[] l2menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan,R.drawable.geguchedan, R.drawable.buysell10, R.drawable.trade_detail };
		l2mGridView.setAdapter(getMenuAdapter(l2menu_more_name_array, l2menu_more_image_array));

		// 监听菜单项单击事件
		l2mGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 逐笔成交
				if (position == 0) {
					// Position 0 opens page 5, 1 opens page 6, 2 opens page 9 through gotoChart, 3
					// opens page 3 and 4 opens page 4. Each closes the popup and finishes. A
					// position never matches two branches, so mixing if with else if cannot run
					// two items.
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this,5);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}

				// 成交统计
				if (position == 1) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this, 6);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
				// 具体个股撤单
				else if (position == 2) {
					gotoChart(9);
					l2popup.dismiss();
					finish();

				}
				
				
                //十档报价
				if (position == 3) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this,3);
					startActivity(intent);
					l2popup.dismiss();
					finish();

				}
				
				// L2明细
				if (position == 4) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this,4);
					startActivity(intent);
					l2popup.dismiss();
					finish();

				}

			}
		});
		l2mLayout.addView(l2mGridView);

		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);

		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update();
	}	
	

	/**
	 * The title bar is fixed at 30 raw pixels; the value is not scaled for screen density.
	 */
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
		
	}
	
	
	/**
	 * This holds the last orientation acted on. It is 0 until onCreate records the starting
	 * orientation.
	 */
	private int lastLand = 0;

	/**
	 * showWaiting creates a cancelable, indeterminate progress dialog and stores it in the
	 * inherited dialog field. Each call replaces that reference.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(KLineActivity.this, "", "正在请求数据...", true, true);
	}
	//屏幕切换
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
			super.onConfigurationChanged(newConfig); 
			
			boolean HVGAFlag = false;
			if (AppInfo.SCREEN_TYPE.equals("HVGA"))
				HVGAFlag = true;
			int temp = this.getResources().getConfiguration().orientation;
			
			// The layout is redone only on a real orientation change; any other configuration
			// change does nothing here.
			if (temp !=  lastLand) {
			
				Window win = getWindow();
				// Both sides are reread so later requests and popups use the new screen size, and
				// the chart's width is set to the new width.
				activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
				activityHei = win.getWindowManager().getDefaultDisplay().getHeight();

				ViewGroup.LayoutParams lpPriceChar = kLine.getLayoutParams();
				lpPriceChar.width = activityWid;
				kLine.setLayoutParams(lpPriceChar);
			
			
				if (temp == Configuration.ORIENTATION_LANDSCAPE) {
					lastLand = temp;
					kLine.setScreenLandFlag(true);
					if (HVGAFlag)
						kLine.resetScalesWid(true);
				} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					lastLand = temp;
					kLine.setScreenLandFlag(false);
					if (HVGAFlag)
						kLine.resetScalesWid(false);
				}
				// The chart's initFlag is cleared and its start position reset only after the new
				// size and orientation have been applied.
				kLine.initFlag = false;
				kLine.setM_nPosStart(0);
			

				// 				处理历史分时模式窗口
				if (historyMinpopup != null) {
					// A visible history popup is rebuilt from m_hisData and centred again, because
					// its size came from the old width and height.
					if (historyMinpopup.isShowing() && m_hisData!=null) {
						historyMinpopup.dismiss();
						initHistoryMinWindow(m_hisData);
						historyMinpopup.showAtLocation((View) findViewById(R.id.mykline), Gravity.LEFT|Gravity.TOP,
							(activityWid - historyMinpopup.getWidth()) / 2, (activityHei - historyMinpopup.getHeight()) / 2);
					}
				}	
			}
			
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The chart's data is dropped when the activity is destroyed.
		if (kLine != null) {
			kLine.clearKlineData();
			
		}
	}

}
