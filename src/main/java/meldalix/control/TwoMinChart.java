/*
 * Draws two stacked intraday charts, each with a price panel (minute price line plus average-price
 * line) and a volume panel, above one shared time-label row. setData and setData2 store a
 * MinZipData, compute that chart's axis scales with CalcScales or CalcScales2, and request a
 * repaint. paint lays out the rectangles, then draws the frame and the time labels. It then draws
 * each chart's line segments and finally its scale labels. The scale arrays written by CalcScales*
 * are read both when segments are positioned and when labels are drawn, so a chart's scales must
 * be computed before it is painted. Only the newest MAX_NUM points of each series are shown.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.MinZipData;

import java.text.DecimalFormat;

import util.MathFP;
import util.MathTools;

/**
 * Each field or method ending in 2 mirrors its unsuffixed twin for the lower chart.
 */
public class TwoMinChart extends BaseControl//双图分时图
{
	/**
	 * Both formats start at two decimals; CalcScales and CalcScales2 replace them with a pattern
	 * built from the code's m_bDecimal.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	DecimalFormat df2 = new DecimalFormat("0.00");
	Paint smallPaint = new Paint();
	
	boolean initFlag = false;//是否初始化区域标志位
	
	/**
	 * Width of the left axis column, measured as the text "10000.00" at the small text size.
	 */
	int scalesWid = 0;
	
	/**
	 * Upper chart areas: price-axis labels, price plot, volume title, volume-axis labels and
	 * volume plot; the time row is shared by both charts.
	 */
	private Rect m_rectPriceScales = new Rect();
	private Rect m_rectPrice = new Rect();
	private Rect m_rectVolumeTitle = new Rect();
	private Rect m_rectVolumeScales = new Rect();
	private Rect m_rectVolume = new Rect();
	private Rect m_rectTime = new Rect();
	
	private Rect m_rectPriceScales2 = new Rect();	
	private Rect m_rectPrice2 = new Rect();
	private Rect m_rectVolumeTitle2 = new Rect();
	private Rect m_rectVolumeScales2 = new Rect();
	private Rect m_rectVolume2 = new Rect();

	
	
	
	/**
	 * The scale arrays below are sized from these counts when the object is built, so changing a
	 * count afterwards would not resize them.
	 */
	private int m_nPriceLineNum = 5;//刻度线默认5条
	private int m_nVolumeLineNum = 3;//刻度线默认3条
	
	/**
	 * Price scale values from the top line (index 0) down to the bottom; the middle index holds
	 * the previous close.
	 */
	private float ScalesOfPrice[] = new float[m_nPriceLineNum];
	/**
	 * Volume scale values from top to bottom; the last entry is always 0.
	 */
	private long ScalesOfVolume[] = new long[m_nVolumeLineNum];
	
	private float ScalesOfPrice2[] = new float[m_nPriceLineNum];
	private long ScalesOfVolume2[] = new long[m_nVolumeLineNum];

	
	private MinZipData m_MinData = null;
	private MinZipData m_MinData2 = null;
	
	/**
	 * Number of minute slots across the plot width; also the size of the visible window of points.
	 */
	private int MAX_NUM = 242;
	
	public TwoMinChart(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		//初始化Paint对象
		smallPaint.setTextSize(AppInfo.SIZE_SMALL);
		smallPaint.setAntiAlias(true);
		
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		
		initFlag = false;

		//初始化刻度轴宽度
		scalesWid = (int) smallPaint.measureText("10000.00");

	}
	
