/*
 * A text view that forwards doAction to an AppOper listener and can reset its size to
 * AppInfo.SIZE_MEDIUM.
 */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;
import app.baseclass.AppOper;

public class TitleTextView extends TextView {
	private Context m_context;
	private AppOper listener;

	public TitleTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		m_context=context;
	}
	public TitleTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		m_context=context;
	}
	public TitleTextView(Context context) 
	{
		super(context);
		m_context=context;
	}
	public void setLisener(AppOper oper) 
	{
		this.listener = oper;

	}
	public void doAction() 
	{
		// Sends action code 1000 with null arguments; with no listener set, the call does nothing.
		if (listener != null)
			listener.OnAction(null, 1000, null);

	}
/**
 * 描述：初始化字体的大小
 */
	public void resetFontSize(){
		// Converts the pixel constant to sp, the unit setTextSize expects.
		super.setTextSize(DisplayUtil.px2sp(m_context, AppInfo.SIZE_MEDIUM));	
	}
}
