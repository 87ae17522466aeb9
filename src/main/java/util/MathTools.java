/*
 * Formats integers, percentages, chart positions and times for display. The longToString overloads
 * and the percentage methods build on BigDecimal.valueOf(value, decimals). The time helpers read
 * either an HHMMSS integer or a Calendar set to GMT+8.
 */
package util;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 数值格式工具类. Prices and ratios come as integers scaled by 10^decimals: 12345 with 2 decimals
 * is 123.45.
 */
public class MathTools {

	/** 数量、金额: up to 9999 as is, then in 万 (10^4) or 亿 (10^8) with 2 decimals. */
	public static String longToString(long value) {
		long abs = Math.abs(value);
		if (abs < 10000L)
			return Long.toString(value);
		if (abs < 100000000L)
			return longToString(Math.round(value / 100.0), 2) + "万";
		// value / 10^6 rounded gives hundredths of 亿, e.g. 250000000 → 250 → "2.50亿".
		return longToString(Math.round(value / 1000000.0), 2) + "亿";
	}

	public static String longToString(long value, int decimals) {
		// value is the unscaled number, e.g. (12345, 2) gives "123.45" and (-5, 2) gives "-0.05".
		// toPlainString avoids exponent notation.
		return BigDecimal.valueOf(value, decimals).toPlainString();
	}

	/** A zero price (no quote) shows as "--". */
	public static String longToStringZeroIsLine(long value, int decimals) {
		return value == 0 ? "--" : longToString(value, decimals);
	}

	/** A change in percent, signed: 123 with 2 decimals gives "+1.23%". */
	public static String getPercentage(long value, int decimals) {
		return (value > 0 ? "+" : "") + getSimplePercentage(value, decimals);
	}

	/** A percentage without a plus sign: 123 with 2 decimals gives "1.23%". */
	public static String getSimplePercentage(long value, int decimals) {
		return longToString(value, decimals) + "%";
	}

	/** Rise of cur over pre in percent, signed, 2 decimals; "0.00%" when pre is 0. */
	public static String GetRisePer(float cur, float pre) {
		if (pre == 0)
			return "0.00%";
		// The ratio times 10000 is hundredths of a percent, e.g. cur 10.5, pre 10 → 500 →
		// "+5.00%"; a fall gives a minus sign from longToString.
		return getPercentage(Math.round((cur - pre) * 10000.0 / pre), 2);
	}

	/** Position of value on a scale of length pixels that spans range. */
	public static float getScalePos(double value, double range, double length) {
		// A zero range puts everything at 0 instead of dividing by zero.
		return range == 0 ? 0 : (float) (value * length / range);
	}

	/** A time of day coded HHMMSS, e.g. 93005 gives "09:30:05". */
	public static String getTime(int time) {
		// Hours are time / 10000, minutes the middle two digits, seconds the last two; e.g. 143000
		// gives "14:30:00".
		return String.format("%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100);
	}

	/** The server's date-time code is seconds since 1970-01-01 UTC; the market's clock is GMT+8. */
	public static Calendar dateTimeCodeS2C(int code) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		// Multiplying by 1000L works in long, so codes beyond about 24 days of seconds do not
		// overflow int.
		c.setTimeInMillis(code * 1000L);
		return c;
	}

	/** e.g. "2026-12-14" */
	public static String getYMD(Calendar c) {
		return Util.getYear(c) + "-" + Util.getMonth(c) + "-" + Util.getDay(c);
	}

	/** e.g. "10:30:00" */
	public static String getHMS(Calendar c) {
		// Each part is padded to two digits, e.g. 9:05:00 shows as "09:05:00".
		return String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
	}
}
