/*
 * Shows one paged list of fund quotes and navigates to the app's other quote screens. onCreate
 * reads "indexID" and "title" from the launching intent, chooses the fund type and builds the
 * first query with setView and getSendBytes. onResume then sends bSend to curUrl through the
 * shared NetEngine. receiveData stores the reply and passes it to fillData. fillData rebuilds the
 * MyListCtrl and keeps the server's previous and next page links, which OnAction uses for paging.
 * The top ToolsBar, the bottom grid and the popup menu each start another activity and finish this
 * one.
 */
package meldalix.fundActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

import talriria.QuoteDataEng;

import util.ColorTools;
import util.StringTools;

/**
 * Implements AppOper so the list and tab controls can report through OnAction, and ReceiveData so
 * network results, errors, cancels and timeouts come back to it.
 */
public class FundListActivity extends GtActivity implements AppOper,ReceiveData{

	/**
	 * Query bytes for the next requestData call, set by setView or replaced by preSend or nextSend
	 * when paging; requestData does nothing while this is null.
	 */
	private byte[] bSend;
	/**
	 * Total page count from the last reply; with curIndex it bounds paging in OnAction.
	 */
	private int pageCount; 

	/**
	 * Query part of the server's prevpage and nextpage links, recomputed on every fillData; null
	 * when the server sent no link.
	 */
	private byte[] preSend;
	private byte[] nextSend;
	/**
	 * Address part of the same links, used as curUrl when paging.
	 */
	private String prePage;
	private String nextPage;

	/**
	 * Zero-based index of the page currently shown, taken from the reply's "curindex".
	 */
	private int curIndex;
	private int refreshTime;
	private NetEngineItem item;
	private MyListCtrl m_ListCtrl ;
	private ToolsBar tb;

	/**
	 * Last reply, kept so onConfigurationChanged can rebuild the list without a new request.
	 */
	private byte[] currentData = null;
	private String curUrl = AppInfo.ADD_Fund;
	/**
	 * Sent as "pagesize"; fillData instead loops over the "size" the server returns.
	 */
	private int pageSize = 20;
	/**
	 * Defaults used when indexID is 2 or falls outside 0 to 5; onCreate overwrites fundtype and
	 * board for the other indices.
	 */
	private String fundtype = "open";
	private String board = "38";
	private String style = "10";
	private String sort = "0";
	private String pageNo = "0";
	
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;
	private PopupWindow popup;
	private GridView toolbarGrid;
	private final String[] menu_toolbar_name_array = {"主页","自选","资讯","交易","更多"};
	int[] menu_toolbar_image_array = {R.drawable.home,R.drawable.zixuan,R.drawable.info,
			R.drawable.trade,R.drawable.more};
	long currentBlockID = 0;
	
	/**
	 * Order matches the indexID switch in onCreate: position 0 maps to "shangzheng" and position 5
	 * to "etf", because dialog 2 sends the picked position as indexID.
	 */
	String[] fundMarket = new String[] { "上证基金", "深证基金", "开放式基金", "封闭式基金", "LOF","ETF"};
	/**
	 * Dialog 3 sends position plus one as indexID, so FutureListActivity receives 1 to 3.
	 */
	String[] futrueMarket = new String[] { "大连商品交易所", "上海期货交易所", "郑州商品交易所" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundandfurture_layout);
		// Only on HVGA screens, an empty message is posted to the inherited reinitControlHandler.
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		m_ListCtrl = (MyListCtrl) findViewById(R.id.fundMarketList);
		m_ListCtrl.setListener(this);
		m_ListCtrl.isOmitFontNumFlag = true;
		
		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		// Index 2 highlights the third tab, "基金"; the tabs are added in the order OnAction type 1
		// uses, 0 to 5.
		tb.focusIndex = 2;
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("基金");
		tb.addData("期货");
		tb.addData("全球");
		tb.addData("外汇");
		tb.setListener(this);
		
