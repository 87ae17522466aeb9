/*
 * Holds one stock and switches between four screens in a GTScrollLayout. Each change of screen
 * goes through showScreen. It pauses the current Page, then either builds the Page for the new
 * screen or, for the price screen, builds the toolbar itself and requests a price snapshot. The
 * resumed flag records whether the activity is running, so a new screen is started only while it
 * is. A price reply reaches priceHandler through dispatch and is drawn only if the price screen is
 * still showing. A change of orientation rebuilds all views and restarts the current screen.
 */
package meldalix.quoteActivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.PriceData;

import meldalix.control.GTScrollLayout;
import meldalix.control.PriceChart;
import meldalix.control.page.DetailPage;
import meldalix.control.page.KLinePage;
import meldalix.control.page.MinChartPage;
import meldalix.control.page.Page;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import talriria.QuoteDataEng;

/**
 * Stock detail: four screens of one stock side by side in a GTScrollLayout (R.id.scrollview),
 * moved between by a horizontal drag: 0 the minute chart (MinChartPage), 1 the K-line (KLinePage),
 * 2 the price book (PriceChart R.id.myPrice, filled here from a single-price request), 3 the ticks
 * (DetailPage). Extras: stkName, stkCode, stkMarketID, stkType (1 index, 2 stock) and screenid,
 * the screen to show first.
 * Layouts stock / stock_land: the title bar (MyTitleLayout with backLogo, TitleText, queryLogo),
 * GridView_toolbar and the GTScrollLayout, whose four children are LinearLayouts: [0] holds
 * MinChart myminchart and MinInfoAndPrice myMinInfoAndPrice, [1] KLine mykline, [2] PriceChart
 * myPrice, [3] nothing (DetailPage inflates detail_layout there). The pages look the toolbar up
 * from the activity, so GridView_toolbar comes before the GTScrollLayout in the layout (a
 * RelativeLayout keeps it at the bottom); the title bar and toolbar that detail_layout brings into
 * screen 3 are hidden.
 */
