/*
 * A GridView that lets the user long-press an item, float a scaled copy of it in a WindowManager
 * overlay, drag it, and reorder items with slide animations. Dragging near a page edge schedules a
 * timer whose handler asks a page listener to turn the page. The gesture detector's onLongPress
 * sets isLongPress and calls onInterceptTouchEvent, which snapshots the pressed child and calls
 * startDrag. onTouchEvent then routes MOVE to onDrag and UP or CANCEL to stopDrag followed by
 * onDrop. State is shared through static Configure flags and moveNum, the page offset of the drag.
 * Listeners must be set before a drag, and only the seven-argument constructor prepares the
 * activity, handler and timer.
 */
package meldalix.control.splitdraggrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.baseclass.AppOper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own gesture listener: only onLongPress does work, and the other callbacks return
 * false or do nothing.
 */
public class DragGrid extends GridView implements GestureDetector.OnGestureListener {
	
	Animation AtoB;
	Animation BtoA;
	Animation DelDone;
	private int bottomDiffY;
	int stopCount = 0;
	/**
	 * Set on the first MOVE so xtox and ytoy hold only the offset from the press point to that
	 * first move.
	 */
	boolean isCountXY = false;
	/**
	 * Set by onLongPress and consumed by onInterceptTouchEvent on the press's ACTION_DOWN event.
	 */
	private boolean isLongPress = false;
	/**
	 * True after UP or CANCEL during a drag; the page-turn handler does nothing while it is true.
	 */
	private boolean isPressUp;
	private Bitmap iv_bitmap;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView iv_drag;
	ViewGroup fromView;
	private G_PageListener pageListener;// 换页
	private G_ItemChangeListener itemListener;// 换位
	private G_SaveDataListener saveDataListener;// 保存数据
	private int dragPosition;// 长按时需拖动的item位置
	private int dropPosition;// 目标位置
	/**
	 * Last x seen by onDrag; the timer handler compares it with the page edges to pick the turn
	 * direction.
	 */
	private int curX;
	private MyTimerTask mTimerTask;
	private int mDuringTime;
	private Handler mHandler;
	private Timer mTimer;
	private int mHeight;
	private int mImageWidth;
	private int mImageHeight;
	private int mColumnNum;
	/**
	 * True while a reorder slide plays; it blocks new slides and keeps an UP from counting as a
	 * tap.
	 */
	private boolean isPlaying = false;
	/**
	 * True from scheduling the edge timer until its message is handled, so each MOVE does not
	 * reschedule it.
	 */
	private boolean timerStart = false;
	private int mBackgroundColor = 0xff002050;
	


	public void setLisener(AppOper lisener) {
		appOper = lisener;
	}

	boolean flag = false;
	LinearLayout linLayout;

	public void setLongFlag(boolean temp) {
		flag = temp;
	}
	/**
	 * Once it records ACTION_MOVE it stays there until the UP branch resets it.
	 */
	int lastAction = 0;

