/*
 * Keeps one TCP connection to a quote server on port 8110: a connect thread opens the socket, sets
 * its options and starts three workers that share the streams and status flags. The workers are a
 * sending queue, a frame reader and an idle monitor. The reader parses frames of a four-byte
 * length, a one-byte marker and a body, and moves through three steps. First it answers the
 * server's seed with a 62-byte login block. Then it checks the login result. After that it
 * acknowledges each data frame and passes it to the SocketReceive callback. Read and write
 * failures trigger a reconnect, while a failed login or a long silence tears the connection down
 * and clears the singleton.
 */
package netEngine.socket;

import app.AppInfo;
import app.baseclass.AppOper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.UUID;

import util.BytesTools;
import util.StringTools;

public class SocketTools implements Runnable{
    /**
     * Option codes accepted by setSocketOption; each one selects which java.net.Socket setter is
     * called.
     */
    public static final byte DELAY = (byte) 0;
    public static final byte LINGER = (byte) 1;
    public static final byte KEEPALIVE = (byte) 2;
    public static final byte RCVBUF = (byte) 3;
    public static final byte SNDBUF=(byte)4;
    private final int SUCCESS = -1;
    private final int NO_LOGIN = -16;
    private final int NO_AUTH = -15;
    private final int SESSION_TIMEOUT = -14;
    /**
     * Sleep between idle checks in monitorTimeout, in milliseconds, so a stalled link can be
     * noticed up to this long after TIME_OUT has passed.
     */
    private final int timeOut = 60000;
    Socket sc;
    boolean isSending;
    InputStream is;
    OutputStream os;
    public Sending Sender;
    public Receiving receiver;
    monitorTimeout monitor;
    /**
     * Time of the most recent frame header read; 0 means none yet, and the monitor never times out
     * in that state.
     */
    long preTime;
    long nowTime;
    /**
     * Running sum of the declared lengths of every header read, including marker-0 and
     * end-of-stream frames.
     */
    long dataTotal;
    /**
     * Set when the login check fails; restartThread then only closes the connection instead of
     * reconnecting.
     */
    boolean isCheckInException = false;
    /**
     * Counts reconnect requests. Only the constructor resets it, so the reader stops reconnecting
     * once one instance reaches five.
     */
    int reConnCount = 0;
    private boolean isAlive;
    public  Object SynObject=new Object();
    /**
     * Shared singleton, cleared on connect failure, failed login or timeout so that the next
     * getInstance builds a fresh connection.
     */
    public static SocketTools instance;
    private static AppOper listener;
    /**
     * Login block sent in step 1: 6 header bytes, 32 derived bytes, 8 user-id bytes and 16 session
     * bytes, 62 in total.
     */
    byte [] encdata;
    /**
     * Handshake stage of the reader: 1 expects the seed frame, 2 the login result, 3 ordinary
     * data.
     */
    int step;
    int packlen;
    private final int port = 8110;
    /**
     * Longest silence since the last header, in milliseconds, before the monitor closes the
     * connection.
     */
    public final int TIME_OUT = 15000;
    SocketReceive sr;
    /**
     * True while a connect attempt is in progress; restartThread does nothing while it is set.
     */
    boolean isIniting;
    /**
     * When set, failures no longer start a new connect thread.
     */
    public boolean isHandClosed;
    boolean isOK;


        /**
         * Starts the connect thread at once, so the object is returned before the socket exists;
         * isOK becomes true only after a successful login check.
         */
        private SocketTools(SocketReceive srr) {
            super();
            sr=srr;
            this.isIniting = false;
            this.isHandClosed = false;
            this.isOK = false;
            this.reConnCount = 0;
            init();
        }


    /**
     * Creates the singleton on the first call only. Later calls return it and ignore both
     * arguments, so the callback and listener stay those of the first caller until the instance is
     * cleared.
     */
    public static SocketTools getInstance(SocketReceive srr, AppOper oper) {
        if (instance == null) {
            instance = new SocketTools(srr);
            listener = oper;
        }
        return instance;
    }

    public boolean isOK() {
        return this.isOK;
    }

    /**
     * Drops only the static reference; the connection and its threads keep running until they are
     * closed.
     */
    public void setNull() {
        instance = null;
    }

