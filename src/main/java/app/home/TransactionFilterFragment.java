/*
 * Full-screen dialog content that collects transaction-list filters: a destination ID, start and
 * end dates, and one status chip. The date fields open date pickers that are created on first use
 * and reused afterwards, and onDateSet writes the formatted date into the field of whichever
 * picker fired. On confirm, the values go back through the controller as a Bundle under
 * "id-tujuan", "start-date", "end-date" and "status", with an empty string for anything left
 * unset.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import id.te.duniapulsaku.R;

import java.util.Calendar;

import com.franmontiel.fullscreendialog.FullScreenDialogContent;
import com.franmontiel.fullscreendialog.FullScreenDialogController;

public class TransactionFilterFragment extends BaseFragment implements FullScreenDialogContent, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private EditText destinationField;
    private EditText startDateField;
    private EditText endDateField;
    private ChipGroup statusChipGroup;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_filter, container, false);
        destinationField = view.findViewById(R.id.ed_id_tujuan);
        startDateField = view.findViewById(R.id.ed_tgl_awal);
        endDateField = view.findViewById(R.id.ed_tgl_akhir);
        statusChipGroup = view.findViewById(R.id.group_transaction_status);
        // Dates are chosen from a picker only, not typed
        startDateField.setKeyListener(null);
        // With no key listener, the fields still take clicks but ignore typing, so onClick is the
        // only way to set them.
        endDateField.setKeyListener(null);
        startDateField.setOnClickListener(this);
        endDateField.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog picker;
        String tag;
        if (v == startDateField) {
            if (startDatePicker == null) {
                startDatePicker = DatePickerDialog.newInstance(this);
                // The maximum is the moment the picker was first created. Because the picker is
                // reused, that limit does not move forward while this fragment lives.
                startDatePicker.setMaxDate(Calendar.getInstance());
                startDatePicker.setTitle("Tanggal Awal");
                startDatePicker.setOkText("Pilih");
                startDatePicker.setCancelText("Batal");
            }
            picker = startDatePicker;
            tag = "START_DATE";
        } else {
            // Any other view is ignored, so only the two date fields open a picker.
            if (v != endDateField) {
                return;
            }
            if (endDatePicker == null) {
                endDatePicker = DatePickerDialog.newInstance(this);
                endDatePicker.setMaxDate(Calendar.getInstance());
                endDatePicker.setTitle("Tanggal Akhir");
                endDatePicker.setOkText("Pilih");
                endDatePicker.setCancelText("Batal");
            }
            picker = endDatePicker;
            tag = "END_DATE";
        }
        // The two tags keep the start and end pickers separate in the child fragment manager.
        picker.show(getChildFragmentManager(), tag);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int dayOfMonth) {
        // Starting from the current time keeps today's time of day. The picker's month goes
        // straight to Calendar.set, which takes a zero-based month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        String formattedDate = uiHelper.formatDate(calendar);
        // The check is by identity. Any picker other than the start picker writes to the end
        // field.
        if (dialog == startDatePicker) {
            startDateField.setText(formattedDate);
        } else {
            endDateField.setText(formattedDate);
        }
    }

    @Override
    public void onDialogCreated(FullScreenDialogController cachedResult) {
    }

    @Override
    public boolean onConfirmClick(FullScreenDialogController result) {
        String selectedStatus = "";
        int checkedId = statusChipGroup.getCheckedChipId();
        // With no chip checked, the status stays an empty string.
        if (checkedId != View.NO_ID) {
            // The chip's tag, not its label, is the status value sent. A chip without a tag would
            // throw here.
            selectedStatus = ((Chip) statusChipGroup.findViewById(checkedId)).getTag().toString();
        }
        Bundle filters = new Bundle();
        filters.putString("id-tujuan", destinationField.getText().toString().trim());
        // The dates are sent as the formatted text from the fields. A date that was never picked
        // is an empty string.
        filters.putString("start-date", startDateField.getText().toString());
        filters.putString("end-date", endDateField.getText().toString());
        filters.putString("status", selectedStatus);
        result.confirm(filters);
        return true;
    }

    @Override
    public boolean onDiscardClick(FullScreenDialogController cachedResult) {
        return false;
    }
}
