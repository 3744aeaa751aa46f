/*
 * Opens a date picker for one date field of a BillBatchDetails screen, limited to that screen's
 * current minDate..maxDate period. On each click it seeds a Calendar from the field's dd/MM/yyyy
 * text, builds the dialog with a DateSetHandler that writes the chosen date back, and bounds it by
 * the activity's range, so the activity's period setup must have set both dates first.
 */
package obvira.appsociety;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class DatePickerClickListener implements View.OnClickListener {
    final BillBatchDetails details;
    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            // Empty or unparsable text leaves cal at the current date; the exception is only
            // printed.
            cal.setTime(simpleDateFormat.parse(dateView.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DatePickerDialog datePicker = new DatePickerDialog(details, new DateSetHandler(this, simpleDateFormat), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        Calendar cal2 = Calendar.getInstance(); // creates max calendar
        cal2.setTime(details.maxDate); // sets max calendar time/date
        datePicker.getDatePicker().setMaxDate(cal2.getTimeInMillis());
        // Calendar used to get min date
        Calendar cal3 = Calendar.getInstance(); // creates min calendar
        cal3.setTime(details.minDate); // sets min calendar time/date
        datePicker.getDatePicker().setMinDate(cal3.getTimeInMillis());
        // init moves the shown date to the period start, replacing the date seeded from the field.
        datePicker.getDatePicker().init(cal3.get(Calendar.YEAR), cal3.get(Calendar.MONTH), cal3.get(Calendar.DATE), new NoOpDateChangedListener(this));
        datePicker.show();
    }

    final TextView dateView;

    DatePickerClickListener(BillBatchDetails details, TextView dateView) {
        this.details = details;
        this.dateView = dateView;
    }
}
