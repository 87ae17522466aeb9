/*
 * Callbacks for one trade request: parsed reply, cancellation, or timeout.
 */
package tradeData;

public interface TradeOperCallBackListener {

	public void receiveData(TradeHead package_head,TradeResultBodyPackBase package_body);
	
	public void cancel();
	
	public void timeOut();
}