	//初始化区域
	private void initAreaRect()
	{
		//设置区域
		int curHei = (getHeight()-(AppInfo.SIZE_SMALL+4))/2; 
		// Example: height 500 and SIZE_SMALL 16 give curHei (500-20)/2 = 240, and a price area
		// bottom of (240-20)/3*2 = 73*2 = 146. The volume title then spans 145 to 165, and the
		// volume area spans 165 to 237.
		m_rectPriceScales.set(0, 1, scalesWid , (curHei-(AppInfo.SIZE_SMALL+4))/3*2);//单位刻度
		m_rectPrice.set(scalesWid+1, 1, getRight()-1, m_rectPriceScales.height());//价格线主图
		m_rectVolumeTitle.set(scalesWid+1, m_rectPrice.bottom, getRight()  , m_rectPrice.bottom + AppInfo.SIZE_SMALL+4);//成交量标题
		m_rectVolumeScales.set(0,m_rectVolumeTitle.bottom,scalesWid, m_rectVolumeTitle.bottom + m_rectPriceScales.height()/2);//成交量刻度
		m_rectVolume.set(m_rectPrice.left,m_rectVolumeScales.top, getRight()-1, m_rectVolumeScales.top + m_rectVolumeScales.height());//成交量
		
		
		// The lower chart reuses the upper chart's heights, shifted down by curHei.
		m_rectPriceScales2.set(0, curHei+1, scalesWid , m_rectPriceScales.height()+curHei);//单位刻度
		m_rectPrice2.set(scalesWid+1, curHei+1, getRight()-1, m_rectPriceScales.height()+curHei);//价格线主图
		m_rectVolumeTitle2.set(scalesWid+1, m_rectPrice.bottom+curHei, getRight()  , m_rectPrice.bottom + curHei+AppInfo.SIZE_SMALL+4);//成交量标题
		m_rectVolumeScales2.set(0,m_rectVolumeTitle.bottom+curHei,scalesWid, m_rectVolumeTitle.bottom+curHei + m_rectPriceScales.height()/2);//成交量刻度
		m_rectVolume2.set(m_rectPrice.left,m_rectVolumeScales.top+curHei, getRight()-1, m_rectVolumeScales.top+curHei + m_rectVolumeScales.height());//成交量
		
		// The time row sits directly under the lower volume panel and spans the width from the
		// plot's left edge.
		m_rectTime.set(m_rectVolumeTitle.left,m_rectVolume2.bottom,getRight(),m_rectVolume2.bottom+AppInfo.SIZE_SMALL+4);
		
		
	}
	/**
	 * Per-point segment endpoints {x0, y0, x1, y1} for the average line, the price line and the
	 * volume bars, filled by creatImage and read by drawMinChart.
	 */
	private int[][] apxy;
	private int[][] pxy;
	private int[][] vxy;
	
	private int[][] apxy2;
	private int[][] pxy2;
	private int[][] vxy2;
	
