/*
 * A view hands its new left, top, right and bottom edges to the Listener given through
 * setOnLayoutChangeListener.
 */
package com.almero.app.vegacamera.ui;

import android.view.View;

public interface LayoutChangeNotifier {

    public interface Listener {
        public void onLayoutChange(View v, int left, int top, int right, int bottom);
    }

    public void setOnLayoutChangeListener(Listener listener);
}
