/*
 * Paged drag-and-drop grid of function items that can be reordered and removed, with a shake of
 * the device compacting the pages. After construction, initialize inflates the layout, wraps each
 * ID/image pair in a gridData, splits them into pages with initData, and builds one DragGrid per
 * page inside a ScrollLayout. The page lists in lists and the grids in gridviews share indexes,
 * and the drag callbacks edit both through the static Configure fields (curentPage, countPages,
 * isChangingPage, removeItem) and the held mDragData. saveFunction stores the item order, and
 * clean must be called to unregister the accelerometer listener.
 */
package meldalix.control.splitdraggrid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

import java.util.ArrayList;

import recordStore.RecordStoreManager;

public class ControlLayout extends LinearLayout implements AppOper {
	/**
	 * Each grid added by addGridView is appended here, so grid i shows lists.get(i).
	 */
	ArrayList<DragGrid> gridviews = new ArrayList<DragGrid>();
	ArrayList<ArrayList<gridData>> lists = new ArrayList<ArrayList<gridData>>();
	ArrayList<gridData> lstDate = new ArrayList<gridData>();

	private DragGrid gridView;
	private ScrollLayout lst_views;
	private LinearLayout linear;
	private RelativeLayout relate;
	private ImageView runImage;
	private ImageView delImage;
	private AppOper appOper;
	Animation up, down;
	TranslateAnimation left, right;
	LinearLayout.LayoutParams param;
	TextView tv_page;
	private int total_size;
	private int page_size;
	private int[] mDataIDArray;
	private int[] mDataImageArray;
	int rockCount = 0;
	boolean isClean = false;
	private Context context;
	private Activity mActivity;
	private int page_column;
	private int mDuringTime;
	private gridData mDragData;
	/**
	 * Set from the screen location each time window focus changes.
	 */
	public int mTop;// 控件在屏幕上的y坐标
	private int grid_height;
	private int mImageWidth;//item的图片宽高(保证与工具条一致)；
	private int mImageHeight;

	public ControlLayout(Context context, int PageSize, int totalSize,
			int[] dataIDs, int[] dataImages, int column, int duringTime,int aWidth,int aHeight) {
		super(context);
		this.context = context;
		this.mActivity = (Activity) context;
		this.total_size = totalSize;
		this.page_size = PageSize;
		this.mDataIDArray = dataIDs;
		this.mDataImageArray = dataImages;
		this.page_column = column;
		this.mDuringTime = duringTime;
		this.mTop = 0;
		this.mImageWidth = aWidth;
		this.mImageHeight = aHeight;
	}

	public void setLisener(AppOper lisener) {
		this.appOper = lisener;
	}// 将控件的listener交给某个对象的ACationListener处理

