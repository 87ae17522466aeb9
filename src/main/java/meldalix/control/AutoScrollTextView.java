/*
 * A runnable posted on the view moves the text two pixels left every 30 ms and redraws it,
 * wrapping to the right edge once it has fully left. init must run with the width before
 * startScroll, since it fixes the text and its measured width; strings added later show only after
 * the next init. onDraw paints that snapshot, and a finished tap passes it to the listener.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import app.baseclass.AppOper;

import java.util.Vector;

/**
 * The home screen's ticker: one line of notices that runs from right to left and starts over
 * when it has passed. Until strings are added it runs the view's own text.
 */
public class AutoScrollTextView extends TextView {
	private static final long STEP_MS = 30;
	private static final float STEP_PX = 2f;
	private final Vector<String> strs = new Vector<String>();
	private AppOper appOper;
	private float textX = 0;
	private float textWidth = 0;
	private int viewWidth = 0;
	private String text = "";

	private final Runnable stepRunnable = new Runnable() {
		public void run() {
			textX -= STEP_PX;
			// The text wraps when its right end passes the left edge, e.g. a 300 px wide text
			// restarts at viewWidth once textX falls below -300.
			if (textX < -textWidth) {
				textX = viewWidth;
			}
			invalidate();
			postDelayed(this, STEP_MS);
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(AppOper oper) {
		appOper = oper;
	}

	/** Takes the width the text runs across and starts it at the right edge. */
	public void init(int width) {
		viewWidth = width;
		text = currentText();
		textWidth = getPaint().measureText(text);
		textX = viewWidth;
	}

	public void startScroll() {
		// Removing first keeps repeated calls from running two loops at once, which would double
		// the speed.
		removeCallbacks(stepRunnable);
		post(stepRunnable);
	}

	public void clearStr() {
		strs.removeAllElements();
	}

	public void addStr(String str) {
		strs.add(str);
	}

	/** The added strings one after another, or the view's own text when none was added. */
	private String currentText() {
		if (strs.isEmpty()) {
			return getText() == null ? "" : getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strs.size(); i++) {
			if (i > 0)
				sb.append("    ");
			sb.append(strs.elementAt(i));
		}
		return sb.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centers the line vertically; ascent is negative, so height 40, ascent -12 and descent 3
		// give a baseline at 24.5.
		float y = (getHeight() - fm.ascent - fm.descent) / 2;
		canvas.drawText(text, textX, y, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(stepRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap hands the running text to the listener as a text action.
		if (event.getAction() == MotionEvent.ACTION_UP && appOper != null) {
			appOper.OnAction(null, 0, text);
		}
		return true;
	}
}
