/*
 * Fixed-point arithmetic on longs with 16 fraction bits: toFP and toLong convert, and mul, div and
 * sqrt keep the scale. The products and quotients go through BigInteger, and longValue keeps only
 * the low 64 bits of a result.
 */
package util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * 定点数运算: a long holds a number with 16 fraction bits. Products and quotients are worked out
 * wide, so large volumes do not overflow.
 */
public class MathFP {

	private static final int FRACTION_BITS = 16;

	public static long toFP(long n) {
		// e.g. 3 becomes 3 × 65536 = 196608.
		return n << FRACTION_BITS;
	}

	/** The integer part, cut towards zero. */
	public static long toLong(long fp) {
		return fp / (1L << FRACTION_BITS);
	}

	public static long mul(long a, long b) {
		// The raw product carries 32 fraction bits and the shift drops 16 of them, rounding
		// towards negative infinity. E.g. 1.5 × 2.0: 98304 × 131072 >> 16 = 196608, which is 3.0.
		return BigInteger.valueOf(a).multiply(BigInteger.valueOf(b)).shiftRight(FRACTION_BITS).longValue();
	}

	public static long div(long a, long b) {
		// Shifting a first keeps 16 fraction bits in the quotient, which BigInteger cuts towards
		// zero; b of 0 throws ArithmeticException.
		return BigInteger.valueOf(a).shiftLeft(FRACTION_BITS).divide(BigInteger.valueOf(b)).longValue();
	}

	public static long sqrt(long fp) {
		// sqrt(x × 2^32) = sqrt(x) × 2^16, so the result is again fixed-point, e.g. 4.0 (262144)
		// gives 131072, which is 2.0. BigInteger.sqrt throws on a negative argument.
		return BigInteger.valueOf(fp).shiftLeft(FRACTION_BITS).sqrt().longValue();
	}

	/** The number rounded half up to the given decimals, e.g. "1.235". */
	public static String toString(long fp, int decimals) {
		// Exact division by 65536 before rounding, e.g. 98304 with 2 decimals gives "1.50".
		return new BigDecimal(fp).divide(BigDecimal.valueOf(1L << FRACTION_BITS))
				.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}
}
