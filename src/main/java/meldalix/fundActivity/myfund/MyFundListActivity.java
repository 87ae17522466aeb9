/*
 * Shows one of several fund lists from a server in a scrolling table, with a bottom toolbar and a
 * popup menu. The screen is picked by the launch extra "indexID". setView records the mode in
 * actionIndex and builds the request body in bSend. requestData then hands curUrl and bSend to the
 * NetEngine singleton, and onResume always triggers that send. The response comes back through
 * receiveData, and fillData rebuilds the table from it, storing one action string per row plus the
 * next and previous page links. OnAction follows those stored actions and links by rewriting
 * curUrl and bSend and requesting again, and initPopupMenu is re-run after each mode change so the
 * menu matches actionIndex and fundtype.
 */
package meldalix.fundActivity.myfund;

import android.app.ProgressDialog;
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.DisplayUtil;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.Stock;

import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.fundActivity.FundData;
import meldalix.quoteActivity.StockActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.fund.FundHomeActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.io.UnsupportedEncodingException;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import talriria.QuoteDataEng;

import util.ColorTools;
import util.StringTools;

/**基金列表界面
 * 
 *
 */
public class MyFundListActivity extends GtActivity implements AppOper,ReceiveData{
	/**界面类型*/
	public static final int ACTION_TABLEINFO2=0;
	/**
	 * Each value is a possible actionIndex. The same value picks the request format in setView,
	 * the target of the back key and the popup menu built by initPopupMenu.
	 */
	public static final int ACTION_FUND_PRICE=1;
	public static final int ACTION_FUND_QUOTE=2;
	public static final int ACTION_FUND_COMPANY=3;
	public static final int ACTION_FUND_MY=4;
	public static final int ACTION_FUND_COMPANY_LIST=5;
	/////////////////////////////////////////
	private final String splitFlag="|";
	/**
	 * Raw bytes of the last response, kept so a screen rotation can redraw without a new request.
	 * It is cleared when a request starts and when the activity is destroyed.
	 */
	private byte[] currentData=null;
	/**
	 * Address of the next request. Page links replace it, and it is reset to this default whenever
	 * a menu item returns to the company or my-fund list.
	 */
	private String curUrl=AppInfo.ADD_QSFund;//当前地址
	private int refreshTime;
	/**
	 * The request object last given to NetEngine. setAuotRefresh compares it with the engine's
	 * current item, and fillData switches its auto-refresh on or off from each response.
	 */
	private NetEngineItem item;
	//控制--请求连接------------------------------
	private String nextPage;
	private String prePage;
	private int pageCount ;
	private int pageSize=20;
	private int curIndex;
	
	//--------------------------
	private byte[] bSend,nextSend,preSend;
	private MyListCtrl m_ListCtrl;//股票列表控件
	/**
	 * Per-row action strings of the form "key:value", indexed by row number. The array is sized to
	 * the page size reported by the response, so rows the response lacks stay null.
	 */
	private String[] action;
	private int actionIndex=0;
	/**--------------------操作相关============*/
	private String fundtype="open";
	private String board="38";//交易所板块编号
	private String style="10";
	private String sort="0";
	private String pageNo="0";
	//////////////////////////////////////////////////////////////////////////////////底部的菜单
	private LinearLayout mLayout;//新建一个布局
	private GridView mGridView;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;//弹出菜单
	
