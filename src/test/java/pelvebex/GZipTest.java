package pelvebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class GZipTest {

	@Test
	public void gzippedBodiesAreToldApartAndUnpacked() throws Exception {
		byte[] body = "\u0001\u0000\u0001reply body".getBytes("UTF-8");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(body);
		gz.close();
		GZip g = new GZip();
		assertTrue(g.isGZip(bos.toByteArray()));
		assertArrayEquals(body, g.unGZip(bos.toByteArray()));
		assertFalse(g.isGZip(body));
		assertFalse(g.isGZip(new byte[] { 0x1f }));
	}
}
