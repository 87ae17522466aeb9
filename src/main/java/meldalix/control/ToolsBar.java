/*
 * Draws a horizontal strip of text buttons that the user can drag or fling sideways and tap to
 * select. Labels are added through addData, which widens the shared slot width btnWid to fit the
 * widest label. paint lays out each button at paintX + btnWid * i and draws arrows when buttons
 * run past either edge. Touch input goes from onTouchEvent to onPenDown, onPenMove and onPenUp. A
 * tap on the button where the press started reports OnAction(this, 1, index) to the listener;
 * otherwise onPenUp may start a thread whose run loop keeps moving paintX with falling speed.
 * paintX is the state that touch handling, that thread and paint all read and write.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import solnevio.viewActivity.R;

import java.util.Vector;

/***
 * 工具栏（可横向滑动的按钮条）
 * @category 控件
 */
public class ToolsBar extends BaseControl implements Runnable{

    /**
     * Button labels in display order; a label's position here is the index reported to the
     * listener and compared with focusIndex.
     */
    Vector < String > myV = new Vector < String > ();

    Object tempObj;

    Bitmap img;
    int[] input;

    private boolean isRun; // 是否Run
    private int accelX; // 加速度
    private float time; // 时间
    float tempx; // 保留起始点X坐标
    private float temX, temY; // 按下点坐标
    float vx; // 速度
    /**
     * X of the first button's left edge; button i starts at paintX + btnWid * i, so scrolling
     * means lowering this below leftEdgeX.
     */
    private float paintX; // X坐标

    private final int SleepTime = 150; //延时时间
    private final int bTime = 5;


    /**
     * Largest value paintX may take; the smallest is leftEdgeX + getWidth() - totalWidth, which
     * puts the last button's right edge at the view's right edge.
     */
    private int leftEdgeX;
    private float tempMovex1; // 临时变量（获得发生指针移动变化前x坐标）
    private float tempMovex2; // 临时变量（获得发生指针移动变化后x坐标）
    private float offx; // 移动的x距离
    long currentMoveTime;
    long lastMoveTime;

    AppOper gbListener;
    int arrowOffsetBtn = 0;

    /**
     * Button under the pointer when it was pressed, set to -1 as soon as a move scrolls the strip.
     */
    int tempIndex;

    boolean onThisOver = false;

    int btnWid = 100;
    int btnHei = 50;
    Bitmap btn_bg;
    Bitmap btn_focus;
    Bitmap jt_left;
    Bitmap jt_right;
    private int mGapX = 20;
    public int focusIndex = -1;

    /**
     * Content width, btnWid times the label count, refreshed by paint only while paintX equals
     * getLeft().
     */
    private int totalWidth;
    private int mArrowBgColor;

