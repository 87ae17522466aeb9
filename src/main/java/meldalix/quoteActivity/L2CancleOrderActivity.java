/*
 * Shows the cancellations of one stock's buy orders and of its sell orders as two charts, and
 * offers menus that open other chart, trade and web screens for that stock. onCreate reads the
 * stock from the intent extras, inflates a layout chosen by orientation and calls initViews, then
 * starts a RequestData thread. That thread only posts "request" to initWebViewHandler, so
 * requestData runs on the thread that owns the handler. requestData draws two order IDs from
 * QuoteDataEng and sends one combined request, and dispatch routes each reply to its chart by
 * matching the ID. Errors come back through errorReport to the same handler, and the last data
 * received is cached so a rotation can refill the new charts without another request.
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
import dataStructure.L2CancleOrderQueueData;

import meldalix.control.L2CancleOrderChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

public class L2CancleOrderActivity extends GtActivity implements
		QuoteDataInterface {

	/**
	 * Receives replies matched to firstOrderId; initViews titles it as buy-order cancellations.
	 */
	L2CancleOrderChart cancleOrderChart;
	/**
	 * Receives replies matched to secondOderId; initViews titles it as sell-order cancellations.
	 */
	L2CancleOrderChart cancleOrderChart2;
	GridView toolbarGrid;
	/**
	 * Used until onCreate finds extras; with extras, a null or empty stkCode falls back to another
	 * fixed code instead.
	 */
	String stockCode = "601168";

	byte stockMarketID = 1;
	/**
	 * Last reply stored by dispatch for each chart, kept so onConfigurationChanged can hand it to
	 * the newly inflated charts.
	 */
	private L2CancleOrderQueueData L2COQD = null;
	private L2CancleOrderQueueData L2COQD2 = null;

	Vector<Short> orderList = new Vector<Short>();
	/**
	 * Set by requestData before the request goes out, so the replies that reach dispatch can be
	 * told apart.
	 */
	int firstOrderId;
	int secondOderId;

	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	GridView mGridView;

	private PopupWindow l2popup;
	private ViewFlipper l2mViewFlipper;
	private LinearLayout l2mLayout;
	GridView l2mGridView;
	/**
	 * Parallel to menu_toolbar_image_array; the index of each entry is the position handled by the
	 * toolbar's click switch.
	 */
	String[] menu_toolbar_name_array = { "加入自选", "分时", "L2", "研究", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan,
			R.drawable.fenshi, R.drawable.level2, R.drawable.yanjiu, R.drawable.more };
	/**
	 * Ten entries shown in five columns, so the popup has two rows; the index of each entry is the
	 * position handled by initPopupMenu's switch.
	 */
	String[] menu_more_name_array = { "逐笔成交", "K线", "个股撤单", "明细", "买入",
			"主页", "十档报价", "两股同列", "个股资料", "卖出" };
	int[] menu_more_image_array = { R.drawable.zhubi, R.drawable.kline,
			R.drawable.geguchedan, R.drawable.trade_detail, R.drawable.buy,
			R.drawable.home, R.drawable.buysell10, R.drawable.two_stock_com,
			R.drawable.stockinfo, R.drawable.sell};
	
	String stkName = "";
	byte stockType = 2;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");
			if (stockCode == null || stockCode.length() == 0) {
				stockCode = "000001";
			}
			// Missing extras get the same defaults as the field initializers, market 1 and type 2.
			stockMarketID = bundle.getByte("stkMarketID",
					(byte) 1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte) 2);
		}
		// The layout must be set before initViews, which looks up every control in it by ID.
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.l2_cancle_orderchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.l2_cancle_orderchart_layout);
		}

		initViews(temp);
		// The request is made only after the views exist, because dispatch and showWaiting use
		// them.
		new RequestData().start();
	}

	/**
	 * 初始化控件
	 */
	private void initViews(int temp) {

		// backLogo, queryLogo and titleView are inherited fields; the activity itself is passed as
		// their touch listener.
		backLogo = (ImageView) this.findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		/* 实例化控件 */
		cancleOrderChart = (L2CancleOrderChart) findViewById(R.id.myL2CancleOrderChart);
		cancleOrderChart2 = (L2CancleOrderChart) findViewById(R.id.myL2CancleOrderChart2);
		// Titles are set on the chart objects just found, so they are applied again after each
		// re-inflation.
		cancleOrderChart2.title = "委卖撤单";
		cancleOrderChart.title = "委买撤单";
		// 初始化弹出菜单
		initL2PopupMenu();
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		// The message is posted rather than handled here, so the inherited handler processes it
		// after this setup has returned.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// 监听菜单选项
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0: // 加入自选
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);
					String ss =stkName+" "+ stockCode;
					// addMyStocks returning false means the stock was not added; the toast then
					// reports that it is already in the watchlist.
					if (AppInfo.addMyStocks(stk)) {
						ss += "添加到入自选股！";
					} else {
						ss += "是自选股，无需添加！";
					}
					Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:	//分时								
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2CancleOrderActivity.this, 0);  //0即是分时图
					startActivity(intent);
					// Finishing keeps this screen out of the back stack once the time-sharing
					// chart opens; the other navigating items do the same.
					L2CancleOrderActivity.this.finish();
				
					break;
									
				case 2:								
					// Tapping the item again closes the popup; otherwise it is shown at the
					// bottom, raised by the toolbar's height so it sits above the toolbar.
					if (l2popup != null) {

						if (l2popup.isShowing()) {
							l2popup.dismiss();
							break;
						}
						int pos = toolbarGrid.getHeight();
						l2popup.showAtLocation(
								(View) findViewById(R.id.myL2CancleOrderChart),
								Gravity.BOTTOM, 0, pos);
					}				
					break;
				case 3://研究
					// The page address is the research base URL plus this stock's code plus the
					// key string from AppInfo.getKeyInfo; screen index 7 takes a title and url.
					String url = AppInfo.ADD_StockResearch+"&stockcode="+stockCode+AppInfo.getKeyInfo("&");
					AppView intent2 = new AppView();
					Bundle mBundle2 = new Bundle();
					mBundle2.putString("title", "个股研究");
					mBundle2.putString("url", url);
					intent2.putExtras(mBundle2);
					intent2.OnChangeActivity(L2CancleOrderActivity.this, 7);
					startActivity(intent2);
					L2CancleOrderActivity.this.finish();				
					break;
				case 4:
					// 点击更多按钮，弹出菜单
					if (popup != null) {

						if (popup.isShowing()) {
							popup.dismiss();
							break;
						}
						int pos = toolbarGrid.getHeight();
						popup.showAtLocation(
								(View) findViewById(R.id.myL2CancleOrderChart),
								Gravity.BOTTOM, 0, pos);
					}
					break;
				default:
					break;
				}

			}
		});

		// 设置股票名称
		titleView = (TextView) this.findViewById(R.id.TitleText);
		titleView.setText(stkName + " " + stockCode);

	}

	@Override
	protected void onResume() {
		// A new request is sent only when the inherited isPause flag is set, and the flag is
		// cleared so one resume sends one request.
		isShow = true;
		if (isPause) {
			isPause = false;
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
	 * closeWait runs first, so the waiting dialog closes whichever reply arrives; replies of
	 * another type or with an unknown ID change nothing.
	 */
	public void dispatch(int OrderID, Object arg) {
		closeWait();
		if (arg instanceof L2CancleOrderQueueData) {

			if (OrderID == firstOrderId) {
				L2CancleOrderQueueData kData = (L2CancleOrderQueueData) arg;

				L2COQD = kData;

				if (cancleOrderChart != null) {
					cancleOrderChart.setData(kData);
				}
			} else if (OrderID == secondOderId) {
				L2CancleOrderQueueData kData = (L2CancleOrderQueueData) arg;

				L2COQD2 = kData;
				if (cancleOrderChart2 != null) {
					cancleOrderChart2.setData(kData);
				}
			}
		}
	}

	/**
	 * UI work such as dialogs is moved onto the handler's thread instead of running on the
	 * caller's.
	 */
	public void errorReport(String info) {
		Message ms = new Message();
		ms.obj = info;
		initWebViewHandler.sendMessage(ms);
	}

	/**
	 * Tells RequestData's "request" sentinel apart from error text; any other text closes the
	 * waiting dialog before it is shown.
	 */
	private Handler initWebViewHandler = new Handler() {

		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)) {
				// Once the L2 notice page has been opened, L2noticeFlag stops further requests
				// from this screen.
				if (!L2noticeFlag) {
					requestData();
				}
			} else {
				closeWait();
				String info = msg.obj.toString();
				if (info.startsWith("goto::error::")) {
					// 13 is the length of "goto::error::", so only the text after the prefix is
					// shown in the dialog.
					showAlertDialog(info.substring(13));
				} else if (info.startsWith("goto::html::")
						|| info.startsWith("goto::page::")) {
					// The notice opens only while the screen is visible and only once: the flag is
					// set before the activity starts, and the whole prefixed text is passed on as
					// the url.
					if (isShow && !L2noticeFlag) {
						L2noticeFlag = true;
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "L2提示");
						mBundle.putString("url", info);
						intent.putExtras(mBundle);
						intent.setClass(L2CancleOrderActivity.this,
								GTLoginAuthActivity.class);
						startActivity(intent);
					}
				} else {
					showAlertDialog(info);
				}
			}
		}
	};

	/**
	 * Does no network work itself; it only hands the request to the handler.
	 */
	class RequestData extends Thread {

		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}

	// 发送请求
	private void requestData() {
		// The waiting dialog opens before the request, and dispatch or an error message closes it.
		showWaiting();
		// flashAllCancel is called before new IDs are drawn; both IDs are stored in fields before
		// the request is sent so dispatch can match the replies.
		QuoteDataEng.getInstance().flashAllCancel();

		firstOrderId = QuoteDataEng.getInstance().getOrderID();
		secondOderId = QuoteDataEng.getInstance().getOrderID();

		// The IDs are narrowed to short and passed second ID first; dispatch compares them against
		// the int fields.
		QuoteDataEng.getInstance().addL2CancleOrder((byte) 0x01, (byte) 0x02,
				stockCode, stockMarketID, -1, (short) 15, this,
				(short) secondOderId, (short) firstOrderId);

	}

	/**
	 * 初始化弹出菜单
	 */
	private void initPopupMenu() {

		// The menu is nested as a GridView in a LinearLayout in a ViewFlipper, and that flipper is
		// the popup's content.
		mViewFlipper = new ViewFlipper(this);
		// 创建一个LinearLayout
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// 实例化一个GridView
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置GridView的选择器背景
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array,
				menu_more_image_array));
		// 监听菜单选项
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Chart items call gotoChart, dismiss the popup and finish; the trade items below
				// leave this screen open.
				switch (position) {
				case 0://逐笔成交
					gotoChart(5);
					popup.dismiss();
					L2CancleOrderActivity.this.finish();
					break;
				case 1:		//K线	
					gotoChart(2);
					popup.dismiss();
					L2CancleOrderActivity.this.finish();
					break;
				case 2://个股撤单
					gotoChart(9);
					popup.dismiss();
					L2CancleOrderActivity.this.finish();				
					break;
				case 3:	//明细					
					gotoChart(4);
					popup.dismiss();
					L2CancleOrderActivity.this.finish();
					break;
				// Position 4 buys and 9 sells, so position == 4 ? 0 : 1 picks the buy or sell side
				// for either target screen.
				case 4:
				case 9:

					popup.dismiss();
					// Stock types 1 and 9 are refused with a dialog, and return leaves the screen
					// as it is.
					if (stockType == 1
							|| stockType == 9) {
						showAlertDialog("此品种不能买卖");
						return;
					}
					// A logged-in user goes straight to the order screen with the credentials held
					// in TradeHomeActivity's static fields; otherwise the login screen gets the
					// stock code and trade side.
					if (AppInfo.hasLogin) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("buysellIndex", position == 4 ? 0 : 1);//通过buysellIndex=1，首次进入卖出界面
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("userType", TradeHomeActivity.userType);
						mBundle.putString("userName",
								TradeHomeActivity.userName);
						mBundle.putString("password",
								TradeHomeActivity.password);
						intent.putExtras(mBundle);
						intent.setClass(L2CancleOrderActivity.this,
								TradeBuySellActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("tradeType", position == 4 ? 0 : 1);
						intent.putExtras(mBundle);
						intent.setClass(L2CancleOrderActivity.this,
								TradeLoginActivity.class);
						startActivity(intent);
					}
					break;
				case 5:		//主页
					gotoChart(8);
					popup.dismiss();
					L2CancleOrderActivity.this.finish();
					break;
				case 6://十档报价
					gotoChart(3);
					popup.dismiss();
					L2CancleOrderActivity.this.finish();
					break;
				case 7:	//两股同列
					// 记录当前股票信息
					AppInfo.current_stk = new CodeInfo();
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;

					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("twoStockCompFlag", true);
					intent.putExtras(mBundle);
					intent.setClass(L2CancleOrderActivity.this,
							StockLookUpActivity.class);
					startActivity(intent);
					popup.dismiss();
					L2CancleOrderActivity.this.finish();	
				
					break;
				case 8:	//个股资料
					popup.dismiss();
					// Built like the research address, but from the F10 base URL with a "code"
					// parameter, and opened through the same index 7 web screen.
					String url = AppInfo.ADD_StockInfoF10 + "&code="
							+ stockCode + AppInfo.getKeyInfo("&");
					AppView intent2 = new AppView();
					Bundle mBundle2 = new Bundle();
					mBundle2.putString("title", "个股资料");
					mBundle2.putString("url", url);
					intent2.putExtras(mBundle2);
					intent2.OnChangeActivity(L2CancleOrderActivity.this, 7);
					startActivity(intent2);
					L2CancleOrderActivity.this.finish();				
					break;
				default:
					popup.dismiss();
					break;
				}

			}

		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// The flipper holds one child, so the 60000 ms (60 s) interval never brings up another
		// view.
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));

		// A focusable popup receives key input, such as back, while it is open.
		popup.setFocusable(true); // 设置PopupWindow可获得焦点
		popup.update();
	}

	// 打开相应图示界面
	private void gotoChart(int chartIndex) {

		// Passes the same four stock extras as the toolbar's time-sharing item; the callers finish
		// this activity after it returns.
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(L2CancleOrderActivity.this, chartIndex);
		startActivity(intent);
	}

	
	/**
	 * Builds the L2 popup the same way as the more popup, but with five items listed locally.
	 */
	private void initL2PopupMenu() {
		
		l2mViewFlipper = new ViewFlipper(this);
		// 创建一个LinearLayout
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);

		// 实例化一个GridView
		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置GridView的选择器背景
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);
		
		String[] l2menu_more_name_array = { "逐笔成交", "成交统计", "个股撤单","十档报价", "L2明细"};
		int[] l2menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan,
				R.drawable.geguchedan, R.drawable.buysell10, R.drawable.trade_detail};
		
		l2mGridView.setAdapter(getMenuAdapter(l2menu_more_name_array,
				l2menu_more_image_array));
		// 监听菜单选项
		l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The positions exclude each other, so the mix of separate if and else-if blocks
				// still runs one branch per tap; each branch opens a screen, dismisses the popup
				// and finishes.
				if (position == 0) { // 逐笔成交
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2CancleOrderActivity.this,
							5);
					startActivity(intent);

					l2popup.dismiss();
					L2CancleOrderActivity.this.finish();

				}
				if (position == 1) { // 成交统计
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2CancleOrderActivity.this, 6);
					startActivity(intent);
					l2popup.dismiss();
					L2CancleOrderActivity.this.finish();
				} else if (position == 2) { // 个股撤单
					gotoChart(9);
					l2popup.dismiss();
					L2CancleOrderActivity.this.finish();
				}
				if (position == 3) { // 十档报价
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2CancleOrderActivity.this, 3);
					startActivity(intent);
					l2popup.dismiss();
					L2CancleOrderActivity.this.finish();
				}
				if(position == 4){//L2明细
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2CancleOrderActivity.this, 4);
					startActivity(intent);
					l2popup.dismiss();
					L2CancleOrderActivity.this.finish();
				}

			}

		});

		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);

		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));

		l2popup.setFocusable(true); // 设置PopupWindow可获得焦点
		l2popup.update();
	}
	
	
	@Override
	protected void reinitControlsSize() {

		// Fixes the title bar height at 30 pixels.
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	public void showWaiting() {
		// The dialog is indeterminate and cancelable, so the user can close it with back while
		// waiting; it is kept in the inherited dialog field.
		dialog = ProgressDialog.show(L2CancleOrderActivity.this, "",
				"正在请求数据...", true, true);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Runs when the activity handles the configuration change itself instead of being
		// recreated.
		super.onConfigurationChanged(newConfig);

		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.l2_cancle_orderchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.l2_cancle_orderchart_layout);
		}
		// initViews rebuilds listeners and both popups for the new layout; the new chart views
		// start empty, so the cached replies are applied again and no request is sent.
		initViews(temp);
		if (L2COQD != null) {
			cancleOrderChart.setData(L2COQD);
		}
		if (L2COQD2 != null) {
			cancleOrderChart2.setData(L2COQD2);
		}
	}
}
