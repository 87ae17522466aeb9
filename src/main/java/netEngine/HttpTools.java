/*
 * Runs each exchange on two threads. The worker started by start() waits and polls, while a
 * short-lived Request thread does the blocking connect, send and read, so a time-out or cancel is
 * acted on within about 50 ms instead of waiting on the socket. running and autoTime are changed
 * under the object's lock. bIsCancel and Request's fields are volatile because they are read
 * across those threads. setAutoRefresh starts a worker only when none is running, so one instance
 * has at most one worker.
 */
package netEngine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import app.AppInfo;

/**
 * 网络引擎的HTTP通道: sends one NetEngineItem on its own thread. The item's bytes are posted to its
 * URL (a GET when it has none) and the reply goes to item.receiveData. The request is given up
 * after NetEngine's wait time (timeOut) or as soon as bIsCancel is set (cancel); a status other
 * than 200 or a broken connection is an error. An auto-refreshing item is sent again after its
 * refresh time for as long as it stays NetEngine's current item; an item made with
 * isAutoTimeSection refreshes only in trading hours (09:00-15:30 server time).
 */
public class HttpTools {

	/**
	 * Set by NetEngine from another thread. Once true, the current exchange reports cancel and the
	 * worker ends at its next check; nothing here sets it back to false.
	 */
	public volatile boolean bIsCancel = false;

	private NetEngine ne;
	private NetEngineItem item;
	private int autoTime; // 自动刷新间隔(秒), set by setAutoRefresh
	/**
	 * Stays true from start() until nextRefresh returns false; setAutoRefresh reads it to avoid
	 * starting a second worker.
	 */
	private boolean running;

	/**
	 * wapGateway asks for the carrier's WAP proxy of old networks; the request goes straight to
	 * the URL here (the JVM's own proxy settings still apply).
	 */
	public HttpTools(NetEngine ne, NetEngineItem item, boolean wapGateway) {
		this.ne = ne;
		this.item = item;
		start(true);
	}

	/** Refreshes the item every t seconds (unless the item's own refresh time says otherwise). */
	public synchronized void setAutoRefresh(int t) {
		autoTime = t;
		item.setAutoRefresh(t > 0);
		// When the worker has already ended because the item stopped refreshing, this restarts it
		// without an immediate send, so the first request comes after one refresh wait.
		if (t > 0 && !running && !bIsCancel) {
			start(false);
		}
	}

	private synchronized void start(final boolean sendNow) {
		running = true;
		new Thread(new Runnable() {
			public void run() {
				if (sendNow) {
					exchange();
				}
				while (nextRefresh()) {
					exchange();
				}
			}
		}, "HttpTools").start();
	}

	/** Waits out the refresh time; false, and the thread ends, once the item stops refreshing. */
	private boolean nextRefresh() {
		while (true) {
			synchronized (this) {
				if (bIsCancel || ne.ITEM != item || !item.isAutoRefresh()) {
					running = false;
					return false;
				}
			}
			// The interval is chosen in order: the item's nAutoTime, then autoTime, then
			// WAIT_TIME. For example, nAutoTime 0 with setAutoRefresh(5) waits 5 s, and with
			// neither set it waits WAIT_TIME, 15 s by default.
			int sec = item.nAutoTime > 0 ? item.nAutoTime : autoTime > 0 ? autoTime : ne.WAIT_TIME;
			long end = System.currentTimeMillis() + sec * 1000L;
			boolean waited = true;
			// The wait is cut into 50 ms sleeps, so a cancel, a replaced item or refresh being
			// turned off is noticed within about 50 ms rather than after the whole interval.
			while (System.currentTimeMillis() < end) {
				if (bIsCancel || ne.ITEM != item || !item.isAutoRefresh()) {
					waited = false;
					break;
				}
				sleep(50);
			}
			// Outside trading hours a time-section item skips this send and waits another full
			// interval. The thread stays alive and resumes sending once the clock is inside the
			// window.
			if (waited && (!item.isAutoTimeSection || isTradeTime())) {
				return true;
			}
		}
	}

	/** One request: polls every 50 ms until the reply is in, bIsCancel is set or the wait time passes. */
	private void exchange() {
		Request r = new Request();
		new Thread(r, "HttpTools-send").start();
		long end = System.currentTimeMillis() + ne.WAIT_TIME * 1000L;
		while (!r.done && !bIsCancel && System.currentTimeMillis() < end) {
			sleep(50);
		}
		HttpURLConnection c = r.conn;
		// Disconnecting unblocks the Request thread still waiting on the socket. Its later result
		// is ignored, since this exchange reports below.
		if (!r.done && c != null) {
			c.disconnect();
		}
		try {
			// Exactly one callback is made per exchange, in priority order: cancel wins even when
			// a reply has arrived, then time-out, then failure, then data.
			if (bIsCancel) {
				item.cancel();
			} else if (!r.done) {
				item.timeOut();
			} else if (r.reply == null) {
				item.error();
			} else {
				item.receiveData(r.reply);
			}
		} catch (Throwable e) {
			System.out.println("HttpTools callback: " + e);
		}
	}

	private class Request implements Runnable {
		volatile HttpURLConnection conn;
		volatile byte[] reply; // null: the exchange failed
		volatile boolean done;

		public void run() {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(item.getUrl()).openConnection();
				conn = c;
				// a little past the wait time: the poll in exchange() decides the time-out
				int ms = ne.WAIT_TIME * 1000 + 1000;
				c.setConnectTimeout(ms);
				c.setReadTimeout(ms);
				c.setUseCaches(false);
				byte[] data = item.getSendData();
				if (data != null) {
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					// Fixed-length streaming sends the body without buffering it and sets
					// Content-Length to data.length.
					c.setFixedLengthStreamingMode(data.length);
					if (!IOTools.write(c.getOutputStream(), data)) {
						throw new IOException("send failed");
					}
					c.getOutputStream().close();
				}
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + c.getResponseCode());
				}
				reply = IOTools.read(c.getInputStream());
			} catch (Exception e) {
				reply = null;
			}
			done = true;
		}
	}

	private static boolean isTradeTime() {
		Calendar c = Calendar.getInstance();
		// The local minute of the day is shifted by the server offset, with a full day added
		// before the modulo so a negative offset stays in range. For example, 08:50 (530) with
		// offset +15 gives 545, which is 09:05 and inside the window. 01:00 (60) with offset -120
		// gives (60-120+1440)%1440 = 1380. The window runs from 540 to 930 inclusive.
		int m = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
				+ AppInfo.m_iOffsetMinute + 24 * 60) % (24 * 60);
		return m >= 9 * 60 && m <= 15 * 60 + 30;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
