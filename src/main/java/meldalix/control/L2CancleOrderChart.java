/*
 * Draws a table of order cancellations with a title row, a header row (time, price, volume) and as
 * many of the latest entries as fit the height. setData stores non-null data and repaints. paint
 * recomputes how many rows fit and draws the l2buyData queue, always keeping the newest entries at
 * the bottom.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.L2CancleOrderQueueData;

import util.ColorTools;
import util.MathTools;

public class L2CancleOrderChart extends BaseControl
{
	L2CancleOrderQueueData l2buyData;
	L2CancleOrderQueueData l2sellData;
	public String title = "";
	private int gapY = 4;
	/**
	 * Row height is the text size plus gapY above and below, for example 20 + 8 = 28.
	 */
	private int lineHei = AppInfo.SIZE_MEDIUM + gapY * 2;
	public int totalLine = 0;
	long buyPos = 0;
	long sellPos = 0;
	int tempY = 0;

	public L2CancleOrderChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
	}

	@Override
	public void paint(Canvas canvas)
	{
		// Two rows go to the title and header, for example 300 / 28 = 10, minus 2, gives 8 data
		// rows.
		totalLine = getHeight() / lineHei - 2;
		tempY = 0;
		drawChart(canvas, l2buyData);
	}

	private synchronized void drawChart(Canvas canvas, L2CancleOrderQueueData staData)
	{

		g.setColor(Color.YELLOW);
		g.setTextAlign(Align.LEFT);
		// Text baselines sit at the text size plus gapY below each row's top.
		canvas.drawText(title, 10, tempY + g.getTextSize() + gapY, g);
		tempY = lineHei;
		// 画线。

		g.setAntiAlias(false);
		g.setColor(Color.WHITE);
		canvas.drawLine(5, tempY, getWidth() - 10, tempY, g);
		g.setAntiAlias(true);

		tempY = lineHei;
		if (staData != null)
		{
			g.setColor(Color.WHITE);
			canvas.drawText("撤单时间", 10, tempY + g.getTextSize() + gapY, g);
			g.setTextAlign(Align.CENTER);
			canvas.drawText("委托价格", getWidth() / 2, tempY + g.getTextSize() + gapY, g);
			g.setTextAlign(Align.RIGHT);
			canvas.drawText("撤单量", getWidth() - 10, tempY + g.getTextSize() + gapY, g);

			// 画线。
			g.setAntiAlias(false);
			g.setColor(Color.WHITE);
			canvas.drawLine(5, tempY, getWidth() - 10, tempY, g);
			g.setAntiAlias(true);

			tempY = lineHei;

			int tempPos = 0;
			int len = staData.canclePoints.length;
			// Only the newest entries are shown, for example 12 points with 8 rows start at index
			// 4.
			if (len > totalLine)
			{
				tempPos = len - totalLine;
			}
			// Data rows begin on the third row, below the title and header.
			tempY += lineHei;
			for (int i = tempPos; i < len; i++)
			{
				
				g.setColor(Color.WHITE);
				g.setTextAlign(Align.LEFT);
				canvas.drawText(MathTools.getTime(staData.canclePoints[i].date), 10, tempY + g.getTextSize() + gapY, g);
				g.setTextAlign(Align.CENTER);
				// Price is coloured by comparing it with preCls.
				g.setColor(ColorTools.getUpDownColor(staData.canclePoints[i].pri,staData.preCls));
				canvas.drawText(MathTools.longToString(staData.canclePoints[i].pri, staData.m_codeInfo.m_bDecimal), getWidth() / 2, tempY + g.getTextSize() + gapY, g);
				g.setTextAlign(Align.RIGHT);
				g.setColor(Color.YELLOW);
				canvas.drawText(MathTools.longToString(staData.canclePoints[i].vol), getWidth() - 10, tempY + g.getTextSize() + gapY, g);
				tempY += lineHei;
			}
			// 画线。
			g.setAntiAlias(false);
			g.setColor(Color.WHITE);
			// Closing line drawn under the last data row.
			canvas.drawLine(5, tempY, getWidth() - 10, tempY, g);
			g.setAntiAlias(true);

		}
	}

	public void setData(L2CancleOrderQueueData staData)
	{
		// A null argument is ignored, so the previous data stays on screen.
		if (staData != null)
		{
			l2buyData = staData;
			repaint();
		}
	}

}
