/*
 * Paints three market-data panels onto a black view that red lines split at the middle. The best
 * ask and bid queues go on the left, the last-N transaction list on the upper right and the
 * detailed trade list on the lower right. setData stores whichever of the three data objects
 * arrives and repaints, and paint draws each panel only when its data is non-null. The vertical
 * divider moves to m_iNTranceWid when landFlag is set, and the two right-hand lists share one
 * lazily computed row count.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.DetailedData;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;

import util.ColorTools;
import util.MathTools;

public class L2tradeorderqueue extends BaseControl 
{
	private int m_iNTranceWid;  //设置内盘成交占的范围

	public L2tradeorderqueue(Context context, AttributeSet set) {
		super(context, set);
		m_iNTranceWid = 0;
		totalLines = 0;
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		dData = null;
		l2LastNTrancData=null;
		l2LastTradeOrderQueueData=null;
	}
	
	/**
	 * Rows that fit in half the view height. It is never reset, so later size or text-size changes
	 * do not alter it.
	 */
	private int totalLines;
	private DetailedData dData;
	private L2LastNTrancData l2LastNTrancData;
	private L2LastTradeOrderQueueData l2LastTradeOrderQueueData;

	@Override
	public void paint(Canvas canvas) {
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		// Anti-aliasing stays off for the background and divider lines and is turned back on
		// before any text is drawn.
		g.setAntiAlias(false);
		g.setColor(Color.BLACK);
		g.setStyle(Paint.Style.FILL);
		canvas.drawRect(0,0,getWidth(),getHeight(),g);
		
		// 根据坐标系的大小画分割线
		int x = getWidth() / 2;	// X轴的分割点
		int y = getHeight() / 2;		// Y轴的分割点
		if (landFlag) {
			x = m_iNTranceWid;
		}
		
		g.setColor(Color.RED);
		canvas.drawLine(0, y, getWidth(), y, g);
		canvas.drawLine(x, 0, x, getHeight(), g);
		
		// These lines sit one medium text height plus 10 px above and below the midline, making
		// bands for the sell-one and buy-one summary rows.
		float sellLineY = y - g.getTextSize() - 10;
		float buyLineY = y + + g.getTextSize() + 10;
		canvas.drawLine(0, sellLineY, x, sellLineY, g);
		canvas.drawLine(0, buyLineY, x, buyLineY, g);
		
		g.setAntiAlias(true);
		if (dData != null) {
			int margin2 = 2;
			byte decimal = dData.m_codeInfo.m_bDecimal;
			int tempY = y;
			tempY += (g.getTextSize() - 4);
			// The right half is cut into 8 units and the four columns are centred near units 1, 3,
			// 5 and 7. For example, 400 px gives width 50 and centres near x+53, x+153, x+253 and
			// x+353.
			int width = (getWidth() - x) / 8;
			g.setTextSize(AppInfo.SIZE_SMALL);
			
			// totalLines is computed once and then kept, by whichever of the two lists draws
			// first. Both lists compute it the same way.
			if (totalLines == 0) {
				// The text size here is already SIZE_SMALL because it was set just above, so rows
				// are small-text height plus 2 px.
				totalLines = (int)(getHeight() / 2/(g.getTextSize() + margin2));
			}
			
			g.setAntiAlias(true);
			
			int start = 0;
			// Only the newest totalLines points are shown. For example, 30 points with totalLines
			// 20 gives start 10, drawing points 10 to 29.
			if (dData.m_DetailedPoints.length > totalLines) {
				start = dData.m_DetailedPoints.length - totalLines;
			}
			
			for (int i=start; i<dData.m_DetailedPoints.length; i++) {
				// 时间
				g.setColor(Color.WHITE);
				g.setTextAlign(Align.CENTER);
				String txt = MathTools.getTime(dData.m_DetailedPoints[i].m_nDate);
				canvas.drawText(txt, x + width + 3, tempY, g);
				
				// 价格
				g.setColor(Color.RED);
				g.setTextAlign(Align.CENTER);
				txt = MathTools.longToString(dData.m_DetailedPoints[i].m_nPri, decimal);
				canvas.drawText(txt, width * 3 + x  + 3, tempY, g);
				
				// 量
				byte[] bWind = new byte[1];
				bWind[0] = dData.m_DetailedPoints[i].m_bWind;
				// The volume colour comes from ColorTools.getWind applied to the point's m_bWind
				// byte.
				int color	= ColorTools.getWind(bWind[0]);
				g.setColor(color);
				g.setTextAlign(Align.CENTER);
				txt = "" + dData.m_DetailedPoints[i].m_nVol;
				canvas.drawText(txt, width * 5 + x  + 3, tempY, g);
				
				// 笔数
				g.setColor(Color.CYAN);
				g.setTextAlign(Align.CENTER);
				txt = "" + dData.m_DetailedPoints[i].m_nNum;
				canvas.drawText(txt, width * 7 + x  + 3, tempY, g);
				
				tempY += (g.getTextSize() + margin2);
			}
		}
		if (l2LastNTrancData != null) {
			int margin2 = 2;
			byte decimal = l2LastNTrancData.m_codeInfo.m_bDecimal;
			int tempY = 0;
			// The first baseline is one line below the top. The text size at this moment is
			// SIZE_SMALL if the detailed-data branch ran, otherwise SIZE_MEDIUM.
			tempY += (g.getTextSize() + margin2);
			// The right half is cut into thirds: time is left-aligned at x, price is centred at
			// 1.5 thirds, and volume is right-aligned 10 px inside the view's right edge.
			int width = (getWidth() - x) / 3;
			g.setTextSize(AppInfo.SIZE_SMALL);
			g.setAntiAlias(true);
			
			if (totalLines == 0) {
				totalLines = (int)(getHeight() / 2/(g.getTextSize() + margin2));
			}
			
			int start = 0;
			if (l2LastNTrancData.m_DetailedPoints.length > totalLines) {
				start = l2LastNTrancData.m_DetailedPoints.length - totalLines;
			}
			for (int i=start; i<l2LastNTrancData.m_DetailedPoints.length; i++) {
				// 时间
				g.setColor(Color.WHITE);
				g.setTextAlign(Align.LEFT);
				String txt = MathTools.getTime(l2LastNTrancData.m_DetailedPoints[i].m_nDate);
				canvas.drawText(txt, x, tempY, g);
				
				// 价格
				g.setColor(Color.RED);
				g.setTextAlign(Align.CENTER);
				txt = MathTools.longToString(l2LastNTrancData.m_DetailedPoints[i].m_nPri, decimal);
				canvas.drawText(txt, width * 3 / 2 + x, tempY, g);
				
				// 量
				byte[] bWind = new byte[1];
				bWind[0] = l2LastNTrancData.m_DetailedPoints[i].m_bWind;
				int color	= ColorTools.getWind(bWind[0]);
				g.setColor(color);
				g.setTextAlign(Align.RIGHT);
				txt = "" + l2LastNTrancData.m_DetailedPoints[i].m_nVol;
				canvas.drawText(txt, width * 3 + x - 10, tempY, g);
				
				tempY += (g.getTextSize() + margin2);
			}			
		}
		if(l2LastTradeOrderQueueData != null){
			String txt;
			int startX = 0;
			float startY;
			int margin2 = 10;
			byte decimal = l2LastTradeOrderQueueData.m_codeInfo.m_bDecimal;
			
			g.setTextSize(AppInfo.SIZE_SMALL);
			g.setAntiAlias(true);
			
			// The summary row sits one small line below sellLineY. Each piece advances startX by
			// its measured width plus a 10 px gap, or a 2 px gap before the unit labels.
			startY = sellLineY;
			startY += g.getTextSize() + 2;
			// 卖一
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			txt = "卖一";
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + margin2;
			// 价格
			g.setColor(Color.GREEN);
			g.setTextAlign(Align.LEFT);
			txt = MathTools.longToString(l2LastTradeOrderQueueData.askPri1, decimal);
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + margin2;
			// 量
			g.setColor(Color.YELLOW);
			g.setTextAlign(Align.LEFT);
			txt = "" + l2LastTradeOrderQueueData.askVol1;
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + 2;
			// 手
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			txt = "手";
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + margin2;
			// 笔数
			g.setColor(Color.YELLOW);
			g.setTextAlign(Align.LEFT);
			txt = "" + (int) l2LastTradeOrderQueueData.asklen;
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + 2;
			// 单
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			txt = "单";
			canvas.drawText(txt, startX, startY, g);
			
			// The grid has 5 volume columns normally and 10 in landscape, each x / col wide.
			int col = 5;
			if (landFlag) {
				col = 10;
			}
			
			int width = x / col;
			startY = g.getTextSize();
			// ask
			g.setColor(Color.GREEN);
			g.setTextAlign(Align.CENTER);
			// j starts at -1 so the first item lands in column 0. With col 5, items 0 to 4 fill
			// row one and item 5 starts a new row at column 0.
			int i, j=-1;
			for (i = 0; i < l2LastTradeOrderQueueData.askPoints.length; i++) {
				if (i > 0 && i % col == 0) {
					startY += g.getTextSize() + margin2;
					// The ask grid stops once a new row would reach sellLineY, so it never
					// overlaps the sell-one summary.
					if (startY >= sellLineY) {
						break;
					}
					j = 0;
				} else {
					++j;
				}
				canvas.drawText("" + l2LastTradeOrderQueueData.askPoints[i].vol, width / 2 + width * j, startY, g);
			}
			
			startX = 0;
			// The buy-one summary sits half a small line above buyLineY, inside the band below the
			// midline.
			startY = buyLineY - g.getTextSize() / 2;
			// bid
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			txt = "买一";
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + margin2;
			// 价格
			g.setColor(Color.RED);
			g.setTextAlign(Align.LEFT);
			txt = MathTools.longToString(l2LastTradeOrderQueueData.bidPri1, decimal);
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + margin2;
			// 量
			g.setColor(Color.YELLOW);
			g.setTextAlign(Align.LEFT);
			txt = "" + l2LastTradeOrderQueueData.bidVol1;
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + 2;
			// 手
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			txt = "手";
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + margin2;
			// 笔数
			g.setColor(Color.YELLOW);
			g.setTextAlign(Align.LEFT);
			txt = "" + (int) l2LastTradeOrderQueueData.bidlen;
			canvas.drawText(txt, startX, startY, g);
			
			startX += g.measureText(txt) + 2;
			// 单
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			txt = "单";
			canvas.drawText(txt, startX, startY, g);
			
			j = -1;
			// The bid grid starts one line below buyLineY and uses the same column wrapping as the
			// ask grid. It stops when a row would pass the bottom of the view.
			startY = buyLineY + g.getTextSize();
			g.setColor(Color.RED);
			g.setTextAlign(Align.CENTER);
			for (i = 0; i < l2LastTradeOrderQueueData.bidPoints.length; i++) {
				if (i > 0 && i % col == 0) {
					startY += g.getTextSize() + margin2;
					if (startY >= getHeight()) {
						break;
					}
					j = 0;
				} else {
					++j;
				}
				canvas.drawText("" + l2LastTradeOrderQueueData.bidPoints[i].vol, width / 2 + width * j, startY, g);
			}
		}
	}
	
	/**
	 * Each data type replaces only its own field, so the other panels keep their last data.
	 * Objects of other types are ignored, but repaint still runs.
	 */
	public void setData(Object data) {
		if (data instanceof DetailedData) {
			dData = (DetailedData) data;
		}else if(data instanceof L2LastNTrancData){
			l2LastNTrancData = (L2LastNTrancData) data;
		}else if (data instanceof L2LastTradeOrderQueueData) {
			l2LastTradeOrderQueueData = (L2LastTradeOrderQueueData) data;
		}
		repaint();
	}

	public void setM_iNTranceWid(int iNTranceWid) {
		// Values above 500 are capped at 500, and there is no lower bound. The value is used only
		// when landFlag is set.
		m_iNTranceWid = iNTranceWid > 500 ? 500:iNTranceWid;
	}
}
