/*
 * Drives a fund trading screen whose mode comes from the launching intent's optIndex. Modes 0 and
 * 1 pick a company, then a product, then take an amount. Modes 2 and 4 pick from holdings and take
 * a share count, and mode 4 also picks an inbound fund. Mode 5 picks a holding and a dividend
 * method. Clicks validate input and show a summary dialog whose OK reaches confirmOK, which sends
 * the request through the shared AppInfo.tradeOper; receiveData then hands every UI step to
 * Handler fields that show company pickers, follow-up confirm or ID dialogs that resend the order
 * with more flags, or alerts.
 */
package meldalix.tradeActivity.fund;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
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
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.CustomDialog;
import meldalix.tradeActivity.TradeGTActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeQueryResultActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 基金处理界面
 *
 */
public class FundOptActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener, AppOper {

	/**
	 * Points to the most recently created activity; onCreate assigns it before any view setup.
	 */
	public static FundOptActivity instance = null;

	/**
	 * Confirmation kinds: receiveData passes them as msg.arg1, and the dialogs hand them to
	 * confirmOK, which picks the request flags for each.
	 */
	private final int CONFIRM_ORDER = 0;
	private final int CONFIRM_FUND_RISK = 1;
	private final int CONFIRM_FUND_AGENT_OPEN = 2;
	private final int CONFIRM_AGENT_NEED_INPUT_ID = 3;
	private final int CONFIRM_ORDER_CHANGE = 4;
	private final int CONFIRM_ORDER_DIVIDEND = 5;
	/**
	 * 1-based page of the fund company list; paging in OnAction never leaves it below 1.
	 */
	private int curPage = 1;
	/**
	 * Fund state sent as "nFundStae" to the product picker; requestFundProduct sets it to 1, 2 or
	 * 4 for optIndex 0, 1 or 4 and leaves it unchanged for other modes.
	 */
	private int fundOptID = 0;// 基金操作类型

	private TradeOper tradeOper;

	EditText et;

	private Button selectFundBtn;
	/**
	 * Screen mode from the intent (0, 1, 2, 4 or 5); it selects branches throughout and maps to
	 * the order side in requestOrderData.
	 */
	private int optIndex;
	String titleStr = "";
	/**
	 * Parallel arrays rebuilt from each company response: fundCompny[i] is the name shown in the
	 * picker and fundID[i] its code, so one picker position indexes both.
	 */
	String[] fundCompny = null;
	String[] fundID = null;
	private String fundComId = "";
	/**
	 * Company code, selected or outbound product code, and inbound product code sent with
	 * requests; clean resets all three to "".
	 */
	private String fundProductID = "", fundInProductID = null;
	/**
	 * Amount or share count typed by the user, limited to 9 characters in onCreate.
	 */
	private EditText trustPriceET;

	TextView holdMoneyTitleTV;
	private TextView nameTV;
	private TextView nameInTV;
	private TextView valueTV;

	private LinearLayout mViewLayout;
	private Spinner spinnerDividendType;

	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private GridView mGridView;
	private PopupWindow popup;
	private GridView toolbarGrid;// 底部菜单栏
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	/**
	 * Notice text from the intent's "notice" extra; showNotice reads it and either dialog button
	 * sets it back to null.
	 */
	private String mStrNotice;

	private String userName;
	private String password;
	private int userType;

	/**
	 * Holds tradeHead.NextPages from the last company response; paging forward happens only when
	 * it is "1".
	 */
	String nextFlag = "";

	/**
	 * Company picker dialog, created once by showCustomDialog and reused for later pages.
	 */
	CustomDialog cd;

