/*
 * Shows the locally stored transaction history in a paged TableView and offers actions on each
 * row. reloadTransactions reads the first pageSize rows from AppDatabase using the current filter
 * fields. The scroll listener then loads further pages by advancing offset. Filter values arrive
 * from TransactionFilterFragment through onConfirm. Tapping a row opens a menu dialog tagged with
 * the transaction, and onActionSelected then repeats the purchase, checks status, sends a
 * complaint through the chat API, opens the detail screen, or prints a receipt.
 * showTransactionDetail and onActionSelected share that menu dialog through the dialog field.
 */
package app.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.franmontiel.fullscreendialog.FullScreenDialogFragment;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.listeners.SwipeToRefreshListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.EndlessOnScrollListener;

import id.te.bisabayar.activity.BPJSActivity;
import id.te.bisabayar.activity.BillProductActivity;
import id.te.bisabayar.activity.CetakStrukActivity;
import id.te.bisabayar.activity.CustomVoucherActivity;
import id.te.bisabayar.activity.DetailTransaksiActivity;
import id.te.bisabayar.activity.PDAMActivity;
import id.te.bisabayar.activity.PLNActivity;
import id.te.bisabayar.activity.PulsaDataActivity;
import id.te.bisabayar.activity.VoucherActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppConfig;
import app.data.AppDatabase;
import app.data.ApiEndpoints;
import app.data.PostpaidCodes;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.net.SessionController;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.PopupMenuAdapter;
import app.ui.adapter.TransactionAdapter;

import api.ApiErrorHandler;

import app.model.PopupItem;
import app.model.TransactionItem;