	/**
	 * column drives the row and column arithmetic of the slides, time is the slide duration in ms,
	 * height is the lowest edge the overlay may reach in portrait, and aWidth and aHeight offset
	 * the overlay from the finger; the context must be an Activity because it is cast.
	 */
	public DragGrid(Context context, int column, int time, int height,
			ControlLayout mLinLayout, int aWidth, int aHeight) {
		super(context);

		mActivity = (Activity) context;
		gd = new GestureDetector(this);
		gd.setIsLongpressEnabled(true);
		mColumnNum = column;
		mDuringTime = time;
		mHeight = height;
		// Runs the page turn after the 500 ms edge timer. With screenWidth 480, density 1.5 and
		// moveNum 0, the right turn fires at curX >= 480 - 30 = 450 and the left turn at curX <=
		// 30, each only if a page exists on that side.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				timerStart = false;
				if (!isPressUp) {// 并非手抬起触发
					// After the drag has already crossed at least one page, the listener gets
					// isPaly false, and a left turn passes moveNum - 2 instead of moveNum - 1 as
					// the position bias.
					if (moveNum > 0) {
						if ((curX >= (((moveNum + 1) * Configure.screenWidth) - Configure.screenDensity * 20))
								&& (Configure.curentPage < Configure.countPages - 1)) {
							// 向右翻
							Configure.isChangingPage = true;
							pageListener.page(0, ++Configure.curentPage,
									(moveNum + 1), dragPosition, false);
							moveNum++;
						} else if ((curX - Configure.screenDensity * 20 <= (moveNum * Configure.screenWidth))
								&& (Configure.curentPage > 0)) {
							// 向左翻
							Configure.isChangingPage = true;
							pageListener.page(0, --Configure.curentPage,
									(moveNum - 2), dragPosition, false);
							moveNum--;
						}
					} else {
						if ((curX >= (((moveNum + 1) * Configure.screenWidth) - Configure.screenDensity * 20))
								&& (Configure.curentPage < Configure.countPages - 1)) {
							// 向右翻
							Configure.isChangingPage = true;
							pageListener.page(0, ++Configure.curentPage,
									(moveNum + 1), dragPosition, true);
							moveNum++;
						} else if ((curX - Configure.screenDensity * 20 <= (moveNum * Configure.screenWidth))
								&& (Configure.curentPage > 0)) {
							// 向左翻
							Configure.isChangingPage = true;
							pageListener.page(0, --Configure.curentPage,
									(moveNum - 1), dragPosition, true);
							moveNum--;
						}
					}
				}

			}
		};
		// A daemon timer, so its thread does not keep the process alive.
		mTimer = new Timer(true);
		mImageWidth = aWidth;
		mImageHeight = aHeight;
	}

	/**
	 * This constructor sets up the gesture detector but no handler, timer or activity. Only the
	 * other constructor prepares those.
	 */
	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		gd = new GestureDetector(this);
		gd.setIsLongpressEnabled(true);
	}

	private int xtox;
	private int ytoy;
	// -1: 无; 0: 拖动松手; 1: 跨页交换完成
	private int isOnDrop = -1;
	private Activity mActivity;
	int moveNum;

	private GestureDetector gd;

	private AppOper appOper;

	private int mLastX;

	private int mLastY;

	// 长按由手势检测器触发后，在此开始拖动
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A long press arrives as its ACTION_DOWN event; the pressed item becomes both the drag
		// and the drop position, so no move has happened yet.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isLongPress) {
			isLongPress = false;
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y); // 定位item的位置
			mLastX = x;
			mLastY = y;
			dropPosition = dragPosition = position;
			// A long press outside every item starts no drag.
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return false;
			}
			Configure.isMove = true;

			// Locks the current orientation for the drag; onDrop restores
			// SCREEN_ORIENTATION_UNSPECIFIED.
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else
				mActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// 得到被拖动的view
			fromView = (ViewGroup) getChildAt(dragPosition
					- getFirstVisiblePosition());
			// 通知得到当前的布局数据
			saveDataListener.setDragData(dragPosition);

			// Rebuilds the drawing cache so the snapshot shows the child as it looks now.
			fromView.destroyDrawingCache();
			fromView.setDrawingCacheEnabled(true);
			// Frees the previous drag image before it is replaced.
			if (iv_bitmap != null && !iv_bitmap.isRecycled()) {
				iv_bitmap.recycle();
			}
			Bitmap bm = Bitmap.createBitmap(fromView.getDrawingCache());

			// 初始化拖动对象
			iv_bitmap = Bitmap
					.createBitmap(bm, 8, 8, bm.getWidth()-16, bm.getHeight()-8);

			bm.recycle();
			startDrag(x, y);

		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Hides the real child and removes any old overlay before adding the new one, so at most one
	 * overlay exists.
	 */
	private void startDrag(int x, int y) {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		fromView.setVisibility(View.GONE);// 隐藏该view
		stopDrag();// 清空拖动对象
		windowParams = new WindowManager.LayoutParams();

		windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 左上对齐
		// In landscape y is capped at 20 and then moved down 40. In portrait, with x 300, moveNum
		// 0, image width 100, image height 80 and y 200, the overlay sits at (250, 320).
		// Subtracting moveNum pages maps x back onto the visible screen.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(y > 20){
				y = 20;// 横屏时限制y
			}
			windowParams.x = x - moveNum * Configure.screenWidth - 45;
			windowParams.y = y + 40;
		}else{
			windowParams.x = x - moveNum * Configure.screenWidth - mImageWidth / 2;
			windowParams.y = (mImageHeight * 3) / 2 + y;
		}
		windowParams.alpha = 0.8f;// 透明度
		// 6/5 of the bitmap size leaves room for the 1.2 scale that expandImage applies.
		windowParams.height = iv_bitmap.getHeight() * 6 / 5 ;
		windowParams.width = iv_bitmap.getWidth() * 6 / 5 ;
		// 初始化动画层
		iv_drag = new ImageView(getContext());
		iv_drag.setImageBitmap(iv_bitmap);
		iv_drag.setPadding(6, 10, 1, 10);

		linLayout = new LinearLayout(getContext());
		linLayout.setBackgroundColor(mBackgroundColor);// 设置背景色
		linLayout.addView(iv_drag, new LinearLayout.LayoutParams(-1, -1, 17));
		windowManager.addView(linLayout, windowParams);
		expandImage(300);
	}

	/**
	 * Grows the image from 1.0 to 1.2 around a point at 60% of its width and half its height;
	 * fillAfter keeps it enlarged for the whole drag.
	 */
	private void expandImage(int DurationTime) {
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f,
				1.2f, Animation.RELATIVE_TO_SELF, 0.6f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(DurationTime);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setFillAfter(true);
		animationSet.setZAdjustment(-1);

		iv_drag.startAnimation(animationSet);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event goes to the gesture detector first, because long presses are detected only
		// there.
		gd.onTouchEvent(ev);
		if (lastAction != MotionEvent.ACTION_MOVE) {
			lastAction = ev.getAction();
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		// Drag handling runs only while an overlay image exists and the pressed position is valid.
		if (iv_drag != null && dragPosition != AdapterView.INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isPressUp = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The overlay is removed before onDrop so no floating copy outlives the drop.
				stopDrag();
				onDrop(x, y);
				isPressUp = true;
				break;

			case MotionEvent.ACTION_MOVE:
				if (!isCountXY) {
					xtox = x - mLastX;
					ytoy = y - mLastY;
					isCountXY = true;
				}

				onDrag(x, y);
				break;

			default:
				break;
			}
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (Configure.isEnSelected) {// 结合ondrop
				lastAction = MotionEvent.ACTION_UP;
			}
			if (Configure.isEnSelected
					&& lastAction == MotionEvent.ACTION_MOVE) {
				lastAction = MotionEvent.ACTION_UP;
				return false;
			}
			// An UP that ends a drop (0) or a cross-page exchange (1) is swallowed so it is not
			// taken as a tap; only a plain drop also clears isEnSelected.
			if (isOnDrop >= 0 && Configure.isEnSelected) {
				if(isOnDrop == 0){
					Configure.isEnSelected = false;
				}
				isOnDrop = -1;
				return false;
			}
			// A tap is reported only when no drag or slide is active; adapter items must be
			// ControlLayout.gridData, and appOper gets action code 1 with the item's dataIndex.
			if (!Configure.isMove && !isPlaying) {
				int position = pointToPosition(x, y);
				if (position > -1) {
					Object item = getAdapter().getItem(position);
					ControlLayout.gridData p = (ControlLayout.gridData) item;
					if (appOper != null) {
						appOper.OnAction(null, 1, p.dataIndex);
					}
				}
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void onDrag(int x, int y) {

		if (linLayout != null) {
			windowParams.alpha = 0.8f;

			// Landscape keeps y between 15 and 20. Portrait keeps the overlay's bottom within
			// mHeight: with mHeight 800, overlay height 120 and y 750, y becomes 680.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (y > 20) {
					y = 20;
				} else if (y < 15) {
					y = 15;
				}
			}else{
				if (linLayout.getHeight() + y > mHeight) {
					y = mHeight - linLayout.getHeight();
				} else if (y < 15) {
					y = 15;
				}
			}
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				windowParams.x = x - moveNum * Configure.screenWidth - 45;
				windowParams.y = y + 40;
			}else{
				windowParams.x = x - moveNum * Configure.screenWidth - mImageWidth / 2;
				windowParams.y = (mImageHeight * 3) / 2 + y;
			}
			windowManager.updateViewLayout(linLayout, windowParams);

			// 根据当前得到的dropPosition不停地交换item

			if (moveNum != 0) {
				itemListener.playCurMoveItem(x, y, moveNum);
			} else {

				playMoveAnimation(x, y);

			}
		}
		curX = x;

		// 拖到屏幕边缘时启动翻页计时
		if (((x >= ((moveNum + 1) * Configure.screenWidth
				- Configure.screenDensity * 20) || x <= (moveNum
				* Configure.screenWidth + Configure.screenDensity * 20)))
				&& !Configure.isChangingPage && !timerStart) {
			
			StartSnapScreenTimer();
		}

	}

	public void setPageListener(G_PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public void setOnItemChangeListener(G_ItemChangeListener listener) {
		this.itemListener = listener;
	}

	public void setOnSaveDataListener(G_SaveDataListener listener) {
		this.saveDataListener = listener;
	}

	/**
	 * 跨页交换完成时调用
	 */
	public void onDrop(int from, int to, ControlLayout.gridData toGridData) {
		DateAdapter adapter = (DateAdapter) getAdapter();// 数据适配器
		isOnDrop = 1;
		toGridData.setIsShow(true);
		adapter.notifyDataSetChanged();// 适配器调整数据
		saveDataListener.save();// 保存数据
		isPlaying = false;
	}

	private void onDrop(int x, int y) {
		// Does nothing unless a long press started a drag.
		if(Configure.isMove){
			isOnDrop = 0;
			fromView.setDrawingCacheBackgroundColor(0);
			Configure.isMove = false;
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// x is shifted back by moveNum pages; off any item, the drop position from the last
			// slide is kept.
			int tempPosition = pointToPosition(x - moveNum * Configure.screenWidth, y);
			if (tempPosition != AdapterView.INVALID_POSITION) {
				dropPosition = tempPosition;
			}
			// On the starting page the slides have already moved the data, so this only unhides
			// every item, writes the item back at dropPosition and saves.
			if (moveNum == 0) {
				this.moveNum = 0;
				DateAdapter adapter = (DateAdapter) getAdapter();// 数据适配器
				ControlLayout.gridData p = (ControlLayout.gridData) adapter.getItem(dropPosition);
				for (int i = 0; i < adapter.getCount(); i++) {
					((ControlLayout.gridData) adapter.getItem(i)).setIsShow(true);
				}
				adapter.setListData(dropPosition, p);
				
				adapter.notifyDataSetChanged();// 适配器调整数据
				saveDataListener.save();// 保存数据
				isPlaying = false;
				return;
			}
	
			// A drop on another page goes to the item listener with moveNum as the position bias.
			itemListener.change(dragPosition, dropPosition,
					moveNum);// 跨页交换
			this.moveNum = 0;
		}
		

	}

	public void playMoveAnimation(int x, int y) {
		playMoveAnimation(x, y, 0);

	}

	// 控件初始位置 移动到新的位置
	public void playMoveAnimation(int x, int y, int count) {
		// Skips while a page turn or another slide is running, so at most one slide set plays at a
		// time.
		if(!Configure.isChangingPage && !isPlaying){
			final DateAdapter adapter = (DateAdapter) getAdapter();// 数据适配器
			int tempPosition = pointToPosition(x - Configure.screenWidth * count, y);
			if (tempPosition != AdapterView.INVALID_POSITION) {
				dropPosition = tempPosition;
			}
			int xxOffset;
			int yyOffset;// y偏移
			xxOffset = (dropPosition % mColumnNum - dragPosition % mColumnNum);
			yyOffset = (dropPosition / mColumnNum - dragPosition / mColumnNum);
			
			Animation preAnimation = null;
			// Dragging forward, each item after the drag position up to the drop position slides
			// back one cell. With 4 columns, position 4 at column 0, row 1 moves by (3, -1) cells
			// to column 3, row 0.
			if (dropPosition > dragPosition) {// 后移
	
				for (int position = dropPosition; position > dragPosition; position--) {
					ViewGroup toView = (ViewGroup) getChildAt(position
							- getFirstVisiblePosition());
					int xPosition = position % mColumnNum;// x偏移
					int yPosition = position / mColumnNum;
					int xxOffset0 = (position - 1) % mColumnNum - xPosition;
					int yyOffset0 = (position - 1) / mColumnNum - yPosition;
					// Only the animation of the view at the drop position gets the listener that
					// commits the swap.
					if (position == dropPosition) {
						preAnimation = getMyAnimation(xxOffset0, yyOffset0);
						toView.startAnimation(preAnimation);
					} else {
						if (toView != null) {
							toView.startAnimation(getMyAnimation(xxOffset0, yyOffset0));
						}
					}
				}
			} else {
				// Dragging backward, each item from the drop position up to the one before the
				// drag position slides forward one cell.
				for (int position = dropPosition + 1; position <= dragPosition; position++) {
					ViewGroup toView = (ViewGroup) getChildAt(position - 1
							- getFirstVisiblePosition());
					int xPosition = position % mColumnNum;// x偏移
					int yPosition = position / mColumnNum;
					int xxOffset0 = xPosition - (position - 1) % mColumnNum;
					int yyOffset0 = yPosition - (position - 1) / mColumnNum;
					if (position == dropPosition + 1) {
						preAnimation = getMyAnimation(xxOffset0, yyOffset0);
						toView.startAnimation(preAnimation);
					} else if (toView != null) {
						toView.startAnimation(getMyAnimation(xxOffset0, yyOffset0));
					}
				}
			}
			
			// When the slide ends, the adapter swaps the two positions and hides the item now at
			// dropPosition. dragPosition follows it, so the next slide starts from there.
			if (preAnimation != null) {
				preAnimation.setAnimationListener(new Animation.AnimationListener() {
	
					@Override
					public void onAnimationStart(Animation animation) {
						isPlaying =true;
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
	
					}
	
					@Override
					public void onAnimationEnd(Animation animation) {
						isPlaying =false;
						adapter.exchange(dragPosition, dropPosition);
						ControlLayout.gridData p = (ControlLayout.gridData) adapter.getItem(dropPosition);
						p.setIsShow(false);
						adapter.setListData(dropPosition, p);// adapater换位
						dragPosition = dropPosition;
						adapter.notifyDataSetChanged();// 适配器调整数据
					}
	
				});
	
			}
		}
		
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// The event is the press's down event, so the ACTION_DOWN check in onInterceptTouchEvent
		// passes.
		isLongPress = true;
		onInterceptTouchEvent(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * set the dragged item position.
	 */
	public void setDragPosittion(int pos) {
		dragPosition = pos;
	}

	/**
	 * return the position which is dragged.
	 */
	public int getDragPosittion() {
		return dragPosition;
	}

	/**
	 * Clearing linLayout makes repeated calls harmless once the overlay is gone.
	 */
	public void stopDrag() {
		if (linLayout != null) {
			windowManager.removeView(linLayout);
			linLayout = null;
		}
	}

	/**
	 * x and y are multiples of the view's own width and height, so offsets are counted in grid
	 * cells.
	 */
	public Animation getMyAnimation(float x, float y) {
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, x,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, y);
		go.setFillAfter(true);
		go.setDuration(mDuringTime);
		return go;
	}

	/**
	 * Holds the view at the given cell offset while it fades in from 0.1 and shrinks from 1.2 to
	 * 1.0.
	 */
	public Animation getDownAnimation(float x, float y) {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, x,
				Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, y);
		go.setFillAfter(true);
		go.setDuration(mDuringTime);
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setFillAfter(true);
		aa.setDuration(mDuringTime);
		ScaleAnimation sa = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
		sa.setFillAfter(true);
		sa.setDuration(mDuringTime);
		set.addAnimation(go);
		set.addAnimation(aa);
		set.addAnimation(sa);
		return set;
	}

	/**
	 * Spins one full turn around the center while fading out over 550 ms.
	 */
	public Animation getDelAnimation(int x, int y) {
		AnimationSet set = new AnimationSet(true);

		RotateAnimation ra = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setFillAfter(true);
		ra.setDuration(550);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setFillAfter(true);
		aa.setDuration(550);
		set.addAnimation(aa);
		set.addAnimation(ra);
		return set;
	}

	/**
	 * Replaces any pending task and fires after 500 ms; without a timer, as after the attribute
	 * constructor, it does nothing.
	 */
	public void StartSnapScreenTimer() {
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}

			mTimerTask = new MyTimerTask();
			timerStart = true;
			mTimer.schedule(mTimerTask, 500);
		}
	}

	public interface G_ItemChangeListener {
		void change(int dragPosition, int dropPosition, int positionBias);

		void playCurMoveItem(int x, int y, int moveNum); // 控件在移动实时更新时调用，可以同步控件的动画播放

		void showlog();
	}

	public interface G_PageListener {
		/**
		 * Shown calls always pass 0 as dir.
		 */
		void page(int dir, int page, int positionBias, int dragPosition,
				boolean isPaly);
	}

	public interface G_SaveDataListener {
		void save();

		void setDragData(int dragPosition);
	}

	/**
	 * Runs on the timer's thread, so it only posts message 1 and lets mHandler do the page logic
	 * on the handler's thread.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			Message message = mHandler.obtainMessage(1);
			message.sendToTarget();
		}

	}

}
