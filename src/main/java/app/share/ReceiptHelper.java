package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.data.AppConfig;
import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.model.TransactionItem;

import org.json.JSONObject;

public abstract class ReceiptHelper {

    /**
     * Markup tokens are removed before the text reaches the printer-sized builder. If the builder
     * throws u2.b_2, the stripped text is returned unchanged.
     */
    public static String formatText(Context context, String text) {
        text = stripFormatting(text);

        try {
            q2.b_2 builder = new q2.b_2(
                    (s2.a_2) null,
                    AppConfig.getInstance().getPrinterDpi(),
                    AppConfig.getInstance().getPrinterWidthMm(),
                    AppConfig.getInstance().getPrinterNbrCharactersPerLine()
            );
            text = builder.j(context, text);
        } catch (u2.b_2 e) {
            e.printStackTrace();
        }

        return text;
    }

    public static View renderView(Context context, String text) {
        text = stripFormatting(text);

        try {
            q2.b_2 builder = new q2.b_2(
                    (s2.a_2) null,
                    AppConfig.getInstance().getPrinterDpi(),
                    AppConfig.getInstance().getPrinterWidthMm(),
                    AppConfig.getInstance().getPrinterNbrCharactersPerLine()
            );
            return builder.h(context, text);
        } catch (u2.b_2 e) {
            e.printStackTrace();
        }
        // Fallback when building fails: an empty View, never null.
        return new View(context);
    }

    public static String buildMessage(String trxId) {
        // saring untuk mencari template struknya
        String template = "";
        // item is dereferenced directly, so trxId must match a stored transaction.
        TransactionItem item = AppDatabase.getInstance().getTransactionByTrxId(trxId);
        // A stored template wins unless it is empty or the text "null". It is returned as is,
        // without placeholder replacement.
        if (!TextUtils.isEmpty(item.getReceiptTemplate()) && !item.getReceiptTemplate().trim().equalsIgnoreCase("null")) {
            template = item.getReceiptTemplate();
        } else {
            try {
                JSONObject json = new JSONObject(AppConfig.getInstance().getStrukFormat());
                String type = item.getType();
                // Unlisted types fall back to bill_global. A missing JSON key throws, and the
                // result becomes empty.
                if (type.equalsIgnoreCase("pulsa-data")) {
                    template = json.getString("pulsa_data");
                } else if (type.equalsIgnoreCase("voucher") || type.equalsIgnoreCase("custom-voucher")) {
                    template = json.getString("voucher");
                } else if (type.equalsIgnoreCase("pln-prabayar")) {
                    template = json.getString("pln_prabayar");
                } else if (type.equalsIgnoreCase("pln-pascabayar")) {
                    template = json.getString("pln_pasca");
                } else if (type.equalsIgnoreCase("pln-nontaglis")) {
                    template = json.getString("pln_nontaglist");
                } else {
                    // default from tagihan
                    template = json.getString("bill_global");
                }

                // ganti valuenya with data transaction dari database
                CustomerPrefs prefs = CustomerPrefs.getInstance();
                // String.replace throws on a null replacement, so any null field here also ends in
                // an empty template.
                template = template
                        .replace("{trx_datetime}", item.getTrxDatetime())
                        .replace("{trx_id}", item.getTrxId())
                        .replace("{trx_code}", item.getTrxCode())
                        .replace("{trx_destination}", item.getTrxDestination())
                        .replace("{status}", item.getStatus())
                        .replace("{sn_reff}", item.getSnReff())
                        .replace("{nama}", item.getName())
                        .replace("{detail}", item.getDetail())
                        .replace("{nama_account}", prefs.getAccountName())
                        .replace("{nama_upline}", prefs.getUplineName());
            } catch (Exception e) {
                e.printStackTrace();
                template = "";
            }
        }
        return template;
    }

    /**
     * Input must not be null. {enter} becomes a newline and the result is trimmed, so leading or
     * trailing {enter} tokens vanish.
     */
    public static String stripFormatting(String input) {
        return input
                .replace("{bold}", "")
                .replace("{normal}", "")
                .replace("{double_width}", "")
                .replace("{double_height}", "")
                .replace("{double_width_height}", "")
                .replace("{enter}", "\n")
                .trim();
    }

}
