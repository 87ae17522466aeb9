/*
 * Draws an intraday minute chart on a canvas: a price panel with price and average-price lines on
 * a scale centered on the previous close, and a lower panel that shows volume or one selectable
 * indicator. Below them sit a time axis and a row of indicator buttons. Callers push data through
 * setData, which derives scales in CalcScales before loading indicator data, and through
 * setL2MinData, which derives L2 ranges in calcL2; both then repaint. paint lays out the panel
 * rectangles and creatImage turns minute points into pixel segment arrays, which drawMinChart
 * draws before drawScalesOfPrice writes labels over them. Touch input moves a crosshair, switches
 * the lower-panel mode and reports actions through appOper.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.AppInfo;
import app.MarketTime;
import app.baseclass.BaseControl;

import dataStructure.L2MinOrderData;
import dataStructure.MinZipData;

import meldalix.control.KLineIndex.BIAS;
import meldalix.control.KLineIndex.KDJ;
import meldalix.control.KLineIndex.MACD;
import meldalix.control.KLineIndex.PSY;
import meldalix.control.KLineIndex.RSI;
import meldalix.control.KLineIndex.WR;

import solnevio.viewActivity.R;

import java.text.DecimalFormat;

import util.ColorTools;
import util.MathFP;
import util.MathTools;
import util.Util;

public class MinChart extends BaseControl
{
	/**
	 * Shared by all instances and decoded only once, by the first constructor that finds it null.
	 */
	private static Bitmap add_icon;
	/**
	 * Set on a touch-down inside the add-icon rectangle; the icon's action fires on touch-up only
	 * while this is still set, so a press must both begin and end on the icon.
	 */
	private boolean btnadd_pressed;
	/**
	 * Lower-panel mode codes held in iIndexType. The button and menu value arrays below map a
	 * tapped position to one of them; SHOW_DIALOG opens the indicator menu instead of being a
	 * mode.
	 */
	private final int SHOW_VOL = 0;
	private final int SHOW_BS_POWER = 1;
	private final int SHOW_DDX = 2;
	private final int SHOW_BBD = 3;
	private final int SHOW_MAIN = 4;
	private final int SHOW_DIALOG = 5;
	private final int SHOW_MACD = 6;
	private final int SHOW_KDJ = 7;
	private final int SHOW_BIAS = 8;
	private final int SHOW_PSY = 9;
	private final int SHOW_RSI = 10;
	private final int SHOW_WR = 11;

	private int iIndexType = SHOW_VOL;

	/**
	 * Labels of the button row; each position pairs with the value at the same index of
	 * btnIndexValue, and noLV2Strs likewise pairs with btnNoLV2IndexValue.
	 */
	private String[] btnStrs =
	{ "成交量", "DDX", "BBD", "MACD", ">>" };
	private String[] noLV2Strs =
	{ "成交量", "MACD", "KDJ", "RSI", ">>" };

	/**
	 * Menu labels pair by position with menuIndexValue, and the no-level-2 list pairs with
	 * menuNoLV2IndexValue; setZIndex turns a picked menu position into a mode through these pairs.
	 */
	private String[] indexMenuStrings =
	{ "KDJ", "逐单资金", "买卖力道", "RSI", "BIAS", "WR", "PSY" };

	private String[] indexMenuNoLV2STrings =
	{ "买卖力道", "BIAS", "WR", "PSY" };

	private int[] btnIndexValue =
	{ SHOW_VOL, SHOW_DDX, SHOW_BBD, SHOW_MACD, SHOW_DIALOG };
	private int[] btnNoLV2IndexValue =
	{ SHOW_VOL, SHOW_MACD, SHOW_KDJ, SHOW_RSI, SHOW_DIALOG };

	private int[] menuIndexValue =
	{ SHOW_KDJ, SHOW_MAIN, SHOW_BS_POWER, SHOW_RSI, SHOW_BIAS, SHOW_WR, SHOW_PSY };

	private int[] menuNoLV2IndexValue =
	{ SHOW_BS_POWER, SHOW_BIAS, SHOW_WR, SHOW_PSY };

	/**
	 * Chooses which label and value arrays the button row, the touch handler and the menu use;
	 * resetIndexButtonItem always leaves it false.
	 */
	private boolean haveLevel2Button = false;

	/**
	 * Price label format; CalcScales replaces it with a pattern whose decimal count follows the
	 * instrument, so scale and readout prices track that precision.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	DecimalFormat df3 = new DecimalFormat("0.000");

	private KDJ m_KDJ;
	private RSI m_RSI;
	private PSY m_PSY;
	private BIAS m_BIAS;
	private WR m_WR;

	private MACD m_MACD;

	private MinZipData m_MinData;

	/**
	 * When true the button row is neither laid out nor drawn, touches are ignored, and the stock's
	 * name and code are drawn as a watermark over the price panel.
	 */
	public boolean IsTwoStocksCompare = false;// 表示为联动的时候

	private L2MinOrderData m_L2MinData;

	/**
	 * When set, creatImage fills rdpy and drawMinChart draws position bars from the middle line of
	 * the price panel.
	 */
	private boolean isRdp = false; // 是否显示仓差 默认为不显示

	Paint smallPaint;

	/**
	 * Guards the initAreaRect call in paint; while it stays false the panel rectangles are
	 * recomputed on each paint, so size changes and the added flag are picked up.
	 */
	boolean initFlag = false;

	/**
	 * Width of the left scale column, measured from a sample label in the constructor; the price
	 * and volume panels start one pixel right of it.
	 */
	int scalesWid = 0;

	/**
	 * Panel rectangles filled by initAreaRect from the view size; drawing and hit-testing read
	 * them, so they must be set before creatImage or onTouchEvent use them.
	 */
	private Rect m_rectPriceScales = new Rect();
	private Rect m_rectPrice = new Rect();
	private Rect m_rectVolumeTitle = new Rect();
	private Rect m_rectVolumeScales = new Rect();
	private Rect m_rectVolume = new Rect();
	private Rect m_rectTime = new Rect();
	private Rect m_rectButton = new Rect();
	private Rect m_rectAddImage = new Rect();

	/**
	 * Counts of horizontal scale values; ScalesOfPrice and ScalesOfVolume are sized from them, and
	 * the label offsets in drawScalesOfPrice for indexes 1 and 3 assume five price lines.
	 */
	private int m_nPriceLineNum = 5;
	private int m_nVolumeLineNum = 3;

	/**
	 * Price scale values from top to bottom, written by CalcScales: index 0 is the panel top, the
	 * middle index is the previous close, the last is the bottom.
	 */
	private float[] ScalesOfPrice = new float[m_nPriceLineNum];
	/**
	 * Range of the buy/sell power panel: the largest buy or sell total, and the smallest
	 * buy-minus-sell difference, which never rises above zero because it starts at 0.
	 */
	private long maxBSVol = 0;
	private long minBSVol = 0;

	private long maxOpenInterestVol = 0; // 增仓相关最大值
	private long minOpenInterestVol = 0; // 减仓相关最小值

	/**
	 * Position-difference range as [max, min], widened to at least plus and minus 100 by
	 * CalcScales.
	 */
	private int[] ScalesOfRdp = new int[2];
	/**
	 * Volume scale values from the top down, so index 0 is the largest and the last is zero.
	 */
	private long[] ScalesOfVolume = new long[m_nVolumeLineNum];

	/**
	 * Fraction of the panel width at which the first session ends; set by setMax_Num and used for
	 * the session divider and the middle time label.
	 */
	private float midScale;

	/**
	 * Number of minute slots across the width; setMax_Num replaces it from the market table, and
	 * when more points arrive only the newest MAX_NUM are drawn.
	 */
	public int MAX_NUM = 242;// 列表分时图单日最大个数

	/**
	 * Session times of the current market as HHMM integers; when null, paint falls back to fixed
	 * time labels and getCurTimeStr to fixed bases.
	 */
	private MarketTime pItem = null;

	private int type = 2;// 股票类型
	private byte marketid;
	boolean isShowPlumb = false;

	/**
	 * Crosshair point index; it starts at 239 because MAX_NUM is still 242 when this initializer
	 * runs, and indicator value labels read it even while the crosshair is hidden.
	 */
	private int m_nPosPlumb = MAX_NUM - 3;

	/**
	 * Crosshair readout strings filled by setPriceTile, one for each label in pTitle at the same
	 * index.
	 */
	private String[] titleOfPrice = new String[6];
	private String[] pTitle =
	{ "时", "价", "均", "涨", "幅", "量" };
	/**
	 * Height of one text row in the layout; the volume title row and the time axis each take one.
	 */
	private int textHei = AppInfo.SIZE_MEDIUM + 4;
	/**
	 * Height of the button row: the button bitmap plus gapTextY above and below, or 0 when there
	 * is no button row.
	 */
	private int ImageBtnHei = 0;
	private int gapTextY = 2;

	private Bitmap buttonIndex = null;

	/**
	 * When true, initAreaRect reserves a 30-pixel band at the top and paint draws a header there
	 * titled with historyData.
	 */
	public boolean isHistoryMin = false;

	private int top = 0;

	public String historyData = "";

	private boolean isIForFutrue = false; // 该股票是否为期货

	/**
	 * When false, initAreaRect places the add icon at the top center of the price panel and paint
	 * draws it.
	 */
	private boolean added = true; // 表示是否加入自选

	/**
	 * Both text paints get the medium size; the button bitmap's height sets the button row height,
	 * and a failed decode leaves that height at 0 while the exception is only printed.
	 */
	public MinChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		smallPaint = new Paint();
		smallPaint.setTextSize(AppInfo.SIZE_MEDIUM);
		smallPaint.setAntiAlias(true);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		initFlag = false;

		// The width of this sample label becomes the scale column width, so price labels wider
		// than it run past the column.
		scalesWid = (int) smallPaint.measureText("10000.00");
		isHistoryMin = false;
		top = 0;
		isShowPlumb = false;
		IsTwoStocksCompare = false;
		try
		{
			buttonIndex = BitmapFactory.decodeResource(getResources(), R.drawable.btn_kline_index);

			ImageBtnHei = buttonIndex.getHeight() + gapTextY * 2;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		if (add_icon == null)
		{
			add_icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.min_add_icon);
		}
	}

	/**
	 * Returns the lower panel to volume and drops both data sets, so later paints draw only the
	 * empty frame and placeholder totals until setData is called.
	 */
	public void initIndex()
	{
		this.iIndexType = SHOW_VOL;
		// 清空所有数据
		clearData();
	}

	/**
	 * Splits the view vertically: the price panel gets two thirds of the height left after the
	 * volume title, time axis and button rows, and the volume panel half the price panel's height.
	 * Example: height 500, text row 20 and button row 40 leave 420, so the price panel is 420/3*2
	 * = 280 and the volume panel 140, and 280+20+140+20+40 = 500.
	 */
	private void initAreaRect()
	{
		// 	计算开始绘制的位置
		int curHei = this.getHeight();
		int curWid = this.getWidth();
		// History mode shifts everything down past the 30-pixel header band and removes the button
		// row.
		if (isHistoryMin)
		{
			top = 30;
			curHei -= top;
			ImageBtnHei = 0;
		}
		// Two-stock mode also removes the button row, giving its height to the panels.
		if (IsTwoStocksCompare)
		{
			ImageBtnHei = 0;
		}
		//	设置每个区域的大小坐标
		m_rectPriceScales.set(0, top + 1, scalesWid, top + (curHei - textHei * 2 - ImageBtnHei) / 3 * 2);
		m_rectPrice.set(scalesWid + 1, top + 1, curWid - 1, top + m_rectPriceScales.height());
		m_rectVolumeTitle.set(scalesWid + 1, m_rectPrice.bottom, getRight(), m_rectPrice.bottom + textHei);
		m_rectVolumeScales.set(0, m_rectVolumeTitle.bottom, scalesWid, m_rectVolumeTitle.bottom
				+ m_rectPriceScales.height() / 2);
		m_rectVolume.set(m_rectPrice.left, m_rectVolumeScales.top, curWid - 1, m_rectVolumeScales.top
				+ m_rectVolumeScales.height());
		m_rectTime.set(m_rectVolumeTitle.left, m_rectVolume.bottom, curWid, m_rectVolume.bottom + textHei);

		if (!isHistoryMin)
		{
			m_rectButton.set(0, m_rectTime.bottom, curWid, m_rectTime.bottom + ImageBtnHei);
		}

		// When the stock is not yet added, the icon rectangle sits just right of the price panel's
		// horizontal center; otherwise it is emptied so taps cannot hit it.
		if (!added)
		{
			m_rectAddImage.set(m_rectPrice.left + m_rectPrice.width() / 2 + 2, m_rectPrice.top + 2, m_rectPrice.left
					+ m_rectPrice.width() / 2 + add_icon.getWidth() + 2, m_rectPrice.top + add_icon.getHeight() + 2);
		}
		else
		{
			m_rectAddImage.set(0, 0, 0, 0);
		}
	}

	@Override
	public void paint(Canvas canvas)
	{
		// Drawing order matters: background, then grid and buttons, then time labels, then curves,
		// then scale labels over them, the crosshair readout, the history header and finally the
		// add icon on top. Any exception stops the remaining steps for this frame and is only
		// printed.
		if (!initFlag)
		{
			initAreaRect();
		}
		try
		{
			g.setColor(Color.BLACK);
			g.setStyle(Style.FILL);
			canvas.drawRect(0, 0, getWidth(), getHeight(), g); // --------------绘制背景色  

			drawFrame(canvas); // ----------------------------------------绘制边框(坐标系)
			smallPaint.setColor(Color.RED);
			smallPaint.setTextAlign(Align.LEFT);
			smallPaint.setStyle(Style.FILL);
			// With session times the axis shows the first open at the left, first close and second
			// open at the session divider, and the second close at the right; otherwise fixed
			// labels sit at left, center and right.
			if (pItem != null)
			{
				// The baseline is the row top minus the font ascent plus one, which keeps glyphs
				// inside the time row; every text row below uses the same pattern.
				canvas.drawText(getScaleMinStr(pItem.firstOpen), m_rectTime.left + 1, m_rectTime.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

				smallPaint.setTextAlign(Align.CENTER);
				canvas.drawText(getScaleMinStr(pItem.firstClose) + "/" + getScaleMinStr(pItem.secondOpen), scalesWid
						+ m_rectPrice.width() * midScale, m_rectTime.top - smallPaint.getFontMetricsInt().ascent + 1,
						smallPaint);

				smallPaint.setTextAlign(Align.RIGHT);
				canvas.drawText(getScaleMinStr(pItem.secondClose), getWidth() - 1, m_rectTime.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			}
			else
			{
				canvas.drawText("9:30", m_rectTime.left + 1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent + 1,
						smallPaint);
				smallPaint.setTextAlign(Align.CENTER);
				canvas.drawText("13:00", m_rectTime.left + m_rectTime.width() / 2, m_rectTime.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
				smallPaint.setTextAlign(Align.RIGHT);
				canvas.drawText("15:00", m_rectTime.right - 1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent
						+ 1, smallPaint);

			}
			creatImage(canvas); // -----------------------------------------根据股票的数据产生图像
			drawScalesOfPrice(canvas); // ---------------------------------绘制坐标系

			if (isShowPlumb)
			{
				drawTitle(canvas);
			}

			// The header fill covers y 1 to 28 inside the 30-pixel offset reserved by
			// initAreaRect, and the title is roughly centered vertically in it.
			if (isHistoryMin)
			{
				g.setStyle(Style.STROKE);
				g.setColor(Color.GRAY);
				canvas.drawRect(0, 0, getRight() - 1, getBottom() - 1, g);
				g.setStyle(Style.FILL);
				g.setColor(0xFF603012);
				canvas.drawRect(1, 1, getRight() - 1, 28, g);
				Paint tempP = new Paint();
				tempP.setAntiAlias(true);
				tempP.setTextSize(AppInfo.SIZE_SMALL);
				tempP.setTextAlign(Align.CENTER);
				tempP.setColor(Color.WHITE);
				tempP.setStyle(Style.FILL);
				canvas.drawText(historyData + "分时", getWidth() / 2, (30 - tempP.getTextSize()) / 2 + tempP.getTextSize()
						- 2, tempP);
			}

			if (!added)
			{
				canvas.drawBitmap(add_icon, null, m_rectAddImage, g);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Formats an HHMM integer as a clock string, padding minutes below ten; 905 gives "9:05" and
	 * 1300 gives "13:00".
	 */
	private String getScaleMinStr(int iTime)
	{
		int hour = iTime / 100;
		int min = iTime % 100;
		if (min < 10)
		{
			return hour + ":0" + min;
		}
		return hour + ":" + min;
	}

	///绘制坐标系
	private void drawFrame(Canvas canvas)
	{
		// Draws panel borders and grid with antialiasing off so one-pixel lines stay sharp,
		// restoring it before buttons and text; the price panel gets quarter lines with a doubled
		// middle line at the previous-close level.
		g.setAntiAlias(false);
		g.setStyle(Style.STROKE);
		g.setColor(Color.RED);
		canvas.drawRect(m_rectPrice, g);
		canvas.drawRect(m_rectVolume, g);

		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 4, m_rectPrice.right, m_rectPrice.top
				+ m_rectPrice.height() / 4, g);
		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 2, m_rectPrice.right, m_rectPrice.top
				+ m_rectPrice.height() / 2, g);
		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 2 + 1, m_rectPrice.right,
				m_rectPrice.top + m_rectPrice.height() / 2 + 1, g);
		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 4 * 3, m_rectPrice.right,
				m_rectPrice.top + m_rectPrice.height() / 4 * 3, g);

		// The volume panel gets a solid half line in volume mode, a dotted one for the
		// oscillator-style indicators, and none in other modes.
		if (iIndexType == SHOW_VOL)
		{
			canvas.drawLine(m_rectVolume.left, m_rectVolume.top + m_rectVolume.height() / 2, m_rectVolume.right,
					m_rectVolume.top + m_rectVolume.height() / 2, g);
		}
		else if (iIndexType == SHOW_WR || iIndexType == SHOW_RSI || iIndexType == SHOW_PSY || iIndexType == SHOW_BIAS
				|| iIndexType == SHOW_KDJ)
			drawPointRowLine(canvas, g, m_rectVolume.left, m_rectVolume.top + m_rectVolume.height() / 2,
					m_rectVolume.width());

		// The vertical session divider sits at midScale of the width when session times are known,
		// else at the center.
		if (pItem != null)
		{
			canvas.drawLine(m_rectPrice.left + m_rectPrice.width() * midScale, m_rectPrice.top, m_rectPrice.left
					+ m_rectPrice.width() * midScale, m_rectPrice.bottom, g);
			canvas.drawLine(m_rectPrice.left + m_rectPrice.width() * midScale, m_rectVolume.top, m_rectPrice.left
					+ m_rectPrice.width() * midScale, m_rectVolume.bottom, g);
		}
		else
		{
			canvas.drawLine(m_rectPrice.left + m_rectPrice.width() / 2, m_rectPrice.top, m_rectPrice.left
					+ m_rectPrice.width() / 2, m_rectPrice.bottom, g);
			canvas.drawLine(m_rectPrice.left + m_rectPrice.width() / 2, m_rectVolume.top, m_rectPrice.left
					+ m_rectPrice.width() / 2, m_rectVolume.bottom, g);
		}
		g.setAntiAlias(true);

		if (!isHistoryMin)
		{
			if (!IsTwoStocksCompare)
			{
				drawButton(canvas);
			}
		}

		// Each marker gets a "*" at its slot's x, clamped between 5 pixels right of the scale
		// column and 10 pixels left of the panel edge; onTouchEvent hit-tests markers with the
		// same clamping.
		if (minePos != null)
		{
			g.setColor(0xffaaaa00);

			for (int i = 0; i < minePos.length; i++)
			{
				int tempX = m_rectPrice.left + minePos[i] * m_rectPrice.width() / MAX_NUM;
				if (tempX < scalesWid + 5)
				{
					tempX = scalesWid + 5;
				}
				if (tempX > m_rectPrice.right - 10)
				{
					tempX = m_rectPrice.right - 10;
				}
				g.setStyle(Style.FILL);

				canvas.drawText("*", tempX, m_rectPrice.top + AppInfo.SIZE_MEDIUM + 5, g);
			}
		}

		// For market id 6 a translucent notice text taken from AppInfo is drawn near the bottom
		// right of the price panel.
		if (marketid == 6)
		{
			Paint paint = new Paint();
			paint.setColor(0x50FFFFFF);
			paint.setTextSize(g.getTextSize() * 2);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(AppInfo.HKDelayTips,
					m_rectPrice.right - g.getTextSize(), m_rectPrice.bottom
							- g.getTextSize(), paint);
		}
	}

	/**
	 * Converts each minute point into pixel segments in the coordinate arrays, then draws them
	 * through drawMinChart. The arrays are reallocated on every call with one row per point and
	 * indexed by absolute point index; past MAX_NUM points, rows before iPos stay zero and drawing
	 * starts at iPos so the newest MAX_NUM points fill the width. Synchronized with setIndexData
	 * on this instance.
	 */
	private synchronized void creatImage(Canvas canvas)
	{
		if (m_MinData != null)
		{

			int nLen = m_MinData.minPointsLen;

			// Price y values are measured down from the top scale value across the whole scale
			// span, so a price equal to ScalesOfPrice[0] lands on the panel top.
			float MM = ScalesOfPrice[0] - ScalesOfPrice[m_nPriceLineNum - 1];
			float MAX = ScalesOfPrice[0];
			int MR = ScalesOfRdp[0] - ScalesOfRdp[1];

			int iPos = 0;

			if (nLen > MAX_NUM)
			{
				iPos = nLen - MAX_NUM;
			}

			// 画最小消息点汇总
			int high = m_rectPrice.height() - 2; // 考虑画的时候，图像不被覆盖的话，长度需要对应调整
			int width = m_rectPrice.width() - 2;
			int left = m_rectPrice.left + 1;
			int top = m_rectPrice.top + 1;

			apxy = new int[nLen][4];
			pxy = new int[nLen][4];
			vxy = new int[nLen][4];

			bsy = new int[nLen];
			by = new int[nLen];
			sy = new int[nLen];

			if (isRdp)
				rdpy = new int[nLen][2];

			if (isIForFutrue)
				fvxy = new int[nLen][4];

			// The buy/sell panel maps values linearly: tempFVol is pixels per unit and the zero
			// line sits (span - |min|) units below the top. Example: max 1000, min -200 and height
			// 120 give span 1200, 0.1 px per unit and zero at volTop+100; a buy total of 500 sits
			// at volTop+50, and a net buy of 300 draws from volTop+70 down to the zero line.
			float mmV = Math.abs(maxBSVol - minBSVol);
			double tempFVol = (double) m_rectVolume.height() / mmV;
			float hV = (float) ((mmV - Math.abs(minBSVol)) * tempFVol); // 0点所在的位置
			int volTop = m_rectVolume.top;

			int midVolY = volTop + (int) hV;

			// Futures open-interest lines use the middle three quarters of the volume panel; with
			// height 160 they span volTop+20 to volTop+140.
			int IF_Top = volTop + (m_rectVolume.height()) / 8;
			int IF_HEI = (m_rectVolume.height() * 3) / 4;
			long IF_MM = maxOpenInterestVol - minOpenInterestVol;
			//nLen >1 表示多余1个分时
			if (nLen != 1)
			{
				// Each pass builds the segment from point i to i+1 at slot positions counted from
				// iPos; the last point has no successor and is handled after the loop.
				for (int i = iPos; i < nLen - 1; i++)
				{
					int x0 = left + (int) MathTools.getScalePos(i - iPos, MAX_NUM, width);
					int x1 = left + (int) MathTools.getScalePos(i + 1 - iPos, MAX_NUM, width);

					// The average segment is skipped where either endpoint's average is zero,
					// leaving that apxy row zero.
					if (m_MinData.minPoints[i].m_nAvgPrice != 0.0f && m_MinData.minPoints[i + 1].m_nAvgPrice != 0.0f)
					{
						int y0 = top
								+ (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nAvgPrice, MM, high);
						int y1 = top
								+ (int) MathTools
										.getScalePos(MAX - m_MinData.minPoints[i + 1].m_nAvgPrice, MM, high);

						apxy[i][0] = x0;
						apxy[i][1] = y0;
						apxy[i][2] = x1;
						apxy[i][3] = y1;

					}
					// 产生价格点集合
					int y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nPrice, MM, high);
					int y1 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i + 1].m_nPrice, MM, high);

					pxy[i][0] = x0;
					pxy[i][1] = y0;
					pxy[i][2] = x1;
					pxy[i][3] = y1;

					// 针对期货的情况，准备持仓量点集合
					if (isIForFutrue)
					{
						y0 = IF_Top
								+ (int) MathTools.getScalePos(maxOpenInterestVol
										- m_MinData.minPoints[i].m_lOpenInterest, IF_MM, IF_HEI);
						y1 = IF_Top
								+ (int) MathTools.getScalePos(maxOpenInterestVol
										- m_MinData.minPoints[i + 1].m_lOpenInterest, IF_MM, IF_HEI);

						fvxy[i][0] = x0;
						fvxy[i][1] = y0;
						fvxy[i][2] = x1;
						fvxy[i][3] = y1;
					}

					// Volume bars are vertical segments from the panel bottom up to the scaled
					// volume, with ScalesOfVolume[0] as full height.
					y0 = m_rectVolume.bottom
							- 1
							- (int) MathTools.getScalePos(m_MinData.minPoints[i].m_nVol, ScalesOfVolume[0],
									m_rectVolume.height() - 2);

					// 成交量点集合
					vxy[i][0] = x0;
					vxy[i][1] = y0;
					vxy[i][2] = x0;
					vxy[i][3] = m_rectVolume.bottom - 1;

					// 买卖力道的做轴数据
					by[i] = (int) ((maxBSVol - m_MinData.minPoints[i].m_TotalBuyVol) * tempFVol) + volTop;
					sy[i] = (int) ((maxBSVol - m_MinData.minPoints[i].m_TotalSellVol) * tempFVol) + volTop;

					int hhh = (int) ((m_MinData.minPoints[i].m_TotalBuyVol - m_MinData.minPoints[i].m_TotalSellVol) * tempFVol);
					bsy[i] = midVolY - hhh;

					// Position bars grow upward from the price panel's middle line and use at most
					// a quarter of its height, scaled by the position range.
					if (isRdp)
					{
						// 仓位
						y0 = (int) MathTools.getScalePos(m_MinData.minPoints[i].m_sRdp, MR, high / 4); // 只占据
						// TOP-》1/4
						rdpy[i][0] = m_rectPrice.height() / 2 + top - 1 - y0;
						rdpy[i][1] = m_rectPrice.height() / 2 + top - 1;
					}
				}

				// The final point reuses the segment from the second-last to the last point, but
				// its volume bar stands at the last point's own x.
				int tempPos = nLen - 1;
				int x0 = left + (int) MathTools.getScalePos(tempPos - 1, MAX_NUM, width);
				int x1 = left + (int) MathTools.getScalePos(tempPos, MAX_NUM, width);

				if (m_MinData.minPoints[tempPos - 1].m_nAvgPrice != 0.0f
						&& m_MinData.minPoints[tempPos].m_nAvgPrice != 0.0f)
				{
					int y0 = top
							+ (int) MathTools.getScalePos(MAX - m_MinData.minPoints[tempPos - 1].m_nAvgPrice, MM,
									high);
					int y1 = top
							+ (int) MathTools.getScalePos(MAX - m_MinData.minPoints[tempPos].m_nAvgPrice, MM, high);

					apxy[tempPos][0] = x0;
					apxy[tempPos][1] = y0;
					apxy[tempPos][2] = x1;
					apxy[tempPos][3] = y1;
				}

				int y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[tempPos - 1].m_nPrice, MM, high);
				int y1 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[tempPos].m_nPrice, MM, high);
				// 价格点集合
				pxy[tempPos][0] = x0;
				pxy[tempPos][1] = y0;

				pxy[tempPos][2] = x1;
				pxy[tempPos][3] = y1;

				// 针对期货的情况，准备持仓量点集合
				if (isIForFutrue)
				{
					y0 = IF_Top
							+ (int) MathTools.getScalePos(maxOpenInterestVol
									- m_MinData.minPoints[tempPos - 1].m_lOpenInterest, IF_MM, IF_HEI);
					y1 = IF_Top
							+ (int) MathTools.getScalePos(maxOpenInterestVol
									- m_MinData.minPoints[tempPos].m_lOpenInterest, IF_MM, IF_HEI);

					fvxy[tempPos][0] = x0;
					fvxy[tempPos][1] = y0;
					fvxy[tempPos][2] = x1;
					fvxy[tempPos][3] = y1;
				}

				y0 = m_rectVolume.bottom
						- 1
						- (int) MathTools.getScalePos(m_MinData.minPoints[tempPos].m_nVol, ScalesOfVolume[0],
								m_rectVolume.height() - 2);
				// 成交量点集合

				vxy[tempPos][0] = x1;
				vxy[tempPos][1] = y0;
				vxy[tempPos][2] = x1;
				vxy[tempPos][3] = m_rectVolume.bottom - 1;

				by[tempPos] = (int) ((maxBSVol - m_MinData.minPoints[tempPos].m_TotalBuyVol) * tempFVol) + volTop;
				sy[tempPos] = (int) ((maxBSVol - m_MinData.minPoints[tempPos].m_TotalSellVol) * tempFVol) + volTop;

				bsy[tempPos] = midVolY
						- (int) ((m_MinData.minPoints[tempPos].m_TotalBuyVol - m_MinData.minPoints[tempPos].m_TotalSellVol) * tempFVol);

				if (isRdp)
				{
					y0 = (int) MathTools.getScalePos(m_MinData.minPoints[tempPos].m_sRdp, MR, high / 4); // 只占据
					// TOP-》1/4
					rdpy[tempPos][0] = m_rectPrice.height() / 2 + top - 1 - y0;
					rdpy[tempPos][1] = m_rectPrice.height() / 2 + top - 1;
				}
			}
			//当只有一个分时点时, 画水平的线	
			else
			{
				// A single point gets a one-pixel horizontal segment so it is still visible.
				int x0 = left;
				int x1 = left + 1;

				if (m_MinData.minPoints[0].m_nAvgPrice != 0.0f)
				{
					int y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[0].m_nAvgPrice, MM, high);
					apxy[0][0] = x0;
					apxy[0][1] = y0;
					apxy[0][2] = x1;
					apxy[0][3] = y0;
				}

				int y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[0].m_nPrice, MM, high);
				pxy[0][0] = x0;
				pxy[0][1] = y0;
				pxy[0][2] = x1;
				pxy[0][3] = y0;

				y0 = m_rectVolume.bottom - 1
						- (int) MathTools.getScalePos(m_MinData.minPoints[0].m_nVol, ScalesOfVolume[0], m_rectVolume
								.height() - 2);
				vxy[0][0] = x0;
				vxy[0][1] = y0;
				vxy[0][2] = x0;
				vxy[0][3] = m_rectVolume.bottom - 1;

				// 针对期货的情况，准备持仓量点集合
				if (isIForFutrue)
				{
					y0 = IF_Top
							+ (int) MathTools.getScalePos(maxOpenInterestVol
									- m_MinData.minPoints[0].m_lOpenInterest, IF_MM, IF_HEI);

					fvxy[0][0] = x0;
					fvxy[0][1] = y0;
					fvxy[0][2] = x1;
					fvxy[0][3] = y0;
				}

				// 买卖力道
				by[0] = (int) ((maxBSVol - m_MinData.minPoints[0].m_TotalBuyVol) * tempFVol) + volTop;
				sy[0] = (int) ((maxBSVol - m_MinData.minPoints[0].m_TotalSellVol) * tempFVol) + volTop;

				bsy[0] = (int) ((maxBSVol - (m_MinData.minPoints[0].m_TotalBuyVol - m_MinData.minPoints[0].m_TotalSellVol)) * tempFVol)
						+ midVolY;

				if (isRdp)
				{
					y0 = (int) MathTools.getScalePos(m_MinData.minPoints[0].m_sRdp, MR, high / 4); // 只占据
					// TOP-》1/4
					rdpy[0][0] = m_rectPrice.height() / 2 + top - 1 - y0;
					rdpy[0][1] = m_rectPrice.height() / 2 + top - 1;
				}
			}
			drawMinChart(canvas, nLen);
		}
	}

	// 绘制曲线图
	private void drawMinChart(Canvas canvas, int nLen)
	{
		// Starts from the same iPos as creatImage, and recomputes the buy/sell zero line with the
		// same formula so bars end on the line creatImage used.
		if (m_MinData != null)
		{
			g.setAntiAlias(false);
			g.setStyle(Style.STROKE);

			int iPos = 0;
			if (nLen > MAX_NUM)
			{
				iPos = nLen - MAX_NUM;
			}

			int midPos = m_rectPrice.top + m_rectPrice.height() / 2 - 1; // 中间线的位置

			float mmV = Math.abs(maxBSVol - minBSVol);
			double tempFVol = (double) m_rectVolume.height() / mmV;
			float hV = (float) ((mmV - Math.abs(minBSVol)) * tempFVol); // 0点所在的位置
			int volTop = m_rectVolume.top;

			int midVolY = volTop + (int) hV;

			float infoY = m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent + 1; //某一项值所在的高度

			for (int i = iPos; i < nLen; i++)
			{
				// Rdp
				if (isRdp)
				{
					// Position bars whose top is at or above the middle line are red, those below
					// it green; both use the price point's x.
					if (rdpy[i][0] <= midPos)
					{
						g.setColor(Color.RED);
					}
					if (rdpy[i][0] > midPos)
					{
						g.setColor(Color.GREEN);
					}
					canvas.drawLine(pxy[i][0], rdpy[i][0], pxy[i][0], rdpy[i][1], g);

				}

				// 画均价线
				g.setColor(Color.YELLOW);
				// The i != nLen - 1 test keeps i + 1 in range at the last point.
				if (m_MinData.minPoints[i].m_nAvgPrice != 0.0f && i != nLen - 1
						&& m_MinData.minPoints[i + 1].m_nAvgPrice != 0.0f)
					canvas.drawLine(apxy[i][0], apxy[i][1], apxy[i][2], apxy[i][3], g);

				// 画最新价线
				g.setColor(Color.WHITE);

				// A failure here skips only this point's price or open-interest segment.
				try
				{
					canvas.drawLine(pxy[i][0], pxy[i][1], pxy[i][2], pxy[i][3], g);

					if (isIForFutrue && iIndexType == SHOW_VOL)
					{
						canvas.drawLine(fvxy[i][0], fvxy[i][1], fvxy[i][2], fvxy[i][3], g);
					}
				} catch (Exception ex)
				{

				}

				if (iIndexType == SHOW_VOL)
				{
					g.setColor(Color.YELLOW);
					//画成交量,底部的线
					try
					{
						canvas.drawLine(vxy[i][0], vxy[i][1], vxy[i][2], vxy[i][3], g);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (iIndexType == SHOW_BS_POWER)
				{
					try
					{
						// Net buy volume picks the bar color: positive red, negative green, and no
						// bar at zero; the white and yellow lines join successive buy and sell
						// totals.
						long tempVol = m_MinData.minPoints[i].m_TotalBuyVol - m_MinData.minPoints[i].m_TotalSellVol;

						if (tempVol > 0) // 净流入
						{
							g.setColor(Color.RED);
							canvas.drawLine(pxy[i][0], bsy[i], pxy[i][0], midVolY, g);
						}
						else if (tempVol < 0)
						{
							g.setColor(Color.GREEN);
							canvas.drawLine(pxy[i][0], bsy[i], pxy[i][0], midVolY, g);
						}

						if (i != nLen - 1)
						{
							g.setColor(Color.WHITE);
							canvas.drawLine(pxy[i][0], by[i], pxy[i][2], by[i + 1], g);
							g.setColor(Color.YELLOW);
							canvas.drawLine(pxy[i][0], sy[i], pxy[i][2], sy[i + 1], g);
						}

					} catch (Exception exx)
					{
						exx.printStackTrace();
					}
				}
			}

			// After the shared curves at most one lower-panel view is drawn and each branch
			// returns; volume and buy/sell power have no branch because the loop already drew
			// them.
			if (iIndexType == SHOW_DDX) // DDX 曲线图
			{
				drawL2DDXChart(canvas, g);
				return;
			}
			else if (iIndexType == SHOW_MAIN) // 大单主力线
			{
				drawL2MainChart(canvas, g); // 绘制大单资金曲线
				return;
			}
			else if (iIndexType == SHOW_BBD) // BBD
			{
				drawL2BBDChart(canvas, g);
				return;
			}
			else if (iIndexType == SHOW_MACD)
			{
				// The MACD object is created on first use with the volume rectangles; setData runs
				// on each paint so its values follow the current data.
				if (m_MACD == null)
				{
					m_MACD = new MACD(this);

					m_MACD.setRect(m_rectVolume, this.m_rectVolumeScales); // 设置画图的矩形框
				}
				m_MACD.setData(this);
				m_MACD.paint(canvas);

				// 输出VALUE
				try
				{
					// Value labels are chained left to right: each starts after the measured width
					// of all earlier label text in ss, so changing a label string also needs the
					// same change in ss.
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(Color.WHITE);

					smallPaint.setStyle(Style.FILL);

					canvas.drawText("DIF:" + m_MACD.getDIFInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1, infoY,
							smallPaint);
					String ss = "DIF:" + m_MACD.getDIFInfo(m_nPosPlumb);

					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(" DEA:" + m_MACD.getDEAInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
					ss += " DEA:" + m_MACD.getDEAInfo(m_nPosPlumb);

					smallPaint.setColor(Color.MAGENTA);
					canvas.drawText(" MACD:" + m_MACD.getMACDInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent
							+ 1, smallPaint);
				} catch (Exception ex)
				{

				}
				return;
			}
			else if (iIndexType == SHOW_KDJ)
			{
				if (m_KDJ == null)
				{
					m_KDJ = new KDJ(this);
				}
				// Unlike MACD, the other indicators get their rectangles on every paint, so a
				// layout change reaches them at once.
				m_KDJ.setRect(m_rectVolume, m_rectVolumeScales);

				m_KDJ.paint(canvas);

				// 输出VALUE
				try
				{
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(Color.WHITE);

					smallPaint.setStyle(Style.FILL);

					canvas.drawText("K:" + m_KDJ.getKInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1, infoY, smallPaint);
					String ss = "K:" + m_KDJ.getKInfo(m_nPosPlumb);

					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(" D:" + m_KDJ.getDInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
					ss += " D:" + m_KDJ.getDInfo(m_nPosPlumb);

					smallPaint.setColor(Color.MAGENTA);
					canvas.drawText(" J:" + m_KDJ.getJInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
				} catch (Exception ex)
				{

				}

				return;
			}
			else if (iIndexType == SHOW_BIAS)
			{
				if (m_BIAS == null)
				{
					m_BIAS = new BIAS(this);
				}
				m_BIAS.setRect(m_rectVolume, m_rectVolumeScales);

				m_BIAS.paint(canvas);

				// 输出VALUE
				try
				{
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(0xfffffffe);

					smallPaint.setStyle(Style.FILL);

					canvas.drawText("BIAS1:" + m_BIAS.getBIAS1Info(m_nPosPlumb), m_rectVolumeTitle.left + 1, infoY,
							smallPaint);
					String ss = "BIAS1:" + m_BIAS.getBIAS1Info(m_nPosPlumb);

					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(" BIAS2:" + m_BIAS.getBIAS2Info(m_nPosPlumb), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
					ss += " BIAS2:" + m_BIAS.getBIAS2Info(m_nPosPlumb);

					smallPaint.setColor(Color.MAGENTA);
					canvas.drawText(" BIAS3:" + m_BIAS.getBIAS3Info(m_nPosPlumb), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
				} catch (Exception ex)
				{

				}

				return;
			}
			else if (iIndexType == SHOW_PSY) // PSY
			{
				if (m_PSY == null)
				{
					m_PSY = new PSY(this);
				}
				m_PSY.setRect(m_rectVolume, m_rectVolumeScales);

				m_PSY.paint(canvas);
				// 输出VALUE
				try
				{
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setStyle(Style.FILL);
					smallPaint.setColor(0xfffffffe);

					// PSY shows a single value, so no width chaining is needed.
					canvas.drawText("PSY(12):" + m_PSY.getPSYInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1, infoY,
							smallPaint);

				} catch (Exception ex)
				{

				}
				return;
			}
			else if (iIndexType == SHOW_RSI) // RSI(N)
			{
				if (m_RSI == null)
				{
					m_RSI = new RSI(this);
				}
				m_RSI.setRect(m_rectVolume, m_rectVolumeScales);

				m_RSI.paint(canvas);
				// 输出VALUE
				try
				{
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(Color.WHITE);
					smallPaint.setStyle(Style.FILL);

					// Index 0, 1 and 2 of the returned array are written under the RSI6, RSI12 and
					// RSI24 labels.
					canvas.drawText("RSI6:" + m_RSI.getRSIInfo(m_nPosPlumb)[0], m_rectVolumeTitle.left + 1, infoY,
							smallPaint);
					String ss = "RSI6:" + m_RSI.getRSIInfo(m_nPosPlumb)[0];

					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(" RSI12:" + m_RSI.getRSIInfo(m_nPosPlumb)[1], m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
					ss += " RSI12:" + m_RSI.getRSIInfo(m_nPosPlumb)[1];

					smallPaint.setColor(Color.MAGENTA);
					canvas.drawText(" RSI24:" + m_RSI.getRSIInfo(m_nPosPlumb)[2], m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
				} catch (Exception ex)
				{

				}
				return;
			}
			else if (iIndexType == SHOW_WR) // WR
			{
				if (m_WR == null)
				{
					m_WR = new WR(this);
				}
				m_WR.setRect(m_rectVolume, m_rectVolumeScales);

				m_WR.paint(canvas);
				// 输出VALUE
				try
				{
					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(0xfffffffe);
					smallPaint.setStyle(Style.FILL);

					canvas.drawText("WR1:" + m_WR.getWInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1, infoY,
							smallPaint);
					String ss = "WR1:" + m_WR.getWInfo(m_nPosPlumb);

					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(" WR2:" + m_WR.getRInfo(m_nPosPlumb), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), infoY, smallPaint);
				} catch (Exception ex)
				{

				}
				return;
			}
		}
	}

	//计算坐标系上的刻度值
	public void CalcScales(long maxPriceT, long minPriceT)
	{
		// Derives the price, volume, buy/sell, position and open-interest ranges from the newest
		// MAX_NUM points plus the optional external extremes. It has to run before creatImage,
		// which divides by these ranges. Any exception is swallowed, leaving whatever values were
		// set up to that point.
		try
		{
			if (m_MinData != null)
			{
				maxOpenInterestVol = 0;
				minOpenInterestVol = 0;
				maxBSVol = 0;
				minBSVol = 0;

				// The volume maximum starts at 2 so the scale step is never zero even with no
				// volume.
				long MaxVolume = 2;
				int nMinDatas = m_MinData.minPointsLen;
				float MaxPrice, MinPrice;
				float PrevClose;
				float MaxPoor;
				int MaxRdp = 0, MinRdp = 0;

				PrevClose = m_MinData.preCls;

				// Without a previous close the first price stands in; with no points as well, the
				// method returns and keeps the old scales.
				if (PrevClose == 0)
				{
					if (nMinDatas <= 0)
						return;
					PrevClose = m_MinData.minPoints[0].m_nPrice;
				}

				// 动态调整y轴的标签
				String pointStr = "0.";
				// One zero is appended per decimal place, so 3 decimals give the pattern "0.000".
				int pointCount = ((int) m_MinData.m_CodeInfo.m_bDecimal);

				for (int i = 0; i < pointCount; i++)
				{
					pointStr += "0";
				}
				df = new DecimalFormat(pointStr);
				// Starting 0.01 either side of the previous close keeps the price span nonzero
				// when every price equals it.
				MaxPrice = PrevClose + (float) (0.01);
				MinPrice = PrevClose - (float) (0.01);

				int iPos = 0;
				if (nMinDatas > MAX_NUM)
				{
					iPos = nMinDatas - MAX_NUM;
				}

				for (int i = iPos; i < nMinDatas; i++)
				{
					// 如果价格为零的话
					if (m_MinData.minPoints[i].m_nPrice == 0.0f)
					{
						// Zero prices are overwritten in the shared data with the previous point's
						// price, or the previous close for the first point, so a zero plots at the
						// neighboring level.
						m_MinData.minPoints[i].m_nPrice = (i == 0) ? PrevClose : m_MinData.minPoints[i - 1].m_nPrice;
					}
					MaxPrice = Math.max(m_MinData.minPoints[i].m_nPrice, MaxPrice);
					MaxPrice = Math.max(m_MinData.minPoints[i].m_nAvgPrice, MaxPrice);

					MinPrice = Math.min(m_MinData.minPoints[i].m_nPrice, MinPrice);
					// Zero averages are excluded from the minimum; a zero cannot raise the
					// maximum, so that side needs no test.
					if (m_MinData.minPoints[i].m_nAvgPrice > 0)
					{
						MinPrice = Math.min(m_MinData.minPoints[i].m_nAvgPrice, MinPrice);
					}
					MaxVolume = Math.max(m_MinData.minPoints[i].m_nVol, MaxVolume);
					MaxRdp = Math.max(m_MinData.minPoints[i].m_sRdp, MaxRdp);
					MinRdp = Math.min(m_MinData.minPoints[i].m_sRdp, MinRdp);

					maxBSVol = Math.max(m_MinData.minPoints[i].m_TotalBuyVol, maxBSVol);

					maxBSVol = Math.max(m_MinData.minPoints[i].m_TotalSellVol, maxBSVol);

					minBSVol = Math.min(m_MinData.minPoints[i].m_TotalBuyVol - m_MinData.minPoints[i].m_TotalSellVol,
							minBSVol);

					// 计算持仓量相关数据
					if (isIForFutrue)
					{
						maxOpenInterestVol = Math.max(m_MinData.minPoints[i].m_lOpenInterest, maxOpenInterestVol);
						minOpenInterestVol = Math.min(m_MinData.minPoints[i].m_lOpenInterest, minOpenInterestVol);

					}

				}

				// 动态调整仓位的大小
				if ((MaxRdp < 100) && (MinRdp > -100))
				{
					// Ranges inside plus and minus 100 are widened to exactly that, so small
					// differences draw as short bars.
					ScalesOfRdp[0] = 100;
					ScalesOfRdp[1] = -100;
				}
				else
				{
					ScalesOfRdp[0] = MaxRdp;
					ScalesOfRdp[1] = MinRdp;
				}

				// External extremes are scaled integers; with 2 decimals 1234 becomes 12.34, and
				// zero or negative values are ignored.
				if (maxPriceT > 0)
					MaxPrice = Math.max(maxPriceT / (float) Math.pow(10, pointCount), MaxPrice);

				if (minPriceT > 0)
					MinPrice = Math.min(minPriceT / (float) Math.pow(10, pointCount), MinPrice);

				// The scale is symmetric around the previous close using the larger deviation.
				// Example: close 10, high 10.5 and low 9.8 give deviation 0.5 and scales 10.5,
				// 10.25, 10, 9.75, 9.5.
				if ((MaxPrice - PrevClose) > (PrevClose - MinPrice))
					MaxPoor = MaxPrice - PrevClose;
				else
					MaxPoor = PrevClose - MinPrice;

				int nLen = m_nPriceLineNum / 2;

				ScalesOfPrice[0] = PrevClose + MaxPoor;

				ScalesOfPrice[nLen] = PrevClose;

				ScalesOfPrice[m_nPriceLineNum - 1] = PrevClose - MaxPoor;

				for (int i = 1; i < nLen; i++)
				{
					ScalesOfPrice[i] = ScalesOfPrice[0] - i * MaxPoor / nLen;
				}

				for (int i = 1; i < nLen; i++)
				{
					ScalesOfPrice[nLen + i] = ScalesOfPrice[nLen] - i * MaxPoor / nLen;
				}

				// Volume scales step by MaxVolume over the line count minus one in fixed-point
				// arithmetic, filled from the bottom, so MaxVolume 1000 gives about 1000, 500 and
				// 0.
				long f = MathFP.toFP(MaxVolume);
				long fl = MathFP.toFP(m_nVolumeLineNum - 1);
				f = MathFP.div(f, fl); // 定点数除法

				for (int i = 0; i < m_nVolumeLineNum; i++)
				{
					ScalesOfVolume[m_nVolumeLineNum - i - 1] = MathFP.toLong(MathFP.mul(f, MathFP.toFP(i)));
				}

			}

		} catch (Exception ex)
		{

		}

	}

	//绘制坐标轴上的刻度值
	private void drawScalesOfPrice(Canvas canvas)
	{
		// Writes scale labels in the left column and the lower panel's title row for the current
		// mode, after the curves so text sits on top; with no data it writes only placeholder
		// totals.
		smallPaint.setStyle(Style.FILL);
		String ss = "";
		//坐标系上的刻度
		if (m_MinData != null)
		{
			smallPaint.setTextAlign(Align.RIGHT);
			int x0 = m_rectPriceScales.right;

			int y0 = m_rectPriceScales.top + 1;
			int nh = (int) smallPaint.getTextSize();
			for (int i = 0; i < m_nPriceLineNum; i++)
			{
				// Labels above the middle hang below their grid line, those below sit above it,
				// and the middle one is centered; indexes 1 and 3 move a further half text height
				// toward the middle.
				int h = (int) MathTools.getScalePos(i, m_nPriceLineNum - 1, m_rectPriceScales.height());
				// Each price label is colored by comparing it with the middle scale value, the
				// previous close.
				int nColor = ColorTools.getUpDownColor(ScalesOfPrice[i], ScalesOfPrice[m_nPriceLineNum / 2]);

				// 为了美观x轴上第一个和最后一个坐标不能超过X轴的刻度
				int y1 = 0;
				if (i < m_nPriceLineNum / 2)
				{
					y1 = y0 + h + 2;
				}
				else if (i > m_nPriceLineNum / 2)
				{
					y1 = y0 + h - nh - 2;
				}
				else
				{
					y1 = y0 + h - nh / 2;
				}

				// 偏离中线的时候
				if (i == 1)
				{
					y1 -= nh / 2;
				}
				else if (i == 3)
				{
					y1 += nh / 2;
				}
				smallPaint.setColor(nColor);
				canvas.drawText(df.format(ScalesOfPrice[i]), x0, y1 - smallPaint.getFontMetrics().ascent, smallPaint);
			}

			// 成交量
			int y1 = m_rectVolumeScales.top;
			y0 = y1;
			if (iIndexType == SHOW_VOL)
			{
				// Only the top two volume values are written; the zero at the bottom stays
				// unlabeled.
				for (int i = 0; i < m_nVolumeLineNum - 1; i++)
				{
					int h = (int) MathTools.getScalePos(i, m_nVolumeLineNum - 1, m_rectVolume.height());
					y1 = y0 + h + 2;

					if (i % 2 > 0)
					{
						y1 -= (smallPaint.getTextSize()) / 2;
					}

					smallPaint.setColor(Color.YELLOW);

					canvas.drawText(MathTools.longToString(ScalesOfVolume[i]), m_rectVolumeScales.right, y1
							- smallPaint.getFontMetrics().ascent, smallPaint);
				}
				smallPaint.setTextAlign(Align.LEFT);

				smallPaint.setColor(Color.YELLOW);
				ss = "总量:" + MathTools.longToString(m_MinData.total_vol) + "  总额:"
						+ MathTools.longToString(m_MinData.total_sum);

				canvas.drawText(ss, m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

				// The open interest shown is the crosshair point's, right-aligned in the title
				// row.
				if (isIForFutrue && isShowPlumb) {
					smallPaint.setTextAlign(Align.RIGHT);
					smallPaint.setColor(Color.WHITE);

					ss = "持仓量:"
							+ MathTools.longToString(m_MinData.minPoints[m_nPosPlumb].m_lOpenInterest);

					canvas.drawText(ss, m_rectVolumeTitle.right-1, m_rectVolumeTitle.top
							- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
				}

			}
			//买卖力道
			else if (iIndexType == SHOW_BS_POWER)
			{
				// Without a crosshair the buy/sell readout shows the newest point.
				int nPos = m_nPosPlumb;
				if (!isShowPlumb)
				{
					nPos = m_MinData.minPointsLen - 1;
				}

				smallPaint.setColor(Color.YELLOW);
				canvas.drawText(MathTools.longToString(maxBSVol), m_rectVolumeScales.right, y1
						- smallPaint.getFontMetrics().ascent, smallPaint);
				canvas.drawText(MathTools.longToString(minBSVol), m_rectVolumeScales.right,
						m_rectVolumeScales.bottom, smallPaint);

				smallPaint.setTextAlign(Align.LEFT);
				//买卖范围的展示
				try
				{
					ss = "委买:" + MathTools.longToString(m_MinData.minPoints[nPos].m_TotalBuyVol);

					smallPaint.setColor(Color.WHITE);
					canvas.drawText(ss, m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
							- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(" 委卖:" + MathTools.longToString(m_MinData.minPoints[nPos].m_TotalSellVol),
							m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss), m_rectVolumeTitle.top
									- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
					ss += " 委卖:" + MathTools.longToString(m_MinData.minPoints[nPos].m_TotalSellVol);

					long diffVol = m_MinData.minPoints[nPos].m_TotalBuyVol - m_MinData.minPoints[nPos].m_TotalSellVol;
					// The long/short ratio stays 0 when sell volume is zero, so no division by
					// zero occurs; the net and ratio turn red only when net buy is positive, and
					// stay yellow otherwise.
					double dkb = 0;
					if (m_MinData.minPoints[nPos].m_TotalSellVol != 0)
					{
						dkb = (double) m_MinData.minPoints[nPos].m_TotalBuyVol
								/ m_MinData.minPoints[nPos].m_TotalSellVol;
					}

					if (diffVol > 0)
					{
						smallPaint.setColor(Color.RED);
					}

					canvas.drawText(" 委差:" + MathTools.longToString(diffVol), m_rectVolumeTitle.left + 1
							+ smallPaint.measureText(ss), m_rectVolumeTitle.top
							- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
					ss += " 委差:" + MathTools.longToString(diffVol);

					canvas.drawText(" 多空比:" + df.format(dkb), m_rectVolumeTitle.left + 1 + smallPaint.measureText(ss),
							m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
				} catch (Exception ex)
				{

				}
			}
			else if (iIndexType == SHOW_DDX) // DDX
			{
				//取目标点
				try
				{
					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(df3.format(fMax), m_rectVolumeScales.right, y1
							- smallPaint.getFontMetrics().ascent, smallPaint);
					canvas.drawText(df3.format(fMin), m_rectVolumeScales.right, m_rectVolume.bottom, smallPaint);

					smallPaint.setTextAlign(Align.LEFT);
					smallPaint.setColor(Color.WHITE);
					if (ddxCount != null && reslut != null)
					{
						// The crosshair index is clamped to the L2 series length, which can be
						// shorter than the minute series.
						int nPos = m_nPosPlumb;
						if (m_nPosPlumb > m_L2MinData.minPointsLen - 1)
						{
							nPos = m_L2MinData.minPointsLen - 1;
						}

						canvas.drawText("DDX:" + df3.format(reslut[nPos]), m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
						float tempW = smallPaint.measureText("DDX:" + df3.format(reslut[nPos]));
						smallPaint.setColor(Color.YELLOW);
						canvas.drawText(" DDX累积:" + df3.format(ddxCount[nPos]), m_rectVolumeTitle.left + tempW, m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

					}
					else
					{
						smallPaint.setColor(Color.YELLOW);
						canvas.drawText("DDX:-- DDX累积:--", m_rectVolumeTitle.left, m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
					}

				} catch (Exception ex)
				{

				}
			}
			else if (iIndexType == SHOW_MAIN) //大单主力线的展示信息
			{
				try
				{
					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(MathTools.longToString(lMax), m_rectVolumeScales.right, y1
							- smallPaint.getFontMetrics().ascent, smallPaint);
					canvas.drawText(MathTools.longToString(lMin), m_rectVolumeScales.right, m_rectVolume.bottom, smallPaint);

					smallPaint.setTextAlign(Align.LEFT);
					if (m_L2MinData != null)
					{
						// Same clamping as the DDX readout, so the four amounts come from the last
						// L2 point when the crosshair is past it.
						int nPos = m_nPosPlumb;
						if (m_nPosPlumb > m_L2MinData.minPointsLen - 1)
						{
							nPos = m_L2MinData.minPointsLen - 1;
						}

						ss = "散:" + MathTools.longToString(m_L2MinData.minPoints[nPos].m_lLittleAmountDiff);
						String currentStr = ss;

						smallPaint.setColor(Color.GREEN);
						canvas.drawText(currentStr, m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

						currentStr = "中:" + MathTools.longToString(m_L2MinData.minPoints[nPos].m_lMidAmountDiff);

						smallPaint.setColor(Color.YELLOW);
						canvas.drawText(currentStr, m_rectVolumeTitle.left + smallPaint.measureText(ss), m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

						ss += currentStr;
						currentStr = "大:" + MathTools.longToString(m_L2MinData.minPoints[nPos].m_lBigAmountDiff);
						smallPaint.setColor(Color.RED);
						canvas.drawText(currentStr, m_rectVolumeTitle.left + smallPaint.measureText(ss), m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

						ss += currentStr;
						currentStr = "特大:" + MathTools.longToString(m_L2MinData.minPoints[nPos].m_lBiggerAmountDiff);
						smallPaint.setColor(Color.WHITE);
						canvas.drawText(currentStr, m_rectVolumeTitle.left + smallPaint.measureText(ss), m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);

					}
					else
					{
						smallPaint.setColor(Color.YELLOW);
						canvas.drawText("无数据", m_rectVolumeTitle.left, m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
					}

				} catch (Exception ex)
				{

				}
			}
			else if (iIndexType == SHOW_BBD)
			{
				try
				{
					smallPaint.setColor(Color.YELLOW);
					canvas.drawText(MathTools.longToString(lBBDMax), m_rectVolumeScales.right, y1
							- smallPaint.getFontMetrics().ascent, smallPaint);
					canvas.drawText(MathTools.longToString(lBBDMin), m_rectVolumeScales.right, m_rectVolume.bottom, smallPaint);

					smallPaint.setTextAlign(Align.LEFT);
					if (m_L2MinData != null)
					{
						int nPos = m_nPosPlumb;
						if (m_nPosPlumb > m_L2MinData.minPointsLen - 1)
						{
							nPos = m_L2MinData.minPointsLen - 1;
						}

						// The BBD readout is the sum of the big and bigger amounts, the same sum
						// calcL2 uses for its range.
						ss = "分时BBD:"
								+ MathTools.longToString(m_L2MinData.minPoints[nPos].m_lBigAmountDiff
										+ m_L2MinData.minPoints[nPos].m_lBiggerAmountDiff);
						smallPaint.setColor(Color.YELLOW);
						canvas.drawText(ss, m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
								- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
					}

				} catch (Exception ex)
				{

				}
			}

			if (IsTwoStocksCompare)
			{
				Paint tempP = new Paint();
				tempP.setAntiAlias(true);
				// Watermark size is half the volume panel height minus 5, capped at one eighth of
				// the price panel width; height 130 and width 400 give 60, cut to 50 because 60
				// shifted left by 3 is 480, which reaches 400.
				int tempSize = m_rectVolume.height() / 2 - 5;
				if ((tempSize << 3) >= m_rectPrice.width())
				{
					tempSize = m_rectPrice.width() >> 3;
				}
				tempP.setTextSize(tempSize);
				tempP.setTextAlign(Align.CENTER);
				tempP.setColor(0x50FFFFFF);

				canvas.drawText(m_MinData.m_CodeInfo.m_sName + ":" + m_MinData.m_CodeInfo.m_sCode, m_rectPrice.left + m_rectPrice.width() / 2,
						m_rectPrice.top + m_rectPrice.height() / 2 - 10, tempP);
			}
		}
		else
		{
			smallPaint.setTextAlign(Align.LEFT);
			smallPaint.setColor(Color.YELLOW);
			ss = "总量:--  总额:--";

			canvas.drawText(ss, m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
					- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
		}
	}

	public void setL2MinData(L2MinOrderData l2OrderData)
	{
		// Replaces the L2 data, recomputes the range for the current mode only, and repaints.
		m_L2MinData = l2OrderData;

		calcL2();

		repaint();
	}

	public void setData(MinZipData minData, long maxPrice, long minPrice)
	{
		// Order matters: scales first because indicator data and drawing read them, then indicator
		// data, then the repaint.
		m_MinData = minData;
		//计算坐标点
		CalcScales(maxPrice, minPrice);
		//设置指标
		setIndexData();
		//绘图
		repaint();
	}

	// 设置分时图类型
	public void setStockType(byte type, byte marketid)
	{
		// Hides the crosshair; market ids 7, 3, 4 and 5 count as futures, which turns on
		// open-interest lines and readouts, and then the session layout is loaded.
		isShowPlumb = false;
		this.type = type;
		this.marketid = marketid;

		//  如果为期货的话
		if ((marketid == 7) ||
				(marketid == 3) ||
				(marketid == 4) ||
				(marketid == 5))
		{
			isIForFutrue = true;
		}
		else
		{
			isIForFutrue = false;
		}

		setMax_Num(marketid);

	}

	private void setMax_Num(int marketid)
	{
		// Looks up the market's session times in AppInfo.marketTimeVec; the first match sets the
		// slot count, the session item, and midScale as the first session's length from
		// Util.calcTimeDiffer divided by MAX_NUM. With no match MAX_NUM falls back to 242 while
		// pItem and midScale keep their earlier values.
		int len = AppInfo.marketTimeVec.size();
		if (len > 0)
		{
			for (int i = 0; i < len; i++)
			{
				MarketTime mt = AppInfo.marketTimeVec.elementAt(i);
				if (marketid == mt.marketId)
				{
					this.MAX_NUM = mt.maxMinCount;
					pItem = mt;
					midScale = (float) Util.calcTimeDiffer(pItem.firstOpen, pItem.firstClose) / MAX_NUM;
					return;
				}
			}
		}
		this.MAX_NUM = 242;
	}

	/**
	 * Touch state: tempX and tempY hold the touch-down point, moveFlag records a drag past 30
	 * pixels on either axis, and tempIndex is the pressed button column, or -1.
	 */
	float tempX = 0;
	float tempY = 0;
	private int mTouchSlop;
	boolean moveFlag = false;
	int tempIndex = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Button and add-icon touches are handled first and return; a release without a drag may
		// hit a marker; touch-down and move place the crosshair. Every event is consumed, and in
		// two-stock mode none is acted on.
		if (!IsTwoStocksCompare)
		{
			float x = event.getX();
			float y = event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (m_rectButton.contains((int) x, (int) y))
				{ //按在指标按钮上
					// Once drawButton has scaled the bitmap to one button's width, dividing x by
					// that width gives the column; a press on a button returns before crosshair
					// handling.
					tempIndex = ((int) x) / buttonIndex.getWidth();
					return true;
				}
				else if (m_rectAddImage.contains((int) x, (int) y))
				{
					btnadd_pressed = true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (m_rectButton.contains((int) x, (int) y))
				{ //释放指标按钮上
					btnadd_pressed = false;
					int[] btnIndex;
					if (haveLevel2Button)
					{
						btnIndex = btnIndexValue;
					}
					else
					{
						btnIndex = btnNoLV2IndexValue;
					}

					// The switch happens only when the release lands in the pressed column and
					// that column exists in the active value array.
					if (tempIndex == ((int) x) / buttonIndex.getWidth() && tempIndex < btnIndex.length)
					{
						// 对指标进行切换
						if (iIndexType != btnIndex[tempIndex])
						{

							// The dialog slot reports action 2 to appOper and leaves the mode
							// unchanged.
							if (SHOW_DIALOG == btnIndex[tempIndex])
							{
								if (appOper != null)
								{
									appOper.OnAction(this, 2, null);
								}
							}
							else
							{
								iIndexType = btnIndex[tempIndex];
								// DDX and BBD need L2 data: without it action 100 is reported;
								// with it the range for the new mode is recomputed, since calcL2
								// fills only the current mode's range.
								if (iIndexType == SHOW_DDX || iIndexType == SHOW_BBD)
								{
									if (m_L2MinData == null)
									{
										if (appOper != null)
										{
											appOper.OnAction(this, 100, 0); // 请求数据
										}
									}
									else
									{
										calcL2();
										repaint();
									}
								}
								else
								{
									setIndexData();
									repaint();
								}
							}
						}
					}

					tempIndex = -1;
					return true;
				}
				else if (m_rectAddImage.contains((int) x, (int) y))
				{
					//只在按下和放开在同区域有效
					if (btnadd_pressed)
					{
						// Marks the stock added and empties the icon rectangle so it stops drawing
						// and taking taps, then reports action 3.
						added = true;

						m_rectAddImage.set(0, 0, 0, 0);

						appOper.OnAction(null, 3, 0);
					}
					btnadd_pressed = false;
					return true;
				}
			}

			// A release without a drag is checked against each marker using drawFrame's clamped x
			// and a box around the "*"; a hit reports action 0 with the marker's index.
			if (!moveFlag && event.getAction() == MotionEvent.ACTION_UP && minePos != null)
			{
				for (int i = 0; i < minePos.length; i++)
				{


					int tempX = m_rectPrice.left + minePos[i] * m_rectPrice.width() / MAX_NUM;
					if (tempX < scalesWid + 5)
					{
						tempX = scalesWid + 5;
					}
					if (tempX > m_rectPrice.right - 10)
					{
						tempX = m_rectPrice.right - 10;
					}

					Rect tempRect = new Rect(tempX - 15, m_rectPrice.top + AppInfo.SIZE_MEDIUM - 20, 30 + tempX, m_rectPrice.top + AppInfo.SIZE_MEDIUM + 10);

					if (tempRect.contains((int) x, (int) y))
					{
						if (appOper != null)
						{
							appOper.OnAction(this, 0, i);
						}
						return true;
					}
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if ((Math.abs(x - tempX) > 30) || (Math.abs(y - tempY) > 30))
					{
						moveFlag = true;
					}

				}
				// The touch-down point is the reference for drag detection, and each new press
				// clears the drag flag.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					tempX = x;
					tempY = y;
					moveFlag = false;
				}

				if (onPenDown(x, y))
				{
					repaint();
				}
			}

			super.onTouchEvent(event);
		}
		return true;
	}

	private boolean onPenDown(float x, float y)
	{

		// Places the crosshair at the first visible point whose slot x is at or right of the
		// touch, or at the last point when the touch lies right of all of them; touches left of
		// the price panel hide it. Returns true whenever minute data exists, which makes the
		// caller repaint.
		boolean ret = false;
		if (null != m_MinData)
		{

			if (x < m_rectPrice.left)
			{

				isShowPlumb = false;

			}
			else
			{
				int nLen = m_MinData.minPointsLen;
				int iPos = 0;
				if (nLen > MAX_NUM)
				{
					iPos = nLen - MAX_NUM;
				}

				int width = m_rectPrice.width() - 2;
				int left = m_rectPrice.left;

				m_nPosPlumb = nLen - 1;
				for (int i = iPos; i < nLen; i++)
				{
					int x0 = left + (int) MathTools.getScalePos(i - iPos, MAX_NUM, width);
					//精确定位游标的位置
					if (x0 >= x)
					{
						m_nPosPlumb = i;
						break;
					}
				}

				isShowPlumb = true;
				setPriceTile(m_nPosPlumb);
			}
			ret = true;
		}
		return ret;
	}

	private String getCurTimeStr(int nIndex)
	{
		// Turns a point index into a clock string: indexes up to the first session's length count
		// from the first open, later ones from the second open less one extra slot. Example: open
		// 930 and index 45 give 30+45 = 75 minutes, carried to 10:15; one carry suffices because
		// both minute parts are below 60.
		int nBase;
		int nTIndex;

		if (pItem != null)
		{
			int nPos = Util.calcTimeDiffer(pItem.firstOpen, pItem.firstClose);

			if (nIndex <= nPos)
			{
				nBase = pItem.firstOpen;
				nTIndex = nIndex;
			}
			else
			{
				nBase = pItem.secondOpen;
				nTIndex = nIndex - nPos - 1;
			}

		}
		else
		{
			// Without session times, fixed bases and first-session lengths are used, chosen by
			// whether the stock type is 9.
			int nPos;
			if (type == 9)
			{
				nBase = 555;
				nPos = 135;
			}
			else
			{
				nBase = 570;
				nPos = 120;
			}

			if (nIndex <= nPos)
			{
				nTIndex = nIndex;
			}
			else
			{
				nTIndex = nIndex - nPos - 1;
			}
		}
		int nHour = nBase / 100;
		int nMin = nBase % 100;

		nHour += (nTIndex) / 60;
		nMin += (nTIndex) % 60;

		if (nMin >= 60)
		{

			nHour++;
			nMin -= 60;
		}

		if (nMin < 10)
		{
			return nHour + ":0" + nMin;
		}

		return nHour + ":" + nMin;

	}

	private void setPriceTile(int pos)
	{
		// Fills the crosshair readout for point pos: time, price, average, change from the
		// previous close (0 when the price is not positive), percent change and volume. An
		// exception leaves the later strings from the previous call.
		float f = 0;
		try
		{
			titleOfPrice[0] = getCurTimeStr(pos);
			String str = df.format(m_MinData.minPoints[pos].m_nPrice);
			titleOfPrice[1] = str;

			str = df.format(m_MinData.minPoints[pos].m_nAvgPrice);
			titleOfPrice[2] = str;

			str = df.format((m_MinData.minPoints[pos].m_nPrice > f) ? m_MinData.minPoints[pos].m_nPrice
					- m_MinData.preCls : f);
			titleOfPrice[3] = str;

			str = MathTools.GetRisePer(m_MinData.minPoints[pos].m_nPrice, m_MinData.preCls);
			titleOfPrice[4] = str;

			str = MathTools.longToString(m_MinData.minPoints[pos].m_nVol);
			titleOfPrice[5] = str;

		} catch (Exception ex)
		{
		}
	}

	private void drawTitle(Canvas canvas)
	{
		// Draws the readout as a box over the left scale column with each label and its value on
		// alternating rows, then the crosshair through both panels; average and price are colored
		// against the previous close, time is white and volume a fixed blue.
		if (m_MinData != null)
		{
			int gapY = 2;
			int pw = (int) smallPaint.getTextSize() + 4;
			smallPaint.setStyle(Style.FILL);
			smallPaint.setColor(0xdd000000);

			canvas.drawRect(0, top, scalesWid, top + pw * 2 * pTitle.length, smallPaint);

			smallPaint.setStyle(Style.STROKE);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawRect(0, top, scalesWid - 1, top + pw * 2 * pTitle.length, smallPaint);

			smallPaint.setStyle(Style.FILL);
			int color = Color.WHITE;
			for (int i = 0; i < pTitle.length; i++)
			{
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(Color.WHITE);
				canvas.drawText(pTitle[i], 1, top + pw * i * 2 + gapY + smallPaint.getTextSize(),
						smallPaint);
				if (i == 0)
				{
					color = Color.WHITE;
				}
				else if (i == 2)
				{
					color = ColorTools.getUpDownColor(m_MinData.minPoints[m_nPosPlumb].m_nAvgPrice, m_MinData.preCls);
				}
				else if (i == pTitle.length - 1)
				{

					color = 0xFF008BF8;
				}
				else
				{
					color = ColorTools.getUpDownColor(m_MinData.minPoints[m_nPosPlumb].m_nPrice, m_MinData.preCls);
				}

				smallPaint.setTextAlign(Align.RIGHT);
				smallPaint.setColor(color);
				canvas.drawText(titleOfPrice[i], scalesWid - 1, top + (i * 2 + 1) * pw + smallPaint.getTextSize()
						+ gapY, smallPaint);
			}

			// The crosshair x uses the same slot mapping as the curves in creatImage.
			int tempx = m_rectPrice.left + 1 + (int) MathTools.getScalePos(m_nPosPlumb, MAX_NUM, m_rectPrice.width() - 2);
			smallPaint.setColor(Color.WHITE);
			smallPaint.setAntiAlias(false);
			smallPaint.setStyle(Style.STROKE);
			canvas.drawLine(tempx, m_rectPrice.top, tempx, m_rectPrice.bottom, smallPaint);
			canvas.drawLine(tempx, m_rectVolume.top, tempx, m_rectVolume.bottom, smallPaint);

			smallPaint.setAntiAlias(true);
		}
	}

	public void setIsRdp(boolean isRdp)
	{
		this.isRdp = isRdp;
	}
	
	private int startMin = 570;
	private int midMin1 = 690;
	private int midMin2 = 780;
	private int endMin = 900;
	private int[] minePos = null;

	public void setInfoMinePos(int[] pos)
	{
        // Converts marker times in minutes since midnight into chart slots, with session bounds
        // taken from the HHMM session times (930 becomes 570). Times up to the open map to 0,
        // first-session times to minutes since the open, second-session times to MAX_NUM/2 plus
        // minutes since the second open, the break to MAX_NUM/2 and times after the close to
        // MAX_NUM. Example: MAX_NUM 242, second open 780 and time 800 give 121 + 20 = 141. Without
        // session times the array is kept as given.
        if (pos != null && pItem != null)
        {
        	minePos = new int[pos.length];
        	
        	startMin = (pItem.firstOpen / 100) * 60 + pItem.firstOpen % 100;
        	midMin1 = (pItem.firstClose / 100) * 60 + pItem.firstClose % 100;
        	midMin2 = (pItem.secondOpen / 100) * 60 + pItem.secondOpen % 100;
        	endMin = (pItem.secondClose / 100) * 60 + pItem.secondClose % 100;
        	
        	for (int i = 0; i < pos.length; i++)
        	{
        		int temp = pos[i];
        		int result = 0;

        		if (temp <= startMin)
        		{
        			result = 0;
        		}
        		else if ((temp > startMin && temp <= midMin1)
        				|| (temp >= midMin2 && temp <= endMin))
        		{
        			if (temp >= midMin2)
        			{
        				result = MAX_NUM / 2 +temp - midMin2;
        			}
        			else
        			{
        				result =temp - startMin;	
        			}
        		}
        		else
        		{
        			if (temp > midMin1 && temp <= midMin2)
        			{
        				result = MAX_NUM / 2;
        			}
        			else
        			{
        				result =  MAX_NUM;
        			}

        		}

        		minePos[i] = result;
        	}
        }
        else
        {
        	minePos = pos;
        }
        repaint();
	}

	/**
	 * Coordinate arrays rebuilt by creatImage on each paint; two-dimensional rows hold x0, y0, x1,
	 * y1 (rdpy holds top and bottom y), one row per minute point.
	 */
	private int[] bsy; // 买卖力道的图
	private int[] by;
	private int[] sy;
	private int[][] rdpy; //位置盈余

	private int[][] apxy; //均价的坐标点集合
	private int[][] pxy;

	private int[][] vxy;

	//期货的点
	private int[][] fvxy;

	/**
	 * DDX value per L2 point and its running total, filled by calcL2; fMax and fMin span both
	 * series.
	 */
	private float[] reslut;
	private float[] ddxCount;

	private float fMax;
	private float fMin;

	private void calcL2()
	{
		// Computes only the range the current mode needs: DDX values and totals, BBD sums of big
		// and bigger amounts, or else the range across all four amount categories. DDX example:
		// values 0.2 then -0.5 give totals 0.2 and -0.3, so fMax is 0.2 and fMin -0.5.
		if (m_L2MinData != null)
		{
			if ((m_L2MinData.minPointsLen > 0)
					|| ((m_L2MinData.appendLength > 0)))
			{

				int tempLen = m_L2MinData.minPointsLen;

				if (iIndexType == SHOW_DDX)
				{ //DDX
					reslut = new float[tempLen];
					ddxCount = new float[tempLen];
					for (int i = 0; i < tempLen; i++)
					{
						// DDX is the main volume difference times 100 over the float share.
						reslut[i] = (float) m_L2MinData.minPoints[i].m_lMainVolumeDiff * 100 / m_L2MinData.floatShare;

						if (i == 0)
						{
							ddxCount[i] = reslut[i];
							fMax = reslut[i];
							fMin = reslut[i];
						}
						else
						{
							ddxCount[i] = ddxCount[i - 1] + reslut[i];

							if (fMax < reslut[i])
							{
								fMax = reslut[i];
							}

							if (fMin > reslut[i])
							{
								fMin = reslut[i];
							}

							fMax = Math.max(fMax, ddxCount[i]);
							fMin = Math.min(fMin, ddxCount[i]);
						}
					}
				}
				else if (iIndexType == SHOW_BBD)
				{
					long mainDiff = m_L2MinData.minPoints[0].m_lBigAmountDiff
							+ m_L2MinData.minPoints[0].m_lBiggerAmountDiff;

					lBBDMax = mainDiff;
					lBBDMin = lBBDMax;

					for (int i = 1; i < tempLen; i++)
					{
						mainDiff = m_L2MinData.minPoints[i].m_lBigAmountDiff
								+ m_L2MinData.minPoints[i].m_lBiggerAmountDiff;
						lBBDMax = Math.max(lBBDMax, mainDiff);
						lBBDMin = Math.min(lBBDMin, mainDiff);
					}

				}
				else
				{
					lMax = m_L2MinData.minPoints[0].m_lBigAmountDiff;
					lMin = lMax;

					for (int i = 0; i < tempLen; i++)
					{
						if (lMax < m_L2MinData.minPoints[i].m_lBigAmountDiff)
						{
							lMax = m_L2MinData.minPoints[i].m_lBigAmountDiff;
						}

						if (lMin > m_L2MinData.minPoints[i].m_lBigAmountDiff)
						{
							lMin = m_L2MinData.minPoints[i].m_lBigAmountDiff;
						}

						if (lMax < m_L2MinData.minPoints[i].m_lBiggerAmountDiff)
						{
							lMax = m_L2MinData.minPoints[i].m_lBiggerAmountDiff;
						}

						if (lMin > m_L2MinData.minPoints[i].m_lBiggerAmountDiff)
						{
							lMin = m_L2MinData.minPoints[i].m_lBiggerAmountDiff;
						}

						if (lMax < m_L2MinData.minPoints[i].m_lLittleAmountDiff)
						{
							lMax = m_L2MinData.minPoints[i].m_lLittleAmountDiff;
						}

						if (lMin > m_L2MinData.minPoints[i].m_lLittleAmountDiff)
						{
							lMin = m_L2MinData.minPoints[i].m_lLittleAmountDiff;
						}

						if (lMax < m_L2MinData.minPoints[i].m_lMidAmountDiff)
						{
							lMax = m_L2MinData.minPoints[i].m_lMidAmountDiff;
						}

						if (lMin > m_L2MinData.minPoints[i].m_lMidAmountDiff)
						{
							lMin = m_L2MinData.minPoints[i].m_lMidAmountDiff;
						}
					}
				}
			}
		}
	}

	/**
	 * Bounds of the four-category lines and of the BBD line, set by calcL2 and used both as
	 * drawing bounds and as scale labels.
	 */
	long lMax, lMin;
	long lBBDMax, lBBDMin;

	//DDX
	private void drawL2DDXChart(Canvas canvas, Paint paint)
	{
		// Draws the DDX running total as a yellow line and each point's DDX as a one-pixel bar
		// from a dotted zero line, red upward when positive and cyan downward otherwise. The zero
		// line sits |fMin| units above the bottom of a span of |fMax|+|fMin|, and bars that round
		// to zero height are stretched to 2 pixels so the point stays visible.
		float HH = m_rectVolume.height() - 2;
		float LEFT = m_rectVolume.left + 1;
		float TOP = m_rectVolume.top;
		float h, y;
		int i;
		int width = m_rectVolume.width();

		float mm = Math.abs(fMax) + Math.abs(fMin);

		h = (int) MathTools.getScalePos(mm - Math.abs(fMin), mm, HH);
		y = TOP + h;
		paint.setAntiAlias(false);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
		drawPointRowLine(canvas, paint, (int) LEFT + 1, (int) (y), (int) (m_rectVolume.right - 2 - LEFT));

		if (reslut != null)
		{

			for (i = 0; i < reslut.length; i++)
			{
				try
				{

					float x0 = LEFT + (int) MathTools.getScalePos(i, MAX_NUM, width);
					float x1 = LEFT + (int) MathTools.getScalePos(i + 1, MAX_NUM, width);

					if (i != reslut.length - 1)
					{
						float y0 = TOP + (int) MathTools.getScalePos(fMax - ddxCount[i], mm, HH);
						float y1 = TOP + (int) MathTools.getScalePos(fMax - ddxCount[i + 1], mm, HH);
						paint.setColor(Color.YELLOW);

						canvas.drawLine(x0, y0, x1, y1, paint);
					}

					h = reslut[i];
					paint.setStyle(Style.FILL);
					if (h > 0)
					{

						h = h + Math.abs(fMin);
						try
						{
							h = TOP + (int) MathTools.getScalePos((double) (mm - h), (double) mm, (double) HH);
							if ((y - h) == 0)
							{
								h = y - 2;
							}
						} catch (Exception ex)
						{
							continue;
						}
						paint.setColor(Color.RED);
						canvas.drawRect(x0, h, x0 + 1, y, paint);
					}
					else
					{
						h = Math.abs(fMin) - Math.abs(h);
						h = TOP + (int) MathTools.getScalePos(mm - h, mm, HH);
						paint.setColor(Color.CYAN);
						if ((y - h) == 0)
						{
							h = y + 2;
						}

						canvas.drawRect(x0, y, x0 + 1, h, paint);
					}
					paint.setStyle(Style.STROKE);
				} catch (Exception e)
				{
				}
			}
		}
	}

	private void drawL2BBDChart(Canvas canvas, Paint paint)
	{
		// Draws the BBD series as one white line scaled between lBBDMin and lBBDMax. Example: max
		// 500, min -300 and panel height 162 give 160/800 = 0.2 px per unit, so a value of 100
		// sits 80 pixels below the top.
		int i;
		float LEFT = m_rectVolume.left + 1;
		float TOP;
		int width = m_rectVolume.width();

		float x0, y0, x1, y1;
		paint.setAntiAlias(false);
		paint.setStyle(Style.STROKE);
		if (m_L2MinData != null && m_L2MinData.minPoints != null)
		{

			int tempLen = m_L2MinData.minPointsLen;

			float HH = m_rectVolume.height() - 2;
			double tempDouble;
			long mm = Math.abs(lBBDMax - lBBDMin);
			TOP = m_rectVolume.top;
			tempDouble = (double) HH / mm;
			for (i = 0; i < tempLen - 1; i++)
			{
				try
				{
					x0 = LEFT + (int) MathTools.getScalePos(i, MAX_NUM, width);
					x1 = LEFT + (int) MathTools.getScalePos(i + 1, MAX_NUM, width);
					long mainDiff = m_L2MinData.minPoints[i].m_lBigAmountDiff
							+ m_L2MinData.minPoints[i].m_lBiggerAmountDiff;

					y0 = (float) ((TOP + (lBBDMax - mainDiff) * tempDouble));

					mainDiff = m_L2MinData.minPoints[i + 1].m_lBigAmountDiff
							+ m_L2MinData.minPoints[i + 1].m_lBiggerAmountDiff;

					y1 = (float) ((TOP + (lBBDMax - mainDiff) * tempDouble));

					paint.setColor(Color.WHITE);
					canvas.drawLine(x0, y0, x1, y1, paint);

				} catch (Exception e)
				{
				}
			}
		}
	}

	private void drawL2MainChart(Canvas canvas, Paint paint)
	{
		// Draws four lines measured down from lMax across a span of |lMax|+|lMin|: little amounts
		// green, mid yellow, big red, bigger white. Each segment pair runs in its own try, so one
		// failing point does not stop the rest.
		int i;
		float LEFT = m_rectVolume.left + 1;
		float TOP;
		int width = m_rectVolume.width();

		float x0, y0, x1, y1;
		paint.setAntiAlias(false);
		paint.setStyle(Style.STROKE);
		if (m_L2MinData != null && m_L2MinData.minPoints != null)
		{

			int tempLen = m_L2MinData.minPointsLen;

			float HH = m_rectVolume.height() - 2;
			double tempDouble;
			long mm = Math.abs(lMax) + Math.abs(lMin);
			TOP = m_rectVolume.top;
			tempDouble = (double) HH / mm;
			for (i = 0; i < tempLen - 1; i++)
			{
				try
				{
					x0 = LEFT + (int) MathTools.getScalePos(i, MAX_NUM, width);
					x1 = LEFT + (int) MathTools.getScalePos(i + 1, MAX_NUM, width);

					y0 = (float) (TOP + (lMax - m_L2MinData.minPoints[i].m_lLittleAmountDiff) * tempDouble);
					y1 = (float) (TOP + (lMax - m_L2MinData.minPoints[i + 1].m_lLittleAmountDiff) * tempDouble);
					paint.setColor(Color.GREEN);
					canvas.drawLine(x0, y0, x1, y1, paint);
					y0 = (float) (TOP + (lMax - m_L2MinData.minPoints[i].m_lMidAmountDiff) * tempDouble);
					y1 = (float) (TOP + (lMax - m_L2MinData.minPoints[i + 1].m_lMidAmountDiff) * tempDouble);
					paint.setColor(Color.YELLOW);
					canvas.drawLine(x0, y0, x1, y1, paint);
					y0 = (float) (TOP + (lMax - m_L2MinData.minPoints[i].m_lBigAmountDiff) * tempDouble);

					y1 = (float) (TOP + (lMax - m_L2MinData.minPoints[i + 1].m_lBigAmountDiff) * tempDouble);
					paint.setColor(Color.RED);
					canvas.drawLine(x0, y0, x1, y1, paint);
					y0 = (float) (TOP + (lMax - m_L2MinData.minPoints[i].m_lBiggerAmountDiff) * tempDouble);
					y1 = (float) (TOP + (lMax - m_L2MinData.minPoints[i + 1].m_lBiggerAmountDiff) * tempDouble);
					paint.setColor(Color.WHITE);
					canvas.drawLine(x0, y0, x1, y1, paint);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void drawButton(Canvas canvas)
	{
		// Scales the button bitmap to an equal share of the row width on each draw, which also
		// fixes the width onTouchEvent divides by, then draws each label centered on its bitmap.
		String[] btns;
		int btnWid;
		if (haveLevel2Button)
		{
			btns = btnStrs;
			btnWid = m_rectButton.width() / btns.length;
		}
		else
		{
			btns = noLV2Strs;
			btnWid = m_rectButton.width() / btns.length;
		}
		int i = 0;
		buttonIndex = Bitmap.createScaledBitmap(buttonIndex, btnWid, buttonIndex.getHeight(), false);
		float offsetY = (buttonIndex.getHeight() - g.getTextSize()) / 2;
		g.setStyle(Style.FILL);
		for (i = 0; i < btns.length; i++)
		{
			g.setTextAlign(Align.LEFT);
			canvas.drawBitmap(buttonIndex, m_rectButton.left + i * btnWid, m_rectButton.top + gapTextY, g);
			g.setTextAlign(Align.CENTER);
			g.setColor(Color.WHITE);

			canvas.drawText(btns[i], m_rectButton.left + i * btnWid + btnWid / 2, m_rectButton.top + g.getTextSize()
					+ offsetY, g);
		}
	}

	public boolean isRequestL2Data()
	{
		// True only when L2 data exists and the mode is one of the three L2 views.
		return (m_L2MinData != null)
				&& (iIndexType == SHOW_BBD || iIndexType == SHOW_DDX || iIndexType == SHOW_MAIN);
	}

	public void clearData()
	{
		// Drops the minute data, L2 data and DDX values; later paints skip the curves and show
		// placeholder readouts until new data arrives.
		m_MinData = null;
		m_L2MinData = null;
		reslut = null;
	}

	public int getIndexType()
	{
		return iIndexType;
	}

	public void setIndexType(int indexTemp)
	{
		// Sets the mode only; nothing is recomputed or repainted here.
		iIndexType = indexTemp;
	}

	public void resetIndexButtonItem(boolean isHaveFlag)
	{
		// The argument is stored and then overwritten, so after this call the button row, touch
		// mapping and menu use the non-level-2 arrays.
		haveLevel2Button = isHaveFlag;

		// 始终不显示level2指标按钮
		haveLevel2Button = false;
	}

	public void setZIndex(int which)
	{
		// which is a position in the menu from getDialogStrs, mapped through the matching value
		// array, so a position past that array throws. Indicator data is rebuilt and the view
		// repainted even when the mode is unchanged.
		int tempI;
		// 相应不同的菜单切换
		if (haveLevel2Button)
		{
			tempI = menuIndexValue[which];
		}
		else
		{
			tempI = menuNoLV2IndexValue[which];
		}

		if (tempI != iIndexType)
		{
			iIndexType = tempI;
		}

		setIndexData();
		repaint();
	}

	public String[] getDialogStrs()
	{
		// 根据情况，设置指标的选项菜单
		return haveLevel2Button ? indexMenuStrings : indexMenuNoLV2STrings;
	}

	public MinZipData getMinData()
	{
		return m_MinData;
	}

	private synchronized void setIndexData()
	{
		// Prepares the current mode: the L2 main view requests L2 data or computes its range, and
		// each indicator is created on first use, given the volume rectangles and loaded with
		// data. Volume, buy/sell power, DDX and BBD need nothing here.
		switch (iIndexType)
		{
		case SHOW_MAIN:
			if (m_L2MinData == null)
			{
				if (appOper != null)
				{
					appOper.OnAction(this, 100, 0); // 请求数据
				}
			}
			else
			{
				calcL2();
			}
			break;
		case SHOW_MACD:
			if (m_MACD == null)
			{
				m_MACD = new MACD(this);
			}
			m_MACD.setRect(m_rectVolume, this.m_rectVolumeScales); // 设置画图的矩形框
			m_MACD.setData(this);
			break;
		case SHOW_BIAS:
			if (m_BIAS == null)
			{
				m_BIAS = new BIAS(this);
				// BIAS gets its rectangles only at creation here, while drawMinChart sets them
				// again on each paint.
				m_BIAS.setRect(m_rectVolume, this.m_rectVolumeScales); // 设置画图的矩形框
			}
			m_BIAS.setData(this);
			break;
		case SHOW_KDJ:
			if (m_KDJ == null)
			{
				m_KDJ = new KDJ(this);
			}
			m_KDJ.setRect(m_rectVolume, this.m_rectVolumeScales); // 设置画图的矩形框
			m_KDJ.setData();
			break;
		case SHOW_PSY:
			if (m_PSY == null)
			{
				m_PSY = new PSY(this);
			}
			m_PSY.setRect(m_rectVolume, this.m_rectVolumeScales); // 设置画图的矩形框
			m_PSY.setData(this);
			break;
		case SHOW_RSI:
			if (m_RSI == null)
			{
				m_RSI = new RSI(this);
			}
			m_RSI.setRect(m_rectVolume, this.m_rectVolumeScales); // 设置画图的矩形框
			m_RSI.setData();
			break;
		case SHOW_WR:
			if (m_WR == null)
			{
				m_WR = new WR(this);
			}
			m_WR.setRect(m_rectVolume, this.m_rectVolumeScales); // 设置画图的矩形框
			m_WR.setData(this);
			break;
		default:
			break;
		}
	}

	public void setIfAdded(boolean value)
	{
		// Takes effect on the next layout pass, where initAreaRect places or empties the add-icon
		// rectangle.
		added = value;
	}

}
