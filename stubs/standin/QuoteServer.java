/*
 * Stand-in for the broker's market-data server. It speaks the binary quote protocol that
 * talriria.QuoteData writes and talriria.UnPackHead / dataStructure read:
 * - over HTTP POST at /v2cnservice (the app's default: request frames back to back in the body,
 *   reply frames back to back in the answer), and at /v2fundnav for the fund NAV request (0x39,
 *   whose frame carries a session instead of an order id);
 * - over the socket of netEngine.socket.SocketTools (handshake with seed and session check,
 *   acknowledgements, heartbeats, pushed updates of subscribed requests).
 * Every reply is computed from the stand-in market (Market, stubs/standin/quotes.txt).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Parses binary quote request frames that arrive in HTTP POST bodies or, when a socket port is
 * given, on TCP connections, and answers each one from the Market. parse() splits a buffer into
 * Req objects, answer() dispatches on the request type to one reply builder, and frame() or
 * fundFrame() wraps the payload in a header whose sequence number comes from one counter shared by
 * all connections under the instance lock. A socket session starts with a seed handshake and a
 * session check, then keeps the requests flagged for push and re-sends their answers on a timer.
 * In answer(), unknown codes, unsupported types and runtime failures become type-16 error frames.
 */
public class QuoteServer {
	final Market m;
	/** Base URL of the config stand-in, for the links in related-info XML. */
	String configBase = "http://127.0.0.1:8889";
	private HttpServer http;
	private ServerSocket socket;
	private volatile boolean running;
	private short seq = 0;

	public QuoteServer(Market m) {
		this.m = m;
	}

	public void start(InetAddress host, int httpPort, int socketPort) throws IOException {
		running = true;
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		if (socketPort > 0) {
			socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(host, socketPort));
			Thread t = new Thread(this::acceptLoop, "quote-socket");
			t.setDaemon(true);
			t.start();
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int socketPort() {
		return socket == null ? -1 : socket.getLocalPort();
	}

	public void stop() {
		running = false;
		http.stop(0);
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		boolean fund = ex.getRequestURI().getPath().endsWith("/v2fundnav");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Req q : parse(body, fund))
				out.write(answer(q));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		byte[] reply = out.toByteArray();
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		if (reply.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(reply);
			os.close();
		}
		ex.close();
	}

	// ---------------------------------------------------------------- frames

	static class Req {
		byte minPack, type;
		short push, order;
		boolean fund;
		ByteBuffer body;
	}

	/**
	 * Splits request frames: [int L][pack type][mark][min pack type][short push][version][type]
	 * [language][short order id][body], L being the frame length less 5; a fund frame has a
	 * 16-byte session and a short where the push flag and the order id are.
	 */
	static List<Req> parse(byte[] data, boolean fund) {
		List<Req> l = new ArrayList<Req>();
		ByteBuffer b = ByteBuffer.wrap(data);
		while (b.remaining() >= 5) {
			int len = b.getInt();
			int start = b.position();
			if (len < 0 || start + len + 1 > data.length)
				break;
			Req q = new Req();
			q.fund = fund;
			b.get(); // pack type
			b.get(); // mark
			q.minPack = b.get();
			if (fund) {
				b.position(b.position() + 16);
				b.getShort();
			} else {
				q.push = b.getShort();
			}
			b.get(); // version
			q.type = b.get();
			b.get(); // language
			if (!fund)
				q.order = b.getShort();
			int end = start + len + 1;
			q.body = ByteBuffer.wrap(data, b.position(), end - b.position()).slice();
			l.add(q);
			b.position(end);
		}
		return l;
	}

	/** A reply frame: [int L][pack type 1][mark 2][min pack type][short seq][5][type][1][order], L counting from the mark. */
	synchronized byte[] frame(int minPack, int type, short order, byte[] payload) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		try {
			o.writeInt(1 + 8 + payload.length);
			o.writeByte(1);
			o.writeByte(2);
			o.writeByte(minPack);
			o.writeShort(seq++);
			o.writeByte(5);
			o.writeByte(type);
			o.writeByte(1);
			o.writeShort(order);
			o.write(payload);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bo.toByteArray();
	}

	/** The fund reply frame: like frame() without the order id. */
	synchronized byte[] fundFrame(int type, byte[] payload) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		try {
			o.writeInt(1 + 6 + payload.length);
			o.writeByte(1);
			o.writeByte(2);
			o.writeByte(1);
			o.writeShort(seq++);
			o.writeByte(5);
			o.writeByte(type);
			o.writeByte(1);
			o.write(payload);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bo.toByteArray();
	}

	/** Error reply, type 16: a status byte and a UTF-8 message. */
	byte[] error(Req q, String msg) {
		byte[] t = msg.getBytes(StandardCharsets.UTF_8);
		byte[] p = new byte[t.length + 1];
		p[0] = 16;
		System.arraycopy(t, 0, p, 1, t.length);
		return q.fund ? fundFrame(16, p) : frame(1, 16, q.order, p);
	}

