/*
 * Lists the bookings of one amenity between two dates. The repository reports through the listener
 * callbacks. These write the amenity and booking lists into AmenitiesViewModel's LiveData, and
 * observers then refresh the dropdown and the list. Choosing an amenity, choosing a date,
 * refreshing or a change in bookingCount all lead to loadBookings, which sends the selected
 * amenity and the fromDate and toDate fields. onCreate sets the default dates and creates the view
 * model before the first amenities fetch, so both exist when the responses arrive.
 */
package obvira.appsociety.ui.amenitites;

import app.amenity.AmenityBookingAdapter;

import app.booking.NewBookingFragment;

import obvira.appsociety.R;
import obvira.appsociety.request.amenities.models.Amenity;
import obvira.appsociety.request.amenities.models.AmenityBookingResponse;
import obvira.appsociety.request.amenities.models.AmenityResponse;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import repository.AmenitiesRepository;

import viewmodel.AmenitiesViewModel;

import listeners.AmenitiesResponseListener;
import listeners.ErrorListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class AmenitiesActivity extends BaseActivity implements
    ErrorListener,
    AmenitiesResponseListener {
    /**
     * Created with the activity; every fetch reports back to this activity through the
     * ErrorListener and AmenitiesResponseListener callbacks.
     */
    private final AmenitiesRepository amenitiesRepository = new AmenitiesRepository();
    private AmenitiesViewModel viewModel;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearProgressIndicator progressBar;
    private TextInputLayout dateFromLayout, dateToLayout, amenityLayout;
    private ExtendedFloatingActionButton addBookingButton;
    private ArrayAdapter dropdownAdapter;
    private AutoCompleteTextView dropdownView;
    /**
     * Used only for its showMessageDialog calls in the error paths.
     */
    private SocietyActivity dialogHelper;
    /**
     * Request dates in year-month-day form; the text fields show the same dates as day/month/year.
     */
    private String fromDate, toDate;

    /**
     * Disables the add-booking button until onAmenitiesResponse enables it again, then starts the
     * amenities fetch.
     */
    private void showLoading() {
        this.addBookingButton.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
        this.amenitiesRepository.fetchAmenities(this);
    }

    /**
     * Does nothing until an amenity is selected. The booking request goes out with the current
     * fromDate and toDate, so those must be set first, which setDefaultDates does in onCreate.
     */
    private void loadBookings() {
        if(this.viewModel.selectedAmenity.getValue() != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.amenitiesRepository.fetchBookings(
                String.valueOf(this.viewModel.selectedAmenity.getValue().amenityId),
                this.fromDate,
                this.toDate,
                this
            );
        }
    }

    private void bindViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.amenities_recycler_view);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.amenities_swipe_refresh);
        this.progressBar = (LinearProgressIndicator) findViewById(R.id.amenities_linear_progress_indicator);
        this.dateFromLayout = (TextInputLayout) findViewById(R.id.date_from_text_input_layout);
        this.dateToLayout = (TextInputLayout) findViewById(R.id.date_to_text_input_layout);
        this.dropdownAdapter = new ArrayAdapter(
            this, R.layout.custom_dropdown_item
        );
        this.dropdownView = (AutoCompleteTextView) findViewById(R.id.filled_exposed_dropdown);
        this.dropdownView.setAdapter(this.dropdownAdapter);
        this.amenityLayout = (TextInputLayout) findViewById(R.id.amenity_dropdown_text_input_layout);
        this.emptyView = (TextView) findViewById(R.id.amenities_no_bookings);
        this.addBookingButton = (ExtendedFloatingActionButton) findViewById(R.id.amenities_add_booking_fab);

        this.dialogHelper = new SocietyActivity();
    }

    /**
     * Uses the list captured when the dropdown was built; the new selection fires the
     * selectedAmenity observer, which reloads bookings.
     */
    private void onAmenitySelected(List<Amenity> data, AdapterView<?> parent, View view1, int position, long id) {
        this.viewModel.selectedAmenity.setValue(data.get(position));
    }

    /**
     * Pads the day and the 1-based month to two digits. With dayOfMonth 5 and month 0 (January) it
     * gets "05" and "01", writes "05/01/<year>" in the field and sets toDate to "<year>-01-05".
     */
    private void onToDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String fromDay, fromMonth;
        if (String.valueOf(dayOfMonth).length() < 2) {
            fromDay = "0" + dayOfMonth;
        } else {
            fromDay = String.valueOf(dayOfMonth);
        }

        if (String.valueOf(month + 1).length() < 2) {
            fromMonth = "0" + (month + 1);
        } else {
            fromMonth = String.valueOf(month + 1);
        }

        this.dateToLayout.getEditText().setText(
            String.format(
                "%s/%s/%d", fromDay, fromMonth, year
            )
        );
        this.toDate = String.format("%s-%s-%s", year, fromMonth, fromDay);
        loadBookings();
    }

    /**
     * The picker opens on today's date, not on the date already shown in the field.
     */
    private void showToDatePicker(View view) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(
            view.getContext(),
            (view1, year, month, dayOfMonth) -> this.onToDateSet(view1, year, month, dayOfMonth),
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        );
        picker.show();
    }

    /**
     * Same padding as onToDateSet, but the result goes to the from field and fromDate; the two
     * dates are not checked against each other.
     */
    private void onFromDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String fromDay, fromMonth;
        if (String.valueOf(dayOfMonth).length() < 2) {
            fromDay = "0" + dayOfMonth;
        } else {
            fromDay = String.valueOf(dayOfMonth);
        }

        if (String.valueOf(month + 1).length() < 2) {
            fromMonth = "0" + (month + 1);
        } else {
            fromMonth = String.valueOf(month + 1);
        }

        this.dateFromLayout.getEditText().setText(
            String.format(
                "%s/%s/%d", fromDay, fromMonth, year
            )
        );
        this.fromDate = String.format("%s-%s-%s", year, fromMonth, fromDay);
        loadBookings();
    }

    private void showFromDatePicker(View view) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(
            view.getContext(),
            (view1, year, month, dayOfMonth) -> this.onFromDateSet(view1, year, month, dayOfMonth),
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        );
        picker.show();
    }

    private void showNewBookingDialog(View view) {
        (new NewBookingFragment()).show(this.getSupportFragmentManager(), "new_booking");
    }

    /**
     * setupAmenityDropdown sets selectedAmenity, whose observer also calls loadBookings, so this
     * path can request bookings twice.
     */
    private void onAmenitiesLoaded(List<Amenity> data) {
        setupAmenityDropdown(data);
        this.loadBookings();
    }

    /**
     * An empty list hides the RecyclerView and shows the no-bookings text.
     */
    private void onBookingsLoaded(List data) {
        setupBookingList(data);
        this.showEmptyState(data.size() <= 0);
    }

    private void onSelectedAmenityChanged(Amenity data) {
        this.loadBookings();
    }

    /**
     * Any new booking count reloads the list for the current amenity and dates.
     */
    private void onBookingCountChanged(Integer data) {
        this.loadBookings();
    }

    /**
     * The to-date is today and the from-date is seven days earlier; Calendar.add carries the
     * change across month and year ends. Each date is written twice: padded as day/month/year in
     * the field and as year-month-day in the request field.
     */
    private void setDefaultDates() {
        Calendar c1 = Calendar.getInstance();
        String date1;
        String month1;
        if (String.valueOf(c1.get(Calendar.DAY_OF_MONTH)).length() < 2) {
            date1 = "0" + c1.get(Calendar.DAY_OF_MONTH);
        } else {
            date1 = String.valueOf(c1.get(Calendar.DAY_OF_MONTH));
        }
        if (String.valueOf(c1.get(Calendar.MONTH) + 1).length() < 2) {
            month1 = "0" + (c1.get(Calendar.MONTH) + 1);
        } else {
            month1 = String.valueOf(c1.get(Calendar.MONTH) + 1);
        }
        Objects.requireNonNull(this.dateToLayout.getEditText()).setText(String.format(
            "%s/%s/%s", date1, month1, c1.get(Calendar.YEAR)
        ));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -7);
        String date;
        String month;

        if (String.valueOf(c.get(Calendar.DAY_OF_MONTH)).length() < 2) {
            date = "0" + c.get(Calendar.DAY_OF_MONTH);
        } else {
            date = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        }
        if (String.valueOf(c.get(Calendar.MONTH) + 1).length() < 2) {
            month = "0" + (c.get(Calendar.MONTH) + 1);
        } else {
            month = String.valueOf(c.get(Calendar.MONTH) + 1);
        }
        Objects.requireNonNull(this.dateFromLayout.getEditText()).setText(String.format(
            "%s/%s/%s", date, month, c.get(Calendar.YEAR)
        ));
        this.toDate = String.format("%s-%s-%s", c1.get(Calendar.YEAR), month1, date1);
        this.fromDate = String.format("%s-%s-%s", c.get(Calendar.YEAR), month, date);
    }

    /**
     * Replaces the adapter with one built on the loaded list. A non-empty list selects its first
     * amenity and shows it without filtering, because the false argument to setText suppresses the
     * dropdown filter. An empty list leaves the selection unset, so loadBookings sends nothing.
     */
    private void setupAmenityDropdown(List<Amenity> data) {
        this.dropdownAdapter = new ArrayAdapter(this, R.layout.custom_dropdown_item, data);
        this.dropdownView.setAdapter(this.dropdownAdapter);
        this.dropdownAdapter.notifyDataSetChanged();
        if (data.size() > 0) {
            this.viewModel.selectedAmenity.setValue(data.get(0));
            AutoCompleteTextView view = (AutoCompleteTextView) this.amenityLayout.getEditText();
            Objects.requireNonNull(view)
                .setText(this.viewModel.selectedAmenity.getValue().toString(), false);
        }
        this.dropdownView.setOnItemClickListener(
            (parent, view1, position, id) ->
                this.onAmenitySelected(data, parent, view1, position, id)
        );
    }

    private void setDateFieldListeners() {
        this.dateToLayout
            .getEditText()
            .setOnClickListener(
                (view) -> this.showToDatePicker(view)
            );
        this.dateFromLayout
            .getEditText()
            .setOnClickListener(
                (view) -> this.showFromDatePicker(view)
            );
    }

    private void setAddBookingListener() {
        this.addBookingButton.setOnClickListener(
            (view) -> this.showNewBookingDialog(view)
        );
    }

    /**
     * A new layout manager and adapter are made on each load, so the list always shows just the
     * latest response.
     */
    private void setupBookingList(List data) {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.Adapter adapter = new AmenityBookingAdapter(
            data, this
        );
        this.recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setRefreshListener() {
        // When no amenity is selected, loadBookings does nothing and no callback will stop the
        // spinner, so it is stopped here; otherwise the bookings response stops it.
        this.swipeRefresh.setOnRefreshListener(() -> {
            loadBookings();
            if (this.viewModel.selectedAmenity.getValue() == null) {
                this.swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void observeViewModel() {
        // The view model outlives configuration changes; any LiveData that already holds a value
        // calls its observer as soon as it is registered, so a recreated screen redraws at once.
        this.viewModel = new ViewModelProvider(this).get(AmenitiesViewModel.class);
        this.viewModel.amenities.observe(
            this,
            data -> this.onAmenitiesLoaded(data)
        );
        this.viewModel.bookings.observe(
            this,
            data -> this.onBookingsLoaded(data)
        );
        this.viewModel.selectedAmenity.observe(
            this,
            data -> this.onSelectedAmenityChanged(data)
        );
        this.viewModel.bookingCount.observe(
            this,
            data -> this.onBookingCountChanged(data)
        );
    }

    private void showEmptyState(boolean flag) {
        if (flag) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBookingsResponse(AmenityBookingResponse response, long retVal) {
        // Either status stops the progress bar and the refresh spinner; only "OK" replaces the
        // bookings LiveData.
        if(response.status.equals("OK")) {
            this.viewModel.bookings.setValue(response.bookings);
        } else {
            this.dialogHelper.showMessageDialog(
                "Some error occurred while fetching list of bookings please try again later.",
                this, "OK, got it!", null
            );
        }
        this.progressBar.setVisibility(View.GONE);
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onAmenitiesResponse(AmenityResponse response) {
        if(response.status.equals("OK")) {
            // Arrays.asList gives a fixed-size list backed by the response array, which the
            // dropdown adapter then uses.
            this.viewModel.amenities.setValue(Arrays.asList(response.amenities));
        } else {
            Toast.makeText(
                this,
                "Some error occurred while fetching list of amenities please try again later",
                Toast.LENGTH_LONG
            ).show();
        }
        this.progressBar.setVisibility(View.GONE);
        this.swipeRefresh.setRefreshing(false);
        // Re-enables the button that showLoading disabled, whether the status was OK or not.
        this.addBookingButton.setEnabled(true);
    }

    @Override
    public void onBookingsError(String message) {
        this.progressBar.setVisibility(View.GONE);
        this.swipeRefresh.setRefreshing(false);
        this.dialogHelper.showMessageDialog(
            "Some error occurred while fetching list of bookings please try again later.",
            this, "OK, got it!", null
        );
    }

    @Override
    public void onError(String message) {
        this.progressBar.setVisibility(View.GONE);
        this.dialogHelper.showMessageDialog(
            "Some error occurred while fetching list of amenities please try again later.",
            this, "OK, got it!", null
        );
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is sent through the back dispatcher, so it behaves like a back press.
        this.getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_amenities);
        // Views must be bound first, because every later step in this method uses them.
        this.bindViews();
        this.initActivity();
        this.setupToolbar(R.id.toolbar);
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.setDefaultDates();
        this.setDateFieldListeners();
        this.observeViewModel();
        this.showLoading();
        this.setRefreshListener();
        this.setAddBookingListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.viewModel.amenities.removeObservers(this);
        this.viewModel.bookings.removeObservers(this);
    }
}
