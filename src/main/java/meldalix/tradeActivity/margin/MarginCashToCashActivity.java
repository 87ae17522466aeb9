/*
 * Runs the cash repayment screen for margin financing and sends the repayment order to the trade
 * server through the shared margin trade operation object. Picking the first repayment type asks
 * for the repayable balances. receiveData stores the reply table in m_strTableInfoArray and posts
 * to updateControlHandler. That handler fills the amount fields and the currency spinner, and
 * picking a currency calls showMoneyTypeRow. Confirm checks the input and shows a summary, and
 * accepting it runs requestOrderData. receiveData only stores data and posts messages, so every
 * view change happens inside the two handlers, and each reply closes the waiting indicator.
 */
package meldalix.tradeActivity.margin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * Itself handles clicks on the confirm and cancel buttons, and receives trade replies through
 * receiveData and timeOut.
 */
public class MarginCashToCashActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener {
	private TextView m_orderIDTextView;
	private Button m_selectOrderButton;
	private Spinner m_spinnerPayBackType;
	private Spinner m_spinnerMoneyType;
	private TextView m_TextViewMaxFund;
	private TextView m_TextViewShouldPaymentFund;
	private TextView m_TextViewShouldPaymentInterest;
	private TextView m_TextViewMustPaymentFund;
	private EditText m_EditTextPaymentFund;
	private Spinner m_Type;
	/**
	 * The two repayment modes. Index 0 starts a balance query when selected; index 1 needs a
	 * contract number before confirm goes ahead.
	 */
	private String[] m_strTypes;
	private String m_strUserName;
	private String m_strPassword;

	/**
	 * Contract number, taken from the launching intent or from the query result screen. It is sent
	 * with the order only when repayment mode index 1 is selected.
	 */
	private String m_strOrderID;
	/**
	 * The selected position of this array is itself sent as the repayment-method code in
	 * requestOrderData, so the order of the three labels matters.
	 */
	private String[] m_strPayBackTypeArray;
	/**
	 * Currency labels, one for each data row of the reply table. Spinner position p maps to table
	 * row p + 1.
	 */
	private String[] m_strMoneyTypeArray;

	/**
	 * Posts alerts: a message whose what is the success code goes to the Message overload, and
	 * every other message text goes to the inherited String overload.
	 */
	private Handler alertNoticeHandler;
	/**
	 * Clears or refreshes the amount views from posted messages, so receiveData never touches
	 * views directly.
	 */
	private Handler updateControlHandler;

	private final int HANDLER_COMMAND_CLEAN = 0;
	private final int HANDLER_COMMAND_UPDATE = 1;
	private final int HANDLER_COMMAND_PAYMENT_SUCESS = 2;

	/**
	 * Built in initPopupMenu and toggled by the fifth toolbar item.
	 */
	private PopupWindow popup;
	private GridView mGridView, toolbarGrid;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;

	/**
	 * A name's position here is the position handled in the popup grid listener, and this array
	 * must stay in step with menu_image_array.
	 */
	private String[] menu_name_array = { "基金超市", "客户服务", "服务中心", "综合选股" };
	private int[] menu_image_array = { R.drawable.zhanghuzhenduan,
			R.drawable.licaizhongxin, R.drawable.my_space,
			R.drawable.zonghexuangu };

