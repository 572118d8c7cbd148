/*
 * Binds Address items into rows that show the recipient, a multi-line address with phone, and a
 * star marking the primary address. Each row's delete, edit, primary and select views carry the
 * bound Address as their tag, so one shared listener per action can tell which address was tapped.
 * The listeners are read when a holder is built, so the setters must be called before the list
 * creates its rows.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.te.duniapulsaku.R;

import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.ClickableListAdapter;

import app.model.Address;

public class AddressAdapter extends BaseListAdapter {
    /**
     * Shared by all rows; each is handed to its view inside the holder constructor, and any of
     * them may still be null at that point.
     */
    private View.OnClickListener deleteListener, editListener, primaryListener, selectListener;

    public AddressAdapter(Context context){
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Address address = (Address) getItem(position);
        AddressViewHolder holder = (AddressViewHolder) viewHolder;
        holder.recipientName.setText(address.getRecipientName());
        // Street, city, district and province are joined with commas and the postal code goes on a
        // second line. trim() touches only that part, and then the phone is added on a third line,
        // giving lines such as "S, C, D, P", "Z" and "T". A null part prints as the text null.
        holder.recipientAddress.setText(
                (address.getStreet() + ", " + address.getCity() + ", " + address.getDistrict() +
                        ", " + address.getProvince() + "\n" + address.getPostalCode()).trim() +
                        "\n" + address.getPhone());
        int icon = address.isPrimary() ? R.drawable.ic_star_gold : R.drawable.ic_star;
        holder.primaryImage.setImageResource(icon);
        // Tags are reset on every bind because holders are reused; without this a click would
        // report the address the row showed before.
        holder.primaryImage.setTag(address);
        holder.deleteView.setTag(address);
        holder.editView.setTag(address);
        holder.selectView.setTag(address);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(inflater.inflate(R.layout.content_adapter_alamat, parent, false));
    }

    public void setOnDeleteClickListener(View.OnClickListener listener){ deleteListener = listener; }

    public void setOnEditClickListener(View.OnClickListener listener){
        editListener = listener;
    }

    public void setOnSelectClickListener(View.OnClickListener listener){
        selectListener = listener;
    }

    public void setOnPrimaryClickListener(View.OnClickListener listener){
        primaryListener = listener;
    }

    private class AddressViewHolder extends ClickableListAdapter.ItemViewHolder {
        private TextView recipientName, recipientAddress;
        private View deleteView, editView, selectView;
        private ImageView primaryImage;

        AddressViewHolder(View view){
            super(view);
            recipientName = view.findViewById(R.id.nama_penerima);
            recipientAddress = view.findViewById(R.id.alamat_penerima);
            deleteView = view.findViewById(R.id.hapus_alamat);
            editView = view.findViewById(R.id.edit_alamat);
            primaryImage = view.findViewById(R.id.alamat_utama);
            selectView = view.findViewById(R.id.text_pilih);

            deleteView.setOnClickListener(deleteListener);
            editView.setOnClickListener(editListener);
            primaryImage.setOnClickListener(primaryListener);
            // The select view is made visible only when a select listener exists at creation time;
            // otherwise its visibility stays as the layout sets it.
            if(selectListener != null) {
                selectView.setOnClickListener(selectListener);
                selectView.setVisibility(View.VISIBLE);
            }
        }

    }
}
