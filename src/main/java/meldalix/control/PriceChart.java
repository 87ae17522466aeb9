/*
 * Draws a stock quote panel. setData converts the fields of a PriceData's stockInfo into display
 * strings and colors held in parallel arrays, and paint lays them out on a black background. The
 * left side shows the current price, change and change percentage, followed by labelled
 * statistics. The other side shows ten sell levels above ten buy levels, each with its volume.
 * When landFlag is set, the layout is compacted: the left width comes from setLeftPriceWid, some
 * statistics move to a three-column grid, and buys sit beside sells instead of below them. Only
 * the background is drawn until setData has run.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.PriceData;

import util.ColorTools;
import util.MathTools;

/**
 * 描述：【显示行情报价位置--下坪台】 
 */
public class PriceChart extends BaseControl{
	/**
	 * Sized to AppInfo.SIZE_LARGE in the constructor and used only for the current price at the
	 * top of the left side.
	 */
	private Paint largePaint = new Paint();// 特大字体

	/**
	 * Row labels for priceValue[3] through priceValue[17]: label i pairs with value i+3, because
	 * the first three values are the header price, change and percentage.
	 */
	private final String[] titles = {"时间","开盘","昨收","最高","最低","均价","量比","现手","总手","换手","金额","委比","委差","外盘","内盘"}; // 下边的标题
	private final String[] buyTitle = {"买一","买二","买三","买四","买五","买六","买七","买八","买九","买十"}; // 买
	/**
	 * Listed from level ten down to level one, so drawing top to bottom puts level one next to the
	 * buy rows; paint reads sellPrice and sellColor in reverse to match.
	 */
	private final String[] sellTitle = {"卖十","卖九","卖八","卖七","卖六","卖五","卖四","卖三","卖二","卖一"}; // 卖

	private PriceData pData;		// 页面数据信息
	/**
	 * Eighteen entries: 0 to 2 are the header values and 3 to 17 follow titles; priceColor is a
	 * parallel array of the same length.
	 */
	private String[] priceValue;	// 当前价，涨跌，涨跌幅
	private int[] priceColor;		// 颜色表示涨跌
	/**
	 * Index 0 is level one; buyVml and buyColor share this indexing.
	 */
	private String[] buyPrice;		// 买一到买十
	private String[] buyVml;
	private int[] buyColor;
	private int[] sellColor;
	/**
	 * Index 0 is level one, the reverse of the sellTitle order; sellVml and sellColor share this
	 * indexing.
	 */
	private String[] sellPrice;	// 卖一到卖十
	private String[] sellVml;

	/**
	 * Read only in landscape, where half of it becomes the split between the left and right areas;
	 * it stays 0 until setLeftPriceWid is called, which would put that split at x=0.
	 */
	private int leftPriceWid;  // 左边行情显示宽度
	
	public PriceChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize( AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		largePaint.setTextSize(AppInfo.SIZE_LARGE);
		largePaint.setAntiAlias(true);
		
		pData = null;
		// Sizes match what setData writes: 18 header and statistic slots, and ten slots per depth
		// level.
		priceValue = new String[18];
		priceColor = new int[priceValue.length];
		buyPrice = new String[10];
		buyVml = new String[10];
		buyColor = new int[10];
		sellColor = new int[10];
		sellPrice = new String[10];
		sellVml = new String[10];
	}