	/**
	 * Five entries, matching the toolbar grid's five columns and the positions 0 to 4 handled by
	 * its click listener.
	 */
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易",
			"更多" };
	private int[] menu_toolbar_image_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	private LinearLayout mViewLayout;

	/**
	 * Maps each column header of the reply table to the value from the currency row now shown.
	 */
	private Hashtable<String, String> m_hashTradeInfo = new Hashtable<String, String>(
			225);
	/**
	 * Column headers in reply order; element j names column j of every data row.
	 */
	private Vector<String> m_vectorInfoKeys = new Vector<String>();
	/**
	 * Raw reply table: row 0 holds the headers and each later row holds one currency. receiveData
	 * sets it before posting the update.
	 */
	private String[][] m_strTableInfoArray = null;

	public MarginCashToCashActivity() {
		super();
		m_strTypes = new String[] { "系统自动顺序还款", "指定合约还款" };
		alertNoticeHandler = new Handler() {
			// handle/处理/处置信息
			public void handleMessage(Message msg) {
				// The success path uses the Message overload, whose OK button also selects the
				// first repayment mode again.
				if (msg.what == HANDLER_COMMAND_PAYMENT_SUCESS)
					showAlertDialog(msg);
				else
					showAlertDialog(msg.obj.toString());
			}
		};
		updateControlHandler = new Handler() {
			// handle/处理/处置信息
			public void handleMessage(Message msg) {
				String[] str;
				String[][] info;
				switch (msg.what) {

				// Clears the hash and the key list but not m_strTableInfoArray, so
				// showMoneyTypeRow returns early until the next update rebuilds the keys.
				case HANDLER_COMMAND_CLEAN:
					m_hashTradeInfo.clear();
					m_vectorInfoKeys.removeAllElements();
					m_vectorInfoKeys.removeAllElements();
					m_TextViewMaxFund.setText("");
					m_TextViewMustPaymentFund.setText("");
					m_TextViewShouldPaymentFund.setText("");
					m_TextViewShouldPaymentInterest.setText("");
					m_EditTextPaymentFund.setText("");
					break;
				// Example: a table with rows {币种, 可用金额}, {人民币, 1000} and {美金, 50} gives keys [币种,
				// 可用金额], currency labels [人民币, 美金], and a hash filled from the 人民币 row.
				case HANDLER_COMMAND_UPDATE:
					info = m_strTableInfoArray;
					if (info != null) {
						m_vectorInfoKeys.removeAllElements();
						m_hashTradeInfo.clear();
						// One slot fewer than the number of rows, because row 0 holds headers
						// rather than a currency.
						m_strMoneyTypeArray = new String[info.length - 1];
						for (int i = 0; i < info.length; i++) {
							str = info[i];
							for (int j = 0; j < str.length; j++) {
								// The header row makes the keys and puts an empty value under each
								// one.
								if (i < 1) {
									m_vectorInfoKeys.addElement(str[j]);
									m_hashTradeInfo.put(str[j], "");
								} else {
									// Column 0 of each data row becomes that row's label in the
									// currency spinner.
									if (j == 0)
										m_strMoneyTypeArray[i - 1] = str[j];

									// Only the first data row, the spinner's default currency, is
									// written to the hash here; the currency spinner's listener
									// shows another row's figures when that currency is picked.
									if (i == 1)
										m_hashTradeInfo.put(
											m_vectorInfoKeys.elementAt(j),
											str[j]);
								}
							}
						}
					}
					// The hash is non-empty once a header row has been read, so this also runs
					// when the table holds headers only, giving an empty currency list.
					if (m_hashTradeInfo != null && m_hashTradeInfo.size() > 0) {
						m_TextViewMaxFund
								.setText(m_hashTradeInfo.get("可用金额"));
						m_TextViewMustPaymentFund.setText(m_hashTradeInfo
								.get("需还金额"));
						m_TextViewShouldPaymentFund.setText(m_hashTradeInfo
								.get("融资金额"));
						m_TextViewShouldPaymentInterest.setText(m_hashTradeInfo
								.get("融资利息"));
						m_spinnerMoneyType.setVisibility(View.VISIBLE);
						// A new adapter is built on every update, so the spinner always lists the
						// currencies of the latest reply.
						LoginSpinnerData allKAdp = new LoginSpinnerData(
								MarginCashToCashActivity.this,
								m_strMoneyTypeArray);
						m_spinnerMoneyType.setAdapter(allKAdp);
					}
					break;

				}
				// Asks the screen's root layout to redraw after either a clean or an update.
				mViewLayout.postInvalidate();
			};
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.margin_cash_to_cash_layout);

		m_orderIDTextView = ((TextView) this.findViewById(R.id.orderIDTextView));
		m_selectOrderButton = ((Button) this
				.findViewById(R.id.selectOrderButton));
		// Opens the query result screen with queryType 21 and the login details. onActivityResult
		// reads the picked contract from the result without checking the request code.
		m_selectOrderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle a_bundle = new Bundle();
				a_bundle.putInt("queryType", 21);
				a_bundle.putString("userName", m_strUserName);
				a_bundle.putString("password", m_strPassword);
				intent.putExtras(a_bundle);
				intent.setClass(MarginCashToCashActivity.this,
						MarginQueryResultActivity.class);
				startActivityForResult(intent, 21);
			}
		});

		m_strPayBackTypeArray = new String[3];
		m_strPayBackTypeArray[0] = "全部归还";
		m_strPayBackTypeArray[1] = "仅还本金";
		m_strPayBackTypeArray[2] = "仅还利息";
		// Every request on this screen goes through this shared object, and setConext binds this
		// activity to it before any listener can send a request.
		m_TradeOper = AppInfo.tradeMarginTradeOper;
		m_TradeOper.setConext(this);
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		mViewLayout = (LinearLayout) this
				.findViewById(R.id.marginCashToCash);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_strUserName = bundle.getString("userName");
			m_strPassword = bundle.getString("password");
			// If the extras lack an orderID it becomes empty. With no extras at all it stays null,
			// and confirm's contract check handles both cases.
			m_strOrderID = bundle.containsKey("orderID") ? bundle.getString("orderID") : "";
		}

		ArrayList<String> mInfo = new ArrayList<String>();
		mInfo.add(m_strTypes[0]);
		mInfo.add(m_strTypes[1]);
		m_Type = (Spinner) findViewById(R.id.spinnerType);
		String[] m_typeStr = new String[mInfo.size()];
		for (int i = 0; i < mInfo.size(); i++) {
			m_typeStr[i] = mInfo.get(i);
		}

		LoginSpinnerData m_typeAda = new LoginSpinnerData(this,
				m_typeStr);
		m_Type.setAdapter(m_typeAda);
		m_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Matches on the shown text rather than the position. A null view falls into the
				// else branch and shows the contract controls.
				if (arg1 != null
						&& ((TextView) arg1).getText().equals(m_strTypes[0])) {
					m_orderIDTextView.setText("");
					m_orderIDTextView.setVisibility(View.INVISIBLE);
					m_selectOrderButton.setVisibility(View.INVISIBLE);
					// Automatic mode drops any contract number and asks for the balances straight
					// away.
					askMarginPayment();
				} else {
					// Contract mode shows the last contract number and the button to pick another
					// one.
					m_orderIDTextView.setText(m_strOrderID);
					m_orderIDTextView.setVisibility(View.VISIBLE);
					m_selectOrderButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		m_orderIDTextView.setText(m_strOrderID);
		LoginSpinnerData allKAdp = new LoginSpinnerData(this,
				m_strPayBackTypeArray);
		m_spinnerPayBackType = ((Spinner) this
				.findViewById(R.id.spinnerPayBackType));
		m_spinnerPayBackType.setAdapter(allKAdp);
		m_spinnerMoneyType = ((Spinner) this
				.findViewById(R.id.spinnerMoneyType));
		// Stays hidden until a balance reply fills it.
		m_spinnerMoneyType.setVisibility(View.GONE);
		m_spinnerMoneyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Adds one because row 0 of the table holds headers. Picking the second currency
				// (position 1) shows table row 2.
				showMoneyTypeRow(arg2 + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Button btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);
		Button btnCancle = (Button) findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);

		m_TextViewMaxFund = ((TextView) this
				.findViewById(R.id.maxAvailableFund));
		m_TextViewShouldPaymentFund = ((TextView) this
				.findViewById(R.id.shouldPaymentFund));
		m_TextViewShouldPaymentInterest = ((TextView) this
				.findViewById(R.id.shouldPaymentInterest));
		m_TextViewMustPaymentFund = ((TextView) this
				.findViewById(R.id.mustPaymentFund));
		m_EditTextPaymentFund = ((EditText) this
				.findViewById(R.id.paymentFund));
		Button a_selectAll = (Button) this.findViewById(R.id.allCount);
		// Fills the payment field with the must-repay amount when one is shown, whether it came
		// from the balance table or from the contract picked on the query result screen.
		a_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_TextViewMustPaymentFund.getText() != null
						&& !m_TextViewMustPaymentFund.getText().equals(""))
					m_EditTextPaymentFund.setText(m_TextViewMustPaymentFund
							.getText());
			}
		});
		backLogo = (ImageView) this.findViewById(R.id.backLogo);
		// The back and query logos use the inherited touch handler.
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) this.findViewById(R.id.TitleText);
		titleView.setText("现金还款");

		// Built before the toolbar, since the toolbar's fifth item shows this popup.
		initPopupMenu();

		toolbarGrid = (GridView) this.findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0 to 3 open the home screen, and positions 1 to 3 also pass an action
				// code to its instance before this screen finishes.
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} else if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} else if (arg2 == 4) {
					// Toggles the popup and lifts it by the toolbar's height from the bottom, so
					// the popup sits above the toolbar.
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									(View) findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});

		// 如果是大屏幕，确定标题栏的高度
		if (HomeViewActivity.HomeInstance != null
				&& HomeViewActivity.HomeInstance.mIsLarge)// 大屏幕
		{
			LinearLayout lyTitle = (LinearLayout) this
					.findViewById(R.id.MyTitleLayout);

			// The title height is 6 percent of the width in landscape (orientation 2) or of the
			// height in portrait (1). A portrait height of 1280 gives 1280 * 6 / 100 = 76 with
			// integer division. Any other orientation leaves it at 0.
			int height = 0;
			if (getResources().getConfiguration().orientation == 2) // 横屏
				height = activityWid * 6 / 100;
			else if (getResources().getConfiguration().orientation == 1)// 竖屏
				height = activityHei * 6 / 100;

			lyTitle.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, height));
		}
		
		//锁屏
		if(AppInfo.mTradeIsLocked)
		{
			// When trading is locked, this jumps to the lock screen once setup is done.
			this.GoToSuoScreen();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		m_orderIDTextView.setTextSize(DisplayUtil.px2sp(this,
				AppInfo.SIZE_MEDIUM));
		m_selectOrderButton.setTextSize(DisplayUtil.px2sp(this,
				AppInfo.SIZE_MEDIUM));

		TextView tv = (TextView) this.findViewById(R.id.return_money_type);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.return_money);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.must_return_money);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.shoule_return_interest);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.should_return_money);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.can_user_money);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.trund_money_type);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.idear_num);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.typeLayoutName);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.maxAvailableFund);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.shouldPaymentFund);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.shouldPaymentInterest);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (TextView) this.findViewById(R.id.mustPaymentFund);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (Button) this.findViewById(R.id.allCount);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (EditText) this.findViewById(R.id.paymentFund);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (Button) this.findViewById(R.id.confirm);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		tv = (Button) this.findViewById(R.id.cancle);
		tv.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

	}

	/**
	 * Success alert. A second alert is not shown while one is already open.
	 */
	public void showAlertDialog(Message msg) {
		try {
			closeWait();
			// dialogShowFlag keeps a second alert from stacking on an open one; it is cleared by
			// the OK button or when the dialog is cancelled.
			if (!dialogShowFlag) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage(msg.obj.toString())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Selecting mode 0 again resets the contract controls and can
								// start a fresh balance query.
								setResult(Activity.RESULT_OK);
								dialogShowFlag = false;
								m_Type.setSelection(0);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialogShowFlag = false;
							}
						}).show();
				dialogShowFlag = true;
			}
		} catch (Throwable e) {
			System.out.println("MarginCashToCashActivity showAlertDialog:"
					+ e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			m_strOrderID = data.getStringExtra("orderID");
			m_orderIDTextView.setText(m_strOrderID);
			m_TextViewMustPaymentFund.setText(data.getStringExtra("needNum"));
		}
	}

	/**
	 * Checks run in this order: a contract number in mode 1, then a non-blank amount, then the
	 * summary dialog. For an ArrayAdapter the item id equals the position.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			if (m_Type.getSelectedItemId() == 1
					&& (m_strOrderID == null || m_strOrderID.equals(""))) {
				Message ms = new Message();
				ms.obj = "请先指定合约号";
				this.alertNoticeHandler.sendMessage(ms);
				return;
			}
			StringBuffer sb = new StringBuffer();
			String size = m_EditTextPaymentFund.getText().toString();
			// The amount is only checked for being blank and is not parsed, so "   " is rejected
			// and "abc" passes on to the summary.
			if (size == null || size.trim().length() < 1) {
				this.showAlertDialog("请输入正确的还款金额");
				return;
			}

			// The currency line reads the row stored in the hash, which follows the currency
			// picked in the spinner.
			sb.append("还款币种：" + m_hashTradeInfo.get("币种") + "\n");
			sb.append("还款金额： " + size + "\n");
			// Uses the label at the selected position, which is the same position later sent as
			// the method code.
			sb.append("还款方式： "
					+ m_strPayBackTypeArray[m_spinnerPayBackType
							.getSelectedItemPosition()] + "\n");

			this.showConfirmDialog("请确认您的操作", sb.toString());
		}
		if (v.getId() == R.id.cancle) {
			// Drops any request in flight and then clears the fields through the handler.
			this.m_TradeOper.cancelNet();
			this.clean();
		}
	}

	/**
	 * Builds the more-menu popup: a four-column grid inside a layout inside a ViewFlipper, wrapped
	 * in a focusable PopupWindow.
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

		mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each entry opens the home screen with an action code, closes the popup and
				// finishes this screen.
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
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
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Only the OK button sends the order. The cancel button just sets RESULT_CANCELED and leaves
	 * the fields as they are.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(MarginCashToCashActivity.this).setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(Activity.RESULT_OK);
						requestOrderData();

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

	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this
				.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);

		// 对backLogo进行重新定位
		LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(50,
				20);
		lp_left.setMargins(10, 5, 0, 0);
		backLogo.setLayoutParams(lp_left);

		// 对queryLogo进行重新定位
		LinearLayout.LayoutParams lp_right = new LinearLayout.LayoutParams(50,
				20);
		lp_right.setMargins(0, 5, 10, 0);
		queryLogo.setLayoutParams(lp_right);
	}

	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		try {
			// Which operation the reply belongs to is read from the trade object's current type,
			// not from the reply itself.
			int index = m_TradeOper.getCurTradeOperType();
			if (tradeResultBodyPackBase != null) {
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;
				String[][] info = tradeResultBodyPackBase.m_sData;
				// A reply with no table is turned into a one-row table made by splitting the
				// result message on NUL characters.
				if (info == null)
					info = new String[][] { StringTools.split(msgCode,
							"\0") };
				Message msg = null;
				switch (index) {
				case 4146:
					closeWait();
					// On the success code for case 4146, the fields are cleared and the server's
					// message is shown in the success alert.
					if (headCode.equals("0000") || headCode.equals("0000")) {
						clean();
						if(info!=null)
						{
							Message ms = new Message();
							ms.obj = msgCode;
							ms.what = HANDLER_COMMAND_PAYMENT_SUCESS;
							alertNoticeHandler.sendMessage(ms);
						}
						
					} else {
						msg = new Message();
						msg.obj = msgCode;
						alertNoticeHandler.sendMessage(msg);
					}

					break;

				case 4153:
					closeWait();
					if (headCode.equals("0000") || headCode.equals("0000")) {
						Message ms = new Message();
						ms.what = HANDLER_COMMAND_UPDATE;
						// The table is stored before the message is posted, so the handler reads
						// this reply's rows.
						m_strTableInfoArray = info;
						updateControlHandler.sendMessage(ms);
					} else {
						msg = new Message();
						msg.obj = msgCode;
						alertNoticeHandler.sendMessage(msg);
					}
					break;
				default:
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel() {
	}

	/**
	 * A timeout only closes the waiting indicator; the fields keep their values.
	 */
	public void timeOut() {
		closeWait();
	}

	/**
	 * Sends the repayment order. The payment-method code is the spinner position as text, so 仅还利息
	 * sends "2". The currency code is 0, 1 or 2, chosen by a substring of the currency label.
	 */
	private void requestOrderData() {
		this.showWaiting();
		this.m_TradeOper.cancelNet();
		try {
			String type = "12";
			String sContractNo = "";
			// This throws if no balance query has filled the currency list yet; the catch below
			// then closes the waiting indicator.
			String a_strMoneyType = m_strMoneyTypeArray[m_spinnerMoneyType
					.getSelectedItemPosition()];
			int a_nMoneyIndex = 0;
			// A currency label that matches none of the three names keeps code 0.
			if (a_strMoneyType.indexOf("人民币") != -1)
				a_nMoneyIndex = 0;
			else if (a_strMoneyType.indexOf("美金") != -1)
				a_nMoneyIndex = 1;
			else if (a_strMoneyType.indexOf("港币") != -1)
				a_nMoneyIndex = 2;

			// The contract number goes out only in mode 1; otherwise an empty one is sent.
			if (m_Type.getSelectedItemId() == 1)
				sContractNo = m_strOrderID;

			this.m_TradeOper.AskMarginOrder(6, m_strUserName, m_strPassword,
					"", type, m_spinnerPayBackType.getSelectedItemPosition()
							+ "", m_EditTextPaymentFund.getText().toString(),
					"0", sContractNo, a_nMoneyIndex + "", this);
		} catch (Exception e) {
			// Any failure, such as an empty currency list, closes the waiting indicator so the
			// screen does not stay blocked.
			closeWait();
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the repayable balances. The reply arrives in receiveData, which closes the waiting
	 * indicator shown here.
	 */
	private void askMarginPayment() {
		this.showWaiting();
		this.m_TradeOper.AskMarginPayment(m_strUserName, m_strPassword, "",
				this);
	}

	/**
	 * Clears through the handler so the views change on the handler's thread, even when called
	 * from receiveData.
	 */
	private void clean() {
		Message ms = new Message();
		ms.what = HANDLER_COMMAND_CLEAN;
		updateControlHandler.sendMessage(ms);
	}

	/**
	 * Copies one data row into the hash and shows its amounts. It returns without change when
	 * there is no table, when the row is past the end, or when the row has more columns than there
	 * are header keys.
	 */
	private void showMoneyTypeRow(int row) {
		String[][] info = m_strTableInfoArray;
		if (info == null || row >= info.length
				|| info[row].length > m_vectorInfoKeys.size())
			return;
		for (int j = 0; j < info[row].length; j++)
			m_hashTradeInfo.put(m_vectorInfoKeys.elementAt(j), info[row][j]);
		m_TextViewMaxFund.setText(m_hashTradeInfo.get("可用金额"));
		m_TextViewMustPaymentFund.setText(m_hashTradeInfo.get("需还金额"));
		m_TextViewShouldPaymentFund.setText(m_hashTradeInfo.get("融资金额"));
		m_TextViewShouldPaymentInterest.setText(m_hashTradeInfo.get("融资利息"));
	}

	/**
	 * Spinner adapter that shows both the closed spinner and its drop-down rows with the same item
	 * layout at the medium text size.
	 */
	private class LoginSpinnerData extends ArrayAdapter<String> {
		public LoginSpinnerData(Context c, String[] s) {
			super(c, R.layout.my_simple_spinner_item, s);
			mContext = c;
			mStringArray = s;
		}

		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Reuses the recycled row view when one is given, and inflates a new one only when it
			// is null.
			if (convertView == null) {
				// We're using the custom dropdown layout resource
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.my_simple_spinner_item,
						parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(MarginCashToCashActivity.this,
					AppInfo.SIZE_MEDIUM));
			return convertView;
		}

		// Affects default (closed) state of the spinner
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.my_simple_spinner_item,
						parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
			return convertView;
		}

		private Context mContext;
		private String[] mStringArray;

	}
}
