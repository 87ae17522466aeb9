/*
 * One cell of a list. It holds a text, its colors for the normal, selected and focused states, and
 * a size measured from the given Paint. draw fills the background according to state, strokes an
 * outline chosen by drawLineType, and then writes the text. A first-column cell writes two stacked
 * parts split on "|", and other cells write one line, centered or with a set alignment. The
 * passed-in Paint is restyled on each draw (color, style, text size, alignment, anti-alias) and is
 * left in that state.
 */
package meldalix.control.newlistctrl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.AppInfo;

import util.StringTools;

public class NewSubItem {
	public String str;
	public boolean isSeled;
	public boolean isFocused;
	public int strColor;
	public int bgColor;
	public int focusStrColor;
	public int focusBgColor;
	public int selBgColor;
	private int pos;
	/**
	 * drawLineType picks the outline: 0 is the top edge, 1 is a vertical line near the left edge,
	 * 2 is the full rectangle, and any other value draws nothing.
	 */
	private int drawLineType=2;
	private int lineColor=Color.YELLOW;
	Paint paint=null;
	int gapWitdhSize=40;
	int gapHeightSize=10;
	private Paint.Align mAlign=null;
	public boolean enableFlag=false;
	public int itemWidth;
	public int itemHeight;
	private boolean isFirstCol=false;
	
	public NewSubItem(String str,int strColor,int bgcolor,int selBgcolor,int focusStrColor,int focusBgColor,Paint paint){
		this.str=str;
		this.strColor=strColor;
		this.paint=paint;
		this.enableFlag=false;
		this.bgColor=bgcolor;
		this.selBgColor=selBgcolor;
		this.focusStrColor=focusStrColor;
		this.focusBgColor=focusBgColor;
		// Width is the text width plus 40 px on each side, and height is the text size plus 10 px
		// above and below. For example, a text size of 20 gives a height of 40.
		this.itemWidth=(int)(paint.measureText(this.str))+gapWitdhSize*2;
		this.itemHeight=(int)(paint.getTextSize())+gapHeightSize*2;
		this.isFirstCol=false;
	}
	
	public NewSubItem(String str,int strColor,int bgcolor,int selBgcolor,int focusStrColor,int focusBgColor,boolean Showdoublerow,Paint paint){
		this.paint=paint;
		this.enableFlag=false;
		this.str=str;
		this.strColor=strColor;
		this.bgColor=bgcolor;
		this.selBgColor=selBgcolor;
		this.focusStrColor=focusStrColor;				
		this.focusBgColor=focusBgColor;
		String tempStr=str;
		// When "|" appears after position 0, only the part before it sets the width. Height allows
		// two text lines plus a single 10 px gap.
		int tempPos=tempStr.indexOf("|");
		if(tempPos>0){
			this.itemWidth=(int)(paint.measureText(tempStr.substring(0, tempPos)))+gapWitdhSize*2;
		}
		else{
			this.itemWidth=(int)(paint.measureText(this.str))+gapWitdhSize*2;			
		}
		this.itemHeight=(int)(paint.getTextSize()*2)+gapHeightSize;
		this.isFirstCol=false;
	}
	public void setAlign(Paint.Align align){
		this.mAlign=align;
	}
	
	public void setLine(int lineType,int lineColor){
		this.drawLineType=lineType;
		this.lineColor=lineColor;
	}
	public void isFirstCol(){
		this.isFirstCol=true;
	}
	public void setItemWH(int width,int height){
		this.itemWidth=width;
		this.itemHeight=height;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}

	public void draw(Canvas canvas,int x,int y){
		paint.setStyle(Paint.Style.FILL);
		// Focused takes priority over selected. The focused fill stops at itemHeight, while the
		// other fills extend one pixel lower.
		if(isFocused){
			paint.setColor(focusBgColor);
			canvas.drawRect(x, y, x+this.itemWidth+1, y+this.itemHeight, paint);
		}
		else if(isSeled){
			paint.setColor(selBgColor);
			canvas.drawRect(x, y, x+this.itemWidth+1, y+this.itemHeight+1, paint);		
		}
		else{
			paint.setColor(bgColor);
			canvas.drawRect(x, y, x+this.itemWidth+1, y+this.itemHeight+1, paint);
		}
		
		paint.setColor(this.lineColor);
		paint.setStyle(Paint.Style.STROKE);
		// Lines are stroked without anti-aliasing, and anti-aliasing is switched back on before
		// the text is drawn.
		paint.setAntiAlias(false);
		switch(this.drawLineType){
			case 0:
				canvas.drawLine(x, y, x+this.itemWidth+2, y, paint);
				break;
			case 1:
        		canvas.drawLine(x+1, y+2, x+1, y+this.itemHeight-4, paint);
				break;
			case 2:
				canvas.drawRect(x, y, x+this.itemWidth, y+this.itemHeight, paint);
				break;
			default:
				break;
		}
		paint.setAntiAlias(true);
		if(!isFocused){
			paint.setColor(strColor);
		}
		else{
			paint.setColor(focusStrColor);
		}
		if(this.isFirstCol){
			// The first part is centered at medium size. The second part is drawn in white at
			// small size, one medium line lower.
			String[] temp=StringTools.split(this.str, "|");
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(AppInfo.SIZE_MEDIUM);
           	canvas.drawText(temp[0], (itemWidth/2)+x, y+5+AppInfo.SIZE_MEDIUM, paint);
           	paint.setColor(Color.WHITE);
           	paint.setTextSize(AppInfo.SIZE_SMALL);
           	canvas.drawText(temp[1],(itemWidth/2)+x,AppInfo.SIZE_MEDIUM+y+5+AppInfo.SIZE_SMALL, paint);
		}
		else{
	       	paint.setTextSize(AppInfo.SIZE_MEDIUM);
	       	paint.setStyle(Paint.Style.FILL);
	       	if(mAlign==null){
	       		paint.setTextAlign(Paint.Align.CENTER);
	       		// The baseline is y minus the font ascent, shifted down by half of what itemHeight
	       		// leaves after the medium text size, less 2 px.
	       		canvas.drawText(this.str, (itemWidth/2)+x, y-paint.getFontMetricsInt().ascent+(itemHeight-AppInfo.SIZE_MEDIUM)/2-2, paint);
	       	}
	       	else{
	       		paint.setTextAlign(mAlign);
	       		// With an explicit alignment, the text is anchored at x, the cell's left edge.
	       		canvas.drawText(this.str, x, y-paint.getFontMetricsInt().ascent+(itemHeight-AppInfo.SIZE_MEDIUM)/2-2, paint);
	       	}
	       	if(this.enableFlag){
	   			paint.setAntiAlias(false);
	   			canvas.drawLine(x+(itemWidth-paint.measureText(this.str))/2,y-paint.getFontMetricsInt().ascent+(itemHeight-AppInfo.SIZE_MEDIUM)/2+2,(x+(itemWidth-paint.measureText(this.str))/2)+paint.measureText(this.str),y-paint.getFontMetricsInt().ascent+(itemHeight-AppInfo.SIZE_MEDIUM)/2+2,paint);
	 	   	   	paint.setAntiAlias(true);
	       	}
		}
	}
}
