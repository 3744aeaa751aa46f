/*
 * Runs a chain of server calls while a text view cycles through fading status messages. It posts
 * the bulk charge from the "data" extra; on success it posts a bill batch for the month of the
 * "effective_date" extra. If the server says that batch already exists, it loads the financial
 * year's batches and keeps those whose bill date matches. Each batch it finds or creates is saved,
 * and a successful save opens the bills list for that batch. Every error path shows a dialog whose
 * Close button goes back to the admin screen.
 */
package obvira.appsociety.ui.trial;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.FinancialYear;
import obvira.appsociety.request.trial.models.BillBatch;
import obvira.appsociety.request.trial.models.BillBatchPostData;
import obvira.appsociety.request.trial.models.BillBatchResponse;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkCharge;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkChargeResponse;
import obvira.appsociety.ui.AdminActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewPropertyAnimator;

import base.BaseActivity;

import callbacks.BillBatchCallback;
import callbacks.BillBatchLoadCallback;
import callbacks.BillBatchSaveCallback;
import callbacks.BulkChargeCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import service.BillBatchService;

public class GeneratingBillsLoaderActivity extends BaseActivity implements
        BulkChargeCallback, BillBatchCallback, BillBatchLoadCallback, BillBatchSaveCallback {

    private MaterialTextView messageView;
    /**
     * Shown in order, one per fade cycle; messageIndex reaching 3 ends the animation loop.
     */
    private final String[] messages = new String[]{"Generating Bills", "Hold On", "Wait a second"};
    private final BillBatchService billBatchService = new BillBatchService();

    /**
     * Reformats a "yyyy-MM-dd" date as the same day with a literal "T00:00:00" time, to match how
     * batch bill dates come back from the server. Returns null when the input does not parse.
     */
    private String toApiDateTime(String datetime) {
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.getDefault());

        String formattedDate = null;
        try {
            Date date = originalFormat.parse(datetime);
            formattedDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    @Override
    public void onLoadBillBatch(BillBatchResponse response) {
        final String datetime = getIntent().getStringExtra("effective_date");
        final String effectiveDate = toApiDateTime(datetime);
        // Saves every returned batch whose billDate text equals the converted effective date. If
        // the conversion gave null or nothing matches, nothing is saved and an error is shown.
        boolean found = false;
        for (BillBatch billBatch: response.billBatches) {
            if (billBatch.billDate.equals(effectiveDate)) {
                found = true;
                // Every matching batch is saved, so two matches mean two saves, and each OK save
                // schedules its own bills-list launch.
                billBatchService.saveBillBatch(billBatch, this);
            }
        }
        if (!found) {
            showError("No existing bill batch was found for this date.");
        }
    }

    private void createBillBatch() {
        Gson jsonMapper = new Gson();
        // Rebuilds the current financial year by feeding the string form of
        // MyApplication.currentFinancialYear through Gson; only fYId is read from it.
        FinancialYear currentFY = jsonMapper.fromJson(
                MyApplication.currentFinancialYear.toString(),
                FinancialYear.class
        );

        String effectiveDate = getIntent().getStringExtra("effective_date");
        // The month sent comes from the effective date. The month-end date is passed in two places.
        BillBatchPostData billBatchPostData = new BillBatchPostData(
                MyApplication.societyId,
                monthOf(effectiveDate),
                Objects.requireNonNull(currentFY).fYId,
                1L,
                effectiveDate,
                getMonthEndDate(effectiveDate),
                getMonthEndDate(effectiveDate),
                getMonthYearLabel(effectiveDate)
        );
        // The reply arrives in onBillBatchResponse or onBillBatchError.
        billBatchService.postBillBatch(billBatchPostData, this);
    }

    /**
     * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
     */
    private Long currentMonth() {
        return (long) (Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /**
     * Returns the 1-based month of a "yyyy-MM-dd" string, so "-07-" gives 7. If parsing fails it
     * falls back to today's month, so a batch is still posted.
     */
    private Long monthOf(String date) {
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
            return (long) (calendar.get(Calendar.MONTH) + 1);
        } catch (ParseException e) {
            e.printStackTrace();
            return currentMonth();
        }
    }

    private int messageIndex = 0;

    /**
     * Waits 1000 ms, then fades in over 500 ms; its end action starts the next fade out, so one
     * message change takes about 3 s.
     */
    private ViewPropertyAnimator fadeInAnimator() {
        return messageView.animate() .alpha(1.0f) .setDuration(500) .setStartDelay(1000) .withEndAction(onFadeInEnd);
    }

    /**
     * Same timing as the fade in; its end action swaps in the next message.
     */
    private ViewPropertyAnimator fadeOutAnimator() {
        return messageView.animate() .alpha(0.0f) .setDuration(500) .setStartDelay(1000) .withEndAction(onFadeOutEnd);
    }

    /**
     * Moves to the last day of the parsed month using the month's actual maximum. A month-2 date
     * in a leap year gives day 29, and a month-4 date gives day 30. Returns null when parsing
     * fails.
     */
    private String getMonthEndDate(String string) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",  Locale.getDefault());
        try {
            final Date date = dateFormat.parse(string);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            final Date monthEnd = calendar.getTime();

            return dateFormat.format(monthEnd);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds "<month name> - <year>" with the month name in the default locale. Any exception, not
     * only a parse failure, gives null.
     */
    private String getMonthYearLabel(String date) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            final Date dateObject = dateFormat.parse(date);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObject);
            return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                    + " - " + calendar.get(Calendar.YEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Close leads to goToAdmin, which finishes this screen, so the user cannot stay on a failed
     * loader.
     */
    private void showError(String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Close", this::goToAdmin)
                .create()
                .show();
    }

    @Override
    public void onBillBatchResponse(BillBatchResponse response) {
        // On success, only the first batch in the response is saved.
        if (response.status.equals("OK")) {
            billBatchService.saveBillBatch(
                    response.billBatches.get(0),
                    this
            );
        } else {
            // Matched against the exact server message text, so any change in wording sends this
            // case to showError instead. The fallback loads all batches of the year, and
            // onLoadBillBatch then picks the one for the effective date.
            if (response.statusMessage.equals("[ERROR:1036] Bill Batch for this Financial Year/Month/Quarter combination already exists for this Society.")) {
                Gson jsonMapper = new Gson();
                FinancialYear currentFY = jsonMapper.fromJson(
                        MyApplication.currentFinancialYear.toString(),
                        FinancialYear.class
                );
                billBatchService.loadBillBatches(
                        currentFY.fYId,
                        this,
                        "BillBatchesByFYId"
                );
            } else {
                showError(response.statusMessage);
            }
        }
    }

    private void findViews() {
        messageView = findViewById(R.id.gen_bills_text_view);
    }

    @Override
    public void onBulkChargeError(String message) {
        showError(message);
    }

    private void openBillsList(BillBatchResponse response) {
        Intent billsIntent = new Intent(this, TrialBillsListActivity.class);
        // Uses the first batch in the save response as the list to open.
        billsIntent.putExtra("bill_batch_id", response.billBatches.get(0).billBatchId);
        startActivity(billsIntent);
        // Finishing removes the loader from the back stack, so Back from the bills list does not
        // re-enter it.
        finish();
    }

    private void openBillsListDelayed(BillBatchResponse response) {
        // Delay the opening
        new Handler().postDelayed(() -> openBillsList(response), 100);
    }

    @Override
    public void onBillBatchError(String message) {
        showError(message);
    }

    @Override
    public void onLoadError(String message) {
        showError(message);
    }

    @Override
    public void onSaveBillBatch(BillBatchResponse response) {
        if (response.status.equals("OK")) {
            openBillsListDelayed(response);
        } else {
            showError(response.statusMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generating_bills);
        findViews();
        // The animation starts before any request. The layout's initial text fades out first, then
        // the first message appears.
        fadeOutAnimator().start();
        // Starts the request chain; every later step is driven by the callbacks below.
        startBulkCharge();
    }

    private void startBulkCharge() {
        // Get the bulk charge object from the intent
        final Intent intent = getIntent();
        final Gson jsonMapper = new Gson();
        // The "data" extra holds a BulkCharge as JSON. Its result comes back through
        // onBulkChargeResponse or onBulkChargeError.
        final BulkCharge bulkCharge = jsonMapper.fromJson(
                intent.getStringExtra("data"),
                BulkCharge.class
        );
        billBatchService.postBulkCharge(bulkCharge, this);
    }

    private void goToAdmin(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, AdminActivity.class);
        finish();
        startActivity(intent);
    }

    private void showNextMessage() {
        // Post-increment shows the current message, then advances. After the third message the
        // index equals the array length, and fadeOutUnlessDone checks for that.
        messageView.setText(messages[messageIndex++]);
    }

    @Override
    public void onSaveError(String message) {
        showError(message);
    }

    @Override
    public void onBulkChargeResponse(BulkChargeResponse response) {
        // A bill batch is created only after the bulk charge succeeds.
        if (response.status.equals("OK")) {
            createBillBatch();
        } else {
            showError(response.statusMessage);
        }
    }

    /**
     * The fade-out and fade-in end actions point at each other's next step, which forms the
     * message loop.
     */
    private final Runnable onFadeOutEnd = this::advanceMessage;

    private final Runnable onFadeInEnd = this::fadeOutUnlessDone;

    private void advanceMessage() {
        showNextMessage();
        fadeInAnimator().start();
    }

    private void fadeOutUnlessDone() {
        // Stops with the last message fully visible, so no further fade out leads showNextMessage
        // to read past the array.
        if (messageIndex == messages.length) return;
        fadeOutAnimator().start();
    }
}
