/*
 * Shows the paged detail data for one stock, fetched from the quote engine, and routes the user to
 * related views through a bottom toolbar and two popup grids. A RequestData thread posts "request"
 * to initWebViewHandler, which calls requestData on the handler's thread. QuoteDataEng answers
 * through dispatch, which hands the data to DetailChart and posts "updateTitle" to refresh the
 * title and close the wait dialog. DetailChart calls OnAction to page, and OnAction shares the
 * startPos and nextPage state with requestData. Network errors arrive through errorReport and are
 * shown by showErrorHandler.
 */
package meldalix.quoteActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import dataStructure.DetailedData;

import meldalix.control.DetailChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

public class DetailChartActivity extends GtActivity implements QuoteDataInterface, AppOper {
	DetailChart detailChart;
	/**
	 * Defaults used when the starting intent carries no extras bundle at all.
	 */
	String stockCode = "600000";
	byte stockMarketID = 1, stockType = 2;
	/**
	 * Each request's order ID from the engine is appended here in requestData.
	 */
	Vector<Short> orderList = new Vector<Short>();//请求序号集合
	private int startPos = -1;//当前起始记录位置（-1:最新）
	/**
	 * True while the shown page is older than the latest one, so paging toward newer records is
	 * allowed.
	 */
	private boolean nextPage = false;//向后翻页flag（true:向后翻页）
	GridView mGridView, l2mGridView;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private PopupWindow popup;
	private LinearLayout l2mLayout;
	private ViewFlipper l2mViewFlipper;
	private PopupWindow l2popup;
	CodeInfo m_CodeInfo;//当前股票信息（作于标题显示）
	GridView toolbarGrid;//底部工具菜单
	/**
	 * The name and image arrays are parallel, and the toolbar listener's switch positions 0 to 4
	 * follow this order.
	 */
	String[] menu_toolbar_name_array = { "加入自选", "分时", "L2", "研究", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan, R.drawable.fenshi, R.drawable.level2,
			R.drawable.yanjiu, R.drawable.more };
	/**
	 * Positions 0 to 9 here match the cases in initPopupMenu's listener; position 2 has no case
	 * and only closes the popup.
	 */
	String[] menu_more_name_array = { "逐笔成交", "成交统计", "个股撤单", "K线", "买入", "主页", "十档报价", "两股同列",
			"个股资料", "卖出" };
	int[] menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan, R.drawable.kline,
			R.drawable.buy, R.drawable.home, R.drawable.buysell10, R.drawable.two_stock_com, R.drawable.stockinfo,
			R.drawable.sell, };
	String stkName = "";//股票名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// Every new instance starts on the latest page: startPos -1 here and nextPage false below.
		startPos = -1;
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");
			// A missing or empty code falls back to "000001", not to the field's initial value.
			if (stockCode == null || stockCode.length() == 0)
				stockCode = "000001";
			// Market 1 and type 2 are used when the extras lack these keys.
			stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte) 2);
		}
		setContentView(R.layout.detail_layout);
		nextPage = false;
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		// Posts an empty message to the inherited reinitControlHandler; on HVGA screens this is
		// done here and again when the chart height is set below.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		detailChart = (DetailChart) findViewById(R.id.myDetail);
		detailChart.setListener(this);
		// Both popups are built before the toolbar listener can fire, so its l2popup and popup
		// checks normally find them set.
		initL2PopupMenu();
		initPopupMenu();
		ViewGroup.LayoutParams lpPriceChar = detailChart.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
			lpPriceChar.height = 510;
		} else {
			// Fixed pixel amounts are taken from activityHei; for example an activityHei of 800
			// gives a chart height of 634.
			lpPriceChar.height = activityHei - 40 - 76 - 50;
		}
		detailChart.setLayoutParams(lpPriceChar);

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0://加入自选
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);
					String ss = stkName + " " + stockCode;
					// A true result shows the "added" toast, and false shows the "already in the
					// list, no need to add" toast.
					if (AppInfo.addMyStocks(stk)) {
						ss += "添加到入自选股！";
					} else {
						ss += "是自选股，无需添加！";
					}
					Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
					break;
				case 1://分时
					gotoChart(0);
					// The activity finishes after starting the next view, so it does not stay on
					// the back stack.
					finish();
					break;
				case 2://L2
					if (l2popup != null) {
						if (l2popup.isShowing()) {
							l2popup.dismiss();
						} else {
							// Using the toolbar height as the y offset from the bottom places the
							// popup just above the toolbar. The same press toggles the popup open
							// and closed.
							int pos = toolbarGrid.getHeight();
							l2popup.showAtLocation((View) findViewById(R.id.myDetail), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				case 3://研究
					// The research page URL is the AppInfo base address plus the stock code and
					// the key info that AppInfo.getKeyInfo returns.
					String url = AppInfo.ADD_StockResearch + "&stockcode=" + stockCode + AppInfo.getKeyInfo("&");
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 7);
					startActivity(intent);
					finish();
					break;
				case 4://更多
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.myDetail), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
		titleView = (TextView) findViewById(R.id.TitleText);//更改标题为股票名称加代码
		titleView.setText(stkName + " " + stockCode);
		new RequestData().start();
	}

	/** 显示等待框 **/
	public void showWaiting() {
		// The dialog is cancelable and is kept in the inherited dialog field; OnAction ignores
		// paging while it shows.
		dialog = ProgressDialog.show(DetailChartActivity.this, "", "正在请求数据...", true, true);
	}
	/** 请求数据 **/
	private void requestData() {
		showWaiting();
		// Pending engine requests are cancelled before the new one is queued.
		QuoteDataEng.getInstance().flashAllCancel();
		short orderID = QuoteDataEng.getInstance().getOrderID();
		orderList.add(orderID);
		// getPageLines can be 0, for example before the chart has measured itself, so 40 lines are
		// requested instead.
		int pageline = detailChart.getPageLines();
		if (pageline == 0) {
			pageline = 40;
		}
		// This activity is passed as the callback, so the reply comes back through dispatch with
		// the same orderID.
		QuoteDataEng.getInstance().addDetail(stockCode, stockMarketID, startPos, (short) pageline, this, orderID,
				nextPage);
	}

	/** 返回数据处理 **/
	public void dispatch(int OrderID, Object arg) {
		// Replies that are not DetailedData are ignored, and the wait dialog stays open.
		if (arg instanceof DetailedData) {
			DetailedData dData;
			dData = (DetailedData) arg;
			m_CodeInfo = dData.m_codeInfo;
			detailChart.setData(dData);
			// The title change and closeWait go through initWebViewHandler so they run on the
			// thread that owns the views; m_CodeInfo is set before the message is sent.
			Message ms = new Message();
			ms.obj = "updateTitle";
			initWebViewHandler.sendMessage(ms);
		}
	}

	/** 翻页控制 **/
	public void OnAction(BaseControl self, int type, Object arg) {
		// Paging requests are dropped while the wait dialog is still showing.
		if (dialog == null || !dialog.isShowing()) {
			if (type == 0) {//向后翻页
				if (!nextPage)
					return;
				// Worked example with 100 records and 20 lines: from startPos 40 this gives 60,
				// and 60+20 < 99 keeps nextPage true. From 60 it gives 80, and 80+20 >= 99 returns
				// to the latest page (-1).
				startPos += detailChart.getPageLines();
				if (startPos + detailChart.getPageLines() >= detailChart.getTotalSise() - 1) {
					startPos = -1;
					nextPage = false;
				} else
					nextPage = true;
			} else {//向前翻页
				// From the latest page the jump is to total minus two pages. With 100 records and
				// 20 lines that is 60, and later steps go 40, 20, 0. At 0 nothing more is
				// requested.
				if (!nextPage) {
					startPos = detailChart.getTotalSise() - detailChart.getPageLines() * 2;
				} else {
					if (startPos == 0)
						return;
					startPos -= detailChart.getPageLines();
					if (startPos <= 0)
						startPos = 0;
				}
				nextPage = true;
			}
			requestData();
		}
	}
	
	/** 初始化弹出菜单 **/
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0://逐笔成交
					// Only market 1 stocks whose type is not 1 open this view; the others get an
					// alert instead.
					if (stockType != 1 && stockMarketID == 1) {
						gotoChart(5);
						popup.dismiss();
						finish();
					} else {
						popup.dismiss();
						showAlertDialog(stkName + ":" + stockCode + "暂无逐笔数据！");
					}
					break;
				case 1://成交统计
					if (stockType != 1 && stockMarketID == 1) {
						gotoChart(6);
						popup.dismiss();
						finish();
					} else {
						popup.dismiss();
						showAlertDialog(stkName + ":" + stockCode + "暂无成交统计数据！");
					}
					break;
				case 3://K线
					gotoChart(2);
					popup.dismiss();
					finish();
					break;
				case 4://买入
				case 9://卖出
					popup.dismiss();
					if (stockType != 1 && stockType != 9) {// 01和09的不开通交易
						if (AppInfo.hasLogin) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							// Position 4 (buy) maps to index 0 and position 9 (sell) to index 1,
							// both for the trade screen and for the login screen.
							mBundle.putInt("buysellIndex", position == 4 ? 0 : 1);
							mBundle.putString("stockCode", stockCode);
							// The logged-in user's details are taken from the static fields on
							// TradeHomeActivity.
							mBundle.putInt("userType", TradeHomeActivity.userType);
							mBundle.putString("userName", TradeHomeActivity.userName);
							mBundle.putString("password", TradeHomeActivity.password);
							intent.putExtras(mBundle);
							intent.setClass(DetailChartActivity.this, TradeBuySellActivity.class);
							startActivity(intent);
						} else {
							Intent intent1 = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("stockCode", stockCode);
							mBundle.putInt("tradeType", position == 4 ? 0 : 1);
							intent1.putExtras(mBundle);
							intent1.setClass(DetailChartActivity.this, TradeLoginActivity.class);
							startActivity(intent1);
						}
					} else {
						showAlertDialog("此品种不能买卖");
					}
					break;
				case 5://主页
					gotoChart(8);
					popup.dismiss();
					finish();
					break;
				case 6://十档
					gotoChart(3);
					popup.dismiss();
					finish();
					break;
				case 7://两股同列
					// The current stock is stored globally in AppInfo.current_stk before the
					// lookup screen opens in two-stock mode.
					AppInfo.current_stk = new CodeInfo();
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("twoStockCompFlag", true);
					intent.putExtras(mBundle);
					intent.setClass(DetailChartActivity.this, StockLookUpActivity.class);
					startActivity(intent);
					popup.dismiss();
					finish();
					break;
				case 8://个股资料
					popup.dismiss();
					String url = AppInfo.ADD_StockInfoF10 + "&code=" + stockCode + AppInfo.getKeyInfo("&");
					AppView appView = new AppView();
					Bundle mBundle1 = new Bundle();
					mBundle1.putString("title", "个股资料");
					mBundle1.putString("url", url);
					appView.putExtras(mBundle1);
					appView.OnChangeActivity(DetailChartActivity.this, 7);
					startActivity(appView);
					finish();
					break;
				// This covers position 2, which has no case of its own.
				default:
					popup.dismiss();
					break;
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}
	/**
	 * Opens another chart view for the same stock by passing its name, code, market and type. The
	 * index picks which view OnChangeActivity switches to; callers finish this activity
	 * themselves.
	 */
	private void gotoChart(int chartIndex) {
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(DetailChartActivity.this, chartIndex);
		startActivity(intent);
	}
	// Level2按钮的更多选项
	private void initL2PopupMenu() {
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);
		String[] l2menu_more_name_array = { "逐笔成交", "成交统计", "个股撤单", "十档报价", "L2明细" };
		int[] l2menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan,
				R.drawable.buysell10, R.drawable.trade_detail };
		l2mGridView.setAdapter(getMenuAdapter(l2menu_more_name_array, l2menu_more_image_array));
		l2mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each position matches exactly one branch, even though position 2 is chained as
				// an else-if onto position 1. Positions 0, 1, 3 and 4 build the same bundle that
				// gotoChart builds.
				if (position == 0) {//逐笔成交
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 5);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
				if (position == 1) {//成交统计
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 6);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				} else if (position == 2) {//个股撤单
					gotoChart(9);
					l2popup.dismiss();
					finish();
				}
				if (position == 3) {//十档报价
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 3);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
				if (position == 4) {//L2明细
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 4);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
			}
		});
		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);
		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update();
	}
	protected void onResume() {
		isShow = true;
		// isPause is inherited; when it is set, the data is requested again on return and the flag
		// is cleared.
		if (isPause) {
			isPause = false;
			new RequestData().start();
		}
		super.onResume();
	}
	protected void onPause() {
		isShow = false;
		super.onPause();
	}
	
	private Handler initWebViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)) {
				// No request is made while the activity is hidden, or once the L2 notice page has
				// been shown.
				if (isShow && !L2noticeFlag) {
					requestData();
				}
			} else if ("updateTitle".equals(msg.obj)) {
				// m_CodeInfo is always assigned in dispatch before "updateTitle" is posted.
				titleView.setText(m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode);
				closeWait();
			}
		}
	};
	class RequestData extends Thread {
		/**
		 * The thread only posts a message, so requestData and its dialog run on the handler's
		 * thread, not here.
		 */
		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The wait dialog is closed first for every error, whatever its kind.
			closeWait();
			String info = msg.obj.toString();
			if (info.startsWith("goto::error::")) {
				// The 13-character prefix "goto::error::" is stripped, and only the text after it
				// is shown.
				showAlertDialog(info.substring(13));
			} else if (info.startsWith("goto::html::") || info.startsWith("goto::page::")) {// L2--未购买
				// The notice page opens only while the activity is visible. Setting L2noticeFlag
				// stops later "request" messages from querying again.
				if (isShow) {//L2未开通
					L2noticeFlag = true;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					// The whole tagged string, prefix included, is passed on as the page's url
					// extra.
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(DetailChartActivity.this, GTLoginAuthActivity.class);
					startActivity(intent);
				}
			} else {
				showAlertDialog(info);
			}
		}
	};
	@Override
	public void errorReport(String info) {//网络请求错误通告
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/** 刷新控件大小 **/
	protected void reinitControlsSize() {
		// The title bar is set to a fixed 30-pixel height.
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}
}
