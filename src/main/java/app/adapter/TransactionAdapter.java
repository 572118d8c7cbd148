/*
 * Binds Transaction items into rows showing the invoice number, the status capitalized on a
 * background colour taken from the data, date and time, title, subtitle, an Rp total and an image
 * loaded by Glide. ShareHelper supplies the capitalization and number formatting. Each row's
 * rootView is tagged with the transaction and its position for click handling.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.share.ShareHelper;

import id.te.duniapulsaku.R;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

import app.model.Transaction;

public class TransactionAdapter extends BaseListAdapter {
    private ShareHelper helper;

    public TransactionAdapter(Context context){
        super(context);
        helper = new ShareHelper(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Transaction transaction = (Transaction) getItem(position);
        TransactionViewHolder holder = (TransactionViewHolder) viewHolder;
        // Tagging rootView, not itemView, means click code must read the tag from that view; the
        // tag is renewed each bind since holders are reused.
        holder.rootView.setTag(new ClickableListAdapter.ClickTag(transaction, position));
        holder.invoiceNumber.setText(transaction.getInvoiceNumber());
        holder.statusText.setText(helper.capitalize(transaction.getStatus()));
        // The status colour comes from the data; Color.parseColor throws on a string it cannot
        // read, and the row still binds with no background, not a recycled row's colour.
        try{
            holder.statusText.setBackgroundColor(Color.parseColor(transaction.getStatusColor()));
        }
        catch(Exception e){
            e.printStackTrace();
            holder.statusText.setBackground(null);
        }
        // Date and time are joined with one space; a null part prints as the text null.
        holder.dateText.setText(transaction.getDate() + " " + transaction.getTime());
        holder.titleText.setText(transaction.getTitle());
        holder.subtitleText.setText(transaction.getSubtitle());
        // Prefixing an empty string turns the total into text before it reaches formatNumber,
        // which the other adapters also call with strings.
        holder.totalPrice.setText("Rp " + helper.formatNumber("" + transaction.getTotalPrice()));
        // A failed load shows broken_image.
        Glide.with(context).load(transaction.getImageUrl()).error(R.drawable.broken_image).into(holder.image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(inflater.inflate(R.layout.content_adapter_transaksi_toko_online, parent, false));
    }

    private class TransactionViewHolder extends ClickableListAdapter.ItemViewHolder{
        private TextView invoiceNumber, statusText, dateText, titleText, subtitleText, totalPrice;
        private ImageView image;

        TransactionViewHolder(View view){
            super(view);
            invoiceNumber = view.findViewById(R.id.invoice);
            statusText = view.findViewById(R.id.status);
            dateText = view.findViewById(R.id.tanggal);
            titleText = view.findViewById(R.id.title);
            subtitleText = view.findViewById(R.id.subtitle);
            image = view.findViewById(R.id.image);
            totalPrice = view.findViewById(R.id.total_pembayaran);
        }
    }
}
