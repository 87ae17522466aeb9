/*
 * Draws a button as a background bitmap with a centered text label, widening the bitmap when the
 * label would not fit.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import solnevio.viewActivity.R;

public class MyButton extends BaseControl {

	
	private String btn_String;
	private Bitmap btn_bg; 
	
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setAntiAlias(true); 
		g.setTextSize(AppInfo.SIZE_MEDIUM); 
		btn_bg = BitmapFactory.decodeResource(this.getResources(), R.drawable.button_bg); 
	}
	public void setBtnString(String ss) { 
		btn_String = ss;  
		// Needed width is the text plus 12 px padding on each side; e.g. text 80 px wide needs
		// 104, so a 90 px bitmap is scaled to 104 with its height kept. Shorter text never shrinks
		// it.
		int temp = 12*2+(int)g.measureText(ss);
		if(temp>btn_bg.getWidth()) {
			btn_bg = Bitmap.createScaledBitmap(btn_bg, temp, btn_bg.getHeight(), true); 
		}
	}

	@Override
	public void paint(Canvas canvas) {
		super.paint(canvas);     
		canvas.drawBitmap(btn_bg, 0, 0, g);   
		g.setColor(0xff783800);
		g.setTextAlign(Paint.Align.CENTER); 
		// The label is centered on the bitmap; the baseline places medium text at mid-height by
		// subtracting the negative ascent, then lifts it 2 px.
		canvas.drawText(btn_String, btn_bg.getWidth()/2, (btn_bg.getHeight()-AppInfo.SIZE_MEDIUM)/2-g.getFontMetrics().ascent-2, g);
	}
	private final int gayX= 12; 
}
