/*
 * Tracks running modules in one static set guarded by a shared lock, so a caller can block until
 * every registered module has gone. Registering adds to the set, de-registering removes and wakes
 * waiters once the set is empty, and waitForExit sleeps on the lock until then.
 */
package com.sun.kvem.environment;

import java.util.HashSet;
import java.util.Set;

public class ModulesRegistry {
    /**
     * A HashSet, so registering the same object twice counts once and one de-registration removes
     * it.
     */
    private static Set modules = new HashSet();

    private static Debug debug = Debug.create(ModulesRegistry.class);
    private static Object mutex = new Object();



    /**
     * De-registers a running module.
     *
     * @param vm the module to remove
     */
    public static void deregisterModule(Object vm) {
        synchronized (mutex) {
            modules.remove(vm);
            debug.println(3, "Module de-registered ({0} left)", modules.size());

            if (modules.isEmpty()) {
                mutex.notifyAll();
            }
        }
    }



    /**
     * Registers a new running module.
     */
    public static void registerModule(Object vm) {
        synchronized (mutex) {
            modules.add(vm);
            debug.println(3, "Module registered ({0} exists)", modules.size());
        }
    }



    /**
     * Waits until all registered modules have been
     * de-registered.
     */
    public static void waitForExit() {
        debug.println(3, "Waiting for modules to exit");

        synchronized (mutex) {
            // Rechecked after each wake-up, since a module may register again before the waiter
            // runs.
            while (!modules.isEmpty()) {
                debug.println(3, "Waiting for {0} more modules to exit", modules.size());

                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps waiting.
                    debug.exception(1, e);
                }

            }
        }

        debug.println(3, "No more modules running");
    }
}