		// Width used by setAutoFillList to stretch list columns; onConfigurationChanged recomputes
		// it.
		activityWid = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		// Must run before the grid listener below, because case 4 shows the popup it creates.
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the grid position; positions 0 to 3 open HomeViewActivity, and 1 to 3
				// also pass 2, 0 or 1 to HomeInstance.OnAction before finishing.
				switch (arg2) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(FundListActivity.this, HomeViewActivity.class);
					FundListActivity.this.startActivity(intent);
					FundListActivity.this.finish();
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(FundListActivity.this, HomeViewActivity.class);
					FundListActivity.this.startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null,1,2);
					FundListActivity.this.finish();
					break;
				case 2:
					Intent intent3 = new Intent();
					intent3.setClass(FundListActivity.this, HomeViewActivity.class);
					FundListActivity.this.startActivity(intent3);
					HomeViewActivity.HomeInstance.OnAction(null,1,0);
					FundListActivity.this.finish();
					break;
				case 3:
					Intent intent4 = new Intent();
					intent4.setClass(FundListActivity.this, HomeViewActivity.class);
					FundListActivity.this.startActivity(intent4);
					HomeViewActivity.HomeInstance.OnAction(null,1,1);
					FundListActivity.this.finish();
					break;
				// Toggles the popup; it is placed at the bottom, lifted by the toolbar's height so
				// it sits above the grid.
				case 4:
					if (popup != null) {
						if (popup.isShowing())
							popup.dismiss();
						else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.fundMarketList), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
		
		// The launcher must supply extras; getInt returns 0 for a missing key, so a missing
		// "indexID" selects the Shanghai funds.
		Bundle bundle = getIntent().getExtras();
		int which = bundle.getInt("indexID");
		String title = bundle.getString("title");
		titleView.setText(title);
		// fundtype goes into the navlist query; board is only used by the selIndex 2 query.
		switch (which) {
		case 0:
			//上证
			fundtype = "shangzheng";
			board = "13";
			break;
		case 1:
			//深证
			fundtype = "shenzheng";
			board = "23";
			break;
		case 2:
			//开放式
			fundtype = "open";
			break;
		case 3:
			//封闭式
			fundtype = "close";
			board = "38";
			break;
		case 4:
			fundtype = "lof";
			board = "34";
			break;
		case 5:
			fundtype = "etf";
			board = "33";
			break;
		default:
			break;
		}
		curUrl = AppInfo.ADD_Fund;
		// Builds the query only; onResume, which follows onCreate, sends it.
		setView(1,fundtype);
	}

	/**
	 * Index 1 builds a navlist query, 2 a quote query and 3 a fund company query; any other index
	 * leaves bSend unchanged.
	 */
	private void setView(int selIndex,String fundType) {
		switch (selIndex) {
		case 1:			
			this.bSend = getSendBytes(new String[] { String.valueOf(pageSize),fundType }, 1);
			break;
		case 2:
			this.bSend = getSendBytes(new String[] { String.valueOf(pageSize),board,style,sort,pageNo }, 2);
			break;
		case 3:
			this.bSend = getSendBytes(new String[] { String.valueOf(pageSize) }, 3);
			break;
		}
	}

	/**
	 * Builds a form-style query and writes the arguments back into the matching fields. For
	 * example, {"20","etf"} with index 1 gives "ctype=navlist&pagesize=20&fundtype=etf". An
	 * unknown index yields an empty string, so the result is an empty array, not null. getBytes
	 * uses the platform default charset.
	 */
	private byte[] getSendBytes(String[] args, int selIndex) {
		String temp = "";
		switch (selIndex) {
		case 1:			
			temp = "ctype=navlist&pagesize=" + args[0]+"&fundtype="+args[1];
			fundtype = args[1];
			break;
		case 2:
			temp = "ctype=quote&pagesize=" + args[0] + "&board=" + args[1]+ "&style=" + args[2]
			        						+ "&sort=" + args[3]+"&pageno=" + args[4];
			board = args[1];
			style = args[2];
			sort = args[3];
			pageNo = args[4];
			break;
		case 3:
			temp = "ctype=fundcompany&pagesize=" + args[0];
			break;			
		case 5:
			temp = "ctype=fundgrade&pagesize=" + args[0]+"&fundtype="+args[1];
			fundtype = args[1];
			break;
		case 6:
			temp = "ctype=fundcommend&pagesize=" + args[0]+"&commendtype="+args[1];
			break;
		}
		return temp.getBytes();
	}
	
	/**
	 * Sends bSend to curUrl. currentData is cleared first, so a rotation while waiting does not
	 * redraw an old reply. The progress dialog opens before the request; the callbacks below close
	 * it.
	 */
	private void requestData() {
		if (this.bSend == null)
			return;
		this.currentData = null;
		showWaiting();
		QuoteDataEng.getInstance().flashAllCancel();
		try {
			NetEngine.setNetEngineItem();
			// The last constructor argument is false, matching the setWapGateway(false) call on
			// the next line.
			this.item = new NetEngineItem(this, this.curUrl, this.bSend, false);
			NetEngine.getInstance().setWapGateway(false);
			NetEngine.getInstance().setNetEngineItem(item);
		} catch (Exception e) {
			System.out.println("FundConnection run");
		}

	}
	
	@Override
	protected void onPause() {
		NetEngine.setNetEngineItem();
		super.onPause();
	}
	
	/**
	 * Changes the engine's timer only when the engine's current item is this activity's item, it
	 * is not already auto-refreshing and t is positive. A late reply after another item has taken
	 * the engine therefore leaves that item's timer alone.
	 */
	public void setAuotRefresh(int t){
		NetEngineItem item = NetEngine.getInstance().ITEM ;
		if(item == this.item && !item.isAutoRefresh() && t > 0 ){
			NetEngine.getInstance().setAutoRefreshTime(t);
		}
	}
	
	/**
	 * Returns Integer.MAX_VALUE when the last reply had no "refresh" value.
	 */
	public int getRefreshTime(){
		return this.refreshTime;
	}

	/**
	 * Synchronized because both receiveData and onConfigurationChanged call it, which keeps two
	 * rebuilds of the shared list from interleaving.
	 */
	private synchronized void fillData(byte[] bData) {
		try {
			FundData fData = new FundData();
			fData.unpack(bData);
			
			// 填充头部
			String[] text = fData.node
					.getHeadRowCols("text");
			int[] headRowColsColor = fData.node
					.getHeadRowColsColor("txtcolor");
			// 对齐方式
			String[] align = fData.node.getHeadRowCols("align");
			// 行背景色
			int rowTitleBgColor = ColorTools.ColorTools_HexToColor(fData.node.getRowTitle("bgcolor"));
			// 选中行颜色
			int tableSelColor = ColorTools.ColorTools_HexToColor(fData.node.getTable("selcolor"));
			// 边线宽度
			int border = Integer.parseInt(fData.node.getTable("border"));
			// 边线颜色
			int bordercolor = ColorTools.ColorTools_HexToColor(fData.node.getTable("bordercolor"));
			int pagecount = Integer.parseInt(fData.node.getPage("pagecount"));
			int pagesize = Integer.parseInt(fData.node.getPage("size"));
			int curindex = Integer.parseInt(fData.node.getPage("curindex"));
			String rt = fData.node.getPage("refresh");
			// An empty "refresh" turns auto refresh off on the item and leaves refresh at
			// Integer.MAX_VALUE; otherwise the parsed value is passed on as the item's refresh
			// time.
			int refresh = Integer.MAX_VALUE;
			if (rt.equals("")) {
				this.item.setAutoRefresh(false);
			} else {
				refresh = Integer.parseInt(fData.node.getPage("refresh"));
				this.item.setAutoRefleshTime(refresh);
			}
			// Asks for 30 whatever the server sent; setAuotRefresh applies it only under its own
			// conditions.
			setAuotRefresh(30);
			String pre = fData.node.getPage("prevpage");
			String next = fData.node.getPage("nextpage");
	      
			// The selection and scroll position are read before delListCtrl and restored after the
			// refill, so a refresh does not jump the view.
			int selrow = m_ListCtrl.getSelRow();
			int x0 = m_ListCtrl.getPreX() ;
			int y0 = m_ListCtrl.getPreY();
			this.m_ListCtrl.delListCtrl();
			// 设置页面信息
			setPageData(pagecount, pagesize, curindex, refresh, pre,next);
			
			this.m_ListCtrl.initXY();
			this.m_ListCtrl.cleanWid();
			// 标题
			initStockListTitile(text, headRowColsColor, rowTitleBgColor,
					tableSelColor, bordercolor, align);
			String[] ss = new String[ text.length ];
			int[] is = new int[ text.length ];
			// Rows come from the server's "size", and each row's cell count from val.length. The
			// color array is indexed in parallel, so it must be at least as long as val. Cells are
			// added row by row, one NewSubItem for each cell.
			String[] action = new  String[pagesize];
			for(int i =0;i< pagesize;i++){
				String[] val = fData.node.getRowCols(i, "text");
				int[] color = fData.node.getRowColsColor(i, "txtcolor");
				action[i] = fData.node.getRow(i, "action");
				for(int j = 0 ;j < val.length;j++){
					NewSubItem item = new NewSubItem(val[j],color[j],rowTitleBgColor,-12829636,
							-1 ,-1,this.m_ListCtrl.getPaint());
					item.setLine(border, bordercolor);
					this.m_ListCtrl.addData(item);
				}
			}
			// Stretches the columns to fit activityWid.
			this.m_ListCtrl.setAutoFillList(true, activityWid);
			this.m_ListCtrl.setMoveID(1, 1);
			this.m_ListCtrl.setXY(x0, y0);
			this.m_ListCtrl.setSelRow(selrow);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		m_ListCtrl.repaint();
	}

	/**
	 * Returns without changes if the control or either array is null. Otherwise it builds one
	 * header cell per title with a border width of 2.
	 */
	private void initStockListTitile(String[] text, int[] titleColor,
			int titelBgColor, int listCtrlSel, int bordercolor, String[] align) {
		if (m_ListCtrl == null || text == null || titleColor == null)
			return;
		NewSubItem[] items = new NewSubItem[text.length];
		if (m_ListCtrl.isNoData()) {
			for (int i = 0; i < items.length; i++) {
					items[i] = new NewSubItem(text[i], titleColor[i],
							titelBgColor, listCtrlSel, -1, -1,m_ListCtrl.getPaint());
					items[i].setLine(2, bordercolor);
			}
			m_ListCtrl.setHead(items);
			m_ListCtrl.setMoveID(1, 1);
			return;
		}
	}

	/**
	 * currentPage is shown one-based: curindex 0 displays as page 1. The nextPage value assigned
	 * here is replaced at once by getNextPageLink.
	 */
	private void setPageData(int pagecount, int size, int curindex,	int refresh, String pre, String next) {
		this.pageCount = pagecount;
		m_ListCtrl.totalPage = pageCount ;
		this.curIndex = curindex;
		m_ListCtrl.currentPage = this.curIndex +1;
		this.refreshTime = refresh;
		this.nextPage = next;
		getNextPageLink(next, "?");
		getPrePageLink(pre, "?");
	}

	/**
	 * Both fields are reset to null first, so a missing link leaves no stale target. The address
	 * is cut at pos - 1 and the query starts at pos, so pos must point just past the single
	 * separator.
	 */
	private void getPrePageLink(String strUrl, String sub) {
		this.preSend = null;
		this.prePage = null;
		if (strUrl == null || strUrl.length() < 1)
			return;
		String temp = strUrl;
		int pos = StringTools.findPos(temp, sub, 1);
		this.preSend = temp.substring(pos).getBytes();
		this.prePage = strUrl.substring(0, pos - 1);
	}

	private void getNextPageLink(String strUrl, String sub) {
		this.nextSend = null;
		this.nextPage = null;
		if (strUrl == null || strUrl.length() < 1)
			return;
		String temp = strUrl;
		int pos = StringTools.findPos(temp, sub, 1);
		this.nextSend = temp.substring(pos).getBytes();
		this.nextPage = strUrl.substring(0, pos - 1);
	}

	public void errorReport(String info) {
		showAlertDialog(info);
	}

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		if(type == 1){
			int tempIndex = (Integer)arg;
			switch (tempIndex) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(FundListActivity.this, HomeViewActivity.class);
				FundListActivity.this.startActivity(intent);
				HomeViewActivity.HomeInstance.OnAction(null,1,2);
				FundListActivity.this.finish();
				break;
			case 1:
				Intent intent2 = new Intent();
				intent2.setClass(FundListActivity.this, HomeViewActivity.class);
				FundListActivity.this.startActivity(intent2);
				HomeViewActivity.HomeInstance.changeToIndexList();
				FundListActivity.this.finish();
				break;
			case 2:
			case 3:
				// Opens dialog 2 or 3 through showDialog; Android caches the dialog from
				// onCreateDialog for each id.
				showDialog(tempIndex);
				break;
			// Tabs 4 and 5 open the same activity, with indexID 1 for "全球" and 0 for "外汇".
			case 4:
				Intent intent6 = new Intent();
				Bundle mBundle4 = new Bundle();  
				mBundle4.putString("title", "全球");
				mBundle4.putInt("indexID", 1);
				intent6.putExtras(mBundle4);
				intent6.setClass(this,ExchangerateAndIndexActivity.class);
				FundListActivity.this.startActivity(intent6);
				this.finish();
				break;
			case 5:
				Intent intent7 = new Intent();
				Bundle mBundle5 = new Bundle();  
				mBundle5.putString("title", "外汇");
				mBundle5.putInt("indexID", 0);
				intent7.putExtras(mBundle5);
				intent7.setClass(this,ExchangerateAndIndexActivity.class);
				FundListActivity.this.startActivity(intent7);
				this.finish();
				break;
			}
		}else if (type == 4) {
			// 翻页：1 为下一页，其余为上一页
			int temp = (Integer) arg;
			if (temp == 1) {
				// Paging forward is allowed only while curIndex < pageCount - 1. For example, with
				// pageCount 3 and curIndex 2, the last-page alert is shown.
				if (this.curIndex < this.pageCount - 1) {
					m_ListCtrl.initXY();
					// After this, bSend holds the paging query, so a later onResume reloads this
					// page, not the first.
					this.curUrl = this.nextPage;
					this.bSend = this.nextSend;
					requestData();
				} else {
					showAlertDialog("已经是最后一页！");
				}
			} else {
				if (this.curIndex > 0) {
					m_ListCtrl.initXY();
					this.curUrl = this.prePage;
					this.bSend = this.preSend;
					requestData();
				} else {
					showAlertDialog("已经是第一页！");
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			dialog = new AlertDialog.Builder(this).setTitle("基金选择")
			.setItems(fundMarket, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();  
					mBundle.putString("title", fundMarket[which]);
					mBundle.putInt("indexID", which);
					intent.putExtras(mBundle);
					intent.setClass(FundListActivity.this,FundListActivity.class);
					FundListActivity.this.startActivity(intent);
					FundListActivity.this.finish();
				}
			}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this).setTitle("期货选择")
			.setItems(futrueMarket, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
					case 1:
					case 2:
					case 3:
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();  
						mBundle.putString("title", futrueMarket[which]);
						mBundle.putInt("indexID", which+1);
						intent.putExtras(mBundle);
						intent.setClass(FundListActivity.this,FutureListActivity.class);
						FundListActivity.this.startActivity(intent);
						FundListActivity.this.finish();
						break;
					default:
						break;
					}
				}
			}).create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Builds a popup with a ViewFlipper that holds one layout with a four-column grid. Items 0 to
	 * 3 pass 4, 5, 6 and 3 to HomeInstance.OnAction, then close the popup and this activity.
	 */
	private void initPopupMenu(){
		mViewFlipper = new ViewFlipper(this);
	    mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4); 
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);  
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
	    mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
	    final String[] menu_name_array = { "基金超市", "客户服务","我的空间",  "综合选股" };
		int[] menu_image_array = { 	R.drawable.zhanghuzhenduan,R.drawable.licaizhongxin,R.drawable.my_space,R.drawable.zonghexuangu};
			mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(arg2 == 0){
						Intent intent = new Intent();
						intent.setClass(FundListActivity.this, HomeViewActivity.class);
						FundListActivity.this.startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null,1,4);
						popup.dismiss();
						FundListActivity.this.finish();
					}
					if (arg2 == 1) {
						Intent intent = new Intent();
						intent.setClass(FundListActivity.this,
								HomeViewActivity.class);
						FundListActivity.this.startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null,1,5);
						popup.dismiss();
						FundListActivity.this.finish();
					}
					if (arg2 == 2) {
						Intent intent = new Intent();
						intent.setClass(FundListActivity.this,
								HomeViewActivity.class);
						FundListActivity.this.startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null,1,6);
						popup.dismiss();
						FundListActivity.this.finish();
					}
					if (arg2 == 3) {
						Intent intent = new Intent();
						intent.setClass(FundListActivity.this,
								HomeViewActivity.class);
						FundListActivity.this.startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null,1,3);
						popup.dismiss();
						FundListActivity.this.finish();
					}
				}
			});
			
		mLayout.addView(mGridView);
	    mViewFlipper.addView(mLayout);
	    mViewFlipper.setFlipInterval(60000);
	    popup = new PopupWindow(mViewFlipper,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
	    // A focusable popup receives key events, so Back dismisses it before reaching the
	    // activity.
	    popup.setFocusable(true);
	    popup.update();
	}

	@Override
	public void showWaiting() {
		dialog = ProgressDialog
				.show(FundListActivity.this, "", "正在请求数据...", true, true);

	}

	@Override
	protected void onResume() {
		if (isPause) {
			isPause = false;
		}
		isShow = true;
		requestData();
		super.onResume();
	}

	@Override
	public void cancel() {
		closeWait();
	}

	@Override
	public void error() {
		closeWait();
	}

	@Override
	public void receiveData(byte[] data) {
		currentData = data;
		fillData(data);
		closeWait();
	}

	@Override
	public void timeOut() {
		closeWait();
	}
	
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
		
		ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();
		lp_tb.height = 50;
		tb.setLayoutParams(lp_tb);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		activityWid = getWindow().getWindowManager()
		.getDefaultDisplay().getWidth();
		tb.initPaintX(activityWid);
		tb.repaint();
		if (currentData != null){
			m_ListCtrl.setXY(0, 0);
			fillData(currentData);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the cached reply.
		this.currentData = null;
	}
	
}
