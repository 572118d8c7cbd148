/*
 * Lets the user pick colour and size variants, a quantity and a note for the product passed as
 * extra produk. It then writes a cart row to AppDatabase and closes with RESULT_OK. Variant chips
 * carry their Warna or Size in the tag, and on submit each checked chip becomes a JSON object with
 * nama, isi and harga in a variasi array. Wholesale tiers are listed under the price and are
 * hidden while a checked colour or size has its own price. isNewOrder chooses between inserting a
 * row and replacing the one named by extra id_cart, whose saved values are loaded back into the
 * form on create.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.AppDatabase;
import app.model.CartItem;
import app.model.ProductDetail;
import app.model.Size;
import app.model.Warna;
import app.share.DialogUtil;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import id.te.duniapulsaku.R;

import it.sephiroth.android.library.numberpicker.NumberPicker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDetailPesananActivity extends BaseDetailActivity implements View.OnClickListener, ChipGroup.OnCheckedChangeListener {
    private NumberPicker quantityPicker;
    private Spinner quantitySpinner;
    private Button submitButton;
    private ChipGroup sizeGroup;
    private ChipGroup colorGroup;
    private LinearLayout wholesaleLayout;
    private EditText noteInput;

    /**
     * True only when the product has at least one wholesale tier; showWholesale reveals nothing
     * otherwise.
     */
    private boolean isWholesaleEnabled = false;
    private ProductDetail product;

    /**
     * True when the screen adds a new cart row; the edit screen replaces the row given as extra
     * id_cart.
     */
    protected boolean isNewOrder() {
        return true;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isBottomBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {

        // A variant is added only for a group that has chips and a checked chip; with nothing
        // checked, the array stays empty.
        if (view == submitButton){
            JSONArray variasi = new JSONArray();
            if (colorGroup.getChildCount()>0){
                int selectedColorId = colorGroup.getCheckedChipId();
                if (selectedColorId != View.NO_ID){
                    View colorChip = colorGroup.findViewById(selectedColorId);
                    try {
                        Warna warna = (Warna) colorChip.getTag();
                        // The nama value warna is what the edit path in onCreate uses to route a
                        // saved variant back to the colour group.
                        JSONObject warnaVarian = new JSONObject()
                                .put("nama", "warna")
                                .put("isi", warna.getWarna())
                                .put("harga", warna.getHarga());
                        variasi.put(warnaVarian);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (sizeGroup.getChildCount()>0){
                int selectedSizeId = sizeGroup.getCheckedChipId();
                if (selectedSizeId != View.NO_ID){
                    View sizeChip = sizeGroup.findViewById(selectedSizeId);
                    try {
                        Size size = (Size) sizeChip.getTag();
                        JSONObject ukuranVarian = new JSONObject()
                                .put("nama", "ukuran")
                                .put("isi", size.getNama())
                                .put("harga", size.getHarga());
                        variasi.put(ukuranVarian);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Without a number picker, the quantity comes from the spinner: its position indexes
            // the string list kept in its tag, so position 2 gives "3"; with no selection it
            // defaults to 1.
            int intQuantity = quantityPicker == null ? (quantitySpinner.getSelectedItemPosition()>=0 ? Integer.parseInt(((ArrayList<String>)quantitySpinner.getTag()).get(quantitySpinner.getSelectedItemPosition())) : 1) : quantityPicker.getProgress();
            CartItem cartItem = new CartItem(product, intQuantity, variasi, noteInput.getText().toString());
            if (isNewOrder())
                AppDatabase.getInstance().insertCartItem(cartItem);
            else
                AppDatabase.getInstance().updateCartItem(getIntent().getLongExtra("id_cart", -1), cartItem);

            DialogUtil.showToast(context, new StringBuilder().append("'").append(product.getTitle())
                    .append(isNewOrder() ? "' berhasil dimasukkan ke keranjang" : "' berhasil diubah").toString());
            // RESULT_OK tells the caller the cart changed.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_detail_pesanan);
        setTitle("Input Pesanan");
        // The produk extra must be present, since all the setup below reads from it.
        product = (ProductDetail) getIntent().getSerializableExtra("produk");

        wholesaleLayout = findViewById(R.id.layout_grosir);
        sizeGroup = findViewById(R.id.group_variasi_ukuran);
        colorGroup = findViewById(R.id.group_variasi_warna);
        submitButton = findViewById(R.id.beli);
        noteInput = findViewById(R.id.catatan_tambahan);

        submitButton.setOnClickListener(this);

        TextView productNameText = findViewById(R.id.nama_produk);
        productNameText.setText(product.getTitle());
        ((TextView) findViewById(R.id.harga)).setText("Rp " + balanceHelper.formatNumber(product.getHarga()));

        // One chip per colour and per size; the chip's tag is its variant.
        for (Warna warna : product.getVariasi().getWarna()) {
            Chip chip = new Chip(this);
            chip.setText(warna.getWarna());
            chip.setCheckable(true);
            chip.setTag(warna);
            colorGroup.addView(chip);
        }
        for (Size size : product.getVariasi().getSize()) {
            Chip chip = new Chip(this);
            chip.setText(size.getNama());
            chip.setCheckable(true);
            chip.setTag(size);
            sizeGroup.addView(chip);
        }
        colorGroup.setOnCheckedChangeListener(this);
        sizeGroup.setOnCheckedChangeListener(this);

        // Each tier reads like "1 - 10 pcs : Rp 5.000", with the price formatted by balanceHelper.
        for (ProductDetail.Grosir tier : product.getHargaGrosir()) {
            TextView tierView = new TextView(this);
            tierView.setText(tier.getMin() + " - " + tier.getMax() + " pcs : Rp " + balanceHelper.formatNumber("" + tier.getPrice()));
            wholesaleLayout.addView(tierView);
        }
        isWholesaleEnabled = !product.getHargaGrosir().isEmpty();
        if (!isWholesaleEnabled)
            hideWholesale();

        // Quantities from 1 up to the stock.
        ArrayList<String> quantities = new ArrayList<>();
        // An empty stock string gives 1, and stock below 1 is raised to 1, so the spinner always
        // has at least one entry: "0" gives just 1, and "5" gives 1 to 5.
        int stock = TextUtils.isEmpty(product.getStokJumlah()) ? 1 : Math.max(1, Integer.parseInt(product.getStokJumlah()));
        for (int i = 1; i <= stock; i++)
            quantities.add("" + i);
        quantitySpinner = findViewById(R.id.jumlah);
        quantitySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, quantities));
        // The list is also stored as the tag, so onClick can read the chosen number by position.
        quantitySpinner.setTag(quantities);

        if (!isNewOrder()) {
            // Fills in the cart row being edited.
            long cartId = getIntent().getLongExtra("id_cart", -1);
            // Scans every cart row for this id; an unknown id leaves the form at its defaults.
            for (CartItem item : (ArrayList<CartItem>) AppDatabase.getInstance().getCartItems()) {
                if (item.getId() != cartId)
                    continue;
                // The saved quantity is capped at the current stock before becoming a position:
                // quantity 7 with stock 5 selects position 4, which is "5".
                quantitySpinner.setSelection(Math.min(item.getQuantity(), stock) - 1);
                noteInput.setText(item.getNote());
                for (int i = 0; i < item.getVariasi().length(); i++) {
                    String chosen = item.getVariasi().optJSONObject(i).optString("isi");
                    // Entries named warna go to the colour group and all others to the size group;
                    // a chip is checked when its text equals the saved isi.
                    ChipGroup group = item.getVariasi().optJSONObject(i).optString("nama").equals("warna") ? colorGroup : sizeGroup;
                    for (int j = 0; j < group.getChildCount(); j++) {
                        Chip chip = (Chip) group.getChildAt(j);
                        if (chip.getText().toString().equals(chosen))
                            chip.setChecked(true);
                    }
                }
            }
        }
    }

    private void hideWholesale(){
        wholesaleLayout.setVisibility(View.GONE);
    }

    private void showWholesale(){
        // Tiers are revealed only for products that have them.
        if (isWholesaleEnabled)
            wholesaleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lets subclasses relabel the submit button; it needs onCreate to have found the button first.
     */
    protected void setSubmitText(String string){
        submitButton.setText(string);
    }

    /**
     * Runs on a change in either group and reads both groups' current state, not the changed id. A
     * checked colour with a non-empty harga hides the tiers. Only when that is not the case is the
     * checked size tested the same way. If neither carries a price, the tiers show again, so
     * unchecking a priced size brings them back.
     */
    @Override
    public void onCheckedChanged(ChipGroup chipGroup, int id) {
        int selectedColorId = colorGroup.getCheckedChipId();
        boolean isColorSelected = false;
        if (selectedColorId != View.NO_ID){
            View colorChip = colorGroup.findViewById(selectedColorId);
            isColorSelected = !TextUtils.isEmpty(((Warna)colorChip.getTag()).getHarga());
        }

        int selectedSizeId = sizeGroup.getCheckedChipId();
        boolean isSizeSelected = false;

        if (!isColorSelected && selectedSizeId != View.NO_ID){
            View sizeChip = sizeGroup.findViewById(selectedSizeId);
            isSizeSelected = !TextUtils.isEmpty(((Size)sizeChip.getTag()).getHarga());
        }


        if (isColorSelected || isSizeSelected)
            hideWholesale();
        else
            showWholesale();
    }
}
