// Small stand-in for the de.codecrafters TableView library (TableColumnWeightModel), written for this app.
package de.codecrafters.tableview.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Columns share the table width by weight; a column without a weight has weight 1.
 */
public class TableColumnWeightModel extends TableColumnModel {

    private static final int DEFAULT_COLUMN_WEIGHT = 1;
    private final Map<Integer, Integer> columnWeights = new HashMap<>();

    public TableColumnWeightModel(int columnCount) {
        super(columnCount);
    }

    public void setColumnWeight(int columnIndex, int columnWeight) {
        columnWeights.put(columnIndex, columnWeight);
    }

    @Override
    public int getColumnWidth(int columnIndex, int tableWidthInPx) {
        int weightSum = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            weightSum += weightOf(i);
        }
        return weightSum == 0 ? 0 : tableWidthInPx * weightOf(columnIndex) / weightSum;
    }

    private int weightOf(int columnIndex) {
        Integer weight = columnWeights.get(columnIndex);
        return weight == null ? DEFAULT_COLUMN_WEIGHT : weight;
    }
}
