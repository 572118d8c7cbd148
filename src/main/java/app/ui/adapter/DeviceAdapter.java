/*
 * Lists devices by name, one row per DeviceItem kept by BaseListAdapter. Each row root is tagged
 * with a ClickTag holding the item and its position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.DeviceItem;
import id.te.duniapulsaku.R;

public class DeviceAdapter extends BaseListAdapter {

    public DeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(inflater.inflate(R.layout.content_adapter_perangkat, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The list must hold only DeviceItem objects, or this cast throws.
        DeviceItem item = (DeviceItem) getItem(position);
        DeviceHolder deviceHolder = (DeviceHolder) holder;
        deviceHolder.deviceText.setText(item.getDeviceName());
        // The stored position is the one at bind time. It stays as is until the row is bound
        // again.
        deviceHolder.rootView.setTag(new ClickTag(item, position));
    }

    private class DeviceHolder extends ClickableListAdapter.ItemViewHolder {

        private TextView deviceText;

        DeviceHolder(View itemView) {
            super(itemView);
            deviceText = itemView.findViewById(R.id.perangkat);
        }
    }
}