	@Override
	public void paint(Canvas canvas) 
	{
		// Every later drawing step reads these rectangles, so the layout is set before anything is
		// drawn.
		if(!initFlag)
			initAreaRect();
		
		
		try
		{
			// Clearing to black removes the previous frame, because the whole view is redrawn on
			// each paint.
			g.setColor(Color.BLACK);
			g.setStyle(Style.FILL);
			canvas.drawRect(0, 0, getWidth(), getHeight(), g);
			
			drawFrame(canvas);
			
			smallPaint.setColor(Color.RED);
			smallPaint.setTextAlign(Align.LEFT);
			// Five time labels sit at the left edge, the quarter, half and three-quarter marks,
			// and the right edge. They are aligned left, center or right so that the end labels
			// stay inside the row.
			canvas.drawText("9:30", m_rectTime.left+1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
			smallPaint.setTextAlign(Align.CENTER);
			canvas.drawText("10:30", m_rectTime.left + m_rectTime.width()/4, m_rectTime.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
			canvas.drawText("13:00", m_rectTime.left + m_rectTime.width()/2, m_rectTime.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
			canvas.drawText("14:00", m_rectTime.left + m_rectTime.width()/4*3, m_rectTime.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
			smallPaint.setTextAlign(Align.RIGHT);
			canvas.drawText("15:00", m_rectTime.right-1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
			
			// Lines are drawn before the scale labels so that the labels appear on top of them.
			creatImage(canvas);
			creatImage2(canvas);
			
			drawScalesOfPrice(canvas);
			drawScalesOfPrice2(canvas);
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Same computation as creatImage, but it reads m_MinData2 and ScalesOfPrice2 and fills the
	 * lower chart's rectangles and arrays.
	 */
	private void creatImage2(Canvas canvas)//双图
	{
		if(m_MinData2 == null || m_MinData2.minPointsLen == 0)
		{
			return;
		}

		int nLen = m_MinData2.minPointsLen;
		// The span between the top and bottom price scales; a price's distance from the top scale
		// is mapped onto the plot height.
		float ScalesRange = ScalesOfPrice2[0] - ScalesOfPrice2[m_nPriceLineNum - 1];
		float MaxScale = ScalesOfPrice2[0];
		
		int iPos = 0;
		// Example: 250 points with MAX_NUM 242 give iPos 8, so points 8 to 249 are drawn and point
		// 8 lands at the left edge.
		if(nLen > MAX_NUM)
			iPos = (nLen - MAX_NUM);
		
		int nHeight = m_rectPrice2.height()-2;
		int nWidth = m_rectPrice2.width()-2;
		int nLeft = m_rectPrice2.left +1;
		int nTop = m_rectPrice2.top + 1;
		
		// The arrays are indexed by data index rather than window offset, so drawMinChart2 can
		// read them with the same i.
		apxy2 = new int[nLen][4];
		pxy2 = new int[nLen][4];
		vxy2 = new int[nLen][4];
		
		
		for(int i = iPos; i < nLen-1; i++)
		{
			//价线
			int x0 = nLeft + (int)MathTools.getScalePos(i-iPos, MAX_NUM, nWidth);
			int x1 = nLeft + (int)MathTools.getScalePos(i+1-iPos, MAX_NUM, nWidth);
			
			// An average segment is stored only when both of its endpoints have a non-zero
			// average; otherwise that entry stays zero.
			if(m_MinData2.minPoints[i].m_nAvgPrice != 0 && m_MinData2.minPoints[i+1].m_nAvgPrice != 0)
			{
				int y0 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData2.minPoints[i].m_nAvgPrice, ScalesRange, nHeight);
				int y1 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData2.minPoints[i+1].m_nAvgPrice, ScalesRange, nHeight);
				
				apxy2[i][0] = x0;
				apxy2[i][1] = y0;
				apxy2[i][2] = x1;
				apxy2[i][3] = y1;
			}
			
			int y0 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData2.minPoints[i].m_nPrice, ScalesRange, nHeight);
			int y1 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData2.minPoints[i+1].m_nPrice, ScalesRange, nHeight);
			
			pxy2[i][0] = x0;
			pxy2[i][1] = y0;
			pxy2[i][2] = x1;
			pxy2[i][3] = y1;
			
			//量线
			y0 = m_rectVolume2.bottom - 1 - (int)MathTools.getScalePos(m_MinData2.minPoints[i].m_nVol, ScalesOfVolume2[0], m_rectVolume2.height()-2);
			
			// A volume bar is a vertical segment at x0, running from the scaled volume height down
			// to one pixel above the panel bottom.
			vxy2[i][0] = x0;
			vxy2[i][1] = y0;
			vxy2[i][2] = x0;
			vxy2[i][3] = m_rectVolume2.bottom-1;
		}
		
		drawMinChart2(canvas);
		
	}
	private void drawMinChart2(Canvas canvas) {
		if(m_MinData2 == null && m_MinData2.minPointsLen != 0)
		{
			return;
		}
		
		g.setAntiAlias(false);
		g.setStyle(Style.STROKE);
		
		int nLen = m_MinData2.minPointsLen;
		int iPos = 0;
		if(nLen > MAX_NUM)
			iPos = (nLen - MAX_NUM);
		
		// Walks the same window as creatImage2, so it reads only the entries that were filled.
		for(int i = iPos; i < nLen-1; i++)
		{
			
			g.setColor(Color.YELLOW);
			// Repeats creatImage2's non-zero test, so unfilled average entries are never drawn.
			if(m_MinData2.minPoints[i].m_nAvgPrice != 0 && m_MinData2.minPoints[i+1].m_nAvgPrice != 0)
				canvas.drawLine(apxy2[i][0], apxy2[i][1], apxy2[i][2], apxy2[i][3], g);
			
			g.setColor(Color.WHITE);
			canvas.drawLine(pxy2[i][0], pxy2[i][1], pxy2[i][2], pxy2[i][3], g);
			
			g.setColor(Color.YELLOW);
			canvas.drawLine(vxy2[i][0], vxy2[i][1], vxy2[i][2], vxy2[i][3], g);
			
		}
		
		
	}

	/**
	 * Converts the upper chart's visible points into pixel segments using the current
	 * ScalesOfPrice and ScalesOfVolume, then draws them.
	 */
	private void creatImage(Canvas canvas)
	{
		if(m_MinData == null || m_MinData.minPointsLen == 0)
		{
			return;
		}

		int nLen = m_MinData.minPointsLen;
		float ScalesRange = ScalesOfPrice[0] - ScalesOfPrice[m_nPriceLineNum - 1];
		float MaxScale = ScalesOfPrice[0];
		
		int iPos = 0;
		// Keeps only the newest MAX_NUM points, as CalcScales does, so the scales fit the points
		// that are drawn.
		if(nLen > MAX_NUM)
			iPos = (nLen - MAX_NUM);
		
		//绘量价图
		int nHeight = m_rectPrice.height()-2;
		int nWidth = m_rectPrice.width()-2;
		int nLeft = m_rectPrice.left +1;
		int nTop = m_rectPrice.top + 1;
		
		apxy = new int[nLen][4];
		pxy = new int[nLen][4];
		vxy = new int[nLen][4];
		
		
		for(int i = iPos; i < nLen-1; i++)
		{
			//价线
			int x0 = nLeft + (int)MathTools.getScalePos(i-iPos, MAX_NUM, nWidth);
			int x1 = nLeft + (int)MathTools.getScalePos(i+1-iPos, MAX_NUM, nWidth);
			
			// Zero averages leave gaps in the average line instead of dropping it toward the
			// bottom scale.
			if(m_MinData.minPoints[i].m_nAvgPrice != 0 && m_MinData.minPoints[i+1].m_nAvgPrice != 0)
			{
				int y0 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData.minPoints[i].m_nAvgPrice, ScalesRange, nHeight);
				int y1 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData.minPoints[i+1].m_nAvgPrice, ScalesRange, nHeight);
				
				apxy[i][0] = x0;
				apxy[i][1] = y0;
				apxy[i][2] = x1;
				apxy[i][3] = y1;
			}
			
			// Y grows downward, so MaxScale minus the price puts the top scale value at nTop.
			int y0 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData.minPoints[i].m_nPrice, ScalesRange, nHeight);
			int y1 = nTop + (int)MathTools.getScalePos(MaxScale - m_MinData.minPoints[i+1].m_nPrice, ScalesRange, nHeight);
			
			pxy[i][0] = x0;
			pxy[i][1] = y0;
			pxy[i][2] = x1;
			pxy[i][3] = y1;
			
			//量线
			y0 = m_rectVolume.bottom - 1 - (int)MathTools.getScalePos(m_MinData.minPoints[i].m_nVol, ScalesOfVolume[0], m_rectVolume.height()-2);
			
			// The volume is scaled against ScalesOfVolume[0], the largest volume, over the panel
			// height minus the border.
			vxy[i][0] = x0;
			vxy[i][1] = y0;
			vxy[i][2] = x0;
			vxy[i][3] = m_rectVolume.bottom-1;
		}
		
		drawMinChart(canvas);
		
	}
	