public class TransactionListFragment extends BaseFragment implements FullScreenDialogFragment.OnConfirmListener {
	/**
	 * Each database read returns at most this many rows, and offset advances by the same step,
	 * e.g. 0, 40, 80.
	 */
	private final int pageSize = 40;
	private TableView table;
	private PopupMenuAdapter menuAdapter;
	private TransactionAdapter adapter;
	/**
	 * Set when the fragment is built; reloadTransactions replaces it with a new listener on every
	 * reload.
	 */
	private EndlessOnScrollListener pagingListener = createPagingListener();
	private MaterialDialog dialog;
	private int offset = 0;
	/**
	 * These empty strings are the filter values sent to getTransactionHistory until a search is
	 * applied.
	 */
	private String destinationId = "", status = "", startDate = "", endDate = "";

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_transaksi, container, false);

		// Five columns weighted 2:5:5:7:2, so the fourth column takes 7/21 of the width.
		TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
		columnModel.setColumnWeight(0, 2);
		columnModel.setColumnWeight(1, 5);
		columnModel.setColumnWeight(2, 5);
		columnModel.setColumnWeight(3, 7);
		columnModel.setColumnWeight(4, 2);

		table = root.findViewById(R.id.tableView);
		table.setColumnModel(columnModel);
		table.setHeaderVisible(false);
		// Rows alternate colours: even indices use warna_widget_cerah and odd indices use white.
		table.setDataRowBackgroundProvider((rowIndex, itemObject) -> createRowBackground(rowIndex, (TransactionItem) itemObject));
		table.setSwipeToRefreshEnabled(true);
		// A pull reloads from the first page and hides the indicator at once, since the database
		// read returns before done.hide() runs.
		table.setSwipeToRefreshListener(done -> refreshTransactions(done));

		List<TransactionItem> items = new ArrayList<>();
		adapter = new TransactionAdapter(context, items);
		adapter.setItemClickListener(view -> showTransactionDetail(view));
		View btnCari = root.findViewById(R.id.filter);
		btnCari.setOnClickListener(this::openSearchDialog);
		table.setDataAdapter(adapter);
		table.addOnScrollListener(pagingListener);

		ArrayList<PopupItem> menuItems = new ArrayList<>();
		// Ids 1 to 5 are the values onActionSelected branches on; the order here is the order
		// shown in the dialog.
		menuItems.add(new PopupItem(1, R.drawable.ic_refresh_black, "Topup Lagi"));
		menuItems.add(new PopupItem(2, R.drawable.ic_check_circle_black, "Cek Status"));
		menuItems.add(new PopupItem(3, R.drawable.ic_email_black, "Keluhan"));
		menuItems.add(new PopupItem(4, R.drawable.order_black, "Detail"));
		menuItems.add(new PopupItem(5, R.drawable.ic_print_black, "Cetak / Share Struk"));
		menuAdapter = new PopupMenuAdapter(context, menuItems);
		menuAdapter.setOnItemClickListener((menuItem, position, view) -> onActionSelected(menuItem, position, view));

		return root;
	}

	// Loads the next page of stored transactions when the table scrolls to its end
	private EndlessOnScrollListener createPagingListener() {
		// Each trigger advances offset before reading, so the first trigger after a reload asks
		// for rows 40 to 79.
		return new EndlessOnScrollListener() {
			@Override
			public void onReloadingTriggered(int firstRowItem, int visibleRowCount, int totalRowCount) {
				offset += pageSize;
				List<TransactionItem> newItems = AppDatabase.getInstance().getTransactionHistory(destinationId, startDate, endDate, status, pageSize, offset);
				// A null page leaves the table unchanged.
				if (newItems != null) {
					adapter.addAll(newItems);
				}
			}
		};
	}

	private Drawable createRowBackground(int rowIndex, TransactionItem itemObject) {
		int color = getResources().getColor(R.color.warna_widget_cerah);
		if (rowIndex % 2 == 1) {
			color = getResources().getColor(R.color.white);
		}
		return new ColorDrawable(color);
	}

	private void refreshTransactions(SwipeToRefreshListener.RefreshIndicator done) {
		reloadTransactions();
		done.hide();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume picks up transactions saved while another screen was in front,
		// and resets paging to the first page.
		reloadTransactions();
	}

	private void openSearchDialog(View view) {
		// The dialog is shown in the child fragment manager, and its confirm button calls
		// onConfirm on this fragment.
		new FullScreenDialogFragment.Builder(context).setTitle("Cari Transaksi").setContent(TransactionFilterFragment.class, null).setConfirmButton("Terapkan").setOnConfirmListener(this).setFullScreen(false).build().show(getChildFragmentManager(), "CARI_TRANSAKSI");
	}

	@Override
	public void onConfirm(Bundle result) {
		// These keys must match the result bundle built by the filter dialog; a missing key gives
		// null, which then goes to getTransactionHistory.
		destinationId = result.getString("id-tujuan");
		startDate = result.getString("start-date");
		endDate = result.getString("end-date");
		status = result.getString("status");
		reloadTransactions();
	}

	private void showTransactionDetail(View view) {
		TransactionItem item = (TransactionItem) view.getTag();
		// The transaction is kept as the dialog's tag and the dialog in a field, because the menu
		// adapter's callback receives only the menu item.
		dialog = new MaterialDialog.Builder(context).tag(item).adapter(menuAdapter, new LinearLayoutManager(context)).show();
	}

	private void onActionSelected(Object menuItem, int position, View view) {
		// Does nothing when no row dialog has been shown yet.
		if (dialog != null) {
			PopupItem item = (PopupItem) menuItem;
			TransactionItem transaction = (TransactionItem) dialog.getTag();
			// Repeat purchase: each type picks a target activity plus extras that tell it which
			// flow to prefill. An unknown type, or a custom type whose saved category is missing
			// from AppConfig, shows a toast and returns before the menu dialog is dismissed.
			if (item.getId() == 1) {
				Bundle extras = new Bundle();
				String trxType = transaction.getType();
				Class<?> target = null;
				if (trxType.equalsIgnoreCase("pulsa-data")) {
					// The saved category supplies only the label; the category itself is passed
					// even when no saved entry exists.
					JSONObject savedCat = AppConfig.getInstance().findItemByTypeAndCategory(trxType, transaction.getCategory());
					if (savedCat != null) {
						extras.putString("label", savedCat.optString("label"));
					}
					extras.putString("category", transaction.getCategory());
					target = PulsaDataActivity.class;
				} else if (trxType.equalsIgnoreCase("voucher")) {
					target = VoucherActivity.class;
				} else if (trxType.equalsIgnoreCase("pln-prabayar")) {
					extras.putBoolean("re-topup-pln-prabayar", true);
					extras.putString("telp-pelanggan", transaction.getCustomerPhone());
					target = PLNActivity.class;
				} else if (trxType.equalsIgnoreCase("pln-pascabayar")) {
					extras.putBoolean("re-topup-pln-pascabayar", true);
					extras.putString("telp-pelanggan", transaction.getCustomerPhone());
					target = PLNActivity.class;
				} else if (trxType.equalsIgnoreCase("pln-nontaglis")) {
					extras.putBoolean("re-topup-pln-non-taglis", true);
					extras.putString("telp-pelanggan", transaction.getCustomerPhone());
					target = PLNActivity.class;
				} else if (trxType.equalsIgnoreCase("pdam")) {
					extras.putBoolean("re-topup-pdam", true);
					extras.putString("telp-pelanggan", transaction.getCustomerPhone());
					String detail = transaction.getCustomerDetail();
					// The detail is split on "#" and parts 1 and 2 are read; a detail with fewer than
					// three parts passes neither.
					String[] parts = detail.split("#");
					if (parts.length > 2) {
						extras.putString("pdam_name", parts[1]);
						extras.putString("pdam_code", parts[2]);
					}
					target = PDAMActivity.class;
				} else if (trxType.equalsIgnoreCase("bpjs-kesehatan") || trxType.equalsIgnoreCase("bpjs-ketenagakerjaan")) {
					if (trxType.equalsIgnoreCase("bpjs-kesehatan")) {
						extras.putBoolean("re-topup-bpjs-kesehatan", true);
					} else {
						extras.putBoolean("re-topup-bpjs-ketenagakerjaan", true);
					}
					extras.putString("telp-pelanggan", transaction.getCustomerPhone());
					String detail = transaction.getCustomerDetail();
					// BPJS details use the same "#" layout: for "a#2#3", add_month gets "2" and
					// bulan gets "3".
					String[] parts = detail.split("#");
					if (parts.length > 2) {
						extras.putString("add_month", parts[1]);
						extras.putString("bulan", parts[2]);
					}
					target = BPJSActivity.class;
				} else if (trxType.equalsIgnoreCase("tagihan-lain") || trxType.equalsIgnoreCase("custom-tagihan-lain")) {
					extras.putBoolean("re-topup-bill-product", true);
					extras.putString("jenis_tagihan", transaction.getCode());
					extras.putString("telp-pelanggan", transaction.getCustomerPhone());

					if (trxType.equalsIgnoreCase("custom-tagihan-lain")) {
						JSONObject savedCat = AppConfig.getInstance().findItemByTypeAndCategory(trxType, transaction.getCategory());
						if (savedCat != null) {
							extras.putBoolean("custom-tagihan", true);
							extras.putString("custom-category", transaction.getCategory());
							extras.putString("label", savedCat.optString("label"));
							target = BillProductActivity.class;
						} else {
							ToastUtil.showInfo(context, "Maaf Data " + trxType + " Tidak Tersedia");
							return;
						}
					} else {
						target = BillProductActivity.class;
					}
				} else if (trxType.equalsIgnoreCase("custom-voucher")) {
					JSONObject savedCat = AppConfig.getInstance().findItemByTypeAndCategory(trxType, transaction.getCategory());
					if (savedCat != null) {
						// The whole saved category entry is passed as JSON text under "data".
						extras.putString("data", savedCat.toString());
						target = CustomVoucherActivity.class;
					} else {
						ToastUtil.showInfo(context, "Maaf data voucher sedang tidak tersedia");
						return;
					}
				} else {
					ToastUtil.showInfo(context, "Menu " + trxType + " belum tersedia");
					return;
				}

				// The destination goes in before the extras, so an extras key named "destination"
				// would replace it; none of the branches above set one.
				Intent intent = new Intent(context, target);
				intent.putExtra("destination", transaction.getDestination());
				intent.putExtras(extras);
				startActivity(intent);
			} else if (item.getId() == 2) {
				String trxType = transaction.getType();
				SessionController sessionController = new SessionController(context);
				// Postpaid billers use the bill status check and all other types use the pulsa
				// check, both keyed by destination, trx id, date and product code.
				if (PostpaidCodes.isPostpaidBiller(trxType)) {
					sessionController.checkBillStatus(transaction.getDestination(), transaction.getTrxId(), transaction.getTrxDate(), transaction.getCode());
				} else {
					sessionController.checkPulsaStatus(transaction.getDestination(), transaction.getTrxId(), transaction.getTrxDate(), transaction.getCode());
				}
			} else if (item.getId() == 3) {
				// The complaint dialog carries the transaction as its tag and cannot be cancelled
				// or auto-dismissed. It closes only through "Batal" or after a successful send.
				// The input callback does nothing because ChatSendListener reads the text from the
				// input field.
				new MaterialDialog.Builder(context).tag(transaction).autoDismiss(false).cancelable(false).canceledOnTouchOutside(false).title("Keluhan").input("Tuliskan keluhan Anda", null, false, (inputDialog, input) -> ignoreInput(inputDialog, input)).positiveText("Kirim")
						.negativeText("Batal").onPositive(new ChatSendListener(this)).onNegative((dlg, which) -> dismissInputDialog(dlg, which)).show();
			} else if (item.getId() == 4) {
				Intent intent = new Intent(context, DetailTransaksiActivity.class);
				intent.putExtra("trx_id", transaction.getTrxId());
				startActivity(intent);
			} else if (item.getId() == 5) {
				// The receipt counts as prepaid for every type that is not a postpaid biller.
				CetakStrukActivity.start(context, transaction.getTrxId(), transaction.getPrice(), !PostpaidCodes.isPostpaidBiller(transaction.getType()), true, true);
			}
			// The menu dialog closes after each handled action, including the ones that open
			// another dialog.
			dialog.dismiss();
		}
	}

	private static void ignoreInput(MaterialDialog inputDialog, CharSequence input) {
	}

	private static void dismissInputDialog(MaterialDialog dlg, DialogAction which) {
		dlg.dismiss();
	}

	/**
	 * Keeps the complaint dialog from its click so that the response callback can dismiss it,
	 * which happens only when the server accepts the message.
	 */
	private static class ChatSendListener implements MaterialDialog.SingleButtonCallback {
		final TransactionListFragment fragment;
		MaterialDialog dialog;

		ChatSendListener(TransactionListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(MaterialDialog dialog, DialogAction which) {
			this.dialog = dialog;
			if (fragment.activityHelper.isOnline()) {
				fragment.showProcessingProgress();
				TransactionItem item = (TransactionItem) dialog.getTag();
				String inputUser = dialog.getInputEditText().getText().toString();
				// The complaint template from AppConfig has its {trx_id}, {destination},
				// {trx_date} and {input_user} placeholders replaced with this transaction's values
				// and the typed text.
				String chatMsg = AppConfig.getInstance().getKomplain();
				chatMsg = chatMsg.replace("{trx_id}", item.getTrxId());
				chatMsg = chatMsg.replace("{destination}", item.getDestination());
				chatMsg = chatMsg.replace("{trx_date}", item.getTrxDate());
				chatMsg = chatMsg.replace("{input_user}", inputUser);

				// The message is saved locally as a "trx" chat before the request goes out, so it
				// stays in local history even when sending fails.
				AppDatabase.getInstance().insertChat(chatMsg, fragment.uiHelper.getCurrentDateTime(), fragment.prefs.getUsername(), "trx");

				RequestParamsBuilder paramsBuilder = new RequestParamsBuilder(fragment.context);
				HashMap<String, String> params = paramsBuilder.buildRequest("chat");
				params.put("msg", chatMsg);
				RequestSender sender = new RequestSender();
				String url = ApiEndpoints.getInstance().getChatUrl();
				sender.requestAsync(fragment.context, url, params, new ChatSendCallback(this));
			} else {
				DialogUtil.showNoInternetToast(fragment.context);
			}
		}

		private static class ChatSendCallback implements RequestSender.ResponseCallback {
			final ChatSendListener chatListener;

			ChatSendCallback(ChatSendListener chatListener) {
				this.chatListener = chatListener;
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					chatListener.fragment.hideProgress();
					int errorCode = response.getInt("error_code");
					if (errorCode == 0) {
						chatListener.dialog.dismiss();
						// Each reply in "result" is saved as a chat, with chat_key defaulting to
						// "trx", and all replies are joined into one toast. An empty array shows
						// "Pesan berhasil disimpan" instead, and a missing "result" shows nothing.
						JSONArray result = response.optJSONArray("result");
						if (result != null) {
							StringBuilder chatBuilder = new StringBuilder();
							for (int j = 0; j < result.length(); j++) {
								JSONObject item = result.getJSONObject(j);
								String timestamp = item.getString("datetime");
								String content = item.getString("msg");
								String chatKey = item.optString("chat_key", "trx");
								AppDatabase.getInstance().insertChat(content, timestamp, "", chatKey);
								// For example, two replies A and B give "\n\nA\nT1\n\nB\nT2", and
								// the trim below makes the toast start at "A".
								chatBuilder.append("\n\n").append(content).append("\n").append(timestamp);
							}
							String chat = chatBuilder.toString().trim();
							if (TextUtils.isEmpty(chat)) {
								chat = "Pesan berhasil disimpan";
							}
							ToastUtil.showInfo(chatListener.fragment.context, chat);
						}
					} else {
						ApiErrorHandler.handle(chatListener.fragment.context, response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showInfo(chatListener.fragment.context, e.getMessage());
				}
			}

			@Override
			public void onFailure(String message) {
				chatListener.fragment.hideProgress();
				ToastUtil.showInfo(chatListener.fragment.context, message);
			}
		}
	}

	private void reloadTransactions() {
		// The scroll listener is detached while the list is cleared and refilled. Paging restarts
		// with offset at 0 and a new listener, so nothing carries over from the old listener's
		// state.
		table.removeOnScrollListener(pagingListener);
		adapter.clear();
		offset = 0;
		List<TransactionItem> items = AppDatabase.getInstance().getTransactionHistory(destinationId, startDate, endDate, status, pageSize, offset);
		if (items != null) {
			adapter.addAll(items);
		}
		pagingListener = createPagingListener();
		table.addOnScrollListener(pagingListener);

	}
}
