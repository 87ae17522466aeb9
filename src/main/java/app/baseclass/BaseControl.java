/*
 * Base view for quote display controls. onDraw hands the canvas to paint, which subclasses
 * override. It also gives an empty AppOper action, a listener slot and a landscape flag for
 * subclasses.
 */
package app.baseclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * @Description: 各行情界面显示控件的基类
 */

public class BaseControl extends View implements AppOper{
	public final int TOUCH_OFFSET=30;
	/**绘图工具***/
	public Paint g = null; 
	public AppOper appOper;
	protected boolean landFlag = false;//横竖屏切换
	public BaseControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		g = new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		paint(canvas);
	}
	
	public void paint(Canvas canvas){
		
	}
/**
 * 控件重绘
 */
	public void repaint(){ // 重绘
		Message ms = new Message();
		repaintHandler.sendMessage(ms);
	}
	
	private Handler repaintHandler = new Handler(){// 重绘时间处理
		@Override
		public void handleMessage(Message msg) {
			postInvalidate();
		}
	};
	
	public void OnAction(BaseControl self, int what, Object msg){};
	
	public void setListener(AppOper oper){
		appOper = oper;
	}
	public void setScreenLandFlag(boolean flag){
		landFlag = flag ;
	}
	/**
	 * 画点列
	 * @param canvas
	 * @param tempP
	 * @param x
	 * @param y
	 * @param h
	 */
	public void drawPointColLine(Canvas canvas,Paint tempP,int x,int y,int h){
		// Draws a one-pixel dot at each i in [y, y+h) where i%4==1, so the dots are four pixels
		// apart. y=0 and h=10 give dots at 1, 5 and 9. drawPointRowLine does the same along x.
		for(int i=y;i<h+y;i++){
			if(i%4==1){
				canvas.drawLine(x, i , x ,i+1, tempP);
			}
		}
	}
	/**
	 * 画点行
	 * @param canvas
	 * @param tempP
	 * @param x
	 * @param y
	 * @param w
	 */
	public void drawPointRowLine(Canvas canvas,Paint tempP,int x,int y,int w){
		for(int i=x;i<w+x;i++){
			if(i%4==1){
				canvas.drawLine(i, y , i + 1 ,y, tempP);
			}
		}
	}
}
