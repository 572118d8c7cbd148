// Small stand-in for the de.codecrafters TableView library (EndlessOnScrollListener), written for this app.
package de.codecrafters.tableview.toolkit;

import android.widget.ListView;

import de.codecrafters.tableview.listeners.OnScrollListener;

/**
 * Asks for more rows once the last visible row comes within a few rows of the end. It asks once per
 * row count, so it asks again only after rows were added.
 */
public abstract class EndlessOnScrollListener implements OnScrollListener {

    private static final int ROW_THRESHOLD = 5;
    private int requestedAtRowCount = -1;

    @Override
    public void onScroll(ListView tableDataView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        if (totalItemCount > 0 && lastVisibleItem + ROW_THRESHOLD >= totalItemCount && totalItemCount != requestedAtRowCount) {
            requestedAtRowCount = totalItemCount;
            onReloadingTriggered(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(ListView tableDataView, ScrollState scrollState) {
    }

    public abstract void onReloadingTriggered(int firstRowItem, int visibleRowCount, int totalRowCount);
}
