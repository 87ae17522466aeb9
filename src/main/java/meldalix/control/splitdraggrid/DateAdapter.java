/*
 * Feeds one page of the split drag grid from a list of ControlLayout.gridData that it shares with
 * its caller. Moves and replacements edit that list in place, and the caller must call
 * notifyDataSetChanged afterwards for the grid to show the change.
 */
package meldalix.control.splitdraggrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter of one page of the split drag grid. Each cell shows the icon of its gridData; a null
 * cell (an item deleted on this page) or one hidden while it is dragged shows nothing.
 */
public class DateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ControlLayout.gridData> lstDate;

	public DateAdapter(Context mContext, ArrayList<ControlLayout.gridData> list) {
		this.context = mContext;
		lstDate = list;
	}

	public int getCount() {
		return lstDate.size();
	}

	public Object getItem(int position) {
		return lstDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** Moves the item at startPosition to endPosition; the items between shift by one. */
	public void exchange(int startPosition, int endPosition) {
		ControlLayout.gridData startObject = lstDate.get(startPosition);
		lstDate.remove(startPosition);
		lstDate.add(endPosition, startObject);
	}

	public void setListData(int position, ControlLayout.gridData data) {
		lstDate.set(position, data);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is already an ImageView. Anything else is
		// replaced with a new one.
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		ControlLayout.gridData gd = lstDate.get(position);
		// An imageID of 0 counts as no icon. The drawable is cleared so a recycled view does not
		// keep another cell's icon.
		if (gd != null && gd.imageID != 0) {
			iv.setImageResource(gd.imageID);
		} else {
			iv.setImageDrawable(null);
		}
		// INVISIBLE, not GONE, keeps the empty cell's place in the grid.
		iv.setVisibility(gd != null && gd.isShow ? View.VISIBLE : View.INVISIBLE);
		return iv;
	}
}
