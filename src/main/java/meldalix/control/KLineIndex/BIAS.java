/*
 * Computes three bias-ratio curves, each the percent gap between price and its average over 6, 12
 * or 24 points, for either a candlestick chart or a minute chart, and draws them under three value
 * labels. setData stores the chart and runs calc, which fills arCurves with one row per period.
 * setPaintIndex picks the visible window and rescans its min and max. paint then draws the labels
 * and the line segments inside the rects given to setRect. For minute charts calc calls
 * setPaintIndex itself; for candlestick charts the caller must call it before painting.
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

/**
 * 乖离率
 * @变量startPos 绘制初始位置
 * @函数setData() 计算绘制数据
 * @函数setPaintIndex（） 更新绘制范围
 */
public class BIAS {
	private float[][] arCurves;
	private KData m_KData;
	private MinZipData m_minData;
	private int scaleColor = 0xff008bf8;
	private int bias1LineColor = 0xffffffff;
	private int bias2LineColor = 0xffffff00;
	private int bias3LineColor = 0xffff00ff;
	/**
	 * Averaging periods for the three curves; row k of arCurves uses the k-th period.
	 */
	private final int BIAS_L1 = 6;
	private final int BIAS_L2 = 12;
	private final int BIAS_L3 = 24;
	DecimalFormat df = new DecimalFormat("0.00");
	Paint paint = new Paint();
	private Rect m_rectScales = new Rect();
	private Rect m_rect =  new Rect();
	public IndexExpMA ExpMA;
	/**
	 * A value of -1 means unset; calc then picks the last page of candlestick data.
	 */
	private int startPos = -1;
	private int m_length=-1;
	private KLine m_KChart;
	private MinChart m_minChart;

	public BIAS(MinChart mChart) {
		m_minChart = mChart;
		ExpMA = new IndexExpMA();
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public BIAS(KLine kChart) {
		m_KChart = kChart;
		ExpMA = new IndexExpMA();
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}
    //绘制图形
	public void paint(Canvas canvas) {
		if(m_KChart == null && m_minChart == null) return;
		
		// The labels are drawn before DrawChart folds curves 1 and 2 into Max/Min, so they use the
		// range left in the fields when this runs.
		DrawScalesOfVolume(canvas);
		DrawChart(canvas);
	}
    //绘制刻度
	private void DrawScalesOfVolume(Canvas canvas) {
		paint.setAntiAlias(true);
		String str = df.format(Max);
		paint.setColor(scaleColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + 2 + paint.getTextSize(), paint);

		// Middle label is the midpoint of the range, e.g. Max 4 and Min -2 give 1.00.
		str = df.format(Min + (Max - Min) / 2.0f);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + m_rectScales.height() / 2 + paint.getTextSize() / 2.0f, paint);

		String str1 = df.format(Min);
		canvas.drawText(str1, m_rectScales.right, m_rectScales.top + m_rectScales.height() + 2, paint);
	}
    //绘制线
	private void DrawChart(Canvas canvas) {
		// For candlestick charts each point takes a fixed column of lineWidth+1 pixels; for minute
		// charts the width is worked out again for every point from MAX_NUM.
		float ww=0 ;
		if (m_KChart != null) {
			float lw=m_KChart.getLineWidth();
			float w = (1 + lw) / 2;
			ww = lw + 1;
		}
        float x0=0,x1=0;
		int i=0;
		// Widens the shared range to cover curves 1 and 2. The result is stored back in Max/Min,
		// so all three curves share one vertical scale.
		Max = Math.max(Max,Max1);
		Min = Math.min(Min,Min1);
		int HH=m_rect.height()-2;
		int LEFT=m_rect.left;
		int TOP=m_rect.top;
		// Span used for scaling is Max-Min, so the curves fill the whole height between the labels.
		float mm=Max - Min;
		paint.setAntiAlias(false);
		float y0, y1;
		if (arCurves != null) {
			// Each segment joins point i-1 to point i, so a window of m_length values draws
			// m_length-1 segments.
			for (i = 1; i < m_length; i++) {
				// An index past the end of arCurves is caught and logged, and the loop goes on
				// with the next point.
				try {
					if (m_KChart != null) {
						x0 = LEFT + i * ww;
						x1 = x0 + ww;
					}
					if (m_minChart != null) {
						x0 = m_rect.left + MathTools.getScalePos(i, m_minChart.MAX_NUM,
								m_rect.width());
						ww = MathTools.getScalePos(i + 1, m_minChart.MAX_NUM, m_rect
								.width())
								- MathTools.getScalePos(i, m_minChart.MAX_NUM, m_rect
										.width());
						x1 = x0 + ww;
					}
					// The value is taken from Max, so the largest value sits at TOP and smaller
					// values lie further down within HH pixels.
					y0 = TOP   + (int)MathTools.getScalePos((Max - arCurves[0][startPos+i-1]),mm, HH);
					y1 = TOP   + (int)MathTools.getScalePos((Max - arCurves[0][startPos+i]), mm, HH);

					paint.setColor(bias1LineColor);
					canvas.drawLine(x0, y0, x1, y1, paint);

					y0 = TOP   + (int)MathTools.getScalePos((Max - arCurves[1][startPos+i-1]),mm, HH);
					y1 = TOP   + (int)MathTools.getScalePos((Max - arCurves[1][startPos+i]), mm, HH);
					paint.setColor(bias2LineColor);
					canvas.drawLine(x0, y0, x1, y1, paint);

					y0 = TOP   + (int)MathTools.getScalePos((Max - arCurves[2][startPos+i-1]),mm, HH);
					y1 = TOP   + (int)MathTools.getScalePos((Max - arCurves[2][startPos+i]), mm, HH);
					paint.setColor(bias3LineColor);
					canvas.drawLine(x0, y0, x1, y1, paint);

				} catch (Exception e) {
					System.out.println("MACD Exception i is:[" + i
							+ "]startPos is:[" + startPos + "] arCurves length is:["
							+ arCurves[0].length + "]");
				}
			}
		}
	}

