/*
 * Runs one margin-trading order screen in one of four modes, chosen by the "buysellIndex" intent
 * extra (0 to 3); each mode sets the title, the request type codes and which extra rows are shown.
 * Typing a six-character stock code calls requestQuote, and receiveData passes the reply to
 * updateControlHandler. That handler rebuilds the tradeInfo map and fills the price, the quantity
 * and the quote rows. Confirm checks the input and shows a summary dialog, and accepting it calls
 * requestOrderData. The order reply clears the form and posts a notice through alertNoticeHandler.
 * The network callbacks hand every UI change to Handlers. quoteRequestFlag records whether the
 * last request was a quote or an order, and that decides which reply closes the wait dialog.
 */
package meldalix.tradeActivity.margin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.DisplayUtil;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.tradeActivity.TradeGTActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.BytesTools;
import util.StringTools;

public class MarginBuySellActivity extends TradeGTActivity implements OnClickListener, TradeOperCallBackListener, AppOper{
	/**
	 * Set in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static MarginBuySellActivity instance = null;
	
	/**
	 * Mode values compared against buysellIndex; modes 0 and 1 are also tested as bare literals
	 * further down.
	 */
	private final int MARGIN_FUND_TO_BUY = 0;
	private final int MARGIN_STOCK_TO_SELL = 1;
	private final int MARGIN_BUY_STOCK_TO_STOCK = 2;
	private final int MARGIN_SELL_STOCK_TO_FUND = 3;
	
	/**
	 * Parallel to shTrade: the trust-type spinner position i selects ID i. szTradeID/szTrade and
	 * stTradeID/stTrade pair up the same way.
	 */
	private final String[] shTradeID = {"0", "4", "7"};
	private final String[] shTrade = {"限价委托","五档即时成交剩余撤销","五档即时成交剩余转限"};
	
	private final String[] szTradeID = {"0", "1", "2", "3", "4", "5"};
	private final String[] szTrade = {"限价委托","对手方最优价格委托","本方最优价格委托","即时成交剩余撤销委托","五档即时成交剩余撤销","全额成交或撤销委托"};

	private final String[] stTrade = {"限价委托"};
	private final String[] stTradeID = {"0"};
	/**
	 * True after requestQuote and false after requestOrderData. receiveData uses it so that only
	 * replies to the most recent kind of request close the wait dialog.
	 */
	private boolean quoteRequestFlag = false;
	private int buysellIndex = 0;
	/**
	 * The last quote table: row 0 holds field names and later rows hold values in the same column
	 * order.
	 */
	private String [][] quoteInfo = null;
	/**
	 * Cleared in onPause so that showWait does nothing while the screen is not in the foreground.
	 */
	private boolean isShow = true;
	
	/**
	 * Parallel to menu_toolbar_image_array; the toolbar click handler uses these same positions 0
	 * to 4.
	 */
	String [] menu_toolbar_name_array = {"主页", "自选", "资讯", "交易", "更多"};
	int [] menu_toolbar_image_array = {R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more};
	
	private LinearLayout mViewLayout;
	Spinner marketType;
	Spinner trustType;
	private GridView toolbarGrid;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private GridView mGridView;
	/**
	 * Account column names, in the same order as the entries of the marketType spinner, so a
	 * spinner position indexes this vector directly.
	 */
	private Vector<String> marketName = new Vector<String>();
	
	private TextView nameTV;
	private EditText codeET;
	private EditText trustPriceET;
	private EditText trustCountET; 
	private TextView buyCountTV;
	private TextView buySellCountTitleTV;
	private Button allCountBtn;
	/**
	 * Available quantity from the last quote; allCountBtn copies it into the count field.
	 */
	private String allCount = "";
	
	private String userName;
	private String password;
	
	/**
	 * The ID array that matches the entries now shown in trustType; it stays null until a market
	 * has been selected.
	 */
	private String[] current_TrustID = null;
	/**
	 * Quote fields by name, built from quoteInfo by updateControlHandler; infoKeys keeps the
	 * header order so that value columns can be matched back to their names.
	 */
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(225);
	private Vector<String> infoKeys = new Vector<String>();
	
	/**
	 * Repayment-mode labels for modes 2 and 3. Position 1 is the specified-contract mode, which
	 * reveals the order-ID row and makes confirm require an order ID.
	 */
	private String[] m_strTypes = new String[] {"系统自动顺序还券", "指定合约还券"};
	private String[] m_strTypes2 = new String[] {"系统自动顺序还款", "指定合约还款"};
	
