/*
 * Draws a scrollable grid of NewSubItem cells kept row-major in one flat MyVector, with row 0 as
 * the header and lineNum as the column count. setHead or setPro fixes the column count and addData
 * appends cells while growing itemsWidth. setPos or setMoveID then tags every cell with one of
 * four frozen or scrolling regions and computes the origin x0, y0 and the table size. Touch
 * handlers move paintX/paintY, the scroll origin that paintSelf adds to each cell's offset.
 * Releasing after a drag runs this object's run() as a slowing fling thread, and reaching a
 * vertical edge starts PageUD to show page buttons for a while; row, header and page-button taps
 * reach the AppOper listener as actions 2, 3 and 4.
 */
package meldalix.control.newlistctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import solnevio.viewActivity.HomeViewActivity;
import solnevio.viewActivity.R;

public class MyListCtrl extends BaseControl implements Runnable {
	 /**
	  * Scrollbar thumbs 3 pixels thick, one along the bottom edge and one along the right edge,
	  * each as long as view size squared over content size; paintSelf rebuilds and places them
	  * while a drag is in progress.
	  */
	 RectF scrollH, scrollV;
	// 向上
	public static final int UP = 0;
	//向下
	public static final int DOWN = 1;
	// 是否左右、上下移动，是否显示翻页按钮
	boolean isMovedLR,isMovedUD,isShowScrollPage = true;
	/**
	 * Hit areas of the previous- and next-page buttons, set by creatTriangle whenever it draws
	 * them and tested in onPenUp; they keep their last values while the buttons are hidden, so
	 * onPenUp checks isPaintUD first.
	 */
	Rect rect_lastPageBtn = new Rect();
 	Rect rect_nextPageBtn = new Rect(); 
	// (触摸屏)列表控件的坐标，值为负
	private int paintX, paintY, x0, y0;
//	(触摸屏)表格的宽，高
	public int listHeight,listWidth;
	// (键盘)列表控件的行号，列号
	public int rowNum, lineNum;
	// 重绘时， 上、下、左、右的位置
	private int tempMovex1, tempMovex2, tempMovey1, tempMovey2, tempMX, tempMY;
	/**
	 * Scratch position of the cell being drawn; run() also keeps the offset from before each fling
	 * step here, so painting and the fling thread both write it.
	 */
	int tempX, tempY;
	// 行移动号码
	private int rowMove;
	// 列移动号码
	private int lineMove;
	// 第一个要显示的对象号(由行、列得出)(由行、列号算出，moveID=行号×lineNum+列号)
	private int moveID;
	// 初始化时选中的行、列
	private int selAbsRow = -1, selAbsLine, preSelRow;
	// 表格虚拟打出成员的宽度
	private int[] itemsWidth;
	// 表格的数据对象(MyVector的成员对象为NewSubItem)
	public MyVector myV;

	// 列表控件拖动时的横向，纵向拖动的距离
	private int offx, offy;
	// 拖动时按下的时间、移动时间、拖到抬起的时间
	long pendowntime, penmovetime, penuptime, btime;
	// 拖动时的x方向和y方向的加速度
	private long accelX, accelY;
	// 拖动时的x方向和y方向的速度
	private long vx, vy;
	// 移动时是否上、下、左、右移出界
	private boolean RBoder, LBoder, DBoder, UBoder, isRun;
	// 移动时是否已经出边界
	private boolean isOutBoder,isOutOffUDBoder;
	
	// 控件是否能够画图(初始化时为false)
	private boolean enableToPaint;
	/**
	 * Scratch reference reused by many methods; its value means nothing between calls.
	 */
	NewSubItem tempItem;

	int tempIndex;
	// 是否响应表头点击
	public boolean isTouchTitle = true;
	// 是否触发了行点击事件
	public boolean isFire;
	// 是否触发了表头点击事件
	public boolean isTouchTitleFire;
	public boolean isPageUp, isPageDown;
	// 划动方向（是否是左右滑动）
	boolean isright, isleft, isup, isdown;
	// 滚动减速前的计数
	private int stime = 5;
	public boolean isPaint = false;
	/**
	 * Length in milliseconds of one fling step, the minimum gap between repaints during a drag,
	 * and the wait delListCtrl gives the fling thread to see isRun cleared.
	 */
	private final int SleepTime = 150;
	/**
	 * Number of characters kept before ".." when isOmitFontNumFlag makes addData shorten new
	 * cells.
	 */
	public int omitFontNum = 8;
	public boolean isOmitFontNumFlag = false;
	// 对象颜色参数
	private int focusLineID = -1;
	/**
	 * Sort arrows drawn beside the header cell of column sortID, and the background bitmap of both
	 * page buttons, whose size sets the button layout.
	 */
	private Bitmap imgSortUP, imgSortDOWN ,imgButtonBG;
	// 排序行号
	private int sortID = -1;

	/**
	 * true draws the rise arrow, false the fall arrow.
	 */
	public boolean sortDirect_UP = false;
	// 绘制、移动时间，用于限制重绘频率
	long tempT1, tempT2;
	// 是否正在拖动(绘制滚动条)
	boolean isMoving;
	// 事件监听和返回键监听
	AppOper gbListener, backEventListener;

	// 翻页按钮距底部的偏移
	int triangleWidth = 52;
	// 按下后是否发生了拖动
	private boolean moveFlag = false;

	/**
	 * Fling tuning: disZoomOut scales a drag step into a starting speed in getSpeed, and aZoomOut
	 * scales that speed into the first deceleration in onPenUp.
	 */
	private final int disZoomOut = 30, aZoomOut = 5;

	/**
	 * 是否支持头文件排序
	 */
	public boolean isSupportTitleSort = false;
	/**
	 * Column under the finger when a press began inside the header row; onPenUp fires a header
	 * action only if the release lands in the same column.
	 */
	private int touchTitleLine;
	/**
	 * 是否自动填充列表
	 */
	private boolean isAutoFillList = false;
	private int mRectWid = 0;

	/**
	 * Loads the bitmaps once and creates an empty data vector; lineNum stays 0 until setHead or
	 * setPro sets it, and addData divides by lineNum, so one of them has to come first.
	 */
	public MyListCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setAntiAlias(true);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		imgSortUP = BitmapFactory.decodeResource(getResources(),
				R.drawable.rise);
		imgSortDOWN = BitmapFactory.decodeResource(getResources(),
				R.drawable.fall);
		
		imgButtonBG = BitmapFactory.decodeResource(getResources(),// 位图
				R.drawable.button_bg);  
		
		isPageChange = false;
		isOmitFontNumFlag = false;
		