public class StockActivity extends GtActivity implements QuoteDataInterface {
	/**
	 * These are the child indices in the GTScrollLayout and the values that screenid accepts.
	 */
	private static final int SCREEN_MIN = 0, SCREEN_KLINE = 1, SCREEN_PRICE = 2, SCREEN_DETAIL = 3;
	private Stock stock;
	private int curScreen = SCREEN_MIN;
	private GTScrollLayout scrollLayout;
	/**
	 * This is null while the price screen is shown, because that screen has no Page. resumeScreen
	 * then asks for a price instead.
	 */
	private Page curPage;
	private PriceChart priceChart;
	private GridView toolbarGrid;
	/**
	 * This is the order id of the latest price request. dispatch ignores replies that carry any
	 * other id.
	 */
	private short priceOrderID = -1;
	/**
	 * This is true between onResume and onPause. showScreen resumes a new screen only while it is
	 * true.
	 */
	private boolean resumed = false;
	String[] price_toolbar_name_array = { "加入自选", "分时", "K线", "明细", "主页" };
	int[] price_toolbar_image_array = { R.drawable.jiaruzixuan, R.drawable.fenshi, R.drawable.kline,
			R.drawable.trade_detail, R.drawable.home };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppInfo.loadingActiviyFlag)
			return;
		// These are the values used when there are no extras, or an extra is missing. A blank or
		// absent stkCode keeps "000001".
		stock = new Stock();
		stock.setStockCode("000001");
		stock.setMarketID((byte) 1);
		stock.setStockType((byte) 2);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String code = bundle.getString("stkCode");
			if (code != null && code.length() > 0)
				stock.setStockCode(code);
			String name = bundle.getString("stkName");
			stock.setStockName(name == null ? "--" : name);
			stock.setMarketID(bundle.getByte("stkMarketID", (byte) 1));
			stock.setStockType(bundle.getByte("stkType", (byte) 2));
			// The value is clamped to 0..3. For example, screenid 7 shows the detail screen and -1
			// shows the minute chart.
			curScreen = Math.max(SCREEN_MIN, Math.min(SCREEN_DETAIL, bundle.getInt("screenid", SCREEN_MIN)));
		}
		// The stock is recorded in history once, when the activity is created, and not again on
		// rotation.
		AppInfo.addHistoryStocks(stock);
		initViews();
	}

	private void initViews() {
		// The layout is picked from the orientation each time the views are built, including after
		// onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.stock_land);
		else
			setContentView(R.layout.stock);
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(stock.getStockName() + " " + stock.getStockCode());
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		priceChart = (PriceChart) findViewById(R.id.myPrice);
		// The price book gets the shorter of the activity's two sizes, so the value is the same in
		// both orientations.
		priceChart.setLeftPriceWid(Math.min(activityHei, activityWid));
		priceChart.setScreenLandFlag(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		scrollLayout = (GTScrollLayout) findViewById(R.id.scrollview);
		scrollLayout.setOnScreenChangeListener(new GTScrollLayout.OnScreenChangeListener() {
			public void onScreenChange(int screen) {
				showScreen(screen);
			}
		});
		// The old Page belonged to views that have just been replaced. Clearing it first stops
		// showScreen from pausing it a second time.
		curPage = null;
		scrollLayout.setToScreen(curScreen);
		showScreen(curScreen);
	}

	/** Leaves the screen shown and takes up screen, its page building the toolbar. */
	private void showScreen(int screen) {
		// The outgoing page is paused first, so its requests stop before the incoming screen makes
		// its own.
		if (curPage != null) {
			curPage.onPause();
		}
		curScreen = screen;
		curPage = null;
		switch (screen) {
		case SCREEN_MIN:
			curPage = new MinChartPage(this, scrollLayout, stock, screen);
			break;
		case SCREEN_KLINE:
			curPage = new KLinePage(this, scrollLayout, stock, screen);
			break;
		case SCREEN_PRICE:
			// The price screen has no Page, so its toolbar is built here and its data comes from
			// requestPrice.
			initPriceToolbar();
			break;
		case SCREEN_DETAIL:
			curPage = new DetailPage(this, scrollLayout, stock, screen);
			// DetailPage has by now inflated detail_layout into this child, so the bars it brought
			// in can be found and hidden.
			hideInnerBars((LinearLayout) scrollLayout.getChildAt(screen));
			break;
		}
		// While the activity is paused, only the screen is set up. onResume starts it later.
		if (resumed) {
			resumeScreen();
		}
	}

	/** detail_layout's own title bar and toolbar stay hidden inside the screen. */
	private void hideInnerBars(LinearLayout screen) {
		View v = screen.findViewById(R.id.MyTitleLayout);
		if (v != null)
			v.setVisibility(View.GONE);
		v = screen.findViewById(R.id.GridView_toolbar);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	private void resumeScreen() {
		// This either resumes the page or, on the price screen, sends a fresh price request.
		if (curPage != null) {
			curPage.onResume();
		} else {
			requestPrice();
		}
	}

	private void initPriceToolbar() {
		titleView.setText(stock.getStockName() + " " + stock.getStockCode());
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(price_toolbar_name_array, price_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows follow price_toolbar_name_array: 0 adds the stock to the watch-list, 1 to 3
				// scroll to a screen, and 4 goes home.
				switch (position) {
				case 0:
					String ss = stock.getStockName() + " " + stock.getStockCode();
					if (AppInfo.addMyStocks(stock))
						ss += "添加到入自选股！";
					else
						ss += "是自选股，无需添加！";
					Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// The scroll layout's screen-change listener is expected to call showScreen
					// when the move ends.
					scrollLayout.snapToScreen(SCREEN_MIN);
					break;
				case 2:
					scrollLayout.snapToScreen(SCREEN_KLINE);
					break;
				case 3:
					scrollLayout.snapToScreen(SCREEN_DETAIL);
					break;
				case 4:
					Intent intent = new Intent();
					intent.setClass(StockActivity.this, HomeViewActivity.class);
					startActivity(intent);
					// The stock screen is closed after the home screen is started, so back does
					// not return to it.
					finish();
					break;
				}
			}
		});
	}

	/** The quote fields the price book shows, as the price screen asks for them. */
	private static short[] priceFields() {
		// There are 58 fields. Entries 0..17 are the head values. Entry i from 18 to 37 gets i −
		// 6, so 18 → 12 and 37 → 31. Entry i from 38 to 57 gets i + 362, so 38 → 400 and 57 → 419.
		short[] head = { 0, 8, 35, 34, 3, 5, 4, 6, 7, 42, 33, 10, 9, 37, 11, 38, 39, 32 };
		short[] fieldIndex = new short[58];
		System.arraycopy(head, 0, fieldIndex, 0, head.length);
		// 12..31 the five-level book, 400..419 the further levels.
		for (int i = 18; i < 38; i++)
			fieldIndex[i] = (short) (i - 6);
		for (int i = 38; i < 58; i++)
			fieldIndex[i] = (short) (i + 362);
		return fieldIndex;
	}

	private void requestPrice() {
		// Pending requests are cancelled before a new order id is taken, so only the latest price
		// reply matches.
		QuoteDataEng.getInstance().flashAllCancel();
		showWaiting();
		priceOrderID = QuoteDataEng.getInstance().getOrderID();
		QuoteDataEng.getInstance().addSinglePrice(stock.getStockCode(), stock.getMarketID(), priceFields(), this,
				priceOrderID);
	}

	@Override
	public void dispatch(int id, Object arg) {
		// The int id is narrowed to short before the comparison, because priceOrderID is a short.
		if (arg instanceof PriceData && (short) id == priceOrderID) {
			Message msg = new Message();
			msg.obj = arg;
			priceHandler.sendMessage(msg);
		}
	}

	@Override
	public void errorReport(String info) {
		Message msg = new Message();
		msg.obj = info;
		priceHandler.sendMessage(msg);
	}

	private Handler priceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeWait();
			if (msg.obj instanceof PriceData) {
				PriceData pd = (PriceData) msg.obj;
				// A reply that arrives after the user has left the price screen is dropped, but
				// the wait indicator is still closed.
				if (curScreen == SCREEN_PRICE) {
					priceChart.setData(pd);
					titleView.setText(pd.stockInfo.m_codeInfo.m_sName + " " + pd.stockInfo.m_codeInfo.m_sCode);
				}
			} else if (msg.obj != null) {
				String info = msg.obj.toString();
				showAlertDialog(info.startsWith("goto::error::") ? info.substring(13) : info);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after create starts the current screen. Both guards keep this from
		// running twice, and stock is null when onCreate returned early.
		if (stock != null && !resumed) {
			resumed = true;
			resumeScreen();
		}
	}

	@Override
	protected void onPause() {
		// Only a page that was started gets paused. The price screen has no Page to stop.
		if (resumed && curPage != null) {
			curPage.onPause();
		}
		resumed = false;
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// While initViews rebuilds the layout, resumed is held false, so showScreen does not start
		// the screen. The screen is then resumed once, after the views are ready.
		super.onConfigurationChanged(newConfig);
		if (stock == null)
			return;
		if (curPage != null)
			curPage.onPause();
		curPage = null;
		boolean wasResumed = resumed;
		resumed = false;
		initViews();
		resumed = wasResumed;
		if (resumed)
			resumeScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly. onPause then stops the current page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
