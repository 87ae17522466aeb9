/*
 * Stand-in for the broker's market data: the securities, boards, funds and trading hours of the
 * data file (stubs/standin/quotes.txt) and a trading day that runs with the clock (GMT+8). A day's
 * minutes, ticks and order book and the daily history are generated from each security's figures
 * with a seed per security and date, so the same clock gives the same answers.
 * Used by the stand-in quote server (QuoteServer) and config server (ConfigServer).
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Parses the pipe-separated data file line by line, dispatching on the first field (T, S, B, F, C
 * or M) into public lists, plus a code-and-market map that also holds each alias, so both codes
 * find the same Sec. The clock comes from now(), which parses standin.time when it is set and
 * otherwise reads GMT+8, and tradingDate and nowIndex are derived from it. Prices are generated,
 * not recorded: daily walks a 420-day close series backwards from the pre-close and builds each
 * bar from a tick-free makeDay run. day then takes that bar's pre-close and close, so the day's
 * minutes end at the bar's close. The trading date has no bar, so today's walk is left open-ended
 * and all its minute points are built. Daily bars are cached on the Sec until the trading date
 * moves, and days are kept in a map that is cleared once it passes 2000 entries, both under the
 * object lock.
 */
public class Market {
	public static final ZoneId ZONE = ZoneId.of("GMT+8");
	/** Days of daily history kept behind the trading date. */
	static final int HISTORY_DAYS = 420;

	/** Trading hours of one market (HHMM). */
	public static class Hours {
		public int market, firstOpen, firstClose, midScale, secondOpen, secondClose;
		/** HHMM of each minute point: both sessions, open and close minutes included. */
		public int[] grid;
	}

	public static class Sec {
		/** alias: a second code the app knows the security by (1A0001 for 上证指数), or null */
		public String code, alias, name, pinyin;
		public byte market, type, decimals;
		public int preClose, eps, navPs;
		public long floatShares, totalShares;
		public List<Long> blocks = new ArrayList<Long>();
		long seed;
		Bars daily;
	}

	public static class Board {
		public long id;
		public int category;
		public String code, name, pinyin;
	}

	public static class Fund {
		public String code, name, pinyin, fundType;
		public byte market;
		public int companyId, nav;
	}

	/** A stock-screen model directory entry; leaves carry the screen's fields and rule. */
	public static class Model {
		public short id, parent;
		public String name;
		public boolean leaf;
		public short[] fields = new short[0];
		public short sortField;
		public boolean ascending;
		public Long least;
	}

	public static class Company {
		public int id;
		public String name, pinyin;
	}

	/** One security's trading day: a value per minute point and the ticks. */
	public static class Day {
		public int date, pre, n;
		public int[] price, time;
		public long[] vol, amount, outside;
		public int[] avg;
		/** ticks: minute index of each tick, price, volume, HHMMSS, number of deals, 'B' or 'S' */
		public int[] tickMinute, tickPrice, tickTime, tickNum;
		public long[] tickVol;
		public byte[] tickWind;
		public int[] firstTick;
	}

	/** Bars of one period: date code (seconds since 1970, UTC) and OHLC, amount, volume. */
	public static class Bars {
		public int[] time, open, high, low, close;
		public long[] amount, vol;
		public int size;

		Bars(int n) {
			time = new int[n];
			open = new int[n];
			high = new int[n];
			low = new int[n];
			close = new int[n];
			amount = new long[n];
			vol = new long[n];
		}

		void add(int t, int o, int h, int l, int c, long a, long v) {
			time[size] = t;
			open[size] = o;
			high[size] = h;
			low[size] = l;
			close[size] = c;
			amount[size] = a;
			vol[size] = v;
			size++;
		}
	}

