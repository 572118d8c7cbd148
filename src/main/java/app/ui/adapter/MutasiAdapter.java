/*
 * Shows balance movement records. Each bind builds a description with the detail in bold, shows
 * the signed amount colored by its sign, and shows the start and end balances. All money is
 * formatted by ShareHelper with an "Rp " prefix. A "more" view on each row carries the item in its
 * tag and fires the listener given through setClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MutasiItem;
import app.share.ShareHelper;
import id.te.duniapulsaku.R;

public class MutasiAdapter extends BaseListAdapter {

    /**
     * Read only when a holder is built, so setClickListener has to be called before rows are
     * created. Holders made earlier keep the listener that was current when they were made.
     */
    private View.OnClickListener clickListener;
    private int colorPositive;
    private ShareHelper helper;

    public MutasiAdapter(Context context) {
        super(context);

        // init share helper
        helper = new ShareHelper(context);

        // warna teks
        colorPositive = context.getResources().getColor(R.color.hijau_087c02);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MutasiHolder(inflater
                .inflate(R.layout.content_adapter_mutasi_saldo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MutasiItem item = (MutasiItem) getItem(position);
        MutasiHolder mutasiHolder = (MutasiHolder) holder;

        // Example: description "Transfer" and detail "X" give "Transfer: <b>X</b>", which renders
        // with X in bold. Any markup already in either value is parsed as well.
        String desc = item.getDescription() + ": " + "<b>" + item.getDetail() + "</b>";
        Spanned html;
        // Html.fromHtml(String, int) exists from API 24. Older devices use the single-argument
        // form, which behaves like FROM_HTML_MODE_LEGACY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = Html.fromHtml(desc);
        }
        mutasiHolder.moreView.setTag(item);
        mutasiHolder.descText.setText(html);
        mutasiHolder.dateText.setText(item.getDate());
        // The sign string goes before the currency: sign "-" gives "-Rp " followed by the
        // formatted amount.
        mutasiHolder.amountText.setText(item.getSign() + "Rp " + helper.formatNumber(item.getAmount() + ""));

        // atur warna
        mutasiHolder.amountText.setTextColor(item.getSign().equals("+") ? colorPositive : Color.RED);

        mutasiHolder.startBalanceText.setText("Rp " + helper.formatNumber(item.getStartBalance() + ""));
        mutasiHolder.endBalanceText.setText("Rp " + helper.formatNumber(item.getEndBalance() + ""));
        mutasiHolder.rootView.setTag(new ClickTag(item, position));
    }

    private class MutasiHolder extends ClickableListAdapter.ItemViewHolder {

        TextView descText;
        TextView dateText;
        TextView amountText;
        TextView startBalanceText;
        TextView endBalanceText;
        View moreView;

        MutasiHolder(View itemView) {
            super(itemView);
            descText = (TextView) itemView.findViewById(R.id.deskripsi_mutasi);
            dateText = (TextView) itemView.findViewById(R.id.tanggal_mutasi);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            startBalanceText = (TextView) itemView.findViewById(R.id.saldo_awal);
            endBalanceText = (TextView) itemView.findViewById(R.id.saldo_akhir);
            moreView = itemView.findViewById(R.id.more);
            moreView.setOnClickListener(clickListener);
        }
    }
}