	@Override
	public void paint(Canvas canvas) {
		// 1.画背景，整体就是一个大背景
		g.setColor(Color.BLACK);
		g.setStyle(Style.FILL);
		// Clearing the whole area first means a null pData leaves a plain black panel.
		canvas.drawRect(0, 0, getWidth(), getHeight(), g); 
		if( pData == null )
			return ;
		//列间隙
		int colGap = 10;
		//行间隙
		int rowGap =9;
		//标题与数值间隙
		int havenGap = 2;
		

		// 总共的宽度分成左右两个部分，宽度为整体的一半
		// 左边： 第一行：当前价，涨跌，涨跌幅
		// 竖屏
		int offset = 0;
		// Portrait split: a 480-pixel-wide view gives split 240, so the left column is centred at
		// x=120 and the order book starts at x=240.
		int split = getWidth() / 2;
		if( landFlag )
		{
			rowGap = 4;
			// Landscape takes the split from leftPriceWid instead, so 600 gives 300, and it
			// tightens rows to a 4-pixel gap.
			split = leftPriceWid / 2;
		}
		int beginPoint = 0;
		// 第一行：当前价，颜色为绿或者红	
		largePaint.setColor(priceColor[0]);
		largePaint.setTextAlign(Align.CENTER);
		// Centred in the left area, with its baseline one large text height below the top.
		canvas.drawText(priceValue[0], split / 2, beginPoint+largePaint.getTextSize(), largePaint);
		// beginPoint is an int, so the compound assignment truncates the float sum; subtracting 5
		// pulls the next line up under the large price.
		beginPoint += largePaint.getTextSize() - 5;
		// 涨跌，已经有颜色标志，为绿或者红方块
		g.setColor(priceColor[1]);
		g.setStyle(Style.FILL);
		g.setTextAlign(Align.LEFT);
		Path path = new Path();
		// A change color equal to this constant draws a triangle with its apex at the bottom; any
		// other color draws one with its apex at the top.
		if( priceColor[1] == 0xff00e600 )
		{
			// The triangle is 20 pixels wide and 10 high and spans 12 to 32 pixels left of the
			// change text's left edge, so its x follows the measured text width.
			path.moveTo(split/2-20-g.measureText(priceValue[1])-32f, beginPoint+largePaint.getTextSize() - 10);
			path.lineTo(split/2-20-g.measureText(priceValue[1])-22f, beginPoint+largePaint.getTextSize());
			path.lineTo(split/2-20-g.measureText(priceValue[1])-12f, beginPoint+largePaint.getTextSize() - 10);
		}
		else
		{
			path.moveTo(split/2-20-g.measureText(priceValue[1])-22f, beginPoint+largePaint.getTextSize() - 10);
			path.lineTo(split/2-20-g.measureText(priceValue[1])-32f, beginPoint+largePaint.getTextSize());
			path.lineTo(split/2-20-g.measureText(priceValue[1])-12f, beginPoint+largePaint.getTextSize());
		}
		path.close();
		canvas.drawPath(path, g);
		g.setTextAlign(Align.RIGHT);
		// The change is right-aligned to end at split/2-20 and the percentage is left-aligned from
		// split/2-10, leaving a 10-pixel gap around the centre.
		canvas.drawText(priceValue[1], split/2-20, beginPoint+largePaint.getTextSize() + 5, g);
		// 涨跌幅
		g.setColor(priceColor[2]);
		g.setTextAlign(Align.LEFT);
		canvas.drawText(priceValue[2], split/2-10, beginPoint+largePaint.getTextSize() + 5, g);
		// 行情剩下的
		beginPoint += largePaint.getTextSize() + rowGap;

		int i = 0;
		// Each row advances beginPoint before drawing, so the first row sits one row below the
		// header; labels end at split/2-40 and values start at split/2-20.
		for( ; i < titles.length; i++ )
		{
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.RIGHT);
			beginPoint += g.getTextSize() + rowGap;
			canvas.drawText(titles[i], split/2-40, beginPoint, g);
			g.setColor(priceColor[i+3]);
			g.setTextAlign(Align.LEFT);
			canvas.drawText(priceValue[i+3], split/2-20, beginPoint, g);
			// In landscape only titles 0 to 8 stay in this column; the rest go to the grid drawn
			// next.
			if( landFlag && i==8)
				break;
		}
		int tenPriceWid = getWidth() - split;
		if( landFlag )
		{
			//字间隙
			int wordGap = 2;
			// Grid rows start eleven row heights down: text size 20 and row gap 4 give 24*11-3 =
			// 261.
			float startT_y = (g.getTextSize() + rowGap) * 11 - 3;
			for( i = 9; i < titles.length; i++ )
			{
				// The six remaining titles fill a 3-by-2 grid where j%3 picks the column and j/3
				// the row; i=13 gives j=4, which is column 1, row 1.
				int j = i - 9;
				g.setColor(Color.WHITE);
				g.setTextAlign(Align.LEFT);
				canvas.drawText(titles[i]+":", split+(j%3)*tenPriceWid/3, startT_y+(j/3)*(g.getTextSize() + rowGap), g);
				g.setColor(priceColor[i+3]);

				// The value starts after the measured label with its colon, plus wordGap, so a
				// longer label pushes its value right.
				canvas.drawText(priceValue[i+3], split+(j%3)*tenPriceWid/3+g.measureText(titles[i]+":")+wordGap, startT_y+(j/3)*(g.getTextSize() + rowGap), g);
			}
		}
		
