/*
 * Shows a grid of bitmaps, row by col cells with each bitmap centred in its cell, and draws a
 * selection overlay over the cell at index. A tap moves index to the touched cell; when press and
 * release hit the same cell, that index goes to appOper with action 1. initIamge supplies the
 * bitmaps and, in landscape, switches the grid from 2x4 to 1x8.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.baseclass.BaseControl;

import solnevio.viewActivity.R;

public class ImageGrid extends BaseControl
{

	
	private int index=0;

	private Bitmap selectImage = null;
	private Bitmap[] bmps=null;
	private int row=2;
	private int col=4;
	public ImageGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		selectImage = BitmapFactory.decodeResource(getResources(), R.drawable.select);
		
	}

	@Override
	public void paint(Canvas canvas)
	{
		g.setAntiAlias(true);

		if(bmps!=null){
			for(int i=0;i<bmps.length;i++){
				// Example: height 200 and 2 rows give 100 px cells; i = 5 with 4 columns falls in
				// row 1, so y = 100 + (100 - bitmap height)/2.
				int tempY=i/col*(this.getHeight()/row)+(this.getHeight()/row-bmps[i].getHeight())/2;
				canvas.drawBitmap( bmps[i], this.getWidth()/col*(i%col)+(this.getWidth()/col- bmps[i].getWidth())/2, tempY, g);
				if(i==index)
					canvas.drawBitmap(selectImage, this.getWidth()/col*(i%col)+(this.getWidth()/col-bmps[i].getWidth())/2, tempY, g);
			}
		}
	}
	int temp=-1;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int  w , h;
		w=this.getWidth()/col;
		h=this.getHeight()/row;
		float x = event.getX();
		float y = event.getY();
		// index is worked out again on every event, moves included, so the overlay follows the
		// finger.
		index=(int)x/w+col*((int)y/h);
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			temp=index;
			this.repaint();
		} else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if ((temp == index))
			{
				if (appOper != null)
					appOper.OnAction(this, 1,index);
			}
		}
		super.onTouchEvent(event);
		return true;
	}

	public void initIamge(Bitmap[] bmps)
	{
		this.bmps=bmps;
		// landFlag is read only here, so the landscape flag must be set before initIamge is
		// called.
		if(landFlag){
			this.row=1;
			this.col=8;
		}
	}
}
