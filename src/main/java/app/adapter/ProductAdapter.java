package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.media.session.b_2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lid.lib.LabelImageView;

import app.share.ShareHelper;

import id.te.duniapulsaku.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

public class ProductAdapter extends BaseListAdapter {
    private ShareHelper helper;
    private LinearLayout.LayoutParams itemLayoutParams;

    public ProductAdapter(Context context){
        super(context);
        helper = new ShareHelper(context);
    }

    /**
     * Sets the item width as a fraction of screen width, e.g. 0.5 x 720 = 360 px. Only holders
     * created afterwards get it.
     */
    public void setItemWidthRatio(double ratio){
        itemLayoutParams = new LinearLayout.LayoutParams(
            (int) (ratio * helper.getScreenWidth()),
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProductViewHolder holder = (ProductViewHolder) viewHolder;
        b_2.a(getItem(position));
        throw null;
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
            // Stays null unless setItemWidthRatio was called first, in which case the layout's own
            // params are kept.
            if(itemLayoutParams != null) view.setLayoutParams(itemLayoutParams);
            productImage = view.findViewById(R.id.image_produk);
            productName = view.findViewById(R.id.nama_produk);
            productPrice = view.findViewById(R.id.harga_nett);
            discountPrice = view.findViewById(R.id.harga_disc);
            specialLabel = view.findViewById(R.id.label_khusus);
            ratingBar = view.findViewById(R.id.rating_produk);

            // OR keeps the existing paint flags while adding strike-through; it is set once per
            // holder, so binds need not repeat it.
            discountPrice.setPaintFlags(discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
