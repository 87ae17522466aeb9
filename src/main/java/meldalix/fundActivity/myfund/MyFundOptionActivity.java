/*
 * Manages the saved fund list. myFunds is a static Vector shared with other screens through
 * addMyFunds, and it is saved as a whole after each change. The activity shows it through
 * FundAdapter in a ListViewInterceptor. Dragging a row, swiping it away or tapping its delete
 * button edits myFunds, saves it and refreshes the adapter, and tapping a row opens
 * MyFundChartActivity.
 */
package meldalix.fundActivity.myfund;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;
import app.GtActivity;
import app.baseclass.Stock;

import meldalix.control.ListViewInterceptor;

import recordStore.RecordStoreManager;

import solnevio.viewActivity.R;

import java.util.Vector;

import util.StringTools;

/**
 * 管理基金: my funds (myFunds) in order. A row is dragged to a new place, deleted by its 删除
 * and tapped to open its chart. The list is kept in record fundOptionTab as
 * "code,name,market|", like the watch-list's optionTab.
 */
public class MyFundOptionActivity extends GtActivity {

	/**
	 * The list is read from storage once, when the class is first loaded. After that it lives only
	 * in this Vector until the process ends.
	 */
	public static Vector<Stock> myFunds = loadMyFunds();

	private ListViewInterceptor fundList;
	private FundAdapter adapter;

	/** false when the fund (same code and market) is there already. */
	public static boolean addMyFunds(Stock stk) {
		for (int i = 0; i < myFunds.size(); i++) {
			Stock st = myFunds.elementAt(i);
			if (stk.getStockCode().equals(st.getStockCode()) && stk.getMarketID() == st.getMarketID())
				return false;
		}
		myFunds.add(stk);
		saveMyFunds();
		return true;
	}

	/**
	 * Every fund becomes "code,name,market|". For example, two funds give "c1,n1,m1|c2,n2,m2|",
	 * which is written as a single record.
	 */
	private static void saveMyFunds() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < myFunds.size(); i++) {
			Stock stk = myFunds.elementAt(i);
			sb.append(stk.getStockCode()).append(',').append(stk.getStockName()).append(',')
					.append(stk.getMarketID()).append('|');
		}
		RecordStoreManager.getInstance().insertRecord(RecordStoreManager.OPTION_FUND, sb.toString());
	}

	/**
	 * A missing record gives an empty list. An entry is skipped when it is empty, reads "null",
	 * has fewer than three fields, or has a market that is not a byte, so one bad entry does not
	 * lose the others.
	 */
	private static Vector<Stock> loadMyFunds() {
		Vector<Stock> funds = new Vector<Stock>();
		String s = RecordStoreManager.getInstance().readRecord(RecordStoreManager.OPTION_FUND);
		String[] items = s == null ? null : StringTools.split(s, "|");
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i] == null || items[i].length() == 0 || items[i].equals("null"))
				continue;
			String[] f = StringTools.split(items[i], ",");
			if (f == null || f.length < 3)
				continue;
			try {
				Stock stk = new Stock();
				stk.setStockCode(f[0]);
				stk.setStockName(f[1] == null ? "--" : f[1]);
				// Byte.parseByte throws NumberFormatException for text, or for values outside
				// -128..127. The catch below then drops just that fund.
				stk.setMarketID(Byte.parseByte(f[2]));
				funds.add(stk);
			} catch (NumberFormatException e) {
			}
		}
		return funds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_stock_layout);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText("管理基金");
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		// Funds are added from the fund lists and charts (加入基金), not by stock search.
		findViewById(R.id.addStock).setVisibility(View.GONE);

		fundList = (ListViewInterceptor) findViewById(R.id.list);
		adapter = new FundAdapter();
		fundList.setAdapter(adapter);
		fundList.setDropListener(new ListViewInterceptor.DropListener() {
			public void drop(int from, int to) {
				// A drop outside the list is ignored, so myFunds is never read past its end.
				if (from == to || from < 0 || from >= myFunds.size())
					return;
				Stock stk = myFunds.remove(from);
				// The target is clamped after the removal. With 5 funds, moving row 1 to row 4
				// leaves 4 funds, then inserts at min(4, 4) = 4, the end.
				myFunds.add(Math.min(to, myFunds.size()), stk);
				saveMyFunds();
				adapter.notifyDataSetChanged();
			}
		});
		fundList.setRemoveListener(new ListViewInterceptor.RemoveListener() {
			public void remove(int which) {
				deleteFund(which);
			}
		});
		fundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChart(position);
			}
		});
	}

	/**
	 * Out-of-range positions are ignored, for example a late click on a row that has already been
	 * removed.
	 */
	private void deleteFund(int pos) {
		if (pos >= 0 && pos < myFunds.size()) {
			myFunds.remove(pos);
			saveMyFunds();
			adapter.notifyDataSetChanged();
		}
	}

	private void openChart(int pos) {
		Stock stk = myFunds.elementAt(pos);
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stk.getStockName());
		mBundle.putString("stkCode", stk.getStockCode());
		mBundle.putByte("stkMarketID", stk.getMarketID());
		intent.putExtras(mBundle);
		intent.setClass(this, MyFundChartActivity.class);
		startActivity(intent);
	}

	class FundAdapter extends BaseAdapter {
		public int getCount() {
			return myFunds.size();
		}

		public Object getItem(int position) {
			return myFunds.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.fund_manager_stock_layout, parent, false);
			}
			Stock stk = myFunds.elementAt(position);
			((TextView) row.findViewById(R.id.name_text)).setText(stk.getStockName());
			((TextView) row.findViewById(R.id.code_text)).setText(stk.getStockCode());
			// The listener is set again on each bind. A recycled row therefore deletes its current
			// position, not the one it was first built for.
			row.findViewById(R.id.del_text).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteFund(position);
				}
			});
			return row;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly. Changes have already been saved when each one was made.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
