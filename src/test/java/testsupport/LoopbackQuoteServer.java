/*
 * Stands in for the quote service on a free loopback port. Each POST body is split into
 * back-to-back request frames. Each frame is recorded in frames and handed to the responder, and
 * the responder's byte arrays are concatenated into the one reply. The constructor prepares app
 * state and starts the server before it writes ADD_Quote, so it must run before the app reads that
 * address. Tests check what was sent with first, drive the app with await and end with stop.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.AppInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * A quote server on loopback for the screen tests: it keeps every request frame the app posts and
 * answers each post with what the test's responder makes of its frames. Also sets the app up as
 * its start would: the record store's folder, the loading flag and AppInfo.ADD_Quote.
 */
public class LoopbackQuoteServer {
	/** One request frame: its type, order id and body. */
	public static class Frame {
		public int type;
		public short orderID;
		public byte[] body;
	}

	/**
	 * The handler runs on the server's dispatcher thread while the test thread reads this list, so
	 * a concurrent list is used.
	 */
	public final List<Frame> frames = new CopyOnWriteArrayList<Frame>();
	private final HttpServer server;

	public LoopbackQuoteServer(final Function<Frame, byte[]> responder) throws Exception {
		new File("/data/data/solnevio.viewActivity").mkdirs();
		AppInfo.loadingActiviyFlag = true;
		// Port 0 lets the system choose a free port; the chosen port is read back when ADD_Quote
		// is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] req = readAll(exchange.getRequestBody());
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			ByteBuffer bb = ByteBuffer.wrap(req);
			// frames back to back: int length (bytes after it, less the pack type), pack type, header
			while (bb.remaining() >= 14) {
				// A frame is parsed only while a whole 14-byte header remains; trailing bytes
				// shorter than that are ignored.
				int start = bb.position();
				int len = bb.getInt(start);
				Frame f = new Frame();
				f.type = req[start + 10] & 0xff;
				f.orderID = bb.getShort(start + 12);
				// The length field excludes its own 4 bytes and one more byte, hence +5; Math.min
				// keeps a truncated last frame inside the request.
				int end = Math.min(req.length, start + len + 5);
				f.body = java.util.Arrays.copyOfRange(req, start + 14, end);
				frames.add(f);
				// With no responder, or a null answer, the frame is only recorded.
				byte[] r = responder == null ? null : responder.apply(f);
				if (r != null)
					reply.write(r);
				bb.position(end);
			}
			byte[] out = reply.toByteArray();
			// A length of -1 tells HttpServer there is no body, which is the case when nothing
			// answered.
			exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		AppInfo.ADD_Quote = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2cnservice?";
	}

	/** A reply frame of the given type for the order, with payload after the header. */
	public static byte[] reply(int type, short orderID, byte[] payload) {
		// The header is 14 bytes, matching the parser's offsets (type at 10, order id at 12). For
		// a 6-byte payload, capacity is 20 and the length field is 15, so a parser computes end =
		// start + 15 + 5 = 20 and the body is bytes 14 to 19.
		ByteBuffer b = ByteBuffer.allocate(4 + 1 + 1 + 1 + 2 + 1 + 1 + 1 + 2 + payload.length);
		b.putInt(b.capacity() - 5).put((byte) 1).put((byte) 2).put((byte) 1).putShort((short) 0)
				.put((byte) 5).put((byte) type).put((byte) 1).putShort(orderID).put(payload);
		return b.array();
	}

	public Frame first(int type) {
		for (Frame f : frames)
			if (f.type == type)
				return f;
		return null;
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper until cond holds, for ten seconds at most. */
	public static boolean await(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the tasks posted to the main looper, such as the app's handling of a
			// reply, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			// The pause gives the server and network threads time to progress between checks.
			Thread.sleep(20);
		}
		return false;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reading stops at end of stream, where read returns -1.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
