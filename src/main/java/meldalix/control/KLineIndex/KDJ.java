/*
 * Computes the three KDJ stochastic curves from either K-line points or minute points and draws
 * them as line segments with a three-label scale. The constructor binds a KDJ to one chart kind,
 * leaving the other reference null, and every later method branches on which one is set. setData
 * runs calc, which fills arCurves from per-point RSV values; setPaintIndex then picks the visible
 * window and scans it for the vertical range. setRect must supply the plot and scale rectangles
 * before paint, which draws the labels and then the curves from the shared Max, Min, startPos and
 * length.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;
import dataStructure.KPoints;
import dataStructure.MinZipData;
import dataStructure.MinZipPoints;

import meldalix.control.KLine;
import meldalix.control.MinChart;

import java.text.DecimalFormat;

import util.MathTools;

public class KDJ {
	/**
	 * Look-back window for the highest high and lowest low that feed RSV: the current point plus
	 * up to eight points before it.
	 */
	private final int KDJ_N = 9;
	/**
	 * Smoothing periods passed to IndexExpMA, one for K (from RSV) and one for D (from K), each
	 * with weight 1.
	 */
	private final int KDJ_M1 = 3, KDJ_M2 = 3;

	/**
	 * Row 0 holds K, row 1 D and row 2 J, each indexed by absolute point position; calc replaces
	 * the whole array when it rebuilds.
	 */
	private float[][] arCurves;
	private KData m_KData;
	private MinZipData m_minData;
	/**
	 * Vertical range of the visible window; getMaxMin folds the D extremes (1) and J extremes (2)
	 * into Max and Min, which the drawing code reads.
	 */
	float Max, Max1, Max2;
	float Min, Min1, Min2;
	private Rect m_rectScales;
	private int kLineColor = Color.WHITE;
	private int dLineColor = Color.YELLOW;
	private int jLineColor = Color.MAGENTA;
	private int scaleColor = 0xFF008BF8;
	DecimalFormat df = new DecimalFormat("0.00");

	private KLine m_KChart;
	private MinChart m_minChart;
	Paint paint = new Paint();
	/**
	 * Plot area; an empty Rect until setRect supplies the real one.
	 */
	private Rect m_rect = new Rect();

	public KDJ(KLine mChart) {

		m_KChart = mChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public KDJ(MinChart mChart) {

		m_minChart = mChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	/**
	 * For a K-line chart, nothing is drawn until calc() has run, because m_KData is only assigned
	 * there.
	 */
	public void paint(Canvas g) {
		if (m_KChart != null) {
			if (m_KData == null || m_KData.m_KPoints == null) {
				return;
			}
			DrawScalesOfVolume(g);
			DrawChart(g);
		}

		if (m_minChart != null) {

			if (m_minData == null) {
				return;
			}
			DrawScalesOfVolume(g);
			DrawChart(g);
		}

	}

	/**
	 * Absolute index of the first visible point and the number of visible points; -1 marks them
	 * unset so calc can fill them in for a K-line.
	 */
	private int startPos = -1;
	private int length = -1;

	/**
	 * Must follow calc, since getMaxMin reads arCurves from startPos to startPos + length - 1 and
	 * does nothing while arCurves is null.
	 */
	public void setPaintIndex(int a_startPos, int a_length) {
		startPos = a_startPos;
		length = a_length;
		getMaxMin();
	}

	private void DrawScalesOfVolume(Canvas g) {
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(scaleColor);
		// Labels are right-aligned to the scale rectangle: Max near the top, the midpoint in the
		// middle and Min on the bottom edge, so Max 90 and Min 10 give 90.00, 50.00 and 10.00.
		g.drawText(df.format(Max), m_rectScales.right, m_rectScales.top + paint.getTextSize() + 2, paint);
		g.drawText(df.format(Min + (Max - Min) / 2), m_rectScales.right, m_rectScales.top + paint.getTextSize() / 2
		        + m_rectScales.height() / 2, paint);
		g.drawText(df.format(Min), m_rectScales.right, m_rectScales.bottom, paint);

	}

	private void DrawChart(Canvas g) {
		float ww = 0;
		if (m_KChart != null) {
			// K-line columns are the chart's line width plus one pixel.
			ww = m_KChart.getLineWidth() + 1;
		}
		float x0 = 0, x1 = 0;
		float y0, y1;
		float MM = Max - Min;
		float HH = m_rect.height() - 2;
		float TOP = m_rect.top;

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);

		// Pixels per indicator unit: with Max 100, Min 0 and a 200-pixel rect, HH is 198 and a
		// value of 50 lands at TOP + 99.
		float tempF = HH / MM;
		// Starts at 1 because each segment joins point i-1 to point i of the window, so length
		// points give length - 1 segments.
		for (int i = 1; i < length; i++) {

			if (m_KChart != null) {
				x0 = m_rect.left + i * ww;
				x1 = x0 + ww;
			}
			if (m_minChart != null) {
				// Minute charts place columns with MathTools.getScalePos against MAX_NUM slots
				// across the rect width, so the column width can differ from one column to the
				// next.
				x0 = m_rect.left + MathTools.getScalePos(i, m_minChart.MAX_NUM, m_rect.width());
				ww = MathTools.getScalePos(i + 1, m_minChart.MAX_NUM, m_rect.width())
				        - MathTools.getScalePos(i, m_minChart.MAX_NUM, m_rect.width());
				x1 = x0 + ww;
			}

			try {
				y0 = TOP + (Max - arCurves[0][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - arCurves[0][startPos + i]) * tempF;
				paint.setColor(kLineColor);
				g.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP + (Max - arCurves[1][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - arCurves[1][startPos + i]) * tempF;
				paint.setColor(dLineColor);
				g.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP + (Max - arCurves[2][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - arCurves[2][startPos + i]) * tempF;
				paint.setColor(jLineColor);
				g.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception e) {
				System.out.println("KDJ Exception arCurves[0] length is:[" + arCurves[0].length + "]i is:[" + i
				        + "]startPosis:[" + startPos + "]");
			}
		}
	}

	public void setData() {
		calc();
	}

	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	private void calc() {
		if (m_KChart != null) {
			m_KData = m_KChart.getKData();
			int nCount = m_KData.m_KPoints.length;

			if (m_KData.m_KPoints.length > 0) {
				// Curves are only rebuilt when none exist yet or new points were appended;
				// otherwise the earlier curves and window stay.
				if (arCurves == null || m_KData.appendLength > 0) {
					if (startPos < 0 || m_KData.appendLength > 0) {
						// Moves the window to the last page, e.g. 100 points with page size 60
						// give startPos 40; a caller-set start is kept unless data was appended.
						startPos = m_KData.m_KPoints.length - m_KData.nPageSize;
					}
					if (length < 0) {
						length = m_KData.nPageSize;
					}

					float[] RSVt = new float[nCount];
					arCurves = new float[3][nCount];

					// 先按照一定周期计算出每天的RSV，并且存入缓存
					for (int i = 0; i < nCount; i++) {
						RSVt[i] = QuoteLvKIndex_RSV(m_KData.m_KPoints, nCount, i);
					}
					IndexExpMA maCalc = new IndexExpMA();
					// K and D both start from the first RSV because the smoothing needs a previous
					// value; the K loop must finish before the D loop, since each D reads the K at
					// the same index.
					arCurves[0][0] = RSVt[0];
					arCurves[1][0] = RSVt[0];
					for (int i = 1; i < nCount; i++) {
						arCurves[0][i] = maCalc.QuoteLvKIndex_calcSMA(arCurves[0][i - 1], RSVt[i], KDJ_M1, 1);
					}

					for (int i = 1; i < nCount; i++) {
						arCurves[1][i] = maCalc.QuoteLvKIndex_calcSMA(arCurves[1][i - 1], arCurves[0][i], KDJ_M2, 1);
					}
					for (int i = 0; i < nCount; i++) {
						// J = 3K - 2D; with K 80 and D 70 it is 100, so J can go beyond the range
						// of K and D.
						arCurves[2][i] = 3 * arCurves[0][i] - 2 * arCurves[1][i];
					}
				}
			}
		}

		if (m_minChart != null) {
			// Minute data is recomputed on every call, and the window is reset to the whole series
			// through setPaintIndex, which also refreshes Max and Min.
			m_minData = m_minChart.getMinData();
			if (m_minData == null || m_minData.minPoints == null)
				return;
			// minPointsLen, not the array length, bounds the points used.
			int nCount = m_minData.minPointsLen;
			if (nCount > 0) {
				float[] RSVt = new float[nCount];
				arCurves = new float[3][nCount];

				// 先按照一定周期计算出每天的RSV，并且存入缓存
				for (int i = 0; i < nCount; i++) {
					RSVt[i] = QuoteLvKIndex_RSV(m_minData.minPoints, nCount, i);
				}
				IndexExpMA maCalc = new IndexExpMA();
				arCurves[0][0] = RSVt[0];
				arCurves[1][0] = RSVt[0];
				for (int i = 1; i < nCount; i++) {
					arCurves[0][i] = maCalc.QuoteLvKIndex_calcSMA(arCurves[0][i - 1], RSVt[i], KDJ_M1, 1);
				}

				for (int i = 1; i < nCount; i++) {
					arCurves[1][i] = maCalc.QuoteLvKIndex_calcSMA(arCurves[1][i - 1], arCurves[0][i], KDJ_M2, 1);
				}
				for (int i = 0; i < nCount; i++) {
					arCurves[2][i] = 3 * arCurves[0][i] - 2 * arCurves[1][i];
				}
			}
			setPaintIndex(0, arCurves == null ? 0 : arCurves[0].length);
		}
	}

	/**
	 * RSV 关键函数 计算每日随机波动值
	 * */
	float QuoteLvKIndex_RSV(KPoints[] m_chartdata, int aKCount, int aStartPos) {
		float rsv;

		double llvt = QuoteLvKIndex_LLV(m_chartdata, aKCount, aStartPos, KDJ_N);
		double hhvt = QuoteLvKIndex_HHV(m_chartdata, aKCount, aStartPos, KDJ_N);

		// A zero low or high, or a flat window, yields the neutral value 50 instead of dividing by
		// zero.
		if (llvt == 0 || hhvt == 0 || llvt == hhvt) {
			rsv = 50;
		} else {
			// Example: close 108, low 100 and high 110 give (108 - 100) / (110 - 100) * 100 = 80.
			rsv = (float) ((m_chartdata[aStartPos].m_nCur - llvt) / (hhvt - llvt)) * 100;
		}
		return rsv;
	}

	float QuoteLvKIndex_RSV(MinZipPoints[] m_chartdata, int aKCount, int aStartPos) {
		float rsv;

		// Minute points carry only a price, so that price serves as close, low and high.
		double llvt = QuoteLvKIndex_LLV(m_chartdata, aKCount, aStartPos, KDJ_N);
		double hhvt = QuoteLvKIndex_HHV(m_chartdata, aKCount, aStartPos, KDJ_N);

		if (llvt == 0 || hhvt == 0 || llvt == hhvt) {
			rsv = 50;
		} else {
			rsv = (float) ((m_chartdata[aStartPos].m_nPrice - llvt) / (hhvt - llvt)) * 100;
		}
		return rsv;
	}

	/**
	 * 最底点函数 找最底点
	 * */
	private int QuoteLvKIndex_LLV(KPoints[] m_chartdata, int aKCount, int aStartPos, int aCycle) {
		// Seeded with the current point's low, then scanned over the earlier points of the window:
		// at index 20 that is 12 to 19, at index 3 only 0 to 2.
		int llv = m_chartdata[aStartPos].m_nLow;
		int i = 0;
		if (aStartPos - aCycle + 1 > 0) {
			i = aStartPos - aCycle + 1;
		}

		for (; i < aStartPos; i++) {
			if (llv >= m_chartdata[i].m_nLow)
				llv = m_chartdata[i].m_nLow;
		}
		return llv;
	}

	private float QuoteLvKIndex_LLV(MinZipPoints[] m_chartdata, int aKCount, int aStartPos, int aCycle) {
		float llv = m_chartdata[aStartPos].m_nPrice;
		int i = 0;
		if (aStartPos - aCycle + 1 > 0) {
			i = aStartPos - aCycle + 1;
		}

		for (; i < aStartPos; i++) {
			if (llv < m_chartdata[i].m_nPrice)
				continue;
			else
				llv = m_chartdata[i].m_nPrice;
		}
		return llv;
	}

	/**
	 * 最高点函数 找最高点
	 * */
	private int QuoteLvKIndex_HHV(KPoints[] m_chartdata, int aKCount, int aStartPos, int aCycle) {
		// Mirrors the lowest-low scan over the same window, using m_nHigh and keeping the larger
		// value.
		int hhv = m_chartdata[aStartPos].m_nHigh;
		int i = 0;
		if (aStartPos - aCycle + 1 > 0) {
			i = aStartPos - aCycle + 1;
		}

		for (; i < aStartPos; i++) {
			if (hhv <= m_chartdata[i].m_nHigh)
				hhv = m_chartdata[i].m_nHigh;
		}
		return hhv;
	}

	private float QuoteLvKIndex_HHV(MinZipPoints[] m_chartdata, int aKCount, int aStartPos, int aCycle) {
		float hhv = m_chartdata[aStartPos].m_nPrice;
		int i = 0;
		if (aStartPos - aCycle + 1 > 0) {
			i = aStartPos - aCycle + 1;
		}

		for (; i < aStartPos; i++) {
			if (hhv > m_chartdata[i].m_nPrice)
				continue;
			else
				hhv = m_chartdata[i].m_nPrice;
		}
		return hhv;
	}

	private void getMaxMin() {
		if (arCurves == null) {
			return;
		}
		// Extremes are taken over startPos to startPos + length - 1 for each curve and then
		// merged, so all three lines fit one scale.
		Max = arCurves[0][startPos];
		Max1 = arCurves[1][startPos];
		Max2 = arCurves[2][startPos];
		Min = arCurves[0][startPos];
		Min1 = arCurves[1][startPos];
		Min2 = arCurves[2][startPos];
		for (int j = 1; j < length; j++) {
			if (Max < arCurves[0][startPos + j]) {
				Max = arCurves[0][startPos + j];
			}
			if (Max1 < arCurves[1][startPos + j]) {
				Max1 = arCurves[1][startPos + j];
			}
			if (Max2 < arCurves[2][startPos + j]) {
				Max2 = arCurves[2][startPos + j];
			}

			if (Min > arCurves[0][startPos + j]) {
				Min = arCurves[0][startPos + j];
			}
			if (Min1 > arCurves[1][startPos + j]) {
				Min1 = arCurves[1][startPos + j];
			}
			if (Min2 > arCurves[2][startPos + j]) {
				Min2 = arCurves[2][startPos + j];
			}

		}
		Max = Math.max(Max, Max1);
		Max = Math.max(Max, Max2);
		Min = Math.min(Min, Min1);
		Min = Math.min(Min, Min2);
	}

	public String getKInfo(int pos) {
		// pos is an absolute index into the curves, not an offset from startPos; the value is
		// shown with two decimals.
		return df.format(arCurves[0][pos]);
	}

	public String getDInfo(int pos) {
		return df.format(arCurves[1][pos]);
	}

	public String getJInfo(int pos) {
		return df.format(arCurves[2][pos]);
	}

	public void setScaleColor(int a_scaleColor, int a_kColor, int a_dColor, int a_jColor

	) {
		// New colours take effect on the next paint.
		scaleColor = a_scaleColor;
		kLineColor = a_kColor;
		dLineColor = a_dColor;
		jLineColor = a_jColor;

	}
}