	public final List<Sec> secs = new ArrayList<Sec>();
	public final List<Board> boards = new ArrayList<Board>();
	public final List<Fund> funds = new ArrayList<Fund>();
	public final List<Company> companies = new ArrayList<Company>();
	public final List<Model> models = new ArrayList<Model>();
	public final Map<Integer, Hours> hours = new LinkedHashMap<Integer, Hours>();
	private final Map<String, Sec> byKey = new HashMap<String, Sec>();
	private final Map<String, Day> days = new HashMap<String, Day>();
	/** A fixed clock (yyyyMMddHHmm, system property standin.time), or null for the real one. */
	private final String fixedTime = System.getProperty("standin.time");

	public Market(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "T": {
				Hours h = new Hours();
				h.market = Integer.parseInt(f[1]);
				h.firstOpen = Integer.parseInt(f[2]);
				h.firstClose = Integer.parseInt(f[3]);
				h.midScale = Integer.parseInt(f[4]);
				h.secondOpen = Integer.parseInt(f[5]);
				h.secondClose = Integer.parseInt(f[6]);
				List<Integer> g = new ArrayList<Integer>();
				addMinutes(g, h.firstOpen, h.firstClose);
				addMinutes(g, h.secondOpen, h.secondClose);
				h.grid = new int[g.size()];
				for (int i = 0; i < h.grid.length; i++)
					h.grid[i] = g.get(i);
				hours.put(h.market, h);
				break;
			}
			case "S": {
				Sec s = new Sec();
				s.code = f[1];
				s.market = Byte.parseByte(f[2]);
				s.type = Byte.parseByte(f[3]);
				s.decimals = Byte.parseByte(f[4]);
				s.name = f[5];
				s.pinyin = f[6];
				s.preClose = Integer.parseInt(f[7]);
				s.floatShares = Long.parseLong(f[8]) * 10000L;
				s.totalShares = Long.parseLong(f[9]) * 10000L;
				s.eps = Integer.parseInt(f[10]);
				s.navPs = Integer.parseInt(f[11]);
				if (f.length > 12 && f[12].length() > 0)
					for (String b : f[12].split(","))
						s.blocks.add(Long.parseLong(b.trim()));
				s.seed = (s.code + "/" + s.market).hashCode();
				secs.add(s);
				byKey.put(s.code + "/" + s.market, s);
				if (f.length > 13 && f[13].length() > 0) {
					s.alias = f[13];
					byKey.put(s.alias + "/" + s.market, s);
				}
				break;
			}
			case "B": {
				Board b = new Board();
				b.id = Long.parseLong(f[1]);
				b.category = Integer.parseInt(f[2]);
				b.code = f[3];
				b.name = f[4];
				b.pinyin = f[5];
				boards.add(b);
				break;
			}
			case "F": {
				Fund fd = new Fund();
				fd.code = f[1];
				fd.market = Byte.parseByte(f[2]);
				fd.name = f[3];
				fd.pinyin = f[4];
				fd.fundType = f[5];
				fd.companyId = Integer.parseInt(f[6]);
				fd.nav = Integer.parseInt(f[7]);
				funds.add(fd);
				break;
			}
			case "C": {
				Company c = new Company();
				c.id = Integer.parseInt(f[1]);
				c.name = f[2];
				c.pinyin = f[3];
				companies.add(c);
				break;
			}
			case "M": {
				Model md = new Model();
				md.id = Short.parseShort(f[1]);
				md.parent = Short.parseShort(f[2]);
				md.name = f[3];
				md.leaf = f[4].equals("1");
				if (md.leaf) {
					String[] fl = f[5].split(",");
					md.fields = new short[fl.length];
					for (int i = 0; i < fl.length; i++)
						md.fields[i] = Short.parseShort(fl[i]);
					md.sortField = Short.parseShort(f[6]);
					md.ascending = f[7].equals("asc");
					md.least = f.length > 8 && f[8].length() > 0 ? Long.valueOf(f[8]) : null;
				}
				models.add(md);
				break;
			}
			default:
				break;
			}
		}
	}

	/** Loads the data file named by system property standin.quotes, else stubs/standin/quotes.txt. */
	public static Market load() throws IOException {
		Path p = Paths.get(System.getProperty("standin.quotes", "stubs/standin/quotes.txt"));
		if (Files.exists(p))
			return new Market(Files.newInputStream(p));
		InputStream in = Market.class.getResourceAsStream("quotes.txt");
		if (in == null)
			throw new IOException("no market data file: " + p.toAbsolutePath());
		return new Market(in);
	}

	private static void addMinutes(List<Integer> g, int from, int to) {
		for (int t = from; t <= to; t = (t % 100 == 59) ? t + 41 : t + 1)
			g.add(t);
	}

	public Sec find(String code, int market) {
		return byKey.get(code + "/" + market);
	}

	public Fund findFund(String code, int market) {
		for (Fund f : funds)
			if (f.code.equals(code) && (f.market == market || market < 0))
				return f;
		return null;
	}

	public Board findBoard(long id) {
		for (Board b : boards)
			if (b.id == id)
				return b;
		return null;
	}

	public Hours hoursOf(int market) {
		Hours h = hours.get(market);
		return h != null ? h : hours.values().iterator().next();
	}

	// ---------------------------------------------------------------- the clock

	LocalDateTime now() {
		if (fixedTime != null)
			return LocalDateTime.parse(fixedTime, DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
		return LocalDateTime.now(ZONE);
	}

	static boolean tradingDay(LocalDate d) {
		// Weekends are the only closed days here, so exchange holidays still count as trading days
		// and get generated bars and minutes.
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	static LocalDate previousTradingDay(LocalDate d) {
		do {
			d = d.minusDays(1);
		} while (!tradingDay(d));
		return d;
	}

	/** The trading date: today from a quarter before the open, else the last trading day. */
	public LocalDate tradingDate() {
		LocalDateTime now = now();
		LocalDate d = now.toLocalDate();
		int hhmm = now.getHour() * 100 + now.getMinute();
		if (!tradingDay(d) || hhmm < 915)
			d = previousTradingDay(d);
		return d;
	}

	/** Index of the last minute point reached in market's grid (the last one after the close). */
	public int nowIndex(int market) {
		int[] grid = hoursOf(market).grid;
		LocalDateTime now = now();
		if (!now.toLocalDate().equals(tradingDate()))
			return grid.length - 1;
		int hhmm = now.getHour() * 100 + now.getMinute();
		int idx = 0;
		for (int i = 0; i < grid.length; i++)
			if (grid[i] <= hhmm)
				idx = i;
		return idx;
	}

	public static int ymd(LocalDate d) {
		return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
	}

	/** The app's date-time code: seconds since 1970-01-01 UTC of a time on the GMT+8 clock. */
	public static int timeCode(LocalDate d, int hhmm) {
		return (int) d.atTime(hhmm / 100, hhmm % 100).atZone(ZONE).toEpochSecond();
	}

	// ---------------------------------------------------------------- generation

	private static double gauss(Random r) {
		return Math.max(-3, Math.min(3, r.nextGaussian()));
	}

	/** Spread of a minute's price move, relative to the price: exchange rates and indices move less. */
	static double volatility(Sec s) {
		return s.type == 7 ? 0.00012 : s.type == 1 ? 0.0007 : 0.0012;
	}

	/** Volume in lots of 100 (index: in lots too) a day trades on average. */
	static long dailyVolume(Sec s) {
		long shares = s.floatShares > 0 ? s.floatShares : 2000000000L;
		return Math.max(1000, shares / 100 / 80);
	}

	/** The daily history up to the day before the trading date, ending at the security's pre-close. */
	public synchronized Bars daily(Sec s) {
		LocalDate last = previousTradingDay(tradingDate());
		if (s.daily != null && s.daily.size > 0
				&& s.daily.time[s.daily.size - 1] == timeCode(last, 1500))
			return s.daily;
		LocalDate[] dates = new LocalDate[HISTORY_DAYS];
		LocalDate d = last;
		for (int i = HISTORY_DAYS - 1; i >= 0; i--) {
			dates[i] = d;
			d = previousTradingDay(d);
		}
		// closes walk backwards from the pre-close, so that the last one is the pre-close
		int[] close = new int[HISTORY_DAYS];
		Random r = new Random(s.seed);
		double c = s.preClose;
		for (int i = HISTORY_DAYS - 1; i >= 0; i--) {
			close[i] = (int) Math.max(1, Math.round(c));
			c = c / (1 + 12 * volatility(s) * gauss(r) + 0.0004);
		}
		Bars b = new Bars(HISTORY_DAYS);
		for (int i = 0; i < HISTORY_DAYS; i++) {
			int pre = i == 0 ? (int) Math.round(close[0] / 1.004) : close[i - 1];
			Day day = makeDay(s, ymd(dates[i]), pre, close[i], false);
			int hi = day.price[0], lo = day.price[0];
			long vol = 0, amt = 0;
			for (int k = 0; k < day.n; k++) {
				hi = Math.max(hi, day.price[k]);
				lo = Math.min(lo, day.price[k]);
				vol += day.vol[k];
				amt += day.amount[k];
			}
			b.add(timeCode(dates[i], 1500), day.price[0], hi, lo, close[i], amt, vol);
		}
		s.daily = b;
		return b;
	}

	/** The trading day date (yyyyMMdd) of security s; today's runs to the minute reached. */
	public synchronized Day day(Sec s, LocalDate date) {
		String key = s.code + "/" + s.market + "/" + ymd(date);
		Day d = days.get(key);
		if (d == null) {
			Bars b = daily(s);
			int pre = s.preClose;
			int close = -1;
			for (int i = 0; i < b.size; i++)
				if (b.time[i] == timeCode(date, 1500)) {
					pre = i > 0 ? b.close[i - 1] : b.open[i];
					close = b.close[i];
				}
			d = makeDay(s, ymd(date), pre, close, true);
			if (days.size() > 2000)
				days.clear();
			days.put(key, d);
		}
		return d;
	}

	public Day today(Sec s) {
		return day(s, tradingDate());
	}

	/**
	 * One day of minutes from pre: a random walk that ends at close when close >= 0 (a bridge), kept
	 * within the daily price limits of 10%.
	 */
	Day makeDay(Sec s, int date, int pre, int close, boolean withTicks) {
		Day d = new Day();
		int[] grid = hoursOf(s.market).grid;
		int n = grid.length;
		d.date = date;
		d.pre = pre;
		d.n = n;
		d.time = grid;
		Random r = new Random(s.seed * 31 + date);
		double[] w = new double[n];
		double sigma = volatility(s);
		double open = pre * (1 + 4 * sigma * gauss(r));
		w[0] = 0;
		for (int i = 1; i < n; i++)
			w[i] = w[i - 1] + pre * sigma * gauss(r);
		d.price = new int[n];
		int up = (int) Math.round(pre * 1.1), down = (int) Math.round(pre * 0.9);
		for (int i = 0; i < n; i++) {
			double p = open + w[i];
			if (close >= 0)
				p -= (w[n - 1] + open - close) * i / (n - 1);
			d.price[i] = (int) Math.max(Math.max(1, down), Math.min(up, Math.round(p)));
		}
		if (close >= 0)
			d.price[n - 1] = close;
		d.vol = new long[n];
		d.amount = new long[n];
		d.outside = new long[n];
		d.avg = new int[n];
		long perMinute = dailyVolume(s) / n;
		double scale = Math.pow(10, s.decimals);
		long cumVol = 0;
		double cumAmt = 0;
		for (int i = 0; i < n; i++) {
			// busier at the open and the close
			double shape = 1.6 - 1.2 * Math.sin(Math.PI * i / (n - 1));
			long v = Math.max(1, Math.round(perMinute * shape * (0.4 + 1.2 * r.nextDouble())));
			d.vol[i] = v;
			d.amount[i] = Math.round(v * 100 * d.price[i] / scale);
			boolean buy = i == 0 ? d.price[0] >= pre : d.price[i] >= d.price[i - 1];
			d.outside[i] = Math.round(v * (buy ? 0.6 : 0.4));
			cumVol += v;
			cumAmt += v * (double) d.price[i];
			// average price, scaled by 10000 whatever the decimals
			d.avg[i] = (int) Math.round(cumAmt / cumVol / scale * 10000);
		}
		if (!withTicks)
			return d;
		// ticks: two to five a minute, their volumes summing to the minute's
		List<int[]> ticks = new ArrayList<int[]>();
		d.firstTick = new int[n + 1];
		int last = pre;
		for (int i = 0; i < n; i++) {
			d.firstTick[i] = ticks.size();
			int k = 2 + r.nextInt(4);
			long left = d.vol[i];
			for (int j = 0; j < k; j++) {
				long v = j == k - 1 ? left : Math.max(1, left / (k - j) + r.nextInt(3) - 1);
				v = Math.min(v, left);
				left -= v;
				int p = d.price[i] + (j == k - 1 ? 0 : r.nextInt(3) - 1);
				int hhmmss = grid[i] * 100 + (j + 1) * 59 / (k + 1);
				ticks.add(new int[] { i, p, (int) v, hhmmss, (int) Math.max(1, v / 7 + 1),
						p >= last ? 'B' : 'S' });
				last = p;
			}
		}
		d.firstTick[n] = ticks.size();
		int t = ticks.size();
		d.tickMinute = new int[t];
		d.tickPrice = new int[t];
		d.tickVol = new long[t];
		d.tickTime = new int[t];
		d.tickNum = new int[t];
		d.tickWind = new byte[t];
		for (int i = 0; i < t; i++) {
			int[] x = ticks.get(i);
			d.tickMinute[i] = x[0];
			d.tickPrice[i] = x[1];
			d.tickVol[i] = x[2];
			d.tickTime[i] = x[3];
			d.tickNum[i] = x[4];
			d.tickWind[i] = (byte) x[5];
		}
		return d;
	}

	/** Number of ticks dealt up to minute index idx. */
	public static int tickCount(Day d, int idx) {
		return d.firstTick[Math.min(idx + 1, d.n)];
	}

	// ---------------------------------------------------------------- blocks

	/** Whether s belongs to block id (market blocks by rule, the others from the data file). */
	public boolean inBlock(Sec s, long id) {
		boolean a = s.type == 2, b = s.type == 4, sh = s.market == 1, sz = s.market == 2;
		switch ((int) id) {
		case 0:
		case 1101:
			return a && (sh || sz);
		case 1102:
			return a && sh;
		case 1103:
			return a && sz;
		case 1104:
			return a && (s.code.startsWith("60") || s.code.startsWith("000") || s.code.startsWith("001"));
		case 1105:
			return a && s.code.startsWith("002");
		case 1106:
			return a && s.code.startsWith("30");
		case 1107:
			return b;
		case 1108:
			return b && sh;
		case 1109:
			return b && sz;
		case 1110:
			return (a || b) && (sh || sz);
		case 1813:
			return s.market == 6 && s.type == 5 && !s.code.startsWith("08");
		case 1814:
			return s.market == 6 && s.type == 5 && s.code.startsWith("08");
		default:
			return s.blocks.contains(id);
		}
	}

	public List<Sec> members(long id) {
		List<Sec> l = new ArrayList<Sec>();
		for (Sec s : secs)
			if (inBlock(s, id))
				l.add(s);
		return l;
	}

	/** Fund NAV history (yyyyMMdd, NAV x10000), oldest first, ending on the trading date. */
	public List<int[]> navHistory(Fund f, int count) {
		List<int[]> l = new ArrayList<int[]>();
		Random r = new Random((f.code + "/nav").hashCode());
		LocalDate d = tradingDate();
		double nav = f.nav;
		boolean money = f.fundType.equals("currency");
		for (int i = 0; i < count; i++) {
			l.add(0, new int[] { ymd(d), (int) Math.round(nav) });
			nav = money ? 10000 : nav / (1 + 0.01 * gauss(r) + 0.0003);
			d = previousTradingDay(d);
		}
		return l;
	}
}
