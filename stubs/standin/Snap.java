/*
 * Part of the stand-in quote server (QuoteServer): one security's or board's quote at the minute
 * reached, computed from the stand-in market (Market), and the StockInfo field ids of the quote
 * protocol written in the widths the app reads them.
 */
package standin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

class Snap {
	String code, name;
	byte market, type, decimals;
	int date, time, pre, open, high, low, cur;
	long vol, curVol, amount, outside;
	int volRate, differRange, difference, diff5, swap, weibi, pe, amplitude, avgPrice;
	long weicha, avgVol5;
	int riseLimit, declineLimit;
	int[] askP = new int[10], bidP = new int[10];
	long[] askV = new long[10], bidV = new long[10];
	long totalBid, totalAsk, totalShares, floatShares;
	int eps, navPs;
	long blockId;
	String blockName = "";
	long preOI, oi;
	int settle, preSettle;
	short up, same, down;
	int weekEndPre, weekUpDown, weekOpen, weekChange;
	short weekUpDay, weekDownDay;
	long weekDownNum;
	int weekDownFuDu, focus, fiveDays, tenDays;

	/** A percentage of part over whole, scaled by 10^decimals (1.23% with 2 decimals is 123). */
	int pct(long part, long whole) {
		return whole == 0 ? 0 : (int) Math.round(part * 100.0 * Math.pow(10, decimals) / whole);
	}

	/** The quote of s at minute index idx of its trading day. */
	static Snap of(Market m, Market.Sec s) {
		Market.Day d = m.today(s);
		int idx = m.nowIndex(s.market);
		Snap q = new Snap();
		q.code = s.code;
		q.name = s.name;
		q.market = s.market;
		q.type = s.type;
		q.decimals = s.decimals;
		q.date = d.date;
		q.time = d.time[idx] * 100;
		q.pre = d.pre;
		q.open = d.price[0];
		q.high = q.low = q.open;
		for (int i = 0; i <= idx; i++) {
			q.high = Math.max(q.high, d.price[i]);
			q.low = Math.min(q.low, d.price[i]);
			q.vol += d.vol[i];
			q.amount += d.amount[i];
			q.outside += d.outside[i];
		}
		q.cur = d.price[idx];
		q.curVol = d.vol[idx];
		q.difference = q.cur - q.pre;
		q.differRange = q.pct(q.cur - q.pre, q.pre);
		int p5 = d.price[Math.max(0, idx - 5)];
		q.diff5 = q.pct(q.cur - p5, p5);
		q.amplitude = q.pct(q.high - q.low, q.pre);
		q.avgPrice = (int) Math.round(d.avg[idx] * Math.pow(10, s.decimals) / 10000.0);
		q.riseLimit = (int) Math.round(q.pre * 1.1);
		q.declineLimit = (int) Math.round(q.pre * 0.9);
		q.totalShares = s.totalShares;
		q.floatShares = s.floatShares;
		q.eps = s.eps;
		q.navPs = s.navPs;
		q.swap = s.floatShares == 0 ? 0 : q.pct(q.vol * 100, s.floatShares);
		q.pe = s.eps <= 0 ? 0 : (int) Math.round(q.cur * Math.pow(10, s.decimals) / s.eps);
		Market.Bars b = m.daily(s);
		int n = b.size;
		long v5 = 0;
		for (int i = Math.max(0, n - 5); i < n; i++)
			v5 += b.vol[i];
		q.avgVol5 = v5 / Math.max(1, Math.min(5, n));
		long perMinute = q.avgVol5 / d.n;
		q.volRate = perMinute == 0 ? 0 : q.pct(q.vol / (idx + 1), perMinute * 100);
		// the week: the last five days with today
		int ref = n >= 5 ? b.close[n - 5] : q.pre;
		q.weekEndPre = ref;
		q.weekUpDown = q.pct(q.cur - ref, ref);
		q.weekOpen = n >= 4 ? b.open[n - 4] : q.open;
		int wh = q.high, wl = q.low;
		for (int i = Math.max(0, n - 4); i < n; i++) {
			wh = Math.max(wh, b.high[i]);
			wl = Math.min(wl, b.low[i]);
		}
		q.weekChange = q.pct(wh - wl, ref);
		// days in a row up (or down) up to today
		boolean upToday = q.cur >= q.pre;
		short run = 1;
		for (int i = n - 1; i > 0 && run < 20; i--) {
			if ((b.close[i] >= b.close[i - 1]) != upToday)
				break;
			run++;
		}
		q.weekUpDay = upToday ? run : 0;
		q.weekDownDay = upToday ? 0 : run;
		q.weekDownNum = q.weekDownDay;
		q.weekDownFuDu = upToday ? 0 : q.weekUpDown;
		q.fiveDays = q.weekUpDown;
		int ref10 = n >= 10 ? b.close[n - 10] : q.pre;
		q.tenDays = q.pct(q.cur - ref10, ref10);
		q.focus = (int) (q.swap + Math.abs(q.differRange) * 3);
		q.book(s.seed + idx * 7919L, s.type != 1 && s.type != 7);
		if (s.type == 6) {
			Random r = new Random(s.seed);
			q.preOI = s.floatShares / 100;
			q.oi = q.preOI + (r.nextInt(2001) - 1000) * (idx + 1);
			q.preSettle = q.pre;
			q.settle = q.avgPrice;
		}
		if (s.type == 1) {
			// rises and falls among the stocks of the index's market
			List<Market.Sec> all = m.members(s.market == 1 ? 1102 : s.market == 2 ? 1103 : 1110);
			for (Market.Sec x : all) {
				if (x == s)
					continue;
				Market.Day xd = m.today(x);
				int xc = xd.price[m.nowIndex(x.market)];
				if (xc > xd.pre)
					q.up++;
				else if (xc < xd.pre)
					q.down++;
				else
					q.same++;
			}
		}
		return q;
	}

