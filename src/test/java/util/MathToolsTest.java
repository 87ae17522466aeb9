/*
 * Pins MathTools' number, percentage, scale and date formatting.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.Test;

public class MathToolsTest {

	@Test
	public void numbersAndPrices() {
		assertEquals("9999", MathTools.longToString(9999));
		// 12345678 / 10^4 = 1234.5678, shown rounded to two places with 万.
		assertEquals("1234.57万", MathTools.longToString(12345678));
		assertEquals("-12.35亿", MathTools.longToString(-1234567890));
		assertEquals("--", MathTools.longToStringZeroIsLine(0, 2));
	}

	@Test
	public void percentages() {
		assertEquals("+1.23%", MathTools.getPercentage(123, 2));
		assertEquals("-1.23%", MathTools.getPercentage(-123, 2));
		assertEquals("+10.00%", MathTools.GetRisePer(11f, 10f));
		// A zero base gives 0.00% rather than dividing by zero.
		assertEquals("0.00%", MathTools.GetRisePer(5f, 0f));
		assertEquals(50f, MathTools.getScalePos(25, 100, 200), 0f);
		assertEquals(0f, MathTools.getScalePos(25, 0, 200), 0f);
	}

	@Test
	public void datesAndTimes() {
		assertEquals("09:30:05", MathTools.getTime(93005));
		// The epoch seconds of 10:30 at UTC+8; the assertions expect that date and time back after
		// conversion.
		int code = (int) LocalDateTime.of(2026, 12, 14, 10, 30).toEpochSecond(ZoneOffset.ofHours(8));
		assertEquals("2026-12-14", MathTools.getYMD(MathTools.dateTimeCodeS2C(code)));
		assertEquals("10:30:00", MathTools.getHMS(MathTools.dateTimeCodeS2C(code)));
	}
}
