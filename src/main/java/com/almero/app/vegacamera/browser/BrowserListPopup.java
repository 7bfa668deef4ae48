package com.almero.app.vegacamera.browser;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * Drop-down list of storages under the browser's title. It keeps its adapter, which the
 * framework popup does not hand back, so a click position can be turned into its label.
 */
public class BrowserListPopup extends ListPopupWindow {
	private final Context mContext;
	private ListAdapter mAdapter;

	public BrowserListPopup(Context context, View anchor) {
		super(context);
		mContext = context;
		setAnchorView(anchor);
		setModal(true);
	}

	public void setAdapter(ArrayList<String> items) {
		setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}
}