	/**
	 * Draws the stored segments for the upper chart: the average in yellow, the price in white and
	 * the volume bars in yellow.
	 */
	private void drawMinChart(Canvas canvas) 
	{
		if(m_MinData == null && m_MinData2.minPointsLen != 0)
		{
			return;
		}
		
		g.setAntiAlias(false);
		g.setStyle(Style.STROKE);
		
		int nLen = m_MinData.minPointsLen;
		int iPos = 0;
		if(nLen > MAX_NUM)
			iPos = (nLen - MAX_NUM);
		
		// Stops at nLen-2 because each segment joins point i to point i+1.
		for(int i = iPos; i < nLen-1; i++)
		{
			
			g.setColor(Color.YELLOW);
			if(m_MinData.minPoints[i].m_nAvgPrice != 0 && m_MinData.minPoints[i+1].m_nAvgPrice != 0)
				canvas.drawLine(apxy[i][0], apxy[i][1], apxy[i][2], apxy[i][3], g);
			
			g.setColor(Color.WHITE);
			canvas.drawLine(pxy[i][0], pxy[i][1], pxy[i][2], pxy[i][3], g);
			
			g.setColor(Color.YELLOW);
			canvas.drawLine(vxy[i][0], vxy[i][1], vxy[i][2], vxy[i][3], g);
			
		}
	}


