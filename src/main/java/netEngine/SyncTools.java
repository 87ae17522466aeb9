/*
 * Waits on and wakes shared lock objects, printing or dropping exceptions, so a thread can pause
 * until notified or a timeout passes.
 */
package netEngine;

public class SyncTools {
    public static final int TIME_BASE = 10000;
    public static final int TIME_DEFAULT = 5;
    
    public static void waiting(Object syncObject){
	waiting(syncObject,TIME_DEFAULT);
    }
    
    public static void waiting(Object syncObject,int nTime){
	try{
	    synchronized (syncObject) {
		// nTime counts ten-second units: the default 5 waits at most 50000 ms, and 0 waits until
		// notified.
		syncObject.wait(nTime * TIME_BASE);
	}
	}catch(Exception e){
	    e.printStackTrace();
	}
    }
    
    public static void Notify(Object syncObject){
	try {
	    synchronized (syncObject) {
		syncObject.notifyAll();
	    }
	} catch (Exception e) {
	}
    }
}
