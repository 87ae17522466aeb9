/*
 * Computes, for each bar, the average trade size (turnover divided by trade count) and the volume
 * per trade. It takes these from the chart's K-line data and its Level-2 trade-count data, which
 * share the same index, and draws the average as red vertical bars with a right-aligned scale.
 * setData picks the mode and runs calc, which reads both data sets from the KLine. setPaintIndex
 * sets the visible window and rescans fMax/fMin over it, and setRect supplies the panel and scale
 * rectangles. paint draws only when Level-2 data is loaded and the mode is TRANC_AVE, which is not
 * the default.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;
import dataStructure.L2KLineTranc;

import meldalix.control.KLine;

import java.text.DecimalFormat;

import util.MathTools;

public class L2TRANC {//Level2 成交量曲线
	private float fMax, fMin;
	private float[][] fResult;
	private L2KLineTranc m_L2KData;
	public final int  TRANC_AVE  =  0;
	public final int  TRANC_MAIN =  1;
	private int iBBDType = TRANC_MAIN;
	private KLine m_KChart;
	DecimalFormat df = new DecimalFormat("0.00");
	Paint paint;
	private Rect  m_rectScales     = new Rect();
	private Rect  m_rect           = new Rect();
	private int startPos = -1;
	private int m_length = -1;
	
	public L2TRANC(KLine kchart) {
		m_KChart = kchart;
		paint = new Paint();
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
	
	public void paint(Canvas canvas){
		if(m_KChart == null || m_L2KData == null || iBBDType != TRANC_AVE){
			return;
		}
		DrawScalesOfVolume(canvas);
		DrawChart(canvas);
	}
	
	public void setPaintIndex(int startPos, int length){
		this.startPos = startPos;
		m_length = length;
		getMaxMin();
	}
	
	private void getMaxMin(){
		if(fResult != null){
			// Seeds max and min with the first visible value, then scans m_length entries from
			// startPos, so startPos+m_length must not exceed the array length.
			fMax = fResult[TRANC_AVE][startPos];
			fMin = fResult[TRANC_AVE][startPos];
			for(int i=0; i < m_length; i++){	
				if(fMax < fResult[TRANC_AVE][startPos+i]){
					fMax = (fResult[TRANC_AVE][startPos+i]);
				}
				if(fMin > fResult[TRANC_AVE][startPos+i]){
					fMin = (fResult[TRANC_AVE][startPos+i]);
				}
			}
		}
	}
	
	private void DrawScalesOfVolume(Canvas canvas)
	{
		//计算刻度起始点 x,y
		int y = m_rectScales.top+2;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(0xFF008BF8);
		// The top label is fMax, the middle label is the midpoint of fMin and fMax, and the bottom
		// label is a literal "0", matching the bars drawn up from the bottom edge.
		String str = MathTools.longToString((long)fMax);
		canvas.drawText(str, m_rectScales.right, y + paint.getTextSize(),paint);
		str = MathTools.longToString((long)(fMin+(fMax - fMin)/2));
		canvas.drawText(str, m_rectScales.right, y+m_rectScales.height()/2+paint.getTextSize()/2,paint);
		y = m_rectScales.bottom-2;
		canvas.drawText("0", m_rectScales.right, y,paint);
	}
	
	private void DrawChart(Canvas canvas){

		float lw = m_KChart.getLineWidth();

		// ww is one bar slot and w is half of it, so x0 puts each bar near its slot centre; with
		// lw=5, ww=6 and w=3, so bar i=2 sits at left+16.
		float w = (1 + lw)/2;
		float ww = 1+lw;
		float x0 = 0;
		float h  = 0;    //试用垂直线
		
		float HH = m_rect.height()-2;
		float LEFT = m_rect.left;
		
		float mm = Math.abs(fMax);
		float f = (int)MathTools.getScalePos(mm,mm,HH);
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	
		if(fResult!=null){
			// Pixels per unit, so a value equal to fMax reaches the full height HH; with HH=98 and
			// fMax=490, a value of 245 draws 49 px.
			float tempDouble = HH/mm;
			// The stroke width is saved here and restored after each bar, also in the catch, so
			// later drawing with this paint keeps its width.
			float tempWid = paint.getStrokeWidth();
			float y0 = m_rect.bottom;
			for (int i = 0; i < m_length; i++){
				x0 = i * ww + LEFT + w+1;   
				try{
					h = fResult[TRANC_AVE][startPos+i]*tempDouble;
					if(h < 0)
						h = 0;
					paint.setColor(Color.RED);
					paint.setStrokeWidth(2);
					canvas.drawLine(x0, y0, x0, y0 - h, paint);	
					paint.setStrokeWidth(tempWid);
				}catch(Exception ex){
					ex.printStackTrace();
					paint.setStrokeWidth(tempWid);
				}
			}
		}
		
		
	}
	
	 
	public void setData(int BBDType){
		this.iBBDType = BBDType;
		calc();
	}
	
	public void setRect(Rect r, Rect scalesR){
		m_rect = r;
		m_rectScales = scalesR;
	}
	
	private void calc(){
		m_L2KData = m_KChart.getL2KLineTranc();
		
		
		KData kData = m_KChart.getKData();
		if(m_L2KData == null || kData== null){
			return;
		}
		try{
			int nCount = m_L2KData.nPageSize;
			// Recomputes only on the first call or when data was appended; otherwise the existing
			// results are kept.
			if(nCount <= 0 || (fResult != null && m_L2KData.appendLength <= 0))
				return;
			if(m_length < 0)
				m_length = m_L2KData.nPageSize;
			// Jumps to the last page on first use or after an append: 300 points with a page size
			// of 100 gives startPos 200.
			if(startPos < 0 || m_L2KData.appendLength > 0)
				startPos = m_L2KData.m_KPoints.length-m_L2KData.nPageSize;
		
			int tempLen = m_L2KData.m_KPoints.length;

			// Both rows are filled only in TRANC_AVE mode; in TRANC_MAIN mode they stay all zeros.
			fResult = new float[2][tempLen];
			if(iBBDType == TRANC_AVE){
				long sumT = 0;
				for(int i=0;i<tempLen;i++) {
					sumT=m_L2KData.m_KPoints[i].m_lTotalTradeCount;

					// A zero trade count is skipped, and the division below never runs on it.
					if(sumT == 0)
						continue;
					
					// Bars with fewer than 50 trades are printed and left at 0.
					if (sumT<50){
						System.out.println(m_L2KData.m_KPoints[i].m_lTotalTradeCount+"   sum:"+kData.m_KPoints[i].m_nSum+"   "+i+"  Vol:"+kData.m_KPoints[i].m_nVol);
					}else{
					
						// Turnover 1,000,000 over 200 trades gives 5000; volume 20,000 over 200
						// trades gives 100.
						fResult[TRANC_AVE][i]=(float)kData.m_KPoints[i].m_nSum/sumT;
						fResult[TRANC_MAIN][i]=((float)kData.m_KPoints[i].m_nVol/sumT);
						
						
						
						}
				}
				
			}
			
			
			
			
		}catch(Exception e){
			return;
		}
	}
	
	
	/**
	 * Returns {average trade size, volume per trade} at pos, or two zeros before any calc has
	 * filled fResult.
	 */
	public float[] getLineInfo(int pos){
		float[] ss=new float[2];

		if(fResult!=null){
			ss[0]=fResult[TRANC_AVE][pos];
			ss[1]=fResult[TRANC_MAIN][pos];
		}

		return ss;
	}
	
	//画点虚线
    public void drawPointRowLine(Canvas canvas,Paint tempP,float x,float y,float w){
        for(float i=x;i<w+x;i++){
                if(i%4==1)
                		canvas.drawLine(i, y,i+1, y,tempP);
        }
    }
	
}
