/*
 * Holds one market's two trading sessions and a middle scale. maxMinCount is the sum of both
 * session lengths from Util.calcTimeDiffer, plus two.
 */
package app;

import util.Util;

public class MarketTime {
	public int marketId;
	public int firstClose;
	public int firstOpen;
	public int midScale;
	public int secondClose;
	public int secondOpen;
	public int maxMinCount;
	
	public MarketTime(int marketID, int firstOpen, int firstClose, int midScale, int secondOpen, int secondClose) {
		super();
		this.marketId = marketID;
		this.firstClose = firstClose;
		this.firstOpen = firstOpen;
		this.midScale = midScale;
		this.secondClose = secondClose;
		this.secondOpen = secondOpen;
		
		maxMinCount = Util.calcTimeDiffer(firstOpen, firstClose) + Util.calcTimeDiffer(secondOpen, secondClose) + 2 ;
	}
	
	
}
