/*
 * Draws a trade-statistics panel: a pie chart of buy and sell volume split into four order-size
 * classes, plus text rows with each side's total, its share and every class's volume and
 * percentage. setData turns an L2TransStatData into slice angles and display strings held in
 * fields, then asks for a repaint. paint reads those fields and lays them out in one of two
 * layouts chosen by landFlag: landscape puts the pie on the left and a six-row grid on the right,
 * while portrait stacks the pie above the text rows. paint also places the help icon rectangle
 * that onTouchEvent tests on each press, so the icon only responds after a paint has run.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.L2TransStatData;

import solnevio.viewActivity.R;

import java.text.DecimalFormat;

import util.MathTools;

/**
 * 
 * 成交统计的饼状图控件
 */
public class L2DKPChart extends BaseControl {
    /**
     * Left margin for the portrait text rows and the colour squares.
     */
    private int LEFT = 2;

    // 默认的行高
    private int lineHei = 26;
    // 默认的行间距
    private int gapY = 4;
    /**
     * In landscape this width sets the pie's box (half of it) and where the right-hand grid
     * starts; portrait also centres its title at half of it.
     */
    private int peiChartAreaWid = 480;//成交统计饼状图区域宽度
    private final int PEICHART_LEFT = 10;

    /**
     * Two fixed decimals for the side-total percentages, e.g. 37.5 becomes "37.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    // 买卖方各单成交量文字
    String[] buyNums = new String[] { "", "", "", "" };
    String[] sellNums = new String[] { "", "", "", "" };
    // 特大小中小单文字名称
    String[] titles = new String[] { "特大", "大单", "中单", "小单" };

    // 特大小中小单真实颜色数据
    int[] buyTruColors = new int[] { 0xffffafb2, 0xfffb5f62, 0xffbb4247, 0xff73282c, };
    int[] sellTruColors = new int[] { 0xffb8fbf4, 0xff36cebf, 0xff039da5, 0xff036862, };

    /**
     * Slice angles in degrees, in drawing order: 0–3 are sell extra-large to small, 4–7 are buy
     * small to extra-large.
     */
    float[] everyPeiR = new float[8];//每份的真实度数

    /**
     * Sums of the four size classes on each side, recomputed by setData.
     */
    long buyTotalVol = 0;
    long sellTotalVol = 0;

    String buyPer = "";
    String sellPre = "";

    // 帮助图标区域
    private Rect m_rectHelp = new Rect();
    L2TransStatData l2tsData;// 成交统计数据

    /**
     * Rebuilt on every paint from the current width and layout before paintPeiChart uses it.
     */
    public RectF mBigOval; // 饼状图的 外框