	/** Ten levels a tick apart around the price, with volumes drawn from the seed. */
	void book(long seed, boolean withBook) {
		if (!withBook)
			return;
		Random r = new Random(seed);
		int base = (int) Math.max(5, vol / 3000);
		for (int k = 0; k < 10; k++) {
			askP[k] = cur >= riseLimit ? 0 : cur + k + 1;
			bidP[k] = cur - k <= declineLimit ? 0 : cur - k;
			askV[k] = askP[k] == 0 ? 0 : 1 + r.nextInt(base);
			bidV[k] = bidP[k] == 0 ? 0 : 1 + r.nextInt(base);
			totalAsk += askV[k];
			totalBid += bidV[k];
		}
		long bid5 = 0, ask5 = 0;
		for (int k = 0; k < 5; k++) {
			bid5 += bidV[k];
			ask5 += askV[k];
		}
		weicha = bid5 - ask5;
		weibi = pct(weicha, bid5 + ask5);
	}

	/** A board's quote: its members' average move on a base of 1000.00. */
	static Snap board(Market m, Market.Board bd) {
		Snap q = new Snap();
		q.code = bd.code;
		q.name = bd.name;
		q.market = 1;
		q.type = 9;
		q.decimals = 2;
		q.pre = 100000;
		q.blockId = bd.id;
		q.blockName = bd.name;
		List<Market.Sec> mem = m.members(bd.id);
		double o = 0, h = 0, l = 0, c = 0, c5 = 0;
		for (Market.Sec s : mem) {
			Snap x = of(m, s);
			o += (double) x.open / x.pre;
			h += (double) x.high / x.pre;
			l += (double) x.low / x.pre;
			c += (double) x.cur / x.pre;
			c5 += x.diff5;
			q.vol += x.vol;
			q.curVol += x.curVol;
			q.amount += x.amount;
			q.outside += x.outside;
			q.swap += x.swap;
			q.volRate += x.volRate;
			q.weibi += x.weibi;
			q.date = x.date;
			q.time = x.time;
			if (x.cur > x.pre)
				q.up++;
			else if (x.cur < x.pre)
				q.down++;
			else
				q.same++;
		}
		int k = Math.max(1, mem.size());
		q.open = (int) Math.round(q.pre * o / k);
		q.high = (int) Math.round(q.pre * h / k);
		q.low = (int) Math.round(q.pre * l / k);
		q.cur = (int) Math.round(q.pre * c / k);
		q.diff5 = (int) Math.round(c5 / k);
		q.swap /= k;
		q.volRate /= k;
		q.weibi /= k;
		q.difference = q.cur - q.pre;
		q.differRange = q.pct(q.cur - q.pre, q.pre);
		q.amplitude = q.pct(q.high - q.low, q.pre);
		q.avgPrice = q.cur;
		return q;
	}

	/** A numeric value of field f, for sorting and screening. */
	long value(int f) {
		switch (f) {
		case 4: return pre;
		case 5: return open;
		case 6: return high;
		case 7: return low;
		case 8: return cur;
		case 9: return vol;
		case 10: return curVol;
		case 11: return amount;
		case 32: return outside;
		case 33: return volRate;
		case 34: return differRange;
		case 35: return difference;
		case 36: return diff5;
		case 37: return swap;
		case 38: return weibi;
		case 39: return weicha;
		case 40: return pe;
		case 41: return amplitude;
		case 42: return avgPrice;
		case 348: return navPs;
		case 350: return eps;
		case 2010: return weekUpDay;
		case 2011: return weekDownDay;
		case 2031: return focus;
		case 2041: return fiveDays;
		case 2042: return tenDays;
		default: return differRange;
		}
	}

