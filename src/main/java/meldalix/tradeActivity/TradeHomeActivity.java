/*
 * The main trading menu screen, built in onCreate from a list of trade functions, a five-slot
 * bottom toolbar and a popup grid shown from that toolbar. A click on the list either opens
 * another activity, passing the login type, user name and password in a Bundle, or shows a
 * progress dialog and sends a request through tradeOper whose reply comes back in receiveData.
 * Static fields carry the login and bank data between this screen and the screens it starts, and
 * exit() resets them. dialogShowFlag keeps the alert and the notice from stacking: the alert goes
 * first, and its close handlers then call showNotice.
 */
package meldalix.tradeActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.DisplayUtil;

import meldalix.tradeActivity.etffund.ETFFundHomeActivity;
import meldalix.tradeActivity.exchangefund.ExchangeFundHomeActivity;
import meldalix.tradeActivity.fund.FundHomeActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * Acts as the item listener of the main list and as the TradeOperCallBackListener for the requests
 * sent from here, so replies arrive in receiveData and failures in cancel or timeOut.
 */
public class TradeHomeActivity extends TradeGTActivity implements AdapterView.OnItemClickListener,
		TradeOperCallBackListener {
	/**
	 * listView shows menu_items, mGridView is the grid inside the popup, and toolbarGrid is the
	 * bottom bar.
	 */
	ListView listView;
	GridView mGridView;
	GridView toolbarGrid;
	/**
	 * These constants must equal the positions of the matching entries in menu_items, because
	 * onItemClick switches on the raw list position.
	 */
	private final int TRADE_BUY = 0;
	private final int TRADE_SELL = 1;
	private final int TRUST_CANCLE = 2;
	private final int TRUST_QUERY = 3;
	private final int TRADE_QUERY = 4;
	private final int MONEY_QUERY = 5;
	private final int MYSTOCK_QUERY = 6;
	private final int NOBUYBACK_QUERY = 7;
	private final int ALLOCATION_QUERY = 8;
	private final int FUNDFLOWING_QUERY = 9;
	private final int TRADE_2_BANK = 10;
	private final int MONEY_MANAGER = 11;
	private final int TRADE_WARRANT = 12;
	private final int ETF_FUND = 13;
	private final int EXCHANGE_FUND = 14;
	private final int OPEN_FUND = 15;
	private final int MODIFY_PASSWORD = 16;
	private final int NEW_STOCK_ALLOCATION_INFO = 17;
	private final int STOCK_HOLDER = 18;
	private final int SWITCH_TO_MARGIN_ACCOUNT = 19;
	private final int TRADE_EXIT = 20;
	private final int OTHER_FUNC = 22;
	private final int PURPOSE_QUOTE = 21;
	/**
	 * Holds 23 labels at indices 0 to 22, one per constant above. OTHER_FUNC is declared before
	 * PURPOSE_QUOTE, but their values 22 and 21 still follow this array's order. TRADE_WARRANT and
	 * MODIFY_PASSWORD pass their label on as the next screen's title.
	 */
	private final String[] menu_items = { "买入委托", "卖出委托", "委托撤单", "委托查询",
			"成交查询", "资金查询", "股票查询", "未购回回购查询", "配号查询",
			"资金流水", "银证转账", "资金管理", "权证行权", "ETF基金", "场内基金",
			"开放式基金", "修改密码", "新股配售权益查询", "股东列表", "信用交易入口", "退出交易", "意向行情", "其它功能" };
	// 底部，标题的显示文字
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	// 底部，标题显示的图标
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	private LinearLayout mLayout;
	/**
	 * Built once in initPopupMenu, which runs before the toolbar listener that toggles it is
	 * attached.
	 */
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	/**
	 * Sent as the "message" extra to MarginHomeActivity in confirmMargin.
	 */
	private String mStrAnnounce;
	/**
	 * The notice text still waiting to be shown. It is null when there is none, and it is set back
	 * to null once the user answers the notice dialog.
	 */
	private String mStrNotice;
	/**
	 * Copied from AppInfo.tradeOper in onCreate. All requests from this screen and the request
	 * type read in receiveData go through this object.
	 */
	private TradeOper tradeOper;

	/**
	 * Set in onCreate. confirmMargin uses it as the Context of its Intent.
	 */
	public static TradeHomeActivity tradeHomeInstance;
	/**
	 * Filled from the launching Intent in onCreate and forwarded in every Bundle this screen
	 * builds. exit() resets it together with the fields below.
	 */
	public static int userType = 0;// 交易登录类型
	public static String userName = "";
	public static String password = "";
	/**
	 * Holds the data table of a successful bank-transfer reply. It is stored before
	 * Trade2BankActivity is started.
	 */
	public static String[][] bankInfo = null;
	public static String[][] moreBankInfo = null;
	/**
	 * Cleared in exit() like the other session fields.
	 */
	public static String[][] userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tradeOper = AppInfo.tradeOper;
		// isShow is true while the screen is visible. onPause clears it, and only onCreate and
		// onRestart set it again; onResume does not.
		isShow = true;

		setContentView(R.layout.tradehome_menu_layout);

		// 获得上一个界面传递过来的数据
		Bundle bundle = this.getIntent().getExtras();
		mStrNotice = null;

		if (bundle != null) {
			String str = bundle.getString("message");

			// The notice must be read before the message branch, because the alert's close
			// handlers call showNotice, which reads mStrNotice.
			if (bundle.containsKey("notice")) {
				mStrNotice = bundle.getString("notice");
			}

			// A non-empty message is shown first and the notice follows once the alert closes.
			// Otherwise the notice, if any, is shown at once.
			if (str != null && str.length() > 0) {
				showAlertDialog(str);
			} else {
				showNotice();
			}

			// If the bundle is null, these statics keep whatever values an earlier login left in
			// them.
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}

		// Only HVGA screens get the resize pass, which is handed to the inherited
		// reinitControlHandler as a message. reinitControlsSize below is the override that sets
		// the title bar height.
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))// 需要把身动态布局中部分控件动态布局
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		tradeHomeInstance = this;

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText("委托交易");

		// Must run before the toolbar is wired, so that popup already exists when slot 4 is
		// tapped.
		initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		// 设置列数
		toolbarGrid.setNumColumns(5);
		// 居中显示
		toolbarGrid.setGravity(Gravity.CENTER);
		// 设置单元格之间的空隙
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid
				.setAdapter(getMenuAdapter(menu_toolbar_name_array,
						menu_toolbar_image_array));

		// Slot 0 reopens HomeViewActivity. Slots 1 and 2 also call OnAction on the static
		// HomeViewActivity.HomeInstance right after startActivity, so that instance must already
		// exist. Slot 3 does nothing, and slot 4 toggles the popup.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, // The
																	// AdapterView
																	// where the
																	// click
																	// happened.
							View arg1, // The view within the AdapterView that
										// was clicked.
							int arg2, // The position of the view in the adapter.
							long arg3 // The row id of the item that was
										// clicked.
					) {
						// 在本例中arg2等于arg3
						if (arg2 == 0) {
							Intent intent = new Intent();
							intent.setClass(TradeHomeActivity.this,
									HomeViewActivity.class);
							startActivity(intent);
							finish();

						} else if (arg2 == 1) {
							Intent intent = new Intent();
							intent.setClass(TradeHomeActivity.this,
									HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
							finish();
						} else if (arg2 == 2) {
							Intent intent = new Intent();
							intent.setClass(TradeHomeActivity.this,
									HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
							finish();
						}

						// 通过这里个方式触发PopupWindow
						if (arg2 == 4) {

							if (popup != null) {
								if (popup.isShowing()) {
									popup.dismiss();

								} else {
									// Gravity.BOTTOM with a y offset equal to the toolbar height
									// places the popup just above the bar instead of over it.
									int pos = toolbarGrid.getHeight();
									popup.showAtLocation((View) findViewById(R.id.trademenu_catalog),
													Gravity.BOTTOM, 0, pos);
								}
							}
						}
					}
				});

		listView = (ListView) findViewById(R.id.trademenu_catalog);
		listView.setAdapter(getListAdapter(menu_items));
		listView.setOnItemClickListener(this);

		// When the trade lock flag is set, the lock step runs only after the whole screen has been
		// wired.
		if (AppInfo.mTradeIsLocked)
			GoToSuoScreen();
	}

	/**
	 * At most one alert is shown at a time; dialogShowFlag blocks any further call until the alert
	 * is closed. Throwables are printed and swallowed, so a failed dialog never crashes the screen.
	 */
	public void showAlertDialog(String message) {
		// closeWait dismisses any progress dialog before the alert appears.
		try {
			closeWait();

			if (!dialogShowFlag) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Both the OK button and cancelling clear the flag and
										// then call showNotice, so a pending notice follows the
										// alert in either case.
										TradeHomeActivity.this
												.setResult(RESULT_OK);
										dialogShowFlag = false;
										showNotice();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialogShowFlag = false;
								showNotice();
							}
						}).show();

				// The flag is set only after show() returns, so any call that arrives before then
				// is ignored until the alert closes.
				dialogShowFlag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when no dialog is up and a notice is pending. The text after the leading tag
	 * becomes the message; for example, a notice made of the second tag followed by "abc" shows
	 * just "abc". Notices with the first tag get OK and Cancel buttons, and OK sends
	 * askFundActionToTrack with this activity as listener, so its reply reaches receiveData. Any
	 * other notice gets only OK.
	 */
	public void showNotice() {
		try {
			if (!dialogShowFlag && mStrNotice != null) {

				AlertDialog.Builder b = new AlertDialog.Builder(this);

				if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
					String sMessage = mStrNotice
							.substring(mStrNotice.indexOf("[HUABAO][CQXFXQR]")
									+ "[HUABAO][CQXFXQR]".length());

					b.setMessage(sMessage);
				} else {
					String sMessage = mStrNotice
							.substring(mStrNotice.indexOf("[HUABAO][FXTS]")
									+ "[HUABAO][FXTS]".length());

					b.setMessage(sMessage);
				}

				b.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								TradeHomeActivity.this.setResult(RESULT_OK);

								if (mStrNotice
										.startsWith("[HUABAO][CQXFXQR]")) {
									tradeOper.askFundActionToTrack(
											userType, userName, password,
											TradeHomeActivity.this);
								}

								// Clearing the notice here keeps a later showNotice call from
								// showing it again.
								mStrNotice = null;
							}
						});

				if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
					b.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									TradeHomeActivity.this
											.setResult(RESULT_CANCELED);
									mStrNotice = null;
								}
							});
				}

				AlertDialog noticeDialog = b.create();
				// The dismiss listener fires on every way of closing, including the buttons and
				// the back key, so the flag cannot stay set.
				noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						dialogShowFlag = false;
					}
				});
				noticeDialog.show();
				// dialogShowFlag is cleared again when this dialog is dismissed.
				dialogShowFlag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one map per label under the key "itemText", bound to R.id.item_text. Adapter
	 * positions therefore equal array indices, which the position constants depend on.
	 */
	private SimpleAdapter getListAdapter(String[] array) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", array[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.item_list_light, new String[] { "itemText" },
				new int[] { R.id.item_text });
	}

	/**
	 * Nests the four-entry grid in a LinearLayout inside a ViewFlipper, and wraps that in a
	 * full-width PopupWindow. Each grid click opens HomeViewActivity, calls OnAction on
	 * HomeInstance with 4, 5, 6 or 3, dismisses the popup and finishes this screen.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);

		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		// 定义GridView的布局样式
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		// GradView最好是用Linearlayout等嵌套，如果直接使用AbsoluteLayout的话，它非常占空间，必须自己定义Grid的宽和高.定义的宽度和内部Item的个数，定义了Item的宽和高、水平和垂直方向Item之间的留白尺寸。不过，如果不定义的话，GradView的大小会和parent的大小一样大小。
		// 注意，GradView的Stretching模式最好设置为STRETCH_COLUMN_WIDTH（这样每一列的可以根据GradView的尺寸自动填充满位置，比较方便定义，否则还要强制指定列Width）.
		// 设置显示的列数

		mGridView.setNumColumns(4);
		// STRETCH_COLUMN_WIDTH lets the four columns share the popup width without a fixed column
		// width.
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// 设置行间距
		mGridView.setVerticalSpacing(10);
		// 设置列间距
		mGridView.setHorizontalSpacing(10);
		// 设置布局边距
		mGridView.setPadding(10, 10, 10, 10);

		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(this.getMenuAdapter(
				new String[] { "基金超市", "客户服务", "我的空间", "综合选股" }, new int[] {
						R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,
						R.drawable.my_space, R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, // The
															// AdapterView
															// where the
															// click
															// happened.
					View arg1, // The view within the AdapterView that was
								// clicked.
					int arg2, // The position of the view in the adapter.
					long arg3 // The row id of the item that was clicked.
			) {
				// 在本例中arg2等于arg3
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}

			}
		});

		// 整体布局
		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		// 设置时间间隔
		mViewFlipper.setFlipInterval(60000);
		// 初始化
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置菜单背景
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));

		// 响应菜单内中，非MenuItem区域的事件
		popup.setFocusable(true);
		// 更新
		popup.update();
	}

	/**
	 * Most positions start an activity with the credentials and, for queries, an "index" constant
	 * from TradeQueryResultActivity. Some queries first open the form screen TradeQueryActivity,
	 * while others go straight to the result screen. MONEY_MANAGER, OTHER_FUNC and TRADE_2_BANK
	 * instead send a request and continue in receiveData.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case TRADE_BUY:
		case TRADE_SELL: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Passes the raw position as buysellIndex, so TradeBuySellActivity gets 0 for buy and
			// 1 for sell.
			mBundle.putInt("buysellIndex", position);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			mBundle.putString("stockCode", "");

			intent.putExtras(mBundle);
			intent.setClass(this, TradeBuySellActivity.class);

			this.startActivity(intent);
			break;
		}

		case ALLOCATION_QUERY: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.ALLOCATION_ID_QUERY);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryActivity.class);

			this.startActivity(intent);
			break;
		}

		case TRUST_CANCLE: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.TRUST_CANCEL);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryResultActivity.class);

			this.startActivity(intent);
			break;
		}

		case TRUST_QUERY: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.TRUST_QUERY);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryActivity.class);

			this.startActivity(intent);
			break;
		}

		case TRADE_QUERY: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.TURNOVER_QUERY);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryActivity.class);

			this.startActivity(intent);
			break;
		}

		case MONEY_QUERY: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.FUNDS_QUERY);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryResultActivity.class);

			this.startActivity(intent);
			break;
		}

		case MYSTOCK_QUERY: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.STOCKS_HOLD_QUERY);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryResultActivity.class);

			this.startActivity(intent);
			break;
		}

		case FUNDFLOWING_QUERY: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();

			mBundle.putInt("index", TradeQueryResultActivity.FUNDFLOWING_QUERY);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryActivity.class);

			this.startActivity(intent);
			break;
		}

		case SWITCH_TO_MARGIN_ACCOUNT: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();

			// 登入融资融券
			if (!AppInfo.hasMarginLogin) {
				mBundle.putBoolean("marginUser", true);
				mBundle.putString("prePage", "tradeHome");
				mBundle.putInt("tradeType", -1);
				intent.putExtras(mBundle);

				intent.setClass(this, TradeLoginActivity.class);
			} else {
				intent.setClass(this, MarginHomeActivity.class);
			}
			this.startActivity(intent);
			this.finish();
			break;
		}

		case PURPOSE_QUOTE:
		case NOBUYBACK_QUERY: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Two positions share this block, and only the "index" value differs between them.
			mBundle.putInt("index", position == PURPOSE_QUOTE ? TradeQueryResultActivity.PURPOSE_QUOTE : TradeQueryResultActivity.NOBUYBACK_QUERY);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeQueryResultActivity.class);

			this.startActivity(intent);
			break;
		}
		case STOCK_HOLDER: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.STOCK_HOLDER);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this,
					TradeQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case NEW_STOCK_ALLOCATION_INFO: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", TradeQueryResultActivity.NEW_STOCK_ALLOCATION_INFO);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this,
					TradeQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MONEY_MANAGER: {
			// showWaiting opens the progress dialog. receiveData, cancel and timeOut each close it
			// when the request ends.
			showWaiting();
			tradeOper.AskFundAccount(userType, userName,
					password, this);
			break;
		}

		case OTHER_FUNC: {
			showWaiting();
			tradeOper.AskUserInfo(userType, userName, password, this);
			break;
		}

		case TRADE_2_BANK: {
			showWaiting();
			tradeOper.AskBank(userType, userName, password,
					this);
			break;
		}

		case TRADE_WARRANT: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Passes position 12 as buysellIndex, and passes the menu label as the title.
			mBundle.putInt("buysellIndex", position);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			mBundle.putString("stockCode", "");
			mBundle.putString("titleStr", menu_items[position]);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeWarrantActivity.class);

			this.startActivity(intent);

			break;
		}

		case ETF_FUND: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("buysellIndex", position);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);

			intent.putExtras(mBundle);
			intent.setClass(this, ETFFundHomeActivity.class);

			this.startActivity(intent);
			break;
		}
		case EXCHANGE_FUND: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("buysellIndex", position);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);

			intent.putExtras(mBundle);
			intent.setClass(this, ExchangeFundHomeActivity.class);

			this.startActivity(intent);
			break;
		}

		case OPEN_FUND: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("buysellIndex", position);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			intent.putExtras(mBundle);
			intent.setClass(this, FundHomeActivity.class);
			startActivity(intent);
			break;
		}
		case MODIFY_PASSWORD: {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			mBundle.putString("titleStr", menu_items[position]);

			intent.putExtras(mBundle);
			intent.setClass(this, TradeModifyPwdActivity.class);
			startActivity(intent);
			break;
		}
		case TRADE_EXIT: {
			// Leaving trading goes through a confirmation first. The actual cleanup happens in
			// showConfirmDialog's OK handler.
			showConfirmDialog("提示", "您是否要退出交易系统?"); 
			break;
		}

		default:

			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isShow = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		isShow = false;
	}

	/**
	 * Resets every static session field. Each trade operator is cleaned before it is nulled, so
	 * its clean() still runs on the old object, and then TradeRecord is finalized and closed. This
	 * instance's tradeOper field still points at the old operator afterwards.
	 */
	public static void exit() {
		AppInfo.hasLogin = false;
		userInfo = null;
		bankInfo = null;
		moreBankInfo = null;
		userType = 0;
		userName = "";
		password = "";

		if (AppInfo.tradeOper != null) {
			AppInfo.tradeOper.clean();
		}
		AppInfo.tradeOper = null;

		if (AppInfo.tradeMarginTradeOper != null) {
			AppInfo.tradeMarginTradeOper.clean();
		}
		AppInfo.tradeMarginTradeOper = null;

		TradeRecord.getInstance().finalized();
		TradeRecord.getInstance().close();
	}

	/**
	 * Called when a request is cancelled; it only ends the waiting dialog.
	 */
	public void cancel() {
		this.closeWait();
	}

	/**
	 * The request type is read from tradeOper because the reply itself does not say which request
	 * it answers. Any result code other than "0000" shows the result message through showError. A
	 * null reply does nothing beyond closing the waiting dialog.
	 */
	public void receiveData(TradeHead head,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		int askType = tradeOper.getCurTradeOperType();
		this.closeWait();

		if (tradeResultBodyPackBase != null) {
			String sHeadCode = tradeResultBodyPackBase.m_sResultCode;
			String sMsgCode = tradeResultBodyPackBase.m_sResultMsg;
			String[][] data = tradeResultBodyPackBase.m_sData;

			// When the reply has no data table, the message is split on NUL into a one-row table,
			// so data is never null inside the switch.
			if (data == null) {
				data = new String[][] { StringTools.split(sMsgCode, "\0") };
			}

			switch (askType) {
			// 账户信息
			case 4104: {
				if (!sHeadCode.equals("0000")) {

					showError(sMsgCode);
				} else {
					// On success, this branch hands the table to gotoOtherOpt, which reads column
					// names from row 0 and values from row 1.
					gotoOtherOpt(data);
				}
				break;
			}

			// 银证转账
			case 4111: {
				if (!sHeadCode.equals("0000")) {
					showError(sMsgCode);
				} else {
					closeWait();
					// The table is stored before the next activity starts, so it is already set
					// when that screen is created.
					bankInfo = data;

					Intent intent = new Intent();
					Bundle mBundle = new Bundle();

					mBundle.putInt("userType", userType);
					mBundle.putString("userName", userName);
					mBundle.putString("password", password);
					intent.putExtras(mBundle);
					intent.setClass(this, Trade2BankActivity.class);

					this.startActivity(intent);
				}

				break;
			}

			// 资金管理
			case 4158: {
				if (!sHeadCode.equals("0000")) {
					showError(sMsgCode);

				} else {
					closeWait();
					// Same pattern as the bank case, but the table goes to moreBankInfo and
					// TradeMoreBankActivity is opened.
					moreBankInfo = data;

					Intent intent = new Intent();
					Bundle mBundle = new Bundle();

					mBundle.putInt("userType", userType);
					mBundle.putString("userName", userName);
					mBundle.putString("password", password);
					intent.putExtras(mBundle);

					intent.setClass(this, TradeMoreBankActivity.class);

					this.startActivity(intent);
				}

				break;
			}
			default:
				break;
			}

		}
	}

	public void timeOut() {

		// A timed-out request only ends the waiting dialog, with no message to the user.
		closeWait();

	}

	/**
	 * Treats row 0 as column names and row 1 as values, and picks the contact-name, home-phone and
	 * mobile-phone columns by their labels. A missing column leaves its value as "". A table with
	 * fewer than two rows opens nothing. For example, a header row of contact name and mobile
	 * phone with values "A" and "B" gives name "A", mobile phone "B" and home phone "".
	 */
	private void gotoOtherOpt(String[][] data) {
		if (data == null || data.length <= 1) {
			return;
		}

		String name = "";
		String hTel = "";
		String mTel = "";

		for (int i = 0; i < data[0].length; i++) {
			if ("联系人".equals(data[0][i])) {
				name = data[1][i];
			}

			if ("家庭电话".equals(data[0][i])) {
				hTel = data[1][i];
			}

			if ("移动电话".equals(data[0][i])) {
				mTel = data[1][i];
			}
		}

		Intent intent = new Intent();
		Bundle mBundle = new Bundle();

		mBundle.putInt("userType", userType);
		mBundle.putString("userName", userName);

		mBundle.putString("password", password);
		mBundle.putString("titleStr", "其它功能");
		mBundle.putString("name", name);
		mBundle.putString("homeTel", hTel);
		mBundle.putString("mobileTel", mTel);
		intent.putExtras(mBundle);
		intent.setClass(this, TradeOtherOptActivity.class);

		this.startActivity(intent);
	}

	/**
	 * Not posted through the message queue: showMarginConfirmDialog calls handleMessage(null)
	 * directly, so it runs at once on the click thread and ignores its argument.
	 * AppInfo.tradeMarginTradeOper must be non-null here. The confirm reply only closes the
	 * waiting dialog and logs a failing code, because the screen change below does not wait for
	 * that reply.
	 */
	private Handler confirmMargin = new Handler() {
		public void handleMessage(Message ms) {

			// 6: 信用交易账户类型
			AppInfo.tradeMarginTradeOper.askMarginConfirm(6,
					userName, password, new TradeOperCallBackListener() {
						public void cancel() {
						}

						public void receiveData(TradeHead head,
								TradeResultBodyPackBase tradeResultBodyPackBase) {
							int askType = AppInfo.tradeMarginTradeOper
									.getCurTradeOperType();
							closeWait();

							if (tradeResultBodyPackBase != null) {
								String sHeadCode = tradeResultBodyPackBase.m_sResultCode;
								String sMsgCode = tradeResultBodyPackBase.m_sResultMsg;
								String[][] data = tradeResultBodyPackBase.m_sData;

								if (data == null) {
									data = new String[][] { StringTools.split(
											sMsgCode, "\0") };
								}

								if (!sHeadCode.equals("0000")
										&& !sHeadCode.equals("0000")) {
									System.err.println("====>error msgCode :["
											+ sMsgCode + "]");
								}
							}
						}

						public void timeOut() {
						}
					});
			
			// Runs right after the request is sent, before MarginHomeActivity opens with userType
			// 6 and firstlogin true, and before this screen finishes.
			startTradeLockTimer();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString("message", mStrAnnounce);
			bundle.putString("userName", userName);
			bundle.putString("password", password);
			bundle.putInt("userType", 6);
			bundle.putBoolean("firstlogin", true);
			intent.setClass(
					tradeHomeInstance,
					MarginHomeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Routes the alert through showErrorHandler. That handler is created while the activity is
	 * constructed, so it is bound to the main looper and the dialog is built there, even when a
	 * reply arrives on another thread.
	 */
	private void showError(String msg) {
		Message ms = new Message();
		ms.obj = msg;
		showErrorHandler.sendMessage(ms);
	}

	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message ms) {
			showAlertDialog(ms.obj.toString());
		}
	};

	public void showWaiting() {
		// Stores the progress dialog in the inherited dialog field. The final true lets the user
		// cancel it.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// LayoutParams.height is in pixels, so on HVGA the title bar becomes 30 px tall regardless
		// of density.
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	 /**
	  * OK ends the session through exit(), finishes this screen and reopens HomeViewActivity with
	  * both login flags false. Cancel only sets RESULT_CANCELED.
	  */
	 public void showConfirmDialog(String title, String message)
	 {
	 new AlertDialog.Builder(this).setTitle(title) .setMessage(message)
			 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
					 TradeHomeActivity.this.setResult(RESULT_OK);
					 TradeHomeActivity.exit();
					 TradeHomeActivity.this.finish();
					 Intent intent = new Intent();
						intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
						AppInfo.hasLogin = false;
						AppInfo.hasMarginLogin = false;
						startActivity(intent);
				 }
			 })
			 .setNegativeButton("取消", new DialogInterface.OnClickListener()
			 {
				 public void onClick(DialogInterface dialog, int whichButton) 
				 {
					 TradeHomeActivity.this.setResult(RESULT_CANCELED);
				 }
			 }).show();
	 }
	 
	 /**
	  * OK runs confirmMargin directly, which sends the margin confirmation and switches to the
	  * margin home screen. Cancel only sets the result.
	  */
	 public void showMarginConfirmDialog(String title, String message)
	 {
		 new AlertDialog.Builder(this) .setTitle(title) .setMessage(message)
		 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton)
			 {
				 TradeHomeActivity.this.setResult(RESULT_OK);
				 confirmMargin.handleMessage(null);
			 }
		 })
		 .setNegativeButton("取消", new DialogInterface.OnClickListener()
		 {
			 public void onClick(DialogInterface dialog, int whichButton) 
			 {
				 TradeHomeActivity.this.setResult(RESULT_CANCELED);
			 }
		 })
		 .show();
	 }
}