    private Bitmap l2_helpImage;

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public L2DKPChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        g.setTextSize(AppInfo.SIZE_MEDIUM);
        g.setAntiAlias(true);
        // Row height is the text size plus a gap above and below; a text size of 20 gives 20 + 4*2
        // = 28.
        lineHei = (int) (g.getTextSize() + gapY * 2);
        try {
            // Any exception from decoding is swallowed, leaving the bitmap null.
            l2_helpImage = BitmapFactory.decodeResource(getResources(), R.drawable.l2_help);
        } catch (Exception e) {
        }
    }

    /**
     * Running vertical cursor that paint moves down row by row as it draws.
     */
    int curY = 0;
    public void paint(Canvas canvas) {
        if (landFlag) {
            mBigOval = new RectF(PEICHART_LEFT, lineHei + gapY * 2, peiChartAreaWid / 2 + PEICHART_LEFT, lineHei + gapY * 2 + peiChartAreaWid / 2);
        } else {
            // Portrait pie box spans the middle half of the width, giving a circle of diameter
            // width/2 placed just under the header line.
            mBigOval = new RectF(getWidth() / 4, lineHei + gapY * 2, getWidth() / 4 * 3, lineHei + gapY * 2 + getWidth() / 2);
        }
        // Landscape splits the height below the header into six equal rows; 388 px of height with
        // lineHei 28 gives (388 - 28)/6 = 60.
        int land_lineH = (getHeight() - lineHei) / 6;
        // Landscape grid starts 20 px to the right of the pie area's half width.
        int startX = peiChartAreaWid / 2 + 20;
        g.setColor(0xfffffffe);
        g.setTextAlign(Paint.Align.CENTER);
        g.setAntiAlias(true);
        curY = gapY;
        if (landFlag) {
            canvas.drawText("成交统计", peiChartAreaWid / 4 + PEICHART_LEFT, curY + g.getTextSize(), g);
            g.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("已成交委托单统计", peiChartAreaWid / 2 + 20, curY + g.getTextSize(), g);
            // The help icon's right edge lines up with the grid's left edge, just below the header
            // line.
            m_rectHelp.set(peiChartAreaWid / 2 + 20 - l2_helpImage.getWidth(), lineHei, peiChartAreaWid / 2 + 20, lineHei + l2_helpImage.getHeight());
        } else {
            canvas.drawText("成交统计", peiChartAreaWid / 2, curY + g.getTextSize(), g);
            // In portrait the help icon sits at the right edge of the view, just below the header
            // line.
            m_rectHelp.set(getWidth() - l2_helpImage.getWidth(), lineHei, getWidth(), lineHei + l2_helpImage.getHeight());
        }
        canvas.drawBitmap(l2_helpImage, m_rectHelp.left, m_rectHelp.top, g);
        //绘制第一条红线
        curY = lineHei;
        g.setColor(0xffff0000);
        g.setAntiAlias(false);
        canvas.drawLine(0, curY, getRight(), curY, g);
        //画线 
        if (landFlag) {
            // Landscape grid: one vertical border, five row dividers and a centre line that splits
            // buy from sell.
            canvas.drawLine(startX, curY, startX, getHeight(), g);
            for (int i = 1; i < 6; i++) {
                canvas.drawLine(startX, curY + i * land_lineH, getWidth(), curY + i * land_lineH, g);
            }
            canvas.drawLine((getWidth() - startX) / 2 + startX, curY, (getWidth() - startX) / 2 + startX, getHeight(), g);
        }
        g.setAntiAlias(true);
        if (landFlag) {
            // Moves from the centred heading row down into the next grid row; with land_lineH 60
            // and lineHei 28 this is 16 + 60 - 8 = 68.
            int offsetY = (land_lineH - lineHei) / 2 + land_lineH - 8;
            //绘制饼状图
            paintPeiChart(canvas);
            g.setAntiAlias(true);
            //绘制右半侧顶部 两个tips
            g.setTextAlign(Paint.Align.CENTER);
            g.setColor(-1);
            curY += (land_lineH - lineHei) / 2;
            canvas.drawText("委买单", (getWidth() - startX) / 4 + startX, curY + g.getTextSize(), g);
            canvas.drawText("委卖单", (getWidth() - startX) / 4 * 3 + startX, curY + g.getTextSize(), g);
            //绘制第二行文字
            curY += offsetY;
            g.setTextAlign(Paint.Align.LEFT);
            g.setColor(-1);
            canvas.drawText("共", startX + gapY, curY + g.getTextSize(), g);
            canvas.drawText("共", startX + ((getWidth() - startX) / 2) + gapY, curY + g.getTextSize(), g);

            g.setColor(-256);
            // Each text piece is placed by measuring the text before it ("共", then the total, then
            // "单"), so the total, "单" and the percentage follow on without fixed offsets.
            canvas.drawText(MathTools.longToString(buyTotalVol), startX + g.measureText("共") + gapY + 1, curY + g.getTextSize(), g);

            canvas.drawText(MathTools.longToString(sellTotalVol), startX + g.measureText("共") + ((getWidth() - startX) / 2) + gapY + 1, curY + g.getTextSize(), g);
            g.setColor(-1);
            canvas.drawText("单", startX + g.measureText("" + MathTools.longToString(buyTotalVol) + "共") + gapY + 1, curY + g.getTextSize(), g);
            canvas.drawText("单", startX + g.measureText("" + MathTools.longToString(sellTotalVol) + "共") + (getWidth() - startX) / 2 + gapY + 1, curY + g.getTextSize(), g);

            g.setColor(-256);
            canvas.drawText(buyPer, startX + g.measureText("" + MathTools.longToString(buyTotalVol) + "共单") + gapY + 1, curY + g.getTextSize(), g);
            canvas.drawText(sellPre, startX + g.measureText("" + MathTools.longToString(sellTotalVol) + "共单") + (getWidth() - startX) / 2 + gapY + 1, curY + g.getTextSize(), g);

            g.setStyle(Paint.Style.FILL);
            //4块小单
            curY += offsetY;
            int offsetX = startX + 2;
            // Volume strings start after the width of the first title, so all four rows line up in
            // one column.
            int tempFontX = (int) g.measureText(titles[0]);
            // One grid row per size class, drawing buy on the left half and sell on the right
            // half, each row one land_lineH below the last.
            for (int i = 0; i < titles.length; i++) {
                g.setColor(buyTruColors[i]);
                canvas.drawRect(offsetX, curY + land_lineH * i, offsetX + g.getTextSize(), curY + land_lineH * i + g.getTextSize(), g);

                g.setColor(sellTruColors[i]);
                canvas.drawRect(offsetX + (getWidth() - startX) / 2, curY + land_lineH * i, offsetX + (getWidth() - startX) / 2 + g.getTextSize(), curY + g.getTextSize() + land_lineH * i, g);

                g.setColor(-1);
                canvas.drawText(titles[i], offsetX + g.getTextSize() + 2, curY + g.getTextSize() + land_lineH * i, g);
                canvas.drawText(titles[i], (offsetX + g.getTextSize() + 2) + (getWidth() - startX) / 2, curY + g.getTextSize() + land_lineH * i, g);

                g.setColor(-256);
                canvas.drawText(buyNums[i], offsetX + g.getTextSize() + 2 + tempFontX, curY + g.getTextSize() + land_lineH * i, g);
                canvas.drawText(sellNums[i], (offsetX + g.getTextSize() + 2 + tempFontX) + (getWidth() - startX) / 2, curY + g.getTextSize() + land_lineH * i, g);
            }
        } else {
            paintPeiChart(canvas);

            // 绘制文字
            curY += getWidth() / 2 + gapY * 2;
            g.setTextAlign(Paint.Align.LEFT);
            g.setColor(-1);
            canvas.drawText("已成交委托单统计", gapY, curY + g.getTextSize(), g);
            // 绘制红线
            curY += lineHei;
            g.setColor(0xffff0000);
            g.setAntiAlias(false);
            canvas.drawLine(0, curY, getRight(), curY, g);
            g.setAntiAlias(true);
            g.setTextAlign(Paint.Align.CENTER);
            g.setColor(-1);
            canvas.drawText("委买单", (getWidth() / 4), curY + g.getTextSize(), g);
            canvas.drawText("委卖单", (getWidth() / 4) * 3, curY + g.getTextSize(), g);

            g.setColor(0xffff0000);
            curY += lineHei;
            g.setAntiAlias(false);
            canvas.drawLine(0, curY, getRight(), curY, g);
            g.setAntiAlias(true);
            g.setTextAlign(Paint.Align.LEFT);

            g.setColor(-1);
            canvas.drawText("共", LEFT, curY + g.getTextSize(), g);
            canvas.drawText("共", (getWidth() / 2) + LEFT, curY + g.getTextSize(), g);

            g.setColor(-256);
            canvas.drawText(MathTools.longToString(buyTotalVol), LEFT + g.measureText("共") + 1, curY + g.getTextSize(), g);

            canvas.drawText(MathTools.longToString(sellTotalVol), LEFT + g.measureText("共") + (getWidth() / 2) + 1, curY + g.getTextSize(), g);
            g.setColor(-1);
            canvas.drawText("单", LEFT + g.measureText("" + MathTools.longToString(buyTotalVol) + "共") + 1, curY + g.getTextSize(), g);
            canvas.drawText("单", LEFT + g.measureText("" + MathTools.longToString(sellTotalVol) + "共") + (getWidth() / 2) + 1, curY + g.getTextSize(), g);

            g.setColor(-256);
            canvas.drawText(buyPer, LEFT + g.measureText("" + MathTools.longToString(buyTotalVol) + "共单") + 1, curY + g.getTextSize(), g);
            canvas.drawText(sellPre, LEFT + g.measureText("" + MathTools.longToString(sellTotalVol) + "共单") + 1 + (getWidth() / 2), curY + g.getTextSize(), g);

            // 绘制 红线
            g.setColor(0xffff0000);
            curY += lineHei;
            g.setAntiAlias(false);
            canvas.drawLine(0, curY, getRight(), curY, g);
            g.setAntiAlias(true);
            // 绘制各单统计
            int tempgapY = (getHeight() - curY) / 4;
            // Each row holds two lines, the title and then the volume one lineHei below it; this
            // offset places that pair around the row's middle.
            int offsetY = tempgapY / 2 - lineHei;
            g.setStyle(Paint.Style.FILL);

            for (int index = 0; index < titles.length; index++) {
                g.setColor(buyTruColors[index]);
                canvas.drawRect(LEFT, curY + offsetY + tempgapY * index, LEFT + g.getTextSize(), tempgapY * index + (curY + g.getTextSize() + offsetY), g);

                g.setColor(sellTruColors[index]);
                canvas.drawRect(getWidth() / 2 + LEFT, curY + offsetY + tempgapY * index, getWidth() / 2 + LEFT + g.getTextSize(), tempgapY * index + (curY + g.getTextSize() + offsetY), g);

                g.setColor(-1);
                canvas.drawText(titles[index], 25, curY + g.getTextSize() + offsetY + tempgapY * index, g);
                canvas.drawText(titles[index], (getWidth() / 2) + 25, curY + g.getTextSize() + offsetY + tempgapY * index, g);

                g.setColor(-256);
                canvas.drawText(buyNums[index], LEFT, curY + g.getTextSize() + offsetY + tempgapY * index + lineHei, g);
                canvas.drawText(sellNums[index], (LEFT) + (getWidth() / 2), curY + g.getTextSize() + offsetY + tempgapY * index + lineHei, g);
            }

            // /////////继续画红线
            g.setColor(0xffff0000);
            // Three dividers separate the four class rows, each tempgapY apart.
            curY += tempgapY;
            g.setAntiAlias(false);
            canvas.drawLine(0, curY, getRight(), curY, g);
            // /////////继续画红线
            curY += tempgapY;
            canvas.drawLine(0, curY, getRight(), curY, g);
            // /////////继续画红线
            curY += tempgapY;
            canvas.drawLine(0, curY, getRight(), curY, g);

            // The centre divider starts about two rows above the class rows, so it also splits the
            // heading row and the totals row, and runs to the bottom.
            canvas.drawLine(getWidth() / 2, getHeight() - tempgapY * 4 - lineHei * 2, getWidth() / 2, getBottom(), g);
        }
        g.setAntiAlias(true);
    }

    /**
     * 绘制饼状图
     * 
     * @param canvas
     */
    private void paintPeiChart(Canvas canvas) {
        // A separate stroke paint is used only for the empty-data outline.
        Paint mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStyle(Paint.Style.STROKE);

        g.setAntiAlias(true);
        if (l2tsData != null) {
            g.setStyle(Paint.Style.FILL);

            // Angle 270 is twelve o'clock in Android's clockwise angles, so slices run clockwise
            // from the top.
            float temp = 270;
            g.setColor(sellTruColors[0]);//1
            canvas.drawArc(mBigOval, temp, everyPeiR[0], true, g);

            g.setColor(sellTruColors[1]);//2
            temp += everyPeiR[0];
            // Each slice starts where the one before ended, and the start angle is wrapped with %
            // 360; e.g. 270 + 120 = 390 starts at 30.
            canvas.drawArc(mBigOval, temp % 360, everyPeiR[1], true, g);

            g.setColor(sellTruColors[2]);//3
            temp += everyPeiR[1];
            canvas.drawArc(mBigOval, temp % 360, everyPeiR[2], true, g);

            g.setColor(sellTruColors[3]);//4
            temp += everyPeiR[2];
            canvas.drawArc(mBigOval, temp % 360, everyPeiR[3], true, g);

            // After the four sell slices the buy slices run from small to extra-large, so the two
            // extra-large slices sit on either side of twelve o'clock.
            g.setColor(buyTruColors[3]);//5
            temp += everyPeiR[3];
            canvas.drawArc(mBigOval, temp % 360, everyPeiR[4], true, g);

            g.setColor(buyTruColors[2]);//6
            temp += everyPeiR[4];
            canvas.drawArc(mBigOval, temp % 360, everyPeiR[5], true, g);

            g.setColor(buyTruColors[1]);//7
            temp += everyPeiR[5];
            canvas.drawArc(mBigOval, temp % 360, everyPeiR[6], true, g);

            g.setColor(buyTruColors[0]);//8
            temp += everyPeiR[6];
            canvas.drawArc(mBigOval, temp % 360, everyPeiR[7], true, g);
        } else {
            mFramePaint.setColor(0xffff0000);
            // Without data a red outline of the full circle is drawn instead of slices.
            canvas.drawArc(mBigOval, 0, 360, true, mFramePaint);
        }
    }

    /**
     * 为饼状图 赋值
     * 
     * @param staData
     */
    public void setData(L2TransStatData staData) {
        this.l2tsData = staData;
        // A null argument clears l2tsData but leaves the totals, percentages and strings as they
        // were; the pie then draws its empty outline.
        if (l2tsData != null) {
            buyTotalVol = l2tsData.bidBiggerVol + l2tsData.bidBigVol + l2tsData.bidMiddleVol + l2tsData.bidLittleVol;
            sellTotalVol = l2tsData.askBiggerVol + l2tsData.askBigVol + l2tsData.askMiddleVol + l2tsData.askLittleVol;
            // Held as a double so the divisions below give fractions rather than integer
            // quotients.
            double totalVol = buyTotalVol + sellTotalVol;
            // An all-zero total clears everyPeiR, buyNums and sellNums, so no slices or rows are
            // shown and the percentages read 0.00%.
            if (totalVol != 0) {
                // Each side's share of the combined volume; buy 300 and sell 500 give 300*100/800
                // = 37.5, shown as "37.50%".
                buyPer = df.format((float) (buyTotalVol * 100 / (totalVol))) + "%";
                sellPre = df.format((float) (sellTotalVol * 100 / (totalVol))) + "%";

                // Each slice angle is its volume's fraction of the combined total times 360; 300
                // out of 800 gives 135 degrees.
                everyPeiR[0] = (float) (360 * (l2tsData.askBiggerVol / totalVol));//卖的特大
                everyPeiR[1] = (float) (360 * (l2tsData.askBigVol / totalVol));//卖的大单
                everyPeiR[2] = (float) (360 * (l2tsData.askMiddleVol / totalVol));//卖的中单
                everyPeiR[3] = (float) (360 * (l2tsData.askLittleVol / totalVol));//卖的小单

                everyPeiR[4] = (float) (360 * (l2tsData.bidLittleVol / totalVol));//买的小单
                everyPeiR[5] = (float) (360 * (l2tsData.bidMiddleVol / totalVol));//买的中单
                everyPeiR[6] = (float) (360 * (l2tsData.bidBigVol / totalVol));//买的大单
                everyPeiR[7] = (float) (360 * (l2tsData.bidBiggerVol / totalVol));//买的特大

                // Each row shows the volume with "手" and then the share scaled by 10000 and passed
                // to getSimplePercentage with 2; 300 out of 800 passes 3750.
                buyNums[0] = MathTools.longToString(l2tsData.bidBiggerVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.bidBiggerVol / totalVol) * 10000), (byte) 2);
                buyNums[1] = MathTools.longToString(l2tsData.bidBigVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.bidBigVol / totalVol) * 10000), (byte) 2);
                buyNums[2] = MathTools.longToString(l2tsData.bidMiddleVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.bidMiddleVol / totalVol) * 10000), (byte) 2);
                buyNums[3] = MathTools.longToString(l2tsData.bidLittleVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.bidLittleVol / totalVol) * 10000), (byte) 2);

                sellNums[0] = MathTools.longToString(l2tsData.askBiggerVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.askBiggerVol / totalVol) * 10000), (byte) 2);
                sellNums[1] = MathTools.longToString(l2tsData.askBigVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.askBigVol / totalVol) * 10000), (byte) 2);
                sellNums[2] = MathTools.longToString(l2tsData.askMiddleVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.askMiddleVol / totalVol) * 10000), (byte) 2);
                sellNums[3] = MathTools.longToString(l2tsData.askLittleVol) + "手 " + MathTools.getSimplePercentage((long) ((l2tsData.askLittleVol / totalVol) * 10000), (byte) 2);

            } else {
                buyPer = df.format(0) + "%";
                sellPre = buyPer;
                for (int i = 0; i < everyPeiR.length; i++) {
                    everyPeiR[i] = 0;
                }
                for (int i = 0; i < buyNums.length; i++) {
                    buyNums[i] = "";
                    sellNums[i] = "";
                }
            }
            // 取整后的度数不足360时补到第一份上
            int offset = 0;
            for (int i = 0; i < everyPeiR.length; i++) {
                offset += everyPeiR[i];
            }
            // The shortfall is added to the first sell slice only when that slice is non-zero;
            // e.g. a sum of 358 makes slice 0 two degrees larger.
            if (everyPeiR[0] > 0 && offset < 360) {
                everyPeiR[0] = everyPeiR[0] + 360 - offset;
            }
        }
        // Called for a null argument as well, so the view always redraws after setData.
        repaint();
    }

    /**
     * 设置饼状图区域宽度
     */
    public void setPeiChartAreaWid(int wid) {
        // Only stored; it takes effect on the next paint.
        this.peiChartAreaWid = wid;
    }

    /**
     * 触屏响应事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press inside the help icon fires the action; the event is still passed to the
        // base class.
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN && m_rectHelp.contains(x, y)) {
            if (appOper != null) {
                appOper.OnAction(this, 0, "chengjiaotj");
            }
        }
        return super.onTouchEvent(event);
    }

}