	/** Signed 7-bit group varint, as util.FastEncodeUtil writes and reads it. */
	static void varint(ByteArrayOutputStream o, long v) {
		int groups = 1;
		while (groups < 10 && (v < -(1L << (7 * groups - 1)) || v >= (1L << (7 * groups - 1))))
			groups++;
		for (int g = groups - 1; g >= 0; g--) {
			int b = (int) ((v >> (7 * g)) & 0x7f);
			o.write(g == 0 ? b | 0x80 : b);
		}
	}

	/** A 3-byte signed big-endian value, clipped to its range (Level-2 tables). */
	static void int3(DataOutputStream o, long v) throws IOException {
		int x = (int) Math.max(-8388608, Math.min(8388607, v));
		o.writeByte(x >> 16);
		o.writeByte(x >> 8);
		o.writeByte(x);
	}

	static String code(ByteBuffer b) {
		byte[] c = new byte[6];
		b.get(c);
		int n = 0;
		while (n < 6 && c[n] != 0)
			n++;
		return new String(c, 0, n, StandardCharsets.US_ASCII);
	}

	static short[] shorts(ByteBuffer b, int n) {
		short[] f = new short[Math.max(0, n)];
		for (int i = 0; i < f.length; i++)
			f[i] = b.getShort();
		return f;
	}

	static byte[] bytes(ByteBuffer b, int n) {
		byte[] f = new byte[Math.max(0, n)];
		b.get(f);
		return f;
	}

	interface Body {
		void write(DataOutputStream o) throws IOException;
	}

