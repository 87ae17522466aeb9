/*
 * Shows the stocks that one screening model selects, as a scrollable table with a bottom toolbar
 * and a popup action menu. When the screen resumes after a pause, requestData asks QuoteDataEng
 * for model curIndex in block 1110. The engine answers through dispatch, where setData builds the
 * header and fillData builds one row per stock, using addListCtrl to add one cell for each field
 * index. Tapping a row (OnAction type 2) opens StockActivity, and the popup's chart, trade,
 * research, compare and watch-list actions all work on the list control's selected row. Errors
 * arrive through errorReport and are posted to showErrorHandler, which closes the waiting dialog
 * and then either shows an alert or opens a notice page.
 */
package meldalix.quoteActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.DisplayUtil;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.StockInfo;
import dataStructure.StockSlecData;

import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;
import solnevio.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

import util.ColorTools;
import util.MathTools;

public class SelectStockModelActivity extends GtActivity implements QuoteDataInterface, AppOper {
		/**
		 * Static handle to the most recently created instance, assigned in onCreate; other classes
		 * can reach the live screen through it.
		 */
		public static SelectStockModelActivity stkListInstance = null;

	/**
	 * The flipper, layout and mGridView are built only by initPopupMenu and become the content of
	 * popup.
	 */
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	GridView mGridView;
	private PopupWindow popup;
	GridView toolbarGrid;

	/**
	 * Toolbar labels; their order must match menu_toolbar_image_array and the position cases 0 to
	 * 4 in the toolbar click listener.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	
	/**
	 * The table widget; setData looks it up again and registers the listener again before each
	 * fill.
	 */
	MyListCtrl m_ListCtrl;
	/**
	 * Latest screening result; it stays null until the first dispatch delivers data, and row taps
	 * and popup actions map the selected row index into its stockInfos array.
	 */
	StockSlecData  stockSlecData;
	/**
	 * Screening model index, read from the "indexID" extra and sent with every request.
	 */
	short curIndex;
	short preIndex;
	/**
	 * Fixed block ID that requestData sends with every screening request.
	 */
	private final long blockID = 1110;
	int optIndex = 0;

	long currentBlockID = 0;
	
	
	/**
	 * Scans filedsIndexs in order and returns the caption of the first row whose Integer key
	 * equals the short field index, which is widened for the comparison; for example 34 gives
	 * "涨跌幅", and an index missing from the table gives null, which setData then adds as that
	 * column's header.
	 */
	private String getTitle(short filedIndex){
		String s = null;
		for (int i = 0; i < filedsIndexs.length; i++) {
			Object[] temp = filedsIndexs[i];
			if (((Integer)temp[0]).intValue() == filedIndex) {
				s = (String)temp[1];
				break;
			}
		}
		return s;
	}
	
	/**
	 * Maps each server field index (autoboxed Integer) to its column caption, and getTitle depends
	 * on that element order. Column order comes from the data's fieldIndexes, not from this table.
	 * Indexes 2, 32 and 42 have captions but no case of their own in addListCtrl, so their cells
	 * fall to the empty default.
	 */
	private final Object[][] filedsIndexs = { 
			{ 2, "日期" }, 
			{ 3, "时间" }, 
			{ 4, "昨收" },
			{ 5, "今开" }, 
			{ 6, "最高" }, 
			{ 7, "最低" }, 
			{ 8, "当前价" },
			{ 9, "成交量" }, 
			{ 10, "现手" }, 
			{ 11, "成交额" }, 
			{ 32, "外盘" }, 
			{ 33, "量比" }, 
			{ 34, "涨跌幅" },
			{ 35, "涨跌额" }, 
			{ 36, "5分钟涨跌幅" }, 
			{ 37, "换手率" },
			{ 38, "委比" }, 
			{ 39, "委差" }, 
			{ 40, "市盈率" }, 
			{ 41, "振幅" }, 
			{ 42, "均价" }, 
			{ 43, "5日均量" }, 
			{ 2000, "周收盘价" },
			{ 2001, "周涨跌幅" }, 
			{ 2002, "周开盘价" }, 
			{ 2003, "周 换手率" },
			{ 2010, "上涨天数" }, 
			{ 2011, "下跌天数" }, 
			{ 2020, "周增减量" },
			{ 2021, "周涨跌幅" }, 
			{ 2031, "关注度" }, 
			{ 2041, "5日涨跌" }, 
			{ 2042, "10日涨跌" }, 
			{ 2043, "收盘价" } 
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.selectstockmodel_layout);

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; getShort returns 0 when a key is missing, and
		// the title string fills the header text view.
		curIndex = bundle.getShort("indexID");
		preIndex = bundle.getShort("preID");
		String title = bundle.getString("title");
		
