package com.almero.app.vegacamera.ui;

/**
 * Describes a paged tips view. Callers move it to an index, with or without smooth scrolling, set
 * its orientation and off-screen page limit, and learn of page changes through
 * PageChangedListener; the TIP_ constants take the values 0 to 2.
 */
public interface ICameraTipsView {

	public static interface PageChangedListener {
		public void onPageChanged(int index);
	}

	public static final int TIP_MODE = 0;
	public static final int TIP_DUALSHOT = 1;
    public static final int TIP_PHOTOVIEW = 2;

	void init();
	void remove();

	int  getIndex();
	void setIndex(int index, boolean smoothScroll);
	void setOrientation(int orientation);
	void setCurrentItem(int item);
	void setListener(PageChangedListener  listener);
	void setOffscreenPageLimit(int limit);

	int  getIndexCount();
}
