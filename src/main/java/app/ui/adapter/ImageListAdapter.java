/*
 * Shows a titled list keeping its own item list rather than BaseListAdapter's. Each row shows
 * either a remote image loaded by Glide or a local icon resource. The choice is made on every
 * bind, depending on whether the item's image URL is empty. Each row root is tagged with its item
 * and position.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.model.ImageItem;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class ImageListAdapter extends ClickableListAdapter {

    private ArrayList items;
    /**
     * Built once and reused for every load, so the error drawable is set in a single place.
     */
    private RequestOptions imageOptions;

    public ImageListAdapter(Context context) {
        super(context);
        items = new ArrayList();
        // The error drawable is passed to the options method error, and those options are
        // applied to every URL load.
        imageOptions = new RequestOptions().error(R.drawable.broken_image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(inflater.inflate(R.layout.content_adapter_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageItem item = (ImageItem) items.get(position);
        ImageHolder imageHolder = (ImageHolder) holder;
        imageHolder.titleText.setText(item.getTitle());

        // TextUtils.isEmpty treats both null and "" as empty, so either one takes the local icon
        // path.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            // A load this recycled row started for an earlier item is cancelled first.
            Glide.with(context).clear(imageHolder.iconImage);
            imageHolder.iconImage.setImageResource(item.getIconRes());
        } else {
            // Glide cancels any earlier request on the same ImageView when into starts a new one,
            // so this path needs no separate clear.
            Glide.with(context)
                    .load(item.getImageUrl())
                    .apply(imageOptions)
                    .into(imageHolder.iconImage);
        }

        imageHolder.rootView.setTag(new ClickTag(item, position));
    }

    public void addItems(ArrayList list) {
        int curSize = items.size();
        items.addAll(list);
        // Example: with 5 items and a list of 3, rows 5 to 7 are announced as inserted.
        notifyItemRangeInserted(curSize, list.size());
    }

    public void clearItems() {
        items.clear();
        // Clearing removes all rows at once, so a full data-set change is reported.
        notifyDataSetChanged();
    }

    private class ImageHolder extends ClickableListAdapter.ItemViewHolder {

        private TextView titleText;
        private ImageView iconImage;

        ImageHolder(final View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            iconImage = itemView.findViewById(R.id.icon);
        }
    }
}
