/*
 * Shows an order-entry form for buy, sell, fund and bond-repo orders, chosen by optIndex from the
 * launching intent, and sends orders through the shared TradeOper. Typing a six-character code
 * clears the price and count and requests quote data. receiveData stores the reply in quoteInfo
 * and posts to updateControlHandler, which fills the name, a default price, the available quantity
 * and the account spinner. Confirm checks the form and shows a summary dialog whose OK button
 * calls requestOrderData; a successful order reply clears the form through clean. quoteRequestFlag
 * records which kind of request is pending, so the matching reply closes the waiting dialog.
 */
package meldalix.tradeActivity.QuoteTransfer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import meldalix.tradeActivity.TradeHomeActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.BytesTools;
import util.StringTools;

/**
 * 委托页面，基金申购赎回也使用该页面
 */
public class QuoteTransferBuySellActivity extends TradeGTActivity implements View.OnClickListener,TradeOperCallBackListener,AppOper{
	private Button allCountBtn;
	private TextView buySellCountTitleTV;
	private EditText codeET;
	private EditText appointSnET;
	private EditText seatSnET;
	private TextView buyCountTV;
	private TextView nameTV;//股票名称
	private EditText trustCountET;
	private EditText trustPriceET;
	/**
	 * Credentials from the intent extras; all three go into quote requests, and the password also
	 * goes into order requests.
	 */
	private String userName;
	private String password;
	private int userType;
	/**
	 * True while a quote request is pending and false while an order request is pending;
	 * receiveData uses it to decide which reply closes the waiting dialog.
	 */
	private boolean quoteRequestFlag = false;
	private TradeOper tradeOper;
	 
    private LinearLayout mViewLayout;    
    /**
     * Cleared in onPause so that showWait does nothing while the screen is not in front.
     */
    private boolean isShow;
   
    String titleStr = "";
    private final int BUY_VIEW = 0;
    private final int SELL_VIEW = 1;
    /**
     * Reduces optIndex to one of two directions; it picks the quote request, the quantity key and
     * the default-price keys.
     */
    private int buysellIndex = BUY_VIEW;//默认为买入.(0代表买入，1代表卖出)
    /**
     * Also picks the request code in requestOrderData, and values 4 and 5 show the seat and
     * appointment rows.
     */
    private int optIndex = 0;//默认为买入.(0代表买入,1代表卖出,2代表基金赎回,3代表基金申购,4代表债券回购,5代表债券逆回购)
    /**
     * Raw table from the last successful quote reply: row 0 holds the keys and later rows hold the
     * values; clean resets it to null.
     */
    private String[][] quoteInfo =null;

    private ViewFlipper mViewFlipper;
    private LinearLayout mLayout;
    private GridView mGridView;

    private GridView toolbarGrid;
	private PopupWindow popup;

    String[] menu_toolbar_name_array = {"主页","自选","资讯","交易", "更多"};
    int[] menu_toolbar_image_array = {R.drawable.home,R.drawable.zixuan,R.drawable.info, R.drawable.trade,
            R.drawable.more};
    Spinner marketType;
    /**
     * Holds the account keys in the same order as the spinner entries, so an index here is also a
     * spinner position.
     */
    private Vector<String> marketName = new Vector<String>();
    /**
     * Last available quantity string shown in buyCountTV; it stays "" until a quote reply arrives.
     */
    private String allCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference to the TradeOper held in AppInfo; onDestroy sets only this reference
        // to null.
        tradeOper = AppInfo.tradeOper;
        isShow = true;
        setContentView(R.layout.quotetransfer_bs_layout);
        if (AppInfo.SCREEN_TYPE.equals("HVGA")){
            Message ms = new Message();
            reinitControlHandler.sendMessage(ms);
        }
        mViewLayout = (LinearLayout) findViewById(R.id.TradeBuySell);
        Bundle bundle = getIntent().getExtras();
        String stkID = "";
        String seatNo = "";
        String appionNo = "";
        // Without extras, optIndex stays 0 (buy), the code, seat and appointment strings stay
        // empty, and the credential fields stay null.
        if ( null != bundle) {
        	optIndex = bundle.getInt("optIndex");
        	titleStr = bundle.getString("titleStr");
        	userType = bundle.getInt("userType");
        	userName = bundle.getString("userName");
        	password = bundle.getString("password");
        	stkID = bundle.getString("stkID");
        	seatNo = bundle.getString("seatNo");
        	appionNo = bundle.getString("appionNo");
        }   

