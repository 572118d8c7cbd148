/*
 * Renders rows of PriceRow objects in a table. The last column shows a status icon, while columns
 * 0 to 2 show the code, name and formatted price. Every cell is made non-clickable.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.PriceRow;
import de.codecrafters.tableview.TableDataAdapter;
import id.te.duniapulsaku.R;

import java.util.List;

import app.share.ShareHelper;

public class TransactionTableAdapter extends TableDataAdapter {

    private ShareHelper helper;

    public TransactionTableAdapter(Context context, List list) {
        super(context, list);

        // init share helper
        helper = new ShareHelper(context);
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {

        // item baris tabel
        PriceRow item = (PriceRow) getRowData(rowIndex);

        // set align text
        LinearLayout row = (LinearLayout) parentView;
        // This adapter never sets the row tag, so the row stays untagged and its gravity is set
        // again for each cell.
        if (row.getTag() == null) {
            row.setGravity(Gravity.TOP);
        }

        View view;
        int totColumn = getColumnModel().getColumnCount();
        // Example: with 4 columns, index 3 gets the image view.
        if (columnIndex == totColumn - 1) {
            view = getLayoutInflater().inflate(R.layout.table_image_view, parentView, false);
            ImageView imageView = (ImageView) view;
            int status = item.getStatus();
            // Status values outside 0 to 2 leave a transparent image.
            int drawable = android.R.color.transparent;
            if (status == 0) {
                drawable = R.drawable.ic_cross;
            } else if (status == 1) {
                drawable = R.drawable.ic_check;
            } else if (status == 2) {
                drawable = R.drawable.ic_warning;
            }
            imageView.setImageResource(drawable);
        } else {
            view = getLayoutInflater().inflate(R.layout.table_data_text_view, parentView, false);
            TextView textView = (TextView) view;
            // Text columns other than 0 to 2 keep whatever the inflated layout holds.
            if (columnIndex == 0) {
                textView.setText(item.getCode());
            } else if (columnIndex == 1) {
                textView.setText(item.getName());
            } else if (columnIndex == 2) {
                textView.setText("Rp " + helper.formatNumber(item.getPrice() + ""));
            }
        }

        // disable click
        view.setOnClickListener(null);
        // setOnClickListener makes a view clickable even when given null, so setClickable(false)
        // has to come after it.
        view.setClickable(false);
        return view;
    }
}
