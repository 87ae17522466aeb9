/*
 * Callbacks reporting a request's received bytes, timeout, cancellation or error.
 */
package netEngine;

public interface ReceiveData {

	public void receiveData(byte[] bData);
	
	public void timeOut();

	public void cancel();

	public void error();
	
}