	/**
	 * Position 0 is the first entry of every trust-type list (the limit order), so only that entry
	 * leaves the price editable. Every other type locks the field through an input filter.
	 */
	private OnItemSelectedListener myTrustTypeListener = new OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){	
			if(position != 0){
				setTrustPriceEnable(false);
			}else{
				setTrustPriceEnable(true);
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Chooses the trust-type list from the first two characters of the selected account name. For
	 * example, a name beginning "沪A" gets shTrade with IDs {0,4,7}, one beginning "深A" gets
	 * szTrade, and anything else gets the single limit-order entry.
	 */
	private OnItemSelectedListener myListener = new OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){		
			// The spinner entries are built in step with marketName, but the bounds check keeps a
			// stray position from throwing.
			if(position < 0 || position >= marketName.size()){
				return;
			}
			String[] ss = null;
			String market = marketName.elementAt(position);
			if(market == null || market.equals("")){
			}else{
				if(market.substring(0, 2).equals("沪A")){
					ss = shTrade;
					current_TrustID = shTradeID;
				}else if(market.substring(0, 2).equals("深A")){
					ss = szTrade;
					current_TrustID = szTradeID;
				}else{
					ss = stTrade;
					current_TrustID = stTradeID;
				}
			}
			// The new adapter starts at its first entry, so each market change returns the trust
			// type to the limit order.
			initTrustType(ss);
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};

	/**
	 * Repayment-mode spinner. It only gets entries in modes 2 and 3; with an empty adapter
	 * getSelectedItemId never returns 1, so the order-ID checks do not apply in modes 0 and 1.
	 */
	private Spinner m_Type;
	/**
	 * Applies the medium text size to every label, field and button each time the screen returns
	 * to the foreground. Every id used here must exist in margin_buysell_layout.
	 */
	protected void onResume() {
		super.onResume();
    	titleView.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.weituo_num)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.weituo_price)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.weituo_type)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.stock_margin_name)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.market_code)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.market_type_margin)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.idear_num)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.typeLayoutName)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	
    	((EditText)findViewById(R.id.codeEditText)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((Button)findViewById(R.id.selectButton)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.nameTextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((EditText)findViewById(R.id.trustPriceEditText)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.countTitleTextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.buyCountTextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((Button)findViewById(R.id.allCount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((EditText)findViewById(R.id.trustCountEditText)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	
    	((TextView)findViewById(R.id.curTextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.riseTextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.riseStopTextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.fallStopTextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	
    	((Button)findViewById(R.id.confirm)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((Button)findViewById(R.id.cancle)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.needNumLayoutName)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	
    	((TextView)findViewById(R.id.sellPrice1TextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.buyPrice1TextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	
    	((TextView)findViewById(R.id.sellPrice2TextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.buyPrice2TextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	
    	((TextView)findViewById(R.id.sellPrice3TextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	((TextView)findViewById(R.id.buyPrice3TextView)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	
    	// These three fields are assigned in onCreate, which always runs before onResume.
    	m_orderIDTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	m_selectOrderButton.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
    	m_needNumTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        instance = this;
        // Every request from this screen goes through the shared margin trade operator. cancelNet
        // is called on it before each new request, so only one request is pending at a time.
        m_TradeOper = AppInfo.tradeMarginTradeOper;
        m_TradeOper.setConext(this);
        isShow = true;
        setContentView(R.layout.margin_buysell_layout);
        // The message is queued and handled after onCreate returns, once the views below have been
        // looked up.
        if(AppInfo.SCREEN_TYPE.equals("HVGA")){
        	Message ms = new Message();
   		 	reinitControlHandler.sendMessage(ms);
        }
        m_orderIDTextView = (TextView) findViewById(R.id.orderIDTextView);
        m_selectOrderButton = (Button) findViewById(R.id.selectOrderButton);
        // Only modes 2 and 3 start the order query. The other modes ignore the click; the button
        // is hidden in them anyway until the repayment mode changes.
        m_selectOrderButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle a_bundle = new Bundle();
				// 19 / 20: order selection query types, also used as request codes
				if (buysellIndex == MARGIN_BUY_STOCK_TO_STOCK){
					a_bundle.putInt("queryType", 19);
					a_bundle.putString("userName", userName);
					a_bundle.putString("password", password);
					
					intent.putExtras(a_bundle);
					intent.setClass(MarginBuySellActivity.this, MarginQueryResultActivity.class);
					startActivityForResult(intent, 19);
				}
				else if (buysellIndex == MARGIN_SELL_STOCK_TO_FUND){
					a_bundle.putInt("queryType", 20);
					a_bundle.putString("userName", userName);
					a_bundle.putString("password", password);
					
					intent.putExtras(a_bundle);
					intent.setClass(MarginBuySellActivity.this, MarginQueryResultActivity.class);
					startActivityForResult(intent, 20);
				}
				
			}
        	
        });
        
        m_needNumTextView = (TextView) findViewById(R.id.needNumTextView);
        
        mViewLayout=(LinearLayout)findViewById(R.id.TradeBuySell);
        
        // Optional stock code passed in by the caller. It is written into codeET at the end of
        // onCreate, which runs the text watcher.
        String a_strStockCode = "";
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
        	// getInt returns 0 when the extra is missing, so the screen then opens in mode 0.
        	buysellIndex = bundle.getInt("buysellIndex");
        	userName = bundle.getString("userName");
        	password = bundle.getString("password");
        	
        	if (bundle.containsKey("stockCode")){
        		a_strStockCode = bundle.getString("stockCode");
        	}
        	else{
        		a_strStockCode = "";
        	}
        }
        Button btnConfirm = (Button) findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(this);			
        Button btnCancle = (Button) findViewById(R.id.cancle);
        btnCancle.setOnClickListener(this);
        
        nameTV = (TextView)findViewById(R.id.nameTextView);	
        trustPriceET = (EditText)findViewById(R.id.trustPriceEditText);		
        trustCountET = (EditText)findViewById(R.id.trustCountEditText);
        buyCountTV = (TextView)findViewById(R.id.buyCountTextView);	
        codeET = (EditText)findViewById(R.id.codeEditText);
        // The six-character limit matches the watcher, which sends a quote request once the code
        // reaches exactly six characters.
        codeET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});         
        codeET.addTextChangedListener(watcher);
        buySellCountTitleTV = (TextView)findViewById(R.id.countTitleTextView);	
        
        nameTV.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
    	trustPriceET.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
    	trustCountET.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
    	buyCountTV.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
    	codeET.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
    	buySellCountTitleTV.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));   	
        
    	allCountBtn = (Button)findViewById(R.id.allCount);
    	// Fills the count field with the last available quantity, after it passes through
    	// BytesTools.StringToInt.
    	allCountBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				trustCountET.setText(BytesTools.StringToInt(allCount));
				trustCountET.postInvalidate();
			}
    	});
    	
    	m_buttonSelectStock = (Button) findViewById(R.id.selectButton);
    	// Opens the query screen with queryType and request code both equal to buysellIndex. A
    	// returned stock code arrives in the default branch of onActivityResult.
    	m_buttonSelectStock.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle a_bundle = new Bundle();
				a_bundle.putInt("queryType", buysellIndex);
				a_bundle.putString("userName", userName);
				a_bundle.putString("password", password);
				
				intent.putExtras(a_bundle);
				intent.setClass(MarginBuySellActivity.this, MarginQueryResultActivity.class);
				startActivityForResult(intent, buysellIndex);
			}
    		
    	});
    	
        // setTrustPriceEnable replaces the whole filter array of the price field, so the
        // nine-character limit on price holds only until that method is first called.
        trustPriceET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        trustCountET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)}); 
    	trustType = (Spinner) findViewById(R.id.spinnerTrustType);
        marketType = (Spinner) findViewById(R.id.spinnerMarketType);
        marketType.setOnItemSelectedListener(myListener);
        trustType.setOnItemSelectedListener(myTrustTypeListener);
        // Turns row 0 (column names) and row 1 (values) of userInfo into "name:value" spinner
        // entries, skipping column 0 and the listed non-account columns. For example, a column
        // "沪A…" with value V gives the entry "沪A…:V", and getMarketID later returns V.
        ArrayList<String> accInfo = new ArrayList<String>();
        if(userInfo != null){
        	marketName.removeAllElements();
        	try{
        		String []temp = userInfo[0];
        		for(int j = 0; j < temp.length; j++){
    				if(j > 0){
    					String key = temp[j];
    					// only the shareholder account columns become market entries
    					if((key == null || !key.trim().equals("牛卡号") && !key.trim().equals("资金账号") && !key.trim().equals("股东身份证")
    							&& !key.trim().equals("股东名称") && !key.trim().equals("信用资金账号") && !key.trim().equals("弹出公告") && !key.trim().equals("功能入口")
    							&& !key.trim().equals("客户号") && !key.trim().equals("营业部内码") && !key.trim().equals("普通深A")
    							&& !key.trim().equals("普通深B") && !key.trim().equals("普通沪A") && !key.trim().equals("普通沪B"))
    							&& !key.trim().equals("风险提示") && key != null){
    						accInfo.add(key + ":" + userInfo[1][j]);
    						marketName.add(key);
    					}
    				}
    			} 
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        String [] accounts = new String[accInfo.size()];
		for (int i = 0; i < accInfo.size(); i++) {
			accounts[i] = accInfo.get(i);
		}
		LoginSpinnerData m_markettype = new LoginSpinnerData(this,
				accounts);
		marketType.setAdapter(m_markettype);
        
		// Stays empty in modes 0 and 1, which leaves m_Type with no entries.
		ArrayList<String> mInfo = new ArrayList<String>();
		if (buysellIndex == MARGIN_BUY_STOCK_TO_STOCK){
			mInfo.add(m_strTypes[0]);
			mInfo.add(m_strTypes[1]);
		}
		else if (buysellIndex == MARGIN_SELL_STOCK_TO_FUND){
			mInfo.add(m_strTypes2[0]);
			mInfo.add(m_strTypes2[1]);
		}
		
		m_Type = (Spinner)findViewById(R.id.spinnerType);
		String [] strs = new String[mInfo.size()];
		for (int i = 0; i < mInfo.size(); i++) {
			strs[i] = mInfo.get(i);
		}
		LoginSpinnerData m_typeDataAdapter = new LoginSpinnerData(this, strs);
		m_Type.setAdapter(m_typeDataAdapter);
		// Position 0 (automatic order) hides the order-ID and amount rows; in mode 3 it also asks
		// the server for the amount to repay. Position 1 clears m_strOrderID, so confirm is
		// refused until an order is picked through m_selectOrderButton.
		m_Type.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){	
				if (position == 0){
					if (buysellIndex == MARGIN_SELL_STOCK_TO_FUND){
						askMarginPayment();
						
					}
					
					m_orderIDTextView.setText("");
					m_orderIDTextView.setVisibility(View.INVISIBLE);
					m_selectOrderButton.setVisibility(View.INVISIBLE);
					m_needNumTextView.setText("");
					m_needNumTextView.setVisibility(View.INVISIBLE);
				}
				else{
					m_strOrderID = "";
					m_orderIDTextView.setText("");
					m_orderIDTextView.setVisibility(View.VISIBLE);
					m_selectOrderButton.setVisibility(View.VISIBLE);
					m_needNumTextView.setText("");
					m_needNumTextView.setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Both values are null on a fresh start and are set later by onActivityResult or
		// updateSellNumHandler.
		m_orderIDTextView.setText(m_strOrderID);
		m_needNumTextView.setText(m_strNeedNum);
		
		backLogo = (ImageView)findViewById(R.id.backLogo);
   	    backLogo.setOnTouchListener(this);
   	    queryLogo = (ImageView)findViewById(R.id.queryLogo);
   	    queryLogo.setOnTouchListener(this);
   	    titleView = (TextView)findViewById(R.id.TitleText);
   	    // Modes 2 and 3 also make the repayment-type, order and amount rows visible and relabel
   	    // them for securities or for cash.
   	    if(buysellIndex == 0){
   	    	titleView.setText("融资买入");
   	    	buySellCountTitleTV.setText("可买数量:");
   	    }else if(buysellIndex == 1){
   	    	titleView.setText("融券卖出");
   	    	buySellCountTitleTV.setText("可卖数量:");
   	    }else if (buysellIndex == MARGIN_BUY_STOCK_TO_STOCK){
   	    	titleView.setText("买券还券");
   	    	buySellCountTitleTV.setText("可买数量:");
   	    	
			((LinearLayout)findViewById(R.id.typeLayout)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.typeLayoutName)).setText("还券方式:");
			
			((LinearLayout)findViewById(R.id.orderLayout)).setVisibility(View.VISIBLE);
			
			((LinearLayout)findViewById(R.id.needNumLayout)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.needNumLayoutName)).setText("未还数量:");
   	    }
   	    else if (buysellIndex == MARGIN_SELL_STOCK_TO_FUND){
   	    	titleView.setText("卖券还款");
   	    	buySellCountTitleTV.setText("可卖数量:");
   	    	
   	    	((LinearLayout)findViewById(R.id.typeLayout)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.typeLayoutName)).setText("还款方式:");
			
			((LinearLayout)findViewById(R.id.orderLayout)).setVisibility(View.VISIBLE);
			
			((LinearLayout)findViewById(R.id.needNumLayout)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.needNumLayoutName)).setText("需还款额:");
   	    }
   	    
   	    // Must run before the toolbar is used, because toolbar position 4 shows the popup built
   	    // here.
   	    initPopupMenu();
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		// Positions 0 to 3 open HomeViewActivity and finish this screen; positions 1 to 3 also
		// call OnAction on HomeViewActivity.HomeInstance with a tab value. Position 4 shows or
		// hides the "more" popup, raised by the toolbar's height above the bottom edge.
		toolbarGrid.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				}else if(position == 1){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				}else if(position == 2){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				}else if(position == 3){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				}else if(position == 4){
					if(popup != null){
						if (popup.isShowing()) {
							popup.dismiss();
			            } else {
			            	int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.scrollView),Gravity.BOTTOM, 0, pos);
			            }
						return;
					}
				}
			}
		});
		// Setting the code runs the watcher, so a six-character code passed in starts a quote
		// request straight away.
		if(!a_strStockCode.equals("")){
			codeET.setText(a_strStockCode);
		}
		
		// On large layouts the title bar height is 6% of the activity width in landscape or of its
		// height in portrait. For example, a portrait activityHei of 800 gives a height of 48.
		if(HomeViewActivity.HomeInstance != null)
		{
			if(HomeViewActivity.HomeInstance.mIsLarge)
			{
				LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
				int height = 0;				
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					height = activityWid*6/100;
				}
				else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					height = activityHei*6/100;
				}
				lyTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
			}
		}
		
		// If the shared trade-lock flag is set, GoToSuoScreen is called as soon as the screen is
		// built.
		if(AppInfo.mTradeIsLocked)
		{
			GoToSuoScreen();
		}
    }
	
	/**
	 * The switch uses the result code, not the request code. Result codes 19 and 20 carry the
	 * picked contract's order ID and amount; any other result that has data is treated as a chosen
	 * stock code. A null Intent, as on a plain back press, changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null){
			switch(resultCode){
			case 19:
			case 20:
				m_strOrderID = data.getStringExtra("orderID");
				m_strNeedNum = data.getStringExtra("needNum");
				
				m_orderIDTextView.setText(m_strOrderID);
				m_needNumTextView.setText(m_strNeedNum);
				break;
			default:
				String a_strStockCode = data.getStringExtra("stockCode");
                codeET.setText(a_strStockCode); 
			}
		}
		
	} 

	/**
	 * Input filters also apply to setText, so callers must enable the field before writing a price
	 * into it. The locking filter returns "" for inserted text. For a deletion (empty source) it
	 * returns the removed span, dest.subSequence(dstart, dend), which puts the text back, so the
	 * content cannot change either way.
	 */
	private void setTrustPriceEnable(boolean editable){
		if(editable){
			trustPriceET.setFilters(new InputFilter[]{new InputFilter(){
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}}
			});	
		}else{
			trustPriceET.setFilters(new InputFilter[]{new InputFilter(){
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";
				}}
			});	
		}
	}
	
	
	private void initTrustType(String[] ss){
		LoginSpinnerData allKAdp = new LoginSpinnerData(this, ss);
        trustType.setAdapter(allKAdp);
	}
	
	/**
	 * Sends the order. It shows the wait dialog, marks the pending request as an order, and drops
	 * any request still running. It then maps the mode to a type code: mode 0 to "10", mode 1 to
	 * "21", mode 2 to "22" and mode 3 to "11". A contract number is sent only when repayment
	 * position 1 is selected.
	 */
	private void requestOrderData(){
		showWaiting();
		quoteRequestFlag = false;
		m_TradeOper.cancelNet();
		String type;
		try {
			String tradeTypeID = "0";
			if(current_TrustID != null){
				// current_TrustID runs parallel to the trustType entries, so the spinner position
				// picks the matching ID. Without a selected market the ID stays "0".
				tradeTypeID = current_TrustID[trustType.getSelectedItemPosition()];
			}
			
			type = "0";		
			String sContractNo = "";
			if (buysellIndex == 0){
				type = "10";
			}
			else if (buysellIndex == 1){
				type = "21";
			}
			else if (buysellIndex == MARGIN_BUY_STOCK_TO_STOCK){
				type = "22";
				// ArrayAdapter item IDs equal positions, so 1 here means the specified-contract
				// entry.
				if (m_Type.getSelectedItemId() == 1){
					sContractNo = m_strOrderID;
				}
			}
			else if (buysellIndex == MARGIN_SELL_STOCK_TO_FUND){
				type = "11";
				if (m_Type.getSelectedItemId() == 1){
					sContractNo = m_strOrderID;
				}
			}
			m_TradeOper.AskMarginOrder(getMarketTypeID(),
					getMarketID(),
					password,
					codeET.getText().toString(),
					type,
					trustCountET.getText().toString(),
					trustPriceET.getText().toString(),
					tradeTypeID,
					sContractNo,
					"",
					this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the account value after the first ':' of the selected spinner entry, for example
	 * "沪A…:V" gives "V". Without a colon, indexOf returns -1 and the whole text is returned; an
	 * entry of one character or less gives "".
	 */
	private String getMarketID(){
		
		String temp = marketType.getSelectedItem().toString();
		String s = "";
		if(temp != null && temp.trim().length() > 1){
			int i = temp.indexOf(":");
			s = temp.substring(i + 1);
		}
		return s;
	}
	/**
	 * The market code comes from the quote, so it reads 0 until a quote has been loaded. A
	 * non-numeric value throws NumberFormatException, which requestOrderData catches.
	 */
	private int getMarketTypeID(){
		String id = tradeInfo.get("市场代码");
		if(id != null && id.trim().length() > 0){
			return Integer.parseInt(id);
		}else{
			return 0;
		}
	}
	
	/**
	 * Builds the "more" popup: a four-column icon grid inside a ViewFlipper, shown by toolbar
	 * position 4. Items 0 to 3 open HomeViewActivity, call OnAction with the values 4, 5, 6 and 3,
	 * then close the popup and this screen.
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
		
		String [] menu2 = {"基金超市", "客户服务", "服务中心", "综合选股"};
		int [] menu_logo_image_array = {R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin, R.drawable.my_space, R.drawable.zonghexuangu};
		
		mGridView.setAdapter(getMenuAdapter(menu2, menu_logo_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				if(arg2==0){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if(arg2==1){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if(arg2==2){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if(arg2==3){
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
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
		

		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();

	}
	private PopupWindow popup;
	
	/**
	 * The operator can call back off the UI thread, so the work is handed to showWait through a
	 * Message.
	 */
	public void dispatch(int OrderID, Object arg){
		Message msg = new Message();
		showWait.sendMessage(msg);
	}
	
	/**
	 * Runs on the thread that created the activity and does nothing after onPause.
	 */
	private Handler showWait = new Handler(){
		public void handleMessage(Message msg){
			if(isShow){
				fillData();
				closeWait();
			}
		}
	};
	
	private void fillData(){
		
	}

	/**
	 * Sends the error text through alertNoticeHandler so that the dialog is shown on the UI
	 * thread.
	 */
	public void errorReport(String info){
		Message ms = new Message();
   		 ms.obj = info;
   		alertNoticeHandler.sendMessage(ms);
		return;
	}
	/**
	 * Makes showWait skip fillData and closeWait while the screen is paused.
	 */
	protected void onPause() {
		super.onPause();
		isShow = false;
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	 public void OnAction(BaseControl self,int action,Object attachment){
			
	}
	/**
	 * Shows a cancelable progress dialog and keeps it in the inherited dialog field.
	 */
	public void showWaiting(){
		dialog = ProgressDialog.show(this, "", "正在请求数据...",true,true);
	}
	
	private Button m_buttonSelectStock;
	/**
	 * Confirm checks, in order: an order ID when repayment position 1 is selected, a stock code in
	 * tradeInfo, and a non-empty count. Only then does it show the summary dialog, which sends the
	 * order. Cancel drops the pending request and resets the form.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.confirm){
			if(m_Type.getSelectedItemId() == 1){
				if (m_strOrderID == null || m_strOrderID.equals("")){
					Message ms = new Message();
			   		ms.obj = "请先指定合约号";
			   		alertNoticeHandler.sendMessage(ms);
			   		return;
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append("股东代码： " + marketType.getSelectedItem().toString() + "\n");
			sb.append("买卖方向： " + titleView.getText() + "\n");
			// The code is read from the quote map, not from the edit field, so confirm is refused
			// until a quote reply has filled tradeInfo.
			String sID = tradeInfo.get("股票代码");
			if(sID == null || sID.trim().length() < 1){
				showAlertDialog("请输入正确的证券代码");
				return;
			}
			
			String price = trustPriceET.getText().toString();
			String size = trustCountET.getText().toString();
			String type = trustType.getSelectedItem().toString();
			
			if(size == null || size.trim().length() < 1){
				showAlertDialog("请输入正确的交易数量");
				return;
			}
			
			String sName = tradeInfo.get("股票名称");
			if(sName == null){
				sName = "";
			}
			sb.append("证券代码： " + sID + "\n");
			sb.append("证券名称： " + sName + "\n");
			if(current_TrustID != null){
				int pos = trustType.getSelectedItemPosition();
				// The price line is included only for trust ID "0", the limit type; the other
				// types lock the price field.
				if("0".equals(current_TrustID[pos])){
					sb.append("委托价格： " + price + "\n");
				}
			}
			sb.append("委托数量： " + size + "\n");
			sb.append("委托类型： " + type + "\n");
			showConfirmDialog("请确认您的操作", sb.toString());
		}
		if(v.getId() == R.id.cancle){
			m_TradeOper.cancelNet();
			clean();
		}
	}
	
	public void cancel(){
		
	}
	/**
	 * Sorts replies by the operator's current request type. When the data table is null, the
	 * message text is split on NUL characters into a one-row table, so later checks of info always
	 * see a non-null array. Every UI change is posted to a Handler.
	 */
	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase){
		try {
			int index = m_TradeOper.getCurTradeOperType();
			if(tradeResultBodyPackBase != null){
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;
				String [][]info = tradeResultBodyPackBase.m_sData;
				if(info == null){
					info = new String[1][];
					info[0] = StringTools.split(msgCode, "\0");
				}
				
				// quote replies
				if(index == 4108
						|| index == 4109
						){
					// Only a quote that is still the latest request closes the dialog. An order
					// reply does the reverse, so the dialog belongs to whichever request was sent
					// last.
					if(quoteRequestFlag){
						closeWait();
					}
					if(headCode.equals("0000") || headCode.equals("0000")){
						if(info != null){
							quoteInfo = info;
							Message ms = new Message();
					   		 updateControlHandler.sendMessage(ms);
						}
					}else{
						// A failed quote also drops whatever network request is still pending
						// before the notice is shown.
						m_TradeOper.cancelNet();
						Message ms = new Message();
				   		 ms.obj = msgCode;
				   		 alertNoticeHandler.sendMessage(ms);
					}
				}else if(index == 4110){
					if(!quoteRequestFlag){
						closeWait();
					}
					if(headCode.equals("0000") || headCode.equals("0000")){
						clean();
						Message ms = new Message();
						String message;
						// Uses the first cell of the reply when one exists; otherwise it shows a
						// fixed notice telling the user to check the order result.
						if(info != null && info[0] != null && info[0][0] != null){
							message = info[0][0];
						}else{
							message = "郑重提示：委托已提交，请注意查询委托结果，避免重复操作。";
						}
				   		 ms.obj = message;
				   		 alertNoticeHandler.sendMessage(ms);
					}else{
						Message ms = new Message();
				   		 ms.obj = msgCode;
				   		 alertNoticeHandler.sendMessage(ms);
					}					
				}else if(index == 4146){
					if(!quoteRequestFlag){
						closeWait();
					}
					if(headCode.equals("0000") || headCode.equals("0000")){
						clean();
						clean();
						Message ms = new Message();
						String message;
						if(info != null && info.length > 1 && (info== null || (info != null && info[0][0] != null))){
							// Joins the first cell of the first two rows, for example rows {"a"}
							// and {"b"} give "a: b".
							message = info[0][0] + ": " + info[1][0];
						}else{
							message = "郑重提示：委托已提交，请注意查询委托结果，避免重复操作。";
						}
				   		ms.obj = message;
				   		alertNoticeHandler.sendMessage(ms);
					}else{
						Message ms = new Message();
				   		ms.obj = msgCode;
				   		alertNoticeHandler.sendMessage(ms);
					}						
				}
				// amount still to be repaid
				else if (index == 4153){
					closeWait();
					if(headCode.equals("0000") || headCode.equals("0000")){
						Message ms = new Message();
							// Stores the table before posting, because updateSellNumHandler reads
							// it from this field.
							m_strTableInfoArray = info;
							updateSellNumHandler.sendMessage(ms);
					}else{
						Message ms = new Message();
				   		 ms.obj = msgCode;
				   		 alertNoticeHandler.sendMessage(ms);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fixed pixel sizes for HVGA screens: a 30px title bar and 50x20 back and query logos with
	 * 10px outer and 5px top margins.
	 */
	protected void reinitControlsSize()
	{
		LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
		LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(50, 20);
		lp_left.setMargins(10, 5, 0, 0);
		backLogo.setLayoutParams(lp_left);
		LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(50, 20);
		lp_right.setMargins(0, 5, 10, 0);
		queryLogo.setLayoutParams(lp_right);
	}
	/**
	 * Scans the header row for the stock-name column and posts its value to updateControlHandler.
	 * That handler only treats "clean" specially and otherwise redraws from quoteInfo.
	 */
	public void setBuySellInfo(String[][] info,boolean fristRefresh){
		if(info != null){
			for(int j = 0; j < info[0].length; j++){
				String str = info[0][j];
				if("股票名称".equals(str)){
					Message ms = new Message();
			   		ms.obj = info[1][j];
			   		updateControlHandler.sendMessage(ms);
				}
			}
		}
	}
	
	/**
	 * Asks for the amount still to be repaid in mode 3; the reply is handled in receiveData.
	 */
	private void askMarginPayment(){
		showWaiting();
		m_TradeOper.AskMarginPayment(userName,
				password,
				"",
				this);
	}
	
	/**
	 * Sets the activity result before acting: RESULT_OK then sends the order, and RESULT_CANCELED
	 * just closes the dialog.
	 */
	public void showConfirmDialog(String title, String content){
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				setResult(RESULT_OK);
				requestOrderData();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				setResult(RESULT_CANCELED);
				return;
			}
		}).show();
	}
	
	/**
	 * Clears quoteInfo before posting, so the handler resets the widgets and skips rebuilding the
	 * map from the old quote.
	 */
	private void clean(){
		quoteInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}
	
	/**
	 * Always closes the wait dialog. Only order submissions (4110, 4146) show the timeout warning,
	 * because the order may still have gone through; quote timeouts stay silent.
	 */
	public void timeOut(){
		closeWait();
		int index = m_TradeOper.getCurTradeOperType();
		String message = "";
		switch(index){
		
		// order submissions
		case 4110:
		case 4146:
			message = "郑重提示：网络超时，请注意查询委托结果，避免重复操作！"; 
			Message ms = new Message();
			ms.obj = message;
			alertNoticeHandler.sendMessage(ms);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Modes 0 and 2 ask for the buyable quantity, with type "R3" in mode 0 and "R7" in mode 2.
	 * Modes 1 and 3 ask for the sellable quantity, with "R6" in mode 1 and "R4" in mode 3. The
	 * flag is set first so that the reply is treated as a quote.
	 */
	private void requestQuote(String code){
		showWaiting();
		quoteRequestFlag = true;
		m_TradeOper.cancelNet();
		String a_strType;
		if (buysellIndex == 0 || buysellIndex == 2){
			a_strType = "R7";
			if(buysellIndex == 0){
				a_strType = "R3";
			}
			m_TradeOper.AskBuyNum(6, 
					userName,
					password, 
					code, 
					"", 
					"", 
					a_strType, 
					"", 
					true, 
					this);
			
		}
		else if (buysellIndex == 3 || buysellIndex == 1){
			a_strType = "R4";
			if(buysellIndex == 1){
				a_strType = "R6";
			}
			m_TradeOper.AskSalNum(6, 
					userName,
					password, 
					code, 
					"", 
					"", 
					a_strType, 
					"", 
					true, 
					this);
		}
	}
	
	private TextWatcher watcher = new TextWatcher(){
		public void  afterTextChanged(Editable s){
			
		}
		public void  beforeTextChanged(CharSequence s, int start, int count, int after){
			 
		}
		public void  onTextChanged(CharSequence s, int start, int before, int count){
			String strContent = s.toString();
			// Acts only at exactly six characters; shorter input leaves the previous quote on
			// screen. The price field is unlocked first, because the locking filter would
			// otherwise block the setText("") that follows.
			if(s.length() == 6){
				setTrustPriceEnable(true);
				trustPriceET.setText("");
				trustCountET.setText("");
				infoKeys.removeAllElements(); 
				tradeInfo.clear();
				requestQuote(strContent);
				((InputMethodManager) getSystemService(MarginBuySellActivity.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	
	
	/**
	 * Runs on the UI thread. A "clean" message resets every field and the quote rows to "--".
	 * Then, whenever quoteInfo is set, the handler rebuilds tradeInfo from it and redraws from the
	 * map.
	 */
	private Handler updateControlHandler = new Handler(){
		 public void handleMessage(Message msg){
			 if("clean".equals(msg.obj)){
				infoKeys.removeAllElements(); 
				tradeInfo.clear();
				codeET.setText("");
				nameTV.setText("");
				
				trustPriceET.setText("");
				trustCountET.setText("");
				buyCountTV.setText("");
				
				TextView sellPrice1TV = (TextView)findViewById(R.id.sellPrice1TextView);
				sellPrice1TV.setText("卖一  --  --");
				TextView buyPrice1TV = (TextView) findViewById(R.id.buyPrice1TextView);
				buyPrice1TV.setText("买一  --  --");
				
				TextView sellPrice2TV = (TextView)findViewById(R.id.sellPrice2TextView);
				sellPrice2TV.setText("卖二  --  --");
				TextView buyPrice2TV = (TextView) findViewById(R.id.buyPrice2TextView);
				buyPrice2TV.setText("买二  --  --");
				
				TextView sellPrice3TV = (TextView)findViewById(R.id.sellPrice3TextView);
				sellPrice3TV.setText("卖三  --  --");
				TextView buyPrice3TV = (TextView) findViewById(R.id.buyPrice3TextView);
				buyPrice3TV.setText("买三  --  --");
				
				TextView cur = (TextView)findViewById(R.id.curTextView);
				cur.setText("最新  --");
				TextView cur1 = (TextView)findViewById(R.id.riseTextView);
				cur1.setText("涨幅  --");
				TextView cur2 = (TextView)findViewById(R.id.riseStopTextView);
				cur2.setText("涨停  --");
				TextView cur3 = (TextView)findViewById(R.id.fallStopTextView);
				cur3.setText("跌停  --");
			}
			String[][] info = quoteInfo;
			if(info != null){
				infoKeys.removeAllElements(); 
				tradeInfo.clear();
				for(int i = 0; i < info.length; i++){
					String[] str = info[i];
					for(int j = 0; j < str.length; j++){
						// Row 0 supplies the keys and later rows fill them by column. For example,
						// {{"A","B"},{"1","2"}} gives A=1 and B=2; with several value rows, the
						// last row wins.
						if(i < 1){
							infoKeys.addElement(str[j]);
							tradeInfo.put(str[j], "");
						}else{
							tradeInfo.put(infoKeys.elementAt(j), str[j]);
						}
					}
				}
			}
			if(tradeInfo != null && tradeInfo.size() > 0){
				if(marketType != null){
					// Switches the account spinner to the market named in the quote, which in turn
					// reloads the trust-type list.
					int pos = marketName.indexOf(tradeInfo.get("市场类别"));
					if(pos >= 0){
						marketType.setSelection(pos);
					}
				}
				nameTV.setText(tradeInfo.get("股票名称"));
				// Fills the default price only when the field is empty, so a price typed by the
				// user survives later refreshes. The field is written before it is locked, because
				// a locked field would reject setText.
				if(trustPriceET.getText().length() == 0){
					String price = "";
					if(buysellIndex == 0 || buysellIndex == 2){
						// Buy modes start from the first ask price and sell modes from the first
						// bid price.
						price = tradeInfo.get("卖1价");
						// Falls back to the last price, then to the previous close, when the best
						// price reads as zero or is missing.
						if(price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
							price = tradeInfo.get("最近价格");
							if(price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
								price = tradeInfo.get("昨收盘");
							}
						}
					}else if(buysellIndex == 3 || buysellIndex == 1){
						price = tradeInfo.get("买1价");
						if(price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
							price = tradeInfo.get("当前价");
							if(price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
								price = tradeInfo.get("昨收盘");
							}
						}
					}
					
					trustPriceET.setText(price);
					setTrustPriceEnable(trustType.getSelectedItemPosition() == 0);
				}
				// allCount is what the "all" button later copies into the count field; it defaults
				// to "0" when the quote lacks the field.
				if(buysellIndex == 0 || buysellIndex == 2){
					buySellCountTitleTV.setText("可买数量");
					String count = tradeInfo.get("可买数量");
					if(count == null){
						count = "0";
					}
					allCount = count;
					buyCountTV.setText(count);
				}else if(buysellIndex == 3 || buysellIndex == 1){
					buySellCountTitleTV.setText("可用股数");
					String count = tradeInfo.get("可用股数");
					if(count == null){
						count = "0";
					}
					allCount = count;
					buyCountTV.setText(count);
				}
				
				String t_title = "卖一 ";
				String s_price = tradeInfo.get("卖1价");
				String s_vol = tradeInfo.get("卖1量");
				// A value starting with "0.00" is shown as "--"; that also catches "0.001", which
				// starts with "0.00".
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				if(s_vol == null){
					s_vol = "--";
				}
				TextView sellPrice = (TextView)findViewById(R.id.sellPrice1TextView);
				sellPrice.setText(t_title + "  " + s_price + "  " + s_vol);
				
				t_title = "买一 ";
				s_price = tradeInfo.get("买1价");
				s_vol = tradeInfo.get("买1量");
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				if(s_vol == null){
					s_vol = "--";
				}
				TextView buyPrice = (TextView)findViewById(R.id.buyPrice1TextView);
				buyPrice.setText(t_title + "  " + s_price + "  " + s_vol);
				
				t_title = "卖二 ";
				s_price = tradeInfo.get("卖2价");
				s_vol = tradeInfo.get("卖2量");
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				if(s_vol == null){
					s_vol = "--";
				}
				TextView sell2Price = (TextView)findViewById(R.id.sellPrice2TextView);
				sell2Price.setText(t_title + "  " + s_price + "  " + s_vol);
				
				t_title = "买二 ";
				s_price = tradeInfo.get("买2价");
				s_vol = tradeInfo.get("买2量");
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				if(s_vol == null){
					s_vol = "--";
				}
				TextView buy2Price = (TextView)findViewById(R.id.buyPrice2TextView);
				buy2Price.setText(t_title + "  " + s_price + "  " + s_vol);
				
				t_title = "卖三 ";
				s_price = tradeInfo.get("卖3价");
				s_vol = tradeInfo.get("卖3量");
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				if(s_vol == null){
					s_vol = "--";
				}
				TextView sell3Price = (TextView)findViewById(R.id.sellPrice3TextView);
				sell3Price.setText(t_title + "  " + s_price + "  " + s_vol);
				
				t_title = "买三 ";
				s_price = tradeInfo.get("买3价");
				s_vol = tradeInfo.get("买3量");
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				if(s_vol == null){
					s_vol = "--";
				}
				TextView buy3Price = (TextView)findViewById(R.id.buyPrice3TextView);
				buy3Price.setText(t_title + "  " + s_price + "  " + s_vol);
				
				
				t_title = "最新";
				// Buy modes and sell modes read the latest price from differently named fields.
				if(buysellIndex == 0 || buysellIndex == 2){
					s_price = tradeInfo.get("最近价格");
				}else if(buysellIndex == 3 || buysellIndex == 1){
					s_price = tradeInfo.get("当前价");
				}
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				TextView cur = (TextView)findViewById(R.id.curTextView);
				cur.setText(t_title + "  " + s_price);
				
				t_title = "涨幅";
				s_price = tradeInfo.get(t_title);
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				TextView cur1 = (TextView)findViewById(R.id.riseTextView);
				cur1.setText(t_title + "  " + s_price);
				
				t_title = "涨停";
				s_price = tradeInfo.get(t_title);
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				TextView cur2 = (TextView)findViewById(R.id.riseStopTextView);
				cur2.setText(t_title + "  " + s_price);
				
				t_title = "跌停";
				s_price = tradeInfo.get(t_title);
				if(s_price == null || s_price.startsWith("0.00")){
					s_price = "--";
				}
				TextView cur3 = (TextView)findViewById(R.id.fallStopTextView);
				cur3.setText(t_title + "  " + s_price);
			}
			// Asks for a redraw of the whole form after the text changes.
			mViewLayout.postInvalidate();
		 }
	};
	
	private Handler alertNoticeHandler = new Handler(){
		 public void handleMessage(Message m){
			 // In mode 3, sets the repayment type back to automatic before showing the notice. If
			 // it was on position 1, the change fires m_Type's listener, which requests the
			 // repayment amount again.
			 if(buysellIndex == MARGIN_SELL_STOCK_TO_FUND && m_Type != null){
				 m_Type.setSelection(0);
			 }
			 showAlertDialog((String)m.obj);
		 }
	};
	
	/**
	 * Must be set by other code before onCreate: row 0 holds column names and row 1 the matching
	 * values, used to build the account spinner.
	 */
	public static String[][] userInfo = null;
	/**
	 * Turns the repayment table into m_hashTradeInfo by column name, in the same way as the quote
	 * handler. It keeps the first column of each value row in m_strMoneyTypeArray and shows "需还金额"
	 * from the last value row.
	 */
	private Handler updateSellNumHandler = new Handler(){
		 public void handleMessage(Message msg){
			 String[][] info = m_strTableInfoArray;
			 if(info != null){
				m_vectorInfoKeys.removeAllElements();
				m_hashTradeInfo.clear();
				
				// One slot for each value row, because row 0 is the header.
				m_strMoneyTypeArray = new String[info.length - 1];
				for(int i = 0; i < info.length; i++){
					String[] str = info[i];
					for(int j = 0; j < str.length; j++){
						if(i < 1){
							m_vectorInfoKeys.addElement(str[j]);
							m_hashTradeInfo.put(str[j], "");
						}else{
							if(j == 0){
								m_strMoneyTypeArray[i-1] = str[j]; 
							}
							m_hashTradeInfo.put(m_vectorInfoKeys.elementAt(j), str[j]);
						}
					}
				}
			}
			
			if(m_hashTradeInfo != null && m_hashTradeInfo.size() > 0){
				 m_strNeedNum = m_hashTradeInfo.get("需还金额");
				 
				 m_needNumTextView.setText(m_strNeedNum);
				 m_needNumTextView.setVisibility(View.VISIBLE);
			}
			
		 }
	};
	
	/**
	 * Written by receiveData just before updateSellNumHandler is posted.
	 */
	private String[][] m_strTableInfoArray = null;
	private Vector<String> m_vectorInfoKeys = new Vector<String>();
	private Hashtable<String, String> m_hashTradeInfo = new Hashtable<String, String>(225);
	/**
	 * The contract picked on the query screen; confirm requires it when repayment position 1 is
	 * selected.
	 */
	private String m_strOrderID;
	private String m_strNeedNum;
	private TextView m_orderIDTextView;
	private TextView m_needNumTextView;
	private Button m_selectOrderButton;
	private String[] m_strMoneyTypeArray;
	/**
	 * Spinner adapter that inflates my_simple_spinner_item for both the closed view and the
	 * drop-down rows, sets the medium text size, and reuses convertView when one is supplied.
	 */
	private class LoginSpinnerData extends ArrayAdapter<String>{
		private Context mContext;
		private String[] mStringArray;
		
		public LoginSpinnerData(Context context, String[] stringArray){
			super(context, R.layout.my_simple_spinner_item, stringArray);
			mContext = context;
			mStringArray = stringArray;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent){
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(mContext);     
				convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);
			}
			
			TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
			// The position indexes the array that was passed to the constructor, so the array must
			// not shrink after the adapter is created.
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(MarginBuySellActivity.this,AppInfo.SIZE_MEDIUM));
			return convertView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(mContext);     
				convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);
			}
			
			TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);  
			tv.setTextSize(DisplayUtil.px2sp(mContext,AppInfo.SIZE_MEDIUM));
			return convertView;
		}
	}
	
}
