/*
 * Inflates the content_adapter_ulasan layout for each row; binding sets nothing, so every row
 * shows the layout as inflated and, unlike the sibling adapters, carries no click tag.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.te.duniapulsaku.R;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

public class ReviewAdapter extends BaseListAdapter {
    public ReviewAdapter(Context context){
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewViewHolder(inflater.inflate(R.layout.content_adapter_ulasan, parent, false));
    }

    private class ReviewViewHolder extends ClickableListAdapter.ItemViewHolder{
        public ReviewViewHolder(View view){
            super(view);
        }
    }
}
