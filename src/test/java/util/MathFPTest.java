package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathFPTest {

	@Test
	public void fixedPointArithmetic() {
		// Volume scale as MinChart works it out: max volume over the line count, times each line.
		long step = MathFP.div(MathFP.toFP(30000000000L), MathFP.toFP(3));
		assertEquals(20000000000L, MathFP.toLong(MathFP.mul(step, MathFP.toFP(2))));
		assertEquals(3, MathFP.toLong(MathFP.div(MathFP.toFP(7), MathFP.toFP(2))));
		assertEquals(12, MathFP.toLong(MathFP.sqrt(MathFP.toFP(150))));
		// Fund NAV as FundInfoAndPrice shows it: 12346 / 10000 with 3 decimals.
		assertEquals("1.235", MathFP.toString(MathFP.div(MathFP.toFP(12346), MathFP.toFP(10000L)), 3));
		assertEquals("-0.50", MathFP.toString(MathFP.div(MathFP.toFP(-1), MathFP.toFP(2)), 2));
	}
}
