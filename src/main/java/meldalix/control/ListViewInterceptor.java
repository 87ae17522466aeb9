/*
 * A ListView whose rows can be dragged to reorder them or swiped right to remove them. A touch
 * starts as a plain ListView touch. Once it moves beyond the touch slop, either
 * onInterceptTouchEvent or onTouchEvent turns it into a drag of the row first touched. The drag
 * ends on up or cancel, which clears the shading and the drag state. Reorder and remove take
 * effect only through the listeners, so the owner must change its data and refresh the adapter
 * itself.
 */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可拖动排序的列表: a row is dragged up or down and dropped on another row, which reports
 * drop(from, to); a row dragged out past three quarters of the list's width to the right reports
 * remove(which). While dragging, the dragged row is shaded.
 */
public class ListViewInterceptor extends ListView {

	/**
	 * Called on a release over the list only when the target row differs from the dragged row.
	 * Both values are adapter positions.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Called on a release far to the right. which is the adapter position of the dragged row.
	 */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int mTouchSlop;

	private int mDownPos = -1; // row touched, a drag candidate
	private float mDownX, mDownY;
	private int mDragPos = -1; // row being dragged
	private View mDragView;

	public ListViewInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no listener set, the view behaves exactly like a plain ListView and never starts a
		// drag.
		if (mDropListener == null && mRemoveListener == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// This is INVALID_POSITION when the touch lands outside any row, and such a touch
			// never becomes a drag.
			mDownPos = pointToPosition((int) mDownX, (int) mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move past the touch slop turns the touch into a drag; a tap stays a click.
			if (mDownPos != INVALID_POSITION && (Math.abs(ev.getY() - mDownY) > mTouchSlop
					|| Math.abs(ev.getX() - mDownX) > mTouchSlop)) {
				// Returning true takes the rest of the gesture away from the row's view, so later
				// events go to onTouchEvent.
				startDrag(mDownPos);
				return true;
			}
			break;
		default:
			// Up, cancel and other actions drop the candidate, so a tap cannot start a drag on a
			// later move.
			mDownPos = INVALID_POSITION;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(int pos) {
		mDragPos = pos;
		// Child views are indexed from the first visible row. For example, position 12 with row 10
		// first visible is child 2. The result is null if that row has scrolled out of view.
		mDragView = getChildAt(pos - getFirstVisiblePosition());
		if (mDragView != null) {
			mDragView.setBackgroundColor(0x40808080);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (mDragPos == INVALID_POSITION) {
			// When no row view took the touch, its moves come here without passing the intercept.
			if (ev.getAction() != MotionEvent.ACTION_MOVE || mDownPos == INVALID_POSITION
					|| (Math.abs(y - mDownY) <= mTouchSlop && Math.abs(x - mDownX) <= mTouchSlop)) {
				return super.onTouchEvent(ev);
			}
			// The ListView gets a copy of the event marked as cancel, which ends its own press or
			// scroll handling before the drag takes over.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			startDrag(mDownPos);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int from = mDragPos;
			int to = pointToPosition(x, y);
			endDrag();
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				break;
			}
			// Both tests must hold. On a 480-pixel-wide list, x must be beyond 360 and at least
			// 240 pixels right of the down point, so a short flick near the right edge still
			// counts as a drop.
			if (mRemoveListener != null && x > getWidth() * 3 / 4
					&& x - mDownX > getWidth() / 2) {
				mRemoveListener.remove(from);
			} else if (mDropListener != null) {
				if (to == INVALID_POSITION) {
					// A release above the list goes to row 0. A release below the rows, or on a
					// divider, goes to the last row.
					to = y < 0 ? 0 : getCount() - 1;
				}
				if (to != from) {
					mDropListener.drop(from, to);
				}
			}
			invalidateViews();
			break;
		}
		}
		// Every event is consumed, even outside a drag, after the super call has had it.
		return true;
	}

	private void endDrag() {
		if (mDragView != null) {
			// The shading is removed from the same view that startDrag shaded. A recycled view
			// could otherwise keep its grey background.
			mDragView.setBackgroundDrawable(null);
		}
		mDragView = null;
		mDragPos = INVALID_POSITION;
		mDownPos = INVALID_POSITION;
	}
}
