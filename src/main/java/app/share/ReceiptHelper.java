/*
 * Turns stored transaction data into receipt text for display and printing. buildMessage picks a
 * template from the transaction or from the configured receipt format and fills its placeholders.
 * The resulting markup is either stripped and passed through an EscPosPrinter sized from AppConfig
 * to give on-screen text or a preview View, or converted token by token into ESC/POS bytes by
 * toPrintBytes.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.data.AppConfig;
import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.model.TransactionItem;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import org.json.JSONObject;

public abstract class ReceiptHelper {

    /**
     * Markup tokens are removed before the text reaches the printer-sized builder. If the builder
     * throws EscPosConnectionException, the stripped text is returned unchanged.
     */
    public static String formatText(Context context, String text) {
        text = stripFormatting(text);

        try {
            // Built with a null connection; dpi, width in millimetres and characters per line come
            // from AppConfig.
            EscPosPrinter printer = new EscPosPrinter(
                    null,
                    AppConfig.getInstance().getPrinterDpi(),
                    AppConfig.getInstance().getPrinterWidthMm(),
                    AppConfig.getInstance().getPrinterNbrCharactersPerLine()
            );
            text = printer.printText(context, text);
        } catch (EscPosConnectionException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Uses the same stripping and printer setup as formatText but returns a preview View. On
     * EscPosConnectionException an empty View is returned, so the caller always gets a non-null
     * view.
     */
    public static View renderView(Context context, String text) {
        text = stripFormatting(text);

        try {
            EscPosPrinter printer = new EscPosPrinter(
                    null,
                    AppConfig.getInstance().getPrinterDpi(),
                    AppConfig.getInstance().getPrinterWidthMm(),
                    AppConfig.getInstance().getPrinterNbrCharactersPerLine()
            );
            return printer.previewView(context, text);
        } catch (EscPosConnectionException e) {
            e.printStackTrace();
        }
        return new View(context);
    }

    /**
     * A stored per-transaction template is used when it is present and is not the text null, and
     * it is returned without placeholder replacement. Otherwise the template is chosen by
     * transaction type from the StrukFormat JSON, with bill_global for any other type, and filled
     * from the transaction and CustomerPrefs. Any failure there gives an empty string. The
     * transaction must exist, because a null lookup result is dereferenced outside the try.
     */
    public static String buildMessage(String trxId) {
        // saring untuk mencari template struknya
        String template = "";
        TransactionItem item = AppDatabase.getInstance().getTransactionByTrxId(trxId);
        if (!TextUtils.isEmpty(item.getReceiptTemplate()) && !item.getReceiptTemplate().trim().equalsIgnoreCase("null")) {
            template = item.getReceiptTemplate();
        } else {
            try {
                JSONObject json = new JSONObject(AppConfig.getInstance().getStrukFormat());
                String type = item.getType();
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
                // Each placeholder is replaced everywhere it appears. A missing JSON key or a null
                // getter result makes this block throw, and the catch below then returns an empty
                // string.
                template = template
                        .replace("{trx_datetime}", item.getTrxDate())
                        .replace("{trx_id}", item.getTrxId())
                        .replace("{trx_code}", item.getCode())
                        .replace("{trx_destination}", item.getDestination())
                        .replace("{status}", item.getStatus())
                        .replace("{sn_reff}", item.getSnReff())
                        .replace("{nama}", item.getCustomerName())
                        .replace("{detail}", item.getCustomerDetail())
                        .replace("{nama_account}", prefs.getName())
                        .replace("{nama_upline}", prefs.getUplineName());
            } catch (Exception e) {
                e.printStackTrace();
                template = "";
            }
        }
        return template;
    }

    /**
     * Removes all style and size tokens, turns {enter} into a newline and then trims, so an
     * {enter} at the start or end is dropped as well. For example, {bold}Total{enter} becomes
     * Total.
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

    /**
     * The receipt markup as ESC/POS printer bytes: {bold} is ESC E 1, {normal} ESC ! 0, the sizes
     * GS ! 0x10 / 0x01 / 0x11 and {enter} a line feed.
     */
    public static byte[] toPrintBytes(String input) {
        // Entries in tokens and codes correspond one to one by index.
        String[] tokens = {"{bold}", "{normal}", "{double_width_height}", "{double_width}", "{double_height}", "{enter}"};
        byte[][] codes = {{0x1B, 0x45, 1}, {0x1B, 0x21, 0}, {0x1D, 0x21, 0x11}, {0x1D, 0x21, 0x10}, {0x1D, 0x21, 0x01}, {'\n'}};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int i = 0;
        while (i < input.length()) {
            int found = -1;
            // Stops at the first token that matches at position i.
            for (int t = 0; t < tokens.length && found < 0; t++) {
                if (input.startsWith(tokens[t], i)) found = t;
            }
            if (found >= 0) {
                out.write(codes[found], 0, codes[found].length);
                i += tokens[found].length();
            } else {
                // Characters above 0xFF become ?, and others are written as their single low byte.
                // For example, {bold}Hi gives 1B 45 01 48 69, followed by the final 0A.
                out.write(input.charAt(i) > 0xFF ? '?' : input.charAt(i));
                i++;
            }
        }
        // A line feed always ends the output, even for empty input.
        out.write('\n');
        return out.toByteArray();
    }

}
