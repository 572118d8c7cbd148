/*
 * Lists the products of one category, passed as JSON in the "data" argument, and runs the purchase
 * flow for a tapped product. onViewCreated turns the JSON into ProductItem rows. A tap opens a
 * confirmation dialog, and ConfirmPurchaseListener gets a PIN from PinVerifier and posts a
 * "pulsa_pay" request. PurchaseResponseCallback then saves the result to AppDatabase, updates the
 * balance and shows a result dialog. The host is cast to both PulsaDataActivity and
 * BaseBalanceActivity, so it must be both. The chosen product travels through the dialog tag and
 * then the listener's product field.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PulsaAdapter;

import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import id.te.bisabayar.activity.BaseBalanceActivity;
import id.te.bisabayar.activity.CetakStrukActivity;
import id.te.bisabayar.activity.PulsaDataActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppDatabase;
import app.data.ApiEndpoints;
import app.data.PostpaidCodes;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.net.PinVerifier;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.net.SessionController;

import app.model.ProductItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class PulsaDataFragment extends BaseFragment {
	private String category;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pulsa, container, false);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns createContentView's view directly instead of going through the superclass.
		return createContentView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The inflated root is cast directly, so fragment_pulsa must have a RecyclerView as its
		// root view.
		RecyclerView recyclerView = (RecyclerView) view;
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		// The guard stops the spacing from stacking if this RecyclerView already has a decoration
		// when it gets here.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(1.0F)));
		}
		recyclerView.setNestedScrollingEnabled(false);

		PulsaAdapter adapter = new PulsaAdapter(getContext());
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// A missing "data" argument becomes an empty string, which makes the JSONObject
				// constructor throw; the catch below then leaves the list empty.
				JSONObject category = new JSONObject(bundle.getString("data", ""));
				String categoryId = category.getString("id");
				String categoryName = category.getString("category");
				// optJSONArray gives null for an absent or non-array "product", so such a category
				// shows no rows.
				JSONArray items = category.optJSONArray("product");
				if (items != null && items.length() > 0) {
					ArrayList<ProductItem> products = new ArrayList<>();
					for (int j = 0; j < items.length(); j++) {
						JSONObject item = items.getJSONObject(j);
						String code = item.getString("code");
						String description = item.getString("description");
						// Any missing field throws and drops the whole product list for this
						// category, not just the one item.
						double price = item.getDouble("price");
						ProductItem product = new ProductItem(categoryId, categoryName, code, description, price);
						products.add(product);
					}
					adapter.addItems(products);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The listener receives the tapped item view; confirmPurchase reads the ProductItem from
		// its tag.
		adapter.setClickListener(itemView -> confirmPurchase(itemView));
		recyclerView.setAdapter(adapter);
	}

	private void confirmPurchase(View view) {
		ProductItem product = (ProductItem) view.getTag();
		String destination = ((PulsaDataActivity) getActivity()).getPhoneNumber();
		// The length check runs before the online check. For example, a 9-character number shows
		// the toast and no dialog opens.
		if (destination.length() < 10) {
			ToastUtil.showInfo(context, "Silakan masukkan no. telepon tujuan Anda minimal 10 digit");
		} else {
			if (!activityHelper.isOnline()) {
				DialogUtil.showNoInternetToast(context);
			} else {
				String categoryName = product.getCategory();
				String description = product.getDescription();
				String productCode = product.getCode();
				double price = product.getPrice();
				// The price passes through formatNumber in the double's string form, e.g. 10500.0
				// becomes "10500.0". The destination is wrapped in <b> so fromHtml renders it
				// bold.
				String message = categoryName + " " + description + " (" + productCode + ") Rp " + uiHelper.formatNumber("" + price) + ", tujuan <b>" + destination + "</b> ?";
				// The product is attached to the dialog so the listeners can read it back through
				// getTag() instead of capturing it.
				MaterialDialog.Builder dialog = new MaterialDialog.Builder(context).tag(product).title("Konfirmasi Pembelian").content(uiHelper.fromHtml(message)).negativeText("Batal").positiveText("YA")
						.onPositive(new ConfirmPurchaseListener(this, destination));
				// "Cek Status" is offered only when hasTransaction reports one.
				// PurchaseResponseCallback calls setTransaction with the trx id, time and
				// destination after a successful purchase.
				if (product.hasTransaction()) {
					dialog.neutralText("Cek Status").onNeutral((dialog1, which) -> checkTransactionStatus(dialog1, which));
				}
				dialog.show();
			}
		}
	}

	private void checkTransactionStatus(MaterialDialog dialog, DialogAction which) {
		// Reads the product back from the dialog tag set in confirmPurchase and checks the status
		// of the transaction recorded on it.
		ProductItem product = (ProductItem) dialog.getTag();
		SessionController sessionController = new SessionController(context);
		sessionController.checkPulsaStatus(product.getTrxDestination(), product.getTrxId(), product.getTrxDatetime(), product.getCode());
	}

	/**
	 * Being static, it reaches the fragment only through the fragment field. Its product field is
	 * filled from the dialog tag on click and read later by submitPurchase and
	 * PurchaseResponseCallback.
	 */
	private static class ConfirmPurchaseListener implements MaterialDialog.SingleButtonCallback {
		final PulsaDataFragment fragment;
		final String destination;
		ProductItem product;

		ConfirmPurchaseListener(PulsaDataFragment fragment, String destination) {
			this.fragment = fragment;
			this.destination = destination;
		}

		@Override
		public void onClick(MaterialDialog dialog, DialogAction which) {
			// The product must be stored before the PIN prompt, because the later steps read this
			// field, not the dialog.
			product = (ProductItem) dialog.getTag();
			// submitPurchase runs from the PIN callback with the PIN it receives.
			PinVerifier.getAuthToken(fragment.context, pin -> submitPurchase(destination, pin));
		}

		private void submitPurchase(String destination, String pin) {
			// This progress indicator is hidden in both onSuccess and onFailure of the response
			// callback.
			fragment.showProcessingProgress();
			RequestParamsBuilder builder = new RequestParamsBuilder(fragment.context);
			HashMap<String, String> params = builder.buildRequest("pulsa_pay");
			params.put("pin", pin);
			params.put("destination", destination);
			params.put("code", product.getCode());
			// Sent as the double's string form, e.g. "10500.0".
			params.put("price", "" + product.getPrice());
			// The category sent comes from the host activity, not from the category parsed out of
			// this fragment's arguments.
			params.put("category", ((PulsaDataActivity) fragment.getActivity()).getCategory());

			RequestSender sender = new RequestSender();
			String url = ApiEndpoints.getInstance().getPulsaPayUrl();

			sender.requestAsync(fragment.context, url, params, new PurchaseResponseCallback(this));
		}

		private static class PurchaseResponseCallback implements RequestSender.ResponseCallback {
			final ConfirmPurchaseListener confirmListener;

			PurchaseResponseCallback(ConfirmPurchaseListener confirmListener) {
				this.confirmListener = confirmListener;
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					confirmListener.fragment.hideProgress();
					// An error_code of 0 means success; any other value goes to ApiErrorHandler.
					int errorCode = response.getInt("error_code");
					if (errorCode == 0) {
						JSONObject result = response.getJSONObject("result");
						String trxId = result.getString("trx_id");
						String trxDatetime = result.getString("trx_datetime");
						String trxDestination = result.getString("trx_destination");
						String trxCode = result.getString("trx_code");
						double trxPrice = result.getDouble("trx_price");
						String trxStatus = result.getString("status");
						String snReff = result.getString("sn_reff");
						double saldo = result.getDouble("saldo");
						String message = result.getString("msg");
						String description = confirmListener.product.getDescription();

						// The new balance is stored as a string and the host's balance text is
						// refreshed, which relies on the host being a BaseBalanceActivity.
						confirmListener.fragment.prefs.putString("saldo", saldo + "");
						((BaseBalanceActivity) confirmListener.fragment.getActivity()).updateSaldoText();

						AppDatabase db = AppDatabase.getInstance();
						// Saved with type "pulsa-data" and four empty strings. The last value is
						// the host activity's category.
						db.insertTransaction(trxId, trxDatetime, trxCode, description, trxPrice, trxDestination, trxStatus,
								snReff, saldo, message, "pulsa-data",
								"", "", "", "", ((PulsaDataActivity) confirmListener.fragment.getActivity()).getCategory());

						// Recording the transaction on the product enables "Cek Status" the next
						// time this product's confirmation dialog opens.
						confirmListener.product.setTransaction(trxId, trxDatetime, trxDestination);
						StringBuilder detail = new StringBuilder().append("ID trx\t\t\t : ").append(trxId).append("\nKode trx\t : ").append(trxCode).append("\nHarga\t\t\t : Rp ")
								.append(confirmListener.fragment.uiHelper.formatNumber("" + trxPrice)).append("\nTujuan\t\t : ").append(trxDestination).append("\nStatus\t\t\t : ")
								.append(trxStatus).append("\nSN reff\t\t : ").append(snReff).append("\n\n").append(message);

						// Back, outside touches and autoDismiss are all off. Only "Tutup" or "Cek
						// Status" closes the dialog, while "Cetak Struk" leaves it open.
						new MaterialDialog.Builder(confirmListener.fragment.context).autoDismiss(false).cancelable(false).canceledOnTouchOutside(false).title(confirmListener.fragment.uiHelper.capitalize(trxStatus)).content(detail.toString())
								.positiveText("Tutup").neutralText("Cek Status").negativeText("Cetak Struk").onPositive((dialog1, which1) -> dismissDialog(dialog1, which1))
								.onNeutral((dialog1, which1) -> checkStatus(dialog1, which1))
								.onNegative((dialog1, which1) -> printStruk(dialog1, which1)).show();
					} else {
						ApiErrorHandler.handle(confirmListener.fragment.context, response);
					}
				} catch (Exception e) {
					// A missing field in a success response ends here and is shown as a toast; the
					// progress was already hidden above.
					e.printStackTrace();
					ToastUtil.showInfo(confirmListener.fragment.context, e.getMessage());
				}
			}

			@Override
			public void onFailure(String message) {
				confirmListener.fragment.hideProgress();
				ToastUtil.showInfo(confirmListener.fragment.context, message);
			}

			private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
			}

			private void checkStatus(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
				SessionController sessionController = new SessionController(confirmListener.fragment.context);
				sessionController.checkPulsaStatus(confirmListener.product.getTrxDestination(), confirmListener.product.getTrxId(), confirmListener.product.getTrxDatetime(), confirmListener.product.getCode());
			}

			private void printStruk(MaterialDialog dialog, DialogAction which) {
				boolean isPrepaid = true;
				// The receipt counts as prepaid unless "pulsa-data" is listed as a postpaid
				// biller.
				if (PostpaidCodes.isPostpaidBiller("pulsa-data")) {
					isPrepaid = false;
				}

				// Passes the product's list price, not the trx_price from the response.
				CetakStrukActivity.start(confirmListener.fragment.context, confirmListener.product.getTrxId(), confirmListener.product.getPrice(), isPrepaid, true, true);
			}
		}
	}
}
