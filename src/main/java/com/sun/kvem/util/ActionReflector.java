/*
 * Turns an action event into a reflective call: the event's action command names a no-argument
 * method, which is invoked on the target object. Failures are logged through Debug and never
 * thrown to the caller.
 */
package com.sun.kvem.util;

import com.sun.kvem.environment.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActionReflector implements ActionListener {

    private static final Debug debug = Debug.create(ActionReflector.class);
    private static final Class[] signature = {};
    private static final Object[] argv = {};

    private Object target;

    public ActionReflector(Object target) {
        this.target = target;
    }

    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        Class cls = target.getClass();

        debug.println(2,
                      "Calling {0} on {1}", command, cls);

        try {
            Method m;

            try {
                // Methods declared on the target's own class are tried first, including non-public
                // ones; if none matches, public methods, including inherited ones, are searched.
                m = cls.getDeclaredMethod(command, signature);
            } catch (NoSuchMethodException e) {
                m = cls.getMethod(command, signature);
            }

            debug.println(3, "Calling {0}", m);

            m.invoke(target, argv);

        } catch (NoSuchMethodException e) {
            Debug.warning("No method '" + command + "' in " + cls);

        } catch (InvocationTargetException e) {
            // Logs the exception thrown inside the called method rather than its reflective
            // wrapper.
            debug.exception(1, e.getTargetException());

        } catch (Exception e) {
            debug.exception(1, e);
        }
    }
}
