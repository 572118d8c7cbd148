/*
 * Binds ProductDetail items into product cards showing the first thumbnail through Glide, the
 * title, a price prefixed with Rp, an optional struck-through second price, an optional special
 * label and a rating. An optional width ratio fixes each card's width as a share of the screen.
 * That width is applied when a holder is created, so setItemWidthRatio must be called before the
 * list creates its rows. Each card is tagged with the product and its position for click handling.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lid.lib.LabelImageView;

import app.model.ProductDetail;

import app.share.ShareHelper;

import id.te.duniapulsaku.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

public class ProductAdapter extends BaseListAdapter {
    private ShareHelper helper;
    /**
     * Null until setItemWidthRatio is called; one instance is shared by every holder created
     * afterwards.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    public ProductAdapter(Context context){
        super(context);
        helper = new ShareHelper(context);
    }

    public void setItemWidthRatio(double ratio){
        // Width is the ratio times the screen width, cut to an int. For example, ratio 0.45 on a
        // 1080-wide screen gives 486, with the height left to wrap the content.
        itemLayoutParams = new LinearLayout.LayoutParams(
            (int) (ratio * helper.getScreenWidth()),
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProductViewHolder holder = (ProductViewHolder) viewHolder;
        ProductDetail product = (ProductDetail) getItem(position);
        // The click tag is reset each bind because holders are reused.
        holder.itemView.setTag(new ClickableListAdapter.ClickTag(product, position));
        // Only the first thumbnail is loaded, and only when the list is not empty; a failed load
        // shows broken_image.
        if (!product.getThumbnail().isEmpty())
            Glide.with(context).load(product.getThumbnail().get(0)).error(R.drawable.broken_image).into(holder.productImage);
        holder.productName.setText(product.getTitle());
        holder.productPrice.setText("Rp " + helper.formatNumber(product.getHarga()));
        // The struck-through price is the old one, shown only when set and different.
        if (!TextUtils.isEmpty(product.getHarga2()) && !product.getHarga2().equals(product.getHarga())) {
            // Both branches set visibility because a reused holder may still show the previous
            // product's second price.
            holder.discountPrice.setVisibility(View.VISIBLE);
            holder.discountPrice.setText("Rp " + helper.formatNumber(product.getHarga2()));
        } else {
            holder.discountPrice.setVisibility(View.GONE);
        }
        // Only a null label hides the view; an empty but non-null label still leaves it visible.
        if (product.getLabelKhusus() == null) {
            holder.specialLabel.setVisibility(View.GONE);
        } else {
            holder.specialLabel.setVisibility(View.VISIBLE);
            holder.specialLabel.setText(product.getLabelKhusus());
        }
        holder.ratingBar.setRating(product.getRating());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(inflater.inflate(R.layout.content_adapter_produk_ecommerce, parent, false));
    }

    private class ProductViewHolder extends ClickableListAdapter.ItemViewHolder{
        private TextView productName, productPrice, discountPrice, specialLabel;
        private MaterialRatingBar ratingBar;
        private LabelImageView productImage;

        ProductViewHolder(View view){
            super(view);
            // Holders built before setItemWidthRatio was called keep the layout's own width.
            if(itemLayoutParams != null) view.setLayoutParams(itemLayoutParams);
            productImage = view.findViewById(R.id.image_produk);
            productName = view.findViewById(R.id.nama_produk);
            productPrice = view.findViewById(R.id.harga_nett);
            discountPrice = view.findViewById(R.id.harga_disc);
            specialLabel = view.findViewById(R.id.label_khusus);
            ratingBar = view.findViewById(R.id.rating_produk);

            // Strike-through is ORed into the existing paint flags once per holder, so the
            // layout's other flags stay and it lasts across binds.
            discountPrice.setPaintFlags(discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
