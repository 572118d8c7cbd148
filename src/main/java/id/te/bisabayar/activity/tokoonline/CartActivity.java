package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.b_2;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.AppDatabase;
import app.share.DialogUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.io.Serializable;
import java.util.ArrayList;

import model.CartItem;

/**
 * Cart screen. Rows are built from the cart items in AppDatabase, and the total is recomputed from
 * the rows. The cart reloads when a product or edit screen it opened returns RESULT_OK.
 */
@SuppressLint("SetTextI18n")
public class CartActivity extends BaseActivity implements OnClickListener {

    private View payButton;
    private TextView totalText;
    private LinearLayout cartContainer;

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are chained: the clicked view's tag is the row view, and the row view's tag is
            // its CartItem.
            v = (View) v.getTag();
            CartItem item = (CartItem) v.getTag();

            AppDatabase.getInstance();
            item.prepare();
            throw null;
        }
    };

    private OnClickListener productClickListener = v -> openProductDetail(v);

    private OnClickListener editClickListener = v -> openEditDetail(v);


    /**
     * Sums quantity times unit price over every row, e.g. 2 x 52000 + 1 x 60000 = 164000. With no
     * rows the text is left as it was.
     */
    private void updateTotal() {
        double total = 0;
        if (cartContainer.getChildCount() > 0) {
            View holder;
            CartItem item;
            String sh;
            for (int i = 0; i < cartContainer.getChildCount(); i++) {
                // Each child of cartContainer is one row, tagged with its CartItem.
                holder = (View) cartContainer.getChildAt(i);
                item = (CartItem) holder.getTag();
                // The unit price is read from the holder_harga view's tag as text. It must parse
                // as a double, or Double.parseDouble throws NumberFormatException.
                sh = holder.findViewById(R.id.holder_harga).getTag().toString();
                total += item.getQuantity() * Double.parseDouble(sh);
            }
            totalText.setText("Rp " + balanceHelper.format("" + total));
        }
    }

    private void openProductDetail(View holder) {
        b_2.a(holder.getTag());

        startActivityForResult(new Intent(context, DetailBarangActivity.class).putExtra("produk", (Serializable) null), 1);
    }

    private void openEditDetail(View holder) {
        b_2.a(holder.getTag());

        startActivityForResult(new Intent(context, EditDetailPesananActivity.class).putExtra("produk", (Serializable) null),
                1);
    }

    /**
     * Clears existing rows first, so reloading after a result does not duplicate them. An empty
     * cart hides the pay section and shows a message instead.
     */
    private void loadCart() {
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

                TextView t = (TextView) holder.findViewById(R.id.nama_produk);
                throw null;
            }
            // The total is computed only once every row has been added.
            updateTotal();
        } else {
            findViewById(R.id.layout_bayar).setVisibility(View.GONE);
            findViewById(R.id.byg).setVisibility(View.GONE);
            DialogUtil.showMessage(context, "Keranjang belanja Anda kosong");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both the product and edit screens. Only a successful result
        // triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 1) {
            loadCart();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            // Whether the cart is empty is judged by the rows on screen, not by the database.
            if (cartContainer.getChildCount() > 0) {
                startActivity(new Intent(this, ShippingActivity.class));
            } else {
                DialogUtil.showMessage(CartActivity.this, "Maaf keranjang belanja anda kosong");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Keranjang Belanja");
        setContentView(R.layout.activity_cart);

        totalText = findViewById(R.id.total_belanja);
        cartContainer = findViewById(R.id.layout_item_cart);

        payButton = findViewById(R.id.bayar);
        payButton.setOnClickListener(this);


        loadCart();
    }

}
