/*
 * Draws a two-part panel: a list of up to four headlines parsed from XML, and a small block that
 * shows a date, the current value, the previous value and the percentage change. setStockInfo
 * parses the XML into a flat vector of strings and sets infoLen. setData turns two FundPoints into
 * the display strings. Both then repaint. In portrait, paint puts the price block in a column of
 * width priceWid on the right; in landscape, it puts a priceWid-square block at the top left with
 * the list below it. A tap that presses and releases on the same row passes that row's url string
 * to appOper.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.CodeInfo;
import dataStructure.FundPoints;

import solnevio.viewActivity.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.ColorTools;
import util.MathFP;
import util.MathTools;

public class FundInfoAndPrice extends BaseControl
{
	/** 画家 */
	Paint smallPaint = new Paint();
	Paint largePaint = new Paint();
	
	/** 涨幅信息区要占的宽度 */
	private int priceWid = 150;

	/**
	 * Prefixes for the value, previous-value and change lines, used in that order by both
	 * price-drawing methods.
	 */
	private String[] title =
	{ "值：", "昨：", "幅：" };

	private String date = "--";
	private String value = "--";
	private String pvalue = "--";
	private String extent = "--";
	/**
	 * Replaced in setData by the colour that ColorTools picks from comparing today with the
	 * previous point.
	 */
	private int extentColor = -2;

	int priceLen = 5;
	String priceValue[] = new String[priceLen];
	int priceColor[] = new int[priceLen];

	/**
	 * Flat list built by parserStructDOM: each stockinfo entry takes three slots (title, url,
	 * datetime), so row i's title is at i*3 and its url at i*3+1; more entries add two slots each
	 * after all the triples.
	 */
	Vector<String> stockInfo = new Vector<String>();
	/**
	 * Rows drawn and hit-tested: stockInfo.size()/3, capped at 4; for example 5 stockinfo entries
	 * give 15 slots, 5 rows, capped to 4.
	 */
	int infoLen = 0;

	/**
	 * Set between ACTION_DOWN and ACTION_UP; the row at pressIndex is then drawn at alpha 100
	 * instead of 255, and pressIndex returns to -1 on release.
	 */
	boolean isPress = false;
	int pressIndex = -1;

	public FundInfoAndPrice(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		priceWid = (int) context.getResources().getDimension(R.dimen.MIN_INFO_PRICE);
		smallPaint.setTextSize(AppInfo.SIZE_SMALL);
		smallPaint.setAntiAlias(true);
		// The price block width is the measured width of a sample change line at the small text
		// size, so a long number fits; setScreenLandFlag measures it again with a wider sample in
		// landscape.
		priceWid = (int)smallPaint.measureText("涨幅:    1000000000.000");
		
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		largePaint.setTextSize(AppInfo.SIZE_LARGE);
		largePaint.setAntiAlias(true);

		// Every price slot starts as the placeholder "--".
		for (int i = 0; i < priceLen; i++)
		{
			priceValue[i] = "--";
			priceColor[i] = -256;
		}
	}

	@Override
	public void paint(Canvas canvas)
	{
		// Any exception while drawing is printed, not thrown, so one bad frame does not escape
		// paint.
		try
		{
			g.setColor(-3355444);
			g.setStyle(Paint.Style.STROKE);
			// Separator lines are drawn without anti-aliasing; it is switched back on before any
			// text.
			g.setAntiAlias(false);
			if (landFlag)
			{
				// 绘制横向的分割线
				canvas.drawLine(0, priceWid, priceWid - 1, priceWid, g); // 画线
				// Landscape: a horizontal line at y = priceWid closes the top-left square, and a
				// vertical line at x = priceWid - 1 bounds the left column over the full height.
				canvas.drawLine(priceWid - 1, 1, priceWid - 1, getHeight(), g); // 画线

				g.setAntiAlias(true);
				drawLandInfo(canvas);
				drawLandPriceInfo(canvas);
			} else
			{
				// Portrait: a line along the top, and a vertical line where the right-hand price
				// column starts.
				canvas.drawLine(0, 1, getWidth(), 1, g); // 画线
				canvas.drawLine(getWidth() - priceWid, 1, getWidth() - priceWid, getHeight(), g); // 画线

				g.setAntiAlias(true);
				drawInfo(canvas);
				drawPriceInfo(canvas);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void drawInfo(Canvas canvas)
	{
		g.setColor(-256);
		g.setAntiAlias(true);
		g.setStyle(Paint.Style.FILL);
		int tempH;
		// With no rows, a placeholder message is drawn at mid-height instead of the list.
		if (infoLen == 0)
		{
			g.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("暂无资讯内容！", 0, getHeight() / 2, g);
		} else
		{
			// Rows share the height equally, and gapH centres the text in its row; for example
			// height 200 and 4 rows give tempH 50, and text size 20 gives gapH 15, so the text top
			// sits 15 px below the row top.
			tempH = getHeight() / infoLen;
			int gapH = (int) (tempH - g.getTextSize()) / 2;
			g.setStyle(Paint.Style.STROKE);
			for (int i = 0; i < infoLen; i++)
			{
				if (isPress && i == pressIndex)
					g.setAlpha(100);
				else
					g.setAlpha(255);

				g.setTextAlign(Paint.Align.LEFT);
				// The title is cut to the list width, which is the view width minus the price
				// column and 4 px.
				canvas.drawText(getStrByWid(g, stockInfo.elementAt(i * 3), getWidth() - priceWid - 4), 0, i * tempH - g.getFontMetricsInt().ascent
						+ gapH, g);
			}
		}
		// Separators go only between rows, at i*tempH for i from 1 to infoLen-1.
		if (infoLen > 1)
		{
			// 绘制分割线
			g.setColor(-3355444);
			g.setStyle(Paint.Style.STROKE);
			tempH = getHeight() / infoLen;
			for (int i = 1; i < infoLen; i++)
			{
				canvas.drawLine(0, i * tempH, getWidth() - priceWid, i * tempH, g); // 画线
			}
		}
	}

	private void drawLandInfo(Canvas canvas)
	{
		g.setColor(-256);
		g.setAntiAlias(true);
		// The landscape list uses the height below the priceWid square; with one row, tempH stays
		// the whole of that height.
		int infoH = getHeight() - priceWid;
		int tempH = infoH;
		if (infoLen > 1)
			tempH = infoH / infoLen;

		if (infoLen == 0)
		{
			g.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("暂无资讯内容！", 0, priceWid + infoH / 2, g);
		} else
		{
			int gapH = (int) (tempH - g.getTextSize()) / 2;
			g.setStyle(Paint.Style.STROKE);
			for (int i = 0; i < infoLen; i++)
			{
				if (isPress && i == pressIndex)
					g.setAlpha(100);
				else
					g.setAlpha(255);

				g.setTextAlign(Paint.Align.LEFT);
				// Same layout as portrait, shifted down by priceWid and cut to the column width.
				canvas.drawText(getStrByWid(g, stockInfo.elementAt(i * 3), priceWid - 2), 0, priceWid + i * tempH - g.getFontMetricsInt().ascent
						+ gapH, g);
			}
		}
		if (infoLen > 1)
		{
			// 绘制分割线
			g.setColor(-3355444);
			g.setStyle(Paint.Style.STROKE);
			for (int i = 1; i < infoLen; i++)
			{
				canvas.drawLine(0, priceWid + i * tempH, priceWid - 1, priceWid + i * tempH, g); // 画线
			}
		}
	}

	/**
	 * Height of the top band that holds the date; the height below it is split into four equal
	 * bands, and three of them hold the value lines.
	 */
	private int currentPriceRectHeight = 50;

	/**
	 * Sets the band height and fixes priceWid at 120; a later setScreenLandFlag call measures
	 * priceWid again and replaces it.
	 */
	public void setPriceBigHeight(int h)
	{
		currentPriceRectHeight = h;
		priceWid = 120;
	}

	@Override
	public void setScreenLandFlag(boolean flag)
	{
		super.setScreenLandFlag(flag);

		if (flag)
		{
			priceWid = (int)smallPaint.measureText("涨幅:        1000000000.000");
		} else {
			priceWid = (int)smallPaint.measureText("涨幅:    1000000000.000");
		}

	}

	private void drawPriceInfo(Canvas canvas)
	{
		// Example: height 250 and band 50 give tempH (250-50)/4 = 50; small text size 20 gives
		// gapY (50-20)/2 = 15, so the three baselines fall at 85, 135 and 185.
		int gapY = (int) ((((this.getHeight() - currentPriceRectHeight) / 4) - smallPaint.getTextSize())) / 2;
		int tempH = (this.getHeight() - currentPriceRectHeight) / 4;
		int satrtX = this.getWidth() - priceWid;

		g.setColor(-16737793);
		g.setTextAlign(Paint.Align.CENTER);
		// The baseline (band - size)/2 + size centres the date vertically in the top band.
		canvas.drawText(date, (priceWid / 2) + satrtX, (currentPriceRectHeight - g.getTextSize()) / 2f + g.getTextSize(), g);
		g.setColor(-65536);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title[0] + value, (priceWid / 2) + satrtX, currentPriceRectHeight + smallPaint.getTextSize() + gapY, g);
		g.setColor(-2);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title[1] + pvalue, (priceWid / 2) + satrtX, currentPriceRectHeight + smallPaint.getTextSize() + tempH + gapY, g);
		g.setColor(extentColor);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title[2] + extent, (priceWid / 2) + satrtX, currentPriceRectHeight + smallPaint.getTextSize() + tempH * 2 + gapY, g);
	}

	private void drawLandPriceInfo(Canvas canvas)
	{
		// Landscape uses the priceWid square's height instead of the view height for the four
		// bands.
		int gapY = (int) ((((priceWid - currentPriceRectHeight) / 4) - smallPaint.getTextSize())) / 2;
		int tempH = (priceWid - currentPriceRectHeight) / 4;
		int satrtX = 0;

		g.setColor(-16737793);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(date, (priceWid / 2) + satrtX, (currentPriceRectHeight - g.getTextSize()) / 2f + g.getTextSize(), g);
		g.setColor(-65536);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title[0] + value, (priceWid / 2) + satrtX, currentPriceRectHeight + smallPaint.getTextSize() + gapY, g);
		g.setColor(-2);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title[1] + pvalue, (priceWid / 2) + satrtX, currentPriceRectHeight + smallPaint.getTextSize() + tempH + gapY, g);
		g.setColor(extentColor);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title[2] + extent, (priceWid / 2) + satrtX, currentPriceRectHeight + smallPaint.getTextSize() + tempH * 2 + gapY, g);
	}

	/**
	 * today must not be null. Values are held scaled by 10000, so cur 12345 becomes 1.2345 in
	 * fixed point before it is formatted to m_CodeInfo.m_bDecimal places.
	 */
	public void setData(FundPoints today, FundPoints pre, CodeInfo m_CodeInfo)
	{
		date = today.date + "";
		value = MathFP.toString(MathFP.div(MathFP.toFP(today.cur), MathFP.toFP(10000L)), m_CodeInfo.m_bDecimal);
		if (pre == null)
		{
			pvalue = "--";
		} else
			pvalue = MathFP.toString(MathFP.div(MathFP.toFP(pre.cur), MathFP.toFP(10000L)), m_CodeInfo.m_bDecimal);

		if (pre == null)
		{
			// With no previous point, today is compared with itself for both the change text and
			// its colour.
			extent = MathTools.GetRisePer(today.cur, today.cur);
			extentColor = ColorTools.getUpDownColor((int) today.cur, (int) today.cur);
		} else
		{
			extent = MathTools.GetRisePer(today.cur, pre.cur);
			extentColor = ColorTools.getUpDownColor((int) today.cur, (int) pre.cur);
		}
		repaint();
	}

	public void setStockInfo(String content)
	{
		InputStream baos = new ByteArrayInputStream(content.getBytes());
		stockInfo = parserStructDOM(baos);
		// Integer division drops leftover slots, such as the pairs added by more entries.
		infoLen = stockInfo.size() / 3;
		if (infoLen > 4)
			infoLen = 4;
		repaint();
	}

	/**
	 * 功能：DOM结构来解析xml数据 参数：xml输入流 Exception：异常的捕获
	 */
	public Vector<String> parserStructDOM(InputStream is)
	{ // DOM结构来解析xml文件
		// On any parse error, the entries collected so far are still returned, so bad XML gives an
		// empty or partial list rather than an exception.
		Vector<String> info = new Vector<String>();
		try
		{
			// 创建一个新的DocumentBuilderFactory的实例
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入；解析器不支持时忽略
			try
			{
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored)
			{
			}
			// 用DocumentBuilderFactory的实例创建一个新的DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// 解析输入流返回Document
			Document dom = db.parse(is);
			// 返回xml文档的根
			Element docEle = dom.getDocumentElement();

			// 根据指定的元素名称返回包含一个结点的列表
			NodeList nl = docEle.getElementsByTagName("stockinfo");
			// getElementsByTagName searches all descendants of the root, not only its direct
			// children.
			if ((nl != null) && (nl.getLength() > 0))
			{
				// 遍历<stockinfo></stockinfo>
				for (int i = 0; i < nl.getLength(); i++)
				{

					Element item = (Element) nl.item(i); // 取出 第i个<stockinfo></stockinfo>值

					/**** 获取Title ******/
					// 根据指定的元素名称title获得一个包含一个结点的列表list[0]
					Element title = (Element) item.getElementsByTagName("title").item(0);
					Element link = (Element) item.getElementsByTagName("url").item(0);
					Element date = (Element) item.getElementsByTagName("datetime").item(0);

					String titleStr = "";
					// 取出title的子结点
					NodeList nl1 = title.getChildNodes();
					// 获取title的值
					if ((nl1 != null) && (nl1.getLength() > 0))
					{
						// All child node values are joined, so text split across several text or
						// CDATA nodes comes out whole.
						for (int j1 = 0; j1 < nl1.getLength(); j1++)
						{
							// 取出结点
							Node item1 = nl1.item(j1);
							// 取出结点值
							titleStr += item1.getNodeValue();
						}
					}
					/******* 获取Link *********/
					String linkStr = "";
					NodeList nlL = link.getChildNodes();
					if ((nlL != null) && (nlL.getLength() > 0))
					{
						for (int j1 = 0; j1 < nlL.getLength(); j1++)
						{
							// 取出结点
							Node itemL = nlL.item(j1);
							// 取出结点值
							String temp = itemL.getNodeValue();
							linkStr += temp;
						}
					}

					/******* 获取时间 *********/
					String dateStr = "";
					NodeList nlD = date.getChildNodes();
					if ((nlD != null) && (nlD.getLength() > 0))
					{
						// Only the first child node of datetime is read.
						Node itemL = nlD.item(0);
						dateStr = itemL.getNodeValue();
					}
					// This add order fixes the triple layout that the drawing code and
					// onTouchEvent index into.
					info.add(titleStr);
					info.add(linkStr);
					info.add(dateStr);
				}
			}

			// 根据指定的元素名称more获得结点列表
			nl = docEle.getElementsByTagName("more");
			if ((nl != null) && (nl.getLength() > 0))
			{
				// 遍历<more></more>
				for (int i = 0; i < nl.getLength(); i++)
				{

					Element item = (Element) nl.item(i); // 取出 第i个<more></more>值

					Element title = (Element) item.getElementsByTagName("title").item(0);
					Element link = (Element) item.getElementsByTagName("url").item(0);

					String titleStr = "";
					// 取出title的子结点
					NodeList nl1 = title.getChildNodes();
					// 获取title的值
					if ((nl1 != null) && (nl1.getLength() > 0))
					{
						for (int j1 = 0; j1 < nl1.getLength(); j1++)
						{
							// 取出结点
							Node item1 = nl1.item(j1);
							// 取出结点值
							titleStr += item1.getNodeValue();
						}
					}

					String linkStr = "";
					NodeList nlL = link.getChildNodes();
					if ((nlL != null) && (nlL.getLength() > 0))
					{
						for (int j1 = 0; j1 < nlL.getLength(); j1++)
						{
							// 取出结点
							Node itemL = nlL.item(j1);
							// 取出结点值
							linkStr += itemL.getNodeValue();
						}
					}
					info.add(titleStr);
					info.add(linkStr);
				}
			}
		} catch (Exception e)
		{
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace(); // 打印异常信息
		}
		return info;
	}

	/**
	 * If src is too wide, characters are added until the text reaches wid minus the width of a
	 * wide character plus an ellipsis, then the ellipsis is appended; otherwise src is returned
	 * unchanged.
	 */
	private String getStrByWid(Paint tempP, String src, int wid)
	{
		String tempS;
		int curWid = (int) tempP.measureText(src);
		int m = (int) tempP.measureText("汉…");
		tempS = "";
		if (curWid > wid)
		{
			for (int i = 0; i < src.length(); i++)
			{
				tempS += src.charAt(i);
				if (tempP.measureText(tempS) >= wid - m)
				{
					tempS += "…";
					break;
				}
			}
		} else
		{
			tempS = src;
		}
		return tempS;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int hei, wid;
		float x = event.getX();
		float y = event.getY();
		// With an empty list, the full height stays as the row height, which avoids dividing by
		// zero.
		hei = getHeight();
		if (infoLen != 0)
			hei = getHeight() / infoLen;

		wid = getWidth() - priceWid;

		// In landscape, y is moved up by priceWid so the first row starts at 0; touches on the
		// price square then have negative y and are ignored.
		if (landFlag)
		{
			if (infoLen != 0)
				hei = (getHeight() - priceWid) / infoLen;

			wid = getWidth();
			y = y - priceWid;
		}
		if (x < wid && y >= 0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				isPress = true;
				// The row under the finger is found from y divided by the row height. Below the
				// list it can reach infoLen or more.
				pressIndex = (int) (y / hei);
				repaint();
			} else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// The action fires only when release lands in the pressed row and that row is in
				// 0..infoLen-1; it passes the row's url slot with action code 1.
				if ((pressIndex == (int) (y / hei)) && (pressIndex >= 0) && (pressIndex < infoLen))
				{
					if (appOper != null)
						appOper.OnAction(this, 1, stockInfo.elementAt(pressIndex * 3 + 1));
				}
				pressIndex = -1;
				isPress = false;
				repaint();
			}
			repaint();
		}
		// Returning true keeps the gesture's later events, including ACTION_UP, coming to this
		// view.
		super.onTouchEvent(event);
		return true;
	}
}
