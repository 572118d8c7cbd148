/*
 * Shows each item in the content_adapter_lelang layout with no per-item content; binding only tags
 * the row with a ClickTag of the item and its position, which is all a click handler gets back.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.te.duniapulsaku.R;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

public class AuctionListAdapter extends BaseListAdapter {

    public AuctionListAdapter(Context context){
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // Replaced on each bind since holders are recycled, so the tag always matches the row's
        // current position.
        viewHolder.itemView.setTag(new ClickableListAdapter.ClickTag(getItem(index), index));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuctionListViewHolder(inflater.inflate(R.layout.content_adapter_lelang, parent, false));
    }

    private class AuctionListViewHolder extends ClickableListAdapter.ItemViewHolder{

        public AuctionListViewHolder(View view){
            super(view);
        }
    }
}