		init();

	}


	public void init() {
		// Swaps in a new empty vector, dropping every cell including the header.
		myV = new MyVector(100);
	}

	/**
	 * Returns to the top-left of the scrolling area and selects the first row after the frozen
	 * rows, or clears the selection when no such row exists; clearing sortID also stops the arrow
	 * from being drawn.
	 */
	public void initXY() {
		paintX = x0;
		paintY = y0;
		selAbsRow = rowMove;
		if (rowNum <= rowMove) {
			setSelRow(-1);
		} else {
			setSelRow(selAbsRow - rowMove);
		}
		sortID = -1;
	}

	/**
	 * Same reset as initXY, but the sort column and its arrow are kept.
	 */
	public void initXYNoinitSortID() {
		paintX = x0;
		paintY = y0;
		selAbsRow = rowMove;
		if (rowNum <= rowMove) {
			setSelRow(-1);
		} else {
			setSelRow(selAbsRow - rowMove);
		}
	}

	public void setNoSortArrow() {
		sortID = -1;
	}

	public void setShowScrollPage(boolean is) {
		isShowScrollPage = is;
	}

 
	
	/**
	 * 是否为换页时
	 */
	public boolean isPageChange;
	public void setIsPageChange(boolean isPageChange){this.isPageChange= isPageChange;}
	/**
	 * Takes the frozen row count row and frozen column count line, then tags each cell in four
	 * passes: 1 scrolls both ways, 2 is a frozen row that only scrolls sideways, 3 is a frozen
	 * column that only scrolls vertically, 4 is the fixed corner. Unlike setMoveID it does not
	 * change selAbsRow, itemsWidth or the cells' widths.
	 */
	public void setPos(int row, int line) {
		rowMove = row;
		lineMove = line;
		// Integer division leaves a partly filled last row uncounted. moveID is the first cell
		// that scrolls both ways: 1 frozen row, 1 frozen column and 4 columns give 1*4+1 = 5.
		rowNum = myV.size / lineNum;
		moveID = rowMove * lineNum + lineMove;

		// 以上部分重新安置位置属性值

		int i = (lineNum * rowMove) + lineMove;
		int t = lineNum - lineMove;
		int c = 0;
		for (; i < (myV.size); i++) {
			if (t <= 0) {
				c++;
				t = lineNum - lineMove;
				i = (lineNum * rowMove) + lineMove + lineNum * c;
			}
			tempItem = (NewSubItem) myV.data[i];
			tempItem.setPos(1);
			t--;
		}

		// 自身左边
		i = lineMove;
		t = lineNum - lineMove;
		c = 0;
		for (; i < lineNum * rowMove; i++) {
			if (t <= 0) {
				c++;
				t = lineNum - lineMove;
				i = lineMove + lineNum * c;
			}

			tempItem = (NewSubItem) myV.data[i];
			tempItem.setPos(2);
			t--;
		}

		// Pass 3 covers the frozen columns below the frozen rows; with lineMove 0 there are none,
		// so the loop counts through without tagging.
		i = lineNum * rowMove;
		t = lineMove - 1;
		c = 0;
		for (; i < (lineNum * (rowNum - 1)) + lineMove; i++) {
			if (lineMove - 1 < 0) {
				t--;
				continue;
			}
			if (t < 0) {
				c++;
				t = lineMove - 1;
				i = (lineNum * rowMove) + (lineNum * c);
			}
			tempItem = (NewSubItem) myV.data[i];
			tempItem.setPos(3);
			t--;
		}
		// Pass 4 covers the corner where frozen rows and frozen columns meet.
		i = 0;
		t = lineMove - 1;
		c = 0;

		for (; i < (lineNum * (rowMove - 1)) + lineMove; i++) {
			if (lineMove - 1 < 0) {
				t--;
				continue;
			}
			if (t < 0) {
				c++;
				t = lineMove - 1;
				i = lineNum * c;
			}
			tempItem = (NewSubItem) myV.data[i];
			tempItem.setPos(4);
			t--;
		}
		// x0 is the view's left plus the summed widths of the frozen columns, and y0 is the summed
		// heights of the frozen rows, so together they mark where the scrolling area starts on
		// screen.
		x0 = getLeft() + getWidth(0, moveID);
		y0 = getHeight(0, moveID);
		// 计算数据宽度
		listWidth = getWidth(0, myV.size - 1) + ((NewSubItem) myV.data[myV.size - 1]).itemWidth;
		// 计算数据高
		listHeight = getHeight(0, myV.size - 1) + ((NewSubItem) myV.data[myV.size - 1]).itemHeight;
		// A 400 px wide view over 800 px of columns gives a 400*400/800 = 200 px thumb.
		scrollH = new RectF(0, getBottom() - 3, getWidth() * getWidth()/ listWidth, getBottom());
		scrollV = new RectF(getRight() - 3, 0, getRight(), getHeight() * getHeight()/ listHeight);
		// The touch handlers refuse input while this flag is false.
		enableToPaint = true;
	}

	/**
	 * Like setPos, but it also makes (row, line) the selected cell, spreads spare width through
	 * autoFillList and copies each column's itemsWidth into every cell of that column. The delete
	 * methods call it to rebuild the layout after removing cells.
	 */
	public void setMoveID(int row, int line) {
		rowMove = row;
		lineMove = line;
		selAbsRow = row;
		selAbsLine = line;
		rowNum = myV.size / lineNum;
		moveID = rowMove * lineNum+ lineMove;
		// Runs before the passes so the widened itemsWidth reaches the cells.
		autoFillList();
		int i = (lineNum * rowMove) + lineMove;
		int t = lineNum - lineMove;
		int c = 0;
		for (; i < (myV.size); i++) {
			if (t <= 0) {
				c++;
				t = lineNum - lineMove;
				i = (lineNum * rowMove) + lineMove + lineNum * c;
			}
			tempItem = (NewSubItem) myV.data[i];
			// Only pass 1 skips null slots; the other passes expect every slot they visit to hold
			// a cell.
			if (tempItem != null) {
				tempItem.setPos(1);
				tempItem.itemWidth = itemsWidth[i % lineNum];
			}

			t--;
		}

		// 自身左边
		i = lineMove;
		t = lineNum - lineMove;
		c = 0;
		for (; i < lineNum * rowMove; i++) {
			if (t <= 0) {
				c++;
				t = lineNum - lineMove;
				i = lineMove + lineNum * c;
			}
					
			tempItem = (NewSubItem) myV.data[i];
			tempItem.setPos(2);
			tempItem.itemWidth = itemsWidth[i % lineNum];
			t--;
		}

		i = lineNum * rowMove;
		t = lineMove - 1;
		c = 0;
		for (; i < (lineNum * (rowNum - 1)) + lineMove; i++) {
			if (lineMove - 1 < 0) {
				t--;
				continue;
			}
			if (t < 0) {
				c++;
				t = lineMove - 1;
				i = lineNum * rowMove + lineNum * c;
			}
			tempItem = (NewSubItem) myV.data[i];
			tempItem.setPos(3);
			tempItem.itemWidth = itemsWidth[i % lineNum];
			t--;
		}
		i = 0;
		t = lineMove - 1;
		c = 0;
		for (; i < (lineNum * (rowMove - 1)) + lineMove; i++) {
			if (lineMove - 1 < 0) {
				t--;
				continue;
			}
			if (t < 0) {
				c++;
				t = lineMove - 1;
				i = lineNum * c;
			}
			tempItem = (NewSubItem) myV.data[i];
			tempItem.setPos(4);
			tempItem.itemWidth = itemsWidth[i % lineNum];
			t--;
		}
		x0 = getLeft() + getWidth(0, moveID);
		y0 = getHeight(0, moveID);
		// Both are 0 on the first layout or after delListCtrl; initXY then moves them to the new
		// origin and sets the starting selection.
		if (paintX == 0 && paintY == 0) {
			initXY();
		}
		// 计算数据宽度
		listWidth = getWidth(0, myV.size - 1) + ((NewSubItem) myV.data[myV.size - 1]).itemWidth;
		// 计算数据高
		listHeight = getHeight(0, myV.size - 1) + ((NewSubItem) myV.data[myV.size - 1]).itemHeight;
		scrollH = new RectF(0, getBottom() - 3, getWidth() * getWidth()/ listWidth, getBottom());
		scrollV = new RectF(getRight() - 3, 0, getRight(), getHeight() * getHeight() / listHeight);
		enableToPaint = true;

	}

	/**
	 * 设置当前显示的主坐标点,负值按0处理
	 * 
	 * @param posx
	 * @param posy
	 */
	public void setXY(int posx, int posy) {
		// Offsets are measured from the origin, so setXY(0, 0) shows the top-left and a larger
		// posx moves the content further left; no upper limit is applied.
		if (posx < 0)
			posx = 0;
		if (posy < 0)
			posy = 0;
		paintX = x0 - posx;
		paintY = y0 - posy;

	}

	/**
	 * Inverse of setXY: x0 120 with paintX 20 returns 100, the distance scrolled.
	 */
	public int getPreX() {
		return x0 - paintX;
	}

	public int getPreY() {
		return y0 - paintY;
	}

	public void setItemWidth(int line, int width) {
		itemsWidth[line] = width;
	}

	public int getItemX0(int line) {
		int temp = 0;
		for (int i = 0; i < line; i++) {
			temp += itemsWidth[i];
		}
		return temp;
	}

	/**
	 * Starts a new table: every cell is cleared, the column count is taken from the header length,
	 * and the header is added as row 0, which seeds each column's width with its header width.
	 */
	public void setHead(NewSubItem[] items) {
		enableToPaint = false;
		init();
		lineNum = items.length;
		// 重新申请列表宽度空间
		itemsWidth = new int[lineNum];
		for (int i = 0; i < lineNum; i++) {
			addData(items[i]);
		}
		enableToPaint = true;
	}

	/**
	 * Sets the column count for rows added without a header and turns off header taps; itemsWidth
	 * goes back to zeros while the existing cells stay.
	 */
	public void setPro(int linenum) {
		enableToPaint = false;
		lineNum = linenum;
		itemsWidth = new int[lineNum];
		enableToPaint = true;
		isTouchTitle = false;
	}

	/**
	 * 清空宽度
	 */
	public void cleanWid() {
		// Zeroes the column widths only, not the cells' own widths; later addData calls grow them
		// again.
		if (itemsWidth != null) {
			for (int i = 0; i < itemsWidth.length; i++) {
				itemsWidth[i] = 0;
			}
		}
	}


	public void updateData(int i, NewSubItem item) {
		if(myV != null && i >= 0 && i < myV.size)
			myV.updateElement(i, item);
	}
	/**
	 * 表格添加数据,数据加在表头之后，
	 */
	public void addData(NewSubItem item) {
		// Appends in row-major order, so a cell's column is its index modulo lineNum and its row
		// is the index divided by lineNum.
		enableToPaint = false;
		myV.addElement(item);
		tempIndex = myV.indexOf(item, 0);
		//处理长度
		if(isOmitFontNumFlag)
		{
			setOmit(tempIndex, omitFontNum);
		} 
		// Cells in the focus column set by setItemsColor, below the frozen rows, move their text
		// color into focusBgColor (red when it is -1) and get text color 0xffffff.
		if (tempIndex % lineNum == focusLineID
				&& tempIndex / lineNum >= rowMove) {
			tempItem = (NewSubItem) myV.data[tempIndex];
			tempItem.focusBgColor = tempItem.strColor;
			if ((tempItem.strColor == -1)
					|| (tempItem.strColor == -1))
				tempItem.focusBgColor = Color.RED;
			tempItem.strColor = 0xffffff;
			tempItem.isFocused = true;
		}
		// Each column width is the widest cell seen so far in that column; widths only grow here.
		tempIndex = tempIndex % lineNum;
		if (itemsWidth[tempIndex] < item.itemWidth) {
			itemsWidth[tempIndex] = item.itemWidth;
		}

	}

	public boolean isNoData() {
		return (myV == null || myV.data == null || myV.size <= 0);
	}

	/**
	 * true:具备删改数据的条件
	 * <P>
	 * false:不具备修改数据的条件
	 */
	public boolean isSelRecord() {
		if (isNoData()) {
			return false;
		}
		if (this.getSelRow() < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Deletes absolute row row (row 0 is the header) by removing lineNum times at the row's first
	 * index, because each removal shifts the next cell into that slot. It does nothing during a
	 * fling or past the last row, and it scrolls back to the top before rebuilding.
	 */
	public void delRowItem(int row) {
		if (isRun || row >= rowNum) {
			return;
		}
		enableToPaint = false;
		int j = row * lineNum;
		for (int index = 0; index < lineNum; index++) {
			myV.removeElementAt(j);
		}
		rowNum--;
		paintY = y0;
		setMoveID(rowMove, lineMove);
		setSelRow(this.getSelRow());
		enableToPaint = true;
	}

	/**
	 * <P>
	 * 删除当前选择的数据
	 */
	public void delSeledRow() {
		// Only rows below the frozen rows can be deleted this way, and the vertical offset resets
		// only when the remaining rows fit in the view.
		if (isRun || selAbsRow < rowMove || selAbsRow >= rowNum) {
			return;
		}
		enableToPaint = false;
		int j = selAbsRow * lineNum;
		for (int index = 0; index < lineNum; index++) {
			myV.removeElementAt(j);
		}
		rowNum--;
		if (getHeight(0, myV.size - 1) <= this.getHeight()) {
			paintY = y0;
		}
		setMoveID(rowMove, lineMove);
		enableToPaint = true;
	}

	public void delLineItem(int line) {
		if (isRun || line >= lineNum) {
			return;
		}
		if(lineMove+1==lineNum)
			return;
		enableToPaint = false;
		int j = lineNum * (rowNum - 1) + line;
		for (int index = 0; index < rowNum; index++) {
			myV.removeElementAt(j);
			j -= lineNum;
		}
		lineNum--;
		// The widths right of the removed column shift left by one and are then copied into an
		// array one slot shorter.
		System.arraycopy(itemsWidth, line + 1, itemsWidth, line,
				itemsWidth.length - line - 1);

		int[] tempWidth = new int[lineNum];
		System.arraycopy(itemsWidth, 0, tempWidth, 0, tempWidth.length);
		itemsWidth = tempWidth;
		tempWidth = null;
		setMoveID(rowMove, lineMove);
		enableToPaint = true;
	}

	/**
	 * <P>
	 * 删除所有数据
	 */
	public void delAllItems() {
		enableToPaint = false;
		// Keeps the first lineNum cells, the header row, removes everything after them, and moves
		// the selection back to the first row after the frozen rows.
		int j = lineNum;
		int i = 0;
		while (myV.size > lineNum) {
			myV.removeElementAt(j);
			i++;
		}
		rowNum = myV.size / lineNum;
		selAbsRow = rowMove;
		enableToPaint = true;
	}

	/**
	 * 删除listctrl.
	 */
	public void delListCtrl() {
		// Clears isRun and waits one fling step so the run() loop can see it; unlike delAllItems
		// this also removes the header and resets the offset to 0,0.
		if (isRun) {
			isRun = false;
			try {
				Thread.sleep(SleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		enableToPaint = false;
		while (myV.size > 0) {
			myV.removeElementAt(0);
		}
		paintY = 0;
		paintX = 0;
		enableToPaint = true;
	}

	/**
	 * <P>
	 * 设置排序箭头
	 */
	public void setSort() {
		// Widens each cell of the sort column by the arrow width, but only while its width still
		// equals the column width, so repeated calls add it once; every other cell goes back to
		// its column width.
		enableToPaint = false;
		for (int i = 0; i < myV.size; i++) {
			tempItem = (NewSubItem) myV.data[i];
			if (i % lineNum == sortID) {
				if (tempItem.itemWidth == itemsWidth[i % lineNum])
					tempItem.itemWidth += imgSortDOWN.getWidth();
			}else
			tempItem.itemWidth = itemsWidth[i % lineNum];
		}
		enableToPaint = true;
	}

	/**
	 * 设置排序列和方向
	 */
	public void setSort(int sortLine, boolean isAsc) {
		enableToPaint = false;
		sortDirect_UP = isAsc;
		// The modulo keeps the column in range, so sortLine 7 with 4 columns gives column 3.
		// paintSelf draws the arrow only at cell index sortID, which is that column's header cell.
		sortID = sortLine % lineNum;
		enableToPaint = true;
	}

	/**
	 * 上下移动选中行
	 */
	public void move(int direct) {
		// Swaps the selected row with the one above or below by copying array slots directly.
		// Moving up stops at row 1 so nothing passes the header, moving down stops when no full
		// row follows, and it does nothing during a fling.
		if (isRun) {
			return;
		}
		enableToPaint = false;
		switch (direct) {
		case MyListCtrl.UP:
			if (selAbsRow <= 1) {
				enableToPaint = true;
				return;
			}
			break;
		case MyListCtrl.DOWN:
			if ((selAbsRow + 1) * lineNum >= myV.size) {

				enableToPaint = true;
				return;
			}
			break;
		default:
			break;
		}
		NewSubItem[] items = new NewSubItem[lineNum];
		// The selected row is saved, the neighbour is written over its slots, the saved row goes
		// into the neighbour's slots, and selAbsRow follows the moved row.
		System.arraycopy(myV.data, selAbsRow * lineNum, items, 0, items.length);
		switch (direct) {
		case MyListCtrl.UP:
			System.arraycopy(myV.data, (selAbsRow - 1) * lineNum, myV.data,
					selAbsRow * lineNum, lineNum);
			System.arraycopy(items, 0, myV.data, (selAbsRow - 1) * lineNum,
					lineNum);
			selAbsRow = selAbsRow - 1;
			break;
		case MyListCtrl.DOWN:
			System.arraycopy(myV.data, (selAbsRow + 1) * lineNum, myV.data,
					selAbsRow * lineNum, lineNum);
			System.arraycopy(items, 0, myV.data, (selAbsRow + 1) * lineNum,
					lineNum);
			selAbsRow = selAbsRow + 1;
			break;
		default:
			break;
		}
		// Regions are tagged again because cells changed slots; isSeled travels with each cell, so
		// the moved row stays highlighted.
		setPos(rowMove, lineMove);
		enableToPaint = true;

	}

	/**
	 * 设置播放文字时的省略号 ... rowNumber(保存省略号前几个汉字用)，lineNumber:第几个对象
	 */
	public void setOmit(int lineNumber, int rowNumber) {

		// The limit is rowNumber times the width of one CJK character plus "..". Longer text keeps
		// its first rowNumber characters plus "..", and the cell width becomes the limit.
		// lineNumber is a cell index, as addData passes it.
		int tempW = (int) (g.measureText("啊") * rowNumber + g
				.measureText(".."));
		tempItem = (NewSubItem) myV.data[lineNumber];
		if (g.measureText(tempItem.str) > tempW) {
			tempItem.itemWidth = tempW;
			tempItem.str = tempItem.str.substring(0, rowNumber) + "..";
		}

	}

	/**
	 * Sets the column that addData recolors, so it affects only cells added afterwards.
	 */
	public void setItemsColor(int line) {
		focusLineID = line;
	}

	/**
	 * <P>
	 * 根据列头标题字符串来获已取该列头的所在列号<br>
	 * <EM>返回值： -1 表示未存在, >=0表示列号</EM>
	 */
	public int getColumnIndex(String strHead) {
		// Searches the header row only, and the first match wins.
		for (int i = 0; i < lineNum; i++) {
			tempItem = (NewSubItem) myV.data[i];
			if (tempItem.str.equals(strHead)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * <P>
	 * 根据列号获取该列头的字符串名称<br>
	 * <EM>返回值 :空字符串表示无数据对象，否则返回的是该列头的文本</EM>
	 */
	public String getHeadStr(int colNo) {
		if (isNoData()) {
			return "";
		}
		tempItem = (NewSubItem) myV.data[colNo];
		return tempItem.str;

	}
	/**
	 * <P>
	 * 根据当前行的列号获取该列文本名称<br>
	 * <EM>返回值 :空字符串表示无数据对象，否则返回的是该列头的文本</EM>
	 */
	public String getSelHeadStr(int colNo) {
		if (isNoData()) {
			return "";
		}
		// colNo counts from the first non-frozen column of the header row.
		tempItem = (NewSubItem) myV.data[lineMove+colNo];
		return tempItem.str;

	}

	// 是否绘制上下翻页按钮
	boolean isPaintUD;
	/**
	 * Draws the previous and next page buttons around x at top y, but only while PageUD keeps
	 * isPaintUD set and page buttons are enabled. The gap is 20 px, or 40 on a large screen;
	 * outside a page change a translucent bar and the currentPage/totalPage label sit between
	 * them.
	 */
	private void creatTriangle(Canvas gg, int x, int y) {
		try {
			if (isPaintUD && isShowScrollPage) {
				int diff = 20;
				if(HomeViewActivity.HomeInstance.mIsLarge)	
					diff = 40;
			 	if(!isPageChange)
			 	{

					g.setStyle(Paint.Style.FILL);
					g.setColor(0xbb000000);
					
		      	    gg.drawRect(x-30  , y, (x+40), y+imgButtonBG.getHeight(), g);
			 	}
				
				g.setStyle(Paint.Style.STROKE);
				// The hit areas are stored in the same frame as the drawing so onPenUp tests what
				// is on screen.
				rect_lastPageBtn.set(x-diff-imgButtonBG.getWidth(), y,x-20,y+imgButtonBG.getHeight()); 
				rect_nextPageBtn.set(x+diff, y, x+20+imgButtonBG.getWidth(), y+imgButtonBG.getHeight());
				g.setColor(Color.BLACK);
				
	      	    gg.drawBitmap(imgButtonBG,  x-diff-imgButtonBG.getWidth(), y, g);
				gg.drawBitmap(imgButtonBG,  x+diff, y, g);	
			
				if(!isPageChange)
				{
					g.setStyle(Paint.Style.FILL);
					g.setColor(Color.WHITE); 
					//对齐方式设置
					g.setTextAlign(Paint.Align.CENTER);//文字居中对齐
					// The baseline centres text in the button height: a 40 px bitmap with 20 px
					// text gives y + (40-20)/2 + 20 - 2 = y + 28.
					gg.drawText(""+currentPage+"/"+totalPage, x, y+ (imgButtonBG.getHeight() - g.getTextSize()) / 2 + g.getTextSize()-2, g);
	 
				}
				

				
				g.setStyle(Paint.Style.FILL);
				g.setColor(Color.BLACK); 
				
				gg.drawText("上一页", x-diff-imgButtonBG.getWidth()/2, y+(imgButtonBG.getHeight() - g.getTextSize()) / 2+ g.getTextSize()-2, g);
				
				gg.drawText("下一页", x+diff+imgButtonBG.getWidth()/2, y+ (imgButtonBG.getHeight() - g.getTextSize()) / 2 + g.getTextSize()-2, g);
			 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void paint(Canvas canvas) {
		System.out.println("list:" + this.getHeight());
		try {
			// isPaint marks a paint in progress; any exception is swallowed and the flag reset.
			isPaint = true;
			paintSelf(canvas);
			isPaint = false;
		} catch (Exception e) {
			isPaint = false;
		}
	}

	/**
	 * Draws each cell by region: region 1 offset by paintX and paintY, region 2 by paintX only,
	 * region 3 by paintY only, region 4 fixed. Cells of regions 1-3 wholly outside the view are
	 * skipped, and each drawn cell is clipped to its region so scrolled cells do not paint over
	 * frozen ones.
	 */
	public void paintSelf(Canvas gg) {
		tempT1 = System.currentTimeMillis();
 
 		try {
			//正常逻辑下要移动列表
			for (int i = 0; i < myV.size; i++) {
				tempItem = (NewSubItem) myV.data[i];
				switch (tempItem.getPos()) {

				case 1:
					// The offset is measured from the first scrolling cell, so a cell two 80 px
					// columns right of moveID draws at paintX + 160.
					tempX = paintX + getWidth(moveID, i);
					tempY = paintY + getHeight(moveID, i);
					if (tempX < x0 - tempItem.itemWidth || tempX > getRight()
							|| tempY < y0 - tempItem.itemHeight
							|| tempY > getBottom()) {
						continue;
					}
					// setClip saves the canvas and the restore after drawing pairs with it; the
					// skips above happen before any save.
					setClip(gg, x0 + 1, y0 + 1, getRight() - x0, getBottom()
							- y0);
					break;
				case 2:
					tempX = paintX + getWidth(moveID, i);
					tempY = getHeight(0, i);
					if (tempX < x0 - tempItem.itemWidth || tempX > getRight()) {
						continue;
					}
					setClip(gg, x0 + 1, 0, getRight() - x0, getHeight());

					break;
				case 3:
					tempX = getWidth(0, i);
					tempY = paintY + getHeight(moveID, i);
					if (tempY < y0 - tempItem.itemHeight || tempY > getBottom()) {
						continue;
					}
					setClip(gg, 0, y0 + 1, getWidth(), getBottom() - y0);

					break;
				case 4:
					tempX = getWidth(0, i);
					tempY = getHeight(0, i);
					setClip(gg, 0, 0, x0 + 1, y0 + 1);
					break;
				default:
					break;
				}

				tempItem.draw(gg, tempX, tempY);
				if (i ==sortID){
					if (sortDirect_UP)
						gg.drawBitmap(imgSortUP,tempX + 5, tempY + (tempItem.itemHeight - imgSortUP.getHeight()) / 2, g);
					else
						gg.drawBitmap(imgSortDOWN,tempX + 5, tempY + (tempItem.itemHeight - imgSortUP.getHeight()) / 2, g);
				}
				gg.restore();
			}
			tempT2 = System.currentTimeMillis();
			int height = 0;
			// The buttons sit triangleWidth above the bottom, raised by 30 px more on a large
			// screen or 60 px on an extra large one.
			if(HomeViewActivity.HomeInstance!=null)
			if(HomeViewActivity.HomeInstance.mIsLarge)			
				height=(HomeViewActivity.HomeInstance.mIsXLarge?60:30);	
			// 绘制翻页按钮
			creatTriangle(gg, getWidth() / 2,
					getHeight() - triangleWidth-height);	
			
		 
			
			if (isMoving) {
				// Thumb position is the scroll distance scaled by view over content: a 400 px
				// view, 800 px of content and 200 px scrolled give left 100 and right 300.
				scrollH = new RectF(0, getHeight() - 3, getWidth() * getWidth()/ listWidth, getHeight());
				scrollV = new RectF(getRight() - 3, 0, getRight(), getHeight() * getHeight() / listHeight);
				scrollH.left = getWidth() * (x0 - paintX) / listWidth;
				scrollH.right = scrollH.left + getWidth() * getWidth()/ listWidth;
				scrollV.top = (y0 - paintY) * getHeight() / listHeight;
				scrollV.bottom = scrollV.top + getHeight() * getHeight()/ listHeight;
				g.setStyle(Paint.Style.FILL);
				g.setColor(Color.LTGRAY);
				gg.drawRoundRect(scrollH, 1, 1, g);
				gg.drawRect(scrollV, g);
			}
			
			/**
			 * 判断是否要上下翻页
			 */
			if (!isPaintUD && isOutOffUDBoder && (totalPage > 1 || isPageChange)){				
				// Reaching the top or bottom with more than one page, or during a page change,
				// shows the page buttons; no new PageUD starts while isPaintUD is still set.
				new PageUD().startThread();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a touch y to a row counted from the first data row. Below the frozen rows, y is shifted
	 * by the scroll amount and the row heights are summed. With a 40 px header, 30 px rows,
	 * rowMove 1 and 60 px scrolled, y 50 becomes 110, lands in absolute row 3 and is returned as
	 * 2. A header touch or a point past the last row returns -1.
	 */
	public int getSelRow(int y) {
		int uH = getHeight(0, moveID);
		if (y >= uH) {
			y = y  + y0 - paintY;
		}
		uH = 0;
		for (int i = 0; i < myV.size; i += lineNum) {
			uH += getSubItem(i).itemHeight;
			if (y < uH) {
				return i / lineNum - rowMove;
			}
		}
		return -1;
	}

	/**
	 * Counted from the first row after the frozen rows, so it is negative when the selection sits
	 * inside them.
	 */
	public int getSelRow() {
		return selAbsRow - rowMove;
	}

	/**
	 * Clamps the request: a negative row selects the first row after the frozen rows, or clears
	 * every highlight when no cell follows moveID, and a row past the end selects the last row.
	 * isSeled is then set on the cells of that row and cleared everywhere else.
	 */
	public void setSelRow(int tempSelRow) {
		if (tempSelRow < 0) {
			if (moveID >= myV.size) {
				selAbsRow = 0;
				for (int i = 0; i < myV.size; i++) {
					tempItem = (NewSubItem) myV.data[i];
					tempItem.isSeled = false;
				}
				return;
			}
			selAbsRow = rowMove;
		} else if (tempSelRow > rowNum - rowMove - 1) {
			tempSelRow = rowNum - rowMove - 1;
			selAbsRow = rowNum - 1;
			// No rows follow the frozen ones, so it falls back to the negative case.
			if (tempSelRow < 0) {
				setSelRow(tempSelRow);
				return;
			}
		} else {
			selAbsRow = rowMove + tempSelRow;
		}
		preSelRow = tempSelRow;

		for (int i = 0; i < myV.size; i++) {
			tempItem = (NewSubItem) myV.data[i];
			if (i >= selAbsRow * lineNum && i < (selAbsRow + 1) * lineNum) {
				tempItem.isSeled = true;
			} else {
				tempItem.isSeled = false;
			}
		}

	}

	public int getSelLine() {
		return selAbsLine;
	}

	/**
	 * Records the selected column and, for any column but 0, scrolls so that column starts at the
	 * left of the scrolling area. The distance is measured from the origin, not the current
	 * offset, and clamped so the table's right end does not pass the view's right edge.
	 */
	public void setSelLine(int tempSelLine) {
		selAbsLine = tempSelLine;
		if (tempSelLine == 0)
			return;
		tempX = x0;
		for (int i = lineMove; i < tempSelLine; i++) {
			tempItem = (NewSubItem) myV.data[i];
			tempX -= tempItem.itemWidth;
		}
		if (tempX < x0 - getWidth(0, lineNum - 1)
				- ((NewSubItem) myV.data[myV.size - 1]).itemWidth + getWidth()) {
			tempX = x0 - getWidth(0, lineNum - 1)
					- ((NewSubItem) myV.data[myV.size - 1]).itemWidth
					+ getWidth();
		}
		paintX = tempX;
	}

	/**
	 * <P>
	 * <EM>根据点击坐标点所在列的哪一列</EM>
	 * 
	 * @param x
	 *            当前坐标点的X坐标值
	 * @return 如果越界则返回 -1 否则返回具体列号
	 */
	public int getSelLine(int x) {
		// Column version of getSelRow: x is shifted by the horizontal scroll when past the frozen
		// columns, then header widths are summed from the view's left. The result is the column
		// minus lineMove, or -1 past the last column.
		int uW = getWidth(0, moveID);
		if (x >= uW) {
			x = x + x0 - paintX;
		}
		uW = getLeft();
		for (int i = 0; i < lineNum; i++) {
			uW += getSubItem(i).itemWidth;
			if (x < uW) {
				return i - lineMove;
			}
		}
		return -1;
	}

	/**
	 * <P>
	 * <EM>根据点击坐标点所在列的哪一列</EM>
	 * 
	 * @param x
	 *            当前坐标点的X坐标值
	 * @return 如果越界则返回 -1 否则返回具体列号
	 */
	public int getLine(int x) {
		// Same walk as getSelLine(int) but returns the absolute column, which header taps use.
		int uW = getWidth(0, moveID);
		if (x >= uW) {
			x = x + x0 - paintX;
		}
		uW = getLeft();
		for (int i = 0; i < lineNum; i++) {

			uW += getSubItem(i).itemWidth;
			if (x < uW) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * <P>
	 * 返回某行,某列的文本
	 */
	public String getColumnText(int row, int txt) {
		// row is absolute, so row 0 is the header; no upper bound is checked.
		if (row < 0 || txt < 0) {
			return null;
		}
		tempItem = (NewSubItem) myV.data[row * lineNum + txt];

		return tempItem.str;

	}

	public String getSeledText(int line) {
		// Returns null when the selection is inside the frozen rows or line is out of range.
		if (selAbsRow < rowMove || line < 0 || line >= lineNum) {
			return null;
		}
		tempItem = (NewSubItem) myV.data[selAbsRow * lineNum + line];
		return tempItem.str;
	}

	/**
	 * <EM>根据序号获取子项</EM> <BR>
	 * 
	 * @return NewSubItem
	 */
	private NewSubItem getSubItem(int i) {
		return ((NewSubItem) myV.data[i]);
	}

	@Override
	public void setListener(AppOper gb) {
		this.gbListener = gb;
	}

	public int size() {
		return myV.size;
	}

	/**
	 * 
	 * <P>
	 * 触摸屏按下事件
	 */
	public boolean onPenDown(int tempPosX, int tempPosY) {
		// A press stops any fling through initThread and records the row under the finger, plus
		// the column when it is in the header. It stores the start point for onPenMove's 30 px
		// axis lock and does not consume the event.
		if (!enableToPaint || isNoData()) {
			return false;
		}
		initThread();
		pendowntime = System.currentTimeMillis();

		isMovedUD = false;
		isMovedLR = false;
		this.preSelRow = getSelRow(tempPosY);
		if (isTouchTitle && tempPosY <= ((NewSubItem) myV.data[0]).itemHeight) {
			touchTitleLine = this.getLine(tempPosX);
		}
		// 移动前前的位置偏移值
		tempMX = tempPosX;
		tempMovex1 = tempMX;
		tempMY = tempPosY;
		tempMovey1 = tempMY;
		moveFlag = false;
		return false;
	}

	/**
	 * <P>
	 * 拖动屏幕，移动表格.
	 */
	public boolean onPenMove(int tempPosX, int tempPosY) {
		// Ignored during a fling; any move cancels the pending row tap by clearing preSelRow.
		if (isRun || !enableToPaint || isNoData()) {
			return false;
		}
		isMoving = true;
		preSelRow = -1;
		penmovetime = System.currentTimeMillis();	

			// btime is the gap between this event and the previous one; a zero gap returns early
			// so btime is not set to 0 here.
			if (penmovetime == pendowntime) {
				return true;
			}
			btime = penmovetime - pendowntime;
			moveFlag = true;
		
		pendowntime = penmovetime;
		// 左右坐标值
		tempMovex2 = tempPosX;
		tempMovey2 = tempPosY;
		offx = tempMovex2 - tempMovex1;
		offy = tempMovey2 - tempMovey1;

		// The drag locks to one axis once the finger is 30 px from the press point on that axis
		// and the content is larger than the view there; horizontal is tested first.
		if (!isMovedUD && !isMovedLR) {
			if (Math.abs(tempPosX - tempMX) >= 30 && listWidth > this.getWidth()) {
				isMovedLR = true;
			} else if (Math.abs(tempPosY - tempMY) >= 30 && listHeight > this.getHeight()) {
				isMovedUD = true;
			}
		}
		if (isMovedLR) {
			paintX += offx;// 允许列表的移动左右移动
		}
		if (isMovedUD) {
			paintY += offy;
		}
		// Clamp to the edges: paintX stays between x0 minus total width plus view width and x0, so
		// x0 0, 1000 px of columns and a 400 px view give -600..0; heights work the same way.
		// Sitting at or reaching a vertical edge sets isOutOffUDBoder, which paintSelf turns into
		// the page buttons.
		if (!isOutBoder) {
			if (paintX > x0 && isMovedLR) {
				offx = 0;
				paintX = x0;
			}
			if (paintY >= y0) {
				offy = 0;
				paintY = y0;
				isOutOffUDBoder = true;
			}
			tempItem = (NewSubItem) myV.data[myV.size - 1];
			if (paintX < x0 -  getWidth(0, lineNum-1)- tempItem.itemWidth+ getWidth()
					&& offx != 0 && isMovedLR) {
				offx = 0;
				paintX = x0 - getWidth(0, lineNum - 1)
						- tempItem.itemWidth + getWidth();
			}
			if (paintY < y0 - getHeight(0, myV.size - 1)
					+ getHeight() - tempItem.itemHeight && offy != 0 && isMovedUD) {
				offy = 0;
				paintY = y0 - getHeight(0, myV.size - 1)
						+ getHeight() - tempItem.itemHeight;
				isOutOffUDBoder = true;
			}
		}

		// 重新定位左右的值
		if (isMovedLR) {
			tempMovex1 = tempMovex2;
		}
		// 重新定位上下的值
		if (isMovedUD) {
			tempMovey1 = tempMovey2;
		}
		// Repaints at most once per SleepTime, 150 ms, since the last timed paint or drag repaint.
		tempT2 = System.currentTimeMillis();
		if (tempT2 - tempT1 >= SleepTime) {
			tempT1 = tempT2;
			repaint();
		}
		return false;
 
	}

	/**
	 * <P>
	 * 触摸屏抬起事件
	 */
	public boolean onPenUp(int x, int y) {
		isMoving = false;
		if (isRun || !enableToPaint || isNoData()) {
			return false;
		}
		// Checks in order: page buttons (action 4 with UP or DOWN); then a header tap with no drag
		// in the press column, not column 0 (action 3, null source); then a tap on the press row,
		// which fires action 2 if it was already selected or else selects it. Anything else is a
		// release after a drag.
		if (isPaintUD && isShowScrollPage && (rect_lastPageBtn.contains(x, y)||rect_nextPageBtn.contains(x, y))) {

			 
				if(rect_lastPageBtn.contains(x, y))
				{
					if (gbListener != null)
						gbListener.OnAction(MyListCtrl.this, 4,MyListCtrl.UP);	
					
				}else if (rect_nextPageBtn.contains(x, y))
				{
					if (gbListener != null)
						gbListener.OnAction(MyListCtrl.this, 4,MyListCtrl.DOWN);
				} 
			} else if (isTouchTitle
				&& y <= ((NewSubItem) myV.data[0]).itemHeight) {
			if (!moveFlag) {
				int temp = getLine(x);
				if (temp == touchTitleLine&& gbListener != null) {
					if (touchTitleLine > 0) {
						isTouchTitleFire = true;
						gbListener.OnAction(null, 3, touchTitleLine);
					}
				}
			}
		} else if (preSelRow == this.getSelRow(y) && preSelRow >= 0) {
			if (preSelRow == getSelRow()) {
				if (gbListener != null) {
					isFire = true;
					gbListener.OnAction(MyListCtrl.this,
							2, preSelRow);
				}
			} else {
				this.setSelRow(preSelRow);
				this.repaint();
			}
			return false;
	
		}else {
			tempMovex1 = x;
			tempMovey1 = y;
			isdown = false;
			isup = false;
			isright = false;
			isleft = false;
			if (isMovedLR) {
				// Fling start: offset 40 over 20 ms gives speed 40*2*30/20 = 120 and first
				// deceleration -(120*5)/20 = -30; the direction flags follow the sign of the
				// speed.
				vx = getSpeed(offx);
				accelX = -(vx * aZoomOut) / (btime);
				vy = 0;
				accelY = 0;
				if (vx > 0)
					isright = true;
				else if (vx < 0)
					isleft = true;

			}
			if (isMovedUD) {
				vy = getSpeed(offy);
				accelY = -(vy * aZoomOut) / (btime);
				vx = 0;
				accelX = 0;
				if (vy > 0)
					isdown = true;
				else if (vy < 0)
					isup = true;
			}
			tempItem = (NewSubItem) myV.data[myV.size - 1];
			// Only a drag locked to an axis starts the fling thread, which runs this object's own
			// run().
			if (isMovedUD || isMovedLR) {
				isRun = true;
				new Thread(this).start();
			}

		}
		return false;
	}

	/**
	 * <P>
	 * 返回键监听事件(主要是为了自身销毁，或者外部设置)
	 */
	public void setBackListener(AppOper back) {
		this.backEventListener = back;
	}


	/**
	 * <P>
	 * 获取速度位移量
	 */
	public long getSpeed(int off) {
		// Pixels per fling step from the last drag step, or 0 when no interval was recorded.
		if (btime == 0)
			return 0;
		return off * 2 * disZoomOut / (btime);
	}

	/**
	 * <P>
	 * 根据行列来求得 dID 到 sID 的位移量,
	 */
	private int getWidth(int sID, int dID) {
		// Signed sum of header cell widths between the columns of sID and dID, ignoring rows: with
		// widths 80, 100, 60, getWidth(0, 5) is 80+100 = 180 and getWidth(4, 0) is -80.
		int width = 0;
		int s1 = sID % lineNum;
		int s2 = dID % lineNum;
		int sign = 1;
		if (s1 > s2) {
			width = s1;
			s1 = s2;
			s2 = width;
			width = 0;
			sign = -1;
		}
		for (int i = s1; i < s2; i++) {
			width += ((NewSubItem) myV.data[i]).itemWidth;
		}
		return width * sign;
	}

	/**
	 * <P>
	 * 根据行列来求得 dID 到 sID 的位移量,
	 */
	private int getHeight(int sID, int dID) {
		// Same idea for rows, using each row's first cell height: with 3 columns, a 40 px header
		// and 30 px rows, getHeight(0, 7) sums rows 0 and 1 to 70.
		int heihgt = 0;
		int s1 = sID / lineNum;
		int s2 = dID / lineNum;
		int sign = 1;
		if (s1 > s2) {
			heihgt = s1;
			s1 = s2;
			s2 = heihgt;
			heihgt = 0;
			sign = -1;
		}
		for (int i = s1; i < s2; i++) {
			heihgt += ((NewSubItem) myV.data[i * lineNum]).itemHeight;
		}
		return heihgt * sign;
	}

	/**
	 * <P>
	 * 手点时退出线程，初始化线程参数
	 */
	private void initThread() {
		// Clearing isRun ends a running fling at its next loop check; speeds, accelerations, edge
		// flags and times go to zero and the slow-down countdown back to 5.
		isRun = false;
		accelX = 0;
		accelY = 0;
		vy = 0;
		vx = 0;
		offy = 0;
		offx = 0;
		RBoder = false;
		LBoder = false;
		DBoder = false;
		UBoder = false;
		penuptime = 0;
		penmovetime = 0;
		pendowntime = 0;
		stime = 5;

	}

	/**
	 * <P>
	 * 是否在滚动
	 */
	public boolean getIsMoving() {
		return isRun;
	}

	/**
	 * <P>
	 * 线程处理过程
	 */
	@Override
	public void run() {
		// Fling loop, one step every SleepTime ms until isRun is cleared by the loop itself, a new
		// press or delListCtrl. Each step moves by speed plus half the acceleration, then adds the
		// acceleration to the speed.
		while (isRun) {
			if (isNoData()) {
				return;
			}
			try {
				Thread.sleep(SleepTime);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				tempX = paintX;
				tempY = paintY;
				// For the first four steps the slow-down holds at 5 against the motion; from the
				// fifth it grows by a quarter each step (6, 7, 8, 10, ...). A leftward fling at
				// -120 moves -118, then -113, and stops once the speed is no longer negative.
				stime--;
				if (isleft) {
					if (vx < 0) {
						if (stime <= 0) {
							accelX = (accelX * 5) / 4;
						} else
							accelX = 5;
						paintX = (int) (paintX + (vx + (accelX >> 1)));
						vx += accelX;
						if (accelX < 5)
							accelX = 5;
					} else {
						isRun = false;
					}
				} else if (isright) {
					if (vx > 0) {
						if (stime <= 0) {
							accelX = (accelX * 5) / 4;
						} else
							accelX = -5;

						paintX = (int) (paintX + (vx + (accelX >> 1)));
						vx += accelX;
						if (accelX > -5)
							accelX = -5;
					} else {
						isRun = false;
					}

				} else if (isup) {
					if (vy < 0) {
						if (stime <= 0) {
							accelY = (accelY * 5) / 4;
						} else
							accelY = 5;
						paintY = (int) (paintY + (vy + (accelY >> 1)));
						vy += accelY;
						if (accelY < 5)
							accelY = 5;
					} else {
						isRun = false;
					}
				} else if (isdown) {
					if (vy > 0) {
						if (stime <= 0) {
							accelY = (accelY * 5) / 4;
						} else
							accelY = -5;
						paintY = (int) (paintY + (vy + (accelY >> 1)));
						vy += accelY;
						if (accelY > -5)
							accelY = -5;
					} else {
						isRun = false;
					}
				}

				// Same edge clamps as onPenMove; hitting an edge ends the fling, and a vertical
				// edge also sets isOutOffUDBoder for the page buttons.
				if (!isOutBoder) {
					if (paintX > x0 && isMovedLR) {
						offx = 0;
						paintX = x0;
						isRun = false;
					}
					if (paintY > y0 && isMovedUD) {
						offy = 0;
						paintY = y0;
						isOutOffUDBoder = true;
						isRun = false;
					}
					tempItem = (NewSubItem) myV.data[myV.size - 1];
					if (paintX <=x0 -  getWidth(0, lineNum-1)- tempItem.itemWidth+ getWidth()
							&& isMovedLR) {
						offx = 0;
						paintX = x0 - getWidth(0, lineNum - 1)
								- tempItem.itemWidth + getWidth();
						isRun = false;
					}
					if (paintY <=y0 - getHeight(0, myV.size - 1)
							+ getHeight() - tempItem.itemHeight && isMovedUD) {
						offy = 0;
						paintY = y0 - getHeight(0, myV.size - 1)
								+ getHeight() - tempItem.itemHeight;
						isOutOffUDBoder = true;
						isRun = false;
					}
				}

				// 判断是否又过滚动过
				if (accelX > 0) {
					if (tempX <= paintX) {
						paintX = tempX;
					}
				} else if (tempX >= paintX) {
					paintX = tempX;
				}

				if (accelY > 0) {
					
					if (tempY <= paintY) {
						paintY = tempY;
					 
					}
				} else if (tempY >= paintY) {
					paintY = tempY;
				}
				// When the fling ends, each raised edge flag snaps the offset to that edge and is
				// cleared.
				if (!isRun) {
					if (UBoder) {
						paintY = y0;
						UBoder = false;
						isOutOffUDBoder = true;
					}
					if (LBoder) {
						paintX = x0;
						LBoder = false;
					}
					if (DBoder) {
						paintY = y0 - getHeight(0, myV.size - 1)
								+ getHeight() - tempItem.itemHeight;
						DBoder = false;
						isOutOffUDBoder = true;
					}
					if (RBoder) {
						paintX = x0 - getWidth(0, lineNum - 1) + getWidth()
								- tempItem.itemWidth;
						RBoder = false;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Repaints every step, including the one that ended the fling.
			this.repaint();
		}

	}

	/**
	 * 获取画笔
	 */
	public Paint getPaint() {
		return g;
	}

	/**
	 * 
	 * 触屏事件的处理
	 */
	 @Override
		public boolean onTouchEvent(MotionEvent event) {
		 
		 // Moves are forwarded only after the finger is more than 30 px from the press point on
		 // either axis, so jitter during a tap does not reach onPenMove and the tap still counts.
		 if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			 if(Math.abs(pressX-event.getX())>30||Math.abs(pressY-event.getY())>30)
			 onPenMove((int)event.getX(), (int)event.getY());
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			pressX = event.getX();
			pressY = event.getY();
			 onPenDown((int)event.getX(), (int)event.getY());
	 
		} 
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			onPenUp((int)event.getX(), (int)event.getY());
		}
		// The event is always reported as consumed.
		super.onTouchEvent(event);
		 
		 return true;
	}
	
	//当前的PressX/Y
	float pressX,pressY;
	
	/**
	 * Saves the canvas before clipping, so each caller has to restore afterwards, as paintSelf
	 * does after every cell.
	 */
	public void setClip(Canvas canvas, int x, int y, int width, int height) {
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	} 
	
	/**
	 * 将剩余宽度平均分配到第一列之后的各列
	 * @param activityWid
	 */
	public void autoGap(int activityWid){
		// Spreads spare width evenly over every column but the first: widths 100, 80, 80 in a 400
		// px space leave 140, and columns 1 and 2 gain 70 each. The remainder of the division is
		// dropped, and nothing changes when the columns already fill the space or only one exists.
		int wid = 0;
		for(int i = 0;i < itemsWidth.length;i++){
			wid+= itemsWidth[i];
		}
		System.out.println(wid+"  listWidth="+listWidth+" activityWid="+activityWid);
		if(wid < activityWid&&itemsWidth!=null&&itemsWidth.length>1){
			int len = itemsWidth.length;
			int offsetGap = (activityWid-wid)/(len-1);
			for(int i = 1;i < len;i++){
				itemsWidth[i]+= offsetGap;
			}
		}
		
	}
	/**
	 * 设置是否自动填充宽度
	 * @param autofillist
	 */
	public void setAutoFillList(boolean autofillist,int width){
		// The width is applied by autoFillList the next time setMoveID lays out the table.
		this.isAutoFillList = autofillist;
		this.mRectWid = width;
		
	}
	/**
	 * 自动填充列表
	 */
	private void autoFillList(){
		// Same spreading as autoGap, aimed at mRectWid. After one fill the leftover is smaller
		// than the column count minus one, so later calls add 0.
		if(isAutoFillList){ 
			int wid = 0;
			for(int i = 0;i < itemsWidth.length;i++){
				wid+= itemsWidth[i];
			}
			if(wid < mRectWid && itemsWidth.length > 1){
				int wx = mRectWid- wid;
				wx = wx/(itemsWidth.length -1);
				for (int i = 1; i < itemsWidth.length; i++) {
					itemsWidth[i] += wx;
				}
			}
		}
	}
	
	
	//当前页码
	public int currentPage;
	/**
	 * Page count in the label; at an edge, paintSelf shows the buttons only when it exceeds 1 or a
	 * page change is flagged.
	 */
	public int totalPage;
	/**
	 * 是否绘制
	 * isPaintUD:是否要绘制上下翻页按钮
	 * time:翻页按钮绘制时间
	 */
	class PageUD implements Runnable{
		/**
		 * 400 ms ticks left before the buttons hide; starting at 5 keeps them for about 2 seconds.
		 */
		public int time;
		/**
		 * Shows the buttons and starts the countdown thread.
		 */
		public void startThread(){
			isPaintUD = true;
			time = 5;
			new Thread(this).start();

		}
		@Override
		public void run() {
			// Repaints every tick; at 0 it hides the buttons and clears isOutOffUDBoder so the
			// next edge hit can show them again.
			while(isPaintUD){
				try {
					Thread.sleep(400);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				time--;
				if(time<=0){
					isPaintUD = false;
					isOutOffUDBoder = false;
					
				}
				repaint();
			} 
		}
		
	}
	
	
	

}
