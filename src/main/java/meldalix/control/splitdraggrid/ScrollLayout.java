/*
 * Adds a PageListener hook to GTScrollLayout that reports screen changes as page numbers.
 */
package meldalix.control.splitdraggrid;

import android.content.Context;
import android.util.AttributeSet;

import meldalix.control.GTScrollLayout;

/**
 * The pager that holds the pages of the split drag grid; it tells its PageListener which page is
 * showing.
 */
public class ScrollLayout extends GTScrollLayout {
	public interface PageListener {
		void page(int page);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The screen index is passed on unchanged as the page number. pageListener must not be null,
	 * because it is called directly on every change.
	 */
	public void setPageListener(final PageListener pageListener) {
		setOnScreenChangeListener(new OnScreenChangeListener() {
			public void onScreenChange(int screen) {
				pageListener.page(screen);
			}
		});
	}
}
