package com.sun.kvem.extension;

import java.lang.reflect.Field;
import java.util.EventObject;

/**
 * An event that describes the start and stop of a 
 * MIDLet, an execution or a session.
 */
public class EmulatorEvent extends EventObject {

    /** <code>EMULATOR_SESSION_STARTED</code> indicates that the emulator session has started. */
    public static final int EMULATOR_SESSION_STARTED = 1;
    /** <code>EMULATOR_SESSION_ENDED</code> indicates that the emulator session has ended. */
    public static final int EMULATOR_SESSION_ENDED = 2;
    /** <code>EMULATOR_EXECUTION_STARTED</code> indicates that the emulator execution session has started. */
    public static final int EMULATOR_EXECUTION_STARTED = 3;
    /** <code>EMULATOR_EXECUTION_ENDED</code> indicates that the emulator execution session has ended. */
    public static final int EMULATOR_EXECUTION_ENDED = 4;
    /** <code>EMULATOR_MIDLET_STARTED</code> indicates that a MIDlet has started. */
    public static final int EMULATOR_MIDLET_STARTED = 5;
    /** <code>EMULATOR_MIDLET_ENDED</code> indicates that a MIDlet has ended. */
    public static final int EMULATOR_MIDLET_ENDED = 6;

    private final int type;

    /**
     * Constructs an <code>EmulatorEvent</code> object.
     * The component that the event originates from is <code>source</code>, 
     * and its type of event is <code>type</code>.
     * 
     * @param source		the source of the event
     * @param type		the type of event.  
     */
    public EmulatorEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    /**
     * Returns the event type.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the string representation of the event.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("EmulatorEvent[type=");
        // Falls back to the plain number when no EMULATOR_ constant matches, e.g. type 9 gives
        // "EmulatorEvent[type=9]".
        String name = String.valueOf(type);
        try {
            // getFields includes public constants of subclasses, so their EMULATOR_ names are
            // found as well.
            Field[] fields = this.getClass().getFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().startsWith("EMULATOR_")) {
                    // getInt throws for a field that is not an int; the catch below then keeps
                    // whatever name was found so far.
                    if (fields[i].getInt(null) == type) {
                        name = fields[i].getName();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            //ignore any exceptions
        }
        buf.append(name);
        buf.append("]");
        return buf.toString();
    }
}
