/*
 * Computes a 12-period PSY line, the share of rising closes in percent, and draws it under either
 * a candlestick chart or an intraday minute chart. setData reads prices from the attached chart
 * and calc fills arCurves. setPaintIndex picks the visible slice and scans it for Max and Min, and
 * setRect supplies the plot and label areas. paint then draws three scale labels and the line from
 * that shared state, so setData, setPaintIndex and setRect need to run before paint shows a
 * sensible picture.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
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

public class PSY {
	/**
	 * One PSY value per price point, indexed like the source point array; for candlesticks only
	 * entries from startPos onward are filled.
	 */
	private float[] arCurves;
	private KData m_KData;
	private MinZipData m_minData;
	private int scaleColor = 0xFF008BF8;
	private int psyLineColor = 0xFFFFFFFF;
	private final int PSY_N = 12;
	DecimalFormat df = new DecimalFormat("0.00");
	Paint paint = new Paint();

	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	public IndexExpMA ExpMA = new IndexExpMA();

	/**
	 * startPos is the index of the first visible point and m_length the number of visible points;
	 * -1 means not yet set, which lets calc choose the last page.
	 */
	private int startPos = -1;
	private int m_length = -1;

	float Max, Min;
	private KLine m_KChart;
	private MinChart m_minChart;

	public PSY(KLine kChart) {
		m_KChart = kChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
	
	public PSY(MinChart mChart) {
		m_minChart = mChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	/**
	 * Draws only when one of the two charts is attached, using the range and rectangles as last
	 * set.
	 */
	public void paint(Canvas canvas) {
		if (m_KChart != null || m_minChart != null) {
			DrawScalesOfVolume(canvas);
			DrawChart(canvas);
		}
	}

	// 绘制刻度
	private void DrawScalesOfVolume(Canvas canvas) {
		// Right-aligned labels for Max at the top, the midpoint and Min at the bottom; e.g. Max 75
		// and Min 25 give 75.00, 50.00 and 25.00.
		paint.setAntiAlias(true);
		String str = df.format(Max);
		// 右边的标注
		paint.setColor(scaleColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + 2
				+ paint.getTextSize(), paint);

		// 中间
		str = df.format(Min + ((Max - Min) / 2));
		canvas.drawText(str, m_rectScales.right, m_rectScales.top
				+ m_rectScales.height() / 2 + paint.getTextSize() / 2, paint);

		// 下面
		String str1 = df.format(Min);
		canvas.drawText(str1, m_rectScales.right, m_rectScales.top
				+ m_rectScales.height() + 2, paint);

	}

	private void DrawChart(Canvas canvas) {
		// For candlesticks each bar takes the line width plus one pixel, so point i sits at LEFT +
		// i * ww.
		float ww = 0;
		if (m_KChart != null) {
			float lw = m_KChart.getLineWidth();
			float f = (1 + lw) / 2;
			ww = lw + 1;
		}

		float x0 = 0, x1 = 0;
		int HH = m_rect.height() - 2;
		int LEFT = m_rect.left;
		int TOP = m_rect.top;
		float mm = Max - Min;

		paint.setAntiAlias(false);
		if (arCurves != null) {
			// Each pass draws the segment from point i-1 to point i, so the first visible point
			// serves only as the start of the first segment.
			for (int i = 1; i < this.m_length; i++) {

				try {
					if (this.m_KChart != null) {
						x0 = LEFT + i * ww;
						x1 = x0 + ww;
					}

					if (this.m_minChart != null) {
						// On the minute chart x comes from scaling the index against MAX_NUM slots
						// across the rect width, and ww is the gap to the next slot.
						x0 = m_rect.left
								+ MathTools.getScalePos(i,
										m_minChart.MAX_NUM, m_rect.width());
						ww = MathTools.getScalePos(i + 1,
								m_minChart.MAX_NUM, m_rect.width())
								- MathTools.getScalePos(i,
										m_minChart.MAX_NUM, m_rect.width());
						x1 = x0 + ww;
					}

					// y comes from how far the value lies below Max within the span Max - Min,
					// scaled onto HH pixels, so Max lands at TOP.
					float y0 = (int) MathTools.getScalePos(Max
							- arCurves[startPos + i - 1], mm, HH)
							+ TOP;
					float y1 = (int) MathTools.getScalePos(Max
							- arCurves[startPos + i], mm, HH)
							+ TOP;
					paint.setColor(psyLineColor);
					canvas.drawLine(x0, y0, x1, y1, paint);

				} catch (Exception e) {

					// An index outside arCurves skips only that segment, and the loop carries on.
					System.out.println("MACD Exception i is:[" + i
							+ "]startPos is:[" + startPos
							+ "] arCurves length is:[" + arCurves.length + "]");
				}

			}
		}
	}

	/**
	 * Any exception from calc is printed rather than thrown.
	 */
	public void setData(KLine kChart) {
		m_KChart = kChart;
		try {
			calc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setData(MinChart mChart) {
		m_minChart = mChart;
		try {
			calc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * startPos + length - 1 must be a valid index into arCurves, or getMaxMin throws.
	 */
	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;
		m_length = length;
		getMaxMin();
	}

	public void setRect(Rect rect, Rect Scales) {
		m_rect = rect;
		m_rectScales = Scales;
	}

	private void calc() {
		
		int tempPos = 0;
		
		// Candlestick curves are recomputed only on first use or when appendLength reports new
		// points; the window defaults to the last nPageSize points.
		if (this.m_KChart != null) {
			m_KData = m_KChart.getKData();
			if (m_KData != null && m_KData.m_KPoints != null) {
				int length = m_KData.m_KPoints.length;
				if (this.m_length < 0) {
					this.m_length = m_KData.nPageSize;
				}
				if (this.startPos < 0 || m_KData.appendLength > 0) {
					this.startPos = m_KData.m_KPoints.length - m_KData.nPageSize;
				}
				if (length > 0) {
					if (arCurves == null || m_KData.appendLength > 0) {
						arCurves = new float[length];
						// Counts start PSY_N points before the window, clipped at 0, but only
						// values from startPos onward are stored.
						tempPos = startPos - PSY_N;
						if (tempPos <= 0)
							tempPos = 0;
						long[] COUNT = new long[length];
						for (int i = tempPos; i < length; i++) {
							COUNT[i] = QuoteLvKIndex_calcCOUNT(
									m_KData.m_KPoints, i, PSY_N);
						}
						for (int i = startPos; i < length; i++) {
							// PSY is the count of rises over PSY_N times 100; e.g. 7 rising closes
							// in the last 12 give 7 / 12 * 100 = 58.33.
							arCurves[i] = (COUNT[i] / (float) PSY_N) * 100;
						}
					}
				}
			}
		}

		if (this.m_minChart != null) {
			m_minData = m_minChart.getMinData();
			if (m_minData == null || m_minData.minPoints == null) {
				return;
			}
			int length = m_minData.minPointsLen;
			if (length > 0) {
				// The minute series is rebuilt on every call, and the whole day becomes the
				// visible window.
				arCurves = new float[length];
				tempPos = 0 - PSY_N;
				if (tempPos <= 0)
					tempPos = 0;
				long[] COUNT = new long[length];
				for (int i = tempPos; i < length; i++) {
					COUNT[i] = QuoteLvKIndex_calcCOUNT(
							m_minData.minPoints, i, PSY_N);
				}
				for (int i = 0; i < length; i++) {
					arCurves[i] = (COUNT[i] / (float) PSY_N) * 100;
				}
			}
			
			setPaintIndex(0, arCurves.length);
		}
	}

	// 指定范围内股价上涨的天数COUNT(CLOSE>REF(CLOSE,1),N)。
	private int QuoteLvKIndex_calcCOUNT(KPoints[] aPoint, int aStartPos,
			int aCycle) {
		// The window runs from aStartPos - aCycle + 1 to aStartPos, clipped at 1 because each step
		// compares with the previous point. Near the start fewer comparisons fit, yet calc still
		// divides by 12, so at index 3 PSY is at most 3 / 12 * 100 = 25.
		int nStartPos = aStartPos - aCycle + 1;
		if (nStartPos < 1) {
			nStartPos = 1;
		}
		int i, nCount = 0;
		for (i = nStartPos; i <= aStartPos; i++) {
			if (aPoint[i].m_nCur > aPoint[i - 1].m_nCur) {
				nCount++;
			}
		}
		return nCount;
	}

	// 指定范围内股价上涨的天数COUNT(CLOSE>REF(CLOSE,1),N)。
	private int QuoteLvKIndex_calcCOUNT(MinZipPoints[] aPoint, int aStartPos,
			int aCycle) {
		// Same count, taken over minute prices.
		int nStartPos = aStartPos - aCycle + 1;
		if (nStartPos < 1) {
			nStartPos = 1;
		}
		int i, nCount = 0;
		for (i = nStartPos; i <= aStartPos; i++) {
			if (aPoint[i].m_nPrice > aPoint[i - 1].m_nPrice) {
				nCount++;
			}
		}
		return nCount;
	}

	private void getMaxMin() {
		if (arCurves != null) {
			// The scan starts from 0 and 100, the bounds of a percentage, and narrows to the
			// visible values.
			Max = 0;
			Min = 100f;
			for (int i = 0; i < m_length; i++) {
				if (Max < arCurves[startPos + i]) {
					Max = arCurves[startPos + i];
				}
				if (Min > arCurves[startPos + i]) {
					Min = arCurves[startPos + i];
				}
			}
		}
	}

	/**
	 * Formats the value at an absolute index into arCurves, or returns an empty string before any
	 * calc.
	 */
	public String getPSYInfo(int nPos) {
		if (arCurves == null) {
			return "";
		} else {
			return df.format(arCurves[nPos]);
		}

	}

	public void setScaleColor(int a_scaleColor, int a_psyColor) {
		scaleColor = a_scaleColor;
		psyLineColor = a_psyColor;
	}
}
