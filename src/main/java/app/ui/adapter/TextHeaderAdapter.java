/*
 * Builds table column headers by inflating one TextView per column and filling it with the header
 * string at that column's index.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableHeaderAdapter;
import id.te.duniapulsaku.R;

public class TextHeaderAdapter extends TableHeaderAdapter {

    private final String[] headers;

    public TextHeaderAdapter(Context context, String... headers) {
        super(context);
        this.headers = headers;
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView textView = (TextView) getLayoutInflater()
                .inflate(R.layout.table_header_view, parentView, false);
        // The headers array needs one entry per column, since a column index past its end throws.
        textView.setText(headers[columnIndex]);
        return textView;
    }
}