    /**
     * Posting any message here runs init, which empties the labels and clears focus, on the thread
     * that created this view.
     */
    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            init();
        }
    };

    public ToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            g.setTextSize(AppInfo.SIZE_LARGE);
            int fontH = g.getFontMetricsInt().descent
                    - g.getFontMetricsInt().ascent;
            // Button height is the large-font line height plus a quarter of it, e.g. a 40px line
            // gives 50px buttons.
            btnHei = fontH / 4 + fontH;
            btn_bg = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.button_bg);
            btn_focus = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.button_select);

            btn_bg = processRoundRectBitmap(btn_bg, 5, 0, btn_bg.getWidth(),
                    btnHei);
            btn_focus = processRoundRectBitmap(btn_focus, 5, 0, btn_bg
                    .getWidth(), btnHei);
            jt_left = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.jt_left);
            jt_right = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.jt_right);
            jt_left = Bitmap.createScaledBitmap(jt_left,
                    jt_left.getWidth(), btnHei + 10, false);
            jt_right = Bitmap.createScaledBitmap(jt_right,
                    jt_right.getWidth(), btnHei + 10, false);
            // Each slot is the background width plus a SIZE_SMALL gap; addData and paint may later
            // change btnWid.
            btnWid = btn_bg.getWidth() + AppInfo.SIZE_SMALL;
            focusIndex = 0;
            mArrowBgColor = 0xff000000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.setTextSize(AppInfo.SIZE_MEDIUM);

    }

    private void init() {
        // 初始化
        myV = new Vector < String > ();
        leftEdgeX = getLeft();
        focusIndex = -1;
        // Keeps a scroll position already set by setPX, setOffsetX or initPaintX instead of
        // snapping back to the left edge.
        if (paintX == 0) {
            paintX = leftEdgeX;
        }
        onThisOver = false;
    }

    public void addData(String obj) {
        g.setTextSize(AppInfo.SIZE_LARGE);
        // Slot width this label needs is its text width plus one and a half SIZE_SMALL of padding;
        // btnWid only grows here, so every slot fits the widest label.
        int l = (int) (g.measureText(obj) + AppInfo.SIZE_SMALL + AppInfo.SIZE_SMALL / 2);
        if (l > btnWid) {
            btnWid = l;
        }
        myV.addElement(obj);
    }

    public void setPX() {
        paintX = getLeft();
    }

    public void cleanData() {
        myV.removeAllElements();
    }

    @Override
    public void setListener(AppOper gb) {
        gbListener = gb;
    }

    /**
     * Returns the first index whose label equals selObj, or -1 when none does; selObj must not be
     * null because equals is called on it.
     */
    public int getPreSelIndex(Object selObj) {
        boolean isFind = false;
        int index = -1;
        int i;
        for (i = 0; i < myV.size(); i++) {
            if (selObj.equals(myV.elementAt(i))) {
                isFind = true;
                break;
            }
        }
        if (isFind) {
            index = i;
        }
        return index;
    }

    public void setOffsetX(int index) {
        focusIndex = index;
        // Moves the strip so the button at index starts at x 0, e.g. index 3 with btnWid 100 gives
        // paintX -300.
        paintX = -btnWid * focusIndex;
    }

    private int getWidth(int startID, int endID) {
        int width = 0;
        // Returns 0 rather than a negative width when endID does not exceed startID.
        if ((endID - startID) > 0) {
            width = (endID - startID) * btnWid;
        }
        return width;
    }

    /** 指针按下 */
    public boolean onPenDown(int x, int y) {
        tempMovex1 = x;
        tempIndex = getIndex(x);
        onThisOver = true;
        return false;
    }

    public boolean onPenMove(float x, float y) {
        // When all buttons fit in the view there is nothing to scroll, so moves are ignored.
        if (totalWidth < getWidth()) {
            return false;
        }
        lastMoveTime = System.currentTimeMillis();
        tempMovex2 = x;
        tempIndex = -1;
        offx = tempMovex2 - tempMovex1;
        paintX = paintX + offx;

        // Clamps paintX to the scroll range, e.g. a 300px view, totalWidth 500 and leftEdgeX 0
        // keep it between -200 and 0; a clamped move zeroes offx, so onPenUp computes a zero
        // fling.
        if (paintX > leftEdgeX) {
            paintX = leftEdgeX;
            offx = 0;
        }
        if (paintX < leftEdgeX + getWidth() - totalWidth) {
            paintX = leftEdgeX + getWidth() - totalWidth;
            offx = 0;
        }
        tempMovex1 = tempMovex2;
        currentMoveTime = System.currentTimeMillis();
        if ((currentMoveTime - lastMoveTime) < SleepTime) {
            return false;
        }
        lastMoveTime = currentMoveTime;

        repaint();
        return false;
    }

    public int getIndex(int x) {
        int i;
        float uW = paintX;
        for (i = 0; i < myV.size(); i++) {
            tempObj = myV.elementAt(i);
            // uW is the right edge of button i and the first edge past x wins, so an x left of the
            // first button still maps to 0, and an x past the last button gives -1.
            uW += btnWid;
            if (x < uW) {
                return i;
            }
        }
        return -1;
    }

    public boolean onPenUp(int x, int y) {
        onThisOver = false;
        if (y > 0 && y < getHeight()) {
            // A press and release over the same button counts as a tap; after a drag tempIndex is
            // -1, so this matches only when the release lies past the last button.
            if (tempIndex == getIndex(x)) {
                if (gbListener != null && tempIndex >= 0 && tempIndex < myV.size()) {
                    gbListener.OnAction(this, 1, tempIndex);
                    return true;
                }
                // Reached when no listener is set or the index is -1; the last move distance then
                // drives a fling.
                accelX = getAccel(offx); // 加速度
                vx = getSpeed(offx); // 初速度
                startThread(); // 线程启动准备滑动
            }
        }
        return false;
    }

    /**
     * Each call starts a new thread running run; isRun and time are set first so the loop runs and
     * stops after its countdown.
     */
    public void startThread() {
        isRun = true;
        time = 5f; // 设置运动时间
        new Thread(this).start();
    }

    /**
     * With a fling of five steps, speed 2d/5 and acceleration -2d/25 bring the speed to zero after
     * five steps, e.g. d 50 gives speed 20 and acceleration -4, as traced in run.
     */
    public int getAccel(float dis) {
        float a = -2 * dis / 25f; // 加速度
        return (int) (a);
    }

    public float getSpeed(float dis) {
        return 2 * dis / 5;
    }

    @Override
    public void paint(Canvas canvas) {
        int wid = getWidth();
        // A width passed to initPaintX replaces getWidth for one paint only and is then cleared.
        if (cuWid != 0 && getWidth() != cuWid) {
            wid = cuWid;
            cuWid = 0;
        }
        // When every slot plus one pixel fits, slots are stretched to share the width evenly, e.g.
        // three 120px slots in 480px become 160px, and both bitmaps are rebuilt to the slot width
        // minus the SIZE_SMALL gap.
        if (btnWid > 0 && myV.size() > 0 && (btnWid + 1) * myV.size() < wid) {
            btnWid = wid / myV.size();
            btn_bg = processRoundRectBitmap(btn_bg, 5, 0, btnWid
                    - AppInfo.SIZE_SMALL, btnHei);
            btn_focus = processRoundRectBitmap(btn_focus, 5, 0, btnWid
                    - AppInfo.SIZE_SMALL, btnHei);
        } else if (btnWid - AppInfo.SIZE_SMALL != btn_bg.getWidth()) {
            btn_bg = processRoundRectBitmap(btn_bg, 5, 0, btnWid
                    - AppInfo.SIZE_SMALL, btnHei);
            btn_focus = processRoundRectBitmap(btn_focus, 5, 0, btnWid
                    - AppInfo.SIZE_SMALL, btnHei);
        }
        if (paintX == getLeft()) {
            totalWidth = getWidth(0, myV.size());
        }
        int t;
        int l;
        for (int i = 0; i < myV.size(); i++) {
            t = (getHeight() - btn_bg.getHeight()) / 2;
            if (focusIndex == i) {
                canvas.drawBitmap(btn_focus, paintX + btnWid * i, t,
                        g);
            } else {
                canvas.drawBitmap(btn_bg, paintX + btnWid * i, t,
                        g);
            }
            g.setColor(0xff783800);
            g.setTextSize(AppInfo.SIZE_LARGE);
            g.setAntiAlias(true);

            g.setTextAlign(Paint.Align.CENTER);
            // Text is centred in its slot, shifted 10px left, with the baseline placed so the
            // ascent-to-descent box sits in the vertical middle.
            canvas.drawText(myV.elementAt(i), (paintX + btnWid * i
                    + btnWid / 2 - 10), (getHeight()
                    - g.getFontMetricsInt().descent - g
                    .getFontMetricsInt().ascent) / 2, g);
        }
        // A right arrow over a rectangle in mArrowBgColor appears when the last button's right
        // edge lies past the view width.
        if ((int) (paintX + myV.size() * btnWid) > getWidth()) {
            g.setColor(mArrowBgColor);

            l = getRight() - jt_right.getWidth();
            t = (getHeight() - jt_right.getHeight()) / 2;

            canvas.drawRect(new Rect(l, t, l + jt_right.getWidth(), t
                    + jt_right.getHeight()), g);
            canvas.drawBitmap(jt_right, l, t, g);
        }
        // A left arrow appears once the strip has scrolled left of leftEdgeX.
        if (paintX < leftEdgeX) {
            g.setColor(mArrowBgColor);

            l = 0;
            t = (getHeight() - jt_left.getHeight()) / 2;

            canvas.drawRect(new Rect(l, t, l + jt_left.getWidth(), t
                    + jt_left.getHeight()), g);
            canvas.drawBitmap(jt_left, 0, (getHeight() - jt_left.getHeight()) / 2,
                    g);
        }
    }

    @Override
    public void run() {
        while (isRun) {
            try {
                // 抛出线程的瞬间存在，达到滑动过程
                Thread.sleep(SleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            tempx = paintX;
            // Each tick adds the speed plus half the acceleration (>>1 rounds toward negative
            // infinity), then clamps to the scroll range; for d 50 the moves are 18, 14, 10, 6 and
            // 2, totalling 50, while speed falls from 20 to 0.
            paintX = paintX + vx + (accelX >> 1);
            if (paintX > leftEdgeX) {
                paintX = leftEdgeX;
                offx = 0;
            }
            if (paintX < leftEdgeX + getWidth() - totalWidth) {
                paintX = leftEdgeX + getWidth() - totalWidth;
                offx = 0;
            }
            // Positive acceleration means a leftward fling; any step that would move the strip
            // back the other way is undone, so it never reverses, e.g. the sixth step of -2 in the
            // trace above is dropped.
            if (accelX > 0) {
                if (tempx <= paintX) {
                    paintX = tempx;
                }
            } else {
                if (tempx >= paintX) {
                    paintX = tempx;
                }
            }
            // time counts down from 5, so a fling lasts six ticks, 150ms apart, before isRun is
            // cleared.
            if (time > 0) {
                time--;
                vx = vx + accelX;
            } else {
                time = 5;
                isRun = false;
            }
            repaint(); // 重画
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Moves are ignored until the pointer has gone more than 30px from the press point on
            // either axis, so small jitter during a tap neither scrolls nor cancels the tap.
            if (Math.abs(temX - event.getX()) > 30f
                    || Math.abs(temY - event.getY()) > 30f) {
                onPenMove(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            onPenUp((int) event.getX(), (int) event.getY());
        }

        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            temX = event.getX();
            temY = event.getY();
            onPenDown((int) event.getX(), (int) event.getY());

        }

        // Repaints on every event, so a scroll shows even when onPenMove returns before its own
        // repaint.
        repaint();
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Width handed in by initPaintX, used by the next paint instead of getWidth.
     */
    private int cuWid = 0;
    public void initPaintX(int widthT) {
        cuWid = widthT;
        btnWid = 120;
        try {
            btn_bg = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.button_bg);
            btn_focus = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.button_select);
            btn_focus = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.button_select);
            // The bitmaps are stretched to btnHei without rounded corners; paint rounds them again
            // when btnWid minus SIZE_SMALL differs from their width.
            btn_bg = Bitmap.createScaledBitmap(btn_bg, btn_bg.getWidth(),
                    btnHei,
                    false);
            btn_focus = Bitmap.createScaledBitmap(btn_focus, btn_bg.getWidth(),
                    btnHei,
                    false);
            // If decoding throws, the exception is swallowed and btnWid stays 120.
            btnWid = btn_bg.getWidth();
        } catch (Exception ex) {

        }
        // When the focused button would end beyond widthT, the strip scrolls so its right edge
        // meets widthT, e.g. focusIndex 4, btnWid 100 and widthT 300 give paintX -200; otherwise
        // it starts at 0.
        if (widthT != 0 && (focusIndex + 1) * btnWid > widthT) {
            paintX = (widthT - (focusIndex + 1) * btnWid);
        } else {
            paintX = 0;
        }
    }

    /**
     * Builds a w×h copy of bitmap with corners of radius roundPx: an opaque rounded rectangle is
     * drawn first, then the source is stretched over the whole area with SRC_IN, which keeps
     * source pixels only where the rectangle was drawn.
     */
    public Bitmap processRoundRectBitmap(Bitmap bitmap, float roundPx,
                                         float border, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap rounder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounder);
        Paint paint = new Paint();

        RectF rectF = new RectF(0, 0, w, h);

        Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);

        // Starts fully transparent so the corners outside the rounded rectangle stay clear.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rectF, paint);
        return rounder;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public void setFocusIndex(int index) {
        focusIndex = index;
    }
}
