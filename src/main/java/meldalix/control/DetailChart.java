/*
 * Draws a tick-by-tick trade table of time, price, volume with a buy/sell mark, and count, showing
 * the newest rows that fit. setData stores the data and repaints. paint derives the row capacity
 * from the current size, and onTouchEvent compares that capacity with the total size before
 * reporting a vertical swipe to appOper.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.DetailedData;

import util.ColorTools;
import util.MathTools;

public class DetailChart extends BaseControl {

	/**
	 * 向服务申请的数据个数
	 */
	private int requestCount = 0;
	/**
	 * 一页显示的数据个数
	 */
	private int pageLines = 0;

	/**
	 * 分笔数据总个数
	 */
	private int totalSize = 0;
	/**
	 * 指数
	 */
	private boolean isIndex = false;
	private String[] titles = { "时间", "成交", "现手", "笔数" };
	private DetailedData dData;

	public DetailChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		dData = null;
		pageLines = 0;
	}

	@Override
	public void paint(Canvas canvas) {
		// 计算一页显示的数据个数
		pageLines = (int) (getHeight() / (g.getTextSize() + 6)) - 1;
		// Uses the longer side of the view, so it is never smaller than pageLines.
		requestCount = (int) (Math.max(getWidth(), getHeight()) / (g
				.getTextSize() + 6)) - 1;
		// 表格标题
		int y = 3, x = getWidth() / 8;
		y += g.getTextSize();
		g.setColor(0xffffffff);
		for (int i = 0; i < titles.length; i++) {
			g.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(titles[i], (2 * i + 1) * x, y, g);
		}
		y += 6;
		g.setColor(0xffff0000);
		g.setAntiAlias(false);
		canvas.drawLine(0, y, getWidth(), y, g);
		g.setAntiAlias(true);
		y += (g.getTextSize() + 6);
		// 显示数据
		if (dData != null) {
			byte d = dData.m_codeInfo.m_bDecimal;
			int len = dData.m_DetailedPoints.length;
			int startPos = 0;
			// Skips the oldest entries so that only the last pageLines entries are drawn.
			if (len > pageLines)
				startPos = len - pageLines;
			int pre = dData.m_nPreCls;
			for (int i = startPos; i < len; i++) {
				g.setColor(0xffffffff);
				g.setTextAlign(Paint.Align.CENTER);
				String time = MathTools.getTime(dData.m_DetailedPoints[i].m_nDate);
				canvas.drawText(time, x, y, g);
				// Price is red above the previous close, white when equal to it and green below
				// it.
				g.setColor(0xffff0000);
				if (pre == dData.m_DetailedPoints[i].m_nPri)
					g.setColor(0xffffffff);
				else if (pre > dData.m_DetailedPoints[i].m_nPri) {
					g.setColor(0xff00ff00);
				}
				g.setTextAlign(Paint.Align.CENTER);
				String price = MathTools.longToString(dData.m_DetailedPoints[i].m_nPri, d);
				canvas.drawText(price, x * 3, y, g);
				// Indexes always use yellow; for other data, volumes of 500 or more are shown in
				// magenta.
				if (isIndex
						|| dData.m_DetailedPoints[i].m_nVol < 500)
					g.setColor(0xffffff00);
				else
					g.setColor(0xffff00ff);
				g.setTextAlign(Paint.Align.CENTER);
				String vol = "" + dData.m_DetailedPoints[i].m_nVol;
				canvas.drawText(vol, x * 5, y, g);
				byte bs = dData.m_DetailedPoints[i].m_bWind;
				g.setColor(ColorTools.getWind(bs));
				// Only 'B' and 'S' get a mark, placed 7 pixels right of the centred volume text;
				// other values draw an empty string.
				String fl = "";
				if (bs == 'B')
					fl = "B";
				else if (bs == 'S')
					fl = "S";
				canvas.drawText(fl, x * 5 + g.measureText(vol) / 2 + 7, y,
						g);
				g.setColor(0xff00ffff);
				g.setTextAlign(Paint.Align.CENTER);
				String num = "" + dData.m_DetailedPoints[i].m_nNum;
				canvas.drawText(num, x * 7, y, g);
				y += (g.getTextSize() + 6);
				// Stops once the next row would start at or below the bottom edge.
				if (y >= getHeight())
					return;
			}
		}
	}

	// 请求的数据行数
	public int getPageLines() {
		// Returns requestCount, not pageLines; it is 0 until the first paint.
		return requestCount;
	}

	// 分笔总行数
	public int getTotalSise() {
		return totalSize;
	}

	/**
	 * 设置分笔数据
	 * 
	 * @param dData
	 *            分笔数据
	 */
	public void setData(DetailedData dData) {
		// dData must not be null, since its total size is read at once.
		this.dData = dData;
		totalSize = dData.m_nTotalSize;
		repaint();
	}

	public DetailedData getData() {
		return dData;
	}
	
	float offX, offY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			offX = event.getX();
			offY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only an up event more than 30 pixels vertically from the down point counts, and only
			// when there are more rows than a page holds; a downward drag sends 1, an upward one
			// 0.
			if (Math.abs(event.getY() - offY) > 30) {
				if (appOper != null && totalSize > pageLines) {
					if (event.getY() - offY > 0) {
						appOper.OnAction(this, 1, 0); // 下拉
					} else {
						appOper.OnAction(this, 0, 0); // 上拉
					}
				}
			}
		}
		// Consumes every event so that the matching ACTION_UP is delivered here.
		return true;
	}

	/**
	 * 是否是指数，若是指数则不用判断是否大于500手
	 * 
	 * @param indexFlag
	 */
	public void setIsIndex(boolean indexFlag) {
		isIndex = indexFlag;
	}

}
