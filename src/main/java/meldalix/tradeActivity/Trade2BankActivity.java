/*
 * Runs a bank and securities transfer screen with four tool-bar tabs: bank to securities,
 * securities to bank, bank balance and transfer query. curIndex records the active tab, and
 * showView refills the bank spinner and shows or hides the currency, amount, password and balance
 * rows to match it. Bank rows are read from a header-plus-data String table into BankItem objects.
 * The "loginType" extra picks either the margin table and operator or the ordinary ones. The
 * confirm button checks the input against the selected bank's password flags, then opens a
 * confirmation dialog that leads to AskBank2Bank, calls AskBankBalance, or opens the query result
 * activity; replies come back through receiveData and Handler messages.
 */
package meldalix.tradeActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import meldalix.control.ToolsBar;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class Trade2BankActivity extends TradeGTActivity implements OnClickListener,TradeOperCallBackListener ,AppOper{
	// 转账银行，转账金额，转账密码
	private ToolsBar tb;
	private TextView bankName;
	private TextView moneyType;
	/**
	 * Set to this in onCreate and passed to AskBank2Bank from the dialog's click listener, where
	 * this would mean the anonymous listener instead of the activity.
	 */
	private Trade2BankActivity instance;
	private TextView priceName;
	private EditText priceEditText;
	private TextView passwordName;
	private EditText passwordEditText;
	private TextView bankPassword;
	private EditText bankPasswordEditText;
	private Button confirm;
	private View balance;
	private TextView balanceValue;
	private Spinner spinnerBankName;
	/**
	 * Tab indices. They equal both the tool bar positions passed to OnAction and the positions of
	 * the matching labels in items, so the three must keep the same order.
	 */
	private final int SHOW_2_STOCK = 0;
	private final int SHOW_2_BANK = 1;
	private final int QUERY_BANK_BANLABCE = 2;
	private final int SHOW_2_REQUEST = 3;
	/**
	 * One entry per bank row from createItems. A spinner position is used directly as an index
	 * here, so the spinner adapter must list banks in this array's order.
	 */
	private BankItem[] bItems;
	private String[] items = { "银转证", "证转银", "银行余额", "转账查询" };
	/**
	 * Stays -1 until onCreate sets it to 0; showView does nothing for -1 because it falls to the
	 * default branch.
	 */
	private int curIndex = -1;
	private String userName;
	private String password;
	/**
	 * Read from the launch extras but overwritten in onCreate with 6 for margin logins and 0
	 * otherwise; the overwritten value is what AskBank2Bank and the query activity receive.
	 */
	private int userType;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	/**
	 * Labels for the bottom grid, paired by index with the icons below; the grid click handler
	 * acts on these same positions 0 to 4.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	GridView toolbarGrid;
	GridView mGridView;
	private PopupWindow popup;
	/**
	 * True only when loginType is "M"; the transfer query then forwards loginType "M" to the
	 * result activity.
	 */
	private boolean isMargin = false;
	/**
	 * Values found in a bank's in, out and balancePasswordID columns: "0" asks for no password,
	 * "1" for the fund password, "2" for the bank password and "3" for both.
	 */
	public static final String PASSWORD_NULL = "0";
	public static final String PASSWORD_ONLY = "1";
	public static final String BANKPASSWORD_ONLY = "2";
	public static final String PASSWORD_BOTH = "3";

	@Override
	protected void onResume() {
		// Each resume applies the current AppInfo.SIZE_MEDIUM, converted from pixels to sp, to
		// every label, field and button on the form.
		super.onResume();
        bankName.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        moneyType.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        priceName.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        priceEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        passwordName.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        passwordEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        bankPassword.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        bankPasswordEditText.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        balanceValue.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        confirm.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
        // The balance label has no field, so it is looked up again on each resume.
        TextView mBalanceLabel=(TextView)findViewById(R.id.balance_label);
        mBalanceLabel.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
	}

	/**
	 * Reads the login extras, picks the trade operator and bank table, finds every view, and
	 * builds the tool bar, the bottom grid and the popup. It ends by drawing the
	 * bank-to-securities tab, or by calling GoToSuoScreen while trading is locked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.trade_2bank_layout);
		// On HVGA screens an empty message goes to the inherited reinitControlHandler, so control
		// resizing is done by that Handler and not inline here.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo=(ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		// The launching Intent must carry extras; userType, userName, password and loginType are
		// all read from them.
		Bundle bundle = getIntent().getExtras();
		userType = bundle.getInt("userType");
		userName = bundle.getString("userName");
		password = bundle.getString("password");
		String type = bundle.getString("loginType");

		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		tb.addData(items[0]);
		tb.addData(items[1]);
		tb.addData(items[2]);
		tb.addData(items[3]);
		tb.setListener(this);
		// Tool bar focus and curIndex both start at 0, so the first showView call draws the
		// bank-to-securities tab.
		tb.focusIndex = 0;
		curIndex = 0;

		// Must run before showView, which reads bItems. A margin login uses the margin operator,
		// userType 6 and MarginHomeActivity's bank table; any other login uses the ordinary
		// operator, userType 0 and TradeHomeActivity.bankInfo.
		if (type != null && type.equals("M")) {
			m_TradeOper = AppInfo.tradeMarginTradeOper;
			userType = 6;
			bItems = createItems(MarginHomeActivity.m_strBankInfoArray);
			isMargin = true;
		} else {
			m_TradeOper = AppInfo.tradeOper;
			userType = 0;
			bItems = createItems(TradeHomeActivity.bankInfo);
			isMargin = false;
		}
		bankName = (TextView) findViewById(R.id.bankName);
        spinnerBankName=(Spinner)findViewById(R.id.spinnerBankName);
        // Attached before the spinner has an adapter; showView attaches it again, or replaces it,
        // for the tab it draws.
        spinnerBankName.setOnItemSelectedListener(myMoneyTypeListener);
		moneyType = (TextView) findViewById(R.id.moneyType);

		priceName = (TextView) findViewById(R.id.priceName);
		priceEditText = (EditText) findViewById(R.id.priceEditText);

		passwordName = (TextView) findViewById(R.id.password);
		passwordName.setText("资金密码：");
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);

		bankPassword = (TextView) findViewById(R.id.bankPassword);
		bankPassword.setText("银行密码：");
		bankPasswordEditText = (EditText) findViewById(R.id.bankPasswordEditText);
		balance = findViewById(R.id.balance);
        balanceValue=(TextView)findViewById(R.id.balance_value);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(items[0]);
		// Every view field and bItems must be assigned before this call, because showView
		// dereferences them.
		showView();
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// Positions 0 to 3 start HomeViewActivity and finish this screen. Positions 1, 2 and 3
		// also call OnAction on HomeViewActivity.HomeInstance with arguments 2, 0 and 1. Position
		// 4 toggles the popup menu.
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = null;
				switch (arg2) {
				case 0:
					intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				case 3:
					intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// With Gravity.BOTTOM, a y offset equal to the grid's height places
							// the popup just above the bottom grid.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									(View) findViewById(R.id.mytoolsbar),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
		if(AppInfo.mTradeIsLocked)
		{
			GoToSuoScreen();
		}
	}

	/**
	 * Redraws the form for curIndex. It sets the bank label, spinner adapter and listener,
	 * currency text and password rows, and shows the amount and balance rows only on the tabs that
	 * use them.
	 */
	private void showView() {
		switch (this.curIndex) {
		case SHOW_2_STOCK: {
			bankName.setText("转账银行：");
			ArrayList<String> accInfo=new ArrayList<String>();
			for(int i=0;bItems!=null&&i<bItems.length;i++){
	        	 accInfo.add(bItems[i].bankName);
	         }  
			// With banks, LoginSpinnerData shows them in the medium text size. With none, a plain
			// ArrayAdapter over the empty list still gives the spinner an adapter.
			if(accInfo.size()>0){
				 String[] ss=new String[accInfo.size()];
				 for(int i=0;i<accInfo.size();i++)
				 	ss[i]=accInfo.get(i);
	        	LoginSpinnerData allKAdp = new LoginSpinnerData(this, ss);
				spinnerBankName.setAdapter(allKAdp);
	        }else{
	        	ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this,
	        			R.layout.my_simple_spinner_item,accInfo);
				allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
				spinnerBankName.setAdapter(allKAdp);
	        }
			// The bank-to-stock tab sets the selection listener again, so the currency and
			// password rows follow each bank the user picks.
			spinnerBankName.setOnItemSelectedListener(myMoneyTypeListener);
			// When the spinner is empty, getSelectedItemPosition returns -1, so these guards leave
			// the currency and password rows unchanged. For example, zero banks give -1 and skip
			// both updates.
			if (spinnerBankName.getSelectedItemPosition() >= 0) {
				moneyType.setText("货币类型："
						+ getMoneyType(bItems[spinnerBankName.getSelectedItemPosition()].moneyType));
			}
			priceName.setText("转账金额：");
			if (spinnerBankName.getSelectedItemPosition() >= 0) {
				setPasswordLayout(bItems[spinnerBankName.getSelectedItemPosition()].in);
			}
			titleView.setText(items[0]);
			findViewById(R.id.moneyTypeLine).setVisibility(View.VISIBLE);
			findViewById(R.id.priceNameLine).setVisibility(View.VISIBLE);
			// The withdrawable balance row is shown only on the securities-to-bank tab.
			balance.setVisibility(View.GONE);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			break;
		}
		case SHOW_2_BANK: {
			bankName.setText("转账银行：");
			// Builds the adapter straight from bItems; the bank-to-securities branch first checks
			// bItems for null.
			String[] ss = new String[bItems.length];
			for (int i = 0; i < bItems.length; i++)
				ss[i] = (bItems[i].bankName);
			LoginSpinnerData allKAdp1 = new LoginSpinnerData(this, ss);
			spinnerBankName.setAdapter(allKAdp1);
			// On the stock-to-bank tab, picking another bank refreshes the currency and password
			// rows and the withdrawable balance shown for it.
			spinnerBankName.setOnItemSelectedListener(new OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					myMoneyTypeListener.onItemSelected(parent, view, position, id);
					balanceValue.setText(bItems[position].balance);
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
	         });
			moneyType.setText("货币类型："
					+ getMoneyType(bItems[spinnerBankName.getSelectedItemPosition()].moneyType));
			priceName.setText("转账金额：");
			// Securities to bank reads the out flag, whereas bank to securities reads in.
			setPasswordLayout(bItems[spinnerBankName.getSelectedItemPosition()].out);
			// Shows the withdrawable amount from the "可取金额" column for the selected bank.
			balanceValue
					.setText(bItems[spinnerBankName.getSelectedItemPosition()].balance);
			titleView.setText(items[1]);
			findViewById(R.id.moneyTypeLine).setVisibility(View.VISIBLE);
			findViewById(R.id.priceNameLine).setVisibility(View.VISIBLE);
			balance.setVisibility(View.VISIBLE);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			break;
		}
		case QUERY_BANK_BANLABCE: {
			titleView.setText(items[2]);
			// The balance tab resets the spinner to the first bank each time it is opened.
			if(spinnerBankName!=null){
	        	spinnerBankName.setSelection(0);
	        }
			bankName.setText("银行名称：");
			// The password rows follow the bank's balance flag; the amount row is hidden because a
			// balance query needs no amount.
			setPasswordLayout(bItems[spinnerBankName.getSelectedItemPosition()].balancePasswordID);
			findViewById(R.id.moneyTypeLine).setVisibility(View.VISIBLE);
			findViewById(R.id.priceNameLine).setVisibility(View.GONE);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			balance.setVisibility(View.GONE);
			break;
		}

		// The transfer query needs only a bank, so every other row is hidden.
		case SHOW_2_REQUEST: {
			titleView.setText(items[3]);
			if(spinnerBankName!=null){
	        	spinnerBankName.setSelection(0);
	        }
			bankName.setText("转账银行：");
			findViewById(R.id.moneyTypeLine).setVisibility(View.GONE);
			findViewById(R.id.priceNameLine).setVisibility(View.GONE);
			findViewById(R.id.passwordLine).setVisibility(View.GONE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.GONE);
			balance.setVisibility(View.GONE);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Builds the "more" menu: a four-column grid of four entries, inside a vertical LinearLayout
	 * inside a ViewFlipper, all held by a focusable full-width PopupWindow.
	 */
	private void initPopupMenu() {

		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(
				new String[] { "基金超市", "客户服务","我的空间", "综合选股"}, new int[] {
						R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,R.drawable.my_space,
						R.drawable.zonghexuangu}));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			// Each of the four entries starts HomeViewActivity and calls OnAction on its
			// HomeInstance, with arguments 4, 5, 6 and 3 for positions 0 to 3. It then dismisses
			// the popup and finishes this screen.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if(arg2==2){
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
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
		mViewFlipper.setFlipInterval(60 * 1000);
		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();

	}

	/**
	 * Reacts only to the confirm button, and only while a bank is selected. What it does depends
	 * on the active tab.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.confirm && spinnerBankName.getSelectedItemPosition() >= 0) {
			switch (curIndex) {
			case SHOW_2_STOCK:
			case SHOW_2_BANK: {
				StringBuffer sb = new StringBuffer();
				String passwordState = "";
				// The direction chooses which flag column sets the required passwords: in for bank
				// to securities, out for securities to bank.
				if (curIndex == SHOW_2_STOCK) {
					sb.append("银行转证券\n");
					passwordState = bItems[spinnerBankName.getSelectedItemPosition()].in;
				} else if (curIndex == SHOW_2_BANK) {
					sb.append("证券转银行\n");
					passwordState = bItems[spinnerBankName.getSelectedItemPosition()].out;
				}
				String bName = bItems[spinnerBankName.getSelectedItemPosition()].bankName;
				String sum = priceEditText.getText().toString();
				String bankPassword = bankPasswordEditText.getText().toString();
				String password = passwordEditText.getText().toString();

				// The amount must be non-blank and not a lone dot. For example, "." is rejected,
				// while "5." passes here and is sent as typed.
				if (sum == null || sum.trim().length() < 1
						|| sum.trim().equals(".")) {
					errorReport("请填写金额");
					return;
				}
				// Flag "1" needs the fund password, "2" the bank password and "3" both; "0" or any
				// other value needs neither.
				if (passwordState.equals(PASSWORD_ONLY)) {// 填写资金密码
					if (password == null || password.trim().length() < 1) {
						errorReport("请输入资金密码");
						return;
					}
				} else if (passwordState.equals(BANKPASSWORD_ONLY)) {// 填写银行密码
					if (bankPassword == null || bankPassword.trim().length() < 1) {
						errorReport("请输入银行密码");
						return;
					}
				} else if (passwordState.equals(PASSWORD_BOTH)) {
					if (password == null || password.trim().length() < 1) {
						errorReport("请输入资金密码");
						return;
					}
					if (bankPassword == null || bankPassword.trim().length() < 1) {
						errorReport("请输入银行密码");
						return;
					}
				}

				sb.append("银行：" + " " + bName + "\n");
				sb.append("金额：" + " " + sum + "\n");
				sb.append("币种："
						+ " "
						+ getMoneyType(bItems[spinnerBankName.getSelectedItemPosition()].moneyType)
						+ "\n");
				// No request is sent yet; the transfer call runs only from the dialog's OK button.
				showConfirmDialog("请确认您的转账操作", sb.toString());
				break;
			}
			case QUERY_BANK_BANLABCE: {
				int bankIndex = spinnerBankName.getSelectedItemPosition();
				String bankPassword = bankPasswordEditText.getText()
						.toString();
				String password = passwordEditText.getText().toString();
				// The balance query asks only for the passwords that balancePasswordID shows;
				// an unknown flag still asks for both.
				String balanceState = bItems[bankIndex].balancePasswordID;
				if (!PASSWORD_NULL.equals(balanceState) && !BANKPASSWORD_ONLY.equals(balanceState)
						&& (password == null || password.trim().length() < 1)) {
					errorReport("请输入资金密码");
					return;
				}

				if (!PASSWORD_NULL.equals(balanceState) && !PASSWORD_ONLY.equals(balanceState)
						&& (bankPassword == null || bankPassword.trim().length() < 1)) {
					errorReport("请输入银行密码");
					return;
				}
				// The waiting dialog opens before the request; cancel, timeOut and the reply path
				// close it.
				showWaiting();
				// The reply for this request arrives later in receiveData, because this activity
				// is passed as the listener.
				m_TradeOper
						.AskBankBalance(0, bItems[bankIndex].fundID, password,
								bItems[bankIndex].bankID,
								bankPasswordEditText.getText().toString(),
								bItems[bankIndex].bankCode,
								bItems[bankIndex].moneyType, 0, this);
				break;
			}
			case SHOW_2_REQUEST: {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("index", TradeQueryResultActivity.BANK_2_ORDER);
				mBundle.putInt("userType", userType);
				// The selected bank's fund account ID is sent under the "userName" key.
				mBundle.putString("userName",
						bItems[spinnerBankName.getSelectedItemPosition()].fundID);
				// password here is the field read from the launch extras; the local variables with
				// that name exist only inside the other case blocks.
				mBundle.putString("password", password);
				mBundle.putString("bankID",
						bItems[spinnerBankName.getSelectedItemPosition()].bankID);
				mBundle.putString("bankCode",
						bItems[spinnerBankName.getSelectedItemPosition()].bankCode);
				mBundle.putString("moneyType",
						bItems[spinnerBankName.getSelectedItemPosition()].moneyType);
				if(isMargin){
					mBundle.putString("loginType","M");
				}
				intent.putExtras(mBundle);
				intent.setClass(this, TradeQueryResultActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}

		}
	}

	/**
	 * Closes the waiting dialog when the operator reports a cancel.
	 */
	@Override
	public void cancel() {
		closeWait();
	}

	/**
	 * Handles operator replies. The reply kind comes from m_TradeOper.getCurTradeOperType(), not
	 * from the header. A null body returns at once and leaves the waiting dialog open.
	 */
	@SuppressWarnings("unused")
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		int index = m_TradeOper.getCurTradeOperType();
		if (tradeResultBodyPackBase == null) {
			return;
		}
		String headCode = tradeResultBodyPackBase.m_sResultCode;
		String msgCode = tradeResultBodyPackBase.m_sResultMsg;
		String[][] items = null;
		if (tradeResultBodyPackBase.m_sData == null) {
			items = new String[][] { StringTools.split(msgCode, "\0") };
		}
		switch (index) {

		// Operation type 4112: result code "0000" clears the fields and shows a fixed notice
		// telling the user to check the transfer query. Any other code shows the server message,
		// and showAlertDialog closes the waiting dialog first.
		case 4112: {
			if (headCode.equals("0000") || headCode.equals("0000")) {
				closeWait();
				Message msg=new Message();
				// Clearing and notices go through Handlers created with this activity, so they run
				// on the thread whose Looper those Handlers use.
				cleanEditTextHandler.sendMessage(msg);
				StringBuffer sb=new StringBuffer();
				sb.append("转账请求已提交。\n");
				sb.append("请查看转账查询，\n");
				sb.append("以确认转账是否成功。\n");
				errorReport(sb.toString());
			} else {
				errorReport(msgCode);
			}
			break;
		}

		// Operation type 4164 always clears the visible fields and shows the server message. Reply
		// types other than 4112 and 4164 are ignored.
		case 4164: {
			closeWait();
			Message msg=new Message();
			cleanEditTextHandler.sendMessage(msg);
			errorReport(msgCode);
			break;
		}

		}
	}

	/**
	 * Closes the waiting dialog when the operator times out.
	 */
	@Override
	public void timeOut() {
		closeWait();
	}

	/**
	 * Called by the tool bar with type 1 and the tapped position as an Integer. Nothing changes
	 * while no bank is selected. Otherwise visible fields are cleared and positions 0 to 3 set
	 * curIndex and the tool bar focus. An unknown position still redraws the current tab.
	 */
	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 1 && spinnerBankName.getSelectedItemPosition() >= 0) {
			clean();
			int optIndex = ((Integer) arg).intValue();
			switch (optIndex) {
			case 0: {
				curIndex = SHOW_2_STOCK;
				tb.focusIndex = 0;
				break;
			}
			case 1: {
				curIndex = SHOW_2_BANK;
				tb.focusIndex = 1;
				break;
			}
			case 2: {
				curIndex = QUERY_BANK_BANLABCE;
				tb.focusIndex = 2;
				break;
			}
			case 3: {
				curIndex = SHOW_2_REQUEST;
				tb.focusIndex = 3;
				break;
			}
			default:
				break;
			}
			showView();
		}
	}

	/**
	 * Holds one bank row. createItems fills the fields by column title, and any column that is
	 * missing stays null.
	 */
	private class BankItem {
		public BankItem() {

		}

		@Override
		public String toString() {
			return "bankID:" + bankID + "   bankName:" + bankName
					+ "  bankCode:" + bankCode + "   moneyType:" + moneyType
					+ "   in:" + in + "   out:" + out + "   passwordID:"
					+ passwordID + "balancePasswordID:" + balancePasswordID;
		}

		public String bankID = null;
		public String bankName = null;
		public String bankCode = null;
		public String moneyType = null;
		public String in = null;
		public String out = null;
		public String passwordID = null;
		public String balancePasswordID = null;
		public String balance = null;
		public String fundID=null;
	}

	/**
	 * Row 0 of info is the header. Each later row makes one BankItem when its column 0 is reached,
	 * and each cell is stored in the field whose title matches; unmatched titles are ignored. For
	 * example, {{"银行代码","银行名称","币种"},{"01","A","0"}} gives one item with bankID "01", bankName "A"
	 * and moneyType "0". A null table returns null, and a header-only table returns an empty
	 * array.
	 */
	private BankItem[] createItems(String[][] info) {
		Vector<BankItem> items = new Vector<BankItem>();
		if (info != null) {
			if (info != null) {
				String[] titles = null;
				for (int i = 0; i < info.length; i++) {
					String[] strs = info[i];
					BankItem item = null;
					if (titles == null) {
						titles = new String[strs.length];
					}
					for (int j = 0; j < strs.length; j++) {
						if (i == 0) {
							titles[j] = strs[j];
						} else {
							int index = j;
							if (index == 0) {
								item = new BankItem();
								items.addElement(item);
							}
							if (titles[j].equals("银行代码")) {
								item.bankID = strs[j];
							} else if (titles[j].equals("银行名称")) {
								item.bankName = strs[j];
							} else if (titles[j].equals("银行账号") || titles[j].equals("银行帐号")) {
								item.bankCode = strs[j];
							} else if (titles[j].equals("币种")) {
								item.moneyType = strs[j];
							} else if (titles[j].equals("转入密码")) {
								item.in = strs[j];
							} else if (titles[j].equals("转出密码")) {
								item.out = strs[j];
							} else if (titles[j].equals("密码标志")) {
								item.passwordID = strs[j];
							} else if (titles[j].equals("余额密码")) {
								item.balancePasswordID = strs[j];
							} else if (titles[j].equals("可取金额")) {
								item.balance = strs[j];
							} else if(titles[j].equals("资金账户")){
								item.fundID=strs[j];
							}
							
						}
					}
					if (item != null)
						System.out.println(item.toString());
				}
			}
			// Copies the Vector into an array so that spinner positions index it directly.
			BankItem[] items1 = new BankItem[items.size()];
			for (int i = 0; i < items1.length; i++) {
				items1[i] = items.elementAt(i);
			}
			return items1;
		}
		return null;
	}

	/**
	 * Maps currency code "0" to "人民币", "1" to "美金" and "2" to "港币". Null or any other code gives
	 * two spaces.
	 */
	private String getMoneyType(String type) {
		if (type != null) {
			if (type.equals("0")) {
				return "人民币";
			} else if (type.equals("2")) {
				return "港币";
			} else if (type.equals("1")) {
				return "美金";
			} else {
				return "  ";
			}
		} else {
			return "  ";
		}
	}

	/**
	 * Shows the fund and bank password rows for flags "0" to "3". Any other value leaves both rows
	 * as they were.
	 */
	private void setPasswordLayout(String passwordID) {
		if (passwordID.equals(PASSWORD_NULL)) {
			findViewById(R.id.passwordLine).setVisibility(View.GONE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.GONE);
		} else if (passwordID.equals(PASSWORD_ONLY)) {
			findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.GONE);
		} else if (passwordID.equals(BANKPASSWORD_ONLY)) {
			findViewById(R.id.passwordLine).setVisibility(View.GONE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.VISIBLE);
		} else if (passwordID.equals(PASSWORD_BOTH)) {
			findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * ArrayAdapter that draws both the closed spinner and its drop-down rows with
	 * my_simple_spinner_item, with the text taken from the same array given to super and set to
	 * the medium size.
	 */
	private class LoginSpinnerData extends ArrayAdapter<String> {

        private Context mContext;
        private String[] mStringArray;

        public LoginSpinnerData(Context context,String[] objects) {
			super(context, R.layout.my_simple_spinner_item, objects);
			mContext = context;
            mStringArray = objects;
		}
        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            // A recycled row view is reused, and only its text and size are reset.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(
                        R.layout.my_simple_spinner_item, parent, false);
            }

            final TextView tv = (TextView) convertView
                    .findViewById(android.R.id.text1);
            tv.setText(mStringArray[position]);
            tv.setTextSize(DisplayUtil.px2sp(Trade2BankActivity.this, AppInfo.SIZE_MEDIUM));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(
                        R.layout.my_simple_spinner_item, parent, false);
            }
            final TextView tv = (TextView) convertView
                    .findViewById(android.R.id.text1);
            tv.setText(mStringArray[position]);
            tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
            return convertView;
        }
    }
    /**
     * Refreshes the currency label and the password rows for the newly selected bank. The flag
     * comes from in, out or balancePasswordID depending on the tab. On the transfer-query tab the
     * flag stays null, so the rows are left unchanged.
     */
    private Spinner.OnItemSelectedListener myMoneyTypeListener = new Spinner.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				moneyType.setText("货币类型："
						+ getMoneyType(bItems[position].moneyType));
				String passwordState = null;
				if (curIndex == SHOW_2_STOCK) {
					passwordState = bItems[position].in;
				} else if (curIndex == SHOW_2_BANK) {
					passwordState = bItems[position].out;
				} else if (curIndex == QUERY_BANK_BANLABCE) {
					passwordState = bItems[position].balancePasswordID;
				}
				if (passwordState != null){
					if (passwordState.equals(PASSWORD_ONLY)) {// 填写资金密码
						findViewById(R.id.passwordLine).setVisibility(
								View.VISIBLE);
						findViewById(R.id.bankPasswordLine).setVisibility(
								View.GONE);
					} else if (passwordState.equals(BANKPASSWORD_ONLY)) {// 填写银行密码
						findViewById(R.id.passwordLine)
								.setVisibility(View.GONE);
						findViewById(R.id.bankPasswordLine).setVisibility(
								View.VISIBLE);
					} else if (passwordState.equals(PASSWORD_BOTH)) {
						findViewById(R.id.passwordLine).setVisibility(
								View.VISIBLE);
						findViewById(R.id.bankPasswordLine).setVisibility(
								View.VISIBLE);
					} else if (passwordState.equals(PASSWORD_NULL)) {
						findViewById(R.id.passwordLine)
								.setVisibility(View.GONE);
						findViewById(R.id.bankPasswordLine).setVisibility(
								View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
     };
	/**
	 * Asks the user to confirm. OK sets RESULT_OK, opens the waiting dialog and sends AskBank2Bank
	 * with direction 1 for bank to securities or 0 for securities to bank. The fields are read
	 * when OK is tapped, not when they were checked. The reply goes to receiveData.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_OK);
						showWaiting();
						int type = 0;
						if (curIndex == SHOW_2_STOCK) {
							type = 1;
						} else if (curIndex == SHOW_2_BANK) {
							type = 0;
						}

						m_TradeOper.AskBank2Bank(userType,
								bItems[spinnerBankName.getSelectedItemPosition()].fundID,
								passwordEditText.getText().toString(),
								bItems[spinnerBankName.getSelectedItemPosition()].bankID,
								bItems[spinnerBankName.getSelectedItemPosition()].bankCode,
								type,
								bankPasswordEditText.getText().toString(),
								priceEditText.getText().toString(),
								Integer.parseInt(bItems[spinnerBankName.getSelectedItemPosition()].moneyType),
								instance);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel only sets the result; no request is sent.
						setResult(RESULT_CANCELED);
					}
				}).show();
	}

	@Override
	public void showWaiting() {
		// Shows an indeterminate, cancelable progress dialog and stores it in the inherited dialog
		// field.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * Does not show the dialog directly; it posts the text in msg.obj to alertNoticeHandler, which
	 * builds the dialog.
	 */
	public void errorReport(String info) {
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	@Override
	public void showAlertDialog(String content) {
		// Closes any waiting dialog before showing the "提示" notice. Any Throwable raised while
		// building it is printed instead of being thrown.
		try {
			closeWait();
			new AlertDialog.Builder(this).setTitle("提示").setMessage(content)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							setResult(RESULT_OK);
						}
					}).show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private Handler alertNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showAlertDialog((String) msg.obj);
		}
	};
	private Handler cleanEditTextHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			clean();
		}
	};
	/**
	 * Empties the amount and password fields whose own visibility is VISIBLE. The check is on each
	 * EditText itself, not on the row views that showView toggles.
	 */
	private void clean() {
		try {
			if (priceEditText.getVisibility() == View.VISIBLE) {
				priceEditText.setText("");
			}
			if (passwordEditText.getVisibility() == View.VISIBLE) {
				passwordEditText.setText("");
			}
			if (bankPasswordEditText.getVisibility() == View.VISIBLE) {
				bankPasswordEditText.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fixes the title bar height at 30 pixels, because LayoutParams.height is given in pixels.
	 */
	@Override
	protected void reinitControlsSize() {

		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height =30;
		lyTitle.setLayoutParams(lp_lyTitle);

	}

	/**
	 * Reads the new window width into the inherited activityWid, then has the tool bar recompute
	 * its tab positions and repaint.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		tb.initPaintX(activityWid);
		tb.repaint();
	}
}
