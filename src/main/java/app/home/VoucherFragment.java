/*
 * Lists voucher products grouped by provider, from a JSON string passed in the arguments, and runs
 * the purchase flow for them. Each buy button carries its ProductItem as a tag; a tap stores that
 * item as the selected product and opens PhoneNumberDialog targeted at this fragment. The chosen
 * number comes back through onPhoneSelected, which shows a confirmation tagged with the selected
 * product. Its YES button hands off to PurchaseConfirmListener, which uses this fragment's
 * context, feature and category.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ProductItem;
import app.net.SessionController;
import app.share.DialogUtil;
import app.share.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherFragment extends BaseFragment implements PhoneNumberDialog.PhoneSelectionListener {
    /**
     * Package-visible because PurchaseResponseHandler reads category and feature when it saves a
     * transaction.
     */
    String category;
    private String destination;
    private String destLabel;
    String feature;
    /**
     * One listener is shared by all buy buttons; the product comes from the tapped view's tag.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            VoucherFragment.this.showPhoneDialog(view);
        }
    };
    /**
     * Replaced on each buy tap and read when the phone number comes back, so it always refers to
     * the most recently tapped product.
     */
    private ProductItem selectedProduct;
    private String productCode;

    private void showPhoneDialog(View view) {
        this.selectedProduct = (ProductItem) view.getTag();
        Bundle arguments = new Bundle();
        arguments.putString("dest_label", this.destLabel);
        arguments.putString("destination", this.destination);
        PhoneNumberDialog dialog = new PhoneNumberDialog();
        dialog.setArguments(arguments);
        // The target fragment ties the dialog back to this screen; it also receives the
        // destination and its label.
        dialog.setTargetFragment(this, 300);
        dialog.show(getFragmentManager(), "dialog_input_no_hp");
    }

    private void checkStatus(MaterialDialog dlg, DialogAction which) {
        // The dialog's tag is the product set in onPhoneSelected.
        ProductItem item = (ProductItem) dlg.getTag();
        new SessionController(this.context).checkPulsaStatus(item.getTrxDestination(), item.getTrxId(), item.getTrxDatetime(), item.getCode());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher, container, false);
        LinearLayout section = (LinearLayout) view.findViewById(R.id.parent);
        Bundle arguments = getArguments();
        // Without arguments the screen shows the empty layout.
        if (arguments != null) {
            try {
                this.destination = arguments.getString("destination", "");
                this.category = arguments.getString("category", "");
                // The feature defaults to "voucher" and the label to "No. Telepon".
                this.feature = arguments.getString("fitur", "voucher");
                this.destLabel = arguments.getString("dest_label", "No. Telepon");

                // Missing data parses as an empty string and throws. The catch tells the user, and
                // the sections built so far stay.
                JSONObject data = new JSONObject(arguments.getString("data", ""));
                // The top-level id and category are given to every product of every provider.
                String id = data.getString("id");
                String category = data.getString("category");
                JSONArray providerArray = data.getJSONArray("provider");
                for (int p = 0; p < providerArray.length(); p++) {
                    View providerView = inflater.inflate(R.layout.kategori_voucher, section, false);
                    section.addView(providerView);
                    JSONObject provider = providerArray.getJSONObject(p);
                    ((TextView) providerView.findViewById(R.id.header)).setText(provider.getString("name"));
                    JSONArray productArray = provider.getJSONArray("product");
                    // An empty product array leaves the provider header with no rows.
                    if (productArray != null && productArray.length() > 0) {
                        LinearLayout productSection = (LinearLayout) providerView.findViewById(R.id.content);
                        for (int i = 0; i < productArray.length(); i++) {
                            JSONObject product = productArray.getJSONObject(i);
                            View productView = inflater.inflate(R.layout.content_produk_voucher, null);
                            productSection.addView(productView);
                            ProductItem item = new ProductItem(id, category, product.getString("code"), product.getString("description"), product.getDouble("price"));
                            ((TextView) productView.findViewById(R.id.description)).setText(item.getDescription() + " (" + item.getCode() + ")");
                            ((TextView) productView.findViewById(R.id.price)).setText("Rp " + this.uiHelper.formatNumber(item.getPrice() + ""));
                            View beliView = productView.findViewById(R.id.beli);
                            beliView.setTag(item);
                            beliView.setOnClickListener(this.buyClickListener);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showInfo(this.context, e.getMessage());
            }
        }
        return view;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public void onPhoneSelected(String phoneNumber) {

        // The online check runs after the number is chosen, so offline no confirmation appears and
        // the selected product is kept.
        if (!this.activityHelper.isOnline()) {
            DialogUtil.showNoInternetToast(this.context);
            return;
        }
        // The number is wrapped in bold tags, which fromHtml renders, e.g. "... Rp 10.000, tujuan
        // 0812... ?" with the number in bold.
        String msg = this.selectedProduct.getCategory() + " " + this.selectedProduct.getDescription() + " (" + this.selectedProduct.getCode() + ") Rp " + this.uiHelper.formatNumber(this.selectedProduct.getPrice() + "") + ", tujuan <b>" + phoneNumber + "</b> ?";
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this.context).tag(this.selectedProduct).title("Konfirmasi Pembelian").content(this.uiHelper.fromHtml(msg)).negativeText("Batal").positiveText("YA").onPositive(new PurchaseConfirmListener(this, phoneNumber));
        // Cek Status is offered only when hasTransaction reports an earlier transaction on this
        // item, for example one recorded by PurchaseResponseHandler after a successful purchase.
        if (this.selectedProduct.hasTransaction()) {
            dialog.neutralText("Cek Status").onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dlg, DialogAction which) {
                    VoucherFragment.this.checkStatus(dlg, which);
                }
            });
        }
        dialog.show();

    }
}
