/*
 * Stand-in for the broker's trading server that tradeData.TradeOper talks to. It speaks the same
 * protocol over HTTP on loopback: a POST of "||" + Blowfish/ECB (key "012345678901234567890123",
 * zero-filled to 8 bytes) of the 80-byte head and the NUL / 0x01 separated body (requests 98 and
 * 99 unencrypted); the reply is "||" + the same framing, its body a 4-character result code, the
 * message and an optional titled table. GET /tradelist serves the broker list XML that
 * TradeBrokerAreaActivity reads. Every answer is computed from the in-memory TradeBook.
 *
 * Prices follow the quote stand-in's market (Market) for the securities it lists.
 *
 * Start: with the other stand-ins (StandIns), or alone:
 *        java -cp <classes> standin.TradeServer [port [data file]]   (default 8090, trade.txt)
 *        java -cp <classes> standin.TradeServer token <secret>   (prints the token's codes)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.TradeBook.Account;
import standin.TradeBook.Contract;
import standin.TradeBook.Deal;
import standin.TradeBook.Flow;
import standin.TradeBook.FundAccount;
import standin.TradeBook.FundHold;
import standin.TradeBook.FundOrder;
import standin.TradeBook.Order;
import standin.TradeBook.Position;
import standin.TradeBook.Stock;
import standin.TradeBook.Transfer;

public class TradeServer {

	public static final String DATA = "stubs/standin/trade.txt";
	static final byte[] KEY = "012345678901234567890123".getBytes();
	static final long FUND_CONFIRM_MS = 60000;

	final TradeBook book;
	private HttpServer http;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();

	static class Session {
		String id, captcha;
		Account acct;
		int pageSize = 15;
	}

	/** One parsed request: head fields, body fields and the page it asks for. */
	static class Req {
		String packType, nextPages, dept, serial, code, recCount, session;
		String[] f;
		int page;
		Session s;
		Account a;

		String f(int i) {
			return i < f.length ? f[i] : "";
		}
	}

	/** A reply: result code, message and a table whose row 0 holds the titles. */
	static class Reply {
		String code = "0000", msg = "";
		List<String[]> rows;
		boolean more;

		Reply(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		static Reply table(String... titles) {
			Reply t = new Reply("0000", "");
			t.rows = new ArrayList<String[]>();
			t.rows.add(titles);
			return t;
		}

		Reply row(Object... v) {
			String[] r = new String[v.length];
			for (int i = 0; i < v.length; i++)
				r[i] = v[i] == null ? "" : v[i] instanceof BigDecimal ? ((BigDecimal) v[i]).toPlainString()
						: String.valueOf(v[i]);
			rows.add(r);
			return this;
		}
	}

	static Reply ok(String msg) {
		return new Reply("0000", msg);
	}

	static Reply fail(String msg) {
		return new Reply("0001", msg);
	}

	/** The quote stand-in's market the prices come from (null: trade.txt's own figures). */
	final Market market;

	public TradeServer(TradeBook book, Market market) {
		this.book = book;
		this.market = market;
		if (market != null)
			book.funds(market);
		book.refresh(market);
		// a security with neither the market's price nor its own is left out, with its positions
		for (java.util.Iterator<Stock> i = book.stocks.values().iterator(); i.hasNext();) {
			Stock s = i.next();
			if (s.last == null) {
				System.out.println("trade stand-in: no price for " + s.code + ", left out");
				i.remove();
				for (Account a : book.accounts)
					a.positions.remove(s.code);
			}
		}
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with the data file of stubs/standin/. */
	public static TradeServer start(int port, Market market) throws IOException {
		return start(port, System.getProperty("standin.tradeData", DATA), market);
	}

	public static TradeServer start(int port, String dataFile, Market market) throws IOException {
		TradeServer t = new TradeServer(TradeBook.open(dataFile), market);
		t.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		t.http.createContext("/", t::handle);
		t.http.start();
		return t;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app's <Trade> and <XyTrade> settings take. */
	public String tradeUrl() {
		return "http://127.0.0.1:" + port() + "/trade";
	}

	/** The address of the broker list XML (<TradeList>). */
	public String tradeListUrl() {
		return "http://127.0.0.1:" + port() + "/tradelist";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[0].equals("token")) {
			long m = System.currentTimeMillis() / 60000;
			System.out.println("current " + token(args[1], m) + ", next " + token(args[1], m + 1));
			return;
		}
		TradeServer t = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				args.length > 1 ? args[1] : System.getProperty("standin.tradeData", DATA), Market.load());
		System.out.println("trade stand-in: " + t.tradeUrl() + "  broker list: " + t.tradeListUrl());
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		String type = "application/octet-stream";
		try {
			if (ex.getRequestURI().getPath().startsWith("/tradelist")) {
				reply = brokerXml().getBytes(StandardCharsets.UTF_8);
				type = "text/xml; charset=UTF-8";
			} else {
				byte[] req = readAll(ex.getRequestBody());
				synchronized (book) {
					reply = exchange(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, reply.length);
		OutputStream o = ex.getResponseBody();
		o.write(reply);
		o.close();
	}

	private String brokerXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<brokers>\n");
		for (String[] b : book.brokers)
			sb.append("<broker code=\"").append(b[0]).append("\" name=\"").append(b[1])
					.append("\" logintype=\"").append(b[2]).append("\" businesstag=\"").append(b[3])
					.append("\"><servers><server name=\"").append(b[1]).append("\" uri=\"")
					.append(tradeUrl()).append("\" nettype=\"0\"/></servers></broker>\n");
		return sb.append("</brokers>\n").toString();
	}

	/** One request frame in, one reply frame out. */
	byte[] exchange(byte[] req) throws Exception {
		book.refresh(market);
		byte[] data = Arrays.copyOfRange(req, 2, req.length);
		boolean plain = new String(data, 0, Math.min(7, data.length), StandardCharsets.ISO_8859_1)
				.equals("SLUTF8\0");
		if (!plain)
			data = cipher(Cipher.DECRYPT_MODE, data);
		Req r = new Req();
		String[] head = new String[12];
		int pos = 0;
		for (int i = 0; i < 12; i++) {
			int end = pos;
			while (data[end] != 0)
				end++;
			head[i] = new String(data, pos, end - pos, StandardCharsets.ISO_8859_1);
			pos = end + 1;
		}
		r.packType = head[3];
		r.dept = head[5];
		r.serial = head[6];
		r.code = head[7];
		r.recCount = head[8];
		r.session = head[10];
		int len = Integer.parseInt(head[11].trim());
		String body = new String(data, pos, Math.min(len, data.length - pos), StandardCharsets.UTF_8);
		int end = body.indexOf('\u0001');
		if (end >= 0)
			body = body.substring(0, end);
		if (body.endsWith("\0"))
			body = body.substring(0, body.length() - 1);
		r.f = body.split("\0", -1);
		r.s = session(r.session);
		if (r.recCount.startsWith("*")) {
			r.page = 1;
			r.s.pageSize = Math.max(1, Integer.parseInt(r.recCount.substring(1)));
		} else {
			r.page = Integer.parseInt(r.recCount);
		}
		Reply reply;
		try {
			reply = dispatch(r);
		} catch (NumberFormatException e) {
			reply = fail("数量或金额格式不正确");
		}
		String sess = r.s.id.substring(0, 11) + (r.session.length() == 16 && r.session.startsWith(
				r.s.id.substring(0, 11)) ? r.session.substring(11) : r.s.id.substring(11));
		byte[] out = frame(r, reply, sess);
		if (!plain)
			out = cipher(Cipher.ENCRYPT_MODE, out);
		byte[] all = new byte[out.length + 2];
		all[0] = '|';
		all[1] = '|';
		System.arraycopy(out, 0, all, 2, out.length);
		return all;
	}

	private byte[] frame(Req r, Reply reply, String sess) {
		byte[] body = body(reply);
		// PackLen has four digits: rows that do not fit wait for the next page
		while (body.length > 9999 && reply.rows != null && reply.rows.size() > 1) {
			reply.rows.remove(reply.rows.size() - 1);
			reply.more = true;
			body = body(reply);
		}
		String head = "SLUTF8\0" + "15\0" + "C\0" + r.packType + "\0" + (reply.more ? "1" : "0") + "\0"
				+ r.dept + "\0" + r.serial + "\0" + r.code + "\0" + r.recCount + "\0" + "0\0" + sess + "\0"
				+ String.format("%04d", body.length) + "\0";
		byte[] h = head.getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = Arrays.copyOf(h, h.length + body.length);
		System.arraycopy(body, 0, all, h.length, body.length);
		return all;
	}

	private static byte[] body(Reply reply) {
		StringBuilder b = new StringBuilder();
		b.append(reply.code).append('\0').append(reply.msg.replace('\u0001', ' ')).append('\u0001');
		if (reply.rows != null)
			for (String[] row : reply.rows) {
				for (String v : row)
					b.append(v.replace('\0', ' ').replace('\u0001', ' ')).append('\0');
				b.append('\u0001');
			}
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	static byte[] cipher(int mode, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(KEY, "Blowfish"));
		return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
	}

	private Session session(String id) {
		Session s = id.length() >= 11 ? sessions.get(id.substring(0, 11)) : null;
		if (s == null) {
			s = new Session();
			StringBuilder sb = new StringBuilder();
			String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
			for (int i = 0; i < 10; i++)
				sb.append(chars.charAt(random.nextInt(chars.length())));
			s.id = sb + "*00000";
			sessions.put(s.id.substring(0, 11), s);
		}
		return s;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			o.write(b, 0, n);
		return o.toByteArray();
	}

	/** Page r.page of the rows (row 0, the titles, always stays); sets the more flag. */
	static Reply page(Req r, Reply t) {
		if (r.page <= 0)
			return t;
		int size = r.s.pageSize, from = 1 + (r.page - 1) * size, to = Math.min(t.rows.size(), from + size);
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(t.rows.get(0));
		if (from < t.rows.size())
			rows.addAll(t.rows.subList(from, to));
		t.more = to < t.rows.size();
		t.rows = rows;
		return t;
	}

	static boolean inRange(String date, String from, String to) {
		return (from.length() < 8 || date.compareTo(from) >= 0) && (to.length() < 8 || date.compareTo(to) <= 0);
	}

	// ---------------------------------------------------------------- dispatch

	private Reply dispatch(Req r) throws Exception {
		switch (r.code) {
		case "98": {
			Reply t = Reply.table("区域名称", "区域代码");
			for (String[] a : book.areas)
				t.row(a[0], a[1]);
			return t;
		}
		case "99": {
			Reply t = Reply.table("营业部名称", "营业部代码");
			for (String[] b : book.branches)
				if (b[0].equals(r.f(0)))
					t.row(b[1], b[2]);
			return t;
		}
		case "39": {
			int n = Math.max(4, Math.min(8, parseInt(r.f(1), 4)));
			StringBuilder c = new StringBuilder();
			for (int i = 0; i < n; i++)
				c.append(random.nextInt(10));
			r.s.captcha = c.toString();
			return Reply.table("验证码").row(r.s.captcha);
		}
		case "07":
			return login(r, false);
		case "67":
			return login(r, true);
		case "76":
		case "77":
		case "78":
		case "79":
			return token(r);
		}
		if (r.s.acct == null)
			return fail("您尚未登录或会话已超时，请重新登录交易");
		r.a = r.s.acct;
		if (!r.a.owns(r.f(1)) && !(r.a.margin && r.f(1).equals(r.a.custNo)))
			return fail("账号与当前登录账号不符");
		settleFunds(r.a);
		switch (r.code) {
		case "31":
		case "32":
			return quote(r);
		case "01":
			return order(r, false);
		case "61":
			return order(r, true);
		case "02":
		case "62":
			return cancel(r, false);
		case "19":
			return cancel(r, true);
		case "21":
			return orders(r, "21");
		case "05":
			return orders(r, "05");
		case "65":
			return orders(r, r.f(6).equals("1") ? "21" : "65");
		case "06":
		case "66":
			return deals(r);
		case "03":
		case "71":
		case "72":
			return positions(r);
		case "20":
			return funds(r);
		case "11":
			return flows(r);
		case "09": {
			Reply t = Reply.table("配号日期", "证券代码", "证券名称", "起始配号", "配号数量");
			for (String[] x : r.a.allotments)
				if (inRange(x[0], r.f(3), r.f(4)))
					t.row(x[0], x[1], "新股配号", x[2], x[3]);
			return page(r, t);
		}
		case "23":
			return newShares(r);
		case "24": {
			Reply t = Reply.table("市场名称", "股东代码", "股东名称", "主账户标志");
			for (int i = 1; i < 5; i++)
				if (r.a.holders[i] != null)
					t.row(TradeBook.MARKETS[i], r.a.holders[i], r.a.name, "主");
			return page(r, t);
		}
		case "18": {
			Reply t = Reply.table("证券代码", "证券名称", "买卖标志", "价格", "数量", "对方席位代码", "约定序号", "市场名称");
			for (String[] x : book.intents) {
				Stock s = book.stocks.get(x[0]);
				t.row(x[0], s.name, x[1], x[2], x[3], x[4], x[5], TradeBook.MARKETS[s.mkt]);
			}
			return page(r, t);
		}
		case "08":
			if (!r.f(2).equals(r.a.pwd))
				return fail("原交易密码错误");
			if (r.f(3).length() < 6)
				return fail("新密码至少6位");
			r.a.pwd = r.f(3);
			return ok("交易密码修改成功，请在下次登录时使用新密码");
		case "15": {
			// like every other request, it carries the trade password (the screen checks the old one)
			String kind = r.f(4).equals("2") ? "通讯密码" : "资金密码";
			if (!r.f(2).equals(r.a.pwd))
				return fail("交易密码错误");
			if (r.f(3).length() < 6)
				return fail("新密码至少6位");
			if (kind.equals("资金密码")) {
				r.a.fundPwd = r.f(3);
				r.a.main().pwd = r.f(3);
			} else {
				r.a.commPwd = r.f(3);
			}
			return ok(kind + "修改成功");
		}
		case "34":
			return Reply.table("联系人", "家庭电话", "移动电话", "身份证号").row(r.a.name, r.a.homeTel, r.a.mobile,
					r.a.idNo.length() > 8 ? r.a.idNo.substring(0, 4) + "**********" + r.a.idNo.substring(
							r.a.idNo.length() - 4) : r.a.idNo);
		case "35":
			if (r.f(3).length() > 0)
				r.a.name = r.f(3);
			r.a.homeTel = r.f(4);
			r.a.mobile = r.f(5);
			return ok("联系资料修改成功");
		case "12":
			return banks(r);
		case "13":
			return bankTransfer(r);
		case "14":
			return bankBalance(r);
		case "33":
			return transfers(r);
		case "49":
			return fundAccounts(r);
		case "50":
			return moveBetween(r);
		case "51":
			return sweep(r);
		case "41": {
			Reply t = Reply.table("公司代码", "公司名称");
			for (Map.Entry<String, String> e : book.fundCompanies.entrySet())
				t.row(e.getKey(), e.getValue());
			return page(r, t);
		}
		case "42": {
			Reply t = Reply.table("基金代码", "公司代码", "基金名称", "基金净值", "风险等级");
			for (String[] x : book.funds.values())
				if (r.f(3).length() == 0 || r.f(3).equals(x[1]))
					t.row(x[0], x[1], x[2], x[3], x[4]);
			return page(r, t);
		}
		case "43":
			return fundOrder(r);
		case "44":
			return fundCancel(r);
		case "45":
			return fundHolds(r);
		case "46":
		case "47":
			return fundOrders(r);
		case "48": {
			FundHold h = r.a.fundHolds.get(r.f(4));
			if (h == null)
				return fail("您未持有该基金");
			h.dividend = parseInt(r.f(5), 0) == 1 ? 1 : 0;
			return ok("分红方式已设为" + (h.dividend == 1 ? "现金分红" : "红利转投"));
		}
		case "55": {
			Reply t = Reply.table("基金公司代码", "基金公司名称", "基金账号", "开户日期");
			for (Map.Entry<String, String[]> e : r.a.taAccounts.entrySet())
				t.row(e.getKey(), book.fundCompanies.get(e.getKey()), e.getValue()[0], e.getValue()[1]);
			return page(r, t);
		}
		case "s1": {
			String what = r.f.length > 4 ? r.f(4) : "MARGIN";
			r.a.acks.add(what);
			return ok("已记录您的确认（" + what + "）");
		}
		case "s2": {
			String board = r.f(4);
			String text = board.startsWith("TSZLB")
					? "退市整理期风险揭示书：退市整理期股票将被终止上市，价格波动大，可能造成重大损失。签署本揭示书即表示您已知晓上述风险。"
					: "创业板风险揭示书：创业板公司规模较小、经营风险较高，股价波动较大。签署本揭示书即表示您已知晓上述风险。";
			return Reply.table("协议名称", "协议内容").row(board, text);
		}
		case "63":
			return contracts(r);
		case "64":
			return capital(r);
		case "68": {
			String flag = r.f(3).equals("2") ? "R" : "F";
			Reply t = Reply.table("证券代码", "证券名称", "市场名称", "保证金比例", "状态");
			for (Stock s : book.stocks.values())
				if (s.flags.contains(flag) && (r.f(4).length() == 0 || r.f(4).equals(s.code)))
					t.row(s.code, s.name, TradeBook.MARKETS[s.mkt], flag.equals("F") ? "0.50" : "0.60", "正常");
			return page(r, t);
		}
		case "69": {
			Reply t = Reply.table("证券代码", "证券名称", "市场名称", "折算率");
			for (Stock s : book.stocks.values())
				if (s.flags.contains("C") && (r.f(3).length() == 0 || r.f(3).equals(s.code)))
					t.row(s.code, s.name, TradeBook.MARKETS[s.mkt], s.kind.equals("etf") ? "0.90" : "0.70");
			return page(r, t);
		}
		case "70":
			return repayInfo(r);
		case "84":
			return limits(r);
		case "85":
			return setLimits(r);
		}
		return fail("不支持的业务功能号 " + r.code);
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- login and token

	private Reply login(Req r, boolean margin) throws Exception {
		Account a = book.lookup(r.f(1), margin);
		int type = parseInt(r.f(0), -1);
		if (a == null)
			return fail("账号不存在");
		if (!margin && !(type == 5 ? r.f(1).equals(a.custNo)
				: type >= 0 && type < 5 && r.f(1).equals(a.holders[type])))
			return fail("账号类型与账号不符");
		if (!r.f(2).equals(a.pwd)) {
			a.logins.add(new String[] { TradeBook.today(), TradeBook.now(), "密码错误" });
			return fail("交易密码错误，请重新输入");
		}
		if (!margin && r.f(3).equals("2")) {
			if (r.s.captcha == null || !r.s.captcha.equals(r.f(4)))
				return fail("验证码错误，请重新获取");
		} else if (!margin && r.f(3).equals("3")) {
			if (a.tokenSecret == null)
				return fail("该账号未绑定动态令牌");
			if (a.tokenState != 1)
				return fail("动态令牌已停用");
			long m = System.currentTimeMillis() / 60000 + a.tokenDrift;
			if (!r.f(4).equals(token(a.tokenSecret, m)) && !r.f(4).equals(token(a.tokenSecret, m - 1)))
				return fail("动态令牌错误，如多次失败请同步令牌");
		}
		r.s.acct = a;
		r.s.captcha = null;
		a.logins.add(new String[] { TradeBook.today(), TradeBook.now(), r.f(3).equals("3") ? "令牌登录" : "密码登录" });
		List<String> t = new ArrayList<String>();
		List<String> v = new ArrayList<String>();
		t.add(margin ? "信用资金账号" : "资金账号");
		v.add(a.id);
		for (int i = 1; i < 5; i++)
			if (a.holders[i] != null) {
				t.add(TradeBook.MARKETS[i]);
				v.add(a.holders[i]);
			}
		if (margin) {
			Account n = book.find(a.normalId);
			for (int i = 1; i < 5; i++)
				if (n.holders[i] != null) {
					t.add("普通" + TradeBook.MARKETS[i]);
					v.add(n.holders[i]);
				}
		}
		t.addAll(Arrays.asList("股东名称", "客户号", "营业部内码", "弹出公告", "风险提示"));
		String notice = a.notice.length() > 0 && !a.acks.contains("KFSJJ") ? a.notice : "";
		v.addAll(Arrays.asList(a.name, a.custNo, r.dept, a.announce, notice));
		return Reply.table(t.toArray(new String[0])).row(v.toArray());
	}

	/** A 6-digit code of a dynamic token for one minute: HMAC-SHA1 truncated as in RFC 4226. */
	public static String token(String secret, long minute) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(minute).array());
		int o = h[h.length - 1] & 0xf;
		int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
		return String.format("%06d", bin % 1000000);
	}

	private Reply token(Req r) throws Exception {
		Account a = book.lookup(r.f(1), false);
		if (a == null || a.tokenSecret == null)
			return fail("该账号未绑定动态令牌");
		if (r.code.equals("78")) {
			if (!r.f(5).equals(a.tokenSerial))
				return fail("令牌序列号不符");
			long m = System.currentTimeMillis() / 60000;
			for (int d = 0; d <= 1440; d++)
				for (int sign = -1; sign <= 1; sign += 2)
					if (r.f(3).equals(token(a.tokenSecret, m + sign * d))
							&& r.f(4).equals(token(a.tokenSecret, m + sign * d + 1))) {
						a.tokenDrift = sign * d + 1;
						return ok("令牌同步成功");
					}
			return fail("令牌同步失败，请输入连续两个动态码");
		}
		if (!r.f(2).equals(a.pwd))
			return fail("交易密码错误");
		if (r.code.equals("77")) {
			a.tokenState = parseInt(r.f(4), a.tokenState);
			return ok("令牌状态已变更为" + (a.tokenState == 1 ? "启用" : "停用"));
		}
		if (r.code.equals("76"))
			return Reply.table("令牌序列号", "令牌状态", "时间偏移(分钟)").row(a.tokenSerial,
					a.tokenState == 1 ? "启用" : "停用", a.tokenDrift);
		Reply t = Reply.table("登录日期", "登录时间", "登录结果");
		for (String[] l : a.logins)
			if (inRange(l[0], r.f(4), r.f(5)))
				t.row(l[0], l[1], l[2]);
		return page(r, t);
	}

	// ---------------------------------------------------------------- quotes and orders

	private Account normalOf(Account a) {
		return a.margin ? book.find(a.normalId) : a;
	}

	private static BigDecimal lots(BigDecimal money, BigDecimal price, long lot) {
		if (price.signum() <= 0 || money.signum() <= 0)
			return BigDecimal.ZERO;
		long q = money.divide(price, 0, RoundingMode.DOWN).longValue() / lot * lot;
		while (q > 0) {
			BigDecimal amt = price.multiply(BigDecimal.valueOf(q));
			if (amt.add(TradeBook.fee(amt, false, null)).compareTo(money) <= 0)
				break;
			q -= lot;
		}
		return BigDecimal.valueOf(Math.max(0, q));
	}

	BigDecimal finUsed(Account a) {
		BigDecimal u = TradeBook.ZERO;
		for (Contract c : a.contracts)
			if (c.kind.equals("融资") && c.closed.length() == 0)
				u = u.add(c.principal);
		for (Order o : a.orders)
			u = u.add(o.frozenFin);
		return u;
	}

	BigDecimal shortUsed(Account a) {
		BigDecimal u = TradeBook.ZERO;
		for (Contract c : a.contracts)
			if (c.kind.equals("融券") && c.closed.length() == 0)
				u = u.add(book.stocks.get(c.code).last.multiply(BigDecimal.valueOf(c.unpaidQty)));
		for (Order o : a.orders)
			u = u.add(o.frozenShort);
		return u.setScale(2, RoundingMode.HALF_UP);
	}

	private String riskFor(Account a, Stock s) {
		if (s.risk.startsWith("[3]") || s.risk.startsWith("[4]")) {
			String board = (s.risk.startsWith("[4]") ? "JSGF" : "TSZLB") + "_"
					+ new String[] { "", "SHA", "SZA", "SHB", "SZB" }[s.mkt];
			return a.acks.contains(board) ? "" : s.risk;
		}
		return s.risk;
	}

	private Reply quote(Req r) {
		Stock s = book.stocks.get(r.f(3));
		if (s == null)
			return fail("证券代码不存在");
		Account a = r.a;
		String side = r.f(6);
		BigDecimal ask = s.level(1), bid = s.level(-1), avail = a.main().avail();
		List<String> t = new ArrayList<String>(Arrays.asList("股票代码", "股票名称", "市场代码", "市场类别", "卖3价",
				"卖3量", "卖2价", "卖2量", "卖1价", "卖1量", "买1价", "买1量", "买2价", "买2量", "买3价", "买3量", "最近价格",
				"当前价", "昨收盘", "涨幅", "涨停", "跌停"));
		List<Object> v = new ArrayList<Object>(Arrays.asList(s.code, s.name, s.mkt, TradeBook.MARKETS[s.mkt],
				s.level(3), s.volume(3), s.level(2), s.volume(2), ask, s.volume(1), bid, s.volume(-1),
				s.level(-2), s.volume(-2), s.level(-3), s.volume(-3), s.last, s.last, s.prev,
				s.last.subtract(s.prev).multiply(new BigDecimal("100")).divide(s.prev, 2, RoundingMode.HALF_UP) + "%",
				s.limit(true), s.limit(false)));
		long lot = s.kind.equals("stock") || s.kind.equals("etf") || s.kind.equals("lof") ? 100 : 10;
		switch (side) {
		case "F0":
			t.addAll(Arrays.asList("可用金额", "认购上限"));
			v.addAll(Arrays.asList(avail, lots(avail, s.last, 1)));
			break;
		case "F1":
			t.addAll(Arrays.asList("可用金额", "申购上限"));
			v.addAll(Arrays.asList(avail, avail));
			break;
		case "F7":
			t.addAll(Arrays.asList("可用金额", "申购上限"));
			v.addAll(Arrays.asList(avail, lots(avail, s.last, 100)));
			break;
		case "F2":
		case "F8":
			t.addAll(Arrays.asList("可用股数", "赎回上限"));
			v.addAll(Arrays.asList(a.held(s.code), a.held(s.code)));
			break;
		case "F5":
			t.add("可用股数");
			v.add(a.held(s.code));
			break;
		case "F6": {
			String pa = s.extra.get("A"), pb = s.extra.get("B");
			t.add("可用股数");
			v.add(pa == null ? 0 : 2 * Math.min(a.held(pa), a.held(pb)));
			break;
		}
		case "R3":
			t.add("可买数量");
			v.add(s.flags.contains("F") ? lots(a.finLimit.subtract(finUsed(a)), ask, lot) : 0);
			break;
		case "R6": {
			t.add("可用股数");
			BigDecimal room = a.shortLimit.subtract(shortUsed(a));
			v.add(s.flags.contains("R") && room.signum() > 0 ? room.divide(bid, 0, RoundingMode.DOWN).longValue() / lot * lot : 0);
			break;
		}
		case "R1":
			t.add("可用股数");
			v.add(normalOf(a).held(s.code));
			break;
		default:
			if (r.code.equals("31")) {
				t.add("可买数量");
				v.add(lots(avail, ask, lot));
			} else {
				t.add("可用股数");
				v.add(a.held(s.code));
			}
		}
		t.add("风险提示");
		v.add(riskFor(a, s));
		return Reply.table(t.toArray(new String[0])).row(v.toArray());
	}

	private static boolean buySide(String side) {
		return Arrays.asList("0", "F0", "F1", "F7", "S1", "S2", "S4", "10", "22").contains(side);
	}

	private Reply order(Req r, boolean margin) {
		Account a = r.a;
		String side = r.f(4);
		if (margin && (side.equals("12")))
			return cashRepay(r);
		Stock s = book.stocks.get(r.f(3));
		if (s == null)
			return fail("证券代码不存在");
		if (a.marketOf(r.f(1)) != s.mkt && !(margin && r.f(1).equals(a.id)))
			return fail("股东代码与证券所属市场不符");
		long qty = Long.parseLong(r.f(5).trim());
		if (qty <= 0)
			return fail("委托数量必须大于零");
		String risk = riskFor(a, s);
		if (risk.startsWith("[E]"))
			return fail(risk.substring(3));
		if (buySide(side) && (risk.startsWith("[3]") || risk.startsWith("[4]")))
			return fail("请先签署风险揭示书后再买入");
		if (margin && (side.equals("1") || side.equals("2")))
			return collateral(r, s, side, qty);
		boolean marketOrder = !r.f(7).equals("0") && r.f(7).length() > 0;
		BigDecimal price = marketOrder || r.f(6).trim().length() == 0 ? s.last : new BigDecimal(r.f(6).trim());
		if (margin && side.equals("23"))
			return stockRepay(r, s, qty);
		if (!margin && side.equals("2"))
			return exercise(r, s, qty);
		if (side.equals("F5") || side.equals("F6"))
			return splitMerge(r, s, side, qty);
		if (side.equals("F1")) {
			BigDecimal amount = new BigDecimal(r.f(5).trim()).setScale(2, RoundingMode.HALF_UP);
			qty = amount.divide(s.last, 0, RoundingMode.DOWN).longValue();
			price = s.last;
			if (qty <= 0)
				return fail("申购金额不足一份");
		}
		boolean buy = buySide(side), plainStock = side.equals("0") || side.equals("1") || margin;
		if (plainStock && s.kind.equals("stock") && buy && qty % 100 != 0)
			return fail("买入数量必须是100股的整数倍");
		if (plainStock && s.kind.equals("stock") && !marketOrder
				&& (price.compareTo(s.limit(true)) > 0 || price.compareTo(s.limit(false)) < 0))
			return fail("委托价格超出涨跌停限制（" + s.limit(false) + "-" + s.limit(true) + "）");
		// the price the order fills at: the book's best ask or bid, for a limit that reaches it
		BigDecimal fillAt = plainStock ? (buy ? s.level(1) : s.level(-1)) : side.startsWith("F") ? s.last : price;
		boolean fills = fillAt.signum() > 0 && (marketOrder || !plainStock
				|| (buy ? price.compareTo(fillAt) >= 0 : price.compareTo(fillAt) <= 0));
		BigDecimal amount = price.multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP);
		BigDecimal need = amount.add(TradeBook.fee(amount, false, s));
		String[] appoint = null;
		if (side.equals("S4") || side.equals("S5")) {
			for (String[] x : book.intents)
				if (x[5].equals(r.f(9)) && x[0].equals(s.code))
					appoint = x;
			if (r.f(9).length() > 0 && appoint == null)
				return fail("约定序号不存在");
		}
		switch (side) {
		case "10":
			if (!s.flags.contains("F"))
				return fail("该证券不是融资标的");
			if (need.compareTo(a.finLimit.subtract(finUsed(a))) > 0)
				return fail("可用融资额度不足");
			break;
		case "21":
			if (!s.flags.contains("R"))
				return fail("该证券不是融券标的");
			if (amount.compareTo(a.shortLimit.subtract(shortUsed(a))) > 0)
				return fail("可用融券额度不足");
			break;
		default:
			if (buy && need.compareTo(a.main().avail()) > 0)
				return fail("可用资金不足，需要" + need + "元，可用" + a.main().avail() + "元");
			if (!buy && qty > a.held(s.code))
				return fail("可用股份不足，可用" + a.held(s.code) + "股");
		}
		Order o = book.newOrder(a, s, side, price, qty, TradeBook.today(), TradeBook.now());
		o.contract = r.f(8);
		if (fills) {
			fill(a, o, s, fillAt);
			if (appoint != null)
				book.intents.remove(appoint);
			return ok("委托已成交，委托序号：" + o.id + "，成交价格：" + fillAt + "，成交数量：" + qty);
		}
		if (side.equals("10"))
			o.frozenFin = need;
		else if (side.equals("21"))
			o.frozenShort = amount;
		else if (buy) {
			o.frozenCash = need;
			a.main().frozen = a.main().frozen.add(need);
		} else {
			o.frozenQty = qty;
			a.position(s.code).frozen += qty;
		}
		return ok("委托已提交，委托序号：" + o.id + "，等待成交");
	}

	/** Settles an order in full at a price: cash, shares and, for margin kinds, contracts. */
	private void fill(Account a, Order o, Stock s, BigDecimal at) {
		FundAccount fa = a.main();
		fa.frozen = fa.frozen.subtract(o.frozenCash);
		if (o.frozenQty > 0)
			a.position(o.code).frozen -= o.frozenQty;
		o.frozenCash = o.frozenFin = o.frozenShort = TradeBook.ZERO;
		o.frozenQty = 0;
		BigDecimal amount = at.multiply(BigDecimal.valueOf(o.qty)).setScale(2, RoundingMode.HALF_UP);
		boolean buy = buySide(o.side);
		BigDecimal fee = s.kind.equals("repo") ? amount.multiply(new BigDecimal("0.00001")).setScale(2, RoundingMode.HALF_UP)
				: TradeBook.fee(amount, !buy, s);
		String name = sideName(o.side);
		if (buy) {
			Position p = a.position(o.code);
			BigDecimal cost = amount.add(fee);
			long add = o.qty;
			if (o.side.equals("10")) {
				Contract c = contract(a, "融资", s, o.qty, cost);
				c.principal = cost;
			} else {
				book.flow(a, fa, name, o.code, cost.negate());
			}
			if (o.side.equals("22"))
				add = returnShares(a, o.code, o.qty, o.contract);
			if (add > 0) {
				p.cost = p.cost.multiply(BigDecimal.valueOf(p.qty)).add(cost)
						.divide(BigDecimal.valueOf(p.qty + add), 3, RoundingMode.HALF_UP);
				p.qty += add;
			}
		} else {
			BigDecimal net = amount.subtract(fee);
			if (o.side.equals("21")) {
				contract(a, "融券", s, o.qty, amount);
			} else {
				a.position(o.code).qty -= o.qty;
				if (a.position(o.code).qty == 0)
					a.positions.remove(o.code);
			}
			if (o.side.equals("11"))
				net = repayCash(a, net, 0, o.contract);
			book.flow(a, fa, name, o.code, net);
		}
		o.status = "已成";
		o.dealPrice = at;
		o.dealQty = o.qty;
		book.addDeal(a, o, at, o.qty);
	}

	private Contract contract(Account a, String kind, Stock s, long qty, BigDecimal amount) {
		Contract c = new Contract();
		c.id = book.nextId++;
		c.kind = kind;
		c.date = c.accrued = TradeBook.today();
		c.code = s.code;
		c.qty = qty;
		c.unpaidQty = kind.equals("融券") ? qty : 0;
		c.amount = amount;
		c.principal = TradeBook.ZERO;
		a.contracts.add(c);
		return c;
	}

	/** Returns borrowed shares to the short contracts (one named, else oldest first); the rest stays. */
	private long returnShares(Account a, String code, long qty, String contractNo) {
		for (Contract c : a.contracts)
			if (qty > 0 && c.kind.equals("融券") && c.code.equals(code) && c.closed.length() == 0
					&& (contractNo.length() == 0 || contractNo.equals(String.valueOf(c.id)))) {
				long n = Math.min(qty, c.unpaidQty);
				c.unpaidQty -= n;
				qty -= n;
				if (c.unpaidQty == 0)
					c.closed = TradeBook.today();
			}
		return qty;
	}

	/**
	 * Repays financing contracts (one named, else oldest first) from an amount: mode 0 interest
	 * then principal, 1 principal only, 2 interest only. Returns what is left of the amount.
	 */
	private BigDecimal repayCash(Account a, BigDecimal amount, int mode, String contractNo) {
		for (Contract c : a.contracts) {
			if (amount.signum() <= 0)
				break;
			if (!c.kind.equals("融资") || c.closed.length() > 0
					|| (contractNo.length() > 0 && !contractNo.equals(String.valueOf(c.id))))
				continue;
			BigDecimal interest = book.interest(a, c);
			c.accrued = TradeBook.today();
			c.interestOwed = interest;
			if (mode != 1) {
				BigDecimal pay = amount.min(interest);
				c.interestOwed = interest.subtract(pay);
				amount = amount.subtract(pay);
			}
			if (mode != 2) {
				BigDecimal pay = amount.min(c.principal);
				c.principal = c.principal.subtract(pay);
				amount = amount.subtract(pay);
			}
			if (c.principal.signum() == 0 && c.interestOwed.signum() == 0)
				c.closed = TradeBook.today();
		}
		return amount;
	}

	private Reply cashRepay(Req r) {
		Account a = r.a;
		BigDecimal amount = TradeBook.money(r.f(6));
		if (amount.signum() <= 0)
			return fail("还款金额必须大于零");
		if (amount.compareTo(a.main().avail()) > 0)
			return fail("可用资金不足");
		BigDecimal left = repayCash(a, amount, parseInt(r.f(5), 0), r.f(8));
		BigDecimal paid = amount.subtract(left);
		if (paid.signum() == 0)
			return fail("没有需要归还的融资负债");
		book.flow(a, a.main(), "直接还款", "", paid.negate());
		return ok("还款成功，实际还款" + paid + "元，剩余融资负债" + debt(a) + "元");
	}

	BigDecimal debt(Account a) {
		BigDecimal d = TradeBook.ZERO;
		for (Contract c : a.contracts)
			if (c.kind.equals("融资") && c.closed.length() == 0)
				d = d.add(c.principal).add(book.interest(a, c));
		return d;
	}

	private Reply stockRepay(Req r, Stock s, long qty) {
		Account a = r.a;
		if (qty > a.held(s.code))
			return fail("可用股份不足");
		long left = returnShares(a, s.code, qty, r.f(8));
		if (left == qty)
			return fail("该证券没有未还的融券合约");
		Position p = a.position(s.code);
		p.qty -= qty - left;
		if (p.qty == 0)
			a.positions.remove(s.code);
		Order o = book.newOrder(a, s, "23", TradeBook.ZERO, qty - left, TradeBook.today(), TradeBook.now());
		o.status = "已成";
		o.dealQty = o.qty;
		return ok("现券还券成功，归还" + (qty - left) + "股");
	}

	private Reply collateral(Req r, Stock s, String side, long qty) {
		Account credit = r.a, normal = normalOf(credit);
		if (normal.marketOf(r.f(6)) != s.mkt)
			return fail("普通账户股东代码不符");
		if (!s.flags.contains("C"))
			return fail("该证券不是可充抵保证金证券");
		Account from = side.equals("1") ? normal : credit, to = side.equals("1") ? credit : normal;
		if (qty > from.held(s.code))
			return fail("可划转数量不足，可用" + from.held(s.code) + "股");
		Position pf = from.position(s.code), pt = to.position(s.code);
		pt.cost = pt.cost.multiply(BigDecimal.valueOf(pt.qty)).add(pf.cost.multiply(BigDecimal.valueOf(qty)))
				.divide(BigDecimal.valueOf(pt.qty + qty), 3, RoundingMode.HALF_UP);
		pt.qty += qty;
		pf.qty -= qty;
		if (pf.qty == 0)
			from.positions.remove(s.code);
		Order o = book.newOrder(credit, s, side.equals("1") ? "担保品转入" : "担保品转出", TradeBook.ZERO, qty,
				TradeBook.today(), TradeBook.now());
		o.status = "已成";
		o.dealQty = qty;
		return ok("担保品划转成功，划转" + qty + "股");
	}

	private Reply exercise(Req r, Stock w, long qty) {
		Account a = r.a;
		String under = w.extra.get("under");
		if (!w.kind.equals("warrant") || under == null)
			return fail("该证券不是权证");
		if (qty > a.held(w.code))
			return fail("可行权数量不足");
		BigDecimal cost = new BigDecimal(w.extra.get("strike")).multiply(BigDecimal.valueOf(qty)).setScale(2);
		if (cost.compareTo(a.main().avail()) > 0)
			return fail("行权资金不足，需要" + cost + "元");
		Order o = book.newOrder(a, w, "2", new BigDecimal(w.extra.get("strike")), qty, TradeBook.today(), TradeBook.now());
		o.status = "已成";
		o.dealQty = qty;
		o.dealPrice = o.price;
		a.position(w.code).qty -= qty;
		if (a.position(w.code).qty == 0)
			a.positions.remove(w.code);
		Position p = a.position(under);
		p.cost = p.cost.multiply(BigDecimal.valueOf(p.qty)).add(cost).divide(BigDecimal.valueOf(p.qty + qty), 3,
				RoundingMode.HALF_UP);
		p.qty += qty;
		book.flow(a, a.main(), "权证行权", w.code, cost.negate());
		book.addDeal(a, o, o.price, qty);
		return ok("行权成功，委托序号：" + o.id + "，获得" + book.stocks.get(under).name + qty + "股");
	}

	private Reply splitMerge(Req r, Stock s, String side, long qty) {
		Account a = r.a;
		String pa = s.extra.get("A"), pb = s.extra.get("B");
		if (pa == null)
			return fail("该基金不可分拆合并");
		if (qty % 2 != 0)
			return fail("份额必须为偶数");
		if (side.equals("F5") ? qty > a.held(s.code) : qty / 2 > Math.min(a.held(pa), a.held(pb)))
			return fail("可用份额不足");
		long sign = side.equals("F5") ? 1 : -1;
		a.position(s.code).qty -= sign * qty;
		a.position(pa).qty += sign * qty / 2;
		a.position(pb).qty += sign * qty / 2;
		for (String c : new String[] { s.code, pa, pb }) {
			Position p = a.positions.get(c);
			if (p.cost.signum() == 0)
				p.cost = book.stocks.get(c).last;
			if (p.qty == 0)
				a.positions.remove(c);
		}
		Order o = book.newOrder(a, s, side, s.last, qty, TradeBook.today(), TradeBook.now());
		o.status = "已成";
		o.dealQty = qty;
		return ok((side.equals("F5") ? "分拆" : "合并") + "成功，委托序号：" + o.id);
	}

	private Reply cancel(Req r, boolean all) {
		Account a = r.a;
		int n = 0;
		for (Order o : a.orders) {
			if (!o.status.equals("已报"))
				continue;
			if (all ? (parseInt(r.f(0), 0) > 0 && parseInt(r.f(0), 0) != o.mkt && !a.margin)
					: !r.f(3).equals(String.valueOf(o.id)))
				continue;
			FundAccount fa = a.main();
			fa.frozen = fa.frozen.subtract(o.frozenCash);
			if (o.frozenQty > 0)
				a.position(o.code).frozen -= o.frozenQty;
			o.frozenCash = o.frozenFin = o.frozenShort = TradeBook.ZERO;
			o.frozenQty = 0;
			o.status = "已撤";
			n++;
		}
		if (n == 0)
			return fail(all ? "没有可撤销的委托" : "该委托不存在或已不可撤销");
		return ok(all ? "已撤销" + n + "笔委托" : "撤单成功，委托序号：" + r.f(3));
	}

	static String sideName(String side) {
		switch (side) {
		case "0": return "买入";
		case "1": return "卖出";
		case "2": return "权证行权";
		case "F0": return "场内认购";
		case "F1": return "场内申购";
		case "F2": return "场内赎回";
		case "F5": return "基金分拆";
		case "F6": return "基金合并";
		case "F7": return "ETF申购";
		case "F8": return "ETF赎回";
		case "S0": return "转让基金赎回";
		case "S1": return "转让基金申购";
		case "S2": return "协议买入";
		case "S3": return "协议卖出";
		case "S4": return "成交确认买入";
		case "S5": return "成交确认卖出";
		case "10": return "融资买入";
		case "21": return "融券卖出";
		case "22": return "买券还券";
		case "11": return "卖券还款";
		case "23": return "现券还券";
		default: return side;
		}
	}

	private Reply orders(Req r, String kind) {
		boolean margin = r.a.margin;
		Reply t = Reply.table("委托日期", "委托时间", "证券代码", "证券名称", "买卖标志", "委托价格", "委托数量", "成交价格", "成交数量",
				"委托状态", margin ? "委托编号" : "委托序号", "股东代码", "市场名称");
		List<Order> list = new ArrayList<Order>(r.a.orders);
		java.util.Collections.reverse(list);
		for (Order o : list) {
			if (kind.equals("21") ? !o.status.equals("已报") : !inRange(o.date, r.f(4), r.f(5)))
				continue;
			Stock s = book.stocks.get(o.code);
			t.row(o.date, o.time, o.code, s.name, sideName(o.side), o.price, o.qty, o.dealPrice, o.dealQty,
					o.status, o.id, o.holder, TradeBook.MARKETS[o.mkt]);
		}
		return page(r, t);
	}

	private Reply deals(Req r) {
		boolean repo = r.code.equals("06") && r.f(7).equals("3");
		Reply t = Reply.table("成交日期", "成交时间", "证券代码", "证券名称", "买卖标志", "成交价格", "成交数量", "成交金额", "成交编号",
				r.a.margin ? "委托编号" : "委托序号", "股东代码", "市场名称");
		List<Deal> list = new ArrayList<Deal>(r.a.deals);
		java.util.Collections.reverse(list);
		for (Deal d : list)
			if (repo ? d.repoOpen : inRange(d.date, r.f(4), r.f(5)))
				t.row(d.date, d.time, d.code, book.stocks.get(d.code).name, sideName(d.side), d.price, d.qty,
						d.amount, d.id, d.order, d.holder, TradeBook.MARKETS[d.mkt]);
		return page(r, t);
	}

	BigDecimal marketValue(Account a) {
		BigDecimal v = TradeBook.ZERO;
		for (Position p : a.positions.values())
			v = v.add(book.stocks.get(p.code).last.multiply(BigDecimal.valueOf(p.qty)));
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	private Reply positions(Req r) {
		Account a = r.code.equals("71") && r.f(4).equals("PTGFCX") ? normalOf(r.a) : r.a;
		Reply t = Reply.table("证券代码", "证券名称", "股票余额", "可用股数", "成本价", "当前价", "最新市值", "浮动盈亏", "股东代码", "市场名称");
		for (Position p : a.positions.values()) {
			Stock s = book.stocks.get(p.code);
			BigDecimal mv = s.last.multiply(BigDecimal.valueOf(p.qty)).setScale(2, RoundingMode.HALF_UP);
			t.row(p.code, s.name, p.qty, p.qty - p.frozen, p.cost, s.last, mv,
					mv.subtract(p.cost.multiply(BigDecimal.valueOf(p.qty))).setScale(2, RoundingMode.HALF_UP),
					a.holders[s.mkt], TradeBook.MARKETS[s.mkt]);
		}
		return page(r, t);
	}

	private Reply funds(Req r) {
		Account a = r.a;
		FundAccount fa = a.main();
		BigDecimal mv = marketValue(a);
		return Reply.table("币种", "资金余额", "可用资金", "冻结资金", "可取资金", "股票市值", "总资产").row("人民币", fa.cash,
				fa.avail(), fa.frozen, fa.avail(), mv, fa.cash.add(mv));
	}

	private Reply flows(Req r) {
		Reply t = Reply.table("发生日期", "发生时间", "业务名称", "证券代码", "发生金额", "资金余额", "资金账号");
		List<Flow> list = new ArrayList<Flow>(r.a.flows);
		java.util.Collections.reverse(list);
		for (Flow f : list)
			if (inRange(f.date, r.f(3), r.f(4)) && (r.f(5).equals("2") || f.fundId.equals(r.a.main().id)))
				t.row(f.date, f.time, f.business, f.code, f.amount, f.balance, f.fundId);
		return page(r, t);
	}

	private Reply newShares(Req r) {
		Account a = r.a;
		Reply t = Reply.table("市场名称", "股东代码", "持仓市值", "可申购额度", "更新日期");
		for (int m = 1; m <= 2; m++) {
			if (a.holders[m] == null)
				continue;
			BigDecimal v = TradeBook.ZERO;
			for (Position p : a.positions.values()) {
				Stock s = book.stocks.get(p.code);
				if (s.mkt == m && s.kind.equals("stock"))
					v = v.add(s.last.multiply(BigDecimal.valueOf(p.qty)));
			}
			long unit = m == 1 ? 10000 : 5000;
			long quota = v.longValue() / unit * (unit / 10);
			t.row(TradeBook.MARKETS[m], a.holders[m], v.setScale(2, RoundingMode.HALF_UP), quota, TradeBook.today());
		}
		return page(r, t);
	}

	// ---------------------------------------------------------------- banks and fund accounts

	private FundAccount fundAccount(Account a, String id) {
		for (FundAccount f : a.funds)
			if (f.id.equals(id))
				return f;
		return a.main();
	}

	private Reply banks(Req r) {
		Reply t = Reply.table("银行代码", "银行名称", "银行账号", "币种", "转入密码", "转出密码", "余额密码", "资金账户", "可取金额");
		for (FundAccount f : r.a.funds)
			t.row(f.bank.code, f.bank.name, f.bank.account, "0", f.bank.inFlag, f.bank.outFlag, f.bank.balFlag, f.id,
					f.avail());
		return t;
	}

	private static String checkPasswords(String flag, FundAccount f, String fundPwd, String bankPwd) {
		if ((flag.equals("1") || flag.equals("3")) && !fundPwd.equals(f.pwd))
			return "资金密码错误";
		if ((flag.equals("2") || flag.equals("3")) && !bankPwd.equals(f.bank.pwd))
			return "银行密码错误";
		return null;
	}

	private Reply bankTransfer(Req r) {
		FundAccount f = fundAccount(r.a, r.f(1));
		if (!r.f(3).equals(f.bank.code))
			return fail("该资金账户未签约此银行");
		boolean in = r.f(5).equals("1");
		String err = checkPasswords(in ? f.bank.inFlag : f.bank.outFlag, f, r.f(2), r.f(6));
		if (err != null)
			return fail(err);
		BigDecimal amt = TradeBook.money(r.f(7));
		if (amt.signum() <= 0)
			return fail("转账金额必须大于零");
		if (in ? amt.compareTo(f.bank.balance) > 0 : amt.compareTo(f.avail()) > 0)
			return fail(in ? "银行余额不足" : "可取资金不足");
		f.bank.balance = in ? f.bank.balance.subtract(amt) : f.bank.balance.add(amt);
		book.flow(r.a, f, in ? "银行转证券" : "证券转银行", "", in ? amt : amt.negate());
		transfer(r.a, f, in ? "银行转证券" : "证券转银行", amt);
		return ok("转账成功");
	}

	private void transfer(Account a, FundAccount f, String business, BigDecimal amt) {
		Transfer t = new Transfer();
		t.date = TradeBook.today();
		t.time = TradeBook.now();
		t.bank = f.bank.name;
		t.business = business;
		t.amount = amt;
		t.result = "成功";
		t.fundId = f.id;
		a.transfers.add(t);
	}

	private Reply bankBalance(Req r) {
		FundAccount f = fundAccount(r.a, r.f(1));
		String err = checkPasswords(f.bank.balFlag, f, r.f(2), r.f(4));
		if (err != null)
			return fail(err);
		return ok(f.bank.name + "账户" + f.bank.account + "余额：" + f.bank.balance + "元");
	}

	private Reply transfers(Req r) {
		Reply t = Reply.table("转账日期", "转账时间", "银行名称", "业务名称", "转账金额", "处理结果", "资金账号");
		List<Transfer> list = new ArrayList<Transfer>(r.a.transfers);
		java.util.Collections.reverse(list);
		boolean byFund = !r.f(1).equals(r.a.custNo) && r.a.marketOf(r.f(1)) < 0;
		for (Transfer x : list)
			if (!byFund || x.fundId.equals(r.f(1)))
				t.row(x.date, x.time, x.bank, x.business, x.amount, x.result, x.fundId);
		return page(r, t);
	}

	private Reply fundAccounts(Req r) {
		Reply t = Reply.table("资金账号", "账号名称", "账户类别", "银行代码", "银行名称", "银行账号", "币种", "可划转金额", "转入密码", "转出密码");
		for (FundAccount f : r.a.funds)
			t.row(f.id, r.a.name + f.kind + f.id, f.kind, f.bank.code, f.bank.name, f.bank.account, "0", f.avail(), f.bank.inFlag,
					f.bank.outFlag);
		return t;
	}

	private Reply moveBetween(Req r) {
		FundAccount out = null, in = null;
		for (FundAccount f : r.a.funds) {
			if (f.id.equals(r.f(3)))
				out = f;
			if (f.id.equals(r.f(4)))
				in = f;
		}
		if (out == null || in == null || out == in)
			return fail("转出或转入资金账户不正确");
		if (!r.f(5).equals(out.pwd))
			return fail("转出账户资金密码错误");
		BigDecimal amt = TradeBook.money(r.f(8));
		if (amt.signum() <= 0 || amt.compareTo(out.avail()) > 0)
			return fail("可划转金额不足，最多可转" + out.avail() + "元");
		book.flow(r.a, out, "资金内转转出", "", amt.negate());
		book.flow(r.a, in, "资金内转转入", "", amt);
		String extra = "";
		if (r.f(9).equals("1")) {
			book.flow(r.a, in, "证券转银行", "", amt.negate());
			in.bank.balance = in.bank.balance.add(amt);
			transfer(r.a, in, "证券转银行", amt);
			extra = "，并已自动转入" + in.bank.name;
		}
		return ok("资金划转成功，" + out.id + "转入" + in.id + "共" + amt + "元" + extra);
	}

	private Reply sweep(Req r) {
		FundAccount main = null;
		for (FundAccount f : r.a.funds)
			if (f.kind.equals("主"))
				main = f;
		if (!r.f(6).equals(main.pwd))
			return fail("资金密码错误");
		BigDecimal total = TradeBook.ZERO;
		for (FundAccount f : r.a.funds)
			if (f != main && f.avail().signum() > 0) {
				BigDecimal amt = f.avail();
				book.flow(r.a, f, "资金归集转出", "", amt.negate());
				book.flow(r.a, main, "资金归集转入", "", amt);
				total = total.add(amt);
			}
		return ok("资金归集完成，共归集" + total + "元到主账户" + main.id);
	}

	// ---------------------------------------------------------------- open-end funds

	private static BigDecimal nav(String[] fund) {
		return new BigDecimal(fund[3]);
	}

	private Reply fundOrder(Req r) {
		Account a = r.a;
		String side = r.f(3);
		String[] fund = book.funds.get(r.f(5));
		if (fund == null)
			return fail("基金代码不存在");
		BigDecimal qty = new BigDecimal(r.f(7).trim()).setScale(2, RoundingMode.HALF_UP);
		if (qty.signum() <= 0)
			return fail("委托金额或份额必须大于零");
		if (side.equals("0") || side.equals("1")) {
			if (Integer.parseInt(fund[4]) > a.risk && !r.f(9).equals("1"))
				return new Reply("6013", "该基金风险等级(" + fund[4] + ")高于您的风险承受能力(" + a.risk + ")，是否仍要购买？");
			if (!a.taAccounts.containsKey(fund[1])) {
				if (!r.f(10).equals("1"))
					return new Reply("6014", "您尚未开立" + book.fundCompanies.get(fund[1]) + "的基金账户，是否由本公司代为开户？");
				if (r.f(11).length() == 0)
					return new Reply("6015", "代理开户需要您的身份证号码，请输入：");
				if (!r.f(11).equals(a.idNo))
					return fail("身份证号码与开户资料不符");
				a.taAccounts.put(fund[1], new String[] { "TA" + fund[1] + a.id, TradeBook.today() });
			}
			if (qty.compareTo(a.main().avail()) > 0)
				return fail("可用资金不足");
			a.main().frozen = a.main().frozen.add(qty);
		} else if (side.equals("2") || side.equals("3")) {
			FundHold h = a.fundHolds.get(fund[0]);
			if (h == null || h.shares.subtract(h.frozen).compareTo(qty) < 0)
				return fail("可用份额不足");
			if (side.equals("3") && book.funds.get(r.f(6)) == null)
				return fail("转入基金代码不存在");
			h.frozen = h.frozen.add(qty);
		} else {
			return fail("不支持的基金业务");
		}
		FundOrder o = new FundOrder();
		o.id = book.nextId++;
		o.date = TradeBook.today();
		o.time = TradeBook.now();
		o.stamp = System.currentTimeMillis();
		o.fund = fund[0];
		o.side = side;
		o.dstFund = r.f(6);
		if (side.equals("0") || side.equals("1"))
			o.amount = qty;
		else
			o.shares = qty;
		a.fundOrders.add(o);
		return ok("委托已提交，委托编号：" + o.id);
	}

	/** Confirms open fund orders a minute old (or of an earlier day) at the fund's net value. */
	private void settleFunds(Account a) {
		for (FundOrder o : a.fundOrders) {
			if (!o.status.equals("已报")
					|| (System.currentTimeMillis() - o.stamp < FUND_CONFIRM_MS && o.date.equals(TradeBook.today())))
				continue;
			String[] fund = book.funds.get(o.fund);
			BigDecimal nav = nav(fund);
			FundHold h = a.fundHolds.get(o.fund);
			if (o.side.equals("0") || o.side.equals("1")) {
				a.main().frozen = a.main().frozen.subtract(o.amount);
				BigDecimal fee = o.amount.multiply(new BigDecimal(o.side.equals("0") ? "0.012" : "0.015"))
						.setScale(2, RoundingMode.HALF_UP);
				o.dealShares = o.amount.subtract(fee).divide(nav, 2, RoundingMode.DOWN);
				o.dealAmount = o.amount;
				book.flow(a, a.main(), o.side.equals("0") ? "基金认购" : "基金申购", o.fund, o.amount.negate());
				hold(a, o.fund).shares = hold(a, o.fund).shares.add(o.dealShares);
			} else {
				h.frozen = h.frozen.subtract(o.shares);
				h.shares = h.shares.subtract(o.shares);
				BigDecimal value = o.shares.multiply(nav).setScale(2, RoundingMode.HALF_UP);
				o.dealShares = o.shares;
				if (o.side.equals("2")) {
					o.dealAmount = value.subtract(value.multiply(new BigDecimal("0.005")).setScale(2, RoundingMode.HALF_UP));
					book.flow(a, a.main(), "基金赎回", o.fund, o.dealAmount);
				} else {
					o.dealAmount = value;
					FundHold d = hold(a, o.dstFund);
					d.shares = d.shares.add(value.divide(nav(book.funds.get(o.dstFund)), 2, RoundingMode.DOWN));
				}
				if (h.shares.signum() == 0)
					a.fundHolds.remove(o.fund);
			}
			o.nav = nav;
			o.status = "已确认";
		}
	}

	private static FundHold hold(Account a, String fund) {
		FundHold h = a.fundHolds.get(fund);
		if (h == null) {
			h = new FundHold();
			h.fund = fund;
			h.shares = TradeBook.ZERO;
			a.fundHolds.put(fund, h);
		}
		return h;
	}

	private Reply fundCancel(Req r) {
		for (FundOrder o : r.a.fundOrders)
			if (String.valueOf(o.id).equals(r.f(5)) && o.status.equals("已报")) {
				if (o.amount.signum() > 0)
					r.a.main().frozen = r.a.main().frozen.subtract(o.amount);
				else
					r.a.fundHolds.get(o.fund).frozen = r.a.fundHolds.get(o.fund).frozen.subtract(o.shares);
				o.status = "已撤";
				return ok("基金撤单成功，委托编号：" + o.id);
			}
		return fail("该委托不存在或已确认，不可撤单");
	}

	private Reply fundHolds(Req r) {
		Reply t = Reply.table("基金代码", "基金公司代码", "基金名称", "最新净值", "可用份额", "冻结份额", "参考市值", "分红方式");
		for (FundHold h : r.a.fundHolds.values()) {
			String[] f = book.funds.get(h.fund);
			t.row(f[0], f[1], f[2], f[3], h.shares.subtract(h.frozen), h.frozen,
					h.shares.multiply(nav(f)).setScale(2, RoundingMode.HALF_UP), h.dividend == 1 ? "现金分红" : "红利转投");
		}
		return page(r, t);
	}

	static String fundSide(String side) {
		return new String[] { "认购", "申购", "赎回", "转换" }[Integer.parseInt(side)];
	}

	private Reply fundOrders(Req r) {
		boolean deals = r.code.equals("47");
		Reply t = deals ? Reply.table("确认日期", "基金代码", "基金公司代码", "基金名称", "业务名称", "确认份额", "确认金额", "成交净值", "委托编号")
				: Reply.table("委托日期", "委托时间", "基金代码", "基金公司代码", "基金名称", "业务名称", "委托金额", "委托份额", "委托编号", "状态");
		String from = deals ? r.f(3) : r.f(4), to = deals ? r.f(4) : r.f(5);
		List<FundOrder> list = new ArrayList<FundOrder>(r.a.fundOrders);
		java.util.Collections.reverse(list);
		for (FundOrder o : list) {
			String[] f = book.funds.get(o.fund);
			if (!inRange(o.date, from, to))
				continue;
			if (deals && o.status.equals("已确认"))
				t.row(o.date, f[0], f[1], f[2], fundSide(o.side), o.dealShares, o.dealAmount, o.nav, o.id);
			else if (!deals && (!r.f(3).equals("1") || o.status.equals("已报")))
				t.row(o.date, o.time, f[0], f[1], f[2], fundSide(o.side), o.amount, o.shares, o.id, o.status);
		}
		return page(r, t);
	}

	// ---------------------------------------------------------------- margin queries

	private Reply contracts(Req r) {
		Account a = r.a;
		String q = r.f(3), type = r.f(4);
		Reply t = Reply.table("流水号", "合约类型", "证券代码", "证券名称", "开仓日期", "合约数量", "合约金额", "未还数量", "尚欠金额", "应付利息",
				"平仓日期");
		for (Contract c : a.contracts) {
			boolean closed = c.closed.length() > 0;
			if (q.equals("2") ? !closed || !inRange(c.closed, r.f(5), r.f(6)) : closed)
				continue;
			if (q.equals("3") && !c.kind.equals(type.equals("2") ? "融券" : "融资"))
				continue;
			BigDecimal interest = c.kind.equals("融资") ? book.interest(a, c) : TradeBook.ZERO;
			t.row(c.id, c.kind, c.code, book.stocks.get(c.code).name, c.date, c.qty, c.amount, c.unpaidQty,
					c.kind.equals("融资") ? c.principal.add(interest) : TradeBook.ZERO, interest, c.closed);
		}
		return page(r, t);
	}

	private Reply capital(Req r) {
		Account a = r.a;
		BigDecimal fu = finUsed(a), su = shortUsed(a), mv = marketValue(a), d = debt(a);
		if (r.f(4).equals("2"))
			return Reply.table("融资额度", "已用融资额度", "可用融资额度", "融资负债", "年利率").row(a.finLimit, fu,
					a.finLimit.subtract(fu), d, a.rate);
		if (r.f(4).equals("3"))
			return Reply.table("融券额度", "已用融券额度", "可用融券额度", "融券负债市值").row(a.shortLimit, su,
					a.shortLimit.subtract(su), su);
		BigDecimal assets = a.main().cash.add(mv), liab = d.add(su);
		return Reply.table("币种", "资金余额", "可用资金", "证券市值", "总资产", "总负债", "维持担保比例").row("人民币", a.main().cash,
				a.main().avail(), mv, assets, liab, liab.signum() == 0 ? "-"
						: assets.multiply(new BigDecimal("100")).divide(liab, 2, RoundingMode.HALF_UP) + "%");
	}

	private Reply repayInfo(Req r) {
		Account a = r.a;
		BigDecimal principal = TradeBook.ZERO, interest = TradeBook.ZERO;
		for (Contract c : a.contracts)
			if (c.kind.equals("融资") && c.closed.length() == 0
					&& (r.f(3).length() == 0 || r.f(3).equals(String.valueOf(c.id)))) {
				principal = principal.add(c.principal);
				interest = interest.add(book.interest(a, c));
			}
		return Reply.table("币种", "可用金额", "需还金额", "融资金额", "融资利息").row("人民币", a.main().avail(),
				principal.add(interest), principal, interest);
	}

	private Reply limits(Req r) {
		Account a = r.a;
		BigDecimal fu = finUsed(a), su = shortUsed(a);
		return Reply.table("总额度", "融资额度", "融券额度", "可用融资额度", "可用融券额度", "融资起始额度", "融资终止额度", "融券起始额度", "融券终止额度")
				.row(a.totalLimit, a.finLimit, a.shortLimit, a.finLimit.subtract(fu), a.shortLimit.subtract(su), fu,
						a.totalLimit.subtract(su), su, a.totalLimit.subtract(fu));
	}

	private Reply setLimits(Req r) {
		Account a = r.a;
		BigDecimal fin = TradeBook.money(r.f(4)), shrt = TradeBook.money(r.f(5));
		if (fin.compareTo(finUsed(a)) < 0 || shrt.compareTo(shortUsed(a)) < 0)
			return fail("额度不能低于已使用额度");
		if (fin.add(shrt).compareTo(a.totalLimit) > 0)
			return fail("融资额度与融券额度之和不能超过总额度" + a.totalLimit + "元");
		a.finLimit = fin;
		a.shortLimit = shrt;
		return ok("额度设置成功：融资额度" + fin + "元，融券额度" + shrt + "元");
	}
}
