/*
 * Adapts a String array to list rows inflated from item_list_light. Each string is shown in medium
 * text, either white on black or on alternating white and light-grey stripes, as chosen by
 * isNormal at construction.
 */
package meldalix.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppInfo;
import app.DisplayUtil;

import solnevio.viewActivity.R;

/**
 * 描述：【适配器】
 */
public class SysDateAdapter extends BaseAdapter 
{
	private Context context;// 运行上下文
	private String[] lstDate;// 数据信息集合
	private boolean isNormal = false;
	private LinearLayout rlHeightLayout;
	private TextView txtAge1;
	private int[][] mColorArray;
	public SysDateAdapter(Context mContext,String[] list,boolean isNormal) {
		context = mContext;
		lstDate = list;
		this.isNormal = isNormal;
	}

	/**
	 * Defaults to the striped theme.
	 */
	public SysDateAdapter(Context mContext,String[] list) {
		this(mContext, list,false);
	}

	@Override
	public int getCount() {
		// lstDate must be non-null; its length is the row count.
		return lstDate.length;
	}

	@Override
	public Object getItem(int position) {
		return lstDate[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setColors(int[][] aColors) 
	{
		mColorArray = aColors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.item_list_light, null);
		txtAge1 = (TextView) view.findViewById(R.id.item_text);
		rlHeightLayout = (LinearLayout) view.findViewById(R.id.MyitemList);
		txtAge1.setText(lstDate[position]);
		// AppInfo.SIZE_MEDIUM is converted from pixels to sp, the unit this setTextSize overload
		// takes.
		txtAge1.setTextSize(DisplayUtil.px2sp(context, AppInfo.SIZE_MEDIUM));
		txtAge1.setPadding(0, 10, 0, 10);
		if(isNormal) {
			view.setBackgroundColor(Color.BLACK);
			txtAge1.setTextColor(Color.WHITE);
		}else{
			// Odd positions get the grey and even ones white, so rows 0, 1 and 2 are white, grey
			// and white; the text color is left as the layout sets it.
			if (position%2 !=0) {
				view.setBackgroundColor(0xffe4e4e4);
			}else{
				view.setBackgroundColor(Color.WHITE);
			}
		}
		return view;
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
