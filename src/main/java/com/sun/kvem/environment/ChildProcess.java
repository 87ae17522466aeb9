/*
 * Wraps a started Process so that it is destroyed when the JVM shuts down, and copies its output
 * to this JVM's console. The first wrapper built creates a shared static list and registers one
 * shutdown hook that destroys every process still in that list. Each constructor adds its process
 * to the list and starts a waiter thread that removes it once it exits, plus two threads that copy
 * its stdout and stderr to System.out and System.err.
 */
package com.sun.kvem.environment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A process that can be used to ensure that child processes cannot be
 * left running if the parent Java process exits.
 *
 */
public class ChildProcess extends Process {

    private final Process process;
    private static ArrayList processList;

    public ChildProcess(Process process) {
        this.process = process;
        // Locking on the class makes the null check and the creation one step, so concurrent
        // constructors create one list and register one hook.
        synchronized (ChildProcess.class) {
            if (processList == null) {
                processList = new ArrayList();
                Thread shutdownHook = new Thread(new ShutdownHook());
                Runtime.getRuntime().addShutdownHook(shutdownHook);
            }
        }
        // The list is guarded by its own monitor, which the waiter threads and the shutdown hook
        // also lock, because ArrayList is not synchronized.
        synchronized (processList) {
            processList.add(this.process);
        }

        Thread waitThread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // An interrupt lands in the catch and the loop waits again; removing the
                        // process after it exits keeps the hook from destroying a finished
                        // process.
                        process.waitFor();
                        synchronized (processList) {
                            processList.remove(process);
                        }
                        return;
                    } catch (InterruptedException ex) {
                        // Ignore this exception and try again
                    }
                }
            }
        }, "Child process shutdown hook");
        waitThread.start();

        Runnable stdoutCopier = new StreamCopier(this.process.getInputStream(),
                System.out);
        Runnable stderrCopier = new StreamCopier(this.process.getErrorStream(),
                System.err);

        Thread stdoutThread = new Thread(stdoutCopier, "Child process stdout copier");
        Thread stderrThread = new Thread(stderrCopier, "Child process stderr copier");

        stdoutThread.start();
        stderrThread.start();

    }

    public void destroy() {
        process.destroy();
    }

    public int exitValue() {
        return process.exitValue();
    }

    public InputStream getErrorStream() {
        return process.getErrorStream();
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    /**
     * Runs at JVM shutdown; a RuntimeException from one destroy is swallowed, so the remaining
     * processes are still destroyed.
     */
    private static class ShutdownHook implements Runnable {
        public void run() {
            synchronized (processList) {
                for (Iterator iter = processList.iterator(); iter.hasNext();) {
                    Process process = (Process) iter.next();
                    try {
                        process.destroy();
                    } catch (RuntimeException ex) {
                        // Ignore the exception and continue
                    }
                }
            }
        }
    }
}
