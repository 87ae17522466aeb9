/*
 * Shows one of three fixed menus in a single list and switches between them in place. The menu is
 * chosen by actionIndex, which comes from the launching intent. Picking a row either swaps to a
 * sub-menu or starts MyFundListActivity with a bundle built from the current menu and the row.
 * Back steps from a sub-menu to the main menu before it closes the screen.
 */
package meldalix.fundActivity.myfund;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;
import app.GtActivity;

import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基金超市 menu. actionIndex -1 is the main menu (基金产品, 基金净值, 基金行情, 基金公司, 我的基金),
 * 1 the NAV menu by fund type and 2 the on-exchange quote menu by board; a pick opens
 * MyFundListActivity with its indexID (0-4) and the fundtype or board of the row.
 */
public class MyFundMainActivity extends GtActivity implements AdapterView.OnItemClickListener {

	private final String[] main_items = { "基金产品", "基金净值", "基金行情", "基金公司", "我的基金" };
	/** fundtype 0-4 of MyFundListActivity: open, close, lof, etf, currency */
	private final String[] nav_items = { "开放式基金", "封闭式基金", "LOF基金", "ETF基金", "货币型基金" };
	/** board 0-2 of MyFundListActivity: 38, 34, 33 */
	private final String[] quote_items = { "封闭式基金", "LOF基金", "ETF基金" };

	/**
	 * -1 means the main menu, and 1 and 2 are the sub-menus. Any other value shows the main items,
	 * but onItemClick still treats it as the main menu only when it is not 1 or 2.
	 */
	private int actionIndex = -1;
	private String mainTitle = "基金超市";
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundhome_menu_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A launcher can open a sub-menu directly. title replaces the main menu's heading
			// only.
			actionIndex = bundle.getInt("actionIndex", -1);
			if (bundle.getString("title") != null) {
				mainTitle = bundle.getString("title");
			}
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));

		listView = (ListView) findViewById(R.id.fundmenu_catalog);
		listView.setOnItemClickListener(this);
		showMenu(actionIndex);
	}

	/**
	 * The adapter is rebuilt on every call, so the list always shows the items of the menu just
	 * set. Sub-menus use fixed titles instead of mainTitle.
	 */
	private void showMenu(int index) {
		actionIndex = index;
		String[] items = main_items;
		String title = mainTitle;
		if (index == 1) {
			items = nav_items;
			title = "基金净值";
		} else if (index == 2) {
			items = quote_items;
			title = "基金行情";
		}
		titleView.setText(title);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < items.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", items[i]);
			data.add(map);
		}
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.item_list_light,
				new String[] { "itemText" }, new int[] { R.id.item_text }));
	}

	/**
	 * The meaning of position depends on actionIndex. In the NAV menu, row 0 sends fundtype 0 with
	 * the title "开放式基金净值". In the main menu, rows 1 and 2 open their sub-menus in place, and rows
	 * 0, 3 and 4 open the list with indexID equal to the row.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle mBundle = new Bundle();
		if (actionIndex == 1) {
			mBundle.putInt("indexID", 1);
			mBundle.putInt("fundtype", position);
			mBundle.putString("title", nav_items[position] + "净值");
		} else if (actionIndex == 2) {
			mBundle.putInt("indexID", 2);
			mBundle.putInt("board", position);
			mBundle.putString("title", quote_items[position] + "行情");
		} else if (position == 1 || position == 2) {
			showMenu(position);
			return;
		} else {
			mBundle.putInt("indexID", position);
			mBundle.putString("title", main_items[position]);
		}
		Intent intent = new Intent();
		intent.putExtras(mBundle);
		intent.setClass(this, MyFundListActivity.class);
		startActivity(intent);
	}

	/** Back from a sub-menu returns to the main menu. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches the superclass, so from a sub-menu it only redraws the main
		// menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (actionIndex != -1) {
				showMenu(-1);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
