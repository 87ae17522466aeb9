/*
 * Computes two per-bar series from the chart's level-2 order points and paints them: series 0 as a
 * white polyline, and series 1 as a filled band hanging from that line, red when positive and
 * green when negative. setData runs calc, which pulls data from the KLine and rebuilds Result only
 * when none exists or bars were appended. setPaintIndex picks the visible window and takes series
 * 0's range into Max and Min. paint draws the scale labels and then the chart inside the
 * rectangles given to setRect.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.L2KLineOrder;
import dataStructure.L2KLineOrderPoints;

import meldalix.control.KLine;

import java.text.DecimalFormat;

import util.MathTools;

public class L2DDZ {

	private L2KLineOrder m_L2KData;
	DecimalFormat df = new DecimalFormat("0.00");
	private float[][] Result;
	float Max;
	float Min;
	Paint paint = new Paint();

	private KLine m_KChart;
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	private int startPos = -1;
	private int m_length = -1;
	/**
	 * Pixel limit on band thickness; DrawChart also reserves it as a margin above and below the
	 * plot so a clamped band fits.
	 */
	private final int MAX_DDZ_WID = 5;

	public L2DDZ(KLine kchart) {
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
	 * The range comes from series 0 alone; the band's thickness does not widen it.
	 */
	private void getMaxMin() {
		if (Result == null)
			return;
		Max = Result[0][this.startPos + 0];
		Min = Result[0][this.startPos + 0];
		for (int i = 0; i < m_length; ++i) {
			if (Max < this.Result[0][this.startPos + i]) {
				Max = this.Result[0][this.startPos + i];
			}
			if (Min > this.Result[0][this.startPos + i]) {
				Min = this.Result[0][this.startPos + i];
			}
		}
	}

	private void DrawScalesOfVolume(Canvas canvas) {
		int y = m_rectScales.top + 2;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(0xff008bf8);
		String str = this.df.format(Max);
		canvas.drawText(str, m_rectScales.right, y + paint.getTextSize(), paint);
		str = this.df.format(Min + (Max - Min) / 2);
		canvas.drawText(str, m_rectScales.right, y + m_rectScales.height() / 2
				+ paint.getTextSize() / 2, paint);
		str = this.df.format(Min);
		y = m_rectScales.bottom - 2;
		canvas.drawText(str, m_rectScales.right, y, paint);
	}

	private void DrawChart(Canvas canvas) {
		final float lw = m_KChart.getLineWidth();
		final float w = (1 + lw) / 2;
		final float ww = lw + 1;

		// HH loses the two margins and TOP moves down by one, keeping the line inside the margins.
		final float HH = m_rect.height() - 2 - MAX_DDZ_WID * 2;// 判断图形区域高度
		final float LEFT = m_rect.left - w;// 计算左坐标位置
		// 计算上坐标位置
		final float TOP = m_rect.top + MAX_DDZ_WID;
		final float mm = Max - Min;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xF0FF0000);
		if (this.Result != null)
			for (int i = 1; i < m_length; ++i) {
				// 画K线的开始X坐标
				try {
					float x0 = LEFT + i * ww;
					float y0 = TOP
							+ MathTools.getScalePos(
									Max - this.Result[0][this.startPos + i - 1],
									mm, HH);

					float x1 = LEFT + i * ww + ww;
					float y1 = TOP
							+ MathTools.getScalePos(
									Max - this.Result[0][this.startPos + i], mm, HH);
					paint.setColor(Color.WHITE);
					canvas.drawLine(x0, y0, x1, y1, paint);

					// Series 1 sets the band thickness in pixels, clamped to ±MAX_DDZ_WID; 7.3
					// becomes 5 and -8 becomes -5.
					float colorWid1 = Result[1][this.startPos + i];
					float colorWid0 = Result[1][this.startPos + i - 1];
					if (colorWid1 > MAX_DDZ_WID) {
						colorWid1 = MAX_DDZ_WID;
					}
					if (colorWid1 < -MAX_DDZ_WID) {
						colorWid1 = -MAX_DDZ_WID;
					}
					if (colorWid0 > MAX_DDZ_WID) {
						colorWid0 = MAX_DDZ_WID;
					}
					if (colorWid0 < -MAX_DDZ_WID) {
						colorWid0 = -MAX_DDZ_WID;
					}
					// With y growing downward, a positive thickness places the band edge above the
					// line and a negative one places it below.
					float y2 = y0 - colorWid0;
					float y3 = y1 - colorWid1;

					// 画小面积
					if (colorWid0 * colorWid1 > 0) {
						if (colorWid1 > 0) {
							paint.setColor(Color.RED);
						} else if (colorWid1 < 0) {
							paint.setColor(Color.GREEN);
						}
						paint.setStyle(Paint.Style.FILL);
						Path path = new Path();
						path.moveTo(x0, y0);
						path.lineTo(x1, y1);
						path.lineTo(x1, y3);
						path.lineTo(x0, y2);						
						path.close();
						canvas.drawPath(path, paint);
						paint.setStyle(Paint.Style.STROKE);

					} else if (colorWid0 * colorWid1 < 0) {
						// 画两个面积
						float tempMidX = x0 + w;
						// At a sign change, the band splits at the segment's vertical midpoint,
						// half a slot in, into two triangles, each coloured by the sign at its own
						// end.
						float tempMidY = y0 + ((y1 - y0) / 2);
						Path path = new Path();
						Path path1 = new Path();
						paint.setStyle(Paint.Style.FILL);
						if (colorWid1 > 0) {
							paint.setColor(Color.GREEN);
						} else if (colorWid1 < 0) {
							paint.setColor(Color.RED);
						}

						path.moveTo(x0, y0);
						path.lineTo(tempMidX, tempMidY);
						path.lineTo(x0, y2);
						path.close();
						canvas.drawPath(path, paint);

						if (colorWid1 > 0) {
							paint.setColor(Color.RED);
						} else if (colorWid1 < 0) {
							paint.setColor(Color.GREEN);
						}
						path1.moveTo(tempMidX, tempMidY);
						path1.lineTo(x1, y1);
						path1.lineTo(x1, y3);
						path1.close();
						canvas.drawPath(path1, paint);

						paint.setStyle(Paint.Style.STROKE);

					}

				} catch (Exception e) {
					// A failure on one bar is printed and the loop continues.
					System.out.println("MACD Exception i is:[" + i
							+ "]startPos is:[" + this.startPos
							+ "] arCurves length is:["
							+ this.Result.length + "]");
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
		// Keeps the existing rows unless new bars were appended.
		if (this.Result != null && m_L2KData.appendLength <= 0)
			return;
		if (m_length < 0) {
			m_length = m_L2KData.nPageSize;
		}
		if ((startPos < 0) || m_L2KData.appendLength > 0) {
			startPos = m_L2KData.m_KPoints.length - m_L2KData.nPageSize;
		}
		Result = new float[2][m_L2KData.m_KPoints.length];
		for (int i = 0; i < Result[0].length; ++i) {
			L2KLineOrderPoints tempL2 = m_L2KData.m_KPoints[i];
			long AskCount = tempL2.m_lMainAskTradeCount
					+ tempL2.m_lRetailAskTradeCount;
			long BidCount = tempL2.m_lMainBidTradeCount
					+ tempL2.m_lRetailBidTradeCount;
			long BidVol = tempL2.m_lMainBidVolume + tempL2.m_lRetailBidVolume;
			long TradeCount = AskCount + BidCount;
			float AverBidVol = 0f;// 平均买单
			float AverAskVol = 0f;// 平均卖单
			if (BidCount != 0) {
				// Main bid volume is averaged over all bid trades, main plus retail; the ask side
				// is handled the same way.
				AverBidVol = (float) tempL2.m_lMainBidVolume / BidCount;
			}
			if (AskCount != 0) {
				AverAskVol = (float) tempL2.m_lMainAskVolume / AskCount;
			}
			// Averages of 900 and 400 give (900 - 400) / 100 = 5.0.
			Result[1][i] = (AverBidVol - AverAskVol) / 100f;
			// The guards keep the divisor non-zero. (2 * BidVol) / TradeCount is computed in
			// floating point so it does not truncate to 0.
			if (TradeCount != 0 && BidVol != 0
					&& Result[1][i] != 0) {
				// With series 1 at 5, BidVol 1000 and TradeCount 40, the result is 500 / 50 = 10.
				Result[0][i] = (Result[1][i] * 100)
						/( (2f * BidVol)/ TradeCount);
			} else {
				Result[0][i] = 0;
			}
		}
	}

	/**
	 * Returns zeros before calc has built Result; otherwise pos must lie inside the rows.
	 */
	public float[] getDDZInfo(int pos) {
		float[] info = new float[2];
		info[0] = 0;
		info[1] = 0;
		if (Result == null)
			return info;
		info[0] = Result[0][pos];
		info[1] = Result[1][pos];
		return info;
	}

}
