/*
 * Shows a form for adding, editing or viewing one owner of the current unit, and sends the edited
 * owner to the server. onCreate wires the date pickers and buttons, sets the effective date to
 * today and fills the member class list from MyApplication.societyData. In formMode 2 it also
 * loads the owner with a GET, and UnitOwnerRequestTask.onResult passes the reply to populateForm.
 * Save runs saveUnitOwner, which checks the fields, turns dd/MM/yyyy dates into yyyy-MM-dd, fills
 * the shared unitOwner JSON and calls submitUnitOwner. That sends a POST in formMode 1 or a PUT in
 * formMode 2, then updates UnitDetails.ownerAdapter and closes. The static currentPickerTag tells
 * the shared date picker fragment which field to write.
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared between loading and saving: the list row being edited, the owner JSON,
 * and the parallel name and id arrays for member classes.
 */
public class UnitOwnerDetails extends BaseActivity {

    /**
     * Index of the row in UnitDetails.ownerAdapter that a successful PUT replaces. It is read from
     * the "Position" extra only in formMode 2 and stays 0 otherwise.
     */
    public int position = 0;
    SocietyActivity messageDialog = new SocietyActivity();
    /**
     * Starts empty so add mode can fill it from scratch. In edit mode it is replaced by the
     * server's _UnitOwner object, so keys the form never writes, such as UnitOwnerId, go back
     * unchanged on PUT. After a successful save it is set to null.
     */
    JSONObject unitOwner = new JSONObject();

    ArrayAdapter memberClassAdapter;
    /**
     * memberClassNames and memberClassIds are parallel: index i in both comes from the same
     * MemberClasses entry, so the index of the chosen name selects the id. Both stay null until
     * loadMemberClasses fills them.
     */
    String[] memberClassNames = null;
    Integer[] memberClassIds = null;

