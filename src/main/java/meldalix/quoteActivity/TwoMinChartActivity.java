/*
 * Shows two intraday minute charts at once, one per stock, and lets the user leave for other
 * screens from a bottom toolbar and pop-up grids. onCreate and onConfigurationChanged inflate the
 * layout for the current orientation and call initViews, which binds both MinChart views and
 * rebuilds the menus. Data is fetched when a "request" message reaches initWebViewHandler.
 * requestData then registers one combined subscription with QuoteDataEng, and dispatch hands each
 * MinZipData to the chart whose order ID it carries, caching it in md or md2. Failures reach
 * showErrorHandler through errorReport; it may open a notice page and set L2noticeFlag, which
 * stops further requests.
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
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.GtActivity;
import app.baseclass.QuoteDataInterface;

import dataStructure.CodeInfo;
import dataStructure.MinZipData;

import meldalix.control.MinChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import talriria.QuoteDataEng;

/**
 * Passes itself to addUniTwoMin as the listener, so dispatch receives the minute data and
 * errorReport the failure text for that subscription.
 */
public class TwoMinChartActivity extends GtActivity implements
		QuoteDataInterface {

	/**
	 * Last data received for each stock, kept so onConfigurationChanged can hand it to the freshly
	 * found chart views without a new request.
	 */
	private MinZipData md = null, md2 = null;
	/**
	 * Initial values are used only when the launching intent has no extras at all; with extras,
	 * onCreate overwrites both codes.
	 */
	String stockCode = "002134", stockCode2 = "1A0001";
	byte stockMarketID = 2, stockMarketID2 = 1, stockType2 = 2;
	
	/**
	 * mc draws the first stock and mcCom the second; initViews looks both up again after every
	 * setContentView, replacing references to the old layout.
	 */
	MinChart mc, mcCom;
	
	// 两只股票分时数据的请求订单号
	int firstOrderId;
	/**
	 * Both are given fresh values in requestData, and dispatch compares each callback's OrderID
	 * against them to pick the chart.
	 */
	int secondOderId;
	
	// popup menu
	// 主弹出菜单
	private PopupWindow popup;
	private LinearLayout mLayout;
	GridView mGridView;
	private ViewFlipper mViewFlipper;
	private PopupWindow l2popup;
	private LinearLayout l2mLayout;
	GridView l2mGridView;
	private ViewFlipper l2mViewFlipper;

	// i.e. [主页], [自选], [交易], [研究], [更多]
	GridView toolbarGrid;
	/**
	 * Names and images are parallel arrays, and the toolbar handler switches on the position: 0, 1
	 * and 2 all open HomeViewActivity, 3 opens the research page, 4 toggles the more popup.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "交易", "研究", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.trade, R.drawable.yanjiu, R.drawable.more };

	// "更多"菜单
	String[] menu_more_name_array = {
			"个股资料" , 
			"两股同列",  
			"分时",
			"买入" , 
			"卖出"};
	/**
	 * Parallel to menu_more_name_array; the more handler maps position 0 to the F10 page, 1 to
	 * choosing a stock to compare, 2 to the single-stock chart, 3 to buy and 4 to sell.
	 */
	int[] menu_more_image_array = { 
			R.drawable.stockinfo, 
			R.drawable.two_stock_com, 
			R.drawable.fenshi,
			R.drawable.buy,
			R.drawable.sell};
	
	// 股票名称及类型
	String stkName = "";
	/**
	 * Types 1 and 9 are refused by the buy and sell entries; 2 is also the fallback when the
	 * stkType extra is missing.
	 */
	byte stockType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接受参数
		Bundle bundle = this.getIntent().getExtras();
		// Without extras every field keeps its initializer and stkName stays empty.
		if (bundle != null) {
			this.stockCode = bundle.getString("stkCode");
			// A missing or empty code falls back, e.g. stkCode "" becomes "000001".
			if (stockCode == null || stockCode.length() == 0)
				stockCode = "000001";
			this.stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			// 名称
			this.stkName = bundle.getString("stkName");
			this.stockType = bundle.getByte("stkType", (byte) 2);
			// The second stock has no fallback: a missing stkCode2 leaves stockCode2 null, and
			// Bundle.getByte without a default gives 0 for stkMarketID2 and stkType2.
			this.stockCode2 = bundle.getString("stkCode2");
			this.stockMarketID2 = bundle.getByte("stkMarketID2");
			this.stockType2 = bundle.getByte("stkType2");
		}

		// 自适应屏幕
		int temp = this.getResources().getConfiguration().orientation;
		// Both layouts must contain the same view IDs, because initViews looks them up; temp is
		// passed along so the charts learn the orientation.
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.two_minchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.two_minchart_layout);
		}
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			this.reinitControlHandler.sendMessage(ms);
		}

		// Must follow setContentView, since initViews calls findViewById on the layout just set.
		this.initViews(temp);
	}
	
	/**
	 * 请求网络数据
	 */
	private void requestData() {
		// 信息框
		this.showWaiting();

		// Fresh order IDs are drawn after the cancel, so results tagged with IDs from an earlier
		// request match neither field and are ignored by dispatch.
		QuoteDataEng.getInstance().flashAllCancel();
		firstOrderId = QuoteDataEng.getInstance().getOrderID();

		byte routerTypes[] = { 1, 4, 2, 3 };
		
		secondOderId = QuoteDataEng.getInstance().getOrderID();
		// One call subscribes both stocks, each tagged with its own order ID, with this activity
		// as the listener for both.
		QuoteDataEng.getInstance().addUniTwoMin(this.stockCode, this.stockMarketID, 
				this.stockCode2, this.stockMarketID2, (short)-1,
				routerTypes, this, (short)firstOrderId, (short)secondOderId);
	}

	// *****************************
	// 事后通知
	/**
	 * 注意：应该判断订购号
	 * 
	 * @param OrderID
	 * @param data
	 */
	@Override
	public void dispatch(int OrderID, Object data) {
		// The waiting dialog closes on every callback, including ones whose data is then ignored.
		this.closeWait();

			// Only MinZipData is used; data arriving before initViews has set mc, or with an
			// unknown order ID, is dropped without being cached.
			if (data instanceof MinZipData) {
				if (mc != null) {
					if (OrderID == firstOrderId) {
						MinZipData mdT = (MinZipData) data;
						md = mdT;
						mc.setData(mdT, 0, 0);
					} else if (OrderID == secondOderId) {
						MinZipData mdT = (MinZipData) data;
						md2 = mdT;
						mcCom.setData(mdT, 0, 0);
					}
				}
			}
	}

	@Override
	public void errorReport(String info) {
		// The text travels as the message object so dialogs and activity launches run on the
		// handler's thread, the main thread that created the activity, not on the caller's.
		Message msg = new Message();
		msg.obj = info;
		this.showErrorHandler.sendMessage(msg);
	}

	// ****************************
	// 收到"request"消息时请求数据
	private Handler initWebViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Requests are skipped while the activity is hidden, and after showErrorHandler has
			// opened a notice page, because nothing here clears L2noticeFlag again.
			if ("request".equals(msg.obj)) {
				if (TwoMinChartActivity.this.isShow
						&& !TwoMinChartActivity.this.L2noticeFlag) {
					TwoMinChartActivity.this.requestData();
				}
			}
		}
	};

	// ********************************
	// 显示错误
	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TwoMinChartActivity.this.closeWait();
			String info = msg.obj.toString();
			// substring(13) strips the 13-character prefix, e.g. "goto::error::timeout" shows
			// "timeout".
			if (info.startsWith("goto::error::")) {
				TwoMinChartActivity.this.showAlertDialog(info.substring(13));
			} else if (info.startsWith("goto::html::")
					|| info.startsWith("goto::page::")) {
				// Notice pages open only while visible; L2noticeFlag is set first so
				// initWebViewHandler stops requesting, and the whole string, prefix included, is
				// passed as url.
				if (!TwoMinChartActivity.this.isShow)
					return;
				// 通过WebView来实现L2的提示
				TwoMinChartActivity.this.L2noticeFlag = true;
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "L2提示");
				mBundle.putString("url", info);
				intent.putExtras(mBundle);
				intent.setClass(TwoMinChartActivity.this,
						GTLoginAuthActivity.class);
				startActivity(intent);
			} else {
				// Any other text is shown unchanged.
				TwoMinChartActivity.this.showAlertDialog(info);
			}
		}
	};

	// *************************
	class RequestData extends Thread {
		/**
		 * The thread does no network work itself; it only posts "request", so requestData runs on
		 * the handler's thread.
		 */
		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			TwoMinChartActivity.this.initWebViewHandler.sendMessage(ms);
		}
	}

	// *****************************
	// "更多"菜单
	private void initPopupMenu() {
		// Each call builds a new grid, flipper and PopupWindow and replaces the fields, so the
		// popup always belongs to the current layout.
		mViewFlipper = new ViewFlipper(TwoMinChartActivity.this);
		mLayout = new LinearLayout(TwoMinChartActivity.this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// **************************
		// 添加分组
		mGridView = new GridView(TwoMinChartActivity.this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);// 设置选择器

		// Five columns fit all five more-menu items in one row.
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置列表项伸展模式
		mGridView.setVerticalSpacing(5);// 列表项垂直间距
		mGridView.setHorizontalSpacing(5);// 列表项水平间距
		mGridView.setGravity(Gravity.CENTER);// 显示在中央
		mGridView.setAdapter(this.getMenuAdapter(menu_more_name_array,
				menu_more_image_array));

		// 事件响应代理
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// item点任事件
			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened
					View arg1, // The view within the AdapterView that was
								// clicked
					int arg2, // The position of the view in the adapter
					long arg3) // The row id of the item that was clicked
			{
				//更多菜单对应的响应事件
				switch (arg2) {
				// Opens the F10 page through AppView index 7, with the stock code and AppInfo's
				// key suffix appended to the URL, then finishes this activity.
				case 0: {// 个股信息
					TwoMinChartActivity.this.popup.dismiss();
					// F10
					String url = AppInfo.ADD_StockInfoF10 + "&code="
							+ stockCode + AppInfo.getKeyInfo("&");

					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股资料");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 7);
					startActivity(intent);
					TwoMinChartActivity.this.finish();
					break;
				}
					// 两股同列
				case 1: {
					// AppInfo.current_stk is a shared static; filling it with the first stock
					// means the lookup screen, started with twoStockCompFlag true, has that stock
					// available.
					AppInfo.current_stk = new CodeInfo();
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("twoStockCompFlag", true);
					intent.putExtras(mBundle);
					intent.setClass(TwoMinChartActivity.this, StockLookUpActivity.class);
					startActivity(intent);
					TwoMinChartActivity.this.popup.dismiss();
					TwoMinChartActivity.this.finish();
					break;
				}
					// “分时”
				case 2: {
					// Opens the single-stock chart for the first stock only, using the same extras
					// that onCreate reads.
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.setClass(TwoMinChartActivity.this,
							StockActivity.class);
					startActivity(intent);
					TwoMinChartActivity.this.finish();
					break;
				}
					
					// 买入 and 卖出
				case 3:
				case 4: {
					TwoMinChartActivity.this.popup.dismiss();
					// 此类品种不能交易
					if (TwoMinChartActivity.this.stockType == 1
							|| TwoMinChartActivity.this.stockType == 9) {
						TwoMinChartActivity.this.showAlertDialog("此品种不能买卖");
						return;
					}

					Intent intent;
					Bundle mBundle;
					//如果已经登录则直接买卖
					if (AppInfo.hasLogin) {
						intent = new Intent();
						mBundle = new Bundle();
						// Position 3 becomes 0 (buy) and position 4 becomes 1 (sell), e.g. tapping
						// the fifth item sends buysellIndex 1.
						mBundle.putInt("buysellIndex", arg2 == 3 ? 0 : 1);
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("userType", TradeHomeActivity.userType);
						// Login details come from TradeHomeActivity's static fields and go into
						// the extras as they are.
						mBundle.putString("userName", TradeHomeActivity.userName);
						mBundle.putString("password", TradeHomeActivity.password);
						intent.putExtras(mBundle);
						intent.setClass(TwoMinChartActivity.this,
								TradeBuySellActivity.class);
						startActivity(intent);
					} else {
						// 未登录则跳入登录界面
						intent = new Intent();
						// Without a login, the same 0/1 choice is sent as tradeType to the login
						// screen; neither trade branch finishes this activity.
						mBundle = new Bundle();
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("tradeType", arg2 == 3 ? 0 : 1);
						intent.putExtras(mBundle);
						intent.setClass(TwoMinChartActivity.this,
								TradeLoginActivity.class);
						startActivity(intent);
					}
					break;
				}
				}
			}
		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);// 1分钟动画时间
		// 加入到弹出窗口中去
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable plus focus lets the PopupWindow take key input and close on the
		// back key or a touch outside it.
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));// 自定义背影
		popup.setFocusable(true);// 获得聚焦
		popup.update();// 更新当前视图
	}

	//跳转各子窗口
	//i.e. 跳转子窗口
	private void gotoChart(int chartIndex)
	{
		// Packs the first stock's name, code, market and type and lets AppView choose the target
		// screen from chartIndex; the caller must finish this activity itself, as the L2 menu does
		// after index 9.
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", this.stkName);
		mBundle.putString("stkCode", this.stockCode);
		mBundle.putByte("stkMarketID", this.stockMarketID);
		mBundle.putByte("stkType", this.stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(this, chartIndex);
		this.startActivity(intent);
	}
	
	//****************************
	//分时L2菜单
	private void initL2PopupMenu() {
		// Built like initPopupMenu but with wider spacing and padding; positions map to AppView
		// indexes 0→5, 1→6, 2→9 through gotoChart, 3→3 and 4→4, and each one dismisses l2popup and
		// finishes this activity.
		l2mViewFlipper = new ViewFlipper(TwoMinChartActivity.this);
		l2mLayout = new LinearLayout(TwoMinChartActivity.this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
		// **************************
		// 添加分组
		l2mGridView = new GridView(TwoMinChartActivity.this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);// 设置选择器

		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置列表项伸展模式
		l2mGridView.setVerticalSpacing(10); // 列表项垂直间距
		l2mGridView.setHorizontalSpacing(10); // 列表项水平间距
		l2mGridView
				.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);// 显示在中央
		String[] menuNameArray = {"逐笔成交", "成交统计", "个股撤单", "十档报价", "L2明细"};
		int[] menuImageArray = {R.drawable.zhubi, R.drawable.dakanpan, 
				R.drawable.geguchedan, R.drawable.buysell10, R.drawable.trade_detail};
		l2mGridView.setAdapter(this.getMenuAdapter(menuNameArray, menuImageArray));
		
		// 事件响应代理
		l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// item点任事件
			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened
					View arg1, // The view within the AdapterView that was
								// clicked
					int arg2, // The position of the view in the adapter
					long arg3) // The row id of the item that was clicked
			{
				// The separate if statements never overlap because arg2 holds a single position,
				// e.g. position 3 fails the first checks and opens AppView index 3.
				if (arg2 == 0) {// 逐笔成交
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", TwoMinChartActivity.this.stkName);
					mBundle.putString("stkCode", TwoMinChartActivity.this.stockCode);
					mBundle.putByte("stkMarketID",
							TwoMinChartActivity.this.stockMarketID);
					mBundle.putByte("stkType", TwoMinChartActivity.this.stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 5);
					TwoMinChartActivity.this.startActivity(intent);
					TwoMinChartActivity.this.l2popup.dismiss();
					TwoMinChartActivity.this.finish();
				}
				
				if (arg2 == 1) {// 成交统计
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", TwoMinChartActivity.this.stkName);
					mBundle.putString("stkCode", TwoMinChartActivity.this.stockCode);
					mBundle.putByte("stkMarketID",
							TwoMinChartActivity.this.stockMarketID);
					mBundle.putByte("stkType", TwoMinChartActivity.this.stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 6);
					TwoMinChartActivity.this.startActivity(intent);
					TwoMinChartActivity.this.l2popup.dismiss();
					TwoMinChartActivity.this.finish();
				}else if (arg2 == 2) {//个股撤单 
					TwoMinChartActivity.this.gotoChart(9);
					TwoMinChartActivity.this.l2popup.dismiss();
					TwoMinChartActivity.this.finish();
				}
				
				if (arg2 == 3){//十档报价
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", TwoMinChartActivity.this.stkName);
					mBundle.putString("stkCode", TwoMinChartActivity.this.stockCode);
					mBundle.putByte("stkMarketID",
							TwoMinChartActivity.this.stockMarketID);
					mBundle.putByte("stkType", TwoMinChartActivity.this.stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 3);
					TwoMinChartActivity.this.startActivity(intent);
					TwoMinChartActivity.this.l2popup.dismiss();
					TwoMinChartActivity.this.finish();
				}
				// L2明细
				if (arg2 == 4){
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", TwoMinChartActivity.this.stkName);
					mBundle.putString("stkCode", TwoMinChartActivity.this.stockCode);
					mBundle.putByte("stkMarketID",
							TwoMinChartActivity.this.stockMarketID);
					mBundle.putByte("stkType", TwoMinChartActivity.this.stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 4);
					TwoMinChartActivity.this.startActivity(intent);
					TwoMinChartActivity.this.l2popup.dismiss();
					TwoMinChartActivity.this.finish();
				}
			}
		});

		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);// 1分钟动画时间
		// 加入到弹出窗口中去
		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));// 自定义背影
		l2popup.setFocusable(true);// 获得聚焦
		l2popup.update();// 更新当前视图
	}

	// *****************************
	// 恢复于重新唤醒
	protected void onResume() {
		// isShow is set before the request thread starts, so the queued message passes
		// initWebViewHandler's visibility check; onPause here never sets isPause.
		this.isShow = true;
		if (this.isPause) {
			this.isPause = false;
			// 重新请求数据
			new TwoMinChartActivity.RequestData().start();
		}
		super.onResume();
	}

	// *******************************
	// 最小化，但并未退出
	protected void onPause() {
		// While isShow is false, initWebViewHandler skips requests and showErrorHandler skips
		// notice pages.
		this.isShow = false;
		super.onPause();
	}

	// *****************************
	public void showWaiting() {
		// Indeterminate and cancelable; each call creates a new dialog and stores it in the
		// inherited dialog field.
		dialog = ProgressDialog.show(TwoMinChartActivity.this, "",
				"正在请求数据...", true, true);
	}

	@Override
	protected void reinitControlsSize() {
		// 标题
        LinearLayout lyTitle = (LinearLayout)this.findViewById(R.id.MyTitleLayout);
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
        // Sets the title bar to a fixed 30 pixels, whatever the layout file declares.
        lp_lyTitle.height = 30;
        lyTitle.setLayoutParams(lp_lyTitle);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the view tree for the new orientation; the new MinChart instances start empty,
		// which is why the cached data is replayed below.
		super.onConfigurationChanged(newConfig);
		// 自适应屏幕
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.two_minchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.two_minchart_layout);
		}
		this.initViews(temp);
		
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			this.reinitControlHandler.sendMessage(ms);
		}

		//重新设置
		if (this.md != null ) {
			this.mc.setData(this.md, 0, 0);
		}
		if (this.md2 != null ) {
			this.mcCom.setData(this.md2, 0, 0);
		}
	}

	private void initViews(int temp) {
		// 菜单设置
		backLogo = (ImageView) findViewById(R.id.backLogo);
		// This activity is set as the OnTouchListener for both logos.
		this.backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		this.queryLogo.setOnTouchListener(this);
		
		mc = (MinChart) findViewById(R.id.myminchart);
		// Each chart gets its own stock's type and market, so the second chart is set up with
		// stockType2 and stockMarketID2.
		mc.setStockType(stockType, stockMarketID);
		mc.IsTwoStocksCompare = true;
		mcCom = (MinChart) findViewById(R.id.myminchart2);
		mcCom.setStockType(stockType2, stockMarketID2);
		mcCom.IsTwoStocksCompare = true;

		// Matches the layout chosen by the caller, so the charts know which orientation they are
		// drawn in.
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			mc.setScreenLandFlag(true);
			mcCom.setScreenLandFlag(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mc.setScreenLandFlag(false);
			mcCom.setScreenLandFlag(false);
		}

		this.initPopupMenu();

		// 大菜单
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(this.getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// 主菜单项的响应
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// item点任事件
			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened
					View arg1, // The view within the AdapterView that was
								// clicked
					int arg2, // The position of the view in the adapter
					long arg3) // The row id of the item that was clicked
			{
				switch (arg2) {
				case 0:// 主页
					Intent intent = new Intent();
	        		intent.setClass(TwoMinChartActivity.this, HomeViewActivity.class);
	        		startActivity(intent);
	        		TwoMinChartActivity.this.finish();
					break;
				case 1://自选
					intent = new Intent();
					intent.setClass(TwoMinChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					// OnAction is called on the static HomeInstance right after startActivity,
					// with last argument 2 for this entry and 1 for the trade entry.
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					TwoMinChartActivity.this.finish();
					break;
				case 2://交易
					intent = new Intent();
					intent.setClass(TwoMinChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					TwoMinChartActivity.this.finish();
					break;

				case 3:// 研究
					// 请求数据
					String url = AppInfo.ADD_StockResearch + "&stockcode="
							+ stockCode + AppInfo.getKeyInfo("&");
					System.out.println("url:" + url);

					// The research URL, built like the F10 one but with stockcode, is printed to
					// standard output and opened through AppView index 7, the same index the F10
					// entry uses.
					AppView intent1 = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					intent1.putExtras(mBundle);
					intent1.OnChangeActivity(TwoMinChartActivity.this, 7);
					startActivity(intent1);
					TwoMinChartActivity.this.finish();
					break;

				case 4:// "更多"
					// The same item toggles the popup; with Gravity.BOTTOM the y offset lifts it
					// by the toolbar's height, e.g. a 60-pixel toolbar puts its bottom edge 60
					// pixels above the window bottom.
					if (TwoMinChartActivity.this.popup != null) {
						if (TwoMinChartActivity.this.popup.isShowing()) {
							TwoMinChartActivity.this.popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup
									.showAtLocation(
											(View) TwoMinChartActivity.this
													.findViewById(R.id.myminchart2),
											Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
		
		// 顶部标题文本框
		this.titleView = (TextView) this.findViewById(R.id.TitleText);
		// The title is fixed text, not the names of the two stocks.
		this.titleView.setText("两股同列");
	}
}
