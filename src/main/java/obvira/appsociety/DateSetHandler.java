/*
 * Writes the date picked in a DatePickerClickListener dialog back to that listener's field as
 * zero-padded dd/MM/yyyy. It then parses the same text with the shared format and passes it to the
 * activity's updatePeriodDescription, so the description follows the bill date. One is added to
 * the month because DatePicker months start at 0: day 5 with month index 2 gives "05/03/".
 */
package obvira.appsociety;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    final DatePickerClickListener listener;
    final SimpleDateFormat format;
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String selectedDay = String.valueOf(dayOfMonth);
        String selectedMonth = String.valueOf(monthOfYear + 1);

        // Pad with 0s if below 10.
        if (String.valueOf(dayOfMonth).length() < 2) {
            selectedDay = "0" + selectedDay;
        }

        if (String.valueOf(monthOfYear + 1).length() < 2) {
            selectedMonth = "0" + selectedMonth;
        }

        listener.dateView.setText(selectedDay + "/" + selectedMonth + "/" + year);

        // Update the period description
        try {
            listener.details.updatePeriodDescription(format.parse(listener.dateView.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    DateSetHandler(DatePickerClickListener listener, SimpleDateFormat format) {
        this.listener = listener;
        this.format = format;
    }
}
