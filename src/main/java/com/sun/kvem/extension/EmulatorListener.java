package com.sun.kvem.extension;

/**
 * Interface for receiving <code>EmulatorEvent</code> events
 */
public interface EmulatorListener {

    /**
     * Called when the emulator execution session ends.
     * 
     * @param ee	the event.
     */
    public void executionEnded(EmulatorEvent ee);

    /**
     * Called when the emulator execution session starts.
     * 
     * @param ee 	the event whose attributes include the event type and any attributes
     *  			 pertaining to the emulator, MIDlet or execution properties.
     */
    public void executionStarted(EmulatorEvent ee);

    /**
     * Called when the MIDlet ends execution.
     * 
     * @param ee	the event whose attributes include the event type and any attributes
     * 				 pertaining to the MIDlet that ended.
     */
    public void midletEnded(EmulatorEvent ee);

    /**
     * Called when a MIDlet starts throughout an execution session
     * (does not apply to non-executing emulator sessions).
     * 
     * @param ee	the event whose attributes include the event type and any attributes
     * 				pertaining to the MIDlet that started executing.  
     */
    public void midletStarted(EmulatorEvent ee);

    /**
     * Called when the emulator session ends and all resources are released.
     * 
     * @param ee	the event whose attributes include the the event type and any attributes
     * 				pertaining to the ending session.
     */
    public void sessionEnded(EmulatorEvent ee);

    /**
     * Called when the emulator session starts and resources become initialized.
     * 
     * @param ee	the event whose attributes include the event type and any attributes
     * 				pertaining to the starting session.
     */
    public void sessionStarted(EmulatorEvent ee);
}
