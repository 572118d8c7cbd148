package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.support.v4.media.session.b_2;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.AppDatabase;

import com.google.android.material.chip.ChipGroup;

import id.te.bisabayar.model.tokoonline.Size;
import id.te.bisabayar.model.tokoonline.Warna;
import id.te.duniapulsaku.R;

import it.sephiroth.android.library.numberpicker.NumberPicker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.CartItem;

/**
 * Order-detail screen: the user picks a colour, a size, a quantity and a note, and submitting adds
 * a CartItem.
 */
public class InputDetailPesananActivity extends BaseDetailActivity implements View.OnClickListener, ChipGroup.OnCheckedChangeListener {
    private NumberPicker quantityPicker;
    private Spinner quantitySpinner;
    private Button submitButton;
    private ChipGroup sizeGroup;
    private ChipGroup colorGroup;
    private LinearLayout wholesaleLayout;
    private EditText noteInput;

    private boolean isWholesaleEnabled = false;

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

        if (view == submitButton){
            // Each selected chip adds one {nama, isi, harga} entry. With nothing selected, or no
            // chips in a group, that variant is left out.
            JSONArray variasi = new JSONArray();
            if (colorGroup.getChildCount()>0){
                int selectedColorId = colorGroup.getCheckedChipId();
                if (selectedColorId != View.NO_ID){
                    View colorChip = colorGroup.findViewById(selectedColorId);
                    try {
                        Warna warna = (Warna) colorChip.getTag();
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

            // Uses the number picker when it exists. Otherwise the quantity comes from the
            // spinner: its tag holds the list of quantity strings indexed by position, and it
            // falls back to 1 when nothing is selected.
            int intQuantity = quantityPicker == null ? (quantitySpinner.getSelectedItemPosition()>=0 ? Integer.parseInt(((ArrayList<String>)quantitySpinner.getTag()).get(quantitySpinner.getSelectedItemPosition())) : 1) : quantityPicker.getProgress();
            CartItem cartItem = new CartItem(null, intQuantity, variasi, noteInput.getText().toString());
            AppDatabase.getInstance().insertCartItem(cartItem);

            new StringBuilder().append("'");
            throw null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_detail_pesanan);
        setTitle("Input Pesanan");
        b_2.a(getIntent().getSerializableExtra("produk"));

        wholesaleLayout = findViewById(R.id.layout_grosir);
        sizeGroup = findViewById(R.id.group_variasi_ukuran);
        colorGroup = findViewById(R.id.group_variasi_warna);
        submitButton = findViewById(R.id.beli);
        noteInput = findViewById(R.id.catatan_tambahan);

        submitButton.setOnClickListener(this);

        TextView productNameText = findViewById(R.id.nama_produk);
        throw null;
    }

    private void hideWholesale(){
        wholesaleLayout.setVisibility(View.GONE);
    }

    private void showWholesale(){
        // Shows the section only when wholesale is enabled for the product.
        if (isWholesaleEnabled)
            wholesaleLayout.setVisibility(View.VISIBLE);
    }

    protected void setSubmitText(String string){
        submitButton.setText(string);
    }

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
