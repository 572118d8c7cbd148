/*
 * Form for auction item details: description, category, closing date and time, and a province,
 * city and district location. Picker fields cannot be typed into; they open list screens through
 * startActivityForResult. onActivityResult routes each request code back to its field, with the id
 * in the tag and the name in the text. Choosing a higher region level clears the levels below it,
 * and the region fields start from the primary address in AppDatabase. The closing time comes from
 * a date picker followed by a time picker, both writing into closingCalendar.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.data.AppDatabase;
import app.model.Address;
import app.prefs.GuestPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.Calendar;

public class IsiDetailBarangLelangActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private EditText descriptionInput;
    private EditText closingTimeInput;
    private EditText provinceInput;
    private EditText cityInput;
    private EditText districtInput;
    private EditText categoryInput;
    private View addressPickerView;
    private DatePickerDialog datePickerDialog;
    /**
     * Holds the chosen closing date and time; created on the first date pick and reused
     * afterwards, so the time picker always writes into it.
     */
    private Calendar closingCalendar;
    private TimePickerDialog timePickerDialog;
    private View copyTemplateView;

    @Override
    public void onClick(View view) {
        // Only branches that set intent open a screen. The request code chosen here is matched in
        // onActivityResult: 1 province, 2 city, 3 district, 5 saved address, 7 category.
        Intent intent = null;
        int requestCode = 0;
        if (view == provinceInput){
            intent = new Intent(this, PropinsiActivity.class);
            requestCode = 1;
        } else if (view == cityInput) {
            // The city list needs the province id from the province field's tag; without it a
            // message is shown and nothing opens.
            if (provinceInput.getTag() != null){
                intent = new Intent(this, KotaActivity.class).putExtra("province_id", provinceInput.getTag().toString());
                requestCode = 2;
            } else
                ToastUtil.showInfo(this, "Silakan pilih propinsi terlebih dahulu");
        } else if (view == districtInput) {
            if (cityInput.getTag() != null){
                intent = new Intent(this, KecamatanActivity.class).putExtra("city_id", cityInput.getTag().toString());
                requestCode = 3;
            } else
                ToastUtil.showInfo(this, "Silakan pilih kota terlebih dahulu");
        } else if (view == addressPickerView) {
            intent = new Intent(this, DaftarAlamatActivity.class);
            requestCode = 5;
        } else if (view == categoryInput) {
            intent = new Intent(this, KategoriActivity.class);
            requestCode = 7;
        } else if (view == closingTimeInput) {

            // The picker is created once, so its minimum date is today as of the first tap.
            if (datePickerDialog == null){
                datePickerDialog = DatePickerDialog.newInstance(this);
                datePickerDialog.setMinDate(Calendar.getInstance());
                datePickerDialog.setTitle("Tanggal Penutupan");
                datePickerDialog.setOkText("Pilih");
                datePickerDialog.setCancelText("Batal");
            }

            datePickerDialog.show(getSupportFragmentManager(), "DATE_PICKER");

        } else if (view == copyTemplateView){
            // Replaces the description with the saved template and moves the cursor to its end.
            descriptionInput.setText(GuestPrefs.getInstance().getTemplateDeskripsiLelang());
            descriptionInput.setSelection(descriptionInput.getText().length());
        }

        if (intent != null)
            startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result leaves every field unchanged.
        if (resultCode == RESULT_OK && data != null){

            EditText inputField;

            if (requestCode == 7){
                categoryInput.setTag(data.getStringExtra("category_id"));
                categoryInput.setText(data.getStringExtra("category_name"));

            } else {
                // A saved address fills all three region fields at once.
                if (requestCode == 5){
                    Address address = (Address) data.getSerializableExtra("alamat");
                    fillAddress(address);
                } else {
                    // Province, city and district screens all return id and nama; any request code
                    // here other than 1 or 2 is treated as district.
                    String id = data.getStringExtra("id");
                    String name = data.getStringExtra("nama");
                    if (requestCode == 1)
                        inputField = provinceInput;
                    else if (requestCode == 2)
                        inputField = cityInput;
                    else
                        inputField = districtInput;

                    inputField.setTag(id);
                    inputField.setText(name);
                    // Clears any error message shown on the field.
                    inputField.setError(null);

                    // A new province clears city and district, and a new city clears district, so
                    // a lower level never stays under the wrong parent; the null tags also make
                    // the city and district pickers ask for the level above first.
                    if (requestCode == 1) {
                        cityInput.setTag(null);
                        cityInput.setText("");
                        districtInput.setTag(null);
                        districtInput.setText("");
                    } else if (requestCode == 2){
                        districtInput.setTag(null);
                        districtInput.setText("");
                    }
                }
            }

        }

    }

    /**
     * Copies region ids into the tags and names into the text; a null address leaves the fields as
     * they are.
     */
    private void fillAddress(Address address){
        if (address != null){
            provinceInput.setTag(address.getProvinceId());
            provinceInput.setText(address.getProvince());
            cityInput.setTag(address.getCityId());
            cityInput.setText(address.getCity());
            districtInput.setTag(address.getDistrictId());
            districtInput.setText(address.getDistrict());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle("Info Barang Lelang");
        setContentView(R.layout.activity_isi_detail_barang_lelang);
        descriptionInput = findViewById(R.id.deskripsi);
        copyTemplateView = findViewById(R.id.salin_dr_template_deskripsi);

        provinceInput = findViewById(R.id.propinsi);
        cityInput = findViewById(R.id.kota);
        districtInput = findViewById(R.id.kecamatan);
        addressPickerView = findViewById(R.id.pilih_alamat);

        categoryInput = findViewById(R.id.kategori);
        closingTimeInput = findViewById(R.id.waktu_penutupan);

        // A null key listener blocks typing, so values come only from the pickers, while clicks
        // still open them.
        categoryInput.setKeyListener(null);
        provinceInput.setKeyListener(null);
        cityInput.setKeyListener(null);
        districtInput.setKeyListener(null);
        closingTimeInput.setKeyListener(null);

        closingTimeInput.setOnClickListener(this);
        categoryInput.setOnClickListener(this);
        addressPickerView.setOnClickListener(this);
        provinceInput.setOnClickListener(this);
        cityInput.setOnClickListener(this);
        districtInput.setOnClickListener(this);
        copyTemplateView.setOnClickListener(this);

        // Starts with the primary address's region when one exists.
        fillAddress(AppDatabase.getInstance().getPrimaryAddress());
    }

    /**
     * Stores the date part, then opens the time picker; the field text changes only once a time is
     * chosen as well.
     */
    @Override
    public void onDateSet(DatePickerDialog from, int year, int month, int dayOfMonth) {

        if (closingCalendar == null)
            closingCalendar = Calendar.getInstance();

        closingCalendar.set(year, month, dayOfMonth);

        if (timePickerDialog == null){
            // true selects 24-hour mode.
            timePickerDialog = TimePickerDialog.newInstance(this, true);
            timePickerDialog.setTitle("Waktu Penutupan");
        }

        timePickerDialog.show(getSupportFragmentManager(), "TIME_PICKER");
    }

    @Override
    public void onTimeSet(TimePickerDialog from, int hourOfDay, int minute, int second) {
        // closingCalendar is already set here, because this picker is only shown from onDateSet.
        closingCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        closingCalendar.set(Calendar.MINUTE, minute);
        closingCalendar.set(Calendar.SECOND, second);

        // The field shows the combined date and time formatted by balanceHelper.
        closingTimeInput.setText(balanceHelper.formatDateTime(closingCalendar));
    }
}
