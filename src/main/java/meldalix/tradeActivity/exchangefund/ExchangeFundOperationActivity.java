/*
 * Shows a form for one of five exchange-traded fund operations: subscription, purchase,
 * redemption, merge or split. The operation is chosen by the optIndex extra. Typing a
 * six-character code starts requestQuote. Its reply reaches receiveData, is parked in quoteInfo
 * and is turned by updateControlHandler into the tradeInfo map that fills the name, funds and
 * limit fields. Confirm shows a summary dialog, and accepting it calls requestOrderData, which
 * sends the order using prices and the market code from tradeInfo plus the account picked in the
 * spinner that createList filled from TradeHomeActivity.userInfo. The bottom toolbar and the popup
 * grid both leave for HomeViewActivity.
 */
package meldalix.tradeActivity.exchangefund;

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

public class ExchangeFundOperationActivity extends TradeGTActivity implements
		TextWatcher, View.OnClickListener, TradeOperCallBackListener {

	private LinearLayout mLayout;
	private GridView mGridView;

	private TextView codeName, canUseMoneyText, maxOrderText,
			maxOrderNum, orderText;
	private EditText codeEdit, orderNum;
	private Button confirm, cancel, allCount;
	private LinearLayout canUseMoneyLayout;

	private Spinner marketType;

	/**
	 * Spinner keys in the same order as the spinner items, so an index found here is also the
	 * spinner position to select.
	 */
	private Vector<String> marketName = new Vector<String>();
	/**
	 * Header row of the last quote table; position j names column j of every data row.
	 */
	private Vector<String> infoKeys = new Vector<String>();
	/**
	 * Field label to value, rebuilt from the latest quote table and emptied by clean;
	 * requestOrderData and getMarketTypeID read prices and the market code from it.
	 */
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(
			225);
	/**
	 * Raw table handed from receiveData to updateControlHandler; clean sets it back to null.
	 */
	private String[][] quoteInfo = null;

	private TradeOper tradeOper;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	/**
	 * Operation selector, 0 to 4; it picks titles, labels, limit fields and the side code sent
	 * with quote and order requests.
	 */
	private int optIndex = 0;
	private int userType;
	private String userName;
	private String password;

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * A request is sent each time the text length becomes exactly 6. Typing "12345" sends nothing,
	 * the sixth digit sends a quote request, and deleting then retyping a digit sends another.
	 * Clearing the field from clean gives length 0, so no request is sent.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String strContent = s.toString();
		if (s.length() == 6) {
			requestQuote(strContent);
		}
	}

	@Override
	public void onClick(View v) {
		// Builds the confirmation text; nothing is sent until the dialog's positive button runs
		// requestOrderData.
		if (v.getId() == R.id.confirm) {
			String numStr = "";
			StringBuffer msg = new StringBuffer();

			if (optIndex == 0) {
				msg.append("操作类别： 场内基金认购\n");
				numStr = "认购份额：";
			} else if (optIndex == 1) {
				msg.append("操作类别： 场内基金申购\n");
				numStr = "申购金额：";
			} else if (optIndex == 2) {
				msg.append("操作类别： 场内基金赎回\n");
				numStr = "赎回份额：";
			} else if (optIndex == 3) {
				msg.append("操作类别： 基金合并\n");
				numStr = "合并份额：";
			} else if (optIndex == 4) {
				msg.append("操作类别： 基金分拆\n");
				numStr = "分拆份额：";
			}

			// Only emptiness is checked here; the code and quantity text are otherwise passed on
			// as typed.
			String sID = codeEdit.getText().toString();
			String size = orderNum.getText().toString();
			if (sID == null || sID.trim().length() < 1) {
				showAlertDialog("请输入正确的证券代码");
				return;
			}
			if (size == null || size.trim().length() < 1) {
				showAlertDialog("请输入正确的交易数量");
				return;
			}
			// Before any quote reply tradeInfo has no name, so the summary shows an empty fund
			// name rather than "null".
			String sName = tradeInfo.get("股票名称");
			if (sName == null)
				sName = "";

			msg.append("基金代码： " + sID + "\n");
			msg.append("基金名称： " + sName + "\n");
			msg.append(numStr + size + "\n");

			showConfirmDialog("请确认您的操作", msg.toString());
		}

		// Copies whatever limit the last quote displayed, including an empty string when none
		// arrived.
		if (v.getId() == R.id.allCount) {
			orderNum.setText(maxOrderNum.getText());
			orderNum.postInvalidate();
		}

		if (v.getId() == R.id.cancle) {
			clean();
		}
	}

	/**
	 * Callback from the trade layer; only the waiting indicator needs closing here.
	 */
	@Override
	public void cancel() {
		closeWait();
	}

	/**
	 * The current operation type from tradeOper decides the handling. 4108 and 4109 are treated as
	 * quote replies and stored for updateControlHandler, and 4110 as the order reply, which clears
	 * the form and shows the message. All view work goes through handlers rather than touching
	 * controls here.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		try {
			int index = tradeOper.getCurTradeOperType();
			if (tradeResultBodyPackBase != null) {
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;
				String[][] info = tradeResultBodyPackBase.m_sData;
				// With no data table, the result message is split on NUL characters into a single
				// row. updateControlHandler then reads that row as a header only, so "a\0b"
				// becomes keys a and b with empty values.
				if (info == null) {
					String resultMsg = tradeResultBodyPackBase.m_sResultMsg;
					String[] data = StringTools.split(resultMsg, "\0");
					info = new String[][] { data };
				}
				switch (index) {
				case 4108:
				case 4109:
					// "0000" is the only result code handled as success; any other code cancels
					// networking and shows the message text.
					if (headCode.equals("0000") || headCode.equals("0000")) {
						if (info != null) {
							quoteInfo = info;
							Message ms = new Message();
							updateControlHandler.sendMessage(ms);
						}
					} else {
						tradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);

					}
					break;
				case 4110:
					if (headCode.equals("0000") || headCode.equals("0000")) {
						// A successful order wipes the form before the server message is shown.
						clean();
						if (info != null) {
							Message ms = new Message();
							ms.obj = msgCode;
							alertNoticeHandler.sendMessage(ms);
						}
					} else {
						tradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try as well as after a swallowed exception, so the waiting indicator is
		// always closed once a reply arrives.
		closeWait();
	}

	@Override
	public void timeOut() {
		closeWait();
	}

	@Override
	protected void onResume() {
		// Text sizes are reapplied on every resume from AppInfo.SIZE_MEDIUM, converted from pixels
		// to scaled points.
		super.onResume();
		((TextView) findViewById(R.id.acount_code))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.fund_code))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.fund_name))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.money_canuse))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.orderTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.maxText)).setTextSize(DisplayUtil.px2sp(
				this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.maxTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.callUseMoneyText))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.nameTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) findViewById(R.id.codeEditText)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((EditText) findViewById(R.id.orderEditText)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.allCount)).setTextSize(DisplayUtil.px2sp(
				this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.confirm)).setTextSize(DisplayUtil.px2sp(
				this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.cancle)).setTextSize(DisplayUtil.px2sp(
				this, AppInfo.SIZE_MEDIUM));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any request, since onTextChanged can fire requestQuote as soon as the
		// view is shown.
		tradeOper = AppInfo.tradeOper;
		isShow = true;
		this.setContentView(R.layout.exchange_fund_operation_layout);
		marketType = (Spinner) findViewById(R.id.marketType);

		codeEdit = (EditText) findViewById(R.id.codeEditText);
		codeEdit.addTextChangedListener(this);
		codeName = (TextView) findViewById(R.id.nameTextView);
		canUseMoneyLayout = (LinearLayout) findViewById(R.id.callUseMoney);
		canUseMoneyText = (TextView) findViewById(R.id.callUseMoneyText);
		maxOrderText = (TextView) findViewById(R.id.maxText);
		maxOrderNum = (TextView) findViewById(R.id.maxTextView);
		orderText = (TextView) findViewById(R.id.orderTextView);
		orderNum = (EditText) findViewById(R.id.orderEditText);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		allCount = (Button) findViewById(R.id.allCount);
		allCount.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancle);
		cancel.setOnClickListener(this);
		// On HVGA screens a message is queued to reinitControlHandler instead of being handled
		// inline.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// Without extras optIndex stays 0 (subscription), and the user fields stay null for the
		// requests.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			optIndex = bundle.getInt("optIndex");
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		this.initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		// Positions follow menu_toolbar_name_array. Position 0 just opens the home activity,
		// positions 1 to 3 also pass an action number to HomeViewActivity.HomeInstance.OnAction,
		// and position 4 toggles the popup menu.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} else if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} else if (position == 4) {
					if (popup == null)
						return;
					if (popup.isShowing()) {
						popup.dismiss();
					} else {
						// Offsetting by the toolbar height places the popup just above the toolbar
						// instead of covering it.
						int pos = toolbarGrid.getHeight();
						popup.showAtLocation((View) findViewById(R.id.scrollView),
								Gravity.BOTTOM, 0, pos);
					}
				}
			}
		});
		// Runs after optIndex is read, because createList picks titles and labels from it.
		createList();
		// When trading is locked, the lock screen is opened after setup completes.
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	/**
	 * The field reset is posted through updateControlHandler with the "clean" marker, so it runs
	 * on the handler's thread. The marker tells it apart from quote updates, whose obj is null.
	 */
	private void clean() {
		quoteInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	/**
	 * Builds spinner entries "key:value" from row 0 (keys) and row 1 (values) of userInfo. Column
	 * 0 and the listed non-account keys are skipped. For example, keys {"x","K1","资金账号"} with
	 * values {"x","A1","9"} give the single entry "K1:A1", and marketName gets "K1" at the same
	 * index.
	 */
	private void createList() {
		titleView = (TextView) findViewById(R.id.TitleText);
		ArrayList<String> accInfo = new ArrayList<String>();

		if (TradeHomeActivity.userInfo != null) {
			marketName.removeAllElements();
			// Any failure while reading userInfo, such as a missing second row, is caught, and the
			// spinner keeps whatever entries were gathered so far.
			try {
				String[][] temp = TradeHomeActivity.userInfo;
				for (int j = 0; j < temp[0].length; j++) {
					if (j > 0) {
						String key = temp[0][j];// 前面为标识 后面为值
						if (key != null
								&& (key.trim().equals("牛卡号")
										|| key.trim().equals("资金账号")
										|| key.trim().equals("股东身份证")
										|| key.trim().equals("股东名称")
										|| key.trim().equals("信用资金账号")
										|| key.trim().equals("弹出公告")
										|| key.trim().equals("功能入口")
										|| key.trim().equals("客户号")
										|| key.trim().equals("营业部内码")
										|| key.trim().equals("风险提示"))) {
							continue;
						}
						if (key != null) {
							accInfo.add(key + ":" + temp[1][j]);
							marketName.add(key);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Non-empty lists use LoginSpinnerData for sized text; an empty list falls back to a plain
		// ArrayAdapter over the empty list.
		if (accInfo.size() > 0) {
			String[] ss = new String[accInfo.size()];
			for (int i = 0; i < accInfo.size(); i++) {
				ss[i] = accInfo.get(i);
			}
			LoginSpinnerData allKAdp = new LoginSpinnerData(this, ss);
			marketType.setAdapter(allKAdp);
		} else {
			ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this,
					R.layout.my_simple_spinner_item, accInfo);
			allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			marketType.setAdapter(allKAdp);
		}
		// The funds row is visible only for 0 and 1, matching the cases where updateControlHandler
		// fills canUseMoneyText.
		switch (optIndex) {
		case 0:
			titleView.setText("场内基金认购");
			canUseMoneyLayout.setVisibility(LinearLayout.VISIBLE);
			canUseMoneyLayout.postInvalidate();
			maxOrderText.setText("认购上限：");
			orderText.setText("认购份额：");
			break;
		case 1:
			titleView.setText("场内基金申购");
			canUseMoneyLayout.setVisibility(LinearLayout.VISIBLE);
			canUseMoneyLayout.postInvalidate();
			maxOrderText.setText("申购上限：");
			orderText.setText("申购金额：");
			break;
		case 2:
			titleView.setText("场内基金赎回");
			canUseMoneyLayout.setVisibility(LinearLayout.GONE);
			canUseMoneyLayout.postInvalidate();
			maxOrderText.setText("赎回上限：");
			orderText.setText("赎回份额：");
			break;
		case 3:
			titleView.setText("场内基金合并");
			canUseMoneyLayout.setVisibility(LinearLayout.GONE);
			canUseMoneyLayout.postInvalidate();
			maxOrderText.setText("可合数量：");
			orderText.setText("合并份额：");
			break;
		case 4:
			titleView.setText("场内基金分拆");
			canUseMoneyLayout.setVisibility(LinearLayout.GONE);
			canUseMoneyLayout.postInvalidate();
			maxOrderText.setText("可分数量：");
			orderText.setText("分拆份额：");
			break;
		}
	}

	/**
	 * Builds a four-item shortcut grid inside a ViewFlipper inside a PopupWindow. Each item opens
	 * the home activity, passes an action number to OnAction, dismisses the popup and finishes
	 * this screen. Being focusable with a background drawable lets the back key and outside
	 * touches dismiss it.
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
		mGridView.setAdapter(getMenuAdapter(new String[] { "账户诊断", "理财中心",
				"我的空间", "综合选股" }, new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(ExchangeFundOperationActivity.this,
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
	 * Any pending network request is cancelled before the new one. Operations 0 and 1 use
	 * AskBuyNum and 2 to 4 use AskSalNum, with side codes that must stay the same as those in
	 * requestOrderData. Passing this routes the reply to receiveData.
	 */
	private void requestQuote(String code) {
		this.showWaiting();
		tradeOper.cancelNet();
		switch (optIndex) {
		case 0:
			tradeOper.AskBuyNum(userType, userName, password, code, "", "",
					"F0", "", false, this);
			break;
		case 1:
			tradeOper.AskBuyNum(userType, userName, password, code, "", "",
					"F1", "", false, this);
			break;
		case 2:
			tradeOper.AskSalNum(userType, userName, password, code, "", "",
					"F2", "", false, this);
			break;
		case 3:
			tradeOper.AskSalNum(userType, userName, password, code, "", "",
					"F6", "", false, this);
			break;
		case 4:
			tradeOper.AskSalNum(userType, userName, password, code, "", "",
					"F5", "", false, this);
			break;
		}
	}

	/**
	 * Operations 0 and 1 take the price from "最近价格", and 2 to 4 take it from "当前价". A key missing
	 * from tradeInfo leaves the price null.
	 */
	private void requestOrderData() {
		this.showWaiting();
		tradeOper.cancelNet();
		try {
			String side = "";
			String orderPrice = "";
			if (optIndex == 0) {
				if (tradeInfo != null) {
					orderPrice = tradeInfo.get("最近价格");
				}

				side = "F0";
			} else if (optIndex == 1) {
				if (tradeInfo != null) {
					orderPrice = tradeInfo.get("最近价格");
				}

				side = "F1";
			} else if (optIndex == 2) {
				if (tradeInfo != null) {
					orderPrice = tradeInfo.get("当前价");
				}

				side = "F2";
			} else if (optIndex == 3) {
				if (tradeInfo != null) {
					orderPrice = tradeInfo.get("当前价");
				}

				side = "F6";
			} else if (optIndex == 4) {
				if (tradeInfo != null) {
					orderPrice = tradeInfo.get("当前价");
				}

				side = "F5";
			}

			// The market type comes from the last quote, the account from the text after the colon
			// in the selected spinner entry, and the quantity is the raw field text.
			tradeOper.AskBuySal(getMarketTypeID(), getMarketID(), password,
					codeEdit.getText().toString(), side, orderNum.getText()
							.toString(), orderPrice, "0", "", "", this);

		}

		catch (Exception e) {
			// Failures here, such as a non-numeric market code from getMarketTypeID, are printed
			// and no order is sent.
			e.printStackTrace();
		}
	}

	/**
	 * The positive button records RESULT_OK and sends the order. The negative button only records
	 * RESULT_CANCELED and leaves the form as it was.
	 */
	public void showConfirmDialog(String title, String msg) {
		new AlertDialog.Builder(ExchangeFundOperationActivity.this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ExchangeFundOperationActivity.this
										.setResult(RESULT_OK);
								requestOrderData();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ExchangeFundOperationActivity.this
										.setResult(RESULT_CANCELED);
							}
						}).show();
	}

	/**
	 * Returns the text after the first colon, so "K1:A1" gives "A1". With no colon, indexOf is -1
	 * and the whole string is returned. Entries of one character or less after trimming give "".
	 */
	private String getMarketID() {
		String temp = marketType.getSelectedItem().toString();
		String s = "";
		if (temp != null && temp.trim().length() > 1) {
			int i = temp.indexOf(":");
			s = temp.substring(i + 1);
		}
		return s;
	}

	/**
	 * Parses the quote's market code, so "1" gives 1. A missing or blank code gives 0, and
	 * non-numeric text throws NumberFormatException to the caller.
	 */
	private int getMarketTypeID() {
		int ret = 0;
		String id = tradeInfo.get("市场代码");
		if (id != null && id.trim().length() > 0) {
			ret = Integer.parseInt(id);
		}
		return ret;
	}

	/**
	 * Adapter that inflates the same item layout for the closed spinner and its drop-down, reusing
	 * convertView when given, and applies the medium text size to both.
	 */
	private class LoginSpinnerData extends ArrayAdapter<String> {
		private Context mContext;
		private String[] mStringArray;

		public LoginSpinnerData(Context context, String[] stringArray) {
			super(context, R.layout.my_simple_spinner_item, stringArray);
			mContext = context;
			mStringArray = stringArray;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.my_simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(
					ExchangeFundOperationActivity.this, AppInfo.SIZE_MEDIUM));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.my_simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
			return convertView;
		}

	}

	/* 弹出提示信息 */
	private Handler alertNoticeHandler = new Handler() {
		// msg.obj carries the server result message set in receiveData.
		public void handleMessage(Message msg) {
			showAlertDialog((String) msg.obj);
		}
	};

	private Handler updateControlHandler = new Handler() {
		// Two modes. "clean" empties the map and fields, while any other message rebuilds
		// tradeInfo from quoteInfo and refreshes the displayed values.
		public void handleMessage(Message msg) {
			if ("clean".equals(msg.obj)) {// 清空界面控件内容
				infoKeys.removeAllElements();
				tradeInfo.clear();
				codeEdit.setText("");
				codeName.setText("");
				maxOrderNum.setText("");
				orderNum.setText("");
				// Only operations 0 and 1 show the funds row, so only they clear it.
				if (optIndex == 0 || optIndex == 1) {
					canUseMoneyText.setText("");
				}
			} else {
				String[][] info = quoteInfo;
				if (info != null) {
					infoKeys.removeAllElements();
					tradeInfo.clear();
					// Row 0 supplies the keys and later rows supply values by column. For example,
					// {{"k1","k2"},{"a","b"}} gives k1=a and k2=b. With several data rows, each
					// one overwrites the last, so the final row's values remain.
					for (int i = 0; i < info.length; i++) {
						String[] row = info[i];
						for (int j = 0; j < row.length; j++) {
							if (i < 1) {// 第一行为字段标识
								infoKeys.addElement(row[j]);
								tradeInfo.put(row[j], "");// 存储交易返回字段标识,值为空
							} else {
								// 存储交易字段标识对应的值
								tradeInfo.put(infoKeys.elementAt(j), row[j]);
							}
						}
					}
				}
				// 更新列表框中内容
				if (tradeInfo != null && tradeInfo.size() > 0) {
					if (marketType != null) {
						// Selects the spinner entry whose key equals the returned market category;
						// an unknown category leaves the current selection.
						int pos = marketName.indexOf(tradeInfo.get("市场类别"));
						if (pos >= 0) {
							marketType.setSelection(pos);
						}
					}
					codeName.setText(tradeInfo.get("股票名称"));
					if (optIndex == 0 || optIndex == 1) {
						canUseMoneyText.setText(tradeInfo.get("可用金额"));
					}
					// The limit field depends on the operation; merge and split both show the
					// available share count.
					if (optIndex == 0) {
						maxOrderNum.setText(tradeInfo.get("认购上限"));
					} else if (optIndex == 1) {
						maxOrderNum.setText(tradeInfo.get("申购上限"));
					} else if (optIndex == 2) {
						maxOrderNum.setText(tradeInfo.get("赎回上限"));
					} else if (optIndex == 3) {
						maxOrderNum.setText(tradeInfo.get("可用股数"));
					} else if (optIndex == 4) {
						maxOrderNum.setText(tradeInfo.get("可用股数"));
					}
				}
			}

		}
	};

	private GridView toolbarGrid;
	/**
	 * Labels line up by index with the icons below and with the positions handled in the toolbar
	 * click listener.
	 */
	private String menu_toolbar_name_array[] = { "主页", "自选", "资讯", "交易", "更多" };
	int menu_toolbar_image_array[] = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
}
