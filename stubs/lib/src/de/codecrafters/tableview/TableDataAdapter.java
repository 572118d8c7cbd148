// Small stand-in for the de.codecrafters TableView library (TableDataAdapter), written for this app.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import de.codecrafters.tableview.model.TableColumnModel;
import de.codecrafters.tableview.providers.TableDataRowBackgroundProvider;

/**
 * Holds the table rows. Each row is a horizontal LinearLayout holding one cell view per column,
 * sized by the column model's widths.
 */
public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {

    private TableColumnModel columnModel;
    private TableDataRowBackgroundProvider<? super T> rowBackgroundProvider;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, -1, data);
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    protected TableColumnModel getColumnModel() {
        return columnModel;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    void setColumnModel(TableColumnModel columnModel) {
        this.columnModel = columnModel;
        notifyDataSetChanged();
    }

    void setRowBackgroundProvider(TableDataRowBackgroundProvider<? super T> rowBackgroundProvider) {
        this.rowBackgroundProvider = rowBackgroundProvider;
        notifyDataSetChanged();
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public final View getView(int rowIndex, View convertView, ViewGroup parent) {
        LinearLayout rowView = new LinearLayout(getContext());
        rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (rowBackgroundProvider != null) {
            rowView.setBackground(rowBackgroundProvider.getRowBackground(rowIndex, getRowData(rowIndex)));
        }
        int columnCount = columnModel == null ? 0 : columnModel.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            View cellView = getCellView(rowIndex, columnIndex, rowView);
            if (cellView == null) {
                cellView = new View(getContext());
            }
            rowView.addView(cellView, TableView.cellLayoutParams(columnModel, columnIndex));
        }
        return rowView;
    }
}