		// 如果为小屏幕（HVGA），则重新对小标题的控件进行排列
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// 侦听返回键图片的鼠标事件
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);

		// 侦听查询键图片的鼠标事件
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		// Published here so that the static handle points at this instance from creation on.
		stkListInstance = this;

		optIndex = 0;
		titleView = (TextView) findViewById(R.id.TitleText);
		// AppInfo.SIZE_MEDIUM is converted from pixels to sp because setTextSize with one argument
		// takes scaled pixels.
		titleView.setTextSize(DisplayUtil.px2sp(this, AppInfo.SIZE_MEDIUM));
		titleView.setText(title);

		m_ListCtrl = (MyListCtrl) findViewById(R.id.mylistctrl);
		// The list control reports taps back through OnAction; type 2 with an Integer row index
		// opens that stock.
		m_ListCtrl.setListener(this);

		// Must run before the toolbar listener is attached, because toolbar position 4 only
		// toggles popup when it is non-null.
		initPopupMenu();
		// Gridview菜单
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		// Five columns, so each of the five toolbar items gets its own cell.
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 1 to 3 start HomeViewActivity and then call OnAction with type 1 on
				// HomeViewActivity.HomeInstance, passing 2 for the watch list, 0 for news and 1
				// for trading; position 0 only opens the home screen.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(SelectStockModelActivity.this, HomeViewActivity.class);
					startActivity(intent);
					// finish removes this screen, so going back from the home screen does not
					// return here.
					finish();
					break;
				case 1:
					Intent intent1 = new Intent();
					intent1.setClass(SelectStockModelActivity.this, HomeViewActivity.class);
					startActivity(intent1);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					Intent intent2 = new Intent();
					intent2.setClass(SelectStockModelActivity.this, HomeViewActivity.class);
					startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				case 3:
					Intent intent3 = new Intent();
					intent3.setClass(SelectStockModelActivity.this, HomeViewActivity.class);
					startActivity(intent3);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:
					// Toggles the menu: a second tap dismisses it, otherwise it is shown at the
					// bottom, raised by the toolbar's height so that it sits just above the
					// toolbar.
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.mylistctrl),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
	}

	/**
	 * Shows the waiting dialog, cancels every pending refresh in the engine, takes a fresh order
	 * ID and registers this activity as the callback for the block and model pair. The reply comes
	 * back through dispatch, and setData closes the dialog; on an error, showErrorHandler closes
	 * it instead.
	 */
	private void requestData() {
		showWaiting();

		QuoteDataEng.getInstance().flashAllCancel();
		// 获取新的OrderID用于选股数据请求
		short orderID = QuoteDataEng.getInstance().getOrderID();
		QuoteDataEng.getInstance().addStockSlecData(blockID, curIndex, this, orderID);
		
	}

	/**
	 * Stores the result, then builds the headers: a name column, one column for each non-zero
	 * field index and a trailing code column. For example, fieldIndexes {8, 0, 34} gives 股票名称,
	 * 当前价, 涨跌幅, 股票代码, which is four columns. The header is only set while isNoData reports true,
	 * so later refreshes keep the first header and reuse its column layout.
	 */
	private void setData(StockSlecData f6Data) {

		stockSlecData = f6Data;
		
		m_ListCtrl = (MyListCtrl) findViewById(R.id.mylistctrl);
		m_ListCtrl.setListener(this);

		if (m_ListCtrl != null) {
			Vector<String> listTitle = new Vector<String>();

			listTitle.add("股票名称");

			// Zero entries are skipped here and in fillData alike, which keeps the header count
			// equal to the number of cells added per row.
			for (int j = 0; j < stockSlecData.fieldIndexes.length; j++) {
				if (0 == stockSlecData.fieldIndexes[j]) {
					continue;
				}
				listTitle.addElement(getTitle(stockSlecData.fieldIndexes[j]));
			}

			listTitle.add("股票代码");

			NewSubItem items[] = new NewSubItem[listTitle.size()];

			if (m_ListCtrl.isNoData()) {
				// 进入初始化
				for (int i = 0; i < items.length; i++) {
					// Header cells use a separate color set from data cells and are given line
					// style 2, where data cells get 0.
					items[i] = new NewSubItem(listTitle.elementAt(i), 0xffe2e2e2,
							0xff424242, 0xff3c3c3c, Color.WHITE, Color.WHITE,
							m_ListCtrl.getPaint());
					items[i].setLine(2, 0xff686868);
				}
				m_ListCtrl.setHead(items);
				m_ListCtrl.setMoveID(1, 1);
			}
			// Rows are rebuilt on every delivery, including refreshes where the header was kept.
			fillData(m_ListCtrl, f6Data);
		}
		// Closes the dialog opened by showWaiting in requestData.
		closeWait();
	}

	
	/**
	 * Appends exactly one cell for the given field index, so every row keeps the same number of
	 * columns as the header. Prices are formatted by MathTools.longToString with the stock's
	 * m_bDecimal. Their colors come from ColorTools.getUpDownColor applied to the value and the
	 * previous close; for example, case 8 compares m_nCur with m_nPreCls.
	 */
	private void addListCtrl(MyListCtrl m_ListCtrl, StockInfo stockInfo,short filedIndex) {
		
		switch (filedIndex) {
		// Time, and any field without its own case, gets an empty cell so the columns stay aligned.
		case 3: //时间
		default:
		{
			NewSubItem item = new NewSubItem("", Color.WHITE, Color.BLACK,
					0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 4: // 昨收
		{
			// The previous close is itself the reference point, so this cell uses a fixed white
			// color and is not compared with anything.
			NewSubItem item = new NewSubItem(
					""
							+ MathTools.longToString(
									stockInfo.m_nPreCls,
									stockInfo.m_codeInfo.m_bDecimal),
							Color.WHITE, Color.BLACK, 0xff3c3c3c,
							Color.WHITE, Color.WHITE, false,
							m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 5: // 今开
		{
			String str = MathTools.longToString(stockInfo.m_nOpen,
					stockInfo.m_codeInfo.m_bDecimal);

			NewSubItem item = new NewSubItem(
					str,
					ColorTools.getUpDownColor(stockInfo.m_nOpen,stockInfo.m_nPreCls),
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE,
					false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 6: // 最高
		{
			NewSubItem item = new NewSubItem(
					""
							+ MathTools.longToString(
									stockInfo.m_nHigh,
									stockInfo.m_codeInfo.m_bDecimal),
					ColorTools.getUpDownColor(stockInfo.m_nHigh,
							stockInfo.m_nPreCls), Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 7: // 最低
		{
			NewSubItem item = new NewSubItem(
					""
							+ MathTools.longToString(
									stockInfo.m_nLow,
									stockInfo.m_codeInfo.m_bDecimal),
					ColorTools.getUpDownColor(stockInfo.m_nLow,
							stockInfo.m_nPreCls), Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 8: // 当前价
		{
			NewSubItem item = new NewSubItem(
					MathTools.longToString(stockInfo.m_nCur,
							stockInfo.m_codeInfo.m_bDecimal),
					ColorTools.getUpDownColor(stockInfo.m_nCur,
							stockInfo.m_nPreCls), Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 9: // 成交量
		{
			// Volume uses the one-argument longToString, so no decimal scaling from m_bDecimal is
			// applied.
			String str = MathTools.longToString(stockInfo.m_lVolume);
			NewSubItem item = new NewSubItem(str, Color.WHITE,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 10: // 现手
		{
			// Current volume is shown as the raw number, with no formatting helper.
			NewSubItem item = new NewSubItem(
					stockInfo.m_lCurVol + "",
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 11: // 成交额
		{
			String str = MathTools.longToString(stockInfo.m_lAmount);
			NewSubItem item = new NewSubItem(str, Color.WHITE,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		
		case 33: // 量比
		{
			NewSubItem item = new NewSubItem(
					MathTools.longToString(stockInfo.m_nVolRate,
							stockInfo.m_codeInfo.m_bDecimal), Color.WHITE,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 34: // 涨跌幅
		{
			// The percent string uses getPercentage, while the other percent columns use
			// getSimplePercentage. The color compares the current price with the previous close,
			// not the percentage with zero.
			String ss = MathTools.getPercentage(stockInfo.m_nDifferRange,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(
					ss,
					ColorTools.getUpDownColor(stockInfo.m_nCur,
							stockInfo.m_nPreCls), Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 35: // 涨跌额
		{
			String str = MathTools.longToString(stockInfo.m_nDifference,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(
					str,
					ColorTools.getUpDownColor(stockInfo.m_nCur,
							stockInfo.m_nPreCls), Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 36: // 5分钟涨跌幅
		{
			String str = MathTools.getSimplePercentage(stockInfo.m_n5MDifferRange,
					stockInfo.m_codeInfo.m_bDecimal);
			// This change has no base price of its own, so its color compares the value against
			// zero.
			NewSubItem item = new NewSubItem(
					str, ColorTools.getUpDownColor(stockInfo.m_n5MDifferRange, 0),
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
			
		case 37: // 换手率
		{
			String str = MathTools.getSimplePercentage(stockInfo.m_nSwap,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(str,
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
			
		case 38: // 委比
		{
			String str = MathTools.getSimplePercentage(stockInfo.m_nWeibi,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(str,
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 39: // 委差
		{
			String str = MathTools.longToString(stockInfo.m_nWeicha,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(str,
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 40: // 市盈率
		{
			// The price-earnings value is formatted with the stock's price decimals, the same way
			// as a price.
			NewSubItem item = new NewSubItem(
					MathTools.longToString(stockInfo.m_nPriceExecute,
							stockInfo.m_codeInfo.m_bDecimal),

					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 41: // 振幅
		{
			String str = MathTools.getSimplePercentage(stockInfo.m_nAmplitude,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(str,
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 43: // 5日均量
		{
			// The five-day average volume is concatenated raw, unlike the day's volume, which goes
			// through longToString.
			NewSubItem item = new NewSubItem(stockInfo.m_l5DaysAvgVolume + "", Color.WHITE,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;

		case 2000: // 周收盘价
		{
			NewSubItem item = new NewSubItem(
					""
							+ MathTools.longToString(
									stockInfo.m_nWeekEndPre,
									stockInfo.m_codeInfo.m_bDecimal),
					Color.WHITE, Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2001: // 周涨跌幅
		{
			String str = MathTools.longToString(stockInfo.m_nWeekUpDown,
					stockInfo.m_codeInfo.m_bDecimal);
			// The color is taken from the weekly close compared with the weekly open, with the
			// same argument order as case 2002.
			NewSubItem item = new NewSubItem(
					str,
					ColorTools.getUpDownColor(stockInfo.m_nWeekEndPre,
							stockInfo.m_nWeekOpen), Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2002: // 周开盘价
		{
			String str = MathTools.longToString(stockInfo.m_nWeekOpen,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(
					str,
					ColorTools.getUpDownColor(stockInfo.m_nWeekEndPre,
							stockInfo.m_nWeekOpen), Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2003: // 换手率
		{
			String str = MathTools.getSimplePercentage(stockInfo.m_nWeekChange,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(
					str, Color.WHITE, Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2010: // 上涨天数
		{
			// The day count is cast to int so the cell shows a whole number.
			String str = (int) stockInfo.m_nWeekUpDay + "";
			NewSubItem item = new NewSubItem(
					str, Color.WHITE, Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2011: // 下跌天数
		{
			String str = (int) stockInfo.m_nWeekDownDay + "";
			NewSubItem item = new NewSubItem(
					str, Color.WHITE, Color.BLACK, 0xff3c3c3c,
					Color.WHITE, Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2020: // 周增减量
		{
			// Shown raw; only this field feeds this column.
			NewSubItem item = new NewSubItem(
					stockInfo.m_nWeekDownNum + "", Color.WHITE, Color.BLACK,
					0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2021: // 周涨跌幅
		{
			String str = MathTools.longToString(stockInfo.m_nWeekDownFuDu,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(
					str,
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2031: // 关注度
		{
			String str = stockInfo.m_nFocus + "";
			NewSubItem item = new NewSubItem(str,
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2041: // 5日涨跌
		{
			String str = MathTools.getSimplePercentage(stockInfo.m_nFiveDaysUpDown,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(str, Color.WHITE,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2042: // 10日涨跌
		{

			String str = MathTools.getSimplePercentage(stockInfo.m_nTenDaysUpDown,
					stockInfo.m_codeInfo.m_bDecimal);

			NewSubItem item = new NewSubItem(str, Color.WHITE,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE, false,
					m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		case 2043: // 收盘价
		{
			// This close comes from the screening field m_nDataSelPrePrice, not from m_nPreCls.
			String str = MathTools.longToString(stockInfo.m_nDataSelPrePrice,
					stockInfo.m_codeInfo.m_bDecimal);
			NewSubItem item = new NewSubItem(str,
					Color.WHITE, Color.BLACK, 0xff3c3c3c, Color.WHITE,
					Color.WHITE, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);
		}
			break;
		}
		
	}
	
	/**
	 * Rebuilds every row while keeping the user's view. It saves the scroll origin and selected
	 * row, clears all items, then appends for each stock a name cell, one cell per non-zero field
	 * index and a code cell, and finally restores the position and selection and repaints. For
	 * example, 3 stocks with fieldIndexes {8, 34} add 3 × 4 = 12 cells.
	 */
	private synchronized void fillData(MyListCtrl m_ListCtrl, StockSlecData m_F6Data) {

		int x0 = m_ListCtrl.getPreX();
		int y0 = m_ListCtrl.getPreY();
		int selrow = m_ListCtrl.getSelRow();
		m_ListCtrl.delAllItems();

		StockInfo[] stockInfos = m_F6Data.stockInfos;
		NewSubItem item;
		for (int i = 0; i < stockInfos.length; i++) {
			//股票名称
			item = new NewSubItem(
					stockInfos[i].m_codeInfo.m_sName + "|"
							+ stockInfos[i].m_codeInfo.m_sCode, Color.YELLOW,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE,
					false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);

			item.isFirstCol();
			
			for (int j = 0; j < m_F6Data.fieldIndexes.length; j++) {
				if (0 == m_F6Data.fieldIndexes[j]) {
					continue;
				}
				addListCtrl(m_ListCtrl, stockInfos[i], m_F6Data.fieldIndexes[j]);
			}

			//股票代码
			String code = stockInfos[i].m_codeInfo.m_sCode;
			item = new NewSubItem(code, Color.YELLOW,
					Color.BLACK, 0xff3c3c3c, Color.WHITE, Color.WHITE,
					false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, 0xff686868);

				// 设置第一列宽度
				m_ListCtrl.setItemWidth(0, (int) (m_ListCtrl.getPaint()
						.measureText("股票名称") + 20));
		}
		m_ListCtrl.setMoveID(1, 1);
		// Restoring the saved origin and selection keeps a periodic refresh from jumping the list
		// back to the top.
		m_ListCtrl.setXY(x0, y0);
		m_ListCtrl.setSelRow(selrow);
		m_ListCtrl.repaint();
	}

		@Override
		public void dispatch(int OrderID, Object data) {
			// Only StockSlecData payloads are handled; any other object delivered to this callback
			// is ignored.
			if (data instanceof StockSlecData) {
				StockSlecData stockSlecData = (StockSlecData) data;
				setData(stockSlecData);
			}
		}

		/**
		 * Routes error text by prefix once the waiting dialog is closed. For "goto::error::" the
		 * 13-character prefix is removed, so "goto::error::timeout" shows "timeout". For html and
		 * page links, GTLoginAuthActivity is opened with the whole string as its url, but only
		 * while the screen is visible. Setting L2noticeFlag stops onResume from requesting again
		 * after that page returns.
		 */
		private Handler showErrorHandler = new Handler() {
			// 创建Handler对象，处理接收到的消息
			@Override
			public void handleMessage(Message msg)
			{
				closeWait();
				String info = msg.obj.toString();
				if (info.startsWith("goto::error::")) {
					showAlertDialog(info.substring(13));

				} else if (info.startsWith("goto::html::")
						|| info.startsWith("goto::page::")) {
					if (isShow) {
						L2noticeFlag = true;
						Intent intent1 = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "L2提示");
						mBundle.putString("url", info);
						intent1.putExtras(mBundle);
						intent1.setClass(SelectStockModelActivity.this,
								GTLoginAuthActivity.class);
						startActivity(intent1);
					}

				} else {
					showAlertDialog(info);
				}
			}
		};
		
		@Override
		public void errorReport(String info) {
			// The text is wrapped in a Message and posted to showErrorHandler, so the dialog and
			// navigation work runs on the thread that created the handler, not on the caller's
			// thread.
			Message msg = new Message();
			msg.obj = info;
			showErrorHandler.sendMessage(msg);
		}

		@Override
		public void OnAction(BaseControl control, int type, Object obj) {

			// Type 2 carries the tapped row as an Integer, which indexes stockInfos; name, code
			// and market are then passed to StockActivity. Any exception is caught and the tap
			// then does nothing, for example when the index is out of range or the data has not
			// arrived. Other action types are ignored.
			if (type == 2) {

				try {

					int colIndex = 0;
					colIndex = ((Integer) obj).intValue();
					String name = null;
					String code = null;
					byte market = 0;
					
						name = stockSlecData.stockInfos[colIndex].m_codeInfo.m_sName;
						code = stockSlecData.stockInfos[colIndex].m_codeInfo.m_sCode;
						market = stockSlecData.stockInfos[colIndex].m_codeInfo.m_bMarket;
					
					Intent intent = new Intent();
    				Bundle mBundle = new Bundle();  
    				mBundle.putString("stkName", name);
    				mBundle.putString("stkCode", code);
    				mBundle.putByte("stkMarketID", market);
    				intent.putExtras(mBundle);
				    intent.setClass(SelectStockModelActivity.this, StockActivity.class); 
				    startActivity(intent);
					
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * Builds the popup menu as a ViewFlipper holding a vertical LinearLayout (orientation
		 * value 1), which holds a four-column GridView with eight actions. Label and icon
		 * positions must match the switch cases below. The flipper is then wrapped in a full-width
		 * PopupWindow with the menu background.
		 */
		private void initPopupMenu() {
			mViewFlipper = new ViewFlipper(this);
			mLayout = new LinearLayout(this);
			mLayout.setOrientation(1);
			mGridView = new GridView(this);
			mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mGridView.setSelector(R.drawable.toolbar_menu_item);
			mGridView.setNumColumns(4);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setVerticalSpacing(10);
			mGridView.setHorizontalSpacing(10);
			mGridView.setPadding(10, 10, 10, 10);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setAdapter(getMenuAdapter(new String[] { "分时", "K线", "报价",
					"买入", "研究", "两股同列", "加入自选", "卖出" }, new int[] {
					R.drawable.fenshi, R.drawable.kline, R.drawable.baojia,
					R.drawable.buy, R.drawable.yanjiu,
					R.drawable.two_stock_com, R.drawable.jiaruzixuan,
					R.drawable.sell }));
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Cases 0 to 2 call gotoChart with chart index 0, 2 or 3 and pass screen id 0,
					// 1 or 2, both for the selected row.
					switch (position) {
					case 0: // 分时
						gotoChart(0, m_ListCtrl.getSelRow(),0);
						popup.dismiss();
						break;
					case 1: // K线
						gotoChart(2, m_ListCtrl.getSelRow(),1);
						popup.dismiss();
						break;
					case 2: // 报价
						gotoChart(3, m_ListCtrl.getSelRow(),2);
						popup.dismiss();
						break;

					// Buy (position 3) and sell (position 7) share this block; the position
					// becomes 0 for buy and 1 for sell. The popup is dismissed first, so it closes
					// even when the row check returns early.
					case 3: // 买入
					case 7: // 卖出
					{
						int index = 0;
						popup.dismiss();
						index = m_ListCtrl.getSelRow();

						if (index < 0 || index >= stockSlecData.stockInfos.length) {
							return;
						}

						String code = stockSlecData.stockInfos[index].m_codeInfo.m_sCode;;
						int stockType = stockSlecData.stockInfos[index].m_codeInfo.m_bType;
						
						// 类型为1或9的品种不能进行买卖
						if (stockType == 1 || stockType == 9) {
							SelectStockModelActivity.this
									.showAlertDialog("此品种不能买卖");
							return;
						}

						// When logged in, the trade screen opens directly with the credentials
						// held in TradeHomeActivity's static fields; otherwise the login screen
						// receives the code and the trade direction so it can continue afterwards.
						if (AppInfo.hasLogin) {
							Intent intent3 = new Intent();
							Bundle bundle3 = new Bundle();
							bundle3.putInt("buysellIndex",
									(position == 3 ? 0 : 1));
							bundle3.putString("stockCode", code);
							bundle3.putInt("userType",
									TradeHomeActivity.userType);
							bundle3.putString("userName",
									TradeHomeActivity.userName);
							bundle3.putString("password",
									TradeHomeActivity.password);
							intent3.putExtras(bundle3);
							intent3.setClass(SelectStockModelActivity.this,
									TradeBuySellActivity.class);
							startActivity(intent3);
						} else {
							Intent intent4 = new Intent();
							Bundle bundle4 = new Bundle();
							bundle4.putString("stockCode", code);
							bundle4.putInt("tradeType",
									(position == 3 ? 0 : 1));
							intent4.putExtras(bundle4);
							intent4.setClass(SelectStockModelActivity.this,
									TradeLoginActivity.class);
							startActivity(intent4);
						}
						break;
					}
					case 6:// 加入自选
						addMyStock(m_ListCtrl.getSelRow());
						popup.dismiss();
						break;
					// Builds the research URL from AppInfo.ADD_StockResearch, the stockcode
					// parameter and AppInfo.getKeyInfo, then opens it through AppView with change
					// index 7.
					case 4: {
						int index = 0;
						index = m_ListCtrl.getSelRow();
						
						if (index < 0 || index >= stockSlecData.stockInfos.length)
							return;
						
						String code = stockSlecData.stockInfos[index].m_codeInfo.m_sCode;
						String url = AppInfo.ADD_StockResearch + "&stockcode=" + code + AppInfo.getKeyInfo("&");
						AppView intent = new AppView();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "个股研究");
						mBundle.putString("url", url);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(SelectStockModelActivity.this, 7);
						startActivity(intent);

						popup.dismiss();
					}
						break;
					// Copies the selected stock into AppInfo.current_stk and opens
					// StockLookUpActivity with twoStockCompFlag set; for an out-of-range row
					// nothing opens, but the popup is still dismissed.
					case 5: // 两股同列
					{
						int index = 0;
						
						index = m_ListCtrl.getSelRow();

						if (index >= 0 && index < stockSlecData.stockInfos.length) {
							String name = stockSlecData.stockInfos[index].m_codeInfo.m_sName;
							String code = stockSlecData.stockInfos[index].m_codeInfo.m_sCode;
							byte market = stockSlecData.stockInfos[index].m_codeInfo.m_bMarket;
							byte type = stockSlecData.stockInfos[index].m_codeInfo.m_bType;

							AppInfo.current_stk = new CodeInfo();
							AppInfo.current_stk.m_sName = name;
							AppInfo.current_stk.m_sCode = code;
							AppInfo.current_stk.m_bMarket = market;
							AppInfo.current_stk.m_bType = type;

							Intent intent2 = new Intent();
							Bundle bundle2 = new Bundle();
							bundle2.putBoolean("twoStockCompFlag", true);
							intent2.putExtras(bundle2);
							intent2.setClass(SelectStockModelActivity.this,
									StockLookUpActivity.class);
							startActivity(intent2);
						}
					}

						popup.dismiss();
						break;
					default:
						popup.dismiss();
						break;
					}
				}
			});
			mLayout.addView(mGridView);
			mViewFlipper.addView(mLayout);
			mViewFlipper.setFlipInterval(60000);
			popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			// A focusable popup takes input focus, so key events such as back go to the popup
			// rather than the activity.
			popup.setFocusable(true);
			popup.update();
		}
		
		/**
		 * Builds a Stock from the selected row and hands it to AppInfo.addMyStocks. A true result
		 * gives the "added" toast and false gives the "already in watch list" toast. An
		 * out-of-range index returns with no toast.
		 */
		private void addMyStock(int selectIndex) {

			if (selectIndex < 0 || selectIndex >= stockSlecData.stockInfos.length) {
				return;
			}

			String name = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sName;
			String code = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sCode;
			byte market = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_bMarket;
			Stock stk = new Stock();
			stk.setMarketID(market);
			stk.setStockCode(code);
			stk.setStockName(name);
			
			String ss = name + " " + code;
			boolean flag = AppInfo.addMyStocks(stk);
			if (flag) {
				ss = ss + "添加到入自选股！";
			} else {
				ss = ss + "是自选股，无需添加！";
			}
			Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT)
					.show();
		}
		
		/**
		 * Checks that the row is in range, then passes name, code, market, type and screenid to
		 * AppView; OnChangeActivity with chartIndex picks which chart screen opens.
		 */
		private void gotoChart(int chartIndex, int selectIndex,int screenid) {

			if (selectIndex < 0 || selectIndex >= stockSlecData.stockInfos.length) {
				return;
			}

			String name = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sName;
			String code = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sCode;
			byte market = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_bMarket;
			byte type = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_bType;
			
			AppView intent = new AppView();
			Bundle mBundle = new Bundle();
			mBundle.putString("stkName", name);
			mBundle.putString("stkCode", code);
			mBundle.putByte("stkMarketID", market);
			mBundle.putByte("stkType", type);
			mBundle.putInt("screenid", screenid);
			intent.putExtras(mBundle);
			intent.OnChangeActivity(SelectStockModelActivity.this, chartIndex);
			startActivity(intent);
		}
		
		@Override
		public void showWaiting(){
			// The dialog is indeterminate and cancelable, and its handle is kept in dialog for
			// closeWait.
			dialog = ProgressDialog.show(this, "",  "正在请求数据...", true,  true);
		}
		
		@Override
		protected void onResume() {
			// isShow, isPause and L2noticeFlag are inherited state. A new request is sent only
			// when the screen is resuming from a pause and no notice page has been opened by the
			// error handler.
			isShow = true;
			if (isPause && isShow && !L2noticeFlag) {
				isPause = false;
				// 重新发请求
				requestData();
			}

			super.onResume();
		}
		
		@Override
		protected void onPause() {
			// Clearing isShow stops showErrorHandler from opening the notice page while the screen
			// is hidden.
			isShow = false;
			super.onPause();
		}
		
		@Override
		protected void reinitControlsSize() {
			// 调整小标题栏大小
			LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
			ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
			// A fixed title height of 30 pixels, since layout-param heights are given in pixels.
			lp_lyTitle.height = 30;
			lyTitle.setLayoutParams(lp_lyTitle);
		}
		
		// 配置变化时将列表位置复位
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);

			if (m_ListCtrl != null) {
				// The old scroll offset was measured for the previous screen size, so it is reset
				// to the origin rather than reused.
				m_ListCtrl.setXY(0, 0);
			}
		}

}
