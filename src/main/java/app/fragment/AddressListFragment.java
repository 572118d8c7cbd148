/*
 * Shows the saved addresses from the local database and lets the user add, edit or delete one, or
 * make one the primary address. When the pilih_alamat argument is set, the user can also pick an
 * address to send back. Each row button hands its Address to a handler through the view tag.
 * Delete and set-primary first ask in a dialog that carries the same Address as its tag, then
 * write to AppDatabase and rebuild the list. The list is rebuilt on every onResume, so changes
 * made in the add and edit screens show up on return.
 */
package app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import app.home.BaseFragment;
import app.share.DialogUtil;
import app.share.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import util.SpacingItemDecoration;

import id.te.bisabayar.activity.tokoonline.EditAlamatActivity;
import id.te.bisabayar.activity.tokoonline.TambahAlamatActivity;
import id.te.duniapulsaku.R;

import app.adapter.AddressAdapter;

import app.model.Address;

/**
 * Fragment yang berisi daftar alamat, untuk menambah, mengedit dan menghapus alamat
 * juga ada fitur untuk memilih alamat dari halaman lain
 */
public class AddressListFragment extends BaseFragment implements View.OnClickListener {

    private View addButton;
    /**
     * Created in createContentView; reloadAddresses uses it, so no reload may run before the view
     * is built.
     */
    private AddressAdapter addressAdapter;

    /**
     * Called from the Yes button of the dialog built in onDeleteClick; the Address comes back from
     * the dialog tag, not from the row.
     */
    private void deleteAddress(MaterialDialog dialog, DialogAction action) {
        Address address = (Address) dialog.getTag();
        // hapus alamat
        AppDatabase.getInstance().deleteAddress(address.getId());
        ToastUtil.showInfo(context, "Alamat berhasil dihapus");
        // load ulang daftar alamat
        reloadAddresses();
    }

    private void onDeleteClick(View v) {
        // dapatkan tag pada layar
        Address address = (Address) v.getTag();
        // A primary address gets only a message; any other address goes through a confirm dialog
        // whose Yes button calls deleteAddress.
        if (address.isPrimary()) {
            // alamat utama yang tidak bisa dihapus
            ToastUtil.showInfo(context, "Alamat utama tidak bisa dihapus");
        } else {
            // proses hapus alamat
            new MaterialDialog.Builder(context)
                    .tag(address)
                    .title("Hapus Alamat")
                    .content("Anda yakin akan menghapus alamat ini?")
                    .negativeText("Batal")
                    .positiveText("Ya")
                    .onPositive((dialog, action) -> deleteAddress(dialog, action))
                    .show()
            ;
        }
    }

    /**
     * Runs from the Yes button of the onSetMainClick dialog, then reloads so the rows show the
     * primary state now held in the database.
     */
    private void setMainAddress(MaterialDialog dialogBuilder, DialogAction dialogAction) {
        // jadikan alamat utama
        Address address = (Address) dialogBuilder.getTag();
        AppDatabase.getInstance().setPrimaryAddress(address.getId());
        ToastUtil.showInfo(context, "Alamat utama berhasil diubah");
        // load ulang daftar alamat
        reloadAddresses();
    }

    private void onSetMainClick(View v) {
        Address address = (Address) v.getTag();
        // Tapping the address that is already primary does nothing: no dialog and no message.
        if (!address.isPrimary()) {
            // bukan alamat utama, konfirmasi untuk mendapatkan alamat utama
            new MaterialDialog.Builder(context)
                    .tag(address)
                    .title("Alamat Utama")
                    .content("Tetapkan alamat ini menjadi alamat utama?")
                    .negativeText("Batal")
                    .positiveText("Ya")
                    .onPositive((dialog, action) -> setMainAddress(dialog, action))
                    .show()
            ;
        }
    }

    /**
     * The whole Address goes along as the extra alamat; the edited version appears when onResume
     * reloads the list.
     */
    private void onEditClick(View v) {
        Address address = (Address) v.getTag();
        // buka layar ubah alamat
        startActivity(new Intent(context, EditAlamatActivity.class).putExtra("alamat", address));
    }

    /**
     * Used only in pick mode. It sets RESULT_OK with the chosen Address under alamat and closes
     * the host activity. When the fragment is detached, getActivity is null and the tap is
     * ignored.
     */
    private void returnSelectedAddress(View v) {
        if (getActivity() != null) {
            // kirim data ke layar tujuan
            Address address = (Address) v.getTag();
            Intent intent = new Intent().putExtra("alamat", address);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Delete, set-primary and returning to this screen all refill the adapter here from the
     * current AppDatabase list.
     */
    private void reloadAddresses() {
        // load ulang daftar alamat
        addressAdapter.clearItems();
        addressAdapter.addItems(AppDatabase.getInstance().getAddressList());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daftar_alamat, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        addButton = view.findViewById(R.id.tambah_alamat);
        addButton.setOnClickListener(this);

        recyclerView.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // inisialisasi adapter alamat
        addressAdapter = new AddressAdapter(context);
        addressAdapter.setOnDeleteClickListener(v -> onDeleteClick(v));
        addressAdapter.setOnPrimaryClickListener(v -> onSetMainClick(v));
        addressAdapter.setOnEditClickListener(v -> onEditClick(v));
        // The select listener is set only when arguments exist and pilih_alamat is true; otherwise
        // no tap sends an address back.
        if (getArguments() != null) {
            if (getArguments().getBoolean("pilih_alamat", false)) {
                // tampilkan pilih alamat
                addressAdapter.setOnSelectClickListener(v -> returnSelectedAddress(v));
            }
        }
        recyclerView.setAdapter(addressAdapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the add button uses this listener; the new address appears through the onResume
        // reload.
        if (v == addButton) {
            startActivity(new Intent(context, TambahAlamatActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, which is what fills the list the first time.
        reloadAddresses();
    }
}
