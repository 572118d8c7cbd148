/*
 * Binds MediaItem entries to thumbnail cells. Glide loads each item's URI, falling back to
 * broken_image on error, and a video marker is shown only for video items. Each cell is tagged
 * with the item and its position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import id.te.duniapulsaku.R;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

import app.model.MediaItem;

public class ThumbnailAdapter extends BaseListAdapter {

    public ThumbnailAdapter(Context context){
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
        MediaItem thumbnail = (MediaItem) getItem(index);
        // Both visibilities are set because a reused cell may still show the marker from a video
        // it displayed before.
        holder.videoSign.setVisibility(thumbnail.isVideo() ? View.VISIBLE : View.GONE);
        Glide.with(context).load(thumbnail.getUri()).error(R.drawable.broken_image).into(holder.thumbnail);
        holder.itemView.setTag(new ClickableListAdapter.ClickTag(thumbnail, index));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(inflater.inflate(R.layout.content_adapter_thumbnail, parent, false));
    }

    private class ThumbnailViewHolder extends ClickableListAdapter.ItemViewHolder {
        private ImageView thumbnail;
        private View videoSign;

        public ThumbnailViewHolder(View view){
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            videoSign = view.findViewById(R.id.video_sign);
        }
    }

}
