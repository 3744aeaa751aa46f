/*
 * Collects a visitor's unit, visit type, expected check-in date and time, name, firm, address,
 * mobile number, head count and vehicle number, and sends them to the visitor API. onCreate builds
 * the unit and visit-type dropdowns from the cached user and society JSON and defaults the date
 * and time fields to now. It then either requests the stored visitor or prefills from the selected
 * one. saveVisitor checks the fields in a fixed order, copies them into the shared visitor object
 * and hands it to submitVisitor. Both network calls run through the inner VisitorTask, whose
 * handleResponse refills the form after a GET or opens the visitor list after a save.
 */
package obvira.appsociety.ui.visitor_managment.visitor_details;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.MyVisitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

/**
 * Screen for adding or editing one visitor. MyApplication.formMode 2 loads the visitor from the
 * server and saves with PUT; formMode 1 starts from MyApplication.selectedVisitor, if set, and
 * saves with POST.
 */
public class MyVisitorDetails extends BaseActivity {

    /**
     * Used here only for its showMessageDialog helper, which shows each validation failure and
     * each server error.
     */
    SocietyActivity messageDialog = new SocietyActivity();
    /**
     * Request body for saves, replaced after a successful GET by the visitor the server returned.
     * saveVisitor puts fields into whatever object is held here, so in edit mode the loaded
     * record's other keys are sent back along with the edited ones.
     */
    JSONObject visitor = new JSONObject();
    JSONArray visitorArray = new JSONArray();
    /**
     * unitLabels[i] and unitIds[i] describe the same unit, and saveVisitor maps the dropdown text
     * back to an id through that index. Both stay null when setupUnits finds no unit list that
     * applies.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    /**
     * Parallel arrays like the unit ones: the label at an index is the text shown, and the id at
     * the same index is what gets sent.
     */
    String[] visitTypeLabels = null;
    Long[] visitTypeIds = null;
    ArrayAdapter unitAdapter;
    ArrayAdapter visitTypeAdapter;
    /**
     * Read from the Position intent extra in onCreate and copied onto the save task.
     */
    int position=0;
    Intent captureIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Uri imageUri = null;
    FileInputStream imageStream = null;

