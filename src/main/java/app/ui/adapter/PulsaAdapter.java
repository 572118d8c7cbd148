package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ProductItem;
import app.share.ShareHelper;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

/**
 * Lists products with description, code and price, keeping its own item list. A buy button on each
 * row carries its ProductItem in its tag and fires the listener set through setClickListener.
 * Items can only be appended; the adapter offers no clear or remove.
 */
public class PulsaAdapter extends ClickableListAdapter {

    private ShareHelper helper;
    private ArrayList items;
    /**
     * Attached to the buy button when a holder is created, so it must be set before the
     * RecyclerView builds any rows.
     */
    private View.OnClickListener clickListener;

    public PulsaAdapter(Context context) {
        super(context);
        helper = new ShareHelper(context);
        items = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PulsaHolder(inflater.inflate(R.layout.content_adapter_pulsa, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(ArrayList list) {
        int curSize = items.size();
        items.addAll(list);
        notifyItemRangeInserted(curSize, list.size());
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PulsaHolder pulsaHolder = (PulsaHolder) holder;
        ProductItem item = (ProductItem) items.get(position);
        // Example: description "X" and code "Y" show as "X (Y)".
        pulsaHolder.descText.setText(item.getDescription() + " (" + item.getCode() + ")");
        pulsaHolder.priceText.setText("Rp " + helper.formatNumber(item.getPrice() + ""));
        // The listener can get the product by reading the clicked button's tag.
        pulsaHolder.buyButton.setTag(item);
    }

    private class PulsaHolder extends ClickableListAdapter.ItemViewHolder {

        private TextView descText;
        private TextView priceText;
        private View buyButton;

        PulsaHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.description);
            priceText = itemView.findViewById(R.id.price);
            buyButton = itemView.findViewById(R.id.beli);
            // Buttons in holders made before setClickListener was called keep a null listener.
            buyButton.setOnClickListener(clickListener);
        }
    }
}
