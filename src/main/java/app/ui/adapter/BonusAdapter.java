/*
 * Shows bonus records as numbered rows, using the list storage of BaseListAdapter. Each bind fills
 * the row's text views from a BonusItem and picks a status icon. Amounts pass through
 * ShareHelper.formatNumber with an "Rp " prefix.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.BonusItem;
import app.share.ShareHelper;
import id.te.duniapulsaku.R;

public class BonusAdapter extends BaseListAdapter {

    /**
     * Created once per adapter and reused for number formatting in every bind.
     */
    private ShareHelper helper;

    public BonusAdapter(Context context) {
        super(context);

        // init share helper
        helper = new ShareHelper(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BonusHolder(inflater.inflate(R.layout.content_adapter_bonus, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The list must hold only BonusItem objects, or this cast throws.
        BonusItem item = (BonusItem) getItem(position);
        BonusHolder bonusHolder = (BonusHolder) holder;
        // Row numbers are 1-based: position 0 shows "1".
        bonusHolder.noText.setText(position + 1 + "");
        bonusHolder.idText.setText(item.getId());
        bonusHolder.dateText.setText(item.getDate());
        bonusHolder.descText.setText(item.getDescription());
        bonusHolder.levelText.setText(item.getLevel() + "");
        bonusHolder.bonusText.setText("Rp " + helper.formatNumber(item.getBonus() + ""));
        // Status 1 shows the check icon, and every other value shows the clock icon. Because the
        // icon is set on every bind, it replaces whatever a recycled row held.
        bonusHolder.statusIcon.setImageResource(item.getStatus() == 1 ? R.drawable.ic_check : R.drawable.ic_access_time);
    }

    private class BonusHolder extends ClickableListAdapter.ItemViewHolder {

        private TextView noText;
        private TextView idText;
        private TextView dateText;
        private TextView descText;
        private TextView levelText;
        private TextView bonusText;
        private ImageView statusIcon;

        /**
         * Each view is looked up once per inflated row, so binding does not search the layout
         * again.
         */
        BonusHolder(View itemView) {
            super(itemView);
            noText = itemView.findViewById(R.id.no);
            idText = itemView.findViewById(R.id.id);
            dateText = itemView.findViewById(R.id.tanggal);
            descText = itemView.findViewById(R.id.keterangan);
            levelText = itemView.findViewById(R.id.level);
            bonusText = itemView.findViewById(R.id.bonus);
            statusIcon = itemView.findViewById(R.id.status);
        }
    }
}
