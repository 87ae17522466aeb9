/*
 * Draws a level-2 DDX panel under a K-line chart: a bar for each bar's net main bid minus ask
 * volume as a percent of floatshare, plus three curves built from it. setData fetches the bar data
 * from the KLine and fills Result for every bar. setPaintIndex sets the visible window and finds
 * separate ranges for the bars and the curves. paint merges those into one scale, then draws
 * labels into m_rectScales and the chart into m_rect. setPaintIndex must run after new data and
 * before paint, since only it refreshes the ranges.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.L2KLineOrder;

import meldalix.control.KLine;

import java.text.DecimalFormat;

import util.MathTools;

@SuppressWarnings(value = { "unchecked", "unchecked" })
public class L2DDX {
	// L2XX_N1 caps the IndexExpMA.calc_f period at 60; N2 and N3 are the calcMA periods for rows 2
	// and 3.
	private static final int L2XX_N1 = 60;          // 默认均线周期1
	private static final int L2XX_N2 = 5;           // 默认均线周期2
	private static final int L2XX_N3 = 10 ;         // 默认均线周期3
	
	private KLine m_KChart;                                 //K线控件

	// Rows by bar: 0 is net main volume percent, 1 is the calc_f result times its period, and 2
	// and 3 are the 5 and 10 bar calcMA of row 1.
	private float[][] Result;                               // 大盘指数
    private L2KLineOrder m_L2KData = null;

	// Max/Min cover row 0 plus 0, Max1/Min1 cover rows 1 to 3, and Max2/Min2 cover rows 2 and 3;
	// the drawing methods fold Max1/Min1 into Max/Min.
	float Max, Min, Max1, Min1, Max2, Min2;         //大盘指数

	DecimalFormat df = new DecimalFormat("0.00");

	public IndexExpMA ExpMA = new IndexExpMA();
	Paint paint;

	private Rect m_rectScales = new Rect();                 // 刻度的矩形区域
	private Rect m_rect = new Rect();                               // 画线的矩形区域

	// -1 until set; calc then moves the window to the last page.
	private int startPos = -1;                              // 屏幕上显示数据的起始索引
	private int m_length = -1;                              // 屏幕上显示的数据

	//---------------------------------------------------------------------------
	public L2DDX(KLine kchart) {
		m_KChart = kchart;                                      //K线容器
		paint = new Paint();
		paint.setTextSize(AppInfo.SIZE_SMALL);          //刻度字体
	}

	/* 屏幕平移时根据后台数据处理所得到的数据（不再实时计算）*/
	//---------------------------------------------------------------------------
	public void paint(Canvas canvas){
		// m_L2KData is only set by calc, so nothing is drawn before setData.
		if(m_KChart == null || m_L2KData == null) return;
		DrawScalesOfVolume(canvas);             //画Y轴刻度及轴线
		DrawChart(canvas);                              //画大盘指数图形
	}

	/* 屏幕控制数据的回调函数 */
	//---------------------------------------------------------------------------
	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;                       // 本屏中数据起始
		this.m_length = length;                         // 数据长度
		getMaxMin();                                    // 得到本屏对应的高低点
	}

	/* =====根据本屏坐标初始化最大值与最小值===== */
	//---------------------------------------------------------------------------
	private void getMaxMin() {
		if(Result != null) {
			// Seeding from the first visible bar keeps windows that are all negative or all
			// positive correct; startPos + m_length must not exceed the bar count.
			Max = Result[0][startPos + 0];  //初始赋值
			Min = Result[0][startPos + 0];
			Max1 = Result[1][startPos + 0];
			Max2 = Result[2][startPos + 0];
			Min1 = Result[1][startPos + 0];
			Min2 = Result[2][startPos + 0];
			for(int i = 0; i < m_length ; i++) {
				if(Max < Result[0][startPos + i]) {
					Max = Result[0][startPos + i];
				}
				if(Min > Result[0][startPos + i]) {
					Min = Result[0][startPos + i];
				}
				if(Max1 < Result[1][startPos + i]) {
					Max1 = Result[1][startPos + i];
				}
				if(Min1 > Result[1][startPos + i]) {
					Min1 = Result[1][startPos + i];
				}
				if(Max2 < Result[2][startPos + i]) {
					Max2 = Result[2][startPos + i];
				}
				if(Min2 > Result[2][startPos + i]) {
					Min2 = Result[2][startPos + i];
				}

				// Rows 2 and 3 share one range.
				if(Max2 < Result[3][startPos + i]) {
					Max2 = Result[3][startPos + i];
				}
				if(Min2 > Result[3][startPos + i]) {
					Min2 = Result[3][startPos + i];
				}
			}
			// Folding the average range into the row 1 range gives one range for all three curves.
			Max1 = Math.max(Max1, Max2);
			Min1 = Math.min(Min1, Min2);
			// The range always holds 0, so the zero line and the bars stay inside the panel.
			Max = Math.max(Max, 0);
			Min = Math.min(Min, 0);
		}
	}

	/* =====画DDX左边刻度值===== */
	//---------------------------------------------------------------------------
	@SuppressWarnings(value = { "unused", "unused" })
	private void DrawScalesOfVolume(Canvas canvas){
		// Merging puts bars and curves on one scale. DrawChart repeats the merge, which changes
		// nothing here, so the ranges are right even if it runs alone.
		Max = Math.max(Max,Max1);
		Min = Math.min(Min,Min1);

		int y = m_rectScales.top + 2;

		paint.setAntiAlias(true);               // 设置抗锯齿
		paint.setTextAlign(Paint.Align.RIGHT);  // 对齐方式
		paint.setColor(0xff008bf8);     // 刻度字体的颜色

		String text = df.format(Max);
		canvas.drawText(text, m_rectScales.right, y + paint.getTextSize(), paint);

		// Midpoint label, e.g. Min −4 and Max 8 give 2.00.
		text = df.format(Min + (Max - Min)/2);
		canvas.drawText(text, m_rectScales.right, y + m_rectScales.height()/2 + paint.getTextSize()/2, paint);

		text =  df.format(Min);
		y = m_rectScales.bottom - 2;
		canvas.drawText(text, m_rectScales.right, y, paint);

	}

	/* =====画DDX柱线及曲线===== */
	//---------------------------------------------------------------------------
	private void DrawChart(Canvas canvas){
		float lw = m_KChart.getLineWidth();                     //棍子宽度	
		float w = (1 + lw) / 2;
		float ww = (1 + lw);                                            //宽 + 1

		Max = Math.max(Max,Max1);
		Min = Math.min(Min,Min1);

		float HH =  m_rect.height() - 2.0f;                             //去除最上与最下剩下高度
		float LEFT = (float) m_rect.left;                                       //矩形区的左边位置
		float TOP = (float) m_rect.top;

		/* 根据Max和Min计算出0点的高度 */
		float mm = Math.abs(Max) + Math.abs(Min);
		float h = (int)MathTools.getScalePos((mm - Math.abs(Min)),mm,HH);
		float y = TOP + h;                              //0点的Y坐标

		/* 画0轴水平线 */
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);                    //0轴水平线色


		drawPointRowLine(canvas,   paint, LEFT + 1.0f, y,
				(float)m_rect.right - 2.0f - LEFT);

		if(Result != null ) {
			// Starts at 1 because each curve segment joins bar i − 1 to bar i, so bar 0's column
			// stays empty.
			for(int i = 1; i < m_length ; i++) {
				try{

					//柱
					float x0 = (float) i * ww + LEFT + w - 1.0f;
					h = Result[0][startPos + i];


					paint.setStyle(Paint.Style.FILL);
					if(h > 0) {
						// Adding |Min| gives the tip's height above Min, so mm − h is Max − value.
						h += Math.abs(Min);
						h = TOP + (int)MathTools.getScalePos(mm - h,mm,HH);     //柱的顶端值
						// Bars shorter than 1 px, not only zero-height ones, are stretched to 2
						// px.
						if((y - h) < 1) h = y - 2;                                      //至少画一个像素
						paint.setColor(Color.RED);
						canvas.drawRect(x0, h, x0 + lw, y + 1, paint);
					} else {
						// Zero and negative values go down in cyan, and 0 draws as a 2 px stub.
						h = Math.abs(Min) - Math.abs(h);
						h = TOP + (int)MathTools.getScalePos(mm - h,mm,HH);
						paint.setColor(Color.CYAN);
						if((h - y) < 1) h = y + 2;
						canvas.drawRect(x0,y, x0 + lw, h, paint);
					}

					paint.setStyle(Paint.Style.STROKE);
					//曲线 DDX
					x0 = LEFT + (float) i * ww;
					// Curves use the same getScalePos mapping and int truncation as the bars, with
					// Max − v as the distance below the top, so they line up with the zero axis.
					float y0 = TOP + (int)MathTools.getScalePos(Max - Result[1][startPos + i - 1],mm,HH);
					float x1 = x0 + ww;
					float y1 = TOP + (int)MathTools.getScalePos(Max - Result[1][startPos + i],mm,HH);

					paint.setColor(0xffffff00);
					canvas.drawLine(x0, y0, x1, y1, paint);                 //DDX

					//曲线 DDX均线
					float y01 = TOP + (int)MathTools.getScalePos(Max - Result[2][startPos + i - 1],mm,HH);
					y1 = TOP + (int)MathTools.getScalePos(Max - Result[2][startPos + i],mm,HH);

					paint.setColor(0xffff00ff);                             //紫色
					canvas.drawLine(x0,y01, x1,y1, paint);

					y01 = TOP + (int)MathTools.getScalePos(Max - Result[3][startPos + i - 1],mm,HH);
					y1 = TOP + (int)MathTools.getScalePos(Max - Result[3][startPos + i],mm,HH);

					paint.setColor(Color.GREEN);
					canvas.drawLine(x0, y01, x1, y1, paint);




				} catch(Exception e) {
					// A failing bar is logged and skipped, and the loop continues.
					System.out.println("MACD Exception i is:[" + i + "]" +
							"startPos is:[" + startPos + "]" +
							" arCurves length is:[" + Result[0].length + "]");
				}
			}
		}
	}

	/* 得到数据 */
	//---------------------------------------------------------------------------
	public void setData(){
		this.calc();
	}

	/* 设置矩形区域 */
	//---------------------------------------------------------------------------
	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	/* 根据K线数据计算（全部数据）股票 */
	//---------------------------------------------------------------------------
	private void calc() {
        m_L2KData = m_KChart.getL2KLineOrder();
        if(m_L2KData == null) return;

		int nCount = m_L2KData.nPageSize;
		if(nCount <= 0) return;
		// The cached Result is kept unless appendLength is positive; then every bar is recomputed
		// and the window jumps to the last page.
		if(Result != null && m_L2KData.appendLength <= 0) return;

		if(m_length < 0) m_length = m_L2KData.nPageSize;
		if(startPos < 0 || m_L2KData.appendLength > 0) {
			startPos = m_L2KData.m_KPoints.length - m_L2KData.nPageSize;
		}

		Result = new float[4][m_L2KData.m_KPoints.length];      //计算大盘指数DDX
		for(int i= 0 ; i < m_L2KData.m_KPoints.length ; i ++) {
			// Multiplying by 100.0f first makes this float division.
			Result[0][i] = (m_L2KData.m_KPoints[i].m_lMainBidVolume - 
					m_L2KData.m_KPoints[i].m_lMainAskVolume) * 100.0f / m_L2KData.floatshare;
		}

		// The calc_f period is the smaller of 60 and nEffectiveCount, e.g. 40 effective bars give
		// 40.
		int effectiveCycle = Math.min(L2XX_N1,m_L2KData.nEffectiveCount);		//得到本屏上有效周期
		ExpMA.calc_f(Result[0],Result[1],m_L2KData.m_KPoints.length,effectiveCycle);    //DDX值
		for(int i= 0 ; i < m_L2KData.m_KPoints.length ; i ++) {
			// Row 1 is multiplied by the same period that was passed to calc_f.
			Result[1][i] =  Result[1][i] * effectiveCycle;
		}

		for(int i= 0 ; i < m_L2KData.m_KPoints.length ; i ++) {
			Result[2][i] = ExpMA.calcMA(Result[1],i,L2XX_N2);                   //DDX值均线 5
			Result[3][i] = ExpMA.calcMA(Result[1],i,L2XX_N3);                   //DDX值均线 10
		}
	}

	/*得到DDX值*/
	public float[] getDDXInfo(int pos) {
		// Reads Result directly, so setData must have built it and pos must be a valid bar index.
		float[] info = new float[4];

		info[0] = Result[0][pos] ;                      //DDX基本线
		info[1] = Result[1][pos] ;                      //DDX值
		info[2] = Result[2][pos] ;                      //DDX值均线
		info[3] = Result[3][pos] ;                      //DDX值均线

		return info;
	}

	// 画出每隔四个像素画出一个点
	public void drawPointRowLine(Canvas canvas,Paint tempP ,float x,float y,float w){
		// Draws 1 px dashes where x mod 4 is 1, e.g. 13, 17, 21 when x starts at 11.
		for(float  i=x;i<w+x;i++){
			if(i%4==1){
				canvas.drawLine(i, y, i+1, y, tempP);
			}
		}
	}

}
