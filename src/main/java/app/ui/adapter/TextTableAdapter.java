/*
 * Renders table cells as plain TextViews from rows that are String arrays, one string per column.
 * Every cell gets fixed padding, black text and a 14sp size.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.ShareHelper;
import de.codecrafters.tableview.TableDataAdapter;

import java.util.List;

public class TextTableAdapter extends TableDataAdapter {

    private int padding;

    public TextTableAdapter(Context context, List list) {
        super(context, list);

        // set padding
        ShareHelper helper = new ShareHelper(context);
        // 6dp is converted to pixels once, for this context's screen density.
        padding = helper.dpToPx(6.0f);
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {

        // set align text
        LinearLayout row = (LinearLayout) parentView;
        // The tag marks a row whose gravity is already set to top, so that setting runs only for
        // the first cell built in each row.
        if (row.getTag() == null) {
            row.setTag("TAG_EDITED");
            row.setGravity(Gravity.TOP);
        }

        String[] item = (String[]) getRowData(rowIndex);
        // A new TextView is created for every cell; nothing is recycled.
        TextView textView = new TextView(getContext());

        // set padding text
        textView.setPadding(padding, padding, padding, padding);

        // set font text
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Example: for the row {"A","B"}, column 1 shows "B".
        textView.setText(item[columnIndex]);
        return textView;
    }
}
