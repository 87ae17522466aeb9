/*
 * Computes and draws a DMI sub-chart for the K-line chart it is given. setData runs calc, which
 * reads the chart's KData and builds true range and up/down movement over the lead-in bars plus
 * one page. It smooths these with IndexExpMA.ccMathMA and derives +DI, -DI, ADX and ADXR, together
 * with one Max/Min range shared by all four. paint draws the four series as line segments in the
 * rect given by setRect and puts fixed labels in the scale rect. paint draws nothing until setData
 * has loaded the data.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import java.lang.reflect.Array;

import util.MathTools;

/**
 * 震荡指标DMI
 */

public class DMI {
    private final static int SMOOTH_INDEX = 1;
    /**
     * Window length for every moving average in calc, and also the lag used for ADXR; with 7, ADXR
     * at bar 10 averages ADX at bars 10 and 3.
     */
    private final static int SMOOTH_DAY = 7; // 平均天数用于计算
    /**
     * Per-bar series, each of length attchPointLength_High + nPageSize, where index 0 is the first
     * lead-in bar; each N-suffixed array holds the SMOOTH_DAY moving average of the array declared
     * just before it.
     */
    private int[] arTR;
    private int[] arTRN;
    private int[] arDMUp;
    private int[] arDMUpN;
    private int[] arDMDown;
    private int[] arDMDownN;
    private int[] arDIUp;
    private int[] arDIDown;
    private int[] arDX;
    private int[] arADX;
    private int[] arADXR;
    /**
     * Rows 0 to 3 are +DI, -DI, ADX and ADXR, in the order DrawChart colors them white, green,
     * blue and yellow.
     */
    private int[][] arCurves;
    Paint paint = new Paint();
    public IndexExpMA ExpMA = new IndexExpMA();
    /**
     * After calc, Max and Min span all four series; Max1 to Max3 and Min1 to Min3 hold the
     * per-series extremes that are folded into them.
     */
    int Max;                  // 子图的最大值
    int Max1;
    int Max2;
    int Max3;
    int Min;                  // 子图的最小值
    int Min1;
    int Min2;
    int Min3;
    private Rect m_rectScales= new Rect();
    private Rect m_rect=new Rect();

    private String m_sTitleInfo;
    private KData m_KData;
    /**
     * calc writes its defaults back into startPos and length, so later calls keep the same page
     * until setPaintIndex changes them.
     */
    private int startPos = -1;
    private int length = -1;

    private KLine m_KChart;

    public DMI(KLine kChart) {
        super();
        m_KChart = kChart;
        paint.setTextSize(AppInfo.SIZE_SMALL);
    }

    /**
     * Curves are drawn first and the scale labels after, so the labels sit on top.
     */
    public void paint(Canvas canvas) {
        if (m_KChart == null || m_KData == null || m_KData.m_KPoints == null) {
            return;
        }
        DrawChart(canvas);
        // Draw the scales
        DrawScalesOfVolume(canvas);

    }

    /**
     * A negative startPos or length is replaced in calc by the last page and nPageSize. Values set
     * after a calc are used by the next calc.
     */
    public void setPaintIndex(int startPos, int length) {
        this.startPos = startPos;
        this.length = length;
    }

