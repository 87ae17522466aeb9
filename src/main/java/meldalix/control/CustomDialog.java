/*
 * Paged picker dialog that wires its list and two page buttons to itself and turns their clicks
 * into AppOper.OnAction calls; the listener answers by passing the new page's names to
 * setListView.
 */
package meldalix.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.baseclass.AppOper;

import solnevio.viewActivity.R;

/**
 * 分页选择对话框: a list of names with 上一页 / 下一页 buttons. A picked row is reported as
 * OnAction(null, 0, row); the page buttons as OnAction(null, 4, 0) for the next page and
 * OnAction(null, 4, 1) for the previous one. The listener then sets the new page's names.
 */
public class CustomDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private AppOper listener;
	private ListView listView;

	public CustomDialog(Context context) {
		super(context);
		// The custom_dialog layout must hold views with ids list, button_last and button_next, or
		// the lookups and listener setup fail.
		setContentView(R.layout.custom_dialog);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		((Button) findViewById(R.id.button_last)).setOnClickListener(this);
		((Button) findViewById(R.id.button_next)).setOnClickListener(this);
	}

	public void setLisener(AppOper listener) {
		this.listener = listener;
	}

	public void setListView(String[] items) {
		// Each call replaces the adapter, so the list shows only the latest page.
		listView.setAdapter(new SysDateAdapter(getContext(), items));
	}

	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.button_next) {
			listener.OnAction(null, 4, Integer.valueOf(0));
		} else if (v.getId() == R.id.button_last) {
			listener.OnAction(null, 4, Integer.valueOf(1));
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// The position is the row within the page shown, not an index across all pages.
			listener.OnAction(null, 0, Integer.valueOf(position));
		}
	}
}
