/*
 * Popup that lists the stock names passed in strs. The user can drag rows to reorder them, remove
 * a row, delete one with its button, or tap a name. Each change keeps the adapter rows (data),
 * mystocks and strs in the same order. It then calls OnMyUserInfoListener with the position, a
 * CLICK/CHANGE/DELETE code and the current strs. The constructor builds the view, sizes the window
 * and shows it at once.
 */
package app.baseclass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.StaticString;

import meldalix.control.ListViewInterceptor;

import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MyPopupInterceptor extends PopupWindow {
	/**
	 * These codes are passed as the listener's which argument.
	 */
	private final int DELETE_ITEM = 0X2;
	private final int CHANGE_ITEM = 0X1;
	private final int CLICK_ITEM = 0X0;
	private Button bt_bottom;
	private View mMenuView;
	private ListViewInterceptor mlistview;
	private IconicAdapter adapter = null;
	private LayoutInflater inflater;
	private Context mcontext;
	private WindowManager wm;
	private String[] strs ;
	private boolean isModifyOrder = false;
	/**
	 * Names in the list order. mDelStocks collects names deleted with the row button.
	 */
	Vector<String> mystocks = new Vector<String>();
	Vector<String> mDelStocks = new Vector<String>();
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private int screenWidth, screenHeight;
	private float scale;
	private OnMyUserInfoListener userInfoListener;

	public MyPopupInterceptor(Context context, WindowManager wm, View view,
			String[] strs, OnMyUserInfoListener userInfoListener) {
		super();
		this.mcontext = context;
		this.wm = wm;
		this.strs = strs;
		this.userInfoListener = userInfoListener;
		scale = this.mcontext.getResources().getDisplayMetrics().density;
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		// Must run before setThisView, which needs mMenuView, and before showing.
		initView();
		setThisView();
		// x is 40dp, and the width is the screen width minus 80dp, so the popup is centred. An
		// 800px-tall screen puts the top at 160 and the height at 480.
		this.showAtLocation(view, Gravity.NO_GRAVITY, dpTopx(40),
				screenHeight / 5);
	}
	private ListViewInterceptor.DropListener onDrop = new ListViewInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The row moves in the adapter and in mystocks. changeIndex then copies mystocks into
			// strs. With [A,B,C], drop(0,2) gives [B,C,A]. The listener gets position -1, since no
			// single row was clicked.
			HashMap<String, Object> item = adapter.getItem(from);
			 adapter.remove(item);
			 adapter.insert(item, to);
			 isModifyOrder = true;
			 String stock = mystocks.get(from);
			 mystocks.remove(from);
			 mystocks.add(to, stock);
			 changeIndex();
			 userInfoListener.onUserItemClick(-1, CHANGE_ITEM, strs);
		}
	};
	private void changeIndex(){
		for(int i=0;i<mystocks.size();i++){
			strs[i] = mystocks.get(i);
		}
	}
	private ListViewInterceptor.RemoveListener onRemove = new ListViewInterceptor.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removes the row from data, brings mystocks and strs in line with it and tells the listener.
			adapter.remove(adapter.getItem(which));
			// deleteData rebuilds strs from data after the adapter's removal, before mystocks
			// drops the same index.
			deleteData();
			mystocks.remove(which);
			userInfoListener.onUserItemClick(which, DELETE_ITEM, strs);
		}
	};

	private int dpTopx(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 40dp gives
		// 60.5, which truncates to 60.
		return (int) (scale * dp + 0.5f);
	}

	private void setThisView() {
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽度
		this.setWidth(screenWidth - dpTopx(80));
		// 设置弹出窗体的高度
		this.setHeight(screenHeight/5*3);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		Drawable dw = mcontext.getResources()
				.getDrawable(R.drawable.popup_bj);
		this.setBackgroundDrawable(dw);
	}

	private void initView() {
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.interceptor_my_pop_menu, null);
		mlistview = (ListViewInterceptor) mMenuView
				.findViewById(R.id.ListView_pop_center);
		mlistview.setDropListener(onDrop);
		mlistview.setRemoveListener(onRemove);
		// Fills data and mystocks in parallel before the adapter is made, so it starts with every
		// row.
		setData(strs);
		adapter = new IconicAdapter();
		mlistview.setAdapter(adapter);
		bt_bottom = (Button) mMenuView
				.findViewById(R.id.bt_interceptor_bottom);
		bt_bottom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancalPop();
			}
		});
	}

	private void setData(String[] strs) {
		for (int i = 0; i < strs.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name_text", strs[i]);
			mystocks.add(strs[i]);
			data.add(map);
		}
	}

	private void cancalPop() {
		this.dismiss();
	}
	// 删除数据
	private void deleteItem(int pos) {
		int size = data.size();
		// An empty list is left unchanged.
		if (size > 0) {
			data.remove(pos);
			deleteData();
			adapter.notifyDataSetChanged();
		}
	}
	private void deleteData() {
		// strs is replaced with a new array sized to data. An empty list gives a zero-length
		// array.
		strs = new String[data.size()];
		if(data.size()>0){
			int i=0 ;
			for(HashMap<String, Object> m : data){
					strs[i] = (String)m.get("name_text");
					i++;
			}
		}
    }
	class IconicAdapter extends ArrayAdapter<HashMap<String, Object>> {
		IconicAdapter() {
			super(mcontext, R.layout.managerstock_list_item, MyPopupInterceptor.this.data);
		}
		public ArrayList<HashMap<String, Object>> getList() {
			return data;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when one is passed. Both listeners are bound again every time,
			// so they hold this row's current position.
			if (row == null) {
				row = inflater.inflate(
						R.layout.managerstock_list_item_liu, parent,
						false);
			}
			final TextView name = (TextView) row
					.findViewById(R.id.name_text);
			name.setText((String) data.get(position).get("name_text"));
			name.setTextColor(-8898560);
			final ImageView deleteBtn = (ImageView) row
					.findViewById(R.id.deleteBt);
			name.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						userInfoListener.onUserItemClick(position, CLICK_ITEM, strs);
				}
			});

			deleteBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					isModifyOrder = true;
					deleteItem(position);
					// Reads the name before mystocks.remove, while the index still points at the
					// deleted stock.
					mDelStocks.add(mystocks.get(position));
					mystocks.remove(position);
					userInfoListener.onUserItemClick(position, DELETE_ITEM, strs);
					StaticString.MyLog.e("", "dev position " + position + " data.size " + data.toString());
				}
			});
			return row;
		}
	}

	/**
	 * position is the row, or -1 for a reorder. which is one of the codes above. stockList is the
	 * list after the change.
	 */
	public interface OnMyUserInfoListener {
		public void onUserItemClick(int position, int which,String[] stockList);
	}
}
