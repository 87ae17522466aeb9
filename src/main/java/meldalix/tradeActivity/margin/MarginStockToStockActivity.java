/*
 * Screen for a margin "return stock with stock" order. Typing a six-digit code, or returning one
 * from the picker, fires a quote query through the shared trade operator; the reply arrives in
 * receiveData, which posts it to updateControlHandler to fill tradeInfo, the stock name, the
 * available count and the shareholder spinner selection. Confirm checks the form against that
 * quote map and shows a summary dialog; only its positive button calls requestOrderData. The
 * repayment-type spinner decides whether the stored contract number is sent. clean() resets the
 * form.
 */
package meldalix.tradeActivity.margin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/*
 * 融资融券之现券还券交易
 */
public class MarginStockToStockActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener {

	private GridView toolbarGrid; // 底部菜单按钮
	/**
	 * Paired by index with menu_toolbar_image_array; the toolbar click listener in onCreate
	 * depends on this order for positions 0 to 4.
	 */
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };// 底部菜单按钮名称
	private int[] menu_toolbar_image_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };// 底部菜单按钮图片

	// 更多菜单 底部悬浮菜单
	private LinearLayout mLayout;
	/**
	 * Built once by initPopupMenu from onCreate; toolbar position 4 shows or hides it.
	 */
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;

	private TextView m_orderIDTextView;
	private Button m_selectOrderButton;
	private TextView m_needNumTextView;

	private Context m_instance;
	private String m_strUserName;
	private String m_strPassword;
	/**
	 * Comes from the launching extras or from a contract pick returned with result code 18. It is
	 * sent as the contract number only when spinner item 1 is selected.
	 */
	private String m_strOrderID;
	private String m_strNeedNum;//待还数量

	private LinearLayout mViewLayout;

	private EditText m_EditTextStockCode;
	private TextView m_TextViewStockName;
	private Button m_ButtonSelectStock;
	private EditText m_EditTextTradeSize;
	private TextView m_TextViewStockMaxCount;
	private Spinner m_Type;
	private Spinner marketType;
	/**
	 * Index 0 is automatic sequential return and index 1 is a named contract. For an ArrayAdapter,
	 * getSelectedItemId() equals the position, so the checks against 1 mean the second entry.
	 */
	private String[] m_strTypes = { "系统自动顺序还券", "指定合约还券" };
	/**
	 * Rows from the last quote reply, with row 0 as headers. receiveData sets it,
	 * updateControlHandler consumes it, and clean() nulls it.
	 */
	private String[][] m_strQuoteInfoArray = null;
	/**
	 * Header-to-value map rebuilt from m_strQuoteInfoArray. onClick, getMarketTypeID and the
	 * control refresh read it, so an empty map means no valid quote is held.
	 */
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(
			225);
	/**
	 * Header row in column order, so column j of every later row is stored under
	 * infoKeys.elementAt(j).
	 */
	private Vector<String> infoKeys = new Vector<String>();
	/**
	 * Holds the same labels as the shareholder spinner entries, in the same order, so an index
	 * found here is a spinner position.
	 */
	private Vector<String> marketName = new Vector<String>();// 市场名称
	/**
	 * 账号信息
	 */
	public static String[][] m_strUserInfoArray;

	/**
	 * 输入证券代码改变监听
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence strSqnc, int start, int before,
				int count) {
			String strContent = strSqnc.toString();
			// Only a length of exactly 6 fires a query; shorter, longer or cleared text does
			// nothing. setText with a six-digit code also passes through here, so codes set from
			// extras or the picker query automatically.
			if (strSqnc.length() == 6) {
				// 输入6位代码后自动查询行情
				requestQuote(strContent);

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so titleView and the three contract views assigned there already
		// exist. The medium size is converted from pixels to sp on every resume.
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) this.findViewById(R.id.codeEditText))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) this.findViewById(R.id.selectButton))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.return_way))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.idear_code))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.should_return_amount))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.stock_acount))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.max_can_return))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.return_code_amount))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.stock_name))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.stock_code))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.nameTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) this.findViewById(R.id.maxStockCount))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) this.findViewById(R.id.allCount))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) this.findViewById(R.id.tradeSizeEditText))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) this.findViewById(R.id.confirm))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) this.findViewById(R.id.cancle))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		m_orderIDTextView.setTextSize(DisplayUtil.px2sp(this,
				AppInfo.SIZE_MEDIUM));
		m_selectOrderButton.setTextSize(DisplayUtil.px2sp(this,
				AppInfo.SIZE_MEDIUM));
		m_needNumTextView.setTextSize(DisplayUtil.px2sp(this,
				AppInfo.SIZE_MEDIUM));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_instance = this;
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.margin_stock_to_stock_layout);
		m_orderIDTextView = (TextView) findViewById(R.id.orderIDTextView);
		m_selectOrderButton = (Button) findViewById(R.id.selectOrderButton);
		m_selectOrderButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Opens the query list in its contract mode. onActivityResult expects
						// result code 18 back, with orderID and needNum extras.
						Intent intent = new Intent();
						Bundle a_bundle = new Bundle();
						a_bundle.putInt("queryType", 18);
						a_bundle.putString("userName", m_strUserName);
						a_bundle.putString("password", m_strPassword);
						intent.putExtras(a_bundle);
						intent.setClass(MarginStockToStockActivity.this,
								MarginQueryResultActivity.class);
						startActivityForResult(intent, 18);
					}
				});
		m_needNumTextView = (TextView) findViewById(R.id.needNumTextView);
		// One operator object carries every request from this screen; each request starts with
		// cancelNet so a reply from an earlier request is dropped.
		m_TradeOper = AppInfo.tradeMarginTradeOper;
		m_TradeOper.setConext(this);
		// Only HVGA screens post this empty message to the inherited reinitControlHandler.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		mViewLayout = (LinearLayout) findViewById(R.id.marginStockToStock);

		// Without extras, the credentials and contract fields stay null and the stock code stays
		// empty, so no quote is fired at the end of onCreate.
		Bundle bundle = getIntent().getExtras();
		String a_strStockCode = "";
		if (bundle != null) {
			m_strUserName = bundle.getString("userName");
			m_strPassword = bundle.getString("password");
			if (bundle.containsKey("stockCode")) {
				a_strStockCode = bundle.getString("stockCode");
			} else {
				a_strStockCode = "";
			}
			// Missing keys become "" rather than null, and onClick's contract check handles both.
			m_strOrderID = bundle.containsKey("orderID") ? bundle
					.getString("orderID") : "";
			m_strNeedNum = bundle.containsKey("needNum") ? bundle
					.getString("needNum") : "";
		}
		Button btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);

		Button btnCancle = (Button) findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);

		m_EditTextStockCode = (EditText) this.findViewById(R.id.codeEditText);
		// The watcher is attached before the extras code is applied at the end of onCreate, so a
		// preset code triggers its quote.
		m_EditTextStockCode.addTextChangedListener(watcher);

		m_TextViewStockName = (TextView) this.findViewById(R.id.nameTextView);

		m_ButtonSelectStock = (Button) this.findViewById(R.id.selectButton);
		m_ButtonSelectStock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the old quote before leaving. The picker result has a result code other
				// than 18, so it lands in the default branch of onActivityResult.
				clean();
				Intent intent = new Intent();
				Bundle a_bundle = new Bundle();
				a_bundle.putInt("queryType", 4);
				a_bundle.putString("userName", m_strUserName);
				a_bundle.putString("password", m_strPassword);
				intent.putExtras(a_bundle);
				intent.setClass(MarginStockToStockActivity.this,
						MarginQueryResultActivity.class);
				startActivityForResult(intent, 4);
			}
		});

		m_TextViewStockMaxCount = (TextView) this
				.findViewById(R.id.maxStockCount);
		m_EditTextTradeSize = (EditText) this
				.findViewById(R.id.tradeSizeEditText);

		((Button) this.findViewById(R.id.allCount))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Copies the shown maximum as text, so before any quote it copies an empty
						// string.
						m_EditTextTradeSize.setText(m_TextViewStockMaxCount
								.getText());
					}
				});
		marketType = (Spinner) findViewById(R.id.spinnerMarketType);// 初始化市场信息
		// 市场类别
		ArrayList<String> accInfo = new ArrayList<String>();
		// Row 0 of the user info holds labels and row 1 holds values. Column 0 and the listed
		// labels are skipped, and each kept column becomes a "label:value" spinner entry plus a
		// marketName label.
		if (m_strUserInfoArray != null) {
			marketName.removeAllElements();
			// If the array is shorter than expected, the exception ends the loop but the entries
			// added so far stay.
			try {
				String[][] temp = m_strUserInfoArray;
				for (int j = 0; j < temp[0].length; j++) {
					if (j > 0) {
						String key = temp[0][j];
						if (key != null
								&& (!key.trim().equals("牛卡号")
										&& !key.trim().equals("资金账号")
										&& !key.trim().equals("股东身份证")
										&& !key.trim().equals("股东名称")
										&& !key.trim().equals("信用资金账号")
										&& !key.trim().equals("弹出公告")
										&& !key.trim().equals("功能入口")
										&&!key.trim().equals("客户号")
										&&!key.trim().equals("营业部内码")
										&&!key.trim().equals("风险提示")
										)
										) {
							accInfo.add(key + ":" + temp[1][j]);
							marketName.add(key);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The adapter takes a String[], so the list is copied in order.
		String[] strr = new String[accInfo.size()];
		for (int i = 0; i < accInfo.size(); i++) {
			strr[i] = accInfo.get(i);
		}
		LoginSpinnerData allKAdp = new LoginSpinnerData(this, strr);
		marketType.setAdapter(allKAdp);

		LoginSpinnerData allType = new LoginSpinnerData(this, m_strTypes);
		m_Type = (Spinner) this.findViewById(R.id.spinnerType);
		m_Type.setAdapter(allType);
		// A Spinner reports its initial selection once laid out, so with the default item 0 the
		// contract views start hidden.
		m_Type
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// A null view falls into the else branch, which shows the contract fields.
						// The first branch clears the contract number and needed quantity text, and
						// the other shows the stored m_strOrderID and m_strNeedNum again.
						if (view != null
								&& ((TextView) view).getText().equals(
										m_strTypes[0])) {
							// Only the views are cleared; m_strOrderID and m_strNeedNum keep their
							// values for a later switch back to item 1.
							m_orderIDTextView.setText("");
							m_orderIDTextView.setVisibility(View.INVISIBLE);
							m_selectOrderButton.setVisibility(View.INVISIBLE);
							m_needNumTextView.setText("");
							m_needNumTextView.setVisibility(View.INVISIBLE);
						} else {
							m_orderIDTextView.setText(m_strOrderID);
							m_orderIDTextView.setVisibility(View.VISIBLE);
							m_selectOrderButton.setVisibility(View.VISIBLE);
							m_needNumTextView.setText(m_strNeedNum);
							m_needNumTextView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		m_orderIDTextView.setText(m_strOrderID);
		m_needNumTextView.setText(m_strNeedNum);
		// 初始化标题
		this.backLogo = (ImageView) this.findViewById(R.id.backLogo);
		this.backLogo.setOnTouchListener(this);
		this.queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
		this.queryLogo.setOnTouchListener(this);
		this.titleView = (TextView) this.findViewById(R.id.TitleText);
		this.titleView.setText("现券还券");
		// 加载底部菜单
		this.initPopupMenu();

		// 底部菜单更多
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		// Five columns fit the five toolbar entries in one row.
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		// 设置菜单图标和文字
		toolbarGrid.setAdapter(this.getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// 点击事件监听
		toolbarGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Every position except 4 starts the home activity and finishes this one.
				// Positions 1 to 3 also call OnAction on the static home instance, each with a
				// different last argument.
				if (position == 0) {
					Intent intent = new Intent();

					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					MarginStockToStockActivity.this.finish();
				} else if (position == 1) {
					Intent intent = new Intent();

					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					MarginStockToStockActivity.this.finish();
				} else if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					MarginStockToStockActivity.this.finish();
				} else if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					MarginStockToStockActivity.this.finish();
				} else if (position == 4) {
					if (popup == null) {
					} else {
						if (popup.isShowing()) {
							popup.dismiss(); // 隐藏
						} else {
							// With Gravity.BOTTOM the y offset counts up from the bottom, so
							// raising the popup by the toolbar height places it just above the
							// toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									(View) findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos); // 显示
						}

					}
				}
			}
		});
		// This goes through the watcher, so a six-digit code from the extras starts a quote at
		// once.
		if (!a_strStockCode.equals("")) {
			m_EditTextStockCode.setText(a_strStockCode);
		}
		if (HomeViewActivity.HomeInstance != null
				&& HomeViewActivity.HomeInstance.mIsLarge) {
			LinearLayout lyTitle = (LinearLayout) this
					.findViewById(R.id.MyTitleLayout);
			// Example: in portrait with activityHei 1280, the title gets 1280*6/100 = 76 px. For
			// any other orientation value it stays 0.
			int height = 0;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = activityWid * 6 / 100;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = activityHei * 6 / 100;
			}
			lyTitle.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, height));
		}
		// Checked last, after every view and listener has been set up.
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	// 更多菜单按钮
	private void initPopupMenu() {
		// 配置显示自定义View 添加一个外部ViewFlipper
		mViewFlipper = new ViewFlipper(MarginStockToStockActivity.this);

		// Vertical container holding the grid; the flipper and then the popup wrap it.
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// 配置GridView 内容添加到第一个mLayout
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// 间距
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		// 菜单信息
		String[] items = { "基金超市", "客户服务", "服务中心", "综合选股" };
		// Paired by index with items. The click positions 0 to 3 map to OnAction last arguments 4,
		// 5, 6 and 3.
		int[] images = new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu, };
		// 设置菜单图标和文字
		mGridView.setAdapter(this.getMenuAdapter(items, images));
		// 点击事件监听
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					MarginStockToStockActivity.this.finish();

				}
				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					MarginStockToStockActivity.this.finish();
				}
				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					MarginStockToStockActivity.this.finish();
				}
				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginStockToStockActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					MarginStockToStockActivity.this.finish();
				}
			}
		});

		// 添加进容器
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		// 设置到PopupWindow 设置显示位置和宽高
		popup = new PopupWindow(mViewFlipper,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// A focusable popup with a background drawable takes key events such as back, and a touch
		// outside it dismisses it.
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * 申请交易委托
	 */
	private void requestOrderData() {
		// The waiting indicator shown here is closed in receiveData or timeOut. cancelNet drops
		// any quote still pending.
		showWaiting();
		m_TradeOper.cancelNet();
		try {
			String tradeTypeID = "0";
			String type = "23";
			String sContractNo = "";
			// The contract number is only sent for "specified contract"; otherwise an empty string
			// is sent.
			if (m_Type.getSelectedItemId() == 1) {
				sContractNo = m_strOrderID;
			}
			// The market code comes from the last quote (getMarketTypeID) and the shareholder code
			// from the spinner text (getMarketID). Price "0.0" and the business type are fixed. If
			// parsing fails in getMarketTypeID, the catch below stops the order.
			m_TradeOper.AskMarginOrder(getMarketTypeID(), // 市场代码
					getMarketID(), // 股东代码
					m_strPassword, // 交易密码
					m_EditTextStockCode.getText().toString(), // 证券代码
					type, // 业务类别
					m_EditTextTradeSize.getText().toString(), // 委托数量
					"0.0", // 委托价格
					tradeTypeID, // 委托类别
					sContractNo, // 合约序号
					"", // 综合密码
					this);// 返回监听
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求行情
	 */
	private void requestQuote(String code) {
		showWaiting();
		// 终止之前的请求
		m_TradeOper.cancelNet();
		// The old quote map is wiped first, so confirm reports a bad code until the new reply
		// arrives rather than using stale data.
		infoKeys.removeAllElements();
		tradeInfo.clear();
		// The code is read from the field. The reply reaches receiveData, whose quote branch
		// stores m_sData for updateControlHandler.
		m_TradeOper.AskSalNum(6, // 返回数据类型
				m_strUserName, // 客户号（不用输）
				m_strPassword, // 交易密码
				m_EditTextStockCode.getText().toString(), // 证券代码
				"", // 市场类别
				"", // 查询类型
				"R8", // 查询功能号
				"", // 综合密码
				false,
				this);// 返回监听
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			// Checks run in order: contract for item 1, then the quoted code, then the size. The
			// first failure shows an alert and returns.
			if (m_Type.getSelectedItemId() == 1
					&& (m_strOrderID == null || m_strOrderID.equals(""))) {
				Message ms = new Message();
				ms.obj = "请先指定合约号";
				alertNoticeHandler.sendMessage(ms);
				return;
			}
			StringBuffer sb = new StringBuffer();
			// 市场类别
			sb.append("股东代码： " + marketType.getSelectedItem().toString()
					+ "\n");
			// 证券代码
			String sID = tradeInfo.get("股票代码");
			// The code is taken from the quote map, not the text field, so a typed code with no
			// successful quote fails here.
			if (sID == null || sID.trim().length() < 1) {
				showAlertDialog("请输入正确的证券代码");
				return;
			}
			// 交易数量
			String size = m_EditTextTradeSize.getText().toString();
			if (size == null || size.trim().length() < 1) {
				showAlertDialog("请输入正确的交易数量");
				return;
			}
			// 证券名称
			String sName = tradeInfo.get("股票名称");
			if (sName == null) {
				sName = "";
			}
			sb.append("证券代码： " + sID + "\n");
			sb.append("证券名称： " + sName + "\n");
			sb.append("还券数量： " + size + "\n");
			// Nothing is sent yet; only the dialog's positive button calls requestOrderData.
			showConfirmDialog("请确认您的操作", sb.toString());
		}
		// Drops any pending request and wipes the form.
		if (v.getId() == R.id.cancle) {
			m_TradeOper.cancelNet();
			clean();
		}
	}

	/**
	 * 页面跳转回调函数 1.查询界面返回股票代码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the picker is closed with back, leaves everything as it was.
		if (data != null) {
			String a_strStockCode;
			// The switch is on the result code, not the request code. Result 18 carries a
			// contract; any other non-null result is read as a stock code.
			switch (resultCode) {
			case 18:
				m_strOrderID = data.getStringExtra("orderID");
				m_strNeedNum = data.getStringExtra("needNum");
				m_orderIDTextView.setText(m_strOrderID);
				m_needNumTextView.setText(m_strNeedNum);
				break;
			default:
				// Setting a six-digit code here fires the watcher and a fresh quote.
				a_strStockCode = data.getStringExtra("stockCode");
				m_EditTextStockCode.setText(a_strStockCode);
			}
		}
	}

	/**
	 * 返回数据
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		try {
			// The branch is chosen by the operator's current operation type, not by anything in
			// the reply.
			int index = m_TradeOper.getCurTradeOperType();
			if (tradeResultBodyPackBase != null) {
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;
				String[][] info = tradeResultBodyPackBase.m_sData;
				// Without a data table, the message is split on NUL characters into one row, so
				// info is never null below.
				if (info == null) {
					info = new String[1][];
					info[0] = StringTools.split(msgCode, "\0");
				}
				switch (index) {
				case 4109: {
					closeWait();
					// For the quote branch, any code other than "0000" cancels the request and
					// shows the server message instead of touching the form.
					if (!headCode.equals("0000") && !headCode.equals("0000")) {
						m_TradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
						break;
					}
					// 更新控件信息
					if (info != null) {
						// Stored on the field and posted to the handler, which rebuilds tradeInfo
						// and the views when it runs.
						m_strQuoteInfoArray = info;
						Message ms = new Message();
						updateControlHandler.sendMessage(ms);
					}
					break;
				}
				case 4146: {
					closeWait();
					if (!headCode.equals("0000") && !headCode.equals("0000")) {
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
						break;
					}
					// On success the form is wiped before the server message is shown. info is
					// never null here, so the message always appears.
					clean();
					if (info != null) {
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					// 返回提示信息
					break;
				}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示警示信息
	 */
	private Handler alertNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every sender puts a String in obj, either a server message or a fixed prompt.
			showAlertDialog((String) msg.obj);
		}
	};

	@Override
	public void cancel() {
	}

	@Override
	public void timeOut() {
		// A timeout only closes the waiting indicator; no alert is shown.
		closeWait();
	}

	/**
	 * 显示确认窗口
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(
				content).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The result is set for whoever launched this screen before the order goes
						// out. The negative button sets RESULT_CANCELED and sends nothing.
						MarginStockToStockActivity.this
								.setResult(RESULT_OK);
						requestOrderData();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MarginStockToStockActivity.this
								.setResult(RESULT_CANCELED);
					}
				}).show();
	}

	/**
	 * 按行情数据刷新界面控件
	 */
	private Handler updateControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A "clean" message first wipes the map and fields. Setting the code to "" passes
			// through the watcher without a query because its length is 0.
			if ("clean".equals(msg.obj)) {
				infoKeys.removeAllElements();
				tradeInfo.clear();

				m_EditTextStockCode.setText("");
				m_TextViewStockName.setText("");
				m_TextViewStockMaxCount.setText("");
				m_EditTextTradeSize.setText("");
			}

			// After clean() this is null, so the rebuild is skipped and the now empty map leaves
			// the views blank.
			String[][] info = m_strQuoteInfoArray;
			if (info != null) {
				infoKeys.removeAllElements();
				tradeInfo.clear();
				for (int i = 0; i < info.length; i++) {
					String[] row = info[i];
					for (int j = 0; j < row.length; j++) {
						// Example: rows {"A","B"} and {"1","2"} give A=1 and B=2. A third row
						// would overwrite both, so the last row wins.
						if (i < 1) {
							infoKeys.addElement(row[j]);
							tradeInfo.put(row[j], "");
						} else {
							tradeInfo.put(infoKeys.elementAt(j), row[j]);
						}
					}
				}
			}
			if (tradeInfo != null && tradeInfo.size() > 0) {
				// 设置市场类别
				if (marketType != null) {
					// If the quote's market category is not one of the spinner labels, indexOf
					// gives -1 and the selection stays as it was.
					int pos=marketName.indexOf(tradeInfo.get("市场类别"));
					if(pos>=0){
						marketType.setSelection(pos);
					}
				}
				// 设置股票名称
				m_TextViewStockName.setText(tradeInfo.get("股票名称"));
				// 设置仓位
				String count = tradeInfo.get("可用股数");
				// A quote without an available-count column shows 0.
				if (count == null) {
					count = "0";
				}
				m_TextViewStockMaxCount.setText(count);
			}
			// Asks the form container to redraw once all the fields are set.
			mViewLayout.postInvalidate();
		}
	};

	/**
	 * 清除
	 */
	private void clean() {
		// The array is nulled before posting, so the handler clears the form without rebuilding it
		// from the old quote.
		m_strQuoteInfoArray = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this
				.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle
				.getLayoutParams();
		// Fixed pixel sizes for HVGA: a 30 px title and 50x20 logos with 5 px top and 10 px outer
		// margins.
		lp_lyTitle.height = 30;// title
		lyTitle.setLayoutParams(lp_lyTitle);

		LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(50,
				20);
		lp_left.setMargins(10, 5, 0, 0);
		backLogo.setLayoutParams(lp_left);

		LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(50,
				20);
		lp_right.setMargins(0, 5, 10, 0);
		queryLogo.setLayoutParams(lp_right);
	}

	/**
	 * 获取股东代码
	 */
	private String getMarketID() {
		String temp = marketType.getSelectedItem().toString();
		// Text of one character or less returns "".
		if (temp != null && temp.trim().length() > 1) {
			// Returns what follows the first colon, e.g. "label:12345" gives "12345". Without a
			// colon, indexOf is -1 and the whole text is returned.
			int i = temp.indexOf(":");
			return temp.substring(i + 1);
		}
		return "";
	}

	/**
	 * 获取市场类别
	 */
	private int getMarketTypeID() {
		// Reads the market code column of the last quote. It is 0 if missing or blank; a
		// non-numeric value throws NumberFormatException.
		String id = tradeInfo.get("市场代码");
		if (id != null && id.trim().length() > 0) {
			return Integer.parseInt(id);
		}
		return 0;
	}

	/** 定义数据适配器 */
	private class LoginSpinnerData extends ArrayAdapter<String> {
		private Context mContext;
		private String[] mStringArray;

		/** 构造函数 */
		public LoginSpinnerData(Context context, String[] stringArray) {
			// The same layout serves both the closed spinner and its drop-down. Both views reuse
			// convertView when given and take their text from the array at the row's position.
			super(context, R.layout.my_simple_spinner_item, stringArray);
			mContext = context;
			mStringArray = stringArray;
		}

		/** 下拉选择框样式 */
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// A recycled row is reused, so only the text and size are set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.my_simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(
					MarginStockToStockActivity.this, AppInfo.SIZE_MEDIUM));
			return convertView;
		}

		/** 显示样式 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.my_simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
			return convertView;
		}
	}
}
