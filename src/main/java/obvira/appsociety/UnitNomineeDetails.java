/*
 * Shows a form for one unit owner's nominee, either empty for a new entry or filled from the
 * server when editing, and sends the entered data back with POST or PUT. onCreate wires up the
 * date pickers, the buttons and the owner list. In edit mode (formMode 2) it starts a GET through
 * NomineeRequestTask, whose handleResponse fills the form via showNominee. Save runs saveNominee,
 * which checks the fields, writes them into the shared nomineeJson and passes it to submitNominee;
 * the response then updates or adds the row in UnitDetails.nomineeAdapter and closes the screen.
 * The static activePickerTag links each picker launch to the field that DatePickerFragment fills.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class UnitNomineeDetails extends BaseActivity{
    /**
     * Row index of the edited nominee in UnitDetails.nomineeAdapter; it is read from the Position
     * extra only in edit mode and used by the PUT response to replace that row.
     */
    public int position = 0;
    SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Holds the nominee being worked on. The GET response replaces it and saveNominee then writes
     * the form into it, so in edit mode any key the form does not set, such as the nominee id, is
     * sent back as loaded.
     */
    JSONObject nomineeJson = new JSONObject();
    /**
     * Owner display names; index i here matches index i in ownerIds, and saveNominee relies on
     * that to turn the chosen name into an id.
     */
    String[] ownerNames = null;
    ArrayAdapter ownerAdapter;
    Integer[] ownerIds = null;
    static  String nominationDatePickerTag = "nomination_date_picker";
    static  String endDatePickerTag = "end_date_picker";
    static  String recordDatePickerTag = "record_date_picker";
    /**
     * Tag of the picker opened last. onDateSet compares it by reference, so it must be assigned
     * one of the three tag constants above, never an equal copy.
     */
    static String activePickerTag;
    /**
     * Runs one API call off the main thread. The caller sets url, params, body, method and
     * loadingMessage before execute, because onPreExecute and doInBackground read them. Each task
     * creates its own loading dialog.
     */
    class NomineeRequestTask extends AsyncTask {
        HttpRequester apiClient; public URL url;  public HashMap params; public JSONObject body; public  String method = "GET";
        public String loadingMessage= ""; LoadingDialog loadingDialog = new LoadingDialog(UnitNomineeDetails.this);

        /**
         * Shows the non-cancellable loading dialog before the request starts and creates the HTTP
         * client that request uses.
         */
        @Override
        protected void onPreExecute() { loadingDialog.setMessage(loadingMessage); loadingDialog.showDialog(); loadingDialog.setCancelable(false); super.onPreExecute();  apiClient = new HttpRequester(); }
        /**
         * Blocking call made on the background thread; all request inputs come from the task's
         * fields, not from the arguments.
         */
        protected  JSONObject request(Void... voids) { return apiClient.requestObject(this.url.toString(), this.method, this.params, this.body, UnitNomineeDetails.this); }
        /**
         * The cast to Void[] succeeds because callers pass new Void[0] to execute; any other
         * argument array would throw ClassCastException.
         */
        @Override
        protected Object doInBackground(Object[] objects) { return request((Void[]) objects); }
        /**
         * Runs on the main thread, so handleResponse may touch views.
         */
        @Override
        protected void onPostExecute(Object jsonObject) { handleResponse((JSONObject) jsonObject); }
        /**
         * Branches on Status. OK with GET fills the form. OK with PUT or POST stores the returned
         * nominee in the list adapter and closes the screen. NOT OK with the authentication
         * message closes the screen with a toast, and any other result shows StatusMessage in a
         * dialog. A missing key lands in the catch, which only dismisses the dialog.
         */
        protected void handleResponse(JSONObject jsonObject) {
            try {
                if (jsonObject.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")){
                        // Only the first element of UnitOwnerNominees is used. The toolbar is set
                        // here because onCreate skips it in edit mode.
                        nomineeJson = jsonObject.getJSONArray("UnitOwnerNominees").getJSONObject(0);
                        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);
                        showNominee(nomineeJson);
                    }
                    //Update in the list.
                    if (this.method.equals("PUT") || this.method.equals("POST")){
                        nomineeJson = jsonObject.getJSONArray("UnitOwnerNominees").getJSONObject(0);
                        // PUT replaces the row at position and POST appends, so the list shows the
                        // server's returned copy rather than the form's.
                        if (this.method.equals("PUT")){ UnitDetails.nomineeAdapter.updateItem(position, nomineeJson); }
                        if (this.method.equals("POST")) { UnitDetails.nomineeAdapter.addItem(nomineeJson); }
                        nomineeJson = null;
                        finish();
                    }
                    // Also reached after finish() on the save paths, so the dialog is dismissed in
                    // both OK cases.
                    loadingDialog.dismiss();
                }
                else if (jsonObject.getString("Status").equals("NOT OK") && jsonObject.getString("StatusMessage").equals("Authentication Failed")){ loadingDialog.dismiss(); Toast.makeText(getApplicationContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show(); finish(); }
                else { loadingDialog.dismiss(); dialogHelper.showMessageDialog(jsonObject.getString("StatusMessage"), UnitNomineeDetails.this, "OK, got it!", null); }
            }
            catch (JSONException error) { loadingDialog.dismiss(); error.printStackTrace(); }
        }
    }

    /**
     * Date dialog shared by the three date fields. It opens on today's date and writes the picked
     * date into whichever field activePickerTag names.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView nominationDatePicker = getActivity().findViewById(R.id.txtNominationDate);
            TextView endDatePicker = getActivity().findViewById(R.id.txtEndDate);
            TextView recordDatePicker = getActivity().findViewById(R.id.txtRecordDate);
            // Pads day and month to two digits. Month is zero-based, so day 5 with month index 2
            // becomes 05/03/<year>, the dd/MM/yyyy form that saveNominee parses.
            String date_day = (String.valueOf(day).length() < 2 ? "0" + day : String.valueOf(day));
            String date_month = (String.valueOf(month + 1).length() < 2 ? "0" + (month + 1) : String.valueOf(month + 1));
            // At most one of these three matches, since the tag holds one of the constants; if
            // activePickerTag were null, none would set text.
            if (activePickerTag == nominationDatePickerTag) { nominationDatePicker.setText(date_day + "/" + date_month + "/" + year); }
            if (activePickerTag == endDatePickerTag) { endDatePicker.setText(date_day + "/" + date_month + "/" + year); }
            if (activePickerTag == recordDatePickerTag) { recordDatePicker.setText(date_day + "/" + date_month + "/" + year); }
        }
    }

    /**
     * Builds ownerNames and ownerIds in one pass over the unit's UnitOwners in
     * MyApplication.unitInfo. It joins first, middle and last names with single spaces and skips
     * an empty middle or last name, so first A with an empty middle and last B gives "A B". The
     * adapter is attached only when at least one owner exists. A JSON error may leave the arrays
     * null or partly filled.
     */
    private void populateOwnerSpinner(){
        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.spnOwner);
        try {
            ownerNames = new String[MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitOwners").length()];
            ownerIds = new Integer[MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitOwners").length()];
            for (int i = 0; i < MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitOwners").length(); ++i) {
                JSONObject unitOwner = MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitOwners").getJSONObject(i);
                String name = unitOwner.getString("OwnerFirstName");
                if (!unitOwner.getString("OwnerMiddleName").equals("")) { name = name + " " + unitOwner.getString("OwnerMiddleName");  }
                if (!unitOwner.getString("OwnerLastName").equals("")) { name = name + " " + unitOwner.getString("OwnerLastName");  }
                ownerNames[i] = name;
                // UnitOwnerId arrives as a string and is parsed; each id is kept at the same index
                // as its name.
                ownerIds[i] = Integer.parseInt(unitOwner.getString("UnitOwnerId"));
            }
            if (ownerNames.length > 0) {
                ownerAdapter = new ArrayAdapter(this, R.layout.spinner, ownerNames);
                autoCompleteTextView.setAdapter(ownerAdapter);
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Fetches the selected nominee by the UnitNomineeId in MyApplication.selectedNominee, passing
     * society id, token and the id kind in params. The result arrives in the GET branch of
     * handleResponse.
     */
    protected void loadNominee(){
        try {
            String urlString = "https://api.residencehub.example/api/unitownernominee/" + MyApplication.selectedNominee.getString("UnitNomineeId");
            URL url = new URL(urlString);
            HashMap params = new HashMap(); params.put("_SocietyId", String.valueOf(MyApplication.societyId)); params.put("_AuthToken", String.valueOf(MyApplication.authToken)); params.put("_IdType", "UnitNomineeId");
            NomineeRequestTask requestTask = new NomineeRequestTask();
            requestTask.url = url; requestTask.params = params; requestTask.method = "GET";  requestTask.loadingMessage = "Getting Unit Nominee Data..."; requestTask.execute(new Void[0]);
        } catch (MalformedURLException | JSONException e) { e.printStackTrace(); }
    }

    /**
     * Copies a nominee object into the form, converting dates from yyyy-MM-dd to dd/MM/yyyy. End
     * and record dates stay empty when they are null or equal to 01/01/1900, the value saveNominee
     * sends for no date. The owner name is joined the same way as in populateOwnerSpinner so it
     * matches an adapter entry, and setText with false keeps the dropdown from opening. A JSON or
     * parse error stops filling at that field and leaves the earlier fields set.
     */
    protected void showNominee(JSONObject unitOwnerNominee){
        EditText txtNominee = findViewById(R.id.txtNomineeName);
        TextView txtRelation = findViewById(R.id.txtRelationship);
        TextView txtShare = findViewById(R.id.txtShare);
        TextView txtNominationDate = findViewById(R.id.txtNominationDate);
        TextView txtEndDate = findViewById(R.id.txtEndDate);
        TextView txtRecordDate = findViewById(R.id.txtRecordDate);
        AutoCompleteTextView txtOwner = findViewById(R.id.spnOwner);
        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);
        try {
            SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // The nomination date comes first, so a missing or unparseable value ends the method
            // before any other field is filled.
            txtNominationDate.setText(displayFormat.format(databaseFormat.parse(unitOwnerNominee.getString("NominationDate"))));
            txtNominee.setText(unitOwnerNominee.getString("NomineeName"));
            txtRelation.setText(unitOwnerNominee.getString("UnitOwnerRelationship"));
            txtShare.setText(unitOwnerNominee.getString("NomineeShare"));
            if (!unitOwnerNominee.isNull("NominationEndDate")) {
                if (!displayFormat.format(databaseFormat.parse(unitOwnerNominee.getString("NominationEndDate"))).equals("01/01/1900")) {
                    txtEndDate.setText(displayFormat.format(databaseFormat.parse(unitOwnerNominee.getString("NominationEndDate"))));
                }
            }
            if (!unitOwnerNominee.isNull("MeetingRecordDate")) {
                if (!displayFormat.format(databaseFormat.parse(unitOwnerNominee.getString("MeetingRecordDate"))).equals("01/01/1900")) {
                    txtRecordDate.setText(displayFormat.format(databaseFormat.parse(unitOwnerNominee.getString("MeetingRecordDate"))));
                }
            }
            String owner = unitOwnerNominee.getString("OwnerFirstName");
            if (!unitOwnerNominee.getString("OwnerMiddleName").equals("")) { owner = owner + " " + unitOwnerNominee.getString("OwnerMiddleName");  }
            if (!unitOwnerNominee.getString("OwnerLastName").equals("")) { owner = owner + " " + unitOwnerNominee.getString("OwnerLastName");  }
            txtOwner.setText(owner, false);
        } catch (JSONException e) { e.printStackTrace(); }
        catch (ParseException e) { e.printStackTrace(); }
    }

    /**
     * Checks owner, name and relationship in that order and shows a dialog for the first empty
     * one, passing that view to the dialog helper. If all three are present it writes the form
     * into nomineeJson and submits it. In add mode (formMode 1) the id is 0 and UnitId comes from
     * the current unit; in edit mode the loaded ids are kept.
     */
    protected void saveNominee() {
        EditText txtNomineeName = findViewById(R.id.txtNomineeName);
        TextView txtNomineeRelationship = findViewById(R.id.txtRelationship);
        TextView txtShare = findViewById(R.id.txtShare);
        TextView dteNominationDate = findViewById(R.id.txtNominationDate);
        TextView dteNominationEndDate = findViewById(R.id.txtEndDate);
        TextView dteRecordDate = findViewById(R.id.txtRecordDate);
        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.spnOwner);
        //Show error message.
        if (autoCompleteTextView.getText().toString().trim().equals("")) dialogHelper.showMessageDialog("Select a Unit Owner.", UnitNomineeDetails.this, "OK, Got it!", autoCompleteTextView);
        else if (txtNomineeName.getText().toString().trim().equals("")) dialogHelper.showMessageDialog("Enter Nominee Name.", UnitNomineeDetails.this, "OK, Got it!", txtNomineeName);
        else if (txtNomineeRelationship.getText().toString().trim().equals("")) dialogHelper.showMessageDialog("Enter Nominee relationship with Unit Owner.", UnitNomineeDetails.this, "OK, Got it!", txtNomineeRelationship);
        else { try {
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            if (MyApplication.formMode == 1) { nomineeJson.put("UnitNomineeId", 0); nomineeJson.put("UnitId", MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitId")); }
            nomineeJson.put("NomineeName", txtNomineeName.getText());
            // Maps the owner text back to its adapter position and from there to ownerIds. When
            // the index is negative, UnitOwnerId keeps its previous value, or stays absent for a
            // new nominee.
            int index = dialogHelper.indexOfItem(autoCompleteTextView.getText().toString(), autoCompleteTextView.getAdapter());
            if (index >= 0){ nomineeJson.put("UnitOwnerId", ownerIds[index]); }
            nomineeJson.put("UnitOwnerRelationship", txtNomineeRelationship.getText());
            nomineeJson.put("NomineeShare", txtShare.getText());
            // An empty or malformed nomination date throws ParseException here and shows "Enter a
            // valid date." without submitting; fields already put stay in nomineeJson.
            nomineeJson.put("NominationDate", databaseFormat.format(displayFormat.parse(dteNominationDate.getText().toString())));
            // 01/01/1900 is sent when no date is given.
            if (!dteNominationEndDate.getText().toString().equals("")) nomineeJson.put("NominationEndDate", databaseFormat.format(displayFormat.parse(dteNominationEndDate.getText().toString())));
            else nomineeJson.put("NominationEndDate", databaseFormat.format(displayFormat.parse("01/01/1900")));
            // A record date left empty is replaced by the same 01/01/1900 value as the end date.
            if (!dteRecordDate.getText().toString().equals("")) nomineeJson.put("MeetingRecordDate", databaseFormat.format(displayFormat.parse(dteRecordDate.getText().toString())));
            else nomineeJson.put("MeetingRecordDate", databaseFormat.format(displayFormat.parse("01/01/1900")));
            submitNominee(nomineeJson);
        } catch (JSONException e) { e.printStackTrace(); }
        catch (ParseException e) { e.printStackTrace(); dialogHelper.showMessageDialog("Enter a valid date.", UnitNomineeDetails.this, "OK, Got it!", null); }
        }
    }

    /**
     * Sends the nominee as the request body. formMode 1 selects POST and formMode 2 selects PUT;
     * any other mode leaves the task's default GET. Society id and token go both in the query
     * string and in params.
     */
    protected void submitNominee(JSONObject nominee){
        try {
            String urlString = "https://api.residencehub.example/api/unitownernominee?_SocietyId=" + MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken;
            URL url = new URL(urlString);
            HashMap params = new HashMap(); params.put("_SocietyId", String.valueOf(MyApplication.societyId)); params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            NomineeRequestTask requestTask = new NomineeRequestTask();
            requestTask.url = url; requestTask.params = params; requestTask.body = nominee; requestTask.loadingMessage = "Saving Unit Nominee...";
            if (MyApplication.formMode == 1) requestTask.method = "POST";
            if (MyApplication.formMode == 2) requestTask.method = "PUT";
            requestTask.execute(new Void[0]);
        } catch (MalformedURLException e) { e.printStackTrace(); }
    }

    /**
     * Falls back to a fixed greeting when no society data is loaded; otherwise it uses the
     * society's short name.
     */
    protected void showWelcome(){
        TextView txtWelcomeText = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) { txtWelcomeText.setText("Welcome to Residence Hub"); }
        else {
            try { txtWelcomeText.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName")); }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }

    protected void showUnitNumber(){
        TextView txtUnitNumber = (TextView) findViewById(R.id.txtUnitNo);
        // Wing code and unit number are joined with no separator.
        try { txtUnitNumber.setText(MyApplication.unitInfo.getJSONObject("_Unit").getString("WingCode") + MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitNo")); }
        catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Pre-fills the nomination date with today in dd/MM/yyyy, padded the same way as onDateSet. In
     * edit mode the loaded date replaces it when the GET returns.
     */
    public void setTodayDate(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        TextView flatNameView = (TextView) findViewById(R.id.txtNominationDate);
        String date_day = (String.valueOf(day).length() < 2 ? "0" + day : String.valueOf(day));
        String date_month = (String.valueOf(month + 1).length() < 2 ? "0" + (month + 1) : String.valueOf(month + 1));
        flatNameView.setText(date_day + "/" + date_month + "/" + year);
    }

    /**
     * The tag is stored right after show. The fragment transaction runs later, so activePickerTag
     * is set before the user can pick a date.
     */
    public void ShowEndDatePicker(View v){
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), endDatePickerTag);
        activePickerTag = endDatePickerTag;
    }

    public void ShowNominationDatePicker(View v){
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), nominationDatePickerTag);
        activePickerTag = nominationDatePickerTag;
    }

    public void ShowRecordDatePicker(View v){
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), recordDatePickerTag);
        activePickerTag  = recordDatePickerTag;
    }

    /**
     * Layout must be set before any findViewById. setTodayDate runs before loadNominee so loaded
     * data overwrites the default, and populateOwnerSpinner fills ownerIds before save can look
     * them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_details_nominee);
        CrashReporter crashReporter = new CrashReporter(this);
        // Position is read only in edit mode; in add mode it stays 0 and the POST branch does not
        // use it.
        if (MyApplication.formMode == 2) { position = getIntent().getIntExtra("Position", 0); }
        TextInputLayout dteNomDate = findViewById(R.id.dteNomDate);
        TextInputLayout dteEndDate = findViewById(R.id.dteEndDate);
        TextInputLayout dteRecordDate = findViewById(R.id.dteRecordDate);
        TextView txtNomDate = findViewById(R.id.txtNominationDate);
        TextView txtEndDate = findViewById(R.id.txtEndDate);
        TextView txtRecordDate = findViewById(R.id.txtRecordDate);
        //Setting calendar open handler.
        dteNomDate.setEndIconOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ShowNominationDatePicker(v); } });
        dteEndDate.setEndIconOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ShowEndDatePicker(v); } });
        dteRecordDate.setEndIconOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ShowRecordDatePicker(v); } });
        // Long-press clears a filled date. The nomination date is emptied, while the end and
        // record dates are set to 01/01/1900, which showNominee would hide and saveNominee sends
        // unchanged. Returning false when the field is empty lets the normal long-press handling
        // run.
        txtNomDate.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
            if (!txtNomDate.getText().toString().equals("")) { txtNomDate.setText(""); return true; }
            else return false;
        }});
        txtEndDate.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
            if (!txtEndDate.getText().toString().equals("")) { txtEndDate.setText("01/01/1900"); return true; }
            else return false;
        }});
        txtRecordDate.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
            if (!txtRecordDate.getText().toString().equals("")) { txtRecordDate.setText("01/01/1900"); return true; }
            else return false;
        }});
        setTodayDate();
        // Save only checks and submits; the screen closes in handleResponse once the server
        // answers OK.
        Button btnSave = (Button) findViewById(R.id.btnSave); btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { saveNominee(); }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel); btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        populateOwnerSpinner();
        // Edit mode loads data and sets the toolbar after the response; add mode sets the toolbar
        // now.
        if (MyApplication.formMode == 2) { loadNominee();}
        else { Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar); }
        showWelcome(); showUnitNumber();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
