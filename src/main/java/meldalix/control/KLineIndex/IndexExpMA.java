/*
 * Moving-average and window helpers shared by the index classes. These cover exponential averages
 * over float arrays or over KData and MinZipData prices, simple averages (a running-window form
 * and point-wise forms), a root of mean squares, highest and lowest over a trailing window, and a
 * percent division with a zero guard. The methods keep no state between calls. Callers pass the
 * input and a result array with at least nCount slots. DMI uses the running average and the
 * guarded division.
 */
package meldalix.control.KLineIndex;

import dataStructure.KData;
import dataStructure.MinZipData;

import util.MathFP;

/**
 * Account all kinds of moving average
 */
public class IndexExpMA {

	/**
	 * The new price gets weight 2/(cycle + 1); with cycle 9, previous 10 and current 20 the result
	 * is (40 + 80) / 10 = 12.
	 */
	public float calcEMA_f(float preEMA, float curPri, float cycle) {
		return (2 * curPri + (cycle - 1) * preEMA) / (cycle + 1);
	}

	/**
	 * The first close seeds the average and each later close is blended into it. The method
	 * returns true in every case, and nCount < 1 leaves arResult untouched.
	 */
	public boolean clac_f(KData kData, float[] arResult, float nCount,
			float nPeriod) {
		if (nCount < 1) {
			return true;
		}
		arResult[0] = kData.m_KPoints[0].m_nCur;
		for (int i = 1; i < nCount; i++) {
			float temp = calcEMA_f(arResult[i - 1],
					(float) (kData.m_KPoints[i].m_nCur), nPeriod);
			arResult[i] = temp;

		}
		return true;
	}

	/**
	 * Same recurrence over the minute prices.
	 */
	public boolean clac_f(MinZipData mData, float[] arResult, float nCount,
			float nPeriod) {
		if (nCount < 1) {
			return true;
		}
		arResult[0] = mData.minPoints[0].m_nPrice;
		for (int i = 1; i < nCount; i++) {
			float temp = calcEMA_f(arResult[i - 1],
					mData.minPoints[i].m_nPrice, nPeriod);
			arResult[i] = temp;

		}
		return true;
	}

	public boolean calc_f(float[] arInput, float[] arResult, float nCount,
			float nPeriod) {
		if (nCount < 1) {
			return true;
		}
		arResult[0] = arInput[0];
		for (int i = 1; i < nCount; i++) {
			float temp = calcEMA_f(arResult[i - 1], arInput[i], nPeriod);
			arResult[i] = temp;
		}
		return true;
	}

	/**
	 * Performs the same computation as calc_f.
	 */
	public boolean calc_fDDX(float[] arInput, float[] arResult, float nCount,
			float nPeriod) {
		if (nCount < 1) {
			return true;
		}
		arResult[0] = arInput[0];
		for (int i = 1; i < nCount; i++) {
			float temp = calcEMA_f(arResult[i - 1], arInput[i], nPeriod);
			arResult[i] = temp;
		}
		return true;
	}

	/**
	 * percentage division that guards against a zero divisor
	 */
	public float ccSafeDividePercent(float Son, float Mother,
			float DefaultIfMotherZero) {
		// Mother为0时：Son也为0返回100，否则返回DefaultIfMotherZero
		if (Mother == 0) {
			if (Son == 0) {
				return 100;
			} else {
				return DefaultIfMotherZero;
			}
		} else {
			// Example: Son 10 and Mother 40 give 25.
			return 100 * Son / Mother;
		}
	}

	/**
	 * nPeriod must be at least 1, since the second loop divides by it. Over the first nPeriod
	 * values the result averages the i + 1 values seen so far; after that it keeps a sliding sum
	 * that adds the new value and drops the oldest. The sum is a long so the additions do not
	 * overflow int. With period 3 and inputs 3, 6, 9, 12, the results are 3, 4, 6, 9.
	 */
	public void ccMathMA(int[] arInput, int[] arResult, int nCount, int nPeriod) {
		long Sum = 0;

		for (int i = 0; i < Math.min(nPeriod, nCount); i++) {
			Sum += arInput[i];
			arResult[i] = (int) (Sum / (i + 1));
		}

		for (int i = nPeriod; i < nCount; i++) {
			Sum += arInput[i] - arInput[i - nPeriod];
			arResult[i] = (int) (Sum / nPeriod);
		}
	}

	/**
	 * A period below 1 is raised to 1, so the division later on is never by zero. Each value is
	 * widened to long before it is squared and added to the sum.
	 */
	public boolean ccSSD(int[] arInput, int[] arResult, int nCount, int nPeriod) {
		long Sum = 0;

		if (nPeriod < 1) {
			nPeriod = 1;
		}

		for (int i = 0; i < Math.min(nPeriod, nCount); i++) {
			int R = arInput[i];
			Sum += (long) R * R;
			// Unlike ccMathMA, the warm-up values divide by the full nPeriod and not by the count
			// seen so far.
			arResult[i] = sqrt(Sum / nPeriod);
		}

		for (int i = nPeriod; i < nCount; i++) {
			int R = arInput[i - nPeriod];
			Sum -= (long) R * R;
			R = arInput[i];
			Sum += (long) R * R;
			arResult[i] = sqrt(Sum / nPeriod);
		}

		return true;
	}

