/*
 * Plots the cur values of a fund series as a polyline over the newest 100 points at most. It adds
 * four price labels, the first and last dates, and a vertical marker line placed by touch. setData
 * derives the price scale and precomputes each segment's endpoints into pxy from the chart
 * rectangle, so the view needs its size before data arrives. paint only recomputes the rectangles
 * and replays those coordinates, and touch down or move sets m_nPosPlumb and notifies appOper.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.FundQuoteData;

import util.MathTools;

public class FundChart extends BaseControl {
	public String marketID;
	private int preRowHeight;// 每一刻度的高度
	public static final int MAX_NUM = 100;
	private Rect m_RectChart = new Rect();// 包含横坐标
	private Rect m_RectDate = new Rect();
	private long[] ScalesOfPrice = new long[4]; // 价格刻度
	private int[][] pxy;// 曲线的点坐标

	/**
	 * Index of the point under the marker line; setData resets it to the last point.
	 */
	private int m_nPosPlumb = MAX_NUM;
	private boolean ifShowPlumb = false; // 是否显示分析线
	/**
	 * Line height: the text size plus 4.
	 */
	private int FHeight;
	private int charW; // 字符宽度

	private FundQuoteData fData;
	private String sStartDate = "";
	private String sEndDate = "";
	private boolean moveFlag = false;
	private float tempX = 0.0F;
	private float tempY = 0.0F;

	private int scalesWid = 0;

	public FundChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		FHeight = (int) g.getTextSize() + 4;
		charW = (int) g.measureText("8");
		repaint();
	}

	private void divideRect() {
		// 主图
		m_RectChart.set(0, 2, getWidth(), getHeight()
				- (int) g.getTextSize());
		m_RectDate.set(0, m_RectChart.bottom + FHeight, getWidth(), FHeight);
		// Three rows, so the grid lines sit at one third and two thirds of the chart height.
		preRowHeight = m_RectChart.height() / 3;
	}

	public int getPosPlumb() {
		return m_nPosPlumb;
	}

	public void setData(final FundQuoteData bData, final boolean HVGAFlag) {
		divideRect();
		// A null series returns early and leaves the previous data in place.
		if (bData == null)
			return;
		fData = bData;

		// The series must hold at least one point, because the first and last points are read
		// directly.
		sStartDate = "" + fData.f_points[0].date;
		sEndDate = "" + fData.f_points[fData.f_points.length - 1].date;
		m_nPosPlumb = fData.f_points.length - 1;
		ifShowPlumb = false;
		CalcScales();
		// One row per point, but only indices iPos to nLen-2 are filled; each row holds the
		// segment from point i to i+1 as x0, y0, x1, y1.
		pxy = new int[fData.f_points.length][4];
		int nLen = fData.f_points.length;
		int iPos = 0;
		if (nLen > 100)
			iPos = nLen - 100; // 显示最后面的点

		// Prices are measured down from the maximum, so the highest value maps to the top edge and
		// the lowest to the bottom.
		long MM = ScalesOfPrice[0] - ScalesOfPrice[ScalesOfPrice.length - 1];
		long MAX = ScalesOfPrice[0];
		int x0, y0, x1, y1;
		int hh = m_RectChart.height() - 2;
		int ww = m_RectChart.width() - 2;
		int left = m_RectChart.left + 1;
		int top = m_RectChart.top + 1;
		// x is scaled against a fixed width of 100 points, so only the last 100 points are placed
		// in the chart.
		for (int i = iPos; i < nLen - 1; i++) {
			x0 = left + (int) MathTools.getScalePos(i - iPos, 100, ww);
			x1 = left + (int) MathTools.getScalePos(i + 1 - iPos, 100, ww);
			y0 = top + (int) MathTools.getScalePos(MAX - fData.f_points[i].cur,
					MM, hh);
			y1 = top
					+ (int) MathTools.getScalePos(MAX
							- fData.f_points[i + 1].cur, MM, hh);
			pxy[i][0] = x0;
			pxy[i][1] = y0;
			pxy[i][2] = x1;
			pxy[i][3] = y1;
		}
		repaint();
	}

	/**
	 * 设置价格刻度
	 */
	private void CalcScales() {
		// Both extremes are taken over every point, not only the visible window.
		long max = 0L;
		long min = fData.f_points[0].cur;
		for (int i = 0; i < fData.f_points.length; i++) {
			if (fData.f_points[i].cur > max)
				max = fData.f_points[i].cur;
			if (fData.f_points[i].cur < min)
				min = fData.f_points[i].cur;
		}
		ScalesOfPrice[0] = max;
		ScalesOfPrice[3] = min;
		// Integer thirds of the range: max 1300 and min 1000 give temp 100, so the labels read
		// 1300, 1200, 1100 and 1000 from top to bottom.
		long temp = (max - min) / 3;
		ScalesOfPrice[2] = min + temp;
		ScalesOfPrice[1] = (temp << 1) + min;
	}

	private void drawTitle(Canvas canvas) {
		g.setColor(0xff0099ff);
		g.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(sStartDate, m_RectDate.left, m_RectDate.top - 5, g);
		// The end date is offset from the right edge by eight widths of the digit 8.
		canvas.drawText(sEndDate, m_RectDate.right - (charW << 3),
				m_RectDate.top - 5, g);
	}

	/**
	 * 画坐标轴(包括刻度)
	 * 
	 * @param canvas
	 */
	private void drawScale(Canvas canvas) {
		if (null == fData)
			return;
		// 画刻度线
		for (int i = 0; i < ScalesOfPrice.length; i++) {
			// Even labels sit one line height below their grid line and odd ones 5 pixels above
			// it, so the top label stays inside the frame and the bottom label sits above the
			// bottom edge.
			if (i % 2 == 0) {
				g.setColor(0xffff0000);
				g.setTextAlign(Paint.Align.LEFT);
				// Values are formatted with 4 as the decimal argument, whatever the series.
				canvas.drawText(MathTools.longToString(ScalesOfPrice[i], (byte) 4),
						m_RectChart.left + 2, m_RectChart.top + FHeight
								+ preRowHeight * i, g);
			} else {
				g.setColor(0xffff0000);
				g.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(MathTools.longToString(ScalesOfPrice[i], (byte) 4),
						m_RectChart.left + 2, m_RectChart.top - 5 + preRowHeight
								* i, g);
			}
		}
	}

	/**
	 * 画基金图
	 * 
	 * @param canvas
	 */
	private void drawChart(Canvas canvas) {
		//画主体框
		g.setColor(0xffff0000);
		g.setStyle(Paint.Style.STROKE);
		canvas.drawRect(m_RectChart.left, m_RectChart.top, m_RectChart.width(),
				m_RectChart.height(), g);
		g.setColor(0xffff0000);
		drawPointRowLine(canvas, g, m_RectChart.left, m_RectChart.top
				+ preRowHeight, m_RectChart.width());
		drawPointRowLine(canvas, g, m_RectChart.left, m_RectChart.top
				+ (preRowHeight << 1), m_RectChart.width());
		// 画基金图曲线
		g.setStyle(Paint.Style.STROKE);
		// Replays the segments computed in setData over the same window start, iPos.
		if (fData != null) {
			int nLen = fData.f_points.length;
			final int nPageLines = 100; // 一屏显示的点数
			int iPos = 0;
			if (nLen > nPageLines)
				iPos = nLen - nPageLines; // 显示最后面的点
			for (int i = iPos; i < nLen - 1; i++) {
				g.setColor(0xffcccccc);
				canvas.drawLine(pxy[i][0], pxy[i][1], pxy[i][2], pxy[i][3],
						g);
			}
		}
	}

	/**
	 * 画分析线
	 * 
	 * @param canvas
	 */
	private void drawPlumb(Canvas canvas) {
		if (fData != null && ifShowPlumb) {
			g.setStyle(Paint.Style.FILL);
			int x;
			int nPageLines = 100;
			// Maps the marker index into the visible 100-point window, relative to iPos.
			int iPos = fData.f_points.length > nPageLines ? fData.f_points.length - nPageLines : 0;
			x = m_RectChart.left + 1
					+ (int) MathTools.getScalePos(m_nPosPlumb - iPos, nPageLines, m_RectChart.width() - 3);
			canvas.drawLine(x, m_RectChart.top + 1, x, m_RectChart.bottom - 1,
					g);
		}
	}

	/**
	 * 增加分析线位置
	 */
	private void addPosPlumb() {
		m_nPosPlumb++;
		// Clamps the index to the last point and makes the marker visible.
		if (m_nPosPlumb > fData.f_points.length - 1)
			m_nPosPlumb = fData.f_points.length - 1;
		ifShowPlumb = true;
	}

	/**
	 * 减少分析线位置
	 */
	private void subPosPlumb() {
		m_nPosPlumb--;
		// Clamps the index to the valid range and makes the marker visible.
		if (m_nPosPlumb < 0)
			m_nPosPlumb = 0;
		if (m_nPosPlumb > fData.f_points.length - 1)
			m_nPosPlumb = fData.f_points.length - 1;
		ifShowPlumb = true;
	}

	@Override
	public void paint(Canvas canvas) {
		// Rectangles are recomputed on each paint so they follow the current size.
		divideRect();
		drawTitle(canvas);
		drawScale(canvas);
		drawChart(canvas);
		drawPlumb(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (!moveFlag && event.getAction() == MotionEvent.ACTION_UP) {
			if (fData == null || fData.f_points == null)
				return true;
			for (int i = 0; i < fData.f_points.length; i++) {
				int tempX = m_RectChart.left + m_RectChart.width() * i / 100;
				if (tempX < scalesWid + 5)
					tempX = scalesWid + 5;
				if (tempX > m_RectChart.right - 10)
					tempX = m_RectChart.right - 10;
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// A drift of more than 30 pixels on either axis since the down point marks the
				// gesture as a move.
				if (Math.abs(x - tempX) > 30 || Math.abs(y - tempY) > 30)
					moveFlag = true;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.tempX = x;
				tempY = y;
				moveFlag = false;
			}
			// Both down and move events place the marker, repaint and fire OnAction with code 0
			// whenever onPenDown returns true.
			if (onPenDown(x, y)) {
				repaint();
				// 触发pick事件
				if (appOper != null)
					appOper.OnAction(this, 0, null);
			}
		}
		super.onTouchEvent(event);
		return true;
	}

	private boolean onPenDown(float x, float y) {
		if (fData == null)
			return false;
		// A touch left of the chart hides the marker instead of moving it.
		if (x < m_RectChart.left) // 点在图表左侧
			ifShowPlumb = false;
		else {
			int nLen = fData.f_points.length;
			// 分析线位序
			final int nPageLines = 100; // 一屏显示的点数
			int iPos = 0;
			if (nLen > nPageLines)
				iPos = nLen - nPageLines; // 显示最后面的点
			int ww = m_RectChart.width() - 2;
			int left = m_RectChart.left;
			// Defaults to the last point, then takes the first visible index whose x is at or
			// right of the touch; with 150 points iPos is 50, so only indices 50 to 149 are
			// candidates.
			m_nPosPlumb = nLen - 1; // 在最后端
			for (int i = iPos; i < nLen; i++) {
				if ((int) MathTools.getScalePos(i - iPos, nPageLines, ww) + left >= x) {
					m_nPosPlumb = i;
					break;
				}
			}
			ifShowPlumb = true;
		}
		// Returns true whenever data is present, even when the marker was hidden.
		return true;
	}

}