	/**
	 * The order matters: init sets grid_height, param and lst_views, initData sets
	 * Configure.countPages for the page loop, and addGridView needs all of them.
	 */
	public void initialize() {
		View view = LayoutInflater.from(context).inflate(R.layout.splitdraggrid,
				null);
		addView(view);
		gridData gd;
		// mDataImageArray needs at least as many entries as mDataIDArray; every item starts
		// visible.
		for (int i = 0; i < mDataIDArray.length; i++) {
			gd = new gridData();
			gd.dataIndex = mDataIDArray[i];
			gd.imageID = mDataImageArray[i];
			gd.setIsShow(true);
			lstDate.add(gd);
		}
		init(view);
		initData();
		for (int i = 0; i < Configure.countPages; i++) {
			lst_views.addView(addGridView(i));
		}
		// Page changes go to setCurPage, which calls appOper, so setLisener must be called before
		// the user can scroll.
		lst_views.setPageListener(new ScrollLayout.PageListener() {
			public void page(int page) {
				setCurPage(page);
			}
		});
		vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		sm = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		lsn = new SensorEventListener() {
			public void onSensorChanged(SensorEvent e) {
				// rockCount counts alternating swings: at an even count only a positive spike (x
				// at least 18, or y or z at least 20) counts, and at an odd count only a matching
				// negative spike. After ten swings, so five back-and-forth shakes, the next event
				// vibrates for 100 ms and runs CleanItems. isClean blocks a second clean until
				// CleanItems resets it.
				if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					/**
					 * newx, newy, newz：摇晃手机时, 图形里面的点离xyz轴的距离
					 */
					if (isClean == false && rockCount >= 10) {
						isClean = true;
						rockCount = 0;
						vibrator.vibrate(100);
						CleanItems();
					} else {
						float newX = e.values[0];
						float newY = e.values[1];
						float newZ = e.values[2];
						if ((newX >= 18 || newY >= 20 || newZ >= 20)
								&& rockCount % 2 == 0) {
							rockCount++;
						} else if ((newX <= -18 || newY <= -20 || newZ <= -20)
								&& rockCount % 2 == 1) {
							rockCount++;
						}
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sm.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);
		// The whole control is fixed to the grid height worked out in init.
		LinearLayout.LayoutParams t_Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, grid_height);
		setLayoutParams(t_Params);
	}

	/** 传感器 */
	SensorManager sm;
	public void init(View view) {
		relate = (RelativeLayout) view.findViewById(R.id.relate);
		lst_views = (ScrollLayout) view.findViewById(R.id.views);
		tv_page = (TextView) view.findViewById(R.id.tv_page);
		tv_page.setVisibility(View.GONE);

		// Configure.init must run before Configure.screenHeight is read.
		Configure.init(mActivity);
		// Height is 27% of the screen in landscape, and 30% (large) or 34% in portrait; with an
		// 800-pixel portrait screen that is not large, 800*34/100 = 272.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏 这里设置的只是个默认高度
			grid_height = Configure.screenHeight * 27 / 100;
		} else {
			if(HomeViewActivity.HomeInstance.mIsLarge)
			{
				//这里设置的是个默认的高度。
				grid_height = Configure.screenHeight* 30 / 100;
			}else
			{
				grid_height = Configure.screenHeight* 34 / 100;
			}
		}
		param = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, grid_height);
		param.rightMargin = 0;
		param.leftMargin = 0;
		// gridView is still null on the first call, so the existing views are removed only on
		// later calls.
		if (gridView != null)
			lst_views.removeAllViews();
	}

	/**
	 * Pages are ceil(size / page_size): 10 items with page_size 8 give 2 pages, holding indexes
	 * 0–7 and 8–9; an empty list gives 0 pages.
	 */
	public void initData() {
		// 按每页数量把数据分页
		Configure.countPages = (int) Math.ceil((float) lstDate.size()
				/ page_size);
		lists = new ArrayList<ArrayList<gridData>>();
		for (int i = 0; i < Configure.countPages; i++) {
			lists.add(new ArrayList<gridData>());
			// The upper bound is the smaller of page_size*(i+1) and the list size, so the last
			// page may be short.
			for (int j = page_size * i; j < (page_size * (i + 1) > lstDate
					.size() ? lstDate.size() : page_size * (i + 1)); j++) {
				lists.get(i).add(lstDate.get(j));
			}
		}
	}

	/**
	 * Gathers every non-null slot from all pages in order, so slots nulled by a delete are
	 * dropped, then splits the items into pages again, rebuilds all grids from scratch and returns
	 * to page 0.
	 */
	public void CleanItems() {
		lstDate = new ArrayList<gridData>();
		for (int i = 0; i < lists.size(); i++) {
			for (int j = 0; j < lists.get(i).size(); j++) {
				if (lists.get(i).get(j) != null
						&& !lists.get(i).get(j).equals("none")) {
					lstDate.add(lists.get(i).get(j));
				}
			}
		}
		initData();
		lst_views.removeAllViews();
		gridviews = new ArrayList<DragGrid>();
		for (int i = 0; i < Configure.countPages; i++) {
			lst_views.addView(addGridView(i));
		}
		isClean = false;
		lst_views.snapToScreen(0);
	}

	/**
	 * Returns the index of the first "none" entry, or -1 if there is none.
	 */
	public int getFristNonePosition(ArrayList<String> array) {
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i) != null && array.get(i).toString().equals("none")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the first null entry, or -1 if there is none.
	 */
	public int getFristNullPosition(ArrayList<String> array) {
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i) == null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The listeners below read Configure.curentPage when they fire, not the page index i, so they
	 * act on whichever page is shown.
	 */
	public LinearLayout addGridView(int i) {
		linear = new LinearLayout(mActivity);
		gridView = new DragGrid(mActivity, page_column, mDuringTime,grid_height,this,mImageWidth,mImageHeight);
		gridView.setAdapter(new DateAdapter(mActivity, lists.get(i)));
		gridView.setNumColumns(page_column);
		gridView.setHorizontalSpacing(0);
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			gridView.setVerticalSpacing(0);
		} else {
			// Vertical spacing is 3% of the screen height, or 0 on HVGA.
			gridView.setVerticalSpacing(Configure.screenHeight * 3 / 100);
		}
		// 选择背景
		gridView.setSelector(R.anim.grid_light);
		// 翻屏
		gridView.setPageListener(new DragGrid.G_PageListener() {
			// Case 0 moves the dragged item across pages; case 5 empties the slot at
			// Configure.removeItem.
			public void page(int cases, int page, int count, int from, boolean bol) {
				switch (cases) {
				case 0:
					lst_views.snapToScreen(page);
					setCurPage(page);
					// With count at 0 or above the item comes from an earlier page: it takes slot
					// 0 of the current page, and the current page's first item moves to the end of
					// the source page (curentPage-1 when count is 0, else curentPage-count). With
					// a negative count, say -1 on page 0, the item comes from page 1: it takes the
					// current page's last slot, and that page's last item moves to the front of
					// the source page.
					if (count >= 0) {
						gridData tempGridData = lists
								.get(Configure.curentPage).get(0);
						if (count == 0) {
							lists.get(Configure.curentPage - 1).remove(
									(gridviews.get(Configure.curentPage - 1))
											.getDragPosittion());
							tempGridData.setIsShow(true);
							lists.get(Configure.curentPage - 1).add(tempGridData);
							lists.get(Configure.curentPage).remove(0);
							lists.get(Configure.curentPage).add(0, mDragData);
						} else {
							lists.get(Configure.curentPage - count).remove(from);
							lists.get(Configure.curentPage - count).add(
									tempGridData);
							lists.get(Configure.curentPage).set(0, mDragData);
						}
						// The drag carries on from slot 0 of the new page.
						gridviews.get(Configure.curentPage).setDragPosittion(0);
					} else {
						int curNum = Configure.curentPage - count - 1;
						gridData tempGridData = lists.get(curNum).get(
								page_size - 1);
						if (bol) {
							lists.get(Configure.curentPage - count).remove(from);
							lists.get(Configure.curentPage - count).add(0,
									tempGridData);
							lists.get(Configure.curentPage).set(page_size - 1,
									mDragData);
						} else {
							lists.get(Configure.curentPage - count).remove(
									(gridviews.get(Configure.curentPage - count))
											.getDragPosittion());
							lists.get(Configure.curentPage - count).add(0,
									tempGridData);
							lists.get(Configure.curentPage).remove(page_size - 1);
							lists.get(Configure.curentPage).add(mDragData);
						}
						gridviews.get(Configure.curentPage).setDragPosittion(
								page_size - 1);
					}
					// The dragged item stays hidden until it is dropped.
					mDragData.setIsShow(false);
					((DateAdapter) gridviews.get(Configure.curentPage)
							.getAdapter()).notifyDataSetChanged();
					if (count == 0)
						((DateAdapter) gridviews.get(Configure.curentPage - 1)
								.getAdapter()).notifyDataSetChanged();
					else
						((DateAdapter) gridviews
								.get(Configure.curentPage - count).getAdapter())
								.notifyDataSetChanged();
					// 延时防止连续作响
					/**
					 * 这里使用到了延迟判断当前是否需要继续延长数据提交，这个主要是处理Item的快速转动 当前是800ms。
					 */
					new Handler().postDelayed(new Runnable() {
						// Configure.isChangingPage is cleared 800 ms after a page change, so fast
						// drags cannot chain page flips.
						public void run() {
							Configure.isChangingPage = false;
						}
					}, 800);
					break;
				case 5:
					if (delImage != null && down != null)
						delImage.startAnimation(down);
					// Inserting null and removing the next entry replaces the item with null, so
					// the page keeps its size and no other slot shifts; CleanItems later drops the
					// null.
					lists.get(Configure.curentPage).add(Configure.removeItem,
							null);
					lists.get(Configure.curentPage).remove(
							Configure.removeItem + 1);
					((DateAdapter) gridviews.get(Configure.curentPage)
							.getAdapter()).notifyDataSetChanged();
					break;
				}
			}
		});

		// 换位
		/* 这里对item进行了一系列交换的判断 */
		gridView.setOnItemChangeListener(new DragGrid.G_ItemChangeListener() {
			// Both branches drop on the grid of the current page; nothing happens when the source
			// page index would be negative.
			public void change(int from, int to, int count) {
				if (Configure.curentPage - count >= 0) {
					ArrayList<gridData> list = lists.get(Configure.curentPage
							- count);
					if (count > 0) {
						DragGrid aEndGridView = gridviews.get(Configure.curentPage);
						aEndGridView.onDrop(from, to, mDragData);
					} else {
						DragGrid aEndGridView = gridviews.get(Configure.curentPage);
						aEndGridView.onDrop(from, to, mDragData);
					}
				}
			}

			@Override
			public void showlog() {
			}

			@Override
			public void playCurMoveItem(int x, int y, int count) {
				DragGrid aEndGridView = gridviews.get(Configure.curentPage);
				// While a page turn is running, the drag position is pinned to the first slot
				// (count above 0) or the last slot instead of animating.
				if (!Configure.isChangingPage)
					aEndGridView.playMoveAnimation(x, y, count);
				else
				// 翻页中：当前的item停留在第一个或者最后一个
				{
					if (count > 0)
						aEndGridView.setDragPosittion(0);
					else
						aEndGridView.setDragPosittion(page_size - 1);
				}
			}
		});
		// 保存数据
		gridView.setOnSaveDataListener(new DragGrid.G_SaveDataListener() {
			public void save() {
				saveFunction();
			}

			@Override
			public void setDragData(int index) {
				// mDragData must be set here before a case 0 page move uses it.
				mDragData = lists.get(Configure.curentPage).get(index);
			}
		});
		gridView.setLisener(this.appOper);
		gridviews.add(gridView);
		linear.addView(gridviews.get(i), param);
		return linear;
	}

	/**
	 * Pages [3,5] and [null,7] are saved as "3|5|7|", with null slots skipped.
	 */
	public void saveFunction() {
		String str = "";
		for (int i = 0; i < lists.size(); i++) {
			for (int j = 0; j < lists.get(i).size(); j++) {
				if (lists.get(i).get(j) != null) {
					if (!lists.get(i).get(j).equals("none"))
						str = str + lists.get(i).get(j).dataIndex + "|";
				}
			}
		}
		RecordStoreManager.getInstance().insertRecord("homeFunction", str);
		Configure.isEnSelected = true;
	}

	/*
	 * 设置滑动分页
	 */
	public void setCurPage(int aPageIndex) {
		// Reports the page index to the listener as action type 4.
		appOper.OnAction(null, 4, aPageIndex);
	}

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		
	}

	/**
	 * 释放传感器
	 */
	public void clean() {
		// Must be called when the control is discarded, or accelerometer events keep arriving.
		sm.unregisterListener(lsn);
	}

	SensorEventListener lsn;
	Vibrator vibrator;// 震动

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int tempLocation[] = new int[2];
		getLocationOnScreen(tempLocation);
		// Only the y coordinate is kept, since the location is known only once the view is laid
		// out.
		mTop = tempLocation[1];
	}
	
	/**
	 * 用来判断当前数据是否需要进行隐藏
	 */
	class gridData {
		public int dataIndex;
		public int imageID;
		/**
		 * Cleared for the item being dragged and set again for an item moved onto another page.
		 */
		boolean isShow;

		public void setIsShow(boolean b) {
			isShow = b;
		}
	}
}
