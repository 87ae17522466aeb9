package meldalix.quoteActivity;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.ListView;

import app.AppInfo;
import app.baseclass.Stock;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recordStore.RecordStoreManager;

import solnevio.viewActivity.R;

@RunWith(RobolectricTestRunner.class)
public class ManageMyStocksActivityTest {
	private static Stock stock(String code, String name, int market) {
		Stock s = new Stock();
		s.setStockCode(code);
		s.setStockName(name);
		s.setMarketID((byte) market);
		return s;
	}

	/** Deleting a row takes the stock off the watch-list and saves record optionTab. */
	@Test
	public void deleteSavesTheWatchList() {
		new File("/data/data/solnevio.viewActivity").mkdirs();
		AppInfo.loadingActiviyFlag = true;
		AppInfo.myStocks.clear();
		AppInfo.myStocks.add(stock("600000", "PF", 1));
		AppInfo.myStocks.add(stock("000001", "PA", 2));
		// The record store is the machine's: what it held is put back at the end.
		String before = RecordStoreManager.getInstance().readRecord("optionTab");
		try {
			deleteRow();
		} finally {
			RecordStoreManager.getInstance().insertRecord("optionTab", before);
		}
	}

	private void deleteRow() {
		ManageMyStocksActivity activity = Robolectric.buildActivity(ManageMyStocksActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		list.getAdapter().getView(0, null, new FrameLayout(activity)).findViewById(R.id.deleteBt).performClick();
		assertEquals(1, AppInfo.myStocks.size());
		assertEquals("000001,PA,2|", RecordStoreManager.getInstance().readRecord("optionTab"));
	}
}
