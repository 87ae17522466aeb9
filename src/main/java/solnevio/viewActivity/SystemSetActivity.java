/*
 * Lists five settings and lets each be changed through a dialog. readSettings loads the stored
 * record into the fields and AppInfo before the list is built. Each dialog choice writes the new
 * value to AppInfo or a field, then calls saveSettings, which stores the whole record again and
 * rebuilds the labels through showList. Only fields [0]–[3] are read back here. The connection
 * type and lock time are written from AppInfo's current values.
 */
package solnevio.viewActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.AppInfo;
import app.GtActivity;

import recordStore.RecordStoreManager;

import util.StringTools;

/**
 * System settings: quote server, rise/fall colours, font size, connection type and the trade lock
 * time. Each choice takes effect at once and is saved to record systemTab, '|'-separated:
 * [0] colour scheme (AppInfo.styleColor), [1] font size (AppInfo.initFontSize), [2] quote server
 * URL, [3] 1 to use [2] (0: a random server of AppInfo.ADD_Quotes), [4] connection type (also
 * record connTypeTab), [5] trade lock minutes (empty: never). Opened before the home screen was
 * reached (the start failed), leaving it starts the app again with the new settings.
 */
public class SystemSetActivity extends GtActivity {
	private static final String[] COLOR_NAMES = { "红涨绿跌", "绿涨红跌" };
	private static final String[] FONT_NAMES = { "大", "中", "小" };
	private static final String[] CONN_NAMES = { "直接连接", "网关连接" };
	/**
	 * Index into FONT_NAMES; 1 is the middle size, used when no record exists.
	 */
	private int fontIndex = 1;
	private String quoteUrl = "";
	/**
	 * 0 means the server is picked automatically and quoteUrl is ignored for display.
	 */
	private int useQuoteUrl = 0;
	private ListView catalog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same early exit as the other screens: no record is read and no view is set.
		if (!AppInfo.loadingActiviyFlag)
			return;
		// Reading comes first so the labels built in showList show the stored values.
		readSettings();
		setContentView(R.layout.system_set_layout);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("系统设置");
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		catalog = (ListView) findViewById(R.id.viewSet_catalog);
		catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showSetting(position);
			}
		});
		showList();
	}

	private void readSettings() {
		String ss = RecordStoreManager.getInstance().readRecord(RecordStoreManager.SYSTEM_SET);
		// No stored record, or the text "null", keeps the defaults of the fields and of AppInfo.
		if (ss == null || ss.equals("null") || ss.equals(""))
			return;
		// Parsing stops at the first missing or non-numeric field. Values set before that point
		// keep their new values and the rest keep their defaults.
		try {
			String[] st = StringTools.split(ss, "|");
			AppInfo.styleColor = Integer.parseInt(st[0]);
			fontIndex = Integer.parseInt(st[1]);
			quoteUrl = st[2];
			useQuoteUrl = Integer.parseInt(st[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveSettings() {
		// A negative lock time means no lock and is stored as an empty field; e.g. 5 is stored as
		// "5".
		String lock = AppInfo.mTradeIntLockTime < 0 ? "" : String.valueOf(AppInfo.mTradeIntLockTime);
		// The closing '|' keeps an empty lock time as a sixth field.
		String ss = AppInfo.styleColor + "|" + fontIndex + "|" + quoteUrl + "|" + useQuoteUrl + "|"
				+ AppInfo.connType + "|" + lock + "|";
		RecordStoreManager.getInstance().insertRecord(RecordStoreManager.SYSTEM_SET, ss);
		// The connection type is kept in its own record as well, next to field [4].
		RecordStoreManager.getInstance().insertRecord(RecordStoreManager.CONN_TYPE, String.valueOf(AppInfo.connType));
		// Redraws the labels so the list shows the choice just made.
		showList();
	}

	private String quoteName() {
		// ADD_Quotes rows are {name, url}. A saved URL not in the table is shown as the URL
		// itself.
		if (useQuoteUrl != 0 && AppInfo.ADD_Quotes != null) {
			for (int i = 0; i < AppInfo.ADD_Quotes.length; i++) {
				if (quoteUrl.equals(AppInfo.ADD_Quotes[i][1]))
					return AppInfo.ADD_Quotes[i][0];
			}
			return quoteUrl;
		}
		return "自动选择";
	}

	private void showList() {
		String lock = AppInfo.mTradeIntLockTime < 0 ? "不锁定" : AppInfo.mTradeIntLockTime + "分钟";
		String[] items = { "行情站点：" + quoteName(),
				"涨跌颜色：" + COLOR_NAMES[AppInfo.styleColor == 0 ? 0 : 1],
				"字体大小：" + FONT_NAMES[Math.max(0, Math.min(2, fontIndex))],
				"接入方式：" + CONN_NAMES[AppInfo.connType == 0 ? 0 : 1],
				"交易锁定时间：" + lock };
		catalog.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	private void showSetting(int position) {
		switch (position) {
		case 0: {
			int n = AppInfo.ADD_Quotes == null ? 0 : AppInfo.ADD_Quotes.length;
			// Slot 0 is the automatic choice, so a dialog index of which maps to ADD_Quotes[which
			// - 1].
			String[] names = new String[n + 1];
			names[0] = "自动选择";
			for (int i = 0; i < n; i++)
				names[i + 1] = AppInfo.ADD_Quotes[i][0];
			choose("行情站点", names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						useQuoteUrl = 0;
						quoteUrl = "";
					} else {
						useQuoteUrl = 1;
						quoteUrl = AppInfo.ADD_Quotes[which - 1][1];
						// Only a named server sets AppInfo.ADD_Quote; choosing automatic leaves it
						// as it was and only clears the saved URL.
						AppInfo.ADD_Quote = quoteUrl;
					}
					dialog.dismiss();
					saveSettings();
				}
			});
			break;
		}
		case 1:
			choose("涨跌颜色", COLOR_NAMES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppInfo.styleColor = which;
					dialog.dismiss();
					saveSettings();
				}
			});
			break;
		case 2:
			choose("字体大小", FONT_NAMES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fontIndex = which;
					// The dialog index is both stored and handed to AppInfo.initFontSize, so the
					// stored number and the applied size share the order of FONT_NAMES.
					AppInfo.initFontSize(which);
					dialog.dismiss();
					saveSettings();
				}
			});
			break;
		case 3:
			choose("接入方式", CONN_NAMES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppInfo.connType = which;
					dialog.dismiss();
					saveSettings();
				}
			});
			break;
		case 4: {
			// The view is inflated without a parent because the dialog becomes its parent through
			// setView.
			View view = getLayoutInflater().inflate(R.layout.setting_locktime_layout, null);
			final EditText lockTime = (EditText) view.findViewById(R.id.lock_time);
			lockTime.setText(AppInfo.mTradeIntLockTime < 0 ? "" : String.valueOf(AppInfo.mTradeIntLockTime));
			new AlertDialog.Builder(this).setTitle("交易锁定时间(分钟，空为不锁定)").setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String s = lockTime.getText().toString().trim();
							try {
								// An empty field becomes -1 (no lock), e.g. "15" becomes 15. On a
								// non-number the parse throws before either AppInfo field or the
								// record changes, and only the alert is shown.
								AppInfo.mTradeIntLockTime = s.length() == 0 ? -1 : Integer.parseInt(s);
								AppInfo.mTradeSuoTime = s;
								saveSettings();
							} catch (NumberFormatException e) {
								showAlertDialog("请输入分钟数");
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
		}
	}

	private void choose(String title, String[] items, DialogInterface.OnClickListener listener) {
		// setItems passes the tapped row's index as which, which the listeners above take as the
		// position in their arrays.
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the home screen the start is tried again with the new settings.
			if (HomeViewActivity.HomeInstance == null) {
				Intent intent = new Intent();
				intent.setClass(this, WaitingActivity.class);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
