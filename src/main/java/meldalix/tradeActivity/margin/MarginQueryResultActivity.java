/*
 * Shows one kind of margin-trading query, chosen by the "queryType" extra, and renders the paged
 * table that comes back into a list control. onCreate reads the extras and picks a layout through
 * showView. It then wires the bottom toolbar and the popup menu, and calls queryStock, which sends
 * one request through the shared m_TradeOper with this activity as the callback. Replies arrive in
 * receiveData: table replies go to initList, and order or cancel replies end in a message dialog
 * posted through showConfirmHandler. Paging state (m_nCurrentPage, m_bHasNextPage) is shared
 * between receiveData and the page events in OnAction. In some query types, a double-clicked row
 * is handed back to the caller through setResult before the activity finishes.
 */
package meldalix.tradeActivity.margin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.DisplayUtil;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.tradeActivity.TradeGTActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * The activity is its own trade callback, list and tab listener, and button listener, so each
 * request below passes this activity and each event comes back to receiveData, timeOut, OnAction
 * or onClick.
 */
public class MarginQueryResultActivity extends TradeGTActivity implements
		TradeOperCallBackListener, AppOper, OnClickListener {
	/**
	 * Query-type codes read from the "queryType" extra. The value picks the layout in showView,
	 * the title in onCreate, the request in queryStock and what a double-click returns in
	 * OnAction, and it is also the result code given to setResult.
	 */
	public static final int MARGIN_QUERY_FUND_TO_STOCK = 0; // 资金买券还券查询
	public static final int MARGIN_QUERY_STOCK_TO_FUND = 1; // 券商卖券还款查询
	public static final int MARGIN_QUERY_BUY_STOCK_TO_STOCK = 2; // 买券还券查询
	public static final int MARGIN_QUERY_SELL_STOCK_TO_FUND = 3; // 券商卖券还款查询
	public static final int MARGIN_QUERY_STOCK_TO_STOCK = 4; // 融资融券查询
	public static final int MARGIN_QUERY_MARGIN_ACCOUNT_ALL_STOCK = 5; // 融资帐户持仓查询
	public static final int MARGIN_QUERY_NORMAL_ACCOUNT_ALL_STOCK = 6;
	public static final int MARGIN_QUERY_COLLATERAL = 7; // 查询担保品
	public static final int MARGIN_QUERY_UNDERLYING = 8; // 查询标的证券
	public static final int MARGIN_QUERY_TRUST_QUERY = 9; // 查询当前委托
	public static final int MARGIN_QUERY_TURNOVER_QUERY = 10; // 查询成交
	public static final int MARGIN_QUERY_FUNDFLOWING_QUERY = 11; // 查询资金流水
	public static final int MARGIN_QUERY_TRUST_CANCEL = 12; // 委托撤单
	public static final int MARGIN_QUERY_CAPTIAL = 13; // 信用资金额度
	public static final int MARGIN_QUERY_CONTRACT = 14; // 未平仓合约查询
	public static final int MARGIN_QUERY_OBSOLETE = 15; // 已平仓合约查询（（月，日的方式）
	public static final int MARGIN_QUERY_MYSTOCK = 16; // 信用持仓查询
	public static final int MARGIN_QUERY_LIMIT_QUERT = 17; // 信用限额查询
	public static final int MARGIN_QUERY_USE_STOCK_TO_STOCK = 18; // 归还买券查询
	public static final int MARGIN_QUERY_BUY_USE_STOCK_TO_STOCK = 19; // 买券还券查询

	public static final int MARGIN_QUERY_SELL_USE_STOCK_TO_STOCK = 20; // 卖券还款查询
	public static final int MARGIN_QUERY_USE_CASH_TO_CASH = 21; // 归还借款查询
	public static final int NEW_STOCK_ALLOCATION_INFO = 22; // 新股配售查询

	protected ImageView backLogo, queryLogo;
	/**
	 * Stays -1 only until onCreate; Bundle.getInt yields 0 if the extra is absent.
	 */
	private int m_nQueryType = -1;
	private String m_strUserName, m_strPassword;
	private String m_strDateFrom, m_strDateTo;
	protected TextView titleView;
	private int m_nUserType;
	private EditText codeET; // 查询标的代码使用
	/**
	 * Rows per page, passed to every paged request.
	 */
	private final int m_nPageSize = 15;
	/**
	 * Set from the reply header's NextPages field; forward paging in OnAction is refused while it
	 * is false.
	 */
	private boolean m_bHasNextPage = true;
	/**
	 * One-based page number. It is reset to 1 whenever a tab switch or a new code search starts a
	 * fresh result set.
	 */
	private int m_nCurrentPage;
	private MyListCtrl m_ListCtrl;
	/**
	 * Holds this activity so anonymous listeners can pass it as the callback without qualifying
	 * the outer class.
	 */
	private TradeOperCallBackListener tradeOperCallBackListener;
	/**
	 * Matched by index with menu_toolbar_image_array; positions 0 to 4 are the cases of the
	 * toolbar click switch in onCreate.
	 */
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	// 存放菜单项对应的图片的数组
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	GridView toolbarGrid;// 底部菜单栏
	GridView mGridView;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	/**
	 * Built in initPopupMenu and shown or hidden by toolbar position 4.
	 */
	private android.widget.PopupWindow popup;

	/**
	 * Text posted here, by showError and timeOut, is shown through the string overload of
	 * showAlertDialog on the thread that created the activity.
	 */
	private Handler showErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			showAlertDialog(msg.obj.toString());
		}

	};
	/**
	 * Passes the whole Message to showAlertDialog(Message), whose OK button clears the list and
	 * reloads it; used after order and cancel replies.
	 */
	private Handler showConfirmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			showAlertDialog(msg);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tradeOperCallBackListener = this;
		// m_TradeOper must be set before showView and queryStock, since both send requests through
		// it.
		m_TradeOper = AppInfo.tradeMarginTradeOper;
		m_TradeOper.setConext(this);
		m_nCurrentPage = 1;
		// No page beyond the first is assumed until the first reply says otherwise.
		m_bHasNextPage = false;

		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			this.reinitControlHandler.sendMessage(ms);
		}

		// The caller must supply extras: queryType, userName, password and userType are read
		// unconditionally, while "from" and "to" fall back to an empty string.
		Bundle a_bundle = getIntent().getExtras();
		m_nQueryType = a_bundle.getInt("queryType");
		m_strUserName = a_bundle.getString("userName");
		m_strPassword = a_bundle.getString("password");
		m_nUserType = a_bundle.getInt("userType");

		m_strDateFrom = (a_bundle.containsKey("from") ? a_bundle
				.getString("from") : "");
		m_strDateTo = (a_bundle.containsKey("to") ? a_bundle.getString("to")
				: "");
		// showView sets the content view, so it must run before any findViewById below.
		showView();
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		String a_strTitle = "";
		// Several types share a title, and codes 18 to 21 reuse the open-contract title; a code
		// without a case leaves the title empty.
		switch (m_nQueryType) {
		case MARGIN_QUERY_FUND_TO_STOCK:
		case MARGIN_QUERY_STOCK_TO_FUND:
		case MARGIN_QUERY_BUY_STOCK_TO_STOCK:
		case MARGIN_QUERY_SELL_STOCK_TO_FUND:
		case MARGIN_QUERY_STOCK_TO_STOCK:
			a_strTitle = "证券查询";
			break;
		case MARGIN_QUERY_MARGIN_ACCOUNT_ALL_STOCK:
		case MARGIN_QUERY_NORMAL_ACCOUNT_ALL_STOCK:
			a_strTitle = "持仓查询";
			break;
		case MARGIN_QUERY_COLLATERAL:
			a_strTitle = "担保品查询";
			break;
		case MARGIN_QUERY_UNDERLYING:
			a_strTitle = "融资标的查询";
			break;
		case MARGIN_QUERY_TRUST_QUERY:
			a_strTitle = "委托查询";
			break;
		case MARGIN_QUERY_TURNOVER_QUERY:
			a_strTitle = "成交查询";
			break;
		case MARGIN_QUERY_FUNDFLOWING_QUERY:
			a_strTitle = "资金流水查询";
			break;
		case MARGIN_QUERY_TRUST_CANCEL:
			a_strTitle = "委托撤单";
			break;
		case MARGIN_QUERY_CAPTIAL:
			a_strTitle = "信用资金额度";
			break;
		case MARGIN_QUERY_CONTRACT:
			a_strTitle = "未平仓合约查询";
			break;
		case MARGIN_QUERY_OBSOLETE:
			a_strTitle = "已平仓合约查询";
			break;
		case MARGIN_QUERY_MYSTOCK:
			a_strTitle = "信用持仓查询";
			break;
		case MARGIN_QUERY_LIMIT_QUERT:
			a_strTitle = "信用上限查询";
			break;
		case MARGIN_QUERY_USE_STOCK_TO_STOCK:
		case MARGIN_QUERY_BUY_USE_STOCK_TO_STOCK:
		case MARGIN_QUERY_SELL_USE_STOCK_TO_STOCK:
		case MARGIN_QUERY_USE_CASH_TO_CASH:
			a_strTitle = "未平仓合约查询";
			break;
		case NEW_STOCK_ALLOCATION_INFO:
			a_strTitle = "新股配售权益查询";
			break;
		default:
			break;
		}
		
		titleView = (TextView) findViewById(R.id.TitleText);
		// setTextSize(float) takes sp, so the configured pixel size is converted first.
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText(a_strTitle);
		
		m_ListCtrl = (MyListCtrl) findViewById(R.id.QueryResultList);
		// The list control reports selection, double-click and page events to OnAction.
		m_ListCtrl.setListener(this);
		// 定义菜单
		initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 restart HomeViewActivity and finish this activity. Positions 1
				// to 3 also call OnAction on the static HomeInstance, with last argument 2, 0 or 1
				// respectively.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					MarginQueryResultActivity.this.finish();
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					MarginQueryResultActivity.this.finish();
					break;
				case 2:
					Intent intent3 = new Intent();
					intent3.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent3);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					MarginQueryResultActivity.this.finish();
					break;
				case 3:
					Intent intent4 = new Intent();
					intent4.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent4);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					MarginQueryResultActivity.this.finish();
					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// With Gravity.BOTTOM the y value is an offset from the bottom, so
							// raising it by the toolbar height places the popup just above the
							// toolbar.
							int a_nY = toolbarGrid.getHeight();
							popup.showAtLocation(
									(View) findViewById(R.id.QueryResultList),
									Gravity.BOTTOM, 0, a_nY); // 引用listView以让menu显示在底部
						}
					}
					break;
				}
			}
		});
		// First page request, sent only after the list listener is set; the reply lands in
		// receiveData.
		queryStock();

		// On a large home layout the title bar takes 6% of the width in landscape or the height in
		// portrait. For example, a portrait height of 1280 gives 1280*6/100 = 76 pixels; any other
		// orientation leaves height 0.
		if (HomeViewActivity.HomeInstance != null && HomeViewActivity.HomeInstance.mIsLarge) {
			LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
			int height = 0;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = activityWid * 6 / 100;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = activityHei * 6 / 100;
			}
			lyTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
		}
		
		// Runs after the first query has already been sent.
		if(AppInfo.mTradeIsLocked)
		{
			GoToSuoScreen();
		}
	}
	
	/**
	 * 按钮的单击事件
	 */
	public void onClick(View v) {
		// Does nothing unless the list control reports at least two entries. Otherwise it builds
		// the confirmation text for the selected order, or the cancel-all question, and hands it
		// to showConfirmDialog.
		if( m_ListCtrl == null || m_ListCtrl.size() < 2 ) { return; }

		if (v.getId() == R.id.btnTrustCancel) {
			StringBuffer sb = new StringBuffer();
			// getSelRow counts data rows from zero, while getColumnText treats row 0 as the
			// header, hence the +1; the same offset is used in every row lookup in this class.
			int a_nRow = m_ListCtrl.getSelRow() + 1;
			int cIndex = m_ListCtrl.getColumnIndex("证券名称");
			String s = m_ListCtrl.getColumnText(a_nRow, cIndex);
			// A missing column shows "***", so the confirmation always lists all five fields.
			if (s == null)
				s = "***";
			sb.append("证券名称: " + s + "\n");

			cIndex = m_ListCtrl.getColumnIndex("买卖标志");
			s = m_ListCtrl.getColumnText(a_nRow, cIndex);
			if (s == null)
				s = "***";
			sb.append("买卖标志: " + s + "\n");

			cIndex = m_ListCtrl.getColumnIndex("委托价格");
			s = m_ListCtrl.getColumnText(a_nRow, cIndex);
			if (s == null)
				s = "***";
			sb.append("委托价格: " + s + "\n");

			cIndex = m_ListCtrl.getColumnIndex("委托数量");
			s = m_ListCtrl.getColumnText(a_nRow, cIndex);
			if (s == null)
				s = "***";
			sb.append("委托数量: " + s + "\n");

			cIndex = m_ListCtrl.getColumnIndex("委托编号");
			s = m_ListCtrl.getColumnText(a_nRow, cIndex);
			if (s == null)
				s = "***";
			sb.append("委托编号: " + s + "\n");

			showConfirmDialog("请确认您的撤单操作", sb.toString(),false);
		} else if (v.getId() == R.id.btnTrustCancellAll) {
			showConfirmDialog("请确认您的撤单操作", "您是否撤销所有的委托单?",true);
		}
	}
	

	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		// Dispatches on the operation type that m_TradeOper records for the current request, not
		// on anything in the reply.
		int index = m_TradeOper.getCurTradeOperType();

		// 其中三个元素String类型 m_sResultCode = "错误代码" sResultMsg = "错误信息"
		// ,String[][] m_sData;返回为二维数组、case中二维数组: m_sData = String[][ ( 表格高度) +
		// 表头 ][ 列数 ] , 其中二维数组的第一维必须用来描述表头，以便于自动处理。
		String headCode = null;
		String msgCode = null;
		String[][] info = null;
		// When the body has no table, the message is split on NUL into a single header-only row.
		// For example, "A\0B" becomes {{"A","B"}}, which initList shows as a header with no rows,
		// while a message with no NUL gives one field and so info becomes null.
		if (tradeResultBodyPackBase != null) {
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg;
			info = tradeResultBodyPackBase.m_sData;

			if (info == null) {
				info = new String[1][];
				info[0] = StringTools.split(msgCode, "\0");
				if (info[0] != null && info[0].length < 2)
					info = null;
			}
		}
		// Codes in the first group are table replies that fill the list; 4145 and 4177 end in a
		// message dialog. Any other code is ignored here.
		switch (index) {
		case 4101:
		case 4147:
		case 4148:
		case 4149:
		case 4150:
		case 4151:
		case 4152:
		case 4154:
		case 4160:
		case 4176:
		case 4178:
			// Only the table group closes the wait here; the dialog path closes it inside
			// showAlertDialog(Message).
			closeWait();
			// Any result code other than "0000" is shown as an error, and the list keeps its old
			// contents, only repainted.
			if (!headCode.equals("0000")) {
				showError(msgCode);
				m_ListCtrl.repaint();
				break;
			}

			initList(info);
			if (tradeHead.NextPages.equals("1")) {
				m_bHasNextPage = true;
			} else {
				m_bHasNextPage = false;
			}

			// Page-change controls are enabled only when another page exists: the current page is
			// past 1, or the server reported more. Page 1 with NextPages "0" leaves them as they
			// were, since nothing here turns them off.
			if (m_nCurrentPage <= 1 && !m_bHasNextPage) {
			} else {
				m_ListCtrl.setIsPageChange(true);
			}
			break;
		case 4145: // 发送委托后处理(成功返回值)
		case 4177:
			if (!headCode.equals("0000")) {
				showError(msgCode);
				break;
			}

			// The message text is every cell of info joined with no separator, so
			// {{"a","b"},{"c"}} gives "abc". Without info it is msgCode, and if that is empty, a
			// fixed notice.
			Message a_msgResult = new Message();
			if( info != null )
			{
				StringBuffer sb = new StringBuffer();
				for( int i = 0; i < info.length; i++ )
				{
					String[] str = info[i];
					for( int j = 0; j < str.length; j++ )
					{
						sb.append(str[j]);
					}
				}
				
				a_msgResult.obj = sb.toString();
			}
			else if( msgCode != null && !msgCode.equals("") )
				a_msgResult.obj = msgCode;
			else
				a_msgResult.obj = "郑重提示：委托已提交，请注意查询委托结果，避免重复操作。";

			// Sent through the handler so the dialog whose OK reloads the list is raised on the
			// activity's thread.
			showConfirmHandler.sendMessage(a_msgResult);
			break;
		}
	}

	/**
	 * A null table leaves the list untouched. Otherwise old items are removed, the header comes
	 * from row 0 when the control reports no data, and rows 1 onward are added one cell at a time
	 * in row order.
	 */
	private void initList(String[][] info) {
		if (info == null)
			return;

		if (!m_ListCtrl.isNoData()) {
			m_ListCtrl.delAllItems();
		}

		// The header array is sized to the column count of row 0.
		NewSubItem[] items = new NewSubItem[info[0].length];

		// 设定表头
		int i = 0;
		if (m_ListCtrl.isNoData()) {
			for (i = 0; i < info[0].length; i++) {
				items[i] = new NewSubItem(info[0][i], 0xFF999898, 0xFFE4E4E4,
						0xFFF9DDA6, 0xFF686868, -1, m_ListCtrl
						.getPaint());

				items[i].setLine(2, 0xFFC2C2C2);
			}
			m_ListCtrl.setHead(items);
			m_ListCtrl.setMoveID(1, 1);
		}

		// The position read after initXY is written back with setXY once the rows have been added.
		m_ListCtrl.initXY();
		int x0 = m_ListCtrl.getPreX();
		int y0 = m_ListCtrl.getPreY();

		for (i = 1; i < info.length; i++) {
			String[] row = info[i];
			int strColor = 0xFF686868;
			for (int j = 0; j < row.length; j++) {
				NewSubItem item = new NewSubItem(row[j], strColor, 0xFFFFFFFE,
						0xFFF9DDA6, 0xFF686868, -1, m_ListCtrl
						.getPaint());

				item.setLine(2, 0xFFC2C2C2);
				m_ListCtrl.addData(item);
			}
		}
		m_ListCtrl.setMoveID(1, 1);
		m_ListCtrl.setXY(x0, y0);
		// Selection returns to the first data row, which the row lookups reach as row 1.
		m_ListCtrl.setSelRow(0);
		m_ListCtrl.repaint();
	}

	/**
	 * 当连接服务器超时
	 */
	public void timeOut() {
		// The wait is always closed. Only operation codes 4107, 4145 and 4177 also post the
		// timeout warning; other timeouts end silently.
		closeWait();
		int index = m_TradeOper.getCurTradeOperType();
		switch (index) {
		case 4107:
		case 4145:
		case 4177:
			String message = "郑重提示：网络超时，请注意查询委托结果，避免重复操作！";
			Message ms = new Message();
			ms.obj = message;
			showErrorHandler.sendMessage(ms);
			break;
		}
	}

	@Override
	public void cancel() {
	}

	/**
	 * Builds a four-item grid inside a ViewFlipper and wraps it in a full-width PopupWindow.
	 * setFocusable lets the popup take key input while it is shown.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		String[] menu_name_array = { "账户诊断", "理财中心", "服务中心", "综合选股" };
		int[] menu_image_array = { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu };

		mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		// 单击菜单项响应函数
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					MarginQueryResultActivity.this.finish();
				}
				if (position == 1) {
					Intent intent2 = new Intent();
					intent2.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					MarginQueryResultActivity.this.finish();
				}
				if (position == 2) {
					Intent intent3 = new Intent();
					intent3.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent3);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					MarginQueryResultActivity.this.finish();
				}
				if (position == 3) {
					Intent intent4 = new Intent();
					intent4.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent4);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					MarginQueryResultActivity.this.finish();
				}
			}

		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		popup = new android.widget.PopupWindow(mViewFlipper,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Fixed pixel sizes for the title bar and its two logos. It uses backLogo and queryLogo, so it
	 * has to run after onCreate has looked them up.
	 */
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);

		android.widget.LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(
				50, 20);
		lp_left.setMargins(10, 5, 0, 0);
		backLogo.setLayoutParams(lp_left);

		android.widget.LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(
				50, 20);
		lp_right.setMargins(0, 5, 10, 0);
		queryLogo.setLayoutParams(lp_right);
	}

	/**
	 * Event type 1 is a tab change from the ToolsBar, 2 is a row double-click and 4 is a page
	 * request; for types 1 and 2 the arg is an Integer with the tab or zero-based row.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 1) // 选中改变
		{
			switch (m_nQueryType) {
			case MARGIN_QUERY_UNDERLYING:
				ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
				// Tapping the tab that already has focus does nothing. A real switch sets the
				// focus before queryStock, because queryStock reads the focus index to pick the
				// request.
				if (a_toolsBar.getFocusIndex() == ((Integer) arg).intValue()) {
				} else {
					if (((Integer) arg).intValue() == 0)
						titleView.setText("融资标的查询");
					else
						titleView.setText("融券标的查询");

					a_toolsBar.setFocusIndex(((Integer) arg).intValue());
					m_nCurrentPage = 1;
					m_ListCtrl.delListCtrl();
					queryStock();
				}
				break;
			case MARGIN_QUERY_CAPTIAL:
				a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
				TextView a_TxtSubTitle = (TextView) findViewById(R.id.codeEditTextTitle);
				// The code-entry widgets are hidden again on every tab event, though showView
				// already hid them.
				a_TxtSubTitle.setVisibility(View.GONE);

				Button btn = (Button) findViewById(R.id.selectButton);
				btn.setVisibility(View.GONE);

				EditText a_edt = (EditText) findViewById(R.id.codeEditText);
				a_edt.setVisibility(View.GONE);

				if (a_toolsBar.getFocusIndex() == ((Integer) arg).intValue()) {
				} else {
					// Titles for tabs 0, 1 and anything higher match the "1", "2" and "3"
					// arguments that queryStock sends for the same focus index.
					if (((Integer) arg).intValue() == 0)
						titleView.setText("信用资金额度");
					else if (((Integer) arg).intValue() == 1)
						titleView.setText("融资信息");
					else
						titleView.setText("融券信息");

					a_toolsBar.setFocusIndex(((Integer) arg).intValue());
					m_nCurrentPage = 1;
					m_ListCtrl.delListCtrl();
					queryStock();
				}
				break;
			}
		} else if (type == 2)// 双击事件
		{
			// The listed types ignore double-clicks. Codes 18 and 19 return the row's serial
			// number and unreturned quantity, 20 and 21 return the serial number and amount still
			// owed, and every other type returns the stock code. The query type itself is the
			// result code.
			switch (m_nQueryType) {
			case MARGIN_QUERY_COLLATERAL:
			case MARGIN_QUERY_UNDERLYING:
			case MARGIN_QUERY_TRUST_QUERY:
			case MARGIN_QUERY_TURNOVER_QUERY:
			case MARGIN_QUERY_FUNDFLOWING_QUERY:
			case MARGIN_QUERY_TRUST_CANCEL:
			case MARGIN_QUERY_CAPTIAL:
			case MARGIN_QUERY_CONTRACT:
			case MARGIN_QUERY_OBSOLETE:
			case MARGIN_QUERY_MYSTOCK:
				break;
			case MARGIN_QUERY_USE_STOCK_TO_STOCK:
			case MARGIN_QUERY_BUY_USE_STOCK_TO_STOCK:
				Intent intent = new Intent();
				int a_nRow = ((Integer) arg).intValue() + 1;
				int a_nColumn = m_ListCtrl.getColumnIndex("流水号");
				String orderID = m_ListCtrl.getColumnText(a_nRow, a_nColumn);
				intent.putExtra("orderID", orderID);

				a_nColumn = m_ListCtrl.getColumnIndex("未还数量");
				String needNum = m_ListCtrl.getColumnText(a_nRow, a_nColumn);
				intent.putExtra("needNum", needNum);
				setResult(m_nQueryType, intent);
				finish();
				break;
			case MARGIN_QUERY_SELL_USE_STOCK_TO_STOCK:
			case MARGIN_QUERY_USE_CASH_TO_CASH:
				Intent intent1 = new Intent();
				int a_row = ((Integer) arg).intValue() + 1;
				int a_column = m_ListCtrl.getColumnIndex("流水号");
				String orderid = m_ListCtrl.getColumnText(a_row, a_column);
				intent1.putExtra("orderID", orderid);

				a_column = m_ListCtrl.getColumnIndex("尚欠金额");
				String neednum = m_ListCtrl.getColumnText(a_row, a_column);
				intent1.putExtra("needNum", neednum);
				setResult(m_nQueryType, intent1);
				finish();
				break;
			default: {
				Intent a_intent = new Intent();
				int a_nRow1 = ((Integer) arg).intValue() + 1;
				int a_nColumn1 = m_ListCtrl.getColumnIndex("证券代码");
				String a_strStockCode = m_ListCtrl.getColumnText(a_nRow1,
						a_nColumn1);
				a_intent.putExtra("stockCode", a_strStockCode);
				setResult(m_nQueryType, a_intent);
				finish();
			}
				break;
			}
		} else if (type == 4) // 点击，翻页时间
		{
			// An arg of 1 moves forward only while m_bHasNextPage is true; any other value moves
			// back only above page 1. For example, going back from page 3 requests page 2.
			int temp = ((Integer) arg).intValue();
			if (temp == 1) {
				if (m_bHasNextPage) {
					m_nCurrentPage++;
					queryStock();
				} else {
					showError("已到最后一页！");
				}
			} else {
				if (m_nCurrentPage > 1) {
					m_nCurrentPage--;
					queryStock();
				} else {
					showError("已到第一页！");
				}
			}
		}
	}

	/**
	 * Only id 1 builds a dialog; any other id returns null. Choices 0 to 3 open
	 * MarginBuySellActivity with buysellIndex set to the choice, and choice 4 opens
	 * MarginStockToStockActivity; both get the credentials and the selected row's stock code.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		case 1:// 操作菜单
			String[] a_strMarginTradeList = new String[] { "融资买入", "融券卖出",
					"买券还券", "卖券还款", "现券还券" };
			alertDialog = new AlertDialog.Builder(this).setItems(
					a_strMarginTradeList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int a_nRow = m_ListCtrl.getSelRow() + 1;
							int a_nColumn = m_ListCtrl.getColumnIndex("证券代码");
							String a_strStockCode = m_ListCtrl.getColumnText(
									a_nRow, a_nColumn);
							switch (which) {
							case 0:
							case 1:
							case 2:
							case 3: {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("userType",
										MarginQueryResultActivity.this.m_nUserType);
								mBundle.putString("userName",
										MarginQueryResultActivity.this.m_strUserName);
								mBundle.putString("password",
										MarginQueryResultActivity.this.m_strPassword);
								mBundle.putString("stockCode", a_strStockCode);
								mBundle.putInt("buysellIndex", which);
								intent.putExtras(mBundle);
								intent
								.setClass(
										MarginQueryResultActivity.this,
										MarginBuySellActivity.class);
								// The static user info is assigned before startActivity, so the
								// new activity finds it when it is created.
								MarginBuySellActivity.userInfo = MarginHomeActivity.m_strUserInfoArray;
								startActivity(intent);
							}
							break;
							case 4: // 是现券还券
							{
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("userType",
										MarginQueryResultActivity.this.m_nUserType);
								mBundle.putString("userName",
										MarginQueryResultActivity.this.m_strUserName);
								mBundle.putString("password",
										MarginQueryResultActivity.this.m_strPassword);
								mBundle.putString("stockCode", a_strStockCode);
								intent.putExtras(mBundle);
								intent
								.setClass(
										MarginQueryResultActivity.this,
										MarginStockToStockActivity.class);
								MarginStockToStockActivity.m_strUserInfoArray = MarginHomeActivity.m_strUserInfoArray;
								startActivity(intent);
							}
							break;
							default:
								break;
							}
						}
					}).create();
			break;
		}
		return alertDialog;
	}

	/**
	 * 确定要撤单 界面
	 * @param title
	 * @param content
	 * @param cancelAll 撤销所有委托单 = true 
	 */
	public void showConfirmDialog(String title, String content,final boolean cancelAll) {
		// The confirm button takes the holder id from the credit account column, falling back to
		// the shareholder code column, and sends a request only when one of them was found. Cancel
		// only sets RESULT_CANCELED.
		new AlertDialog.Builder(this).setTitle(
				title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_OK);
						showWaiting();
						int a_row = m_ListCtrl.getSelRow() + 1;
						int cIndex = m_ListCtrl.getColumnIndex("信用资金账号");
						String stockHolderID = m_ListCtrl.getColumnText(a_row,
								cIndex);
						if (stockHolderID == null) {
							cIndex = m_ListCtrl.getColumnIndex("股东代码");
							stockHolderID = m_ListCtrl.getColumnText(a_row,
									cIndex);
						}
						if (stockHolderID != null) {
							getStockHolderID(
									getMarketName(stockHolderID), false);
							cIndex = m_ListCtrl.getColumnIndex("委托编号");
							String orderId = m_ListCtrl.getColumnText(a_row,
									cIndex);

							// The market code sent with the cancel is 1 or 2 when the market
							// column holds one of the two values tested below; any other value
							// also leaves 0.
							int type = 0;
							cIndex = m_ListCtrl.getColumnIndex("市场名称");
							String marketType = m_ListCtrl.getColumnText(a_row,
									cIndex);
							// A list without a "市场名称" column leaves type 0.
							if ("沪A".equals(marketType))
								type = 1;
							if ("深A".equals(marketType))
								type = 2;

							// Cancel-all sends the user name, while a single cancel sends the
							// holder id and order number; both replies come back through
							// receiveData or timeOut under codes 4145 or 4177.
							if (cancelAll) {
								m_TradeOper.AskTrustCancelAll(type,
										m_strUserName, m_strPassword,
										MarginQueryResultActivity.this);
							} else {
								m_TradeOper.AskMarginCancel(type,
										stockHolderID, m_strPassword, orderId,
										MarginQueryResultActivity.this);
							}
						}
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setResult(RESULT_CANCELED);
					}
				}).show();
	}

	private void showError(String info) {
		// Posts through showErrorHandler rather than showing the alert directly, so it can be
		// called from the trade callbacks.
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	// 添加Dialog
	private void showAlertDialog(Message msg) {
		// Closes the wait dialog, then shows the message. Confirming clears the list completely
		// and reloads the current page, since m_nCurrentPage is left unchanged; any Throwable
		// while building the dialog is only printed.
		try {
			closeWait();
			// dialogShowFlag stops a second alert from stacking while one is open; it is cleared
			// by the OK button or when the alert is cancelled.
			if (!dialogShowFlag) {
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg.obj.toString())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setResult(RESULT_OK);
						dialogShowFlag = false;
						m_ListCtrl.delAllItems();
						m_ListCtrl.delListCtrl();
						queryStock();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialogShowFlag = false;
					}
				}).show();
				dialogShowFlag = true;
			}
		} catch (Throwable t) {
			System.out.println(t.toString());
		}
	}

	private void queryStock() {
		// The wait indicator is shown first, and each branch sends exactly one request for
		// m_nCurrentPage; a type with no case sends nothing.
		showWaiting();
		switch (m_nQueryType) {
		case MARGIN_QUERY_UNDERLYING: // 融资标的证券 融券融资标的
		case MARGIN_QUERY_FUND_TO_STOCK: // 融资标的证券
		{
			// 当在资金买券还券界面时！设为融资标的查询，否则为融资标的查询
			boolean a_bFund = (m_nQueryType == MARGIN_QUERY_FUND_TO_STOCK);
			if (m_nQueryType == MARGIN_QUERY_UNDERLYING) {
				ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
				if (a_toolsBar.getFocusIndex() == 0)
					a_bFund = true;
				else
					a_bFund = false;
			}
			if (a_bFund) {
				m_TradeOper.AskMarginUnderlyingStock(m_strUserName,
						m_strPassword, m_nCurrentPage, m_nPageSize, "1", this);
			} else {
				m_TradeOper.AskMarginUnderlyingStock(m_strUserName,
						m_strPassword, m_nCurrentPage, m_nPageSize, "2", this);
			}
		}
		break;
		case MARGIN_QUERY_MYSTOCK: // 信用持仓查询
			m_TradeOper.AskMarginStockRequest(m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, "", tradeOperCallBackListener);
			break;
		case MARGIN_QUERY_STOCK_TO_FUND: // 券商卖券还款查询
			m_TradeOper.askMaginStock(m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, this);
			break;
		case MARGIN_QUERY_STOCK_TO_STOCK: // 融资融券查询
		case MARGIN_QUERY_SELL_STOCK_TO_FUND: // 券商卖券还款查询
		case MARGIN_QUERY_MARGIN_ACCOUNT_ALL_STOCK: // 融资帐户持仓查询
			m_TradeOper
			.AskMarginStockRequest(m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, "", tradeOperCallBackListener);
			break;
		// Differs from the other stock queries only in passing "PTGFCX" where they pass an empty
		// string.
		case MARGIN_QUERY_NORMAL_ACCOUNT_ALL_STOCK: // 和现金
			m_TradeOper.AskMarginStockRequest(m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, "PTGFCX",
					tradeOperCallBackListener);
			break;
		// Sends no page number or page size.
		case MARGIN_QUERY_LIMIT_QUERT:
			m_TradeOper
			.askMarginLimit(m_strUserName, m_strPassword, this);
			break;
		case MARGIN_QUERY_CONTRACT: // 查询未平仓合约
		case MARGIN_QUERY_BUY_STOCK_TO_STOCK: // 买券还券查询
		case MARGIN_QUERY_USE_STOCK_TO_STOCK: // 归还买券查询
		case MARGIN_QUERY_BUY_USE_STOCK_TO_STOCK: // 买券还券查询
		case MARGIN_QUERY_SELL_USE_STOCK_TO_STOCK: // 卖券还款查询
		case MARGIN_QUERY_USE_CASH_TO_CASH: // 归还借款查询
		{
			// Defaults are query "1" and contract "0", which code 14 keeps. Codes 20 and 21 give
			// query "3", and codes 2, 18 and 19 give query "3" with contract "2"; for example,
			// code 18 sends "3" and "2".
			String a_strQueryType = "1";
			String a_strContractType = "0";

			if (m_nQueryType == MARGIN_QUERY_USE_CASH_TO_CASH
					|| m_nQueryType == MARGIN_QUERY_SELL_USE_STOCK_TO_STOCK) // 卖券还款查询，归还借款查询
			{
				a_strQueryType = "3";
			}

			if (m_nQueryType == MARGIN_QUERY_OBSOLETE) // 已平仓合约查询
			{
				a_strQueryType = "2";
			}

			if (m_nQueryType == MARGIN_QUERY_BUY_STOCK_TO_STOCK
					|| m_nQueryType == MARGIN_QUERY_USE_STOCK_TO_STOCK
					|| m_nQueryType == MARGIN_QUERY_BUY_USE_STOCK_TO_STOCK) // 归还买券查询，买券还券查询
			{
				a_strQueryType = "3";
				a_strContractType = "2";
			}

			m_TradeOper.AskMarginContractRequest(m_strUserName, m_strPassword,
					a_strQueryType, a_strContractType, m_nCurrentPage,
					m_nPageSize, this);
		}
		break;
		// Uses the overload that also sends the from and to dates from the extras.
		case MARGIN_QUERY_OBSOLETE: // 已平仓合约查询（（月，日的方式）
		{
			String a_strContractType = "0";
			String a_strQueryType = "2";

			m_TradeOper.AskMarginContractRequest(m_strUserName, m_strPassword,
					a_strQueryType, a_strContractType, m_strDateFrom,
					m_strDateTo, m_nCurrentPage, m_nPageSize, this);
		}
		break;

		case MARGIN_QUERY_COLLATERAL: // 查询担保品
			m_TradeOper.AskMarginCollateralStock(m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, "", this);
			break;
		case MARGIN_QUERY_TRUST_QUERY: // 查询当前委托
		case MARGIN_QUERY_TRUST_CANCEL: // 委托撤单
		{
			// Code 12 asks for type 1; code 9 asks for type 0.
			int a_nQueryType = 0; // 查询类型 0全部,1可撤单
			if (m_nQueryType == MARGIN_QUERY_TRUST_CANCEL) {
				a_nQueryType = 1;
			}
			m_TradeOper.AskMarginOrderRequest(m_strUserName, m_strPassword,
					m_strDateFrom, m_strDateTo, a_nQueryType, m_nCurrentPage,
					m_nPageSize, this);
		}
		break;
		case MARGIN_QUERY_TURNOVER_QUERY: // 查询成交
			m_TradeOper.AskMarginStrikeRequest(m_strUserName, m_strPassword,
					m_strDateFrom, m_strDateTo, m_nCurrentPage, m_nPageSize,
					this);
			break;
		case MARGIN_QUERY_FUNDFLOWING_QUERY: // 查询资金流水
			m_TradeOper.AskFundFlowing(6, m_strUserName, m_strPassword,
					m_strDateFrom, m_strDateTo, 0, m_nCurrentPage, m_nPageSize,
					this);
			break;
		case MARGIN_QUERY_CAPTIAL: // 信用资金额度
		{
			ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
			// Focus 0, 1 and anything higher send "1", "2" and "3", matching the tab titles set in
			// OnAction.
			if (a_toolsBar.getFocusIndex() == 0) {
				m_TradeOper.AskMarginCapital(m_strUserName, m_strPassword,
						"1", this);
			} else if (a_toolsBar.getFocusIndex() == 1) {
				m_TradeOper.AskMarginCapital(m_strUserName, m_strPassword,
						"2", this);
			} else {
				m_TradeOper.AskMarginCapital(m_strUserName, m_strPassword,
						"3", this);
			}
		}
		break;
		case NEW_STOCK_ALLOCATION_INFO:
			m_TradeOper.AskNewStockAllocation(0, m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, this);
			break;
		}
	}

	/**
	 * Picks the layout by query type. Collateral gets a search button, underlying gets two tabs
	 * and a six-character code field, and capital reuses the underlying layout with its code
	 * widgets hidden and three tabs. Every other type uses the generic layout, where only trust
	 * cancel shows the cancel buttons.
	 */
	private void showView() {
		switch (m_nQueryType) {
		case MARGIN_QUERY_COLLATERAL: {
			setContentView(R.layout.margin_query_collateral_result_layout);
			Button m_buttonSearch = (Button) findViewById(R.id.buttonSearch);
			m_buttonSearch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Pressing the button also attaches watcher to the field, so later edits that
					// reach six characters query on their own.
					EditText a_EditTextStockCode = (EditText) findViewById(R.id.stockCodeEdt);
					a_EditTextStockCode.addTextChangedListener(watcher);

					String a_strCode = a_EditTextStockCode.getText()
					.toString();
					// A code shorter than six characters is rejected with an alert. A valid code
					// restarts at page 1 and filters the collateral query by that code.
					if (a_strCode == null || a_strCode.equals("")
							|| a_strCode.length() < 6) {
						showAlertDialog("请输入正确的证券代码");
					} else {
						m_nCurrentPage = 1;
						showWaiting();
						m_TradeOper.AskMarginCollateralStock(m_strUserName,
								m_strPassword, m_nCurrentPage, m_nPageSize,
								a_strCode, MarginQueryResultActivity.this);
					}
				}
			});
		}
		break;
		case MARGIN_QUERY_UNDERLYING: {
			setContentView(R.layout.margin_query_underlying_result_layout);
			ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
			a_toolsBar.addData("融资标的查询");
			a_toolsBar.addData("融券标的查询");
			a_toolsBar.setBackgroundColor(Color.WHITE);
			a_toolsBar.setListener(this);
			codeET = (EditText) findViewById(R.id.codeEditText);
			// Capping input at six characters lets underlying_watcher fire exactly when a full
			// code has been typed.
			codeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			codeET.addTextChangedListener(underlying_watcher);
			Button m_buttonSelectStock = (Button) findViewById(R.id.selectButton);
			m_buttonSelectStock.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					m_nCurrentPage = 1;
					m_ListCtrl.delListCtrl();
					ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
					if (a_toolsBar.getFocusIndex() == 0) {
						titleView.setText("融资标的查询");
						m_TradeOper.AskMarginUnderlyingStock(m_strUserName,
								m_strPassword, m_nCurrentPage, m_nPageSize,
								"1", codeET.getText().toString(),
								tradeOperCallBackListener); // 融资标的查询
					} else { // 融券标的查询
						titleView.setText("融券标的查询");
						m_TradeOper.AskMarginUnderlyingStock(m_strUserName,
								m_strPassword, m_nCurrentPage, m_nPageSize,
								"2", codeET.getText().toString(),
								tradeOperCallBackListener);
					}
				}
			});
		}
		break;
		case MARGIN_QUERY_CAPTIAL: // 融资融券额度查询
		{
			setContentView(R.layout.margin_query_underlying_result_layout);
			TextView a_TxtSubTitle = (TextView) findViewById(R.id.codeEditTextTitle);
			a_TxtSubTitle.setVisibility(View.GONE);

			Button btn = (Button) findViewById(R.id.selectButton);
			btn.setVisibility(View.GONE);

			EditText a_edt = (EditText) findViewById(R.id.codeEditText);
			a_edt.setVisibility(View.GONE);

			ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
			a_toolsBar.addData("信用资金额度");
			a_toolsBar.addData("融资信息");
			a_toolsBar.addData("融券信息");
			a_toolsBar.setBackgroundColor(Color.WHITE);
			a_toolsBar.setListener(this);
		}
		break;
		default:
			setContentView(R.layout.margin_queryresult_layout);
			// The two cancel buttons route to onClick in this activity.
			if (m_nQueryType == MARGIN_QUERY_TRUST_CANCEL) {
				findViewById(R.id.btnLinearLayoput).setVisibility(
						LinearLayout.VISIBLE);

				Button btnTrustCancel = (Button) findViewById(R.id.btnTrustCancel);
				btnTrustCancel.setOnClickListener(this);
				Button btnTrustCancellAll = (Button) findViewById(R.id.btnTrustCancellAll);
				btnTrustCancellAll.setOnClickListener(this);

			} else {
				findViewById(R.id.btnLinearLayoput).setVisibility(
						LinearLayout.GONE);
			}
		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String strContent = s.toString();
			// Fires only when the text is exactly six characters long. It hides the soft keyboard
			// and queries collateral for that code at the current page, without resetting the page
			// number.
			if (s.length() == 6) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				showWaiting();
				m_TradeOper.AskMarginCollateralStock(m_strUserName,
						m_strPassword, m_nCurrentPage, m_nPageSize,
						strContent, MarginQueryResultActivity.this);
			}
		}

	};

	private TextWatcher underlying_watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// At exactly six characters it hides the keyboard, restarts at page 1, clears the list
			// and queries by the focused tab: tab 0 sends "1", any other sends "2", each with the
			// typed code.
			if (s.length() == 6) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				showWaiting();
				m_nCurrentPage = 1;
				m_ListCtrl.delListCtrl();
				ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
				if (a_toolsBar.getFocusIndex() == 0) {
					titleView.setText("融资标的查询");
					m_TradeOper.AskMarginUnderlyingStock(m_strUserName,
							m_strPassword, m_nCurrentPage, m_nPageSize, "1",
							s.toString(), tradeOperCallBackListener); // 融资标的查询
				} else {
					// 融券标的查询
					titleView.setText("融券标的查询");
					m_TradeOper.AskMarginUnderlyingStock(m_strUserName,
							m_strPassword, m_nCurrentPage, m_nPageSize, "2",
							s.toString(), tradeOperCallBackListener);
				}
			}
		}

	};

	/*
	 * 根据推送过来的股东代码得到相应的市场名称
	 */
	private String getMarketName(String holdersID) {
		// Scans rows from index 1 of the static user-info table for a cell equal to holdersID,
		// keeping the column of the last match, and returns row 0's cell in that column. For
		// header {"h","沪A","深A"} and a later row holding the id in column 2, it returns "深A". A
		// match in column 0, no match, or a null table gives null.
		String s = null;
		if (MarginHomeActivity.m_strUserInfoArray != null) {
			int cIndex = -1;
			for (int i = 0; i < MarginHomeActivity.m_strUserInfoArray.length; i++) {
				String[] strs = MarginHomeActivity.m_strUserInfoArray[i];
				for (int j = 0; j < strs.length; j++) {
					if (i >= 1) {
						if (strs[j].equals(holdersID)) {
							cIndex = j;
						}
					}
				}
			}
			if (cIndex > 0)
				s = MarginHomeActivity.m_strUserInfoArray[0][cIndex];

			return s;
		}
		return s;
	}

	/*
	 * 根据市场名称得到股东代码
	 */
	private String getStockHolderID(String marketID, boolean ifShowIndex) {
		// Maps a market name to a code: the credit account name gives "6", "沪A" gives "1" and "深A"
		// gives "2". "沪B" and "深B" give "3" and "4", or "1" and "2" when ifShowIndex is true, so
		// ("沪B", false) returns "3". Null and any other name give "0".
		if (marketID == null)
			return "0";

		return marketID.equals("信用资金账号") ? "6"
				: marketID.equals("沪A") ? "1"
						: marketID.equals("深A") ? "2"
								: marketID.equals("沪B") ? (ifShowIndex ? "1"
										: "3")
										: marketID.equals("深B") ? (ifShowIndex ? "2"
												: "4")
												: "0";
	}
}
