/*
 * Wraps one request for NetEngine and HttpTools: the URL, the optional body (null makes HttpTools
 * send a GET), the auto-refresh flag and interval, and the ReceiveData that gets the outcome.
 * HttpTools calls exactly one of receiveData, timeOut, cancel or error per exchange, and each is
 * passed on to the wrapped base. Creating an item writes AppInfo's global progress and cancel
 * flags.
 */
package netEngine;

import app.AppInfo;

/**
 * 提供网络引擎使用的具体数据类
 * 
 */

public class NetEngineItem implements ReceiveData {

	private String m_strUrl;
	private ReceiveData m_receiveData;
	private boolean m_booAutoRefresh;
	private byte[] m_bytSendData;
	/**
	 * Refresh interval in seconds; above 0 it takes precedence in HttpTools over the interval
	 * given to setAutoRefresh, and 0 leaves that interval in force.
	 */
	int nAutoTime; 
	/**
	 * When true, HttpTools refreshes this item only inside the trading-hours window.
	 */
	boolean isAutoTimeSection;
	/**
	 * Every constructor resets the progress state and clears the cancel flag, so creating an item
	 * re-enables delivery after a cancel.
	 */
	public NetEngineItem(ReceiveData base, String url, boolean auto) {
		Init(base,url,null,auto);
	}

	public NetEngineItem(ReceiveData base, String url, byte[] bData, boolean auto) {
		Init(base,url,bData,auto);
	}
	
	/**
	 * The extra flag is stored only by this constructor; the others leave it false.
	 */
	public NetEngineItem(ReceiveData base, String url, byte[] bData, boolean auto,boolean isAutoTimeSection) {
		Init(base,url,bData,auto);
		this.isAutoTimeSection = isAutoTimeSection;
	}

	private void Init(ReceiveData base, String url, byte[] bData, boolean auto){
		AppInfo.progressW = 0;
		AppInfo.ifShowPGS = true;
		AppInfo.ifNetCancel  = false;
		m_receiveData = base;
		m_strUrl = url;
		m_booAutoRefresh = auto;
		m_bytSendData = bData;
	}
	public String getUrl() {
		return m_strUrl;
	}
	
	/**
	 * HttpTools reads the value before each wait, so a change takes effect from the next interval.
	 */
	public void setAutoRefleshTime(int ltime){
		nAutoTime = ltime;
	}

	public byte[] getSendData() {
		return m_bytSendData;
	}

	public boolean isAutoRefresh() {
		return m_booAutoRefresh;
	}
	

	/**
	 * NetEngine sets this to false when the item is replaced, and HttpTools's refresh loop ends
	 * once it reads false.
	 */
	public void setAutoRefresh(boolean b) {
		m_booAutoRefresh = b;
	}

	public ReceiveData getReceiveDataObject() {
		return m_receiveData;
	}

	/**
	 * Null data throws; data arriving after a cancel (NetEngine.setNetEngineItem()) is dropped
	 * rather than passed on when it is for the shared engine's item that the cancel stops. Items on
	 * engines of their own, as the quote engine's, go on.
	 */
	public void receiveData(byte[] bData) {
		if(bData == null)
		{
			throw new RuntimeException("receive data is null");
		}
		// Data is held back only while ifNetCancel is true and this is still the shared ITEM. One
		// case is the 200 ms pause inside setNetEngineItem(null), before ITEM is cleared. Once any
		// other item is constructed, the flag is false again and delivery resumes.
		if(AppInfo.ifNetCancel == false || NetEngine.getInstance().ITEM != this)
		{
			if(m_receiveData != null)
			{
				m_receiveData.receiveData(bData);
			}
		}
	}

	/**
	 * These forward without a null check, so a null base throws here.
	 */
	public void timeOut() {
		m_receiveData.timeOut();
	}

	public void cancel() {

		m_receiveData.cancel();
	}

	@Override
	public void error() {

		m_receiveData.error();
	}
}
