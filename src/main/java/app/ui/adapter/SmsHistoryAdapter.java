/*
 * Binds one SmsItem per row of a RecyclerView into the content_adapter_sms_history layout. Its
 * five text views are looked up once per holder and filled on each bind. Clicks go through the row
 * handlers inherited from ClickableListAdapter.ItemViewHolder, which read the ClickTag set during
 * binding.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SmsItem;
import id.te.duniapulsaku.R;

/**
 * Each row shows one sent SMS: method and date, the message, the phone number and the type. The
 * row tag carries the item for the long-press handler.
 */
public class SmsHistoryAdapter extends BaseListAdapter {

    public SmsHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmsHolder(inflater.inflate(R.layout.content_adapter_sms_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem comes from the base list adapter; an entry that isn't an SmsItem fails this
        // cast.
        SmsItem item = (SmsItem) getItem(position);
        SmsHolder smsHolder = (SmsHolder) holder;
        smsHolder.metodeText.setText(item.getMetode());
        smsHolder.dateText.setText(item.getDate());
        smsHolder.messageText.setText(item.getMessage());
        smsHolder.phoneText.setText(item.getPhone());
        smsHolder.typeText.setText(item.getType());
        // Set on every bind because holders are recycled; a reused row would otherwise report the
        // previous item and position to the click handlers.
        smsHolder.rootView.setTag(new ClickTag(item, position));
    }

    private class SmsHolder extends ClickableListAdapter.ItemViewHolder {

        private TextView metodeText;
        private TextView dateText;
        private TextView messageText;
        private TextView phoneText;
        private TextView typeText;

        SmsHolder(View itemView) {
            super(itemView);
            metodeText = itemView.findViewById(R.id.metode);
            dateText = itemView.findViewById(R.id.tanggal);
            messageText = itemView.findViewById(R.id.pesan);
            phoneText = itemView.findViewById(R.id.no_hp);
            typeText = itemView.findViewById(R.id.tipe);
        }
    }
}
