/*
 * Stand-in for the broker's trading back office (accounts, cash, positions, orders, deals, banks,
 * open-end funds and margin contracts), held in memory for the trade server stand-in
 * (standin.TradeServer). It starts from the plain-text data file beside it (trade.txt) and every
 * request of the server reads and changes this state. Prices come from the quote stand-in's market
 * (Market, quotes.txt) for the securities it lists, else from trade.txt's own figures; so do the
 * open-end funds and their companies.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the in-memory book from pipe-separated lines, one record per line, chosen by its first
 * field. Blank lines and lines starting with # are skipped, and the split keeps empty trailing
 * fields so that fields stay at fixed positions. Records other than stock, area, branch, broker,
 * intent and fundrisk name an account by id through find, which throws unless an earlier account
 * or margin line created it, so those lines must come first. Orders, deals and contracts all take
 * their ids from the one counter nextId, which starts at 1000. funds and refresh later overwrite
 * the fund lists, and each listed security's name, prices, limits and three-level book, from
 * Market. flow changes a fund account's cash and records the new balance.
 */
public class TradeBook {

	static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);
	static final String[] MARKETS = { "资金账号", "沪A", "深A", "沪B", "深B" };

	public static class Stock {
		String code, name, kind, flags = "", risk = "";
		int mkt;
		BigDecimal prev, last, up, down;
		BigDecimal[] asks, bids;
		long[] askV, bidV;
		Map<String, String> extra = new HashMap<String, String>();

		int scale() {
			return kind.equals("stock") || kind.equals("warrant") ? 2 : 3;
		}

		BigDecimal tick() {
			return BigDecimal.ONE.movePointLeft(scale());
		}

		/** Level n of the book: n > 0 asks above the last price, n < 0 bids at and below it. */
		BigDecimal level(int n) {
			if (asks != null)
				return n > 0 ? asks[n - 1] : bids[-n - 1];
			BigDecimal p = n > 0 ? last.add(tick().multiply(BigDecimal.valueOf(n)))
					: last.subtract(tick().multiply(BigDecimal.valueOf(-n - 1)));
			return p.setScale(scale(), RoundingMode.HALF_UP);
		}

		long volume(int n) {
			if (askV != null)
				return n > 0 ? askV[n - 1] : bidV[-n - 1];
			return (Math.abs((code + n).hashCode()) % 400 + 1) * 100L;
		}

		BigDecimal limit(boolean up) {
			if (this.up != null)
				return up ? this.up : down;
			BigDecimal r = name.startsWith("ST") || name.startsWith("*ST") ? new BigDecimal("0.05")
					: new BigDecimal("0.10");
			BigDecimal f = up ? BigDecimal.ONE.add(r) : BigDecimal.ONE.subtract(r);
			return prev.multiply(f).setScale(scale(), RoundingMode.HALF_UP);
		}
	}

	public static class Bank {
		String code, name, account, pwd;
		String inFlag = "1", outFlag = "1", balFlag = "3";
		BigDecimal balance;
	}

	public static class FundAccount {
		String id, kind, pwd;
		BigDecimal cash, frozen = ZERO;
		Bank bank;

		BigDecimal avail() {
			return cash.subtract(frozen);
		}
	}

	public static class Position {
		String code;
		long qty, frozen;
		BigDecimal cost;
	}

	public static class Order {
		int id;
		String date, time, code, side, holder, contract = "", status = "已报";
		int mkt;
		BigDecimal price, dealPrice = ZERO, frozenCash = ZERO, frozenFin = ZERO, frozenShort = ZERO;
		long qty, dealQty, frozenQty;
		boolean margin;
	}

	public static class Deal {
		int id, order;
		String date, time, code, side, holder;
		int mkt;
		BigDecimal price, amount;
		long qty;
		boolean repoOpen;
	}

	public static class Flow {
		String date, time, business, code, fundId;
		BigDecimal amount, balance;
	}

	public static class Transfer {
		String date, time, bank, business, result, fundId;
		BigDecimal amount;
	}

	public static class Contract {
		int id;
		String kind, date, code, closed = "";
		long qty, unpaidQty;
		BigDecimal amount, principal, interestOwed = ZERO;
		String accrued;
	}

	public static class FundOrder {
		int id;
		String date, time, fund, side, dstFund = "", status = "已报";
		long stamp;
		BigDecimal amount = ZERO, shares = ZERO, nav = ZERO, dealShares = ZERO, dealAmount = ZERO;
	}

	public static class FundHold {
		String fund;
		BigDecimal shares, frozen = ZERO;
		int dividend;
	}

	public static class Account {
		String id, pwd, fundPwd, commPwd, name, custNo, idNo = "", homeTel = "", mobile = "", announce = "",
				notice = "", branch = "";
		String[] holders = new String[5];
		int risk = 3;
		boolean margin;
		String normalId;
		BigDecimal finLimit = ZERO, shortLimit = ZERO, totalLimit = ZERO, rate = ZERO;
		String tokenSerial, tokenSecret;
		int tokenDrift, tokenState = 1;
		List<FundAccount> funds = new ArrayList<FundAccount>();
		Map<String, Position> positions = new LinkedHashMap<String, Position>();
		List<Order> orders = new ArrayList<Order>();
		List<Deal> deals = new ArrayList<Deal>();
		List<Flow> flows = new ArrayList<Flow>();
		List<Transfer> transfers = new ArrayList<Transfer>();
		List<Contract> contracts = new ArrayList<Contract>();
		Map<String, FundHold> fundHolds = new LinkedHashMap<String, FundHold>();
		Map<String, String[]> taAccounts = new LinkedHashMap<String, String[]>();
		List<FundOrder> fundOrders = new ArrayList<FundOrder>();
		List<String[]> allotments = new ArrayList<String[]>();
		List<String[]> logins = new ArrayList<String[]>();
		Set<String> acks = new HashSet<String>();

		FundAccount main() {
			return funds.get(0);
		}

		Position position(String code) {
			Position p = positions.get(code);
			if (p == null) {
				p = new Position();
				p.code = code;
				p.cost = ZERO;
				positions.put(code, p);
			}
			return p;
		}

		long held(String code) {
			Position p = positions.get(code);
			return p == null ? 0 : p.qty - p.frozen;
		}

		/** The market (1-4) a shareholder code belongs to, or -1. */
		int marketOf(String holder) {
			for (int i = 1; i < 5; i++)
				if (holder != null && holder.equals(holders[i]))
					return i;
			return -1;
		}

		boolean owns(String name) {
			if (name == null || name.length() == 0)
				return false;
			if (name.equals(id) || name.equals(custNo) || marketOf(name) > 0)
				return true;
			for (FundAccount f : funds)
				if (name.equals(f.id))
					return true;
			return false;
		}
	}

	final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
	final List<Account> accounts = new ArrayList<Account>();
	final List<String[]> areas = new ArrayList<String[]>();
	final List<String[]> branches = new ArrayList<String[]>();
	final List<String[]> brokers = new ArrayList<String[]>();
	final List<String[]> intents = new ArrayList<String[]>();
	final Map<String, String> fundCompanies = new LinkedHashMap<String, String>();
	final Map<String, String[]> funds = new LinkedHashMap<String, String[]>();
	final Map<String, String> fundRisk = new HashMap<String, String>();
	int nextId = 1000;

	public TradeBook(Reader in) throws IOException {
		BufferedReader r = new BufferedReader(in);
		String line;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			load(line.split("\\|", -1));
		}
	}

	/** Reads the data file at path, else the trade.txt beside this class on the class path. */
	static TradeBook open(String path) throws IOException {
		java.io.InputStream in = new java.io.File(path).exists() ? new java.io.FileInputStream(path)
				: TradeBook.class.getResourceAsStream("trade.txt");
		if (in == null)
			throw new IOException("no trade data file: " + new java.io.File(path).getAbsolutePath());
		return new TradeBook(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	private void load(String[] f) {
		String k = f[0];
		if (k.equals("stock")) {
			Stock s = new Stock();
			s.code = f[1];
			s.mkt = Integer.parseInt(f[2]);
			s.kind = f[3];
			s.flags = f[4];
			for (String kv : f[5].split(";"))
				if (kv.contains("="))
					s.extra.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			s.risk = f[6];
			if (f.length > 9) {
				s.name = f[7];
				s.prev = new BigDecimal(f[8]);
				s.last = new BigDecimal(f[9]);
			}
			stocks.put(s.code, s);
		} else if (k.equals("area")) {
			areas.add(new String[] { f[1], f[2] });
		} else if (k.equals("branch")) {
			branches.add(new String[] { f[1], f[2], f[3] });
		} else if (k.equals("broker")) {
			brokers.add(new String[] { f[1], f[2], f[3], f[4] });
		} else if (k.equals("intent")) {
			intents.add(new String[] { f[1], f[2], f[3], f[4], f[5], f[6] });
		} else if (k.equals("fundrisk")) {
			fundRisk.put(f[1], f[2]);
		} else if (k.equals("account") || k.equals("margin")) {
			Account a = new Account();
			a.margin = k.equals("margin");
			a.id = f[1];
			a.pwd = f[2];
			a.commPwd = f[2];
			a.fundPwd = f[3];
			a.name = f[4];
			a.custNo = f[5];
			a.holders[0] = a.id;
			for (int i = 1; i < 5; i++)
				a.holders[i] = f[5 + i].length() > 0 ? f[5 + i] : null;
			if (a.margin) {
				a.normalId = f[10];
				a.totalLimit = money(f[11]);
				a.finLimit = money(f[12]);
				a.shortLimit = money(f[13]);
				a.rate = new BigDecimal(f[14]);
			} else {
				a.idNo = f[10];
				a.homeTel = f[11];
				a.mobile = f[12];
				a.risk = Integer.parseInt(f[13]);
			}
			accounts.add(a);
		} else {
			Account a = find(f[1]);
			if (k.equals("fundacct")) {
				FundAccount fa = new FundAccount();
				fa.id = f[2];
				fa.kind = f[3];
				fa.pwd = f[4];
				fa.cash = money(f[5]);
				Bank b = new Bank();
				b.code = f[6];
				b.name = f[7];
				b.account = f[8];
				b.pwd = f[9];
				b.balance = money(f[10]);
				fa.bank = b;
				a.funds.add(fa);
			} else if (k.equals("position")) {
				Position p = a.position(f[2]);
				p.qty = Long.parseLong(f[3]);
				p.cost = new BigDecimal(f[4]);
			} else if (k.equals("deal")) {
				Stock s = stocks.get(f[4]);
				Order o = newOrder(a, s, f[5], new BigDecimal(f[6]), Long.parseLong(f[7]), f[2], f[3]);
				o.status = "已成";
				o.dealPrice = o.price;
				o.dealQty = o.qty;
				addDeal(a, o, o.price, o.qty);
			} else if (k.equals("notice")) {
				a.announce = f[2];
				a.notice = f[3];
			} else if (k.equals("token")) {
				a.tokenSerial = f[2];
				a.tokenSecret = f[3];
			} else if (k.equals("contract")) {
				Contract c = new Contract();
				c.id = nextId++;
				c.kind = f[2];
				c.date = f[3];
				c.accrued = f[3];
				c.code = f[4];
				c.qty = Long.parseLong(f[5]);
				c.unpaidQty = c.kind.equals("融券") ? c.qty : 0;
				c.amount = money(f[6]);
				c.principal = c.kind.equals("融资") ? c.amount : ZERO;
				a.contracts.add(c);
			} else if (k.equals("fundhold")) {
				FundHold h = new FundHold();
				h.fund = f[2];
				h.shares = new BigDecimal(f[3]).setScale(2);
				a.fundHolds.put(h.fund, h);
			} else if (k.equals("fundta")) {
				a.taAccounts.put(f[2], new String[] { f[3], f[4] });
			} else if (k.equals("allot")) {
				a.allotments.add(new String[] { f[2], f[3], f[4], f[5] });
			}
		}
	}

	/** The open-end funds (open and currency funds) and their companies of the quote stand-in's market. */
	void funds(Market market) {
		for (Market.Company c : market.companies)
			fundCompanies.put(String.valueOf(c.id), c.name);
		for (Market.Fund f : market.funds)
			if (f.fundType.equals("open") || f.fundType.equals("currency"))
				funds.put(f.code, new String[] { f.code, String.valueOf(f.companyId), f.name,
						BigDecimal.valueOf(f.nav, 4).toPlainString(), fundRisk.getOrDefault(f.code, "3") });
	}

	/** Takes name, prices, book and limits of each security the quote stand-in lists, as of now. */
	void refresh(Market market) {
		for (Stock s : stocks.values()) {
			Market.Sec sec = market == null ? null : market.find(s.code, s.mkt == 1 || s.mkt == 3 ? 1 : 2);
			if (sec == null)
				continue;
			Snap q = Snap.of(market, sec);
			int d = q.decimals;
			s.name = q.name;
			s.prev = BigDecimal.valueOf(q.pre, d);
			s.last = BigDecimal.valueOf(q.cur, d);
			s.up = BigDecimal.valueOf(q.riseLimit, d);
			s.down = BigDecimal.valueOf(q.declineLimit, d);
			s.asks = new BigDecimal[3];
			s.bids = new BigDecimal[3];
			s.askV = new long[3];
			s.bidV = new long[3];
			for (int k = 0; k < 3; k++) {
				s.asks[k] = BigDecimal.valueOf(q.askP[k], d);
				s.bids[k] = BigDecimal.valueOf(q.bidP[k], d);
				s.askV[k] = q.askV[k];
				s.bidV[k] = q.bidV[k];
			}
		}
	}

	Account find(String id) {
		for (Account a : accounts)
			if (a.id.equals(id))
				return a;
		throw new IllegalArgumentException("no account " + id);
	}

	/** The account of one channel (margin or not) that a login or body name stands for. */
	Account lookup(String name, boolean margin) {
		for (Account a : accounts)
			if (a.margin == margin && a.owns(name))
				return a;
		return null;
	}

	Order newOrder(Account a, Stock s, String side, BigDecimal price, long qty, String date, String time) {
		Order o = new Order();
		o.id = nextId++;
		o.date = date;
		o.time = time;
		o.code = s.code;
		o.mkt = s.mkt;
		o.holder = a.holders[s.mkt];
		o.side = side;
		o.price = price;
		o.qty = qty;
		o.margin = a.margin;
		a.orders.add(o);
		return o;
	}

	Deal addDeal(Account a, Order o, BigDecimal price, long qty) {
		Deal d = new Deal();
		d.id = nextId++;
		d.order = o.id;
		d.date = o.date;
		d.time = o.time;
		d.code = o.code;
		d.mkt = o.mkt;
		d.holder = o.holder;
		d.side = o.side;
		d.price = price;
		d.qty = qty;
		d.amount = price.multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP);
		d.repoOpen = o.side.equals("S4") || o.side.equals("S5");
		a.deals.add(d);
		return d;
	}

	void flow(Account a, FundAccount fa, String business, String code, BigDecimal amount) {
		fa.cash = fa.cash.add(amount);
		Flow f = new Flow();
		f.date = today();
		f.time = now();
		f.business = business;
		f.code = code;
		f.fundId = fa.id;
		f.amount = amount;
		f.balance = fa.cash;
		a.flows.add(f);
	}

	static BigDecimal money(String s) {
		return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	/** Commission 0.03% (at least 5 yuan) plus 0.1% stamp duty on stock sales. */
	static BigDecimal fee(BigDecimal amount, boolean sell, Stock s) {
		BigDecimal c = amount.multiply(new BigDecimal("0.0003")).setScale(2, RoundingMode.HALF_UP);
		if (c.compareTo(new BigDecimal("5")) < 0)
			c = new BigDecimal("5.00");
		if (sell && s.kind.equals("stock"))
			c = c.add(amount.multiply(new BigDecimal("0.001")).setScale(2, RoundingMode.HALF_UP));
		return c;
	}

	/** Days between two yyyyMMdd dates. */
	static long days(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			return Math.max(0, (f.parse(to).getTime() - f.parse(from).getTime()) / 86400000L);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Interest owed on a financing contract up to today: principal x rate x days / 360. */
	BigDecimal interest(Account a, Contract c) {
		return c.interestOwed.add(c.principal.multiply(a.rate)
				.multiply(BigDecimal.valueOf(days(c.accrued, today())))
				.divide(new BigDecimal("360"), 2, RoundingMode.HALF_UP));
	}
}
