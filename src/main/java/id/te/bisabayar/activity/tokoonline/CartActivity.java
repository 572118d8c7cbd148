/*
 * Shows the shopping cart kept in the local AppDatabase as one inflated row per CartItem, with a
 * running total. loadCart rebuilds every row from the database. It stores the CartItem in each
 * row's tag and the row itself in its delete button's tag, so the shared click listeners can find
 * their data. updateTotal sums quantity times the unit price held in each row's price tag. The
 * product and edit screens are started with request code 1, and an OK result from either reloads
 * the whole cart. Deleting removes one row and recomputes the total, and the pay button opens
 * shipping only while rows exist.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.data.AppDatabase;
import app.model.CartItem;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class CartActivity extends BaseActivity implements OnClickListener {

    private View payButton;
    private TextView totalText;
    private LinearLayout cartContainer;

    /**
     * The delete view's tag is its row and the row's tag is the CartItem, hence the two lookups.
     * The entry is deleted from the database before the view is removed, so a later loadCart does
     * not bring it back.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v = (View) v.getTag();
            CartItem item = (CartItem) v.getTag();

            AppDatabase.getInstance().deleteCartItem(item.getId());
            item.prepare();
            cartContainer.removeView(v);
            // The last row gone: loadCart shows the empty-cart state.
            if (cartContainer.getChildCount() > 0)
                updateTotal();
            else
                loadCart();
        }
    };

    private OnClickListener productClickListener = v -> openProductDetail(v);

    private OnClickListener editClickListener = v -> openEditDetail(v);


    /**
     * Adds quantity × unit price over all rows; for example, rows 2 × 52000 and 1 × 60000 give
     * 164000, formatted after "Rp ". With no rows the total text is left unchanged, which is why
     * deleting the last row calls loadCart instead. A tag that is not numeric makes parseDouble
     * throw NumberFormatException.
     */
    private void updateTotal() {
        double total = 0;
        if (cartContainer.getChildCount() > 0) {
            View holder;
            CartItem item;
            String priceText;
            for (int i = 0; i < cartContainer.getChildCount(); i++) {
                holder = cartContainer.getChildAt(i);
                item = (CartItem) holder.getTag();
                // The visible text mixes quantity and a formatted price, so only the raw tag
                // string can be parsed.
                priceText = holder.findViewById(R.id.holder_harga).getTag().toString();
                total += item.getQuantity() * Double.parseDouble(priceText);
            }
            totalText.setText("Rp " + balanceHelper.formatNumber("" + total));
        }
    }

    /**
     * The row's tag supplies the CartItem; request code 1 lets an OK result from the detail screen
     * reload the cart.
     */
    private void openProductDetail(View holder) {
        CartItem item = (CartItem) holder.getTag();

        startActivityForResult(new Intent(context, DetailBarangActivity.class).putExtra("produk", item.getProduct()), 1);
    }

    /**
     * Also passes the cart id so the edit screen works on this stored entry; the same request code
     * 1 triggers a reload on OK.
     */
    private void openEditDetail(View holder) {
        CartItem item = (CartItem) holder.getTag();

        startActivityForResult(new Intent(context, EditDetailPesananActivity.class).putExtra("produk", item.getProduct())
                        .putExtra("id_cart", item.getId()),
                1);
    }

    private void loadCart() {
        // Clearing first keeps repeated calls, after an edit or the last delete, from duplicating
        // rows.
        cartContainer.removeAllViews();

        AppDatabase db = AppDatabase.getInstance();
        ArrayList<CartItem> list = db.getCartItems();
        if (list.size() > 0) {
            CartItem item;
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                item.prepare();

                View holder = getLayoutInflater()
                        .inflate(R.layout.content_item_cart, cartContainer, false);
                cartContainer.addView(holder);

                TextView t = holder.findViewById(R.id.nama_produk);
                t.setText(item.getProduct().getTitle());
                // holder_harga carries the unit price in its tag for updateTotal.
                TextView priceView = holder.findViewById(R.id.holder_harga);
                priceView.setTag("" + item.getPrice());
                priceView.setText(item.getQuantity() + " x Rp " + balanceHelper.formatNumber("" + item.getPrice()));
                StringBuilder variants = new StringBuilder();
                // Joins each variation's "isi" value with ", ", so entries A and B become "A, B";
                // no variations leaves the text empty.
                for (int j = 0; j < item.getVariasi().length(); j++)
                    variants.append(j > 0 ? ", " : "").append(item.getVariasi().optJSONObject(j).optString("isi"));
                ((TextView) holder.findViewById(R.id.variasi)).setText(variants.toString());
                ((TextView) holder.findViewById(R.id.catatan)).setText(item.getNote());
                // Only the first thumbnail is loaded, and a failed load shows broken_image. An
                // empty thumbnail list leaves the image view as inflated.
                if (!item.getProduct().getThumbnail().isEmpty())
                    Glide.with(this).load(item.getProduct().getThumbnail().get(0)).error(R.drawable.broken_image)
                            .into((ImageView) holder.findViewById(R.id.image_produk));

                holder.setTag(item);
                holder.setOnClickListener(productClickListener);
                View editView = holder.findViewById(R.id.ubah);
                editView.setTag(item);
                editView.setOnClickListener(editClickListener);
                View deleteView = holder.findViewById(R.id.hapus);
                // The delete view carries the row rather than the item, so deleteClickListener can
                // remove the row view itself.
                deleteView.setTag(holder);
                deleteView.setOnClickListener(deleteClickListener);
            }
            updateTotal();
        } else {
            // With no entries the payment bar and the byg view are hidden; nothing in this class
            // makes them visible again.
            findViewById(R.id.layout_bayar).setVisibility(View.GONE);
            findViewById(R.id.byg).setVisibility(View.GONE);
            ToastUtil.showInfo(context, "Keranjang belanja Anda kosong");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads; cancelled returns keep the current rows.
        if (resultCode == RESULT_OK && requestCode == 1) {
            loadCart();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            // An empty container means there is nothing to ship, so only a toast is shown.
            if (cartContainer.getChildCount() > 0) {
                startActivity(new Intent(this, ShippingActivity.class));
            } else {
                ToastUtil.showInfo(CartActivity.this, "Maaf keranjang belanja anda kosong");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Keranjang Belanja");
        setContentView(R.layout.activity_cart);

        // The views must be found before loadCart, which uses cartContainer and totalText.
        totalText = findViewById(R.id.total_belanja);
        cartContainer = findViewById(R.id.layout_item_cart);

        payButton = findViewById(R.id.bayar);
        payButton.setOnClickListener(this);


        loadCart();
    }

}
