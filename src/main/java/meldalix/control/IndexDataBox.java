/*
 * Shows quotes for two market indexes (codes 1A0001/000001 and 399001) as two halves of one view,
 * split by a divider: side by side in portrait, stacked when landFlag is set. When paint finds
 * isInit set, it starts a RequestData thread that waits 400 ms and posts to a Handler, and
 * requestData then subscribes through QuoteDataEng with this object as listener. Replies reach
 * dispatch, which hands them to setData to refill the text and colour fields and repaint. A tap is
 * reported to appOper only when the press and the release fall in the same half.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import dataStructure.OptionPriceData;
import dataStructure.StockInfo;

import solnevio.viewActivity.HomeViewActivity;

import talriria.QuoteDataEng;

import util.ColorTools;
import util.MathTools;

public class IndexDataBox extends BaseControl implements QuoteDataInterface
{
	OptionPriceData optPriceData;
	short orderID;
	/**
	 * Coordinates of the last ACTION_DOWN, compared with the release point in onTouchEvent.
	 */
	float temX;
	float temY;
	/**
	 * Extra vertical inset for text, used only in landscape and reset to 0 in portrait.
	 */
	private int landY = 0;
	private int gap = 5;
	int shColor = 0xFF999898;
	int szColor = 0xFF999898;
	/**
	 * Slot 0 holds the current value, slot 1 the change and slot 2 the percentage; "--" stays
	 * until matching data arrives.
	 */
	String [] shInfo = new String[]{"--","--","--"};
	String [] szInfo = new String[]{"--","--","--"};
	/**
	 * Half (0 or 1) hit by the last press, or -1 when no press is pending.
	 */
	int tempIndex = -1;

	public IndexDataBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (int i = 0; i < shInfo.length; i++)
		{
			shInfo[i] = "--";
			szInfo[i] = "--";
		}
		shColor = 0xFF999898;
		szColor = 0xFF999898;
		isInit = false;
	}

	public boolean isInit;

	@Override
	public void paint(Canvas canvas)
	{
		// The flag is cleared here, so one paint starts one request thread.
		if (isInit)
		{
			new RequestData().start();
			isInit = false;
		}
		g.setColor(0xFFCACACA);
		if (landFlag)
		{
			// For example, height 200 with sizes 20 and 30 gives (200 - 50) / 10 = 15; short views
			// clamp it to 0.
			landY = (getHeight() - AppInfo.SIZE_MEDIUM - AppInfo.SIZE_LARGE) / 10;
			if (landY < 0)
			{
				landY = 0;
			}
			canvas.drawLine(0, getHeight() / 2, getRight(), getHeight() / 2, g);
		} else
		{
			landY = 0;
			canvas.drawLine(getRight() / 2, 0, getLeft() + getRight() / 2, getBottom() - getTop(), g);
		}
		drawItem(canvas);
		drawItemSZ(canvas);
	}

	private void drawItem(Canvas canvas)
	{
		g.setAntiAlias(true);
		int endY = 0;
		// Right edge for right-aligned text: mid-width in portrait, full width in landscape, where
		// each item spans a whole row.
		int startX = getRight() / 2;
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setColor(0xFF783800);
		if (landFlag)
		{
			endY = getHeight() / 2;
			startX = getRight();
		} else
		{
			endY = getHeight();
		}

		g.setTextAlign(Align.LEFT);
		// 上证指数。
		canvas.drawText("上证指数", getLeft() + gap, gap + g.getTextSize() + 2 + landY, g);
		g.setColor(0xFF999898);
		canvas.drawText("1A0001", getLeft() + gap, endY - gap * 2 - landY, g);
		g.setColor(shColor);
		g.setTextAlign(Align.RIGHT);
		canvas.drawText(shInfo[1] + "  " + shInfo[2], startX - gap, endY - gap * 2 - landY, g);
		g.setTextSize(AppInfo.SIZE_LARGE);
		// The current value uses the large font on the title row, set 3 px further right than the
		// bottom line.
		canvas.drawText(shInfo[0], startX - gap + 3, gap + g.getTextSize() + 2 + landY, g);
	}

	private void drawItemSZ(Canvas canvas)
	{
		int endY = 0;
		// The second item starts at mid-width in portrait, or at x = 0 and mid-height in
		// landscape.
		int startX = getRight() / 2;
		int startY = 0;
		g.setAntiAlias(true);
		if (landFlag)
		{
			startY = getHeight() / 2;
			endY = getHeight() / 2;
			startX = 0;
		} else
		{
			endY = getHeight();
		}
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setColor(0xFF783800);

		// 深证成指。
		g.setTextAlign(Align.LEFT);
		canvas.drawText("深证成指", startX + gap, startY + gap + g.getTextSize() + 2 + landY, g);
		g.setColor(0xFF999898);
		// In landscape startY and endY are both half the height, so this bottom line lands near
		// the view's bottom, like in portrait.
		canvas.drawText("399001", startX + gap, startY + endY - gap * 2 - landY, g);
		g.setColor(szColor);
		g.setTextAlign(Align.RIGHT);
		canvas.drawText(szInfo[1] + "  " + szInfo[2], getRight() - gap, startY + endY - gap * 2 - landY, g);
		g.setTextSize(AppInfo.SIZE_LARGE);
		canvas.drawText(szInfo[0], getRight() - gap + 3, startY + gap + g.getTextSize() + 2 + landY, g);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			int selectIndex = 0;
			if (landFlag)
			{
				// For example, with height 200 a release at y = 150 gives 150 / 100 = 1, the lower
				// item.
				selectIndex = (int) event.getY() / (getHeight() / 2);
			} else
			{
				selectIndex = (int) event.getX() / (getWidth() / 2);
			}
			// The check compares the raw differences from the press point with 50; the callback
			// passes action code 2 and the half index.
			if (appOper != null && selectIndex == tempIndex && event.getX() - temX < 50 && event.getY() - temY < 50)
			{
				appOper.OnAction(this, 2, selectIndex);
				// Cleared so a later release without a new press does not fire again.
				tempIndex = -1;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			temX = event.getX();
			temY = event.getY();
			tempIndex = -1;
			if (landFlag)
			{
				tempIndex = (int) event.getY() / (getHeight() / 2);
			} else
			{
				tempIndex = (int) event.getX() / (getWidth() / 2);
			}
		}
		super.onTouchEvent(event);
		// Returning true keeps the view receiving the rest of the gesture, which the ACTION_UP
		// branch needs.
		return true;
	}

	public void setData(OptionPriceData oPriceData)
	{
		optPriceData = oPriceData;
		if (optPriceData != null)
		{
			for (int i = 0; i < optPriceData.m_Price.length; i++)
			{
				StockInfo sk = optPriceData.m_Price[i];
				// Either code fills the first index's slots.
				if ("000001".equals(sk.m_codeInfo.m_sCode) || "1A0001".equals(sk.m_codeInfo.m_sCode))
				{
					shInfo[0] = MathTools.longToString(sk.m_nCur, sk.m_codeInfo.m_bDecimal);
					shInfo[1] = MathTools.longToString(sk.m_nDifference, sk.m_codeInfo.m_bDecimal);
					shInfo[2] = MathTools.getPercentage(sk.m_nDifferRange, sk.m_codeInfo.m_bDecimal);
					shColor = ColorTools.getUpDownColor(sk.m_nCur, sk.m_nPreCls);
					// Any other value returned by ColorTools is used as the colour.
					if (shColor == -2)
					{
						shColor = 0xFF999898;
					}// -2 判断为等于昨收。不算涨跌。
				}
				if ("399001".equals(sk.m_codeInfo.m_sCode))
				{
					szInfo[0] = MathTools.longToString(sk.m_nCur, sk.m_codeInfo.m_bDecimal);
					szInfo[1] = MathTools.longToString(sk.m_nDifference, sk.m_codeInfo.m_bDecimal);
					szInfo[2] = MathTools.getPercentage(sk.m_nDifferRange, sk.m_codeInfo.m_bDecimal);
					szColor = ColorTools.getUpDownColor(sk.m_nCur, sk.m_nPreCls);
					if (szColor == -2)
					{
						szColor = 0xFF999898;
					}
				}
			}
		}
		repaint();
	}

	private void requestData()
	{
		// The old subscription is cancelled before a new orderID replaces it, so at most one stays
		// registered from here.
		cancleOrder();
		orderID = QuoteDataEng.getInstance().getOrderID();
		// Each row pairs a code with a Byte value and is passed through to QuoteDataEng as is.
		Object[][] cm = new Object[][] { { "000001", new Byte((byte) 1) }, { "399001", new Byte((byte) 2) } };
		short[] fieldIndexs = new short[] { 0, 8, 34, 35, 4 };
		QuoteDataEng.getInstance().addOptionPrice(cm, fieldIndexs, this, orderID, true);
	}

	@Override
	public void dispatch(int OrderID, Object arg)
	{
		// Replies of other types are ignored.
		if (arg instanceof OptionPriceData)
		{
			setData((OptionPriceData) arg);
		}
	}

	@Override
	public void errorReport(String info)
	{
	}

	public void cancleOrder()
	{
		// Uses whatever orderID was stored last, which is 0 before the first request.
		QuoteDataEng.getInstance().cancelOrder(orderID, true);
	}

	class RequestData extends Thread
	{
		public void run()
		{
			try
			{
				// If the sleep is interrupted, the trace is printed and the request still goes
				// ahead.
				sleep(400);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (!HomeViewActivity.isExit)
			{
				Message ms = new Message();
				initWebViewHandler.sendMessage(ms);
			}
		}
	}

	/**
	 * The Handler is bound to the Looper of the thread that builds the view, so requestData runs
	 * there, not on the sleeping thread.
	 */
	private Handler initWebViewHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Checked again because the exit flag may change between posting and handling.
			if (!HomeViewActivity.isExit)
			{
				requestData();
			}
		}
	};
}
