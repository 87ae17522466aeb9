/*
 * Shows a paged table of exchange rates or global indices fetched from the server, and routes the
 * app's toolbars and menus to other screens. setView picks the request body for the chosen option,
 * a short RequestData thread hands off to the showWait handler, and requestData registers a
 * NetEngineItem whose reply reaches receiveData and then fillData. fillData parses the reply into
 * FundData, rebuilds the list control and stores the paging links that OnAction type 4 later
 * follows. The last raw reply is kept in netData so a screen rotation can redraw the table without
 * a new request.
 */
package meldalix.fundActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import app.DisplayUtil;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import util.ColorTools;
import util.StringTools;

/**
 * Acts as the AppOper listener for the top ToolsBar and the list control, and as the ReceiveData
 * callback that NetEngine reports into.
 */
public class ExchangerateAndIndexActivity extends GtActivity implements
		AppOper, ReceiveData {
	/**
	 * Values of optionIndex; setView maps 0 to the exchangerate request and toolbar tab 5, and 1
	 * to the index request and tab 4.
	 */
	public static final int ACTION_EXCHANGERATE = 0;
	public static final int ACTION_INDEX = 1;

	/**
	 * URL and body of the next request; setView, setSend and the paging branch of OnAction set
	 * them, and requestData sends them.
	 */
	private String curUrl;
	private byte[] bSend;
	/**
	 * Last reply body, cleared when a request starts and set by fillData; onConfigurationChanged
	 * redraws from it only when it is non-null.
	 */
	private byte[] netData = null;
	/**
	 * NetEngineItem of the latest request; fillData writes the server's refresh interval into it.
	 */
	private NetEngineItem item;
	private MyListCtrl m_ListCtrl;
	private int lastOptIndex = -1;
	private ToolsBar tb;
	private int optionIndex;
	/**
	 * Paging state from the last reply: curIndex is zero-based, pageCount is the total,
	 * refreshTime is the reply's refresh value.
	 */
	private int pageCount, curIndex, refreshTime;
	/**
	 * Base URLs and bodies for the neighbour pages, split from the reply's prevpage and nextpage
	 * links; both parts are null when a link is absent.
	 */
	private String nextPage, prePage;
	private byte[] nextSend, preSend;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 这里面处理屏幕横竖切换的代码
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// The toolbar and, through fillData, the list columns are laid out again for the width
		// just read; the list is scrolled back to its origin and rebuilt from the cached reply,
		// without a new request.
		tb.initPaintX(activityWid);
		tb.repaint();
		if (netData != null) {
			m_ListCtrl.setXY(0, 0);
			fillData(netData);
		}
	}

	// 实现AppOper的OnAction接口
	public void OnAction(BaseControl self, int type, Object arg) {
		// Type 1 comes from the top toolbar, whose tab indices match the order setView adds them;
		// type 2 is a list row selection carrying the row index; type 4 is a paging request, where
		// 1 means next and any other value means previous.
		if (type == 1) {
			int tempIndex = (Integer) arg;
			switch (tempIndex) {
			// Tabs 0 and 1 open the home screen and then drive HomeViewActivity.HomeInstance
			// directly, so that static instance must already exist; this screen then closes.
			case 0:
				// 跳转到首页
				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class); // 跳转到首页
				this.startActivity(intent);
				HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
				this.finish();
				break;
			case 1:
				Intent intent2 = new Intent();
				intent2.setClass(this, HomeViewActivity.class); // 跳转到首页
				this.startActivity(intent2);
				// 自选股
				HomeViewActivity.HomeInstance.changeToIndexList();
				this.finish();
				break;
			// The fund and futures tabs open the selection dialogs that onCreateDialog builds
			// under ids 2 and 3.
			case 2:
			case 3:
				showDialog(tempIndex);
				break;
			// The global and forex tabs stay on this screen: setView swaps the request body and
			// the focus tab, and RequestData issues the request after its short delay.
			case 4:
				titleView.setText("全球");
				optionIndex = 1;
				setView();
				new RequestData().start();
				break;
			case 5:
				titleView.setText("外汇");
				optionIndex = 0;
				setView();
				new RequestData().start();
				break;

			default:
				break;
			}
		} else if (type == 2) {
			int selIndex = (Integer) arg;

			// fData holds the last fully parsed reply, so the row index maps to the same row that
			// was drawn; rows with no action do nothing.
			if (fData != null) {
				String curl = fData.node.getRow(selIndex, "action");
				if (curl != null && curl.length() >= 1) {
					String[] action = fData.getAction(curl);
					// Only page actions are followed: the list is emptied, and the action's link
					// is split into curUrl and bSend before it is requested.
					if (action[0].equals("page")) {
						if (m_ListCtrl != null) {
							m_ListCtrl.delAllItems();
							m_ListCtrl.delListCtrl();
						}
						lastOptIndex = 1;
						setSend(action[1], "?");
						requestData();
					}
				}
			}
		} else if (type == 4) {
			int temp = (Integer) arg;
			if (temp == 1) {// 表示下一页
				// curIndex is zero-based: with pageCount 3, next is allowed from pages 0 and 1 and
				// refused with an alert on page 2.
				if (curIndex < pageCount - 1) {
					m_ListCtrl.initXY();
					curUrl = nextPage;
					bSend = nextSend;
					requestData();
				} else {
					showAlertDialog("已经是最后一页！");
				}

			} else {// 上一页
				// Going back is refused only on the first page, index 0.
				if (curIndex > 0) {
					m_ListCtrl.initXY();
					curUrl = prePage;
					bSend = preSend;
					requestData();
				} else {
					showAlertDialog("已经是第一页！");
				}

			}

		}

	}

	// 取消发送请求时会执行该方法
	public void cancel() {
		// Every NetEngine outcome closes the wait indicator that requestData opened; only
		// receiveData touches the table.
		closeWait();
	}

	// 发送请求出现错误时执行该方法
	public void error() {
		closeWait();
	}

	// 接收返回的数据是执行该方法
	public void receiveData(byte[] data) {
		// The table is built before the wait indicator closes.
		fillData(data);
		closeWait();
	}

	// 当发送请求超时时执行该方法
	public void timeOut() {
		closeWait();
	}

	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// Sets the title bar to 30 px and the toolbar to 50 px; LayoutParams heights are raw
		// pixels.
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);

		ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();
		lp_tb.height = 50;
		tb.setLayoutParams(lp_tb);
	}

	@Override
	protected void onPause() {
		// This is the same no-argument NetEngine call that requestData makes before it registers a
		// new item.
		NetEngine.setNetEngineItem();
		super.onPause();
	}

	@Override
	protected void onResume() {
		isShow = true;
		// A resume that follows a pause requests the table again through the delayed RequestData
		// thread.
		if (isPause) {
			isPause = false;
			new RequestData().start();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundandfurture_layout);
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			this.reinitControlHandler.sendMessage(ms);
		}
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		m_ListCtrl = (MyListCtrl) findViewById(R.id.fundMarketList);
		m_ListCtrl.setListener(this);

		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));// 初始化GridView
		// In the bottom toolbar, tabs 0 to 3 open the home screen and close this one, and tabs 1
		// to 3 first select a section on HomeViewActivity.HomeInstance by passing 2, 0 or 1; tab 4
		// toggles the popup menu.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					Intent intent0 = new Intent();
					intent0.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent0);
					ExchangerateAndIndexActivity.this.finish();
					break;
				case 1:
					Intent intent1 = new Intent();
					intent1.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent1);

					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);// 自选
					ExchangerateAndIndexActivity.this.finish();
					break;
				case 2:
					Intent intent2 = new Intent();
					intent2.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent2);

					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);// 资讯
					ExchangerateAndIndexActivity.this.finish();
					break;
				case 3:
					Intent intent3 = new Intent();
					intent3.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent3);

					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);// 交易
					ExchangerateAndIndexActivity.this.finish();
					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// The popup is anchored to the bottom of the screen and lifted by the
							// toolbar's height, so it sits above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									(View) findViewById(R.id.fundMarketList),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});

		// Without extras the screen opens on option 0, the exchange rate table; with extras,
		// indexID picks the option and title labels the screen.
		Bundle bundle = getIntent().getExtras();
		int which = 0;
		String title = "行情板块-自选";
		if (bundle != null) {
			which = bundle.getInt("indexID");
			title = bundle.getString("title");
		}
		titleView.setText(title);
		optionIndex = which;
		setView();

	}

	// 设置顶部工具条
	private void setView() {
		// The toolbar is looked up and refilled on every call, so repeated tab switches do not
		// stack entries; the positions of the six labels are the indices that OnAction type 1
		// receives.
		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		tb.cleanData();
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("基金");
		tb.addData("期货");
		tb.addData("全球");
		tb.addData("外汇");
		tb.setListener(this);
		// Only the two constants change bSend and the focus tab; any other optionIndex keeps the
		// previous body. Both options post to the same URL, AppInfo.ADD_Feture.
		switch (optionIndex) {
		case ACTION_EXCHANGERATE:
			bSend = ("reskey=exchangerate").getBytes();
			tb.focusIndex = 5;
			break;
		case ACTION_INDEX:
			bSend = ("reskey=index").getBytes();
			tb.focusIndex = 4;
			break;
		}
		curUrl = AppInfo.ADD_Feture;

	}

	/**
	 * Splits a link into base URL and body around the position that findPos returns: the body
	 * starts at pos, and the URL ends before pos - 1, so the character at pos - 1 belongs to
	 * neither part. For example, "a/b?k=v" with pos 4 gives curUrl "a/b" and bSend "k=v". A null
	 * or empty link leaves the current request untouched.
	 */
	private void setSend(String strUrl, String sub) {
		int pos;
		if (strUrl != null && strUrl.length() >= 1) {
			String temp = strUrl;
			pos = StringTools.findPos(temp, sub, 1);
			bSend = (temp.substring(pos)).getBytes();
			curUrl = strUrl.substring(0, pos - 1);
		}
	}

	/**
	 * Does nothing while bSend is null. Otherwise it shows the wait indicator, clears netData so a
	 * rotation cannot redraw the previous reply, and hands NetEngine a new item that reports back
	 * to this activity.
	 */
	private void requestData() {
		if (bSend != null) {
			showWaiting();
			try {
				netData = null;
				NetEngine.setNetEngineItem();
				item = new NetEngineItem(ExchangerateAndIndexActivity.this,
						curUrl, bSend, false);
				NetEngine.getInstance().setWapGateway(false);// 不走WAP网关
				NetEngine.getInstance().setNetEngineItem(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setAuotRefresh(int t) {
		// The refresh time is set only while this screen's item is still the one NetEngine is
		// running, and only if auto refresh is not already on.
		if (item == NetEngine.getInstance().ITEM) {
			if (!NetEngine.getInstance().ITEM.isAutoRefresh() && t > 0) {
				NetEngine.getInstance().setAutoRefreshTime(t);
			}
		}
	}

	/**
	 * Table from the last reply that parsed fully; row selections read their actions from it.
	 */
	private FundData fData = null;

	// 画面显示网络返回
	private synchronized void fillData(byte[] bData) {
		// The reply is cached before parsing, so onConfigurationChanged retries with this same
		// reply.
		netData = bData;
		try {
			// This local variable shadows the field, and the field is replaced only at the end, so
			// a reply that throws while parsing leaves the previous table in place for row
			// actions.
			FundData fData = new FundData();
			fData.unpack(bData);

			String[] text = fData.node.getHeadRowCols("text");
			int[] headRowColsColor = fData.node.getHeadRowColsColor("txtcolor");
			String[] align = fData.node
					.getHeadRowCols("align");
			int rowTitleBgColor = ColorTools
					.ColorTools_HexToColor(fData.node
							.getRowTitle("bgcolor"));
			int tableSelColor = ColorTools.ColorTools_HexToColor(fData.node
					.getTable("selcolor"));
			// Numeric fields go through Integer.parseInt, so a missing or non-numeric value throws
			// and skips straight to the repaint.
			int border = Integer.parseInt(fData.node
					.getTable("border"));
			int bordercolor = ColorTools.ColorTools_HexToColor(fData.node
					.getTable("bordercolor"));

			int pagecount = Integer.parseInt(fData.node
					.getPage("pagecount"));
			int pagesize = Integer.parseInt(fData.node
					.getPage("size"));
			int curindex = Integer.parseInt(fData.node
					.getPage("curindex"));
			int refresh = Integer.parseInt(fData.node
					.getPage("refresh"));
			// The server's refresh value is applied to the item of the latest request.
			item.setAutoRefleshTime(refresh);
			String pre = fData.node.getPage("prevpage");
			String next = fData.node.getPage("nextpage");
			int selrow, x0, y0;
			selrow = x0 = y0 = 0;

			setPageData(pagecount, pagesize, curindex, refresh, pre, next);

			// The list is cleared and reset before the head is set; initStockListTitile installs a
			// head only when the list reports no data.
			m_ListCtrl.delListCtrl();
			m_ListCtrl.initXY();
			m_ListCtrl.cleanWid();
			// 设置标题属性
			initStockListTitile(text, headRowColsColor, rowTitleBgColor,
					tableSelColor, bordercolor, align);

			String[] ss = new String[text.length];
			int[] is = new int[text.length];
			String[] action = new String[pagesize];

			// The row count comes from the page size, and each row adds one cell per entry in its
			// text array, with the color taken from the same index.
			for (int i = 0; i < pagesize; i++) {
				String cols[] = fData.node.getRowCols(i, "text");
				int ncolors[] = fData.node.getRowColsColor(i, "txtcolor");
				action[i] = fData.node.getRow(i, "action");

				for (int j = 0; j < cols.length; j++) {
					// This item is a cell and shadows the network item field inside the loop.
					NewSubItem item = new NewSubItem(cols[j], ncolors[j],
							rowTitleBgColor, 0xff3c3c3c, Color.WHITE, -1,
							m_ListCtrl.getPaint());
					item.setLine(border, bordercolor);
					m_ListCtrl.addData(item);
				}
			}

			// When the list reports lineNum 1, the first item is sized to the full width and auto
			// fill is off; otherwise auto fill spreads the columns over activityWid.
			if (m_ListCtrl.lineNum == 1) {
				m_ListCtrl.setItemWidth(0, activityWid);
				m_ListCtrl.setAutoFillList(false, activityWid);
				m_ListCtrl.setMoveID(1, 0);
			} else {
				m_ListCtrl.setAutoFillList(true, activityWid);
				m_ListCtrl.setMoveID(1, 1);
			}

			// Each fill starts scrolled to the origin, with row 0 selected.
			m_ListCtrl.setXY(x0, y0);
			m_ListCtrl.setSelRow(selrow);

			this.fData = fData;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The repaint runs even when parsing failed and shows whatever the list holds.
		m_ListCtrl.repaint();
	}

	// 初始化列表标题
	private void initStockListTitile(String[] text, int[] titleColor,
			int titelBgColor, int listCtrlSel, int bordercolor, String[] align) {
		// Skipped when the list already has data or a header array is null; head cells get border
		// width 2, and a single column spans the full width, as in fillData's one-line case.
		if (m_ListCtrl != null && text != null && titleColor != null) {
			NewSubItem[] items = new NewSubItem[text.length];
			if (m_ListCtrl.isNoData()) {
				for (int i = 0; i < items.length; i++) {
					items[i] = new NewSubItem(text[i], titleColor[i],
							titelBgColor, listCtrlSel, -1, -1,
							m_ListCtrl.getPaint());
					items[i].setLine(2, bordercolor);
				}
				m_ListCtrl.setHead(items);
				if (items.length == 1) {
					m_ListCtrl.setItemWidth(0, activityWid);
					m_ListCtrl.setMoveID(1, 0);
				} else {
					m_ListCtrl.setMoveID(1, 1);
				}
			}
		}
	}

	private void setPageData(int pagecount, int size, int curindex,
			int refresh, String pre, String next) {
		pageCount = pagecount;
		m_ListCtrl.totalPage = pageCount;
		curIndex = curindex;
		// currentPage is one-based for the list control, so curindex 0 shows as page 1.
		m_ListCtrl.currentPage = curindex + 1;
		refreshTime = refresh;
		nextPage = next;// 取次页链接
		getNextPageLink(next, "?");
		getPrePageLink(pre, "?");
	}

	private void getPrePageLink(String strUrl, String sub) {
		int pos;
		// Same split as setSend, but into prePage and preSend, which are cleared first so that a
		// reply without a link does not keep an older one.
		preSend = null;
		prePage = null;
		if (strUrl != null && strUrl.length() >= 1) {
			String temp = strUrl;
			pos = StringTools.findPos(temp, sub, 1);
			preSend = (temp.substring(pos)).getBytes();
			prePage = strUrl.substring(0, pos - 1);
		}
	}

	private void getNextPageLink(String strUrl, String sub) {
		int pos;
		// Same split and clearing as getPrePageLink, applied to nextPage and nextSend.
		nextSend = null;
		nextPage = null;
		if (strUrl != null && strUrl.length() >= 1) {
			String temp = strUrl;
			pos = StringTools.findPos(temp, sub, 1);
			nextSend = (temp.substring(pos)).getBytes();
			nextPage = strUrl.substring(0, pos - 1);
		}
	}

	/**
	 * Labels for the fund and futures dialogs; the chosen position becomes indexID for the next
	 * screen.
	 */
	String[] fundMarket = { "上证基金", "深证基金", "开放式基金", "封闭式基金", "LOF", "ETF" };
	String[] futrueMarket = { "大连商品交易所", "上海期货交易所", "郑州商品交易所" };

	/**
	 * Called through showDialog from OnAction with ids 2 and 3, and Android caches the dialog per
	 * id after the first call; other ids return null. The fund choice passes its index unchanged,
	 * while the futures choice passes index plus one, so the first exchange is sent as 1.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null; // 创建一个Dialog对象
		switch (id) // 用来验证到底创建哪个Dialog
		{
		case 2:
			dialog = new AlertDialog.Builder(this).setTitle("基金选择")
					// 设置标题
					.setItems(fundMarket, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("title", fundMarket[which]);
							mBundle.putInt("indexID", which);
							intent.putExtras(mBundle);
							intent.setClass(ExchangerateAndIndexActivity.this,
									FundListActivity.class);
							ExchangerateAndIndexActivity.this
									.startActivity(intent);
							ExchangerateAndIndexActivity.this.finish();
						}
					}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this).setTitle("期货选择")
					// 设置标题
					.setItems(futrueMarket,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
									case 1:
									case 2:
									case 3:
										Intent intent = new Intent();
										Bundle mBundle = new Bundle();
										mBundle.putString("title",
												futrueMarket[which]);
										mBundle.putInt("indexID", which + 1);
										intent.putExtras(mBundle);
										intent.setClass(
												ExchangerateAndIndexActivity.this,
												FutureListActivity.class);
										ExchangerateAndIndexActivity.this
												.startActivity(intent);
										ExchangerateAndIndexActivity.this
												.finish();
										break;
									}
								}
							}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Bottom toolbar labels and icons, in the order the onItemClick switch in onCreate handles
	 * them.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	// 显示的图标
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	private View mLayout;
	private GridView toolbarGrid;
	private GridView mGridView;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	long currentBlockID = 0;

	/**
	 * Builds the More popup once: a four-cell grid inside a ViewFlipper. Each cell opens the home
	 * screen, selects a section on HomeViewActivity.HomeInstance (4, 5, 6 or 3), dismisses the
	 * popup and closes this screen.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		((LinearLayout) mLayout).setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		String[] cellName = { "账户诊断", "理财中心", "我的空间", "综合选股" };
		int[] cellImage = {
		R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,
				R.drawable.my_space, R.drawable.zonghexuangu };
		mGridView.setAdapter(getMenuAdapter(cellName, cellImage));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);// 账户诊断
					popup.dismiss();
					ExchangerateAndIndexActivity.this.finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);// 理财中心
					popup.dismiss();
					ExchangerateAndIndexActivity.this.finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);// 我的空间
					popup.dismiss();
					ExchangerateAndIndexActivity.this.finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(ExchangerateAndIndexActivity.this,
							HomeViewActivity.class);
					ExchangerateAndIndexActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);// 综合选股
					popup.dismiss();
					ExchangerateAndIndexActivity.this.finish();
				}
			}
		});

		((LinearLayout) mLayout).addView(mGridView);

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper,

		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// The popup is focusable, so it takes touches and key events while it is shown.
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Waits 300 ms and then posts to showWait instead of requesting from this thread, so
	 * requestData runs on the thread where the handler was created.
	 */
	private class RequestData extends Thread {

		@Override
		public void run() {
			try {
				sleep(300);
				if (isShow) {
					Message msg = new Message();
					showWait.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The handler is created with the activity, so its messages run on that thread; the request is
	 * skipped if the screen is hidden or L2noticeFlag is set.
	 */
	private Handler showWait = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow && !L2noticeFlag)
				requestData();
		}
	};
}