	/**
	 * get the highest value during nCount days
	 */
	public int HHV(KData kData, int aStartPos, int aCycle) {
		int i = 0;
		// 取aStartPos前aCycle个最大值
		if ((aStartPos - aCycle + 1) > 0) {
			i = aStartPos - aCycle + 1;
		} else {
			i = 0;
		}
		int nMax = kData.m_KPoints[aStartPos].m_nHigh;
		for (; i < aStartPos; i++) {
			if (nMax <= kData.m_KPoints[i].m_nHigh) {
				nMax = kData.m_KPoints[i].m_nHigh;
			}
		}
		return nMax;
	}

	public float HHV(MinZipData mData, int aStartPos, int aCycle) {
		int i = 0;
		// 取aStartPos前aCycle个最大值
		if ((aStartPos - aCycle + 1) > 0) {
			i = aStartPos - aCycle + 1;
		} else {
			i = 0;
		}
		float nMax = mData.minPoints[aStartPos].m_nPrice;
		for (; i < aStartPos; i++) {
			if (nMax > mData.minPoints[i].m_nPrice) {

			} else {
				nMax = mData.minPoints[i].m_nPrice;
			}
		}
		return nMax;
	}

	/**
	 * get the lowest value during nCount days
	 */
	public int LLV(KData kData, int aStartPos, int aCycle) {
		int i = 0;
		// 取aStartPos前aCycle个最小值
		if ((aStartPos - aCycle + 1) > 0) {
			i = aStartPos - aCycle + 1;
		} else {
			i = 0;
		}
		int nMax = kData.m_KPoints[aStartPos].m_nLow;
		for (; i < aStartPos; i++) {
			if (nMax >= kData.m_KPoints[i].m_nLow) {
				nMax = kData.m_KPoints[i].m_nLow;
			}
		}
		return nMax;
	}

	public float LLV(MinZipData mData, int aStartPos, int aCycle) {
		int i = 0;
		// 取aStartPos前aCycle个最小值
		if ((aStartPos - aCycle + 1) > 0) {
			i = aStartPos - aCycle + 1;
		} else {
			i = 0;
		}
		float nMax = mData.minPoints[aStartPos].m_nPrice;
		for (; i < aStartPos; i++) {
			if (nMax < mData.minPoints[i].m_nPrice) {

			} else {
				nMax = mData.minPoints[i].m_nPrice;
			}
		}
		return nMax;
	}

	/**
	 * average value during nCount days
	 */
	public float calcMA(float[] arInput, int aStartPos, int aCycle) {

		int i = 0;
		// 取aStartPos前aCycle个平均值
		i = aStartPos - aCycle + 1;

		if (i < 0) {
			return 0;
		}
		float nMax = 0;
		for (; i <= aStartPos; i++) {
			nMax += arInput[i];
		}

		return nMax / aCycle;
	}

	/**
	 * Closes are summed in a long and the mean is truncated to int.
	 */
	public int calcMA(KData kData, int aStartPos, int aCycle) {

		int i = 0;
		// 取aStartPos前aCycle个平均值
		i = aStartPos - aCycle + 1;

		if (i < 0) {
			return 0;
		}
		long nMax = 0;
		for (; i <= aStartPos; i++) {
			nMax += kData.m_KPoints[i].m_nCur;
		}

		return (int) (nMax / aCycle);
	}

	/**
	 * average value during nCount days
	 */
	public float calcMA_f(KData kData, int aStartPos, int aCycle) {

		int i = 0;
		// 取aStartPos前aCycle个平均值
		i = aStartPos - aCycle + 1;

		if (i < 0) {
			return 0;
		}
		double nMax = 0;
		for (; i <= aStartPos; i++) {
			nMax += kData.m_KPoints[i].m_nCur;
		}

		return (float) (nMax / aCycle);
	}

	public float calcMA_f(MinZipData mData, int aStartPos, int aCycle) {

		int i = 0;
		// 取aStartPos前aCycle个平均值
		i = aStartPos - aCycle + 1;

		if (i < 0) {
			return 0;
		}
		double nMax = 0;
		for (; i <= aStartPos; i++) {
			nMax += mData.minPoints[i].m_nPrice;
		}

		return (float) (nMax / aCycle);
	}

	/**
	 * A negative input is replaced by its absolute value before the root is taken through MathFP
	 * fixed point, and the result is truncated to int.
	 */
	public int sqrt(long source) {
		long temp = source;
		if (temp < 0) {
			temp = -temp;
		}
		return (int) MathFP.toLong(MathFP.sqrt(MathFP.toFP(temp)));
	}

	/**
	 * Uses the same window rule as calcMA, but returns the sum rather than the mean.
	 */
	public long sum(long[] srcArray, int aStartPos, int cycle) {

		int i = 0;
		// 取aStartPos前cycle个值的和
		i = aStartPos - cycle + 1;

		if (i < 0) {
			return 0;
		}
		long ma = 0;
		for (; i <= aStartPos; i++) {
			ma += srcArray[i];
		}

		return ma;
	}

	/**
	 * Weighted smoothing: the new value gets aM/aCycle of the weight and the previous result the
	 * rest. With aCycle 3, aM 1, previous 30 and x 60, the result is 20 + 20 = 40.
	 */
	float QuoteLvKIndex_calcSMA(float aPreSMA, float x, int aCycle, float aM) {
		return (aM / aCycle) * x + (aCycle - aM) * aPreSMA / aCycle;
	}

	public double calcMA_d(double[] arInput, int aStartPos, int aCycle) {

		int i = 0;
		// 取aStartPos前aCycle个平均值
		i = aStartPos - aCycle + 1;

		if (i < 0) {
			return 0;
		}
		double nMax = 0;
		for (; i <= aStartPos; i++) {
			nMax += arInput[i];
		}

		return (float) (nMax / aCycle);
	}

}
