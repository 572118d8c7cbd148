// Small stand-in for the de.codecrafters TableView library (OnScrollListener), written for this app.
package de.codecrafters.tableview.listeners;

import android.widget.ListView;

/**
 * Told when the data rows of a TableView scroll.
 */
public interface OnScrollListener {

    void onScroll(ListView tableDataView, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onScrollStateChanged(ListView tableDataView, ScrollState scrollState);

    enum ScrollState {
        IDLE, TOUCH_SCROLL, FLING
    }
}
