/*
 * Callbacks the socket layer uses to report connection, data and errors.
 */
package netEngine.socket;

public interface SocketReceive {
    void ConnOk();
    void process(byte [] buff);
    void processError(String msg);
}
