/*
 * Draws a candlestick chart view with a price pane, a lower pane for volume or a selected index, a
 * strip of index buttons between them, and a row for the first and last dates. setData stores the
 * bars, builds the number format from the code's decimal count and calls setIndexData, which
 * creates the helper for the current index (zIndex) on first use and gives it the visible window.
 * paint lays out the rectangles during its first few calls, computes the price scales, then draws
 * bars, moving averages, scales, the index and the info panel for a touched bar. The window start
 * m_nPosStart, the bar width and the selected bar m_nPosPlumb are shared by drawing, touch
 * handling and a thread started on long press that scrolls the window. Index choices that need L2
 * data ask the host through appOper.OnAction and are built later, when the data arrives.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.KData;
import dataStructure.L2KLineOrder;
import dataStructure.L2KLineTranc;
import dataStructure.PanelExData;

import meldalix.control.KLineIndex.BIAS;
import meldalix.control.KLineIndex.BOLL;
import meldalix.control.KLineIndex.BRAR;
import meldalix.control.KLineIndex.CCI;
import meldalix.control.KLineIndex.DMA;
import meldalix.control.KLineIndex.KDJ;
import meldalix.control.KLineIndex.L2BBD;
import meldalix.control.KLineIndex.L2DDX;
import meldalix.control.KLineIndex.L2DDY;
import meldalix.control.KLineIndex.L2DDZ;
import meldalix.control.KLineIndex.L2TRANC;
import meldalix.control.KLineIndex.MACD;
import meldalix.control.KLineIndex.PSY;
import meldalix.control.KLineIndex.RSI;
import meldalix.control.KLineIndex.VOLUME;
import meldalix.control.KLineIndex.WR;

import solnevio.viewActivity.R;

import java.text.DecimalFormat;

import util.ColorTools;
import util.MathTools;

/**
 * Implements the gesture listener only so that a long press can start scrolling; the other
 * callbacks return false or do nothing.
 */
public class KLine extends BaseControl implements GestureDetector.OnGestureListener{

	/**
	 * True while a bar is selected by touch; paint then draws the info panel and the vertical
	 * cross line for m_nPosPlumb.
	 */
	boolean isShowPlumb;
	
	private boolean btnadd_pressed;
	private KData m_KData;
	/**
	 * Index of the first bar drawn; CalcScales moves it to the last page when it is 0 or when bars
	 * were appended.
	 */
	private int m_nPosStart;
	/**
	 * High and low of the selected bar, written as a side effect of setPriceData.
	 */
	public int m_nHigh,m_nLow;
	/**
	 * Top of the price area, set in each layout pass.
	 */
	public int offsetY;


	private KDJ m_KDJ;
	private MACD m_MACD;
	private RSI m_RSI;
	private BOLL m_BOLL;
	private WR m_WR;
	private BIAS m_BIAS;
	private CCI m_CCI;
	private DMA m_DMA;
	private BRAR m_BRAR;
	private PSY m_PSY;
	private L2DDX m_L2DDX;
	private L2DDY m_L2DDY;
	private L2DDZ m_L2DDZ;
	private L2BBD m_L2BBD;
	
	/**
	 * L2 data held only so that index helpers can read it through the getters below.
	 */
	private L2KLineOrder m_L2KlineOrderData;
	private L2KLineTranc m_L2KlineTrancData;
	

	private L2TRANC m_L2TRANC;
	
	private VOLUME volume;

	private boolean smallLandFlag = false;
	/**
	 * Height of each title row and of the date row.
	 */
	private int textHei = AppInfo.SIZE_MEDIUM + 4;
	/**
	 * Taken from the button bitmaps in the constructor; they stay 0 if decoding throws first.
	 */
	private int ImageBtnHei = 0, CycleBtnWid = 0;
	private int gapTextY = 2;

	Paint smallPaint = new Paint();
	/**
	 * While false, paint reruns initAreaRect; it becomes true after the fourth layout pass and
	 * clearKlineData sets it false again.
	 */
	public boolean initFlag = false;
	/**
	 * Width of the left scale column, measured from sample text; resetScalesWid widens it for
	 * landscape.
	 */
	int scalesWid = 0;
	/**
	 * df is replaced in setData to match the code's decimal count and is used for prices, scales
	 * and index values; df2Len stays at two decimals for turnover.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	DecimalFormat df2Len = new DecimalFormat("0.00");
	private Bitmap buttonIndex = null;
	private Bitmap buttonCycle = null;


	/**
	 * Index ids. They are also positions in m_help_Strs, and range checks depend on their order:
	 * L2DDX through L2BBD need order data, L2TRANC needs transaction data, and every id from L2DDX
	 * upward shows the help icon.
	 */
	private final int VOLUME = 0;
	private final int MACD = 1;
	private final int KDJ = 2;
	private final int RSI = 3;
	private final int WR = 4;
	private final int BOLL = 5;
	private final int BIAS = 6;
	private final int CCI = 7;
	private final int DMA = 8;
	private final int BRAR = 9;
	private final int PSY = 10;
	private final int L2DDX = 11;
	private final int L2DDY = 12;
	private final int L2DDZ = 13;
	private final int L2BBD_RETAIL = 14;
	private final int L2BBD_MAIN = 15;
	private final int L2BBD = 16;
	private final int L2TRANC = 17;
	/**
	 * Size of m_help_Strs, one slot per id above.
	 */
	private final int INDEX_COUNT = 18;

	/**
	 * The three price rectangles are the title row, the left scale column and the chart area; all
	 * are set in initAreaRect.
	 */
	private Rect m_rectPriceTitle = new Rect();
	private Rect m_rectPriceScales = new Rect();
	private Rect m_rectPrice = new Rect();

	private Rect m_rectVolumeTitle = new Rect();
	private Rect m_rectVolumeScales = new Rect();
	private Rect m_rectVolume = new Rect();

	private Rect m_rectTime = new Rect();

	/**
	 * The index pane is given the same rectangles as the volume pane, so any index draws in the
	 * place volume takes.
	 */
	private Rect m_rectMacdScales = new Rect();
	private Rect m_rectMacd = new Rect();
	/**
	 * Touch target of the button in the info panel; it is emptied when that button is not shown,
	 * so no touch falls inside it.
	 */
	private Rect m_rectHisMin = new Rect();	//历史分时框
	/**
	 * Strip of index buttons plus the cycle button, between the price and lower panes.
	 */
	private Rect m_rectPeroid = new Rect();
	private int m_nPriceLineNum = 5;
	/**
	 * Sized once from m_nPriceLineNum; CalcScales fills it from the highest value at [0] to the
	 * lowest at [m_nPriceLineNum - 1].
	 */
	private long[] ScalesOfPrice = new long[m_nPriceLineNum];
	/**
	 * When true, the info panel leaves out its last row, the turnover.
	 */
	public boolean isIForFuture = false;

	private Bitmap l2_helpImage;
	
	/**
	 * One entry per pTitle label, filled by setPriceData in the same order; entries are null until
	 * it first runs.
	 */
	PanelExData[] peData = null;
	private final String[] pTitle = { "时:", "开:", "高:", "低:", "收:", "幅:","换:" };
	/**
	 * Parallel arrays: a position picked in the dialog list maps to an index id through
	 * indexValues in setZIndex.
	 */
	private String[] dialogStrs = null;
	private int[] indexValues = null;
	/**
	 * Five labels; the first four map to ids through btnIndexValue, while the fifth and the cycle
	 * button to its right send host actions instead.
	 */
	private String[] btnStrs = {"VOL","MACD","DDX","BBD",">>"};
	private int[] btnIndexValue = {0,1,L2DDX,L2BBD};

	/**
	 * Selected bar index; when nothing is selected drawAvgPriceValue points it at the last bar, so
	 * title values show the latest bar.
	 */
	private int m_nPosPlumb;
	/**
	 * m_nKLineWidth is tempKLineWidth times the zoom factor curTime; each bar takes that width
	 * plus one pixel of gap.
	 */
	private int m_nKLineWidth = 5, tempKLineWidth = 5;

	private final int sfTimes = 3;// 针对向上划动进行k线数扩大或缩小
	/**
	 * Current zoom factor, kept between 1 and sfTimes.
	 */
	private int curTime = 1;
	/**
	 * The constructor resets this to VOLUME, so the initial value here does not take effect.
	 */
	private int zIndex = MACD;

	/**
	 * Touch area of the help icon at the top right of the lower pane.
	 */
	private Rect m_rectL2Help = new Rect();
	/**
	 * Text drawn at the right end of the price title row.
	 */
	private String m_CycleStr = "";

	/**
	 * While false, the add icon is drawn and can be tapped; a tap sets it true and sends host
	 * action 4.
	 */
	private boolean added = true;
	/**
	 * Static so that the icon is decoded once and shared by every instance.
	 */
	private static Bitmap add_icon;
	private Rect m_rectAddImage = new Rect();

	/**
	 * Recorded on each paint; the swipe threshold and the scrolling thread's edge zones use them,
	 * and the swipe check needs height above 0, so no zoom happens before the first paint.
	 */
	int width = -1;
	int height = -1;
	//前几次绘制时重新计算各区域
	private int initAreaRectCount = 0;
	/**
	 * Set in setData; controls whether the info panel shows its button and hit area.
	 */
	private boolean haveHistoryMin = false;
	/**
	 * Text size and anti-aliasing must be set before scalesWid is measured, since the measurement
	 * depends on them.
	 */
	public KLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		smallPaint.setTextSize(AppInfo.SIZE_MEDIUM);
		smallPaint.setAntiAlias(true);

		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		initFlag = false;
		scalesWid = (int) smallPaint.measureText("10000.000");

