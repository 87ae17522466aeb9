/*
 * Shows the margin-trading home menu and sends each tap to the matching trade, query or transfer
 * screen, passing the login name, password and user type along in an intent Bundle. List positions
 * 0–25 match both the label array and the int constants that onItemClick switches on. The bottom
 * toolbar and a popup grid leave for HomeViewActivity, then call OnAction on its static instance.
 * Bank transfer is asynchronous: AskBank is sent through m_TradeOper, and receiveData later stores
 * the bank rows and opens Trade2BankActivity. Static fields hold the login state shared with other
 * screens, and exit() clears it.
 */
package meldalix.tradeActivity.margin;

import android.app.AlertDialog;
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
import android.widget.AdapterView.OnItemClickListener;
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

import meldalix.tradeActivity.Trade2BankActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeGTActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.TradeWarrantActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

import netEngine.ReceiveData;

import org.json.JSONObject;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 融资融券的首页面
 */
public class MarginHomeActivity extends TradeGTActivity implements
		OnItemClickListener, TradeOperCallBackListener, ReceiveData {
	/**
	 * Static login name, taken from the launch extras in onCreate (or kept from an earlier launch
	 * when the key is absent), forwarded to every child screen, and set to "" by exit().
	 */
	public static String m_strUserName;
	public static String m_strPassword;
	/**
	 * Stays 0 until onCreate receives extras and sets it; exit() sets it back to 0.
	 */
	public static int m_nUserType = 0;
	/**
	 * Assigned outside this class; its reference is copied into the static fields of the buy/sell,
	 * stock-to-stock and collateral-transfer screens just before each of them starts.
	 */
	public static String[][] m_strUserInfoArray = null;
	/**
	 * Filled with the response rows of the bank query in receiveData, just before
	 * Trade2BankActivity is started.
	 */
	public static String[][] m_strBankInfoArray = null;
	/**
	 * Most recently created instance, kept so the static exit() can finish it without holding a
	 * reference of its own.
	 */
	public static MarginHomeActivity tradeMarginHomeInstance = null;
	private ListView listView;
	private ImageView backLogo, queryLogo;
	private TextView titleView;

	/**
	 * Built once in initPopupMenu; the fifth toolbar cell shows or hides it.
	 */
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;
	private LinearLayout mLayout;

	/**
	 * Its measured height is the vertical offset used to place the popup just above it.
	 */
	private GridView toolbarGrid;

	/**
	 * Notice text, still carrying its prefix tag, read from the "notice" extra; null means no
	 * notice is pending.
	 */
	private String mStrNotice;

	/**
	 * Each constant equals a position in m_strListArray, and onItemClick switches on that
	 * position; inserting or reordering a label means renumbering these, e.g. "银证转账" is index 21 =
	 * MARGIN_TRADE_2_BANK.
	 */
	private final int MARGIN_TRADE_BUY = 0;
	private final int MARGIN_TRADE_SELL = 1;
	private final int MARGIN_FUND = 2;
	private final int MARGIN_STOCK = 3;
	private final int MARGIN_BUY_STOCK_TO_STOCK = 4;
	private final int MARGIN_SELL_STOCK_TO_FUND = 5;
	private final int MARGIN_STOCK_TO_STOCK = 6;
	private final int MARGIN_FUND_TO_FUND = 7;
	private final int MARGIN_COLLATERAL_TRANSFER = 8;
	private final int MARGIN_TRADE_WARRANT = 9;
	private final int MARGIN_TRUST_CANCLE = 10;
	private final int MARGIN_TRUST_QUERY = 11;
	private final int MARGIN_TRADE_QUERY = 12;
	private final int MARGIN_FUNDFLOWING_QUERY = 13;
	private final int MARGIN_CAPITAL_QUERY = 14;
	private final int MARGIN_MYSTOCK_QUERY = 15;
	private final int MARGIN_CONTRACT_QUERY = 16;
	private final int MARGIN_OBSOLETE_QUERY = 17;
	private final int MARGIN_UNDERLYING_QUERY = 18;
	private final int MARGIN_COLLATERAL_QUERY = 19;
	private final int MARGIN_LIMIT_QUERY = 20;
	private final int MARGIN_TRADE_2_BANK = 21;
	private final int NEW_STOCK_ALLOCATION_INFO = 22;
	private final int MARGIN_SWITCH_TO_NORMAL_ACCOUNT = 23;
	private final int MARGIN_LIMIT_SETTING = 24;
	private final int MARGIN_EXIT_TRADE = 25;

	/**
	 * Label order must stay in step with the constants above, because the list adapter keeps array
	 * order as list position.
	 */
	private final String[] m_strListArray = { "买入委托", "卖出委托", "融资买入", "融券卖出",
			"买券还券", "卖券还款", "现券还券", "现金还款", "担保品划转", "权证行权", "委托撤单", "委托查询",
			"成交查询", "资金流水", "信用资产查询", "信用持仓查询", "未平仓合约查询", "已平仓合约查询", "标的证券查询",
			"担保品查询", "信用上限查询", "银证转账", "新股配售权益查询", "股票交易入口", "融资融券额度设置", "退出交易" };

	/**
	 * 切换页面需要的图标，文字
	 */
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	/**
	 * Paired by index with menu_toolbar_name_array: the first name gets the first image, and so
	 * on.
	 */
	private int[] menu_toolbar_image_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	/**
	 * 恢复时重新设置标题字号
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Converts AppInfo.SIZE_MEDIUM from px to sp; titleView is set in onCreate, which always
		// runs before onResume.
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored first so exit() can reach this screen even if the rest of setup fails.
		tradeMarginHomeInstance = this;

		// Runs before any trade request: it binds m_TradeOper to the shared margin operator and
		// gives it this context. AppInfo.tradeMarginTradeOper must be non-null here, and exit()
		// sets it to null.
		init();
		// 是否显示
		isShow = true;
		setContentView(R.layout.marginhome_menu_layout);

		// 从bundle中获取参数
		Bundle bundle = this.getIntent().getExtras();
		// Stays null unless the extras carry a "notice" key.
		mStrNotice = null;
		if (bundle != null) {
			// 温馨提示
			bundle.getString("message");
			// 是否有公告显示
			if (bundle.containsKey("notice")) {
				mStrNotice = bundle.getString("notice");
			}
			// 是否是第一次登录
			bundle.getBoolean("firstlogin", false);

			// 信用客户
			m_nUserType = 6;
			// Falls back to the current static value when the key is missing, so a launch without
			// credentials keeps the earlier login.
			m_strUserName = bundle.containsKey("userName") ? bundle
					.getString("userName") : m_strUserName;
			m_strPassword = bundle.containsKey("password") ? bundle
					.getString("password") : m_strPassword;
		}
		// On HVGA screens, asks the inherited reinitControlHandler to resize the controls.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		// Both logos report touches to this activity's own touch handling, inherited from its
		// parent class.
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("委托交易");

		// 初始化弹出菜单
		initPopupMenu();
		// 初始化底部Tab
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		// Five columns, one per entry in menu_toolbar_name_array.
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(this.getMenuAdapter(this.menu_toolbar_name_array,
				this.menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0–2 each open HomeViewActivity and finish this screen; 1 and 2 also
				// call OnAction with a different last argument. Position 3 ("交易") has no branch,
				// so tapping it leaves this screen as it is.
				if (position == 0) {
					// 跳转到首页
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (position == 1) {
					// 跳转到自选股
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					// Calls the static HomeViewActivity.HomeInstance directly after startActivity,
					// so an instance must already exist; a null one throws here.
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (position == 2) {
					// 跳转到资讯
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				}
				// 当点击最后一项的时候弹出更多菜单
				if ((position == 4) && (popup != null)) {
					if (popup.isShowing()) {
						popup.dismiss();
					} else {
						// 弹出popup窗口,显示在底部Tab之上
						int pos = toolbarGrid.getHeight();
						popup.showAtLocation((View) findViewById(R.id.trademenu_catalog), Gravity.BOTTOM, 0, pos);
					}
				}
			}

		});
		// 初始化菜单
		listView = (ListView) findViewById(R.id.trademenu_catalog);
		// Row i shows m_strListArray[i], so the clicked position is the index that onItemClick
		// switches on.
		listView.setAdapter(getListAdapter(this.m_strListArray));
		listView.setOnItemClickListener(this);

		// On large layouts, the title bar is set to 6% of the screen dimension that runs along the
		// long axis. For example, in landscape with activityWid 1280, integer math gives
		// 1280*6/100 = 76 px. Any other orientation leaves the height at 0.
		if (HomeViewActivity.HomeInstance != null
				&& HomeViewActivity.HomeInstance.mIsLarge) {
			LinearLayout lyTitle = (LinearLayout) this
					.findViewById(R.id.MyTitleLayout);
			int height = 0;
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = activityWid * 6 / 100;
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = activityHei * 6 / 100;
			}
			lyTitle.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, height));
		}

		// When trading is locked, the lock screen is opened at once, after the menu has been
		// built.
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}

	}

	private void init() {
		// The operator is shared through AppInfo, so its context is switched to this screen on
		// each creation.
		m_TradeOper = AppInfo.tradeMarginTradeOper;
		m_TradeOper.setConext(this);
	}

	/**
	 * 生成列表数据
	 * 
	 * @return
	 */
	private SimpleAdapter getListAdapter(String[] menuNameArray) {
		// Each row is a one-entry map under "itemText", bound to R.id.item_text in
		// item_list_light; an empty array yields an empty list.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		return new SimpleAdapter(this, data,
				R.layout.item_list_light, new String[] { "itemText" },
				new int[] { R.id.item_text });
	}

	/**
	 * 初始化弹出菜单
	 */
	private void initPopupMenu() {
		// Popup content is nested ViewFlipper → vertical LinearLayout → 4-column GridView; the
		// flipper holds this single page.
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		// The four names and four images are paired by index. Each tap opens HomeViewActivity,
		// calls OnAction with a distinct third argument, then closes the popup and this screen.
		String[] name = new String[] { "基金超市", "客户服务", "服务中心", "综合选股" };
		int imageId[] = new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu };
		mGridView.setAdapter(getMenuAdapter(name, imageId));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 基金超市
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					// The popup is dismissed before finish(), so it is not left showing over a
					// finishing activity.
					popup.dismiss();
					finish();
				}
				// 客户服务
				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				// 服务中心
				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				// 综合选股
				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}
			}

		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		// Full width, height wrapped to the grid, and the menu_bg drawable as background.
		popup = new PopupWindow(mViewFlipper,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// 设置popu弹出后可以接收焦点事件
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * 菜单点击响应事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cases 0 and 1 share one branch, as do 2–5. A position with no case does nothing.
		switch (position) {
		case MARGIN_TRADE_BUY:
		case MARGIN_TRADE_SELL: {
			// 普通股票的买卖
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Passes the raw position, 0 for buy and 1 for sell, together with loginType "M".
			mBundle.putInt("buysellIndex", position);
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putString("stockCode", "");
			mBundle.putString("loginType", "M");
			intent.putExtras(mBundle);
			intent.setClass(this, TradeBuySellActivity.class);
			// The static user-info array is set before startActivity so it is already in place
			// when the screen is created.
			TradeBuySellActivity.userInfo = m_strUserInfoArray;
			this.startActivity(intent);
			break;
		}

		case MARGIN_FUND: // 融资买入
		case MARGIN_STOCK: // 融券卖出
		case MARGIN_BUY_STOCK_TO_STOCK: // 买券还券
		case MARGIN_SELL_STOCK_TO_FUND: { // 卖券还款
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			// Shifts positions 2–5 down to 0–3 for MarginBuySellActivity; e.g. "买券还券" at position
			// 4 is sent as index 2.
			mBundle.putInt("buysellIndex", position - 2);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginBuySellActivity.class);
			MarginBuySellActivity.userInfo = m_strUserInfoArray;
			this.startActivity(intent);
			break;
		}

		case MARGIN_STOCK_TO_STOCK: // 现券还券
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginStockToStockActivity.class);
			MarginStockToStockActivity.m_strUserInfoArray = m_strUserInfoArray;
			this.startActivity(intent);
			break;
		}

		case MARGIN_FUND_TO_FUND: // 现金还款
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginCashToCashActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_COLLATERAL_TRANSFER: // 担保品划转
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginCollateralTransferActivity.class);
			MarginCollateralTransferActivity.m_strUserInfoArray = m_strUserInfoArray;
			this.startActivity(intent);
			break;
		}

		case MARGIN_TRADE_WARRANT: { // 权证行权
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			// Takes its title from array slot 9, "权证行权", which matches MARGIN_TRADE_WARRANT.
			mBundle.putString("titleStr", m_strListArray[9]);
			mBundle.putString("loginType", "M");
			intent.putExtras(mBundle);
			intent.setClass(this, TradeWarrantActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_TRUST_CANCLE: { // 委托撤单
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Cancel orders, credit assets, credit holdings, open contracts, underlying
			// securities, collateral and limit queries open MarginQueryResultActivity directly.
			// Order, trade, fund-flow and closed-contract queries open MarginQueryActivity. Both
			// receive a queryType constant from MarginQueryResultActivity.
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_TRUST_CANCEL);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_TRUST_QUERY: { // 委托查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_TRUST_QUERY);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_TRADE_QUERY: { // 成交查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_TURNOVER_QUERY);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_FUNDFLOWING_QUERY: { // 资金流水

			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_FUNDFLOWING_QUERY);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_CAPITAL_QUERY: { // 信用资产查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_CAPTIAL);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_MYSTOCK_QUERY: { // 信用持仓查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_MYSTOCK);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_CONTRACT_QUERY: { // 未平仓合约查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_CONTRACT);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_OBSOLETE_QUERY: { // 已平仓合约查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_OBSOLETE);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_UNDERLYING_QUERY: { // 标的证券查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_UNDERLYING);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_COLLATERAL_QUERY: { // 担保品查询
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_COLLATERAL);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_LIMIT_QUERY: // 信用上限查询
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_LIMIT_QUERT);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putInt("userType", m_nUserType);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_TRADE_2_BANK: { // 银证转账
			// Shows the waiting indicator and sends the bank request. The transfer screen opens
			// only later, in receiveData, after the answer arrives.
			this.showWaiting();
			m_TradeOper.AskBank(6, m_strUserName, m_strPassword, this);
			break;
		}

		case NEW_STOCK_ALLOCATION_INFO: // 新股配售
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Passes this list's own constant 22 as queryType, not a MarginQueryResultActivity
			// constant.
			int index = NEW_STOCK_ALLOCATION_INFO;
			mBundle.putInt("queryType", index);
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_SWITCH_TO_NORMAL_ACCOUNT: { // 股票交易入口
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// With no normal-account login, opens TradeLoginActivity, flagged normalUser, with
			// prePage "marginHome" and tradeType -1; otherwise goes straight to TradeHomeActivity.
			// Both paths finish this screen.
			if (!AppInfo.hasLogin) {
				mBundle.putBoolean("normalUser", true);
				mBundle.putString("prePage", "marginHome");
				mBundle.putInt("tradeType", -1);
				intent.putExtras(mBundle);
				intent.setClass(this, TradeLoginActivity.class);
			} else {
				intent.setClass(this, TradeHomeActivity.class);
			}
			this.startActivity(intent);
			finish();
			break;
		}

		case MARGIN_LIMIT_SETTING: { // 额度设置
			Intent intent = new Intent();
			// Credentials go straight onto the intent as extras; no Bundle is built.
			intent.putExtra("userName", m_strUserName);
			intent.putExtra("password", m_strPassword);
			intent.setClass(this, MarginLimitSettingActivity.class);
			this.startActivity(intent);
			break;
		}

		case MARGIN_EXIT_TRADE: { // 退出交易
			// Exit happens only after the user confirms in showConfirmDialog.
			this.showConfirmDialog("提示", "您是否要退出交易系统?");
			break;
		}

		}

	}

	/**
	 * 收到数据
	 */
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBody) {
		// Reads which operation this answer belongs to, then closes the waiting indicator shown
		// when the request was sent.
		int index = m_TradeOper.getCurTradeOperType();
		this.closeWait();

		// A null body ends handling here, with only the waiting indicator closed.
		if (tradeResultBody == null)
			return;

		String headCode = tradeResultBody.m_sResultCode;
		String msgCode = tradeResultBody.m_sResultMsg;
		String data[][] = tradeResultBody.m_sData;
		// With no data rows, a single row is built from the message text split on '\0'; from here
		// on data is never null.
		if (data == null)
			data = new String[][] { StringTools.split(msgCode, "\0") };

		// Only operation type 4111 is handled; any other answer is ignored once the waiting
		// indicator has closed.
		switch (index) {
		case 4111: { // 银行信息查询
			// Any result code other than "0000" shows the server message in an alert and skips the
			// navigation.
			if (!headCode.equals("0000")) {
				this.showError(msgCode);
				break;
			}

			this.closeWait();
			// Bank rows go into the static field before the transfer screen is started.
			m_strBankInfoArray = data;
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putString("loginType", "M");
			intent.putExtras(mBundle);
			intent.setClass(this, Trade2BankActivity.class);
			this.startActivity(intent);
			break;
		}
		}

	}

	/**
	 * 超时
	 */
	public void timeOut() {
		// A timeout only removes the waiting indicator; no message is shown.
		this.closeWait();
	}

	/**
	 * 取消
	 */
	public void cancel() {

	}

	/**
	 * Created with the activity's no-argument Handler constructor, so it binds to the looper of
	 * the thread that built the activity. showError can therefore be called from any thread, and
	 * the dialog still opens on that looper.
	 */
	private Handler showErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MarginHomeActivity.this.showAlertDialog(msg.obj.toString());
		}
	};

	private void showError(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * Fixed pixel sizes for small screens: title bar 30 px high, both logos 50×20 with a 5 px top
	 * margin and 10 px on the outer side.
	 */
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this
				.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);

		LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(50, 20);
		lp_left.setMargins(10, 5, 0, 0);
		this.backLogo.setLayoutParams(lp_left);

		LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(50, 20);
		lp_right.setMargins(0, 5, 10, 0);
		this.queryLogo.setLayoutParams(lp_right);
	}

	/**
	 * 处理程序退出
	 */
	public static void exit() {
		// For the normal trade operator and for the margin one, it cancels pending network work,
		// cleans up and nulls the operator. It then clears login flags and credentials, finalizes
		// and closes the TradeRecord singleton, and finishes the last margin home screen.
		if (AppInfo.tradeOper != null) {
			AppInfo.tradeOper.cancelNet();
			AppInfo.tradeOper.clean();
			AppInfo.tradeOper = null;
		}
		if (AppInfo.tradeMarginTradeOper != null) {
			AppInfo.tradeMarginTradeOper.cancelNet();
			AppInfo.tradeMarginTradeOper.clean();
			AppInfo.tradeMarginTradeOper = null;
		}

		AppInfo.hasLogin = false;
		m_nUserType = 0;
		m_strUserName = "";
		m_strPassword = "";
		m_strUserInfoArray = null;
		TradeRecord.getInstance().finalized();
		TradeRecord.getInstance().close();
		if (tradeMarginHomeInstance != null) {
			tradeMarginHomeInstance.finish();
		}
	}

	/**
	 * 显示退出交易确认对话框
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// exit() finishes this screen through tradeMarginHomeInstance,
								// then HomeViewActivity is opened. hasMarginLogin is cleared here,
								// and exit() itself does not clear it.
								setResult(RESULT_OK);
								exit();
								Intent intent = new Intent();
								intent.setClass(MarginHomeActivity.this,
										HomeViewActivity.class);
								AppInfo.hasLogin = false;
								AppInfo.hasMarginLogin = false;
								startActivity(intent);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel only sets the result; the dialog closes and the menu stays.
						setResult(RESULT_CANCELED);
					}
				}).show();
	}

	/**
	 * 显示资金风险公告
	 */
	public void showNotice() {
		try {
			// The inherited dialogShowFlag keeps this notice and showAlertDialog from stacking.
			// When an alert is already open, the notice waits; the alert's close handlers call
			// showNotice again.
			if (!dialogShowFlag && mStrNotice != null) {
				// 去掉公告前缀标记后显示正文
				String content = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Three prefix tags are tried in turn. startsWith makes indexOf return 0, so the
				// content starts right after the tag; e.g. "[ALL][TSGBFX]abc" gives "abc". When
				// none matches, content stays null.
				if (mStrNotice.startsWith("[ALL][TSGBFX]")) {
					content = mStrNotice.substring(mStrNotice
							.indexOf("[ALL][TSGBFX]")
							+ "[ALL][TSGBFX]".length());
				}
				if (mStrNotice.startsWith("[HUABAO][FXTS]")) {
					content = mStrNotice.substring(mStrNotice
							.indexOf("[HUABAO][FXTS]")
							+ "[HUABAO][FXTS]".length());
				}
				if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
					content = mStrNotice.substring(mStrNotice
							.indexOf("[HUABAO][CQXFXQR]")
							+ "[HUABAO][CQXFXQR]".length());
				}

				builder.setMessage(content);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(RESULT_OK);
								// Confirming clears mStrNotice so the notice shows only once.
								// Cancelling only resets the flag, so the notice shows again on
								// the next call.
								mStrNotice = null;
								dialogShowFlag = false;
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialogShowFlag = false;
					}
				});
				builder.create().show();
				// The flag is set right after show(); each close path clears it.
				dialogShowFlag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示MessageBox消息框
	 * 
	 * @param content
	 *            消息
	 */
	public void showAlertDialog(String content) {
		try {
			// Closes the waiting indicator first, so an error is not left underneath it.
			closeWait();
			// While another dialog is open, this message is dropped, not queued.
			if (!dialogShowFlag) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(content)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Once the alert is dismissed or cancelled, a pending risk
										// notice gets its turn.
										setResult(RESULT_OK);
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
				dialogShowFlag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds only the most recent raw payload. The handler reads this field when it runs, so if two
	 * payloads arrive before it runs, the later one is parsed twice.
	 */
	private byte[] currentData = null;

	/**
	 * 填充数据
	 */
	private void fillData(Object content) {
		try {
			// Casts to byte[], decodes with the platform default charset, parses JSON and reads
			// "returnCode". A null payload, malformed JSON or a missing key throws, and the
			// exception is printed and swallowed.
			byte[] aData = (byte[]) content;
			String strRet = new JSONObject(new String(aData))
					.getString("returnCode");
			boolean flag = strRet.equals("0") ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler响应类
	 */
	private Handler UpdateDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fillData(currentData);
		}

	};

	/**
	 * 错误
	 */
	public void error() {
	}

	@Override
	public void receiveData(byte[] bData) {
		// The payload is stored first and the empty message is posted after, so by the time the
		// handler runs the field already holds it.
		currentData = bData;
		UpdateDataHandler.sendEmptyMessage(0);
	}
}
