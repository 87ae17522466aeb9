/*
 * Runs a stock buy or sell order form. Typing a six-digit code requests quote and
 * available-quantity data, and the reply rows fill a column-to-value table that drives the price
 * ladder, the default price and the quantity display. Confirming a summary dialog then submits the
 * order. Network replies arrive in receiveData, which picks a branch by the operator's current
 * operation type and hands display work to Handler messages bound to the activity's main looper.
 * Market accounts come from the login user table and decide which order types and IDs the second
 * spinner offers. Risk and notice texts appear as dialogs whose buttons either clear the form or
 * send follow-up requests.
 */
package meldalix.tradeActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import meldalix.tradeActivity.margin.MarginHomeActivity;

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
 * Implements the network callbacks (receiveData, timeOut, cancel) itself, so it passes itself as
 * the listener on every tradeOper request it makes.
 */
public class TradeBuySellActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener, AppOper {
	/**
	 * Credentials read from the launching intent; both are passed unchanged to each tradeOper
	 * request.
	 */
	private String userName;

	private String password;

	private TextView nameTV;
	private TextView buyCountTV;

	/**
	 * Price and quantity inputs. onCreate limits each to nine characters, but setTrustPriceEnable
	 * later replaces the price field's whole filter array.
	 */
	private EditText trustPriceET;
	private EditText trustCountET;

	/**
	 * marketType lists "name:account" entries built from userInfo; trustType lists the order types
	 * for the market selected there.
	 */
	Spinner marketType;
	Spinner trustType;
	private EditText codeET;

	private GridView mGridView;
	private LinearLayout mLayout;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private GridView toolbarGrid;
	/**
	 * Starts as AppInfo.tradeOper, is switched to the margin operator when loginType is "M", and
	 * is set to null in onDestroy.
	 */
	private TradeOper tradeOper;
	private LinearLayout mViewLayout;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static TradeBuySellActivity tradeBSInstans = null;
	private String mStrNotice;
	/**
	 * Login user table: row 0 holds column names and row 1 the matching values. onCreate reads the
	 * market-account columns from it.
	 */
	public static String[][] userInfo;

	/**
	 * 0 shows the buy form and 1 the sell form, matching BUY_VIEW and SELL_VIEW. It is also sent
	 * with the order as the direction string "0" or "1".
	 */
	private int buysellIndex;
	private int userType;
	// 声明判断是买入界面还是卖出界面的类字段
	private final int BUY_VIEW = 0;
	private final int SELL_VIEW = 1;

	private TextView buySellCountTitleTV;
	private Button allCountBtn;

	/**
	 * Rows from the last successful quote reply, with row 0 as the header row. clean() sets it to
	 * null so that the next refresh stops rebuilding tradeInfo from it.
	 */
	private String[][] quoteInfo = null;

	/**
	 * Gates the showWait handler. It is set true only in onCreate and false in onPause.
	 */
	private boolean isShow = true;

	/**
	 * True only when the last risk notice carried the [4] prefix; forwarded to askActionToTrack
	 * when the agreement dialog is confirmed.
	 */
	private boolean isRiskNotice;

	// For toolbar menu
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易","更多" };
	/**
	 * Drawables in the same order as the names above, one per toolbar column.
	 */
	int[] menu_toolbar_image_array = {
			R.drawable.home, R.drawable.zixuan, R.drawable.info,
			R.drawable.trade, R.drawable.more };
	/**
	 * Each order-type name array has an ID array of equal length in the same order. The selected
	 * spinner position indexes the ID array, so position 2 of shTrade sends ID "7".
	 */
	private final static String[] shTrade = { "限价委托",
			"五档即时成交剩余撤销", "五档即时成交剩余转限" };
	private final static String[] shTradeID = { "0", "4", "7" };
	private final static String[] szTrade = { "限价委托", "对手方最优价格委托",
			"本方最优价格委托", "即时成交剩余撤销委托", "五档即时成交剩余撤销", "全额成交或撤销委托" };
	private final static String[] szTradeID = { "0", "1", "2", "3", "4",
			"5" };
	/**
	 * Market names in the same order as the market spinner entries, so a spinner position indexes
	 * this vector directly.
	 */
	private Vector<String> marketName = new Vector<String>();
	private final static String[] stTrade = { "限价委托" };
	private final static String[] stTradeID = { "0" };

	/**
	 * Available quantity last displayed (the buy or the sell column), "0" when the reply lacks it;
	 * the All button copies it into the quantity field.
	 */
	private String allCount = "";
	/**
	 * IDs matching the order types currently shown in trustType; null until a market is selected.
	 */
	private String[] current_TrustID = null;
	/**
	 * Stock code from the intent. It is set into the code field after the watcher is attached, so
	 * a six-digit code starts a quote right away.
	 */
	private String tempStkCode = "";
	/**
	 * True for margin logins. onCreate then keeps only the 沪A and 深A accounts and uses the margin
	 * operator.
	 */
	private boolean isMargin = false;

