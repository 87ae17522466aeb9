/*
 * Computes two 26-bar ratio curves from the chart's KData and draws them as a yellow and a white
 * polyline with two scale labels. calc fills row 0 of arCurves with
 * sum(high−open)/sum(open−low)×100 and row 1 with the sum of positive high-minus-previous-m_nCur
 * over the sum of positive previous-m_nCur-minus-low, ×100. setData fetches KData from the KLine
 * and runs calc. setPaintIndex picks the visible window and finds its extremes, setRect supplies
 * the plot and label areas, and paint then draws whatever the last setPaintIndex prepared.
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

public class BRAR {	
	/**
	 * Window length for every sum in calc; calc also starts its raw pass this many bars before
	 * startPos so the sums for the first visible bars are full.
	 */
	private final int ARBR_N = 26;
	/**
	 * Row 0 backs getARInfo and the yellow line, row 1 backs getBRInfo and the white line; both
	 * are indexed by absolute bar position and are as long as m_KPoints.
	 */
	private float[][] arCurves;
	DecimalFormat df = new DecimalFormat("0.00");	
	/**
	 * Max/Min hold the row-0 extremes and Max1/Min1 the row-1 extremes; getMaxMin widens Max1/Min1
	 * to cover both rows, and they become the printed labels.
	 */
	float Max,Min,Max1,Min1;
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
	 * A value of -1 in startPos or m_length marks it unset, and calc then takes nPageSize for
	 * m_length and the last page for startPos.
	 */
	private int m_length = -1;
	public BRAR(KLine kChart) {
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
		// The top label is Max1, drawn one text height below the scale rect's top; the bottom
		// label, Min1, sits on its bottom edge.
		String str = df.format(Max1);
		paint.setColor(Color.rgb(0, 139, 248));
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str,
				m_rectScales.right,
				m_rectScales.top + 2 + paint.getTextSize(), paint);
		
		str = df.format(Min1);
		canvas.drawText(str,
				m_rectScales.right,
				m_rectScales.top + m_rectScales.height() + 2, paint);
	}

	private void DrawChart(Canvas canvas) {
		int lw = m_KChart.getLineWidth();
		int w = (lw + 1) / 2;
		int ww = lw + 1;
		// After getMaxMin, Max1 ≥ Max and Min1 ≤ Min, so these lines leave Max=Max1 and Min=Min1,
		// and the span yh matches the two labels.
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
			// Each pass draws the segment from visible bar k−1 to bar k, with bars ww =
			// lineWidth+1 px apart; e.g. lineWidth 5 gives ww 6, so k=1 runs from LEFT+6 to
			// LEFT+12.
			for (int k = 1; k < m_length; k++) {
				i = k - 1;
				x0 = LEFT + k * ww + w;
				x0 = LEFT + k * ww;
				try {					
					// The y offset comes from the value's distance below Max1, scaled by
					// getScalePos over the span yh into the height HH.
					y0 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[0][this.startPos + i], yh, HH));					
					x1 = x0 + ww;
					y1 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[0][this.startPos + k], yh, HH));					
					
					paint.setColor(Color.YELLOW);
					canvas.drawLine(x0, y0, x1, y1, paint);		
					
					y0 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[1][this.startPos + i], yh, HH));					
					y1 = TOP + (int) (MathTools.getScalePos(Max1 - this.arCurves[1][this.startPos + k], yh, HH));					
					paint.setColor(Color.WHITE);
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
		try {
			this.calc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPaintIndex( int startPos, int length){
		this.startPos = startPos;
		this.m_length = length;
		// The extremes must be recomputed whenever the window moves; startPos+length must stay
		// within arCurves, since getMaxMin reads every index in between.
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
		// Example: 300 bars with nPageSize 100 give startPos 200, the last page; appended bars
		// force this jump back to the newest page.
		if(startPos<0||this.m_KData.appendLength>0) this.startPos = this.m_KData.m_KPoints.length - this.m_KData.nPageSize;
		// Curves are rebuilt only on first use or when bars were appended; otherwise the cached
		// arrays stay.
		if(length>0&&(this.arCurves==null||this.m_KData.appendLength>0)){
			arCurves = new float[2][length];
			int i;
			int tempPos = this.startPos - ARBR_N;
			// Example: startPos 200 gives tempPos 174; near the start of the data it clamps to 0.
			tempPos = tempPos<=0?0:tempPos;
			long[] SUM1 = new long[length];
			long[] SUM2 = new long[length];			
			long[] MAX1 = new long[length];
			long[] MAX2 = new long[length];
			long[] MAX3 = new long[length];
			long[] MAX4 = new long[length];			
			long[] SUM3 = new long[length];
			long[] SUM4 = new long[length];
						
			for( i=tempPos;i<length;i++)
			{
				MAX1[i] = this.m_KData.m_KPoints[i].m_nHigh - this.m_KData.m_KPoints[i].m_nOpen;
				MAX2[i] = (this.m_KData.m_KPoints[i].m_nOpen - this.m_KData.m_KPoints[i].m_nLow);
				// For bar 0 the previous-bar index clamps to 0, so the bar is compared with
				// itself.
				MAX3[i] = Math.max(0,this.m_KData.m_KPoints[i].m_nHigh - this.m_KData.m_KPoints[(i-1<0)?0:i-1].m_nCur);
				MAX4[i] = Math.max(0,this.m_KData.m_KPoints[(i-1<0)?0:i-1].m_nCur - this.m_KData.m_KPoints[i].m_nLow);				
			}
			
			for( i=tempPos;i<length;i++)
			{
				SUM1[i] = QuoteLvKIndex_calcSUM( MAX1,i,ARBR_N);
				SUM2[i] = QuoteLvKIndex_calcSUM( MAX2,i,ARBR_N);
				SUM3[i] = QuoteLvKIndex_calcSUM( MAX3,i,ARBR_N);
				SUM4[i] = QuoteLvKIndex_calcSUM( MAX4,i,ARBR_N);				
			}
			
			// Ratios are written only from startPos on; entries before it stay 0.
			for( i=this.startPos ;i < length;i++)
			{
				this.arCurves[0][i] = ((float)SUM1[i]/SUM2[i])*100;
				this.arCurves[1][i] = ((float)SUM3[i]/SUM4[i])*100;
			}
		}	
	}
	/**
	 * Sums the window from max(0, aStartPos−aCycle+1) to aStartPos inclusive; near the start it
	 * adds fewer values without rescaling, e.g. aStartPos 3 with cycle 26 adds indices 0..3.
	 */
	private long QuoteLvKIndex_calcSUM(long[] aPoint, int aStartPos,int aCycle) {
		int i;
		i = aStartPos - aCycle + 1;
		i = i<0?0:i;		
		long nMax = (long) 0;
		for (; i <= aStartPos; i++)
		{
			nMax += aPoint[i];
		}
		return nMax;
	}
	/**
	 * Max and Min start at 0 and 100, so Max never ends below 0 and Min never ends above 100.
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
	public String getARInfo( int nPos){
		// nPos is an absolute bar index, not relative to startPos; before calc has built arCurves
		// this returns an empty string.
		return this.arCurves==null?"":df.format(this.arCurves[0][nPos]);
	}
	public String getBRInfo( int nPos){
		return this.arCurves==null?"":df.format(this.arCurves[1][nPos]);
	}
	
	/**
	 * Draws a one-pixel dash at each x in [x, x+w) where x%4==1, giving a dotted row; e.g. x=0 and
	 * w=8 mark 1 and 5.
	 */
	public void drawPointRowLine(Canvas canvas,Paint tempP,int x ,int y,int w){
		for(int i=x;i<w+x;i++){
			if(i%4==1)
				canvas.drawLine(i, y, i+1, y, tempP);
		}
	}	
}
