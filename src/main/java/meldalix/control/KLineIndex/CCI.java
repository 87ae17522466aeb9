/*
 * Computes a 14-bar index from each bar's typical value (high+low+m_nCur)/3 and draws it as one
 * white polyline with top, middle and bottom labels. Each value is the typical value minus its
 * 14-bar average, divided by 0.015 times the mean absolute deviation. setData fetches KData and
 * runs calc, which keeps arCurves cached until bars are appended. setPaintIndex sets the visible
 * window and its extremes, setRect gives the plot and label rects, and paint draws both.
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

public class CCI {
	
    /**
     * Window length for the average and the deviation; calc starts filling this many bars before
     * startPos.
     */
    private final int CCI_N = 14;
	/**
	 * One value per bar, indexed absolutely like m_KPoints.
	 */
	private float[] arCurves;
	DecimalFormat df = new DecimalFormat("0.00");	
	float Max,Min;
	Paint paint = new Paint();
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	private KData m_KData;
	private KLine m_KChart;
	public IndexExpMA ExpMA = new IndexExpMA();
	/**
	 * 起始位置
	 * 绘制长度
	 */
	private int startPos = -1;
	/**
	 * A value of -1 in startPos or m_length means unset, and calc then fills them from the last
	 * page.
	 */
	private int m_length = -1;
	public CCI(KLine kChart) {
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
		String str = df.format(Max);
		paint.setColor(Color.rgb(0, 139, 248));
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str,
				m_rectScales.right,
				m_rectScales.top + 2 + paint.getTextSize(), paint);
		
		// The middle label is the midpoint, centred vertically on the rect; e.g. Max 150 and Min
		// −50 give 50.
		str = df.format(Min + (Max-Min) / 2);
		canvas.drawText(str,
					m_rectScales.right,
					m_rectScales.top + m_rectScales.height() / 2 + paint.getTextSize()/2, paint);
		
		str = df.format(Min);
		canvas.drawText(str,
				m_rectScales.right,
				m_rectScales.top + m_rectScales.height() + 2, paint);
	}

	private void DrawChart(Canvas canvas) {
		int lw = m_KChart.getLineWidth();
		int w = (lw + 1) / 2;
		int ww = lw + 1;
		int HH = m_rect.height() - 2;
		int LEFT = m_rect.left;
		int TOP = m_rect.top;
		int i, x0, y0, x1, y1;
		// The span is Max-Min, so the curve fills the height between the Max and Min labels.
		float yh = Max - Min;
		paint.setAntiAlias(false);
		if (arCurves != null) {
			// Each pass draws the segment from bar k−1 to bar k, with bars ww = lineWidth+1 px
			// apart.
			for (int k = 1; k < m_length; k++) {
				i = k - 1;
				x0 = LEFT + k * ww + w;
				x0 = LEFT + k * ww;
				try {					
					// The y offset is the value's distance below Max, scaled by getScalePos into
					// HH.
					y0 = TOP + (int) (MathTools.getScalePos(Max - this.arCurves[this.startPos + i], yh, HH));					
					x1 = x0 + ww;
					y1 = TOP + (int) (MathTools.getScalePos(Max - this.arCurves[this.startPos + k], yh, HH));					
					
					paint.setColor(Color.WHITE);
					canvas.drawLine(x0, y0, x1, y1, paint);
				}
				catch(Exception e){
					System.out.println("MACD Exception i is:["+k+"]startPos is:["+this.startPos+"] arCurves length is:["+this.arCurves.length+"]");
				}
			}
		}
	}	
	
    public void setData(KLine kChart){
		this.m_KChart = kChart;	
		try {
			this.calc();
		} catch (Exception e) {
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
	
	private void calc(){
		if(this.m_KChart==null) return;
		this.m_KData = m_KChart.getKData();
		if(this.m_KData==null||this.m_KData.m_KPoints==null) return;
		int length = this.m_KData.m_KPoints.length;
		if(m_length<0) this.m_length=this.m_KData.nPageSize;
		if(startPos<0||this.m_KData.appendLength>0) this.startPos = this.m_KData.m_KPoints.length - this.m_KData.nPageSize;
		// Curves are rebuilt only when empty or when bars were appended.
		if(length>0&&(this.arCurves==null||this.m_KData.appendLength>0)){
			this.arCurves = new float[length];
			int i=0;
			int tempPos = startPos - this.CCI_N;
			// Example: startPos 200 gives tempPos 186, so TYP covers the 13 earlier bars that
			// every visible window reads.
			tempPos = tempPos<=0?0:tempPos;
			float[] TYP = new float[length];
			float[] TYPAVG = new float[length];
						
			for( i=tempPos;i<length;i++)
			{
				TYP[i] = (float)(this.m_KData.m_KPoints[i].m_nHigh + this.m_KData.m_KPoints[i].m_nLow + this.m_KData.m_KPoints[i].m_nCur) / 3 ;
			}
			
			for(i=tempPos;i<length;i++)
			{
				// Below index 13 the window is short and the average is 0.
				TYPAVG[i] = QuoteLvKIndex_calcArrayMA( TYP,i,this.CCI_N);
			}
			
			float tempF = 0.0f;
			for(i = this.startPos;i < length;i++)
			{
			  // Worked case: TYP 110, average 100 and deviation 5 give a divisor of 0.075 and a
			  // value of about 133.33; a zero divisor stores 0.
			  tempF = (float) 0.015*QuoteLvKIndex_calcAVEDEV(TYP, i, this.CCI_N,TYPAVG[i]);
			  if(tempF == 0)
			  {
				  this.arCurves[i] = 0;
			  }
			  else
			  {
				  this.arCurves[i] = (TYP[i] - TYPAVG[i])/tempF;
			  }
			}
		}
	}
	/**
	 * Returns the mean absolute deviation of the aCycle values ending at aStartPos, taken around
	 * aAvg; if the window would start before 0, or aAvg is 0, it returns aAvg unchanged.
	 */
	private float QuoteLvKIndex_calcAVEDEV(float[] aPoint, int aStartPos, int aCycle, float aAvg){
		int i;
		i = aStartPos - aCycle + 1;
		double nMax = (double) 0;
		if(i >= 0 && aAvg!=0)
		{
			for(;i <= aStartPos;i++)
			{
				double sub =aPoint[i] - aAvg;
				nMax +=Math.abs(sub); 
			}
			aAvg = (float) (nMax / aCycle);
			return aAvg;
		}
		return aAvg;
	}
	/**
	 * Returns the plain average of the aCycle values ending at aStartPos, or 0 when fewer than
	 * aCycle values exist.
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
	 * Scans startPos..startPos+m_length−1, so the window must lie inside arCurves; the starting
	 * values 0 and 100 keep Max ≥ 0 and Min ≤ 100.
	 */
	private void getMaxMin(){
		if(this.arCurves==null) return;
		this.Max=0;
		this.Min=100;
		for(int i=0;i<m_length;i++)
		{
			if(this.Max < this.arCurves[this.startPos + i])
				this.Max = this.arCurves[this.startPos + i];
			if(this.Min > this.arCurves[this.startPos + i])
				this.Min = this.arCurves[this.startPos + i];
		}
	}	
	public String getCCIInfo( int nPos){
		// nPos is an absolute bar index; this returns an empty string before calc has run.
		return this.arCurves==null?"":df.format(this.arCurves[nPos]);
	}	
	
	/**
	 * Draws a dotted row, placing a one-pixel dash at each x where x%4==1.
	 */
	public void drawPointRowLine(Canvas canvas,Paint tempP,int x ,int y,int w){
		for(int i=x;i<w+x;i++){
			if(i%4==1)
			canvas.drawLine(i, y, i+1, y, tempP);
		}
	}	
}
