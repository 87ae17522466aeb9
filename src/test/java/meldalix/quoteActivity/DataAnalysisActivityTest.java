package meldalix.quoteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solnevio.viewActivity.R;

import testsupport.LoopbackQuoteServer;

@RunWith(RobolectricTestRunner.class)
public class DataAnalysisActivityTest {
	private LoopbackQuoteServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	private static byte[] dir(short dirID, short id, String name, boolean leaf) {
		ByteBuffer b = ByteBuffer.allocate(4 + 33);
		b.putShort(dirID).putShort((short) 1).putShort(id).put(Arrays.copyOf(name.getBytes(), 30))
				.put((byte) (leaf ? 1 : 0));
		return b.array();
	}

	/** It lists the level named by indexID and opens a leaf's stock screen. */
	@Test
	public void listsTheDirectoryLevelAndOpensAModel() throws Exception {
		server = new LoopbackQuoteServer(f -> f.type == 113
				? LoopbackQuoteServer.reply(113, f.orderID, dir((short) 7, (short) 21, "Breakout", true)) : null);
		Intent intent = new Intent().putExtra("indexID", (short) 7);
		DataAnalysisActivity activity = Robolectric.buildActivity(DataAnalysisActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.ListView_catalog);
		assertTrue(LoopbackQuoteServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals(7, ByteBuffer.wrap(server.first(113).body).getShort());

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SelectStockModelActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getShortExtra("indexID", (short) 0));
		assertEquals(7, next.getShortExtra("preID", (short) 0));
		assertEquals("Breakout", next.getStringExtra("title"));
	}
}