	static byte[] build(Body w) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			w.write(new DataOutputStream(bo));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bo.toByteArray();
	}

	// ---------------------------------------------------------------- replies

	/** The reply frames to one request (none for a cancel). */
	byte[] answer(Req q) {
		try {
			ByteBuffer b = q.body.duplicate();
			switch (q.type) {
			case 1:
				return codeList(q, b);
			case 17:
				return new byte[0];
			case 32:
				return optionPrice(q, b);
			case 33:
				return singlePrice(q, b);
			case 38:
			case 80:
				return detail(q, b);
			case 40:
				return rank(q, b);
			case 42:
				return boardList(q, b);
			case 43:
			case 45:
			case 46:
				return indexList(q, b);
			case 44:
				return relInfo(q, b);
			case 48:
			case 93:
				return minutes(q, b);
			case 49:
			case 91:
			case 92:
				return kline(q, b);
			case 50:
				return historyMinutes(q, b);
			case 57:
				if (q.fund)
					return fundNav(q, b);
				break;
			case 58:
				return modelDir(q);
			case 81:
				return lastTrades(q, b);
			case 83:
				return orderQueue(q, b);
			case 84:
				return cancelOrders(q, b);
			case 90:
				return transStat(q, b);
			case 112:
				return screen(q, b);
			case 113:
				return screenDir(q, b);
			default:
				break;
			}
			return error(q, "不支持的请求类型" + q.type);
		} catch (NoSuchCode e) {
			return error(q, "代码不存在：" + e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return error(q, "请求数据有误");
		}
	}

	static class NoSuchCode extends RuntimeException {
		NoSuchCode(String code) {
			super(code);
		}
	}

	Market.Sec sec(ByteBuffer b) {
		String c = code(b);
		byte market = b.get();
		Market.Sec s = m.find(c, market);
		if (s == null)
			throw new NoSuchCode(c);
		return s;
	}

	/** OptionPriceData: short field count, the fields, short count, the records. */
	static void priceList(DataOutputStream o, short[] fields, List<Snap> rows) throws IOException {
		o.writeShort(fields.length);
		for (short f : fields)
			o.writeShort(f);
		o.writeShort(rows.size());
		for (Snap s : rows)
			s.write(o, fields);
	}

	List<Snap> snaps(List<Market.Sec> l) {
		List<Snap> r = new ArrayList<Snap>();
		for (Market.Sec s : l)
			r.add(Snap.of(m, s));
		return r;
	}

	/** Sorted by field: mode 0 descending, 1 ascending, 2 as listed. */
	static void sort(List<Snap> rows, final int field, int mode) {
		if (mode == 2)
			return;
		Comparator<Snap> c = Comparator.comparingLong(s -> s.value(field));
		Collections.sort(rows, mode == 1 ? c : c.reversed());
	}

	static <T> List<T> page(List<T> l, int first, int len) {
		int from = Math.max(0, Math.min(first, l.size()));
		int to = Math.max(from, Math.min(l.size(), from + Math.max(0, len)));
		return new ArrayList<T>(l.subList(from, to));
	}

	private byte[] codeList(Req q, ByteBuffer b) {
		String asked = new String(bytes(b, b.getShort()), StandardCharsets.US_ASCII);
		StringBuilder all = new StringBuilder();
		int n = 0;
		for (Market.Sec s : m.secs) {
			all.append(s.code).append(s.alias).append(s.market).append(s.name).append(s.type);
			n += s.alias == null ? 1 : 2;
		}
		final String version = "SI" + Integer.toHexString(all.toString().hashCode());
		final boolean current = version.equals(asked);
		final int count = n;
		return frame(1, 1, q.order, build(o -> {
			o.writeShort(version.length());
			o.writeBytes(version);
			o.writeShort(current ? 0 : count);
			if (!current)
				for (Market.Sec s : m.secs)
					for (String code : new String[] { s.code, s.alias })
						if (code != null) { // a security with an alias is named under both codes
							Snap x = new Snap();
							x.code = code;
							x.name = s.name;
							x.decimals = s.decimals;
							x.market = s.market;
							x.type = s.type;
							x.codeInfo(o);
							Snap.fixed(o, s.pinyin, 8);
						}
		}));
	}

	private byte[] optionPrice(Req q, ByteBuffer b) {
		int n = b.getShort();
		List<Market.Sec> l = new ArrayList<Market.Sec>();
		for (int i = 0; i < n; i++) {
			String c = code(b);
			Market.Sec s = m.find(c, b.get());
			if (s != null)
				l.add(s);
		}
		final short[] fields = shorts(b, b.getShort());
		final List<Snap> rows = snaps(l);
		// always the whole list: an update (pack type 2) is matched by field 1, which lists may lack
		return frame(1, 32, q.order, build(o -> priceList(o, fields, rows)));
	}

	private byte[] singlePrice(Req q, ByteBuffer b) {
		Market.Sec s = sec(b);
		final short[] fields = shorts(b, b.getShort());
		final Snap x = Snap.of(m, s);
		return frame(1, 33, q.order, build(o -> {
			o.writeShort(fields.length);
			for (short f : fields)
				o.writeShort(f);
			x.write(o, fields);
		}));
	}

	private byte[] indexList(Req q, ByteBuffer b) {
		final short[] fields = shorts(b, b.getShort());
		List<Market.Sec> l = new ArrayList<Market.Sec>();
		for (Market.Sec s : m.secs) {
			boolean in = q.type == 43 ? s.type == 1 && (s.market == 1 || s.market == 2)
					: q.type == 45 ? s.type == 1 && s.market == 6 : s.market == 4;
			if (in)
				l.add(s);
		}
		final List<Snap> rows = snaps(l);
		return frame(1, q.type, q.order, build(o -> priceList(o, fields, rows)));
	}

	private byte[] rank(Req q, ByteBuffer b) {
		final long block = b.getLong();
		int first = b.getInt();
		int len = b.getShort();
		int sortField = b.getShort();
		int mode = b.get();
		final short[] fields = shorts(b, b.getShort());
		List<Snap> all = snaps(m.members(block));
		sort(all, sortField, mode);
		final int total = all.size();
		final List<Snap> rows = page(all, first, len);
		return frame(1, 40, q.order, build(o -> {
			o.writeLong(block);
			o.writeInt(total);
			priceList(o, fields, rows);
		}));
	}

	private byte[] boardList(Req q, ByteBuffer b) {
		int category = b.getShort();
		int start = b.getShort();
		int len = b.getShort();
		int sortField = b.getShort();
		int mode = b.get();
		final short[] fields = shorts(b, b.getShort());
		List<Snap> all = new ArrayList<Snap>();
		for (Market.Board bd : m.boards)
			if (bd.category == category)
				all.add(Snap.board(m, bd));
		sort(all, sortField, mode);
		final int total = all.size();
		final List<Snap> rows = page(all, start, len);
		return frame(1, 42, q.order, build(o -> {
			o.writeShort(total);
			priceList(o, fields, rows);
		}));
	}

	/** Minute points of the day (48), or the Level-2 net inflow per minute (93). */
	private byte[] minutes(Req q, ByteBuffer b) {
		final Market.Sec s = sec(b);
		int last = b.getShort();
		final byte[] fields = bytes(b, b.get() & 0xff);
		final Market.Day d = m.today(s);
		final int now = m.nowIndex(s.market);
		final boolean full = q.minPack != 2;
		final int from = full ? 0 : Math.max(0, Math.min(last, now));
		final Snap x = Snap.of(m, s);
		if (q.type == 93) {
			return frame(full ? 1 : 2, 93, q.order, build(o -> {
				if (full) {
					x.codeInfo(o);
					o.writeLong(s.floatShares);
				}
				o.writeByte(fields.length);
				o.write(fields);
				o.writeShort(from);
				o.writeShort(now - from + 1);
				for (int i = from; i <= now; i++)
					for (byte f : fields)
						int3(o, netInflow(s, d, i, f));
			}));
		}
		return frame(full ? 1 : 2, 48, q.order, build(o -> {
			if (full) {
				x.codeInfo(o);
				o.writeInt(d.pre);
			}
			o.writeLong(x.amount);
			o.writeLong(x.vol);
			o.writeShort(from);
			o.writeShort(now - from + 1);
			o.writeByte(fields.length);
			o.write(fields);
			o.write(points(d, from, now, fields));
		}));
	}

	/** Minute points from..to: the first absolute, the others as differences (the amount absolute). */
	static byte[] points(Market.Day d, int from, int to, byte[] fields) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		long cumBuy = 0, cumSell = 0;
		long[] prev = new long[9];
		for (int i = 0; i < from; i++) {
			cumBuy += d.outside[i];
			cumSell += d.vol[i] - d.outside[i];
		}
		for (int i = from; i <= to; i++) {
			cumBuy += d.outside[i];
			cumSell += d.vol[i] - d.outside[i];
			long[] v = new long[9];
			v[1] = d.price[i];
			v[2] = d.amount[i];
			v[3] = d.vol[i];
			v[4] = d.avg[i];
			v[5] = cumSell;
			v[6] = cumBuy;
			v[7] = i;
			v[8] = 0;
			for (byte f : fields) {
				if (f < 1 || f > 8)
					continue;
				varint(o, i == from || f == 2 ? v[f] : v[f] - prev[f]);
			}
			prev = v;
		}
		return o.toByteArray();
	}

	/** Net inflow in units of 10,000 during minute i, by order size (fields 112-115, 117). */
	static long netInflow(Market.Sec s, Market.Day d, int i, int field) {
		double buy = d.vol[i] == 0 ? 0.5 : (double) d.outside[i] / d.vol[i];
		double share;
		switch (field) {
		case 112: share = 0.35; break;
		case 113: share = 0.3; break;
		case 114: share = 0.2; break;
		case 115: share = 0.15; break;
		default: share = 0.35;
		}
		Random r = new Random(s.seed + i * 31L + field);
		double amount = field == 117 ? d.vol[i] : d.amount[i] / 10000.0;
		return Math.round(amount * share * (2 * buy - 1 + 0.2 * (r.nextDouble() - 0.5)));
	}

	private byte[] historyMinutes(Req q, ByteBuffer b) {
		Market.Sec s = sec(b);
		int start = b.getInt();
		b.getInt();
		final byte[] fields = bytes(b, b.get() & 0xff);
		LocalDate date = Instant.ofEpochSecond(start).atZone(Market.ZONE).toLocalDate();
		final Market.Day d = m.day(s, date.isAfter(m.tradingDate()) ? m.tradingDate() : date);
		final int now = date.equals(m.tradingDate()) || date.isAfter(m.tradingDate()) ? m.nowIndex(s.market) : d.n - 1;
		final Snap x = Snap.of(m, s);
		return frame(1, 50, q.order, build(o -> {
			x.codeInfo(o);
			o.writeInt(d.pre);
			long amt = 0, vol = 0;
			for (int i = 0; i <= now; i++) {
				amt += d.amount[i];
				vol += d.vol[i];
			}
			o.writeLong(amt);
			o.writeLong(vol);
			o.writeShort(now + 1);
			o.writeByte(fields.length);
			o.write(fields);
			o.write(points(d, 0, now, fields));
		}));
	}

	/** Bars of a K-line period: 33 day, 34-38 1/5/15/30/60 minutes, 39 week, 40 month. */
	Market.Bars bars(Market.Sec s, int type) {
		Snap x = Snap.of(m, s);
		Market.Bars daily = m.daily(s);
		LocalDate today = m.tradingDate();
		if (type == 33 || type == 39 || type == 40) {
			Market.Bars b = new Market.Bars(daily.size + 1);
			for (int i = 0; i < daily.size; i++)
				b.add(daily.time[i], daily.open[i], daily.high[i], daily.low[i], daily.close[i],
						daily.amount[i], daily.vol[i]);
			b.add(Market.timeCode(today, 1500), x.open, x.high, x.low, x.cur, x.amount, x.vol);
			if (type == 33)
				return b;
			Market.Bars g = new Market.Bars(b.size);
			int key = -1;
			for (int i = 0; i < b.size; i++) {
				LocalDate d = Instant.ofEpochSecond(b.time[i]).atZone(Market.ZONE).toLocalDate();
				int k = type == 39 ? (int) (d.toEpochDay() + 3) / 7 : d.getYear() * 12 + d.getMonthValue();
				if (k != key) {
					g.add(b.time[i], b.open[i], b.high[i], b.low[i], b.close[i], b.amount[i], b.vol[i]);
					key = k;
				} else {
					int j = g.size - 1;
					g.time[j] = b.time[i];
					g.high[j] = Math.max(g.high[j], b.high[i]);
					g.low[j] = Math.min(g.low[j], b.low[i]);
					g.close[j] = b.close[i];
					g.amount[j] += b.amount[i];
					g.vol[j] += b.vol[i];
				}
			}
			return g;
		}
		int per = type == 34 ? 1 : type == 35 ? 5 : type == 36 ? 15 : type == 37 ? 30 : 60;
		int days = Math.min(20, Math.max(2, per * 2));
		List<LocalDate> dates = new ArrayList<LocalDate>();
		LocalDate d = today;
		for (int i = 0; i < days; i++) {
			dates.add(0, d);
			d = Market.previousTradingDay(d);
		}
		Market.Hours h = m.hoursOf(s.market);
		Market.Bars g = new Market.Bars(days * h.grid.length);
		for (LocalDate day : dates) {
			Market.Day md = m.day(s, day);
			int last = day.equals(today) ? m.nowIndex(s.market) : md.n - 1;
			int open = -1;
			for (int i = 0; i <= last; i++) {
				int t = md.time[i];
				// a session's first minute joins the bar after it
				boolean sessionOpen = t == h.firstOpen || t == h.secondOpen;
				if (open < 0)
					open = i;
				int minutes = t == h.firstOpen || t == h.secondOpen ? 0
						: (t >= h.secondOpen ? Util2.minutes(h.secondOpen, t) : Util2.minutes(h.firstOpen, t));
				boolean close = !sessionOpen && (minutes % per == 0 || t == h.firstClose || t == h.secondClose);
				if (close || i == last) {
					int hi = md.price[open], lo = md.price[open];
					long amt = 0, vol = 0;
					for (int k = open; k <= i; k++) {
						hi = Math.max(hi, md.price[k]);
						lo = Math.min(lo, md.price[k]);
						amt += md.amount[k];
						vol += md.vol[k];
					}
					g.add(Market.timeCode(day, t), md.price[open], hi, lo, md.price[i], amt, vol);
					open = -1;
				}
			}
		}
		return g;
	}

	static class Util2 {
		static int minutes(int from, int to) {
			return (to / 100 - from / 100) * 60 + to % 100 - from % 100;
		}
	}

	static long barValue(Market.Sec s, Market.Bars b, int i, int f) {
		switch (f) {
		case 1: return b.time[i];
		case 2: return b.open[i];
		case 3: return b.high[i];
		case 4: return b.low[i];
		case 5: return b.close[i];
		case 6: return b.amount[i];
		case 7: return b.vol[i];
		case 8: return s.floatShares == 0 ? 0 : Math.round(b.vol[i] * 100 * 10000.0 / s.floatShares);
		case 10: return b.close[i];
		default: return 0;
		}
	}

	/** Level-2 big-order figures of bar i (in 10,000 shares or yuan), fields 100-111 and 103/109. */
	static long l2Value(Market.Sec s, Market.Bars b, int i, int f) {
		Random r = new Random(s.seed + b.time[i] + f);
		double vol = b.vol[i] / 100.0, amt = b.amount[i] / 10000.0;
		double buy = 0.45 + 0.1 * new Random(s.seed + b.time[i]).nextDouble();
		double main = 0.3 + 0.05 * r.nextDouble();
		switch (f) {
		case 100: return Math.round(vol * buy * (1 - main));
		case 102: return Math.round(vol * buy * (1 - main) * 3);
		case 103: return Math.round(vol * buy * main);
		case 104: return Math.round(amt * buy * main);
		case 105: return Math.round(vol * buy * main / 20);
		case 106: return Math.round(vol * (1 - buy) * (1 - main));
		case 108: return Math.round(vol * (1 - buy) * (1 - main) * 3);
		case 109: return Math.round(vol * (1 - buy) * main);
		case 110: return Math.round(amt * (1 - buy) * main);
		case 111: return Math.round(vol * (1 - buy) * main / 20);
		case 127: return Math.round(vol * 2 + 1);
		default: return 0;
		}
	}

	/** K-lines (49) and the Level-2 big-order candles (91, 92) of the same bars. */
	private byte[] kline(Req q, ByteBuffer b) {
		final Market.Sec s = sec(b);
		final byte type = b.get();
		final int startTime = b.getInt();
		int pageIndex = b.getShort();
		int pageSize = Math.max(1, (int) b.getShort());
		final byte[] fields = bytes(b, b.get() & 0xff);
		int nAdd = b.get();
		final int[][] add = new int[Math.max(0, nAdd)][2];
		for (int i = 0; i < add.length; i++) {
			add[i][0] = b.get() & 0xff;
			add[i][1] = b.get() & 0xff;
		}
		final Market.Bars bars = bars(s, type);
		final boolean full = q.minPack != 2;
		int to = Math.max(0, bars.size - pageIndex * pageSize);
		int from = Math.max(0, to - pageSize);
		if (!full) {
			// the update: the bars from the last one the app holds on
			from = bars.size;
			while (from > 0 && bars.time[from - 1] >= startTime)
				from--;
			to = bars.size;
		}
		final int f0 = from, t0 = to;
		final Snap x = Snap.of(m, s);
		final boolean overlap = !full && f0 < t0 && bars.time[f0] == startTime;
		return frame(full ? 1 : 2, q.type, q.order, build(o -> {
			if (full) {
				x.codeInfo(o);
				if (q.type != 49) {
					o.writeByte(1);
					o.writeLong(s.floatShares);
					o.writeInt(Market.ymd(m.tradingDate()));
				}
			}
			o.writeByte(type);
			o.writeByte(fields.length);
			o.write(fields);
			o.writeShort(t0 - f0);
			if (!full)
				o.writeByte(overlap ? 1 : 0);
			ByteArrayOutputStream pts = new ByteArrayOutputStream();
			DataOutputStream po = new DataOutputStream(pts);
			for (int i = f0; i < t0; i++)
				for (byte f : fields) {
					if (q.type == 49) {
						varint(pts, i == f0 ? barValue(s, bars, i, f) : barValue(s, bars, i, f) - barValue(s, bars, i - 1, f));
					} else if (q.type == 92 && f == 127) {
						varint(pts, i == f0 ? l2Value(s, bars, i, f) : l2Value(s, bars, i, f) - l2Value(s, bars, i - 1, f));
					} else {
						int3(po, l2Value(s, bars, i, f));
					}
				}
			po.flush();
			o.write(pts.toByteArray());
			if (!full)
				return;
			// the older points the indicators start from
			List<int[]> extra = new ArrayList<int[]>();
			if (q.type == 49) {
				for (int[] a : add)
					if (a[0] >= 1 && a[0] <= 10)
						extra.add(new int[] { a[0], Math.min(a[1], f0) });
			} else {
				int c = 0;
				for (int[] a : add)
					c = Math.max(c, Math.min(a[1], f0));
				int[] l2 = q.type == 91 ? new int[] { 100, 102, 103, 104, 105, 106, 108, 109, 110, 111 }
						: new int[] { 103, 109 };
				for (int f : l2)
					extra.add(new int[] { f, c });
			}
			o.writeByte(extra.size());
			for (int[] a : extra) {
				o.writeByte(a[0]);
				o.writeByte(a[1]);
				ByteArrayOutputStream e = new ByteArrayOutputStream();
				DataOutputStream eo = new DataOutputStream(e);
				for (int i = f0 - a[1]; i < f0; i++) {
					if (q.type == 49)
						varint(e, i == f0 - a[1] ? barValue(s, bars, i, a[0])
								: barValue(s, bars, i, a[0]) - barValue(s, bars, i - 1, a[0]));
					else
						int3(eo, l2Value(s, bars, i, a[0]));
				}
				eo.flush();
				o.write(e.toByteArray());
			}
		}));
	}

	/** Ticks (38; 80 with the trade index): the len ticks from lastIndex, or the last len. */
	private byte[] detail(Req q, ByteBuffer b) {
		Market.Sec s = sec(b);
		int last = b.getInt();
		int len = Math.max(0, (int) b.getShort());
		final Market.Day d = m.today(s);
		final int total = Market.tickCount(d, m.nowIndex(s.market));
		final int from = last < 0 ? Math.max(0, total - len) : Math.min(last, total);
		final int to = Math.min(total, from + len);
		final Snap x = Snap.of(m, s);
		return frame(1, q.type, q.order, build(o -> {
			x.codeInfo(o);
			o.writeInt(d.pre);
			o.writeInt(total);
			o.writeShort(to - from);
			for (int i = from; i < to; i++) {
				o.writeInt(d.tickPrice[i]);
				o.writeLong(d.tickVol[i]);
				o.writeInt(d.tickTime[i]);
				o.writeInt(d.tickNum[i]);
				o.writeByte(d.tickWind[i]);
				if (q.type == 80)
					o.writeInt(i);
			}
		}));
	}

	/** Level-2 last trades (81): the size ticks up to the latest. */
	private byte[] lastTrades(Req q, ByteBuffer b) {
		Market.Sec s = sec(b);
		b.getInt();
		int size = Math.max(0, (int) b.getShort());
		final Market.Day d = m.today(s);
		final int total = Market.tickCount(d, m.nowIndex(s.market));
		final int from = Math.max(0, total - size);
		final Snap x = Snap.of(m, s);
		return frame(1, 81, q.order, build(o -> {
			x.codeInfo(o);
			o.writeInt(d.pre);
			o.writeInt(total - 1);
			o.writeShort(total - from);
			for (int i = from; i < total; i++) {
				o.writeInt(d.tickPrice[i]);
				o.writeInt((int) d.tickVol[i]);
				o.writeInt(d.tickTime[i]);
				o.writeByte(d.tickWind[i]);
			}
		}));
	}

	/** Level-2 order queue (83): the orders waiting at the best bid and ask. */
	private byte[] orderQueue(Req q, ByteBuffer b) {
		Market.Sec s = sec(b);
		final Snap x = Snap.of(m, s);
		final Random r = new Random(s.seed + m.nowIndex(s.market));
		return frame(1, 83, q.order, build(o -> {
			x.codeInfo(o);
			o.writeInt(x.pre);
			for (int side = 0; side < 2; side++) {
				long total = side == 0 ? x.bidV[0] : x.askV[0];
				o.writeInt(side == 0 ? x.bidP[0] : x.askP[0]);
				o.writeLong(total);
				List<Integer> orders = new ArrayList<Integer>();
				long left = total;
				while (left > 0 && orders.size() < 50) {
					int v = (int) Math.min(left, 1 + r.nextInt((int) Math.max(1, total / 4)));
					orders.add(v);
					left -= v;
				}
				o.writeByte(orders.size());
				for (int v : orders)
					o.writeInt(v);
			}
		}));
	}

	/** Level-2 cancelled orders (84): the largest cancelled bids (type 1) or asks (other). */
	private byte[] cancelOrders(Req q, ByteBuffer b) {
		final byte kind = b.get();
		Market.Sec s = sec(b);
		int last = b.getInt();
		int len = Math.max(0, (int) b.getShort());
		final Snap x = Snap.of(m, s);
		Market.Day d = m.today(s);
		int now = m.nowIndex(s.market);
		Random r = new Random(s.seed * 7 + kind);
		final List<long[]> all = new ArrayList<long[]>();
		for (int i = 0; i <= now; i += 3) {
			int pri = d.price[i] + (kind == 1 ? -1 - r.nextInt(3) : 1 + r.nextInt(3));
			all.add(new long[] { pri, d.vol[i] / 2 + r.nextInt(100), d.time[i] * 100 + r.nextInt(60) });
		}
		all.sort((a, c) -> Long.compare(c[1], a[1]));
		final int from = last < 0 ? 0 : Math.min(last + 1, all.size());
		final int to = Math.min(all.size(), from + len);
		return frame(1, 84, q.order, build(o -> {
			o.writeByte(kind);
			x.codeInfo(o);
			o.writeInt(x.pre);
			o.writeInt(all.size());
			o.writeShort(to - from);
			for (int i = from; i < to; i++) {
				o.writeInt((int) all.get(i)[0]);
				o.writeLong(all.get(i)[1]);
				o.writeInt((int) all.get(i)[2]);
			}
		}));
	}

	/** Level-2 trade statistics (90): the day's amount by order size and side. */
	private byte[] transStat(Req q, ByteBuffer b) {
		Market.Sec s = sec(b);
		final Snap x = Snap.of(m, s);
		final double buy = x.vol == 0 ? 0.5 : (double) x.outside / x.vol;
		final double[] share = { 0.35, 0.3, 0.2, 0.15 };
		return frame(1, 90, q.order, build(o -> {
			x.codeInfo(o);
			for (int side = 0; side < 2; side++)
				for (double sh : share)
					o.writeLong(Math.round(x.amount * sh * (side == 0 ? buy : 1 - buy)));
		}));
	}

	/** Related information (44, also the fund info panel): items of the day in XML. */
	private byte[] relInfo(Req q, ByteBuffer b) {
		final String c = code(b);
		final byte market = b.get();
		final byte function = b.get();
		b.getLong();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><infos>");
		Market.Sec s = m.find(c, market);
		Market.Fund f = m.findFund(c, s != null ? market : -1);
		String day = Integer.toString(Market.ymd(m.tradingDate()));
		if (s != null) {
			Market.Day d = m.today(s);
			int now = m.nowIndex(s.market);
			int hi = 0, big = 0;
			for (int i = 0; i <= now; i++) {
				if (d.price[i] > d.price[hi])
					hi = i;
				if (d.vol[i] > d.vol[big])
					big = i;
			}
			double sc = Math.pow(10, s.decimals);
			item(x, s.name + "开盘" + String.format("%.2f", d.price[0] / sc), c, market, day, d.time[0]);
			item(x, s.name + "盘中高点" + String.format("%.2f", d.price[hi] / sc), c, market, day, d.time[hi]);
			item(x, s.name + "成交放量" + d.vol[big] + "手", c, market, day, d.time[big]);
		}
		if (f != null) {
			String company = "";
			for (Market.Company co : m.companies)
				if (co.id == f.companyId)
					company = co.name;
			List<int[]> nav = m.navHistory(f, 2);
			item(x, "基金类型：" + f.fundType, c, market, day, 1500);
			item(x, "基金公司：" + company, c, market, day, 1500);
			item(x, "最新净值：" + String.format("%.4f", nav.get(1)[1] / 10000.0), c, market, day, 1500);
		}
		x.append("<more><title>更多资讯</title><url>").append(configBase).append("/info?code=").append(c)
				.append("</url></more></infos>");
		final byte[] xml = x.toString().getBytes(StandardCharsets.UTF_8);
		final long time = System.currentTimeMillis() / 1000;
		return frame(1, 44, q.order, build(o -> {
			Snap.fixed(o, c, 6);
			o.writeByte(market);
			o.writeByte(function);
			o.writeLong(time);
			o.writeShort(xml.length);
			o.write(xml);
		}));
	}

	private void item(StringBuilder x, String title, String code, int market, String day, int hhmm) {
		String t = day + String.format("%04d00", hhmm);
		x.append("<stockinfo><title>").append(title).append("</title><url>").append(configBase)
				.append("/news?code=").append(code).append("&amp;market=").append(market).append("&amp;t=").append(t)
				.append("</url><date>").append(t).append("</date><datetime>").append(t).append("</datetime></stockinfo>");
	}

	/** Stock-screen directory (113): the entries under a directory of the data file's models. */
	private byte[] screenDir(Req q, ByteBuffer b) {
		final short dir = b.getShort();
		final List<Market.Model> l = new ArrayList<Market.Model>();
		for (Market.Model md : m.models)
			if (md.parent == dir)
				l.add(md);
		return frame(1, 113, q.order, build(o -> {
			o.writeShort(dir);
			o.writeShort(l.size());
			for (Market.Model md : l) {
				o.writeShort(md.id);
				Snap.fixed(o, md.name, 30);
				o.writeByte(md.leaf ? 1 : 0);
			}
		}));
	}

	/** Stock-screen model list (58): every screen (leaf) of the data file. */
	private byte[] modelDir(Req q) {
		final List<Market.Model> l = new ArrayList<Market.Model>();
		for (Market.Model md : m.models)
			if (md.leaf)
				l.add(md);
		return frame(1, 58, q.order, build(o -> {
			o.writeShort(l.size());
			for (Market.Model md : l) {
				o.writeShort(md.id);
				Snap.fixed(o, md.name, 30);
			}
		}));
	}

	/** Stock-screen results (112): the block's stocks that pass the model, best first. */
	private byte[] screen(Req q, ByteBuffer b) {
		long block = b.getLong();
		short id = b.getShort();
		Market.Model md = null;
		for (Market.Model x : m.models)
			if (x.leaf && x.id == id)
				md = x;
		if (md == null)
			return error(q, "无此选股策略");
		final short[] fields = md.fields;
		List<Snap> rows = new ArrayList<Snap>();
		for (Snap x : snaps(m.members(block)))
			if (md.least == null || (md.ascending ? x.value(md.sortField) >= md.least
					: x.value(md.sortField) >= md.least))
				rows.add(x);
		sort(rows, md.sortField, md.ascending ? 1 : 0);
		final List<Snap> top = page(rows, 0, 30);
		return frame(1, 112, q.order, build(o -> priceList(o, fields, top)));
	}

	/** Fund NAV history (0x39): a page of (yyyyMMdd, NAV x10000), oldest first; page 0 the latest. */
	private byte[] fundNav(Req q, ByteBuffer b) {
		final String c = new String(bytes(b, b.remaining() - 5), StandardCharsets.US_ASCII).trim();
		byte market = b.get();
		int page = b.getShort();
		int size = Math.max(1, (int) b.getShort());
		Market.Fund f = m.findFund(c, market);
		if (f == null)
			f = m.findFund(c, -1);
		if (f == null)
			return error(q, "无此基金：" + c);
		List<int[]> nav = m.navHistory(f, (page + 1) * size);
		final List<int[]> rows = nav.subList(0, Math.min(size, nav.size()));
		final Snap x = new Snap();
		x.code = f.code;
		x.name = f.name;
		x.decimals = 4;
		x.market = f.market;
		x.type = 3;
		return fundFrame(0x39, build(o -> {
			x.codeInfo(o);
			o.writeShort(rows.size());
			for (int[] r : rows) {
				o.writeInt(r[0]);
				o.writeInt(r[1]);
			}
		}));
	}

	// ---------------------------------------------------------------- socket

	private void acceptLoop() {
		while (running) {
			try {
				Socket c = socket.accept();
				Thread t = new Thread(() -> session(c), "quote-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	/** The client's answer to the seed: 16 shorts seed[i] x ("CLIENT_ID" + seed[16..22])[i]. */
	static byte[] expectedKey(byte[] seed) {
		byte[] v2 = new byte[16];
		byte[] id = "CLIENT_ID".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(id, 0, v2, 0, id.length);
		System.arraycopy(seed, 16, v2, id.length, 16 - id.length);
		ByteBuffer b = ByteBuffer.allocate(32);
		for (int i = 0; i < 16; i++)
			b.putShort((short) ((seed[i] & 0xff) * (v2[i] & 0xff)));
		return b.array();
	}

	private void session(Socket c) {
		final Map<Short, Req> subs = new LinkedHashMap<Short, Req>();
		try {
			c.setTcpNoDelay(true);
			final DataInputStream in = new DataInputStream(c.getInputStream());
			final OutputStream out = c.getOutputStream();
			byte[] seed = new byte[24];
			new Random().nextBytes(seed);
			ByteBuffer hello = ByteBuffer.allocate(30);
			hello.putInt(25).put((byte) 1).put((byte) 0).put(seed);
			send(out, hello.array());
			byte[] reply = new byte[62];
			in.readFully(reply);
			byte[] key = new byte[32];
			System.arraycopy(reply, 6, key, 0, 32);
			ByteBuffer rb = ByteBuffer.wrap(reply, 38, 24);
			rb.getLong(); // user id
			String sid = String.format("%016x%016x", rb.getLong(), rb.getLong());
			int result = -1;
			if (!java.util.Arrays.equals(key, expectedKey(seed)))
				result = -15;
			else if (!ConfigServer.knownSession(sid))
				result = -14;
			send(out, ByteBuffer.allocate(10).putInt(5).put((byte) 1).put((byte) 0).putInt(result).array());
			if (result != -1) {
				c.close();
				return;
			}
			final long pushMillis = Long.getLong("standin.pushSeconds", 5) * 1000;
			Thread pusher = new Thread(() -> {
				try {
					while (!c.isClosed()) {
						Thread.sleep(pushMillis);
						List<Req> l;
						synchronized (subs) {
							l = new ArrayList<Req>(subs.values());
						}
						if (l.isEmpty())
							send(out, new byte[5]);
						for (Req q : l)
							send(out, answer(q));
					}
				} catch (Exception e) {
				}
			}, "quote-push");
			pusher.setDaemon(true);
			pusher.start();
			while (true) {
				int len = in.readInt();
				int type = in.readUnsignedByte();
				if (type == 0)
					continue; // an acknowledgement or heartbeat
				byte[] frame = new byte[len + 5];
				ByteBuffer.wrap(frame).putInt(len).put((byte) type);
				in.readFully(frame, 5, len);
				for (Req q : parse(frame, false)) {
					if (q.type == 17) {
						int n = q.body.getShort();
						synchronized (subs) {
							for (int i = 0; i < n; i++)
								subs.remove(q.body.getShort());
						}
						continue;
					}
					byte[] a = answer(q);
					if (q.push != 0) {
						synchronized (subs) {
							subs.put(q.order, q);
						}
					}
					send(out, a);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static void send(OutputStream out, byte[] b) throws IOException {
		if (b.length == 0)
			return;
		synchronized (out) {
			out.write(b);
			out.flush();
		}
	}
}