        buySellCountTitleTV = (TextView) findViewById(R.id.countTitleTextView);
        
        // Example: optIndex 3 is not listed here, so it takes SELL_VIEW and the label "可用股数:".
        if( optIndex == 2 || optIndex == 4 || optIndex == 0){//买入、基金赎回、债券回购
        	buysellIndex = BUY_VIEW;
        	buySellCountTitleTV.setText("可买数量:");
        }
        else {//卖出、基金申购、债券逆回购
        	buysellIndex = SELL_VIEW;
        	buySellCountTitleTV.setText("可用股数:");
        }
        
        if( optIndex == 4 || optIndex == 5){//债券回购、逆回购显示席位号和约定序号
        	LinearLayout seatlly = (LinearLayout) findViewById(R.id.seatSnLinearLayout);
        	// 0 is View.VISIBLE; the two rows are shown only for optIndex 4 and 5.
        	seatlly.setVisibility(0);
        	seatlly.postInvalidate();
        	LinearLayout appointlly = (LinearLayout) findViewById(R.id.appointSnLinearLayout);
        	appointlly.setVisibility(0);
        	appointlly.postInvalidate();
        }
        
        Button btnConfirm = (Button) findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(this);
        Button btnCancle = (Button) findViewById(R.id.cancle);
        btnCancle.setOnClickListener(this);
        
        nameTV = (TextView) findViewById(R.id.nameTextView);
        trustPriceET = (EditText) findViewById(R.id.trustPriceEditText);
        trustCountET = (EditText) findViewById(R.id.trustCountEditText);
        buyCountTV = (TextView) findViewById(R.id.buyCountTextView);
        
        codeET = (EditText) findViewById(R.id.codeEditText);
        // The six-character limit matches the watcher, which requests a quote only at exactly six
        // characters.
        codeET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeET.addTextChangedListener(watcher);//设置股票代码输入框监听
        // Setting the text fires the watcher, so a six-character stkID from the intent starts a
        // quote request during onCreate.
        if( null != stkID && stkID.length() > 0 ){
        	codeET.setText(stkID);
        }
        seatSnET = (EditText) findViewById(R.id.seatSnEditText);
        appointSnET = (EditText) findViewById(R.id.appointSnEditText);
        if( null != seatNo && seatNo.length() > 0 ){
        	seatSnET.setText(seatNo);
        }
        if( null != appionNo && appionNo.length() > 0 ){
        	appointSnET.setText(appionNo);
        }
        
