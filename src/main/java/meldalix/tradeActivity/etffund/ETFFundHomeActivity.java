/*
 * Shows a list of operation names. A tap starts the operation screen with the tapped row's
 * position as "optIndex", together with the login details received in the extras. The protected
 * hooks supply the rows, layout, title and target screen, and onCreate and onItemClick go only
 * through them. That is how ExchangeFundHomeActivity reuses the whole flow with its own five rows.
 * The position is passed on unchanged, so the row order is what the operation screen relies on.
 */
package meldalix.tradeActivity.etffund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;

import meldalix.tradeActivity.TradeGTActivity;

import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ETF基金 menu of the trade menu: each row opens ETFFundOperationActivity with its optIndex
 * (0 申购, 1 赎回) and the account passed in.
 */
public class ETFFundHomeActivity extends TradeGTActivity implements AdapterView.OnItemClickListener {

	private final String[] menu_items = { "ETF申购", "ETF赎回" };

	/**
	 * These defaults stay when the screen is started without extras.
	 */
	private int userType = 0;
	private String userName = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText(getTitleText());

		ListView listView = (ListView) findViewById(R.id.trademenu_catalog);
		listView.setAdapter(getListAdapter(getMenuItems()));
		listView.setOnItemClickListener(this);

		if (AppInfo.mTradeIsLocked) {
			GoToSuoScreen();
		}
	}

	/** The rows, layout, title and operation screen: the on-exchange fund menu has its own. */
	protected String[] getMenuItems() {
		return menu_items;
	}

	protected int getLayoutId() {
		return R.layout.trade_etf_fund_menu_layout;
	}

	protected String getTitleText() {
		return "ETF基金";
	}

	protected Class<?> getOperationClass() {
		return ETFFundOperationActivity.class;
	}

	/**
	 * Each row is a map with the single key "itemText", bound to R.id.item_text of
	 * item_list_light; an empty array gives an empty list.
	 */
	private SimpleAdapter getListAdapter(String[] array) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", array[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data, R.layout.item_list_light,
				new String[] { "itemText" }, new int[] { R.id.item_text });
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// The position is zero-based: tapping "ETF赎回" sends 1, so reordering the rows changes
		// which operation opens.
		mBundle.putInt("optIndex", position);
		mBundle.putInt("userType", userType);
		mBundle.putString("userName", userName);
		mBundle.putString("password", password);
		intent.putExtras(mBundle);
		intent.setClass(this, getOperationClass());
		startActivity(intent);
	}
}
