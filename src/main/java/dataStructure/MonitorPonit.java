/*
 * Holds one monitor entry as built by MonitorData: market id, state byte and two 8-byte time
 * values.
 */
package dataStructure;

public class MonitorPonit {
	
	public byte marketid;
	public byte state;
	public long startTime;
	public long newMaketTime;
	
	
	public MonitorPonit(byte marketid, byte state, long startTime, long newMaketTime) {
		this.marketid = marketid;
		this.state = state;
		this.startTime = startTime;
		this.newMaketTime = newMaketTime;
	
	}

}
