/*
 * Computes three RSI lines with periods 6, 12 and 24 from closing or minute prices and draws them
 * on one shared scale under a candlestick or minute chart. setData runs calc, which fills the
 * three-row RSI array from the attached chart. setPaintIndex fixes the visible slice and finds a
 * single Max and Min across all three rows. setRect gives the plot and label rectangles, and paint
 * then draws two scale labels and the three polylines. For candlesticks the owner must call
 * setPaintIndex after setData, while the minute path calls it itself at the end of calc.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;
import dataStructure.MinZipData;

import meldalix.control.KLine;
import meldalix.control.MinChart;

import java.text.DecimalFormat;

import util.MathTools;

public class RSI {
	private KData m_KData;
	private MinZipData m_minData;
	private Rect m_rect, m_rectScales;
	private int scaleColor = 0xFF008BF8;
	private int rsi1LineColor = 0xFFFFFFFF;
	private int rsi2LineColor = 0xFFFFFF00;
	private int rsi3LineColor = 0xFFFF00FF;

	DecimalFormat df = new DecimalFormat("0.00");
	Paint paint = new Paint();
	private final int RSI_N1 = 6;
	private final int RSI_N2 = 12;
	private final int RSI_N3 = 24;

	public IndexExpMA ExpMA = new IndexExpMA();
	/**
	 * Max and Min end up as the combined range over all three rows; Max1, Min1, Max2 and Min2 hold
	 * rows 1 and 2 during the scan.
	 */
	float Max, Min, Max1, Max2, Min1, Min2;
	/**
	 * RSI[k][i] holds the value for period RSI_N1, RSI_N2 or RSI_N3 (k = 0, 1, 2) at point i;
	 * entry 0 of each row stays 0.
	 */
	float[][] RSI;
	private int startPos = -1;
	private int length = -1;
	private KLine m_KChart;
	private MinChart m_minChart;

	public RSI(KLine kChart) {
		m_rect = new Rect();
		m_KChart = kChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
	
	public RSI(MinChart mChart) {
		m_rect = new Rect();
		m_minChart = mChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public void setPaintIndex(int startPos, int length) {
	
		this.startPos = startPos;
		this.length = length;
		getMaxMin();
	}

	public void paint(Canvas canvas) {
		// Needs loaded data, plus a label rectangle from setRect, since m_rectScales has no
		// default.
		if ((m_KData != null && m_KData.m_KPoints != null )|| (m_minChart != null && m_minData != null)) {
			DrawScalesOfVolume(canvas);
			DrawChart(canvas);
		}
	}

	/**
	 * Draws only the top and middle labels; e.g. Max 80 and Min 20 show 80.00 and 50.00.
	 */
	private void DrawScalesOfVolume(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		// 右边的标注
		paint.setColor(scaleColor);
		String str = df.format(Max);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top
				+ paint.getTextSize() + 2, paint);

		// 中间
		str = df.format(Min + (Max - Min) / 2);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top
				+ paint.getTextSize() / 2 + m_rectScales.height() / 2, paint);
	}

	private void DrawChart(Canvas canvas) {

		if (this.length < 2) {
			return;
		}
		float ww = 0, x1, x0;
		if (m_KChart != null) {
			ww = m_KChart.getLineWidth() + 1;
		}

		x0 = 0;
		x1 = 0;

		float MM = Max - Min;
		// When Max and Min share a sign this gives the same span as Max - Min.
		if ((Max * Min) > 0) {
			MM = Math.abs(Math.abs(Max) - Math.abs(Min));
		}
		float HH = m_rect.height() - 2;
		float TOP = m_rect.top + 1;

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		int i = 1;
		// Pixels per RSI unit: with Max 80, Min 20 and HH 120, tempF is 2, so a value of 50 is
		// drawn 60 pixels below TOP.
		float tempF = HH / MM;

		// A zero first value in row 0 makes drawing begin at the second segment; the minute chart
		// always begins with the segment ending at index 6.
		if (this.m_KChart != null && RSI[0][startPos] == 0) {
			i = 2;
		}

		if (this.m_minChart != null) {
			i = 6;
		}

		// Each pass joins point i-1 to point i for all three rows, which share the x positions and
		// the scale.
		for (; i < this.length; i++) {

			try {
				if (this.m_KChart != null) {
					x0 = m_rect.left + i * ww;
					x1 = x0 + ww;
				}

				if (this.m_minChart != null) {
					// Minute x comes from scaling the index against MAX_NUM slots across the rect
					// width, and ww is the gap to the next slot.
					x0 = m_rect.left
							+ MathTools.getScalePos(i,
									m_minChart.MAX_NUM, m_rect.width());
					ww = MathTools.getScalePos(i + 1,
							m_minChart.MAX_NUM, m_rect.width())
							- MathTools.getScalePos(i,
									m_minChart.MAX_NUM, m_rect.width());
					x1 = x0 + ww;
				}

				float y0 = TOP + (Max - RSI[0][startPos + i - 1]) * tempF;
				float y1 = TOP + (Max - RSI[0][startPos + i]) * tempF;
				paint.setColor(rsi1LineColor);// 设置第一条特征线颜色
				canvas.drawLine(x0, y0, x1, y1, paint);
				y0 = TOP + (Max - RSI[1][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - RSI[1][startPos + i]) * tempF;
				paint.setColor(rsi2LineColor);// 设置第二条特征线颜色
				canvas.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP + (Max - RSI[2][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - RSI[2][startPos + i]) * tempF;
				paint.setColor(rsi3LineColor);// 设置第三条特征线颜色
				canvas.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception e) {
				// An index outside the arrays skips only this step's segments.
				System.out.println("Exception RSI length is:[" + RSI[0].length
						+ "startPos is:[" + this.startPos + "] i is:[" + i
						+ "]");
			}
		}
	}

	/**
	 * Recomputes from the chart given to the constructor.
	 */
	public void setData() {
		calc();
	}

	private void calc() {

		int nCount = 0;
		if (this.m_KChart != null) {
			m_KData = this.m_KChart.getKData();
			if (m_KData == null || m_KData.m_KPoints == null)
				return;

			nCount = m_KData.m_KPoints.length;
			if (nCount > 0) {

				// Recomputed only when empty or when appendLength reports new points; on append
				// the window jumps to the last nPageSize points.
				if (this.RSI == null || m_KData.appendLength > 0) {

					if (this.startPos < 0 || m_KData.appendLength > 0) {
						this.startPos = m_KData.m_KPoints.length
								- m_KData.nPageSize;
					}

					if (this.length < 0) {
						this.length = m_KData.nPageSize;
					}

					// A single point leaves all three rows at 0.
					RSI = new float[3][nCount];

					if (nCount == 1)
						return;

					IndexExpMA maCalc = new IndexExpMA();
					int tempA[] = new int[nCount];
					int tempB[] = new int[nCount];
					float smaA[][] = new float[3][nCount];
					float smaB[][] = new float[3][nCount];

					// The first bar has no previous close, so its change is measured from its own
					// open; later bars use close minus the previous close.
					tempA[0] = Math.max((m_KData.m_KPoints[0].m_nCur - m_KData.m_KPoints[0].m_nOpen), 0);
					tempB[0] = Math
							.abs(m_KData.m_KPoints[0].m_nCur - m_KData.m_KPoints[0].m_nOpen);

					// tempA keeps only gains and tempB the size of every move, both in raw integer
					// price units.
					for (int i = 1; i < nCount; i++) {
						tempA[i] = Math
								.max((m_KData.m_KPoints[i].m_nCur - m_KData.m_KPoints[i - 1].m_nCur),
										0);
						tempB[i] = Math
								.abs(m_KData.m_KPoints[i].m_nCur - m_KData.m_KPoints[i - 1].m_nCur);
					}

					// Each row smooths gains and moves with its own period and weight 1 through
					// IndexExpMA, seeded from 0 at index 0. RSI is the gain average over the move
					// average times 100, e.g. 3 over 4 gives 75. A zero move average, as in a flat
					// run, yields 0.
					for (int i = 1; i < nCount; i++) {
						smaA[0][i] = maCalc.QuoteLvKIndex_calcSMA(
								smaA[0][i - 1], tempA[i], RSI_N1, 1);
						smaB[0][i] = maCalc.QuoteLvKIndex_calcSMA(
								smaB[0][i - 1], tempB[i], RSI_N1, 1);
						float tempF = smaB[0][i];
						if (tempF == 0) {
							RSI[0][i] = 0;
						} else {
							RSI[0][i] = (smaA[0][i] * 100) / tempF;
						}

						smaA[1][i] = maCalc.QuoteLvKIndex_calcSMA(
								smaA[1][i - 1], tempA[i], RSI_N2, 1);
						smaB[1][i] = maCalc.QuoteLvKIndex_calcSMA(
								smaB[1][i - 1], tempB[i], RSI_N2, 1);
						tempF = smaB[1][i];
						if (tempF == 0) {
							RSI[1][i] = 0;
						} else {
							RSI[1][i] = (smaA[1][i] * 100) / tempF;
						}

						smaA[2][i] = maCalc.QuoteLvKIndex_calcSMA(
								smaA[2][i - 1], tempA[i], RSI_N3, 1);
						smaB[2][i] = maCalc.QuoteLvKIndex_calcSMA(
								smaB[2][i - 1], tempB[i], RSI_N3, 1);
						tempF = smaB[2][i];
						if (tempF == 0) {
							RSI[2][i] = 0;
						} else {
							RSI[2][i] = (smaA[2][i] * 100) / tempF;
						}
					}
				}

			}
		}
		
		if (this.m_minChart != null) {
			m_minData = this.m_minChart.getMinData();
			if (m_minData == null)
				return;

			nCount = m_minData.minPointsLen;
			if (nCount > 0) {

				// The minute series is rebuilt on every call, the whole day is the visible window,
				// and the range is rescanned at the end.
				this.length = nCount;

				RSI = new float[3][nCount];

				if (nCount == 1)
					return;

				IndexExpMA maCalc = new IndexExpMA();
				float tempA[] = new float[nCount];
				float tempB[] = new float[nCount];
				float smaA[][] = new float[3][nCount];
				float smaB[][] = new float[3][nCount];

				// There is no previous price at index 0, so its gain and move are both 0.
				tempA[0] = 0;
				tempB[0] = 0;

				for (int i = 1; i < nCount; i++) {
					tempA[i] = Math
							.max(m_minData.minPoints[i].m_nPrice - m_minData.minPoints[i - 1].m_nPrice,
									0);
					tempB[i] = Math
							.abs(m_minData.minPoints[i].m_nPrice - m_minData.minPoints[i - 1].m_nPrice);
				}

				for (int i = 1; i < nCount; i++) {
					smaA[0][i] = maCalc.QuoteLvKIndex_calcSMA(smaA[0][i - 1],
							tempA[i], RSI_N1, 1);
					smaB[0][i] = maCalc.QuoteLvKIndex_calcSMA(smaB[0][i - 1],
							tempB[i], RSI_N1, 1);
					float tempF = smaB[0][i];
					if (tempF == 0) {
						RSI[0][i] = 0;
					} else {
						RSI[0][i] = (smaA[0][i] * 100) / tempF;
					}

					smaA[1][i] = maCalc.QuoteLvKIndex_calcSMA(smaA[1][i - 1],
							tempA[i], RSI_N2, 1);
					smaB[1][i] = maCalc.QuoteLvKIndex_calcSMA(smaB[1][i - 1],
							tempB[i], RSI_N2, 1);
					tempF = smaB[1][i];
					if (tempF == 0) {
						RSI[1][i] = 0;
					} else {
						RSI[1][i] = (smaA[1][i] * 100) / tempF;
					}

					smaA[2][i] = maCalc.QuoteLvKIndex_calcSMA(smaA[2][i - 1],
							tempA[i], RSI_N3, 1);
					smaB[2][i] = maCalc.QuoteLvKIndex_calcSMA(smaB[2][i - 1],
							tempB[i], RSI_N3, 1);
					tempF = smaB[2][i];
					if (tempF == 0) {
						RSI[2][i] = 0;
					} else {
						RSI[2][i] = (smaA[2][i] * 100) / tempF;
					}
				}
				
				setPaintIndex(0, nCount);
			}
		}
	}

	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	/**
	 * Returns the three formatted values at an absolute index; calc must already have filled RSI.
	 */
	public String[] getRSIInfo(int pos) {
		return new String[] { df.format(RSI[0][pos]),
				df.format(RSI[1][pos]), df.format(RSI[2][pos]) };
	}

	/**
	 * Scans length points from startPos in each row, then merges the results so all three lines
	 * share one vertical scale; startPos + length - 1 must be a valid index.
	 */
	private void getMaxMin() {
		if (RSI != null) {
			Max = RSI[0][startPos];
			Min = RSI[0][startPos];
			Max1 = RSI[1][startPos];
			Max2 = RSI[2][startPos];
			Min1 = RSI[1][startPos];
			Min2 = RSI[2][startPos];
			for (int i = 1; i < this.length; i++) {
				if (Max < RSI[0][startPos + i]) {
					Max = RSI[0][startPos + i];
				}

				if (Min > RSI[0][startPos + i]) {
					Min = RSI[0][startPos + i];
				}

				if (Max1 < RSI[1][startPos + i]) {
					Max1 = RSI[1][startPos + i];
				}

				if (Max2 < RSI[2][startPos + i]) {
					Max2 = RSI[2][startPos + i];
				}

				if (Min > RSI[0][startPos + i]) {
					Min = RSI[0][startPos + i];
				}

				if (Min1 > RSI[1][startPos + i]) {
					Min1 = RSI[1][startPos + i];
				}

				if (Min2 > RSI[2][startPos + i]) {
					Min2 = RSI[2][startPos + i];
				}
			}

			Max = Math.max(Max, Max1);
			Max = Math.max(Max, Max2);
			Min = Math.min(Min, Min1);
			Min = Math.min(Min, Min2);
		}
	}

	/**
	 * Colors for the labels and for the 6, 12 and 24 period lines, in that order.
	 */
	public void setScaleColor(int a_scaleColor, int a_rsi1Color,
			int a_rsi2Color, int a_rsi3Color) {
		scaleColor = a_scaleColor;
		rsi1LineColor = a_rsi1Color;
		rsi2LineColor = a_rsi2Color;
		rsi3LineColor = a_rsi3Color;
	}
}
