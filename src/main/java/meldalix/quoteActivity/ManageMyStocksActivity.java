/*
 * Edits the shared watch-list AppInfo.myStocks in place through a ListViewInterceptor. A drop
 * moves an entry and saves it through AppInfo.saveMyStocks. Swiping out, or the row's delete
 * button, goes through AppInfo.deleteMyStock. After each change the adapter is refreshed, and the
 * adapter reads straight from the list.
 */
package meldalix.quoteActivity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.Stock;

import meldalix.control.ListViewInterceptor;

import solnevio.viewActivity.R;

/**
 * Manage my stocks: the watch-list (AppInfo.myStocks) in order. A row is dragged to a new place
 * and deleted by its delete button; the add button searches a stock to add (GtActivity opens the
 * search with addFlag). Every change is saved to record optionTab.
 */
public class ManageMyStocksActivity extends GtActivity {
	private ListViewInterceptor stockList;
	private StockAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the flag is false, no views are built and adapter stays null, which onResume
		// checks.
		if (!AppInfo.loadingActiviyFlag)
			return;
		setContentView(R.layout.manager_stock_layout);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("管理自选股");
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		// The click is passed on to the inherited touch handler with a null event, so that handler
		// must accept a missing MotionEvent for this view.
		findViewById(R.id.addStock).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTouch(v, null);
			}
		});
		stockList = (ListViewInterceptor) findViewById(R.id.list);
		adapter = new StockAdapter();
		stockList.setAdapter(adapter);
		stockList.setDropListener(new ListViewInterceptor.DropListener() {
			public void drop(int from, int to) {
				if (from == to || from < 0 || from >= AppInfo.myStocks.size())
					return;
				Stock stk = AppInfo.myStocks.remove(from);
				// As in the fund list, the target is clamped after removal. With 3 stocks, a drop
				// from 0 to 2 inserts at min(2, 2) = 2, the end.
				AppInfo.myStocks.add(Math.min(to, AppInfo.myStocks.size()), stk);
				AppInfo.saveMyStocks();
				adapter.notifyDataSetChanged();
			}
		});
		stockList.setRemoveListener(new ListViewInterceptor.RemoveListener() {
			public void remove(int which) {
				deleteStock(which);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stocks added through the search show when the screen comes back.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Out-of-range positions are ignored, so a stale row or a swipe that has already been handled
	 * does nothing.
	 */
	private void deleteStock(int pos) {
		if (pos >= 0 && pos < AppInfo.myStocks.size()) {
			AppInfo.deleteMyStock(pos);
			adapter.notifyDataSetChanged();
		}
	}

	class StockAdapter extends BaseAdapter {
		public int getCount() {
			return AppInfo.myStocks.size();
		}

		public Object getItem(int position) {
			return AppInfo.myStocks.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.managerstock_list_item, parent, false);
			}
			Stock stk = AppInfo.myStocks.elementAt(position);
			TextView name = (TextView) row.findViewById(R.id.name_text);
			name.setText(stk.getStockName() + "  " + stk.getStockCode());
			// This is set on every bind, so a recycled row deletes the position it shows now.
			row.findViewById(R.id.deleteBt).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteStock(position);
				}
			});
			return row;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
