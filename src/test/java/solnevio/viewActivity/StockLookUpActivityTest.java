/*
 * Opens StockLookUpActivity with a two-stock dictionary loaded straight into QuoteDic. It checks
 * that a pick made with addFlag reaches both AppInfo.myStocks and record optionTab. setUp empties
 * the watch-list and saves optionTab, which restore writes back afterwards, because the record
 * store outlives the test.
 */
package solnevio.viewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.AppInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recordStore.RecordStoreManager;

@RunWith(RobolectricTestRunner.class)
public class StockLookUpActivityTest {
	/** Dictionary bytes as QuoteDic reads them: version, count, records with pinyin. */
	static byte[] dictionary(String version, String[][] stocks) {
		// Two bytes of version length, the version, two bytes of count, then 41 bytes a stock
		// (code 6, name 24, three single bytes, pinyin 8); version "1" with two stocks is 4 + 1 +
		// 82 = 87 bytes. Arrays.copyOf pads short codes and names with zeros and cuts long ones.
		ByteBuffer b = ByteBuffer.allocate(4 + version.length() + stocks.length * 41);
		b.putShort((short) version.length()).put(version.getBytes()).putShort((short) stocks.length);
		for (String[] s : stocks) {
			b.put(Arrays.copyOf(s[0].getBytes(), 6)).put(Arrays.copyOf(s[1].getBytes(), 24)).put((byte) 2)
					.put(Byte.parseByte(s[2])).put((byte) 2).put(Arrays.copyOf(s[3].getBytes(), 8));
		}
		return b.array();
	}

	private String before;

	@After
	public void restore() {
		RecordStoreManager.getInstance().insertRecord("optionTab", before);
	}

	@Before
	public void setUp() {
		new File("/data/data/solnevio.viewActivity").mkdirs();
		AppInfo.loadingActiviyFlag = true;
		// The record store is the machine's: what it held is put back at the end.
		before = RecordStoreManager.getInstance().readRecord("optionTab");
		AppInfo.myStocks.clear();
		QuoteDic.load(dictionary("1", new String[][] { { "600000", "PFYH", "1", "PFYH" },
				{ "000001", "PAYH", "2", "PAYH" } }), 0);
	}

	/** With addFlag a pick adds the stock to the watch-list and its record. */
	@Test
	public void pickWithAddFlagAddsTheStock() {
		StockLookUpActivity add = Robolectric.buildActivity(StockLookUpActivity.class,
				new Intent().putExtra("addFlag", true)).setup().get();
		((EditText) add.findViewById(R.id.StockInput)).setText("600");
		// "600" matches only 600000, so the list has one row.
		ListView list = add.findViewById(R.id.ListView_Stock_LookUp);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("600000", AppInfo.myStocks.elementAt(0).getStockCode());
		assertTrue(RecordStoreManager.getInstance().readRecord("optionTab").startsWith("600000,PFYH,1|"));
	}
}
