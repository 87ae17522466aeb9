/*
 * Shows a labelled date as a horizontal row: a title text, a formatted date text and a "设置"
 * button, starting at today's date. The view never opens a picker itself. Callers attach the
 * button's listener through init, push the chosen date back with setDate, and read it through
 * getDate or the separate getters.
 */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import solnevio.viewActivity.R;

import java.util.Calendar;

/**
 * 日期选择控件
 * 
 */
public class DateOperateView extends LinearLayout {
	private TextView mTitle;
	private TextView mDateDisplay;
	private Button pickDate;

	private int mYear;
	/**
	 * Zero-based month, as Calendar.MONTH returns it; both formatters add one before printing.
	 */
	private int mMonth;
	private int mDay;

	public DateOperateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		// Each child view is built with this view's own XML attributes.
		mTitle = new TextView(context, attrs);
		addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mDateDisplay = new TextView(context, attrs);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Must come after mDateDisplay is created, because updateDisplay writes into it.
		updateDisplay();
		addView(mDateDisplay, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		pickDate = new Button(context, attrs);
		pickDate.setText("设置");
		pickDate.setTextColor(0xff783800);
		pickDate.setBackgroundResource(R.drawable.mybutton_drawable);
		addView(pickDate, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void init(final String title, final View.OnClickListener click) {
		this.mTitle.setText(title);
		pickDate.setOnClickListener(click);
	}

	/**
	 * 更新日期显示
	 */
	private void updateDisplay() {
		// Builds " year-MM-DD " with a space at each end; month index 8 becomes "09" and day 12
		// stays "12".
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(" ").append(mYear).append("-");
		if (mMonth + 1 > 9)
			strBuilder.append(mMonth + 1).append("-");
		else
			strBuilder.append("0" + (mMonth + 1)).append("-");
		if (mDay > 9)
			strBuilder.append(mDay).append(" ");
		else
			strBuilder.append("0" + mDay).append(" ");
		mDateDisplay.setText(strBuilder);
	}

	/**
	 * 设置日期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void setDate(final int year, final int month, final int day) {
		// month is zero-based like the stored field, and the values are stored without any range
		// check.
		mYear = year;
		mMonth = month;
		mDay = day;
		updateDisplay();
	}

	/**
	 * Returns the compact form with no separators: the year followed by "0905" for month index 8
	 * and day 5.
	 */
	public String getDate() {
		StringBuffer sb = new StringBuffer();
		sb.append(mYear);
		if (mMonth + 1 < 10)
			sb.append("0" + (mMonth + 1));
		else
			sb.append(mMonth + 1);
		if (mDay < 10)
			sb.append("0" + mDay);
		else
			sb.append(mDay);

		return sb.toString();
	}

	public int getYear() {
		return mYear;
	}

	/**
	 * Returns the zero-based month, not the printed one.
	 */
	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

}
