/*
 * Maps a tile's type string to one screen through a single if-else chain, comparing
 * case-insensitively, and either starts that screen or shows a toast. Most types must match
 * exactly, but pln and bpjs match as prefixes. Two types can end without starting anything:
 * custom-voucher when the config has no matching entry, and url when the link is not embedded. A
 * type that matches no branch falls through to the config's coming-soon message.
 */
package app.data;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import app.model.MenuItem2;
import app.share.ShareHelper;
import app.share.ToastUtil;
import id.te.bisabayar.activity.BPJSActivity;
import id.te.bisabayar.activity.BillProductActivity;
import id.te.bisabayar.activity.CustomVoucherActivity;
import id.te.bisabayar.activity.DaftarHargaActivity;
import id.te.bisabayar.activity.DataBonusActivity;
import id.te.bisabayar.activity.DepositActivity;
import id.te.bisabayar.activity.DownlineActivity;
import id.te.bisabayar.activity.MutasiSaldoActivity;
import id.te.bisabayar.activity.PDAMActivity;
import id.te.bisabayar.activity.PLNActivity;
import id.te.bisabayar.activity.PulsaDataActivity;
import id.te.bisabayar.activity.SmsHistoryActivity;
import id.te.bisabayar.activity.TransferSaldoActivity;
import id.te.bisabayar.activity.VoucherActivity;
import id.te.bisabayar.activity.WebViewActivity;
import id.te.bisabayar.activity.tokoonline.HomeTokoOnlineActivity;

/**
 * Opens the screen of a menu tile (home grid, administration row, more sheet, service search) by
 * the tile's type; the extras are the ones each screen reads, as the transaction report's
 * "Topup Lagi" passes them.
 */
public abstract class MenuActionHandler {

    /**
     * The item's type must not be null, since the first check calls equalsIgnoreCase on it. Each
     * branch either builds the intent or shows a message and returns early; the screen is started
     * once, at the end.
     */
    public static void open(Context context, MenuItem2 item) {
        String type = item.getType();
        Intent intent = null;

        // Checks run top to bottom and the first match wins; the pulsa screen gets the tile's
        // label and category as extras.
        if (type.equalsIgnoreCase("pulsa-data")) {
            intent = new Intent(context, PulsaDataActivity.class);
            intent.putExtra("label", item.getLabel());
            intent.putExtra("category", item.getCategory());
        } else if (type.equalsIgnoreCase("voucher")) {
            intent = new Intent(context, VoucherActivity.class);
        } else if (type.toLowerCase().startsWith("pln")) {
            intent = new Intent(context, PLNActivity.class);
        } else if (type.equalsIgnoreCase("pdam")) {
            intent = new Intent(context, PDAMActivity.class);
        } else if (type.toLowerCase().startsWith("bpjs")) {
            intent = new Intent(context, BPJSActivity.class);
        } else if (type.equalsIgnoreCase("tagihan-lain")) {
            intent = new Intent(context, BillProductActivity.class);
            intent.putExtra("label", item.getLabel());
        } else if (type.equalsIgnoreCase("custom-tagihan-lain")) {
            intent = new Intent(context, BillProductActivity.class);
            intent.putExtra("label", item.getLabel());
            intent.putExtra("custom-tagihan", true);
            intent.putExtra("custom-category", item.getCategory());
        } else if (type.equalsIgnoreCase("custom-voucher")) {
            // The voucher screen reads label, category and dest_label from the whole menu entry.
            JSONObject menuJson = AppConfig.getInstance().findItemByTypeAndCategory(type, item.getCategory());
            // With no config entry for this type and category, an info toast is shown and no
            // screen opens.
            if (menuJson == null) {
                ToastUtil.showInfo(context, "Maaf data voucher sedang tidak tersedia");
                return;
            }
            intent = new Intent(context, CustomVoucherActivity.class);
            intent.putExtra("data", menuJson.toString());
        } else if (type.equalsIgnoreCase("ecommerce")) {
            intent = new Intent(context, HomeTokoOnlineActivity.class);
        } else if (type.equalsIgnoreCase("deposit")) {
            intent = new Intent(context, DepositActivity.class);
        } else if (type.equalsIgnoreCase("daftar_harga")) {
            intent = new Intent(context, DaftarHargaActivity.class);
        } else if (type.equalsIgnoreCase("mutasi")) {
            intent = new Intent(context, MutasiSaldoActivity.class);
        } else if (type.equalsIgnoreCase("downline")) {
            intent = new Intent(context, DownlineActivity.class);
        } else if (type.equalsIgnoreCase("bonus")) {
            intent = new Intent(context, DataBonusActivity.class);
        } else if (type.equalsIgnoreCase("sms_history")) {
            intent = new Intent(context, SmsHistoryActivity.class);
        } else if (type.equalsIgnoreCase("transfer_saldo")) {
            intent = new Intent(context, TransferSaldoActivity.class);
        } else if (type.equalsIgnoreCase("url")) {
            // An embedded link opens inside the app, any other in the app that handles it.
            if (!item.isEmbed()) {
                new ShareHelper(context).openUrl(item.getUrl());
                return;
            }
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", item.getLabel());
            intent.putExtra("url", item.getUrl());
        }

        // The intent is still null only when no branch matched, for example a type "chat", so the
        // user sees the config's coming-soon text instead of a screen.
        if (intent == null) {
            ToastUtil.showInfo(context, AppConfig.getInstance().getInfoComingSoon());
        } else {
            context.startActivity(intent);
        }
    }
}
