/*
 * Runs one screen that places an ETF fund subscription (optIndex 0) or redemption (optIndex 1)
 * order through the shared TradeOper. Typing a six-character code sends a quote request, and
 * receiveData stores the reply in quoteInfo and posts to updateControlHandler. That handler turns
 * the reply's header row and value rows into the tradeInfo map and fills the name, limit and
 * available-money fields. Confirm checks the inputs and shows a summary dialog, and only the
 * dialog's positive button calls requestOrderData; the reply clears the form and shows the server
 * message. The account spinner is built from TradeHomeActivity.userInfo, and the bottom toolbar
 * and pop-up menu lead back to HomeViewActivity.
 */
package meldalix.tradeActivity.etffund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import util.StringTools;

/**
 * Acts as its own text watcher for the code box, click listener for the three buttons and callback
 * listener for each TradeOper request it makes, so network replies arrive in receiveData, cancel
 * or timeOut.
 */
public class ETFFundOperationActivity extends TradeGTActivity implements TextWatcher,View.OnClickListener, TradeOperCallBackListener
{
	private GridView toolbarGrid;
	private LinearLayout mLayout;
	private GridView mGridView;
	private ViewFlipper mViewFlipper;
	private PopupWindow popup;
	private int userType;
	private String userName;
	private String password;
	private Spinner marketType;
	private EditText codeEdit;						//证券代码
	private TextView codeName;						//证券名称
	private LinearLayout canUseMoneyLayout;
	private TextView canUseMoneyText;				//可用金额
	private TextView maxOrderText;					//申购上限文本框
	private TextView maxOrderNum;					//申购上限
	private TextView orderText;						//申购金额文本框
	private EditText orderNum;						//申购金额
	private Button confirm;							//确认按钮
	private Button allCount;						//全部按钮
	private Button cancel;							//取消按钮
	/**
	 * Titles of the spinner entries in the same order as the entries, so an index found here by
	 * title is a valid spinner position.
	 */
	private Vector<String> marketName=new Vector<String>();
	/**
	 * Header row of the last quote reply in column order; value rows are mapped to keys through
	 * this list by column index.
	 */
	private Vector<String> infoKeys=new Vector<String>();
	private TradeOper tradeOper;
	/**
	 * Column title to value for the latest quote reply, rebuilt by updateControlHandler and read
	 * when confirming and ordering; empty after clean.
	 */
	private Hashtable<String,String> tradeInfo=new Hashtable<String,String>(225);
	/**
	 * Raw reply table handed from receiveData to updateControlHandler; row 0 holds the column
	 * titles.
	 */
	private String[][] quoteInfo=null;
	private int optIndex=0;							/** 0: ETF 申购,1: ETF 赎回  */
	
