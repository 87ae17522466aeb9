/*
 * Draws a level-2 order-flow panel under a K-line chart in one of three modes chosen by setData.
 * BBD mode shows each bar's net main bid minus ask amount as bars, with three rolling-sum curves.
 * Main and retail modes show net volume as a percent of floatshare, drawn as a cumulative line
 * with a stick per bar. setData pulls bar data from the KLine and fills lResult or fResult for
 * every bar; setPaintIndex then fixes the visible window and scans it for the vertical range.
 * paint draws labels into m_rectScales and the chart into m_rect from that range, so setPaintIndex
 * must run after new data and before paint.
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
public class L2BBD {
	// Periods 3, 5 and 10 are passed with row 0 to IndexExpMA.sum to fill lResult rows 1 to 3.
	private static final int L2BBD_N1 = 3 ;         // 默认均线周期1
	private static final int L2BBD_N2 = 5 ;         // 默认均线周期2
	private static final int L2BBD_N3 = 10 ;        // 默认均线周期3
	
	// Mode codes for setData. In calc, any value other than BBD_MAIN and BBD takes the retail
	// path, and in paint every value other than BBD takes the main/retail drawing path.
	public final int BBD_RETAIL = 0 ;               // 散户大单
	public final int BBD_MAIN = 1 ;                         // 主力大单
	public final int BBD = 2 ;                              // BBD
	private int iBBDType = BBD_MAIN ;       // 主力or散户

	private KLine m_KChart;                                 //K线控件

	// Indexed by bar, one column per m_KPoints entry. Row 0 is main bid amount minus main ask
	// amount; rows 1 to 3 are IndexExpMA.sum of row 0 over 3, 5 and 10 bars.
	private long[][] lResult;                                       // 大盘指数
	// Row 0 is each bar's net bid minus ask volume as a percent of floatshare, and row 1 is its
	// running total from bar 0. Both rows stay all zeros when floatshare is 0.
	private float[][] fResult;                                      // 主力散户指数
    private L2KLineOrder m_L2KData = null;
    
	// Range of the visible window in main/retail mode, covering both the cumulative line and the
	// stick tips; only getMaxMin sets it.
	private float fMax, fMin;                                       //主力散户大指数
	// Range over all four lResult rows in the visible window, widened to include 0.
	private long Max, Min;                                          //大盘指数

	DecimalFormat df = new DecimalFormat("0.00");

	Paint paint;


	private Rect m_rectScales = new Rect();                 // 刻度的矩形区域
	private Rect m_rect = new Rect();                               // 画线的矩形区域

	// -1 means not yet set; calc then puts the window on the last page, startPos = bar count −
	// nPageSize, e.g. 250 bars with a page of 60 gives 190.
	private int startPos = -1;                              // 屏幕上显示数据的起始索引
	// -1 until set; calc then uses nPageSize.
	private int m_length = -1;                              // 屏幕上显示的数据

	//---------------------------------------------------------------------------
	public L2BBD(KLine kchart) {
		m_KChart = kchart;                                      //K线容器
		paint = new Paint();
		paint.setTextSize(AppInfo.SIZE_SMALL);          //刻度字体
	}

	/* 屏幕平移时根据后台数据处理所得到的数据（不再实时计算）*/
	//---------------------------------------------------------------------------
	public void paint(Canvas canvas){
		// m_L2KData is only assigned in calc, so nothing is drawn before setData.
		if(m_KChart == null || m_L2KData == null)return;
		if(iBBDType == BBD) {
			DrawScalesOfVolume(canvas);             //画Y轴刻度及轴线
			DrawChart(canvas);                              //画大盘指数图形
		} else {
			DrawScalesOfMainAndRetail(canvas);
			DrawMainAndRetailChart(canvas);
		}
	}

	/* 屏幕控制数据的回调函数 */
	//---------------------------------------------------------------------------
	public void setPaintIndex(int startPos, int length) {
		// getMaxMin indexes every row from startPos to startPos + length − 1 directly, so startPos
		// + length must not exceed the bar count.
		this.startPos = startPos;                       // 本屏中数据起始
		this.m_length = length;                         // 数据长度
		getMaxMin();                                            // 得到本屏对应的高低点
	}

	/* =====根据本屏坐标初始化最大值与最小值===== */
	//---------------------------------------------------------------------------
	private void getMaxMin() {
		if(iBBDType == BBD) {                   //BBD
			if(lResult != null) {
				// Seeding from the first visible bar of row 0 keeps the scan correct for windows
				// that are all negative or all positive.
				Max = lResult[0][startPos];     //初始赋值
				Min = lResult[0][startPos];
				// Every row is scanned, so the bars and all three curves share one vertical scale.
				for(int i = 0; i < m_length ; i++) {
					for(int j = 0 ;j < lResult.length ;j ++) {
						if(Max < lResult[j][startPos + i]) {
							Max = lResult[j][startPos + i];
						}
						if(Min > lResult[j][startPos + i]) {
							Min = lResult[j][startPos + i];
						}
					}
				}
				// The range always holds 0, so the zero line and the bars stay inside the panel.
				Max = Math.max(Max, 0);
				Min = Math.min(Min, 0);
			}
		} else {        //主力 散户
			if(fResult != null) {
				// The green or red stick is drawn from the cumulative line value fResult[1] and
				// spans 2 * fResult[0]. Its tip is therefore fResult[1] + 2 * fResult[0], which the
				// range must hold along with the line value fResult[1] itself.
				fMax = fResult[0][startPos] * 2 + fResult[1][startPos];                 //此值为当前BBD+BBD
				fMin = fMax;
				for(int i = 0; i < m_length ; i++) {
					float tempF = fResult[0][startPos + i] * 2 + fResult[1][startPos + i];              //此值为当前BBD+BBD
					if(fMax < tempF) {
						fMax = tempF;
					}
					if(fMin > tempF) {
						fMin = tempF;
					}
					float lineF = fResult[1][startPos + i];
					if(fMax < lineF) {
						fMax = lineF;
					}
					if(fMin > lineF) {
						fMin = lineF;
					}
				}
			}
		}
	}

	/* =====画主力散户左边刻度值===== */
	//---------------------------------------------------------------------------
	@SuppressWarnings(value = { "unused", "unused" })
	private void DrawScalesOfMainAndRetail(Canvas canvas){
		// Labels are right-aligned on the scale rectangle's right edge. The maximum's baseline
		// sits one text height below top + 2, the midpoint is centred vertically, and the minimum
		// sits 2 px above the bottom.
		int y = m_rectScales.top + 2;

		paint.setAntiAlias(true);               // 设置抗锯齿
		paint.setTextAlign(Paint.Align.RIGHT);  // 对齐方式
		paint.setColor(0xff008bf8);     // 刻度字体的颜色

		String text = df.format(fMax);
		canvas.drawText(text, m_rectScales.right, y + paint.getTextSize(), paint);

		// Midpoint of the range, e.g. fMin −2 and fMax 6 give 2.00.
		text = df.format(fMin + (fMax - fMin)/2);
		canvas.drawText(text, m_rectScales.right, y + m_rectScales.height()/2 + paint.getTextSize()/2, paint);

		text = df.format(fMin);
		y = m_rectScales.bottom - 2;
		canvas.drawText(text, m_rectScales.right, y, paint);
	}

	/* =====画BBD左边刻度值===== */
	//---------------------------------------------------------------------------
	@SuppressWarnings(value = { "unused", "unused" })
	private void DrawScalesOfVolume(Canvas canvas){
		int y = m_rectScales.top + 2;

		paint.setAntiAlias(true);               // 设置抗锯齿
		paint.setTextAlign(Paint.Align.RIGHT);  // 对齐方式
		paint.setColor(0xff008bf8);     // 刻度字体的颜色

		// The midpoint below uses long division, so Max 7 and Min 0 label 3.
		String text = util.MathTools.longToString(Max);
		canvas.drawText(text, m_rectScales.right, y + paint.getTextSize(), paint);

		text = util.MathTools.longToString(Min + (Max - Min) / 2);
		canvas.drawText(text, m_rectScales.right, m_rectScales.height()/2 + y + paint.getTextSize()/2, paint);

		text =util.MathTools.longToString(Min);
		y = m_rectScales.bottom - 2;
		canvas.drawText(text, m_rectScales.right, y, paint);

	}

	/* =====画BBD柱线及均线===== */
	//---------------------------------------------------------------------------
	private void DrawChart(Canvas canvas){		
		// Each bar gets a slot ww = lw + 1 px wide, and w, half a slot, offsets the bar inside it.
		float lw = m_KChart.getLineWidth();                     //棍子宽度	
		float w = (1 + lw) / 2;                                         
		float ww = (1 + lw);                                            //宽 + 1

		float HH =  m_rect.height() - 2.0f;                             //去除最上与最下剩下高度
		float LEFT = (float) m_rect.left;                                       //矩形区的左边位置
		float TOP = (float) m_rect.top;

		/* 根据Max和Min计算出0点的高度 */
		float mm = Math.abs(Max) + Math.abs(Min);
		// getMaxMin keeps Min ≤ 0 ≤ Max, so mm equals Max − Min and mm − |Min| equals Max, the
		// zero level's distance below the top in data units. For example, Max 300 and Min −100
		// give mm 400 and pass 300.
		float h = (int)MathTools.getScalePos((mm - Math.abs(Min)),mm,HH);
		float y = TOP + h;                              //0点的Y坐标

		/* 画0轴水平线 */
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);                    //0轴水平线色

		// Dotted zero axis from one pixel inside the left edge to two inside the right; the last
		// argument is a width, not an end x.
		drawPointRowLine(canvas,   paint,LEFT+1.0f,y,
				(float)m_rect.right-2.0f-LEFT);

		if(lResult != null ) {
			// Pixels per data unit. A curve value v maps to TOP + (Max − v) * tempDouble, so Max
			// lands on TOP and Min on TOP + HH; with Max 300, Min −100 and HH 200, v = 0 maps to
			// TOP + 150.
			float tempDouble = HH/mm ;                    
			for(int i = 0; i < m_length ; i++) {

				//曲线
				try{
					// Each segment joins bar i − 1 to bar i, spanning x from LEFT + i*ww to one
					// slot further, so bar 0 starts no segment. A segment is skipped when the
					// earlier value is exactly 0.
					if(i != 0) {
						float x0 = LEFT + (float) i * ww;                       //LEFT + (float) i * ww
						float x1 = x0 + ww;
						if(lResult[1][startPos + i - 1] != 0){
							float y0 = TOP + (Max - lResult[1][startPos + i - 1]) * tempDouble;
							float y1 = TOP + (Max - lResult[1][startPos + i]) * tempDouble;

							paint.setColor(Color.WHITE);                            //白色
							canvas.drawLine(x0, y0, x1, y1, paint);                 //N1周期和
						}
						if(lResult[2][startPos + i - 1] != 0){
							float y0 = TOP + (Max - lResult[2][startPos + i - 1]) * tempDouble;
							float y1 = TOP + (Max - lResult[2][startPos + i]) * tempDouble;

							paint.setColor(Color.YELLOW);                   //黄色
							canvas.drawLine(x0, y0, x1, y1, paint);                 //N2周期和
						}
						if(lResult[3][startPos + i - 1] != 0){
							float y0 = TOP + (Max - lResult[3][startPos + i - 1]) * tempDouble;
							float y1 = TOP + (Max - lResult[3][startPos + i]) * tempDouble;

							paint.setColor(Color.GREEN);                    //绿色
							canvas.drawLine(x0, y0, x1, y1, paint);                 //N3周期和
						}
					}

					//柱
					float x0 = (float) i * ww + LEFT + w - 1.0f;
					// Bars grow from the zero line y: positive values go up in red, while zero and
					// negative values go down in green.
					h = lResult[0][startPos + i];

					paint.setStyle(Paint.Style.FILL);
					if(h > 0) {
						// Adding |Min| turns the value into its height above Min, so mm − h equals
						// Max − value, the tip's distance below the top; e.g. value 100 with Max
						// 300 and Min −100 passes 200.
						h += Math.abs(Min);
						h = TOP + (int)MathTools.getScalePos( mm - h ,mm ,HH);
						paint.setColor(Color.RED);                     //红色光柱

						// A bar whose tip lands exactly on the zero line is stretched to 2 px so
						// it stays visible.
						if((y - h) == 0) h = y - 2;             //最小光柱为1点
						canvas.drawRect(x0, h, x0 + lw, y + 1 , paint);
					} else {
						// |Min| − |value| is the tip's height above Min, so mm − h is Max +
						// |value|. A value of 0 lands on the zero line and is drawn as a 2 px
						// green stub by the next check.
						h = Math.abs(Min) - Math.abs(h);
						h = TOP + (int) MathTools.getScalePos(mm - h, mm, HH);

						paint.setColor(Color.GREEN);                            //绿色光柱
						if((y - h) == 0) h = y + 2;                     //最小光柱为1点
						canvas.drawRect(x0, y, x0 + lw, h, paint);
					}

					paint.setStyle(Paint.Style.STROKE);
				} catch(Exception e){
					System.out.println("BBD Exception i is:[" + i + "]" +
							"startPos is:[" + startPos + "]" +
							" arCurves length is:[" + lResult[0].length + "]");
				}
			}
		}
	}

	/* =====画主力散户成交额曲线===== */
	//---------------------------------------------------------------------------
	private void DrawMainAndRetailChart(Canvas canvas) {
		float lw = m_KChart.getLineWidth();                     //棍子宽度	
		float w = (1 + lw) / 2;
		float ww = (1 + lw);                                            //宽 + 1

		// This leaves a 3 px margin at the top and 1 px at the bottom, since TOP + HH is bottom −
		// 1.
		float HH =  m_rect.height() - 4.0f;                             //去除最上与最下剩下高度
		float LEFT = (float) m_rect.left;                                       //矩形区的左边位置
		float TOP = (float) m_rect.top + 3.0f;

		/* 根据Max和Min计算出0点的高度 */
		float mm = Math.abs(fMax - fMin);

		float h = (int)MathTools.getScalePos((mm - Math.abs(fMin)),mm,HH);

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);

		if(fResult != null) {
			// Pixels per unit: a value v maps to TOP + (fMax − v) * tempDouble.
			float tempDouble = HH/mm ;                    

			// The stroke width is saved so it can be restored after each bar, including when the
			// bar throws.
			float tempWid = paint.getStrokeWidth();
			// Starts at 1 because each step draws the line from bar i − 1 to bar i, so bar 0 gets
			// no stick.
			for(int i = 1; i < m_length ; i++) {
				try{

					float x0 = LEFT + (float) i * ww;                       //LEFT + (float) i * ww
					float y0 = TOP + (fMax - fResult[1][startPos + i - 1]) * tempDouble;
					float x1 = x0 + ww;
					float y1 = TOP + (fMax - fResult[1][startPos + i]) * tempDouble;

					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(3);
					canvas.drawLine(x0, y0, x1, y1, paint);                         //累计线	

					//柱
					h = fResult[0][startPos + i] * 2;
					paint.setStrokeWidth(2);
					if(h > 0) {
						// Positive sticks go up in red from 3 px below the line, clipped at 2 px
						// above TOP.
						y0 = y1 - (tempDouble * h);

						paint.setColor(Color.RED);
						if((y1 - y0) == 0) y0 = y1 - 2;                 //最小光柱为1点
						if(y0 < TOP - 2) y0 = TOP - 2;
						canvas.drawLine(x0 + w,y1 + 3, x0 + w, y0, paint);
					} else {

						// Zero and negative sticks go down in green from 3 px above the line. For
						// 0, y0 equals y1 and is pushed 2 px down; tips are clipped 2 px past the
						// bottom.
						y0 = y1 - (tempDouble * h);
						if((y1 - y0) == 0) y0 = y1 + 2;                 //最小光柱为1点
						if(y0 > m_rect.bottom + 2) y0 = m_rect.bottom + 2;
						paint.setColor(Color.GREEN);                    //绿色光柱
						canvas.drawLine(x0 + w, y1 - 3, x0 + w, y0, paint);


					}
					paint.setStrokeWidth(tempWid);                  //恢复原值
				} catch(Exception e){
					System.out.println("L2BBD Exception i is:[" + i + "]" +
							"startPos is:[" + startPos + "]" +
							" m_length is:[" + m_length + "]");
					paint.setStrokeWidth(tempWid);
				}
			}
		}
	}

	/* 得到数据 */
	//---------------------------------------------------------------------------
	public void setData(int BBDType){
		// Clearing fResult means calc's reuse check, which needs both arrays, cannot skip the
		// recompute after a mode change.
		iBBDType = BBDType;
		fResult = null;
		this.calc();
	}

	/* 设置矩形区域 */
	//---------------------------------------------------------------------------
	public void setRect(Rect r, Rect scalesR) {
		// Only the references are stored, so later changes the caller makes to these rectangles
		// move the drawing.
		m_rect = r;
		m_rectScales = scalesR;  
	}

	/* 根据K线数据计算（全部数据）BDD大盘指数 */
	//---------------------------------------------------------------------------
	private void calc() {
        // The data object is fetched from the chart on every call; if it is null, paint leaves the
        // panel blank.
        m_L2KData = m_KChart.getL2KLineOrder();
        if(m_L2KData == null) return;

        IndexExpMA ExpMA = new IndexExpMA();

		int nCount = m_L2KData.nPageSize;
		if(nCount <= 0) return;
		// Reuses the arrays when both exist and appendLength is not positive; otherwise every bar
		// is recomputed.
		if(lResult != null && fResult != null && m_L2KData.appendLength <= 0) return;

		
		if(m_length < 0) m_length = m_L2KData.nPageSize;
		// On first load, or when appendLength is positive, the window jumps to the last page.
		if(startPos < 0 || m_L2KData.appendLength > 0) {
			startPos = m_L2KData.m_KPoints.length - m_L2KData.nPageSize;
		}
		
		int tempLen = m_L2KData.m_KPoints.length;
		if(iBBDType == BBD) {                                                   //计算大盘指数BBD
			lResult = new long[4][tempLen];                         
			for(int i= 0 ; i < tempLen ; i ++) {
				lResult[0][i] = m_L2KData.m_KPoints[i].m_lMainBidAmount - m_L2KData.m_KPoints[i].m_lMainAskAmount;
				// sum is called once row 0 is filled up to index i.
				lResult[1][i] = ExpMA.sum(lResult[0],i,L2BBD_N1);               //求指数后序和
				lResult[2][i] = ExpMA.sum(lResult[0],i,L2BBD_N2);
				lResult[3][i] = ExpMA.sum(lResult[0],i,L2BBD_N3);               
			}

		} else {
			fResult = new float[2][tempLen];
			// 由于设计到除法，为避免除0错误，做个判断
			if(m_L2KData.floatshare == 0) return;
			if(iBBDType == BBD_MAIN) {                                              //根据主力散户标识建立返回数组
				for(int i = 0 ; i < tempLen ; i++) {
					// Casting the long difference to float makes this float division; e.g. a net
					// 1,000 with floatshare 100,000 gives 1.0.
					fResult[0][i] = (float)(m_L2KData.m_KPoints[i].m_lMainBidVolume - m_L2KData.m_KPoints[i].m_lMainAskVolume) / m_L2KData.floatshare * 100;
					if(i != 0) {
						// Running total, with bar 0 starting it at its own value.
						fResult[1][i] = fResult[1][i - 1] + fResult[0][i];                      //求主力散户指数后序和
					} else {
						fResult[1][i] = fResult[0][0];
					}
				}
			} else {
				for(int i = 0 ; i < tempLen ; i++) {
					fResult[0][i] = (float)(m_L2KData.m_KPoints[i].m_lRetailBidVolume - m_L2KData.m_KPoints[i].m_lRetailAskVolume) / m_L2KData.floatshare * 100;
					if(i != 0) {
						fResult[1][i] = fResult[1][i - 1] + fResult[0][i];                      //求主力散户指数后序和
					} else {
						fResult[1][i] = fResult[0][0];
					}
				}
			}
		}
	}

	/*得到L2BBD均线值*/
	public float[] getBBDLineInfo(int pos) {
		// Returns zeros when fResult is null; pos is used directly, so it must be a valid bar
		// index.
		float[] info = new float[2];
		if(fResult != null) {
			info[0] = fResult[0][pos] ;                                     //L2BBD均线
			info[1] = fResult[1][pos] ;
		}

		return info;
	}

	/*得到L2BBD值*/
	public long[] getBBDInfo(int pos) {
		// Returns only row 0, the raw net amount, or 0 when lResult is null.
		long[] info = new long[1];
		if(lResult != null) {
			info[0] = lResult[0][pos] ;                                     //L2BBD基本线
		}

		return info;
	}

	// 画出每隔四个像素画出一个点
	public void drawPointRowLine(Canvas canvas,Paint tempP ,float x,float y,float w){
		// Draws 1 px dashes where x mod 4 is 1; starting at x = 11 they fall at 13, 17, 21 and so
		// on, up to x + w.
		for(float   i=x;i<w+x;i++){
			if(i%4==1){
				canvas.drawLine(i, y, i+1, y, tempP);
			}
		}
	}

}
