// Small stand-in for the de.codecrafters TableView library (TableView), written for this app.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.listeners.OnScrollListener;
import de.codecrafters.tableview.listeners.SwipeToRefreshListener;
import de.codecrafters.tableview.model.TableColumnModel;
import de.codecrafters.tableview.providers.TableDataRowBackgroundProvider;

/**
 * A vertical list: a header row from the TableHeaderAdapter, a refresh indicator, and the data rows
 * of the TableDataAdapter in a ListView. Pulling the list down from its top refreshes it when
 * swipe to refresh is enabled.
 */
public class TableView<T> extends LinearLayout {

    private static final int NOMINAL_TABLE_WIDTH = 10000;
    private static final int PULL_TO_REFRESH_DP = 64;

    private final LinearLayout headerView;
    private final ProgressBar refreshIndicatorView;
    private final ListView dataView;
    private final List<OnScrollListener> onScrollListeners = new ArrayList<>();
    private TableColumnModel columnModel;
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private TableDataRowBackgroundProvider<? super T> rowBackgroundProvider;
    private boolean swipeToRefreshEnabled;
    private SwipeToRefreshListener swipeToRefreshListener;
    private float pullStartY = -1;

    public TableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);

        headerView = new LinearLayout(context);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshIndicatorView = new ProgressBar(context);
        refreshIndicatorView.setVisibility(View.GONE);
        addView(refreshIndicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        dataView = new ListView(context);
        dataView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                OnScrollListener.ScrollState state = scrollState == SCROLL_STATE_FLING ? OnScrollListener.ScrollState.FLING
                        : scrollState == SCROLL_STATE_TOUCH_SCROLL ? OnScrollListener.ScrollState.TOUCH_SCROLL : OnScrollListener.ScrollState.IDLE;
                for (OnScrollListener listener : new ArrayList<>(onScrollListeners)) {
                    listener.onScrollStateChanged(dataView, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener listener : new ArrayList<>(onScrollListeners)) {
                    listener.onScroll(dataView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        addView(dataView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Each cell gets width 0 and, as its layout weight, the column model's width for a table a
     * nominal 10000 px wide, so columns split the row in proportion whatever the row's real width:
     * weights 1, 1 and 2 give 2500, 2500 and 5000. The library instead passes the table's measured
     * pixel width and uses the result as the cell width.
     */
    static LinearLayout.LayoutParams cellLayoutParams(TableColumnModel columnModel, int columnIndex) {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                columnModel.getColumnWidth(columnIndex, NOMINAL_TABLE_WIDTH));
    }

    public void setColumnModel(TableColumnModel columnModel) {
        this.columnModel = columnModel;
        if (dataAdapter != null) {
            dataAdapter.setColumnModel(columnModel);
        }
        renderHeader();
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeader();
    }

    public void setHeaderVisible(boolean visible) {
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.setColumnModel(columnModel);
        dataAdapter.setRowBackgroundProvider(rowBackgroundProvider);
        dataView.setAdapter(dataAdapter);
    }

    public void setDataRowBackgroundProvider(TableDataRowBackgroundProvider<? super T> backgroundProvider) {
        this.rowBackgroundProvider = backgroundProvider;
        if (dataAdapter != null) {
            dataAdapter.setRowBackgroundProvider(backgroundProvider);
        }
    }

    public void setSwipeToRefreshEnabled(boolean enabled) {
        this.swipeToRefreshEnabled = enabled;
    }

    public void setSwipeToRefreshListener(SwipeToRefreshListener listener) {
        this.swipeToRefreshListener = listener;
    }

    public void addOnScrollListener(OnScrollListener onScrollListener) {
        onScrollListeners.add(onScrollListener);
        // A listener added to a table that already shows rows is told where the rows stand.
        if (dataView.getChildCount() > 0) {
            onScrollListener.onScroll(dataView, dataView.getFirstVisiblePosition(), dataView.getChildCount(), dataView.getCount());
        }
    }

    public void removeOnScrollListener(OnScrollListener onScrollListener) {
        onScrollListeners.remove(onScrollListener);
    }

    private void renderHeader() {
        headerView.removeAllViews();
        if (headerAdapter == null || columnModel == null) {
            return;
        }
        for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
            View cellView = headerAdapter.getHeaderView(columnIndex, headerView);
            if (cellView == null) {
                cellView = new View(getContext());
            }
            headerView.addView(cellView, cellLayoutParams(columnModel, columnIndex));
        }
    }

    /**
     * A downward pull of PULL_TO_REFRESH_DP that starts while the first row is at the top starts a
     * refresh; the listener hides the indicator when it is done.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean atTop = dataView.getChildCount() == 0
                        || (dataView.getFirstVisiblePosition() == 0 && dataView.getChildAt(0).getTop() >= 0);
                pullStartY = swipeToRefreshEnabled && atTop ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pullDistance = event.getY() - pullStartY;
                if (pullStartY >= 0 && pullDistance >= PULL_TO_REFRESH_DP * getResources().getDisplayMetrics().density) {
                    startRefresh();
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRefresh() {
        if (swipeToRefreshListener == null || refreshIndicatorView.getVisibility() == View.VISIBLE) {
            return;
        }
        refreshIndicatorView.setVisibility(View.VISIBLE);
        swipeToRefreshListener.onRefresh(() -> refreshIndicatorView.post(() -> refreshIndicatorView.setVisibility(View.GONE)));
    }
}
