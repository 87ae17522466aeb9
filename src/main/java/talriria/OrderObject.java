/*
 * Bundles a QuoteDataInterface reference, a short order ID, a packet byte array and an
 * auto-refresh flag; the three-argument constructor sets the flag to true, and the four-argument
 * one takes it from the caller.
 */
package talriria;

import app.baseclass.QuoteDataInterface;

class OrderObject {
	protected QuoteDataInterface quoteDataInterface;
	protected short orderID;
	protected byte[] packge;
	protected boolean isAutoReflesh;
	protected OrderObject(QuoteDataInterface quoteDataInterface,short orderID,byte[] packge) {
		super();
		this.quoteDataInterface = quoteDataInterface;
		this.orderID = orderID;
		this.packge=packge;
		this.isAutoReflesh=true;
	}
	protected OrderObject(QuoteDataInterface quoteDataInterface,short orderID,byte[] packge,boolean isAuto) {
		super();
		this.quoteDataInterface = quoteDataInterface;
		this.orderID = orderID;
		this.packge=packge;
		this.isAutoReflesh=isAuto;
	}
}
