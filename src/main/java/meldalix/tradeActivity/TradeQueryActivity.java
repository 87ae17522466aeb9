/*
 * Builds the date-range screen from the extras and, on confirm, starts the result screen with the
 * index, the account and the two dates. The four protected hooks are the only points a subclass
 * changes, and onCreate and doQuery both read them. Overriding them changes together the layout,
 * the extra's key (on both read and write), the title and the screen started. Each date field
 * opens a DatePickerDialog by its id. onCreateDialog builds that dialog once per id, and
 * onPrepareDialog loads the field's current date into it each time it is shown.
 */
package meldalix.tradeActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;

import meldalix.control.DateOperateView;

import solnevio.viewActivity.R;

import java.util.Calendar;

/**
 * 查询日期选择: the date range of the ranged queries (委托, 成交, 资金流水, 配号, 基金委托, 基金成交).
 * The chosen range and the query index go on to TradeQueryResultActivity, which sends the request;
 * with "autosearch" the query goes on at once with the default range (the last seven days).
 */
public class TradeQueryActivity extends TradeGTActivity implements View.OnClickListener {

	/**
	 * These ids tell onCreateDialog and onPrepareDialog which field a dialog belongs to; any id
	 * other than DATE_DIALOG_ID_FROM is treated as the end field.
	 */
	private final int DATE_DIALOG_ID_FROM = 1;
	private final int DATE_DIALOG_ID_TO = 2;

	private DateOperateView datefrom;
	private DateOperateView dateto;
	private int index;
	private int userType;
	private String userName = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		boolean autoSearch = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The key comes from getIndexKey, so a subclass reads its own extra; a missing key
			// gives 0.
			index = bundle.getInt(getIndexKey());
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
			autoSearch = bundle.getBoolean("autosearch");
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText(getQueryTitle(index));

		datefrom = (DateOperateView) findViewById(R.id.dateFrom);
		// The range starts seven days back and ends today.
		Calendar calendar = Calendar.getInstance();
		// Subtracting seven whole days in milliseconds rolls across month and year ends. For
		// example, on 3 March the start becomes 24 February, or 25 February in a leap year.
		// Calendar.MONTH is zero-based and is passed on unchanged, which matches what
		// DatePickerDialog expects in onCreateDialog.
		calendar.setTimeInMillis(System.currentTimeMillis() - 7 * DateUtils.DAY_IN_MILLIS);
		datefrom.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datefrom.init("起始时间：", new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID_FROM);
			}
		});
		dateto = (DateOperateView) findViewById(R.id.dateTo);
		dateto.init("结束时间：", new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID_TO);
			}
		});

		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);

		// With autosearch the result screen is started from onCreate with the range just set, so
		// no date is picked by hand.
		if (autoSearch) {
			doQuery();
		}
		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	/** The layout, the extra that names the query, and the result screen: margin's screen has its own. */
	protected int getLayoutId() {
		return R.layout.trade_query_layout;
	}

	protected String getIndexKey() {
		return "index";
	}

	protected Class<?> getResultClass() {
		return TradeQueryResultActivity.class;
	}

	/**
	 * An index outside the six known queries gets the generic title "查询".
	 */
	protected String getQueryTitle(int index) {
		switch (index) {
		case TradeQueryResultActivity.TRUST_QUERY:
			return "委托查询";
		case TradeQueryResultActivity.TURNOVER_QUERY:
			return "成交查询";
		case TradeQueryResultActivity.FUNDFLOWING_QUERY:
			return "资金流水";
		case TradeQueryResultActivity.ALLOCATION_ID_QUERY:
			return "配号查询";
		case TradeQueryResultActivity.FUND_TRUST_QUERY:
			return "基金委托查询";
		case TradeQueryResultActivity.FUND_SUCCESS_QUERY:
			return "基金成交查询";
		}
		return "查询";
	}

	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			doQuery();
		}
	}

	/** A range that ends before it starts is refused. */
	private void doQuery() {
		// The two dates are compared as the strings getDate returns, and the same strings go on as
		// "from" and "to". Equal dates give compareTo 0 and pass as a one-day range.
		String from = datefrom.getDate();
		String to = dateto.getDate();
		if (from.compareTo(to) > 0) {
			showAlertDialog("起始时间不能晚于结束时间!");
			return;
		}
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// The index is written under getIndexKey as well, so a subclass's result screen finds it
		// under the same key it was read with.
		mBundle.putInt(getIndexKey(), index);
		mBundle.putInt("userType", userType);
		mBundle.putString("userName", userName);
		mBundle.putString("password", password);
		mBundle.putString("from", from);
		mBundle.putString("to", to);
		intent.putExtras(mBundle);
		intent.setClass(this, getResultClass());
		startActivity(intent);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing. A dialog Android reuses would otherwise show the date it was
		// built with rather than the field's current date.
		DateOperateView v = id == DATE_DIALOG_ID_FROM ? datefrom : dateto;
		((DatePickerDialog) dialog).updateDate(v.getYear(), v.getMonth(), v.getDay());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The listener captures v, so each dialog stays bound to one field for good; that is why
		// the two ids must differ.
		final DateOperateView v = id == DATE_DIALOG_ID_FROM ? datefrom : dateto;
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				v.setDate(year, monthOfYear, dayOfMonth);
			}
		}, v.getYear(), v.getMonth(), v.getDay());
	}
}
