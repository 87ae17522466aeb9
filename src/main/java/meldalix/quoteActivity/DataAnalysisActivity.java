/*
 * Shows one level of a directory the quote server returns. onResume cancels pending quote requests
 * and asks QuoteDataEng for the level with a new orderID. dispatch accepts only the reply for that
 * orderID and passes a copy of its nodes to dataHandler, which fills the list on the UI thread.
 * errorReport messages go the same way and end in a dialog. Each branch opens a new instance of
 * this activity, so going back walks up the directory.
 */
package meldalix.quoteActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.QuoteDataInterface;

import dataStructure.DataSelDirData;

import solnevio.viewActivity.R;

import talriria.QuoteDataEng;

/**
 * Data analysis: one level of the quote server's stock-screen directory (type 113), the level
 * named by extra indexID (0 the top). A branch opens the next level here; a leaf is a screen model
 * and opens SelectStockModelActivity with its id, this level's id and its name.
 */
public class DataAnalysisActivity extends GtActivity implements QuoteDataInterface {
	/**
	 * This is the directory level shown, and it is also sent as preID when a model is opened.
	 */
	private short indexID = 0;
	/**
	 * This identifies the latest request, and replies with any other id are ignored. -1 means
	 * nothing has been requested yet.
	 */
	private short orderID = -1;
	private ListView catalog;
	/**
	 * This starts empty, so clicks before the first reply do nothing.
	 */
	private DataSelDirData.DirNode[] nodes = new DataSelDirData.DirNode[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the flag is false, no layout is set and catalog stays null, which also keeps
		// onResume from sending a request.
		if (!AppInfo.loadingActiviyFlag)
			return;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			indexID = bundle.getShort("indexID", (short) 0);
		}
		setContentView(R.layout.data_analysis_layout);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("数据分析");
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		catalog = (ListView) findViewById(R.id.ListView_catalog);
		catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This guards against a click on a row from an older adapter.
				if (position < nodes.length)
					open(nodes[position]);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (catalog != null)
			requestData();
	}

	private void requestData() {
		// Earlier requests are cancelled before a new orderID is taken, so only the newest reply
		// can match.
		QuoteDataEng.getInstance().flashAllCancel();
		showWaiting();
		orderID = QuoteDataEng.getInstance().getOrderID();
		QuoteDataEng.getInstance().addStockSlecDataDir(indexID, this, orderID);
	}

	private void open(DataSelDirData.DirNode node) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putShort("indexID", node.dirID);
		// A leaf opens the model screen and gets this level's id and the node's name. A branch
		// reopens this screen one level deeper, with only its own id.
		if (node.isLeadNode()) {
			mBundle.putShort("preID", indexID);
			mBundle.putString("title", node.dirName);
			intent.setClass(this, SelectStockModelActivity.class);
		} else {
			intent.setClass(this, DataAnalysisActivity.class);
		}
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	@Override
	public void dispatch(int id, Object p) {
		// The int id is narrowed to short before the comparison, because orderID is a short.
		if ((short) id == orderID && p instanceof DataSelDirData) {
			// The engine reuses its reply object, so the nodes are taken now.
			Message msg = new Message();
			msg.obj = ((DataSelDirData) p).dirNodes.clone();
			dataHandler.sendMessage(msg);
		}
	}

	@Override
	public void errorReport(String str) {
		Message msg = new Message();
		msg.obj = str;
		dataHandler.sendMessage(msg);
	}

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeWait();
			// A node array is a reply, and any other non-null object is an error text. The wait
			// indicator closes in both cases.
			if (msg.obj instanceof DataSelDirData.DirNode[]) {
				nodes = (DataSelDirData.DirNode[]) msg.obj;
				String[] names = new String[nodes.length];
				for (int i = 0; i < names.length; i++)
					names[i] = nodes[i].dirName;
				catalog.setAdapter(new ArrayAdapter<String>(DataAnalysisActivity.this,
						android.R.layout.simple_list_item_1, names));
			} else if (msg.obj != null) {
				String info = msg.obj.toString();
				// substring(13) drops exactly the 13-character prefix "goto::error::" and shows
				// the rest.
				showAlertDialog(info.startsWith("goto::error::") ? info.substring(13) : info);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
