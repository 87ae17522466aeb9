/*
 * Draws a quote panel split into a news list and a price block, and turns a tap on a news row into
 * an action carrying that row's link. setData fills the priceValue and priceColor slots from a
 * PriceData. setStockInfo parses an XML string with parserStructDOM into the stockInfo vector and
 * sets how many rows show. paint picks the portrait or landscape layout from landFlag, and both
 * layouts size themselves from priceWid. onTouchEvent reads the same priceWid and infoLen to map a
 * point to a row, so setScreenLandFlag and setPriceBigHeight move both the drawing and the touch
 * areas.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.PriceData;

import solnevio.viewActivity.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.ColorTools;
import util.MathTools;

/**
 *分屏右边的信息和报价控件
 */

public class MinInfoAndPrice extends BaseControl { 	
	Paint smallPaint = new Paint();
	Paint largePaint = new Paint();
	/**
	 * Width of the price column in portrait, and both the width and height of the price block at
	 * the top in landscape.
	 */
	private int priceWid = 150;
	String[] title = {"涨幅","今开","换手","量比"};
	int priceLen = 5;
	/**
	 * Slot 0 holds the current price, 1 the change percentage, 2 the open, 3 swap or open
	 * interest, and 4 the volume ratio; slots 1 to 4 are labelled by title[0] to title[3].
	 */
	String[] priceValue = new String[priceLen];
	int[] priceColor = new int[priceLen];
	/**
	 * Flat list in which each stockinfo item adds title, url and date, and each more item adds
	 * title and url; row i's title is at i*3 and its link at i*3+1.
	 */
	Vector<String> stockInfo = new Vector<String>();
	/**
	 * Number of news rows drawn and touchable, from 0 to 4.
	 */
	int infoLen = 0;
	private int stockInfoStrLen = 0;
	boolean isPress = false;
	/**
	 * Row under the current press, or -1 when there is none; that row is drawn dimmed with alpha
	 * 100.
	 */
	int pressIndex = -1;
	PriceData mPriceData;
	/**
	 * The height left below this rectangle is split into four label rows.
	 */
	private int currentPriceRectHeight = 50;//财经报价中价格所处的矩形区域 
	private int marketid ;
	public MinInfoAndPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		priceWid = (int)context.getResources().getDimension(R.dimen.MIN_INFO_PRICE); 
		smallPaint.setTextSize(AppInfo.SIZE_SMALL);
		smallPaint.setAntiAlias(true);
		// The column is sized to fit a label plus a wide sample number in the small font,
		// replacing the dimension read just above.
		priceWid = (int)smallPaint.measureText("涨幅:    1000000000.000"); 
		g.setTextSize(AppInfo.SIZE_MEDIUM);  
		g.setAntiAlias(true);  
		largePaint.setTextSize(AppInfo.SIZE_LARGE); 
		largePaint.setAntiAlias(true);  
		// Until setData runs, every slot shows "--" in yellow.
		for(int i=0;i<priceLen;i++) {
			priceValue[i] = "--";
			priceColor[i] = Color.YELLOW;
		}  
	} 
	@Override
	public void paint(Canvas canvas) {  
		// Any drawing exception is printed and swallowed, so paint returns normally.
		try {
			g.setColor(Color.LTGRAY);  
			g.setStyle(Paint.Style.STROKE);
			g.setAntiAlias(false);
			// Landscape puts the price block in the top-left square, priceWid wide and tall, with
			// news below; portrait puts news on the left and the price column on the right.
			if(landFlag) {
				canvas.drawLine(0,priceWid,priceWid-1,priceWid,g);
				canvas.drawLine(priceWid-1,1,priceWid-1,getHeight(),g);
				g.setAntiAlias(true);
				drawLandInfo(canvas); 
				drawLandPriceInfo(canvas);
			} else {  
				canvas.drawLine(0, 1, getWidth(), 1, g);
				canvas.drawLine(getWidth()-priceWid, 1, getWidth()-priceWid, getHeight(), g); 
				g.setAntiAlias(true);
				drawInfo(canvas);
				drawPriceInfo(canvas);
			}  
		} catch (Exception e) {    
			e.printStackTrace();
		}
	}  
	
	// 绘制资讯信息  
	private void drawInfo(Canvas canvas) {   
		// 设置字体颜色
		g.setColor(Color.YELLOW);  
		g.setAntiAlias(true);
		g.setStyle(Paint.Style.FILL);   
		int tempH;
		// With no rows, a placeholder is drawn at mid-height.
		if(infoLen==0) {
			canvas.drawText("暂无资讯内容！",0,getHeight()/2,g);
		} else {
			// Each row gets an equal share of the height; e.g. height 200 and 4 rows give tempH
			// 50, and text size 20 gives gapH 15, so row 1's baseline is 50 minus ascent plus 15.
			tempH = getHeight()/infoLen;
			int gapH =(int )(tempH-g.getTextSize())/2;
			for(int i=0;i<infoLen;i++) { 
				if(isPress&&i==pressIndex) {
					g.setAlpha(100);
				} else {
					g.setAlpha(255);
				} 
				// Titles are clipped by getStrByWid to the news width minus 4 px.
				canvas.drawText(getStrByWid(g,stockInfo.elementAt(i*3),getWidth()-priceWid-4),0,i*tempH-g.getFontMetricsInt().ascent+gapH,g);   
			}
		} 
		// Separators go only between rows, so a single row gets none.
		if(infoLen>1) {
			// 设置线条颜色
			g.setColor(Color.LTGRAY);     
			g.setStyle(Paint.Style.STROKE);
			tempH = getHeight()/infoLen;
			for(int i=1;i<infoLen;i++) {  
				canvas.drawLine(0,i*tempH, getWidth()-priceWid,i*tempH,g);  
			}
		}
	}      
	

	// 绘制资讯信息  
	private void drawLandInfo(Canvas canvas) {   
		// 设置字体颜色
		g.setColor(Color.YELLOW);
		g.setAntiAlias(true);
		g.setStyle(Paint.Style.FILL);    
		// The news area starts at y = priceWid; with one row, that row takes the whole remaining
		// height.
		int infoH = getHeight()-priceWid;
		int tempH = infoH;
		if(infoLen>1) {
			tempH = infoH/infoLen;
		}
		if(infoLen==0) {
			canvas.drawText("暂无资讯内容！",0, priceWid+infoH/2,g);
		} else {
			int gapH =(int )(tempH-g.getTextSize())/2;
			for(int i=0;i<infoLen;i++) { 
				if(isPress&&i==pressIndex) {
					g.setAlpha(100);
				} else {
					g.setAlpha(255);
				} 
				canvas.drawText(getStrByWid(g,stockInfo.elementAt(i*3),priceWid-2),0,priceWid+i*tempH-g.getFontMetricsInt().ascent+gapH,g); 
				
			}
		} 
		if(infoLen>1) {
			// 设置线条颜色
			g.setColor(Color.LTGRAY);     
			g.setStyle(Paint.Style.STROKE);
			for(int i=1;i<infoLen;i++) {    
				canvas.drawLine(0, priceWid+i*tempH, priceWid-1, priceWid+i*tempH, g);
				 
			}
		}
	}          
	@Override
	public void setScreenLandFlag(boolean flag) {
		super.setScreenLandFlag(flag);
		// Landscape measures a sample with more spaces, so the block is wider than the portrait
		// column.
		if(flag)
			priceWid = (int)smallPaint.measureText("涨幅:        1000000000.000");
		else
			priceWid = (int)smallPaint.measureText("涨幅:    1000000000.000"); 
	}
	public void setPriceBigHeight(int h) {
		currentPriceRectHeight = h;
		// Also fixes the width at 120 px, overriding the measured width until setScreenLandFlag
		// runs again.
		priceWid = 120;
	}
	private void drawPriceInfo(Canvas canvas) {
		// Height under the large price is split into four rows; e.g. height 250, rect 50 and text
		// size 20 give tempH 50 and gapY 15, so row i's baseline is 50 + 20 + (i-1)*50 + 15.
		int gapY =(int )((getHeight()-currentPriceRectHeight)/4-smallPaint.getTextSize())/2;
		int tempH = (getHeight()-currentPriceRectHeight)/4;
		int satrtX =getWidth()-priceWid;
		// The third label is reset on each paint and switched for market id 7, matching the slot 3
		// value chosen in setData.
		title[2] = "换手";
		if(marketid == 7) {
			title[2] = "持仓";
		}
		for(int i=0;i<priceLen;i++) {
			if(i == 0) {
				// Slot 0 is centered in the top rectangle with baseline (rect - size)/2 + size;
				// e.g. rect 50 and size 30 give 40.
				largePaint.setColor(priceColor[i]);
				largePaint.setTextAlign(Align.CENTER);
				canvas.drawText(priceValue[i],priceWid/2+satrtX,(currentPriceRectHeight-largePaint
						.getTextSize())/2.0f+largePaint
				.getTextSize(),largePaint); 
			} else {
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(Color.YELLOW);
				// The label is left-aligned 5 px in and the value right-aligned 5 px from the
				// right edge, on the same baseline.
				canvas.drawText(title[i-1]+":",satrtX+5,currentPriceRectHeight
						+smallPaint.getTextSize()+(i-1)*tempH+gapY,smallPaint); 
				smallPaint.setColor(priceColor[i]);
				smallPaint.setTextAlign(Align.RIGHT);
				canvas.drawText(priceValue[i],getWidth()-5,currentPriceRectHeight
						+smallPaint.getTextSize()+(i-1)*tempH+gapY,smallPaint);
			}
		}
	}
	private void drawLandPriceInfo(Canvas canvas) {
		// Uses the same four-row split as portrait, but over the block height priceWid rather than
		// the view height.
		int gapY =(int )((priceWid-currentPriceRectHeight)/4-smallPaint.getTextSize())/2;
		int tempH = (priceWid-currentPriceRectHeight)/4;//价格的4个矩形区域的高度
		int satrtX =0;
		title[2] = "换手";
		if(marketid == 7) {
			title[2] = "持仓";
		}
		for(int i=0;i<priceLen;i++) {
			if(i == 0) {
				largePaint.setColor(priceColor[i]);
				largePaint.setTextAlign(Align.CENTER);
				canvas.drawText(priceValue[i],priceWid/2+satrtX,(currentPriceRectHeight-largePaint
						.getTextSize())/2.0f+largePaint
				.getTextSize(),largePaint); 
			} else {
				smallPaint.setTextAlign(Align.LEFT);
				smallPaint.setColor(Color.YELLOW);
				canvas.drawText(title[i-1]+":",5,currentPriceRectHeight
						+smallPaint.getTextSize()+(i-1)*tempH+gapY,smallPaint); 
				smallPaint.setColor(priceColor[i]);
				smallPaint.setTextAlign(Align.RIGHT);
				canvas.drawText(priceValue[i],getWidth()-5,currentPriceRectHeight
						+smallPaint.getTextSize()+(i-1)*tempH+gapY,smallPaint);
			}
		}
	} 
	
	public void setData(PriceData priceData) {
		// A null argument leaves every slot unchanged but still repaints.
		if(priceData!=null) {
			mPriceData = priceData;  
			// If a lookup throws partway, slots already written keep their new values and the rest
			// keep their old ones.
			try {
				priceValue[0] = MathTools.longToString(priceData.stockInfo.m_nCur,priceData
						.stockInfo.m_codeInfo.m_bDecimal); 
				// Colors come from ColorTools comparing the price with the previous close; the
				// open is compared the same way below.
				priceColor[0] = ColorTools.getUpDownColor(priceData.stockInfo.m_nCur,priceData
						.stockInfo.m_nPreCls); 
				priceValue[1] = MathTools.getPercentage(priceData.stockInfo.m_nDifferRange, priceData
						.stockInfo.m_codeInfo.m_bDecimal);
				priceColor[1] = ColorTools.getUpDownColor(priceData.stockInfo.m_nCur,priceData
						.stockInfo.m_nPreCls); 
				priceValue[2] = MathTools.longToString(priceData.stockInfo.m_nOpen,priceData
						.stockInfo.m_codeInfo.m_bDecimal); 
				priceColor[2] = ColorTools.getUpDownColor(priceData.stockInfo.m_nOpen,priceData
						.stockInfo.m_nPreCls);  
				// For market id 7, slot 3 holds open interest, formatted without the decimals
				// argument; otherwise it holds swap as a percentage.
				if(marketid == 7) {
					priceValue[3] = MathTools.longToString(priceData.stockInfo.m_lOpenInterest);
				} else {
					priceValue[3] = MathTools.getSimplePercentage(priceData.stockInfo.m_nSwap,priceData
						.stockInfo.m_codeInfo.m_bDecimal);
				}
				priceColor[3] = Color.WHITE; 
				priceValue[4] = MathTools.longToString(priceData.stockInfo.m_nVolRate,priceData
						.stockInfo.m_codeInfo.m_bDecimal);
				priceColor[4] = Color.WHITE; 
				repaint();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		repaint();  
	}
	public void setStockInfo(String content) { 
		// getBytes() encodes with the platform default charset, which the parser then decodes.
		InputStream baos = new ByteArrayInputStream(content.getBytes());
		// Reset before parsing, so a parse that finds no stockinfo items yields zero rows.
		stockInfoStrLen = 0;
		stockInfo = parserStructDOM(baos);
		// Divides by three with each stockinfo item counted as three strings; entries from "more"
		// items are not counted as rows. At most four rows are shown.
		infoLen = stockInfoStrLen/3;
		if(infoLen>4)
			infoLen = 4;
		repaint();
	} 
	/**
	 * Returns whatever was collected before any exception, so a failing parse gives a shorter or
	 * empty vector rather than throwing.
	 */
	public Vector<String> parserStructDOM(InputStream is) {
		 DocumentBuilderFactory dbf;  
		 DocumentBuilder db; 
		 Document dom; 
		 Element docEle;
		 NodeList nl;
		 Vector<String> info = new Vector<String>(); 
		try { 
			 dbf = DocumentBuilderFactory.newInstance();  
			 // 禁止解析外部实体，不支持这些特性的解析器保持原样
			 try {
				 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 } catch (Exception unsupported) {
			 }
			 dbf.setExpandEntityReferences(false);
			 db = dbf.newDocumentBuilder(); 
			 dom = db.parse(is);  
			 docEle = dom.getDocumentElement(); 
			  
			 // getElementsByTagName searches all descendants, so nested stockinfo elements count
			 // too.
			 nl = docEle.getElementsByTagName("stockinfo");
			 if(nl != null && nl.getLength()>0)
			 { 
				for(int i=0;i<nl.getLength();i++)
				{
					 Element item = (Element)nl.item(i);
					 Element title = (Element)item.getElementsByTagName("title").item(0); 
					 Element link = (Element)item.getElementsByTagName("url").item(0); 
					 Element date = (Element)item.getElementsByTagName("date").item(0); 
					  
					 String titleStr="";
					 // Title and url text is joined from every child node, while date takes only
					 // its first child.
					 NodeList nl1 = title.getChildNodes();
					 if(nl1 != null && nl1.getLength()>0)
					 { 
						 for(int j=0;j<nl1.getLength();j++)
						 { 
							 Node item1 = nl1.item(j);
							 titleStr +=item1.getNodeValue();
						 }
					 }
					 
					 String linkStr="";
					 NodeList nlL = link.getChildNodes();
					 if(nlL != null && nlL.getLength()>0)
					 { 
						 for(int j=0;j<nlL.getLength();j++)
						 { 
							 Node itemL = nlL.item(j);
							 linkStr +=itemL.getNodeValue();
						 }
					 }
					 
					 String dateStr="";
					 NodeList nlD = date.getChildNodes();
					 if(nlD != null && nlD.getLength()>0)
					 {  
						 Node itemL = nlD.item(0);
						 dateStr =itemL.getNodeValue();
					 } 
					 info.add(titleStr);
					 info.add(linkStr);
					 info.add(dateStr);
					 // Updated only here, so the count excludes more items.
					 stockInfoStrLen = info.size();
				}
			 }
			 
			 // more items append title and url pairs, with no date, after all the stockinfo
			 // triples.
			 nl = docEle.getElementsByTagName("more");
			 if(nl != null && nl.getLength()>0)
			 {  
				 for(int i=0;i<nl.getLength();i++)
				 {
					 Element item = (Element)nl.item(i);
					 Element title = (Element)item.getElementsByTagName("title").item(0); 
					 Element link = (Element)item.getElementsByTagName("url").item(0); 
					 
					 String titleStr="";
					 NodeList nl1 = title.getChildNodes();
					 if(nl1 != null && nl1.getLength()>0)
					 { 
						 for(int j=0;j<nl1.getLength();j++)
						 { 
							 Node item1 = nl1.item(j);
							 titleStr +=item1.getNodeValue();
						 }
					 }
					 
					 String linkStr="";
					 NodeList nlL = link.getChildNodes();
					 if(nlL != null && nlL.getLength()>0)
					 { 
						 for(int j=0;j<nlL.getLength();j++)
						 { 
							 Node itemL = nlL.item(j);
							 linkStr +=itemL.getNodeValue();
						 }
					 }
					 info.add(titleStr);
					 info.add(linkStr); 
				} 
			 }
		} catch (Exception ee) {
			System.out.println( "parserXML-DOM Exception");
			ee.printStackTrace();
		} 
		return info;
	} 
	// 根据指定的宽度截取字符串  
	private String getStrByWid(Paint tempP,String src,int wid) {  
		// Characters are added until the prefix reaches wid minus the width of a sample glyph plus
		// ellipsis, then the ellipsis is appended; e.g. wid 100 and m 30 stop once the prefix is
		// 70 wide. Text that fits is returned unchanged.
		int curWid = (int)tempP.measureText(src); 
		int m = (int)tempP.measureText("汉…"); 
		String tempS = "";  
		if(curWid>wid) {
			for(int i=0;i<src.length();i++) {
				tempS+=src.charAt(i);  
				if(tempP.measureText(tempS)>=wid-m) {
					tempS+="…";
					break;
				}
			} 
		} else {
			tempS = src;
		}
		return tempS;
	}
	  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch y maps to a row by integer division; e.g. row height 50 and y 130 give row 2.
		float x = event.getX(); 
		float y = event.getY();
		int hei = getHeight();
		// With no rows, the whole height counts as one row.
		if(infoLen!=0)
			hei = getHeight()/infoLen;
		int wid = getWidth()-priceWid;
		// In landscape, y is shifted so the top of the news area is 0; touches in the price block
		// end with y not above 0 and are ignored.
		if(landFlag) {
			if(infoLen!=0)
				hei = (getHeight()-priceWid)/infoLen;
			wid = getWidth();
			y-=priceWid;
		}
		if(x<wid&&y>0) { 
			if(event.getAction()==MotionEvent.ACTION_DOWN) {
				isPress = true;
				pressIndex = (int)(y/hei); 
				repaint();
			} else if(event.getAction()==MotionEvent.ACTION_UP) {
				// An action fires only if the release lands in the same row as the press and that
				// row exists; it passes code 1 and the row's url at pressIndex*3+1.
				if(pressIndex==(int)(y/hei)&&pressIndex>=0&&pressIndex<infoLen&&appOper!=null) {
					appOper.OnAction(this, 1, stockInfo.elementAt(pressIndex*3+1)); 
				}
				pressIndex = -1;
				isPress = false;
				repaint();
			}
			repaint();
		}
		super.onTouchEvent(event); 
		// Returns true for every event, so the view keeps receiving the gesture.
		return true;
	}
	/**
	 * Stored as an int; it is only compared with 7, in setData and the draw methods.
	 */
	public void setMarketId(byte marketid) {
		this.marketid = marketid;
	}
}
