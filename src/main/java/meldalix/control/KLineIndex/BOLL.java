/*
 * Computes Bollinger bands over candlestick data and draws them together with a simplified candle
 * for each bar. calc fills m_plus: row 1 is the middle line from IndexExpMA.calcMA over 26 bars,
 * and rows 0 and 2 lie two standard deviations above and below it. setPaintIndex picks the visible
 * window and finds a range that covers all three bands and the bars' highs and lows. paint draws
 * the labels and then the chart, scaled into the rects from setRect. Displayed values are divided
 * by 100.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import java.text.DecimalFormat;

public class BOLL {
	private static final int BOLL_P =2;
	private static final int BOLL_N =26;
	private float[][] m_plus;
	private KData m_KData;
	DecimalFormat df = new DecimalFormat("0.00");
	Paint paint =  new Paint();
	private Rect m_rectScales = new Rect();
	private Rect m_rect =  new Rect();
	private int startPos = -1;
	private int length = -1;
	private KLine m_KChart;
	public BOLL(KLine kchart) {
		m_KChart = kchart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
	public void paint(Canvas canvas) {
		// m_KData is set only by calc(), so nothing is drawn until setData() has run.
		if(m_KChart != null && m_KData != null && m_KData.m_KPoints!=null ) {
			DrawScalesOfVolume(canvas);
			DrawChart(canvas);
		}
	}
	public void setPaintIndex(int startPos,int length){
		this.startPos = startPos;
		this.length = length;
		getMaxMin();
	}
	private void DrawScalesOfVolume(Canvas canvas) {
		String str;
		int nCount = m_KData.m_KPoints.length;
		if (nCount > 0)	{
			// Labels show the top, middle and bottom of the range, each divided by 100.
			str = df.format(Max/100.0f);
			int y = m_rectScales.top + 2;
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(0xff008bf8);
			canvas.drawText(str, m_rectScales.right, y + paint.getTextSize(), paint);
			str = df.format((Min + (Max - Min)/2.0f)/100.0f);
			y = m_rectScales.top + m_rectScales.height()/2-4;
			canvas.drawText(str, m_rectScales.right, y + paint.getTextSize(), paint);
			str = df.format(Min/100.0f);
			y = (int) (m_rectScales.bottom-paint.getTextSize()-2.0f);
			canvas.drawText(str, m_rectScales.right, y + paint.getTextSize(), paint);
		}
	}
	private void DrawChart(Canvas canvas) {
		float lw=m_KChart.getLineWidth();
		float w = (1 + lw) / 2;
		float ww = lw + 1;
		
		float x0 , x1 , y0 , y1;
		int i;
		int color = 0;
		float tempF;
			float MM=Max - Min;
			float HH=m_rect.height()-2;
			float TOP=m_rect.top;
			paint.setAntiAlias(false);
				paint.setStyle(Paint.Style.STROKE);
		         // Pixels per unit of value: a value v maps to TOP + (Max - v)*tempF, so Max lands
		         // on TOP.
		         tempF=HH/MM;
				for ( i = 1; i < length; i++)
				{
					int left=m_rect.left;
					// 计算出X坐标的开始位置
					try {
						x0 = left + i * ww;
						x1 = x0 + ww;
						y0 = TOP + (Max - m_plus[0][startPos+i-1])*tempF;
						y1 = TOP +  (Max - m_plus[0][startPos+i])*tempF;
						// Each band segment is drawn only when its start value is above 0, so zero
						// entries are skipped.
						if (m_plus[0][startPos + i-1] > 0) {
							paint.setColor(0xffffff00);
							canvas.drawLine(x0, y0, x1, y1, paint);
						}
						y0 = TOP + (Max - m_plus[1][startPos+i-1])*tempF;
						y1 = TOP +  (Max-m_plus[1][startPos+i])*tempF;
						if (m_plus[1][startPos + i-1] > 0) {
							paint.setColor(0xffffffff);
							canvas.drawLine(x0, y0, x1, y1, paint);

						}
						y0 = TOP + (Max - m_plus[2][startPos+i-1])*tempF;
						y1 = TOP + (Max - m_plus[2][startPos+i])*tempF;
						if (m_plus[2][startPos + i-1] > 0) {

							paint.setColor(0xffff00ff);
							canvas.drawLine(x0, y0, x1, y1, paint);
						}
						float nPreColse;
						if (i > 0)
							nPreColse = m_KData.m_KPoints[startPos+i - 1].m_nCur;
						else
							nPreColse = m_KData.m_KPoints[startPos+i].m_nCur;
						// The bar is red when the close is at or above both its open and the
						// previous close, and blue otherwise.
						if (m_KData.m_KPoints[startPos + i].m_nCur >= m_KData.m_KPoints[startPos+i].m_nOpen
								&& m_KData.m_KPoints[startPos+i].m_nCur >= nPreColse)
							color = 0xffff0000;
						else
							color = 0xff008bf8;
						// With lineWidth 5, w=3 and the column is 6 wide. The open tick is drawn
						// on the left, the close tick to its right, and the high-low bar at x0+w.
						x0 += 1;
						x1 = x0 + w;
						// 绘开盘
						y0 = TOP + (Max - m_KData.m_KPoints[startPos + i].m_nOpen)*tempF;
						y1 = y0;
						paint.setColor(color);
						canvas.drawLine(x0 + 1, y0, x1, y1, paint);
						// 绘收盘
						y0 = TOP + (Max - m_KData.m_KPoints[startPos + i].m_nCur)*tempF;
						y1 = y0;
						paint.setColor(color);
						canvas.drawLine(x1, y0, x1 + w - 1, y1, paint);
						x0 += w;
						x1 = x0;
						// 绘最高
						y0 = TOP + (Max - m_KData.m_KPoints[startPos + i].m_nHigh)*tempF;
						// 绘最低
						y1 = TOP  + (Max - m_KData.m_KPoints[startPos + i].m_nLow)*tempF;

						paint.setColor(color);
						canvas.drawLine(x0, y0, x1, y1, paint);

					} catch (Exception e) {
						System.out
								.println("BOLL Exception Result length is:["
										+ m_plus[0].length + "]" + "startPos is:["
										+ startPos + "] i is:[" + i + "]");
					}
				}
				
	}//DrawChart()
	public void setData() {
		calc();
	}
	
	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}
	private void calc() {
		m_KData = m_KChart.getKData();
		if(m_KData == null || m_KData.m_KPoints == null)	return;
		IndexExpMA EMA=new IndexExpMA();
		int nCount = m_KData.m_KPoints.length;
		// Bands are rebuilt only on first use or after an append; the window is then set to the
		// last page as in BIAS.
		if (nCount > 0 && (m_plus==null || m_KData.appendLength>0)) {
			if(length < 0) length = m_KData.nPageSize;
			if((startPos<0) || (m_KData.appendLength>0)) startPos = m_KData.m_KPoints.length - m_KData.nPageSize;
			m_plus = new float[3][nCount];
			float tempF;
			//中线
			for (int i = 0; i < nCount; i++) {
				m_plus[1][i] = EMA.calcMA(m_KData,i, BOLL_N);
				//上轨
				tempF= QuoteLvKIndex_calcSTD(i, BOLL_N, m_plus[1][i])*BOLL_P;
				m_plus[0][i] = m_plus[1][i] + tempF;
				//下轨
				m_plus[2][i] = m_plus[1][i] - tempF;
			}
		}
	}

	//返回BOLL 信息,以供在界面输出.
	public String[] getBOLLInfo(int pos) {
		String[] ss = new String[3];
		// The order returned is middle, upper, then lower. calc must have run first, since m_plus
		// is otherwise null.
		ss[0] = df.format(m_plus[1][pos]/100.0f);
		ss[1] = df.format(m_plus[0][pos]/100.0f);
		ss[2] = df.format(m_plus[2][pos]/100.0f);
		return ss;
	}
	
	private float Max,Min;
	private void getMaxMin(){
		if(m_plus != null){
			   try { 
			  	 // The range is seeded with the lower band. A Min of 0 is always replaced, so a
			  	 // zero seed does not pin the minimum. Any exception ends the scan and leaves the
			  	 // range as it stood.
			  	 Max=m_plus[2][startPos];
			  	 Min=Max;
			  	 for (int i =0; i < length ; i ++ ){
			  		 if(Max<m_plus[0][startPos+i])Max=	m_plus[0][startPos+i];
			  		 if(Max<m_plus[1][startPos+i])Max=	m_plus[1][startPos+i];
			  		 if(Max<m_plus[2][startPos+i])Max=	m_plus[2][startPos+i];
			  		 if(Max<m_KData.m_KPoints[startPos+i].m_nHigh) Max= (float)m_KData.m_KPoints[startPos+i].m_nHigh;
			  		 if(Min==0 || Min>m_plus[0][startPos+i])Min=	m_plus[0][startPos+i];
			  		 if(Min==0 || Min>m_plus[1][startPos+i])Min=	m_plus[1][startPos+i];
			  		 if(Min==0 || Min>m_plus[2][startPos+i])Min=	m_plus[2][startPos+i];
			  		 if(Min >m_KData.m_KPoints[startPos+i].m_nLow) Min=(float)m_KData.m_KPoints[startPos+i].m_nLow;
			  	 }
			  
				  
			   } catch(Exception e) { }
		}
	}
	private float QuoteLvKIndex_calcSTD(int aStartPos, int aCycle, double aAvg)
	{
	   float std =0.0f; 
	   float nMax=0.0f;
	   // Returns 0 until aCycle bars exist, so with a cycle of 26 the first 25 bars have zero band
	   // width; it also returns 0 when the average is 0.
	   int i = aStartPos - aCycle + 1;
	   if((i < 0)|| (aAvg == 0.0))
		     return std;
	   for(; i <= aStartPos; i++)
	   {
		      nMax = (float) (nMax + Math.pow((m_KData.m_KPoints[i].m_nCur - aAvg), 2.0));
	   }
			// Sample deviation: the sum of squared differences over the window, divided by
			// aCycle-1, then its square root.
			std =(float) Math.sqrt(nMax/(aCycle - 1));		
	   return std;
	}

}
