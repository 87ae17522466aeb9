/*
 * Draws a volume histogram for the visible window of a KLine chart, with one bar per K point,
 * right-aligned scale labels and optional lines for the 5 and 10 period average volumes. setRect
 * supplies the bar area and the label area, and setData pulls the KData from the chart.
 * setPaintIndex picks the window and runs getMaxMin, which fills ScalesOfVolume and the
 * average-line coordinates. paint then draws the bars, scaled against ScalesOfVolume[0], and the
 * labels. setRect and setData should come before setPaintIndex, because getMaxMin returns at once
 * without data and reads the bar area height for the average lines.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import util.ColorTools;
import util.MathTools;

public class VOLUME {
	/**
	 * <p>Description:画成交量</p>
	 */
	
	private boolean isVolAvgFlag=false;//是否显示成交额移动平均线
	Paint paint=new Paint();  //画笔
	/**
	 * getMaxMin writes index 0, index 1 and the last index of ScalesOfVolume, so this count must
	 * be at least 2.
	 */
	private int m_nVolumeLineNum=3;  //最大成交量分段数	
	
	private long[] ScalesOfVolume=new long[m_nVolumeLineNum];
	
	private KData m_KData;  //K线数据集合
	private Rect m_rectScales=new Rect();
	private Rect m_rect=new Rect();
	private KLine m_KChart;
	
	
	/**
	 * Pixel coordinates per window slot, [slot][0] as x and [slot][1] as y, for the 5 and 10
	 * period average lines; getMaxMin builds them only when averages are enabled.
	 */
	private int  avg_xy5[][]=null;
	private int  avg_xy10[][]=null;
	
	private int startPos = -1;		///每页可显示的K线的开始位置
	private int m_length = -1;	
	
	public VOLUME(KLine kChart){
		m_KChart=kChart;
	}
	/**
	 * 设置绘图区的矩形大小
	 * @param rect Rect绘图区的矩形
	 * @param Scales Rect Y轴刻度绘图区的矩形
	 */
	public void setRect(Rect rect,Rect Scales){
		m_rect = rect;
		m_rectScales = Scales;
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
	/**
	 * 画成交量指标线
	 * @param canvas Canvas
	 */
	public void paint(Canvas canvas)
	{
		try {
			paint.setAntiAlias(true);
			paint.setTextSize(AppInfo.SIZE_SMALL);
			
			DrawChart(canvas);         //画成交量
			DrawScalesOfVolume(canvas); //画Y轴刻度
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	//画成交量
	private void DrawChart(Canvas canvas)
	{
		// Falls back to the chart's data when setData was never called.
		if(m_KData==null && m_KChart!=null)
			m_KData=m_KChart.getKData();
		if(m_KData==null)
			return;
		
		int nLineWidth = m_KChart.getLineWidth();
		int ww=nLineWidth+1;//每根线的像素长度
		
		int left = m_rect.left;
		
		//最大成交量高度 = 总高度/最大成交量
		double tempD = (m_rect.height()-2)/(double)ScalesOfVolume[0];
		int y = m_rect.bottom;
		for (int i = startPos; i < m_length+startPos; i++ )
		{
			//每根线的成交量高度
			int h = (int)(m_KData.m_KPoints[i].m_nVol*tempD);

			// Each bar takes lineWidth+1 px, the extra pixel being the gap; with width 5 the third
			// bar in the window starts at left+13.
			int x = (i-startPos)*ww+left+1;
			
			//实现跳过顶部的刻度线，防止盖住刻度线的情况，所以得维持刻度线的本色。
			if(y-h<m_rect.top)continue;
			Rect r=new Rect(x,y-h,x+nLineWidth,y);
			int nPreColse;//昨收
			// Points 0 and 1 both use point 0's close as the previous close, so bar 0 is compared
			// with itself.
			if(i-1<=0)
				nPreColse=m_KData.m_KPoints[0].m_nCur;
			else
				nPreColse=m_KData.m_KPoints[i-1].m_nCur;
			
			// The bar is hollow and up-colored when close is at or above open and either at or
			// above the previous close or not equal to open, so a bar with close equal to open
			// goes up only if it did not fall from the previous close; every other bar is filled
			// with the down color.
			if((m_KData.m_KPoints[i].m_nCur >= m_KData.m_KPoints[i].m_nOpen)&& 
				(m_KData.m_KPoints[i].m_nCur >= nPreColse || m_KData.m_KPoints[i].m_nCur !=m_KData.m_KPoints[i].m_nOpen))
			{
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(ColorTools.getUpColor());
				paint.setAntiAlias(false);
				canvas.drawRect(r, paint);
			}else{			
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(ColorTools.getDownColor());
				paint.setAntiAlias(false);
				canvas.drawRect(r, paint);
			}
		}
		// Average lines need the arrays from getMaxMin; each segment joins slot i to slot i+1 and
		// is skipped where the average at slot i is not positive, so leading periods without an
		// average stay blank.
		if(isVolAvgFlag &&avg_xy5!=null && avg_xy10!=null)
		{
			try{
				Paint paint1 = new Paint();
				paint1.setColor(0xFFFFFFFF);
				paint.setColor(0xFFFFFF00);
				for(int i=0;i<m_length-1;i++)
				{
					//画5日均线
					if(m_KData.m_KPoints[startPos+i].m_lAvgVol5>0)
						canvas.drawLine(avg_xy5[i][0], avg_xy5[i][1], avg_xy5[i+1][0], avg_xy5[i+1][1], paint1);
					//画10日均线
					if(m_KData.m_KPoints[startPos+i].m_lAvgVol10>0)
						canvas.drawLine(avg_xy10[i][0], avg_xy10[i][1], avg_xy10[i+1][0], avg_xy10[i+1][1], paint);
				}
			}catch(Exception ex){
				return;
			}
		}
	}
	
	//画Y轴刻度指标
	private void DrawScalesOfVolume(Canvas canvas)
	{
		if(m_KChart==null)
		{
			System.out.println("ERROR DrawScalesOfVolume kChart is NULL");
		}
		else
		{
			int y = m_rectScales.top;
			// Only levels 0 and 1, the maximum and its half, get a label; the zero level is not
			// written.
			for(int i=0;i<m_nVolumeLineNum-1;i++)
			{
				int h = (int)MathTools.getScalePos(i, m_nVolumeLineNum-1, m_rectScales.height());
				int y1 = y+h+2;
				
				// Odd levels are raised by half a text height, which moves the middle label up
				// toward its level.
				if(i%2>0)
					y1-=paint.getTextSize()/2;

				String str=MathTools.longToString(ScalesOfVolume[i]);
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(0xFF008BF8);
				paint.setAntiAlias(true);
				canvas.drawText(str,m_rectScales.right,y1+paint.getTextSize(),paint);
			}	
		

		}
	}	
	/**
	 * 设置画图中的数据集合
	 * @param kChart kChart
	 */
	public void setData(KLine kChart){
		m_KChart=kChart;
		
		calc();
	}
	private void calc() {
		m_KData=m_KChart.getKData();
	}
	//计算最大最小成交量
	private void getMaxMin(){
		// Without data the previous scales stay as they were.
		if(m_KData==null) return;
		int i;
		//最大成交量
		long maxT=0;
		{
			// Scans the window startPos to startPos+m_length-1, starting from a maximum of 0.
			for(i=0;i<m_length;i++)
			{
				maxT=Math.max(maxT, m_KData.m_KPoints[startPos+i].m_nVol);
			}
			//成交额移动平均线
			if(isVolAvgFlag)
			{
				// The averages are folded into this window's maximum first, so the average-line
				// y values share the same scale as the bars.
				for(i=0;i<m_length;i++)
				{
					maxT=Math.max(maxT, m_KData.m_KPoints[startPos+i].m_lAvgVol5);
					maxT=Math.max(maxT, m_KData.m_KPoints[startPos+i].m_lAvgVol10);
				}
				// The same pixels-per-volume factor that DrawChart uses, taken after the averages
				// have widened the maximum.
				double tempD = (m_rect.height()-2)/(double)maxT;
				try
				{
					avg_xy5=new int[m_length][2];
					avg_xy10=new int[m_length][2];
					
					int nLineWidth = m_KChart.getLineWidth();
					int bottom = m_rect.bottom;
					// Lines start half a slot in, so each point sits over the middle of its bar;
					// with width 5, slot 0 is at left+3 while its bar spans left+1 to left+6.
					int left = m_rect.left+(1+nLineWidth)/2;
					for(i=0;i<m_length;i++)
					{
						avg_xy5[i][0] =(1+nLineWidth)*i+left;
						avg_xy5[i][1] = bottom-(int)(m_KData.m_KPoints[startPos+i].m_lAvgVol5*tempD);
						avg_xy10[i][0] =(1+nLineWidth)*i+left;
						avg_xy10[i][1] = bottom-(int)(m_KData.m_KPoints[startPos+i].m_lAvgVol10*tempD);		
						
						//处理最大成交量
						maxT=Math.max(maxT, m_KData.m_KPoints[startPos+i].m_lAvgVol5);
						maxT=Math.max(maxT, m_KData.m_KPoints[startPos+i].m_lAvgVol10);
					}		
				}catch(Exception e){
					
				}
			}
		}
		
		// A maximum of 5000 gives labels 5000, 2500 and 0.
		ScalesOfVolume[0]=maxT; //最大
		ScalesOfVolume[1]=maxT/2; //中
		ScalesOfVolume[m_nVolumeLineNum - 1]=0; //最小
	}
	public void setHaveVolAvg(boolean haveAvg)
	{
		isVolAvgFlag = haveAvg;
	}
}
