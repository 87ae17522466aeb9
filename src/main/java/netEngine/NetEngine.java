/*
 * Keeps one current NetEngineItem in ITEM and the HttpTools that serves it, and setNetEngineItem
 * swaps both. HttpTools compares its item with ITEM while it waits, and its refresh loop ends once
 * they differ. The static ne is shared app-wide, and NetEngineItem.receiveData compares itself
 * with getInstance().ITEM to hold back data after a cancel. HttpTools reads the package-visible
 * WAIT_TIME at each exchange, so setAutoDataTime changes the time-out of later requests.
 */
package netEngine;

import app.AppInfo;

/**
 * Shared engine holding at most one active NetEngineItem and its HttpTools worker.
 */
public class NetEngine {

	private HttpTools http;
	public static NetEngine ne = new NetEngine();
	private byte[] m_bytBuf;
	int WAIT_TIME = 15; // seconds HttpTools waits for a reply
	private boolean WAPGATEWAY = false;
	public NetEngineItem ITEM = null;

	public static NetEngine getInstance() {
		if (ne == null) {
			ne = new NetEngine();
		}
		return ne;
	}

	private boolean m_booStop = false;

	public NetEngine() {
	}

	/**
	 * Only the running HttpTools is cancelled; ITEM keeps its value.
	 */
	public void stop() {
		if (http != null) {
			http.bIsCancel = true;
		}
		m_booStop = true;
	}

	public void run() {
	}

	private void getData(NetEngineItem item) {
		try {
			m_bytBuf = null;
			if (item != null) {
				http = new HttpTools(NetEngine.this, item, WAPGATEWAY);
			}
		} catch (Exception e) {
			System.out.println("get data error :" + e.toString());
		}
	}

	public void setAutoDataTime(int time) {
		WAIT_TIME = time;
	}

	/**
	 * Polls every 50 ms until the item is replaced or WAIT_TIME seconds pass; with the default 15
	 * that is up to 300 polls.
	 */
	private void waiting(NetEngineItem item) {
		try {
			long endTime = WAIT_TIME * 1000;
			long sumTime = 0;
			while (item == ITEM && sumTime < endTime) {
				sumTime += 50;
				if (item != ITEM) {
					break;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			System.out.println("SLEEP:" + e.toString());
		}
	}

	/**
	 * Cancels any running request and waits 200 ms to let it stop before starting the new item;
	 * null clears the engine.
	 */
	public void setNetEngineItem(NetEngineItem item) {
		if (http != null) {
			// Turning refresh off and setting the cancel flag end the old worker's loop. The 200
			// ms pause gives its 50 ms polls time to see that before ITEM changes.
			ITEM.setAutoRefresh(false);
			http.bIsCancel = true;
			Thread.yield();
			try {
				Thread.sleep(200);
			} catch (Throwable t) {

			}
		}
		ITEM = item;
		if (ITEM != null) {

			http = new HttpTools(NetEngine.this, ITEM, WAPGATEWAY);
		} else {
			http = null;
		}
	}

	/**
	 * Has no effect when no item has been set.
	 */
	public void setAutoRefreshTime(int t) {
		if (ITEM != null) {
			if (http != null) {
				http.setAutoRefresh(t);
			}

		}
	}

	public void setWapGateway(boolean b) {
		WAPGATEWAY = b;
	}

	/**
	 * Resets the progress flags and marks the network as cancelled, then drops the current item.
	 */
	public static void setNetEngineItem() {
		AppInfo.progressW = 0;
		AppInfo.ifShowPGS = false;
		AppInfo.ifNetCancel = true;
		NetEngine.getInstance().setNetEngineItem(null);
	}
}
