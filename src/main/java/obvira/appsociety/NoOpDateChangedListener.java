/*
 * Empty date-change callback handed to DatePicker.init, so moving through dates does nothing until
 * a date is set.
 */
package obvira.appsociety;

import android.widget.DatePicker;

class NoOpDateChangedListener implements DatePicker.OnDateChangedListener {
    final DatePickerClickListener listener;
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    }

    NoOpDateChangedListener(DatePickerClickListener listener) {
        this.listener = listener;
    }
}
