package com.almero.app.vegacamera.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Runs content queries off the UI thread and hands each result to one listener. Clearing the
 * listener lets its owner go away while a query is still running.
 */
public class QueryHandler extends AsyncQueryHandler {
	private AsyncQueryListener mListener;

	public interface AsyncQueryListener {
		void onQueryComplete(int token, Object cookie, Cursor cursor);
	}

	public QueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
		super(resolver);
		mListener = listener;
	}

	public void clearQueryListener() {
		mListener = null;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		AsyncQueryListener listener = mListener;
		// With nobody to take the cursor it is closed here, or it would leak.
		if (listener != null) {
			listener.onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
