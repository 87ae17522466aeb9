package solnevio.viewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import app.AppInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import recordStore.RecordStoreManager;

import util.StringTools;

@RunWith(RobolectricTestRunner.class)
public class SystemSetActivityTest {
	/** Choosing a quote server points the app at it and writes record systemTab. */
	@Test
	public void choosingAQuoteServerWritesSystemTab() {
		new File("/data/data/solnevio.viewActivity").mkdirs();
		AppInfo.loadingActiviyFlag = true;
		AppInfo.ADD_Quotes = StringTools.split("one|http://127.0.0.1:1/a?|x,two|http://127.0.0.1:2/b?|y", ",", "|");
		// The record store is the machine's: what it held is put back at the end.
		String before = RecordStoreManager.getInstance().readRecord("systemTab");
		try {
			check();
		} finally {
			RecordStoreManager.getInstance().insertRecord("systemTab", before);
		}
	}

	private void check() {
		SystemSetActivity activity = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.viewSet_catalog);
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(2);

		assertEquals("http://127.0.0.1:2/b?", AppInfo.ADD_Quote);
		String[] st = StringTools.split(RecordStoreManager.getInstance().readRecord("systemTab"), "|");
		assertEquals("http://127.0.0.1:2/b?", st[2]);
		assertEquals("1", st[3]);
		assertEquals(String.valueOf(AppInfo.mTradeIntLockTime), st[5]);
	}
}