	@Override
	protected void onResume() {
		// Text sizes are reapplied on every resume; the fields used here are assigned in onCreate,
		// which always runs first.
		super.onResume();
		((TextView) findViewById(R.id.fundOptStr)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.orderMoneyStr)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.enableValueTextView))
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.nameStrTextView)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.fundInStr)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.trun_in_name)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.money_code_num)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((TextView) findViewById(R.id.trun_type)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.selectFundIn)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.confirm)).setTextSize(DisplayUtil.px2sp(
				this, AppInfo.SIZE_MEDIUM));
		((Button) findViewById(R.id.cancle)).setTextSize(DisplayUtil.px2sp(
				this, AppInfo.SIZE_MEDIUM));

		holdMoneyTitleTV
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		valueTV.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		trustPriceET.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		selectFundBtn
				.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		nameTV.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		((TextView) findViewById(R.id.nameInTextView)).setTextSize(DisplayUtil
				.px2sp(this, AppInfo.SIZE_MEDIUM));
	}

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the app-wide trade channel; onDestroy cancels its network work and drops the
		// reference.
		this.tradeOper = AppInfo.tradeOper;
		isShow = true;
		// The layout must be set before any findViewById below.
		this.setContentView(R.layout.fund_bs_layout);

		// Only HVGA screens post a message to reinitControlHandler; reinitControlsSize below then
		// shrinks the title bar.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		curPage = 1;
		mViewLayout = (LinearLayout) findViewById(R.id.TradeBuySell);
		Bundle bundle = this.getIntent().getExtras();
		// Default used when no bundle is passed.
		String holdMoney = "0";
		instance = this;
		mStrNotice = null;
		if (bundle != null) {
			this.optIndex = bundle.getInt("optIndex");
			this.titleStr = bundle.getString("titleStr");

			this.userType = bundle.getInt("userType");
			this.userName = bundle.getString("userName");
			this.password = bundle.getString("password");

			holdMoney = bundle.getString("holdMoney");
			if (bundle.containsKey("notice")) {
				mStrNotice = bundle.getString("notice");
				showNotice();
			}

		}
		// 确认按钮
		Button btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);
		// 取消
		Button btnCancle = (Button) findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);

		nameTV = (TextView) findViewById(R.id.nameTextView);
		trustPriceET = (EditText) findViewById(R.id.trustPriceEditText);
		valueTV = (TextView) findViewById(R.id.valueTextView);

		// 操作类型字符串
		TextView buySellCountTitleTV = (TextView) findViewById(R.id.fundOptStr);
		// 委托金额字符串
		TextView orderMoneyTitleTV = (TextView) findViewById(R.id.orderMoneyStr);
		// 可赎份额字符串
		TextView enableValueTextView = (TextView) this
				.findViewById(R.id.enableValueTextView);

		holdMoneyTitleTV = (TextView) this
				.findViewById(R.id.holdMoneyTextView);
		// 设置可用金额
		if (optIndex == 0 || optIndex == 1) {
			holdMoneyTitleTV.setText(holdMoney + " 元");
		} else {
			holdMoneyTitleTV.setText("");
		}
		buySellCountTitleTV.setText(titleStr + ":");
		if (optIndex == 0) {
			orderMoneyTitleTV.setText("认购金额:");
		} else if (optIndex == 1) {
			orderMoneyTitleTV.setText("申购金额:");
		} else if (optIndex == 2) {
			orderMoneyTitleTV.setText("赎回份额:");
			enableValueTextView.setText("可赎份额:");
		} else if (optIndex == 4) {

			// nameInTV is assigned only in conversion mode, and every later use of the field is
			// inside an optIndex == 4 check.
			nameInTV = (TextView) findViewById(R.id.nameInTextView);

			((TextView) findViewById(R.id.nameStrTextView)).setText("转出名称:");

			enableValueTextView.setText("最大可转:");

			orderMoneyTitleTV.setText("转换份额:");

			findViewById(R.id.changeInNameLinearLayout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.changeInSelLinearLayout).setVisibility(
					View.VISIBLE);
			// Conversion hides the net-value row, shows the inbound name and picker rows, and
			// relabels the outbound fields.
			findViewById(R.id.fundValueLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.selectFundIn).setOnClickListener(this);
			buySellCountTitleTV.setText("转出基金:");

		} else if (optIndex == 5) {
			buySellCountTitleTV.setText("选择基金:");
			findViewById(R.id.enableMoneyLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.orderMoneyLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.fundDividendLinearLayout).setVisibility(
					View.VISIBLE);

			// Order matters: the spinner position (0 or 1) is sent as-is as the dividend method
			// and also indexes ssT for the confirmation text.
			ssT = new String[2];
			ssT[0] = "红利转投";
			ssT[1] = "现金分红";

			spinnerDividendType = (Spinner) this
					.findViewById(R.id.spinnerDividendType);
			LoginSpinnerData allKAdp = new LoginSpinnerData(this, ssT);
			spinnerDividendType.setAdapter(allKAdp);
		}

		this.selectFundBtn = (Button) findViewById(R.id.selectFund);
		this.selectFundBtn.setOnClickListener(this);

		// At most 9 characters, e.g. "123456.78"; no numeric range check is made here.
		trustPriceET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				9) });

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText(titleStr);

		// The popup must exist before the toolbar's fifth item can toggle it.
		initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);

		toolbarGrid.setNumColumns(menu_toolbar_name_array.length);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// Positions follow menu_toolbar_name_array: 0 returns home; 1 to 3 open HomeViewActivity
		// and call HomeInstance.OnAction with 2, 0 and 1 respectively; each of these finishes this
		// screen, while 4 toggles the popup menu.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} else if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} else if (arg2 == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// 显示窗口
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos); // 设置layout在PopupWindow中显示的位置
						}

					}
				}
			}
		});

		// When trading is locked, the lock screen is opened right after setup finishes.
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	/**
	 * 公告栏提示
	 */
	public void showNotice() {

		try {
			// Shows the notice at most once, since either button clears mStrNotice. The prefix
			// decides both the text and whether a Cancel button appears.
			if (dialogShowFlag || mStrNotice == null) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The message is the text after the prefix, found by indexOf plus the prefix length.
			String content = null;
			if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
				content = mStrNotice.substring(mStrNotice
						.indexOf("[HUABAO][CQXFXQR]")
						+ "[HUABAO][CQXFXQR]".length());
			} else {
				content = mStrNotice.substring(mStrNotice
						.indexOf("[HUABAO][FXTS]") + "[HUABAO][FXTS]".length());
			}
			builder.setMessage(content);

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							setResult(-1);
							if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
								// Only the prefix that also gets a Cancel button triggers
								// askFundActionToTrack on OK, using the intent's credentials with
								// this activity as callback.
								tradeOper.askFundActionToTrack(userType,
										userName, password,
										FundOptActivity.this);
							}
							mStrNotice = null;
							dialogShowFlag = false;
						}

					});
			if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								setResult(0);
								mStrNotice = null;
								dialogShowFlag = false;
							}
						});

			}

			builder.create().show();
			// Set after show, so a repeated showNotice call returns early until a button clears
			// the flag.
			dialogShowFlag = true;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	private void requestOrderData(String ignoreRisk, String agentOpenAccount,
			String IdNo) {
		// The waiting dialog is closed by closeWait in receiveData or timeOut.
		this.showWaiting();
		// Side codes: optIndex 0 gives "0", 1 gives "1", 2 gives "2" and 4 gives "3"; any other
		// mode leaves it "".
		String Side = "";
		if (optIndex == 0) {

			Side = "0";
		} else if (optIndex == 1) {

			Side = "1";
		} else if (optIndex == 2) {

			Side = "2";
		} else if (optIndex == 4) {

			Side = "3";
		}

		// ignoreRisk, agentOpenAccount and IdNo come from confirmOK or showInputDialog; the amount
		// goes as typed text, and fundInProductID stays null until an inbound fund is picked or
		// clean sets it to "".
		this.tradeOper.AskFundOrder(userType, userName, password, Side,
				fundComId, fundProductID, fundInProductID, trustPriceET
						.getText().toString(), null, ignoreRisk,
				agentOpenAccount, IdNo, this);
	}

	/**
	 * 设置基金分红方式
	 */
	private void requestFundDividendSet() {
		// Sends the spinner position directly as the method, e.g. "现金分红" at position 1 sends 1; no
		// waiting dialog is shown for this request.
		this.tradeOper.AskFundDividenMethod(userType, userName, password,
				fundComId, fundProductID, spinnerDividendType
						.getSelectedItemPosition(), this);

	}

	private void initPopupMenu() {
		// Builds the "more" popup once: a 4-column grid in a vertical layout inside a ViewFlipper,
		// wrapped by a full-width, content-height PopupWindow.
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
		// 设置参数
		String[] name = { "基金超市", "客户服务", "我的空间", "综合选股" };
		int[] image = { R.drawable.zhanghuzhenduan, R.drawable.licaizhongxin,
				R.drawable.my_space, R.drawable.zonghexuangu };
		mGridView.setAdapter(getMenuAdapter(name, image));
		// Positions 0 to 3 open HomeViewActivity and call HomeInstance.OnAction with 4, 5, 6 and
		// 3, then dismiss the popup and finish this screen.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {// 基金超市
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {// 客户服务
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {// 我的空间
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {// 综合选股
					Intent intent = new Intent();
					intent.setClass(FundOptActivity.this,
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
		// Flip interval of 60000 ms; the flipper holds only this one layout.
		mViewFlipper.setFlipInterval(1000 * 60);
		popup = new PopupWindow(mViewFlipper,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// Focusable, so the popup takes key focus while it is shown.
		popup.setFocusable(true);

		popup.update();
	}

	// 报错信息
	public void errorReport(String info) {
		// Routed through alertNoticeHandler, so the alert is shown on the handler's thread whether
		// the caller is a click handler or a trade callback.
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isShow is true from onCreate until the screen pauses.
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.fundCompny = null;
		this.fundID = null;
		// Pending network work is cancelled before the shared reference is dropped.
		tradeOper.cancelNet();
		tradeOper = null;
	}

	/**
	 * 自定义设置事件
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		// arg must be an Integer; type 4 carries a paging direction (0 next, 1 previous), and type
		// 0 a picker position.
		int opt = (Integer) arg;
		if (type == 4) {
			if (opt == 0) // 下一页
			{
				if ("1".equals(nextFlag)) {
					// Marks the result and requests the next page only when the last response set
					// nextFlag to "1".
					setResult(1);
					curPage++;
					requestNextPageFundCom(curPage);
				} else {
					showAlertDialog("已经是最后一页!");
				}
			} else if (opt == 1) // 上一页
			{
				// Decrements first, then checks: from page 1, "previous" gives 0, which is reset
				// to 1 and shows the first-page alert without sending a request.
				curPage--;
				if (curPage > 0) {
					setResult(1);
					requestNextPageFundCom(curPage);
				} else {
					curPage = 1;
					showAlertDialog("已经是第一页!");
				}
			}
		} else if (type == 0) {
			if (cd != null && cd.isShowing()) {
				cd.dismiss();
			}
			curPage = 1;
			// Needs fundID from an earlier company response; the position picks the company code,
			// and the product picker then opens for that company.
			fundComId = fundID[opt];
			requestFundProduct();
		}
	}

	/**
	 * 显示等待信息
	 */
	public void showWaiting() {
		// A cancelable progress dialog, stored in the inherited dialog field.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * 按钮点击处理
	 */
	public void onClick(View v) {
		// Each mode checks its inputs in order, stops at the first missing one with an alert, and
		// only then shows a summary in a confirmation dialog whose OK reaches confirmOK.
		if (v.getId() == R.id.confirm) {
			StringBuffer sb = new StringBuffer();
			if (optIndex == 5) {
				String fundName = nameTV.getText().toString();
				if (fundName == null || fundName.trim().length() < 1) {
					errorReport("请选择基金产品");
				} else {
					sb.append("操作类别:" + titleStr + "\n");
					sb.append("基金名称:" + fundName + "\n");
					sb.append("基金净值:" + valueTV.getText().toString() + "\n");
					if (ssT != null) {
						sb.append("转换类型:"
								+ ssT[spinnerDividendType
										.getSelectedItemPosition()] + "\n");
					}
					this.showConfirmDialog("分红设置提示", sb.toString(),
							CONFIRM_ORDER_DIVIDEND);
				}

			} else if (optIndex == 4) // 基金转换
			{
				String fundName = nameTV.getText().toString();
				if (fundName == null || fundName.trim().length() < 1) {
					errorReport("请选择转出基金");
				} else {
					String fundInName = nameInTV.getText().toString();
					if (fundInName == null || fundInName.trim().length() < 1) {
						errorReport("请选择转入基金");
					} else {
						String price = trustPriceET.getText().toString();
						// A blank entry or a lone "." is rejected; "1." or ".5" passes through as
						// typed.
						if (price == null || price.trim().length() < 1
								|| price.trim().equals(".")) {
							errorReport("请填写转换份额");
						} else {
							sb.append("操作类别:" + titleStr + "\n");
							sb.append("转出基金名称:" + fundName + "\n");
							sb.append("转入基金名称:" + fundInName + "\n");
							sb.append("转换份额:" + price + "\n");

							this.showConfirmDialog("基金转换提示", sb.toString(),
									CONFIRM_ORDER_CHANGE);
						}
					}
				}
			} else {
				String fundName = nameTV.getText().toString();
				if (fundName == null || fundName.trim().length() < 1) {
					errorReport("请选择基金产品");
				} else {
					String price = trustPriceET.getText().toString();
					if (price == null || price.trim().length() < 1
							|| price.trim().equals(".")) {
						errorReport("请填写金额");
					} else {
						sb.append("操作类别:" + titleStr + "\n");
						sb.append("基金名称:" + fundName + "\n");
						sb.append("基金代码:" + fundProductID + "\n");
						if (optIndex == 0) {
							sb.append("认购金额:" + price + "\n");
						} else if (optIndex == 1) {
							sb.append("申购金额:" + price + "\n");
						} else if (optIndex == 2) {
							sb.append("赎回份额:" + price + "\n");
						}
						this.showConfirmDialog("开放式基金提示", sb.toString(),
								CONFIRM_ORDER);
					}
				}
			}

		} else if (v.getId() == R.id.cancle) {
			// Cancel aborts any request and clears the form through the handler.
			this.tradeOper.cancelNet();
			this.clean();
		} else if (v.getId() == R.id.selectFund) {
			// Subscription and purchase pick a company first, from page 1. Redemption, conversion
			// and dividend modes open the query screen with the matching holdings index, using
			// TradeHomeActivity's credentials rather than this screen's.
			if (optIndex == 0 || optIndex == 1) {
				curPage = 1;
				requestFundCom();
			} else if (optIndex == 2 || optIndex == 4 || optIndex == 5) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// 根据类型不同进行分别处理
				if (optIndex == 4) {
					mBundle.putInt("index", TradeQueryResultActivity.FUND_SHARE_CHANGE);
				} else if (optIndex == 2) { // 基金赎回
					mBundle.putInt("index", TradeQueryResultActivity.FUND_SHARE_REDEEM);
				} else if (optIndex == 5) {
					mBundle.putInt("index", TradeQueryResultActivity.FUND_SHARE_DIVIEDEND_SET);
				}
				mBundle.putInt("userType", TradeHomeActivity.userType);
				mBundle.putString("userName", TradeHomeActivity.userName);
				mBundle.putString("password", TradeHomeActivity.password);
				intent.putExtras(mBundle);
				intent.setClass(this, TradeQueryResultActivity.class);
				this.startActivity(intent);
			}
		} else if (v.getId() == R.id.selectFundIn) {
			// 需要选择一个基金产品
			System.out.println("selectFundIn");
			String fundName = nameTV.getText().toString();
			// fundComId is non-empty only after a company pick or a holding selection, so the
			// inbound product picker always opens with a company code.
			if (fundName == null || fundName.trim().length() < 1
					|| "".equals(fundComId)) {
				errorReport("请先选择转出基金");
			} else {
				requestFundProduct();
			}
		}
	}

	/**
	 * 请求基金公司
	 */
	private void requestFundCom() {
		this.showWaiting();
		// Asks for page 1; requestNextPageFundCom sends the same request with curPage instead.
		this.tradeOper.AskFundCompanyRequest(userType, userName, password, 0,
				1, 5, this);
	}

	public void cancel() {

	}

	/**
	 * Dividend option labels, built only in mode 5; they stay null otherwise, which the
	 * confirmation text checks.
	 */
	String[] ssT;

	/**
	 * 业务数据处理
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		try {
			// The operation type is read before the waiting dialog closes, and it selects how the
			// result is handled.
			int index = this.tradeOper.getCurTradeOperType();
			closeWait();
			if (tradeResultBodyPackBase != null) {
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;
				String[][] info = tradeResultBodyPackBase.m_sData;
				if (info == null) {// 错误信息
					// With no data rows, the message is split on "\0" into a single row, so info
					// is never null below.
					info = new String[][] { StringTools.split(msgCode, "\0") };
				}
				Message msg;
				switch (index) {
				case 4114: // 请求基金公司
					if (headCode.equals("0000") || headCode.equals("0000")) {
						// Saves the paging flag before posting the rows to the picker handler.
						nextFlag = tradeHead.NextPages;
						msg = new Message();
						msg.obj = info;
						showFundComHandler.sendMessage(msg);
					} else {
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				case 4116:// 基金委托
					if (headCode.equals("0000") || headCode.equals("0000")) {// 委托提交
						this.clean();
						Message ms = new Message();
						ms.obj = "委托已经提交";
						alertNoticeHandler.sendMessage(ms);
					} else if (headCode.equals("6013")) {
						msg = new Message();
						msg.obj = msgCode;
						msg.arg1 = CONFIRM_FUND_RISK;
						this.orderFundConfirm.sendMessage(msg);
					} else if (headCode.equals("6014")) {
						msg = new Message();
						msg.obj = msgCode;
						msg.arg1 = CONFIRM_FUND_AGENT_OPEN;
						this.orderFundConfirm.sendMessage(msg);
					} else if (headCode.equals("6015")) {
						msg = new Message();
						msg.obj = msgCode;
						msg.arg1 = CONFIRM_AGENT_NEED_INPUT_ID;
						this.orderFundConfirm.sendMessage(msg);
					} else {
						Message ms = new Message();
						ms.obj = msgCode;
						this.alertNoticeHandler.sendMessage(ms);
					}
					break;
				case 4121:// 基金委托

					if (headCode.equals("0000") || headCode.equals("0000")) {// 委托提交

						this.clean();

						Message ms = new Message();
						// Cells are appended with no separators, e.g. {{"A","12"}} gives
						// "委托已经提交!\nA12".
						String ss = "委托已经提交!";
						if (info != null) {
							ss += "\n";
							for (int i = 0; i < info.length; i++) {
								for (int j = 0; j < info[i].length; j++) {
									ss += info[i][j];
								}
							}
						}
						ms.obj = ss;
						alertNoticeHandler.sendMessage(ms);
					} else {
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				}
			}
		} catch (Exception e) {
			// Any exception while dispatching is printed and dropped; the waiting dialog has
			// already been closed.
			e.printStackTrace();
		}
	}

	private void clean() {
		// Clearing runs through updateControlHandler, so receiveData can trigger it too.
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	/**
	 * 超时
	 */
	@Override
	public void timeOut() {
		// On timeout only the waiting dialog closes; no alert is shown.
		closeWait();
	}

	private void showCustomDialog() {
		if (this.cd == null) {
			this.cd = new CustomDialog(this);
		}
		// The dialog reports to this activity; OnAction's type 0 branch dismisses cd and its type
		// 4 branch pages the list.
		this.cd.setLisener(this);
		cd.setTitle("选择基金公司");
		if (!this.cd.isShowing()) {
			cd.show();
		}
		// The list is set after show, so a reused dialog displays the companies of the current
		// page.
		cd.setListView(this.fundCompny);

	}

	private Handler alertNoticeHandler = new Handler() {

		public void handleMessage(Message msg) {
			String mTip = (String) msg.obj;
			FundOptActivity.this.showAlertDialog(mTip);
		}

	};

	private Handler showFundComHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				String[][] s = (String[][]) msg.obj;
				// Row 0 is a header and is skipped; column 0 is the code and column 1 the name,
				// e.g. 4 rows give 3 companies. With one row or none, no dialog appears.
				if (s != null && s.length > 1) {// 为了去除表头
					fundCompny = new String[s.length - 1];
					fundID = new String[s.length - 1];
					for (int i = 1; i < s.length; i++) {
						fundCompny[i - 1] = s[i][1];
						fundID[i - 1] = s[i][0];

					}
					showCustomDialog();
				}
			} catch (Exception e) {

			}
		}
	};

	private Handler orderFundConfirm = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// An ID request shows a number-input dialog; other kinds show an OK/Cancel dialog;
				// both feed the kind back into the order flow.
				if (msg.arg1 == CONFIRM_AGENT_NEED_INPUT_ID) // 请求输入身份证号
				{
					FundOptActivity.this.showInputDialog("提示", (String) msg.obj,
							msg.arg1);
				} else {
					FundOptActivity.this.showConfirmDialog("提示", (String) msg.obj,
							msg.arg1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler updateControlHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages other than "clean" only trigger the redraw. The held amount clears only in
			// modes 2 and 4, where it came from a holding; modes 0 and 1 keep their initial cash
			// figure.
			if ("clean".equals(msg.obj)) {
				FundOptActivity.this.nameTV.setText("");
				FundOptActivity.this.valueTV.setText("");
				FundOptActivity.this.trustPriceET.setText("");
				if (FundOptActivity.this.optIndex == 2
						|| FundOptActivity.this.optIndex == 4) {
					FundOptActivity.this.holdMoneyTitleTV.setText("");
				}
				if (FundOptActivity.this.optIndex == 4) {
					FundOptActivity.this.nameInTV.setText("");
				}
				FundOptActivity.this.fundComId = "";
				FundOptActivity.this.fundProductID = "";
				FundOptActivity.this.fundInProductID = "";
			}
			FundOptActivity.this.mViewLayout.postInvalidate();
		}

	};

	/**
	 * 系统提醒
	 * 
	 * @param title
	 * @param content
	 * @param optIndex
	 */
	public void showConfirmDialog(String title, String content,
			final int optIndex) {
		// The optIndex parameter is the confirmation kind, not the screen mode. OK sets RESULT_OK
		// (-1) and runs confirmOK; Cancel sets RESULT_CANCELED (0) and sends nothing.
		new AlertDialog.Builder(FundOptActivity.this).setTitle(title)
				.setMessage(content).setPositiveButton("确定",

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						FundOptActivity.this.setResult(-1);
						confirmOK(optIndex);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				FundOptActivity.this.setResult(0);
			}
		}).show();
	}

	/**
	 * 身份证输入提示
	 * 
	 * @param title
	 * @param content
	 * @param optIndex
	 */
	public void showInputDialog(String title, String content, final int optIndex) {
		// et is a field so the OK listener can read it later; the input type restricts entry to
		// digits.
		et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(FundOptActivity.this).setTitle(title).setView(
				et).setMessage(content).setPositiveButton("确定",

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						FundOptActivity.this.setResult(-1);
						// Resends with both flags "1" and the entered number, e.g. typing 1234
						// sends ("1", "1", "1234").
						requestOrderData("1", "1", et.getText().toString());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				FundOptActivity.this.setResult(0);
			}
		}).show();
	}

	/**
	 * Plain order and conversion send ("0", "", ""), risk sends ("1", "", ""), agent opening sends
	 * ("1", "1", ""), and the dividend kind calls requestFundDividendSet. The ID-request kind
	 * never arrives here, because showInputDialog sends it directly.
	 */
	private void confirmOK(int index) {
		if (index == CONFIRM_ORDER) {
			this.requestOrderData("0", "", "");
		} else if (index == CONFIRM_FUND_RISK) {
			this.requestOrderData("1", "", "");
		} else if (index == CONFIRM_FUND_AGENT_OPEN) {
			this.requestOrderData("1", "1", "");
		} else if (index == CONFIRM_ORDER_CHANGE) {
			this.requestOrderData("0", "", "");
		} else if (index == CONFIRM_ORDER_DIVIDEND) {
			this.requestFundDividendSet();
		}

	}

	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this
				.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// Sets a fixed 30-pixel title height, used only on HVGA.
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	/**
	 * 请求上一页/下一页
	 */
	private void requestNextPageFundCom(int curPage) {
		this.showWaiting();
		this.tradeOper.AskFundCompanyRequest(userType, userName, password, 0,
				curPage, 5, this);
	}

	/**
	 * 打开基金产品选择界面
	 */
	private void requestFundProduct() {
		if (optIndex == 0) {
			this.fundOptID = 1;
		} else if (optIndex == 1) {
			this.fundOptID = 2;
		} else if (optIndex == 4) {
			this.fundOptID = 4;
		}
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// Opens the query screen in product mode for fundComId; in conversion mode this is how the
		// inbound fund is chosen.
		mBundle.putInt("index", TradeQueryResultActivity.FUND_PRODUCT);
		mBundle.putInt("userType", TradeHomeActivity.userType);
		mBundle.putString("userName", TradeHomeActivity.userName);
		mBundle.putString("password", TradeHomeActivity.password);
		mBundle.putInt("nFundStae", fundOptID);
		mBundle.putString("sFundCompanyID", fundComId);
		intent.putExtras(mBundle);
		intent.setClass(this, TradeQueryResultActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 设置选中的基金产品（基金转换时为转入基金）
	 * 
	 * @param pId
	 * @param pName
	 * @param pPrice
	 */
	public void setSelectFundProduct(String pId, String pName, String pPrice) {
		// In conversion mode a pick fills only the inbound fund; otherwise it sets the selected
		// product and its net value. fundComId is left unchanged either way.
		if (optIndex == 4) {
			nameInTV.setText(pName);
			fundInProductID = pId;
		} else {
			fundProductID = pId;
			nameTV.setText(pName);
			valueTV.setText(pPrice);
		}

	}

	/**
	 * 设置选中的持仓基金产品
	 * 
	 * @param pId 基金代码
	 * @param comID 基金公司代码
	 * @param pName 基金名称
	 * @param pPrice 基金净值
	 * @param fundHold 持有份额
	 */
	public void setSelectFundProduct(String pId, String comID, String pName,
			String pPrice, String fundHold) {
		// Holding selection also sets the company code, which selectFundIn requires, and shows the
		// held share count where other modes show cash.
		fundProductID = pId;
		fundComId = comID;
		nameTV.setText(pName);
		valueTV.setText(pPrice);
		holdMoneyTitleTV.setText(fundHold);
	}

	/**
	 * 列表适配器
	 */
	private class LoginSpinnerData extends ArrayAdapter<String> {
		private Context mContext;
		private String[] mStringArray;

		/**
		 * Keeps the array so both views read labels by position; the same item layout also backs
		 * the base adapter.
		 */
		public LoginSpinnerData(Context context, String[] stringArray) {
			super(context, R.layout.my_simple_spinner_item, stringArray);
			mContext = context;
			mStringArray = stringArray;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Reuses convertView when one is given and inflates only when it is null; the layout
			// must contain android.R.id.text1.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.my_simple_spinner_item, parent, false);
			}

			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(FundOptActivity.this,
					AppInfo.SIZE_MEDIUM));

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
}