    /**
     * Labels are the fixed texts 100 at the top and 50 at the middle of the scale rect, not values
     * taken from Max or Min; the baseline is pushed down by the text size plus 2 px so the top
     * label stays inside the rect.
     */
    private void DrawScalesOfVolume(Canvas canvas) {
        int nCount = m_KData.m_KPoints.length;
        if (nCount > 0) {
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.RIGHT);
            // draw text
            paint.setColor(Color.RED);
            canvas.drawText("100", m_rectScales.right, m_rectScales.top + 2
                    + paint.getTextSize(), paint);
            canvas.drawText("50", m_rectScales.right, m_rectScales.top
                    + m_rectScales.height() / 2 + 2 + paint.getTextSize(),
                    paint);

        }
    }

    /**
     * Each value v is passed to MathTools.getScalePos as its distance below Max, with MM = Max -
     * Min as the full span and HH as the usable pixel height. Each bar takes ww = line width + 1
     * pixels, so a line width of 3 gives 4-pixel steps.
     */
    private void DrawChart(Canvas canvas) {
        int lw = m_KChart.getLineWidth();
        int i = (lw + 1) / 2;
        int ww = lw + 1;
        int MM = Max - Min;             // 指标的最大区间
        int HH = m_rect.height() - 2;
        int TOP = m_rect.top;

        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);

        int x0, y0, x1, y1;
        // Starting at k = 1 draws length - 1 segments, each joining bar k - 1 to bar k of the
        // page.
        for (int k = 1; k < length; k++) {
            x0 = m_rect.left + k * ww;
            x1 = x0 + ww;
            // The curve index is attchPointLength_High plus k, because calc fills the arrays from
            // the first lead-in point, attchPointLength_High bars before startPos.
            y0 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[0][m_KData.attchPointLength_High
                    + k - 1], MM, HH));
            y1 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[0][m_KData.attchPointLength_High + k], MM,
                    HH));
            paint.setColor(Color.WHITE);
            canvas.drawLine(x0, y0, x1, y1, paint);

            y0 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[1][m_KData.attchPointLength_High
                    + k - 1], MM, HH));
            y1 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[1][m_KData.attchPointLength_High + k], MM,
                    HH));
            paint.setColor(0xFF008000);
            canvas.drawLine(x0, y0, x1, y1, paint);

            y0 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[2][m_KData.attchPointLength_High
                    + k - 1], MM, HH));
            y1 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[2][m_KData.attchPointLength_High + k], MM,
                    HH));
            paint.setColor(Color.BLUE);
            canvas.drawLine(x0, y0, x1, y1, paint);

            y0 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[3][m_KData.attchPointLength_High
                    + k - 1], MM, HH));
            y1 = TOP + (int) (MathTools.getScalePos(Max
                    - arCurves[3][m_KData.attchPointLength_High + k], MM,
                    HH));
            paint.setColor(Color.YELLOW);
            canvas.drawLine(x0, y0, x1, y1, paint);

        }
    }

    public void setData() {
        calc();
    }

    public void setRect(Rect r, Rect Scale) {
        m_rect = r;
        m_rectScales = Scale;
    }

    /**
     * The curves are recomputed from the current data and startPos on every call.
     */
    private void calc() {
        // nCount covers the lead-in bars before the page plus one page.
        m_KData = m_KChart.getKData();
        int nCount = m_KData.attchPointLength_High + m_KData.nPageSize;
        // With nothing to compute, the arrays and range from the previous call stay in place.
        if (nCount <= 0) {
            return;
        }
        // Example: with 300 points, nPageSize 60 and attchPointLength_High 20, startPos becomes
        // 240 and the arrays cover m_KPoints[220..299], so nCount is 80.
        if (startPos < 0) {// 默认显示最后一页
            startPos = m_KData.m_KPoints.length - m_KData.nPageSize;
        }
        if (length < 0) {
            length = m_KData.nPageSize;
        }
        arTR = new int[nCount];
        arTRN = new int[nCount];
        arDMUp = new int[nCount];
        arDMUpN = new int[nCount];
        arDMDown = new int[nCount];
        arDMDownN = new int[nCount];
        arDIUp = new int[nCount];
        arDIDown = new int[nCount];
        arDX = new int[nCount];
        arADXR = new int[nCount];
        arADX = new int[nCount];

        RunTR(nCount);
        // run dm
        RunDM(nCount);

        // ccMathMA averages the first bars over however many exist so far, so the early smoothed
        // values are not pulled toward zero.
        ExpMA.ccMathMA(arTR, arTRN, nCount, SMOOTH_DAY);
        ExpMA.ccMathMA(arDMUp, arDMUpN, nCount, SMOOTH_DAY);
        ExpMA.ccMathMA(arDMDown, arDMDownN, nCount, SMOOTH_DAY);

        // DI is the smoothed DM times 100 over the smoothed TR in integer math, so DMUpN 3 with
        // TRN 12 gives 25. When TRN is 0, both DIs are set to 100, and DX then becomes 0 / 200 =
        // 0. Otherwise DX = 100·|+DI − −DI| / (+DI + −DI), so +DI 25 and −DI 15 give 100·10/40 =
        // 25.
        for (int i = 0; i < nCount; i++) {
            if (arTRN[i] == 0) {
                arDIUp[i] = arDIDown[i] = 100;
            } else {
                arDIUp[i] = arDMUpN[i] * 100 / arTRN[i];
                arDIDown[i] = arDMDownN[i] * 100 / arTRN[i];
            }
            arDX[i] = (int) ExpMA.ccSafeDividePercent(Math.abs(arDIUp[i]
                    - arDIDown[i]), Math.abs(arDIUp[i] + arDIDown[i]), 100);
        }

        ExpMA.ccMathMA(arDX, arADX, nCount, SMOOTH_DAY);
        // For the first SMOOTH_DAY bars there is no ADX value SMOOTH_DAY bars back, so ADX[0]
        // takes its place.
        arADXR[0] = arADX[0];
        for (int i = 0; i < Math.min(nCount, SMOOTH_DAY); i++) {
            arADXR[i] = (arADX[i] + arADX[0]) / 2;
        }
        for (int i = SMOOTH_DAY; i < nCount; i++) {
            arADXR[i] = (arADX[i] + arADX[i - SMOOTH_DAY]) / 2;
        }

        // Extremes are taken over all nCount bars, lead-in included, not only over the visible
        // page.
        Max = arDIUp[0];
        Max1 = arDIDown[0];
        Max2 = arADX[0];
        Max3 = arADXR[0];

        Min = arDIUp[0];
        Min1 = arDIDown[0];
        Min2 = arADX[0];
        Min3 = arADXR[0];

        // 取子图的最大最小值
        for (int i = 0; i < nCount; i++) {
            if (Max < arDIUp[i]) {
                Max = arDIUp[i];
            }
            if (Max1 < arDIDown[i]) {
                Max1 = arDIDown[i];
            }
            if (Max2 < arADX[i]) {
                Max2 = arADX[i];
            }
            if (Max3 < arADXR[i]) {
                Max3 = arADXR[i];
            }
            if (Min > arDIUp[i]) {
                Min = arDIUp[i];
            }
            if (Min1 > arDIDown[i]) {
                Min1 = arDIDown[i];
            }
            if (Min2 > arADX[i]) {
                Min2 = arADX[i];
            }
            if (Min3 > arADXR[i]) {
                Min3 = arADXR[i];
            }
        }

        Max = Math.max(Max, Max1);
        Max = Math.max(Max, Max2);
        Max = Math.max(Max, Max3);
        Min = Math.min(Min, Min1);
        Min = Math.min(Min, Min2);
        Min = Math.min(Min, Min3);

        // Rows are allocated as 4 by nCount and then set to the computed arrays, so arCurves
        // shares storage with them.
        int[] dims = {4,
                nCount};
        arCurves = (int[][]) Array.newInstance(int.class, dims);
        arCurves[0] = arDIUp;
        arCurves[1] = arDIDown;
        arCurves[2] = arADX;
        arCurves[3] = arADXR;

    }


    // run true range indicator
    private void RunTR(int nCount) {
        // Bar i of the arrays is m_KPoints[startPos - attchPointLength_High + i], so startPos must
        // be at least attchPointLength_High and the last index must fall inside m_KPoints. The
        // first bar has no previous close, so its range is high minus low.
        arTR[0] = m_KData.m_KPoints[startPos
                - m_KData.attchPointLength_High].m_nHigh
                - m_KData.m_KPoints[startPos
                - m_KData.attchPointLength_High].m_nLow;
        for (int i = 1; i < nCount; i++) {
            // True range is the largest of high − low, |high − previous close| and |low − previous
            // close|. With a previous close of 100, a high of 104 and a low of 101, that is max(3,
            // 4, 1) = 4.
            int Price = Math.abs(m_KData.m_KPoints[startPos
                    - m_KData.attchPointLength_High + i].m_nHigh
                    - m_KData.m_KPoints[startPos
                    - m_KData.attchPointLength_High + i].m_nLow);
            int Price1 = Math
                    .abs(m_KData.m_KPoints[startPos
                            - m_KData.attchPointLength_High + i].m_nHigh
                            - m_KData.m_KPoints[startPos
                            - m_KData.attchPointLength_High + i - 1].m_nCur);
            int Price2 = Math
                    .abs(m_KData.m_KPoints[startPos
                            - m_KData.attchPointLength_High + i].m_nLow
                            - m_KData.m_KPoints[startPos
                            - m_KData.attchPointLength_High + i - 1].m_nCur);
            Price = Math.max(Price, Price1);
            arTR[i] = Math.max(Price, Price2);
        }
    }

    // run dm
    private void RunDM(int nCount) {
        // Bar 0 has no previous bar, so both movements are 0; each later bar is also reset before
        // it is tested.
        arDMDown[0] = arDMUp[0] = 0;
        for (int i = 1; i < nCount; i++) {
            arDMDown[i] = arDMUp[i] = 0;
            int High = m_KData.m_KPoints[startPos
                    - m_KData.attchPointLength_High + i].m_nHigh
                    - m_KData.m_KPoints[startPos
                    - m_KData.attchPointLength_High + i - 1].m_nHigh;
            int Low = m_KData.m_KPoints[startPos
                    - m_KData.attchPointLength_High + i].m_nLow
                    - m_KData.m_KPoints[startPos
                    - m_KData.attchPointLength_High + i - 1].m_nLow;
            // The up move counts when the high rose further than the low fell, and the down move
            // when the low fell further than the high rose. At most one DM value is nonzero.
            if (High > 0 && High + Low > 0) {
                arDMUp[i] = Math.abs(High);
            }
            if (Low < 0 && High + Low < 0) {
                arDMDown[i] = Math.abs(Low);
            }
        }
    }

    public String getTitleInfo() {
        return m_sTitleInfo;
    }
}
