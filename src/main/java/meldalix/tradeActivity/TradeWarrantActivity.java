/*
 * Runs the screen for entering a warrant exercise order, from a quote lookup through a confirmed
 * submission. Typing a six-character code triggers a quote request through the shared TradeOper.
 * receiveData sorts each reply by the operation type: quote replies are stored in quoteInfo and
 * rebuilt by updateControlHandler into tradeInfo, which fills the name, price and available count.
 * Confirming shows a summary dialog, and only its positive button sends the order, using market
 * values from tradeInfo and from marketTypes, which setLoginInfo builds from
 * TradeHomeActivity.userInfo. Network callbacks change the screen only by posting to Handlers, and
 * quoteRequestFlag records which kind of request is outstanding so the right reply closes the
 * waiting dialog.
 */
package meldalix.tradeActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.BytesTools;
import util.StringTools;

/**
 * 
 * <p>
 * Title: 权证委托交易
 * </p>
 * <p>
 * Description: 权证委托交易的Activity类
 * </p>
 * 
 */
 

//权证委托
public class TradeWarrantActivity extends TradeGTActivity implements
		android.view.View.OnClickListener, TradeOperCallBackListener, AppOper {

	/**
	 * Root layout, invalidated at the end of every updateControlHandler pass.
	 */
	private LinearLayout mViewLayout = null;
	private TextView    nameTV;          //股票名称
	private EditText    trustPriceET;    //申买申卖价格
	private EditText    trustCountET;    //申买数量
	/**
	 * Shows the "可用股数" value from the last quote, or "0" when the quote lacks it.
	 */
	private TextView    buyCountTV;      //可用股数
	private EditText    codeET;          //股票代码
	private String      userName;        //账号
	private String      password;        //交易密码
	private String             tempStkCode = "";//股票代码
	private Button             allCountBtn;

	/**
	 * Account type from the launching intent, passed on with each quote request.
	 */
	private int userType;
	/**
	 * Chosen in onCreate: the margin-trading object when loginType is "M", otherwise
	 * AppInfo.tradeOper; set to null in onDestroy.
	 */
	private TradeOper tradeOper;

	/**
	 * Maps each header of the user info table to a value from its data rows; getMarketID looks up
	 * the quote's market category here.
	 */
	private Hashtable<String, String> marketTypes = new Hashtable<String, String>(
			225); // 市场

	/**
	 * True while a quote request is outstanding and false once an order is sent; receiveData uses
	 * it to decide which reply closes the waiting dialog.
	 */
	private boolean quoteRequestFlag = false;//行情请求标记
	/**
	 * Last successful quote table: row 0 holds field names and later rows hold values. clean sets
	 * it to null so the next UI pass does not refill the form.
	 */
	private String[][] quoteInfo = null;

	/**
	 * Cleared in onPause so that showWait leaves the UI alone while the activity is not in front.
	 */
	private boolean isShow = true;// 标志位

	private PopupWindow popup;   // 选择菜单
	private GridView toolbarGrid; // 工具栏
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	/**
	 * Available quantity string from the last quote, copied into the count field by the all-count
	 * button.
	 */
	private String allCount = "";//全部买入
	private String[] current_TrustID = null;
	/**
	 * Four-column grid of extra menu items shown inside the popup.
	 */
	private GridView mGridView;// 设置扩展数据 GridView对象
	private LinearLayout mLayout;// GridView的父容器
	/**
	 * Holds the popup content: a vertical LinearLayout wrapping mGridView.
	 */
	private ViewFlipper             mViewFlipper;

	/**
	 * Re-applies one text size, AppInfo.SIZE_MEDIUM converted from px to sp, to every label, field
	 * and button each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) this.findViewById(R.id.code_name))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.price_code))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.code_num))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		((TextView) this.findViewById(R.id.countTitleTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.buyCountTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.nameTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.stock_name))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		((EditText) this.findViewById(R.id.codeEditText))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) this.findViewById(R.id.trustPriceEditText))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) this.findViewById(R.id.trustCountEditText))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		((Button) this.findViewById(R.id.allCount))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		((Button) this.findViewById(R.id.confirm))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) this.findViewById(R.id.reset))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tradeOper = AppInfo.tradeOper;
		this.isShow = true;
		setContentView(R.layout.trade_warrant_layout);

		// On HVGA screens an empty message goes to the inherited reinitControlHandler before the
		// rest of the layout is wired.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		// 初始化界面框架
		mViewLayout = (LinearLayout) findViewById(R.id.TradeBuySell);

		// 得到传递过来的信息
		Bundle bundle = this.getIntent().getExtras();
		tempStkCode = "";
		String titleStr = "";//标题
		// The extras carry the credentials and title; without them userName and password stay null
		// and the title stays empty.
		if (bundle != null) { // 正常从外部过来
			this.userType = bundle.getInt("userType");
			this.userName = bundle.getString("userName");
			this.password = bundle.getString("password");
			titleStr = bundle.getString("titleStr");

			String type = bundle.getString("loginType");
			if (type != null && type.equals("M"))
				tradeOper = AppInfo.tradeMarginTradeOper;
		}

		// 为交易设置登录信息
		setLoginInfo();

		Button btnConfirm = (Button) this.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);

		Button btnCancle = (Button) this.findViewById(R.id.reset);
		btnCancle.setOnClickListener(this);

		nameTV = (TextView) this.findViewById(R.id.nameTextView);

		trustPriceET = (EditText) this.findViewById(R.id.trustPriceEditText);

		trustCountET = (EditText) this.findViewById(R.id.trustCountEditText);

		buyCountTV = (TextView) this.findViewById(R.id.buyCountTextView);

		codeET = (EditText) this.findViewById(R.id.codeEditText);
		// The six-character cap matters because the watcher starts a quote request exactly when
		// the length reaches 6.
		codeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeET.addTextChangedListener(watcher);
		if (tempStkCode.length() > 0) {
			codeET.setText(tempStkCode);
		}

		allCountBtn = (Button) this.findViewById(R.id.allCount);
		allCountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Fills the count field from allCount after passing it through
				// BytesTools.StringToInt.
				trustCountET.setText(BytesTools.StringToInt(allCount));
				trustCountET.postInvalidate();
			}
		});

		// Price and count entries are each capped at nine characters.
		trustPriceET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				9) });
		trustCountET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				9) });

		// 初始化返回和刷新标志位
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);

		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		// 标题
		titleView = (TextView) findViewById(R.id.TitleText);

		titleView.setText(titleStr);

		initPopupMenu();
		// 工具栏
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions 0 to 3 open HomeViewActivity and finish this screen. Positions
						// 1, 2 and 3 also call HomeInstance.OnAction(null, 1, n) with n = 2, 0 and
						// 1; position 4 toggles the popup.
						if (position == 0) { // 主页
							Intent intent = new Intent();
							intent.setClass(TradeWarrantActivity.this,
									HomeViewActivity.class);
							startActivity(intent);
							finish();
						} else if (position == 1) { // 自选
							Intent intent = new Intent();
							intent.setClass(TradeWarrantActivity.this,
									HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
							finish();
						} else if (position == 2) { // 资讯

							Intent intent = new Intent();
							intent.setClass(TradeWarrantActivity.this,
									HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
							finish();
						} else if (position == 3) { // 交易
							Intent intent = new Intent();
							intent.setClass(TradeWarrantActivity.this,
									HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
							finish();
						} else if (position == 4) { // 更多----点击后弹出popup菜单

							if (popup != null) {
								if (popup.isShowing()) {
									popup.dismiss();
								} else {
									// The toolbar height is used as the y offset from the bottom,
									// so the popup opens just above the toolbar.
									int pos = toolbarGrid.getHeight(); // 弹出栏的高度
									popup.showAtLocation(
											(View) findViewById(R.id.scrollView),
											// 显示在它的根节点父空间中最底部
											Gravity.BOTTOM, 0, pos);
								}
							}
						}
					}
		});
		// A locked trade session sends the user straight to the lock screen once setup is done.
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	/**
	 * Sends the order. Clearing quoteRequestFlag lets the 4110 reply close the waiting dialog, and
	 * cancelNet drops any quote still pending. The code, count and price come from the edit
	 * fields; the market values come from the last quote.
	 */
	private void requestOrderData() {
		showWaiting();
		quoteRequestFlag = false;
		tradeOper.cancelNet();

		try {
			tradeOper.AskBuySal(getMarketTypeID(), getMarketID(), password,
					codeET.getText().toString(), "2", trustCountET.getText()
							.toString(), trustPriceET.getText().toString(),
					"0", "", "", this);
		} catch (Exception e) {
			// Failures are only printed, including a NumberFormatException thrown by
			// getMarketTypeID.
			e.printStackTrace();
		}
	}

	// 获得市场类型
	private int getMarketTypeID() {
		// Parses the quote's "市场代码" field as an int; a missing or blank value gives 0, so a value
		// of "1" yields 1.
		String id = tradeInfo.get("市场代码");
		if (id != null && id.trim().length() > 0) {
			return Integer.parseInt(id);
		}
		return 0;
	}

	/**
	 * Builds the "more" popup: a ViewFlipper holding a LinearLayout holding a four-column
	 * GridView. setFocusable together with the background drawable lets the popup take touch
	 * input.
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
		// 准备要添加的数据条目
		String[] item_name_array = { "基金超市", "客户服务", "我的空间", "综合选股", };
		int[] item_image_array = { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu, };
		BaseAdapter adapter = getMenuAdapter(item_name_array, item_image_array);
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Items 0 to 3 call HomeInstance.OnAction with codes 4, 5, 6 and 3, then dismiss
				// the popup and finish this activity.
				if (position == 0) { // 基金超市

					Intent intent = new Intent();
					intent.setClass(TradeWarrantActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (position == 1) { // 客户服务

					Intent intent = new Intent();
					intent.setClass(TradeWarrantActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (position == 2) {// 我的空间

					Intent intent = new Intent();
					intent.setClass(TradeWarrantActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (position == 3) { // 综合选股
					Intent intent = new Intent();
					intent.setClass(TradeWarrantActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}

			}
		});

		// 将GridView作为ViewFlipper的子控件
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000); // 间隔60秒
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	// 通过控制到来显示数据
	public void dispatch(int OrderID, Object arg) {
		// Ignores both arguments and only posts to showWait, which closes the waiting dialog if
		// the screen is shown.
		Message sendms = new Message();
		showWait.sendMessage(sendms);
	}

	private void fillData() {

	}

	// 显示错误信息
	public void errorReport(String info) {
		// Routes the message through alertNoticeHandler so the dialog is shown from that handler's
		// message loop, not from the caller's thread.
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	@Override
	protected void onPause() { 
		super.onPause();
		this.isShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any request still in flight before giving up the reference.
		tradeOper.cancelNet();
		tradeOper = null;
	}

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		
	}

	private Handler showWait = new Handler() {
		public void handleMessage(Message msg) {
			// While the activity is paused the message is dropped and the waiting dialog stays
			// open.
			if (TradeWarrantActivity.this.isShow) {
				fillData();
				TradeWarrantActivity.this.closeWait();
			}
		}
	};

	private Handler alertNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {

			TradeWarrantActivity.this.showAlertDialog((String) msg.obj);
		}
	};

	@Override
	public void showWaiting() {
		// Keeps the dialog in the inherited dialog field so closeWait can dismiss it; the dialog
		// is indeterminate and the user can cancel it.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);

	}

	@Override
	public void onClick(View v) {
		// Validates against tradeInfo, not the code field, so confirming works only after a quote
		// reply has filled tradeInfo. The count must be non-blank, while the price is not checked.
		// Nothing is sent until the user accepts the summary dialog.
		if (v.getId() == R.id.confirm) { // 确定

			StringBuffer sb = new StringBuffer();

			String sID = tradeInfo.get("股票代码");
			if (sID == null || sID.trim().length() < 1) {
				showAlertDialog("请输入正确的行权代码");
				return;
			}

			String price = trustPriceET.getText().toString();

			String size = trustCountET.getText().toString();
			if (size == null || size.trim().length() < 1) {
				showAlertDialog("请输入正确的交易数量");
				return;
			}

			String sName = tradeInfo.get("股票名称");
			if (sName == null)
				sName = "";

			sb.append("行权代码： " + sID + "\n");
			sb.append("证券名称： " + sName + "\n");
			sb.append("行权价格： " + price + "\n");
			sb.append("行权数量： " + size + "\n");

			showConfirmDialog("请确认您的操作", sb.toString());
		}
		// Reset clears the stored quote and the whole form through clean.
		if (v.getId() == R.id.reset) { // 重置
			clean();
		}
	}

	@Override
	public void cancel() {

	}

	// 重写接口提供的接受交易数据的方法
	@Override
	public void receiveData(TradeHead tradeHead,
							TradeResultBodyPackBase tradeResultBodyPackBase) {
		// The operation type from tradeOper selects the branch, and a null body is ignored. When
		// m_sData is null, the message text is split at NUL characters into a one-row table, so
		// "a\000b" becomes {{"a","b"}}.
		try {
			int index = tradeOper.getCurTradeOperType();
			String headCode = "";
			String msgCode = "";
			String[][] info = null;

			if (tradeResultBodyPackBase != null) {

				headCode = tradeResultBodyPackBase.m_sResultCode;
				msgCode = tradeResultBodyPackBase.m_sResultMsg;

				info = tradeResultBodyPackBase.m_sData;
				if (info == null) {
					info = new String[][] { StringTools.split(msgCode, "\000") };
				}

				switch (index) {

				// Quote replies: a code other than "0000" cancels networking, clears the form and
				// shows the message. Success stores the table and asks updateControlHandler to
				// redraw.
				case 4108: // 行情请求
				case 4109: {
					if (quoteRequestFlag) {
						closeWait();
					}
					if (!headCode.equals("0000")
							&& !headCode.equals("0000")) { // 出错一起清空
						tradeOper.cancelNet();
						clean();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);

					} else {
						// 正常
						if (info != null) {
							quoteInfo = info;
							Message ms = new Message();
							updateControlHandler.sendMessage(ms);
						}
					}
				}
					break;
				// Order reply: success clears the form and shows the server message, and failure
				// shows the message alone.
				case 4110: { // 委托操作

					if (!quoteRequestFlag) {
						closeWait();
					}
					
					if (headCode.equals("0000")
							|| headCode.equals("0000")) { // 正常
																		// 才刷新
						clean();
						if (info != null) {

							Message ms = new Message();
							ms.obj = msgCode;
							alertNoticeHandler.sendMessage(ms);
						}
					} else {
						// 出错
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

	/**
	 * Looks up the "股票名称" column in header row 0 and posts the same column from row 1. info
	 * therefore needs at least two rows, and updateControlHandler redraws from quoteInfo because
	 * it acts on no message object other than "clean".
	 */
	public void setBuySellInfo(String[][] info, boolean fristRefresh) {
		if (info != null) {
			for (int j = 0; j < info[0].length; j++) {
				String str = info[0][j];
				if ("股票名称".equals(str)) {
					Message ms = new Message();
					ms.obj = info[1][j];
					updateControlHandler.sendMessage(ms);
				}
			}
		}
	}

	// 清空界面数据
	private void clean() {
		// quoteInfo is set to null before posting, so the handler only clears the form instead of
		// refilling it from the old quote.
		quoteInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	// 更新界面控件
	private Handler updateControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			
			// Clears the key list, the field map and every input and label.
			if ("clean".equals(msg.obj)) { // 清空
				infoKeys.removeAllElements();
				tradeInfo.clear();
				codeET.setText("");
				nameTV.setText("");
				trustPriceET.setText("");
				trustCountET.setText("");
				buyCountTV.setText("");
			}
			// Row 0 supplies the keys in column order, and each later row maps column j to key j,
			// so a later row overwrites an earlier one. For example {{"股票名称","当前价"},{"X","1.23"}}
			// yields name X and price 1.23.
			String[][] info = quoteInfo;
			if (info != null) {
				infoKeys.removeAllElements();
				tradeInfo.clear();
				for (int i = 0; i < info.length; i++) {
					String[] str = info[i];
					for (int j = 0; j < str.length; j++) {

						if (i < 1) {
							infoKeys.addElement(str[j]);
							tradeInfo.put(str[j], "");
						} else {
							tradeInfo.put(infoKeys.elementAt(j),
									str[j]);
						}
					}
				}
			}

			if (tradeInfo != null && tradeInfo.size() > 0) {

				nameTV.setText(tradeInfo.get("股票名称"));

				// 委托价格
				if (trustPriceET.getText().length() == 0) {
					String price = tradeInfo.get("当前价");
					if (price == null || price.equals("0.0")
							|| price.equals("0.00") || price.equals("0.000")) {
						price = tradeInfo.get("最近价格");
						if (price == null || price.equals("0.0")
								|| price.equals("0.00") || price.equals("0.000"))
							price = tradeInfo.get("昨收盘");
					}

					trustPriceET.setText(price);
				}

				// 可用数量
				String count = tradeInfo.get("可用股数");
				// A missing available count becomes "0", and that value also goes to allCount.
				if (count == null)
					count = "0";

				allCount = count;
				buyCountTV.setText(count);
			}

			mViewLayout.postInvalidate();

		}

	};

	// 委托信息存储
	private Vector<String> infoKeys = new Vector<String>();
	// 委托信息
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(
			225);

	@Override
	public void timeOut() {
		// On a network timeout the waiting dialog is simply closed.
		closeWait();
	}

	private void requestQuote(String code) {
		showWaiting();
		// Marks the pending request as a quote so that the 4108 and 4109 replies close the waiting
		// dialog; earlier requests are cancelled first.
		quoteRequestFlag = true;
		tradeOper.cancelNet();
		tradeOper.AskSalNum(userType, userName, password, code, this, false);
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence strSqnc, int start, int before,
				int count) {
			String strContent = strSqnc.toString();
			// At exactly six characters, the price, count and stored quote fields are cleared and
			// a new quote is requested. Clearing the code in clean gives length 0, so no request
			// starts.
			if (strSqnc.length() == 6) { // 输入代码后
				trustPriceET.setText("");
				trustCountET.setText("");

				infoKeys.removeAllElements();
				tradeInfo.clear();

				requestQuote(strContent);

			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * The positive button sets RESULT_OK and sends the order. The negative button only sets
	 * RESULT_CANCELED, so nothing is submitted.
	 */
	public void showConfirmDialog(String title, String content) {

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// 设置结果，并发送委托请求
						TradeWarrantActivity.this.setResult(RESULT_OK);
						requestOrderData();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_CANCELED);
					}
				}).show();
	}

	/**
	 * 分辨率更改界面显示该
	 */
	@Override
	protected void reinitControlsSize() {
		// Sets the title bar height to 30, a pixel value under LayoutParams.
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	// 获得市场类型
	public String getMarketID() {
		// Looks up the quote's "市场类别" value in marketTypes. A missing category gives ""; a
		// category absent from the map gives null, and that value is passed on to AskBuySal.
		String type = tradeInfo.get("市场类别");
		if (type != null) {
			return marketTypes.get(type);
		}

		return "";
	}

	// 请求到的股东账号的信息
	public void setLoginInfo() {
		// Column 0 of every row is skipped. Row 0 registers the headers in order, and each later
		// row maps header j-1 to column j, so the last row wins. For
		// {{"x","A","B"},{"y","a1","b1"}} the map becomes A→a1 and B→b1.
		Vector<String> v = new Vector<String>();
		if (TradeHomeActivity.userInfo != null) {
			String[][] info = TradeHomeActivity.userInfo;

			for (int i = 0; i < info.length; i++) {
				String[] strs = info[i];
				for (int j = 0; j < strs.length; j++) {
					if (j >= 1) {
						if (i < 1) {
							marketTypes.put(strs[j], "");

							v.addElement(strs[j]);
						} else {
							marketTypes.put(v.elementAt(j - 1),
									strs[j]);
						}
					}
				}
			}
		}
	}

}
