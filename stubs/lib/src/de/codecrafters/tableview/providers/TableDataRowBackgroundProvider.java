// Small stand-in for the de.codecrafters TableView library (TableDataRowBackgroundProvider), written for this app.
package de.codecrafters.tableview.providers;

import android.graphics.drawable.Drawable;

/**
 * Gives the background of each data row.
 */
public interface TableDataRowBackgroundProvider<T> {

    Drawable getRowBackground(int rowIndex, T rowData);
}
