/*
 * Base class for a stock page shown as one screen of a scroll layout: the constructor copies the
 * given stock's code, market, name and type into fields and takes the matching child layout as the
 * page's container. onPause and onResume keep the paused and showing flags, and getMenuAdapter
 * builds a SimpleAdapter of image/text menu items. The interface callbacks here do nothing, so
 * subclasses react by overriding them, and setListener stores the AppOper that receives button
 * actions.
 */
package meldalix.control.page;

import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import meldalix.control.GTScrollLayout;

import solnevio.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Page implements QuoteDataInterface, AppOper {
	protected String stockCode = "002134";
	protected byte stockMarketID = 2;
	protected String stkName = "";
	protected byte stockType = 2;
	protected GtActivity m_Activity;
	protected Stock m_stock;
	protected GTScrollLayout m_SctrollLayout;
	protected LinearLayout m_layout;
	protected AppOper m_AppOper;// 与screen联系的AppOper,用于响应按钮点击之类的
	protected boolean paused;
	protected boolean showing;
	public Page(GtActivity activity, GTScrollLayout scrolllayout, Stock stock,
			int screenid) {
		m_Activity = activity;
		m_SctrollLayout = scrolllayout;
		// screenid must be a valid child index of the scroll layout, and that child must be a
		// LinearLayout, or the cast fails.
		m_layout = (LinearLayout) m_SctrollLayout.getChildAt(screenid);
		m_stock = stock;
		// The constructor always replaces the field defaults with the values from the given stock.
		stockCode = m_stock.getStockCode();
		stockMarketID = m_stock.getMarketID();
		stkName = m_stock.getStockName();
		stockType = m_stock.getStockType();
	}

	public void setListener(AppOper listener) {
		m_AppOper = listener;
	}

	@Override
	public void errorReport(String strErrorReport) {
	}
	
	@Override
	public void OnAction(BaseControl self ,int type, Object arg){}

	@Override
	public void dispatch(int OrderID, Object arg) {

	}

	/*
	 * 页面暂停时页面上的控件或层需要停止
	 */
	public void onPause() {
		// Pausing and resuming keep paused and showing opposite to each other.
		paused = true;
		showing = false;
	}

	/*
	 * 页面重新显示时页面上需要重新回复设置及内容更新
	 */
	public void onResume() {
		paused = false;
		showing = true;
	}

	protected SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The two arrays are parallel: imageResourceArray needs at least as many entries as
		// menuNameArray.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		int layout_id = R.layout.item_menu;
		// HVGA screens get a smaller item layout; every other screen type uses item_menu.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			layout_id = R.layout.item_menu_320x240;
		}
		// The from/to arrays pair by position: itemImage fills item_image and itemText fills
		// item_text.
		return new SimpleAdapter(m_Activity, data,
				layout_id, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });

	}

	

}
