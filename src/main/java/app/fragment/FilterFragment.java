/*
 * Serves as the content of a full-screen filter dialog that collects a price range and a product
 * condition. Moving the range seekbar copies its bounds into the min and max price fields. The
 * condition picker is started for a result with request code 1. The returned choices become
 * closable chips, and removing the last chip hides the group. On confirm, the price fields and the
 * single chosen condition are packed into a Bundle and handed back through the dialog controller.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;

import com.franmontiel.fullscreendialog.FullScreenDialogContent;
import com.franmontiel.fullscreendialog.FullScreenDialogController;
import app.home.BaseFragment;

import id.te.bisabayar.activity.tokoonline.LihatSemuaFilterTertentuActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class FilterFragment extends BaseFragment implements FullScreenDialogContent {
    private ChipGroup conditionGroup;
    private EditText minPriceInput, maxPriceInput;

    /**
     * The seekbar reports Number values, and intValue truncates them, so 150000.7 is written as
     * "150000".
     */
    private void setPriceRange(Number min, Number max) {
        minPriceInput.setText(min.intValue() + "");
        maxPriceInput.setText(max.intValue() + "");
    }

    /**
     * Offers two fixed options, and request code 1 here must match the check in onActivityResult.
     */
    private void openConditionPicker(View view) {
        ArrayList<String> list = new ArrayList<>();
        list.add("Second");
        list.add("New");

        Intent intent = new Intent(context, LihatSemuaFilterTertentuActivity.class)
                .putExtra("judul", "Pilih Kondisi")
                .putStringArrayListExtra("list_filter", list);
        startActivityForResult(intent, 1);
    }

    /**
     * One listener serves every chip's close icon.
     */
    private View.OnClickListener chipCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            removeConditionChip(v);
        }
    };

    /**
     * Relies on each chip's tag being its ChipGroup, which is set when chips are created. The
     * group is hidden once its last chip is removed.
     */
    private static void removeConditionChip(View view) {
        ChipGroup group = (ChipGroup) view.getTag();
        group.removeView(view);
        if (group.getChildCount()==0) {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogCreated(FullScreenDialogController options) {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        conditionGroup = view.findViewById(R.id.layout_kondisi_terpilih);

        CrystalRangeSeekbar rangeSeekbar = view.findViewById(R.id.range_seekbar);
        minPriceInput = view.findViewById(R.id.harga_terendah);
        maxPriceInput = view.findViewById(R.id.harga_tertinggi);

        // Every seekbar change overwrites both text fields, replacing anything the user typed.
        rangeSeekbar.setOnRangeSeekbarChangeListener((min, max) -> {
            setPriceRange(min, max);
        });

        view.findViewById(R.id.lihat_semua_warna).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.lihat_semua_kondisi).setOnClickListener(this::openConditionPicker);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Computed for every result but used only for request code 1.
        int chipMargin = uiHelper.dpToPx(4);
        if (requestCode==1) {
            ChipGroup group = conditionGroup;
            if (resultCode==Activity.RESULT_OK) {
                ArrayList<String> filterTerpilih = data.getStringArrayListExtra("filter_terpilih");
                // Old chips are cleared first, so a new result replaces the selection rather than
                // adding to it.
                group.removeAllViews();
                if (filterTerpilih==null || filterTerpilih.size()<=0) {
                    group.setVisibility(View.GONE);
                } else {
                    // One LayoutParams instance with 4dp top and bottom margins is shared by all
                    // the chips.
                    ChipGroup.LayoutParams params = new ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = chipMargin;
                    params.bottomMargin = chipMargin;
                    group.setVisibility(View.VISIBLE);
                    for (int i=0; i<filterTerpilih.size(); i++) {
                        Chip chip = new Chip(context);
                        chip.setChipDrawable(ChipDrawable.createFromAttributes(context, null, 0, R.style.Widget_MaterialComponents_Chip_Filter));
                        chip.setLayoutParams(params);
                        chip.setText(filterTerpilih.get(i));
                        chip.setRippleColorResource(R.color.transparan);
                        chip.setCloseIconVisible(true);
                        // The chip's tag is its group, so removeConditionChip can find the parent
                        // from the chip alone.
                        chip.setTag(group);
                        chip.setOnCloseIconClickListener(chipCloseListener);
                        chip.setCloseIconVisible(true);
                        group.addView(chip);
                    }
                }
            }
        }
    }

    @Override
    public boolean onConfirmClick(FullScreenDialogController options) {
        // A condition is sent only when exactly one chip is present, and it is lowercased, so
        // "New" becomes "new". With zero chips or two chips an empty string is sent.
        String kondisi = conditionGroup.getChildCount()==1 ? ((Chip) conditionGroup.getChildAt(0)).getText().toString().toLowerCase() : "";
        Bundle b = new Bundle();
        // The prices are sent as raw field text, so empty or hand-edited values pass through
        // unchanged.
        b.putString("max_harga", maxPriceInput.getText().toString());
        b.putString("min_harga", minPriceInput.getText().toString());
        b.putString("kondisi", kondisi);
        options.confirm(b);
        return true;
    }

    @Override
    public boolean onDiscardClick(FullScreenDialogController options) {
        return false;
    }
}
