/*
 * Runs one of about twenty paged trade queries, chosen by the "index" extra, and shows the result
 * table in a MyListCtrl, letting the user act on a selected row. onCreate reads the login and
 * query extras, picks the trade operator, sets the title and any extra buttons, builds the bottom
 * toolbar and popup menu, then calls doRun to send the request. The operator answers through
 * receiveData, which records the column positions needed later into itemIndex, keeps the raw table
 * in fundInfo and fills the list through init. Row clicks and page swipes come back through
 * OnAction, which opens trade screens, hands a fund back to FundOptActivity or asks for cancel
 * confirmation. A successful cancel sets cancelOK, so the next alert's OK button reloads page one.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.tradeActivity.QuoteTransfer.QuoteTransferBuySellActivity;
import meldalix.tradeActivity.fund.FundOptActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 查询结果显示类.根据查询情况的不同显示不同内容
 */
public class TradeQueryResultActivity extends TradeGTActivity implements
		AppOper, TradeOperCallBackListener {
	/** 当前查询结果类型 */
	private int curIndex;
	/** 查询开始日期 */
	private String dateFrom;
	/** 查询结束日期 */
	private String dateTo;
	/** 当前要显示的页号 */
	private int curPage = 1;
	/** 一页数据量 */
	private final int pageSize = 15;
	/** 是否还存在下一页 */
	private boolean hasNextPage = true;

	/** 当前Activity类的实例 */
	private TradeQueryResultActivity instance;

	/** 委托查询时在网格中选中给某一行数据 */
	private int rowIndex;

	/** 查询结果显示列表控件 */
	private MyListCtrl m_ListCtrl;
	/** 底部工具栏控件 */
	GridView toolbarGrid;

	/** 弹出子菜单（对应于主菜单） */
	private PopupWindow popup;
	/** 主菜单布局 */
	private LinearLayout mLayout;
	/** 主菜单 */
	GridView mGridView;
	/** 在弹出子菜单中加入菜单的滚动效果 */
	private ViewFlipper mViewFlipper;

	// 用户信息
	private int userType;// 交易登录的类型
	private String userName;// 交易登录的用户名
	private String password;// 交易登录的用户密码
	private String bankID;// 银行代码
	private String bankCode;// 银行账号
	private String moneyType;// 币种

	private String sFundCompanyID = "";// 基金公司ID
	/**
	 * Passed unchanged to AskFundProductsRequest; when it is 4, onCreate shows the title "基金转换"
	 * instead of "基金产品".
	 */
	private int nFundStae = 0;// 基金查询状态

	/**
	 * Raw result of the last fund or quote response, with the header in row 0, so rowIndex
	 * (selected row + 1) indexes data rows directly.
	 */
	private String[][] fundInfo = null;// 保存基金信息

	/**
	 * Column positions in fundInfo, filled by header-name matching in receiveData; the slot
	 * meaning depends on the query, e.g. slot 0 is the fund code for fund queries but the security
	 * code for PURPOSE_QUOTE.
	 */
	private int[] itemIndex = null;// 保存需要获取数据的列索引
	
	/** 底部工具栏所需要的那个资源 Array */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	/**
	 * Parallel to menu_toolbar_name_array: the image at position i goes with the name at position
	 * i in getMenuAdapter.
	 */
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	

	/** 委托查询 */
	public static final int TRUST_QUERY = 0;
	/** 成交查询 */
	public static final int TURNOVER_QUERY = 1;
	/** 资金流水 */
	public static final int FUNDFLOWING_QUERY = 2;
	/** 配号查询 */
	public static final int ALLOCATION_ID_QUERY = 3;
	/** 资金查询 */
	public static final int FUNDS_QUERY = 4;
	/** 股票查询 */
	public static final int STOCKS_HOLD_QUERY = 5;
	/** 撤单查询 */
	public static final int TRUST_CANCEL = 6;
	/** 银证转帐查询 */
	public static final int BANK_2_ORDER = 7;
	/** 意向行情 */
	public static final int PURPOSE_QUOTE = 8;
	/** 基金产品 */
	public static final int FUND_PRODUCT = 9;
	/** 基金赎回 */
	public static final int FUND_SHARE_REDEEM = 10;
	/** 基金转换 */
	public static final int FUND_SHARE_CHANGE = 11;
	/** 基金撤单查询 */
	public static final int FUND_CANCLE = 12;
	/** 基金分红设置 */
	public static final int FUND_SHARE_DIVIEDEND_SET = 13;
	/** 基金份额查询 */
	public static final int FUND_SHARE = 14;
	/** 基金委托查询 */
	public static final int FUND_TRUST_QUERY = 15;
	/** 基金成交查询 */
	public static final int FUND_SUCCESS_QUERY = 16;
	/** 未购回回购查询 */
	public static final int NOBUYBACK_QUERY = 17;
	/** 基金账号查询 */
	public static final int FUND_QUERY_ACCOUNT = 18;
	/** 新股配售权益查询 */
	public static final int NEW_STOCK_ALLOCATION_INFO = 19;
	/** 股东列表查询 */
	public static final int STOCK_HOLDER = 20;

	/** 是否已经取消了 */
	private boolean cancelOK = false;

	/**
	 * showError posts here so the alert is built on the thread that created this handler, the
	 * thread the activity was constructed on, even when the caller is a trade callback.
	 */
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			showAlertDialog(msg.obj.toString());
		}
	};

	/**
	 * Reads all extras and prepares views before doRun at the end, because the request's
	 * parameters (dates, bank data, fund company) and the list that receives the data must exist
	 * before a response can arrive.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 调用父类交易

		this.setContentView(R.layout.trade_queryresult_layout);

		this.instance = this;
		m_TradeOper = AppInfo.tradeOper;

		this.hasNextPage = false;
		this.cancelOK = false;
		this.curPage = 1;// 页号还原到第一页
		
//		设置标题位置

		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			// An empty message is enough; only its arrival at reinitControlHandler matters here.
			Message ms = new Message();
			this.reinitControlHandler.sendMessage(ms);
		}
		Bundle bundle = getIntent().getExtras();

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		String title = null;

		// The userType read here is overwritten just below by the loginType check.
		this.curIndex = bundle.getInt("index");
		this.userType = bundle.getInt("userType");
		this.userName = bundle.getString("userName");
		this.password = bundle.getString("password");
		String type = bundle.getString("loginType");
		// A loginType of "M" switches to the margin-trading operator with user type 6; any other
		// value, including a missing one, uses the normal operator with type 0.
		if (type != null && type.equals("M")) {// 融资融券
			m_TradeOper = AppInfo.tradeMarginTradeOper;
			userType = 6;
		} else {
			m_TradeOper = AppInfo.tradeOper;
			userType = 0;
		}

		// curIndex decides the title, which extra buttons appear, and which extras are read; doRun
		// and OnAction switch on the same value later.
		switch (curIndex) {
		case TRUST_QUERY:
			title = "委托查询";
			break;
		case TURNOVER_QUERY:
			title = "成交查询";
			break;
		case FUNDFLOWING_QUERY:
			title = "资金流水";
			break;
		case ALLOCATION_ID_QUERY:
			title = "配号查询";
			break;
		case FUNDS_QUERY:
			title = "资金查询";
			break;
		case STOCKS_HOLD_QUERY:// 持仓查询
			title = "股票查询";
			this.findViewById(R.id.btnLinearLayoput).setVisibility(
					View.VISIBLE);
			Button btnSell = (Button) this.findViewById(R.id.cancle);
			btnSell.setText("快速卖出");
			btnSell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getSelRow is offset by one because row 0 of the list is the header; if the
					// "证券代码" column is absent, the button does nothing.
					int cIndex = m_ListCtrl.getColumnIndex("证券代码");
					if (cIndex >= 0) {
						String s = m_ListCtrl.getColumnText(
								m_ListCtrl.getSelRow() + 1, cIndex);
						// Flag 1 opens the trade screen in sell mode, while the buy button below
						// passes 0.
						quickBuySell(1, s);
					}
				}
			});

			Button btnBuy = (Button) this.findViewById(R.id.confirm);
			btnBuy.setText("快速买入");
			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIndex = m_ListCtrl.getColumnIndex("证券代码");
					if (cIndex >= 0) {
						String s = m_ListCtrl.getColumnText(
								m_ListCtrl.getSelRow() + 1, cIndex);
						quickBuySell(0, s);
					}
				}
			});

			break;
		case TRUST_CANCEL:
			title = "委托撤单";
			break;
		case BANK_2_ORDER:
			title = "银证转账查询";
			this.bankID = bundle.getString("bankID");
			this.bankCode = bundle.getString("bankCode");
			this.moneyType = bundle.getString("moneyType");

			break;
		case PURPOSE_QUOTE:
			title = "意向行情";

			// Preallocated zero-filled, so receiveData keeps these slots instead of setting them
			// to -1; a header that is not found leaves its slot at 0.
			itemIndex = new int[4];

			this.findViewById(R.id.btnLinearLayoput).setVisibility(
					View.VISIBLE);
			this.findViewById(R.id.cancle).setVisibility(View.GONE);

			// The confirm button goes through the same OnAction path as tapping a row, using the
			// currently selected row.
			Button btn = (Button) this.findViewById(R.id.confirm);
			btn.setText("成交确认");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnAction(null, 2, m_ListCtrl.getSelRow());
				}
			});
			break;
		case FUND_PRODUCT:// 基金产品
			title = "基金产品";

			this.nFundStae = bundle.getInt("nFundStae");
			if (nFundStae == 4) {
				title = "基金转换";
			}
			this.sFundCompanyID = bundle.getString("sFundCompanyID");
			itemIndex = new int[4];
			break;
		case FUND_SHARE_REDEEM:// 基金赎回
		case FUND_SHARE_CHANGE:// 基金转换
		case FUND_SHARE_DIVIEDEND_SET:
			title = "基金赎回";
			if (curIndex == FUND_SHARE_CHANGE) {
				title = "基金转换";
			} else if (curIndex == FUND_SHARE_DIVIEDEND_SET) {
				title = "基金分红设置";
			}
			// Five slots: fund code, company code, name, price or order number, and holding or
			// business name, as filled by receiveData for 4118 and 4119.
			itemIndex = new int[5];
			break;
		case FUND_CANCLE:// 基金撤单
			title = "基金撤单";
			itemIndex = new int[5];
			break;
		case FUND_SHARE:
			title = "基金份额查询";

			break;
		case FUND_TRUST_QUERY:
			title = "基金委托查询";

			break;
		case FUND_SUCCESS_QUERY:
			title = "基金成交查询";

			break;
		case NOBUYBACK_QUERY:
			title = "未购回回购查询";

			break;
		case FUND_QUERY_ACCOUNT:
			title = "基金账号查询";
			break;
		case NEW_STOCK_ALLOCATION_INFO:
			title = "新股配售权益查询";
			break;
		case STOCK_HOLDER:
			title = "股东列表";
			break;
		}

		// For query types that take no date range these extras may be absent and stay null.
		this.dateFrom = bundle.getString("from");
		this.dateTo = bundle.getString("to");

		this.titleView = (TextView) this.findViewById(R.id.TitleText);
		titleView.setText(title);

		m_ListCtrl = (MyListCtrl) findViewById(R.id.QueryResultList);
		// Registering this activity routes row taps (type 2) and page swipes (type 4) to OnAction.
		m_ListCtrl.setListener(this);

		initPopupMenu();

		/** 这部分实现底部工具栏的功能 */
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		// Positions 0 to 3 open HomeViewActivity and finish this screen; positions 1 to 3 also
		// call HomeInstance.OnAction with tab values 2, 0 and 1, which needs HomeInstance to be
		// set already.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					TradeQueryResultActivity.this.finish();

					break;
				case 1:
					intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					TradeQueryResultActivity.this.finish();

					break;
				case 2:
					intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					TradeQueryResultActivity.this.finish();

					break;
				case 3:
					intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance
							.OnAction(null, 1, 1);
					TradeQueryResultActivity.this.finish();

					break;
				case 4:
					// Position 4 toggles the popup; its y offset equals the toolbar height, so the
					// popup sits just above the toolbar.
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									(View) findViewById(R.id.QueryResultList),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});

		// The first page is requested only after the list and its listener are ready.
		this.doRun(curIndex);
	}

	/**
	 * 根据当前选择的查询类型,请求相应的查询
	 * 
	 * @param index
	 *            当前查询类型
	 */
	private void doRun(int index) {
		// The waiting dialog opened here is closed by receiveData, cancel, timeOut or
		// showAlertDialog.
		this.showWaiting();

		// Each case sends curPage and pageSize so paging in OnAction can reuse this method.
		// NOBUYBACK_QUERY reuses the turnover request with empty dates and type "3". The four
		// fund-share cases share one request. FUND_CANCLE and FUND_TRUST_QUERY differ only by flag
		// 1 or 0 and by the date range.
		switch (index) {
		case TRUST_QUERY:// 委托查询
			m_TradeOper.AskTrust(userType, userName, password, dateFrom,
					dateTo, curPage, pageSize, this);
			break;
		case TURNOVER_QUERY:// 成交查询
			m_TradeOper.AskTurnover(userType, userName, password, dateFrom,
					dateTo, "", curPage, pageSize, this);
			break;
		case FUNDFLOWING_QUERY:// 查询资金流水
			m_TradeOper.AskFundFlowing(userType, userName, password, dateFrom,
					dateTo, 1, curPage, pageSize, this);
			break;
		case ALLOCATION_ID_QUERY:// 查询配号流水
			m_TradeOper.AskAllocation(userType, userName, password, dateFrom,
					dateTo, curPage, pageSize, this);
			break;
		case FUNDS_QUERY:// 查询资金
			m_TradeOper.AskFund(userType, userName, password, this);
			break;
		case STOCKS_HOLD_QUERY:// 查询持股
			m_TradeOper.AskHaveStock(userType, userName, password, null, null,
					curPage, pageSize, this);
			break;
		case TRUST_CANCEL:// 查询可撤委托
			m_TradeOper.AskTrustCancelQuery(userType, userName, password,
					curPage, pageSize, this);
			break;
		case BANK_2_ORDER:// 查询银行转账流水
			m_TradeOper.AskBankFlowing(userType, userName, password, bankID,
					bankCode, moneyType, curPage, pageSize, this);
			break;
		case PURPOSE_QUOTE:// 查询意向行情
			m_TradeOper.AskPurposeQuoteRequest(userType, userName, password,
					curPage, pageSize, this);
			break;
		case FUND_PRODUCT:// 基金产品
			m_TradeOper.AskFundProductsRequest(userType, userName, password,
					sFundCompanyID, nFundStae, "", curPage, pageSize, this);
			break;
		case FUND_SHARE_REDEEM:// 基金份额赎回
		case FUND_SHARE_CHANGE:// 基金份额转换
		case FUND_SHARE_DIVIEDEND_SET:// 基金分红设置
		case FUND_SHARE:// 基金份额查询
			m_TradeOper.AskFundRequest(userType, userName, password, null,
					null, curPage, pageSize, this);
			break;
		case FUND_CANCLE:
			m_TradeOper.AskFundOrderRequest(userType, userName, password, 1,
					null, null, null, null, curPage, pageSize, this);
			break;
		case FUND_TRUST_QUERY:
			m_TradeOper.AskFundOrderRequest(userType, userName, password, 0,
					dateFrom, dateTo, null, null, curPage, pageSize, this);
			break;
		case FUND_SUCCESS_QUERY:
			m_TradeOper.AskFundStrikeRequest(userType, userName, password,
					dateFrom, dateTo, null, null, curPage, pageSize, this);
			break;
		case NOBUYBACK_QUERY:
			m_TradeOper.AskTurnover(userType, userName, password, "", "", "3",
					curPage, pageSize, this);
			break;
		case FUND_QUERY_ACCOUNT:
			m_TradeOper.askFundAccount(userType, userName, password, curPage,
					pageSize, this);
			break;
		case NEW_STOCK_ALLOCATION_INFO:
			m_TradeOper.AskNewStockAllocation(userType, userName, password,
					curPage, pageSize, this);
			break;
		case STOCK_HOLDER:
			m_TradeOper.AskStockHolder(userType, userName, password, curPage,
					pageSize, this);
			break;
		}
	}

	/**
	 * 将查询结果加载到tableView列表中
	 * 
	 * @param info
	 *            查询结果，第一行为表头
	 */
	private void init(String[][] info) {
		// A null table, e.g. an error message with no separators, leaves the list unchanged.
		if (info != null) {
			if (!m_ListCtrl.isNoData()) {
				m_ListCtrl.delAllItems();
			}
			// The header row fixes the cell count per row; each later row adds its cells one by
			// one, so the table relies on rows matching the header width.
			NewSubItem[] item = new NewSubItem[info[0].length];
			int colorIndex = -1;

			// The header is built only when the list reports no data; colorIndex is found only in
			// this branch, so rows are coloured only when the header is rebuilt in the same call.
			if (m_ListCtrl.isNoData()) {
				for (int i = 0; i < info[0].length; i++) {
					item[i] = new NewSubItem(info[0][i], 0xff999898, 0xffe4e4e4,
							0xfff9dda6, 0xff686868, 0xffffffff, m_ListCtrl
									.getPaint());
					item[i].setLine(2, 0xffc2c2c2);
					if (curIndex == STOCKS_HOLD_QUERY
							&& "浮动盈亏".equals(info[0][i])) {
						colorIndex = i;
					}
				}
				m_ListCtrl.setHead(item);
				m_ListCtrl.setMoveID(1, 1);
			}

			// The position read after initXY is put back by setXY once all rows are added.
			m_ListCtrl.initXY();
			int x0 = m_ListCtrl.getPreX();// 取得CenterX
			int y0 = m_ListCtrl.getPreY();// 取得CenterY

			for (int i = 1; i < info.length; i++) {
				String[] value = info[i];

				int strColor = 0xff686868;// 默认字体色

				// For holdings, the floating profit cell sets the row colour: "12.5" gives red,
				// "-3" gives blue, while "0" or text that fails to parse keeps the default grey.
				if (curIndex == STOCKS_HOLD_QUERY && colorIndex >= 0) {
					try {
						float fTemp = Float.parseFloat(value[colorIndex]);
						if (fTemp > 0) {
							strColor = 0xffff0000;
						} else if (fTemp < 0) {
							strColor = 0xff0000ff;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				for (int j = 0; j < value.length; j++) {

					NewSubItem subItem = new NewSubItem(value[j], strColor, 0xfffffffe,
							0xfff9dda6, 0xff686868, 0xffffffff, m_ListCtrl
									.getPaint());
					subItem.setLine(2, 0xffc2c2c2);

					m_ListCtrl.addData(subItem);
				}
			}
			m_ListCtrl.setMoveID(1, 1);
			m_ListCtrl.setXY(x0, y0);
			// Selection resets to the first data row, so getSelRow() + 1 points at row 1 of
			// fundInfo after each load.
			m_ListCtrl.setSelRow(0);
			m_ListCtrl.repaint();
		}
	}

	/**
	 * Builds a four-item menu grid inside a ViewFlipper with a single child and wraps it in the
	 * PopupWindow that toolbar item 4 toggles.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);

		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);

		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);

		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(new String[] { "基金超市","客户服务", "我的空间",
				"综合选股" }, new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu }));

		// The items open HomeViewActivity with tab values 4, 5, 6 and 3 in order, then dismiss the
		// popup and finish this activity.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance
							.OnAction(null, 1, 4);
					popup.dismiss();
					TradeQueryResultActivity.this.finish();

				}
				if (arg2 == 1) {

					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance
							.OnAction(null, 1, 5);
					popup.dismiss();
					TradeQueryResultActivity.this.finish();

				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance
							.OnAction(null, 1, 6);
					popup.dismiss();
					TradeQueryResultActivity.this.finish();

				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance
							.OnAction(null, 1, 3);
					popup.dismiss();
					TradeQueryResultActivity.this.finish();

				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// With only one child in the flipper, the one-minute interval never shows another page.
		mViewFlipper.setFlipInterval(1000 * 60);

		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.menu_bg));
		// Focusable lets the popup take key and touch focus while it is shown.
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * 快速买卖处理
	 * 
	 * @param bsFlag
	 *            买卖标识
	 * @param stkCode
	 *            证券代码
	 */
	private void quickBuySell(int bsFlag, String stkCode) {
		// A null code, e.g. a missing cell for the selected row, shows an alert instead of opening
		// the trade screen.
		if (stkCode == null) {
			this.showAlertDialog("股票信息错误，无法操作！");
		} else {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("buysellIndex", bsFlag);
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			mBundle.putString("stockCode", stkCode);
			intent.putExtras(mBundle);
			intent.setClass(this, TradeBuySellActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Type 2 is a row tap whose argument is the zero-based data row; type 4 is a page swipe whose
	 * argument is the direction. Other types are ignored.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 2) {// 点击,弹出撤单确认提示
			// Adding 1 skips the header, e.g. tapping the first data row gives rowIndex 1, which
			// is both the list row and the fundInfo row.
			this.rowIndex = ((Integer) arg).intValue() + 1;

			switch (curIndex) {
			case TRUST_CANCEL:// 撤单查询
				StringBuffer sb = new StringBuffer();

				// Any column missing from the header, or any empty cell, is shown as "***" so the
				// confirmation text always has five lines.
				int cIndex = m_ListCtrl.getColumnIndex("证券名称");

				String s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("证券名称: " + s + "\n");

				cIndex = m_ListCtrl.getColumnIndex("买卖标志");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null)
					s = "***";
				sb.append("买卖标志: " + s + "\n");

				cIndex = m_ListCtrl.getColumnIndex("委托价格");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null)
					s = "***";
				sb.append("委托价格: " + s + "\n");

				cIndex = m_ListCtrl.getColumnIndex("委托数量");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null)
					s = "***";
				sb.append("委托数量: " + s + "\n");

				cIndex = m_ListCtrl.getColumnIndex("委托序号");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null)
					s = "***";
				sb.append("委托编号: " + s + "\n");

				this.showConfirmDialog("请确认您的撤单操作", sb.toString());

				break;
			case PURPOSE_QUOTE:// 意向行情
				String[] contents;
				try {
					contents = fundInfo[rowIndex];
					String stkID = contents[itemIndex[0]];
					String bsFlag = contents[itemIndex[1]];
					String seatNo = contents[itemIndex[2]];
					String appionNo = contents[itemIndex[3]];
					// The user takes the opposite side of the listed deal: "买" with "定价" opens a
					// sell (5), "买" with "意向" opens a buy (4), and "卖" reverses both. A flag
					// containing neither word does nothing.
					if (bsFlag != null) {
						if (bsFlag.indexOf("买") != -1) {// 买成交
							if (bsFlag.indexOf("定价") != -1) {
								changeToTransferBusSell(5, "成交确认卖出", stkID,
										seatNo, appionNo);
							} else if (bsFlag.indexOf("意向") != -1) {
								changeToTransferBusSell(4, "成交确认买入", stkID,
										seatNo, appionNo);
							}
						} else if (bsFlag.indexOf("卖") != -1) {// 卖成交
							if (bsFlag.indexOf("定价") != -1) {
								changeToTransferBusSell(4, "成交确认买入", stkID,
										seatNo, appionNo);
							} else if (bsFlag.indexOf("意向") != -1) {
								changeToTransferBusSell(5, "成交确认卖出", stkID,
										seatNo, appionNo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A missing row or column index throws inside the try, and the user sees a
					// generic security error instead.
					this.showError("证券信息错误！");
				}

				break;
			case FUND_PRODUCT:
				try {
					// Hands the chosen fund back to the FundOptActivity instance and closes this
					// list; slot 1 (company code) is not used here.
					contents = fundInfo[rowIndex];
					String fundID = contents[itemIndex[0]];
					String fundName = contents[itemIndex[2]];
					String fundPrice = contents[itemIndex[3]];

					FundOptActivity.instance.setSelectFundProduct(fundID,
							fundName, fundPrice);
					this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FUND_SHARE_CHANGE:// 基金转换
			case FUND_SHARE_DIVIEDEND_SET:
			case FUND_SHARE_REDEEM:// 基金赎回
				try {
					// Uses all five slots filled for 4118, then returns to FundOptActivity the
					// same way as the product case.
					contents = fundInfo[rowIndex];
					String fundID = contents[itemIndex[0]];
					String companyID = contents[itemIndex[1]];
					String fundName = contents[itemIndex[2]];
					String fundPrice = contents[itemIndex[3]];
					String fundHold = contents[itemIndex[4]];

					FundOptActivity.instance.setSelectFundProduct(fundID,
							companyID, fundName, fundPrice, fundHold);
					this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FUND_CANCLE:
				// Slots 2 to 4 come from the 4119 header match (name, order number, business
				// name). The actual cancel request is sent from showConfirmDialog, which uses
				// slots 0, 1 and 3 of the same row.
				contents = fundInfo[rowIndex];
				String fundName = contents[itemIndex[2]];
				String orderID = contents[itemIndex[3]];
				String orderType = contents[itemIndex[4]];

				sb = new StringBuffer();
				sb.append("操作类别:基金撤单\n");
				sb.append("基金名称:" + fundName + "\n");
				sb.append("业务名称:" + orderType + "\n");
				sb.append("委托编号: " + orderID + "\n");

				this.showConfirmDialog("请确认您的撤单操作", sb.toString());

				break;
			}
		} else if (type == 4) {// 翻页
			// An argument of 1 means the next page, anything else the previous one. For example,
			// with curPage 2 and hasNextPage false, a right swipe only shows "已到最后一页", while a
			// left swipe moves to page 1 and sends the request again.
			int temp = (Integer) arg;
			if (temp == 1) {// 向右翻页,刷新
				if (hasNextPage) {
					curPage++;
					this.doRun(curIndex);
				} else {
					this.showError("已到最后一页！");
				}
			} else {// 向左翻页,刷新
				if (curPage > 1) {
					curPage--;
					this.doRun(curIndex);
				} else {
					this.showError("已到第一页！");
				}
			}
		}
	}

	/**
	 * 切换到指定的买卖
	 * 
	 * @param optIndex
	 *            买卖标识
	 * @param titleStr
	 *            标题字符串
	 * @param stkID
	 *            证券代码
	 * @param seatNo
	 *            对方席位号
	 * @param appionNo
	 *            约定序号
	 */
	private void changeToTransferBusSell(int optIndex, String titleStr,
			String stkID, String seatNo, String appionNo) {
		// Credentials come from TradeHomeActivity's static fields, not from this activity's
		// extras.
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt("optIndex", optIndex);
		mBundle.putInt("userType", TradeHomeActivity.userType);
		mBundle.putString("userName", TradeHomeActivity.userName);
		mBundle.putString("password", TradeHomeActivity.password);
		mBundle.putString("stkID", stkID);
		mBundle.putString("seatNo", seatNo);
		mBundle.putString("appionNo", appionNo);
		mBundle.putString("titleStr", titleStr);
		intent.putExtras(mBundle);
		intent.setClass(this, QuoteTransferBuySellActivity.class);
		startActivity(intent);
	}

	public void cancel() {
		this.closeWait();
	}

	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		// The operator's current operation type, not the response body, decides how the response
		// is handled.
		int index = m_TradeOper.getCurTradeOperType();
		String headCode = null;
		String msgCode = null;
		String[][] info = null;

		if (tradeResultBodyPackBase != null) {
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg;
			info = tradeResultBodyPackBase.m_sData;
			// Without a data table, the result message is split on NUL into a one-row table.
			// "A\0B" becomes a header-only table {"A","B"}, while a message with no separator
			// gives fewer than two parts and info stays null.
			if (info == null) {
				info = new String[1][];
				info[0] = StringTools.split(msgCode, "\0");

				if (info[0] != null && info[0].length < 2) {
					info = null;
				}
			}
		}

		// These operation types are list results: each is loaded into the list, and 4115, 4118,
		// 4119 and 4137 first record the columns that OnAction needs.
		switch (index) {
		case 4098:
		case 4099:
		case 4100:
		case 4101:
		case 4102:
		case 4106:
		case 4113:
		case 4115:// 基金产品
		case 4118:
		case 4119:
		case 4120:
		case 4128:
		case 4137:// 意向行情
		case 4165:
		case 4176:
		case 4185:
			if (headCode.equals("0000")) {
				this.closeWait();
				try {
					// 4115 matches "公司代码" for the company column, while 4118 and 4119 match
					// "基金公司代码".
					if (index == 4115) {// 保存前台显示的基金信息索引
						if (itemIndex == null) {
							itemIndex = new int[4];
							itemIndex[0] = -1;
							itemIndex[1] = -1;
							itemIndex[2] = -1;
							itemIndex[3] = -1;
						}

						fundInfo = info;
						String[] heads = info[0];
						for (int i = 0; i < heads.length; i++) {
							if (heads[i].trim().equals("基金代码")) {
								itemIndex[0] = i;
							} else if (heads[i].trim().equals("公司代码")) {
								itemIndex[1] = i;
							} else if (heads[i].trim().equals("基金名称")) {
								itemIndex[2] = i;
							} else if (heads[i].trim().equals("基金净值")) {
								itemIndex[3] = i;
							}
						}
					} else if (index == 4118) {
						fundInfo = info;
						if (itemIndex == null) {
							itemIndex = new int[5];
							itemIndex[0] = -1;
							itemIndex[1] = -1;
							itemIndex[2] = -1;
							itemIndex[3] = -1;
							itemIndex[4] = -1;
						}

						String[] heads = info[0];
						for (int i = 0; i < heads.length; i++) {
							if (heads[i].trim().equals("基金代码")) {
								itemIndex[0] = i;
							} else if (heads[i].trim().equals("基金公司代码")) {
								itemIndex[1] = i;
							} else if (heads[i].trim().equals("基金名称")) {
								itemIndex[2] = i;
							} else if (heads[i].trim().equals("最新净值")) {
								itemIndex[3] = i;
							} else if (heads[i].trim().equals("可用份额")) {
								itemIndex[4] = i;
							}
						}
					} else if (index == 4119) {
						fundInfo = info;
						if (itemIndex == null) {
							itemIndex = new int[5];
							itemIndex[0] = -1;
							itemIndex[1] = -1;
							itemIndex[2] = -1;
							itemIndex[3] = -1;
							itemIndex[4] = -1;
						}

						String[] heads = info[0];
						for (int i = 0; i < heads.length; i++) {
							if (heads[i].trim().equals("基金代码")) {
								itemIndex[0] = i;
							} else if (heads[i].trim().equals("基金公司代码")) {
								itemIndex[1] = i;
							} else if (heads[i].trim().equals("基金名称")) {
								itemIndex[2] = i;
							} else if (heads[i].trim().equals("委托编号")) {
								itemIndex[3] = i;
							} else if (heads[i].trim().equals("业务名称")) {
								itemIndex[4] = i;
							}
						}
					} else if (index == 4137) {
						fundInfo = info;
						if (itemIndex == null) {
							itemIndex = new int[4];
							itemIndex[0] = -1;
							itemIndex[1] = -1;
							itemIndex[2] = -1;
							itemIndex[3] = -1;
						}

						String[] heads = info[0];
						for (int i = 0; i < heads.length; i++) {
							if (heads[i].trim().equals("证券代码")) {
								itemIndex[0] = i;
							} else if (heads[i].trim().equals("买卖标志")) {
								itemIndex[1] = i;
							} else if (heads[i].trim().equals("对方席位代码")) {
								itemIndex[2] = i;
							} else if (heads[i].trim().equals("约定序号")) {
								itemIndex[3] = i;
							}
						}
					}

					this.init(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// NextPages "1" enables the next-page swipe; any other value treats this as the
				// last page.
				if (tradeHead.NextPages.equals("1")) {
					this.hasNextPage = true;
				} else {
					this.hasNextPage = false;
				}
				// Paging is turned on for the list only when there is another page in either
				// direction; a single page of results never enables it.
				if (curPage > 1 || hasNextPage) {
					m_ListCtrl.setIsPageChange(true);
				}
			} else {
				// A non-"0000" code shows the server message, and the list is only repainted with
				// its previous content.
				this.showError(msgCode);
				m_ListCtrl.repaint();
			}
			break;
		// Cancel results: success sets cancelOK so the alert's OK button reloads page one, and any
		// returned table is joined cell by cell, without separators, into the alert text.
		case 4107:// 撤单结果
		case 4117:
			this.closeWait();
			if (headCode.equals("0000") || headCode.equals("0000")) {
				cancelOK = true;
				if (info != null) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < info.length; i++) {
						String[] str = info[i];
						for (int j = 0; j < str.length; j++) {
							sb.append(str[j]);
						}
					}
					this.showError(sb.toString());
				} else {
					this.showError("撤单委托已提交");
				}
			} else {
				cancelOK = false;
				this.showError(msgCode);
			}
			break;
		}
	}

	public void timeOut() {
		this.closeWait();
	}

	/**
	 * 提示错误信息
	 * 
	 * @param info
	 *            错误信息内容
	 */
	private void showError(String info) {
		// Routes through showErrorHandler so the dialog is created on the handler's thread,
		// whatever thread calls this.
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * 显示提示框
	 * 
	 * @param content
	 *            提示内容
	 */
	public void showAlertDialog(String content) {
		// The waiting dialog is closed first so the alert is not hidden behind it; any failure
		// while building the dialog is only logged.
		try {
			this.closeWait();
			new AlertDialog.Builder(this).setTitle("提示").setMessage(
					content).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							TradeQueryResultActivity.this.setResult(RESULT_OK);
							switch (curIndex) {
							case TRUST_CANCEL:// 可撤委托
								// After a successful cancel, OK clears the list, returns to page 1
								// and requests the cancellable list again; cancelOK is then
								// cleared so a later alert does not reload again.
								if (cancelOK) {
									m_ListCtrl.delAllItems();
									m_ListCtrl.delListCtrl();
									curPage = 1;
									doRun(TRUST_CANCEL);
									cancelOK = false;
								}
								break;
							case FUND_CANCLE:
								if (cancelOK) {
									m_ListCtrl.delAllItems();
									m_ListCtrl.delListCtrl();
									curPage = 1;
									doRun(FUND_CANCLE);
									cancelOK = false;
								}
								break;
							}
						}
					}).show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void showWaiting() {
		// The last two arguments make the dialog indeterminate and cancelable by the user; it is
		// kept in the inherited dialog field for closeWait.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);

	}

	/**
	 * 显示确认提示框 撤单时使用
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            提示内容
	 */
	public void showConfirmDialog(String title, String content) {
		// Only OK sends a request, after opening the waiting dialog. Cancel just sets
		// RESULT_CANCELED and sends nothing.
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(content).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								TradeQueryResultActivity.this.setResult(RESULT_OK);
								showWaiting();

								switch (curIndex) {
								case TRUST_CANCEL:// 撤单查询
									String s;
									String stkID = null;
									// The account is taken from the "资金账号" column, falling back to
									// "股东代码"; if both are missing, no cancel request is sent.
									s = m_ListCtrl.getColumnText(rowIndex,
											m_ListCtrl.getColumnIndex("资金账号"));
									if (s != null) {
										stkID = s;
									} else {
										s = m_ListCtrl.getColumnText(rowIndex,
												m_ListCtrl
														.getColumnIndex("股东代码"));
										if (s != null) {
											stkID = s;
										}
									}

									if (stkID != null) {
										// The market name becomes the numeric type for
										// AskTrustCancel; with false, "深B" maps to 4 and "沪B" to
										// 3.
										String type = getStockHolderID(
												m_ListCtrl.getColumnText(
														rowIndex, m_ListCtrl
																.getColumnIndex("市场名称")),
												false);

										String orderID = m_ListCtrl
												.getColumnText(rowIndex,
														m_ListCtrl
																.getColumnIndex("委托序号"));

										m_TradeOper.AskTrustCancel(Integer
												.parseInt(type), stkID,
												password, orderID, instance);
									}
									break;
								case FUND_CANCLE:// 基金撤单
									// Uses the row and column slots stored when the fund cancel
									// list was loaded (code 4119), with the same rowIndex set in
									// OnAction.
									String[] contents = fundInfo[rowIndex];
									String fundID = contents[itemIndex[0]];
									String companyID = contents[itemIndex[1]];
									String orderID = contents[itemIndex[3]];
									m_TradeOper.AskFundCancel(userType,
											userName, password, companyID,
											fundID, orderID, instance);
									break;
								}
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								TradeQueryResultActivity.this.setResult(RESULT_CANCELED);
							}
						}).show();
	}

	/**
	 * Maps a market name to a type string: "沪A" 1, "深A" 2, "沪B" 3 and "深B" 4. With ifShowIndex,
	 * the B markets fold onto 1 and 2. A null, "资金账号" or unknown name gives "0".
	 */
	private String getStockHolderID(String marketID, boolean ifShowIndex) {
		if (marketID == null) {
			return "0";
		} else if (marketID.equals("资金账号")) {
			return "0";
		} else if (marketID.equals("沪A")) {
			return "1";
		} else if (marketID.equals("深A")) {
			return "2";
		} else if (marketID.equals("沪B")) {
			if (ifShowIndex) {
				return "1";
			} else {
				return "3";
			}
		} else if (marketID.equals("深B")) {
			if (ifShowIndex) {
				return "2";
			} else {
				return "4";
			}
		} else {
			return "0";
		}
	}

	/**
	 * Fixes the title bar at 30 pixels high, replacing the layout's own height.
	 */
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	@Override
	protected void onDestroy() {
		// The stored table and column indexes are dropped when the activity is destroyed.
		super.onDestroy();

		this.fundInfo = null;
		this.itemIndex = null;
	}
}
