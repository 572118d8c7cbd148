package app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.TransactionItem;
import app.share.ShareHelper;
import de.codecrafters.tableview.TableDataAdapter;
import id.te.duniapulsaku.R;

import java.util.List;

/**
 * Rows of the local transaction report: number, date, destination, product with price, and a
 * status icon in the last column. Every cell carries its TransactionItem as tag and the shared
 * click listener, so a tap anywhere on the row opens the row's menu.
 */
public class TransactionAdapter extends TableDataAdapter<TransactionItem> {

    private ShareHelper helper;
    private View.OnClickListener itemClickListener;

    public TransactionAdapter(Context context, List<TransactionItem> list) {
        super(context, list);

        // init share helper
        helper = new ShareHelper(context);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        TransactionItem item = getRowData(rowIndex);

        // set align text
        LinearLayout row = (LinearLayout) parentView;
        if (row.getTag() == null) {
            row.setTag("TAG_EDITED");
            row.setGravity(Gravity.TOP);
        }

        View view;
        if (columnIndex == getColumnModel().getColumnCount() - 1) {
            view = getLayoutInflater().inflate(R.layout.table_image_view, parentView, false);
            String status = item.getStatus() == null ? "" : item.getStatus();
            // success, pending and failed (gagal) get their icons; anything else stays blank.
            int drawable = android.R.color.transparent;
            if (status.equalsIgnoreCase("success") || status.equalsIgnoreCase("sukses")) {
                drawable = R.drawable.ic_check;
            } else if (status.equalsIgnoreCase("pending")) {
                drawable = R.drawable.ic_warning;
            } else if (status.equalsIgnoreCase("gagal") || status.equalsIgnoreCase("failed")) {
                drawable = R.drawable.ic_cross;
            }
            ((ImageView) view).setImageResource(drawable);
        } else {
            view = getLayoutInflater().inflate(R.layout.table_data_text_view, parentView, false);
            TextView textView = (TextView) view;
            if (columnIndex == 0) {
                textView.setText(rowIndex + 1 + "");
            } else if (columnIndex == 1) {
                textView.setText(item.getTrxDate());
            } else if (columnIndex == 2) {
                textView.setText(item.getDestination());
            } else if (columnIndex == 3) {
                textView.setText(item.getDescription() + "\nRp " + helper.formatNumber(item.getPrice() + ""));
            }
        }

        view.setTag(item);
        view.setOnClickListener(itemClickListener);
        return view;
    }
}
