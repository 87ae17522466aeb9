/*
 * Shows the quote screen's paged stock lists: the watchlist, indices, market blocks, industry,
 * region and concept boards, a board's member stocks, new stocks and Hong Kong lists. A tab tap, a
 * choice dialog or a board row sets optIndex. requestData then cancels earlier subscriptions,
 * sends the request that fits that mode under a fresh order ID, and dispatch turns the matching
 * reply into MyListCtrl rows through fillData before subscribing again for updates. A popup menu,
 * rebuilt per mode by initPopupMenu, opens charts, trading, research or home-page sections for the
 * selected row. Watchlist upload and download go through NetEngine as a short exchange driven by
 * downUpOption, myStockUPLoadIndex, receiveData and dealNextHandler. Handlers run dialog, refresh
 * and layout work in handleMessage on the activity's looper.
 */
package meldalix.quoteActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import app.AppView;
import app.DisplayUtil;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.OptionPriceData;
import dataStructure.StockInfo;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.fundActivity.ExchangerateAndIndexActivity;
import meldalix.fundActivity.FundListActivity;
import meldalix.fundActivity.FutureListActivity;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import netEngine.NetEngine;
import netEngine.NetEngineItem;
import netEngine.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.BytesTools;
import util.ColorTools;
import util.MathTools;
import util.StringTools;
import util.Util;

/**
 * 行情板块的自选、指数、新股列表界面
 */
public class StocksListActivity extends GtActivity  implements QuoteDataInterface,AppOper,ReceiveData{	
	/**
	 * Set to the newest instance in onCreate so other classes can reach the live list screen.
	 */
	public static StocksListActivity stkListInstance=null; 
	
  	/**
  	 * Order ID of the latest quote request. dispatch ignores replies carrying any other ID, so a
  	 * late answer for a tab the user already left never fills the list.
  	 */
  	private short currenOrderID;//股票订单号 	
  	/**
  	 * Opened on demand in receiveData to look up names for downloaded watchlist codes, and closed
  	 * in onDestroy if it was opened.
  	 */
  	private SQLiteDatabase dataBase ;
  	/**
  	 * Step of a watchlist upload: 0 after the first post through the QS interface, 1 when user
  	 * info must first be fetched by auto-registration, 2 when the upload is resent under the user
  	 * ID. receiveData and dealNextHandler move it forward.
  	 */
  	private int myStockUPLoadIndex=0;//上传自选股的进度
  	
    private ViewFlipper mViewFlipper;//页面翻卷
    private LinearLayout mLayout;//弹出菜单的布局
    GridView mGridView;//弹出菜单的Grid控件
    /**
     * Copy of optIndex taken at the end of requestData. fillData uses it to decide which lists
     * highlight watchlist members, so the colours follow the request that was actually sent.
     */
    int optIndexT =0;//主功能读取标记
	/**
	 * Last quote data shown. Row clicks, menu actions, the local watchlist sort and the redraw
	 * after a configuration change all index into its m_Price array using the selected row.
	 */
	OptionPriceData f6Data;
	MyListCtrl m_ListCtrl;
	ToolsBar tb;
	GridView toolbarGrid;
	private PopupWindow popup;
	String [] menu_toolbar_name_array;
	int [] menu_toolbar_image_array;
	/**
	 * Column count of the popup grid. initPopupMenu resets it to 4 and uses 5 for the index and
	 * Hong Kong menus.
	 */
	private int more_line_num =4;//弹出菜单列数
	int [] more_image_array;//弹出菜单图片数组	
	String [] more_name_array;//弹出菜单标题数组	
	/**
	 * Set by paging in OnAction type 4. requestData then calls initXYNoinitSortID instead of
	 * initXY, so the sort column survives a page turn, and clears the flag again.
	 */
	private boolean isPageChange=false;//翻页标记
	/**
	 * When true, fillData deletes every item and appends fresh rows. When false, it overwrites
	 * existing cells by index. onCreate and every OnAction set it to true.
	 */
	private boolean cleanListCtrlFlag = true;
	/**
	 * Board tab (3, 4 or 5) that a board was opened from as optIndex 100. The back key in
	 * onKeyDown returns to it.
	 */
	private int lastOptIndex = -1;
	/**
	 * Field ID sent as the sort key in rank and board requests. OnAction type 3 maps header
	 * columns to it. For the watchlist, sequence() uses it to sort locally.
	 */
	private short sortIndex = 34;//排序字段ID默认是涨跌幅34
	/**
	 * Header column that is currently sorted. Clicking it again flips sortForword, and -1 means no
	 * column is selected yet.
	 */
	private int titleOrderIndex = 2;
	/**
	 * Sort direction, 0 by default. OnAction passes it to setSort as up when it is 1, and
	 * requestData sends it with rank and board requests.
	 */
	private byte sortForword = 0;//排序方向
	/**
	 * Rows per page. Requests ask for offset currentPage*15 and count 15, and dispatch derives the
	 * page total by rounding total/15 up.
	 */
	private final short pageLine = 15;
	/**
	 * Zero-based page number. dispatch shows it to the list as currentPage + 1.
	 */
	private int currentPage = 0;
	
	/**
	 * When true, the next requestData keeps the list's position and sort instead of calling
	 * initXY, then clears the flag. Header sorting and onResume set it.
	 */
	boolean isBack = false;
	
	/**
	 * Account number read from the "mobileTab" record. Download needs it to be non-empty, it is
	 * the account key in the download header, and it is the upload key on the QS path.
	 */
	String mobile = null;
	/**
	 * Which transfer is in progress (UP_LOAD or DOWN_LOAD). receiveData, error, timeOut, dispatch
	 * and the confirm dialog branch on it.
	 */
	private int downUpOption=0;
	private final byte UP_LOAD=0x01,DOWN_LOAD=0x02;
	
	/**
	 * Watchlist only. When true, fillData sorts the current page locally with sequence() before
	 * drawing. Header clicks set it, and paging or re-entering the watchlist tab clears it.
	 */
	boolean optListRankFlag=false;
	/**市场板块*/
	String [] marketBlockName={"沪深A股","上证A股","深证A股","主板A股","中小板块","创业板",/*0,1,2,3,4,5*/
			"沪深B股","上证B股","深证B股","沪深AB股",/*6,7,8,9*/
			"三板市场","退市整理板",/*10,11*/
			"风险警示板","上证50","上证180",/*12,13,14*/
			"深证成指","深证100","沪深300",/*15,16,17*/
			};
	
	/**基金市场数组*/
	String [] fundMarket={"上证基金","深证基金","开放式基金","封闭式基金","LOF","ETF"};
	
	/**期货市场数组*/
	String [] futrueMarket={"大连商品交易所","上海期货交易所","郑州商品交易所"};
	
	/**沪深A股市场板块ID*/
	long marketBlockID=1101;
	
	/**港股市场数组*/
	String [] HKType={"港股主板","港股创业","港股指数"};
	/**港股ID*/
	private final long HK_MAIN_BlockID=1813;
	
	/**
	 * The position in this array is the arg2 value handled by the watchlist branch of the popup
	 * listener, so the images, the names and the cases there must stay in the same order.
	 */
	private final int [] more_zixuan_image_array = {
			R.drawable.manager,R.drawable.upload,R.drawable.download,R.drawable.buy,//管理 上传 下载 买入
			R.drawable.fenshi,R.drawable.kline,R.drawable.yanjiu,R.drawable.sell,//分时 K线 研究 卖出
	};

	private final String [] more_zixuan_name_array = {"管理","上传","下载","买入","分时","K线","研究","卖出",};
	
	/**
	 * Menu for the index list, where positions 0 to 4 match the cases under optIndex 1 in the
	 * popup listener.
	 */
	private final String[] more_zhishu_name_array ={"分时","K线","报价","两股同列","加入自选"};
	private final int [] more_zhishu_image_array = {R.drawable.fenshi,R.drawable.kline,R.drawable.baojia,R.drawable.two_stock_com,R.drawable.jiaruzixuan};
	
	/**
	 * Menu for the board tabs and any mode without its own menu. Positions 0 to 3 reopen
	 * HomeViewActivity with a different action number.
	 */
	private final String[] more_block_name_array ={"基金超市","客户服务","我的空间","综合选股"};
	private final int [] more_block_image_array = {R.drawable.zhanghuzhenduan,R.drawable.licaizhongxin,R.drawable.my_space,R.drawable.zonghexuangu,R.drawable.jiaruzixuan};
	
	/**
	 * Menu for Hong Kong lists (optIndex 7 and 101). The first three items go back to the home
	 * screen and the last two open charts.
	 */
	private final String[] hk_block_name_array ={"基金超市","客户服务","综合选股","分时","K线"};
	private final int [] hk_block_image_array = {R.drawable.zhanghuzhenduan,R.drawable.licaizhongxin,R.drawable.zonghexuangu,R.drawable.fenshi,R.drawable.kline};
	/**除自选股、指数以外的其他模块的FUNC区域*/
	private final String [] more_other_name_array ={"分时","K线","报价","买入","研究","两股同列","加入自选","卖出"};
	/**
	 * Shared by the market, new-stock and board-member lists (optIndex 2, 6, 100), whose positions
	 * 0 to 7 match the cases in that branch of the popup listener.
	 */
	private final int [] more_other_image_array = {R.drawable.fenshi,R.drawable.kline,R.drawable.baojia,R.drawable.buy,R.drawable.yanjiu,R.drawable.two_stock_com,R.drawable.jiaruzixuan,R.drawable.sell};
		
	/**
	 * Current watchlist page as rows of {code String, market Byte}, built by getStocks. It is null
	 * when the watchlist is empty.
	 */
	Object[][] stocks = null;
	/**
	 * optIndex is the list mode: 0 to 11 follow the top tool bar order, 100 is a board's member
	 * list and 101 is the Hong Kong index list. tempOptIndex holds the mode before the last tab
	 * tap, so a cancelled choice dialog can restore it.
	 */
	int optIndex=0,tempOptIndex=optIndex;//顶部选择栏选项
	/**
	 * False while a market, Hong Kong, fund or futures dialog is open and nothing has been chosen.
	 * onResume then restores tempOptIndex.
	 */
	boolean isSelectFlag=true;
	/**
	 * Block ID sent with rank requests for modes 2, 6, 7 and 100. The choice dialogs, a board row
	 * click or the fixed new-stock ID set it.
	 */
	long currentBlockID=0;
	
