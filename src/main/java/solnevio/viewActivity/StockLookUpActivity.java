/*
 * Shows a searchable stock list and acts on the stock the user picks. Every edit of the input, a
 * tap on the search button and every resume go through showList, which rebuilds the vector shown
 * and an adapter of rows in the same order. A row click or a single-match search hands shown's
 * element to pick. pick chooses by the flags read from the intent's extras: it opens a chart, adds
 * to the watch-list or opens the stock. It always finishes the activity.
 */
package solnevio.viewActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.Stock;

import meldalix.quoteActivity.StockActivity;
import meldalix.quoteActivity.TwoMinChartActivity;

import java.util.Vector;

/**
 * Code search: the stocks of the code dictionary (QuoteDic) whose code or pinyin initials start
 * with what is typed; with nothing typed, the stocks looked at lately. A pick opens the stock, or
 * with extra addFlag adds it to the watch-list, or with extra twoStockCompFlag sets it beside
 * AppInfo.current_stk in the two-stock chart.
 */
public class StockLookUpActivity extends GtActivity {
	/**
	 * Cap passed to QuoteDic.search, so a short key such as one letter lists at most 50 stocks.
	 */
	private static final int MAX_RESULTS = 50;
	private boolean addFlag = false;
	private boolean twoStockCompFlag = false;
	private EditText stockInput;
	private TextView historyBroser, historyNotice;
	private ListView resultList;
	/**
	 * Holds the stocks behind the list rows, index for index, so a click position maps straight to
	 * a Stock. showList replaces it as a whole each time.
	 */
	private Vector<Stock> shown = new Vector<Stock>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the flag is false no layout is set and every view field stays null; onResume's null
		// check on stockInput relies on this.
		if (!AppInfo.loadingActiviyFlag)
			return;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			addFlag = bundle.getBoolean("addFlag", false);
			twoStockCompFlag = bundle.getBoolean("twoStockCompFlag", false);
		}
		setContentView(R.layout.option_stock_input_layout);
		titleView = (TextView) findViewById(R.id.TitleText);
		// twoStockCompFlag wins over addFlag when both extras are true, matching the order pick
		// tests them.
		titleView.setText(twoStockCompFlag ? "两股同列" : (addFlag ? "添加自选" : "个股查询"));
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		historyBroser = (TextView) findViewById(R.id.historyBroser);
		historyNotice = (TextView) findViewById(R.id.historyNotice);
		resultList = (ListView) findViewById(R.id.ListView_Stock_LookUp);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a click on a row that is no longer in shown.
				if (position < shown.size()) {
					pick(shown.elementAt(position));
				}
			}
		});
		stockInput = (EditText) findViewById(R.id.StockInput);
		stockInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// The list follows every edit, so the search button only adds the single-match
			// shortcut.
			public void afterTextChanged(Editable s) {
				showList();
			}
		});
		Button lookUp = (Button) findViewById(R.id.StockLookUp);
		lookUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showList();
				// A search that finds one stock takes it at once.
				if (stockInput.getText().length() > 0 && shown.size() == 1) {
					pick(shown.elementAt(0));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume lets an empty input show the history as it is now, after another
		// screen has changed it.
		if (stockInput != null)
			showList();
	}

	/** Fills the list with the matches of the input, or with the history while it is empty. */
	private void showList() {
		String key = stockInput.getText().toString().trim();
		if (key.length() == 0) {
			// A new Vector built from the history's elements, so later changes to
			// AppInfo.historyStocks do not alter the rows the clicks index.
			shown = new Vector<Stock>(AppInfo.historyStocks);
			historyBroser.setText("最近浏览");
			historyNotice.setText("暂无浏览记录");
		} else {
			shown = QuoteDic.search(key, MAX_RESULTS);
			historyBroser.setText("查询结果");
			historyNotice.setText("没有匹配的证券");
		}
		// The notice shows only when there is nothing to list, with the text chosen above for
		// history or search.
		historyNotice.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
		String[] rows = new String[shown.size()];
		for (int i = 0; i < rows.length; i++) {
			Stock stk = shown.elementAt(i);
			// Each row reads code, two spaces, name, e.g. code 600000 gives "600000  " followed by
			// the name.
			rows[i] = stk.getStockCode() + "  " + stk.getStockName();
		}
		resultList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void pick(Stock stk) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// Without a current stock the two-stock request falls through to the add or open branches.
		if (twoStockCompFlag && AppInfo.current_stk != null) {
			mBundle.putString("stkName", AppInfo.current_stk.m_sName);
			mBundle.putString("stkCode", AppInfo.current_stk.m_sCode);
			mBundle.putByte("stkMarketID", AppInfo.current_stk.m_bMarket);
			mBundle.putByte("stkType", AppInfo.current_stk.m_bType);
			mBundle.putString("stkCode2", stk.getStockCode());
			mBundle.putByte("stkMarketID2", stk.getMarketID());
			mBundle.putByte("stkType2", stk.getStockType());
			intent.putExtras(mBundle);
			intent.setClass(this, TwoMinChartActivity.class);
			startActivity(intent);
		} else if (addFlag) {
			String ss = stk.getStockName() + " " + stk.getStockCode();
			// The toast text is chosen by addMyStocks' result: true gives the added message, false
			// the already-in-list message.
			if (AppInfo.addMyStocks(stk))
				ss += "添加到入自选股！";
			else
				ss += "是自选股，无需添加！";
			Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
		} else {
			mBundle.putString("stkName", stk.getStockName());
			mBundle.putString("stkCode", stk.getStockCode());
			mBundle.putByte("stkMarketID", stk.getMarketID());
			mBundle.putByte("stkType", stk.getStockType());
			intent.putExtras(mBundle);
			intent.setClass(this, StockActivity.class);
			startActivity(intent);
		}
		// Every branch closes the lookup, including the add branch, which starts nothing.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes this screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
