/*
 * Computes the difference of a 10-bar and a 50-bar average of the chart's bars, plus a 10-bar
 * average of that difference, and draws them as a white and a yellow line with three labels. Both
 * averages come from IndexExpMA.calcMA_f and are divided by ten to the power of the symbol's
 * m_bDecimal. setData fetches KData and runs calc, which keeps arCurves cached until bars are
 * appended. setPaintIndex picks the window and its extremes, then setRect and paint draw.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import java.text.DecimalFormat;

import util.MathTools;

public class DMA {
	
    /**
     * These set the periods of the short average, the long average and the average taken over
     * their difference.
     */
    private final int DMA_SHORT = 10;
    private final int DMA_LONG = 50;
    private final int DMA_M = 10;
	/**
	 * Row 0 holds the difference (getDDDInfo, white line) and row 1 its average (getAMAInfo,
	 * yellow line).
	 */
	private float[][] arCurves;
	DecimalFormat df = new DecimalFormat("0.00");	
	/**
	 * Max/Min are the row-0 extremes and Max1/Min1 the row-1 extremes; getMaxMin widens Max1/Min1
	 * over both rows, and they become the labels.
	 */
	float Max,Min,Max1,Min1;
	Paint paint = new Paint();
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	private KData m_KData;
	private KLine m_KChart;
	/**
	 * 起始位置
	 * 绘制长度
	 */
	private int startPos = -1;
	/**
	 * A value of -1 in startPos or m_length means unset, and calc then picks nPageSize and the
	 * last page.
	 */
	private int m_length = -1;
	public DMA(KLine kChart) {
		m_KChart = kChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
	// 绘制
	public void paint(Canvas canvas) {
		if (m_KChart == null)
		{
		  return;
		}
		
		DrawScalesOfVolume(canvas);
		DrawChart(canvas);
	}

	// 绘制纵坐标轴刻度
	private void DrawScalesOfVolume(Canvas canvas) {
		paint.setAntiAlias(true);
		String str = df.format(Max1);
		paint.setColor(Color.rgb(0, 139, 248));
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str,
				m_rectScales.right,
				m_rectScales.top + 2 + paint.getTextSize(), paint);
		
		// The middle label is the midpoint; e.g. Max1 2.4 and Min1 −1.6 give 0.40.
		str = df.format(Min1 + (Max1-Min1) / 2);
		canvas.drawText(str,
					m_rectScales.right,
					m_rectScales.top + m_rectScales.height() / 2 + paint.getTextSize()/2, paint);
		
		str = df.format(Min1);
		canvas.drawText(str,
				m_rectScales.right,
				m_rectScales.top + m_rectScales.height() + 2, paint);
	}

	private void DrawChart(Canvas canvas) {
		int lw = m_KChart.getLineWidth();
		int w = (lw + 1) / 2;
		int ww = lw + 1;
		// Max1 is already ≥ Max after getMaxMin, so the span yh equals Max1−Min1, the labelled
		// range.
		Max = Math.max(Max, Max1);
		Min = Math.min(Min, Min1);
		int HH = m_rect.height() - 2;
		int LEFT = m_rect.left;
		int TOP = m_rect.top;
		int i, x0, y0, x1, y1;
		float yh = Max - Min;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		if (arCurves != null) {
			// Each pass draws the segment from bar k−1 to bar k, with ww = lineWidth+1 px per bar.
			for (int k = 1; k < m_length; k++) {
				i = k - 1;
				x0 = LEFT + k * ww + w;
				x0 = LEFT + k * ww;
				try {					
					y0 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[0][this.startPos + i], yh, HH));					
					x1 = x0 + ww;
					y1 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[0][this.startPos + k], yh, HH));					
					
					paint.setColor(Color.WHITE);
					canvas.drawLine(x0, y0, x1, y1, paint);
					
					y0 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[1][this.startPos + i], yh, HH));					
					y1 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[1][this.startPos + k], yh, HH));					
					paint.setColor(Color.YELLOW);
					canvas.drawLine(x0, y0, x1, y1, paint);		
				}
				catch(Exception e){
					System.out.println("MACD Exception i is:["+k+"]startPos is:["+this.startPos+"] arCurves length is:["+this.arCurves[0].length+"]");
				}
			}
		}		
	}
	
    public void setData(KLine kChart){
		this.m_KChart = kChart;	
		try
		{
			this.calc();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setPaintIndex( int startPos, int length){
		this.startPos = startPos;
		this.m_length = length;
		this.getMaxMin();
	}
	
	public void setRect(Rect rect,Rect Scales) {
		m_rect = rect;
		m_rectScales = Scales;
	}
	
    private void calc()
    {
		if(this.m_KChart==null) return;
		// A fresh IndexExpMA is made on each call, and calcMA_f is given m_KData with the bar
		// index and period.
		IndexExpMA ExpMA = new IndexExpMA();
		this.m_KData = m_KChart.getKData();
		if(this.m_KData==null||this.m_KData.m_KPoints==null) return;
		// The divisor is 10^m_bDecimal, e.g. 100 for m_bDecimal 2, and both averages are divided
		// by it.
		int tempM = (int) Math.pow(10, this.m_KData.m_CodeInfo.m_bDecimal);
		int length = this.m_KData.m_KPoints.length;
		if(m_length<0) this.m_length=this.m_KData.nPageSize;
		if(startPos<0||this.m_KData.appendLength>0) this.startPos = this.m_KData.m_KPoints.length - this.m_KData.nPageSize;
    	// Curves are rebuilt only on first use or when bars were appended.
    	if(length>0&&(this.arCurves==null||this.m_KData.appendLength>0)){
    		arCurves = new float[2][length];
        	int i=0;
        	int tempPos = startPos - DMA_LONG;
            // Starting 50 bars before startPos fills the difference row for the earlier bars that
            // the row-1 average reads; the start clamps to 0.
            tempPos = tempPos<=0?0:tempPos;
            float[] MA1= new float[length];
            float[] MA2= new float[length];
            for( i=tempPos;i<length;i++)
            {
                MA1[i] =  ExpMA.calcMA_f(this.m_KData,i,DMA_SHORT)/tempM;
                MA2[i] =  ExpMA.calcMA_f(this.m_KData,i,DMA_LONG)/tempM;
            }
            
            for(i=tempPos;i<length;i++)
            {
                this.arCurves[0][i] = MA1[i]-MA2[i];  
            }
            
            for(i=startPos;i<length ;i++)
            {
                // This reads arCurves[0] back DMA_M-1 bars before i. Those entries are filled from
                // tempPos on, so the averages after startPos use real values.
                this.arCurves[1][i] = QuoteLvKIndex_calcArrayMA(this.arCurves[0],i,DMA_M);
            }  
    	}  
    }
	/**
	 * Returns the average of the aCycle values ending at aStartPos, or 0 if fewer than aCycle
	 * exist, as with aStartPos 5 and cycle 10.
	 */
	private float QuoteLvKIndex_calcArrayMA(float[] aPoint, int aStartPos, int aCycle){
		int i;
		float nMax = 0;
		
		i = aStartPos - aCycle + 1;		
		double ty=(double)0;
		if( i >= 0)
		{
			for (; i <= aStartPos; i++) {
			   ty += aPoint[i];	
			}
			nMax =(float) (ty/aCycle);
			return nMax;
		}
		return nMax;
	}
	/**
	 * Reads startPos..startPos+m_length−1 in both rows; the start values 0 and 100 keep Max and
	 * Max1 ≥ 0 and Min and Min1 ≤ 100.
	 */
	private void getMaxMin(){
		if(this.arCurves==null) return;
		this.Max=0;
		this.Min=100;
		Max1=0;
		Min1=100;
		for(int i=0;i<m_length;i++)
		{
			if(this.Max < this.arCurves[0][this.startPos + i])
				this.Max = this.arCurves[0][this.startPos + i];
			if(this.Min > this.arCurves[0][this.startPos + i])
				this.Min = this.arCurves[0][this.startPos + i];
			
			if(Max1 < this.arCurves[1][this.startPos + i])
				Max1 = this.arCurves[1][this.startPos + i];
			if(Min1 > this.arCurves[1][this.startPos + i])
				Min1 = this.arCurves[1][this.startPos + i];
		}
		Max1 = Math.max(Max1, this.Max);
		Min1 = Math.min(Min1, this.Min);
	}	
	public String getDDDInfo( int nPos){
		// nPos is an absolute bar index; this returns an empty string before calc has run.
		return this.arCurves==null?"":df.format(this.arCurves[0][nPos]);
	}
	public String getAMAInfo( int nPos){
		return this.arCurves==null?"":df.format(this.arCurves[1][nPos]);
	}
	/**
	 * Draws a dotted row of one-pixel dashes at each x where x%4==1.
	 */
	public void drawPointRowLine(Canvas canvas,Paint tempP,int x ,int y,int w){
		for(int i=x;i<w+x;i++){
			if(i%4==1)
			canvas.drawLine(i, y, i+1, y, tempP);
		}
	}	
}