	/**
	 * Builds the screen for the starting tab. Header and popup setup read optIndex, so the
	 * intent's "index" is applied before initStockListTitile and initPopupMenu run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);		
		setContentView(R.layout.stocklist_layout);
		isShow=true;
		cleanListCtrlFlag = true;
		
		backLogo=(ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo=(ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		stkListInstance = this;
		sortIndex = 34;
		lastOptIndex = -1;
		myStockUPLoadIndex=0;
		
		titleView=(TextView)findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText("行情板块-自选");
		
		/**顶部选择栏**/
		tb=(ToolsBar)findViewById(R.id.mytoolsbar);
		// Labels are added in the order of the optIndex cases used in OnAction and requestData, so
		// tab position N arrives in OnAction as mode N.
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("市场");
		tb.addData("行业");
		tb.addData("地区");
		tb.addData("概念");
		tb.addData("新股");
		tb.addData("港股");
		tb.addData("基金");
		tb.addData("期货");
		tb.addData("全球");
		tb.addData("外汇");		
		tb.setListener(this);
		
		// Without extras the screen starts on the watchlist. With extras, focusIndex also
		// highlights the requested tab.
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			optIndex=bundle.getInt("index");
			tb.focusIndex=optIndex;
		}else{
			optIndex=0;
		}
		
		/**
		 * 根据不同的手机屏幕大小重新设置控件的大小
		 */
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms1 = new Message();
			reinitControlHandler.sendMessage(ms1);
		}
		
		// Read once at creation. Upload and download both check it before sending anything.
		mobile = RecordStoreManager.getInstance().readRecord("mobileTab");
		m_ListCtrl=(MyListCtrl)findViewById(R.id.mylistctrl);
		m_ListCtrl.setListener(this);
		initStockListTitile();	
		initPopupMenu();
		/**底部数据栏**/
		toolbarGrid=(GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		menu_toolbar_name_array = new String[]{"主页","自选","资讯","交易","更多",};
		menu_toolbar_image_array = new int[]{R.drawable.home,R.drawable.zixuan,
				R.drawable.info,R.drawable.trade,R.drawable.more};
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		// Positions 0 to 3 start HomeViewActivity, call OnAction on its static HomeInstance with a
		// tab number and finish this screen. Position 4 toggles the popup menu. HomeInstance must
		// already be set when those calls run.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {				
				Intent intent = null;
				switch (arg2) {
				case 0:
					intent = new Intent();
					intent.setClass(StocksListActivity.this, HomeViewActivity.class);
					StocksListActivity.this.startActivity(intent);
					StocksListActivity.this.finish();
					break;
				case 1:
					intent = new Intent();
					intent.setClass(StocksListActivity.this, HomeViewActivity.class);
					StocksListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					StocksListActivity.this.finish();
					break;
				case 2:
					intent = new Intent();
					intent.setClass(StocksListActivity.this, HomeViewActivity.class);
					StocksListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					StocksListActivity.this.finish();					
					break;
				case 3:
					intent = new Intent();
					intent.setClass(StocksListActivity.this, HomeViewActivity.class);
					StocksListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					StocksListActivity.this.finish();
					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// The bottom grid's height is the y offset from the bottom edge, so
							// the popup opens just above the tool bar instead of covering it.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.mylistctrl), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
		
		// Starts on the default sort: field 34, direction 0, page 0.
		initSort();
	}	
	
	/**
	 * Resets the sort field, direction, sorted header and page, and is called whenever the list
	 * switches to a new mode or block.
	 */
	private void initSort(){
		sortIndex = 34;
		sortForword = 0;
		titleOrderIndex = 2;
		currentPage = 0;
	}
	
		
	/**
	 * Builds the query string posted to the auto-registration address. It carries the saved
	 * certificate, the device ID, model and manufacturer, a fixed client version, the OS release,
	 * the activity size, the network operator and the QS user ID.
	 */
	private String getLocalInfo(){
		String manufacturer = "";
		try {
			// MANUFACTURER is read by reflection. If the field is missing or unreadable, the
			// exception is swallowed and the value stays an empty string.
			Field manu_field =Build.class.getField("MANUFACTURER");		 
			manufacturer =(String) manu_field.get(new Build());
		} catch (Exception e) {
		} 
		// The device ID and operator come from TelephonyManager at the moment of the call.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String ss= "certificate="+RecordStoreManager.getInstance().readRecord("certificateTab")
					+"&deviceid="+tm.getDeviceId()+"&devicetype="+Build.MODEL+"_"+manufacturer+"&clientversion="+"aj_android_aj01_1.0.0.1_001"+"&os="+
					"Android_"+Build.VERSION.RELEASE+"&resolution="+activityWid+"*"+activityHei+"&operator="+tm.getNetworkOperator()+
					"&qsuserid="+AppInfo.QS_userid;
		return ss;		
	}
	
	/**
	 * Reads the XML reply of auto-registration. Each logininfo element gives a userid and a
	 * sessionid, each built by joining all the child node values of that element. A changed user
	 * ID is saved to the "useridTab" record and to AppInfo, and the session ID always replaces
	 * AppInfo.SessionID. Any exception is printed and ends the parse, leaving whatever was already
	 * assigned.
	 */
	public  void parserStructDOM(byte[] data) {	    
	   String titleStr = "";
	     try {
	        InputStream baos = new ByteArrayInputStream(data);
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	        	// Turns off resolving external general and parameter entities. A parser that does
	        	// not know these features throws, and then the empty catch keeps its default
	        	// settings.
	        	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception e) {
	        	// 解析器不支持这些特性时沿用默认设置
	        }
	        DocumentBuilder db =  dbf.newDocumentBuilder();
	        Document dom = db.parse(baos);
	        Element docEle = dom.getDocumentElement();

	        // getElementsByTagName searches the whole tree below the root, so logininfo elements
	        // at any depth are handled.
	        NodeList nl = docEle.getElementsByTagName("logininfo");
        	int j;
            Node item1;
            NodeList nl1;
            if (nl != null && nl.getLength()>0) {
                for (int i = 0 ; i < nl.getLength();i++) {
                	Element item = (Element)nl.item(i);
                	Element userid = (Element)item.getElementsByTagName("userid").item(0);
                	Element sessionid = (Element)item.getElementsByTagName("sessionid").item(0);
                	// Text can be split across several child nodes, so all their values are
                	// joined. A logininfo element without a userid child makes userid null, and
                	// the outer catch then ends the parse.
                	nl1 = userid.getChildNodes();
                	if (nl1 != null && nl1.getLength()>0) {
                		for(j=0;j<nl1.getLength();j++){
                			item1 = nl1.item(j);
                			titleStr += item1.getNodeValue();
    	                }
	                }
                	// The record store is written only when the ID differs from the one already
                	// held, so repeated logins with the same user cause no write.
                	if(!AppInfo.userid.equals(titleStr)){
                		RecordStoreManager.getInstance().insertRecord("useridTab", titleStr);
                		AppInfo.userid=titleStr;
                	}
        	        // Cleared so the session ID is not appended to the user ID just read.
        	        titleStr="";
	                nl1 = sessionid.getChildNodes();
	            	if (nl1 != null && nl1.getLength()>0) {
	            		for(j=0;j<nl1.getLength();j++){
	            			item1 = nl1.item(j);
	            			titleStr += item1.getNodeValue();
		                }
	                }		                	
	            	AppInfo.SessionID=titleStr;
                	}
            	}
	            
	            // Gathers the text of every action element into titleStr.
	            nl = docEle.getElementsByTagName("action");
	            titleStr="";
	            if (nl != null && nl.getLength()>0) {
	                for (int i = 0 ; i < nl.getLength();i++) {
	                	Element item = (Element)nl.item(i);
	                	nl1 = item.getChildNodes();
	                	if (nl1 != null && nl1.getLength()>0) {
	                		for(j=0;j<nl1.getLength();j++){
	                			item1 = nl1.item(j);
	                			titleStr += item1.getNodeValue();
	    	                }
	                	}
	                }		                
	            }
	     }catch( Exception e ) { 
	         System.out.println("parserXML-DOM Exception"); 
	         e.printStackTrace(); 
	     } 
	}
	
	/**
	 * Sends the quote request for the current optIndex. It cancels all pending quote
	 * subscriptions, resets or keeps the list's scroll and sort, shows the wait dialog and takes a
	 * new order ID that dispatch will match. For example, mode 2 on page 2 asks for 15 rows from
	 * offset 30 of currentBlockID, sorted by sortIndex and sortForword.
	 */
	private void requestData(){		
		// Without cancelling, pushes for the previous list could keep arriving after the mode
		// changes.
		QuoteDataEng.getInstance().flashAllCancel();		
		
		// A page turn keeps the chosen sort column (initXYNoinitSortID), and any other fresh
		// request resets to defaults. An isBack request skips both once.
		if(!isBack) {
			if(isPageChange){
				m_ListCtrl.initXYNoinitSortID();
				isPageChange = false;
			}else{
				m_ListCtrl.initXY();// 设置默认的排序字段与排序方式
			}
		} else
			isBack = false;
		showWaiting();
		// Read after showWaiting, and every branch below tags its request with this ID.
		currenOrderID = QuoteDataEng.getInstance().getOrderID();
		switch (optIndex) {
			case 0://行情板块->自选
				getStocks();
				// An empty watchlist sends no request. The list is cleared, f6Data is dropped so
				// menu actions find no row, and the user is told.
				if(stocks != null){
					QuoteDataEng.getInstance().addOptionPrice(stocks, this.defaultFields, this,  currenOrderID,false); 
				}else{
					closeWait();
					f6Data = null;
					m_ListCtrl.delAllItems();
					m_ListCtrl.repaint();
					showAlertDialog("您没有自选股!");
				}
				break;		
			case 1://行情板块->指数			
				QuoteDataEng.getInstance().addHSIndexOrder(this, null, currenOrderID);			
				break;
			case 2://行情板块->市场(沪深A股)
			case 6://行情板块->新股
			case 7://行情板块->港股
			case 100://点击后的板块列表
				// Modes 2 and 7 are reached through dialogs, so the tool bar highlight is set
				// again here. Mode 100 keeps the board tab highlighted.
				if(optIndex == 2 || optIndex == 7){
					tb.focusIndex=optIndex;
					tb.repaint();
				}	
				// New stocks use a fixed block ID instead of one picked from a dialog.
				if(optIndex ==6)
					currentBlockID=99992009;
				QuoteDataEng.getInstance().addRankOrder(
						currentBlockID, currentPage*pageLine, pageLine, 
						sortIndex, sortForword,
						defaultFields,this,currenOrderID);				
				break;
			case 3://行业
			case 4://地区
			case 5://概念
				// Board lists ask for their own 18-field set. Slot 0 keeps Java's default value 0.
				short [] defaultIndexFields = new short[18];
				defaultIndexFields[1]=4;
				defaultIndexFields[2]=5;
				defaultIndexFields[3]=6;
				defaultIndexFields[4]=7;
				defaultIndexFields[5]=8;
				defaultIndexFields[6]=9;
				defaultIndexFields[7]=10;
				defaultIndexFields[8]=13;
				defaultIndexFields[9]=40;
				defaultIndexFields[10]=41;
				defaultIndexFields[11]=37;
				defaultIndexFields[12]=33;
				defaultIndexFields[13]=34;
				defaultIndexFields[14]=35;
				defaultIndexFields[15]=38;
				defaultIndexFields[16]=41;
				defaultIndexFields[17]=1015;
				// Industry is the default category, and the region and concept tabs replace it.
				short categoryId = 1011;//行业
				if(optIndex == 4)
					categoryId = 1010;//地区
				else if(optIndex == 5)
					categoryId = 1016;//概念
				// The row offset is cast to short. With 15 rows a page it stays in range up to
				// page 2184 (2184*15 = 32760), and page 2185 gives 32775, which is past 32767.
				QuoteDataEng.getInstance().addBoradIndexOrder(
					categoryId, (short)(currentPage*pageLine), pageLine, sortIndex, sortForword, 
					defaultIndexFields, this, currenOrderID);
				break;
			// The Hong Kong index list keeps the Hong Kong tab (position 7) highlighted and uses
			// its own request with no block ID.
			case 101://港股指数
				tb.focusIndex=7;
				tb.repaint();
				QuoteDataEng.getInstance().addHKIndexOrder(this, null, currenOrderID);
				break;
			}
			// Recorded only after the request is sent, so fillData colours rows for the mode that
			// was requested.
			optIndexT = optIndex; 
	}
	
	/**
	 * 显示请求数据等待框
	 */
	@Override
	public void showWaiting(){
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);		
	}
	
	/**
	 * Builds the 16 header cells, but only when the list holds no data. Callers therefore run
	 * delListCtrl first when the mode changes. Columns 1 to 7 and 13 to 15 are marked sortable on
	 * every list except the two index lists (1 and 101), and these match the columns OnAction type
	 * 3 maps to a sort field.
	 */
	private void initStockListTitile(){
		if(m_ListCtrl!=null){
			String [] listTitle={"股票名称","当前价","涨跌幅","涨跌额","量比","换手率","成交量","成交额","现手","开盘","昨收","最高","最低","市盈率","振幅","委比"};
			// Board lists show averages and total volume in columns 1 to 4, so only those headings
			// change.
			if(optIndex == 3 || optIndex == 4 || optIndex == 5){
				listTitle[1]="平均价格";
				listTitle[2]="平均涨跌幅";
				listTitle[3]="平均涨跌额";
				listTitle[4]="总成交量";
			}
			NewSubItem []items=new NewSubItem[listTitle.length];
			if(m_ListCtrl.isNoData()){
				for(int i=0;i<items.length;i++){
					items[i] = new NewSubItem(listTitle[i], 0xFFE2E2E2, 0xFF424242,
							0xFF3C3C3C, 0xFFFFFFFF, 0xFFFFFFFF, m_ListCtrl.getPaint());
					if(optIndex!=1 && optIndex !=101 && ((i > 0 && i <8) || i==13 || i==14 || i==15))
						items[i].enableFlag=true;
					items[i].setLine(2, 0xFF686868);									
				}
				m_ListCtrl.setHead(items);			
				m_ListCtrl.setMoveID(1, 1);
			}
		}
	}
	/**
	 * Keeps the data for later row lookups before drawing it.
	 */
	private void setData(OptionPriceData f6Data){
		this.f6Data = f6Data;
		fillData(m_ListCtrl, f6Data);		
	}
	
	
	/**
	 * Draws one quote reply into the list. It saves the scroll position and the selected row, then
	 * either rebuilds every cell or overwrites cells in place, restores what it saved and asks the
	 * bottom tool bar to re-layout. It is synchronized so two refreshes of the same list cannot
	 * interleave.
	 */
	private synchronized void fillData(MyListCtrl m_ListCtrl,OptionPriceData m_F6Data){
		int x0 = m_ListCtrl.getPreX();
		int y0 = m_ListCtrl.getPreY();
		int selrow = m_ListCtrl.getSelRow();
		// Clearing and appending must go together, because appended cells land after whatever the
		// list already holds.
		if (cleanListCtrlFlag)
			m_ListCtrl.delAllItems();
		// Sorting the watchlist reorders m_F6Data.m_Price itself. Because that is also f6Data,
		// later selected-row lookups follow the order on screen.
		if(optIndex == 0 && (optListRankFlag) ){//自选股排序
			sequence(sortIndex,m_F6Data);
		}
		if (cleanListCtrlFlag) {
			for (int i = 0; i < m_F6Data.m_Price.length; i++) {
				int tempColor = 0xFFFFFF00;
				/**判断是否是自选*/				
				if(optIndexT == 1 || optIndexT ==2 || optIndexT ==100|| optIndexT ==6 || optIndexT ==7){
					for (int k = 0; k < AppInfo.myStocks.size(); k++) {
						Stock st = AppInfo.myStocks.elementAt(k);
						if ((m_F6Data.m_Price[i].m_codeInfo.m_sCode.equals(st
								.getStockCode()))
								&& (m_F6Data.m_Price[i].m_codeInfo.m_bMarket == st
										.getMarketID())){
							tempColor = 0xFF0CD4F8;
							break;
						}
					}
				}
				/**---end---*/
				NewSubItem item = new NewSubItem(
						m_F6Data.m_Price[i].m_codeInfo.m_sName
								+ "|"
								+ m_F6Data.m_Price[i].m_codeInfo.m_sCode,
								tempColor,
						0xFF000000,
						0xFF3C3C3C, -1, -1, false, m_ListCtrl.getPaint());
				// In rebuild mode each row appends its 16 cells in order, so a cell's position
				// follows from the order of these addData calls.
				m_ListCtrl.addData(item);
				item.setLine(0, 0xFF686868);
				item.isFirstCol();	
				/**当前价*/
				int curColor = ColorTools.getUpDownColor(
						m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_nPreCls);
				// Price, change and change percent share one colour, chosen by comparing the
				// current price with the previous close.
				NewSubItem item1 = new NewSubItem(
						MathTools.longToString(m_F6Data.m_Price[i].m_nCur,
								m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), curColor,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1,false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item1);
				item1.setLine(0, 0xFF686868);
				/**涨跌幅*/
				String str=MathTools.getPercentage(m_F6Data.m_Price[i].m_nDifferRange,m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);				
				// m_bDecimal gives the decimal places for each stock's scaled integers, so prices
				// and rates are formatted per stock.
				NewSubItem item2 = new NewSubItem(str,curColor,
						0xFF000000,
						0xFF3C3C3C, -1,-1,false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item2);
				item2.setLine(0, 0xFF686868);
				/**涨跌额*/
				str=MathTools.longToString(m_F6Data.m_Price[i].m_nDifference,m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item3 = new NewSubItem(str,curColor,0xFF000000,0xFF3C3C3C,-1,-1,false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item3);
				item3.setLine(0, 0xFF686868);
				/**量比*/
				str=MathTools.longToString(m_F6Data.m_Price[i].m_nVolRate, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item4 = new NewSubItem(str,0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,-1,-1,false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item4);
				item4.setLine(0, 0xFF686868);
				
				/**换手率*/
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nSwap, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item5 = new NewSubItem(str,
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item5);
				item5.setLine(0, 0xFF686868);
				
				/**成交量*/
				str=MathTools.longToString(m_F6Data.m_Price[i].m_lVolume);
				// Volume and amount are formatted with no decimal places.
				NewSubItem item6 = new NewSubItem(str,
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item6);
				item6.setLine(0, 0xFF686868);
				
				/**成交额*/
				str= MathTools.longToString(m_F6Data.m_Price[i].m_lAmount);
				NewSubItem item7 = new NewSubItem(str,
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item7);
				item7.setLine(0, 0xFF686868);
				
				/**现手*/
				NewSubItem item8 = new NewSubItem(m_F6Data.m_Price[i].m_lCurVol + "",
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item8);
				item8.setLine(0, 0xFF686868);
				
				/**开盘*/
				str= MathTools.longToString(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);				
				NewSubItem item9 = new NewSubItem(str,
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_nPreCls),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item9);
				item9.setLine(0, 0xFF686868);
				
				/**昨收*/
				NewSubItem item10 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nPreCls, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal) + "",
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item10);
				item10.setLine(0, 0xFF686868);
				
				/**最高*/
				NewSubItem item11 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal) + "",
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_nPreCls),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item11);
				item11.setLine(0, 0xFF686868);
				
				/**最低*/
				NewSubItem item12 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal)+"",
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_nPreCls),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item12);				
				item12.setLine(0, 0xFF686868);
				
				/**市盈率*/
				NewSubItem item13 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nPriceExecute, (byte)2)+"",
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				// The P/E figure always uses 2 decimal places here, whatever the stock's own
				// decimal setting.
				m_ListCtrl.addData(item13);
				item13.setLine(0, 0xFF686868);
				
				/**振幅*/
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nAmplitude, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item14 = new NewSubItem(str,					
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item14);
				item14.setLine(0, 0xFF686868);
				
				/**委比*/
				str= MathTools.getPercentage(m_F6Data.m_Price[i].m_nWeibi,m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				// The order ratio is coloured against zero, so positive and negative values get
				// different colours.
				NewSubItem item15 = new NewSubItem(str,
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nWeibi,0),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item15);
				item15.setLine(0, 0xFF686868);
			}	
		}else{
			// The in-place path writes its columns in a different order from the rebuild path
			// above. Header positions must match whichever path runs.
			m_ListCtrl.cleanWid();
			// Cells are addressed as (i+1)*linenum + column, because the first linenum cells hold
			// the header. With 16 columns, row 2 starts at cell 48.
			int linenum = m_ListCtrl.lineNum;
			for (int i = 0; i < m_F6Data.m_Price.length; i++) {
				/**股票名称*/			
				NewSubItem item = new NewSubItem(
						m_F6Data.m_Price[i].m_codeInfo.m_sName
								+ "|"
								+ m_F6Data.m_Price[i].m_codeInfo.m_sCode,
						0xFFFFFF00,
						0xFF000000,
						0xFF3C3C3C, -1, -1, false, m_ListCtrl.getPaint());
				// On this path every name cell is plain yellow, because the watchlist highlight is
				// applied only when rows are rebuilt.
				m_ListCtrl.updateData((i+1)*linenum+0, item);
				item.setLine(0, 0xFF686868);
				item.isFirstCol();//设置该列为第一列,绘制背景时用到
				
				/**当前价*/
				int curColor = ColorTools.getUpDownColor(
						m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_nPreCls);
				NewSubItem item1 = new NewSubItem(
						MathTools.longToString(m_F6Data.m_Price[i].m_nCur,
								m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), curColor,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1,false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+1, item1);
				item1.setLine(0, 0xFF686868);	
				
				/**涨跌幅*/
				String str=MathTools.getPercentage(m_F6Data.m_Price[i].m_nDifferRange,m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);								
				NewSubItem item2 = new NewSubItem(str,curColor,
						0xFF000000,
						0xFF3C3C3C, -1,-1,false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+2, item2);
				item2.setLine(0, 0xFF686868);
				
				/**涨跌额*/
				str=MathTools.longToString(m_F6Data.m_Price[i].m_nDifference,m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				
				NewSubItem item3 = new NewSubItem(str,curColor,0xFF000000,0xFF3C3C3C,-1,-1,false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+3, item3);
				item3.setLine(0, 0xFF686868);
				
				/**成交量*/
				str=MathTools.longToString(m_F6Data.m_Price[i].m_lVolume);
				NewSubItem item4 = new NewSubItem(str,
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+4, item4);
				item4.setLine(0, 0xFF686868);							
				
				/**开盘*/
				str= MathTools.longToString(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);				
				NewSubItem item5 = new NewSubItem(str,
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_nPreCls),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+5, item5);
				item5.setLine(0, 0xFF686868);
				
				/**昨收*/
				NewSubItem item6 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nPreCls, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal) + "",
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+6, item6);
				item6.setLine(0, 0xFF686868);
				
				/**现手*/
				NewSubItem item7 = new NewSubItem(m_F6Data.m_Price[i].m_lCurVol + "",
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+7, item7);
				item7.setLine(0, 0xFF686868);
				
				/**最高*/
				NewSubItem item8 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal) + "",
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_nPreCls),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+8, item8);
				item8.setLine(0, 0xFF686868);
					
				/**最低*/
				NewSubItem item9 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal)+"",
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_nPreCls),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+9, item9);				
				item9.setLine(0, 0xFF686868);
				
				/**市盈率*/
				NewSubItem item10 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nPriceExecute, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal)+"",
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+10, item10);
				item10.setLine(0, 0xFF686868);
				
				/**换手率*/
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nSwap, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item11 = new NewSubItem(str,
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+11, item11);
				item11.setLine(0, 0xFF686868);
				
				/**振幅*/
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nAmplitude, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item12 = new NewSubItem(str,					
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+12, item12);
				item12.setLine(0, 0xFF686868);
				
				/**量比*/
				NewSubItem item13 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nVolRate, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),  
						0xFFFFFFFF,
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+13, item13);
				item13.setLine(0, 0xFF686868);
				
				/**委比*/
				NewSubItem item14 = new NewSubItem(MathTools.getPercentage(m_F6Data.m_Price[i].m_nWeibi,m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),
						ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nWeibi,0),
						0xFF000000,
						0xFF3C3C3C,
						-1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+14, item14);
				item14.setLine(0, 0xFF686868);
			}
		}		
		// Restoring the saved scroll offset and selection keeps a periodic refresh from jumping
		// the view back to the top.
		m_ListCtrl.setMoveID(1, 1);
		m_ListCtrl.setXY(x0,y0);
		m_ListCtrl.setSelRow(selrow);
		// While the user is dragging, the repaint is skipped so the drag is not interrupted.
		if(!m_ListCtrl.getIsMoving())
			m_ListCtrl.repaint();
		// The bottom tool bar is updated through a handler, so its layout runs in handleMessage
		// after this fill finishes.
		Message msg = new Message();
		updataBottomHandler.sendMessage(msg);
	}	
	
	/**
	 * Receives quote replies for this screen. Only the current order ID is accepted. The wait
	 * dialog closes, a finished download is reported once, and the data is shown. The watchlist
	 * and index lists then re-register for pushed updates under the same ID, and the page count is
	 * computed.
	 */
	@Override
	public void dispatch(int OrderID, Object arg) {
		if(currenOrderID == OrderID){
			closeWait();
			// After a download, receiveData requests quotes for the new watchlist, so this reply
			// is the point where the download counts as finished.
			if(downUpOption ==DOWN_LOAD && hasPostUpDown){
				this.errorReport("已成功下载!您本地的自选股已更新!");
				downUpOption=0;
				hasPostUpDown = false;
			}
			OptionPriceData f6Data = (OptionPriceData)arg;
			setData(f6Data);		
			// Re-registering with the same order ID lets later pushes pass the check above and
			// refresh the list in place.
			if(optIndex==0){//主功能读取标记=0
				if(stocks!=null){
					QuoteDataEng.getInstance().updateAddOptionPrice(stocks, this.defaultFields, this,  (short)OrderID,false); 
				}
			}else if(optIndex==1){//主功能读取标记=1
				QuoteDataEng.getInstance().updateAddHSIndexOrder(this, null, currenOrderID);
			}
			// For example, 32 watchlist stocks give 32/15 = 2 pages plus 1 for the remaining 2
			// stocks, so 3 pages. The index list reports 0 pages, and other lists use the server's
			// totalsize.
			if (optIndex == 0) {//自选股:更新总页数和当前页数 最多显示15个
				m_ListCtrl.totalPage = AppInfo.myStocks.size() / pageLine;
				if (AppInfo.myStocks.size() % pageLine != 0)
					m_ListCtrl.totalPage += 1;
			} else if (optIndex == 1) {
				m_ListCtrl.totalPage = 0;
			} else {
				m_ListCtrl.totalPage = f6Data.totalsize / pageLine;
				if (f6Data.totalsize % pageLine != 0)
					m_ListCtrl.totalPage += 1;
			}
			m_ListCtrl.currentPage = currentPage + 1;
		}else{
			System.out.println("requestView Error OrderID:"+OrderID);
		}
	}

	/**
	 * Messages are dropped while the screen is hidden. Otherwise they go through showErrorHandler,
	 * which builds the dialog in handleMessage.
	 */
	@Override
	public void errorReport(String info) {
		if(isShow){
			Message msg = new Message();
			msg.obj=info;
			showErrorHandler.sendMessage(msg);
		}
	}

	
	
	/**
	 * Handles events from the tool bar and the list. Type 1 is a tab tap with the tab index, type
	 * 2 a row tap with the row index, type 3 a header tap with the column index, and type 4 a page
	 * turn with 1 for next and any other value for previous.
	 */
	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
			cleanListCtrlFlag = true;
			if (type == 1) {// 顶部选择栏
				// The previous mode is kept so a choice dialog that is cancelled, or left when the
				// screen is paused, can put it back.
				tempOptIndex = optIndex;
				optIndex = (Integer) arg;
				// Reset even for tabs that only open a dialog, so the next request sorts by the
				// default field.
				sortIndex = 34;
				switch (optIndex) {
					case 0://自选
					case 1://指数
					case 6://新股
						// delListCtrl must run before initStockListTitile, whose header rebuild
						// only happens on an empty list. The popup is rebuilt because its items
						// depend on the mode.
						m_ListCtrl.delListCtrl();
						initStockListTitile();
						initPopupMenu();
						tb.focusIndex = optIndex;
						if(optIndex == 1)
							titleView.setText("行情板块-指数");
						else if(optIndex ==6)
							titleView.setText("行情板块-新股");
						else{
							titleView.setText("行情板块-自选");
							optListRankFlag = false;
						}					
						initSort();
						requestData();
						break;
					case 2://市场
					  // These tabs wait for a choice in a dialog whose ID is the tab index, so
					  // onCreateDialog builds the matching list. showDialog creates each dialog
					  // once and reuses it afterwards.
					  isSelectFlag=false;
					  showDialog(optIndex);				  
					  break;
					case 3://行业
					case 4://地区
					case 5://概念
					  m_ListCtrl.delListCtrl();
					  initStockListTitile();
					  initPopupMenu();
					  if(optIndex == 3)
						  titleView.setText("行情板块-行业");
					  else if(optIndex ==4)
						  titleView.setText("行情板块-地区");
					  else
						  titleView.setText("行情板块-概念");
					  tb.focusIndex=optIndex;
					  initSort();
					  requestData();
					  break;
					case 7://港股
					case 8://基金
					case 9://期货
						isSelectFlag=false;
						showDialog(optIndex);				
						break;
					// The global and forex tabs hand off to ExchangerateAndIndexActivity with
					// indexID 1 or 0, and this screen finishes.
					case 10://全球
					{
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "全球");
						mBundle.putInt("indexID", 1);
						intent.putExtras(mBundle);
						intent.setClass(this, ExchangerateAndIndexActivity.class);
						startActivity(intent);
						this.finish();
					}
						break;
					case 11://外汇
					{
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "外汇");
						mBundle.putInt("indexID", 0);
						intent.putExtras(mBundle);
						intent.setClass(this, ExchangerateAndIndexActivity.class);
						startActivity(intent);
						this.finish();
					}
						break;					
				}
			} else if (type == 2) {// 列表行点击
				// Any exception here, such as no data yet or a row index out of range, is
				// swallowed and the tap does nothing.
				try{
					int colIndex=(Integer)arg;
					// A board row opens that board's member stocks as mode 100. Its ID and name
					// come from the tapped row, and the previous tab is remembered for the back
					// key.
					if(optIndex == 3 || optIndex == 4 || optIndex == 5){
						lastOptIndex = optIndex;
						currentBlockID = f6Data.m_Price[colIndex].m_lBlackIndexBoardid;
						titleView.setText(f6Data.m_Price[colIndex].m_codeInfo.m_sName);
						optIndex = 100;
						titleOrderIndex = 2;
						sortIndex = 34;
						sortForword = 0;
						currentPage = 0;
						m_ListCtrl.delListCtrl();
						initStockListTitile();
						initPopupMenu();
						requestData();
					}else{
						// Any other row opens the stock detail screen with name, code, market and
						// type.
						String name = f6Data.m_Price[colIndex].m_codeInfo.m_sName;
						String code = f6Data.m_Price[colIndex].m_codeInfo.m_sCode;
						byte market = f6Data.m_Price[colIndex].m_codeInfo.m_bMarket;
						byte type1 = f6Data.m_Price[colIndex].m_codeInfo.m_bType;//股票种类
						Intent intent = new Intent(); 
						Bundle mBundle = new Bundle();
						mBundle.putString("stkName", name);
						mBundle.putString("stkCode", code);
						mBundle.putByte("stkMarketID", market);
						mBundle.putByte("stkType", type1);
						intent.putExtras(mBundle);
						intent.setClass(this, StockActivity.class); 
						startActivity(intent);
					}
				}catch(Exception e){
					
				}
			} else if (type == 3) {// 标题头点击排序
				// The index lists have no sortable columns.
				if (optIndex == 1 || optIndex == 101)
					return;
				boolean sortField = true;
				int titleIndex = (Integer) arg;
				// Before the watchlist has been sorted locally, every header tap counts as a new
				// column in direction 0.
				if (optIndex == 0 && optListRankFlag == false) {
					sortForword = 0;
					titleOrderIndex = -1;
				}
				// Tapping the sorted column again flips the direction. For example, column 2 gives
				// field 34 in direction 0, a second tap on column 2 gives direction 1, and then
				// column 3 gives field 35 in direction 0. Column 0 never toggles, because it has
				// no sort field.
				if (titleIndex > 0 && titleOrderIndex == titleIndex) {
					if (sortForword == 0)
						sortForword = 1;
					else
						sortForword = 0;
				} else {
					titleOrderIndex = titleIndex;
					switch (titleIndex) {
					case 1:
						sortIndex = 8;//当前价
						break;
					case 2:
						sortIndex = 34;//涨跌幅
						break;
					case 3:
						sortIndex = 35;
						break;
					case 4:
						sortIndex = 33;
						break;
					case 5:
						sortIndex = 37;
						break;
					case 6:
						sortIndex = 9;//成交量
						break;
					case 7:
						sortIndex = 11;//成交额
						break;
					case 13:
						sortIndex = 40;//市盈率
						break;
					case 14:
						sortIndex = 41;//振幅
						break;
					case 15:
						sortIndex = 38;//委比
						break;
					// Columns without a sort field (0 and 8 to 12) clear the sorted header and do
					// nothing else.
					default:
						sortField = false;
						titleOrderIndex = -1;
						break;
					}
					sortForword = 0;
				}
				if (sortField) {
					boolean up = false;
					if (sortForword == 1)
						up = true;

					// Server-side lists start again from page 1 after a new sort, since they are
					// sorted across the whole block. The watchlist sorts only the page on screen.
					if(optIndex != 0)
						currentPage = 0;

					// The header arrow is set here, and sequence() also reads the direction from
					// the list.
					m_ListCtrl.setSort(titleIndex, up);
					/**
					 * 需获取数据重设
					 */
					isBack = true;
					// The watchlist is re-sorted from the data it already holds, with no network
					// request. Other lists request again with isBack set, so requestData keeps the
					// sort just set.
					if (optIndex == 0) {
						getStocks();
						if(stocks != null){
							optListRankFlag = true;
							fillData(m_ListCtrl, f6Data);
						}
					} else
						requestData();
				}
			} else if (type == 4) {//Value: 1向后翻页 其他向前翻页
				// Paging the watchlist drops the local sort and returns the list to its start
				// position.
				if(optIndex == 0){
					optListRankFlag = false;
					m_ListCtrl.initXY();
				}
				// Next page is allowed only below the last index. With 3 pages, for example, page
				// indexes run from 0 to 2 and a tap on index 2 shows the last-page notice.
				if ((Integer) arg == 1) {
					if (currentPage < m_ListCtrl.totalPage - 1) {
						currentPage++;
						isPageChange = true;
						requestData();
					} else {
						showAlertDialog("已经是最后一页！");
					}
				} else {
					if (currentPage > 0) {
						currentPage--;
						isPageChange = true;
						requestData();
					} else {
						showAlertDialog("已经是第一页！");
					}
				}
			}
	}	
	
	/**
	 * Builds a new popup for the current mode and replaces the previous one. Both this method and
	 * the click listener read optIndex: the arrays are picked when the menu is built, while the
	 * branch that handles a tap is picked at tap time.
	 */
	private void initPopupMenu(){
		more_line_num =4;
		switch(optIndex){
			case 0:
				more_name_array = more_zixuan_name_array;
				more_image_array = more_zixuan_image_array;
				break;
			case 1:
				more_line_num =5;
				more_name_array = more_zhishu_name_array;
				more_image_array = more_zhishu_image_array;
				break;
			case 2:
			case 6:				
			case 100:
				more_name_array = more_other_name_array;
				more_image_array = more_other_image_array;
				break;
			case 7://港股
			case 101://港股指数
				more_line_num =5;
				more_name_array = hk_block_name_array;
				more_image_array = hk_block_image_array;
				break;
			default:					
				more_name_array = more_block_name_array;
				more_image_array = more_block_image_array;
				break;
		}
		// The grid sits in a vertical layout inside a ViewFlipper, which becomes the popup's
		// content.
		mViewFlipper = new ViewFlipper(this); 
    	//Layout 设置
		mLayout = new LinearLayout(this); 
    	mLayout.setOrientation(LinearLayout.VERTICAL);     	

		mGridView = new GridView(this);		
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    	mGridView.setSelector(R.drawable.toolbar_menu_item);
    	mGridView.setNumColumns(more_line_num);    	
    	mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);    	
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);		
		mGridView.setPadding(10,10,10,10);
		mGridView.setGravity(Gravity.CENTER);
		// Item positions in the chosen arrays are the arg2 values handled by the matching branch
		// below.
		mGridView.setAdapter(getMenuAdapter(more_name_array, more_image_array));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {	
				try{
					Intent intent;
					Bundle mBundle;
					int index;
					// Upload and download only ask for confirmation here. The transfer itself
					// starts from showConfirmDialog, which reads downUpOption.
					switch (optIndex) {
					case 0://自选股
						switch (arg2) {
						case 0:				
							intent = new Intent(); 
							intent.setClass(StocksListActivity.this, ManageMyStocksActivity.class); 
							startActivity(intent);							
							popup.dismiss();
							break;
						// Upload needs a non-empty watchlist. With a mobile number it asks for
						// confirmation, and without one and without a user ID it alerts. With no
						// mobile number but a user ID present, the item only closes the menu.
						case 1:
							if(stocks != null && AppInfo.myStocks != null && AppInfo.myStocks.size() >=1){
								if(mobile != null && mobile.length() >0){
									downUpOption = UP_LOAD;
									showConfirmDialog("提示", "服务器将记录您本次上传的最新自选股数据,是否上传?");
								}else if(AppInfo.userid == null || AppInfo.userid.trim().length()<1){
									showAlertDialog("没有您的用户信息,不能上传!");
								}
							}else{
								showAlertDialog("本地没有自选股可供上传!");
							}
							popup.dismiss();
							break;
						// Download needs the mobile number, because it is the key in the download
						// request.
						case 2:
							if(mobile == null || mobile.length() ==0){
								showAlertDialog("没有您的用户信息,不能下载!");
							}else{
								downUpOption = DOWN_LOAD;
								showConfirmDialog("提示", "本地自选股记录将被覆盖,是否下载?");
							}
							popup.dismiss();
							break;
						// Position 3 buys and 7 sells. buysellIndex or tradeType carries 0 for buy
						// and 1 for sell.
						case 3://买入						
						case 7://卖出
							popup.dismiss();
							index = m_ListCtrl.getSelRow();
							if(index >= 0 && index < f6Data.m_Price.length){
								String code = f6Data.m_Price[index].m_codeInfo.m_sCode;								
								int stockType=f6Data.m_Price[index].m_codeInfo.m_bType;
								// Stock types 1 and 9 are refused for trading.
								if(stockType ==1 || stockType ==9){
									showAlertDialog("此品种不能买卖");
								}else{
									// A logged-in user goes straight to the order screen with the
									// user type, name and password held in TradeHomeActivity's
									// static fields. Otherwise the login screen opens with the
									// stock code and trade direction.
									if(AppInfo.hasLogin){
										intent = new Intent();
										mBundle = new Bundle();
										mBundle.putInt("buysellIndex", arg2==3?0:1);
										mBundle.putString("stockCode", code);
										mBundle.putInt("userType", TradeHomeActivity.userType);
										mBundle.putString("userName", TradeHomeActivity.userName);
										mBundle.putString("password", TradeHomeActivity.password);
										intent.putExtras(mBundle);
										intent.setClass(StocksListActivity.this, TradeBuySellActivity.class);
										StocksListActivity.this.startActivity(intent);
									}else{
										intent = new Intent();
										mBundle = new Bundle();
										mBundle.putString("stockCode", code);
										mBundle.putInt("tradeType",arg2==3?0:1);
										intent.putExtras(mBundle);
										intent.setClass(StocksListActivity.this, TradeLoginActivity.class);
										StocksListActivity.this.startActivity(intent);
									}							
								}
							}						
							break;
						// gotoChart takes a chart index, the row and a screen ID. Time-share uses
						// 0 and 0, and K-line uses 2 and 1.
						case 4://分时图
							gotoChart(0, m_ListCtrl.getSelRow(),0);
							popup.dismiss();
							break;
						case 5://K线图
							gotoChart(2, m_ListCtrl.getSelRow(),1);
							popup.dismiss();
							break;
							
						// The research page address is built from AppInfo's research base, the
						// stock code and AppInfo.getKeyInfo, and it opens through AppView with
						// change code 7.
						case 6://研究
							index = m_ListCtrl.getSelRow();
							if(index >= 0 && index < f6Data.m_Price.length){
								String code = f6Data.m_Price[index].m_codeInfo.m_sCode;								
								String url = AppInfo.ADD_StockResearch
										+ "&stockcode=" + code
										+ AppInfo.getKeyInfo("&");
									AppView intent1 = new AppView(); 
									mBundle = new Bundle();
									mBundle.putString("title", "个股研究");
									mBundle.putString("url", url);
									intent1.putExtras(mBundle);
									intent1.OnChangeActivity(StocksListActivity.this, 7);
									startActivity(intent1); 
									popup.dismiss();
							}						
							break;
						default:
							popup.dismiss();				
							break;
						}
					break;
					case 1:
						/**指数的列表交互*/
						switch (arg2) {
						// The index list's quote item uses chart index 3 with screen 2.
						case 0:				
							gotoChart(0, m_ListCtrl.getSelRow(),0);
							popup.dismiss();
							break;
						case 1:
							gotoChart(2, m_ListCtrl.getSelRow(),1);
							popup.dismiss();
							break;							
						case 2:
							gotoChart(3, m_ListCtrl.getSelRow(),2);
							popup.dismiss();
							break;
						// Two-stock comparison stores the selected stock in AppInfo.current_stk,
						// and then the lookup screen opens in comparison mode to pick the second
						// stock.
						case 3://两股同列
							index = m_ListCtrl.getSelRow();
							if(index >= 0 && index < f6Data.m_Price.length){
								String name = f6Data.m_Price[index].m_codeInfo.m_sName;
								String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
								byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
								byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
								AppInfo.current_stk = new CodeInfo();
						    	AppInfo.current_stk.m_sName = name;
						    	AppInfo.current_stk.m_sCode = code;
						    	AppInfo.current_stk.m_bMarket = market;
						    	AppInfo.current_stk.m_bType = type;
						    	intent = new Intent();
						    	mBundle = new Bundle();
						    	mBundle.putBoolean("twoStockCompFlag", true);
								intent.putExtras(mBundle);
						    	intent.setClass(StocksListActivity.this, StockLookUpActivity.class);
						    	startActivity(intent);
							}
							popup.dismiss();
							break;
						// addMyStock ignores a row index outside the data and shows a toast
						// otherwise.
						case 4:
							addMyStock(m_ListCtrl.getSelRow());
							popup.dismiss();
							break;
						}
						break;
					case 2://市场
					case 6://新股
					case 100://行业+地区+概念
						// Same actions as the watchlist menu, but at the positions of
						// more_other_name_array.
						switch (arg2) {
						case 0:							
							gotoChart(0, m_ListCtrl.getSelRow(),0);
							popup.dismiss();
							break;
						case 1:
							gotoChart(2, m_ListCtrl.getSelRow(),1);
							popup.dismiss();
							break;							
						case 2:
							gotoChart(3, m_ListCtrl.getSelRow(),2);
							popup.dismiss();
							break;
						// Cases 7 and 3 share the trading code, and arg2 == 3 selects buy.
						case 7:
						case 3:
							popup.dismiss();
							index = m_ListCtrl.getSelRow();
							if(index >= 0 && index < f6Data.m_Price.length){
								String code = f6Data.m_Price[index].m_codeInfo.m_sCode;								
								int stockType=f6Data.m_Price[index].m_codeInfo.m_bType;
								if(stockType ==1 || stockType ==9){
									showAlertDialog("此品种不能买卖");
								}else{
									if(AppInfo.hasLogin){
										intent = new Intent();
										mBundle = new Bundle();
										mBundle.putInt("buysellIndex", arg2==3?0:1);
										mBundle.putString("stockCode", code);
										mBundle.putInt("userType", TradeHomeActivity.userType);
										mBundle.putString("userName", TradeHomeActivity.userName);
										mBundle.putString("password", TradeHomeActivity.password);
										intent.putExtras(mBundle);
										intent.setClass(StocksListActivity.this, TradeBuySellActivity.class);
										StocksListActivity.this.startActivity(intent);
									}else{
										intent = new Intent();
										mBundle = new Bundle();
										mBundle.putString("stockCode", code);
										mBundle.putInt("tradeType",arg2==3?0:1);
										intent.putExtras(mBundle);
										intent.setClass(StocksListActivity.this, TradeLoginActivity.class);
										StocksListActivity.this.startActivity(intent);
									}
								}
							}						
							break;
						case 4://研究
							index = m_ListCtrl.getSelRow();
							if(index >= 0 && index < f6Data.m_Price.length){
								String code = f6Data.m_Price[index].m_codeInfo.m_sCode;								
								String url = AppInfo.ADD_StockResearch
										+ "&stockcode=" + code
										+ AppInfo.getKeyInfo("&");
									AppView intent1 = new AppView(); 
									mBundle = new Bundle();
									mBundle.putString("title", "个股研究");
									mBundle.putString("url", url);
									intent1.putExtras(mBundle);
									intent1.OnChangeActivity(StocksListActivity.this, 7);
									startActivity(intent1); 
									popup.dismiss();
							}						
							// 未选中行时菜单保持打开
							return;
						// Position 5 compares two stocks and position 6 adds the row to the
						// watchlist.
						case 5:
							index = m_ListCtrl.getSelRow();
							if(index >= 0 && index < f6Data.m_Price.length){
								String name = f6Data.m_Price[index].m_codeInfo.m_sName;
								String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
								byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
								byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
								AppInfo.current_stk = new CodeInfo();
						    	AppInfo.current_stk.m_sName = name;
						    	AppInfo.current_stk.m_sCode = code;
						    	AppInfo.current_stk.m_bMarket = market;
						    	AppInfo.current_stk.m_bType = type;
						    	intent = new Intent();
						    	mBundle = new Bundle();
						    	mBundle.putBoolean("twoStockCompFlag", true);
								intent.putExtras(mBundle);
						    	intent.setClass(StocksListActivity.this, StockLookUpActivity.class);
						    	startActivity(intent);
							}
							popup.dismiss();
							break;
						case 6:
							addMyStock(m_ListCtrl.getSelRow());
							popup.dismiss();
							break;
						}
						// Runs after every position in this branch except research, which returns
						// before reaching it.
						popup.dismiss();
						break;
					// On Hong Kong lists the first three positions leave for home-screen sections
					// and finish this screen, while positions 3 and 4 open charts for the selected
					// row.
					case 7://港股
					case 101://港股指数
						switch (arg2) {
						case 0:
							intent = new Intent(); 
							intent.setClass(StocksListActivity.this, HomeViewActivity.class); 
							StocksListActivity.this.startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
							popup.dismiss();
							StocksListActivity.this.finish();
							break;
						case 1:
							intent = new Intent(); 
							intent.setClass(StocksListActivity.this, HomeViewActivity.class); 
							StocksListActivity.this.startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
							popup.dismiss();
							StocksListActivity.this.finish();
							break;
						case 2:
							intent = new Intent(); 
							intent.setClass(StocksListActivity.this, HomeViewActivity.class); 
							StocksListActivity.this.startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
							popup.dismiss();
							StocksListActivity.this.finish();
							break;
						case 3:
							gotoChart(0, m_ListCtrl.getSelRow(),0);
							popup.dismiss();
							break;
						case 4:
							gotoChart(2, m_ListCtrl.getSelRow(),1);
							popup.dismiss();
							break;
						}
						break;
					// Board tabs and any other mode: positions 0 to 3 reopen HomeViewActivity with
					// an action number. Any tap in this branch then closes the menu and finishes
					// this screen.
					default:										
							switch(arg2){
							case 0:
								intent = new Intent(); 
								intent.setClass(StocksListActivity.this, HomeViewActivity.class); 
								StocksListActivity.this.startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
								break;
							case 1:
								intent = new Intent(); 
								intent.setClass(StocksListActivity.this, HomeViewActivity.class); 
								StocksListActivity.this.startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 5);				
								break;
							case 2:
								intent = new Intent(); 
								intent.setClass(StocksListActivity.this, HomeViewActivity.class); 
								StocksListActivity.this.startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 6);				
								break;
							case 3:
								intent = new Intent(); 
								intent.setClass(StocksListActivity.this, HomeViewActivity.class); 
								StocksListActivity.this.startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 3);				
								break;
						}
						popup.dismiss();
						StocksListActivity.this.finish();	
						
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// The flipper holds only one layout, so the interval does not change what is shown.
		mViewFlipper.setFlipInterval(60000);//翻页动画时间
	    // A width of -1 and a height of -2 are MATCH_PARENT and WRAP_CONTENT, so the menu spans
	    // the screen width and is as tall as its grid.
	    popup = new PopupWindow(mViewFlipper, -1,-2);	    
	    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
	    // A focusable popup receives key events, so the back key closes it.
	    popup.setFocusable(true);
	    popup.update();
	}
	
	/**
	 * Adds the stock at the given row to the watchlist. AppInfo.addMyStocks returns false when it
	 * is already there, and the toast tells the two cases apart. An index outside the data does
	 * nothing.
	 */
	private void addMyStock(int selectIndex){
		if (selectIndex >= 0 && selectIndex < f6Data.m_Price.length) {
			String name = f6Data.m_Price[selectIndex].m_codeInfo.m_sName;
			String code = f6Data.m_Price[selectIndex].m_codeInfo.m_sCode;
			byte market = f6Data.m_Price[selectIndex].m_codeInfo.m_bMarket;
			Stock stk = new Stock();
			stk.setMarketID(market);
			stk.setStockCode(code);
			stk.setStockName(name);
			String ss = name + " " + code;
			if (AppInfo.addMyStocks(stk)) {
				ss += "添加到入自选股！";
			} else
				ss += "是自选股，无需添加！";
			Toast.makeText(getApplicationContext(),
					ss, Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Opens a chart for the row at selectIndex, passing name, code, market, type and screenid. The
	 * chart index goes to AppView.OnChangeActivity before the activity starts. An index outside
	 * the data does nothing.
	 */
	private void gotoChart(int chartIndex,int selectIndex,int screenid){
		if (selectIndex >= 0 && selectIndex < f6Data.m_Price.length) {
			String name = f6Data.m_Price[selectIndex].m_codeInfo.m_sName;
			String code = f6Data.m_Price[selectIndex].m_codeInfo.m_sCode;
			byte market = f6Data.m_Price[selectIndex].m_codeInfo.m_bMarket;
			byte type = f6Data.m_Price[selectIndex].m_codeInfo.m_bType;
	    	AppView intent = new AppView(); 
			Bundle mBundle = new Bundle();
			mBundle.putString("stkName", name);
			mBundle.putString("stkCode", code);
			mBundle.putByte("stkMarketID", market);
			mBundle.putByte("stkType", type);
			mBundle.putInt("screenid", screenid);
			intent.putExtras(mBundle);
			intent.OnChangeActivity(StocksListActivity.this, chartIndex);
			startActivity(intent); 
		}
	}
	/**
	 * Builds the choice dialogs shown from OnAction, with IDs equal to the tab index (2, 7, 8, 9).
	 * Cancelling any of them puts optIndex back to tempOptIndex.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id){		
				// The market list sets the block ID from the chosen position and then loads mode 2
				// from the default sort.
				case 2://选择市场
					dialog=new AlertDialog.Builder(this)
							.setTitle("选择市场")
							.setOnCancelListener(new DialogInterface.OnCancelListener()
							{

								public void onCancel(
										DialogInterface dialog)
								{
									optIndex=tempOptIndex;
								}
							})
							.setItems(marketBlockName,new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												isSelectFlag=true;
												titleView.setText(marketBlockName[which]);
												m_ListCtrl.delAllItems();
												// Positions 11 and 12 use fixed IDs. The rest count
												// up from marketBlockID and skip those two slots.
												// For example, position 5 gives 1101+5 = 1106, and
												// position 13 gives 1101+13-2 = 1112.
												switch(which){
													case 11://退市整理板
														currentBlockID=1122;
														break;
													case 12://风险警示板
														currentBlockID=1121;
														break;
													default:
														if(which<11)
															currentBlockID=marketBlockID+which;
														else
															currentBlockID=marketBlockID+which-2;
														break;
												}
												initSort();
												m_ListCtrl.delListCtrl();
												initStockListTitile();
												initPopupMenu();
												// optIndex is set to 2 only after initPopupMenu has
												// run, just before the request.
												optIndex=2;
												requestData();						
											}
										}).create();
					break;
				case 7://港股选择
					dialog=new AlertDialog.Builder(this)
						.setTitle("港股选择")
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{

							public void onCancel(
									DialogInterface dialog)
							{
								optIndex=tempOptIndex;
							}
						})
						.setItems(HKType,new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											isSelectFlag=true;
											titleView.setText(HKType[which]);
											// The Hong Kong index choice becomes mode 101, which
											// needs no block ID. Positions 0 and 1 become mode 7
											// with IDs 1813 and 1814.
											if(which==2){//港股指数
												optIndex=101;
											}else{
												currentBlockID=HK_MAIN_BlockID+which;
												optIndex=7;
											}
											initSort();
											m_ListCtrl.delListCtrl();
											initStockListTitile();
											initPopupMenu();
											requestData();
										}
								
					}).create();
				break;
				// A fund market choice opens FundListActivity with the position as indexID and
				// finishes this screen.
				case 8:
				dialog=new AlertDialog.Builder(this)
					.setTitle("基金选择")
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{

						public void onCancel(
								DialogInterface dialog)
						{
							optIndex=tempOptIndex;
						}
					})
					.setItems(fundMarket,new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										isSelectFlag=true;
										Intent intent = new Intent(); 
										Bundle mBundle = new Bundle();
				    					mBundle.putString("title", fundMarket[which]);
				    					mBundle.putInt("indexID", which);
				    					intent.putExtras(mBundle);
				    					intent.setClass(StocksListActivity.this, FundListActivity.class); 
				    					startActivity(intent);		
										StocksListActivity.this.finish();
									}							
				}).create();
				break;
				case 9:
				dialog=new AlertDialog.Builder(this)
					.setTitle("期货选择")
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{

						public void onCancel(
								DialogInterface dialog)
						{
							optIndex=tempOptIndex;
						}
					})
					.setItems(futrueMarket,new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										isSelectFlag=true;
										// A futures exchange choice opens FutureListActivity with
										// indexID set to position + 1, so the three exchanges get
										// 1 to 3.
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
						    					intent.setClass(StocksListActivity.this, FutureListActivity.class); 
		        			        			startActivity(intent);
												StocksListActivity.this.finish();
												break;
										}
										
									}							
					}).create();
				break;
	}
		return dialog;
	}
	
	
	
	
	/**
	 * Reloads the list when returning from another screen. isBack keeps the scroll position and
	 * sort, and a mode whose choice dialog was left unanswered is restored before the reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(isPause){
			isPause=false;
			isBack = true;
			isShow=true;
			if(!isSelectFlag)
    			optIndex=tempOptIndex;
			// The reload runs after a 300 ms delay on a worker thread, which then posts back to
			// requestDataHandler.
			new RequestData().start();//从其他页面返回时重新刷新列表
		}
	}
	/**
	 * 数据请求，作相应的延时
	 */
	class RequestData extends Thread{		
		/**
		 * Waits 300 ms, then posts a message only if the screen is still shown. This keeps the
		 * request from starting when the user has already left again.
		 */
		@Override
		public void run(){	
			try {
				sleep(300);
				if(isShow){
					Message msg = new Message();
					requestDataHandler.sendMessage(msg);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing isShow stops error dialogs, delayed reloads and transfer replies from acting while
	 * the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isShow = false; 
	}
	/**
	 * Closes the name-lookup database only if receiveData opened it.
	 */
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		if(dataBase!=null)
			dataBase.close();
	}
	/**
	 * 获取自选股
	 */
	
	private void getStocks() {
		int size = AppInfo.myStocks.size();
		stocks = null;
		if (size != 0) {
			if (currentPage * pageLine >= size)
				currentPage = (size - 1) / pageLine;
			int listLen = Math.min(pageLine, size);
			if ((currentPage + 1) * pageLine > size)
				listLen = size - currentPage*pageLine;
			int[] is ={ listLen, 2 };
			// Creates an Object[listLen][2] array in one call.
			stocks = (Object[][]) Array.newInstance(Object.class, is);
			for (int i = 0; i < stocks.length; i++) {
				stocks[i][0] = AppInfo.myStocks.elementAt(currentPage*pageLine+i).getStockCode();
				// The market ID is boxed as a Byte, because the rows are Object arrays.
				stocks[i][1] = new Byte(AppInfo.myStocks.elementAt(currentPage*pageLine+i).getMarketID());
			}
		}

	}
	/**
	 * The back key in a board's member list (mode 100) goes back to the board tab with the default
	 * sort and page 1. super.onKeyDown is not called in that case, and every other key goes
	 * through it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(optIndex == 100 && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			optIndex = lastOptIndex;
			m_ListCtrl.delListCtrl();
			initStockListTitile();
			sortIndex = 34;
			sortForword = 0;
			if(optIndex == 3)
				titleView.setText("行情板块-行业");
			else if(optIndex ==4)
				titleView.setText("行情板块-地区");
			else
				titleView.setText("行情板块-概念");					
			initPopupMenu();
			currentPage = 0;
			requestData();
		} else
			flag = super.onKeyDown(keyCode, event);
		// Returns false after going back from mode 100, and otherwise whatever the superclass
		// returned.
		return flag;
	}
	/**
	 * Runs the delayed reload from RequestData, but not while the screen is hidden or an L2 notice
	 * page is open.
	 */
	private Handler requestDataHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg){
			if(isShow && ! L2noticeFlag)// 页面隐藏或处于L2提示时不请求数据
				requestData();
		}
	};
    /**
     * Sorts the watchlist page in place by the field chosen through index. For each position it
     * swaps in any later entry that belongs before it, over the first m_nLen entries. When the
     * list's sortDirect_UP is false, larger values come first. An index without a case leaves the
     * order unchanged.
     */
    private void sequence(int index,OptionPriceData m_F6Data) {    	
    	if (m_F6Data != null) {
			switch (index) {//自选股数据排序		
			case 8://当前价
				// For example, values 3, 1, 2 sorted with larger first: position 0 keeps 3, and at
				// position 1 the 1 is swapped with the 2, giving 3, 2, 1.
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nCur < m_F6Data.m_Price[j].m_nCur) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nCur > m_F6Data.m_Price[j].m_nCur) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;
			case 9://成交量
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_lVolume < m_F6Data.m_Price[j].m_lVolume) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_lVolume > m_F6Data.m_Price[j].m_lVolume) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;
			case 11://成交额
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_lAmount < m_F6Data.m_Price[j].m_lAmount) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_lAmount > m_F6Data.m_Price[j].m_lAmount) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;
			
			case 33://量比
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nVolRate < m_F6Data.m_Price[j].m_nVolRate) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nVolRate > m_F6Data.m_Price[j].m_nVolRate) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;
			case 34://涨跌幅
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nDifferRange < m_F6Data.m_Price[j].m_nDifferRange) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nDifferRange > m_F6Data.m_Price[j].m_nDifferRange) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;
			case 35://涨跌额
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nDifference < m_F6Data.m_Price[j].m_nDifference) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nDifference > m_F6Data.m_Price[j].m_nDifference) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;
			case 37://换手率
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nSwap < m_F6Data.m_Price[j].m_nSwap) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nSwap > m_F6Data.m_Price[j].m_nSwap) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;	
			case 38://委比
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nWeibi < m_F6Data.m_Price[j].m_nWeibi) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nWeibi > m_F6Data.m_Price[j].m_nWeibi) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;		
			case 40://市盈率
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nPriceExecute < m_F6Data.m_Price[j].m_nPriceExecute) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nPriceExecute > m_F6Data.m_Price[j].m_nPriceExecute) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;			
			case 41://振幅
				for (int i = 0; i < m_F6Data.m_nLen; i++) {
					StockInfo temp;
					for (int j = i + 1; j < m_F6Data.m_nLen; j++) {
						if (!m_ListCtrl.sortDirect_UP) {
							if (m_F6Data.m_Price[i].m_nAmplitude < m_F6Data.m_Price[j].m_nAmplitude) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						} else {
							if (m_F6Data.m_Price[i].m_nAmplitude > m_F6Data.m_Price[j].m_nAmplitude) {
								temp = m_F6Data.m_Price[j];
								m_F6Data.m_Price[j] = m_F6Data.m_Price[i];
								m_F6Data.m_Price[i] = temp;
							}
						}
					}
				}
				break;	
			} //end case		 
    	}//end if
	}
	
    /**
     * Fixed heights for HVGA screens, with 30 for the title row and 50 for the top tool bar, both
     * in pixels because LayoutParams heights are pixels.
     */
    @Override
    protected void reinitControlsSize(){
    	LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
    	ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
    	lp_lyTitle.height=30;
    	lyTitle.setLayoutParams(lp_lyTitle);
    	
		ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();
    	lp_tb.height=50;
    	tb.setLayoutParams(lp_tb);
    }
    
	/**
	 * Asks for confirmation before a transfer. OK starts the upload on the QS path or the
	 * download, depending on downUpOption, and shows the wait dialog. Cancel only sets the result
	 * to cancelled.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								if(downUpOption == UP_LOAD){
									postUp(true);
									showWaiting();
								}else if(downUpOption == DOWN_LOAD){
									postDown();
									showWaiting();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(Activity.RESULT_CANCELED);
							}
						}).show();
	}
	/**
	 * Builds and posts the upload packet. It holds the account key zero-padded to at least 16
	 * bytes, a byte 1, the ASCII text "save", the watchlist size as a short, and then the
	 * stockCodes() records. The QS path keys on the mobile number and starts at step 0, and the
	 * other path keys on AppInfo.userid and is the final step 2.
	 */
	private void postUp(boolean QSFlag) {
		byte[] bSend = new byte[0];
		if(QSFlag)
			bSend = BytesTools.appendBytes(bSend,StringTools.stringToBytes(mobile));
		else
			bSend = BytesTools.appendBytes(bSend,StringTools.stringToBytes(AppInfo.userid));
		
		// For example, an 11-byte key gets 5 zero bytes to reach 16. Keys longer than 16 bytes are
		// sent whole.
		int length = bSend.length;
		int lack = 0;
		if (length < 16)
			lack = 16 - length;
		for (int j = 0; j < lack; j++)
			bSend = BytesTools.appendByte(bSend, (byte) 0);

		byte market = 1;
		bSend = BytesTools.appendByte(bSend, market);
		bSend = BytesTools.appendBytes(bSend, StringTools.stringToBytes("save"));
		// The count comes from the whole watchlist, not just the page on screen.
		int codeNum = AppInfo.myStocks.size();
		byte[] num = BytesTools.shortToBytes((short) codeNum);
		bSend = BytesTools.appendBytes(bSend, num);
		bSend = BytesTools.appendBytes(bSend, stockCodes());

		
		if(QSFlag){//前置接口
			postUserSel(bSend, AppInfo.ADD_QSUserSelAccess);
			myStockUPLoadIndex = 0;
		}else{//需要先登陆
			postUserSel(bSend, AppInfo.ADD_UserSelAccess);
			myStockUPLoadIndex = 2;
		}			
	}
	
	
	/**
	 * Encodes the whole watchlist as one record per stock: the code bytes (zero-padded to 6 by
	 * checkStock when shorter) followed by one market byte. Codes of six or more characters are
	 * used as their full getBytes() output. Any exception makes the method return null.
	 */
	public byte[] stockCodes(){
		byte[] b = null;
		try {									
			for (int i=0;i<AppInfo.myStocks.size();i++) {
				Stock stk = AppInfo.myStocks.elementAt(i);
				byte[] temp;
				String name = stk.getStockCode();
				if(name.length() < 6)
					temp= checkStock(name);
				else
					temp = name.getBytes();
				byte market = stk.getMarketID();
				byte[] mark = new byte[] { market };
				byte t;
				// A market byte above '0' (48) is read as an ASCII digit and converted to its
				// number, so 49 becomes 1. A byte of 48 or less is used unchanged.
				if (mark[0] > '0') {//48
					if (mark[0] - '0' == 1)// 49 上海
						t = 1;
					else if (mark[0] - '0' == 2)// 50 深圳
						t = 2;
					else if (mark[0] - '0' == 6)// 54
						t = 6;
					else
						t = (byte) (mark[0] - '0');
				} else {
					t = mark[0];
				}
				temp = BytesTools.appendByte(temp, t);
				b = BytesTools.appendBytes(b, temp);
			}	
		
		} catch (Exception e) {	
			// One bad entry discards the whole list rather than sending part of it.
			b = null;
		}
		return b;
	}
	
	/**
	 * Pads a code of 2 to 5 bytes with zeros up to 6 bytes. For example, "600" becomes its 3 bytes
	 * plus 3 zeros. Other lengths come back unchanged.
	 */
	private byte[] checkStock(String astrCode) {
		byte[] a_Code = StringTools.stringToBytes(astrCode);
		switch (a_Code.length) {
			 case 2:
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				break;
			 case 3:
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				break;
			 case 4:				
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				break;
			 case 5:
				a_Code = BytesTools.appendByte(a_Code, (byte)0);
				break;
		 }
		 return a_Code;
	}
	/**
	 * Builds the download request, which has the same 16-byte key header and byte 1 as an upload,
	 * followed by the ASCII text "load". It is always sent to the QS address.
	 */
	private void postDown() {
		byte[] bSend = new byte[0];
		bSend = BytesTools.appendBytes(bSend, StringTools.stringToBytes(mobile));

		int length = bSend.length;
		int lack = 0;
		if (length < 16)
			lack = 16 - length;
		for (int j = 0; j < lack; j++)
			bSend = BytesTools.appendByte(bSend, (byte) 0);

		byte market = 1;
		bSend = BytesTools.appendByte(bSend, market);
		bSend = BytesTools.appendBytes(bSend, StringTools.stringToBytes("load"));
		postUserSel(bSend, AppInfo.ADD_QSUserSelAccess);
	}
	
	/**
	 * True from the moment a transfer is posted until it fails, is cancelled or gets its final
	 * reply. dispatch uses it to report a finished download only once.
	 */
	private boolean hasPostUpDown= false;
	
	/**
	 * Posts a packet with this activity as the receiver of the reply, routed without the WAP
	 * gateway. Any Throwable is swallowed after the flag has already been set.
	 */
	public void postUserSel(byte[] bSend,String url) {
		try {
			hasPostUpDown = true;
			NetEngineItem item=new NetEngineItem(this,url,bSend,false);
			NetEngine.getInstance().setWapGateway(false);
			NetEngine.getInstance().setNetEngineItem(item);
		} catch (Throwable e) {
			
		}
	}

	/**
	 * Called when the network request is cancelled. It only closes the wait dialog and ends the
	 * transfer.
	 */
	@Override
	public void cancel() {
		closeWait();
		this.hasPostUpDown = false;
	}

	/**
	 * Network failure. The message depends on which direction was in progress.
	 */
	@Override
	public void error() {
		closeWait();
		this.hasPostUpDown = false;
		if(downUpOption == UP_LOAD){
			this.errorReport("上传失败,请重试!");
		}else if(downUpOption == DOWN_LOAD){
			this.errorReport("下载失败,请重试!");
		}
	}

	/**
	 * Server text from the first upload reply, kept through the following steps and shown when the
	 * final reply arrives.
	 */
	String message = "";
	/**
	 * Handles transfer replies, and only while the screen is shown. Uploads go through
	 * myStockUPLoadIndex steps 0, then 1 if needed, then 2. Downloads replace the watchlist when
	 * the first byte is 1, and otherwise show the server's message.
	 */
	@Override
	public void receiveData(byte[] data) {
		if(isShow){
			int flagt = data[0];
			if(downUpOption == UP_LOAD){//上传
				Message msg = new Message();
				// Step 0: byte 1 is a length and the text starts at byte 2 as UTF-8. The next step
				// is 2 when a user ID is already known, or 1 to fetch one first. dealNextHandler
				// sends that step.
				if(myStockUPLoadIndex == 0){
					int length = data[1];	        
					try {
						message = new String(BytesTools.subBytes(data, 2, length),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if(AppInfo.userid != null && AppInfo.userid.length()>0){
						myStockUPLoadIndex = 2;
					}else{//取用户信息
						myStockUPLoadIndex = 1;					
					}
					dealNextHandler.sendMessage(msg);
				}else if(myStockUPLoadIndex ==1){//取用户信息再登陆
					parserStructDOM(data);
					myStockUPLoadIndex = 2;
					dealNextHandler.sendMessage(msg);
				}else{
					closeWait();
					errorReport(message);
					hasPostUpDown = false;
				}			
			}else if(downUpOption == DOWN_LOAD){//下载
				if (flagt == 1) {
					// A reply starting with 1 holds a record count read from bytes 1 and 2,
					// followed by 7-byte records from byte 3.
					short length = BytesTools.bytesToShort(BytesTools.subBytes(data, 1, 2));
					byte[] bData = BytesTools.subBytes(data, 3, data.length - 3);
					// The local watchlist is cleared before any record is read, so the download
					// replaces it rather than merging into it.
					AppInfo.deleteAllMyStocks();
					for (int i = 0; i < length; i++) {
						// Each record is a 6-byte code and 1 market byte. After each record the
						// buffer is cut by 7, so with 2 records the second starts at what was byte
						// 7.
						byte[] temp = BytesTools.subBytes(bData, 0, 7);
						bData = BytesTools.subBytes(bData, 7, bData.length - 7);
						String code = Util.StringBytesToString(temp, 0, 6);
						byte market = temp[6];
						Stock stk = new Stock();
						stk.setMarketID(market);
						stk.setStockCode(code);											
						// The lookup database is opened on first use, or again after it was
						// closed, from the app's fixed database file.
						if(dataBase==null || !dataBase.isOpen())
						dataBase=SQLiteDatabase.openOrCreateDatabase("/data/data/solnevio.viewActivity/qdic.db",null);
						 // Codes are matched as a prefix of either the code or the pinyin column,
						 // ordered by stockType, up to 50 rows.
						 String sql="SELECT * FROM dicTab WHERE stockCode like ? OR StockPY like ? order by stockType limit 0,50";
						 Cursor oCursor1 = dataBase.rawQuery(sql, new String[]{code+"%", code+"%"});
						 String stkName = "--";
						 oCursor1.moveToFirst();	
							while(!oCursor1.isAfterLast()){
								int nameID = oCursor1.getColumnIndex("stockName");
								// The loop keeps the name from the last matching row, and "--"
								// stays when nothing matches. A column index of 0 would also be
								// skipped by this check.
								if(nameID > 0) stkName = oCursor1.getString(nameID);
								oCursor1.moveToNext();
							}
						 stk.setStockName(stkName);
						AppInfo.addMyStocks(stk);						
					}
					// Quotes for the new watchlist are requested under a fresh order ID, and
					// dispatch reports the success when they arrive. An empty download reports
					// success right away.
					getStocks();
					if(stocks != null){						
						currenOrderID = QuoteDataEng.getInstance().getOrderID();
						QuoteDataEng.getInstance().addOptionPrice(stocks, defaultFields, this,  currenOrderID,false);
					}else{
						closeWait();
						hasPostUpDown = false;
						this.errorReport("已成功下载!您本地的自选股已更新!");
					}
					return;
	      
	        }else{
	        	// Failure reply: byte 1 is the text length and the text starts at byte 2 as UTF-8.
	        	// It is read into a local variable, so the saved upload text is not touched.
	        	closeWait();
	        	int length = data[1];	        
				String  message = "";
				try {
					message = new String(BytesTools.subBytes(data, 2, length),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				this.errorReport(message);
	        	hasPostUpDown = false;
	        }
			}
		}
	}

	/**
	 * Request timeout. While the screen is shown it closes the wait dialog and reports by
	 * direction.
	 */
	@Override
	public void timeOut() {
		if(isShow){
			closeWait();
			if(downUpOption == UP_LOAD){
				this.errorReport("上传失败,请重试!");
			}else if(downUpOption == DOWN_LOAD){
				this.errorReport("下载失败,请重试!");
			}
		}
	}
	
	/**
	 * Re-measures the window width for the top tool bar. If data is held, it rebuilds the header
	 * and refills the list from the top-left corner.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
        // The new width must reach the tool bar before it repaints, or its items keep the old
        // layout.
        activityWid = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        tb.initPaintX(activityWid);
        tb.repaint();
        if(f6Data != null){
    	    // The list is cleared first so initStockListTitile rebuilds the header, because it
    	    // only does that on an empty list.
    	    m_ListCtrl.delListCtrl();
    	    initStockListTitile();
    	    if(m_ListCtrl!=null)
    		    m_ListCtrl.setXY(0, 0);  
    	    fillData(m_ListCtrl, f6Data);
        }
    } 
	/**上传自选股的后续步骤*/
	private Handler dealNextHandler = new Handler(){
		
		// Sends the next upload step queued by receiveData, but only while the screen is shown.
		// Step 1 posts the device info string to the auto-registration address, and step 2 resends
		// the upload under AppInfo.userid.
		@Override
		public void handleMessage(Message msg){
			if(isShow){
				if(myStockUPLoadIndex == 1){//先取用户信息
					postUserSel(getLocalInfo().getBytes(), AppInfo.ADD_AutoReg);
				}else if(myStockUPLoadIndex == 2){//再次上传
					postUp(false);
				}
			}
		}
	};
	/**显示提示信息*/
	private Handler showErrorHandler = new Handler(){
		  @Override
		  public void handleMessage(Message msg){	
			  // msg.obj must not be null. errorReport always passes a string.
			  String info =msg.obj.toString(); 
			  // "goto::error::" is 13 characters long, and what follows it is shown as an alert.
			  if(info.startsWith("goto::error::")){
					showAlertDialog(info.substring(13));
				}else if(info.startsWith("goto::html::") || info.startsWith("goto::page::")){
					 if(isShow){
						L2noticeFlag=true;
						Intent intent1 = new Intent();					
						Bundle mBundle1 = new Bundle();					
						mBundle1.putString("title", "L2提示");
						mBundle1.putString("url", info);
						intent1.putExtras(mBundle1);
						intent1.setClass(StocksListActivity.this, GTLoginAuthActivity.class);
						startActivity(intent1);
					} 
				}else{
					showAlertDialog(info);
				}
		  }
		};
		
		/**更新底部工具条位置*/
		private Handler updataBottomHandler = new Handler(){
			// Makes the bottom tool bar measure and draw again after fillData has changed the
			// list.
			@Override
			public void handleMessage(Message msg){
				if(toolbarGrid!=null) {
					toolbarGrid.requestLayout();
					toolbarGrid.postInvalidate();
				}
			}
		};
		
		/**默认的股票字段暂不可配置*/
		short[] defaultFields={0, 4, 5, 6, 7, 8, 9, 10, 13, 40, 41, 37, 33, 34, 35, 38, 41, 11};
}
