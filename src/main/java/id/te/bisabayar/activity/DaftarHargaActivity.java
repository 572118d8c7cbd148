/*
 * Shows the price list for the member chosen through MemberPickerActivity, as a spinner of product
 * groups and a four-column table of the selected group's products. loadPrices clears the spinner
 * and table, then requests the price list for the member tag. It keeps the result array in
 * priceList and fills the spinner with each group's name. Picking a spinner entry rebuilds the
 * table from that group's product array. createExtraView builds the views and runs the first load,
 * and every later member selection reloads.
 */
package id.te.bisabayar.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.TextHeaderAdapter;
import app.ui.adapter.TransactionTableAdapter;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import api.ApiErrorHandler;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.PriceRow;

public class DaftarHargaActivity extends MemberPickerActivity {

  private Spinner productSpinner;
  private TextView cardLabel;

  private TransactionTableAdapter priceAdapter;

  /**
   * Holds the last result array so the spinner listener can map a selected position to its group;
   * it is set to null at the start of each load.
   */
  private JSONArray priceList;

  // Alternating row colours
  private Drawable getRowBackground(final int rowIndex, PriceRow rowData) {
    final Drawable drawable;
    // Example: row 0 gets warna_widget_cerah, row 1 white, and row 2 warna_widget_cerah again.
    if (rowIndex % 2 == 1) {
      drawable = new ColorDrawable(getResources().getColor(R.color.white));
    } else {
      drawable = new ColorDrawable(getResources().getColor(R.color.warna_widget_cerah));
    }
    return drawable;
  }

  private void loadPrices() {
    if (serverHelper.isOnline()) {
      String downline = getMemberTag();
      // An empty tag shows "Kartu:"; a tag such as X shows "Kartu (X):".
      cardLabel.setText(TextUtils.isEmpty(downline) ? "Kartu:" : "Kartu (" + downline + "):");

      priceList = null;

      // Spinner and table are emptied before the request, so a failed or empty reply does not
      // leave the previous member's prices on screen.
      productSpinner.setAdapter(null);
      priceAdapter.clear();

      showProcessingDialog();

      RequestParamsBuilder builder = new RequestParamsBuilder(this);
      HashMap<String, String> param = builder.buildRequest("price");
      param.put("id_downline", downline);

      RequestSender sender = new RequestSender();
      sender.requestAsync(this, apiEndpoints.getPriceUrl(), param, new RequestSender.ResponseCallback() {
        @Override
        public void onSuccess(JSONObject json) {
          try {
            dismissLoadingDialog();
            int errorCode = json.getInt("error_code");
            if (errorCode == 0) {
              priceList = json.optJSONArray("result");
              // A missing or empty result leaves the spinner and table empty, as they were cleared
              // above.
              if (priceList != null && priceList.length() > 0) {
                List<String> spinnerData = new ArrayList<>();

                for (int i = 0; i < priceList.length(); i++) {
                  JSONObject o = priceList.getJSONObject(i);
                  // Spinner position i matches result index i, which onItemSelected relies on when
                  // it reads priceList.
                  spinnerData.add(o.getString("name"));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                  android.R.layout.simple_spinner_item,
                  spinnerData);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                productSpinner.setAdapter(adapter);
                productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                  @Override
                  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                      // Cleared first so that switching groups replaces the rows instead of
                      // appending to them. If a product lacks code, description, price or status,
                      // the exception skips addAll, so none of the rows built so far are shown.
                      priceAdapter.clear();
                      JSONArray products = priceList.getJSONObject(position).getJSONArray("product");
                      List<PriceRow> data = new ArrayList<>();
                      for (int i = 0; i < products.length(); i++) {
                        JSONObject o = products.getJSONObject(i);
                        data.add(new PriceRow(o.getString("code"),
                          o.getString("description"),
                          o.getDouble("price"),
                          o.getInt("status")));
                      }
                      priceAdapter.addAll(data);
                    } catch (Exception e) {
                      e.printStackTrace();
                      ToastUtil.showError(context, e.getMessage());
                    }
                  }

                  @Override
                  public void onNothingSelected(AdapterView<?> parent) {
                  }
                });
              }
            } else {
              ApiErrorHandler.handle(context, json);
            }
          } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showError(context, e.getMessage());
          }
        }

        @Override
        public void onFailure(String message) {
          dismissLoadingDialog();
          ToastUtil.showError(context, message);
        }
      });
    } else {
      DialogUtil.showNoInternetToast(this);
    }
  }

  @Override
  protected void onMemberSelected(boolean pickedFromList, String memberId, String memberName, double saldo) {
    loadPrices();
  }

  @Override
  protected View createExtraView(LinearLayout root) {
    setTitle("Daftar Harga");

    View mainView = getLayoutInflater().inflate(R.layout.activity_daftar_harga, root, false);

    final String[] headers = new String[]{"Kode", "Deskripsi", "Harga", "Status"};

    // The weights 2, 3, 3 and 2 sum to 10, so code and status each take a fifth of the width, and
    // description and price three tenths each.
    TableColumnWeightModel columnModel = new TableColumnWeightModel(4);
    columnModel.setColumnWeight(0, 2);
    columnModel.setColumnWeight(1, 3);
    columnModel.setColumnWeight(2, 3);
    columnModel.setColumnWeight(3, 2);

    productSpinner = mainView.findViewById(R.id.spinner_produk);
    cardLabel = mainView.findViewById(R.id.tv_kartu);

    TableView tableView = mainView.findViewById(R.id.table_produk);
    tableView.setHeaderVisible(true);
    tableView.setHeaderAdapter(new TextHeaderAdapter(context, headers));
    tableView.setColumnModel(columnModel);
    // Rows are coloured by their index through getRowBackground.
    tableView.setDataRowBackgroundProvider((rowIndex, rowData) -> getRowBackground(rowIndex, (PriceRow) rowData));

    List<PriceRow> tableData = new ArrayList<>();
    // The adapter starts empty; loadPrices clears it and the spinner listener fills it.
    priceAdapter = new TransactionTableAdapter(context, tableData);
    tableView.setDataAdapter(priceAdapter);

    showSearchMember();

    // These run last because loadPrices writes to cardLabel, productSpinner and priceAdapter,
    // which are assigned above. saveMemberTag comes before the load, whose request sends
    // getMemberTag.
    saveMemberTag();
    loadPrices();

    return mainView;
  }
}
