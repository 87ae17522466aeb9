/*
 * Tests NetEngine against a com.sun HttpServer on a free loopback port, with three paths: /echo
 * replies with the method, the body and a running hit count, /slow sleeps 4 s before an empty
 * reply, and /missing answers 404. The ReceiveData callbacks turn each outcome into a string on a
 * blocking queue, and next() waits for one. Tests therefore assert on what NetEngine reported from
 * its own threads, in order.
 */
package netEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpTools against an HTTP server on loopback: reply, refresh, error, time-out and cancel. */
public class HttpToolsTest {
	private HttpServer server;
	private String base;
	/**
	 * Counts /echo requests; JUnit makes a new instance per test, so it starts at 0 each time.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	private final ReceiveData receiver = new ReceiveData() {
		public void receiveData(byte[] bData) {
			events.add("data:" + new String(bData));
		}

		public void timeOut() {
			events.add("timeOut");
		}

		public void cancel() {
			events.add("cancel");
		}

		public void error() {
			events.add("error");
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is read from the bound address after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			InputStream in = ex.getRequestBody();
			byte[] body = in.readAllBytes();
			// For example, a POST of "ver=1" as the first hit replies "POST ver=1 1".
			byte[] reply = (ex.getRequestMethod() + " " + new String(body) + " " + hits.incrementAndGet()).getBytes();
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.createContext("/slow", ex -> {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.createContext("/missing", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		// A cached pool keeps a sleeping /slow handler from holding up other requests.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String next() throws InterruptedException {
		// Returns null after 10 s, so a missing callback fails the assertEquals instead of hanging
		// the test.
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void postsTheItemsBytesAndHandsOnTheReply() throws Exception {
		new NetEngine().setNetEngineItem(new NetEngineItem(receiver, base + "/echo", "ver=1".getBytes(), false));
		assertEquals("data:POST ver=1 1", next());
	}

	/** An auto-refreshing item is sent again after its refresh time, until it is replaced. */
	@Test
	public void autoRefreshSendsAgainUntilReplaced() throws Exception {
		NetEngine ne = new NetEngine();
		NetEngineItem item = new NetEngineItem(receiver, base + "/echo", "q".getBytes(), true);
		// With a refresh time of 1 the second reply carries hit 2; after the item is replaced by
		// null, 1.5 s without a third hit shows the resends stopped.
		item.setAutoRefleshTime(1);
		ne.setNetEngineItem(item);
		assertEquals("data:POST q 1", next());
		assertEquals("data:POST q 2", next());
		ne.setNetEngineItem(null);
		Thread.sleep(1500);
		assertEquals(2, hits.get());
	}

	@Test
	public void aStatusOtherThan200IsAnError() throws Exception {
		new NetEngine().setNetEngineItem(new NetEngineItem(receiver, base + "/missing", "x".getBytes(), false));
		assertEquals("error", next());
	}

	@Test
	public void noReplyWithinTheWaitTimeIsATimeOut() throws Exception {
		NetEngine ne = new NetEngine();
		// A wait time of 1 is well under /slow's 4 s sleep, so the time-out must arrive before the
		// reply and within 3 s.
		ne.setAutoDataTime(1);
		long start = System.currentTimeMillis();
		ne.setNetEngineItem(new NetEngineItem(receiver, base + "/slow", "x".getBytes(), false));
		assertEquals("timeOut", next());
		assertTrue(System.currentTimeMillis() - start < 3000);
	}

	@Test
	public void stopCancelsTheRunningRequest() throws Exception {
		NetEngine ne = new NetEngine();
		ne.setNetEngineItem(new NetEngineItem(receiver, base + "/slow", "x".getBytes(), false));
		// 300 ms lets the request reach the server before stop cancels it.
		Thread.sleep(300);
		ne.stop();
		assertEquals("cancel", next());
	}
}