		beginPoint = 0;
		offset = split;
		// 右边
		// 先是卖的
		float tempX = g.measureText(buyTitle[0]+":")+havenGap;
		for( i = 0; i < sellTitle.length; i++ )
		{
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			beginPoint += g.getTextSize() + rowGap;
			canvas.drawText(sellTitle[i]+":", offset+colGap, beginPoint, g);
			// Row i shows level 10-i: the top row i=0 reads index 9 (level ten) and the last row
			// i=9 reads index 0 (level one).
			g.setColor(sellColor[sellTitle.length-i-1]);
			canvas.drawText(sellPrice[sellPrice.length-1-i], offset+colGap+tempX, beginPoint, g);
			g.setColor(Color.YELLOW);
			g.setTextAlign(Align.RIGHT);
			// In landscape, sell volumes end at the middle of the order-book area, leaving its
			// right half for buys; in portrait they end at the right edge.
			if( landFlag )
				canvas.drawText(sellVml[sellVml.length-1-i], tenPriceWid/2+offset-colGap, beginPoint, g);
			else		
				canvas.drawText(sellVml[sellVml.length-1-i],  getWidth() - colGap, beginPoint, g);
		}
		// 空出一行
		int offset2 = 0;
		if( landFlag )
		{
			// Landscape restarts at the top and shifts buys right by half the order-book width, so
			// they sit beside the sells.
			beginPoint = 0;
			offset2 = tenPriceWid / 2; 
		}
		else
		{
			g.setColor(Color.RED);
			// Antialiasing is switched off only for the separator line and switched back on for
			// the text that follows.
			g.setAntiAlias(false);
			// In portrait the red separator goes under the last sell row and beginPoint keeps
			// growing, so the buys appear below it.
			canvas.drawLine(split, beginPoint+colGap, getRight(), beginPoint+colGap, g);
			g.setAntiAlias(true);
		}
		// 再是买的
		for( i = 0; i < buyTitle.length; i++ )
		{
			g.setColor(Color.WHITE);
			g.setTextAlign(Align.LEFT);
			beginPoint += g.getTextSize() + rowGap;
			canvas.drawText(buyTitle[i]+":", offset+colGap+offset2, beginPoint, g);
			// Buys run top-down from level one and are indexed directly, unlike the reversed sell
			// rows.
			g.setColor(buyColor[i]);
			canvas.drawText(buyPrice[i], offset+colGap+tempX+offset2, beginPoint, g);
			g.setColor(Color.YELLOW);
			g.setTextAlign(Align.RIGHT);
			// Buy volumes end at the right edge in both modes, which in landscape is the right end
			// of the buy column.
			canvas.drawText(buyVml[i], getWidth() - colGap, beginPoint, g);
		}
	}
	
	/** 
	* @描述：填充价格内容 
	*/
	public void setData(PriceData data)
	{
		// data must be non-null, since its stockInfo is read at once; every slot is rewritten on
		// each call, so no values carry over from earlier data.
		this.pData = data;
		{
			// Every price below is formatted with this decimal count from the code info.
			byte decimal = pData.stockInfo.m_codeInfo.m_bDecimal;
			priceValue[0] = MathTools.longToString(pData.stockInfo.m_nCur, decimal);
			// The current price, change and percentage all take their color from comparing the
			// current price with the previous close, so the header shares one color.
			priceColor[0] = ColorTools.getUpDownColor(pData.stockInfo.m_nCur, pData.stockInfo.m_nPreCls);
			priceValue[1] = MathTools.longToString(pData.stockInfo.m_nDifference, decimal);
			priceColor[1] = ColorTools.getUpDownColor(pData.stockInfo.m_nCur, pData.stockInfo.m_nPreCls);
			priceValue[2] = MathTools.getPercentage(pData.stockInfo.m_nDifferRange, decimal);
			priceColor[2] = ColorTools.getUpDownColor( pData.stockInfo.m_nCur, pData.stockInfo.m_nPreCls);
			// Time and previous close stay white; the other prices are colored by comparing each
			// with the previous close.
			priceValue[3] = MathTools.getTime(pData.stockInfo.m_Time);	//时间
			priceColor[3] = Color.WHITE;
			priceValue[4] = MathTools.longToString(pData.stockInfo.m_nOpen, decimal);
			priceColor[4] = ColorTools.getUpDownColor(pData.stockInfo.m_nOpen, pData.stockInfo.m_nPreCls);
			priceValue[5] = MathTools.longToString(pData.stockInfo.m_nPreCls, decimal);
			priceColor[5] = Color.WHITE;
			priceValue[6] = MathTools.longToString(pData.stockInfo.m_nHigh, decimal);
			priceColor[6] = ColorTools.getUpDownColor(pData.stockInfo.m_nHigh, pData.stockInfo.m_nPreCls);
			priceValue[7] = MathTools.longToString(pData.stockInfo.m_nLow, decimal);
			priceColor[7] = ColorTools.getUpDownColor(pData.stockInfo.m_nLow, pData.stockInfo.m_nPreCls);
			priceValue[8] = MathTools.longToString(pData.stockInfo.m_nAvgPrice, decimal);
			priceColor[8] = ColorTools.getUpDownColor(pData.stockInfo.m_nAvgPrice, pData.stockInfo.m_nPreCls);
			priceValue[9] = MathTools.longToString(pData.stockInfo.m_nVolRate, decimal);
			// The volume ratio is colored by current price versus previous close, not by its own
			// value.
			priceColor[9] = ColorTools.getUpDownColor( pData.stockInfo.m_nCur, pData.stockInfo.m_nPreCls);
			priceValue[10] = pData.stockInfo.m_lCurVol+"";	//现手	
			priceColor[10] = Color.YELLOW;
			priceValue[11] = pData.stockInfo.m_lVolume+"";	//总手
			priceColor[11] = Color.CYAN;
			priceValue[12] = MathTools.getSimplePercentage(pData.stockInfo.m_nSwap, decimal);
			priceColor[12] = Color.CYAN;
			priceValue[13] = MathTools.longToString(pData.stockInfo.m_lAmount);
			priceColor[13] = Color.RED;
			priceValue[14] = MathTools.getPercentage(pData.stockInfo.m_nWeibi, decimal);
			// These two are compared with zero rather than with a price.
			priceColor[14] = ColorTools.getUpDownColor( pData.stockInfo.m_nWeibi, 0);
			priceValue[15] = MathTools.longToString(pData.stockInfo.m_nWeicha);
			priceColor[15] = ColorTools.getUpDownColor( pData.stockInfo.m_nWeicha, 0L);
			priceValue[16] = pData.stockInfo.m_lOutSide+"";	//外盘
			priceColor[16] = Color.RED;
			// Inner volume is derived as total volume minus outside volume: 5000 total and 3200
			// outside give 1800.
			priceValue[17] = (pData.stockInfo.m_lVolume - pData.stockInfo.m_lOutSide) + ""; //内盘
			priceColor[17] = Color.GREEN;
			// Depth prices use longToStringZeroIsLine instead of longToString; each color compares
			// that level's price with the previous close.
			buyPrice[0] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice1, decimal);
			buyColor[0] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice1, pData.stockInfo.m_nPreCls);
			buyPrice[1] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice2, decimal);
			buyColor[1] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice2, pData.stockInfo.m_nPreCls);
			buyPrice[2] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice3, decimal);
			buyColor[2] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice3, pData.stockInfo.m_nPreCls);
			buyPrice[3] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice4, decimal);
			buyColor[3] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice4, pData.stockInfo.m_nPreCls);
			buyPrice[4] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice5, decimal);
			buyColor[4] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice5, pData.stockInfo.m_nPreCls);
			buyPrice[5] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice6, decimal);
			buyColor[5] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice6, pData.stockInfo.m_nPreCls);
			buyPrice[6] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice7, decimal);
			buyColor[6] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice7, pData.stockInfo.m_nPreCls);
			buyPrice[7] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice8, decimal);
			buyColor[7] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice8, pData.stockInfo.m_nPreCls);
			buyPrice[8] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice9, decimal);
			buyColor[8] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice9, pData.stockInfo.m_nPreCls);
			buyPrice[9] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nBuyPrice10, decimal);
			buyColor[9] = ColorTools.getUpDownColor(pData.stockInfo.m_nBuyPrice10, pData.stockInfo.m_nPreCls);
			sellPrice[0] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice1, decimal);
			sellColor[0] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice1, pData.stockInfo.m_nPreCls);
			sellPrice[1] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice2, decimal);
			sellColor[1] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice2, pData.stockInfo.m_nPreCls);
			sellPrice[2] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice3, decimal);
			sellColor[2] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice3, pData.stockInfo.m_nPreCls);
			sellPrice[3] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice4, decimal);
			sellColor[3] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice4, pData.stockInfo.m_nPreCls);
			sellPrice[4] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice5, decimal);
			sellColor[4] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice5, pData.stockInfo.m_nPreCls);
			sellPrice[5] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice6, decimal);
			sellColor[5] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice6, pData.stockInfo.m_nPreCls);
			sellPrice[6] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice7, decimal);
			sellColor[6] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice7, pData.stockInfo.m_nPreCls);
			sellPrice[7] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice8, decimal);
			sellColor[7] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice8, pData.stockInfo.m_nPreCls);
			sellPrice[8] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice9, decimal);
			sellColor[8] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice9, pData.stockInfo.m_nPreCls);
			sellPrice[9] = MathTools.longToStringZeroIsLine(pData.stockInfo.m_nSellPrice10, decimal);
			sellColor[9] = ColorTools.getUpDownColor(pData.stockInfo.m_nSellPrice10, pData.stockInfo.m_nPreCls);
			// Volumes are formatted without a decimal count.
			buyVml[0] = MathTools.longToString(pData.stockInfo.m_lBuyVolume1);
			buyVml[1] = MathTools.longToString(pData.stockInfo.m_lBuyVolume2);
			buyVml[2] = MathTools.longToString(pData.stockInfo.m_lBuyVolume3);
			buyVml[3] = MathTools.longToString(pData.stockInfo.m_lBuyVolume4);
			buyVml[4] = MathTools.longToString(pData.stockInfo.m_lBuyVolume5);
			buyVml[5] = MathTools.longToString(pData.stockInfo.m_lBuyVolume6);
			buyVml[6] = MathTools.longToString(pData.stockInfo.m_lBuyVolume7);
			buyVml[7] = MathTools.longToString(pData.stockInfo.m_lBuyVolume8);
			buyVml[8] = MathTools.longToString(pData.stockInfo.m_lBuyVolume9);
			buyVml[9] = MathTools.longToString(pData.stockInfo.m_lBuyVolume10);
			sellVml[0] = MathTools.longToString(pData.stockInfo.m_lSellVolume1);
			sellVml[1] = MathTools.longToString(pData.stockInfo.m_lSellVolume2);
			sellVml[2] = MathTools.longToString(pData.stockInfo.m_lSellVolume3);
			sellVml[3] = MathTools.longToString(pData.stockInfo.m_lSellVolume4);
			sellVml[4] = MathTools.longToString(pData.stockInfo.m_lSellVolume5);
			sellVml[5] = MathTools.longToString(pData.stockInfo.m_lSellVolume6);
			sellVml[6] = MathTools.longToString(pData.stockInfo.m_lSellVolume7);
			sellVml[7] = MathTools.longToString(pData.stockInfo.m_lSellVolume8);
			sellVml[8] = MathTools.longToString(pData.stockInfo.m_lSellVolume9);
			sellVml[9] = MathTools.longToString(pData.stockInfo.m_lSellVolume10);
		}
		// repaint() is called only after every array is filled.
		repaint();
	}
	
	public PriceData getPriceData(){
		return pData;
	}

	/**
	 * Set this before drawing in landscape; the split is derived from it.
	 */
	public void setLeftPriceWid(int leftPriceWid) {
		this.leftPriceWid = leftPriceWid;
	}
}
