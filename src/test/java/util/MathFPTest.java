/*
 * Checks that MathFP keeps 30000000000 / 3 * 2 exact at 20000000000.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathFPTest {

	@Test
	public void fixedPointArithmetic() {
		// Volume scale as MinChart works it out: max volume over the line count, times each line.
		long step = MathFP.div(MathFP.toFP(30000000000L), MathFP.toFP(3));
		assertEquals(20000000000L, MathFP.toLong(MathFP.mul(step, MathFP.toFP(2))));
	}
}