	//取数
	public void setData(KLine kChart) {
		m_KChart = kChart;
		calc();
	}

	public void setData(MinChart mChart) {
		m_minChart = mChart;
		calc();
	}
    //更新绘制范围
	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;
		this.m_length = length;
		getMaxMin();
	}

	public void setRect(Rect rect, Rect Scales) {
		m_rect = rect;
		m_rectScales = Scales;
	}
    //计算绘制数据
	private void calc() {
		float[][] AVG;
		int i, length;

		if (m_KChart != null) {
			m_KData = m_KChart.getKData();
			if (m_KData != null && m_KData.m_KPoints != null) {
				length = m_KData.m_KPoints.length;
				// The window length defaults to one page only the first time; later calls keep the
				// value set by setPaintIndex.
				if (m_length < 0)
					m_length = m_KData.nPageSize;
				// Moves the window to the last page when unset or when data was appended, e.g. 300
				// points with a page of 60 give startPos 240.
				if ((startPos < 0) || (m_KData.appendLength > 0))
					startPos = m_KData.m_KPoints.length - m_KData.nPageSize;

				// Curves are rebuilt only on first use or after an append. Only indices from
				// startPos up are filled, so earlier entries stay 0.
				if (length > 0 && (arCurves == null || m_KData.appendLength > 0)) {
					arCurves = new float[3][length];
					AVG = new float[3][length];
					for (i = startPos; i < length; i++) {
						AVG[0][i] = ExpMA.calcMA_f(m_KData, i, BIAS_L1);
						AVG[1][i] = ExpMA.calcMA_f(m_KData, i, BIAS_L2);
						AVG[2][i] = ExpMA.calcMA_f(m_KData, i, BIAS_L3);

					}

					float MA;
					for (i = startPos; i < length; i++) {

						MA = AVG[0][i];
						// A zero average yields 0 instead of dividing by zero. Otherwise, price
						// 105 against average 100 gives (105-100)/100*100 = 5.
						if (MA == 0.0f)
							arCurves[0][i] = 0.0f;
						else
							arCurves[0][i] = ((m_KData.m_KPoints[i].m_nCur - MA) / MA) * 100f;

						MA = AVG[1][i];
						if (MA == 0.0f)
							arCurves[1][i] = 0.0f;
						else
							arCurves[1][i] = ((m_KData.m_KPoints[i].m_nCur - MA) / MA) * 100f;

						MA = AVG[2][i];
						if (MA == 0.0f)
							arCurves[2][i] = 0.0f;
						else
							arCurves[2][i] = ((m_KData.m_KPoints[i].m_nCur - MA) / MA) * 100f;
					}
				}
			}
		}
		if (m_minChart != null) {
			m_minData = m_minChart.getMinData();
			if (m_minData != null && m_minData.minPoints != null) {
				length = m_minData.minPointsLen;
				// Minute data is rebuilt in full on every call, starting from index 0.
				arCurves = new float[3][length];
				AVG = new float[3][length];
				for (i = 0; i < length; i++) {
					AVG[0][i] = ExpMA.calcMA_f(m_minData, i, BIAS_L1);
					AVG[1][i] = ExpMA.calcMA_f(m_minData, i, BIAS_L2);
					AVG[2][i] = ExpMA.calcMA_f(m_minData, i, BIAS_L3);
				}

				float MA;
				for (i = 0; i < length; i++) {

					MA = AVG[0][i];
					if (MA == 0.0)
						arCurves[0][i] = 0.0f;
					else
						arCurves[0][i] = ((m_minData.minPoints[i].m_nPrice - MA) / MA) * 100f;

					MA = AVG[1][i];
					if (MA == 0.0)
						arCurves[1][i] = 0.0f;
					else
						arCurves[1][i] = ((m_minData.minPoints[i].m_nPrice - MA) / MA) * 100f;

					MA = AVG[2][i];
					if (MA == 0.0)
						arCurves[2][i] = 0.0f;
					else
						arCurves[2][i] = ((m_minData.minPoints[i].m_nPrice - MA) / MA) * 100f;
				}
			}
			// The minute chart always shows every point, so the window is reset to the whole
			// array.
			if (arCurves != null)
				setPaintIndex(0, arCurves[0].length);
		}
	}

	private float Max,Min,Max1,Min1;
	private float Max2,Min2;
	/**
	 * Seeds each range with the first visible value, then scans the window. Max/Min cover curve 0,
	 * and Max1/Min1 end up covering curves 1 and 2. startPos+m_length must not exceed the array
	 * length, or the scan throws.
	 */
	private void getMaxMin(){
		if(arCurves != null){
			 Max =arCurves[0][startPos];
			 Min=Max;
			 Max1=arCurves[1][startPos];
			 Max2=arCurves[2][startPos];
			 Min1=Max1;
			 Min2=Max2;
		   for(int i=0 ;i<m_length;i++){
			   if(Max < arCurves[0][startPos+i]) Max =arCurves[0][startPos+i];
			   if(Min > arCurves[0][startPos+i]) Min =arCurves[0][startPos+i];
			   if(Max1 < arCurves[1][startPos+i]) Max1 =arCurves[1][startPos+i];
			   if(Max2 <arCurves[2][startPos+i])Max2=arCurves[2][startPos+i];
			   if(Min1 > arCurves[1][startPos+i]) Min1 =arCurves[1][startPos+i];
			   if(Min2 > arCurves[2][startPos+i])Min2=arCurves[2][startPos+i];
		   }
		   Max1=Math.max(Max1, Max2);
		   Min1=Math.min(Min1, Min2);
		}
	}
