/*
 * Binds auction Product items into cards with an image, title, price, special label and remaining
 * time, and can redraw every card once a second so the remaining time stays current.
 * startCountdown runs a java.util.Timer whose task posts notifyDataSetChanged through a Handler,
 * so the refresh runs on the handler's thread rather than the timer's; stopCountdown cancels it.
 * Card width follows an optional ratio of the screen width, applied only to holders created after
 * setItemWidthRatio.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lid.lib.LabelImageView;

import app.model.Product;

import app.share.ShareHelper;

import id.te.duniapulsaku.R;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

public class ProductAuctionAdapter extends BaseListAdapter {
    private Timer countdownTimer;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter.
     */
    private Handler handler = new Handler();
    private ShareHelper helper;
    private LinearLayout.LayoutParams itemLayoutParams;

    public ProductAuctionAdapter(Context context){
        super(context);
        helper = new ShareHelper(context);
    }

    public void setItemWidthRatio(double ratio){
        itemLayoutParams = new LinearLayout.LayoutParams(
                (int) (ratio * helper.getScreenWidth()),
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AuctionViewHolder holder = (AuctionViewHolder) viewHolder;
        Product product = (Product) getItem(position);
        holder.itemView.setTag(new ClickableListAdapter.ClickTag(product, position));
        // With no thumbnails, Glide is given null instead of being skipped, so a reused card gets
        // a fresh request rather than keeping the previous product's image.
        Glide.with(context)
                .load(product.getThumbnail().isEmpty() ? null : product.getThumbnail().get(0))
                .error(R.drawable.broken_image)
                .into(holder.productImage);
        holder.productName.setText(product.getTitle());
        holder.netPrice.setText("Rp " + helper.formatNumber(product.getHarga()));
        holder.specialLabel.setText(product.getLabelKhusus());
        // Visibility is set both ways since holders are reused.
        holder.specialLabel.setVisibility(product.getLabelKhusus() == null ? View.GONE : View.VISIBLE);
        // time left to the auction's close, against now on every bind
        holder.remainingTime.setText(product.getSisaWaktu());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuctionViewHolder(inflater.inflate(R.layout.content_adapter_barang_lelang, parent, false));
    }

    public void startCountdown(){
        // Cancelling first keeps repeated calls from stacking timers that would refresh several
        // times a second.
        stopCountdown();
        countdownTimer = new Timer();
        // The first run is immediate (delay 0), then one follows every 1000 ms until stopCountdown
        // cancels the timer, whose background thread lives until then.
        countdownTimer.schedule(new TimerTask() {
            private void refreshAdapter(){
                notifyDataSetChanged();
            }

            @Override
            public void run() {
                // The timer thread only posts the refresh, so the adapter is notified on the
                // handler's thread that owns the list.
                handler.post(this::refreshAdapter);
            }
        }, 0, 1000);
    }

    /**
     * Does nothing when no timer is running. Callers should call it once the list is no longer
     * shown, or the timer keeps posting refreshes.
     */
    public void stopCountdown(){
        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private class AuctionViewHolder extends ClickableListAdapter.ItemViewHolder{
        private TextView remainingTime, productName, netPrice, specialLabel;
        private LabelImageView productImage;

        public AuctionViewHolder(View view){
            super(view);
            if(itemLayoutParams != null) view.setLayoutParams(itemLayoutParams);
            remainingTime = view.findViewById(R.id.sisa_waktu);
            productImage = view.findViewById(R.id.image_produk);
            productName = view.findViewById(R.id.nama_produk);
            netPrice = view.findViewById(R.id.harga_nett);
            specialLabel = view.findViewById(R.id.label_khusus);

        }
    }
}
