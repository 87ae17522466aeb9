/*
 * Stand-in for the KVM debug proxy that -Xdebug starts (wtklib/kdp.jar). It takes the proxy's
 * arguments and relays bytes between the debugger's port and the VM's debug port; it translates
 * no debugger commands.
 */
package kdp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class KVMDebugProxy {

    private int listenPort = -1;
    private String debuggerHost;
    private int debuggerPort = -1;
    private String vmHost;
    private int vmPort = -1;
    private int verbose;

    public static void main(String[] args) {
        KVMDebugProxy proxy = new KVMDebugProxy();
        if (!proxy.parseArgs(args)) {
            System.err.println("Usage: KVMDebugProxy {-l <port> | -debugger <host> <port>}"
                + " [-p] -r <vm host> <vm port> [-cp <class path>] [-v <level>]");
            System.exit(1);
        }
        System.exit(proxy.go());
    }

    /** Reads the proxy's arguments; false when they are incomplete or unknown. */
    public boolean parseArgs(String[] args) {
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-l")) {
                    listenPort = Integer.parseInt(args[++i]);
                } else if (args[i].equals("-debugger")) {
                    debuggerHost = args[++i];
                    debuggerPort = Integer.parseInt(args[++i]);
                } else if (args[i].equals("-r")) {
                    vmHost = args[++i];
                    vmPort = Integer.parseInt(args[++i]);
                } else if (args[i].equals("-cp") || args[i].equals("-classpath")) {
                    i++;
                } else if (args[i].equals("-v")) {
                    verbose = Integer.parseInt(args[++i]);
                } else if (!args[i].equals("-p")) {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return vmHost != null && (listenPort != -1 || debuggerHost != null);
    }

    /** Joins the debugger and the VM and relays until either side closes; returns 0 on success. */
    public int go() {
        try {
            Socket debugger;
            if (listenPort != -1) {
                ServerSocket server = new ServerSocket(listenPort, 1,
                    InetAddress.getLoopbackAddress());
                System.out.println("Waiting for a debugger on port " + listenPort);
                try {
                    debugger = server.accept();
                } finally {
                    server.close();
                }
            } else {
                debugger = new Socket(debuggerHost, debuggerPort);
            }
            Socket vm = connectToVM();
            System.out.println("Debug proxy relaying to " + vmHost + ":" + vmPort);
            Thread up = relay(debugger, vm);
            relay(vm, debugger).join();
            up.join();
            return 0;
        } catch (IOException e) {
            System.err.println("Debug proxy: " + e);
            return 1;
        } catch (InterruptedException e) {
            return 1;
        }
    }

    /** The VM may still be starting: tries for about 30 seconds. */
    private Socket connectToVM() throws IOException, InterruptedException {
        for (int tries = 0; ; tries++) {
            try {
                return new Socket(vmHost, vmPort);
            } catch (IOException e) {
                if (tries == 150) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Copies from to to on a new thread; at the end of from both sockets close. */
    private Thread relay(final Socket from, final Socket to) {
        Thread t = new Thread("KDP relay") {
            public void run() {
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        out.flush();
                        if (verbose > 0) {
                            System.out.println("KDP relayed " + n + " bytes");
                        }
                    }
                } catch (IOException e) {
                    // the other side closed
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        };
        t.start();
        return t;
    }
}