    private void init() {
        new Thread(this).start();
    }

    public boolean isAlive() {
        return isAlive;
    }

    /**
     * Connect thread. On success the worker threads take over. On any failure the instance is
     * discarded and the callback gets an error, with no retry from here.
     */
    public void run() {
        this.isIniting = true;
        try {

            // Passes the quote address with the delimiters "//" and ":" to
            // StringTools.getLeftString; the result is used as the socket host.
            String url = getUrl(AppInfo.ADD_Quote);
            System.out.println("====>add quote:[" + AppInfo.ADD_Quote + "]");
            sc = new Socket(url, port);
            System.out.println("====>socketConn address:[" + url + "]");
            // Options are set only after the socket is open, because setSocketOption throws
            // IOException for a null or closed socket. DELAY 0 passes false to setTcpNoDelay, and
            // LINGER 15 makes close wait up to 15 seconds for unsent data.
            setSocketOption(SNDBUF, 1024);
            setSocketOption(RCVBUF, 10240);
            setSocketOption(DELAY, 0);
            setSocketOption(LINGER, 15);
            is = sc.getInputStream();
            os = sc.getOutputStream();
            // isAlive must be true before the workers start, since each loop tests it first and
            // would end at once otherwise.
            this.isAlive = true;
            // Each new connection repeats the handshake from the seed frame, and preTime 0 keeps
            // the monitor from firing before the first header arrives.
            step = 1;
            preTime = 0L;
            nowTime = 0L;
            isCheckInException = false;
            // Sender is created before the reader, so the reader never meets a null Sender when it
            // answers the first frame.
            Sender = new Sending();
            receiver = new Receiving();
            monitor = new monitorTimeout();

            // Clearing isIniting lets a later read or write failure start a reconnect through
            // restartThread.
            isIniting = false;
        } catch (Exception e) {
            System.out.println("socket conn exception");
            // Clearing the singleton lets the next getInstance try a fresh connection.
            instance = null;
            e.printStackTrace();
            closeConn();
            try {
                if (sc != null) {
                    sc.close();
                    sc = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (sr != null) {
                sr.processError("网络连接异常！");
            }
        }
    }

    public String getUrl(String url) {
        return StringTools.getLeftString(url, "//", ":");
    }

    /**
     * 读写异常
     */
    private void restartThread() {
        // Every call counts as an attempt, even one that returns early.
        reConnCount++;
        if (isCheckInException) {
            closeConn();
        }
        // A connect already under way, or a failed login, ends here; the login case never
        // reconnects.
        if (isIniting || isCheckInException) {
            return;
        }
        isIniting = true;
        closeConn();
        try {
            // A connection closed by hand stays closed; otherwise a new connect thread repeats the
            // whole setup.
            if (!isHandClosed) {
                init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isAlive false first, so every worker loop stops at its next check, then closes the
     * streams and socket. If one close throws, the later closes and the nulling are skipped.
     */
    public void closeConn() {
        try {
            isAlive = false;
            if (os != null)
                os.close();
            if (is != null)
                is.close();
            if (sc != null)
                sc.close();
            is = null;
            os = null;
            sc = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues b for the writer thread. Before the first successful connect Sender is null and the
     * data is dropped.
     */
    public void SendData(byte[] b) {
        if (Sender != null) {
            Sender.sendMessage(b);
        }
    }

    class Receiving implements Runnable {
        public Receiving() {
            new Thread(this).start();
        }

        /**
         * Reads one frame per pass, then acts on it according to step. Any exception ends this
         * reader thread and goes to the reconnect logic in the catch.
         */
        public void run() {
            byte[] readbuf = null;
            try {
                byte[] bOk = new byte[5];
                byte[] headlen = new byte[4];
                while (isAlive) {
                    synchronized (new byte[0]) {
                        if (is == null) {
                            continue;
                        }
                        // Frame layout: 4 length bytes, 1 marker byte, then packlen body bytes.
                        // Reading the header also stamps preTime for the idle monitor.
                        readHead(is, headlen);
                        preTime = System.currentTimeMillis();
                        packlen = BytesTools.bytesToInt(headlen);
                        if (is == null) {
                            continue;
                        }
                        int hand = is.read();
                        dataTotal += packlen;
                        // A marker of 0 gets a reply of five zero bytes, and nothing else is done
                        // with that frame.
                        if (hand == 0) {
                            Sender.sendMessage(bOk);
                            continue;
                        }
                        // -1 is end of stream: reconnect while fewer than five attempts have been
                        // counted, otherwise just close.
                        if (hand == -1) {
                            if (reConnCount < 5) {
                                restartThread();
                            } else {
                                closeConn();
                            }
                            continue;
                        } else {
                            // readbuf keeps the header and marker in front, so the offsets below
                            // count from the frame start. For example, packlen 5 gives a 10-byte
                            // readbuf.
                            if (packlen > 0) {
                                readbuf = BytesTools.appendByte(headlen,
                                        (byte) hand);
                                byte[] bBody = readBody(is, packlen);
                                readbuf = BytesTools.appendBytes(readbuf, bBody);
                            }
                        }

                        switch (step) {
                            case 1:
                                // Step 1: the bytes BytesTools.subBytes returns from offset 6 are
                                // the seed, and genEncryptData needs at least 23 of them.
                                byte[] bKey = BytesTools.subBytes(readbuf, 6,
                                        readbuf.length - 6);
                                byte[] encryptData = genEncryptData(bKey);
                                encdata = new byte[62];
                                byte[] bs = new byte[6];
                                // Bytes 0 to 2 stay zero, and bytes 3 to 5 are fixed values.
                                bs[3] = 33;
                                bs[4] = 1;
                                bs[5] = 4;
                                System.arraycopy(bs, 0, encdata, 0, 6);
                                System.arraycopy(encryptData, 0, encdata, 6, 32);
                                int tem = 38;
                                // A missing or unparsable id leaves 0, since the parse error is
                                // swallowed; Level2Flag selects which id field is used.
                                long userid = 0;
                                try{
                                    if(AppInfo.Level2Flag){
                                        if(AppInfo.userid != null && AppInfo.userid.length() > 0)
                                            userid = Long.parseLong(AppInfo.userid);
                                    }else{
                                        if(AppInfo.QS_userid != null && AppInfo.QS_userid.length() > 0){
                                            userid = Long.parseLong(AppInfo.QS_userid);
                                        }
                                    }
                                }catch(Exception e){
                                }
                                // Big-endian order. The byte cast keeps only the low 8 bits, so
                                // >>> and >> give the same byte. Example: userid 258 puts 0x01 in
                                // encdata[44] and 0x02 in encdata[45], with bytes 38 to 43 zero.
                                encdata[tem++] = (byte) (userid >>> 56);
                                encdata[tem++] = (byte) (userid >> 48);
                                encdata[tem++] = (byte) (userid >> 40);
                                encdata[tem++] = (byte) (userid >> 32);
                                encdata[tem++] = (byte) (userid >> 24);
                                encdata[tem++] = (byte) (userid >> 16);
                                encdata[tem++] = (byte) (userid >> 8);
                                encdata[tem++] = (byte) userid;
                                String strSessionid = AppInfo.QS_SessionID;
                                if(AppInfo.Level2Flag){
                                    strSessionid = AppInfo.SessionID;
                                }
                                // The session string needs at least 16 characters, and each half
                                // goes through StringTools.hex2Long. A null or shorter string
                                // throws, and the outer catch turns that into a reconnect attempt.
                                long mostSigBits = StringTools.hex2Long(strSessionid.substring(0, 16));
                                long leastSigBits = StringTools.hex2Long(strSessionid.substring(16));
                                UUID msessionId = new UUID(mostSigBits, leastSigBits);
                                long most = msessionId.getMostSignificantBits();
                                // The session bits fill encdata[46..53] for the high half and
                                // [54..61] for the low half, big-endian, ending exactly at the
                                // 62-byte limit.
                                encdata[tem++] = (byte) (most >>> 56);
                                encdata[tem++] = (byte) (most >> 48);
                                encdata[tem++] = (byte) (most >> 40);
                                encdata[tem++] = (byte) (most >> 32);
                                encdata[tem++] = (byte) (most >> 24);
                                encdata[tem++] = (byte) (most >> 16);
                                encdata[tem++] = (byte) (most >> 8);
                                encdata[tem++] = (byte) most;
                                long least = msessionId.getLeastSignificantBits();
                                encdata[tem++] = (byte) (least >>> 56);
                                encdata[tem++] = (byte) (least >> 48);
                                encdata[tem++] = (byte) (least >> 40);
                                encdata[tem++] = (byte) (least >> 32);
                                encdata[tem++] = (byte) (least >> 24);
                                encdata[tem++] = (byte) (least >> 16);
                                encdata[tem++] = (byte) (least >> 8);
                                encdata[tem++] = (byte) least;
                                // step advances before the send, so the server's reply is handled
                                // as the login result.
                                step++;
                                Sender.sendMessage(encdata);
                                break;
                            //检测异常
                            case 2:
                                // Without a frame there is nothing to check, so the reader loop
                                // ends.
                                if (readbuf == null) {
                                    isAlive = false;
                                    isCheckInException = true;
                                    break;
                                }
                                // At least 10 bytes are needed for the four-byte result at offset
                                // 6, and -1 means the login was accepted.
                                if (readbuf.length >= 10) {
                                    int result = BytesTools.bytesToInt(readbuf,
                                            6);
                                    if (result == -1) {
                                        if (!isCheckInException) {
                                            step++;
                                            // ConnOk fires once per connection, and isOK stays
                                            // true from then on.
                                            sr.ConnOk();
                                            isOK = true;
                                        }
                                    } else {
                                        // Any other result ends this connection for good: the
                                        // reader stops, the singleton is cleared and the listener
                                        // receives 100 and the result code.
                                        isAlive = false;
                                        isCheckInException = true;
                                        closeConn();
                                        setNull();
                                        if (listener != null) {
                                            listener.OnAction(null, 100, result);
                                        }
                                    }
                                } else {
                                    isAlive = false;
                                    isCheckInException = true;
                                }
                                break;
                            case 3:
                                // Step 3: every data frame is acknowledged with five zero bytes
                                // before it goes to the callback.
                                Sender.sendMessage(bOk);
                                sr.process(readbuf);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("receive: Exception :[" + e.toString()
                        + "]" + isAlive);
                e.printStackTrace();
                // isIniting is cleared so that restartThread is not blocked by it. Reconnecting
                // stops after five attempts or when the connection was closed by hand.
                isIniting = false;
                if (!isHandClosed) {
                    if (reConnCount < 5) {
                        restartThread();
                    } else {
                        closeConn();
                    }
                }
            }
        }
    }

    class Sending implements Runnable {
        byte[] send;
        private final LinkedList<byte[]> pending = new LinkedList<byte[]>();

        public Sending() {
            new Thread(this).start();
        }

        /**
         * Appends to the FIFO queue and wakes the writer. It holds the same monitor as run, and
         * wait inside run releases it, so callers from any thread can enqueue.
         */
        synchronized public void sendMessage(byte[] b) {
            pending.addLast(b);
            this.notify();
        }

        /**
         * Messages taken while os is null are discarded. A write failure ends this thread and asks
         * restartThread for a new connection.
         */
        public synchronized void run() {
            try {
                while (isAlive) {
                    while (pending.isEmpty()) {
                        this.wait();
                    }
                    send = pending.removeFirst();
                    if (os != null) {
                        os.write(send, 0, send.length);
                        os.flush();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                restartThread();
            }
        }
    }

    public class monitorTimeout implements Runnable {
        public monitorTimeout() {
            new Thread(this).start();
        }

        public void run() {
            while (isAlive) {
                try {
                    Thread.sleep(timeOut);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: a last header at 10000 ms and a check at 30000 ms give 20000 > 15000,
                // so the connection is closed and the singleton cleared. Because checks run every
                // 60 s, the close can come up to 60 s after the limit.
                long delayTime = System.currentTimeMillis() - preTime;
                if (isAlive) {
                    if (delayTime > TIME_OUT && preTime != 0) {
                        SocketTools.instance = null;
                        closeConn();
                        try {
                            if (sc != null) {
                                sc.close();
                                sc = null;
                            }
                        } catch (IOException e1) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Loops until buf is full, because one read may return fewer bytes. On end of stream it
     * returns without error, and buf keeps its earlier bytes past nPos.
     */
    private void readHead(InputStream in, byte[] buf) throws IOException {
        int nPos = 0;
        while (nPos < buf.length) {
            int nRead = in.read(buf, nPos, buf.length - nPos);
            if (nRead == -1) {
                return;
            }
            nPos += nRead;
        }
    }

    /**
     * Reads len bytes in chunks of at most 10240; len 25000 needs at least three reads. End of
     * stream stops the loop early and returns fewer than len bytes.
     */
    private byte[] readBody(InputStream in, int len) throws IOException {
        int chunkSize = Math.min(len, 10240);
        ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int nPos = 0;
        while (nPos < len) {
            int nRead = in.read(chunk, 0, Math.min(chunk.length, len - nPos));
            if (nRead == -1) {
                break;
            }
            body.write(chunk, 0, nRead);
            nPos += nRead;
        }
        return body.toByteArray();
    }

    /**
     * Pairs seed[0..15] with a second vector and writes each pair's product as two bytes, which
     * gives the 32 bytes placed in the login block.
     */
    private byte[] genEncryptData(byte[] seed) throws IOException {
        byte[] aryVet1 = new byte[16];
        System.arraycopy(seed, 0, aryVet1, 0, 16);
        byte[] aryVet2 = new byte[16];
        byte[] clientBytes = "CLIENT_ID".getBytes();
        // getBytes uses the platform charset, and these ASCII letters give 9 bytes. So 16 - 9 = 7
        // seed bytes, seed[16..22], fill the rest of aryVet2.
        System.arraycopy(clientBytes, 0, aryVet2, 0, clientBytes.length);
        System.arraycopy(seed, 16, aryVet2, clientBytes.length,
                clientBytes.length > 8 ? 16 - clientBytes.length : 8);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        for (int i = 0; i < aryVet1.length; i++) {
            // Each product of two unsigned bytes is at most 255 * 255 = 65025, which fits in the
            // 16 bits writeShort keeps. Example: 0xFF times 'C' (67) gives 17085.
            dos.writeShort((aryVet1[i] & 0xFF) * (aryVet2[i] & 0xFF));
        }
        byte[] result = bos.toByteArray();
        return result;
    }
    /**
     * Every option needs an open socket, or IOException is thrown. Invalid values, and unknown
     * codes on an open socket, throw IllegalArgumentException.
     */
    public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException {
        switch(option) {
            // TCP_NODELAY--turn off Nagle's algorithm--smallest possible packet delay
            case DELAY:
                if (this.sc != null && !(this.sc.isClosed()) ) {
                    boolean delay = ((value == 0) ? false : true);
                    this.sc.setTcpNoDelay(delay);
                    break;
                }
                throw new IOException();
            case LINGER:
                if (this.sc != null && !(this.sc.isClosed())) {
                    if (value >= 0) {
                        // 0 turns lingering off, a positive value is the linger time in seconds,
                        // and a negative value throws.
                        boolean linger = ((value == 0) ? false : true);
                        this.sc.setSoLinger(linger, value);
                        break;
                    }
                    throw new IllegalArgumentException();
                }
                throw new IOException();
            case KEEPALIVE:
                if (this.sc != null && !(this.sc.isClosed())) {
                    boolean keepalive = ((value == 0) ? false : true);
                    this.sc.setKeepAlive(keepalive);
                    break;
                }
                throw new IOException();
            //RCVBUF
            case RCVBUF:
                if (this.sc != null && !(this.sc.isClosed())) {
                    // Buffer sizes must be positive; the platform may treat the value only as a
                    // hint.
                    if (value > 0) {
                        sc.setReceiveBufferSize(value);
                        break;
                    }
                    throw new IllegalArgumentException();
                }
                throw new IOException();
            case SNDBUF:
                if (this.sc != null && !(this.sc.isClosed())) {
                    if (value > 0) {
                        sc.setSendBufferSize(value);
                        break;
                    }
                    throw new IllegalArgumentException();
                }
                throw new IOException();
            default:
                if (this.sc == null || this.sc.isClosed()) {
                    throw new IOException();
                }
                throw new IllegalArgumentException();
        }
    }
    /**
     * Setting false makes the reader and monitor stop at their next loop check; the writer stops
     * only after it takes another message.
     */
    public void setIsLive(boolean live){
        this.isAlive=live;
    }
}
