// Small stand-in for the de.codecrafters TableView library (TableColumnModel), written for this app.
package de.codecrafters.tableview.model;

/**
 * Knows how many columns a table has and how wide each one is.
 */
public abstract class TableColumnModel {

    private final int columnCount;

    protected TableColumnModel(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public abstract int getColumnWidth(int columnIndex, int tableWidthInPx);
}
