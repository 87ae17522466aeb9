/*
 * Shows a paged table of futures quotes for one exchange, picked by the "indexID" extra (1 to 3),
 * and links to the app's other quote screens. setView builds the request body, and requestData
 * hands it to the shared NetEngine. The reply comes back through receiveData into fillData, which
 * rebuilds the list control and keeps the previous and next page links. OnAction takes taps from
 * the top tool bar, the list rows and the pager. The back key undoes a drill-down by rebuilding
 * the exchange request. When the activity resumes after a pause, a 300 ms delayed thread posts to
 * a Handler so that the request runs on the UI thread.
 */
package meldalix.fundActivity;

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
import android.view.KeyEvent;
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
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.quoteActivity.StocksListActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import util.ColorTools;
import util.StringTools;

/**
 * Implements ReceiveData so NetEngine can hand replies and failures back, and AppOper so the tool
 * bar and list control can report taps through OnAction.
 */
public class FutureListActivity extends GtActivity implements AppOper,
		ReceiveData {

	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private GridView mGridView;
	private GridView toolbarGrid;
	private PopupWindow popup;
	/**
	 * -1 means the exchange's own list is shown. OnAction sets it to 1 after drilling into a row's
	 * "page" action, and onKeyDown checks it to decide whether back should reload the top list.
	 */
	private int lastOptIndex = -1;
	private NetEngineItem item;
	/**
	 * curUrl and bSend are the URL and POST body that requestData sends. setView, setSend and the
	 * pager all overwrite them before requesting.
	 */
	private String curUrl = AppInfo.ADD_Feture;
	private byte[] bSend;
	/**
	 * nextPage/nextSend and prePage/preSend are the URL and body halves of the reply's paging
	 * links, as split by getNextPageLink and getPrePageLink.
	 */
	private String nextPage;
	private int pageCount;
	private int curIndex;
	private String prePage;
	private byte[] preSend;
	private byte[] nextSend;
	private int refreshTime;
	/**
	 * Values 1 to 3 pick the exchange in setView. onCreate overwrites this with the "indexID"
	 * extra.
	 */
	private int optionIndex = 1;
	private ToolsBar tb;
	// 菜单
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	private MyListCtrl m_ListCtrl;
	long currentBlockID = 0;
	/**
	 * Holds the last reply that parsed in full. Row taps read their actions from it, so they are
	 * ignored until fillData first succeeds.
	 */
	FundData fData = null;

	// 等待后请求数据
	private Handler showWait = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The check runs again here because the message may arrive after the activity has gone
			// out of view, and a request is only sent while it is shown and L2noticeFlag is clear.
			if (isShow && !L2noticeFlag)
				requestData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fundandfurture_layout);
		// Only HVGA screens post to reinitControlHandler.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// activityWid is the full display width, used to stretch a single-column list and the tool
		// bar.
		activityWid = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);

		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) findViewById(R.id.TitleText);
		m_ListCtrl = (MyListCtrl) findViewById(R.id.fundMarketList);
		m_ListCtrl.setListener(this);

		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		// 行情分类工具栏，焦点在期货
		tb.focusIndex = 3;
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("基金");
		tb.addData("期货");
		tb.addData("全球");
		tb.addData("外汇");
		tb.setListener(this);
		// 初始化底部工具栏菜单
		initPopupMenu();
		// 底部工具栏代码
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Cases 1 to 3 start the target activity and then pass HomeInstance the codes 2, 0
				// and 1. Case 4 toggles the "more" popup instead of leaving.
				switch (arg2) {
				case 0:
					// 主页
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					// 自选
					Intent zxintent = new Intent();
					Bundle bund = new Bundle();
					bund.putInt("index", 1);
					zxintent.putExtras(bund);
					zxintent.setClass(FutureListActivity.this,
							StocksListActivity.class);
					startActivity(zxintent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					// 资讯
					Intent zxintent2 = new Intent();
					zxintent2.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					startActivity(zxintent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();

					break;
				case 3:
					// 交易
					Intent zxintent3 = new Intent();
					zxintent3.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					startActivity(zxintent3);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();

					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Offsetting by the tool bar's height places the popup just above the
							// bottom tool bar.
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

		// onCreate expects extras to be present. A missing "indexID" reads as 0, which none of
		// setView's cases match.
		Bundle bundle = this.getIntent().getExtras();
		int which = bundle.getInt("indexID");
		String title = bundle.getString("title");
		titleView.setText(title);
		optionIndex = which;
		setView();
	}

	/**
	 * Item labels for the dialogs in onCreateDialog. The tapped index selects both the title and
	 * the indexID that is sent on.
	 */
	String[] fundMarket = { "上证基金", "深证基金", "开放式基金", "封闭式基金", "LOF", "ETF" };
	String[] futrueMarket = { "大连商品交易所", "上海期货交易所", "郑州商品交易所" };

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: {
			dialog = new AlertDialog.Builder(FutureListActivity.this).setTitle(
					"基金选择").setItems(fundMarket,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("title", fundMarket[which]);
							mBundle.putInt("indexID", which);
							intent.putExtras(mBundle);
							intent.setClass(FutureListActivity.this,
									FundListActivity.class);
							startActivity(intent);
							finish();
						}
					}).create();
		}

			break;
		case 3: {
			dialog = new AlertDialog.Builder(FutureListActivity.this).setTitle(
					"期货选择").setItems(futrueMarket,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// 大连商品交易所
								Intent intent0 = new Intent();
								Bundle mBundle0 = new Bundle();
								mBundle0.putString("title", futrueMarket[0]);
								mBundle0.putInt("indexID", 0 + 1);
								intent0.putExtras(mBundle0);
								intent0.setClass(FutureListActivity.this,
										FutureListActivity.class);
								startActivity(intent0);
								finish();

								break;
							case 1:
								// 上海期货交易所
								Intent intent1 = new Intent();
								Bundle mBundle1 = new Bundle();
								mBundle1.putString("title", futrueMarket[1]);
								mBundle1.putInt("indexID", 1 + 1);
								intent1.putExtras(mBundle1);
								intent1.setClass(FutureListActivity.this,
										FutureListActivity.class);
								startActivity(intent1);
								finish();
								break;
							case 2:
								// 郑州商品交易所

								Intent intent2 = new Intent();
								Bundle mBundle2 = new Bundle();
								mBundle2.putString("title", futrueMarket[2]);
								mBundle2.putInt("indexID", 2 + 1);
								intent2.putExtras(mBundle2);
								intent2.setClass(FutureListActivity.this,
										FutureListActivity.class);
								startActivity(intent2);

								finish();

								break;
							}
						}
					}).create();
		}
			break;
		}
		return dialog;
	}

	private void setView() {
		String market = null;
		switch (optionIndex) {
		case 1:
			market = "dalian";
			break;
		case 2:
			market = "shanghai";
			break;
		case 3:
			market = "zhengzhou";
			break;
		}
		// For optionIndex 1 the body is "reskey=futures&shichang=dalian", posted to
		// AppInfo.ADD_Feture.
		String temp = "reskey=futures&shichang=" + market;
		bSend = temp.getBytes();
		curUrl = AppInfo.ADD_Feture;

	}

	/**
	 * Treats pos as the index just past the separator. The text from pos on becomes the body, and
	 * the text before pos - 1 becomes the URL. So if findPos points past the '?', "q.do?k=v" gives
	 * curUrl "q.do" and body "k=v". Null or empty links leave both fields unchanged.
	 */
	private void setSend(String strUrl, String sub) {
		if (strUrl != null && strUrl.length() >= 1) {
			String temp = strUrl;
			int pos = StringTools.findPos(temp, sub, 1);
			bSend = (temp.substring(pos)).getBytes();
			curUrl = strUrl.substring(0, pos - 1);
		}
	}

	/**
	 * The last raw reply, kept so onConfigurationChanged can lay the table out again without a new
	 * request.
	 */
	byte[] netData = null;

	/**
	 * Does nothing while bSend is null. Otherwise it opens the progress dialog and installs a new
	 * NetEngineItem with this activity as receiver. receiveData, error, timeOut or cancel then
	 * close the dialog. Exceptions are only logged, so the dialog can stay open.
	 */
	private void requestData() {
		if (bSend != null) {
			showWaiting();
			try {
				// Clearing the cache means a rotation during a pending request does not redraw the
				// previous page.
				netData = null;
				NetEngine.setNetEngineItem();
				item = new NetEngineItem(FutureListActivity.this, curUrl, bSend,false);
				NetEngine.getInstance().setWapGateway(false);
				NetEngine.getInstance().setNetEngineItem(item);
			} catch (Exception e) {
				System.out.println("FundConnection " + "run");
			}
		}
	}

	/**
	 * Only asks the engine to auto-refresh when its current item is this activity's item, that
	 * item is not already auto-refreshing, and t is positive.
	 */
	public void setAuotRefresh(int t) {
		if (item == NetEngine.getInstance().ITEM) {
			if (!NetEngine.getInstance().ITEM.isAutoRefresh()) {
				if (t > 0) {
					NetEngine.getInstance().setAutoRefreshTime(t);

				}
			}
		}
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	/**
	 * Parses the reply, fills the header and body cells, then restores the user's selection and
	 * scroll position. Any parse error, such as a missing page field in parseInt, is printed. The
	 * list is still repainted with whatever was set before the failure.
	 */
	private synchronized void fillData(byte[] bData) {
		netData = bData;
		try {
			FundData fData = new FundData();
			fData.unpack(bData);
			String[] text = fData.node.getHeadRowCols("text");
			int[] headRowColsColor = fData.node.getHeadRowColsColor("txtcolor");
			String[] align = fData.node.getHeadRowCols("align");
			int bgcolor = ColorTools.ColorTools_HexToColor(fData.node
					.getRowTitle("bgcolor"));
			int selcolor = ColorTools.ColorTools_HexToColor(fData.node.getTable("selcolor"));

			// 设置表格的边框
			int border = Integer.parseInt(fData.node.getTable("border"));
			int bordercolor = ColorTools.ColorTools_HexToColor(fData.node
					.getTable("bordercolor"));
			String len = fData.node.getPage("pagecount");
			int pagecount = Integer.parseInt(len);
			len = fData.node.getPage("size");
			int pagesize = Integer.parseInt(len);
			len = fData.node.getPage("curindex");
			int curindex = Integer.parseInt(len);
			len = fData.node.getPage("refresh");
			int refresh = Integer.parseInt(len);
			// The reply's refresh value goes on the item, and then the engine refresh is requested
			// with a fixed 30.
			this.item.setAutoRefleshTime(refresh);
			this.setAuotRefresh(30);

			String pre = fData.node.getPage("prevpage");
			String next = fData.node.getPage("nextpage");
			setPageData(pagecount, pagesize, curindex, refresh, pre, next);
			initStockListTitile(text, headRowColsColor, bgcolor, selcolor,
					bordercolor, align);

			// The selected row and scroll offset are read before the items are deleted, and they
			// are put back after refilling so a refresh keeps the user's place.
			int selrow = m_ListCtrl.getSelRow();
			int x0 = m_ListCtrl.getPreX();
			int y0 = m_ListCtrl.getPreY();
			m_ListCtrl.initXY();
			m_ListCtrl.delAllItems();
			m_ListCtrl.cleanWid();
			String[] labels = new String[text.length];
			int[] cellWidths = new int[text.length];

			String[] action = new String[pagesize];

			// Runs over the reply's page size, not the row count. Cells are added in row-major
			// order, each row's cells one after another.
			for (int i = 0; i < pagesize; i += 1) {
				String[] rowColsText = fData.node.getRowCols(i, "text");
				int[] rowColsTxtColor = fData.node.getRowColsColor(i,
						"txtcolor");
				action[i] = fData.node.getRow(i, "action");
				for (int j = 0; j < rowColsText.length; j++) {
					// This item is a local NewSubItem, which shadows the item field used for the
					// network request.
					NewSubItem item = new NewSubItem(rowColsText[j],
							rowColsTxtColor[j], bgcolor, 0xff3c3c3c, -1, -1,
							m_ListCtrl.getPaint());
					item.setLine(border, bordercolor);
					m_ListCtrl.addData(item);
				}
			}

			// A single column is stretched to the full width with auto-fill off. Wider tables use
			// auto-fill and move id (1, 1).
			if (m_ListCtrl.lineNum == 1) {
				m_ListCtrl.setItemWidth(0, activityWid);
				m_ListCtrl.setAutoFillList(false, activityWid);
				m_ListCtrl.setMoveID(1, 0);
			} else {
				m_ListCtrl.setAutoFillList(true, activityWid);
				m_ListCtrl.setMoveID(1, 1);
			}

			m_ListCtrl.setXY(x0, y0);
			m_ListCtrl.setSelRow(selrow);
			this.fData = fData;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		m_ListCtrl.repaint();
	}

	/**
	 * Builds the header only when the list has no data. fillData calls it before delAllItems, so
	 * it takes effect on the first fill or after a drill-down or back press clears the list.
	 * Header cells use border width 2, not the reply's border.
	 */
	private void initStockListTitile(String[] text, int[] titleColor,
			int titelBgColor, int listCtrlSel, int bordercolor, String[] align) {
		if (m_ListCtrl != null) {
			NewSubItem[] items = null;
			if (text != null && titleColor != null) {
				items = new NewSubItem[text.length];
				if (m_ListCtrl.isNoData()) {
					for (int i = 0; i < items.length; i++) {
						items[i] = new NewSubItem(text[i], titleColor[i],
								titelBgColor, listCtrlSel, -1, -1, m_ListCtrl
										.getPaint());
						items[i].setLine(2, bordercolor);
					}

					m_ListCtrl.setHead(items);

					if (items.length == 1) {
						m_ListCtrl.setItemWidth(0, activityWid);
						m_ListCtrl.setMoveID(1, 0);
						return;
					} else {
						m_ListCtrl.setMoveID(1, 1);
					}
				}
			}
		}

	}

	/**
	 * The reply's curindex is 0-based, and the control shows it 1-based. For example, curindex 0
	 * gives currentPage 1 of pagecount.
	 */
	private void setPageData(int pagecount, int size, int curindex,
			int refresh, String pre, String next) {

		pageCount = pagecount;
		m_ListCtrl.totalPage = pageCount;
		curIndex = curindex;
		m_ListCtrl.currentPage = curindex + 1;
		refreshTime = refresh;
		nextPage = next;
		getNextPageLink(next, "?");
		getPrePageLink(pre, "?");
	}

	/**
	 * Both fields are nulled first, so a reply without a previous link does not keep the older
	 * page's link.
	 */
	private void getPrePageLink(String strUrl, String sub) {
		preSend = null;
		prePage = null;
		if (strUrl != null && strUrl.length() >= 1) {
			String temp = strUrl;
			int pos = StringTools.findPos(temp, sub, 1);
			preSend = (temp.substring(pos)).getBytes();
			prePage = strUrl.substring(0, pos - 1);
		}
	}

	private void getNextPageLink(String strUrl, String sub) {
		nextSend = null;
		nextPage = null;
		if (strUrl != null && strUrl.length() >= 1) {
			String temp = strUrl;
			int pos = StringTools.findPos(temp, sub, 1);
			nextSend = (temp.substring(pos)).getBytes();
			nextPage = strUrl.substring(0, pos - 1);
		}
	}

	public void errorReport(String info) {
		showAlertDialog(info);
	}

	/**
	 * Type 1 is a top tool bar index, type 2 a tapped row index, and type 4 a pager request where
	 * 1 means next and anything else means previous.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 1) {
			// 上面的工具条操作
			int tempIndex = ((Integer) arg).intValue();
			switch (tempIndex) {
			// Goes to the home screen with code 2, the same code the bottom tool bar's "自选" uses.
			case 0:
				// 自选
				Intent intent = new Intent();
				intent.setClass(FutureListActivity.this, HomeViewActivity.class);
				startActivity(intent);
				HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
				finish();
				break;
			case 1:
				// 指数
			{
				Intent zhisuintent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("index", 1);
				zhisuintent.putExtras(mBundle);
				zhisuintent.setClass(FutureListActivity.this,
						StocksListActivity.class);
				startActivity(zhisuintent);
				finish();
				break;
			}
			// Index 2 falls through to 3, and both call showDialog with the same number, which
			// onCreateDialog uses as its dialog id.
			case 2:
				// 基金
			case 3:
				// 期货
				showDialog(tempIndex);
				break;
			// Both 全球 and 外汇 open ExchangerateAndIndexActivity. Only the title and indexID differ:
			// 1 for 全球, 0 for 外汇.
			case 4: {
				// 全球
				Intent globalintent = new Intent();
				Bundle globalBundle = new Bundle();
				globalBundle.putString("title", "全球");
				globalBundle.putInt("indexID", 1);
				globalintent.putExtras(globalBundle);
				globalintent.setClass(FutureListActivity.this,
						ExchangerateAndIndexActivity.class);
				startActivity(globalintent);
				finish();
				break;
			}
			case 5: {
				// 外汇
				Intent forexintent = new Intent();
				Bundle forexBundle = new Bundle();
				forexBundle.putString("title", "外汇");
				forexBundle.putInt("indexID", 0);
				forexintent.putExtras(forexBundle);
				forexintent.setClass(FutureListActivity.this,
						ExchangerateAndIndexActivity.class);
				startActivity(forexintent);
				finish();
				break;
			}

			}

		} else if (type == 2) {
			// 股票列表上面的操作
			int selIndex = ((Integer) arg).intValue();

			if (fData != null) {
				// Only "page" actions are handled. The list is fully cleared so the next reply
				// builds a fresh header. setSend splits action[1] into URL and body, and
				// lastOptIndex marks that back should return to the exchange list.
				String curl = fData.node.getRow(selIndex, "action");
				if (curl != null && curl.length() >= 1) {
					String[] action = fData.getAction(curl); // 得到line的动作
					// 将line.action的内容设到action(url)中，相关信息到url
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
			int temp = ((Integer) arg).intValue();
			if (temp == 1) {
				// curIndex is the zero-based page index from the reply, so the last page is
				// pageCount - 1.
				if (curIndex < pageCount - 1) {
					// Resets the scroll position so the new page opens at its top.
					m_ListCtrl.initXY();
					curUrl = nextPage;
					bSend = nextSend;
					requestData();
				} else {
					showAlertDialog("已经是最后一页！");
				}
			} else {
				// curIndex 0 is the first page, so going back from it only shows a notice.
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

	/**
	 * Builds the four-item "more" popup once. Each item starts the home screen, passes it code 4,
	 * 5, 6 or 3, dismisses the popup and finishes this activity.
	 */
	private void initPopupMenu() {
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
		mGridView
				.setAdapter(getMenuAdapter(new String[] { "账户诊断", "理财中心", "我的空间",
						"综合选股" }, new int[] { R.drawable.zhanghuzhenduan,
						R.drawable.licaizhongxin, R.drawable.my_space,
						R.drawable.zonghexuangu }));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {
					// "综合选股"

					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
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
		popup = new PopupWindow(mViewFlipper,

		ViewGroup.LayoutParams.FILL_PARENT,

		ViewGroup.LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.menu_bg));

		popup.setFocusable(true);

		popup.update();
	}

	@Override
	public void showWaiting() {
		// The progress dialog is indeterminate and cancelable, and is stored in the inherited
		// dialog field.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * Only re-requests after a pause. The RequestData thread waits 300 ms and routes through
	 * showWait, so requestData runs on the UI thread.
	 */
	@Override
	protected void onResume() {

		isShow = true;
		if (isPause) {
			isPause = false;
			new RequestData().start();
		}
		super.onResume();
	}

	public void cancel() {
		closeWait();
	}

	public void error() {
		closeWait();
	}

	/**
	 * The list is filled before the wait dialog closes.
	 */
	public void receiveData(byte[] data) {
		fillData(data);
		closeWait();
	}

	/**
	 * Sleeps 300 ms, then posts one message to showWait if the activity is still shown.
	 */
	class RequestData extends Thread {
		public void run() {
			try {
				sleep(300);
				if (isShow) {
					Message msg = new Message();
					showWait.sendMessage(msg);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public void timeOut() {
		closeWait();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// After a drill-down, back rebuilds the exchange request and reloads it. Because super
			// is not called, the activity stays open.
			if (lastOptIndex > 0) {
				if (m_ListCtrl != null) {
					m_ListCtrl.delAllItems();
					m_ListCtrl.delListCtrl();
				}
				lastOptIndex = -1;
				setView();
				requestData();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onPause() {
		// Makes the same no-argument NetEngine.setNetEngineItem call that requestData makes before
		// installing a new item.
		NetEngine.setNetEngineItem();
		super.onPause();
	}

	/**
	 * 重新初始化控件的大小
	 */
	@Override
	protected void reinitControlsSize() {

		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		android.view.ViewGroup.LayoutParams lp_lyTitle = lyTitle
				.getLayoutParams();
		// Layout heights are in pixels: 30 for the title bar and 50 for the quote tool bar.
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);

		android.view.ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();
		lp_tb.height = 50;
		tb.setLayoutParams(lp_tb);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		activityWid = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		tb.initPaintX(activityWid);
		tb.repaint();
		if(this.netData != null){
			m_ListCtrl.setXY(0, 0);
			fillData(netData);
		}
	}

}
