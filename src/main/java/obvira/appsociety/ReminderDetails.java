/*
 * Collects the dates and cut-off amount for a payment reminder and sends it to the server.
 * onCreate wires Save to submitReminder and prepares the date fields through setupDatePickers.
 * submitReminder requires the word YES, converts both dates from dd/MM/yyyy to yyyy-MM-dd and
 * fills reminderPayload. sendReminderRequest then picks POST for MyApplication.detailsMode 1 or
 * PUT for 2 and runs a ReminderSendTask. On success the task takes the reminder returned by the
 * server, adds it to Reminder's shared list adapter when it was newly created, and closes the
 * screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDetails extends BaseActivity {
    SocietyActivity dialogs = new SocietyActivity();
    /**
     * Filled by submitReminder with put, which overwrites keys on a repeated submit. On success
     * the task replaces it with the server's reminder, then sets it to null just before the screen
     * finishes.
     */
    JSONObject reminderPayload = new JSONObject();

    protected void submitReminder(){
        TextView txtReminderDate = findViewById(R.id.txtReminderDate);
        TextView txtOSAsOfDate = findViewById(R.id.txtOSAsOf);
        EditText txtCutOff = findViewById(R.id.txtCutOff);
        EditText txtConfirm = findViewById(R.id.txtConfirm);

        // Only the exact uppercase word passes after trimming; yes or Yes are rejected with a
        // dialog pointed at the field.
        if (!txtConfirm.getText().toString().trim().equals("YES")){
            dialogs.showMessageDialog("Enter YES (in CAPS) to confirm sending reminders", this, "OK, Got it!", txtConfirm);
        }else{
            try {
                // The date fields hold day/month/year text; the payload carries the same day as
                // year-month-day.
                SimpleDateFormat littleEndian = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat bigEndian = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                reminderPayload.put("SocietyId", MyApplication.societyId);
                // UserId and UserEmail come from the logged-in user in MyApplication.userData; if
                // either key is missing, the JSONException below stops the submit.
                reminderPayload.put("UserId", MyApplication.userData.getString("UserId"));
                reminderPayload.put("UserEmail", MyApplication.userData.getString("UserEmail"));
                reminderPayload.put("ReminderDate", bigEndian.format(littleEndian.parse(txtReminderDate.getText().toString())));
                reminderPayload.put("OutstandingAsOfDate", bigEndian.format(littleEndian.parse(txtOSAsOfDate.getText().toString())));
                reminderPayload.put("CutOffAmount", txtCutOff.getText());
                sendReminderRequest(reminderPayload);
            }catch (JSONException | ParseException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Both modes use the same URL, with the auth token in the query. For any other detailsMode the
     * URL stays empty, new URL throws MalformedURLException, and nothing is sent.
     */
    protected void sendReminderRequest(JSONObject reminderPayload){
        try {
            String reminderUrl = "";
            if (MyApplication.detailsMode == 1){
                reminderUrl = "https://server.example/api/paymentreminder?_AuthToken=" + MyApplication.authToken;
            }
            if (MyApplication.detailsMode == 2){
                reminderUrl = "https://server.example/api/paymentreminder?_AuthToken=" + MyApplication.authToken;
            }
            final URL thisURL = new URL(reminderUrl);
            HashMap<String, String> inputSettings = new HashMap<String, String>();
            // The society id and token are also passed in the params map alongside the JSON body.
            inputSettings.put("_SocietyId",String.valueOf(MyApplication.societyId));
            inputSettings.put("_AuthToken",String.valueOf(MyApplication.authToken));
            final ReminderDetails.ReminderSendTask reminderSend = new ReminderDetails.ReminderSendTask();
            reminderSend.url = thisURL;
            reminderSend.params = inputSettings;
            reminderSend.body = reminderPayload;
            reminderSend.progressMessage = "Sending Payment Reminder...";
            // mode 1 creates a reminder, mode 2 updates one
            if (MyApplication.detailsMode == 1){
                reminderSend.method = "POST";
            }
            if (MyApplication.detailsMode == 2){
                reminderSend.method = "PUT";
            }
            reminderSend.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults both date fields to today when they are empty. It then moves cal to the start of
     * the current financial year to serve as the picker's earliest date; if DateFrom is missing or
     * not in yyyy-MM-dd form, cal keeps the current time.
     */
    protected void setupDatePickers(){

        final TextView reminderDate = findViewById(R.id.txtReminderDate);
        final TextView osAsOfDate = findViewById(R.id.txtOSAsOf);
        TextInputLayout dateIcon = findViewById(R.id.dteOut);
        final Calendar cal = Calendar.getInstance();

        if (reminderDate.getText().toString().equals("")){
            SimpleDateFormat todayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            reminderDate.setText(todayDate.format(cal.getTime()));
        }

        if (osAsOfDate.getText().toString().equals("")){
            SimpleDateFormat todayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            osAsOfDate.setText(todayDate.format(cal.getTime()));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // MyApplication.currentFinancialYear must hold DateFrom as yyyy-MM-dd for the lower
            // bound to take effect.
            cal.setTime(sdf.parse(MyApplication.currentFinancialYear.getString("DateFrom")));
        }catch (ParseException | JSONException e){
            e.printStackTrace();
        }
        // Taken after cal, so the picker cannot go past the moment this screen was set up.
        final Calendar maxCal = Calendar.getInstance();

        // Only the outstanding-as-of date has a picker; the reminder date keeps its prefilled
        // value.
        dateIcon.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on the date already in the
                // field.
                final Calendar dueCal = Calendar.getInstance();
                DatePickerDialog picker = new DatePickerDialog(ReminderDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dtePick, int year, int month, int dayOfMonth) {
                        String selDate = "";
                        String selMonth = "";

                        // Day and month are zero-padded to two digits, and the month is
                        // zero-based, so 1 is added. For example, day 7 of month index 0 is
                        // written 07/01 followed by the year.
                        if (String.valueOf(dayOfMonth).length() < 2){
                            selDate = "0" + dayOfMonth;
                        }else{
                            selDate = String.valueOf(dayOfMonth);
                        }
                        if (String.valueOf(month+1).length() < 2){
                            selMonth = "0" + (month+1);
                        }else{
                            selMonth = String.valueOf(month+1);
                        }
                        osAsOfDate.setText(selDate + "/" + selMonth + "/" +year);
                    }
                }, dueCal.get(Calendar.YEAR), dueCal.get(Calendar.MONTH), dueCal.get(Calendar.DAY_OF_MONTH));
                picker.show();
                // The limits are applied after show(). The range runs from cal, which is the
                // financial-year start or the current time when that failed, up to maxCal.
                picker.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
                picker.getDatePicker().setMinDate(cal.getTimeInMillis());
            }
        });
    }

    /**
     * Same greeting logic as Reminder, with its own fallback text.
     */
    protected void showWelcome() {
        TextView welcome = findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null){
            welcome.setText("Welcome to AppSociety");
        }else{
            try {
                JSONObject society = MyApplication.societyData.getJSONObject("_Society");
                welcome.setText("Welcome to " + society.getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_details);
        CrashReporter crashReporting = new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Save only starts the request; the screen closes from the task once the server accepts
        // it.
        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReminder();
            }
        });
        setupDatePickers();
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderDetails.this.finish();
            }
        });

        showWelcome();
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Runs one request per instance; sendReminderRequest assigns the public fields before
     * execute().
     */
    class ReminderSendTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String method = "GET";
        public String progressMessage = "";

        LoadingDialog loading = new LoadingDialog(ReminderDetails.this);
        HttpRequester api;

        protected JSONObject requestInBackground(Void... voids) {
            JSONObject jsonResponse;

            // Runs off the main thread; the reply goes unchanged to onPostExecute.
            jsonResponse = api.requestObject(url.toString(),method, params, body, ReminderDetails.this);
            return jsonResponse;
        }

        protected void handleResponse(JSONObject jsonResponse){
            try {
                // Dismissed up front, so the dialog is gone on every branch, including a
                // JSONException.
                loading.dismiss();
                if (jsonResponse.getString("Status").equals("OK")){
                    if (method.equals("PUT") || method.equals("POST")){
                        // The server's reply holds the saved reminder as the first element of
                        // PaymentReminders.
                        reminderPayload = jsonResponse.getJSONArray("PaymentReminders").getJSONObject(0);
                        if (method.equals("POST")){
                            // Only a newly created reminder is appended to the list. This call
                            // expects Reminder to have set the shared adapter through a completed
                            // fetch, since that field is null until then.
                            Reminder.reminderAdapter.addItem(reminderPayload);
                        }
                        loading.dismiss();
                        reminderPayload = null;
                        ReminderDetails.this.finish();
                    }
                }else{
                    // An expired token closes the form with a toast instead of showing a dialog.
                    if (jsonResponse.getString("Status").equals("NOT OK") && (jsonResponse.getString("StatusMessage").equals("Authentication Failed"))){
                        Toast.makeText(ReminderDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        ReminderDetails.this.finish();
                    }else {
                        dialogs.showMessageDialog(jsonResponse.getString("StatusMessage"),ReminderDetails.this,"OK, got it!",null);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return requestInBackground(voids);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            handleResponse(jsonObject);
        }

        @Override
        protected void onPreExecute() {
            // progressMessage must be set before execute(); the requester is created here on the
            // main thread, before doInBackground uses it.
            loading.setMessage(progressMessage);
            loading.showDialog();
            loading.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
    }

}
