/*
 * Shows a waiting screen: a title image, a dot that creeps along a line below it, and a
 * button-shaped label with the message infos[infoIndex]. The constructor starts a thread that
 * moves the dot one pixel right every 100ms, wraps it back near the right edge and repaints. The
 * loop ends when isRepaint is cleared or the sleep is interrupted. infoIndex picks one of the two
 * messages, so only 0 and 1 are valid.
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

/***
* 等待控件，显示提示信息（手机初始化、连接服务器）
* 根据 infoIndex 选择提示内容
 * @category 控件 
 */
public class WaitControl extends BaseControl implements Runnable {

	int ponit_wid = 0;
	public boolean isRepaint = true;
	Bitmap ditu = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.wait_ditu);
	Bitmap zi = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.wait_zi);
	Bitmap lable = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.wait_lable);
	Bitmap point = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.wait_point);
	Bitmap btn_bg;
	int tep = 0;
	
	public int infoIndex = 0;

	public WaitControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		ponit_wid = point.getWidth();
		btn_bg = BitmapFactory.decodeResource(this.getResources()
				,
				R.drawable.wait_btn);
		infoIndex = 0;
		new Thread(this).start();
	}
	String[] infos = new String[] { "手机初始化","连接服务器"};

	@Override
	public void paint(Canvas canvas) {
		super.paint(canvas);
		int landOffset = 0;
		if(landFlag){
			// In landscape the title is raised by an eighth of the height.
			landOffset = getHeight()>>3;
		}
		
		int tepPos = getHeight() / 4 * 3;
		
		canvas.drawBitmap(zi, (getWidth() - zi.getWidth()) / 2,
				getHeight() / 4 - landOffset, g);
		
		g.setAntiAlias(false);
		g.setStyle(Paint.Style.FILL);
		g.setColor(0x88452903);
		canvas.drawRect(10, tepPos, 21,
				tepPos + 2,
				g);
		g.setColor(0xff452903);
		// The solid line grows from x 20 to 20 + tep, ending under the dot.
		canvas.drawRect(20, tepPos, tep + 20, tepPos + 2,
				g);
		canvas.drawBitmap(point, 20 + tep, getHeight() / 4 * 3
				- (point.getHeight() - 2) / 2,
				g);

		canvas.drawBitmap(btn_bg, (getWidth() - btn_bg.getWidth()) / 2,
				getHeight() / 4 * 3+15 , g);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setColor(0xffffffff);
		g.setAntiAlias(true);

		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(infos[infoIndex],
				getWidth() / 2, getHeight() / 4 * 3
				+13 +(btn_bg.getHeight() - AppInfo.SIZE_MEDIUM)/2  
				+ AppInfo.SIZE_MEDIUM, g);
	}

	@Override
	public void run() {
		while(isRepaint){
			try {
				Thread.sleep(100);
				tep++;
				// tep resets to 0 once it exceeds getWidth() - 10 - ponit_wid, e.g. 470 for a
				// 500px view and a 20px dot.
				if (tep > getWidth() - 10 - ponit_wid) {
					tep = 0;
				}
				repaint();
			} catch (InterruptedException e) {
				e.printStackTrace();
				isRepaint = false;
			}
		}
	}
}