	/**
	 * Draws the red borders of all four plots, a horizontal midline through each, a solid vertical
	 * center line, and dotted lines at the quarter and three-quarter widths.
	 */
	private void drawFrame(Canvas canvas) 
	{
		g.setAntiAlias(false);
		g.setStyle(Style.STROKE);
		g.setColor(Color.RED);
		
		//画边框
		canvas.drawRect(m_rectPrice, g);
		canvas.drawRect(m_rectVolume, g);
		
		
		canvas.drawRect(m_rectPrice2, g);
		canvas.drawRect(m_rectVolume2, g);

		
		//画坐标线
		canvas.drawLine(m_rectPrice.left, m_rectPrice.height()/2, m_rectPrice.right, m_rectPrice.height()/2, g);
		// Each volume midline is offset by the panel's top because the panel does not start at y
		// 0.
		canvas.drawLine(m_rectVolume.left, m_rectVolume.top+m_rectVolume.height()/2, 
				m_rectVolume.right, m_rectVolume.top+m_rectVolume.height()/2, g);

		canvas.drawLine(m_rectPrice2.left, m_rectPrice2.top + m_rectPrice2.height()/2, m_rectPrice2.right, m_rectPrice2.top + m_rectPrice2.height()/2, g);
		canvas.drawLine(m_rectVolume2.left, m_rectVolume2.top+m_rectVolume2.height()/2, m_rectVolume2.right, m_rectVolume2.top+m_rectVolume2.height()/2, g);

		
		// The upper chart's vertical center lines use its price plot's left and width for both of
		// its panels, since those panels share x bounds.
		canvas.drawLine(m_rectPrice.left+m_rectPrice.width()/2, m_rectPrice.top, 
				m_rectPrice.left+m_rectPrice.width()/2, m_rectPrice.height(), g);
		canvas.drawLine(m_rectPrice.left+m_rectPrice.width()/2, m_rectVolume.top, 
				m_rectPrice.left+m_rectPrice.width()/2, m_rectVolume.bottom, g);
		
		canvas.drawLine(m_rectPrice2.left + m_rectPrice2.width()/2, m_rectPrice2.top, m_rectPrice2.left + m_rectPrice2.width()/2,
				m_rectPrice2.top+m_rectPrice2.height(), g);
		canvas.drawLine(m_rectPrice2.left + m_rectPrice2.width()/2, m_rectVolume2.top, m_rectPrice2.left + m_rectPrice2.width()/2
				,m_rectVolume2.bottom, g);
		
		
		//画虚线
		drawPointColLine(canvas, g, m_rectPrice.left+m_rectPrice.width()/4, m_rectPrice.top, m_rectPrice.height());
		// drawPointColLine takes an x position, a top and a height, and draws a dotted vertical
		// line.
		drawPointColLine(canvas, g, m_rectPrice.left+m_rectPrice.width()/4, m_rectVolume.top, m_rectVolume.height());

		drawPointColLine(canvas, g, m_rectPrice.left+m_rectPrice.width()/4*3, m_rectPrice.top, m_rectPrice.height());
		drawPointColLine(canvas, g, m_rectPrice.left+m_rectPrice.width()/4*3, m_rectVolume.top, m_rectVolume.height());

		drawPointColLine(canvas, g, m_rectPrice2.left+m_rectPrice2.width()/4, m_rectPrice2.top, m_rectPrice2.height());
		drawPointColLine(canvas, g, m_rectPrice2.left+m_rectPrice2.width()/4, m_rectVolume2.top, m_rectVolume2.height());
		
		drawPointColLine(canvas, g, m_rectPrice2.left+m_rectPrice2.width()/4*3, m_rectPrice2.top, m_rectPrice2.height());
		
		drawPointColLine(canvas, g, m_rectPrice2.left+m_rectPrice2.width()/4*3, m_rectVolume2.top, m_rectVolume2.height());
		
		// Antialiasing is turned back on because the same paint object is used afterwards for
		// text.
		g.setAntiAlias(true);
	}
	
