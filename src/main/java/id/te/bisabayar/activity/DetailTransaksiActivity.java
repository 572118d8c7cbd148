/*
 * Shows one stored transaction, looked up by the trx_id extra, as a two-column label and value
 * table. onCreate derives a category label from the transaction type, builds the rows in display
 * order, including formatted receipt text, and hands them to the table with 1:3 column weights and
 * alternating row colors.
 */
package id.te.bisabayar.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import de.codecrafters.tableview.TableView;

import app.data.AppDatabase;
import app.share.ReceiptHelper;
import app.ui.adapter.TextTableAdapter;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import id.te.duniapulsaku.R;

import java.util.ArrayList;

import app.model.TransactionItem;

public class DetailTransaksiActivity extends BaseActivity {
    // Alternating row colors
    private Drawable getRowBackground(int rowIndex, String[] rowData) {
        // Rows count from 0, so even-indexed rows, the first included, get warna_widget_cerah and
        // odd-indexed rows get white.
        return new ColorDrawable(getResources().getColor(rowIndex % 2 == 1 ? R.color.white : R.color.warna_widget_cerah));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi);

        setTitle("Detail Transaksi");

        TransactionItem transactionItem = AppDatabase.getInstance().getTransactionByTrxId(getIntent().getStringExtra("trx_id"));

        String kategori;

        String type = transactionItem.getType();

        // Type matching ignores case; paired types such as voucher and custom-voucher share one
        // label, and any other type shows the description as its category.
        if (type.equalsIgnoreCase("pulsa-data")) {
            kategori = "Pulsa-Data";
        } else if (type.equalsIgnoreCase("voucher") || type.equalsIgnoreCase("custom-voucher")) {
            kategori = "Voucher";
        } else if (type.equalsIgnoreCase("pln-prabayar")) {
            kategori = "PLN Prabayar";
        } else if (type.equalsIgnoreCase("tagihan-lain") || type.equalsIgnoreCase("custom-tagihan-lain")) {
            kategori = "Tagihan Lain";
        } else {
            kategori = transactionItem.getDescription();
        }

        ArrayList<String[]> data = new ArrayList<>();
        data.add(new String[]{"ID Trx", transactionItem.getTrxId()});
        data.add(new String[]{"Tanggal", transactionItem.getTrxDate()});
        data.add(new String[]{"Kode", transactionItem.getCode()});
        data.add(new String[]{"Deskripsi", transactionItem.getDescription()});
        data.add(new String[]{"Harga", "Rp " + balanceHelper.formatNumber(transactionItem.getPrice() + "")});
        data.add(new String[]{"Tujuan", transactionItem.getDestination()});
        data.add(new String[]{"Status", transactionItem.getStatus()});
        data.add(new String[]{"SN Reff", transactionItem.getSnReff()});
        data.add(new String[]{"Saldo", "Rp " + balanceHelper.formatNumber(transactionItem.getBalance() + "")});
        data.add(new String[]{"Pesan", transactionItem.getMessage()});
        data.add(new String[]{"Nama Pelanggan", transactionItem.getCustomerName()});
        data.add(new String[]{"Telp Pelanggan", transactionItem.getCustomerPhone()});
        data.add(new String[]{"Detail Pelanggan", transactionItem.getCustomerDetail()});
        // This row holds the message ReceiptHelper builds for this trx id, passed through its text
        // formatting.
        data.add(new String[]{"Struk", ReceiptHelper.formatText(context, ReceiptHelper.buildMessage(transactionItem.getTrxId()))});
        data.add(new String[]{"Kategori", kategori});

        // Weights 1 and 3 give the labels a quarter of the row width and the values three
        // quarters.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(2);
        columnModel.setColumnWeight(0, 1);
        columnModel.setColumnWeight(1, 3);

        TableView<String[]> tableView = findViewById(R.id.tableView);
        tableView.setDataRowBackgroundProvider((rowIndex, rowData) -> getRowBackground(rowIndex, rowData));
        // No header is shown because each row already carries its own label in the first column.
        tableView.setHeaderVisible(false);
        tableView.setColumnModel(columnModel);
        tableView.setDataAdapter(new TextTableAdapter(this, data));
    }
}
