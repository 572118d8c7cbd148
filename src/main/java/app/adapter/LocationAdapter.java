/*
 * Binds ListItem entries to rows that show only the item's name, and tags each row with a ClickTag
 * holding the item and its position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.te.duniapulsaku.R;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

import app.model.ListItem;

public class LocationAdapter extends BaseListAdapter {

    public LocationAdapter(Context context){
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        LocationViewHolder holder = (LocationViewHolder) viewHolder;
        ListItem location = (ListItem) getItem(index);
        holder.locationName.setText(location.getName());
        // The tag goes on rootView from the base holder rather than on itemView, so code reading
        // the click tag has to look at that view. It is replaced on each bind because holders are
        // reused.
        holder.rootView.setTag(new ClickableListAdapter.ClickTag(location, index));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(inflater.inflate(R.layout.content_adapter_lokasi, parent, false));
    }

    private class LocationViewHolder extends ClickableListAdapter.ItemViewHolder{
        private TextView locationName;

        LocationViewHolder(View view){
            super(view);
            locationName = view.findViewById(R.id.nama_lokasi);
        }
    }
}