	static void fixed(DataOutputStream o, String s, int len) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[len];
		System.arraycopy(b, 0, out, 0, Math.min(len, b.length));
		o.write(out);
	}

	/** The 33-byte CodeInfo record: code 6, name 24, decimals, market, type. */
	void codeInfo(DataOutputStream o) throws IOException {
		fixed(o, code, 6);
		fixed(o, name, 24);
		o.writeByte(decimals);
		o.writeByte(market);
		o.writeByte(type);
	}

	/** Writes the fields in the order asked, each as wide as StockInfo reads it. */
	void write(DataOutputStream o, short[] fields) throws IOException {
		for (short f : fields) {
			switch (f) {
			case 0: codeInfo(o); break;
			case 1: fixed(o, code, 6); o.writeByte(market); break;
			case 2: o.writeInt(date); break;
			case 3: o.writeInt(time); break;
			case 4: o.writeInt(pre); break;
			case 5: o.writeInt(open); break;
			case 6: o.writeInt(high); break;
			case 7: o.writeInt(low); break;
			case 8: o.writeInt(cur); break;
			case 9: o.writeLong(vol); break;
			case 10: o.writeLong(curVol); break;
			case 11: o.writeLong(amount); break;
			case 32: o.writeLong(outside); break;
			case 33: o.writeInt(volRate); break;
			case 34: o.writeInt(differRange); break;
			case 35: o.writeInt(difference); break;
			case 36: o.writeInt(diff5); break;
			case 37: o.writeInt(swap); break;
			case 38: o.writeInt(weibi); break;
			case 39: o.writeLong(weicha); break;
			case 40: o.writeInt(pe); break;
			case 41: o.writeInt(amplitude); break;
			case 42: o.writeInt(avgPrice); break;
			case 43: o.writeLong(avgVol5); break;
			case 44: o.writeInt(riseLimit); break;
			case 45: o.writeInt(declineLimit); break;
			case 49: o.writeLong(totalBid); break;
			case 50: o.writeLong(totalAsk); break;
			case 306: o.writeLong(totalShares); break;
			case 348: o.writeInt(navPs); break;
			case 350: o.writeInt(eps); break;
			case 351: o.writeLong(floatShares); break;
			case 356: o.writeLong(blockId); break;
			case 357: fixed(o, blockName, 24); break;
			case 700: o.writeLong(preOI); break;
			case 701: o.writeLong(oi); break;
			case 702: o.writeInt(settle); break;
			case 703: o.writeInt(preSettle); break;
			case 704: o.writeInt(cur - preSettle); break;
			case 705: o.writeInt(pct(cur - preSettle, preSettle)); break;
			case 706: o.writeInt((int) (oi - preOI)); break;
			case 707: o.writeLong(oi - preOI > 0 ? oi - preOI : 0); break;
			case 1001: o.writeShort(up); break;
			case 1002: o.writeShort(same); break;
			case 1003: o.writeShort(down); break;
			case 1015: o.writeLong(blockId); break;
			case 2000: o.writeInt(weekEndPre); break;
			case 2001: o.writeInt(weekUpDown); break;
			case 2002: o.writeInt(weekOpen); break;
			case 2003: o.writeInt(weekChange); break;
			case 2010: o.writeShort(weekUpDay); break;
			case 2011: o.writeShort(weekDownDay); break;
			case 2020: o.writeLong(weekDownNum); break;
			case 2021: o.writeInt(weekDownFuDu); break;
			case 2031: o.writeInt(focus); break;
			case 2041: o.writeInt(fiveDays); break;
			case 2042: o.writeInt(tenDays); break;
			case 2043: o.writeInt(pre); break;
			default:
				if (f >= 12 && f <= 31) {
					// levels 1-5: sell price, buy price, sell volume, buy volume
					int k = (f - 12) / 4;
					switch ((f - 12) % 4) {
					case 0: o.writeInt(askP[k]); break;
					case 1: o.writeInt(bidP[k]); break;
					case 2: o.writeLong(askV[k]); break;
					default: o.writeLong(bidV[k]); break;
					}
				} else if (f >= 400 && f <= 419) {
					int k = 5 + (f - 400) / 4;
					switch ((f - 400) % 4) {
					case 0: o.writeInt(askP[k]); break;
					case 1: o.writeInt(bidP[k]); break;
					case 2: o.writeLong(askV[k]); break;
					default: o.writeLong(bidV[k]); break;
					}
				}
				// an id the app does not read takes no bytes
				break;
			}
		}
	}
}
