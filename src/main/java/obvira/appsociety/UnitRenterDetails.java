/*
 * Runs the screen for adding or editing one renter of a unit. The mode comes from
 * MyApplication.formMode: 1 adds a renter, 2 edits MyApplication.selectedRenter. In mode 2,
 * onCreate starts a GET through RenterRequestTask, which fills the form when the reply arrives.
 * Saving checks the first name, copies the fields into renterData and sends it with POST or PUT;
 * on success the task updates UnitDetails.renterAdapter and closes the screen. The static
 * currentPickerTag carries which date field the shared DatePickerFragment should write to.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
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

public class UnitRenterDetails extends BaseActivity {
    /**
     * These two tags are the fragment tags for the pickers and also the only values stored in
     * currentPickerTag, which onDateSet compares against.
     */
    static String effectiveDatePickerTag = "effective_date_picker";
    static String endDatePickerTag = "end_date_picker";
    /**
     * Set from the "Position" intent extra only in mode 2. After a successful PUT it picks which
     * row of UnitDetails.renterAdapter gets replaced; otherwise it stays 0.
     */
    public int position = 0;
    /**
     * Static because the static DatePickerFragment has no activity fields to read. It is set right
     * after the picker is shown, and onDateSet reads it only later, when the user picks a date.
     */
    static String currentPickerTag;
    SocietyActivity alertHelper = new SocietyActivity();
    /**
     * In mode 2 this holds the object returned by the GET. Save writes into that same object, so
     * keys the form does not show, such as UnitRenterId, go back in the PUT body. In mode 1 it
     * starts empty, and save adds UnitRenterId 0 and UnitId.
     */
    JSONObject renterData = new JSONObject();

    /**
     * Builds the GET URL from the selected renter's UnitRenterId and passes the society id and
     * token as request params. If the id key is missing, the JSONException is only printed and no
     * request is made, so the form keeps its defaults.
     */
    protected void loadRenter() {
        try {
            // Get data from remote JSON service
            String strUrl = "https://api.residence-portal.example/api/unitrenter/" + MyApplication.selectedRenter.getString("UnitRenterId");
            URL url = new URL(strUrl);

            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            RenterRequestTask requestTask = new RenterRequestTask();
            requestTask.url = url;
            requestTask.params = params;
            requestTask.method = "GET";
            requestTask.progressMessage = "Getting Unit Renter Data...";
            requestTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPostExecute after a successful GET. It copies server fields into the views and
     * converts dates from the server's yyyy-MM-dd pattern to the dd/MM/yyyy pattern shown on
     * screen.
     */
    protected void fillRenterForm(JSONObject rentData) {
        TextView effectiveDate = findViewById(R.id.txtEffectiveDate);
        EditText firstName = findViewById(R.id.txtFirstName);
        EditText middleName = findViewById(R.id.txtMiddleName);
        EditText lastName = findViewById(R.id.txtLastName);
        EditText mobile1 = findViewById(R.id.txtMobile1);
        EditText mobile2 = findViewById(R.id.txtMobile2);
        EditText landLine1Number = findViewById(R.id.txtLandLine1);
        EditText landLine2Number = findViewById(R.id.txtLandLine2);
        EditText email1 = findViewById(R.id.txtEmail1);
        EditText email2 = findViewById(R.id.txtEmail2);
        TextView endDate = findViewById(R.id.txtEndDate);

        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // One try block covers every field. A missing key or an unparsable date stops the fill at
        // that point, and later fields keep their earlier text. Because the effective date comes
        // first, a bad one leaves all fields unfilled.
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            effectiveDate.setText(displayFormat.format(serverFormat.parse(rentData.getString("EffectiveDate"))));
            firstName.setText(rentData.getString("RenterFirstName"));
            middleName.setText(rentData.getString("RenterMiddleName"));
            lastName.setText(rentData.getString("RenterLastName"));
            mobile1.setText(rentData.getString("RenterMobile1"));
            // A mobile number stored as "0" is shown as an empty field, so the form never displays
            // a literal 0 for these two numbers.
            if (mobile1.getText().toString().equals("0"))
                mobile1.setText("");
            mobile2.setText(rentData.getString("RenterMobile2"));
            if (mobile2.getText().toString().equals("0"))
                mobile2.setText("");
            landLine1Number.setText(rentData.getString("RenterLandLine1"));
            landLine2Number.setText(rentData.getString("RenterLandLine2"));
            email1.setText(rentData.getString("RenterEmail1"));
            email2.setText(rentData.getString("RenterEmail2"));

            // The end date is optional on the server. When it is JSON null, the field keeps
            // whatever it held before, which is empty on first load.
            if (!rentData.isNull("AgreementEndDate"))
                endDate.setText(displayFormat.format(serverFormat.parse(rentData.getString("AgreementEndDate"))));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when Save is clicked. Nothing is sent unless the first name has non-whitespace text and
     * the effective date parses; every other field may be empty.
     */
    protected void saveRenter() {
        TextView effectiveDate = findViewById(R.id.txtEffectiveDate);
        TextView endDate = findViewById(R.id.txtEndDate);
        EditText firstName = findViewById(R.id.txtFirstName);
        EditText middleName = findViewById(R.id.txtMiddleName);
        EditText lastName = findViewById(R.id.txtLastName);
        EditText mobile1 = findViewById(R.id.txtMobile1);
        EditText mobile2 = findViewById(R.id.txtMobile2);
        EditText landLine1Number = findViewById(R.id.txtLandLine1);
        EditText landLine2Number = findViewById(R.id.txtLandLine2);
        EditText email1 = findViewById(R.id.txtEmail1);
        EditText email2 = findViewById(R.id.txtEmail2);


        if (firstName.getText().toString().trim().equals("")) {
            // Blank or whitespace-only first names stop the save here with a dialog. The field is
            // passed along with the message.
            alertHelper.showMessageDialog("Enter First Name of the Renter to continue.", UnitRenterDetails.this, "OK, Got it!", firstName);
        } else {
            try {
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // Mode 1 adds a new renter
                if (MyApplication.formMode == 1) {
                    // Only new renters get these two keys. In mode 2 the id and unit already sit
                    // in renterData from the GET.
                    renterData.put("UnitRenterId", 0);
                    renterData.put("UnitId", MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitId"));
                }
                // An effective date cleared by long-press is an empty string, which throws
                // ParseException here. The catch below only prints it, so the save silently does
                // nothing.
                renterData.put("EffectiveDate", serverFormat.format(displayFormat.parse(effectiveDate.getText().toString())));
                // An empty end date is skipped rather than written. In mode 2 this means any
                // AgreementEndDate already in renterData from the GET is sent back unchanged.
                if (!endDate.getText().toString().equals(""))
                    renterData.put("AgreementEndDate", serverFormat.format(displayFormat.parse(endDate.getText().toString())));
                renterData.put("RenterFirstName", firstName.getText());
                renterData.put("RenterMiddleName", middleName.getText());
                renterData.put("RenterLastName", lastName.getText());
                renterData.put("RenterMobile1", mobile1.getText());
                renterData.put("RenterMobile2", mobile2.getText());
                renterData.put("RenterLandLine1", landLine1Number.getText());
                renterData.put("RenterLandLine2", landLine2Number.getText());
                renterData.put("RenterEmail1", email1.getText());
                renterData.put("RenterEmail2", email2.getText());

                sendRenter(renterData);

            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The society id and token go both in the URL query string and in the params map. The HTTP
     * method follows formMode: POST for 1 and PUT for 2. Any other mode keeps the task's default
     * of GET, which onPostExecute then handles as a load.
     */
    protected void sendRenter(JSONObject body) {
        try {
            // Connect to remote JSON service
            String strUrl = "https://api.residence-portal.example/api/unitrenter?_SocietyId=" + MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken;
            URL url = new URL(strUrl);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            RenterRequestTask requestTask = new RenterRequestTask();
            requestTask.url = url;
            requestTask.params = params;
            requestTask.body = body;
            requestTask.progressMessage = "Saving Unit Renter...";
            // Mode 1 creates, mode 2 updates
            if (MyApplication.formMode == 1)
                requestTask.method = "POST";
            if (MyApplication.formMode == 2)
                requestTask.method = "PUT";
            requestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the society's short name once MyApplication.societyData is loaded, and generic text
     * when it is null.
     */
    protected void showWelcomeMessage() {
        TextView Greeting = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            Greeting.setText("Welcome to App Society");
        } else {
            try {
                Greeting.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void showUnitNumber() {
        TextView UnitNumber = findViewById(R.id.txtUnitNo);
        try {
            // The unit label is the wing code directly followed by the unit number with no
            // separator; for example, wing "A" and unit "101" show as "A101".
            UnitNumber.setText(MyApplication.unitInfo.getJSONObject("_Unit").getString("WingCode") + MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitNo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills today's date in the same dd/MM/yyyy form that saveRenter parses. Calendar months count
     * from zero, hence the +1. Single digits get a leading zero, so day 7 becomes "07" and month
     * index 2 becomes "03".
     */
    public void setDefaultEffectiveDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        TextView effectiveDate = findViewById(R.id.txtEffectiveDate);
        String strDay;
        String strMonth;
        if (String.valueOf(day).length() < 2)
            strDay = "0" + day;
        else
            strDay = String.valueOf(day);
        if (String.valueOf(month + 1).length() < 2)
            strMonth = "0" + (month + 1);
        else
            strMonth = String.valueOf(month + 1);
        effectiveDate.setText(strDay + "/" + strMonth + "/" + (year));
    }

    /**
     * Reached from the end icon of the effective-date input. The tag is recorded so onDateSet
     * writes into the effective-date field.
     */
    public void ShowEffectiveDatePicker(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(this.getFragmentManager(), effectiveDatePickerTag);
        currentPickerTag = effectiveDatePickerTag;
    }

    /**
     * Same as the effective-date picker, but it routes the chosen date to the end-date field.
     */
    public void ShowEndDatePicker(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(this.getFragmentManager(), endDatePickerTag);
        currentPickerTag = endDatePickerTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default effective date is set before loadRenter, so in mode 2 today's date shows
        // until the GET reply overwrites it. The toolbar is set here only in mode 1; in mode 2 it
        // is set after the load succeeds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_details_renter);
        new CrashReporter(this);
        if (MyApplication.formMode == 2) {
            Intent intent = getIntent();
            position = intent.getIntExtra("Position", 0);
        }

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRenter();
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextInputLayout textInputDateEff = findViewById(R.id.dteEff);
        TextInputLayout textInputDateEnd = findViewById(R.id.dteEndDate);
        TextView effectiveDate = findViewById(R.id.txtEffectiveDate);
        TextView endDate = findViewById(R.id.txtEndDate);

        textInputDateEff.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowEffectiveDatePicker(view);
            }
        });

        textInputDateEnd.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowEndDatePicker(view);
            }
        });

        effectiveDate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long-pressing a non-empty effective date clears it and consumes the event. An
                // empty field returns false so the press passes on. Saving with this field empty
                // fails to parse and sends nothing.
                if (!effectiveDate.getText().equals("")) {
                    effectiveDate.setText("");
                    return true;
                } else
                    return false;
            }
        });
        endDate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Unlike the effective date, a long-pressed end date is replaced by a fixed date
                // string rather than emptied. Being non-empty, it is still written into
                // AgreementEndDate on save.
                if (!endDate.getText().equals("")) {
                    endDate.setText("01/01/1900");
                    return true;
                } else
                    return false;
            }
        });
        setDefaultEffectiveDate();
        if (MyApplication.formMode == 2)
            loadRenter();
        else
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        showWelcomeMessage();
        showUnitNumber();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Static picker shared by both date fields. It finds its target views through the hosting
     * activity, and it always opens on today's date whatever the field holds.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView effectiveDate = getActivity().findViewById(R.id.txtEffectiveDate);
            TextView endDate = getActivity().findViewById(R.id.txtEndDate);
            String strDay;
            String strMonth;
            // Uses the same zero-padding and month +1 rule as setDefaultEffectiveDate, so picked
            // dates match the pattern saveRenter parses.
            if (String.valueOf(day).length() < 2)
                strDay = "0" + day;
            else
                strDay = String.valueOf(day);
            if (String.valueOf(month + 1).length() < 2)
                strMonth = "0" + (month + 1);
            else
                strMonth = String.valueOf(month + 1);

            // Only the field named by currentPickerTag is updated; the other date stays untouched.
            if (currentPickerTag.equals(effectiveDatePickerTag))
                effectiveDate.setText(strDay + "/" + strMonth + "/" + year);

            if (currentPickerTag.equals(endDatePickerTag))
                endDate.setText(strDay + "/" + strMonth + "/" + year);
        }
    }

    /**
     * One-shot request: the caller sets url, params, body, method and progressMessage before
     * execute(). onPreExecute shows a non-cancelable loading dialog on the UI thread.
     * doInBackground performs the HTTP call off the UI thread. onPostExecute branches on the
     * reply's Status and on method.
     */
    class RenterRequestTask extends AsyncTask<Void, Void, JSONObject> {

        HttpRequester apiClient;
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String method = "GET";
        public String progressMessage = "";
        /**
         * Created together with the task, so each request shows and dismisses its own dialog.
         */
        LoadingDialog loadingDialog = new LoadingDialog(UnitRenterDetails.this);
        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient =  new HttpRequester();

        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject response = null;
            response = apiClient.requestObject(url.toString(), method, params, body, UnitRenterDetails.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                // On OK, a GET fills the form. A PUT replaces the adapter row at position and a
                // POST appends a new row, using the saved renter as the server returned it; both
                // then close the screen.
                if (response.getString("Status").equals("OK")){
                    if(method.equals("GET"))
                    {
                        renterData = response.getJSONObject("_UnitRenter");
                        Toolbar toolbar;
                        toolbar = (Toolbar) findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);
                        fillRenterForm(renterData);
                        loadingDialog.dismiss();
                    }
                    if(method.equals("PUT") || method.equals("POST"))
                    {
                        renterData = response.getJSONObject("_UnitRenter");
                        if(method.equals("PUT"))
                            UnitDetails.renterAdapter.updateItem(position, renterData);
                        if(method.equals("POST"))
                            UnitDetails.renterAdapter.addItem(renterData);
                        loadingDialog.dismiss();
                        renterData = null;
                        finish();
                    }
                }
                else if(response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed"))
                {
                    Toast.makeText(UnitRenterDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    UnitRenterDetails.this.finish();
                }
                else {
                    // For any other failure the dialog closes and the server message is shown.
                    // After a failed GET, Save is disabled so a form that never loaded cannot be
                    // sent.
                    loadingDialog.dismiss();
                    if (method.equals("GET"))
                        findViewById(R.id.btnSave).setEnabled(false);
                    alertHelper.showMessageDialog(response.getString("StatusMessage"), UnitRenterDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                // A reply missing Status or _UnitRenter only dismisses the dialog, and the screen
                // stays open as it was.
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }
}
