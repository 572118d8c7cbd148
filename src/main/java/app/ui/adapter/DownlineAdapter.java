/*
 * Shows downline members as numbered rows. The ids, name, balance, upPrice and last transaction
 * come from each DownlineItem, and money goes through ShareHelper.formatNumber with an "Rp "
 * prefix. A status code sets both a label and its color. The two colors are resolved once in the
 * constructor and reused on every bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.DownlineItem;
import app.share.ShareHelper;
import id.te.duniapulsaku.R;

public class DownlineAdapter extends BaseListAdapter {

    private int colorInactive;
    private int colorActive;
    private ShareHelper helper;

    public DownlineAdapter(Context context) {
        super(context);

        // init share helper
        helper = new ShareHelper(context);

        // warna teks
        colorInactive = context.getResources().getColor(R.color.merah_b5160a);
        colorActive = context.getResources().getColor(R.color.hijau_087c02);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownlineHolder(inflater.inflate(R.layout.content_adapter_downline, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownlineItem item = (DownlineItem) getItem(position);
        DownlineHolder downlineHolder = (DownlineHolder) holder;
        // Rows are 1-based: position 4 shows "5".
        downlineHolder.noText.setText(position + 1 + "");
        downlineHolder.idMemberText.setText(item.getIdMember());
        downlineHolder.nameText.setText(item.getName());
        // The value is turned into a string with + "" before formatting, so formatNumber receives
        // text rather than a number.
        downlineHolder.balanceText.setText("Rp " + helper.formatNumber(item.getBalance() + ""));
        downlineHolder.upPriceText.setText("Rp " + helper.formatNumber(item.getUpPrice() + ""));
        downlineHolder.lastTrxText.setText(item.getLastTrx());

        // Codes 0 and 2 share colorInactive and differ only in their label, while code 1 uses
        // colorActive. Any other code sets neither text nor color, so the view keeps what it last
        // showed.
        int status = item.getStatus();
        if (status == 0) {
            downlineHolder.statusText.setText("Tidak Aktif");
            downlineHolder.statusText.setTextColor(colorInactive);
        } else if (status == 1) {
            downlineHolder.statusText.setText("Aktif");
            downlineHolder.statusText.setTextColor(colorActive);
        }  else if (status == 2) {
            downlineHolder.statusText.setText("Diblokir");
            downlineHolder.statusText.setTextColor(colorInactive);
        }

        // The row root's tag carries the item and its bind-time position.
        downlineHolder.rootView.setTag(new ClickTag(item, position));
    }

    private class DownlineHolder extends ClickableListAdapter.ItemViewHolder {

        private TextView idMemberText;
        private TextView nameText;
        private TextView balanceText;
        private TextView upPriceText;
        private TextView lastTrxText;
        private TextView statusText;
        private TextView noText;

        /**
         * Each view is looked up once per inflated row.
         */
        DownlineHolder(View itemView) {
            super(itemView);
            idMemberText = itemView.findViewById(R.id.id_member);
            nameText = itemView.findViewById(R.id.nama);
            balanceText = itemView.findViewById(R.id.saldo);
            upPriceText = itemView.findViewById(R.id.up_harga);
            lastTrxText = itemView.findViewById(R.id.last_trx);
            statusText = itemView.findViewById(R.id.status);
            noText = itemView.findViewById(R.id.no);
        }
    }
}
