/*
 * Fills a radio group with the sort options stored in ConfigPrefs. When the full-screen dialog is
 * confirmed, it hands back the text of the chosen option under the key sort. The option list is
 * built once in createContentView; onConfirmClick only reads which button is checked.
 */
package app.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.home.BaseFragment;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONException;

import com.franmontiel.fullscreendialog.FullScreenDialogContent;
import com.franmontiel.fullscreendialog.FullScreenDialogController;

/**
 * Fragment untuk memfilter data urutkan pencarian barang
 */
public class SortFragment extends BaseFragment implements FullScreenDialogContent {

    /**
     * Filled in createContentView and read by onConfirmClick, so the view must exist before the
     * dialog is confirmed.
     */
    private RadioGroup sortGroup;

    @Override
    public void onDialogCreated(FullScreenDialogController callback) {
        /** tidak digunakan */
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort, container, false);
        sortGroup = view.findViewById(R.id.group_sort);
        try {
            // The same 8 dp padding is used on all four sides of each button.
            int padding = uiHelper.dpToPx(8.0f);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            // The stored value is parsed as a JSON array of option labels. If it is not valid
            // JSON, no button is added and a toast is shown.
            JSONArray sortArray = new JSONArray(ConfigPrefs.getInstance().getSort());
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX below.
            float textSize = getResources().getDimension(R.dimen._12sdp);
            for (int i = 0; i < sortArray.length(); i++) {
                RadioButton sortButton = new RadioButton(context);
                sortButton.setLayoutParams(params);
                sortButton.setPadding(padding, padding, padding, padding);
                // Ids run from 1 up to the option count, so none equals View.NO_ID, which
                // onConfirmClick uses to detect that nothing is chosen.
                sortButton.setId(i + 1);
                sortButton.setText(sortArray.getString(i));
                sortButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                sortGroup.addView(sortButton);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showInfo(context, "Gagal menampilkan daftar urutkan: " + e.getMessage());
        }
        return view;
    }

    @Override
    public boolean onConfirmClick(FullScreenDialogController callback) {
        // The result is the button's text, not its index. With nothing checked, an empty string is
        // sent.
        String sort = "";
        int sortId = sortGroup.getCheckedRadioButtonId();
        if (sortId != View.NO_ID) {
            // terdapat sort id, maka ambil teks dari radio button
            sort = ((RadioButton) sortGroup.findViewById(sortId)).getText().toString();
        }
        Bundle data = new Bundle();
        data.putString("sort", sort);
        // register data
        callback.confirm(data);
        return true;
    }

    @Override
    public boolean onDiscardClick(FullScreenDialogController callback) {
        return false;
    }

}
