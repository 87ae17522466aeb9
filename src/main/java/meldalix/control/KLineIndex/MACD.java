/*
 * Computes MACD from either a KLine's K data or a MinChart's minute data and draws it. DIF is
 * EMA12 minus EMA26, DEA is a 9-period smoothing of DIF, and the bar is 2*(DIF-DEA). It draws the
 * bars as red or green vertical lines from a dotted zero line, with DIF and DEA as polylines over
 * them. setData stores the chart and runs calc, which fills arCurves; in minute mode calc also
 * calls setPaintIndex itself, while K-line callers call setPaintIndex to choose the window, which
 * refreshes the Max/Min range. setRect must supply the rectangles before paint. In K-line mode,
 * labels and info strings divide values by tempM.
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

//macd macd图 白色线为DIF,黄色线为DEA,红色线为BAR, 绿色线为负的BAR
public class MACD{
	private int scaleColor = 0xFF008BF8;
	private int zeroLineColor = 0xFFFFFFFF;
	private int redLineColor = 0xFFFF0000;
	private int greenLineColor = 0xFF008000;
	private int difLineColor = 0xFFFFFFFF;
	private int deaLineColor = 0xFFFFFF00;
	
	DecimalFormat df = new DecimalFormat("0.00");
	float Max, Min;//BAR及全部曲线的最大最小值
	float Max1,Min1;//DIF的最大最小值,之后为DIF,DEA的最大最小值
	float Max2,Min2;//DEA的最大最小值
	Paint paint = new Paint();
	private Rect  m_rectScales     = new Rect();
	private Rect  m_rect           = new Rect();
	public IndexExpMA ExpMA = new IndexExpMA();
	/**
	 * Rows: 0 EMA12, 1 EMA26, 2 DIF, 3 DEA, 4 bar value.
	 */
	private float[][] arCurves;
	private float[][] min_arCurves;
	private KData m_KData;
	private MinZipData m_MinData;
	private KLine m_KChart;
	private MinChart m_minChart;

	
	private int startPos = -1;
	private int m_length = -1;
	double tempM = 100;
	public MACD(KLine kChart){
		m_KChart = kChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
	public MACD(MinChart minChart){
		m_minChart = minChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
	
	public void paint(Canvas canvas){
		if(m_KChart==null && m_minChart == null){
			return;
		}
		DrawScalesOfVolume(canvas);
		DrawChart(canvas);
	}
	
	private void DrawScalesOfVolume(Canvas canvas){
		if(m_KChart!=null){
			paint.setAntiAlias(true);
			// Divides by tempM so the labels show prices with the stock's decimals.
			String str = df.format(Max/tempM);
			paint.setColor(scaleColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(str, m_rectScales.right, m_rectScales.top+2+paint.getTextSize(),paint);
			str = df.format((Min+(Max - Min)/2)/tempM);
			canvas.drawText(str, m_rectScales.right, m_rectScales.top+m_rectScales.height()/2+paint.getTextSize()/2,paint);
			String str1 = df.format(Min/tempM);
			canvas.drawText(str1, m_rectScales.right, m_rectScales.top+m_rectScales.height()+2,paint);
		}else if(m_minChart!= null){
			paint.setAntiAlias(true);
			String str = df.format(Max);
			paint.setColor(scaleColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(str, m_rectScales.right, m_rectScales.top+2+paint.getTextSize(),paint);
			str = df.format(Min+(Max - Min)/2);
			canvas.drawText(str, m_rectScales.right, m_rectScales.top+m_rectScales.height()/2+paint.getTextSize()/2,paint);
			String str1 = df.format(Min);
			canvas.drawText(str1, m_rectScales.right, m_rectScales.top+m_rectScales.height()+2,paint);
		}
		
	}
	
	private void DrawChart(Canvas canvas){
		float w=0;
		float ww=0;
		if(m_KChart!=null){
			float lw = m_KChart.getLineWidth();
			w = (1 + lw)/2;
			ww = 1+lw;
		}
		float x0 = 0;
		float x1 = 0;
		float h  = 0;    //试用垂直线
		float HH = m_rect.height()-2;
		float LEFT = m_rect.left;
		float TOP = m_rect.top;
		// Since getMaxMin keeps Max ≥ 0 ≥ Min, mm here is Max - Min; for Max=30 and Min=-10 it is
		// 40.
		float mm = Math.abs(Max)+Math.abs(Min);//当Max,Min一正一负时,求和,否则取差值
		if(Max*Min>0){
			mm = Math.abs(Math.abs(Max)-Math.abs(Min));
		}
		// y, the zero line's row, is TOP plus the scaled position of mm-|Min|, the part of the
		// span that lies above zero.
		float f = (int) MathTools.getScalePos(mm-Math.abs(Min), mm, HH);
		float y = TOP + f;
		// Pixels per unit; with HH=80 and mm=40 each unit is 2 px.
		float tempF = HH/mm;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(zeroLineColor);
		drawPointRowLine(canvas,paint,LEFT+1,y,m_rect.right-2-LEFT);
		if(arCurves!=null){
			// Starts at 1 because each DIF/DEA segment joins point i-1 to point i, so no bar is
			// drawn at startPos itself.
			for (int i = 1; i < m_length; i++){
				try{
					if(m_minChart!=null){
						//当为分时时候,对坐标进行重新计算
						x0 = LEFT +(int)MathTools.getScalePos(i,m_minChart.MAX_NUM, m_rect.width());
					}else if(m_KChart!=null){
						x0 = i * ww + LEFT + w;//计算MACD中矩阵x坐标
					}
					h = arCurves[4][startPos+i];//计算矩阵高度
					// Adds |Min| to measure the value from the panel's bottom. With Max=30,
					// Min=-10, tempF=2 and TOP=0, the zero line is at 60 and a bar of 20 ends at
					// (40-30)*2=20. A bar of -5 instead ends at (40-5)*2=70.
					if(h>0){
						h = h+Math.abs(Min);
						h = TOP+(mm - h)*tempF;
						paint.setColor(redLineColor);
						canvas.drawLine(x0, y, x0, h, paint);
					}else{
						h = Math.abs(Min)-Math.abs(h);
						h = TOP+ (mm - h)*tempF;
						paint.setColor(greenLineColor);
						canvas.drawLine(x0, y, x0, h, paint);
					}
					
					
					// In minute mode ww becomes the gap to the next point's position. In K-line
					// mode the segment starts at the slot's left edge, while the bar above sits at
					// its centre.
					if(m_minChart!=null){
						//当为分时时候,对坐标进行重新计算
						x0 =LEFT + MathTools.getScalePos(i,m_minChart.MAX_NUM, m_rect.width());
						ww = MathTools.getScalePos(i+1,m_minChart.MAX_NUM, m_rect.width())-MathTools.getScalePos(i,m_minChart.MAX_NUM, m_rect.width());
						x1 = x0+ww;
					}else if(m_KChart!=null){
						//计算 DIF DEA 折线的x y坐标
						x0 = i*ww +LEFT ;
						x1 = x0+ww;
					}
					
					
					// Uses the same value-to-row mapping as the bars, because mm equals Max - Min.
					float y0 = TOP+(Max - arCurves[2][startPos+i-1])*tempF;// 计算 DIF线起点y坐标
					float y1 = TOP+(Max- arCurves[2][startPos+i])*tempF;// 计算 DIF线结束点y坐标
					paint.setColor(difLineColor);
					canvas.drawLine(x0, y0, x1,y1, paint);	//绘制 DIF线
					
					//计算 DEA 折线的y坐标
					y0 = TOP+(Max - arCurves[3][startPos+i-1])*tempF;// 计算 DEA线起点y坐标
					y1 = TOP + (Max - arCurves[3][startPos+i])*tempF;// 计算 DEA线结束点y坐标
					paint.setColor(deaLineColor);
					canvas.drawLine(x0, y0, x1,y1, paint);	//绘制 DEA线
				}catch(Exception e){
					System.out.println("MACD Exception i is:["+i+"]startPos"+
							" is:["+startPos +"] " +
									"arCurves"+
									" length is:["+arCurves[0].length+"]");
					continue;
				}
			}
		}	
		
	}
	
	public void setData(KLine kChart){
		m_KChart = kChart;
		calc();
	}
	public void setData(MinChart mChart){
		m_minChart = mChart;
		calc();
	}
	
	public void setPaintIndex(int startPos, int length){
		this.startPos = startPos;
		m_length = length;
		getMaxMin();
	}
	
	public void setRect(Rect rect, Rect Scales){
		m_rect = rect;
		m_rectScales = Scales;
	}
	
	private void calc(){
	
		String pointStr;
		if(m_KChart!=null){
			m_KData = m_KChart.getKData();
			if(m_KData != null && m_KData.m_KPoints != null){
				// With 2 decimals, tempM is 100 and the format pattern becomes "0.00".
				tempM = Math.pow(10, m_KData.m_CodeInfo.m_bDecimal);  //价格小数位数对应的倍数
				pointStr = "0.";
				for(int i = 0; i<m_KData.m_CodeInfo.m_bDecimal;i++){
					pointStr+="0";
				}
				df = new DecimalFormat(pointStr);
				int length = m_KData.m_KPoints.length;
				if(m_length < 0)
					m_length = m_KData.nPageSize;
				if(startPos < 0 || m_KData.appendLength > 0)
					startPos = m_KData.m_KPoints.length-m_KData.nPageSize;
				// Rebuilds the curves only when none exist yet or data was appended.
				if(length > 0 && (arCurves == null || m_KData.appendLength > 0)){
					arCurves = new float[5][length];
					ExpMA.clac_f(m_KData, arCurves[0], length, 12);  //计算 EMA12
					ExpMA.clac_f(m_KData, arCurves[1], length, 26); //计算 EMA26
					for(int i = 0; i<length; i++){
						arCurves[2][i] = arCurves[0][i]-arCurves[1][i];
					}
					ExpMA.calc_f(arCurves[2], arCurves[3], length, 9);
					for(int i = 0; i<length; i++){
						arCurves[4][i] = (arCurves[2][i]-arCurves[3][i])*2;//2*((DIF-DEA))
					}
				}
			}
			
		}
		// If both charts are set, this block runs last and its arCurves replace the K-line ones.
		if(m_minChart!=null){
			m_MinData = m_minChart.getMinData();
			if(m_MinData == null || m_MinData.minPoints == null){
				return;
			}
			pointStr = "0.";
			for(int i = 0; i<m_MinData.m_CodeInfo.m_bDecimal;i++){
				pointStr+="0";
			}
			df = new DecimalFormat(pointStr);
			int length = m_MinData.minPointsLen;
			if(m_length < 0)
				m_length = length;
			if(startPos < 0)
				startPos = 0;
			if(length > 0){
				arCurves = new float[5][length];
				ExpMA.clac_f(m_MinData, arCurves[0], length, 12);
				ExpMA.clac_f(m_MinData, arCurves[1], length, 26);
				for(int i = 0; i<length; i++){
					arCurves[2][i] = arCurves[0][i]-arCurves[1][i];
				}
				ExpMA.calc_f(arCurves[2], arCurves[3], length, 9);
				for(int i = 0; i<length; i++){
					arCurves[4][i] = (arCurves[2][i]-arCurves[3][i])*2;
				}
			}
			
			// Minute mode always shows the whole series, from 0 to its full length.
			if(length > 0)
				setPaintIndex(0, arCurves[0].length);
			
		}
	}
	
	/**
	 * Scans the bar, DIF and DEA values over the window and merges them into one Max/Min range for
	 * the scale and the drawing.
	 */
	private void getMaxMin(){
		if(arCurves!=null){
			Max = arCurves[4][startPos];
			Min = arCurves[4][startPos];
			Max1= arCurves[2][startPos];
			Max2= arCurves[3][startPos];
			Min1= arCurves[2][startPos];
			Min2= arCurves[3][startPos];
			for(int i = 1;i<m_length;i++){
				if(Max < arCurves[4][startPos+i])
					Max = (arCurves[4][startPos+i]);
				if(Min > arCurves[4][startPos+i])
					Min = (arCurves[4][startPos+i]);
				if(Max1 < arCurves[2][startPos+i])
					Max1 = arCurves[2][startPos+i];
				if(Max2 < arCurves[3][startPos+i])
					Max2 = arCurves[3][startPos+i];
				if(Min1 > arCurves[2][startPos+i])
					Min1 = arCurves[2][startPos+i];
				if(Min2 > arCurves[3][startPos+i])
					Min2 = arCurves[3][startPos+i];
			}

			Max1 = Math.max(Max1, Max2);//DIF,DEA的最大值
			Min1 = Math.min(Min1, Min2);//DIF,DEA的最小值

			Max = Math.max(Max, Max1);
			Min = Math.min(Min, Min1);
			// The range always holds 0, so the zero line and the bars stay inside the panel.
			Max = Math.max(Max, 0);
			Min = Math.min(Min, 0);
		
			
		}
	}

	/**
	 * Returns the DIF at nPos, divided by tempM for a K-line and raw for minute data, or "" when
	 * no curves or no chart are set.
	 */
	public String getDIFInfo(int nPos){
		if(arCurves == null)
			return "";
		if(m_KChart!=null)
			return df.format(arCurves[2][nPos]/tempM);
		if(m_minChart!=null)
			return df.format(arCurves[2][nPos]);
		return "";
	}
	
	public String getDEAInfo(int nPos){
		if(arCurves == null)
			return "";
		if(m_KChart!=null)
			return df.format(arCurves[3][nPos]/tempM);
		if(m_minChart!=null)
			return df.format(arCurves[3][nPos]);
		return "";
	}
	
	public String getMACDInfo(int nPos){
		if(arCurves == null)
			return "";
		if(m_KChart!=null)
			return df.format(arCurves[4][nPos]/tempM);
		if(m_minChart!=null)
			return df.format(arCurves[4][nPos]);
		return "";
	}
    //画点虚线
    public void drawPointRowLine(Canvas canvas,Paint tempP,int x,int y,int w){
        for(int i=x;i<w+x;i++){
                if(i%4==1)
                        canvas.drawLine(i, y,i+1, y,tempP);
        }
    }
    public void drawPointRowLine(Canvas canvas,Paint tempP,float x,float y,float w){
        for(float i=x;i<w+x;i++){
                if(i%4==1)
                        canvas.drawLine(i, y,i+1, y,tempP);
        }
    }
    
    /**
     * The arguments are taken in this order: scale, zero line, positive bar, negative bar, DIF,
     * DEA.
     */
    public void setScaleColor(int a_scaleColor,int a_zeroColor,int a_redColor,int a_greenColor,int a_difColor,int a_deaColor){
    	scaleColor = a_scaleColor;
    	zeroLineColor = a_zeroColor;
    	redLineColor = a_redColor;
    	greenLineColor = a_greenColor;
    	difLineColor = a_difColor;
    	deaLineColor = a_deaColor;
    }
}