    /**
     * Starts an asynchronous GET for the visitor being edited. The result arrives later in
     * VisitorTask.handleResponse, which fills the form and hides the loading dialog.
     */
    protected void loadVisitor(){
        try {
            URL url = new URL(String.format("https://api.example/api/visitor/"));
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // In edit mode MyApplication.selectedVisitor must hold a VisitorId. If the key is
            // missing, a JSONException is thrown and no request is made.
            params.put("_id", MyApplication.selectedVisitor.getString("VisitorId"));
            // The visitor is chosen through these query parameters, not through the URL path; the
            // empty date range and the zero _AddlId are sent exactly as given.
            params.put("_idType","VisitorId");
            params.put("_DateFrom","");
            params.put("_DateTo","");
            params.put("_AddlId","0");
            VisitorTask visitorTask = new VisitorTask();
            visitorTask.url = url;
            visitorTask.params = params;
            visitorTask.method = "GET";
            visitorTask.progressMessage = "Getting Visitor Data...";
            // execute returns at once; the loading dialog shown in onPreExecute stays up until
            // handleResponse dismisses it.
            visitorTask.execute(new Void[0]);
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies a visitor object in the server's shape into the form. getString throws on the first
     * missing key, which stops the copy at that field. The text fields are set before the dates
     * are parsed, so a bad date leaves the names filled but the date, time, unit and visit type
     * untouched.
     */
    protected void fillForm(JSONObject visitorData){
        AutoCompleteTextView spnUnits=(AutoCompleteTextView)findViewById(R.id.spnUnit);
        AutoCompleteTextView spnVisitType=(AutoCompleteTextView)findViewById(R.id.spnVisitType);
        TextView txtExpectedCheckInDate= findViewById(R.id.txtExpectedCheckInDate);
        TextView txtExpectedCheckInTime= findViewById(R.id.txtExpectedCheckInTime);
        EditText txtVisitorName= findViewById(R.id.txtVisitorName);
        EditText txtVisitorFirmName= findViewById(R.id.txtVisitorFirmName);
        EditText txtVisitorAddress= findViewById(R.id.txtVisitorAddress);
        EditText txtVisitorMobileNo= findViewById(R.id.txtVisitorMobileNo);
        EditText txtNoOfPeople= findViewById(R.id.txtNoOfPeople);
        EditText txtVehicleNo= findViewById(R.id.txtVehicleNo);
        try {
            txtVisitorName.setText(visitorData.getString("VisitorName"));
            txtVisitorFirmName.setText(visitorData.getString("VisitorFirmName"));
            txtVisitorAddress.setText(visitorData.getString("VisitorAddress"));
            txtNoOfPeople.setText(visitorData.getString("TotalHeadCount"));
            txtVisitorMobileNo.setText(visitorData.getString("VisitorMobileNo"));
            txtVehicleNo.setText(visitorData.getString("VehicleNo"));

            // The server sends both check-in values as full timestamps; the date field shows only
            // dd/MM/yyyy and the time field only HH:mm, e.g. a time of ...T14:30:00 shows as
            // 14:30.
            SimpleDateFormat spdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
            txtExpectedCheckInDate.setText(dateFormatter.format(spdf.parse(visitorData.getString("ExpectedCheckInDate"))));
            txtExpectedCheckInTime.setText(timeFormatter.format(spdf.parse(visitorData.getString("ExpectedCheckInTime"))));
            // An empty UnitNo leaves the unit the setupUnits preselected in place, instead of
            // showing a bare WingCode followed by a slash.
            if (!visitorData.getString("UnitNo").equals("")) {
                // Passing false sets the text without running the adapter's filter, so no
                // suggestion list pops open.
                spnUnits.setText(visitorData.getString("WingCode")+"/"+visitorData.getString("UnitNo"),false);
            }
            spnVisitType.setText(visitorData.getString("VisitTypeDesc"),false);

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the unit dropdown and preselects its first entry. Units listed on the user come
     * first. Only when the user has no Units entry do admins and UserTypeId 3 or 4 get every unit
     * of the society. Other users get no list.
     */
    protected void setupUnits(){
        try {
            // An empty Units array on the user does not fall back to the society list; the labels
            // stay null and the no-units message is shown.
            if (!MyApplication.userData.isNull("Units")) {
                if (MyApplication.userData.getJSONArray("Units").length() > 0){
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long [MyApplication.userData.getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                        JSONObject unitObject = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                        // Labels take the form WingCode/UnitNo, e.g. wing A and unit 101 give
                        // A/101. fillForm builds the same text and saveVisitor matches against it.
                        unitLabels[i] = unitObject.getString("WingCode")+"/"+unitObject.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unitObject.getString("UnitId"));
                    }
                }
            }
            else {
                if (MyApplication.isAdmin || MyApplication.userData.getString("UserTypeId").equals("3") || MyApplication.userData.getString("UserTypeId").equals("4")) {
                    unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    unitIds = new Long [MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                        JSONObject unitObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = unitObject.getString("WingCode")+"/"+unitObject.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unitObject.getString("UnitId"));
                    }
                }
            }
        // Reached with null labels when neither source applied, and with an empty array when the
        // society has no units; both cases show the no-units message.
        if (unitLabels != null && unitLabels.length > 0){

                unitAdapter = new ArrayAdapter<>(this,
                        R.layout.spinner,
                        unitLabels
                );
            final AutoCompleteTextView unitView = (AutoCompleteTextView)findViewById(R.id.spnUnit);
            unitView.setAdapter(unitAdapter);
            // Opening the full list on a click or on focus lets the field act as a picker, so the
            // user does not have to type text that matches first.
            unitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unitView.showDropDown();
                }
            });
            unitView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        unitView.showDropDown();
                    } else {
                        unitView.dismissDropDown();
                    }
                }
            });
            // With the first unit preselected, the unit field is empty at save time only if the
            // user clears it; fillForm may still replace this choice later.
            unitView.setText(unitLabels[0],false);
        }
        else {
            // The message is informational only. The screen stays open, and a save with an empty
            // unit field still goes ahead with UnitId 0.
            messageDialog.showMessageDialog("No Units mapped to this user could be found.", MyVisitorDetails.this, "OK, got it!", null);
        }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads every visit type of the society into the label and id arrays and attaches them to the
     * dropdown. Unlike units, nothing is preselected, so saveVisitor's first check refuses a save
     * until a type is chosen or fillForm sets one.
     */
    protected void setupVisitTypes(){
        final AutoCompleteTextView visitTypeView = (AutoCompleteTextView)findViewById(R.id.spnVisitType);
        try {
            visitTypeLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length()];
            visitTypeIds = new Long [MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length(); i++) {
                JSONObject visitTypeObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").getJSONObject(i);
                visitTypeLabels[i] = visitTypeObject.getString("VisitTypeDesc");
                visitTypeIds[i] = Long.parseLong(visitTypeObject.getString("VisitTypeId"));
            }
            // With no visit types the dropdown gets no adapter, and no typed text can match a
            // label, so every save is refused at the visit-type lookup.
            if (visitTypeLabels.length > 0){
                visitTypeAdapter = new ArrayAdapter<>(this,
                        R.layout.spinner,
                        visitTypeLabels
                );
                visitTypeView.setAdapter(visitTypeAdapter);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the checks in a fixed order and stops at the first failure, passing the offending view
     * to the message dialog. Only when every check passes are the fields copied into visitor and
     * submitted.
     */
    protected void saveVisitor(){
        AutoCompleteTextView spnUnits=(AutoCompleteTextView)findViewById(R.id.spnUnit);
        AutoCompleteTextView spnVisitType=(AutoCompleteTextView)findViewById(R.id.spnVisitType);
        TextView txtExpectedCheckInDate= findViewById(R.id.txtExpectedCheckInDate);
        TextView txtExpectedCheckInTime= findViewById(R.id.txtExpectedCheckInTime);
        EditText txtVisitorName= findViewById(R.id.txtVisitorName);
        EditText txtVisitorFirmName= findViewById(R.id.txtVisitorFirmName);
        EditText txtVisitorAddress= findViewById(R.id.txtVisitorAddress);
        EditText txtVisitorMobileNo= findViewById(R.id.txtVisitorMobileNo);
        EditText txtNoOfPeople= findViewById(R.id.txtNoOfPeople);
        EditText txtVehicleNo= findViewById(R.id.txtVehicleNo);
        if (spnVisitType.getText().toString().trim().equals("")) {
            messageDialog.showMessageDialog("Select Visit Type", this,"OK, Got it!", spnVisitType);
        } else if (txtVisitorName.getText().toString().trim().equals("")) {
            messageDialog.showMessageDialog("Enter Visitor Name", this,"OK, Got it!", txtVisitorName);
        } else if (txtVisitorMobileNo.getText().toString().trim().equals("") || txtVisitorMobileNo.getText().toString().length()!=10) {
            messageDialog.showMessageDialog("Enter a valid Mobile Number for the visitor", this,"OK, Got it!", txtVisitorMobileNo);
        } else if (txtNoOfPeople.getText().toString().trim().equals("") || Integer.parseInt(txtNoOfPeople.getText().toString().trim())==0) {
            messageDialog.showMessageDialog("Number of People should be more than or equal to 1", this,"OK, Got it!", txtNoOfPeople);
        } else if (txtExpectedCheckInDate.getText().toString().trim().equals("")) {
            messageDialog.showMessageDialog("Select Visitor Check-in Date", this,"OK, Got it!", txtExpectedCheckInDate);
        } else if (txtExpectedCheckInTime.getText().toString().trim().equals("")) {
            messageDialog.showMessageDialog("Select Visitor Check-in Time", this,"OK, Got it!", txtExpectedCheckInTime);
        } else {
            try {
                // Edit mode stamps UpdatedBy, while add mode (formMode 1) sets CreatedBy and
                // VisitorCategoryId instead; any other formMode sets neither.
                if (MyApplication.formMode==2) {    //EDIT
                    visitor.put("UpdatedBy",MyApplication.userData.getString("UserId"));
                }
                if (MyApplication.formMode==1) {
                    visitor.put("VisitorCategoryId","2");
                    visitor.put("CreatedBy",MyApplication.userData.getString("UserId"));
                }
                // Every save from this screen sends VisitorTypeId 2, whatever the mode.
                visitor.put("VisitorTypeId","2");
                visitor.put("SocietyId",MyApplication.societyId);
                // The dropdown text must equal a label exactly, so text typed without picking from
                // the list, or in a different case, gives -1 and blocks the save. E.g. labels
                // [Guest, Delivery] with the text Delivery give index 1, so visitTypeIds[1] is
                // sent.
                int visitTypeIndex = Arrays.asList(visitTypeLabels).indexOf(spnVisitType.getText().toString());
                if (visitTypeIndex < 0) {
                    messageDialog.showMessageDialog("Select Visit Type", this,"OK, Got it!", spnVisitType);
                    return;
                }
                visitor.put("VisitTypeId",visitTypeIds[visitTypeIndex]);
                // An empty unit field is allowed and sends UnitId 0; any other text must match a
                // unit label exactly.
                if (spnUnits.getText().toString().equals("")) {
                    visitor.put("UnitId",0);
                }
                else {
                    // unitLabels is null when setupUnits found no units, so any text in the field
                    // then counts as an invalid unit.
                    int unitIndex = unitLabels == null ? -1 : Arrays.asList(unitLabels).indexOf(spnUnits.getText().toString());
                    if (unitIndex < 0) {
                        messageDialog.showMessageDialog("Select a valid Unit", this,"OK, Got it!", spnUnits);
                        return;
                    }
                    visitor.put("UnitId", unitIds[unitIndex]);
                }
                // The date field holds dd/MM/yyyy text from setupDateTimePickers, the date picker
                // or fillForm. It is sent as yyyy-MM-dd, e.g. 03/05/YYYY becomes YYYY-05-03, while
                // the HH:mm time is sent unchanged.
                SimpleDateFormat spdf = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
                SimpleDateFormat dpdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                visitor.put("AuthorisedBy",MyApplication.userData.getString("UserId"));
                visitor.put("ExpectedCheckInDate",dpdf.format(spdf.parse(txtExpectedCheckInDate.getText().toString())));
                visitor.put("ExpectedCheckInTime",txtExpectedCheckInTime.getText().toString());
                // Name and firm are upper-cased before sending. The mobile number, address, head
                // count and vehicle number go in as the views' Editable objects rather than as
                // Strings.
                visitor.put("VisitorName",txtVisitorName.getText().toString().toUpperCase());
                visitor.put("VisitorFirmName",txtVisitorFirmName.getText().toString().toUpperCase());
                visitor.put("VisitorMobileNo",txtVisitorMobileNo.getText());
                visitor.put("VisitorAddress",txtVisitorAddress.getText());
                visitor.put("TotalHeadCount",txtNoOfPeople.getText());
                visitor.put("VehicleNo",txtVehicleNo.getText());
                submitVisitor(visitor,position);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends the visitor with the same society and token params as loadVisitor, and also appends
     * the token to the URL. formMode 1 selects POST and formMode 2 selects PUT, so handleResponse
     * treats the reply as a save. Any other formMode leaves the task's default method of GET.
     */
    protected void submitVisitor(JSONObject visitorToSubmit, int position){
        try {
            String url = "https://api.example/api/visitor?_AuthToken="+ MyApplication.authToken;
            URL urlObj = new URL(url);
            HashMap params = new HashMap();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken",String.valueOf(MyApplication.authToken));
            VisitorTask visitorTask = new VisitorTask();
            visitorTask.url = urlObj;
            visitorTask.params = params;
            visitorTask.body = visitorToSubmit;
            visitorTask.progressMessage = "Saving Visitor...";
            visitorTask.position = position;
            if (MyApplication.formMode==1) {
                visitorTask.method = "POST";
            }
            if (MyApplication.formMode==2) {
                visitorTask.method = "PUT";
            }
            visitorTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills empty date and time fields with the current moment. It also makes each field's end
     * icon open a picker that writes back the same dd/MM/yyyy and HH:mm text that saveVisitor
     * parses.
     */
    protected void setupDateTimePickers(){
        TextView txtExpectedCheckInDate = findViewById(R.id.txtExpectedCheckInDate);
        TextView txtExpectedCheckInTime = findViewById(R.id.txtExpectedCheckInTime);
        TextInputLayout dteCheckinDate = findViewById(R.id.dteCheckinDate);
        TextInputLayout dteCheckinTime = findViewById(R.id.dteCheckinTime);
        Calendar cal = Calendar.getInstance(); // creates calendar
        // onCreate runs this before any visitor data is applied, so these defaults survive only
        // when fillForm does not overwrite them.
        if (txtExpectedCheckInDate.getText().toString().equals("")) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
            txtExpectedCheckInDate.setText(dateFormatter.format(cal.getTime()));
        }
        if (txtExpectedCheckInTime.getText().toString().equals("")) {
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
            txtExpectedCheckInTime.setText(timeFormatter.format(cal.getTime()));
        }
        dteCheckinDate.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Calendar opens the picker on today, not on the date the field already
                // shows.
                Calendar cal =Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyVisitorDetails.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String day;
                                // Pads the day with a leading zero, e.g. dayOfMonth 7 becomes 07.
                                if (String.valueOf(dayOfMonth).length()<2) {
                                    day = "0"+String.valueOf(dayOfMonth);
                                }
                                else {
                                    day = String.valueOf(dayOfMonth);
                                }
                                // DatePicker months start at zero, so 0 becomes 01 and 11 becomes
                                // 12.
                                int imonth = monthOfYear+1;
                                String month;
                                if (String.valueOf(imonth).length()<2){
                                    month="0"+String.valueOf(imonth);
                                }
                                else{
                                    month=String.valueOf(imonth);
                                }

                                // The year is written unpadded; saveVisitor reads this text back
                                // with dd/MM/yyyy.
                                txtExpectedCheckInDate.setText(day+"/"+month+"/"+year);
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
            }
        });
        dteCheckinTime.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal =  Calendar.getInstance();
                // The final true argument asks for a 24-hour picker, which matches the HH:mm text,
                // and the picker opens on the current time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(MyVisitorDetails.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String hour,min;
                                // Pads the hour and minute, e.g. hourOfDay 9 and minute 5 give
                                // 09:05, which is sent as it stands.
                                hour = (hourOfDay < 10 ? "0" : "") + String.valueOf(hourOfDay);
                                min = (minute < 10 ? "0" : "") + String.valueOf(minute);
                                txtExpectedCheckInTime.setText(hour+":"+min);
                            }
                        },  cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true
                );
                timePickerDialog.show();

            }
        });
    }
    protected void showWelcome(){
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        // A null societyData falls back to a generic greeting; if the _Society object or its
        // SocietyShortName is missing, the text is left unchanged.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        }
        else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvisitor_details);
        // Defaults to 0 when the launching intent carries no Position extra.
        position = getIntent().getIntExtra("Position",0);
        new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {saveVisitor();}
        });
        final Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVisitorDetails.this.finish();
            }
        });


        // The dropdowns and date defaults are set up before any visitor data is applied, so
        // fillForm's values, including the unit, replace the defaults.
        setupUnits();
        setupVisitTypes();
        setupDateTimePickers();
        if (MyApplication.formMode==2) {    //EDIT
            setTitle("Edit Visitor");
            // The form is filled later, when the GET's response is handled.
            loadVisitor();
        }
        else {  //ADD
            // This local hides the visitor field, which stays an empty object in add mode. A save
            // therefore builds a new body from the form and does not send the selected visitor's
            // other keys.
            JSONObject visitor=MyApplication.selectedVisitor;
            if (visitor!=null) {
                fillForm(visitor);
                // These are separate views from the expected check-in fields, and they get the
                // current date and time.
                TextView txtCheckInDate = findViewById(R.id.txtCheckInDate);
                TextView txtCheckInTime = findViewById(R.id.txtCheckInTime);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
                Calendar cal = Calendar.getInstance(); // creates calendar
                txtCheckInDate.setText(dateFormatter.format(cal.getTime()));
                txtCheckInTime.setText(timeFormatter.format(cal.getTime()));
                // Clearing it stops the same visitor from prefilling the next time this screen
                // opens in add mode.
                MyApplication.selectedVisitor = null;
            }
        }
        showWelcome();

        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Runs one HTTP call off the main thread. onPreExecute shows a loading dialog that cannot be
     * cancelled and creates the HttpRequester. doInBackground sends the request with the task's
     * url, method, params and body, and onPostExecute passes the resulting JSONObject to
     * handleResponse on the main thread. The fields must be set before execute, and an AsyncTask
     * instance can run only once.
     */
    class VisitorTask extends AsyncTask {
        public URL url;
        public String method = "GET";
        public String progressMessage = "";
        public HashMap params;
        public JSONObject body;
        int position = 0;
        /**
         * Created in onPreExecute, which runs before doInBackground, so it is set by the time
         * callApi uses it.
         */
        HttpRequester api;
        LoadingDialog loadingDialog = new LoadingDialog(MyVisitorDetails.this);

        protected JSONObject callApi(Void... inputs) {
            // body is null for the GET from loadVisitor and holds the visitor object for saves.
            JSONObject responseObject = api.requestObject(url.toString(), method, params, body, MyVisitorDetails.this);
            return responseObject;
        }
        @Override
        protected Object doInBackground(Object[] inputs) {
            return callApi();
        }
        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
        /**
         * A Status of OK is routed by method. GET puts the first entry of Visitors into the form
         * and into MyApplication.selectedVisitor. POST or PUT opens the visitor list with source
         * set to invite and closes this screen. Any other status either closes the screen on
         * failed authentication or shows the server's StatusMessage.
         */
        protected void handleResponse(JSONObject responseObjectReceived) {
            try {
                loadingDialog.dismiss();
                if (responseObjectReceived.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {
                        loadingDialog.dismiss();
                        // Only the first element of Visitors is used; an empty array throws
                        // JSONException, which leaves the form as it was.
                        visitor = responseObjectReceived.getJSONArray("Visitors").getJSONObject(0);
                        fillForm(visitor);
                        // The loaded record stays in MyApplication.selectedVisitor after this
                        // screen closes.
                        MyApplication.selectedVisitor = visitor;
                    }
                    if (this.method.equals("PUT") || this.method.equals("POST")) {
                        visitor = responseObjectReceived.getJSONArray("Visitors").getJSONObject(0);
                        loadingDialog.dismiss();
                        Intent i = new Intent(MyVisitorDetails.this, MyVisitor.class);
                        i.putExtra("source","invite");
                        startActivity(i);
                        MyVisitorDetails.this.finish();
                    }
                } else {
                    // Only the exact pair NOT OK and Authentication Failed ends the screen with a
                    // toast. Any other status shows its StatusMessage, and if that key is missing
                    // the JSONException means no message is shown.
                    if (responseObjectReceived.getString("Status").equals("NOT OK") && responseObjectReceived.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(MyVisitorDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        MyVisitorDetails.this.finish();
                    } else {
                        messageDialog.showMessageDialog(responseObjectReceived.getString("StatusMessage"), MyVisitorDetails.this, "OK, got it!", null);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPostExecute(Object responseObjectReceived) {
            // The cast holds because doInBackground returns the JSONObject from callApi.
            handleResponse((JSONObject) responseObjectReceived);
        }
    }
}