	/**
	 * Position 0 is 限价委托 in every order-type list, and only that choice leaves the price editable;
	 * any other order type locks the price field.
	 */
	private AdapterView.OnItemSelectedListener myTrustTypeListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (position != 0) {
				setTrustPriceEnable(false);
			} else {
				setTrustPriceEnable(true);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private String[] current_TrustType = null;

	/**
	 * Set by requestQuote and cleared by requestOrderData, so receiveData can tell which kind of
	 * reply should close the waiting dialog.
	 */
	private boolean quoteRequestFlag = false;

	/**
	 * Chooses the order-type list from the first two characters of the market name: 沪A gets three
	 * types, 深A gets six, and any other market gets only the limit order. Out-of-range positions
	 * are ignored.
	 */
	private AdapterView.OnItemSelectedListener myListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// The bounds check keeps marketName.elementAt from throwing when the spinner and
			// marketName disagree in size.
			if (position >= marketName.size() || position < 0) {
				return;
			} else {
				String[] ss = null;
				String type = marketName.elementAt(position);
				if (type != null && type.equals("") == false) {
					if (type.substring(0, 2).equals("沪A")) {
						ss = shTrade;
						current_TrustID = shTradeID;

					} else if (type.substring(0, 2).equals("深A")) {
						ss = szTrade;
						current_TrustID = szTradeID;
					} else {
						ss = stTrade;
						current_TrustID = stTradeID;
					}
				}
				initTrustType(ss);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Handles the messages posted by dispatch(). Once the activity has been paused it does
	 * nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler showWait = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow) {
				fillData();
				closeWait();
			}
		}
	};

	/**
	 * Shows the agreement text from msg.obj in notice_layout. The confirm button follows the
	 * checkbox, and confirming drops the risk notice and sends askActionToTrack for the selected
	 * market with isRiskNotice.
	 */
	@SuppressLint("HandlerLeak")
	private Handler showAgreementHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TradeBuySellActivity.this);
			final LayoutInflater inflater = LayoutInflater
					.from(TradeBuySellActivity.this);
			final View view = inflater
					.inflate(R.layout.notice_layout, null);

			TextView text = (TextView) view.findViewById(R.id.notice);
			text.setText(msg.obj.toString());

			CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Button confirm = (Button) view.findViewById(R.id.confirm);
					if (isChecked) {
						confirm.setEnabled(true);
					} else {
						confirm.setEnabled(false);
					}
				}

			});
			builder.setView(view);
			final AlertDialog alertdialog = builder.create();
			// Dismissing with back clears the form and aborts the pending request, the same as the
			// cancel button.
			alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					clean();
					dialogShowFlag = false;
					tradeOper.cancelNet();
				}
			});
			Button cancel = (Button) view.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertdialog.dismiss();
					dialogShowFlag = false;
					tradeInfo.remove("风险提示");

					clean();

					tradeOper.cancelNet();
				}

			});
			Button confirm = (Button) view.findViewById(R.id.confirm);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertdialog.dismiss();
					dialogShowFlag = false;
					tradeInfo.remove("风险提示");
					// The pending request is cancelled before the waiting dialog opens and the new
					// request goes out.
					tradeOper.cancelNet();
					showWaiting();
					tradeOper.askActionToTrack(getMarketTypeID(),
							getMarketID(), password, getMarketTypeID(),
							isRiskNotice, TradeBuySellActivity.this);

				}
			});
			alertdialog.show();
		}
	};

	/**
	 * Clears the form first and then shows the message, so every error or order reply routed here
	 * leaves an empty form.
	 */
	@SuppressLint("HandlerLeak")
	private Handler alertNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			clean();
			showAlertDialog((String) msg.obj);
		}
	};

	/**
	 * Column name to value for the current stock, rebuilt from quoteInfo on each refresh; created
	 * with an initial capacity of 225.
	 */
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(225);

	/**
	 * Column names from row 0 of quoteInfo, in column order, used as the keys for the values in
	 * later rows.
	 */
	private Vector<String> infoKeys = new Vector<String>();

	/**
	 * Refreshes the form from quoteInfo. An obj of "clean" first wipes tradeInfo and resets every
	 * field and label to "--". Any other obj, including null, only rebuilds and redraws.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ("clean".equals(msg.obj)) {
				infoKeys.removeAllElements();
				tradeInfo.clear();

				codeET.setText("");
				nameTV.setText("");
				trustPriceET.setText("");
				trustCountET.setText("");
				buyCountTV.setText("");

				TextView t = (TextView) findViewById(R.id.sellPrice1TextView);
				t.setText("卖一" + "  " + "--" + "  " + "--");
				t = (TextView) findViewById(R.id.buyPrice1TextView);
				t.setText("买一" + "  " + "--" + "  " + "--");

				t = (TextView) findViewById(R.id.sellPrice2TextView);
				t.setText("卖二" + "  " + "--" + "  " + "--");
				t = (TextView) findViewById(R.id.buyPrice2TextView);
				t.setText("买二" + "  " + "--" + "  " + "--");

				t = (TextView) findViewById(R.id.sellPrice3TextView);
				t.setText("卖三" + "  " + "--" + "  " + "--");
				t = (TextView) findViewById(R.id.buyPrice3TextView);
				t.setText("买三" + "  " + "--" + "  " + "--");

				TextView cur = (TextView) findViewById(R.id.curTextView);
				cur.setText("最新" + "  " + "--");

				TextView cur1 = (TextView) findViewById(R.id.riseTextView);
				cur1.setText("涨幅" + "  " + "--");
				TextView cur2 = (TextView) findViewById(R.id.riseStopTextView);
				cur2.setText("涨停" + "  " + "--");
				TextView cur3 = (TextView) findViewById(R.id.fallStopTextView);
				cur3.setText("跌停" + "  " + "--");
			}
			// Row 0 supplies the keys and each later row is stored by column index, so with
			// several rows the last one wins. Example: {{"股票名称","卖1价"},{"X","10.50"}} gives 股票名称=X
			// and 卖1价=10.50.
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
							tradeInfo.put(infoKeys.elementAt(j), str[j]);
						}
					}
				}
			}

			// An empty tradeInfo, as after clean(), skips every field update below.
			if (tradeInfo != null && tradeInfo.size() > 0) {
				try {
					String notice = null;
					if (tradeInfo.containsKey("风险提示"))
						notice = tradeInfo.get("风险提示").trim();
					// The risk notice is shown at most once per typed code. While it is pending,
					// the return leaves the rest of the form unfilled.
					if (hasPromptRiskNotice == false
							&& notice != null && !notice.equals("")) {
						showRiskNotice();
						return;
					}

					if (marketType != null) {
						// Selects the spinner entry whose name equals the reply's 市场类别 column. An
						// unknown name leaves the current selection unchanged.
						int pos = marketName.indexOf(tradeInfo.get("市场类别"));
						if (pos >= 0) {
							marketType.setSelection(pos);
						}
					}

					if (marketType != null) {
						int pos = marketName.indexOf(tradeInfo.get("市场类别"));
						if (pos >= 0) {
							marketType.setSelection(pos);
						}
					}

					nameTV.setText(tradeInfo.get("股票名称"));
					// A default price is written only into an empty price field, so a price the
					// user typed survives later refreshes.
					if (trustPriceET.getText().length() == 0) {
						String price = "";
						// 设置默认委托价格
						if (buysellIndex == 0) {
							// Buy falls back from 卖1价 to 最近价格 and then to 昨收盘 when a value is
							// missing or a zero such as "0.00". For example, 卖1价 "0.00" with 最近价格
							// "12.30" gives 12.30. Sell does the same with 买1价, 当前价 and 昨收盘.
							price = tradeInfo.get("卖1价");
							if (price == null || price.equals("0.0")
									|| price.equals("0.00")
									|| price.equals("0.000")) {
								price = tradeInfo.get("最近价格");
								if (price == null || price.equals("0.0")
										|| price.equals("0.00")
										|| price.equals("0.000")) {
									price = tradeInfo.get("昨收盘");
								}
							}
						} else if (buysellIndex == 1) {
							price = tradeInfo.get("买1价");
							if (price == null || price.equals("0.0")
									|| price.equals("0.00")
									|| price.equals("0.000")) {
								price = tradeInfo.get("当前价");
								if (price == null || price.equals("0.0")
										|| price.equals("0.00")
										|| price.equals("0.000")) {
									price = tradeInfo.get("昨收盘");
								}
							}

						}
						// After a new code the watcher has just unlocked the field, which matters
						// because TextView.setText also runs input filters. The lock for the
						// chosen order type is applied again right after.
						trustPriceET.setText(price);

						setTrustPriceEnable(trustType
								.getSelectedItemPosition() == 0);
					}

					// 设置可买数量或可用股数
					{
						// Buy shows 可买数量 and sell shows 可用股数. A missing value is shown, and kept
						// in allCount, as "0".
						String count = "0";
						if (buysellIndex == 0) {
							buySellCountTitleTV.setText("可买数量");
							count = tradeInfo.get("可买数量");
							allCount = (count == null ? "0" : count);
							buyCountTV.setText(allCount);
						} else if (buysellIndex == 1) {
							buySellCountTitleTV.setText("可用股数");
							count = tradeInfo.get("可用股数");
							allCount = (count == null ? "0" : count);
							buyCountTV.setText(allCount);
						}
					}

					// 设置三档买卖价格及数量
					String t_title = "卖一 ";
					// Each ladder row shows price and volume. A missing price, or one starting
					// with "0.00", becomes "--", and so does a missing volume.
					String s_price = tradeInfo.get("卖1价");
					String s_vol = tradeInfo.get("卖1量");
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					s_vol = (s_vol == null ? "--" : s_vol);
					TextView sellPrice1 = (TextView) findViewById(R.id.sellPrice1TextView);
					sellPrice1.setText(t_title + "  " + s_price + "  " + s_vol);
					t_title = "买一 ";
					s_price = tradeInfo.get("买1价");
					s_vol = tradeInfo.get("买1量");
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					s_vol = (s_vol == null ? "--" : s_vol);
					TextView buyPrice1 = (TextView) findViewById(R.id.buyPrice1TextView);
					buyPrice1.setText(t_title + "  " + s_price + "  " + s_vol);
					t_title = "卖二 ";
					s_price = tradeInfo.get("卖2价");
					s_vol = tradeInfo.get("卖2量");
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					s_vol = (s_vol == null ? "--" : s_vol);
					TextView sellPrice2 = (TextView) findViewById(R.id.sellPrice2TextView);
					sellPrice2.setText(t_title + "  " + s_price + "  " + s_vol);
					t_title = "买二 ";
					s_price = tradeInfo.get("买2价");
					s_vol = tradeInfo.get("买2量");
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					s_vol = (s_vol == null ? "--" : s_vol);
					TextView buyPrice2 = (TextView) findViewById(R.id.buyPrice2TextView);
					buyPrice2.setText(t_title + "  " + s_price + "  " + s_vol);
					t_title = "卖三 ";
					s_price = tradeInfo.get("卖3价");
					s_vol = tradeInfo.get("卖3量");
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					s_vol = (s_vol == null ? "--" : s_vol);
					TextView sellPrice3 = (TextView) findViewById(R.id.sellPrice3TextView);
					sellPrice3.setText(t_title + "  " + s_price + "  " + s_vol);
					t_title = "买三 ";
					s_price = tradeInfo.get("买3价");
					s_vol = tradeInfo.get("买3量");
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					s_vol = (s_vol == null ? "--" : s_vol);
					TextView buyPrice3 = (TextView) findViewById(R.id.buyPrice3TextView);
					buyPrice3.setText(t_title + "  " + s_price + "  " + s_vol);
					// The 最新 label repeats the default-price fallback chain for the current
					// direction rather than reading one fixed column.
					t_title = "最新";

					if (buysellIndex == 0) {
						s_price = tradeInfo.get("卖1价");
						if (s_price == null || s_price.equals("0.0")
								|| s_price.equals("0.00")
								|| s_price.equals("0.000")) {
							s_price = tradeInfo.get("最近价格");
							if (s_price == null || s_price.equals("0.0")
									|| s_price.equals("0.00")
									|| s_price.equals("0.000")) {
								s_price = tradeInfo.get("昨收盘");
							}
						}
					} else if (buysellIndex == 1) {
						s_price = tradeInfo.get("买1价");
						if (s_price == null || s_price.equals("0.0")
								|| s_price.equals("0.00")
								|| s_price.equals("0.000")) {
							s_price = tradeInfo.get("当前价");
							if (s_price == null || s_price.equals("0.0")
									|| s_price.equals("0.00")
									|| s_price.equals("0.000")) {
								s_price = tradeInfo.get("昨收盘");
							}
						}
					}

					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					TextView cur = (TextView) findViewById(R.id.curTextView);
					cur.setText(t_title + "  " + s_price);

					// Change and limit prices use their column name as both the lookup key and the
					// label.
					t_title = "涨幅";
					s_price = tradeInfo.get(t_title);
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					TextView cur1 = (TextView) findViewById(R.id.riseTextView);
					cur1.setText(t_title + "  " + s_price);

					t_title = "涨停";
					s_price = tradeInfo.get(t_title);
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					TextView cur2 = (TextView) findViewById(R.id.riseStopTextView);
					cur2.setText(t_title + "  " + s_price);

					t_title = "跌停";
					s_price = tradeInfo.get(t_title);
					s_price = (s_price == null || s_price.startsWith("0.00")) ? "--"
							: s_price;
					TextView cur3 = (TextView) findViewById(R.id.fallStopTextView);
					cur3.setText(t_title + "  " + s_price);

				} catch (Throwable e) {
					e.printStackTrace();
				}

			}

			// Requests a redraw of the whole form layout, whether or not any field changed.
			mViewLayout.postInvalidate();
		}
	};

	/**
	 * Reapplies the medium text size to the form's labels, buttons and inputs each time the
	 * activity resumes. AppInfo.SIZE_MEDIUM is converted from pixels to sp first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TextView titleView = (TextView) findViewById(R.id.market_type);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.stock_code);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.stock_name);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.trust_type);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.trust_price);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.trust_num);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.curTextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.riseStopTextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		titleView = (TextView) findViewById(R.id.sellPrice1TextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.sellPrice2TextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.sellPrice3TextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.buyPrice1TextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.buyPrice2TextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.buyPrice3TextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.riseTextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.fallStopTextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		Button button = (Button) findViewById(R.id.allCount);
		button.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		button = (Button) findViewById(R.id.confirm);
		button.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		button = (Button) findViewById(R.id.cancle);
		button.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.nameTextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.countTitleTextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView = (TextView) findViewById(R.id.buyCountTextView);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		EditText editView = (EditText) findViewById(R.id.codeEditText);
		editView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		editView = (EditText) findViewById(R.id.trustPriceEditText);
		editView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		editView = (EditText) findViewById(R.id.trustCountEditText);
		editView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the intent extras, picks the trade operator and user table (margin ones when
		// loginType is "M"), fills the market spinner, and wires the buttons, code watcher and
		// toolbar. It calls GoToSuoScreen when AppInfo.mTradeIsLocked is set.
		super.onCreate(savedInstanceState);
		tradeOper = AppInfo.tradeOper;
		isShow = true;

		// setContentView has to come before every findViewById below.
		setContentView(R.layout.trade_buysell_layout);
		tradeBSInstans = this;
		// On HVGA screens a message is queued to reinitControlHandler. Because it is queued, it is
		// handled after onCreate returns.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		mViewLayout = (LinearLayout) findViewById(R.id.TradeBuySell);
		Bundle bundle = this.getIntent().getExtras();
		tempStkCode = "";
		if (bundle != null) {
			// A notice extra is shown immediately, before the remaining extras are read.
			if (bundle.containsKey("notice")) {
				mStrNotice = bundle.getString("notice");
				showNotice();
			}
			buysellIndex = bundle.getInt("buysellIndex");
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
			tempStkCode = bundle.getString("stockCode");

			String type = bundle.getString("loginType");
			// Non-margin logins use the trade home user table; a margin login replaces it just
			// below.
			userInfo = TradeHomeActivity.userInfo;
			if (type != null && type.equals("M")) {
				isMargin = true;
				tradeOper = AppInfo.tradeMarginTradeOper;
				userInfo = MarginHomeActivity.m_strUserInfoArray;
			}
		}
		Button button = (Button) findViewById(R.id.confirm);
		button.setOnClickListener(this);
		button.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		button = (Button) findViewById(R.id.cancle);
		button.setOnClickListener(this);
		button.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		nameTV = (TextView) findViewById(R.id.nameTextView);
		trustPriceET = (EditText) findViewById(R.id.trustPriceEditText);
		trustCountET = (EditText) findViewById(R.id.trustCountEditText);
		buyCountTV = (TextView) findViewById(R.id.buyCountTextView);

		codeET = (EditText) findViewById(R.id.codeEditText);
		// Codes are capped at six characters, which matches the watcher's exact-length check.
		codeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeET.addTextChangedListener(watcher);

		if (tempStkCode.length() > 0) {
			codeET.setText(tempStkCode);
		}

		buySellCountTitleTV = (TextView) findViewById(R.id.countTitleTextView);

		allCountBtn = (Button) findViewById(R.id.allCount);
		allCountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the last displayed available quantity into the quantity field.
				trustCountET.setText(BytesTools.StringToInt(allCount));
				trustCountET.postInvalidate();
			}

		});

		trustPriceET
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		trustCountET
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		trustType = (Spinner) findViewById(R.id.spinnerTrustType);

		marketType = (Spinner) findViewById(R.id.spinnerMarketType);
		marketType.setOnItemSelectedListener(myListener);
		trustType.setOnItemSelectedListener(myTrustTypeListener);

		// Column 0 of userInfo is skipped, as are the known non-market columns such as 资金账号 and
		// 风险提示. Each remaining column becomes a "name:value" entry, and in margin mode only 沪A and
		// 深A are kept. marketName receives the names in the same order.
		ArrayList<String> accInfo = new ArrayList<String>();// 市场类别列表
		if (userInfo != null) {
			marketName.removeAllElements();
			try {
				String[][] temp = userInfo;
				for (int j = 0; j < temp[0].length; j++) {
					if (j > 0) {
						String key = temp[0][j];
						if (key == null
								|| (!key.trim().equals("牛卡号")
										&& !key.trim().equals("资金账号")
										&& !key.trim().equals("股东身份证") 
										&& !key.trim().equals("股东名称")
										&& !key.trim().equals("信用资金账号")
										&& !key.trim().equals("弹出公告")
										&& !key.trim().equals("功能入口")
										&& !key.trim().equals("客户号")
										&& !key.trim().equals("营业部内码")
										&& !key.trim().equals("风险提示"))) {
							if (isMargin) {
								if (key.trim().equals("沪A")
										|| key.trim().equals("深A")) {
									accInfo.add(key + ":" + temp[1][j]);
									marketName.add(key);
								}
							} else {
								if (key != null) {
									accInfo.add(key + ":" + temp[1][j]);
									marketName.add(key);
								}
							}
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// A non-empty list uses LoginSpinnerData for its text size; otherwise a plain ArrayAdapter
		// over the empty list is set.
		if (accInfo.size() > 0) {
			String ss[] = new String[accInfo.size()];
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
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		// The title text also becomes the direction line in the order summary built by onClick.
		if (buysellIndex == 0) {
			titleView.setText("买入委托");
		} else if (buysellIndex == 1) {
			titleView.setText("卖出委托");
			buySellCountTitleTV.setText("可用股数:");
		}

		// The popup must exist before the toolbar's fifth item can toggle it.
		initPopupMenu();

		// 创建GRidView 并设置相关属性
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		// Five columns, one per toolbar entry. Position 0 opens the home screen, positions 1 to 3
		// open it and pass an action code to HomeViewActivity.HomeInstance, and position 4 toggles
		// the more-menu popup.
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					TradeBuySellActivity.this.finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					TradeBuySellActivity.this.finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					TradeBuySellActivity.this.finish();
				} else if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					TradeBuySellActivity.this.finish();
				} else if (arg2 == 4) {// 显示“更多”菜单
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// The popup is shown from the bottom of the screen, raised by the
							// toolbar's height so that it sits above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									(View) findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	/**
	 * Set when a risk notice dialog is built, and reset when a new six-digit code is typed.
	 */
	private boolean hasPromptRiskNotice;

	/**
	 * Shows the 风险提示 text with its three-character prefix removed; the prefix decides the buttons
	 * and what OK does. An unknown prefix returns without a dialog, although hasPromptRiskNotice
	 * has already been set.
	 */
	public void showRiskNotice() {
		try {
			if (!dialogShowFlag) {
				hasPromptRiskNotice = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				final String notice = tradeInfo.get("风险提示");
				String content;
				isRiskNotice = false;
				// Example: "[W]text" gives the content "text", since the prefix sits at index 0.
				if (notice.startsWith("[E]")) {
					content = notice.substring(notice
							.indexOf("[E]") + "[E]".length());
				} else if (notice.startsWith("[W]")) {
					content = notice.substring(notice
							.indexOf("[W]") + "[W]".length());
				} else if (notice.startsWith("[3]")) {
					content = notice.substring(notice
							.indexOf("[3]") + "[3]".length());
				} else if (notice.startsWith("[4]")) {
					content = notice.substring(notice
							.indexOf("[4]") + "[4]".length());
					isRiskNotice = true;
				} else {
					return;
				}
				builder.setMessage(content);

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// For [W], OK drops the notice and refreshes the form. For [3] or
								// [4], OK sends askBoardInfo for the current market, with the flag
								// true only for [4]. For [E], OK clears the form.
								setResult(Activity.RESULT_OK);
								if (notice.startsWith("[W]")) {
									tradeInfo.remove("风险提示");
									dialogShowFlag = false;
									updateControlHandler.sendEmptyMessage(0);
								} else if (notice.startsWith("[3]")
										|| notice.startsWith("[4]")) {
									dialogShowFlag = false;
									tradeOper.cancelNet();
									showWaiting();
									int marketid = getMarketTypeID();
									tradeOper.askBoardInfo(userType, userName,
											password, marketid,
											notice.startsWith("[4]"),
											TradeBuySellActivity.this);
								} else {
									clean();
									dialogShowFlag = false;
									tradeOper.cancelNet();
								}
							}

						});
				// A notice with the [E] prefix gets only the OK button.
				if (!notice.startsWith("[E]")) {
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(Activity.RESULT_CANCELED);
									clean();
									dialogShowFlag = false;
									tradeOper.cancelNet();
								}

							});
				}
				AlertDialog alertdialog = builder.create();
				alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						clean();
						dialogShowFlag = false;
						tradeOper.cancelNet();
					}
				});
				alertdialog.show();
				// The flag is set after show(), and every button and the cancellation path clear
				// it again.
				dialogShowFlag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the intent notice once. With the first tag prefix it offers OK and Cancel, and OK
	 * sends askFundActionToTrack. Otherwise it shows the text after the second tag with an OK
	 * button only. Both buttons clear mStrNotice and dialogShowFlag.
	 */
	public void showNotice() {
		try {
			if (!dialogShowFlag && mStrNotice != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String content = null;
				if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
					content = mStrNotice.substring(mStrNotice
							.indexOf("[HUABAO][CQXFXQR]") + "[HUABAO][CQXFXQR]".length());
				} else {
					content = mStrNotice.substring(mStrNotice
							.indexOf("[HUABAO][FXTS]") + "[HUABAO][FXTS]".length());
				}
				builder.setMessage(content);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(Activity.RESULT_OK);
								if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
									tradeOper.askFundActionToTrack(userType, userName, password, TradeBuySellActivity.this);
								}
								mStrNotice = null;
								dialogShowFlag = false;
							}

						});
				if (mStrNotice.startsWith("[HUABAO][CQXFXQR]")) {
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(Activity.RESULT_CANCELED);
									mStrNotice = null;
									dialogShowFlag = false;
								}

							});
				}
				AlertDialog alertdialog = builder.create();
				alertdialog.show();
				dialogShowFlag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Locks or unlocks the price field by replacing its whole filter array, which also drops the
	 * nine-character limit set in onCreate.
	 */
	private void setTrustPriceEnable(boolean value) {
		if (value) {
			trustPriceET.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// Returning null accepts the edit unchanged.
					return null;
				}
			} });
		} else {
			trustPriceET.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// When the field is locked, a deletion (empty source) is undone by returning
					// the text it would replace, and any insertion is replaced with nothing. For
					// example, backspacing the "5" of "10.5" puts the "5" back.
					if (source.length() < 1) {
						return dest.subSequence(dstart, dend);
					}
					return "";
				}
			} });
		}
	}

	/**
	 * The new adapter starts at its first entry, which is 限价委托 in every list.
	 */
	private void initTrustType(String[] ss) {
		LoginSpinnerData allKAdp = new LoginSpinnerData(this, ss);
		trustType.setAdapter(allKAdp);
	}

	/**
	 * Sends the order with quoteRequestFlag cleared, so the reply branch for orders closes the
	 * waiting dialog. The order-type ID comes from current_TrustID at the selected position,
	 * defaulting to "0", and the seat and appointment numbers are sent empty.
	 */
	private void requestOrderData() {
		showWaiting();
		quoteRequestFlag = false;
		String seatSn = "";
		String appointSn = "";
		tradeOper.cancelNet();
		try {
			String tradeTypeID = "0";
			if (current_TrustID != null) {
				tradeTypeID = current_TrustID[trustType
						.getSelectedItemPosition()];
			}
			tradeOper.AskBuySal(getMarketTypeID(), getMarketID(), password,
					codeET.getText().toString(), buysellIndex + "",
					trustCountET.getText().toString(), trustPriceET.getText()
							.toString(), tradeTypeID, seatSn, appointSn, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the text after the first ':' of the selected entry; for example, "沪A:12345" gives
	 * "12345". An entry with at most one non-blank character gives "".
	 */
	private String getMarketID() {
		String temp = marketType.getSelectedItem().toString();
		String s;
		if (temp != null && temp.trim().length() > 1) {
			int i = temp.indexOf(":");
			s = temp.substring(i + 1);
		} else {
			s = "";
		}
		return s;
	}
	/**
	 * Reads 市场代码 from the current quote. A missing or blank value gives 0, so the result is
	 * meaningful only after a quote reply has filled tradeInfo.
	 */
	private int getMarketTypeID() {
		String id = tradeInfo.get("市场代码");
		return (id != null && id.trim().length() > 0) ? Integer.parseInt(id) : 0;
	}

	/**
	 * Builds the more-menu popup: a four-column grid inside a ViewFlipper. Each item starts
	 * HomeViewActivity, passes its own action code to HomeInstance, dismisses the popup and
	 * finishes this activity.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		String[] menu_toolbar_name_array = { "基金超市", "客户服务", "我的空间",
				"综合选股" };
		int[] menu_toolbar_image_array = { R.drawable.zhanghuzhenduan,
				R.drawable.licaizhongxin, R.drawable.my_space,
				R.drawable.zonghexuangu };

		mGridView.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {// 跳转到基金超市
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}
				if (arg2 == 1) {// 跳转到客户服务
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}
				if (arg2 == 2) {// 跳转到我的空间
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}
				if (arg2 == 3) {// 跳转到综合选股
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}

			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// With a background drawable set and focus enabled, the popup can be dismissed by touching
		// outside it or pressing back.
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Ignores both arguments and only posts a message to showWait.
	 */
	public void dispatch(int OrderID, Object arg) {
		Message msg = new Message();
		showWait.sendMessage(msg);
	}

	private void fillData() {

	}

	/**
	 * Routes the error text through alertNoticeHandler, which clears the form before alerting.
	 */
	public void errorReport(String info) {
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops showWait from acting on messages that arrive after the pause.
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any pending request is aborted before the operator reference is dropped.
		tradeOper.cancelNet();
		tradeOper = null;
	}

	@Override
	public void OnAction(BaseControl self, int controlID, Object data) {

	}

	@Override
	public void showWaiting() {
		// Creates a new cancelable, indeterminate progress dialog on each call and stores it in
		// dialog for closeWait.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			// The order is not sent from here. It is sent only after the summary dialog is
			// confirmed. No account, a missing stock code or an empty quantity stops at an alert.
			StringBuffer sb = new StringBuffer();
			// The account check comes first, because the summary dereferences the selected item.
			if (marketType.getSelectedItem() == null) {
				showAlertDialog("请选择股东账号");
				return;
			}
			sb.append("股东代码： " + marketType.getSelectedItem().toString() + "\n");
			sb.append("买卖方向： " + titleView.getText() + "\n");
			// The code comes from the quote reply, not from the input field, so a stock is
			// accepted only after its quote has loaded.
			String sID = tradeInfo.get("股票代码");
			if (sID == null || sID.trim().length() < 1) {
				showAlertDialog("请输入正确的证券代码");
				return;
			}
			String price = trustPriceET.getText().toString();
			String size = trustCountET.getText().toString();
			String type = trustType.getSelectedItem().toString();
			if (size == null || size.trim().length() < 1) {
				showAlertDialog("请输入正确的交易数量");
				return;
			}
			String sName = tradeInfo.get("股票名称");
			sName = sName == null ? "" : sName;

			sb.append("证券代码： " + sID + "\n");
			sb.append("证券名称： " + sName + "\n");
			// The price line appears only for order-type ID "0"; the other types lock the price
			// field.
			if (current_TrustID != null) {
				int pos = trustType.getSelectedItemPosition();
				if ("0".equals(current_TrustID[pos])) {
					sb.append("委托价格： " + price + "\n");
				}
			}
			sb.append("委托数量： " + size + "\n");
			sb.append("委托类型： " + type + "\n");

			showConfirmDialog("请确认您的操作", sb.toString());

		}
		if (v.getId() == R.id.cancle) {
			// Cancel aborts the pending request and resets the whole form, including the code
			// field.
			tradeOper.cancelNet(); // 取消网络请求
			clean();
		}
	}

	@Override
	public void cancel() {

	}

	@Override
	public void receiveData(TradeHead head, TradeResultBodyPackBase body) {
		// Dispatches replies on the operator's current operation type, with result code "0000"
		// counting as success. A body without a data table gets a single row made by splitting the
		// message on NUL characters, so info is set whenever body is.
		try {
			int index = tradeOper.getCurTradeOperType();
			String header = "", msg = "";
			String info[][] = null;
			if (body != null) {
				header = body.m_sResultCode;
				msg = body.m_sResultMsg;
				info = body.m_sData;
				if (info == null)
					info = new String[][] { StringTools.split(msg, "\0") };
				switch (index) {
				// 4108 and 4109 store the rows and refresh the form; the waiting dialog closes
				// here only for a quote started by requestQuote. A failure aborts the request and
				// alerts the message.
				case 4108:
				case 4109:
					if (quoteRequestFlag)
						closeWait();
					if (header.equals("0000") || header.equals("0000")) {
						if (info != null) {
							quoteInfo = info;

							Message ms = new Message();
							updateControlHandler.sendMessage(ms);
						}
					} else {
						tradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msg;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				// 4110 closes the waiting dialog for an order sent by requestOrderData. Success
				// and failure both alert the message, which also clears the form.
				case 4110:
					if (!quoteRequestFlag)
						closeWait();
					if (header.equals("0000") || header.equals("0000")) {
						if (info != null) {
							Message ms = new Message();
							ms.obj = msg;
							alertNoticeHandler.sendMessage(ms);
						} else {
							clean();
						}
					} else {
						Message ms = new Message();
						ms.obj = msg;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				// 4169 alerts the message whatever the result code, then requests the buy-side
				// quantity again for the code in the input field.
				case 4169:
					if (header.equals("0000") || header.equals("0000")) {
						
					} else {
						tradeOper.cancelNet();
					}
					Message ms = new Message();
					ms.obj = msg;
					alertNoticeHandler.sendMessage(ms);
					tradeOper.AskBuyNum(userType, userName, password, codeET
							.getText().toString(), this);
					break;
				// For 4167 and 4168, a successful reply carries the agreement text in cell [1][1],
				// which is handed to showAgreementHandler.
				case 4167:
				case 4168:
					if (header.equals("0000") || header.equals("0000")) {
						Message msg2 = new Message();
						msg2.obj = info[1][1];
						showAgreementHandler.sendMessage(msg2);
					} else {
						tradeOper.cancelNet();
						ms = new Message();
						ms.obj = msg;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts one refresh for each 股票名称 column found. The handler ignores the name unless it is
	 * exactly "clean", so the effect is to redraw from quoteInfo.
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

	private void clean() {
		// quoteInfo is nulled before posting, so the handler resets the fields without refilling
		// them from the old reply.
		quoteInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	@Override
	public void timeOut() {
		// A request timeout only closes the waiting dialog and leaves the form unchanged.
		closeWait();
	}

	/**
	 * Any change that leaves exactly six characters starts a new quote. The price field is
	 * unlocked first, because a locked field refuses to be cleared by setText. Then the old values
	 * and tradeInfo are wiped, the request is sent, the risk-notice flag is reset and the soft
	 * keyboard is toggled.
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence strSqnc, int arg1, int arg2,
				int arg3) {
			String strContent = strSqnc.toString();
			if (strSqnc.length() == 6) {// 输入六位数字时请求买入或卖出的数据
				setTrustPriceEnable(true);
				trustPriceET.setText("");
				trustCountET.setText("");
				infoKeys.removeAllElements();
				tradeInfo.clear();
				requestQuote(strContent);
				hasPromptRiskNotice = false;
				InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		public void afterTextChanged(Editable arg0) {

		}

	};

	/**
	 * Sets quoteRequestFlag so the quote reply closes the waiting dialog. The buy form asks
	 * AskBuyNum and the sell form AskSalNum; any other index sends nothing, though the waiting
	 * dialog is still shown.
	 */
	private void requestQuote(String code) {
		showWaiting();
		quoteRequestFlag = true;
		tradeOper.cancelNet();
		if (buysellIndex == BUY_VIEW) {
			tradeOper.AskBuyNum(userType, userName, password, code,
					TradeBuySellActivity.this);
		} else if (buysellIndex == SELL_VIEW) {
			tradeOper.AskSalNum(userType, userName, password, code,
					TradeBuySellActivity.this);
		}
	}

	/**
	 * Only OK sends the order, through requestOrderData; cancel just sets RESULT_CANCELED and
	 * leaves the form as it is.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(Activity.RESULT_OK);
						requestOrderData();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(Activity.RESULT_CANCELED);
					}
				}).show();
	}

	// 在HVGA分辨率手机上重新加载界面，当前界面需要调整的项目
	protected void reinitControlsSize() {
		// Sets the title bar height to 30 pixels.
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	
	/**
	 * An ArrayAdapter that fills android.R.id.text1 of my_simple_spinner_item from its own array
	 * at the medium text size, for both the closed spinner and its dropdown.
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
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused and only its text and size are set again.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);
			}
			TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(TradeBuySellActivity.this, AppInfo.SIZE_MEDIUM));
			return convertView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.my_simple_spinner_item, parent, false);
			}
			TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
			tv.setText(mStringArray[position]);
			tv.setTextSize(DisplayUtil.px2sp(mContext, AppInfo.SIZE_MEDIUM));
			return convertView;
		}
	}
}