	/**
	 * Derives the upper chart's price scales, centered on the previous close, and its volume
	 * scales from the visible window. It may also write replacement prices into the data's points.
	 */
	public void CalcScales()
	{
		try
		{
			if(m_MinData == null && m_MinData2.minPointsLen != 0)
				return;
			
			// Builds a pattern such as "0.00" for m_bDecimal of 2, so scale labels show the code's
			// precision.
			String decimal = "0.";
			int nLen = m_MinData.m_CodeInfo.m_bDecimal;
			int i;
			for (i = 0; i < nLen; i++) 
			{
				decimal = decimal + "0";
			}
			df = new DecimalFormat(decimal);

			//default init.
			float MaxPrice ;
			float MinPrice ;
			// Starting at 2 keeps the top volume scale above zero even when every volume is zero.
			long MaxVolume = 2;
			
			int nMinDatas = m_MinData.minPointsLen;
	
			float PrevClose = m_MinData.preCls;
	
			// Without a previous close, the first point's price serves as the center; with no
			// points at all, the old scales are kept.
			if (PrevClose == 0)
			{
				if(nMinDatas > 0)
					PrevClose = m_MinData.minPoints[0].m_nPrice;
				else//无任何数据
				{
					return;
				}
			}
	
			// The initial ±100 sets a minimum vertical span, so a flat series is not stretched to
			// fill the whole plot.
			MaxPrice = PrevClose + 100;
			MinPrice = PrevClose - 100;
			
			//找到最大最小价格以及最大成交量
			int iPos = 0;
			if( nMinDatas > MAX_NUM )
				iPos = (nMinDatas - MAX_NUM);
			
			for (i = iPos; i < nMinDatas; i++)
			{
				// A zero price is replaced by the previous point's price, or by the previous close
				// at index 0. This change is stored in the shared MinZipData.
				if(m_MinData.minPoints[i].m_nPrice == 0)
				{
					if(i == 0)
	    				m_MinData.minPoints[i].m_nPrice = PrevClose;
	    			else
	    				m_MinData.minPoints[i].m_nPrice = m_MinData.minPoints[i-1].m_nPrice;
	    		}
				
				//画出的最大值和最小值包括：分钟价线，均价线
				MaxPrice = Math.max(m_MinData.minPoints[i].m_nPrice, MaxPrice);    			
				MaxPrice = Math.max(m_MinData.minPoints[i].m_nAvgPrice, MaxPrice);

				
				MinPrice = Math.min(m_MinData.minPoints[i].m_nPrice, MinPrice);
				
				// Zero averages are skipped for the minimum so that they do not pull the bottom
				// scale down to zero.
				if(m_MinData.minPoints[i].m_nAvgPrice > 0)
					MinPrice = Math.min(m_MinData.minPoints[i].m_nAvgPrice, MinPrice);

				MaxVolume = Math.max(m_MinData.minPoints[i].m_nVol, MaxVolume);
			}
			
			//价格刻度细分
			float MaxPoor;
			// The larger distance from the previous close is applied on both sides, which keeps
			// the close on the middle line.
			if ((MaxPrice - PrevClose) > (PrevClose - MinPrice))
			{
				MaxPoor= MaxPrice - PrevClose;
			}
			else
			{
				MaxPoor =  (PrevClose - MinPrice);
			}

			//均3差
			nLen = m_nPriceLineNum / 2;
	    		    	
			// Example: close 1000, highest price 1130 and lowest 950 give a MaxPoor of 130 (130 >
			// 1000-900). The scales are then 1130, 1065, 1000, 935 and 870.
			ScalesOfPrice[0] = (int)(PrevClose + MaxPoor);
			ScalesOfPrice[nLen] = PrevClose;
			ScalesOfPrice[m_nPriceLineNum - 1] = (int)(PrevClose - MaxPoor);
			
			for (i = 1; i < nLen; i++)
			{
				ScalesOfPrice[i] =ScalesOfPrice[0] - i * MaxPoor / nLen;
			}
			    			
			for (i = 1; i < nLen; i++)
			{
				ScalesOfPrice[nLen + i] = ScalesOfPrice[nLen] - i * MaxPoor / nLen;
			}
			
			//均分
			long maxld = MathFP.toFP(MaxVolume);
			// MaxVolume is divided by the number of gaps between volume lines. With MaxVolume 5000
			// and 3 lines, the scales come out at about 5000, 2500 and 0.
			long minld = MathFP.toFP(m_nVolumeLineNum - 1);
			maxld = MathFP.div(maxld, minld);
	    		    	
			for (i = 0; i < m_nVolumeLineNum; i++)
			{    			
				// Writes from the last index backward, so index 0 gets the largest value.
				ScalesOfVolume[m_nVolumeLineNum - i - 1] = MathFP.toLong(MathFP.mul(maxld,MathFP.toFP(i)));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
	}
	
	/**
	 * Same computation as CalcScales for m_MinData2, writing df2, ScalesOfPrice2 and
	 * ScalesOfVolume2.
	 */
	public void CalcScales2()
	{
		try
		{
			if(m_MinData2 == null && m_MinData2.minPointsLen != 0)
				return;
			
			String decimal = "0.";
			int nLen = m_MinData2.m_CodeInfo.m_bDecimal;
			int i;
			for (i = 0; i < nLen; i++) 
			{
				decimal = decimal + "0";
			}
			
			df2 = new DecimalFormat(decimal);

			
			//default init.
			float MaxPrice ;
			float MinPrice ;
			long MaxVolume = 2;
			
			int nMinDatas = m_MinData2.minPointsLen;
	
			float PrevClose = m_MinData2.preCls;
	
			if (PrevClose == 0)
			{
				if(nMinDatas > 0)
					PrevClose = m_MinData2.minPoints[0].m_nPrice;
				else//无任何数据
				{
					return;
				}
			}
	
			MaxPrice = PrevClose + 100;
			MinPrice = PrevClose - 100;
			
			//找到最大最小价格以及最大成交量
			int iPos = 0;
			if( nMinDatas > MAX_NUM )
				iPos = (nMinDatas - MAX_NUM);
			
			for (i = iPos; i < nMinDatas; i++)
			{
				if(m_MinData2.minPoints[i].m_nPrice == 0)
				{
					if(i == 0)
	    				m_MinData2.minPoints[i].m_nPrice = PrevClose;
	    			else
	    				m_MinData2.minPoints[i].m_nPrice = m_MinData2.minPoints[i-1].m_nPrice;
	    		}
				
				//画出的最大值和最小值包括：分钟价线，均价线
				MaxPrice = Math.max(m_MinData2.minPoints[i].m_nPrice, MaxPrice);    			
				MaxPrice = Math.max(m_MinData2.minPoints[i].m_nAvgPrice, MaxPrice);

				
				MinPrice = Math.min(m_MinData2.minPoints[i].m_nPrice, MinPrice);
				
				if(m_MinData2.minPoints[i].m_nAvgPrice > 0)
					MinPrice = Math.min(m_MinData2.minPoints[i].m_nAvgPrice, MinPrice);

				MaxVolume = Math.max(m_MinData2.minPoints[i].m_nVol, MaxVolume);
			}
			
			//价格刻度细分
			float MaxPoor;
			if ((MaxPrice - PrevClose) > (PrevClose - MinPrice))
			{
				MaxPoor= MaxPrice - PrevClose;
			}
			else
			{
				MaxPoor =  (PrevClose - MinPrice);
			}

			//均3差
			  nLen = m_nPriceLineNum / 2;
	    		    	
			ScalesOfPrice2[0] = (int)(PrevClose + MaxPoor);
			ScalesOfPrice2[nLen] = PrevClose;
			ScalesOfPrice2[m_nPriceLineNum - 1] = (int)(PrevClose - MaxPoor);
			
			for (i = 1; i < nLen; i++)
			{
				ScalesOfPrice2[i] =ScalesOfPrice2[0] - i * MaxPoor / nLen;
			}
			    			
			for (i = 1; i < nLen; i++)
			{
				ScalesOfPrice2[nLen + i] = ScalesOfPrice2[nLen] - i * MaxPoor / nLen;
			}
			
			//均分
			long maxld = MathFP.toFP(MaxVolume);
			long minld = MathFP.toFP(m_nVolumeLineNum - 1);
			maxld = MathFP.div(maxld, minld);
	    		    	
			for (i = 0; i < m_nVolumeLineNum; i++)
			{    			
				ScalesOfVolume2[m_nVolumeLineNum - i - 1] = MathFP.toLong(MathFP.mul(maxld,MathFP.toFP(i)));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	/**
	 * Writes the lower chart's price and volume axis labels, its total line, and a faint name:code
	 * label in the middle of the price plot.
	 */
	private void drawScalesOfPrice2(Canvas canvas)//双图
	{
		// With no data, only placeholder totals are shown and all scales are skipped.
		if(m_MinData2 == null)
		{
			smallPaint.setTextAlign(Align.LEFT);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText("总量:--  总额:--", m_rectVolumeTitle2.left+1, m_rectVolumeTitle2.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
			return;
		}
		
		//刻度线
		smallPaint.setTextAlign(Align.RIGHT);
		
		int x0 = m_rectPriceScales2.right;
		int y0 = m_rectPriceScales2.top + 1;
		int nh = (int) smallPaint.getTextSize();
		
		int h,y1;
		int nColor;
		
		for(int i = 0; i < m_nPriceLineNum; i++)
		{
			// h is the offset of scale line i within the axis column height.
			h = (int)MathTools.getScalePos(i, m_nPriceLineNum-1, m_rectPriceScales2.height());
			
			// Labels above the middle index are red and placed just below their line, labels below
			// it are green and placed just above it, and the middle label is white and centered.
			if(i < m_nPriceLineNum/2)
			{
				y1 = y0 + h + 2;
				nColor = Color.RED;
			}
			else if(i > m_nPriceLineNum/2)
			{
				y1 = y0 + h - nh - 2;
				nColor = Color.GREEN;
			}
			else
			{
				y1 = y0 + h - nh/2;
				nColor = Color.WHITE;
			}
			
			// Labels 1 and 3 are nudged a further half text height toward the midline.
			if(i == 1)
				y1 -= nh/2;
			else if(i == 3)
				y1 += nh/2;
			
			smallPaint.setColor(nColor);
			canvas.drawText(df2.format(ScalesOfPrice2[i]), x0, y1 - smallPaint.getFontMetrics().ascent, smallPaint);
		}
		
		//量线刻度
		y1 = m_rectVolumeScales2.top;
		y0 =  y1;
		// Only the top and middle volume values are labeled; the bottom scale, which is always
		// zero, is not drawn.
		for(int i = 0; i < m_nVolumeLineNum-1; i++)
		{
			h = (int) MathTools.getScalePos(i, m_nVolumeLineNum-1, m_rectVolume2.height());
			
			y1 = y0 + h + 2;
			// Odd labels (the middle one) are raised half a text height to sit centered on the
			// midline.
			if( i%2>0)
				y1 = (int)(y1 - smallPaint.getTextSize()/2);
			
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText(MathTools.longToString(ScalesOfVolume2[i]), m_rectVolumeScales2.right, y1 - smallPaint.getFontMetrics().ascent, smallPaint);
		}

		//总量 总额
		smallPaint.setTextAlign(Align.LEFT);
		smallPaint.setColor(Color.YELLOW);
		canvas.drawText("总量:" + MathTools.longToString(m_MinData2.total_vol) + "  总额:" + MathTools.longToString(m_MinData2.total_sum), 
				m_rectVolumeTitle2.left+1, m_rectVolumeTitle2.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);

		// The watermark's text size comes from the volume panel height, and its color 0x50FFFFFF
		// is mostly transparent white.
		Paint tempP = new Paint();
		tempP.setAntiAlias(true);
		tempP.setTextSize(m_rectVolume2.height()/2-5);
		tempP.setTextAlign(Align.CENTER);
		tempP.setColor(0x50FFFFFF);
		canvas.drawText(m_MinData2.m_CodeInfo.m_sName + ":" + m_MinData2.m_CodeInfo.m_sCode, m_rectPrice2.left+m_rectPrice2.width()/2, m_rectPrice2.top+m_rectPrice2.height()/2-10, tempP);

	}
	
	/**
	 * Upper-chart version of drawScalesOfPrice2, using df, ScalesOfPrice, ScalesOfVolume and the
	 * upper rectangles.
	 */
	private void drawScalesOfPrice(Canvas canvas)
	{
		if(m_MinData == null)
		{
			smallPaint.setTextAlign(Align.LEFT);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText("总量:--  总额:--", m_rectVolumeTitle.left+1, m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
			return;
		}
		
		//刻度线
		smallPaint.setTextAlign(Align.RIGHT);
		
		int x0 = m_rectPriceScales.right;
		// 1 equals m_rectPriceScales.top, so this matches the lower chart's top + 1 offset without
		// the shift.
		int y0 = 1;
		int nh = (int) smallPaint.getTextSize();
		
		int h,y1;
		int nColor;
		
		for(int i = 0; i < m_nPriceLineNum; i++)
		{
			h = (int)MathTools.getScalePos(i, m_nPriceLineNum-1, m_rectPriceScales.height());
			
			if(i < m_nPriceLineNum/2)
			{
				y1 = y0 + h + 2;
				nColor = Color.RED;
			}
			else if(i > m_nPriceLineNum/2)
			{
				y1 = y0 + h - nh - 2;
				nColor = Color.GREEN;
			}
			else
			{
				y1 = y0 + h - nh/2;
				nColor = Color.WHITE;
			}
			
			if(i == 1)
				y1 -= nh/2;
			else if(i == 3)
				y1 += nh/2;
			
			smallPaint.setColor(nColor);
			canvas.drawText(df.format(ScalesOfPrice[i]), x0, y1 - smallPaint.getFontMetrics().ascent, smallPaint);
		}
		
		//量线刻度
		y1 = m_rectVolumeScales.top - m_rectPriceScales.top;
		// The volume labels are positioned relative to the volume axis rectangle minus the price
		// axis top.
		y0 =  y1;
		for(int i = 0; i < m_nVolumeLineNum-1; i++)
		{
			h = (int) MathTools.getScalePos(i, m_nVolumeLineNum-1, m_rectVolume.height());
			
			y1 = y0 + h + 2;
			if( i%2>0)
				y1 = (int)(y1 - smallPaint.getTextSize()/2);
			
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText(MathTools.longToString(ScalesOfVolume[i]), m_rectVolumeScales.right, y1 - smallPaint.getFontMetrics().ascent, smallPaint);
		}

		//总量 总额
		smallPaint.setTextAlign(Align.LEFT);
		smallPaint.setColor(Color.YELLOW);
		canvas.drawText("总量:" + MathTools.longToString(m_MinData.total_vol) + "  总额:" + MathTools.longToString(m_MinData.total_sum), 
				m_rectVolumeTitle.left+1, m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);

		// A new Paint is made on every call, so the watermark style does not alter smallPaint.
		Paint tempP = new Paint();
		tempP.setAntiAlias(true);
		tempP.setTextSize(m_rectVolume.height()/2-5);
		tempP.setTextAlign(Align.CENTER);
		tempP.setColor(0x50FFFFFF);
		canvas.drawText(m_MinData.m_CodeInfo.m_sName + ":" + m_MinData.m_CodeInfo.m_sCode, m_rectPrice.left+m_rectPrice.width()/2, m_rectPrice.top+m_rectPrice.height()/2-10, tempP);
	}
	
	/**
	 * Stores the data, recomputes the scales that creatImage and the labels depend on, then
	 * requests a redraw. The method is synchronized so that concurrent setData calls do not
	 * interleave.
	 */
	public synchronized void setData(MinZipData md)
	{
		m_MinData = md;
		CalcScales();
		repaint();
	}
	
	/**
	 * Lower-chart counterpart of setData.
	 */
	public synchronized void setData2(MinZipData md)
	{
		m_MinData2 = md;
		CalcScales2();
		repaint();
	}

	
	/**
	 * The window size is set to 242 whatever stockType is passed.
	 */
	public void setStockType(byte stockType)
	{
		MAX_NUM = 242;
	}
}