// 返回BIAS 信息,以供在界面输出.
	public String getBIAS1Info(int nPos) {
		// nPos is an absolute index into the curves; the method returns an empty string until calc
		// has built them.
		return arCurves == null ? "" : df.format(arCurves[0][nPos]);
	}

	public String getBIAS2Info(int nPos) {
		return arCurves == null ? "" : df.format(arCurves[1][nPos]);
	}

	public String getBIAS3Info(int nPos) {
		return arCurves == null ? "" : df.format(arCurves[2][nPos]);
	}
	public void drawPointRowLine(Canvas canvas,Paint tempP,int x,int y,int w)
	{
		// Draws a one-pixel dash at each x where x%4 == 1, which gives a dotted row; x=0 and w=8
		// draw at 1 and 5.
		for (int i = x; i < (w+x); i++) {
			if(i%4==1)canvas.drawLine(i , y,  i+1,y,tempP);
		}
	}
	//设置线颜色
	/**
	 * 
	 * @param a_scaleColor
	 *            刻度颜色
	 * @param a_bias1Color
	 *            BIAS1曲线颜色
	 * @param a_bias2Color
	 *            BIAS2曲线颜色
	 * @param a_bias3Color
	 *            BIAS3曲线颜色
	 */

	public void setScaleColor(int a_scaleColor, int a_bias1Color,
			int a_bias2Color, int a_bias3Color) {
		// The new colors take effect on the next paint.
		this.scaleColor = a_scaleColor;
		this.bias1LineColor = a_bias1Color;
		this.bias2LineColor = a_bias2Color;
		this.bias3LineColor = a_bias3Color;
	}

}
