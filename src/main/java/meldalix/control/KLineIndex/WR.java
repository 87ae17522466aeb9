/*
 * Computes two percentage curves from a KLine's K points or a MinChart's minute points and draws
 * them as line segments with max, middle and min labels. For each point the value is (hhv -
 * close)*100/(hhv - llv), with hhv and llv taken from ExpMA.HHV and ExpMA.LLV over 14 points for
 * the first curve and 28 for the second, and 0 when hhv - llv is not positive. setData runs calc,
 * which fills arCurves; setPaintIndex picks the window and getMaxMin sets Max1 and Min1 from it;
 * paint then draws the labels and curves. The KLine path leaves setPaintIndex to the caller, while
 * the MinChart path calls setPaintIndex(0, length) at the end of calc.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;
import dataStructure.MinZipData;

import meldalix.control.KLine;
import meldalix.control.MinChart;

import java.text.DecimalFormat;

import util.MathTools;

public class WR {

	private KData m_KData;  //K线数据集合
	private MinZipData m_minData;  //分时数据集合
	/**
	 * Highest and lowest curve values in the window, set by getMaxMin and used both for the labels
	 * and for the vertical mapping.
	 */
	float Max1,Min1;
	/**
	 * arCurves[0] holds the 14-point curve and arCurves[1] the 28-point curve, indexed by absolute
	 * point position rather than window position.
	 */
	private float[][] arCurves;	
	
	private int scaleColor = 0xFF008BF8;
	private int wLineColor = 0xFFFFFFFF;
	private int rLineColor = 0xFFFFFF00;
	private final int WR_N  = 14;
	private final int WR_N1 = 2*WR_N;
	DecimalFormat df=new DecimalFormat("0.00");    

	Paint paint=new Paint();  //画笔

	private Rect m_rectScales=new Rect();
	private Rect m_rect=new Rect();
	public IndexExpMA ExpMA = new IndexExpMA();
	
	private int startPos = -1;		///每页可显示的K线的开始位置
	private int m_length = -1;	
	private KLine m_KChart;
	private MinChart m_minChart; //分时曲线
	
	
	public WR(KLine kChart){
		m_KChart=kChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
		
	}
	public WR(MinChart mChart){
		m_minChart=mChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
		
	}
	
	public void paint(Canvas canvas) {
		// Without a chart nothing has been computed, so nothing is drawn.
		if (m_KChart!=null || m_minChart!=null) {	
			DrawScalesOfVolume(canvas);
			DrawChart(canvas);
		}

	}
	
	/**
	 * 画刻度值
	 */   
	private void DrawScalesOfVolume(Canvas canvas)
	{
		paint.setAntiAlias(true);
		
		String str=df.format(Max1);
		paint.setColor(scaleColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str,m_rectScales.right,m_rectScales.top+2+paint.getTextSize(),paint);
		
		// The middle label is the midpoint, so Max1 80 and Min1 20 give 50.00.
		str=df.format(Min1+(Max1-Min1)/2.0f);
		canvas.drawText(str,m_rectScales.right, m_rectScales.top + m_rectScales.height()/2+paint.getTextSize()/2.0f,paint);

		String str1=df.format(Min1);
		canvas.drawText(str1,m_rectScales.right, m_rectScales.top + m_rectScales.height()+2,paint);
		
	}
	
	/**
	 * 画曲线
	 */   
	private void DrawChart(Canvas canvas)
	{
	    float ww=0;
	    int i = 0;
	    if(m_KChart!=null){
	    	float nLineWidth = m_KChart.getLineWidth();
	    	float f=(1+nLineWidth)/2;//第一根线的X坐标位置
	        ww=nLineWidth+1;//每根线的像素长度
	    	 // Drawing starts at the second point because each segment joins point i-1 to point i;
	    	 // minute charts start at the third point.
	    	 i=1;
	    }
	    if(m_minChart!=null){
	    	i=2;
	    }
		    
		float x0 = 0;
		float x1 = 0;
		float y0 = 0;
		float y1 = 0;
		
		int HH = m_rect.height() - 2;		
		int LEFT = m_rect.left;
		int TOP = m_rect.top;

		// Vertical span of the values: Max1 80 and Min1 20 give |80-20| = 60, and Max1 10 and Min1
		// -5 give 10+5 = 15; both equal Max1-Min1.
		float mm=Math.abs(Max1)+Math.abs(Min1);	
		if((Max1*Min1)>0)
			mm=Math.abs(Math.abs(Max1)-Math.abs(Min1));
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);

		if(arCurves!=null){
		for (; i < m_length; i++)
		{

			try
			{
				if(m_KChart!=null){
					// The segment for points i-1 and i spans slots i to i+1, with each slot ww =
					// lineWidth+1 px wide.
					x0=LEFT + i*ww;
					x1=x0+ww;
				}
				if(m_minChart!=null){
					// Minute charts place point i by its share of MAX_NUM across the width, and ww
					// becomes the distance to the next position.
					x0=m_rect.left + MathTools.getScalePos(i, m_minChart.MAX_NUM, m_rect.width());
					ww=MathTools.getScalePos(i+1,m_minChart.MAX_NUM,m_rect.width())-MathTools.getScalePos(i,m_minChart.MAX_NUM,m_rect.width());
					x1=x0+ww;
				}
				// Each end's distance below Max1 is passed with span mm and height HH to
				// MathTools.getScalePos and offset from TOP.
				y0 = TOP + MathTools.getScalePos(Max1-arCurves[0][startPos+i-1], mm, HH);
				y1 = TOP + MathTools.getScalePos(Max1-arCurves[0][startPos+i], mm, HH);
				paint.setColor(wLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
				
				y0 = TOP + MathTools.getScalePos(Max1-arCurves[1][startPos+i-1], mm, HH);
				y1 = TOP + MathTools.getScalePos(Max1-arCurves[1][startPos+i], mm, HH);
				paint.setColor(rLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
				
			}catch(Exception ex){
				System.out.println("MACD Exception i is:["+i+"]startPos is:["+startPos+"] arCurves length is:["+arCurves[0].length+"]");
			}
		}
    	}	
		
	}
	
	/**
	 * 设置画图中的数据集合
	 * @param kChart kChart
	 */
	public void setData(KLine kChart){
		m_KChart=kChart;
		try {
			calc();	
		   } catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setData(MinChart mChart){
		m_minChart=mChart;
		try {
			calc();
		   } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置参与计算和绘制的数据个数
	 * @param  startPos
	 * @param  length
	 */
	public void setPaintIndex(int startPos,int length){
		this.startPos=startPos;
		this.m_length=length;
		this.getMaxMin();
	}
	
	public void setRect(Rect rect,Rect Scales){
		m_rect = rect;
		m_rectScales = Scales;
	}
	
	private void calc()
	{
		int i, length;	
	    if(m_KChart!=null){
			m_KData=m_KChart.getKData();
			if (m_KData!=null && m_KData.m_KPoints!=null)
			{
				length=m_KData.m_KPoints.length;
				// On the first call the latest page is shown: the window length defaults to
				// nPageSize and startPos to the last nPageSize points, so 300 points with a page
				// of 60 give startPos 240; appended data re-anchors it there.
				if(m_length<0)
					m_length = m_KData.nPageSize;
				//起始位置小于零、或者增量数据大于零
				if(startPos < 0 ||m_KData.appendLength>0)
					startPos = m_KData.m_KPoints.length - m_KData.nPageSize;
					
				// Curves are rebuilt only on first use or when data was appended; otherwise the
				// existing arrays are kept.
				if (length>0 && (arCurves==null || m_KData.appendLength>0))
				{
					arCurves = new float[2][length];
					for (i=0; i < length; i++)
					{
						int hhv = ExpMA.HHV(m_KData, i, WR_N);			
						int llv = ExpMA.LLV(m_KData, i, WR_N);	
						// With hhv 120, llv 100 and close 105 the value is 15*100/20 = 75; a zero
						// range gives 0.
						arCurves[0][i]=hhv - llv>0? (hhv - m_KData.m_KPoints[i].m_nCur)*100.0f/(hhv - llv):0.00f;
						hhv = ExpMA.HHV(m_KData, i, WR_N1);			
						llv = ExpMA.LLV(m_KData, i, WR_N1);	
						arCurves[1][i]=hhv - llv>0? (hhv - m_KData.m_KPoints[i].m_nCur)*100.0f/(hhv - llv):0.00f;
					}
				}
			}
	    }
	    if(m_minChart!=null){
	    	m_minData=m_minChart.getMinData();
			if (m_minData==null || m_minData.minPoints==null)
				return;
			length=m_minData.minPointsLen;
			if (length>0)
			{
				// Minute data is always recomputed, sized by minPointsLen rather than by the array
				// length.
				arCurves = new float[2][length];
				for (i=0; i < length; i++)
				{
					float hhv = ExpMA.HHV(m_minData, i, WR_N);			
					float llv = ExpMA.LLV(m_minData, i, WR_N);
					System.out.println("======>i="+i+"   hhv="+hhv+"  llv="+llv);
					arCurves[0][i]=hhv - llv>0? (hhv - m_minData.minPoints[i].m_nPrice)*100/(hhv - llv):0.0f;
					hhv = ExpMA.HHV(m_minData, i, WR_N1);			
					llv = ExpMA.LLV(m_minData, i, WR_N1);	
					arCurves[1][i]=hhv - llv>0? (hhv - m_minData.minPoints[i].m_nPrice)*100/(hhv - llv):0.0f;
				}	
		}
		// Shows the whole minute series; only the minute path resets the window here.
		setPaintIndex(0, length);
	    }
	}
	
	/**
	 * 计算曲线的最大值和最小值
	 */
	private void getMaxMin()
	{
		if(arCurves==null)return;
		// Seeded from the 14-point curve at startPos; the loop then widens the range with both
		// curves from the second window entry on.
		this.Max1 = this.Min1 = arCurves[0][startPos];
		
		int i=1;
		for( ; i < m_length; i++ )
		{
			if(Max1 < arCurves[0][startPos+i])
		    	Max1 = arCurves[0][startPos+i];
			
		    if(Min1 > arCurves[0][startPos+i])
		    	Min1 = arCurves[0][startPos+i];		
		    if( Max1 < arCurves[1][startPos+i])
		    	Max1 = arCurves[1][startPos+i];
		    
		    if(Min1 > arCurves[1][startPos+i])
		    	Min1 = arCurves[1][startPos+i];		
		}
	}
	
	/**
	 * 获取W值
	 * @param nPos
	 * @return 返回当前位置第一根W值
	 */
	public String getWInfo(int nPos)
	{
	    // Returns an empty string until calc has built the curves; nPos is an absolute point
	    // index.
	    if(arCurves==null)
	    	return "";
	    return df.format(arCurves[0][nPos]);
	}
	
	/**
	 * 获取R值
	 * @param nPos
	 * @return 返回当前位置第二根R值
	 */
	public String getRInfo(int nPos)
	{
	    if(arCurves==null)
	    	return "";
	    return df.format(arCurves[1][nPos]);
	}
	
	/**
	 * Colors for the labels, the first curve and the second curve.
	 */
	public void setScaleColor(int a_scaleColor,int a_wColor,int a_rColor){
		this.scaleColor=a_scaleColor;
		this.wLineColor=a_wColor;
		this.rLineColor=a_rColor;
	}


}