        //全部按钮
        allCountBtn = (Button) findViewById(R.id.allCount);
        allCountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// allCount comes from the last quote reply and is "" before the first one.
				trustCountET.setText(BytesTools.StringToInt(allCount));
				trustCountET.postInvalidate();
			}
		});

        // setTrustPriceEnable later replaces the whole filter array of the price field.
        trustPriceET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        trustCountET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        
        marketType = (Spinner) findViewById(R.id.spinnerMarketType);
		ArrayList<String> accInfo = new ArrayList<String>();
		if (TradeHomeActivity.userInfo!=null){
			marketName.removeAllElements();
			// Any exception, for example a table with fewer than two rows, is printed, and the
			// spinner keeps the entries added before it.
			try{
				String[][] temp = TradeHomeActivity.userInfo;
				// userInfo holds keys in row 0 and values in row 1; column 0 and the listed keys
				// are skipped. Example: keys {x, "A", "资金账号"} with values {y, "111", "222"} give
				// one entry, "A:111".
				for (int j=0;j<temp[0].length;j++){
					if (j > 0){
						String key = temp[0][j];//用户信息的键
						if (key!=null&&(key.trim().equals("牛卡号")||key.trim().equals("资金账号")||key.trim().equals("股东身份证")
								||key.trim().equals("股东名称")||key.trim().equals("信用资金账号")||key.trim().equals("弹出公告")
								||key.trim().equals("功能入口")||key.trim().equals("客户号")||key.trim().equals("营业部内码")||key.trim().equals("风险提示"))){
							continue;
						}
						if (key!=null){
							accInfo.add(key+":"+temp[1][j]);
							// Added together with the spinner text so that both lists keep the
							// same index.
							marketName.add(key);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
        ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item,accInfo);

        allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        marketType.setAdapter(allKAdp);

        backLogo = (ImageView)findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);

        queryLogo = (ImageView)findViewById(R.id.queryLogo);
        queryLogo.setOnTouchListener(this);

        titleView = (TextView)findViewById(R.id.TitleText);
        titleView.setText("股份"+titleStr);

        initPopupMenu();
        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);

        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,menu_toolbar_image_array));
        //底部工具栏被点击
        toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow menu_toolbar_name_array; positions 1 to 3 also call OnAction on
                // the static HomeInstance with the codes 2, 0 and 1, while position 0 only opens
                // the home screen.
                if (position == 0){
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if (position == 1){
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
                  finish();
                }
                else if (position == 2) {
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
                    finish();
                }
                else if (position == 3){
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
                    finish();
                }
                else if (position == 4){
                    if (popup != null) {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        } else {
                            // Using the toolbar height as the y offset from the bottom places the
                            // popup just above the toolbar.
                            int pos = toolbarGrid.getHeight();
                            popup.showAtLocation((View) findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos);
                        }
                    }
                }
            }
        });


        // Checked at the end of onCreate, after the whole form has been set up.
        if (AppInfo.mTradeIsLocked){
            GoToSuoScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume; the pixel size AppInfo.SIZE_MEDIUM is converted to sp because
        // setTextSize(float) takes sp units.
        TextView marketTypeText = (TextView)findViewById(R.id.market_type);
        marketTypeText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        EditText codeEditText = (EditText)findViewById(R.id.codeEditText);
        codeEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        TextView nameTextView = (TextView)findViewById(R.id.nameTextView);
        nameTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        EditText trustPriceEditText = (EditText)findViewById(R.id.trustPriceEditText);
        trustPriceEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        TextView countTitleTextView = (TextView)findViewById(R.id.countTitleTextView);
        countTitleTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        TextView buyCountTextView = (TextView)findViewById(R.id.buyCountTextView);
        buyCountTextView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        Button allCount = (Button)findViewById(R.id.allCount);
        allCount.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        EditText trustCountEditText = (EditText)findViewById(R.id.trustCountEditText);
        trustCountEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        EditText appointSnEditText = (EditText)findViewById(R.id.appointSnEditText);
        appointSnEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        EditText seatSnEditText= (EditText)findViewById(R.id.seatSnEditText);
        seatSnEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        Button confirm = (Button)findViewById(R.id.confirm);
        confirm.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

        Button cancle = (Button)findViewById(R.id.cancle);
        cancle.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));


    }


    /**
     * 股票代码输入框文本变化处理
     */
    private TextWatcher watcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String strContent = s.toString();
			// Only the change that reaches six characters starts a request; deleting back below
			// six clears nothing, and retyping the sixth character requests again.
			if( s.length() == 6 ){
				setTrustPriceEnable(true);
				//清空委托价格和委托数量值
				trustPriceET.setText("");
				trustCountET.setText("");

				// Emptying tradeInfo makes the confirm check on "股票代码" fail until the new reply
				// has been stored.
				infoKeys.removeAllElements();
				tradeInfo.clear();
				requestQuote(strContent);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

    /**
     * 设置委托价格输入框是否允许输入
     * @param flag
     */
    private void setTrustPriceEnable(boolean flag) {
    	// setFilters replaces every filter, so the length-9 limit from onCreate no longer applies
    	// to the price field afterward.
    	if(flag){
    		trustPriceET.setFilters(new InputFilter[]{new InputFilter(){
            	@Override
            	public CharSequence filter(CharSequence source, int start,
            			int end, Spanned dest, int dstart, int dend) {
            		// Returning null keeps the typed text unchanged.
            		return null;
            	}
            }});
    	}
    	else {
    		trustPriceET.setFilters(new InputFilter[]{new InputFilter(){
            	@Override
            	public CharSequence filter(CharSequence source, int start,
            			int end, Spanned dest, int dstart, int dend) {
            		// Typed text is replaced by "", and a deletion (empty source) puts back the
            		// span it would remove, so the field cannot be edited.
            		if(source.length() < 1)
                		return dest.subSequence(dstart, dend);
            		return "";
            	}
            }});
    	}
	}

	/**
	 * Sends the confirmed order using the form values, the selected account and the market code
	 * from the last quote reply.
	 */
	private void requestOrderData(){
        showWaiting();
        // False marks an order as pending, so the 4110 reply closes the waiting dialog and the
        // quote branch does not.
        quoteRequestFlag = false;
        String param = "";
        String seatSn = "";//对方席位号
        String appointSn = "";//约定序号
        // Example: optIndex 3 sends "S1"; only 4 and 5 read the seat and appointment fields, and
        // the other types send them empty.
        switch (optIndex) {
		case 0:
			param =  "S2";//"买入";
			break;
		case 1:
			param =  "S3";//"卖出";
			break;
		case 2:
			param =  "S0";//"基金赎回";
			break;
		case 3:
			param =  "S1";//"基金申购";
			break;
		case 4:
			param =  "S4";//"债券回购";
			seatSn = seatSnET.getText().toString();
			appointSn = appointSnET.getText().toString();
			break;
		case 5:
			param =  "S5";//"债券逆回购";
			seatSn = seatSnET.getText().toString();
			appointSn = appointSnET.getText().toString();
			break;
		default:
			param =  "S";
		}
        // The single shared TradeOper is first told to cancel any request still running, such as a
        // quote.
        tradeOper.cancelNet();
        try {
			// A NumberFormatException from getMarketTypeID or any other exception here is caught
			// and printed.
			tradeOper.AskBuySal(getMarketTypeID(), getMarketID(), this.password, codeET.getText().toString(), param+"", trustCountET.getText().toString(), trustPriceET.getText().toString(), "0",seatSn,appointSn, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    //获得所选股东账号中冒号后的部分
    private String getMarketID(){
    	// Example: "A:111" gives "111"; text without a colon gives the whole string, because
    	// indexOf returns -1; text of one character or less after trimming gives "".
    	String temp = marketType.getSelectedItem().toString();
    	String s = "";
    	if (temp!=null&&temp.trim().length()>1){
    		int i = temp.indexOf(":");
    		s = temp.substring(i+1);
    	}
    	return s;
    }
    //获得股票市场代码
    private int getMarketTypeID(){
    	// Returns 0 when the last quote reply had no "市场代码" value or it was blank.
    	String id = tradeInfo.get("市场代码");
    	return id!=null&&id.trim().length()>0?Integer.parseInt(id):0;
    }
    private void initPopupMenu(){
        mViewFlipper = new ViewFlipper(this);
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mGridView = new GridView(this);
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGridView.setSelector(R.drawable.toolbar_menu_item);
        mGridView.setNumColumns(4);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setVerticalSpacing(10);
        mGridView.setHorizontalSpacing(10);
        mGridView.setPadding(10,10,10,10);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setAdapter(getMenuAdapter(new String[]{"基金超市","客户服务","我的空间","综合选股"},
                new int[]{R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,R.drawable.my_space,R.drawable.zonghexuangu}));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item opens the home screen and calls OnAction with the codes 4, 5, 6 and 3,
                // then dismisses the popup and closes this screen.
                if (position == 0){
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 4);

                    popup.dismiss();
                    finish();
                }
                if (position == 1){
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 5);

                    popup.dismiss();
                    finish();
                }
                if (position == 2){
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 6);

                    popup.dismiss();
                    finish();
                }
                if (position == 3){
                    Intent intent = new Intent();
                    intent.setClass(QuoteTransferBuySellActivity.this, HomeViewActivity.class);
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
        // The popup spans the screen width and is only as tall as the grid.
        popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        // Being focusable lets the popup receive key events such as back while it is shown.
        popup.setFocusable(true);
        popup.update();
    }

	/**
	 * Ignores OrderID and arg and only posts to showWait.
	 */
	public void dispatch(int OrderID, Object arg) {
        Message msg = new Message();
        showWait.sendMessage(msg);
	}

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
    }

    @Override
    protected void reinitControlsSize() {
        LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
        // Sets the title bar to 30 pixels; onCreate asks for this resize only on HVGA screens.
        lp_lyTitle.height = 30;
        lyTitle.setLayoutParams(lp_lyTitle);
    }

	/**
	 * fillData is empty, so when the screen is in front this handler only closes the waiting
	 * dialog.
	 */
	private Handler showWait = new Handler() {
		public void handleMessage(Message message) {
			if(isShow){
				fillData();
				closeWait();
			}
		}
	};
	private  void fillData(){
	}
	//显示警告
    private Handler alertNoticeHandler = new Handler() {
        public void handleMessage(Message message) {
        	String str = (String) message.obj;
            showAlertDialog(str);
        }
    };
    /**
     * Passes info to alertNoticeHandler, which shows it as the message of an alert.
     */
    public void errorReport(String info){
        Message ms = new Message();
        ms.obj = info;
        alertNoticeHandler.sendMessage(ms);
    }
    /**
     * Holds the latest quote reply as key to value, with the keys taken from row 0 of quoteInfo.
     */
    private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(225);
    private Vector<String> infoKeys = new Vector<String>();
	/**
	 * Shows a quote reply on screen and also resets the form when sent by clean; message.obj is
	 * only compared with "clean".
	 */
	private Handler updateControlHandler = new Handler() {/* 完成数据的填充 */
		public void handleMessage(Message message) {
    		// clean has already set quoteInfo to null, so the parsing below is skipped and the
    		// fields stay blank.
    		if("clean".equals(message.obj)){
    			infoKeys.removeAllElements();
            	tradeInfo.clear();
            	//重置所有控件
            	codeET.setText("");
            	nameTV.setText("");
            	trustPriceET.setText("");
            	trustCountET.setText("");
            	buyCountTV.setText("");
            	seatSnET.setText("");
            	appointSnET.setText("");
    		}
        	String[][] info = quoteInfo;
			if (info != null) {//有数据
				infoKeys.removeAllElements();
				tradeInfo.clear();
				// Example: {{"股票名称","可买数量"},{"X","500"}} gives 股票名称→X and 可买数量→500; with several
				// data rows the last row's values remain.
				for (int i = 0; i < info.length; i++) {
					String[] row = info[i];
					for (int j = 0; j < row.length; j++) {
						if (i < 1) {//key 值
							infoKeys.addElement(row[j]);
							tradeInfo.put(row[j], "");
						} else {//data 为infokeys对应的值
							tradeInfo.put(infoKeys.elementAt(j), row[j]);
						}
					}
				}
			}
	        if(tradeInfo != null && tradeInfo.size() > 0){
	        	if (marketType!=null){
	        		// indexOf gives -1 when the reply's "市场类别" is not an account key, and then the
	        		// selection is left unchanged.
	        		int pos = marketName.indexOf(tradeInfo.get("市场类别"));
	        		if (pos>=0){
	        			marketType.setSelection(pos);
	        		}
	        	}
	        	nameTV.setText(tradeInfo.get("股票名称"));
	            //交易价格 ET
	            if( trustPriceET.getText().length() == 0 ){
	            	String price = "";
	            	// Buy starts at the best ask and sell at the best bid. A zero price such as
	            	// "0.00" or a missing key falls back to the next key, and then to the previous
	            	// close.
	            	if( buysellIndex == 0 ){//买入
	            		price = tradeInfo.get("卖1价");
	            		if( price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
	            			price = tradeInfo.get("最近价格");
		            		if( price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
		            			price = tradeInfo.get("昨收盘");
		            		}
	            		}
	            	} 
	            	else if( buysellIndex == 1 ){//卖出
	            		price = tradeInfo.get("买1价");
	            		if( price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
	            			price = tradeInfo.get("当前价");
		            		if( price == null || price.equals("0.0") || price.equals("0.00") || price.equals("0.000")){
		            			price = tradeInfo.get("昨收盘");
		            		}
	            		}
	            	}
	        		trustPriceET.setText(price);	        		
	            }
	            // Example: a buy reply with 可买数量 "500" shows 500 and stores it for the all button;
	            // a missing key shows "0".
	            if(buysellIndex == 0){//买入
	            	String count = tradeInfo.get("可买数量");
            		if( null == count ){
            			count = "0";
            		}
            		allCount = count;
	            	buyCountTV.setText(count);
	            }
	            else if( buysellIndex == 1 ){//卖出
	            	String count = tradeInfo.get("可用股数");
            		if( null == count ){
            			count = "0";
            		}
            		allCount = count;
	            	buyCountTV.setText(count);
	            }
	        }
			// Redraws the form after the fields have changed.
			mViewLayout.postInvalidate();
		}
	};

    /**
     * Only the OK button sends the order; either button sets the activity result.
     */
    public void showConfirmDialog(String title, String content){
    	new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(content)
        .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {// 点击“确认”后的操作
                		setResult(RESULT_OK);
                		requestOrderData();
                    }
                })
        .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {// 点击“取消”后的操作
                    	setResult(RESULT_CANCELED);
                    }
                }).show();
    }
	@Override
	protected void onPause() {
		super.onPause();
		// From now on showWait ignores replies until the activity is recreated, because isShow is
		// set to true only in onCreate.
		isShow = false;
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running request before this screen drops its reference to TradeOper.
        tradeOper.cancelNet();
        tradeOper = null;
    }
	@Override
	public void showWaiting() {
		// The progress dialog is indeterminate and can be cancelled by the user; it is stored in
		// the inherited dialog field.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}
	@Override
	public void onClick(View v) {
		// Checks run in order: account selected, quote data for a code, then a non-blank count;
		// the first failure shows an alert and stops.
		if (v.getId() == R.id.confirm) {
			StringBuffer sb = new StringBuffer();
    		if (marketType.getSelectedItem() == null) {
    			showAlertDialog("请选择股东账号");
    			return;
    		}
    		String marketName = marketType.getSelectedItem().toString();
			sb.append("股东代码： "+marketName+"\n");
			String type = titleStr;
			sb.append("买卖方向： "+type+"委托"+"\n");
			
			// The code is read from the quote reply, not from codeET, so confirming requires a
			// successful reply for the current code.
			String sID = tradeInfo.get("股票代码");
			if(sID == null || sID.trim().length() < 1){
				showAlertDialog("请输入正确的证券代码");
				return;
			}
			String price = trustPriceET.getText().toString();
			String size = trustCountET.getText().toString();
			if (size == null || size.trim().length() < 1) {
				showAlertDialog("请输入正确的交易数量");
				return;
			}
        	
           	String sName = tradeInfo.get("股票名称");
        	if( null == sName ){
        		sName = "";
        	}
			sb.append("证券代码： "+sID +"\n");
			sb.append("证券名称： "+sName +"\n");
			sb.append("委托价格： "+price +"\n");
			sb.append("委托数量： "+size +"\n");
			sb.append("委托类型： "+"限价委托" +"\n");
        	// Only the bond repo types show the seat and appointment values in the summary.
        	if( optIndex == 4 || optIndex == 5 ){
        		sb.append("对方席位： "+seatSnET.getText().toString()+"\n");
        		sb.append("约定序号： "+appointSnET.getText().toString()+"\n");
        	}
        	showConfirmDialog("请确认您的操作", sb.toString());
		}
		// Stops any running request and empties the whole form through clean.
		if (v.getId() == R.id.cancle) {
			tradeOper.cancelNet();
			clean();
		}
	}
	@Override
	public void cancel() {
	}
	/**
	 * Sorts replies by the current operation type that TradeOper reports; any exception is caught
	 * and printed.
	 */
	@Override
	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase pack) {
		//处理数据
		try{
			int index = tradeOper.getCurTradeOperType();
			if (pack!=null){
				String headCode = pack.m_sResultCode;
				String msgCode = pack.m_sResultMsg;
				String[][] info = pack.m_sData;
				// A reply without a table gets one row made from its message split on NUL
				// characters.
				if (info == null) {
					info = new String[][]{StringTools.split(msgCode, "\0")};
				}
				switch (index) {
				case 4108:
				case 4109:
					// A quote reply closes the waiting dialog only while a quote is the pending
					// request.
					if(quoteRequestFlag){
						closeWait();
					}
					/****返回码 0000=成功，否则为错误代码****/
					if(headCode.equals("0000")||headCode.equals("0000")){
						if(info != null) {
							// The reply table is kept in quoteInfo and updateControlHandler reads
							// it.
							quoteInfo = info;//买入设置值
							Message ms = new Message();
        					updateControlHandler.sendMessage(ms);
						}
						
					}
					else{
						// On a quote error any running request is cancelled and the reply message
						// is shown.
						tradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msgCode;
                        alertNoticeHandler.sendMessage(ms);
					}
					break;
				case 4110:
					//委托返回后清空委托的框
					if( !quoteRequestFlag ){
						closeWait();
					}
					if(headCode.equals("0000")||headCode.equals("0000")){
						// The form is cleared before the success message is shown.
						clean();
						if(info != null) {
							Message ms = new Message();
        					ms.obj = msgCode;
        					alertNoticeHandler.sendMessage(ms);
						}
					}
					else{
						Message ms = new Message();
						ms.obj = msgCode;
                        alertNoticeHandler.sendMessage(ms);
					}
					break;
				default://其他协议
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Expects at least two rows; sends one message to updateControlHandler for each "股票名称" column,
	 * which redraws the form from quoteInfo; fristRefresh is not read.
	 */
	public void setBuySellInfo(String[][] info,boolean fristRefresh){
		if (info != null){//取股票名称
			for (int j=0;j< info[0].length;j++){
				String str = info[0][j];//key 
				if ("股票名称".equals(str)){
					Message ms = new Message();
        			ms.obj = info[1][j];
        			updateControlHandler.sendMessage(ms);
				}
			}
		}
	}
	private void clean(){
		// Nulling quoteInfo first keeps updateControlHandler from filling the fields again after
		// the reset.
		quoteInfo = null;
    	Message ms = new Message();
    	ms.obj = "clean";//清空信息
    	updateControlHandler.sendMessage(ms);
	}
	@Override
	public void timeOut() {
		// When a request times out, only the waiting dialog is closed.
		closeWait();
	}
	/**
	 * 请求该股票的可买数量或可用股数
	 * 
	 * @param stkCode 股票代码
	 */
	private void requestQuote(String stkCode){
        // Marks a quote as pending, cancels any running request and asks for the buyable quantity
        // in buy mode or the usable shares in sell mode.
        showWaiting();
        quoteRequestFlag = true;
        tradeOper.cancelNet();
        if( buysellIndex == BUY_VIEW ){//买入
        	tradeOper.AskBuyNum(this.userType,this.userName,this.password,stkCode,this);
        } 
        else if( buysellIndex == SELL_VIEW ){//卖出
        	tradeOper.AskSalNum(this.userType,this.userName,this.password,stkCode,this);
        }
	}
	
}