		// Starts on the volume index; the button and dialog tables below are built before any
		// index change can happen.
		zIndex = 0;
		// The detector gets every touch from onTouchEvent and calls onLongPress back on this view.
		gestureListener = new GestureDetector(this);
		// If any decode throws, the remaining statements in this block are skipped and the fields
		// they set keep their defaults.
		try {
			buttonIndex = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_kline_index);
			buttonCycle = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_kline_cycle);
			// Button height includes gapTextY above and below the bitmap.
			ImageBtnHei = buttonIndex.getHeight() + gapTextY * 2;
			CycleBtnWid = buttonCycle.getWidth() + gapTextY;

			l2_helpImage = BitmapFactory.decodeResource(getResources(), R.drawable.l2_help);
			// The shared icon is decoded only by the first instance.
			if(add_icon == null)
			{
				add_icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.min_add_icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fourteen dialog entries; each name is paired with the id at the same position in
		// indexValues.
		dialogStrs = new String[14];
		indexValues = new int[14];
		dialogStrs[0] = "KDJ";
		indexValues[0] = KDJ;
		dialogStrs[1] = "BOLL";
		indexValues[1] = BOLL;
		dialogStrs[2] = "DDY";
		indexValues[2] = L2DDY;
		dialogStrs[3] = "DDZ";
		indexValues[3] = L2DDZ;
		dialogStrs[4] = "主力持仓";
		indexValues[4] = L2BBD_MAIN;
		dialogStrs[5] = "散户持仓";
		indexValues[5] = L2BBD_RETAIL;
		dialogStrs[6] = "均量均额";
		indexValues[6] = L2TRANC;
		dialogStrs[7] = "RSI";
		indexValues[7] = RSI;
		dialogStrs[8] = "WR";
		indexValues[8] = WR;
		dialogStrs[9] = "BIAS";
		indexValues[9] = BIAS;
		dialogStrs[10] = "CCI";
		indexValues[10] = CCI;
		dialogStrs[11] = "DMA";
		indexValues[11] = DMA;
		dialogStrs[12] = "BRAR";
		indexValues[12] = BRAR;
		dialogStrs[13] = "PSY";
		indexValues[13] = PSY;

		// Seven slots, one per label; setPriceData fills them before drawPanelExData reads them.
		peData = new PanelExData[pTitle.length ];

		// Help keys are set only for the L2 ids; haveHelpInfo limits help requests to those ids,
		// so the null slots are not sent.
		m_help_Strs = new String[INDEX_COUNT];
		m_help_Strs[L2DDX] = "ddx";
		m_help_Strs[L2DDY] = "ddy";
		m_help_Strs[L2DDZ] = "ddz";
		m_help_Strs[L2BBD_RETAIL] = "sanhucc";
		m_help_Strs[L2BBD_MAIN] = "zhulicc";
		m_help_Strs[L2BBD] = "bbdzijinjz";
		m_help_Strs[L2TRANC] = "junliangje";
	}

	/**
	 * Lays out all rectangles from the current view size. The price pane gets two thirds of the
	 * height left after three text rows and the button strip, and the lower pane gets half of the
	 * price pane's height.
	 */
	private void initAreaRect()
	{
		int curHei = this.getHeight();
		m_rectPriceTitle.set(scalesWid + 1, 0, getRight(), textHei);

		// Worked example: height 600, textHei 20, ImageBtnHei 40 gives (600 - 60 - 40) / 3 * 2 =
		// 332. The price pane is then 20..352, the strip 354..392, the volume title 392..412, the
		// lower pane 412..578 and the date row 580..598.
		m_rectPriceScales.set(0, m_rectPriceTitle.bottom, scalesWid,
				m_rectPriceTitle.bottom
				+ (curHei - textHei * 3 - ImageBtnHei) / 3 * 2);
		// Chart area starts one pixel right of the scale column and shares its top and height.
		m_rectPrice.set(scalesWid + 1, m_rectPriceTitle.bottom, getRight() - 1,
				m_rectPriceTitle.bottom + m_rectPriceScales.height());
		// Button strip starts gapTextY below the price pane and ends ImageBtnHei below it.
		m_rectPeroid.set(scalesWid, m_rectPrice.bottom + gapTextY,
				m_rectPrice.right, m_rectPrice.bottom + ImageBtnHei);

		m_rectVolumeTitle.set(scalesWid + 1, m_rectPrice.bottom + ImageBtnHei,
				getRight(), m_rectPrice.bottom + textHei + ImageBtnHei);

		m_rectVolumeScales.set(0, m_rectVolumeTitle.bottom, scalesWid,
				m_rectVolumeTitle.bottom + m_rectPriceScales.height() / 2);

		m_rectVolume.set(m_rectPrice.left, m_rectVolumeScales.top, getRight() - 1,
				m_rectVolumeScales.top + m_rectVolumeScales.height());

		// The index rectangles are copied from the volume ones, so the lower pane has one place
		// whichever index is selected.
		m_rectMacdScales.set(m_rectVolumeScales);
		m_rectMacd.set(m_rectVolume);

		m_rectTime.set(m_rectVolumeTitle.left, m_rectMacd.bottom + 2, getRight(),
				m_rectMacd.bottom + textHei);

		// Exposes the price area top to other code through the public field.
		offsetY = m_rectPrice.top;

		// Volume helper is created here so that it gets fresh rectangles on each layout pass.
		if (volume == null) {
			volume = new VOLUME(this);
		}
		volume.setRect(m_rectVolume, m_rectVolumeScales);

		// Help icon sits in the top right corner of the lower pane, sized to its bitmap.
		m_rectL2Help.set(m_rectVolume.right - l2_helpImage.getWidth(), m_rectVolume.top,
				m_rectVolume.right, m_rectVolume.top + l2_helpImage.getHeight());
		
		// Add icon is placed 2 px right of the price area's horizontal center and 2 px below its
		// top; when it is not needed the rect is empty, so contains() fails for every touch.
		if(!added)
		{
			m_rectAddImage.set(m_rectPrice.left + m_rectPrice.width()/2 + 2, m_rectPrice.top + 2,
					m_rectPrice.left + m_rectPrice.width()/2 + add_icon.getWidth() + 2, m_rectPrice.top + add_icon.getHeight() + 2);
		}
		else
		{
			m_rectAddImage.set(0, 0,
					0, 0);
		}
	}

	/**
	 * Draws one frame: layout (first few calls only), background, frame and buttons, then the date
	 * row, bars, scales, average values and index, then the info panel and cross line, and the add
	 * icon last, on top.
	 */
	@Override
	public void paint(Canvas canvas) {
		// Holds the same lock as setIndexData, CalcScales and getDataCount, so an index rebuild
		// does not run in the middle of a frame.
		synchronized (this) {
			// Layout runs on the first four paints, after which initFlag is set and the counter
			// restarts at 0 for the next reset.
			if(!initFlag)
			{
				initAreaRect();
				initAreaRectCount++;
				if(initAreaRectCount > 3)
				{
					initAreaRectCount = 0;
					initFlag = true;
				}
			}
			try {
				g.setColor(0xff000000);
				g.setStyle(Style.FILL);
				width = this.getWidth();
				height = this.getHeight();
				canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), g);

				drawFrame(canvas);

				smallPaint.setColor(0xffffffff);
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setStyle(Style.FILL);
				String fromDate = "";
				String toDate = "";
				if (m_KData != null) {
					// Must run before drawing, since it can move m_nPosStart and it fills
					// ScalesOfPrice, which drawKChart and drawScalesOfPrice read.
					CalcScales();
					// Example: start 100 with 60 visible lines gives end 159; with only 150 bars
					// it becomes 149.
					int end = m_nPosStart + getLineNum() - 1;
					// end is clamped to the index of the last bar.
					if (end > getDataCount() - 1) {
						end = getDataCount() - 1;
					}
					if(m_KData.m_KPoints.length > 0)
					{
						// Kline types 33, 39 and 40 label the range with year-month-day; all other
						// types use hour-minute-second.
						if(m_KData.m_KPoints[m_nPosStart].getKlineType() == 33 
								|| m_KData.m_KPoints[m_nPosStart].getKlineType() == 40
								|| m_KData.m_KPoints[m_nPosStart].getKlineType() == 39)
						{
							fromDate = MathTools.getYMD(MathTools
									.dateTimeCodeS2C(m_KData.m_KPoints[m_nPosStart].m_nDate));
							toDate = MathTools.getYMD(MathTools
									.dateTimeCodeS2C(m_KData.m_KPoints[end].m_nDate));
						}else
						{
							fromDate = MathTools.getHMS(MathTools
									.dateTimeCodeS2C(m_KData.m_KPoints[m_nPosStart].m_nDate));
							toDate = MathTools.getHMS(MathTools
									.dateTimeCodeS2C(m_KData.m_KPoints[end].m_nDate));
						}
					}
					
					// The baseline is the row top minus the font ascent, which is negative, plus
					// 1, so the text hangs just under the row's top edge.
					canvas.drawText(fromDate + "", m_rectTime.left + 1,
							m_rectTime.top - smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
					smallPaint.setTextAlign(Align.RIGHT);
					canvas.drawText(toDate + "", m_rectTime.right - 1,
							m_rectTime.top - smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
					
					// The four drawing steps share one try, so an exception in one skips the rest
					// of the group but not the panel or the add icon.
					if(m_KData.m_KPoints.length > 0)
					{
						try {
							drawKChart(canvas);
							drawScalesOfPrice(canvas);
							// Must come before drawIndex: it sets m_nPosPlumb to the last bar when
							// nothing is selected and clamps it to the data, and the index texts
							// read that position.
							drawAvgPriceValue(canvas);
							drawIndex(canvas);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The panel is drawn after the scales so that it covers them; setPriceData
					// must run first because drawPanelExData reads peData.
					if (isShowPlumb) {
						setPriceData();
						drawPanelExData(canvas);
						// tempX was just computed in drawPanelExData; this extends the cross line
						// through the index pane.
						if (tempX > m_rectPrice.left) {
							smallPaint.setColor(0xFFFFFFFF);
							smallPaint.setAntiAlias(false);
							canvas.drawLine(tempX, m_rectMacd.top, tempX,
									m_rectMacd.bottom, smallPaint);

							smallPaint.setAntiAlias(true);
						}
					}
				}
				// Drawn last so that the add icon stays on top of the chart.
				if(!added)
				{
					canvas.drawBitmap(add_icon, null, m_rectAddImage, g);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * X of the cross line for the selected bar, written by drawPanelExData and read back in paint.
	 */
	int tempX;
	/**
	 * Draws red borders around the price and volume panes, solid lines at one quarter and three
	 * quarters of the price height, a line through the middle of the volume pane, and the button
	 * strip.
	 */
	private void drawFrame(Canvas canvas) {
		g.setAntiAlias(false);
		g.setStyle(Style.STROKE);
		g.setColor(0xffff0000);
		canvas.drawRect(m_rectPrice, g);
		canvas.drawRect(m_rectVolume, g);

		canvas.drawLine(m_rectPrice.left, m_rectPriceTitle.bottom
				+ m_rectPrice.height() / 4, m_rectPrice.right,
				m_rectPriceTitle.bottom + m_rectPrice.height() / 4, g);

		// The middle price line is drawn by the inherited drawPointRowLine instead of a solid
		// line.
		drawPointRowLine(canvas, g, m_rectPrice.left, m_rectPriceTitle.bottom
				+ m_rectPrice.height() / 2, m_rectPrice.right);

		canvas.drawLine(m_rectPrice.left, m_rectPriceTitle.bottom
				+ m_rectPrice.height() / 4 * 3, m_rectPrice.right,
				m_rectPriceTitle.bottom + m_rectPrice.height() / 4 * 3, g);

		canvas.drawLine(m_rectVolume.left, m_rectVolume.top
				+ m_rectVolume.height() / 2,
				m_rectVolume.right, m_rectVolume.top + m_rectVolume.height()
				/ 2, g);

		g.setAntiAlias(true);
		smallPaint.setTextAlign(Align.LEFT);
		smallPaint.setColor(0xfffffffe);

		drawButton(canvas);
	}

	/**
	 * Draws the selected bar's values over the scale column as a dark box with a yellow border,
	 * the optional button inside it, and the vertical cross line in the price and volume panes.
	 */
	private void drawPanelExData(Canvas canvas) {
		//历史分时 的高度
		int his_min_btn = 5;
		// Extra vertical offset added to each text baseline.
		int gapY = 1;
		if(m_KData != null)
		{
			// Only kline type 33 reserves 40 px below the rows for the button; other types add 5
			// px.
			if(m_KData.klineType == 33)
			{
				his_min_btn = 40;
			}
			int countT = pTitle.length;
			// With isIForFuture the last row, turnover, is neither counted nor drawn.
			if (isIForFuture) {
				countT--;
			}
			// Row pitch: text size plus 2 px.
			int pw = (int) smallPaint.getTextSize() + 2;
			// In landscape, label and value share one row; otherwise the value goes on the row
			// below its label. Example: text size 16 gives pw 18, so 7 items in portrait take 14
			// rows = 252 px plus his_min_btn.
			int totalHei = (smallLandFlag? 1:2) * countT;
			smallPaint.setStyle(Style.FILL);
			smallPaint.setColor(0xdd000000);
			canvas.drawRect(0, 0, scalesWid, (pw * totalHei + his_min_btn), smallPaint);
			
			// When the button is shown, m_rectHisMin becomes its touch area, reaching 10 px above
			// and 20 px below the light box drawn for it; otherwise it is emptied so touches there
			// select bars as usual.
			if(haveHistoryMin)
			{
				//绘制历史分时框
				m_rectHisMin.set(0, (smallLandFlag? 1:2) * pw * pTitle.length - 10 , scalesWid,
							pw * totalHei + his_min_btn + 20);
					
				smallPaint.setColor(0xfff2f2f2);
				canvas.drawRect(1, (smallLandFlag? 1:2) * pw * pTitle.length + 2, scalesWid-2,
						pw * totalHei + his_min_btn - 4, smallPaint);
			}else
			{
				m_rectHisMin.set(0, 0,	0,0);
			}
			smallPaint.setStyle(Style.STROKE);
			smallPaint.setColor(0xffffff00);
			smallPaint.setAntiAlias(false);
			canvas.drawRect(0, 0, scalesWid - 1, (pw * totalHei + his_min_btn -2), smallPaint);

			smallPaint.setAntiAlias(true);
			
			// The button caption uses its own Paint so that the centered alignment and brown color
			// do not change smallPaint.
			if(haveHistoryMin)
			{
				//绘制历史分时
				Paint tempP = new Paint();
				tempP.setAntiAlias(true);
				tempP.setTextSize(AppInfo.SIZE_MEDIUM);
				tempP.setTextAlign(Align.CENTER);
				tempP.setColor(0xff783800);
				canvas.drawText("历史分时", scalesWid / 2,
						(pw * totalHei + (his_min_btn - tempP.getTextSize()) / 2) + tempP.getTextSize() - 5, tempP);
			}
			
			smallPaint.setStyle(Style.FILL);
			// Row i: the label is left-aligned at x 1 and the value right-aligned at scalesWid -
			// 1; the value is colored by the color stored with it.
			for (int i = 0; i < countT; i++) {
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xffffffff);
				canvas.drawText(pTitle[i], 1, (smallLandFlag ? 1 : 2) * (i * pw) + gapY
						+ smallPaint.getTextSize(), smallPaint);
				smallPaint.setTextAlign(Align.RIGHT);
				smallPaint.setColor(peData[i].m_nColor);
				canvas.drawText(peData[i].m_sContents, scalesWid - 1, ((i * (smallLandFlag ? 1 : 2))
						+ (smallLandFlag ? 0 : 1)) * pw + smallPaint.getTextSize() + gapY,
						smallPaint);
			}
						
			//竖线
			tempX = m_rectPrice.left + 1 + (m_nPosPlumb - m_nPosStart)
					* (m_nKLineWidth + 1) + (m_nKLineWidth + 1) / 2;
			// tempX is the center of the selected bar's slot: left + 1 + (plumb - start) * (width
			// + 1) + (width + 1) / 2. Example: left 60, width 5, offset 10 gives 61 + 60 + 3 =
			// 124. A selection before the window puts it at or left of the pane edge, and then no
			// line is drawn.
			if (tempX > m_rectPrice.left) {
				smallPaint.setColor(0xFFFFFFFF);
				smallPaint.setAntiAlias(false);
				canvas.drawLine(tempX, m_rectPrice.top, tempX, m_rectPrice.bottom,
						smallPaint);
				canvas.drawLine(tempX, m_rectVolume.top, tempX, m_rectVolume.bottom,
						smallPaint);
				smallPaint.setAntiAlias(true);
			}
		}
	}

	/**
	 * Fills peData for the selected bar: date or time, open, high, low and close colored against
	 * the previous close, change percent, and turnover. Exceptions are printed and leave the
	 * previous entries in place.
	 */
	private void setPriceData() {
		try
		{
			if (m_KData != null) {
				String text = "";
				// Same date-or-time choice by kline type as the range labels in paint.
				if(m_KData.m_KPoints[m_nPosPlumb].getKlineType() == 33 
						|| m_KData.m_KPoints[m_nPosPlumb].getKlineType() == 40
						|| m_KData.m_KPoints[m_nPosPlumb].getKlineType() == 39)
				{
					text += MathTools.getYMD(MathTools
							.dateTimeCodeS2C(m_KData.m_KPoints[m_nPosPlumb].m_nDate));
				}else
				{
					text += MathTools.getHMS(MathTools
							.dateTimeCodeS2C(m_KData.m_KPoints[m_nPosPlumb].m_nDate));
				}
						
				peData[0] = new PanelExData(pTitle[0], text, 0xffffffff);
				double lTemp = 1;
				// Prices are stored as integers scaled by 10 to the code's decimal count; with 2
				// decimals, 1234 shows as 12.34.
				double m_lTemp = Math.pow(10, m_KData.m_CodeInfo.m_bDecimal);
				lTemp *= m_lTemp;
			
				// Previous close is the prior bar's m_nCur; the first bar uses its own open, so
				// its open shows as unchanged.
				int nPreCls = 0;
				if (m_nPosPlumb > 0) {
					nPreCls = m_KData.m_KPoints[m_nPosPlumb - 1].m_nCur;
				} else {
					nPreCls = m_KData.m_KPoints[m_nPosPlumb].m_nOpen;
				}
				int value = m_KData.m_KPoints[m_nPosPlumb].m_nOpen;
				text = df.format(value / lTemp);
				peData[1] = new PanelExData(pTitle[1], text, ColorTools.getUpDownColor(value,
						nPreCls));
				value = m_KData.m_KPoints[m_nPosPlumb].m_nHigh;
				// Public fields keep the selected bar's high and low for other readers.
				m_nHigh = value;
				text = df.format(value / lTemp);
				peData[2] = new PanelExData(pTitle[2], text, ColorTools.getUpDownColor(value,
						nPreCls));
				value = m_KData.m_KPoints[m_nPosPlumb].m_nLow;
				m_nLow = value;
				text = df.format(value / lTemp);
				peData[3] = new PanelExData(pTitle[3], text, ColorTools.getUpDownColor(value,
						nPreCls));
				value = m_KData.m_KPoints[m_nPosPlumb].m_nCur;
				text = df.format(value / lTemp);
				peData[4] = new PanelExData(pTitle[4], text, ColorTools.getUpDownColor(value,
						nPreCls));

				// Change is close against previous close, formatted by MathTools.GetRisePer.
				text = MathTools.GetRisePer(value, nPreCls);
				peData[5] = new PanelExData(pTitle[5], text, ColorTools.getUpDownColor(value,
						nPreCls));
				
				// m_nSwap is stored in hundredths of a percent; 256 shows as 2.56%.
				text = df2Len.format(m_KData.m_KPoints[m_nPosPlumb].m_nSwap / 100.0) + "%";
				peData[6] = new PanelExData(pTitle[6], text, 0xffffffff);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores order data and rebuilds the current index, which completes an index change that
	 * changeIndex deferred while the data was missing.
	 */
	public void setL2OrderData(L2KLineOrder l2KlineData)
	{
		m_L2KlineOrderData = l2KlineData;
		setIndexData();
		repaint();
	}
	
	/**
	 * Same as setL2OrderData for transaction data, needed by L2TRANC.
	 */
	public void setL2TrancData(L2KLineTranc l2KlineData)
	{
		m_L2KlineTrancData = l2KlineData;
		setIndexData();
		repaint();
	}

	/**
	 * Stores new bars, decides whether the history button is shown, rebuilds df for the code's
	 * decimals and refreshes the current index before repainting.
	 */
	public void setData(KData kData) {
		m_KData = kData;
		
		if(m_KData != null && m_KData.m_CodeInfo != null)
		{
			// The button is shown only for kline type 33 when the market value is not 3, 4 or 5.
			if(m_KData.klineType == 33 && 
					m_KData.m_CodeInfo.m_bMarket != 3 && m_KData.m_CodeInfo.m_bMarket != 4
					&& m_KData.m_CodeInfo.m_bMarket != 5)
			{
				haveHistoryMin = true;
			}else
			{
				haveHistoryMin = false;
			}
			
			// One zero per decimal; 3 decimals give the pattern 0.000.
			String pointStr = "0.";
			int pointCount = m_KData.m_CodeInfo.m_bDecimal;
			for(int i = 0; i < pointCount; i++)
			{
				pointStr = pointStr + "0";
			}
			
			df = new DecimalFormat(pointStr);
		}
		try
		{
			// An index rebuild failure is printed only; the view still repaints with the new bars.
			setIndexData();
		}catch (Exception e) {
			System.out.println("KLine setIndexData Exception");
			e.printStackTrace();
		}
		repaint();
	}

	/**
	 * Makes sure the helper for zIndex exists and reloads its data and visible window; only the
	 * current index is refreshed. Helpers get the index pane rectangles when created, and
	 * drawIndex sets them again before each paint.
	 */
	private synchronized void setIndexData() {
		// Each case follows the same steps: create on first use, load data (some helpers take this
		// view, some nothing, BBD a type code), then set the window start and line count.
		switch (zIndex) {
		case VOLUME:
			if (volume == null) {
				volume = new VOLUME(this);
				volume.setRect(m_rectVolume, m_rectVolumeScales);
			}
			volume.setData(this);
			volume.setPaintIndex(m_nPosStart, getLineNum());

			break;
		case MACD:
			if (m_MACD == null) {
				m_MACD = new MACD(this);
				m_MACD.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_MACD.setData(this);
			m_MACD.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case KDJ:
			if (m_KDJ == null) {
				m_KDJ = new KDJ(this);
				m_KDJ.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_KDJ.setData();
			m_KDJ.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case RSI:
			if (m_RSI == null) {
				m_RSI = new RSI(this);
				m_RSI.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_RSI.setData();
			m_RSI.setPaintIndex(m_nPosStart, getLineNum());

			break;
		case WR:
			if (m_WR == null) {
				m_WR = new WR(this);
				m_WR.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_WR.setData(this);
			m_WR.setPaintIndex(m_nPosStart, getLineNum());
			break;

		case BOLL:
			if (m_BOLL == null) {
				m_BOLL = new BOLL(this);
				m_BOLL.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_BOLL.setData();
			m_BOLL.setPaintIndex(m_nPosStart, getLineNum());
			break;

		case BIAS:
			if (m_BIAS == null) {
				m_BIAS = new BIAS(this);
				m_BIAS.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_BIAS.setData(this);
			m_BIAS.setPaintIndex(m_nPosStart, getLineNum());
			break;

		case CCI:
			if (m_CCI == null) {
				m_CCI = new CCI(this);
				m_CCI.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_CCI.setData(this);
			m_CCI.setPaintIndex(m_nPosStart, getLineNum());
			break;

		case DMA:
			if (m_DMA == null) {
				m_DMA = new DMA(this);
				m_DMA.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_DMA.setData(this);
			m_DMA.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case BRAR:
			if (m_BRAR == null) {
				m_BRAR = new BRAR(this);
				m_BRAR.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_BRAR.setData(this);
			m_BRAR.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case PSY:
			if (m_PSY == null) {
				m_PSY = new PSY(this);
				m_PSY.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_PSY.setData(this);
			m_PSY.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case L2DDX:
			if ( m_L2DDX == null) {
				m_L2DDX = new L2DDX(this);
				m_L2DDX.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2DDX.setData();
			m_L2DDX.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case L2DDY:
			if ( m_L2DDY == null) {
				m_L2DDY = new L2DDY(this);
				m_L2DDY.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2DDY.setData();
			m_L2DDY.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case L2DDZ:
			if ( m_L2DDZ == null) {
				m_L2DDZ = new L2DDZ(this);
				m_L2DDZ.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2DDZ.setData();
			m_L2DDZ.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case L2BBD_RETAIL:
		case L2BBD_MAIN:
		case L2BBD:
			if ( m_L2BBD == null) {
				m_L2BBD = new L2BBD(this);
				m_L2BBD.setRect(m_rectMacd, m_rectMacdScales);
			}
			// 数据类型: 2 为BBD, 0 为散户持仓, 1 为主力持仓
			if(zIndex == L2BBD)
			{
				m_L2BBD.setData(2);
			}else if(zIndex == L2BBD_RETAIL)
			{
				m_L2BBD.setData(0);
			}else
			{
				m_L2BBD.setData(1);
			}
			m_L2BBD.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case L2TRANC:
			if ( m_L2TRANC == null) {
				m_L2TRANC = new L2TRANC(this);
				m_L2TRANC.setRect(m_rectMacd, m_rectMacdScales);
			}
			// The transaction index is always loaded with type 0.
			m_L2TRANC.setData(0);
			m_L2TRANC.setPaintIndex(m_nPosStart, getLineNum());
			break;
			
		}
	}

	/**
	 * Routes a touch. The gesture detector sees every event first so that long presses are caught;
	 * then come the add icon, the help icon, ending a long-press scroll, and otherwise swipe zoom,
	 * the button strip, the history button or bar selection. It returns true in every path, so the
	 * view keeps receiving the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureListener.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		// The add icon reacts only when both down and up land inside it.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(m_rectAddImage.contains((int)x, (int)y))
			{
				btnadd_pressed = true;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(m_rectAddImage.contains((int)x, (int)y) && btnadd_pressed)
			{
				added = true;
				btnadd_pressed = false;
				m_rectAddImage.set(0, 0, 0, 0);
				// Host action 4 is sent after the icon rect is emptied, so the icon no longer
				// takes touches.
				appOper.OnAction(null, 4, 0);
				return true;
			}
		}
		// Help opens only when down and up both land in the icon area and the current index has a
		// help key; the up is sent as action 3 with that key.
		if (m_rectL2Help.contains((int) x, (int) y)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isCheckHelp = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isCheckHelp && haveHelpInfo()) {
					if(appOper != null)
					{
						appOper.OnAction(this, 3,m_help_Strs[zIndex]);
					}
				}
				isCheckHelp = false;
			}
		} else if (doMove
				&& event.getAction() == MotionEvent.ACTION_UP) {
			// The first up after a long press stops the scrolling thread and does nothing else.
			doMove = false;
		} else {
			// Remembers where a press started, so the up can measure a vertical swipe.
			if (!isCheckSF && event.getAction() == MotionEvent.ACTION_DOWN) {
				isCheckSF = true;
				checkSFY = y;
			}

			if (isCheckSF && event.getAction() == MotionEvent.ACTION_UP) {
				isCheckSF = false;
				float temp = y - checkSFY;
				// A swipe counts when it is longer than a fifth of the view height. Example:
				// height 600 needs 120 px; a 150 px upward swipe at zoom 1 gives zoom 2, bar width
				// 10 and fewer bars on screen; a downward swipe zooms back out.
				if (height > 0 && height / 5 < Math.abs(temp)) {
					if (temp < 0) {
						curTime++;
						if (curTime > sfTimes) {

							curTime = sfTimes;
						}
					} else if (temp > 0) {
						curTime--;
						if (curTime < 1) {
							curTime = 1;
						}
					}

					// Bar width becomes 5, 10 or 15 with the base width 5.
					m_nKLineWidth = tempKLineWidth * curTime;

					if (m_KData != null) {
						// After a zoom the window jumps to the last page, so the newest bar stays
						// at the right edge.
						m_nPosStart = m_KData.m_KPoints.length - getLineNum();

						setIndexData();
					}
					repaint();
					return true;
				}
			}

			// Button slot = (x - strip left) / button width. drawButton has already scaled
			// buttonIndex to the drawn button width, so the slots match the drawn buttons.
			// Example: strip 400 wide and cycle button 60 give 68 px slots; x offset 300 is slot 4
			// and 350 is slot 5.
			if (m_rectPeroid.contains((int) x, (int) y)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastIndex = (int) ((x - m_rectPeroid.left) / buttonIndex
							.getWidth());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float tempX = x - m_rectPeroid.left;
					// The button acts only if the up is in the same slot as the down.
					if ((int) tempX / buttonIndex.getWidth() == lastIndex) {
						// Slot 5 lies past the five index buttons, in the cycle button (action 1);
						// slot 4 is the last label (action 2); slots 0 to 3 choose an index.
						if (lastIndex == btnStrs.length) {
							if (appOper != null) {
								appOper.OnAction(this, 1, null);
							}
						} else if(lastIndex == btnStrs.length - 1) {
							if (appOper != null) {
								appOper.OnAction(this, 2, null);
							}
						}else
						{
							// Choosing the index already shown does nothing; otherwise changeIndex
							// may ask the host for L2 data before drawing.
							if(zIndex != btnIndexValue[lastIndex])
							{
								zIndex = btnIndexValue[lastIndex];
								changeIndex();
							}
						}
					}
					lastIndex = -1;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP && isShowPlumb && m_rectHisMin.contains((int)x, (int)y))
			{
				// Reachable only while a bar is selected; sends the selected bar's date with
				// action 0.
				if(appOper != null)
				{
					appOper.OnAction(this, 0, m_KData.m_KPoints[m_nPosPlumb].m_nDate);
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				// Down or move above the bottom of the index pane, outside the history button,
				// selects the bar under the finger.
				if (y < m_rectMacd.bottom && !m_rectHisMin.contains((int)x, (int)y)) {
					if(onPenDown(x, y))
					{
						repaint();
					}
				}
			}
			// The base handler gets only events that reach this branch.
			super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * Returns true when the selection changed and a repaint is needed. A touch left of the chart
	 * clears the selection; otherwise the first visible bar whose slot's right edge is at or right
	 * of x is selected. If x is past the last visible bar, nothing changes.
	 */
	private boolean onPenDown(float x, float y) {
		boolean isSuc = false;
		if (x < m_rectPrice.left) {
			isShowPlumb = false;
			isSuc = true;
		} else {
			if (m_KData != null) {
				int pos = m_nPosStart;
				int left = m_rectPrice.left + 1;
				int ww = m_nKLineWidth + 1;
				int nCount = m_KData.m_KPoints.length;
				// Search stops at the window end, or at the last bar if the window runs past the
				// data.
				if (pos + getLineNum() < getDataCount()) {
					nCount = pos + getLineNum();
				}

				for (int i = pos; i < nCount; i++) {
					// Example: left 61, slot 6 px, x 80: edges are 67, 73, 79, then 85, so bar pos
					// + 3 is selected.
					if ((i - pos) * ww + left + (m_nKLineWidth + 1) >= x) {
						isSuc = true;
						m_nPosPlumb = i;
						isShowPlumb = true;
						break;
					}
				}
			}
		}
		return isSuc;
	}

	public int getScalesWid() {
		return scalesWid;
	}

	/**
	 * Draws each visible bar as a high-low wick with an open-close body, then the 5, 10 and 20
	 * period average segments to the next bar. A price p maps to y = top +
	 * MathTools.getScalePos(MaxPrice - p, MM, height), so the highest scale is at the top.
	 */
	private void drawKChart(Canvas canvas) {
		if (m_KData != null) {
			g.setAntiAlias(false);
			g.setStyle(Style.STROKE);

			int nCount = m_KData.m_KPoints.length;
			if (nCount > 0) {
				// The top and bottom scale values set the vertical range.
				long MaxPrice = ScalesOfPrice[0];
				long MinPrice = ScalesOfPrice[m_nPriceLineNum - 1];
				long MM = MaxPrice - MinPrice;
				// Inner height, inside the 1 px border.
				int nPriceHeight = m_rectPrice.height() - 2;

				int left = m_rectPrice.left + 1;

				int x0;
				int y0, y1, h, nPreColse;

				int top = m_rectPrice.top + 1;
				// w is half a slot, so x0 is the bar's center line.
				int w = (m_nKLineWidth + 1) / 2;
				int ww = m_nKLineWidth + 1;

				if (m_nPosStart + getLineNum() < getDataCount()) {
					nCount = m_nPosStart + getLineNum();
				}

				for (int i = m_nPosStart; i < nCount; i++) {
					x0 = (i - m_nPosStart) * ww + left + w;
					long tempHight = MaxPrice - m_KData.m_KPoints[i].m_nHigh;
					y0 = top + (int) MathTools.getScalePos(tempHight, MM, nPriceHeight);

					long tempLow = MaxPrice - m_KData.m_KPoints[i].m_nLow;
					y1 = top + (int) MathTools.getScalePos(tempLow, MM, nPriceHeight);
					// The first bar compares with its own close, so a flat first bar is drawn as
					// rising.
					if (i > 0) {
						nPreColse = m_KData.m_KPoints[i - 1].m_nCur;
					} else {
						nPreColse = m_KData.m_KPoints[i].m_nCur;
					}

					int x1;
					// A bar is falling when close is below open, or when close equals open and is
					// below the previous close; it gets a filled body in the down color.
					if (m_KData.m_KPoints[i].m_nCur < m_KData.m_KPoints[i].m_nOpen
							|| (m_KData.m_KPoints[i].m_nCur < nPreColse && m_KData.m_KPoints[i].m_nCur == m_KData.m_KPoints[i].m_nOpen)
							) {
						g.setColor(ColorTools.getDownColor());
						canvas.drawLine(x0, y0, x0, y1, g);
						y0 = top + (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i].m_nOpen, MM, nPriceHeight);

						h = top
						+ (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i].m_nCur, MM, nPriceHeight)
								- y0;
						x1 = (i - m_nPosStart) * ww + left + 1;

						// A zero-height body is drawn as a horizontal line, since a rectangle with
						// no height would not show.
						if (h == 0) {
							canvas.drawLine(x1, y0, m_nKLineWidth + x1, y0, g); 
						} else {
							g.setStyle(Style.FILL);
							canvas.drawRect(x1, y0, m_nKLineWidth + x1, y0 + h, g);
							g.setStyle(Style.STROKE);

						}
					} else {
						// Rising or flat bar: its body runs from close at the top to open at the
						// bottom.
						g.setAntiAlias(false);
						g.setStyle(Style.STROKE);
						g.setColor(ColorTools.getUpColor());
						canvas.drawLine(x0, y0, x0, y1, g);
						y0 = top + (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i].m_nCur, MM, nPriceHeight);

						h = top
						+ (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i].m_nOpen, MM, nPriceHeight)
								- y0;
						x1 = (i - m_nPosStart) * ww + left + 1;
						// The body is filled black and then outlined in the up color, so rising
						// bars look hollow.
						g.setColor(0xff000000);
						if (h == 0) {
							g.setColor(ColorTools.getUpColor());
							canvas.drawLine(x1, y0, m_nKLineWidth + x1, y0, g);
						} else {
							g.setStyle(Style.FILL);
							canvas.drawRect(x1, y0, m_nKLineWidth + x1 - 1, y0 + h, g);
							g.setStyle(Style.STROKE);
							g.setColor(ColorTools.getUpColor());
							canvas.drawRect(x1, y0, m_nKLineWidth + x1 - 1, y0 + h, g);
							
						}
					}

					// x0 + width + 1 is the next bar's center, so the average segments join bar
					// centers.
					x1 = m_nKLineWidth + x0 + 1;
					// A segment is drawn only when this bar's average is positive and a next bar
					// is visible; the last visible bar starts no segment.
					if (m_KData.m_KPoints[i].m_nAvg5 > 0 && i < nCount - 1) {
						y0 = top + (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i].m_nAvg5, MM, nPriceHeight);
						y1 = top
						+ (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i + 1].m_nAvg5, MM, nPriceHeight);
						g.setColor(0xFFFFFFFF);
						g.setStyle(Style.STROKE);
						canvas.drawLine(x0, y0, x1, y1, g);
					}

					if (m_KData.m_KPoints[i].m_nAvg10 > 0 && i < nCount - 1) {
						y0 = top + (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i].m_nAvg10, MM, nPriceHeight);
						y1 = top
						+ (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i + 1].m_nAvg10, MM, nPriceHeight);
						g.setColor(0xFFFFFF00);
						g.setStyle(Style.STROKE);
						canvas.drawLine(x0, y0, x1, y1, g);
					}

					if (m_KData.m_KPoints[i].m_nAvg20 > 0 && i < nCount - 1) {
						y0 = top + (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i].m_nAvg20, MM, nPriceHeight);
						y1 = top
						+ (int) MathTools.getScalePos(
								MaxPrice - m_KData.m_KPoints[i + 1].m_nAvg20, MM, nPriceHeight);
						g.setColor(0xFFFF00FF);
						g.setStyle(Style.STROKE);
						canvas.drawLine(x0, y0, x1, y1, g);
					}
				}
			}
		}
	}

	/**
	 * Writes the five scale values at the right edge of the scale column; the alignment is
	 * whatever smallPaint was left with, which paint sets to RIGHT before this runs.
	 */
	private void drawScalesOfPrice(Canvas canvas) {
		if (m_KData != null) {
			int x0 = m_rectPriceScales.right;
			int y0 = m_rectPriceScales.top;
			int y1;

			int nColor = 0xffff0000;
			int nh = (int) smallPaint.getTextSize();

			double tempM = Math.pow(10, m_KData.m_CodeInfo.m_bDecimal);
			for (int i = 0; i < m_nPriceLineNum; i++) {
				int h = (int) MathTools.getScalePos(i, m_nPriceLineNum - 1,
						m_rectPriceScales.height());

				// The top labels sit below their line, the bottom labels above it and the middle
				// label is centered on it; labels 1 and 3 are then moved half a text height toward
				// the ends.
				if (i < m_nPriceLineNum / 2) {
					y1 = y0 + h + 2;
				} else if (i > m_nPriceLineNum / 2) {
					y1 = y0 + h - nh - 2;
				} else {
					y1 = y0 + h - nh / 2;
				}
				if (i == 1) {
					y1 -= (nh >> 1);
				} else if (i == 3) {
					y1 += (nh >> 1);
				}

				smallPaint.setColor(nColor);
				smallPaint.setStyle(Style.FILL);
				// Scale values are scaled integers, divided back by 10 to the decimal count for
				// display.
				canvas.drawText(df.format((float)ScalesOfPrice[i] / tempM),
						x0, y1 + nh ,smallPaint);
			}
		}
	}

	/**
	 * Finds the highest and lowest value of the bars and averages in the window, then spreads
	 * m_nPriceLineNum scale values evenly from high to low.
	 */
	public synchronized void CalcScales() {
		if (m_KData != null) {
			// A start of 0 is treated as unset, as is any append, and both move the window to the
			// last page.
			if (m_nPosStart == 0 || m_KData.appendLength > 0) {
				m_nPosStart = m_KData.m_KPoints.length - getLineNum();
			}
			// Window end, clamped to the data count.
			int nCount = m_nPosStart + getLineNum();
			if (nCount> getDataCount()) {
				nCount = getDataCount();
			}

			if (nCount > 0) {
				int MaxPrice = m_KData.m_KPoints[m_nPosStart].m_nHigh;
				int MinPrice = m_KData.m_KPoints[m_nPosStart].m_nLow;

				for (int i = m_nPosStart; i < nCount; i++) {
					if (m_KData.m_KPoints[i].m_nHigh > MaxPrice) {
						MaxPrice = m_KData.m_KPoints[i].m_nHigh;
					}
					// Zero lows and non-positive averages are not taken for the minimum, so
					// missing values do not pull the scale down to 0.
					if (m_KData.m_KPoints[i].m_nLow < MinPrice
							&& m_KData.m_KPoints[i].m_nLow != 0) {
						MinPrice = m_KData.m_KPoints[i].m_nLow;
					}
					
					if (m_KData.m_KPoints[i].m_nAvg5 < MinPrice && m_KData.m_KPoints[i].m_nAvg5 > 0) {
						MinPrice = m_KData.m_KPoints[i].m_nAvg5;
					}
					if (m_KData.m_KPoints[i].m_nAvg10 < MinPrice && m_KData.m_KPoints[i].m_nAvg10 > 0) {
						MinPrice = m_KData.m_KPoints[i].m_nAvg10;
					}
					if (m_KData.m_KPoints[i].m_nAvg20 < MinPrice && m_KData.m_KPoints[i].m_nAvg20 > 0) {
						MinPrice = m_KData.m_KPoints[i].m_nAvg20;
					}
					if (m_KData.m_KPoints[i].m_nAvg5 > MaxPrice) {
						MaxPrice = m_KData.m_KPoints[i].m_nAvg5;
					}
					if (m_KData.m_KPoints[i].m_nAvg10 > MaxPrice) {
						MaxPrice = m_KData.m_KPoints[i].m_nAvg10;
					}
					if (m_KData.m_KPoints[i].m_nAvg20 > MaxPrice) {
						MaxPrice = m_KData.m_KPoints[i].m_nAvg20;
					}
				}
				// Example: max 1200, min 1000: mm 200, and the scales are 1200, 1150, 1100, 1050,
				// 1000 from [0] down to [4].
				int mm = MaxPrice - MinPrice;
				int nPriceCount = m_nPriceLineNum - 1;
				for (int i = nPriceCount; i >= 0; i--) {
					ScalesOfPrice[nPriceCount - i] = mm * i / nPriceCount
							+ MinPrice;
				}
			}
		}
	}

	/**
	 * Bars that fit the chart width at width + 1 px each, capped by the data's page size. Example:
	 * 300 px with width 5 gives 50. It reads m_KData without a null check.
	 */
	public int getLineNum() {
		int lines = m_rectPrice.width() / (m_nKLineWidth + 1);
		if (lines > m_KData.nPageSize) {
			lines = m_KData.nPageSize;
		}

		return lines;
	}

	/**
	 * Number of bars, or 0 when no data or no bar array is set.
	 */
	public synchronized int getDataCount() {
		if (m_KData != null) {
			if (m_KData.m_KPoints != null) {
				return m_KData.m_KPoints.length;
			}
		}
		return 0;
	}

	public int getLineWidth() {
		return m_nKLineWidth;
	}

	public int getStartPos() {
		return m_nPosStart;
	}

	/**
	 * Moving the window clears the selection, since its position may now be off screen.
	 */
	public void setM_nPosStart(int pos) {
		m_nPosStart = pos;
		isShowPlumb = false;
	}

	public KData getKData() {
		return m_KData;
	}

	public L2KLineOrder getL2KLineOrder() {
		return m_L2KlineOrderData;
	}

	public L2KLineTranc getL2KLineTranc() {
		return m_L2KlineTrancData;
	}

	/**
	 * Landscape widens the column to fit a label and value on one row, matching smallLandFlag in
	 * drawPanelExData. Rectangles pick up the new width only when initAreaRect runs again, which
	 * paint does while initFlag is false.
	 */
	public void resetScalesWid(boolean landFlagT) {
		if (landFlagT) {
			scalesWid = (int) smallPaint.measureText("开:10000.000");
			smallLandFlag = true;
		} else {
			smallLandFlag = false;
			scalesWid = (int) smallPaint.measureText("10000.000");
		}
	}

	/**
	 * Gives the current index helper its rectangles and window, lets it paint, then writes its
	 * values for the selected bar in the title row above the pane. Each colored part is placed
	 * after the measured width of the text before it, so the parts run end to end. Exceptions
	 * while writing a title are ignored.
	 */
	private void drawIndex(Canvas canvas) {
		// Baseline just above the index pane, in the volume title row.
		int infoY = m_rectMacd.top - gapTextY - 1;
		// 非成交量的地方的内容
		if (zIndex != 0) {
			smallPaint.setAntiAlias(true);
		}

		switch (zIndex) {
		case VOLUME:
			if (volume == null) {
				volume = new VOLUME(this);
			}
			volume.setRect(m_rectVolume, m_rectVolumeScales);
			volume.setPaintIndex(m_nPosStart, getLineNum());
			volume.paint(canvas);
		
			smallPaint.setTextAlign(Align.LEFT);
			smallPaint.setColor(0xff008bf8);
			smallPaint.setStyle(Style.FILL);
			canvas.drawText(
					"成交量:",
					m_rectVolumeTitle.left + 1,
					m_rectVolumeTitle.top
					- smallPaint.getFontMetricsInt().ascent + gapTextY,
					smallPaint);
			
			// Volume title shows the selected bar's m_nVol after the label.
			if(m_KData != null)
			{
				canvas.drawText(MathTools.longToString(m_KData.m_KPoints[m_nPosPlumb].m_nVol),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText("成交量:"),
						m_rectVolumeTitle.top
						- smallPaint.getFontMetricsInt().ascent + gapTextY,
						smallPaint);
			}
			break;
		case MACD:
			if (m_MACD == null) {
				m_MACD = new MACD(this);
			}
			m_MACD.setRect(m_rectMacd, m_rectMacdScales);
			m_MACD.setPaintIndex(m_nPosStart, getLineNum());
			m_MACD.paint(canvas);
			
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xffffffff);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("DIF:" + m_MACD.getDIFInfo(m_nPosPlumb),
						m_rectVolumeTitle.left + 1, infoY, smallPaint);
				
				// ss collects the text already drawn, so that each following part starts at its
				// measured width.
				String ss = "DIF:" + m_MACD.getDIFInfo(m_nPosPlumb);
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" DEA:"	+ m_MACD.getDEAInfo(m_nPosPlumb),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
				ss += " DEA:"	+ m_MACD.getDEAInfo(m_nPosPlumb);
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(" MACD:" + m_MACD.getMACDInfo(m_nPosPlumb),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
			}catch (Exception ex) {
			}
			
			break;
		case KDJ:
			if (m_KDJ == null) {
				m_KDJ = new KDJ(this);
				m_KDJ.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_KDJ.setPaintIndex(m_nPosStart, getLineNum());
			m_KDJ.paint(canvas);
			
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xffffffff);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("K:" + m_KDJ.getKInfo(m_nPosPlumb),
						m_rectVolumeTitle.left + 1, infoY, smallPaint);
				String ss = "K:" + m_KDJ.getKInfo(m_nPosPlumb);
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" D:"
						+ m_KDJ.getDInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
				
				ss += " D:" + m_KDJ.getDInfo(m_nPosPlumb);
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(" J:"
						+ m_KDJ.getJInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
			}catch (Exception ex) {
			}
			break;
		case RSI:
			if (m_RSI == null) {
				m_RSI = new RSI(this);
				m_RSI.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_RSI.setPaintIndex(m_nPosStart, getLineNum());
			m_RSI.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xffffffff);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("RSI6:" + m_RSI.getRSIInfo(m_nPosPlumb)[0],
						m_rectVolumeTitle.left + 1, infoY, smallPaint);
				
				String ss = "RSI6:" + m_RSI.getRSIInfo(m_nPosPlumb)[0];
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" RSI12:"
						+ m_RSI.getRSIInfo(m_nPosPlumb)[1], m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
				ss += " RSI12:" + m_RSI.getRSIInfo(m_nPosPlumb)[1];
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(" RSI24:"
						+ m_RSI.getRSIInfo(m_nPosPlumb)[2], m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
			}catch (Exception ex) {
			}
			break;
		case WR:
			if (m_WR == null) {
				m_WR = new WR(this);
				m_WR.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_WR.setPaintIndex(m_nPosStart, getLineNum());
			m_WR.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("WR1:" + m_WR.getWInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1,
						infoY, smallPaint);
				String ss = "WR1:" + m_WR.getWInfo(m_nPosPlumb);
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" WR2:"
						+ m_WR.getRInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
			}catch (Exception ex) {
			}
			break;
		case BOLL:
			if (m_BOLL == null) {
				m_BOLL = new BOLL(this);
				m_BOLL.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_BOLL.setPaintIndex(m_nPosStart, getLineNum());
			m_BOLL.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xffffffff);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("BOLL(26,2)M:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[0],
						m_rectVolumeTitle.left + 1, infoY, smallPaint);
				String ss = "BOLL(26,2)M:"	+ m_BOLL.getBOLLInfo(m_nPosPlumb)[0];
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" U:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[1],
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
				ss += " U:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[1];
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(" L:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[2],
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
			}catch (Exception ex) {
			}
			break;
		case BIAS:
			if (m_BIAS == null) {
				m_BIAS = new BIAS(this);
				m_BIAS.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_BIAS.setPaintIndex(m_nPosStart, getLineNum());
			m_BIAS.paint(canvas);

			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText(
						"BIAS1:" + m_BIAS.getBIAS1Info(m_nPosPlumb),
						m_rectVolumeTitle.left + 1, infoY, smallPaint);
				String ss = "BIAS1:" + m_BIAS.getBIAS1Info(m_nPosPlumb);
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" BIAS2:"+ m_BIAS.getBIAS2Info(m_nPosPlumb),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
				ss += " BIAS2:" + m_BIAS.getBIAS2Info(m_nPosPlumb);
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(" BIAS3:" + m_BIAS.getBIAS3Info(m_nPosPlumb),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);
			}catch (Exception ex) {
			}
			
			break;
		case CCI:
			if (m_CCI == null) {
				m_CCI = new CCI(this);
				m_CCI.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_CCI.setPaintIndex(m_nPosStart, getLineNum());
			m_CCI.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("CCI(14):"
						+ m_CCI.getCCIInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1,
						infoY, smallPaint);
			}catch (Exception ex) {
			}
			break;
		case DMA:
			if (m_DMA == null) {
				m_DMA = new DMA(this);
				m_DMA.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_DMA.setPaintIndex(m_nPosStart, getLineNum());
			m_DMA.paint(canvas);
			
			try
			{
				smallPaint.setStyle(Style.FILL);
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				canvas.drawText("DMA(10,50,10) DDD:"
						+ m_DMA.getDDDInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1,
						infoY, smallPaint);
				String ss = "DMA(10,50,10) DDD:"	+ m_DMA.getDDDInfo(m_nPosPlumb);
				
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" AMA:" + m_DMA.getAMAInfo(m_nPosPlumb),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
			}catch (Exception ex) {
			}
			break;
		case BRAR:
			if (m_BRAR == null) {
				m_BRAR = new BRAR(this);
				m_BRAR.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_BRAR.setPaintIndex(m_nPosStart, getLineNum());
			m_BRAR.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("BR:"
						+ m_BRAR.getBRInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1,
						infoY, smallPaint);
				String ss = "BR:"
						+ m_BRAR.getBRInfo(m_nPosPlumb);
				smallPaint.setColor(0xffffff00);
				canvas.drawText(" AR:" + m_BRAR.getARInfo(m_nPosPlumb),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
			}catch (Exception ex) {
			}
			break;
		case PSY:
			if (m_PSY == null) {
				m_PSY = new PSY(this);
				m_PSY.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_PSY.setPaintIndex(m_nPosStart, getLineNum());
			m_PSY.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("PSY(12):"
						+ m_PSY.getPSYInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1,
						infoY, smallPaint);
			}catch (Exception ex) {
			}
			break;
		case L2DDX:
			if (m_L2DDX == null) {
				m_L2DDX = new L2DDX(this);
				m_L2DDX.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2DDX.setPaintIndex(m_nPosStart, getLineNum());
			m_L2DDX.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				// The DDX, DDY and DDZ helpers return float arrays that are formatted with df, the
				// price format, so they use the code's decimal count.
				float[] sssF = m_L2DDX.getDDXInfo(m_nPosPlumb);
				canvas.drawText(
						"DDX:"	+ df.format(sssF[0]),
						m_rectVolumeTitle.left + 1,
						infoY, smallPaint);
				String ss = "DDX:" + df.format(sssF[0]);
				smallPaint.setColor(0xffffff00);
				canvas.drawText(
						" DDX1:" + df.format(sssF[1]),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
				ss += " DDX1:" + df.format(sssF[1]);
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(
						" DDX2:" + df.format(sssF[2]),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
				ss += " DDX2:" + df.format(sssF[2]);
				smallPaint.setColor(0xff00ff00);
				canvas.drawText(" DDX3:" + df.format(sssF[3]),m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);	
			}catch (Exception ex) {
			}
			break;
		case L2DDY:
			if (m_L2DDY == null) {
				m_L2DDY = new L2DDY(this);
				m_L2DDY.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2DDY.setPaintIndex(m_nPosStart, getLineNum());
			m_L2DDY.paint(canvas);
			
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				float[] sssF = m_L2DDY.getDDYInfo(m_nPosPlumb);
				canvas.drawText(
						"DDY:"	+ df.format(sssF[0]),
						m_rectVolumeTitle.left + 1,
						infoY, smallPaint);
				
				String ss = "DDY:" + df.format(sssF[0]);
				smallPaint.setColor(0xffffff00);
				canvas.drawText(
						" DDY1:" + df.format(sssF[1]),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
				
				ss += " DDY1:" + df.format(sssF[1]);
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(
						" DDY2:" + df.format(sssF[2]),
						m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY,
						smallPaint);
				
				ss += " DDY2:" + df.format(sssF[2]);
				smallPaint.setColor(0xff00ff00);
				canvas.drawText(" DDY3:" + df.format(sssF[3]), m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), infoY, smallPaint);	
			}catch (Exception ex) {
			}
			break;
		case L2DDZ:
			if (m_L2DDZ == null) {
				m_L2DDZ = new L2DDZ(this);
				m_L2DDZ.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2DDZ.setPaintIndex(m_nPosStart, getLineNum());
			m_L2DDZ.paint(canvas);
			
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xfffffffe);
				smallPaint.setStyle(Style.FILL);
				String drawStr = "DDZ:" + df.format(m_L2DDZ.getDDZInfo(m_nPosPlumb)[0]);
				canvas.drawText(drawStr, m_rectVolumeTitle.left + 1, infoY, smallPaint);
			}catch (Exception ex) {
			}
			break;
		case L2BBD_MAIN:
		case L2BBD_RETAIL:
		case L2BBD:
			if (m_L2BBD == null) {
				m_L2BBD = new L2BBD(this);
				m_L2BBD.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2BBD.setPaintIndex(m_nPosStart, getLineNum());
			m_L2BBD.paint(canvas);
			try
			{
				// BBD shows element 0 divided by 10000 with its unit; the two holding views show
				// element 1 and then element 0 as the day's change.
				if(zIndex == L2BBD)
				{
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(0xffff00ff);
					smallPaint.setStyle(Style.FILL);	
					canvas.drawText("BBD: "+df.format(m_L2BBD.getBBDInfo(m_nPosPlumb)[0] / 10000.0F) + "万元",
							m_rectVolumeTitle.left + 1, infoY, smallPaint);
				}
				else
				{
					String strTempTitle = "散户持仓: ";
					if(zIndex == L2BBD_MAIN)
						strTempTitle = "主力持仓: ";
					strTempTitle += df.format(m_L2BBD.getBBDLineInfo(m_nPosPlumb)[1]);
					float tempFontW = smallPaint.measureText(strTempTitle);
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(0xffffffff);
					smallPaint.setStyle(Style.FILL);
					canvas.drawText(strTempTitle,
							m_rectVolumeTitle.left + 1, infoY, smallPaint);
					smallPaint.setColor(0xffffff00);
					canvas.drawText(" 当日增减度:"+ df.format(m_L2BBD.getBBDLineInfo(m_nPosPlumb)[0]),
							m_rectVolumeTitle.left + tempFontW, infoY, smallPaint);
				}
			}catch (Exception ex) {
			}
			break;
		case L2TRANC:
			if (m_L2TRANC == null) {
				m_L2TRANC = new L2TRANC(this);
				m_L2TRANC.setRect(m_rectMacd, m_rectMacdScales);
			}
			m_L2TRANC.setPaintIndex(m_nPosStart, getLineNum());
			m_L2TRANC.paint(canvas);
			try
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(0xffff0000);
				smallPaint.setStyle(Style.FILL);
				// Transaction title shows elements 0 and 1 of getLineInfo, the second placed 1 px
				// further right than the usual spacing.
				String ssT = "每笔均额:" +df.format(m_L2TRANC.getLineInfo(m_nPosPlumb)[0]);
				canvas.drawText(ssT,
						m_rectVolumeTitle.left + 1, infoY, smallPaint);
				smallPaint.setColor(0xffffff00);
				canvas.drawText("每笔均量:" + df.format(m_L2TRANC.getLineInfo(m_nPosPlumb)[1]), m_rectVolumeTitle.left + 2 + smallPaint.measureText(ssT), infoY, smallPaint);
			}catch (Exception ex) {
			}
			break;
		}
		
		// The help icon is drawn only for ids from L2DDX upward, the same test the touch code
		// uses.
		if(haveHelpInfo())
		{
			smallPaint.setTextAlign(Align.RIGHT);
			canvas.drawBitmap(l2_helpImage, m_rectVolume.right
					- (l2_helpImage.getWidth()), m_rectVolume.top, smallPaint);
			smallPaint.setTextAlign(Align.LEFT);
		}
	}

	/**
	 * Writes the 5, 10 and 20 period average values of the selected or last bar in the price title
	 * row, and the cycle text at its right end.
	 */
	private void drawAvgPriceValue(Canvas canvas) {
		if (m_KData != null) {
			if(m_KData.m_KPoints.length != 0)
			{
				// Without a selection, the title shows the last bar.
				if (!isShowPlumb) {
					m_nPosPlumb = m_KData.m_KPoints.length - 1;
				}
				// 均线数值的绘制
				int addh = (int) ((m_rectPriceTitle.height() - smallPaint.getTextSize()) / 2);
				// addh centers the text vertically in the title row.
				int x0 = m_rectPriceTitle.left;
				float y0 = m_rectPriceTitle.top + addh + smallPaint.getTextSize();

				double tempM = Math.pow(10, m_KData.m_CodeInfo.m_bDecimal);
				// Clamped in case the data shrank since the bar was selected.
				m_nPosPlumb = m_nPosPlumb > (getDataCount() - 1) ? (getDataCount() - 1) : m_nPosPlumb;
				String str = df.format(m_KData.m_KPoints[m_nPosPlumb].m_nAvg5
						/ tempM);
				smallPaint.setColor(0xffffffff);
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setStyle(Style.FILL);
				canvas.drawText("M5:" + str ,
						x0, y0 , smallPaint);
				String tempLastStr ="M5:" + str;
				str = df.format(m_KData.m_KPoints[m_nPosPlumb].m_nAvg10
						/ tempM);
				smallPaint.setColor(0xffffff00);
				
				canvas.drawText(" M10:" + str,
						x0 + smallPaint.measureText(tempLastStr), y0 , smallPaint);
				
				tempLastStr +=" M10:" + str;
				str = df.format(m_KData.m_KPoints[m_nPosPlumb].m_nAvg20
						/ tempM);
				smallPaint.setColor(0xffff00ff);
				canvas.drawText(" M20:" + str,
						x0 + smallPaint.measureText(tempLastStr),
						y0 , smallPaint);
				
				//加上当前周期
				smallPaint.setTextAlign(Align.RIGHT);
				smallPaint.setColor(0xffffff00);
				// Cycle text is right-aligned to the view's right edge.
				canvas.drawText(m_CycleStr, this.getRight() - 1, y0, smallPaint);
			}
		}
	}
	/**
	 * The following detector callbacks ignore their events; only onLongPress acts.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Set by a long press and cleared by the next up outside the help icon; the scrolling thread
	 * loops only while it is true.
	 */
	private boolean doMove = false;
	GestureDetector gestureListener;

	/**
	 * Each long press starts a new thread that scrolls from the press position until the finger
	 * lifts.
	 */
	public void onLongPress(MotionEvent e) {
		doMove = true;
		MoveThread mvTh = new MoveThread(e.getX(), e.getY());
		mvTh.start();
	}

	/**
	 * Scrolls the window one bar every 200 ms while the press is held in the left or right quarter
	 * of the view width inside the chart. The press position is fixed at the long press; later
	 * finger moves do not change it.
	 */
	private class MoveThread extends Thread {
		float x, y;

		public MoveThread(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public void run() {
			while (doMove && m_KData != null) {
				// Left zone steps back, down to length - nPageSize. Example: 500 bars with a page
				// of 200 stop at start 300.
				if (m_rectPrice.left < x
						&& x < m_rectPrice.left + width / 4) {
					m_nPosStart--;
					if (m_nPosStart < m_KData.m_KPoints.length
							- m_KData.nPageSize) {
						m_nPosStart = m_KData.m_KPoints.length
						- m_KData.nPageSize;

					}
				}
				if (m_rectPrice.right - width / 4 < x
						&& x < m_rectPrice.right) {

					m_nPosStart++;
					// Right zone steps forward, up to the start that puts the last bar at the
					// right edge.
					if (m_nPosStart > m_KData.m_KPoints.length - getLineNum()) {
						m_nPosStart = m_KData.m_KPoints.length - getLineNum();
					}
				}
				// Only these helpers get the new window here; drawIndex sets the window for the
				// current helper on each paint in any case.
				if (m_MACD != null) {
					m_MACD.setPaintIndex(m_nPosStart, getLineNum());
				}
				if (m_KDJ != null) {
					m_KDJ.setPaintIndex(m_nPosStart, getLineNum());
				}
				if (m_RSI != null) {
					m_RSI.setPaintIndex(m_nPosStart, getLineNum());
				}
				if (m_BOLL != null) {
					m_BOLL.setPaintIndex(m_nPosStart, getLineNum());
				}
				if (volume != null) {
					volume.setPaintIndex(m_nPosStart, getLineNum());
				}

				// Asks for a redraw from this worker thread on each step.
				repaint();

				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	/**
	 * Set when a press starts in the help icon, so that only a full tap there opens help.
	 */
	boolean isCheckHelp = false;
	/**
	 * Help keys by index id, sent to the host with action 3.
	 */
	private String[] m_help_Strs;
	public void onShowPress(MotionEvent e) {
	}
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Start y of a possible swipe, and whether one is being tracked.
	 */
	float checkSFY;
	boolean isCheckSF = false;
	/**
	 * Button slot from the last down in the strip; reset to -1 on up.
	 */
	int lastIndex = -1;
	
	/**
	 * Selected bar's date as year-month-day text.
	 */
	public String getHistoryData()
	{
		return MathTools.getYMD(MathTools
				.dateTimeCodeS2C(m_KData.m_KPoints[m_nPosPlumb].m_nDate)) + "";
	}
	
	/**
	 * True for ids 11 to 17, L2DDX up to L2TRANC, which depends on the order of the id constants.
	 */
	private boolean haveHelpInfo()
	{
		return (zIndex >= L2DDX);
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	/**
	 * Draws the index buttons across the strip minus the cycle button, each labeled in its center,
	 * then the cycle button at the right with its label.
	 */
	private void drawButton(Canvas canvas) {

		// Example: strip 400 wide and cycle button 60 wide give (400 - 60) / 5 = 68 px per button.
		int btnWid = (m_rectPeroid.width() - CycleBtnWid) / btnStrs.length;
		// The button bitmap is replaced by a copy scaled to that width on each frame; onTouchEvent
		// divides by its width to find the slot.
		buttonIndex = Bitmap.createScaledBitmap(buttonIndex, btnWid,
				buttonIndex.getHeight(), false);
		// Local offset that centers the labels vertically on the bitmap; it hides the field of the
		// same name.
		float offsetY = (buttonIndex.getHeight() - g.getTextSize()) / 2;
		for (int i = 0; i < btnStrs.length; i++) {
			g.setTextAlign(Align.LEFT);
			g.setStyle(Style.FILL);
			canvas.drawBitmap(buttonIndex, m_rectPeroid.left + i * btnWid,
					m_rectPeroid.top + gapTextY, g);
			
			g.setTextAlign(Align.CENTER);
			g.setColor(0xffffffff);
			canvas.drawText(btnStrs[i], m_rectPeroid.left + i * btnWid + btnWid/2,
					m_rectPeroid.top + g.getTextSize() + offsetY, g);
		}
		// The cycle button is placed by its bitmap position, so the alignment set here affects
		// only the text after it.
		g.setTextAlign(Align.RIGHT);
		canvas.drawBitmap(buttonCycle, m_rectPeroid.right - CycleBtnWid,
				m_rectPeroid.top + gapTextY, g);

		g.setTextAlign(Align.CENTER);
		g.setColor(0xffffffff);
		g.setStyle(Style.FILL);

		canvas.drawText("周", m_rectPeroid.right - CycleBtnWid / 2,
				m_rectPeroid.top + g.getTextSize() + offsetY, g);
	}

	/**
	 * 清除k线数据
	 */
	public void clearKlineData() {
		// A start of 0 makes CalcScales jump to the last page of the next data, and initFlag false
		// reruns the layout.
		m_nPosStart = 0;
		m_KData = null;
		m_L2KlineOrderData = null;
		m_L2KlineTrancData = null;
		isShowPlumb = false;
		initFlag = false;
		// Dropping the helpers makes setIndexData and drawIndex create new ones for the next data;
		// the L2 index helpers are kept.
		volume = null;
		m_BOLL = null;
		m_DMA = null;
		m_KDJ = null;
		m_MACD = null;
		m_RSI = null;
		m_WR = null;
		m_BIAS = null;
		m_CCI = null;
		m_BRAR = null;
		m_PSY = null;

	}
	
	/**
	 * 清除L2 k线数据
	 */
	public void clearKlineL2Data()
	{
		// After this, changeIndex will ask the host again for data when an L2 index is chosen.
		m_L2KlineOrderData = null;
		m_L2KlineTrancData = null;
	}
	
	/**
	 * Names for the index dialog; the position picked is passed back to setZIndex.
	 */
	public String[] getDialogStrs() {
		return dialogStrs;
	}

	/**
	 * which is a position in the current dialog list, mapped to an id through indexValues; picking
	 * the index already shown does nothing.
	 */
	public void setZIndex(int which) {
		int tempI = indexValues[which];
		if (tempI != zIndex) {
			zIndex = tempI;
			changeIndex();
		}
	}
	
	/**
	 * L2DDX through L2BBD need order data and L2TRANC needs transaction data; when it is missing,
	 * the host is asked with action 100 or 101 and the setters build the index once it arrives.
	 * Otherwise the index is built now.
	 */
	private void changeIndex()
	{
		if(m_L2KlineOrderData == null && (zIndex >= L2DDX && zIndex <= L2BBD))
		{
			appOper.OnAction(this, 100, 0);
		}else if(m_L2KlineTrancData == null && (zIndex == L2TRANC))
		{
			appOper.OnAction(this, 101, 0);
		}else
		{
			setIndexData();
		}
		repaint();
	}
	
	/**
	 * True when the current index is an L2 one and its data is already present.
	 */
	public boolean isRequestL2Data()
	{
		return ((m_L2KlineOrderData != null && (zIndex >= L2DDX && zIndex <= L2BBD))
				|| (m_L2KlineTrancData != null && (zIndex == L2TRANC)));
	}
	
	/**
	 * Repeats changeIndex for the current index, asking for missing L2 data again or rebuilding.
	 */
	public void requestL2Data()
	{
		changeIndex();
	}

	/**
	 * Changes the id only; the helper is created and drawn on the next paint.
	 */
	public void setZindexVol() {
		zIndex = VOLUME;
	}

	public void setCycleStr(String cycleStr) {
		m_CycleStr = cycleStr;
	}
	
	/**
	 * Replaces the L2 button slots with two non-L2 indexes and cuts the dialog list to seven
	 * non-L2 entries, so neither the buttons nor the dialog can select an L2 index afterwards.
	 */
	public void resetIndexButtonItem()
	{
		btnStrs[2] = "KDJ";
		btnStrs[3] = "RSI";
		btnIndexValue[2] = KDJ;
		btnIndexValue[3] = RSI;
		
		dialogStrs = new String[7];
		indexValues = new int[7];
		dialogStrs[0] = "BOLL";
		indexValues[0] = BOLL;
		dialogStrs[1] = "WR";
		indexValues[1] = WR;
		dialogStrs[2] = "BIAS";
		indexValues[2] = BIAS;
		dialogStrs[3] = "CCI";
		indexValues[3] = CCI;
		dialogStrs[4] = "DMA";
		indexValues[4] = DMA;
		dialogStrs[5] = "BRAR";
		indexValues[5] = BRAR;
		dialogStrs[6] = "PSY";
		indexValues[6] = PSY;
	}

	/**
	 * The draw code and touch code read this flag, but the icon's rectangle is set only when
	 * initAreaRect runs.
	 */
	public void setIfAdded(boolean added) {
		this.added = added;
	}
}
