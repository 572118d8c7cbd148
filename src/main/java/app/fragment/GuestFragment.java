/*
 * Shows the stored guest's name, id and sign-in method, and routes taps on three rows through a
 * single click handler. The method label shows the app name when the stored value equals "app"
 * ignoring case, and the capitalized value otherwise. onClick tells the rows apart by view
 * identity, builds the matching Intent and starts it only if one was chosen.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.home.BaseFragment;
import app.prefs.GuestPrefs;

import id.te.bisabayar.activity.tokoonline.DaftarAlamatActivity;
import id.te.bisabayar.activity.tokoonline.HomeTokoOnlineActivity;
import id.te.bisabayar.activity.tokoonline.TemplateDeskripsiBarangLelangActivity;
import id.te.duniapulsaku.R;

public class GuestFragment extends BaseFragment implements View.OnClickListener {
    private View logoutView, addressBookView, auctionTemplateView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest, container, false);
        GuestPrefs guest = GuestPrefs.getInstance();
        ((TextView) view.findViewById(R.id.guest_name)).setText(guest.getName());
        ((TextView) view.findViewById(R.id.guest_id)).setText(guest.getId());
        ((TextView) view.findViewById(R.id.guest_method)).setText(guest.getUsing().equalsIgnoreCase("app") ? getString(R.string.app_name) : uiHelper.capitalize(guest.getUsing()));

        logoutView = view.findViewById(R.id.logout);
        addressBookView = view.findViewById(R.id.v_address_book);
        auctionTemplateView = view.findViewById(R.id.v_template_deskripsi_lelang);

        auctionTemplateView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        addressBookView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Stays null for a view that matches none of the three rows, so nothing is started.
        Intent intent = null;
        if (view == logoutView) {
            // Logout clears the stored guest data and finishes the hosting activity, then opens
            // the shop home screen.
            GuestPrefs.getInstance().clear();
            getActivity().finish();
            intent = new Intent(context, HomeTokoOnlineActivity.class);
        } else if (view == addressBookView) {
            // Opens the address list with pilih_alamat set to false.
            intent = new Intent(context, DaftarAlamatActivity.class).putExtra("pilih_alamat", false);
        } else if (view == auctionTemplateView) {
            intent = new Intent(context, TemplateDeskripsiBarangLelangActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
