// Small stand-in for the de.codecrafters TableView library (SwipeToRefreshListener), written for this app.
package de.codecrafters.tableview.listeners;

/**
 * Told when the user pulls the table down from its top to refresh it.
 */
public interface SwipeToRefreshListener {

    void onRefresh(RefreshIndicator refreshIndicator);

    /**
     * The progress indicator shown while refreshing; the listener hides it when done.
     */
    interface RefreshIndicator {
        void hide();
    }
}