	private GridView toolbarGrid;/*底边按钮*/
	/**
	 * The position of each label must match the toolbar click handler's switch: index 4 toggles
	 * the popup and the others open the home screen.
	 */
	private final String[] menu_toolbar_name_array = { "主页","自选","资讯","交易","更多"};
	private int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info,
			R.drawable.trade, R.drawable.more,};
	
	
	public MyFundListActivity() {}
	
	public void showWaiting(){
		 // Indeterminate and cancelable, so the user can dismiss it with back. Every later path,
		 // whether success, cancel, error or time-out, closes it through closeWait.
		 dialog= ProgressDialog.show(this, "", "正在请求数据...",true, true);
	}
	
	public void cancel() {
		closeWait();
	}


	public void error() {
		closeWait();
	}
	//接收列表数据
	public void receiveData(byte[] data) {
		// Stored before filling so onConfigurationChanged can redraw the same response later.
		currentData=data;
		fillData(currentData);
		closeWait();
	}

    public void timeOut(){
    	closeWait();
    	// Goes through showErrorHandler, so the dialog is shown on the thread that created that
    	// handler, the one that built this activity, whichever thread reports the time-out.
    	errorReport("网络连接异常！请重试!");
    }
    /**自动刷新时间*/
    public void setAuotRefresh(int t){
		// The value stored here is overwritten by setPageData whenever a response arrives.
		this.refreshTime=t;
		// The auto-refresh time changes only while this screen's item is still the active NetEngine
		// item, so a stale screen cannot retime another screen's request.
		if(item==NetEngine.getInstance().ITEM)
		if(!NetEngine.getInstance().ITEM.isAutoRefresh()&&t>0)
		NetEngine.getInstance().setAutoRefreshTime(t);
	}
	
	/**返回自动刷新 的时间 */
	public int getRefreshTime(){
		return this.refreshTime;
	}
	
	/**
	 * Back is always consumed, even for an unknown mode. Modes 0 to 4 return to MyFundMainActivity
	 * with an "actionIndex" extra: 1 for net value, 2 for quotes and -1 otherwise. Mode 5 stays
	 * here and reloads the company list.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (actionIndex) {
				case 0://表格2界面  
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();  
					mBundle.putInt("actionIndex", -1); 
					intent.putExtras(mBundle);
					intent.setClass(this, MyFundMainActivity.class);
					this.startActivity(intent);
					this.finish();
	            	break;
				case 1://基金净值界面  
					Intent intent1 = new Intent();
					Bundle mBundle1 = new Bundle();  
					mBundle1.putInt("actionIndex", 1); 
					intent1.putExtras(mBundle1);
					intent1.setClass(this, MyFundMainActivity.class);
					this.startActivity(intent1);
					this.finish();
	            	break;
				case 2://基金行情返回   
					Intent intent2 = new Intent();
					Bundle mBundle2 = new Bundle();  
					mBundle2.putInt("actionIndex", 2); 
					intent2.putExtras(mBundle2);
					intent2.setClass(this, MyFundMainActivity.class);
					this.startActivity(intent2);
					this.finish();
		            break;
				case 3://基金公司返回  
					Intent intent3 = new Intent();
					Bundle mBundle3 = new Bundle();  
					mBundle3.putInt("actionIndex", -1); 
					intent3.putExtras(mBundle3);
					intent3.setClass(this, MyFundMainActivity.class);
					this.startActivity(intent3);
					this.finish();
	            	break;
				case 4://我的基金页面返回  
					Intent intent4 = new Intent();
					Bundle mBundle4 = new Bundle();  
					mBundle4.putInt("actionIndex", -1); 
					intent4.putExtras(mBundle4);
					intent4.setClass(this, MyFundMainActivity.class);
					this.startActivity(intent4);
					this.finish();
			    	break;
				case 5://基金公司下的小列表  返回
					// The company sub-list was reached through a page link that replaced curUrl,
					// so the default address must be restored before rebuilding the mode 3
					// request. initPopupMenu runs after setView because the menu depends on the
					// new actionIndex.
					curUrl=AppInfo.ADD_QSFund;//当前地址
					setView(ACTION_FUND_COMPANY);
					requestData();
					initPopupMenu();
			    	break;
				default: break;
			}
			temp = true;
		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		//横竖屏切换时做相应处理。
		activityWid=this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		if (currentData!=null)
		{
			// Redraws from the cached bytes only; no network request is made. With no cached
			// response, for example during a load, nothing is redrawn.
			m_ListCtrl.setXY(0, 0);
			fillData(currentData);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundlist_layout);
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms=new Message();
    		this.reinitControlHandler.sendMessage(ms);
		}
		this.backLogo=(ImageView)this.findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		this.queryLogo=(ImageView)this.findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		titleView=(TextView)this.findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		m_ListCtrl=(MyListCtrl)this.findViewById(R.id.fundResultList);
		// The list control calls back into this activity. OnAction below treats type 2 as a tapped
		// row index and type 4 as a page-turn direction.
		m_ListCtrl.setListener(this);
		m_ListCtrl.isOmitFontNumFlag=true;
		
		activityWid=this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);/*底边按钮*/
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);//列数
        toolbarGrid.setGravity(Gravity.CENTER);// 位置居中
        toolbarGrid.setHorizontalSpacing(5);// 水平方向上的间距
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		// Positions 0 to 3 start the home screen and then steer it through its static HomeInstance
		// with different codes. Position 4 opens the popup anchored to the bottom and lifted by
		// the toolbar's height, so it sits just above the toolbar.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {    
				switch(arg2){
				case 0:
					Intent intent = new Intent();
					intent.setClass(MyFundListActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					Intent intent1 = new Intent();
					intent1.setClass(MyFundListActivity.this, HomeViewActivity.class);
					startActivity(intent1);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					Intent intent2 = new Intent();
					intent2.setClass(MyFundListActivity.this, HomeViewActivity.class);
					startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);	
					finish();
					break;
				case 3:
					Intent intent3 = new Intent();
					intent3.setClass(MyFundListActivity.this, HomeViewActivity.class);
					startActivity(intent3);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:
					if(popup!=null){
						if(popup.isShowing()){
							popup.dismiss();
						}else{
							int pos= toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.fundResultList), Gravity.BOTTOM,0,pos);	
						}
					}
					break;
				}
			}
		});
        // The launching intent must carry extras: getInt on a missing bundle would throw.
        // "indexID" selects the mode and "title" fills the header.
        Bundle bundle = getIntent().getExtras();
        actionIndex=bundle.getInt("indexID");
        String title=bundle.getString("title");
		titleView.setText(title);
        
		// Only the request body is built here. The request itself is sent from onResume, which
		// always follows onCreate. An unknown indexID leaves bSend null, so nothing is requested
		// and the default menu is shown.
		switch(actionIndex){
		case 0://表格2界面      
			curUrl=AppInfo.ADD_TableInfo2;
			setView(0);
			break;
		case 1://基金净值界面  
			// Codes 0 to 4 map to the server's fund type names. Any other code keeps the default
			// "open". Mode 1 keeps the default curUrl.
			int type1=bundle.getInt("fundtype");
			switch(type1){
			case 0:
				fundtype="open"; 
				break;
			case 1:
				fundtype="close"; 
				break;
			case 2:
				fundtype="lof"; 
				break;
			case 3:
				fundtype="etf"; 
				break;
			case 4:
				fundtype="currency"; 
				break;
			}
			setView(1);
			break;
		case 2://基金行情返回   
			// Codes 0 to 2 choose the board number. Any other code keeps the default "38".
			int type2=bundle.getInt("board");
			switch(type2){
			case 0:
				board="38";//交易所板块编号
				break;
			case 1:
				board="34";//交易所板块编号
				break;
			case 2:
				board="33";//交易所板块编号
				break;
			}
			curUrl=AppInfo.ADD_QSFund;
			setView(2);
			break;
		case 3://基金公司返回  
			curUrl=AppInfo.ADD_QSFund;
			setView(3);
			break;
		case 4://我的基金页面返回  
			curUrl=AppInfo.ADD_QSFund;
			setView(4);
			break;
		}

	
		// Built last, because the menu chosen depends on actionIndex and fundtype set above.
		initPopupMenu();
	}
	protected void onRestart(){
		super.onRestart();
	}
	protected void onResume(){
		super.onResume();
		// Every resume re-sends the current bSend. After a page turn that is the page link's body,
		// so returning to this screen reloads the same page rather than the first.
		requestHandler.sendMessage(new Message());
	}
	protected void onDestroy(){
		super.onDestroy();
		currentData=null;
	}
	protected void reinitControlsSize(){
		//设置界面控件高度
		LinearLayout lyTitle=(LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle=lyTitle.getLayoutParams();
		// Layout params are in pixels, so the title bar is a fixed 30 px tall on the screens that
		// call this.
		lp_lyTitle.height=30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	

	/**
	 * Records the mode and rebuilds bSend, but sends nothing; requestData must follow. Modes
	 * without a case here, such as 5, keep the previous bSend.
	 */
	private void setView(int selIndex) {
		actionIndex=selIndex;
		switch(actionIndex){
			case 0://表格2界面     
				bSend=getSendBytes(null,0);
				break;
			case 1://基金净值界面  
				bSend=getSendBytes(new String[]{String.valueOf(pageSize), fundtype},1);
				break;
			case 2://基金行情返回   
				bSend=getSendBytes(new String[]{String.valueOf(pageSize), board, style, sort, pageNo},2);
				break;
			case 3://基金公司返回  
				bSend=getSendBytes(new String[]{String.valueOf(pageSize)},3);
				break;
			case 4://我的基金页面返回  
				StringBuffer sb = new StringBuffer();
				// Each fund adds "code,market|". For example, two saved funds give
				// "000001,1|000002,0|", keeping the trailing separator. An empty list gives an
				// empty fundstr.
				for (int i = 0; i < MyFundOptionActivity.myFunds.size(); i++) {
					sb.append(MyFundOptionActivity.myFunds.elementAt(i).getStockCode());
					sb.append(",");
					sb.append(MyFundOptionActivity.myFunds.elementAt(i).getMarketID());
					sb.append("|");	
				}
				String send=sb.toString();
				bSend=getSendBytes(new String[]{String.valueOf(pageSize),send},4);
				break;
		}
	}
	/**直接请求数据*/
	private void requestData(){
		// Does nothing until a mode or link has set bSend. Clearing currentData first means a
		// rotation during the load does not redraw the old response.
		if(bSend!=null){
			currentData=null;
			showWaiting();
			QuoteDataEng.getInstance().flashAllCancel(); 
			try {
				NetEngine.setNetEngineItem();
				// The field keeps this item so setAuotRefresh and fillData act on the request this
				// screen made.
				item = new NetEngineItem(this, curUrl,bSend,false);
				NetEngine.getInstance().setWapGateway(false);
				NetEngine.getInstance().setNetEngineItem(item);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**直接请求数据*/
	private Handler requestHandler=new Handler(){
		public void handleMessage (Message msg) {
			// The my-fund request is rebuilt on each resume so it lists the contents of
			// MyFundOptionActivity.myFunds at that moment. Other modes resend the body they
			// already have.
			if(actionIndex==4){
				setView(actionIndex);
			}
			requestData();
		 }
	}; 

	
	/**
	 * Builds a key=value query string for the mode and encodes it with the platform default
	 * charset. For example, mode 1 with pageSize 20 and fundtype "etf" gives
	 * "ctype=navlist&pagesize=20&fundtype=etf". An unknown selIndex yields an empty body.
	 */
	private byte[] getSendBytes(String[] args,int selIndex){
		String temp="";
		switch(selIndex){
			case 0://list2
				temp="reskey=products";
				break;
			case 1://fund
				temp="ctype=navlist&pagesize="+args[0]+
						             "&fundtype="+args[1];
				fundtype=args[1];
				break;
			case 2://qsfund
				temp="ctype=quote&pagesize="+args[0]+
						       "&board="+args[1]+
						       "&style="+args[2]+
						       "&sort="+args[3]+
						       "&pageno="+args[4];
				// Written back so a later setView(2) reuses these values, which by default give
				// "ctype=quote&pagesize=20&board=38&style=10&sort=0&pageno=0".
				board=args[1];
				style=args[2];
				sort=args[3];
				pageNo=args[4];
				break;
			case 3://fundcompany
				temp="ctype=fundcompany&pagesize="+args[0];
				break;
			case 4://myfund
				temp="ctype=myfund&pagesize="+args[0]+
						        "&fundstr="+args[1];
				break;
			case 5://company下小列表
				temp="ctype=fundgrade&pagesize="+args[0]+
						           "&fundtype="+args[1];
				fundtype=args[1];
				break;
			case 6://推荐页面下   的小列表
				temp="ctype=fundcommend&pagesize="+args[0]+
						          "&commendtype="+args[1];
				break;
		}
		return temp.getBytes();
	}
	/**返回对应的关键字的值*/
	private String[] getAction(String action){
      // Splits at the first colon only. "quote:000001,1" gives {"quote","000001,1"}, later colons
      // stay in the value, and a string with no colon gives null.
      int flag=action.indexOf(":");
      if(flag==-1) return null;
      return new String[]{action.substring(0,flag),action.substring(flag+1)};
	}
	
	/*所有数据统一由这里填充*/
	private  synchronized void fillData(byte[] bData){
		try{
			 String[] text;
			 int[] txtcolor ;
			 String[] align ;
			 int rowTitleBgColor;
			 int selColor;
			 int border ;
			 int bordercolor;
			//////////////////////////////////////////////////////////// 
			 int pagecount;
			 int pagesize;
			 int curindex;
			 int refresh;
			 String prevPage;
			 String nextPage;
			 
			FundData fData=new FundData();
			fData.unpack(bData);
			//----------------------列表偏移信息-----------------------------------------
			text=fData.node.getHeadRowCols("text");      
			txtcolor=fData.node.getHeadRowColsColor("txtcolor");
			align=fData.node.getHeadRowCols("align");
			// Colour strings are converted with ColorTools. border, pagecount, size and curindex
			// must be integer text, or parsing throws and the table is not rebuilt.
			rowTitleBgColor=ColorTools.ColorTools_HexToColor(fData.node.getRowTitle("bgcolor"));
			selColor =ColorTools.ColorTools_HexToColor(fData.node.getTable("selcolor"));
			border=Integer.parseInt(fData.node.getTable("border"));
			bordercolor=ColorTools.ColorTools_HexToColor(fData.node.getTable("bordercolor"));
			//-------------------以下是翻页和刷新标签---------------------------------------
			pagecount=Integer.parseInt(fData.node.getPage("pagecount"));
			pagesize=Integer.parseInt(fData.node.getPage("size"));
			curindex=Integer.parseInt(fData.node.getPage("curindex"));
			String rt=fData.node.getPage("refresh");
			// With no refresh value the item's auto-refresh is switched off, and Integer.MAX_VALUE
			// is what setPageData stores as refreshTime.
			refresh=Integer.MAX_VALUE;
			if(rt.equals("")) {
				item.setAutoRefresh(false);
			}
			else {
				refresh=Integer.parseInt(fData.node.getPage("refresh"));
				item.setAutoRefleshTime(refresh);//刷新
			}
			prevPage=fData.node.getPage("prevpage");
			nextPage=fData.node.getPage("nextpage");
			
			// Selection and scroll position are saved before clearing, and restored after the rows
			// are added, so a refresh keeps the user's place.
			int selrow = m_ListCtrl.getSelRow();
			int x0=m_ListCtrl.getPreX();
			int y0=m_ListCtrl.getPreY();
			m_ListCtrl.delListCtrl();//清空列表
		
			//跳转地址
			setPageData(pagecount, pagesize, curindex, refresh, prevPage, nextPage);
			m_ListCtrl.initXY();
			m_ListCtrl.cleanWid();
			//--------------------表头-----------------------
			initStockListTitile(text, txtcolor, rowTitleBgColor, selColor, bordercolor, align);
			String[] title=new String[text.length];
			int[] align2=new int[text.length];
			//-------------数据----------------------------------
			action=new String[pagesize];
			for(int i=0;i<pagesize;i++){
				try{
					String[] data=fData.node.getRowCols(i,"text");
					int[] txtcolor1=fData.node.getRowColsColor(i,"txtcolor");
					action[i] = fData.node.getRow(i,"action");
					for(int j=0;j<data.length;j++){
						// This local item is a table cell, not the NetEngineItem field of the same
						// name. Each row needs as many text colours as text cells, or the row is
						// abandoned partway.
						NewSubItem item=new NewSubItem(data[j],txtcolor1[j],rowTitleBgColor,0xff3c3c3c,-1,-1,m_ListCtrl.getPaint());
						item.setLine(border, bordercolor);
						m_ListCtrl.addData(item);//-1不启用关键字，不对数据做字符串分析
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			m_ListCtrl.setAutoFillList(true, activityWid);
			m_ListCtrl.setMoveID(1, 1);
			m_ListCtrl.setXY(x0,y0);
			m_ListCtrl.setSelRow(selrow);
		}catch(Exception ex){ex.printStackTrace();}
		// Outside the try so the control redraws even when parsing failed, for example showing an
		// emptied list.
		m_ListCtrl.repaint();
		
	}
	
	/**初始化标题行*/
	private void initStockListTitile(String[] text,int[] txtcolor,int rowTitleBgColor,int selColor,int bordercolor,String[] align){
		// Skips silently when the header text or colours are missing, which leaves the table
		// without a header.
		if(m_ListCtrl==null||text==null||txtcolor==null) return;
		 NewSubItem[] item = new NewSubItem[text.length];
		 // The header is set only on an empty control. fillData clears the list just before
		 // calling this, so each response normally replaces the header.
		 if(m_ListCtrl.isNoData()){
			 for(int i=0;i<item.length;i++){
				 item[i]=new NewSubItem(text[i],txtcolor[i],rowTitleBgColor,selColor,-1,-1,m_ListCtrl.getPaint()); 
				 item[i].setLine(2, bordercolor);
			 }
			m_ListCtrl.setHead(item);
			m_ListCtrl.setMoveID(1, 1);
		 }
	}
	
	
	
	
	
	/**跳转地址信息*/
	private void setPageData(int pagecount,int size,int curindex,int refresh,String pre,String next){
		// The list shows a one-based page number: curindex 0 displays as page 1 of pagecount.
		this.pageCount=pagecount;
		m_ListCtrl.totalPage=pageCount;
		this.curIndex=curindex;
		m_ListCtrl. currentPage=this.curIndex+1;
		this.refreshTime=refresh;
		this.nextPage=next;
		// These calls reset nextPage and prePage from the links, so the assignment to nextPage
		// above is replaced straight away.
		getNextPageLink(next,"?");
		getPrePageLink(pre,"?");
	}
	/**生成上一页的连接*/
	private void getPrePageLink(String strUrl,String sub){
		// Both outputs are cleared first, so an empty or missing link leaves no stale link behind.
		// Page turns are guarded by curIndex and pageCount, not by these values.
		preSend=null;
		prePage=null;
		if(strUrl==null||strUrl.length()<1)return;
		String temp=strUrl;
		int pos=StringTools.findPos(temp, sub, 1);
		preSend=temp.substring(pos).getBytes();
		prePage=strUrl.substring(0,pos-1);
		
	}
	/**生成下一页的连接*/
	private void getNextPageLink(String strUrl,String sub){
		// Same split as getPrePageLink, applied to the next page link.
		nextSend=null;
		nextPage=null;
		if(strUrl==null||strUrl.length()<1)return;
		String temp=strUrl;
		int pos=StringTools.findPos(temp, sub, 1);
		nextSend=temp.substring(pos).getBytes();
		nextPage=strUrl.substring(0,pos-1);
	}
	
	
	/**以对话框的模式 显示一串文字*/
	public void errorReport(String info){
		Message msg=new Message();
		msg.obj=info;
		showErrorHandler.sendMessage(msg);
	}
	private Handler showErrorHandler=new Handler(){

		public void handleMessage(Message msg) {
			// The waiting dialog is closed first so it does not cover the alert.
			closeWait();
			String info=msg.obj.toString();
			showAlertDialog(info);
		}
		
	};
	
	/**按钮反馈*/
	public void OnAction(BaseControl self, int type,Object arg){
		try{
			if(type==1){
				int tempIndex = (Integer)arg;
				switch(tempIndex){
					case 0:
						Intent intent = new Intent();
						intent.setClass(this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
						this.finish();
						break;
					case 1:
						Intent intent1 = new Intent();
						intent1.setClass(this, HomeViewActivity.class);
						startActivity(intent1);
						HomeViewActivity.HomeInstance.changeToIndexList();
						this.finish();
						break;
					case 2:
				    case 3:
						showDialog(tempIndex);
						break;
				}
			} else if(type==2){
					//判断股票行情
				String[] acitions=getAction(action[(Integer)arg]);
				if(acitions!=null){
					if(acitions[0].equals("quote")){
	    				String code=acitions[1];
	    				// The value "code,market" is split at the comma. The market part must
	    				// parse as a byte, so -128 to 127, or the tap ends in the error alert.
	    				int pos=StringTools.findPos(code, ",", 1);
	    				String market= acitions[1].substring(pos);
	    				code= code.substring(0,pos-1);
	    				// Table rows are read one higher than the action index, because
	    				// getColumnText is given arg+1 for the tapped row.
	    				int rowIndex=(Integer)arg+1;
	    				String name = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl.getColumnIndex("基金名称"));
	    				Intent intent = new Intent();     
	    				Bundle mBundle = new Bundle();  
	    				mBundle.putString("stkName", name);
	    				mBundle.putString("stkCode", code);
	    				mBundle.putByte("stkMarketID", Byte.parseByte(market));    				
	    				intent.putExtras(mBundle);
	    				intent.setClass(this, StockActivity.class);
	    				startActivity(intent);
					}
					
	    			else if(acitions[0].equals("page")){
						// Following a link from the company list switches to mode 5, so the back
						// key returns to the company list instead of leaving the screen.
						if(actionIndex==ACTION_FUND_COMPANY){
	    					int rowIndex=(Integer)arg+1;
	    					String name1 = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl.getColumnIndex("基金公司名称"));
	    					if(name1.length()>4){
	    						String title = name1.substring(0,4)+"...";
	    					}
	    					actionIndex=ACTION_FUND_COMPANY_LIST;
						}
	    				String temp=acitions[1];
	    				int pos=StringTools.findPos(temp, "?", 1);
	    				byte[] send=null;
	    				try {
							// Unlike getSendBytes, the body of a row link is encoded as UTF-8.
							send=temp.substring(pos).getBytes("utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	    				temp=temp.substring(0,pos-1);
	    				curUrl=temp;
	    				bSend=send;
	    				requestData();
	    				// Rebuilt so the popup matches the mode that may have just changed to 5.
	    				initPopupMenu();
	    			}
	    			else if (acitions[0].equals("nav")||acitions[0].equals("products")){
	    				String code=acitions[1];
	    				int pos=StringTools.findPos(code, ",", 1);
	    				String market= acitions[1].substring(pos);
	    				code= code.substring(0,pos-1);
	    				int rowIndex=(Integer)arg+1;
		    				String name = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl.getColumnIndex("基金名称"));
		    				// Lists without a "基金名称" column fall back to the "名称" column for the
		    				// name passed on.
		    				if(name==null){
		    					name = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl.getColumnIndex("名称"));
		    				}
		    				Intent intent = new Intent();     
		    				Bundle mBundle = new Bundle();  
		    				mBundle.putString("stkName", name);
		    				mBundle.putString("stkCode", code);
		    				mBundle.putByte("stkMarketID", Byte.parseByte(market));    				
		    				intent.putExtras(mBundle);
		    				intent.setClass(this, MyFundChartActivity.class);
		    				startActivity(intent);
	    			}
				}
			}
    		else if (type == 4) {
    			if((Integer) arg == 1){
    				// Next is allowed only while curIndex is below pageCount-1. With pageCount 3,
    				// curIndex 2 shows the last-page alert instead. initXY resets the list
    				// position for the new page.
    				if(curIndex<pageCount-1){
    		    		m_ListCtrl.initXY();
    	    			curUrl=nextPage;
    	    			bSend=nextSend;
    	    			requestData();
    				}else{
    					showAlertDialog("已经是最后一页！");
    				}
    			}else{
    				if(curIndex>0){
    		    		m_ListCtrl.initXY();
    	    			curUrl=prePage;
    	    			bSend=preSend;
    	    			requestData();
    				}else{
    					showAlertDialog("已经是第一页！");
    				}
    			}
    		}
		}catch(Exception ex){
			showAlertDialog(ex.toString());}
    }
	/**
	 * A new popup and grid are created on every call, replacing the previous ones. The items shown
	 * depend on actionIndex and, in mode 1, on fundtype.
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
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//为了使每一行平均分布，第一个也不例外，所以使用列宽均分模式
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);//间距
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		/** 监听弹出菜单中的选项 */
		switch(actionIndex){
			case 1:  
				// Open-type fund lists get the trade entries. Closed funds get the shorter menu
				// below, and any other fundtype leaves the grid without an adapter.
				if (fundtype.equals("open") || fundtype.equals("lof") || fundtype.equals("etf") || fundtype.equals("currency")) {
					final String[] menu_name_array = { "认购", "申购", "赎回", "加入基金", "基金净值", "基金行情", "基金公司", "我的基金"};
					int[] menu_image_array = { R.drawable.fundbuy, R.drawable.fundorder,R.drawable.fundsell,
							R.drawable.addfund,R.drawable.licaiketang, R.drawable.fundquote, R.drawable.anxinlicai, R.drawable.myfund};
					mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
							popup.dismiss();
							// Items 0 to 2 map to trade indexes 2, 3 and 4. A logged-in user goes
							// straight to FundHomeActivity with the stored credentials; otherwise
							// the login screen receives the index as "tradeType".
							if(arg2==0||arg2==1||arg2==2){
								int index = -1;
								switch(arg2){
									case 0:
										index = 2;                	    
										break;
									case 1:
										index = 3;                	    
										break;
									case 2:
										index = 4;                	    
										break;
								}
								if (AppInfo.hasLogin) {
									Intent intent = new Intent();
									Bundle mBundle = new Bundle();
									mBundle.putInt("selectIndex", index);
									mBundle.putInt("userType", TradeHomeActivity.userType);
									mBundle.putString("userName", TradeHomeActivity.userName);
									mBundle.putString("password", TradeHomeActivity.password);
									intent.putExtras(mBundle);
									intent.setClass(MyFundListActivity.this, FundHomeActivity.class);
									MyFundListActivity.this.startActivity(intent);
								} else {  
									Intent intent = new Intent();
									Bundle mBundle = new Bundle();
									mBundle.putInt("tradeType", index);
									intent.putExtras(mBundle);
									intent.setClass(MyFundListActivity.this, TradeLoginActivity.class);
									MyFundListActivity.this.startActivity(intent);
								}
							}
							// Adds the currently selected row as a fund. Nothing happens when no
							// list is loaded or the row has no colon-separated action. addMyFunds
							// returning false means the fund is already saved.
							if(arg2==3){
								int sel=m_ListCtrl.getSelRow();
								if(action==null)return;
	    						String[] acitions=getAction(action[sel]);
	    						if(acitions==null)return;
	    						String code=acitions[1];
	    						int pos=StringTools.findPos(code, ",", 1);
	    						String market= acitions[1].substring(pos);
	    						code= code.substring(0,pos-1);
	    						int rowIndex=sel+1;
			    				String name = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl.getColumnIndex("基金名称"));
			    				Stock stk=new Stock();
			    				stk.setMarketID(Byte.parseByte(market));
			    				stk.setStockCode(code);
			    				stk.setStockName(name);
		                		String ss=name+" "+code;
								popup.dismiss();
								if(MyFundOptionActivity.addMyFunds(stk)){
									ss+="添加到我的基金！";
								}else{
									ss+="已是自选基金，无需添加！";
								}
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(getApplicationContext(), ss, 0).show();
							}
							if(arg2==4){
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();  
								mBundle.putInt("actionIndex", 1); 
								intent.putExtras(mBundle);
								intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
								MyFundListActivity.this.startActivity(intent);
								MyFundListActivity.this.finish();
							}
							if(arg2==5){
				    			Intent intent = new Intent();
								Bundle mBundle = new Bundle();  
								mBundle.putInt("actionIndex", 2); 
								intent.putExtras(mBundle);
								intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
								MyFundListActivity.this.startActivity(intent);
								MyFundListActivity.this.finish();
							}
							if(arg2==6){
								titleView.setText("基金公司");
								curUrl=AppInfo.ADD_QSFund;
								setView(ACTION_FUND_COMPANY);
								requestData();
								initPopupMenu();
							}
							if(arg2==7){
								titleView.setText("我的基金");
								curUrl=AppInfo.ADD_QSFund;
								setView(ACTION_FUND_MY);
								requestData();
								initPopupMenu();
							}
						}
					});
				}
				if (fundtype.equals("close")) {
					final String[] menu_name_array = { "基金行情", "基金净值", "我的基金", "加入基金"};
					int[] menu_image_array = { R.drawable.fundquote, R.drawable.licaiketang, R.drawable.myfund,R.drawable.addfund};
					mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
							popup.dismiss();
							if(arg2==0){
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();  
								mBundle.putInt("actionIndex", 2); 
								intent.putExtras(mBundle);
								intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
								MyFundListActivity.this.startActivity(intent);
								MyFundListActivity.this.finish();
							}
							if(arg2==1){
				    			Intent intent = new Intent();
								Bundle mBundle = new Bundle();  
								mBundle.putInt("actionIndex", 1); 
								intent.putExtras(mBundle);
								intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
								MyFundListActivity.this.startActivity(intent);
								MyFundListActivity.this.finish();
							}
							if(arg2==2){
								titleView.setText("我的基金");
								curUrl=AppInfo.ADD_QSFund;
								setView(ACTION_FUND_MY);
								requestData();
								initPopupMenu();
							}
							if(arg2==3){
								// This variant checks that the list has data before reading the
								// selected row's action.
								if(m_ListCtrl!=null&&!m_ListCtrl.isNoData()){
									int sel=m_ListCtrl.getSelRow();
							    	String[] acitions=getAction(action[sel]);  	
							    	if(acitions!=null){
							    		String code=acitions[1];
							    		int pos=StringTools.findPos(code, ",", 1);
							    		String market= acitions[1].substring(pos);
							    		code= code.substring(0,pos-1);
							    		int rowIndex=sel+1;
							    		String name = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl.getColumnIndex("基金名称"));
							    		Stock stk=new Stock();
							    		stk.setMarketID(Byte.parseByte(market));
							    		stk.setStockCode(code);
							    		stk.setStockName(name);
		                				String ss=name+" "+code;
										if(MyFundOptionActivity.addMyFunds(stk)){
											ss+="添加到我的基金！";
										}else{
											ss+="已是自选基金，无需添加！";
										}
										Toast.makeText(getApplicationContext(), ss, 0).show();
									}
								}
							}
						}
					});
				}
				break;
			case 2:
			case 3:
				// Modes 2 and 3 share one menu. Items 2 and 3 reload this screen in a new mode,
				// while items 0 and 1 hand over to MyFundMainActivity and close this screen.
				final String[] menu_name_array = { "基金净值", "基金行情", "基金公司", "我的基金"};
				int[] menu_image_array = { R.drawable.licaiketang, R.drawable.fundquote, R.drawable.anxinlicai,R.drawable.myfund};
				mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						popup.dismiss();
						if(arg2==0){
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();  
							mBundle.putInt("actionIndex", 1); 
							intent.putExtras(mBundle);
							intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
							MyFundListActivity.this.startActivity(intent);
							MyFundListActivity.this.finish();
						}
						if(arg2==1){
			    			Intent intent = new Intent();
							Bundle mBundle = new Bundle();  
							mBundle.putInt("actionIndex", 2); 
							intent.putExtras(mBundle);
							intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
							MyFundListActivity.this.startActivity(intent);
							MyFundListActivity.this.finish();
						}
						if(arg2==2){
							titleView.setText("基金公司");
							curUrl=AppInfo.ADD_QSFund;
							setView(ACTION_FUND_COMPANY);
							requestData();
							initPopupMenu();
						}
						if(arg2==3){
							titleView.setText("我的基金");
							curUrl=AppInfo.ADD_QSFund;
							setView(ACTION_FUND_MY);
							requestData();
							initPopupMenu();
						}
					}
				});
				break;
			case 4:
				// The my-fund menu replaces the "我的基金" item with a management item that opens
				// MyFundOptionActivity without closing this screen. onResume then rebuilds the
				// my-fund request when the user returns.
				final String[] menu_name_array3 = { "基金净值", "基金行情", "基金公司", "管理基金"};
				int[] menu_image_array3 = { R.drawable.licaiketang, R.drawable.fundquote, R.drawable.anxinlicai,R.drawable.fundmanage};
				mGridView.setAdapter(getMenuAdapter(menu_name_array3, menu_image_array3));
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						popup.dismiss();
						if(arg2==0){
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();  
							mBundle.putInt("actionIndex", 1); 
							intent.putExtras(mBundle);
							intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
							MyFundListActivity.this.startActivity(intent);
							MyFundListActivity.this.finish();
						}
						if(arg2==1){
			    			Intent intent = new Intent();
							Bundle mBundle = new Bundle();  
							mBundle.putInt("actionIndex", 2); 
							intent.putExtras(mBundle);
							intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
							MyFundListActivity.this.startActivity(intent);
							MyFundListActivity.this.finish();
						}
						if(arg2==2){
							titleView.setText("基金公司");
							curUrl=AppInfo.ADD_QSFund;
							setView(ACTION_FUND_COMPANY);
							requestData();
							initPopupMenu();
						}
						if(arg2==3){
							Intent intent = new Intent();
							intent.setClass(MyFundListActivity.this, MyFundOptionActivity.class);
							MyFundListActivity.this.startActivity(intent);
						}
					}
				});
				break;
			case 5:
				// Mode 5, the company sub-list, offers the same eight items as the open-type fund
				// menu.
				final String[] menu_name_array1 = { "认购", "申购", "赎回", "加入基金", "基金净值", "基金行情", "基金公司", "我的基金"};
				int[] menu_image_array1 = { R.drawable.fundbuy, R.drawable.fundorder,R.drawable.fundsell,
						R.drawable.addfund,R.drawable.licaiketang, R.drawable.fundquote, R.drawable.anxinlicai, R.drawable.myfund};
				mGridView.setAdapter(getMenuAdapter(menu_name_array1, menu_image_array1));
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						popup.dismiss();
						if(arg2==0||arg2==1||arg2==2){
							int index = -1;
							switch(arg2){
								case 0:
									index = 2;                	    
									break;
								case 1:
									index = 3;                	    
									break;
								case 2:
									index = 4;                	    
									break;
							}
							if (AppInfo.hasLogin) {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("selectIndex", index);
								mBundle.putInt("userType", TradeHomeActivity.userType);
								mBundle.putString("userName", TradeHomeActivity.userName);
								mBundle.putString("password", TradeHomeActivity.password);
								intent.putExtras(mBundle);
								intent.setClass(MyFundListActivity.this, FundHomeActivity.class);
								MyFundListActivity.this.startActivity(intent);
							} else {  
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("tradeType", index);
								intent.putExtras(mBundle);
								intent.setClass(MyFundListActivity.this, TradeLoginActivity.class);
								MyFundListActivity.this.startActivity(intent);
							}
						}
						if(arg2==3){
							int sel=m_ListCtrl.getSelRow();
							if(action==null)return;
    						String[] acitions=getAction(action[sel]);
    						if(acitions==null)return;
    						String code=acitions[1];
    						int pos=StringTools.findPos(code, ",", 1);
    						String market= acitions[1].substring(pos);
    						code= code.substring(0,pos-1);
    						int rowIndex=sel+1;
    						String name = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl.getColumnIndex("基金名称"));
    						Stock stk=new Stock();
    						stk.setMarketID(Byte.parseByte(market));
    						stk.setStockCode(code);
    						stk.setStockName(name);
    						String ss=name+" "+code;
							if(MyFundOptionActivity.addMyFunds(stk)){
								ss+="添加到我的基金！";
							}else{
								ss+="已是自选基金，无需添加！";
							}
							Toast.makeText(getApplicationContext(), ss, 0).show();
						}
						if(arg2==4){
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();  
							mBundle.putInt("actionIndex", 1); 
							intent.putExtras(mBundle);
							intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
							MyFundListActivity.this.startActivity(intent);
							MyFundListActivity.this.finish();
						}
						if(arg2==5){
			    			Intent intent = new Intent();
							Bundle mBundle = new Bundle();  
							mBundle.putInt("actionIndex", 2); 
							intent.putExtras(mBundle);
							intent.setClass(MyFundListActivity.this, MyFundMainActivity.class);
							MyFundListActivity.this.startActivity(intent);
							MyFundListActivity.this.finish();
						}
						if(arg2==6){
							titleView.setText("基金公司");
							curUrl=AppInfo.ADD_QSFund;
							setView(ACTION_FUND_COMPANY);
							requestData();
							initPopupMenu();
						}
						if(arg2==7){
							titleView.setText("我的基金");
							curUrl=AppInfo.ADD_QSFund;
							setView(ACTION_FUND_MY);
							requestData();
							initPopupMenu();
						}
					}
				});
				break;
			default:
				// Any other mode, including 0, gets a general menu whose items return to the home
				// screen with action codes 4, 5, 6 and 3.
				final String[] menu_name_array2 = { "基金超市", "客户服务", "我的空间","综合选股"};
				int[] menu_image_array2 = { R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin, R.drawable.my_space,R.drawable.zonghexuangu};
				mGridView.setAdapter(getMenuAdapter(menu_name_array2, menu_image_array2));
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						popup.dismiss();
						if(arg2==0){
							Intent intent = new Intent();
							intent.setClass(MyFundListActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
							finish();
						}
						if(arg2==1){
							Intent intent = new Intent();
							intent.setClass(MyFundListActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
							finish();
						}
						if(arg2==2){
							Intent intent = new Intent();
							intent.setClass(MyFundListActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
							finish();
						}
						if(arg2==3){
							Intent intent = new Intent();
							intent.setClass(MyFundListActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
							finish();
						}
					}
				});
		}
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		
		// Full width and only as tall as its content. Being focusable lets it take key events such
		// as back while it is showing.
		popup = new PopupWindow(mViewFlipper,
		ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}
}
