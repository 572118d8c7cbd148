/*
 * Binds CategoryItem entries to rows showing the category name, optionally followed by its product
 * count, and tags each row with the item and its position for clicks. A ShareHelper created once
 * per adapter formats the count.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareHelper;

import id.te.duniapulsaku.R;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

import app.model.CategoryItem;

public class CategoryAdapter extends BaseListAdapter {
    private ShareHelper helper;
    private boolean showAmount = true;

    public CategoryAdapter(Context context){
        super(context);
        helper = new ShareHelper(context);
    }

    /**
     * Read only during binding, so rows already on screen keep their old text until the adapter is
     * told to rebind them.
     */
    public void setShowAmount(boolean show){
        showAmount = show;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryItem category = (CategoryItem) getItem(position);
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        // When enabled, the helper-formatted product count is appended in parentheses after the
        // name; when disabled, only the name is shown.
        String amount = showAmount ? " (" + helper.formatNumber(""+category.getCount()) + ")" : "";
        holder.categoryName.setText(category.getName() + amount);
        // The whole row is tagged, so a click anywhere on it yields this CategoryItem and its
        // position.
        holder.itemView.setTag(new ClickableListAdapter.ClickTag(category, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.content_adapter_kategori_barang, parent, false));
    }

    private class CategoryViewHolder extends ClickableListAdapter.ItemViewHolder{
        private TextView categoryName;

        CategoryViewHolder(View view){
            super(view);
            categoryName = view.findViewById(R.id.category);
        }
    }
}