	//底部工具栏
	//第一个参数为选项文字
	/**第二个参数为选项图片**/
	private String[] menu_toolbar_name_array = {"主页","自选","资讯","交易","更多"};
	/**
	 * Drawables matched by index to menu_toolbar_name_array, so both arrays must keep the same
	 * length and order.
	 */
	int[] menu_toolbar_image_array = {  R.drawable.home,
										R.drawable.zixuan,
										R.drawable.info,
										R.drawable.trade,
										R.drawable.more};
	
	
	public void afterTextChanged(Editable s) {
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Sends a quote request whenever the code reaches exactly six characters, whether by typing
	 * the sixth or by deleting down from seven; clearing the box in clean gives length zero and
	 * sends nothing.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String strContent = s.toString();
		if( s.length() == 6 ){
			requestQuote(strContent);
		}
	}
	
	
	/**
	 * The three checks are separate ifs, but each button has its own id, so one click runs one
	 * branch.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.confirm){
			String numStr = "";
			StringBuffer  sb = new StringBuffer();
			if( optIndex == 0 ){
				sb.append("操作类别： ETF基金申购\n");
				numStr = "申购金额：";
			}else if(optIndex == 1){
				sb.append("操作类别： ETF基金赎回\n");
				numStr = "赎回份额：";
			}
			String sID=codeEdit.getText().toString();
			String size=orderNum.getText().toString();
			// Both fields are checked only for being non-blank; the amount goes on as typed, and
			// this dialog is the only path to an order.
			if(sID==null || sID.trim().length()<1){
				showAlertDialog("请输入正确的证券代码");
				return;
			}else if(size==null||size.trim().length()<1){
				showAlertDialog("请输入正确的交易数量");
				return;
			}
			// The name comes from the last quote reply, so it is blank if no reply has been parsed
			// for this code.
			String sName=tradeInfo.get("股票名称");
			if(sName==null) sName="";
			
			sb.append("基金代码： "+sID+"\n");
			sb.append("基金名称： "+sName+"\n");
			sb.append(numStr+size+"\n");
			showConfirmDialog("请确认您的操作",sb.toString());
		}
		if(v.getId()==R.id.allCount){
			// Copies the displayed upper limit into the amount box as text, e.g. a shown limit of
			// 5000 becomes an order amount of 5000.
			orderNum.setText(maxOrderNum.getText());
			orderNum.postInvalidate();
		}
		if(v.getId()==R.id.cancle){
			clean();
		}
	}


	@Override
	public void cancel() {
		closeWait();
	}

	@Override
	public void receiveData(TradeHead head, TradeResultBodyPackBase body) {
		try
		{
			int index=tradeOper.getCurTradeOperType();
			if(body!=null)
			{
			String headCode=body.m_sResultCode;
	        String msgCode=body.m_sResultMsg;
	        String[][] info = body.m_sData;
	        // With no data table, the result message split on NUL characters becomes a single
	        // header row, so updateControlHandler builds keys with empty values only.
	        if(info==null){
	        	info=new String[][]{StringTools.split(msgCode,"\0")};
	        }
	        switch(index)
	        {
	        	// 4108 and 4109 are handled as quote replies: success hands the table to
	        	// updateControlHandler, and anything else cancels the connection and shows the
	        	// server message.
	        	case 4108:
	        	case 4109:
					if( headCode.equals("0000") || headCode.equals("0000") )
					{
						if( info!= null )
						{
							quoteInfo=info;
							Message ms=new Message();
							updateControlHandler.sendMessage(ms);
						}
					}
					else
					{
						tradeOper.cancelNet();
						Message ms=new Message();
						ms.obj=msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
	        	// 4110 is handled as the order outcome: success clears the form and shows the
	        	// server message, and failure cancels the connection and shows it too.
	        	case 4110:
	        		if( headCode.equals("0000") || headCode.equals("0000") )
					{
	        			// clean touches views only by posting to updateControlHandler, so it can
	        			// be called from this callback.
	        			clean();
						if( info!= null )
						{
							Message ms=new Message();
							ms.obj=msgCode;
							alertNoticeHandler.sendMessage(ms);
						}
					}
					else
					{
						tradeOper.cancelNet();
						Message ms=new Message();
						ms.obj=msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				default:
					break;
	        }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
   		closeWait();
	}

	@Override
	public void timeOut() {
		closeWait();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		codeName.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		orderNum.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		
		orderText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		maxOrderNum.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		canUseMoneyText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		maxOrderText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		
		((EditText)findViewById(R.id.codeEditText)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.acount_code)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.fund_code)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.fund_name)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.money_con_user)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button)findViewById(R.id.allCount)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button)findViewById(R.id.confirm)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button)findViewById(R.id.cancle)).setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Uses the app-wide TradeOper; each request made here cancels whatever it is doing first.
        tradeOper = AppInfo.tradeOper;
        isShow=true;
        setContentView(R.layout.etf_fund_operation_layout);
        marketType=(Spinner)findViewById(R.id.marketType);
        codeEdit=(EditText)findViewById(R.id.codeEditText);
        // Registered before any text is set, so later setText calls, including the one in the
        // clean reset, also pass through onTextChanged.
        codeEdit.addTextChangedListener(this);
        codeName=(TextView)findViewById(R.id.nameTextView);
        canUseMoneyLayout=(LinearLayout)findViewById(R.id.callUseMoney);
        canUseMoneyText=(TextView)findViewById(R.id.callUseMoneyText);
        maxOrderText=(TextView)findViewById(R.id.maxText);
        maxOrderNum=(TextView)findViewById(R.id.maxTextView);
        orderText=(TextView)findViewById(R.id.orderTextView);
        orderNum=(EditText)findViewById(R.id.orderEditText);
        confirm=(Button)findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        allCount=(Button)findViewById(R.id.allCount);
        allCount.setOnClickListener(this);
        cancel=(Button)findViewById(R.id.cancle);
        cancel.setOnClickListener(this);
        // reinitControlHandler is inherited; it gets an empty message only on HVGA screens.
        if( AppInfo.SCREEN_TYPE.equals("HVGA") ){
        	Message ms = new Message();
            reinitControlHandler.sendMessage(ms);
        }
        // optIndex must be read before createList, which sets the title and labels from it; with
        // no extras the screen stays in subscription mode with no user details.
        Bundle bundle = this.getIntent().getExtras();
        if( bundle != null ){
        	optIndex=bundle.getInt("optIndex");
        	userType=bundle.getInt("userType");
			userName=bundle.getString("userName");
			password=bundle.getString("password");
        }
        
        // backLogo and queryLogo are inherited fields, and their touches are handled by this
        // activity.
        backLogo=(ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo=(ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		// The pop-up must exist before the toolbar is clickable, because position 4 only toggles
		// it when it is non-null.
		initPopupMenu();
		
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
				
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened
					View view, // The view within the AdapterView that was clicked
					int position, //The position of the view in the adapter
					long id // The row id of the item that was clicked
			){
				// Positions follow menu_toolbar_name_array; positions 0 to 3 each open
				// HomeViewActivity and finish this screen, and positions 1 to 3 also call OnAction
				// on its static instance with a different last argument.
				if ( position == 0 ) {
					
					Intent intent = new Intent();
					intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();

				} else if ( position == 1 ){

					Intent intent = new Intent();
					intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
					startActivity(intent);
					
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					
				} else if ( position == 2 ){
					
					Intent intent = new Intent();
					intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
					startActivity(intent);
					
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					
				} else if ( position == 3 ){
					Intent intent = new Intent();
					intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
					startActivity(intent);
					
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					
				} else if ( position == 4 ){
					
					if( popup != null ){
						
						if( popup.isShowing() ){
							popup.dismiss();
						} else {

							// Offsetting from the bottom by the toolbar height places the menu
							// just above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});
		// Runs after all views are bound and optIndex is read, since it fills the spinner and
		// relabels those views.
		createList();
		
		if( AppInfo.mTradeIsLocked )
			GoToSuoScreen();
    }

    private void clean(){
    	quoteInfo=null;
		Message ms=new Message();
		ms.obj="clean";
		updateControlHandler.sendMessage(ms);
    }
    
    //加载下拉列表
	private void createList()
	{
		// Builds the account spinner from TradeHomeActivity.userInfo, where row 0 holds titles and
		// row 1 the matching values. Column 0 and the listed titles are skipped; each other column
		// becomes an entry "title:value", and its title goes into marketName at the same index.
		// For example titles {_, A, B} with values {_, 1, 2} give the entries "A:1" and "B:2".
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		ArrayList<String> accInfo = new ArrayList<String>();
		if( TradeHomeActivity.userInfo != null ){
			marketName.removeAllElements();
			try {
					String tmp[][] = TradeHomeActivity.userInfo;
					for(int i=0;i<tmp[0].length;i++){
						if( i == 0 ){
							continue;
						}
						String title = tmp[0][i];
						if( title == null || title.trim().equals("牛卡号") || title.trim().equals("资金账号") || 
								title.trim().equals("股东身份证") || title.trim().equals("股东名称") || title.trim().equals("信用资金账号") || 
								title.trim().equals("弹出公告") || title.trim().equals("功能入口")|| title.trim().equals("客户号")|| 
								title.trim().equals("营业部内码") || title.trim().equals("风险提示")){
							continue;
						}
						
						if( title != null ){
							accInfo.add(title+":"+tmp[1][i]);
							marketName.add(title);
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The custom adapter is used only when there is at least one entry; otherwise an empty
		// plain adapter is set.
		if( accInfo.size() > 0 ){
			String[] ss = new String[accInfo.size()];
			for(int i=0;i<accInfo.size();i++){
				ss[i] = accInfo.get(i);
			}
			LoginSpinnerData allKAdp = new LoginSpinnerData(ETFFundOperationActivity.this, ss);
			marketType.setAdapter(allKAdp);
		} else {
			ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, accInfo);
			allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			marketType.setAdapter(allKAdp);
		}
		
		// Only subscription mode shows the available-money row; redemption hides it and relabels
		// the limit and amount as shares.
		switch(optIndex)
		{
			case 0: 
				titleView.setText("ETF基金申购");
				canUseMoneyLayout.setVisibility(View.VISIBLE);
				canUseMoneyLayout.postInvalidate();
				maxOrderText.setText("申购上限：");
				orderText.setText("申购金额：");
				break;
			case 1: 
				titleView.setText("ETF基金赎回");
				canUseMoneyLayout.setVisibility(View.GONE);
				canUseMoneyLayout.postInvalidate();
				maxOrderText.setText("赎回上限：");
				orderText.setText("赎回份额：");
				break;
		}
	}
	
	/**
	 * Builds the "more" pop-up: a four-column grid in a vertical layout inside a ViewFlipper,
	 * wrapped in a focusable full-width PopupWindow. Each grid item opens HomeViewActivity, calls
	 * OnAction with its own last argument (4, 5, 6 and 3 in grid order), dismisses the pop-up and
	 * finishes this screen.
	 */
	private void  initPopupMenu(){
		
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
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

		String[] popup_menu_string = { "基金超市", "客户服务","我的空间", "综合选股" };

		// Labels and images are matched by index, so both arrays must stay the same length.
		int[] popup_menu_image = { 	R.drawable.zhanghuzhenduan,
									R.drawable.licaizhongxin, 
									R.drawable.my_space,
									R.drawable.zonghexuangu };

		mGridView.setAdapter(getMenuAdapter(popup_menu_string, popup_menu_image));
   
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened
							View view, // The view within the AdapterView that was clicked
							int position, //The position of the view in the adapter
							long id // The row id of the item that was clicked
					) 
					{
                    
						if(position == 0 ){	//基金超市
							
							Intent intent = new Intent();
							intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
							popup.dismiss();
							finish();
						}
						
						if(position == 1 ){	//客户服务
							
							Intent intent = new Intent();
							intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
							popup.dismiss();
							finish();
						}
						
						if(position == 2)	//我的空间
						{
							
							Intent intent = new Intent();
							intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
							popup.dismiss();
							finish();
						}
						
						if(position == 3)	//综合选股
						{
							
							Intent intent = new Intent();
							intent.setClass(ETFFundOperationActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
							popup.dismiss();
							finish();
						}

					}
				});

	    	mLayout.addView(mGridView);
			mViewFlipper.addView(mLayout);
			mViewFlipper.setFlipInterval(60000); // 设置循环展示的时间间隔，毫秒级
			// 创建一个PopupWindow实例
			popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
			popup.setFocusable(true);
			// 更新menu
			popup.update();
	}
	
	
	//请求行情
	private void requestQuote(String code)
	{
		// Cancels any request still in flight, then asks for the subscription (F7) or redemption
		// (F8) figures for the code with this activity as listener; any other optIndex sends
		// nothing.
		showWaiting();
		tradeOper.cancelNet();
		switch(optIndex){
			case 0: tradeOper.AskBuyNum(userType, userName, password, code, "", "", "F7", "", false,this); break;
			case 1: tradeOper.AskSalNum(userType, userName, password, code, "", "", "F8", "", false,this); break;
		}
	}
	
	/**
	 * 买卖业务
	 * */
	private void requestOrderData()
	{
		// Sends the order with the same F7 or F8 side used by the quote request. The price comes
		// from the last quote, under "最近价格" for subscription or "当前价" for redemption, and is null
		// when that key is absent. The market type code comes from tradeInfo and the account from
		// the spinner text; a failure while building them is printed and no order goes out.
		showWaiting();
		tradeOper.cancelNet();
		try
		{
			String side="";
			String orderPrice="";
			if(optIndex==0){
				if( tradeInfo != null )
					orderPrice=tradeInfo.get("最近价格");
				side="F7";
			}else if(optIndex==1){
				if( tradeInfo != null )
					orderPrice=tradeInfo.get("当前价");
				side="F8";
			}
            tradeOper.AskBuySal(getMarketTypeID(),getMarketID(),password,codeEdit.getText().toString(),side,orderNum.getText().toString(),orderPrice,"0","","",this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 *弹出提示信息 
	 **/
	private Handler alertNoticeHandler=new Handler()
    {
	       // Created while the activity is constructed, so alerts posted from receiveData are
	       // shown on that thread; msg.obj must be the message text.
	       public void handleMessage(Message msg)
	       {
				showAlertDialog((String)msg.obj);
	       }
    };

    
    /**
     * Only the positive button places the order; both buttons set the activity result, which only
     * matters if the caller started this screen for a result.
     */
    public void showConfirmDialog(String title,String content)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_OK);
						requestOrderData();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_CANCELED);
					}
				}).show();
	}
    
	/**
	 *申购赎回更新控件 
	 **/
    private Handler updateControlHandler=new Handler()
    {
	       // A message whose obj is "clean" resets the inputs and the map; any other message
	       // rebuilds tradeInfo from quoteInfo. Row 0 supplies the keys, and each later row maps
	       // its values to the key in the same column, so with several value rows the last one
	       // wins. For example {{"股票名称","申购上限"},{"X","1000"}} shows the name X and the limit 1000.
	       public void handleMessage(Message msg)
	       {
	    	   if("clean".equals(msg.obj)){
					infoKeys.removeAllElements();
					tradeInfo.clear();
					codeEdit.setText("");
					codeName.setText("");
					
					maxOrderNum.setText("");
					orderNum.setText("");
					// The available-money field is cleared only in subscription mode, where it is
					// shown.
					if( optIndex == 0 ){
						canUseMoneyText.setText("");
					}
	    	   }else{
	    		   String[][] info=quoteInfo;
				   if(info!=null)
				   {
					   infoKeys.removeAllElements();
					   tradeInfo.clear();
			 		   for(int loop=0;loop<info.length;loop++)
			 		   {
			 			   String[] value=info[loop];
			 			   for(int loop1=0;loop1<value.length;loop1++)
			 			   {
			 				  if(loop<1){
			 					 infoKeys.addElement(value[loop1]);
			 					 tradeInfo.put(value[loop1],"");
			 				  }else{
			 					 // A value row longer than the header row throws here, because
			 					 // there is no key for the extra column.
			 					 tradeInfo.put(infoKeys.elementAt(loop1),value[loop1]);
			 				  }
			 			   }
			 		   }
				   }
				   
				   // If quoteInfo is null, the previous map is kept and shown again.
				   if(tradeInfo!=null&&tradeInfo.size()>0)
				   {
					   if( marketType != null ){
						   // Selects the spinner entry whose title equals the reply's market
						   // category; no match leaves the selection unchanged.
						   int pos = marketName.indexOf(tradeInfo.get("市场类别"));
						   if( pos >= 0 )
							   marketType.setSelection(pos);
					   }
					   
					   codeName.setText(tradeInfo.get("股票名称"));
					   
					   if( optIndex == 0 ){
						   canUseMoneyText.setText(tradeInfo.get("可用金额"));
					   }
					   
					   if( optIndex == 0 ){
						   maxOrderNum.setText(tradeInfo.get("申购上限"));
					   }else if(optIndex == 1){
						   maxOrderNum.setText(tradeInfo.get("赎回上限"));
					   }
	    		   }
	    	   }
	       }
    };
    
    
    /**
     * Spinner adapter that draws both the closed view and the drop-down rows with
     * my_simple_spinner_item at the medium text size, reusing a row view when one is passed in.
     */
    private class LoginSpinnerData extends ArrayAdapter<String> {  
        private String[] mStringArray;  
        private Context mContext;  
        public LoginSpinnerData(Context context, String[] stringArray) {  
            super(context, R.layout.my_simple_spinner_item, stringArray);   
            mContext = context;  
            mStringArray = stringArray;  
        }  
  
        @Override  
        public View getDropDownView(int position, View convertView,  
                ViewGroup parent) 
        {  
            if (convertView == null) {  
                LayoutInflater inflater = LayoutInflater.from(mContext);  
                convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);  
            }              
      
            // android.R.id.text1 is default text view in resource of the android.             
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
            // The row layout must contain a TextView with the id android.R.id.text1, or this line
            // throws.
            tv.setText(mStringArray[position]);  
            tv.setTextSize(DisplayUtil.px2sp(ETFFundOperationActivity.this, AppInfo.SIZE_MEDIUM));
            return convertView;  
        }  
        
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            if (convertView == null) {  
                LayoutInflater inflater = LayoutInflater.from(mContext);  
                convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);  
            }  
      
            // android.R.id.text1 is default text view in resource of the android.   
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
            tv.setText(mStringArray[position]);   
            tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
            return convertView;  
        }  
    }
    
    /**
     * Returns the text after the first colon of the selected "title:value" entry, e.g. "A:1" gives
     * "1". An entry of one character or less gives an empty string, and one without a colon is
     * returned whole because indexOf gives -1.
     */
    private String getMarketID(){
    	String temp=marketType.getSelectedItem().toString();
    	String s = "";
    	if(temp!=null&&temp.trim().length()>1){
    		int i=temp.indexOf(":");
    		s=temp.substring(i+1);
    	}
    	
		return s;
	}
    
    /**
     * Parses the reply's market code; a missing or blank value gives 0, and a non-numeric one
     * throws NumberFormatException to the caller.
     */
    private int getMarketTypeID(){
    	String id = tradeInfo.get("市场代码");
    	return (id != null && id.trim().length() > 0) ? Integer.parseInt(id) : 0;
    	
    }
}
