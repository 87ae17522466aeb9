/*
 * Shows and edits a margin account's financing and securities-lending limits. onCreate wires the
 * views and sends a limit query through m_TradeOper, and the reply arrives in receiveData, which
 * hands the rows to updateControlHandler to fill the labels, edit boxes and the allowed range
 * fields. The two edit boxes are linked so that, while one has focus, the other shows the part of
 * m_total that is left. The order button checks both values against the ranges from the last query
 * before sending a set request; on success, confirming the dialog queries again so the screen
 * shows the new limits.
 */
package meldalix.tradeActivity.margin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import meldalix.tradeActivity.TradeGTActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 融资融券  额度设置
 */
public class MarginLimitSettingActivity extends TradeGTActivity implements TradeOperCallBackListener{
	/**
	 * Pop-up "more" menu built by initPopupMenu; the toolbar's last item shows or hides popup.
	 */
	private GridView mGridView;
	private ViewFlipper mViewFlipper;
	
	private PopupWindow popup;
	
	/**
	 * Read from the intent extras in onCreate and sent with every query and set request; both stay
	 * null when the intent has no extras.
	 */
	private String userName;
	private String password;
	
	private LinearLayout mLayout;

	/**
	 * Label and edit-box references are looked up once in onCreate and then written by
	 * updateControlHandler.
	 */
	private TextView m_totalView; 
	private TextView m_curCashView;
	private TextView m_curStockView;
	private EditText m_editCashLimit;
	private TextView m_cashLimit;
	private EditText m_editStockLimit;
	private TextView m_stockLimit;
	
	private Button m_order;
	private Button m_reset;
	
	private GridView toolbarGrid;
	
	/**
	 * Raw query strings kept so the reset button can put them back into the edit boxes.
	 */
	String m_curCash;//当前融资
	String m_curStock;//当前融券
	/**
	 * Range bounds start at 0 until a query reply sets them, so before that the order button
	 * accepts only 0 in each box.
	 */
	float m_cashStart;			//调整的融资最小值
	float m_cashEnd;			//调整的融资最大值
	float m_stockStart;			//调整的融券最小值
	float m_stockEnd;			//调整的融券最大值
	/**
	 * Stays 0 until the query reply gives a total; while it is 0 or below, the two text watchers
	 * do not fill in the other box.
	 */
	float m_total;				//当前调整的额度总值
	
	/**
	 * Row 0 holds field names and row 1 the matching values, read column by column in
	 * updateControlHandler.
	 */
	private String[][] resultInfo = null;// 查询到的信息
	
