/*
 * Computes four per-bar series from the chart's level-2 order points and paints them in an
 * indicator panel: series 0 as red or cyan bars around a dotted zero line, and series 1 to 3 as
 * yellow, magenta and green polylines. setData runs calc, which pulls data from the KLine and
 * rebuilds Result only when none exists yet or bars were appended. setPaintIndex then picks the
 * visible window and finds its ranges, and paint draws the scale labels before the chart. setRect
 * must supply the panel and scale rectangles before painting, and Result, Max and Min are shared
 * by all of these steps.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.L2KLineOrder;
import dataStructure.L2KLineOrderPoints;

import meldalix.control.KLine;

import java.text.DecimalFormat;

import util.MathTools;

public class L2DDY {

	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Cap on the EMA cycle in calc; the cycle used is the smaller of this and nEffectiveCount.
	 */
	private static final int L2DDY_N1 = 60;
	/**
	 * Window lengths passed to calcMA over series 1 to fill series 2 and 3.
	 */
	private static final int L2DDY_N2 = 5;
	private static final int L2DDY_N3 = 10;
	private L2KLineOrder m_L2KData;
	private IndexExpMA ExpMA = new IndexExpMA();// 指数移动平均线

	/**
	 * Four rows, each as long as m_KPoints: row 0 is the bar series, row 1 its scaled EMA, and
	 * rows 2 and 3 are calcMA results over row 1.
	 */
	private float[][] Result;
	/**
	 * Max/Min range row 0; Max1/Min1 end up covering rows 1 to 3, and Max2/Min2 cover rows 2 and
	 * 3.
	 */
	float Max;
	float Min;
	float Max1;
	float Min1;

	float Max2;
	float Min2;
	Paint paint = new Paint();

	private KLine m_KChart;
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	/**
	 * First visible index into Result; stays -1 until calc or setPaintIndex sets it.
	 */
	private int startPos = -1;
	private int m_length = -1;

	public L2DDY(KLine kchart) {
		m_KChart = kchart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public void paint(Canvas canvas) {
		if (m_KChart == null || m_L2KData == null)
			return;
		DrawScalesOfVolume(canvas);
		DrawChart(canvas);
	}

	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;
		this.m_length = length;
		getMaxMin();
	}

	/**
	 * Scans m_length entries from startPos, so startPos + m_length must not pass the row length.
	 */
	private void getMaxMin() {
		if (Result == null)
			return;
		Max = Result[0][this.startPos + 0];
		Min = Result[0][this.startPos + 0];

		Max1 = Result[1][this.startPos + 0];
		Max2 = Result[2][this.startPos + 0];
		Min1 = Result[1][this.startPos + 0];
		Min2 = Result[2][this.startPos + 0];

		for (int i = 0; i < m_length; ++i) {
			if (Max < this.Result[0][this.startPos + i])
				Max = this.Result[0][this.startPos + i];
			if (Min > this.Result[0][this.startPos + i])
				Min = this.Result[0][this.startPos + i];

			if (Max1 < this.Result[1][this.startPos + i])
				Max1 = this.Result[1][this.startPos + i];
			if (Min1 > this.Result[1][this.startPos + i])
				Min1 = this.Result[1][this.startPos + i];

			if (Max2 < this.Result[2][this.startPos + i])
				Max2 = this.Result[2][this.startPos + i];
			if (Min2 > this.Result[2][this.startPos + i])
				Min2 = this.Result[2][this.startPos + i];

			// Row 3 is folded into Max2/Min2 too, so that pair spans both moving-average lines.
			if (Max2 < this.Result[3][this.startPos + i])
				Max2 = this.Result[3][this.startPos + i];
			if (Min2 > this.Result[3][this.startPos + i])
				Min2 = this.Result[3][this.startPos + i];

		}
		// Row 1 in [-2, 3] and rows 2 and 3 in [-1, 4] give Max1/Min1 = [-2, 4].
		Max1 = Math.max(Max1, Max2);
		Min1 = Math.min(Min1, Min2);
		// The range always holds 0, so the zero line and the bars stay inside the panel.
		Max = Math.max(Max, 0);
		Min = Math.min(Min, 0);
	}

	private void DrawScalesOfVolume(Canvas canvas) {

		// Widens the range to the line series so one scale serves bars and lines; DrawChart
		// repeats this merge with the same result.
		Max = Math.max(Max, Max1);
		Min = Math.min(Min, Min1);

		int y = m_rectScales.top + 2;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(0xff008bf8);
		String str = this.df.format(Max);
		canvas.drawText(str, m_rectScales.right, y + paint.getTextSize(), paint);
		// Midpoint label; Max 4 and Min -2 print 1.00.
		str = this.df.format(Min + (Max - Min) / 2);
		canvas.drawText(str, m_rectScales.right, y + m_rectScales.height() / 2
				+ paint.getTextSize() / 2, paint);
		str = this.df.format(Min);
		y = m_rectScales.bottom - 2;
		canvas.drawText(str, m_rectScales.right, y, paint);
	}

	private void DrawChart(Canvas canvas) {

		final float lw = m_KChart.getLineWidth();
		// Each bar takes a slot of ww = line width + 1 pixels and w is half of it; line width 5
		// gives ww 6 and w 3.
		final float w = (1 + lw) / 2;
		final float ww = lw + 1;

		Max = Math.max(Max, Max1);
		Min = Math.min(Min, Min1);
		final float HH = m_rect.height() - 2;// 判断图形区域高度
		final float LEFT = m_rect.left;// 计算左坐标位置

		// 计算上坐标位置
		final float TOP = m_rect.top;
		// Because 0 lies in [Min, Max], |Max| + |Min| equals the full span Max - Min.
		final float mm = Math.abs(Max) + Math.abs(Min);
		// Zero sits mm - |Min| = Max below the top of the span; Max 4 and Min -2 place it at 4/6
		// of HH.
		float h = (int) MathTools
				.getScalePos(mm - Math.abs(Min), mm, HH);
		// 零轴位置
		final float y = TOP + h;

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		drawPointRowLine(canvas, paint, LEFT + 1, y, (m_rect.right - 2) - LEFT);
		// Starts at 1 because each line segment joins bar i - 1 to bar i.
		if (this.Result != null)
			for (int i = 1; i < m_length; ++i) {
				// 画K线的开始X坐标

				try {
					float x = LEFT + i * ww + w - 1;
					h = this.Result[0][this.startPos + i];
					paint.setStyle(Paint.Style.FILL);

					if (h > 0f) {
						// Shifting by |Min| measures the value from the bottom of the span, the
						// same way as the zero line.
						h = h + Math.abs(Min);
						h = TOP
								+ (int) MathTools.getScalePos(mm - h,
										mm, HH);
						paint.setColor(Color.RED);
						// Bars under one pixel tall are stretched to two pixels so a positive
						// value stays visible.
						if (y - h < 1f)
							h = y - 2;

						canvas.drawRect(x, h, x + lw, y + 1, paint);
					} else {
						// Non-positive values, zero included, land here; Min -2 and value -0.5
						// give height 1.5 above the span bottom, and a zero value becomes a
						// two-pixel cyan bar.
						h = Math.abs(Min) - Math.abs(h);
						h = TOP
								+ (int) MathTools.getScalePos(mm - h,
										mm, HH);
						paint.setColor(Color.CYAN);
						if (h - y < 1f)
							h = y + 2;
						canvas.drawRect(x, y, x + lw, h, paint);
					}
					paint.setStyle(Paint.Style.STROKE);

					// Each segment runs from the slot's left edge to the next slot's left edge.
					x = LEFT + i * ww;

					// Mapping Max - value puts a value equal to Max at TOP.
					float y0 = TOP
							+ (int) MathTools.getScalePos(Max
									- this.Result[1][this.startPos + i - 1], mm,
									HH);
					float x1 = LEFT + i * ww + ww;
					float y1 = TOP
							+ (int) MathTools.getScalePos(Max
									- this.Result[1][this.startPos + i], mm, HH);
					paint.setColor(Color.YELLOW);
					canvas.drawLine(x, y0, x1, y1, paint);

					y0 = TOP
							+ (int) MathTools.getScalePos(Max
									- this.Result[2][this.startPos + i - 1], mm,
									HH);
					y1 = TOP
							+ (int) MathTools.getScalePos(Max
									- this.Result[2][this.startPos + i], mm, HH);
					paint.setColor(Color.MAGENTA);
					canvas.drawLine(x, y0, x1, y1, paint);

					y0 = TOP
							+ (int) MathTools.getScalePos(Max
									- this.Result[3][this.startPos + i - 1], mm,
									HH);
					y1 = TOP
							+ (int) MathTools.getScalePos(Max
									- this.Result[3][this.startPos + i], mm, HH);
					paint.setColor(Color.GREEN);
					canvas.drawLine(x, y0, x1, y1, paint);
				} catch (Exception e) {
					// A failure on one bar is printed and the loop goes on with the next bar.
					System.out.println("MACD Exception i is:[" + i
							+ "]startPos is:[" + this.startPos
							+ "] arCurves length is:["
							+ this.Result[0].length + "]");
				}
			}
	}

	// 传数据
	public void setData() {
		calc();
	}

	// 传区域
	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	private void calc() {
		m_L2KData = m_KChart.getL2KLineOrder();
		if (m_L2KData == null)
			return;
		int nCount = m_L2KData.nPageSize;
		if (nCount <= 0)
			return;
		// Keeps the existing rows and window unless new bars were appended.
		if (this.Result != null && m_L2KData.appendLength <= 0)
			return;
		if (m_length < 0) {
			m_length = m_L2KData.nPageSize;
		}
		// On the first run or after appending, the window moves to the last nPageSize bars.
		if ((startPos < 0) || m_L2KData.appendLength > 0) {
			startPos = m_L2KData.m_KPoints.length - m_L2KData.nPageSize;
		}
		Result = new float[4][m_L2KData.m_KPoints.length];
		int effectiveCycle = Math.min(L2DDY_N1, m_L2KData.nEffectiveCount);
		float[] tempF = new float[m_L2KData.m_KPoints.length];
		float[] tempF1 = new float[m_L2KData.m_KPoints.length];
		for (int i = 0; i < tempF.length; i++) {
			L2KLineOrderPoints tempL2 = m_L2KData.m_KPoints[i];
			long bidVol = tempL2.m_lMainBidVolume + tempL2.m_lRetailBidVolume;
			long tradeCount = tempL2.m_lMainAskTradeCount
					+ tempL2.m_lMainBidTradeCount
					+ tempL2.m_lRetailBidTradeCount
					+ tempL2.m_lRetailAskTradeCount;
			if (tradeCount == 0) {
				tempF[i] = 0;
			} else {
				// Uses long division by the total trade count; a bar with no trades gets 0.
				tempF[i] = ((2 * bidVol) - tempL2.m_lMainAskVolume - tempL2.m_lMainBidVolume)
						/ tradeCount;
			}
		}
		//数组，结果数组，数组长度，EMA的天数
		ExpMA.calc_f(tempF, tempF1, tempF.length, effectiveCycle);
		long tradeCount;
		for (int i = 0; i < tempF.length; ++i) {
			L2KLineOrderPoints tempL2 = m_L2KData.m_KPoints[i];
			// Here tradeCount is ask trades minus bid trades, a signed difference rather than the
			// sum above.
			tradeCount = tempL2.m_lMainAskTradeCount
					+ tempL2.m_lRetailAskTradeCount
					- tempL2.m_lMainBidTradeCount
					- tempL2.m_lRetailBidTradeCount;
			// Difference 50, floatshare 10000 and EMA value 2 give 50 / 10000 * 100 * 2 = 1.0.
			Result[0][i] = (((float) tradeCount) / ((float) m_L2KData.floatshare))
					* 100 * tempF1[i];
		}
		ExpMA.calc_f(Result[0], Result[1], tempF.length, effectiveCycle);
		for (int i = 0; i < tempF.length; ++i) {
			// Series 1 is the EMA of series 0 multiplied by the effective cycle.
			Result[1][i] = Result[1][i] * effectiveCycle;

		}
		
		for (int i = 0; i < tempF.length; ++i) {
			Result[2][i] = ExpMA.calcMA(Result[1], i,L2DDY_N2);
			Result[3][i] = ExpMA.calcMA(Result[1], i, L2DDY_N3);
		}
		
	}

	/**
	 * Requires calc to have built Result and pos to lie inside the rows.
	 */
	public float[] getDDYInfo(int pos) {
		float[] info = new float[4];
		info[0] = Result[0][pos];
		info[1] = Result[1][pos];
		info[2] = Result[2][pos];
		info[3] = Result[3][pos];
		return info;
	}
	
	/**
	 * Draws a dotted line: only positions with i % 4 == 1 get a one-pixel dash, so a line starting
	 * at 0 has dashes at 1, 5 and 9.
	 */
	public void drawPointRowLine(Canvas canvas,Paint tempP, float x,float y, float w){
		for (float i = x; i < (w + x); i++) {
			if (i % 4 == 1) {
				canvas.drawLine(i, y, i+1, y, tempP);
			}
		}
	}

}
