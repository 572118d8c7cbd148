/*
 * Phone credit and data purchase screen, built as the header view of the balance base activity.
 * The user types or picks a phone number. fetchPulsaProducts checks the number and sends a
 * "pulsa_check" request with the destination and the category from the launching Intent. Each
 * entry of the response "result" array becomes a PulsaDataFragment tab with a custom title and
 * icon. Contact picking uses two launchers registered in createHeaderView, one for READ_CONTACTS
 * permission and one for the picker. The picked number is cleaned and shown, then a fetch follows
 * after a short delay.
 */
package id.te.bisabayar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import app.home.PulsaDataFragment;
import app.share.DialogUtil;
import app.share.OperatorLogo;
import app.ui.adapter.TabPagerAdapter;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;

import com.androidnetworking.AndroidNetworking;
import api.ApiErrorHandler;
import com.bumptech.glide.request.RequestOptions;
import contact.PickContactContract;

import id.te.duniapulsaku.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PulsaDataActivity extends BaseBalanceActivity {

    private ViewPager viewPager;
    private ImageView operatorIcon;
    private ActivityResultLauncher contactsPermissionLauncher;
    private ActivityResultLauncher contactPickerLauncher;
    private View pickContactsButton;
    private View refreshButton;
    private View loadingBar;
    private EditText phoneNumberInput;
    private TabLayout tabLayout;
    /**
     * Taken from the "category" extra, or "" when that extra is missing. It is sent with every
     * product request and returned by getCategory.
     */
    private String category;
    /**
     * Cleared at the start of each request and refilled only from a successful response with
     * categories, so old tabs disappear as soon as a new lookup begins.
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * Opens this app's system details page so a user who denied contacts access can grant it by
     * hand.
     */
    private void openAppSettings(DialogInterface d, int w) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * true means READ_CONTACTS was just granted, so the picker opens without a second tap on the
     * button.
     */
    private void onContactsPermissionResult(Boolean result) {
        if (result) {
            launchContactPicker();
        } else {
            new MaterialAlertDialogBuilder(context)
                    .setTitle("Gagal")
                    .setMessage("Izin akses kontak ditolak, Anda tidak dapat mengakses kontak")
                    .setNegativeButton("Tutup", null)
                    .setPositiveButton("Izinkan", (d, w) -> openAppSettings(d, w))
                    .show();
        }
    }

    /**
     * Runs after the delay set in onContactPicked, once the picked number is in the input. It
     * shows the keyboard and then loads products for that number.
     */
    private void focusPhoneInput() {
        // -- Tampilkan softkeyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(phoneNumberInput, InputMethodManager.SHOW_IMPLICIT);
        }

        // -- Tampilkan produk Pulsa/Data
        fetchPulsaProducts();
    }

    /**
     * A null uri is ignored and the input stays as it was.
     */
    private void onContactPicked(Uri uri) {
        // -- Jika ada pilihan yg diklik, maka tampilkan nomor teleponnya di
        //    kolom input
        if (uri != null) {
            // -- Ambil nomor telepon dari URI
            Cursor c = getContentResolver().query(uri, null, null, null, null);

            // -- Tampilkan nomor hpnya, ke dalam kolom input
            if (c != null && c.moveToFirst()) {
                // Reads the phone number column of the first row and closes the cursor, then
                // strips spaces and dashes. Example: "0800-000 0000" becomes "08000000000".
                String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                c.close();

                // -- Bersihkan nomor hp dari strip dan spasi
                phoneNumber = phoneNumber
                        .trim()
                        .replaceAll("-", "")
                        .replaceAll(" ", "");

                // -- Tampilkan di kolom input
                phoneNumberInput.setText(phoneNumber);
                // The caret is moved to the end of the new text.
                phoneNumberInput.setSelection(phoneNumberInput.getText().length());
                // The keyboard and the fetch follow 400 ms later through focusPhoneInput.
                phoneNumberInput.requestFocus();

                // -- Tampilkan softkeyboard dan produk setelah jeda
                phoneNumberInput.postDelayed(() -> focusPhoneInput(), 400);
            } else if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The keyboard's Done action works like the refresh button. Any other action returns false and
     * is left to the default handling.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fetchPulsaProducts();
            return true;
        }

        return false;
    }

    private void fetchPulsaProducts() {
        // Uses the cleaned number from getPhoneNumber. For example, "0812 345 678" is 10
        // characters once the spaces are removed, so it passes.
        if (getPhoneNumber().length() < 10) {
            DialogUtil.showToast(this, "Silakan masukkan no. telepon tujuan Anda minimal 10 digit");
            return;
        }

        if (! serverHelper.isOnline()) {
            DialogUtil.showNoInternetToast(this);
            return;
        }

        // -- Siapkan tampilan UI
        operatorIcon.setImageBitmap(null);
        // The old logo and tabs are cleared and the result views hidden while the loading bar
        // shows, so a failed request leaves no stale products on screen.
        pagerAdapter.clearFragments();
        operatorIcon.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        // Cancels all pending AndroidNetworking requests, so an earlier lookup cannot answer after
        // this one.
        AndroidNetworking.cancelAll();

        // -- Build parameters
        HashMap<String, String> params = new RequestParamsBuilder(this).buildRequest("pulsa_check");
        // The base parameters come from RequestParamsBuilder for the "pulsa_check" command;
        // destination and category are added on top.
        params.put("destination", getPhoneNumber());
        params.put("category", category);

        // -- Periksa ketersediaan produk pulsa/data
        RequestSender requestSender = new RequestSender();
        requestSender.requestAsync(this, apiEndpoints.getApiUrl(), params, new RequestSender.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    loadingBar.setVisibility(View.GONE);
                    // error_code 0 means success, and any other value goes to ApiErrorHandler. A
                    // missing key throws, and the catch below shows the error as a toast.
                    int errorCode = response.getInt("error_code");

                    // -- Periksa kode error
                    if (errorCode == 0) {
                        operatorIcon.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);

                        // -- Tampilkan gambar operator -- //
                        String operatorUrl = response.getString("icon");
                        // If the operator URL fails to load, Glide shows the drawable that
                        // OperatorLogo maps from that same URL.
                        Glide
                                .with(PulsaDataActivity.this)
                                .load(operatorUrl)
                                .apply(new RequestOptions()
                                        .error(OperatorLogo.getLogoResId(operatorUrl)))
                                .into(operatorIcon);

                        // -- Tampilkan Tab -- //
                        JSONArray categories = response.optJSONArray("result");

                        // -- Inisialisasi fragmentnya
                        if (categories != null && categories.length() > 0) {
                            // Reached only when "result" is a non-empty array. Without one, the
                            // operator icon and the empty tab bar are shown with no fragments.
                            ArrayList<Fragment> fragments = new ArrayList<>();

                            // -- Tambahkan ke dalam bentuk Fragment
                            for (int i = 0; i < categories.length(); i++) {
                                // This local hides the category field. The entry's whole JSON goes
                                // to the fragment as "data".
                                JSONObject category = categories.getJSONObject(i);
                                String productId     = category.getString("id");
                                String productTitle   = category.getString("category");
                                String productIconUrl = category.getString("icon");

                                // -- Buat parameter untuk dikirim ke fragment
                                Bundle bundle = new Bundle();
                                bundle.putString("data", category.toString());

                                // -- Buat fragmentnya
                                PulsaDataFragment fragment = new PulsaDataFragment();
                                fragment.setScreenName(productTitle);
                                // setCategory here stores the entry's icon value, which
                                // getCategory returns below as iconType to choose the tab image.
                                fragment.setCategory(productIconUrl);
                                fragment.setArguments(bundle);

                                // -- Tambahkan fragmentnya
                                fragments.add(fragment);
                            }

                            // -- Tampilkan fragmentnya ke tab
                            pagerAdapter.addFragments(fragments);

                            // -- Tampilkan titlenya
                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                // The cast and get(i) rely on the tab count matching the fragments
                                // list, index for index.
                                TabLayout.Tab tab   = tabLayout.getTabAt(i);
                                PulsaDataFragment f = (PulsaDataFragment) fragments.get(i);
                                String iconType     = f.getCategory();

                                // -- Daftarkan custom tab view
                                View v               = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
                                ImageView iconTab    = v.findViewById(R.id.icon_tab);
                                TextView judulTabnya = v.findViewById(R.id.judul_tab);
                                judulTabnya.setText(f.getScreenName());

                                // -- Inisialisasi gambar pada tab
                                if (iconType.startsWith("http")) {
                                    // An icon value starting with "http" is loaded from the
                                    // network, with the broken-image drawable shown on error.
                                    Glide
                                            .with(PulsaDataActivity.this)
                                            .applyDefaultRequestOptions(new RequestOptions()
                                                    .error(R.drawable.broken_image))
                                            .load(iconType)
                                            .into(iconTab);
                                } else {
                                    // A value that is not a URL is a code: "1" gives the phone
                                    // icon, "2" the globe, and anything else the broken image.
                                    int resourceId = R.drawable.broken_image; // -- Default resource id drawablenya
                                    if (iconType.equalsIgnoreCase("1")) {
                                        resourceId = R.drawable.ic_phone_android;
                                    } else if (iconType.equalsIgnoreCase("2")) {
                                        resourceId = R.drawable.ic_globe;
                                    }
                                    iconTab.setImageResource(resourceId);
                                }

                                // -- Masukkan customview-nya ke dalam tab
                                tab.setCustomView(v);
                            }

                            // -- Tutup softkeyboardnya
                            View view = getCurrentFocus();
                            // getCurrentFocus can be null, so a new View is created to have
                            // something to take a window token from.
                            if (view == null) {
                                view = new View(PulsaDataActivity.this);
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                // -- Tutup softkeyboard
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    } else {
                        // With a non-zero code the handler deals with the server's error, and
                        // everything except the loading bar stays hidden.
                        ApiErrorHandler.handle(context, response);
                    }
                } catch (Exception e) {
                    // Any JSON or parsing failure in the success path ends up here as a toast.
                    e.printStackTrace();
                    DialogUtil.showToast(context, e.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                // Only the loading bar is hidden; the cleared tabs stay empty until the next
                // fetch.
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    // -- Proses dibawah ini untuk Menampilkan daftar kontak
    private void launchContactPicker() {
        // The picker contract is launched with null as its input.
        contactPickerLauncher.launch(null);
    }

    /**
     * Returns the category from the launching Intent, never null after createHeaderView because of
     * the "" default.
     */
    public String getCategory() {
        return category;
    }

    public String getPhoneNumber() {
        // Only spaces are removed here; dashes are kept, unlike in the contact cleanup. Both the
        // 10-character check and the destination sent use this value.
        return phoneNumberInput.getText().toString().trim().replaceAll(" ", "");
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than these two go to the base class.
        if (v == refreshButton) {
            fetchPulsaProducts();
        } else if (v == pickContactsButton) {
            if (balanceHelper.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
                launchContactPicker();
            } else {
                contactsPermissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Both launchers are registered here, so this must run while the activity is being created:
     * registerForActivityResult rejects registration once the activity is started.
     */
    @Override
    protected View createHeaderView() {
        // -- Inflate konten Activity
        View vContent = getLayoutInflater().inflate(R.layout.activity_pulsa_data, null);

        // -- Set launcher untuk meminta izin akses kontak
        contactsPermissionLauncher = registerForActivityResult(new RequestPermission(), (result) -> onContactsPermissionResult(result));

        // -- Set launcher untuk menampilkan kontak
        contactPickerLauncher = registerForActivityResult(new PickContactContract(), it -> onContactPicked(it));

        // -- Ambil params dari Intent
        Intent intent = getIntent();
        String title     = intent.getStringExtra("label");
        category         = intent.getStringExtra("category");
        // A missing or empty category becomes "", so the request never gets a null category.
        if (TextUtils.isEmpty(category)) {
            category = "";
        }

        // -- Set ke Judul Halaman
        setTitle(TextUtils.isEmpty(title) ? "Pulsa-Data" : title);

        // -- Init views
        pickContactsButton = vContent.findViewById(R.id.pick_contacts);
        phoneNumberInput   = vContent.findViewById(R.id.no_hp);
        refreshButton      = vContent.findViewById(R.id.refresh_pulsa);
        loadingBar         = vContent.findViewById(R.id.loading_bar);
        operatorIcon       = vContent.findViewById(R.id.icon_operator);

        // -- Init listeners
        pickContactsButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // -- Inisialisasi TabLayout dan ViewPager
        tabLayout = vContent.findViewById(R.id.tabLayout);
        viewPager = vContent.findViewById(R.id.pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager's state is not saved with its parent, so tabs are not restored from an earlier
        // instance and come only from a fetch.
        viewPager.setSaveFromParentEnabled(false);
        tabLayout.setupWithViewPager(viewPager);

        // -- Ambil no hp dari perintah yang dikirim
        phoneNumberInput.setText(intent.getStringExtra("destination"));
        // A missing "destination" extra leaves the field empty; either way the caret goes to the
        // end.
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());

        // The Done key on the number field starts a product fetch.
        phoneNumberInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        return vContent;
    }

}