	protected void onResume() {
		super.onResume();
		
		// Every label, edit box and button gets the same size, with AppInfo.SIZE_MEDIUM converted
		// from pixels to sp; titleView is already set because onCreate runs before onResume.
		titleView.setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.totallLimit_amount)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.current_cash_amount)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.curr_stock_amount)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.textv_cash_amount)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.adjust_amount)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.scope)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.scope_stock)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.totalLimit)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.curCashLimit)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.curStockLimit)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((EditText)findViewById(R.id.editCashLimit)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.cashLimit)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((EditText)findViewById(R.id.editStockLimit)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((TextView)findViewById(R.id.stockLimit)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((Button)findViewById(R.id.order)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
		((Button)findViewById(R.id.reset)).setTextSize(DisplayUtil.px2sp(this,AppInfo.SIZE_MEDIUM));
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared margin trade object has to be bound to this activity before requestData or
		// requestOrder use it.
		m_TradeOper = AppInfo.tradeMarginTradeOper;
		m_TradeOper.setConext(this);
		isShow = true;
		setContentView(R.layout.margin_limit_setting_layout);
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// 初始化标题显示
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("融资融券额度设置"); // 设置标题内容
		
		m_totalView = (TextView)findViewById(R.id.totalLimit);
		m_curCashView = (TextView)findViewById(R.id.curCashLimit);
		m_curStockView = (TextView)findViewById(R.id.curStockLimit);
		m_editCashLimit = (EditText)findViewById(R.id.editCashLimit);
		m_cashLimit = (TextView)findViewById(R.id.cashLimit);
		m_editStockLimit = (EditText)findViewById(R.id.editStockLimit);
		m_stockLimit = (TextView)findViewById(R.id.stockLimit);
		
		m_order = (Button)findViewById(R.id.order);
		m_reset = (Button)findViewById(R.id.reset);
		
		// When the cash box has focus and m_total is above 0, the stock box is set to the rest,
		// floored at 0; with m_total 1000, typing 300 gives 700.0 and typing 1200 gives 0.0.
		m_editCashLimit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				String strContent = s.toString();
				float temp= 0;
				try {
					if(strContent != null && strContent.trim().length() > 0)
						temp = Float.parseFloat(strContent);
				} catch (NumberFormatException e) {
					return;
				}
				// The focus check stops the setText on the other box from starting that box's
				// watcher in turn, which would otherwise bounce values between the two fields.
				boolean isInEdit = m_editCashLimit.isFocused();
				if(m_total > 0 && isInEdit)
				{
					// A string that does not parse leaves the other box unchanged because of the
					// early return above; an empty box counts as 0.
					float f = m_total - temp;
					if(f < 0)
						f = 0;
					m_editStockLimit.setText(""+f);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
		});
		
		// Mirrors the cash watcher: while the stock box has focus, the cash box receives m_total
		// minus the stock value, floored at 0.
		m_editStockLimit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String strContent = s.toString();
				float temp= 0;
				try {
					if(strContent != null && strContent.trim().length() > 0)
						temp = Float.parseFloat(strContent);
				} catch (NumberFormatException e) {
					return;
				}
				
				boolean isEdit = m_editStockLimit.isFocused();
				if(m_total > 0 && isEdit)
				{
					float f = m_total - temp;
					if(f < 0)
						f = 0;
					m_editCashLimit.setText(""+f);
				}
			}
			
		});
		
		// Validates both boxes against the ranges from the last query and sends the set request
		// only when both are inside them.
		m_order.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String tempCash = m_editCashLimit.getText().toString();
				String tempStock = m_editStockLimit.getText().toString();
				// Both fields must hold non-blank text before anything is parsed; an empty field or
				// a lone point shows a prompt instead of sending a request.
				if(tempCash != null && tempCash.trim().length() >= 1 && !tempCash.trim().equals(".") &&
						tempStock != null && tempStock.trim().length() >= 1 && !tempStock.trim().equals("."))
				{
					
				}
				else
				{
					String message = "请输入正确的拟调整的额度";
					Message ms = new Message();
					ms.obj = message;
					alertNoticeHandler.sendMessage(ms);
					return;
				}
				float cash = Float.parseFloat(tempCash);
				float stock = Float.parseFloat(tempStock);
				// Bounds are inclusive; with a range of 100 to 900, both 100 and 900 pass and 950
				// shows the range notice.
				if(cash < m_cashStart || cash > m_cashEnd)
				{
					String message = "输入的拟调整的融资额度超出了范围";
					Message ms = new Message();
					ms.obj = message;
					alertNoticeHandler.sendMessage(ms);
					return;
				}
				if(stock < m_stockStart || stock > m_stockEnd)
				{
					String message = "输入的拟调整的融资额度超出了范围";
					Message ms = new Message();
					ms.obj = message;
					alertNoticeHandler.sendMessage(ms);
					return;
				}
				
				// Control goes on to requestOrder, and the answer comes back through receiveData.
				MarginLimitSettingActivity.this.requestOrder(cash,stock);
			}
			
		});
		// Reset puts back the values from the last query reply, not the values typed before.
		m_reset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {		
				m_editCashLimit.setText(m_curCash);
				m_editStockLimit.setText(m_curStock);
			}
			
		});
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		titleView = (TextView) findViewById(R.id.TitleText);
		// 初始化菜单
		initPopupMenu();
		// 初始化底部条
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		// Five columns match the five entries of menu_toolbar_name_array, and each click index
		// below is the position in that array.
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Index 0 only opens HomeViewActivity; indexes 1 to 3 also call OnAction on its
				// shared instance with a different last argument, and every branch finishes this
				// activity.
				if (arg2 == 0) {// 主页
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (arg2 == 1) { // 自选
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (arg2 == 2) { // 资讯
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} else if (arg2 == 3) { // 交易
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} else if (arg2 == 4) {// 更多
					// The "more" item toggles the pop-up; its y offset is the toolbar height, so
					// the menu opens just above the toolbar.
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.scrollView),Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});

		// 发送请求
		requestData();
		
		// On large layouts the title bar height is 6% of the screen width in landscape or of the
		// height in portrait, using integer math; a width of 1280 gives 7680 / 100 = 76.
		if(HomeViewActivity.HomeInstance != null && HomeViewActivity.HomeInstance.mIsLarge){
			LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
			int height=0;
        	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        		height = activityWid*6/100;
        	}  
        	else  if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
        		height = activityHei*6/100;
        	}
        	lyTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height));
		}
		// With trading locked, the lock screen is opened right after the first query has been
		// sent.
		if (AppInfo.mTradeIsLocked)// 交易锁定
			GoToSuoScreen();
	}

	// 显示等待对话框
	@Override
	public void showWaiting() {
		// The dialog is indeterminate and can be cancelled by the user; closeWait dismisses it
		// when a reply or a timeout arrives.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	// 发送请求 0. 请求记录
	private void requestData() {
		// The result returns through receiveData, because this activity is passed as the listener.
		showWaiting();
		m_TradeOper.askMarginLimit(userName,password, this);
	}

	// 发送委托请求
	private void requestOrder(float fCashLimit, float fStockLimit) {
		showWaiting();
		// Sends the two checked values; the reply is handled under the set-request case of
		// receiveData.
		m_TradeOper.askMarginLimitSet(userName, password, fCashLimit,fStockLimit,this);
	}

	/**
	 * Builds a four-column grid inside a ViewFlipper and wraps it in a PopupWindow that is full
	 * width and as tall as its content.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(new String[]{"基金超市","客户服务","服务中心","综合选股"}, new int[]{R.drawable.zhanghuzhenduan,R.drawable.licaizhongxin,R.drawable.my_space,R.drawable.zonghexuangu}));
		// Each item opens HomeViewActivity, calls OnAction with its own last argument, closes the
		// pop-up and finishes this activity.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (arg2 == 0) {// 基金超市
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {// 客户服务
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {// 服务中心
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {// 综合选股
					Intent intent = new Intent();
					intent.setClass(MarginLimitSettingActivity.this,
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
		mViewFlipper.setFlipInterval(60000); // 60秒切换
		// The background drawable and focusability let the window take input while it is shown.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	@Override
	public void cancel() {
	}

	/**
	 * Dispatches on the operation type that m_TradeOper records for the current request, so the
	 * query and the set reply are told apart by that type rather than by the reply body.
	 */
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		try {

			int index = m_TradeOper.getCurTradeOperType();
			if (tradeResultBodyPackBase != null) {
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;
				String[][] info = tradeResultBodyPackBase.m_sData;

				// With no data rows, the result message is split on NUL so that info is never null
				// below; a reply like that has only one row and leaves the screen as it is.
				if (info == null)
					info = new String[][] { StringTools.split(msgCode,"\0") };
				// Each case first closes the waiting dialog, so it disappears for both success and
				// failure replies.
				switch (index) {
				case 4178:// 融资融券额度查询
				{
					closeWait();
					if (headCode.equals("0000") || headCode.equals("0000"))// 请求成功
					{
						// Needs at least a name row and a value row; a one-row reply, such as the
						// split message, changes nothing on screen.
						if (info != null && info.length > 1) {
							resultInfo = info;
							// The data is stored in resultInfo and the views are updated through a
							// Handler, so they are changed in its handleMessage rather than in
							// this callback.
							Message ms = new Message();
							updateControlHandler.sendMessage(ms);
						}
					} else
					{
						// On a failure code the connection is cancelled and the server message is
						// shown as it was received.
						m_TradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}

				}
					break;
				case 4179:// 融资融券额度设置
				{
					closeWait();
					if (headCode.equals("0000") || headCode.equals("0000"))// 请求成功
					{
						// A success message goes to messageHandler, whose dialog sends a new query
						// when confirmed.
						Message ms = new Message();
						ms.obj = msgCode;
						messageHandler.sendMessage(ms);
					} else
					{
						m_TradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
				}
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void timeOut() {
		closeWait();
		String message = "郑重提示：网络超时，请注意查询委托结果，避免重复操作！";
		Message ms = new Message();
		ms.obj = message;
		alertNoticeHandler.sendMessage(ms);
	}

	/**
	 * Matches each field name in row 0 with its value in row 1 and updates the labels, edit boxes
	 * and range fields.
	 */
	private Handler updateControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			String tempCashString = "";
			String tempStockString = "";
			String tempCashLimit = "";
			String tempStockLimit = "";
			// The combined labels depend on column order: the available amounts must come after
			// the current amounts, and the end bounds after the start bounds; otherwise the text
			// is built on an empty string.
			for(int i = 0;i < resultInfo[0].length;++i)
			{
				String key = resultInfo[0][i];
				String value = resultInfo[1][i];
				if(key.equals("总额度"))
				{
					// m_total is set here from the reply, which turns on the linked behaviour of
					// the two text watchers.
					m_total = Float.parseFloat(value);
					m_totalView.setText(value);
				}
				if(key.equals("融资额度"))
				{
					tempCashString = value;
					m_curCash = tempCashString;
					m_editCashLimit.setText(tempCashString);
					m_curCashView.setText(tempCashString);
				}
				if(key.equals("融券额度"))
				{
					tempStockString = value;
					m_curStock = tempStockString;
					m_editStockLimit.setText(tempStockString);
					m_curStockView.setText(tempStockString);
				}
				if(key.equals("可用融资额度"))
				{
					// With a current cash limit of "5000" and an available amount of "2000", the
					// label reads "5000    ( 可用 2000 )".
					tempCashString = (tempCashString + "    ( 可用 " + value + " )");
					m_curCashView.setText(tempCashString);
				}
				if(key.equals("可用融券额度"))
				{
					tempStockString = (tempStockString + "    ( 可用 " + value + " )");
					m_curStockView.setText(tempStockString);
				}
				// The start value is shown alone first, and the end value then extends it to the
				// form "100 ~~ 900"; the parsed floats are the bounds the order button checks.
				if(key.equals("融资起始额度"))
				{
					tempCashLimit = value;
					m_cashStart = Float.parseFloat(value);
					m_cashLimit.setText(tempCashLimit);
				}
				if(key.equals("融资终止额度"))
				{
					m_cashEnd = Float.parseFloat(value);
					tempCashLimit = (tempCashLimit + " ~~ " + value);
					m_cashLimit.setText(tempCashLimit);
				}
				if(key.equals("融券起始额度"))
				{
					m_stockStart = Float.parseFloat(value);
					tempStockLimit = value;
					m_stockLimit.setText(tempStockLimit);
				}
				if(key.equals("融券终止额度"))
				{
					m_stockEnd = Float.parseFloat(value);
					tempStockLimit = (tempStockLimit + " ~~ " + value);
					m_stockLimit.setText(tempStockLimit);
				}
			}
			
		}
	};

	/**
	 * 处理提示信息
	 */
	private Handler alertNoticeHandler = new Handler() {
		// Shows the text carried in msg.obj in the shared alert dialog.
		public void handleMessage(Message msg) {
			showAlertDialog((String) msg.obj);
		}
	};
	
	/**
	 * 处理提示信息
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			showMessageDialog(msg);
		}
	};

	/**
	 * Closes any waiting dialog and shows the server text in a dialog with a single confirm
	 * button.
	 */
	public void showMessageDialog(Message msg) {
		try {
			closeWait();
			new AlertDialog.Builder(this).setTitle("提示").setMessage(msg.obj.toString()).
			setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					setResult(RESULT_OK);		
					// Confirming marks the result as OK and queries the limits again, so the
					// labels show the values after the change.
					requestData();
				}
			}).show();
		} catch (Throwable e) {
			System.out.println("TradeQueryResultActivity showAlertDialog:" + e.toString());
		}
	}

	/**
	 * Item names and icons are parallel arrays, and a position in them is the click index used in
	 * the toolbar listener.
	 */
	String[] menu_toolbar_name_array = {"主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = {R.drawable.home, R.drawable.zixuan,R.drawable.info, R.drawable.trade, R.drawable.more};

}