    static String effectiveDatePickerTag = "effective_date_picker";
    static String endDatePickerTag = "end_date_picker";
    static String dobDatePickerTag = "dob_date_picker";
    /**
     * Set by the three Show*DatePicker methods and read by onDateSet to decide which field gets
     * the chosen date. Because it is static, the picker opened last decides the field.
     */
    static String currentPickerTag;
    /**
     * Static nested fragment that finds the date fields through getActivity() instead of holding a
     * reference to the activity.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Always opens on today's date, whatever the target field already holds.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Writes the picked date as dd/MM/yyyy, the same form saveUnitOwner parses. For example,
         * day 5 and month index 2 become "05" and "03".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String dayText = "";
            String monthText = "";
            TextView effDate = getActivity().findViewById(R.id.txtEffectiveDate);
            TextView endDate = getActivity().findViewById(R.id.txtEndDate);
            TextView dob = getActivity().findViewById(R.id.txtDOB);

            // Format the chosen date as dd/MM/yyyy into the field whose picker was opened
            if (String.valueOf(day).length() < 2) {
                dayText = "0" + day;
            } else {
                dayText = String.valueOf(day);
            }
            // DatePicker months start at 0, so 1 is added first: index 8 gives "09" and index 11
            // gives "12".
            if (String.valueOf(month + 1).length() < 2) {
                monthText = "0" + (month+1);
            } else {
                monthText = String.valueOf(month+1);
            }
            // The tags are distinct, so at most one of these three branches writes a field.
            if (currentPickerTag.equals(effectiveDatePickerTag)) {
                effDate.setText(dayText + "/" + monthText + "/" + year);
            }
            if (currentPickerTag.equals(endDatePickerTag)) {
                endDate.setText(dayText + "/" + monthText + "/" + year);
            }
            if (currentPickerTag.equals(dobDatePickerTag)) {
                dob.setText(dayText + "/" + monthText + "/" + year);
            }



        }

    }

    /**
     * Builds the GET URL from the UnitOwnerId of MyApplication.selectedOwner and sends the society
     * id and auth token as params. The reply reaches the GET branch of onResult. If selectedOwner
     * has no UnitOwnerId, the JSONException is only printed and no request is sent.
     */
    protected void loadUnitOwner() {

        URL url;
        UnitOwnerRequestTask unitOwnerTask;
        try {
            url = new URL("https://api.service.example/api/unitowner/" + MyApplication.selectedOwner.getString("UnitOwnerId"));
            HashMap<String, String> oMap = new HashMap<String, String>();
            oMap.put("_SocietyId", String.valueOf(MyApplication.societyId));
            oMap.put("_AuthToken", String.valueOf(MyApplication.authToken));
            unitOwnerTask = new UnitOwnerRequestTask();
            unitOwnerTask.url = url;
            unitOwnerTask.params = oMap;
            unitOwnerTask.method = "GET";
            unitOwnerTask.progressMessage = "Getting Unit Owner Data...";
            unitOwnerTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a server owner object into the form, turning yyyy-MM-dd dates into dd/MM/yyyy.
     * Required keys are read with getString, optional ones with textOrEmpty or isNull checks.
     * Because everything shares one try, a missing key or a badly formed date stops the fill there
     * and leaves the later fields unchanged.
     */
    protected void populateForm(JSONObject unitOwnerArg) {
        TextView effectiveDate = findViewById(R.id.txtEffectiveDate);
        EditText firstName = findViewById(R.id.txtFirstName);
        EditText middleName = findViewById(R.id.txtMiddleName);
        EditText lastName = findViewById(R.id.txtLastName);
        EditText mobile1 = findViewById(R.id.txtMobile1);
        EditText mobile2 = findViewById(R.id.txtMobile2);
        TextView landLine1 = findViewById(R.id.txtLandLine1);
        TextView landLine2 = findViewById(R.id.txtLandLine2);
        TextView email1 = findViewById(R.id.txtEmail1);
        TextView email2 = findViewById(R.id.txtEmail2);
        TextView endDate = findViewById(R.id.txtEndDate);
        TextView dob = findViewById(R.id.txtDOB);
        EditText address = findViewById(R.id.txtAddress);
        EditText owner = findViewById(R.id.txtOccupation);
        EditText OwnershipEndReason = findViewById(R.id.txtOwnershipEndReason);
        AutoCompleteTextView spnMemberClass = findViewById(R.id.spnMemberClass);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar is set here as well as in onResult, which calls this method.
        setSupportActionBar(toolbar);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat sdffrmt = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            // The date is parsed with sdf and formatted with sdffrmt, so "1900-01-01" becomes
            // "01/01/1900".
            effectiveDate.setText(sdffrmt.format(sdf.parse(unitOwnerArg.getString("EffectiveDate"))));
            firstName.setText(unitOwnerArg.getString("OwnerFirstName"));
            middleName.setText(textOrEmpty(unitOwnerArg, "OwnerMiddleName"));
            lastName.setText(unitOwnerArg.getString("OwnerLastName"));
            spnMemberClass.setText(unitOwnerArg.getString("MemberClassDesc"));
            mobile1.setText(unitOwnerArg.getString("OwnerMobile1"));
            // A stored mobile number of "0" is shown as an empty field.
            if (mobile1.getText().toString().equals("0")) {
                mobile1.setText("");
            }
            mobile2.setText(unitOwnerArg.getString("OwnerMobile2"));
            if (mobile2.getText().toString().equals("0")) {
                mobile2.setText("");
            }
            landLine1.setText(textOrEmpty(unitOwnerArg, "OwnerLandLine1"));
            landLine2.setText(textOrEmpty(unitOwnerArg, "OwnerLandLine2"));
            email1.setText(unitOwnerArg.getString("OwnerEmail1"));
            email2.setText(textOrEmpty(unitOwnerArg, "OwnerEmail2"));
            address.setText(unitOwnerArg.getString("Address"));
            owner.setText(unitOwnerArg.getString("Occupation"));
            OwnershipEndReason.setText(unitOwnerArg.getString("OwnershipEndReason"));
            // End date and DOB are written only when not JSON null; otherwise the field keeps its
            // current text.
            if (!(unitOwnerArg.isNull("OwnershipEndDate"))) {
                endDate.setText(sdffrmt.format(sdf.parse(unitOwnerArg.getString("OwnershipEndDate"))));
            }
            if (!(unitOwnerArg.isNull("DOB"))) {
                dob.setText(sdffrmt.format(sdf.parse(unitOwnerArg.getString("DOB"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * isNull is true both for a missing key and for JSON null, so either case yields "" instead of
     * getString throwing or returning the null value.
     */
    private static String textOrEmpty(JSONObject source, String key) throws JSONException {
        return source.isNull(key) ? "" : source.getString(key);
    }

    /**
     * Reads the _Society.MemberClasses array and fills the parallel name and id arrays, parsing
     * each MemberClassId from its string form. If the array is empty, both arrays have length 0,
     * so no adapter is set and every class typed on save fails the name lookup.
     */
    protected void loadMemberClasses() {
        AutoCompleteTextView spnMemberClass = findViewById(R.id.spnMemberClass);
        try {
            memberClassNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("MemberClasses").length()];
            memberClassIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("MemberClasses").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("MemberClasses").length(); i++) {
                JSONObject memberClass = MyApplication.societyData.getJSONObject("_Society").getJSONArray("MemberClasses").getJSONObject(i);
                memberClassNames[i] = memberClass.getString("MemberClassDesc");
                memberClassIds[i] = Integer.parseInt(memberClass.getString("MemberClassId"));
            }

            // The dropdown adapter is attached only when there is at least one class.
            if (memberClassNames.length > 0) {
                memberClassAdapter = new ArrayAdapter(this, R.layout.spinner, memberClassNames);
                spnMemberClass.setAdapter(memberClassAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in this order: a non-blank first name, non-blank class text, parsable
     * dates, and class text that exactly matches a known class name. It then writes the form into
     * unitOwner and submits it. Dates go from dd/MM/yyyy to yyyy-MM-dd, so "01/01/1900" becomes
     * "1900-01-01".
     */
    protected void saveUnitOwner() {
        TextView effectiveDate = findViewById(R.id.txtEffectiveDate);
        TextView endDate = findViewById(R.id.txtEndDate);
        TextView dob = findViewById(R.id.txtDOB);
        EditText firstName = findViewById(R.id.txtFirstName);
        EditText middleName = findViewById(R.id.txtMiddleName);
        EditText lastName = findViewById(R.id.txtLastName);
        EditText occupation = findViewById(R.id.txtOccupation);
        EditText mobile1 = findViewById(R.id.txtMobile1);
        EditText mobile2 = findViewById(R.id.txtMobile2);
        EditText landLine1 = findViewById(R.id.txtLandLine1);
        EditText landLine2 = findViewById(R.id.txtLandLine2);
        EditText email1 = findViewById(R.id.txtEmail1);
        EditText email2 = findViewById(R.id.txtEmail2);
        EditText address = findViewById(R.id.txtAddress);
        EditText waEnd = findViewById(R.id.txtOwnershipEndReason);
        EditText mbrClass = findViewById(R.id.spnMemberClass);
        if (firstName.getText().toString().trim().equals("")) {
            messageDialog.showMessageDialog("Enter First Name of the Owner to continue.", this, "OK, Got it!", firstName);
        } else if (mbrClass.getText().toString().trim().equals("")) {
            messageDialog.showMessageDialog("Select the class of this member", this, "OK, Got it!", mbrClass);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat sdffrmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // In add mode the owner gets id 0 and the UnitId of the current unit. In edit mode
                // both keep the values from the loaded object.
                if (MyApplication.formMode == 1) {
                    unitOwner.put("UnitOwnerId", 0);
                    unitOwner.put("UnitId", MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitId"));
                }
                if (unitOwner != null) {
                    // The effective date is not checked for blank first. An empty field fails to
                    // parse and shows the dd/MM/yyyy message.
                    unitOwner.put("EffectiveDate", sdffrmt.format(sdf.parse(effectiveDate.getText().toString())));
                    // An empty end date or DOB is sent as 1900-01-01 rather than being left out of
                    // the object.
                    if (!endDate.getText().toString().equals("")) {
                        unitOwner.put("OwnershipEndDate", sdffrmt.format(sdf.parse(endDate.getText().toString())));
                    } else {
                        unitOwner.put("OwnershipEndDate", sdffrmt.format(sdf.parse("01/01/1900")));
                    }
                    if (!dob.getText().toString().equals("")) {
                        unitOwner.put("DOB", sdffrmt.format(sdf.parse(dob.getText().toString())));
                    } else {
                        unitOwner.put("DOB", sdffrmt.format(sdf.parse("01/01/1900")));
                    }
                    unitOwner.put("OwnerFirstName", firstName.getText());
                    unitOwner.put("OwnerMiddleName", middleName.getText());
                    unitOwner.put("OwnerLastName", lastName.getText());
                    // The class text must equal a name exactly, spaces included, because the blank
                    // check above trims but this lookup does not. Text not in the list gives -1
                    // and the same class message.
                    int classIndex = Arrays.asList(memberClassNames).indexOf(mbrClass.getText().toString());
                    if (classIndex < 0) {
                        messageDialog.showMessageDialog("Select the class of this member", this, "OK, Got it!", mbrClass);
                        return;
                    }
                    // The index of the matched name gives the id at the same position in the
                    // parallel array.
                    unitOwner.put("MemberClassId", memberClassIds[classIndex]);
                    unitOwner.put("OwnerMobile1", mobile1.getText());
                    unitOwner.put("OwnerMobile2", mobile2.getText());
                    unitOwner.put("OwnerLandLine1", landLine1.getText());
                    unitOwner.put("OwnerLandLine2", landLine2.getText());
                    unitOwner.put("OwnerEmail1", email1.getText());
                    unitOwner.put("OwnerEmail2", email2.getText());
                    unitOwner.put("Address", address.getText());
                    unitOwner.put("OwnershipEndReason", waEnd.getText());
                    unitOwner.put("Occupation", occupation.getText());
                    submitUnitOwner(unitOwner);
                } else {
                    messageDialog.showMessageDialog("Some error occurred, please try again by returning to the previous screen. If the problem persists, contact AppSociety at support@helpdesk.example.", this, "OK, Got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
                messageDialog.showMessageDialog("Enter the dates in dd/MM/yyyy form to continue.", this, "OK, Got it!", null);
            }
        }
    }

    /**
     * Picks the HTTP method from formMode: 1 gives POST and 2 gives PUT. Any other mode keeps the
     * task's default "GET", but saveUnitOwner is not reached in mode 3 because Save then just
     * closes. The society id and token go in the query string and also in params.
     */
    protected void submitUnitOwner(JSONObject owner) {
        URL url;
        UnitOwnerRequestTask unitOwnerTask;
        try {
            url = new URL("https://api.service.example/api/unitowner" + "?_SocietyId=" + MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken);
            HashMap<String, String> oMap = new HashMap<String, String>();
            oMap.put("_SocietyId", String.valueOf(MyApplication.societyId));
            oMap.put("_AuthToken", String.valueOf(MyApplication.authToken));
            unitOwnerTask = new UnitOwnerRequestTask();
            unitOwnerTask.url = url;
            unitOwnerTask.params = oMap;
            unitOwnerTask.body = owner;
            unitOwnerTask.progressMessage = "Saving Unit Owner...";
            if (MyApplication.formMode == 1) {
                unitOwnerTask.method = "POST";
            }
            if (MyApplication.formMode == 2) {
                unitOwnerTask.method = "PUT";
            }
            unitOwnerTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the society's short name when society data is loaded, and a fixed greeting otherwise.
     */
    protected void showWelcomeText() {
        TextView welcomeNote = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            welcomeNote.setText("Welcome to App Society");
        } else {
            try {
                welcomeNote.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the wing code followed directly by the unit number, with no separator. The field is
     * left alone when no unit is loaded.
     */
    protected void showUnitNumber() {
        TextView unitNumber = findViewById(R.id.txtUnitNo);
        if (MyApplication.unitInfo != null) {
            try {
                unitNumber.setText(MyApplication.unitInfo.getJSONObject("_Unit").getString("WingCode") +
                        MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitNo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero-pads day and month the same way onDateSet does. In edit mode, populateForm later
     * overwrites this value with the loaded effective date.
     */
    public void setTodayEffectiveDate() {

        // Default the effective date to today
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String dayText = "";
        String monthText = "";
        TextView effDate = findViewById(R.id.txtEffectiveDate);

        if (String.valueOf(day).length() < 2) {
            dayText = "0" + day;
        } else {
            dayText = String.valueOf(day);
        }
        if (String.valueOf(month + 1).length() < 2) {
            monthText = "0" + (month+1);
        } else {
            monthText = String.valueOf(month + 1);
        }
        effDate.setText(dayText + "/" + monthText + "/" + year);
    }

    /**
     * The tag is stored so that onDateSet writes the chosen date into the DOB field.
     */
    public void ShowDOBDatePicker(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), dobDatePickerTag);
        currentPickerTag = dobDatePickerTag;
    }

    public void ShowEffectiveDatePicker(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), effectiveDatePickerTag);
        currentPickerTag = effectiveDatePickerTag;
    }

    public void ShowEndDatePicker(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), endDatePickerTag);
        currentPickerTag = endDatePickerTag;
    }

    /**
     * setContentView must come before the findViewById calls. Member classes are loaded here so
     * that saveUnitOwner can index memberClassNames and memberClassIds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_details_owner);

        new CrashReporter(this);

        // Position is read only when editing, because only a PUT result uses it.
        if (MyApplication.formMode == 2) {
            position = getIntent().getIntExtra("Position", 0);
        }

        TextInputLayout dteEff = findViewById(R.id.dteEff);
        TextInputLayout dteEnd = findViewById(R.id.dteEndDate);
        TextInputLayout dteDOB = findViewById(R.id.dteDOB);
        TextView effectiveDate = findViewById(R.id.txtEffectiveDate);
        TextView endDate = findViewById(R.id.txtEndDate);
        TextView dob = findViewById(R.id.txtDOB);

        dteEff.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowEffectiveDatePicker(view);
            }
        });
        dteEnd.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowEndDatePicker(view);
            }
        });
        dteDOB.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDOBDatePicker(view);
            }
        });
        // A long press clears the effective date. The end date and DOB handlers below instead set
        // "01/01/1900", which saveUnitOwner sends as 1900-01-01, the same as an empty field.
        // Returning true consumes the long press.
        effectiveDate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!effectiveDate.getText().equals("")) {
                    effectiveDate.setText("");
                    return true;
                } else {
                    return false;
                }
            }
        });
        endDate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!endDate.getText().equals("")) {
                    endDate.setText("01/01/1900");
                    return true;
                } else {
                    return false;
                }
            }
        });
        dob.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!dob.getText().equals("")) {
                    dob.setText("01/01/1900");
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Sets the default for add and view modes. In edit mode the value loaded later replaces
        // it.
        this.setTodayEffectiveDate();

        loadMemberClasses();

        Button btnSave = findViewById(R.id.btnSave);
        Button btnCancel = findViewById(R.id.btnCancel);

        // In formMode 3, Save only closes the screen and sends nothing.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.formMode == 3) {
                    finish();
                } else {
                    saveUnitOwner();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // In edit mode the toolbar is set in onResult once the GET returns. Other modes set it
        // here.
        if (MyApplication.formMode == 2) {
            loadUnitOwner();
        } else {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }
        showWelcomeText();
        showUnitNumber();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * onPreExecute shows a loading dialog that cannot be cancelled and creates the HttpRequester.
     * doInBackground calls request off the UI thread, and onPostExecute passes the reply to
     * onResult on the UI thread. An AsyncTask instance runs only once, so loadUnitOwner and
     * submitUnitOwner each build a new task.
     */
    class UnitOwnerRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public JSONObject body;
        HttpRequester apiClient;
        public HashMap params;
        /**
         * Built when the task is created, tied to this activity.
         */
        LoadingDialog loadingDialog = new LoadingDialog(UnitOwnerDetails.this);
        public String method = "GET";
        public String progressMessage = "";

        protected JSONObject request(Void... unusedParam) {
            return apiClient.requestObject(url.toString(), method, params, body, UnitOwnerDetails.this);
        }

        /**
         * Branches on the reply's Status. After a GET it stores _UnitOwner and fills the form.
         * After a PUT or POST it replaces the row at position or appends a row in
         * UnitDetails.ownerAdapter, clears unitOwner and closes. "NOT OK" with "Authentication
         * Failed" shows a toast and closes. Any other status shows the server's StatusMessage.
         */
        protected void onResult(JSONObject result) {
            try {
                if (result.getString("Status").equals("OK")) {

                    if (method.equals("GET")) {
                        unitOwner = result.getJSONObject("_UnitOwner");
                        Toolbar toolbar = findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);
                        populateForm(unitOwner);
                        loadingDialog.dismiss();
                    }
                    if (method.equals("PUT") || method.equals("POST")) {
                        unitOwner = result.getJSONObject("_UnitOwner");
                        if (method.equals("PUT")) {
                            // position comes from the "Position" extra read in onCreate.
                            UnitDetails.ownerAdapter.updateItem(position, unitOwner);
                        }
                        if (method.equals("POST")) {
                            UnitDetails.ownerAdapter.addItem(unitOwner);
                        }
                        loadingDialog.dismiss();
                        // Cleared after a successful save, just before the activity closes.
                        unitOwner = null;
                        finish();
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(UnitOwnerDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.dismiss();
                    messageDialog.showMessageDialog(result.getString("StatusMessage"), UnitOwnerDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Dismisses the loading dialog even when the reply lacks the expected keys.
                loadingDialog.dismiss();
            }

        }

        protected JSONObject doInBackground(Void... params) {
            return request();
        }

        protected void onPostExecute(JSONObject result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            // Not cancelable, so the user cannot dismiss it while the request runs.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // Created here, before doInBackground runs, because request uses apiClient.
            apiClient = new HttpRequester();
        }
    }
}
