/*
 * Shows a form for adding or editing a society visitor, fills its drop-downs from the cached
 * society data, checks the input and sends the record to the visitor API, with an optional photo
 * upload after it. onCreate loads the unit and type lists, sets up the date and time pickers and,
 * when MyApplication.formMode is 2, fetches the visitor through RequestTask; that GET result feeds
 * fillForm. saveVisitor checks the form, writes it into the shared visitor object and hands it to
 * submitVisitor, which sends it with POST when formMode is 1 and with PUT when it is 2. A
 * successful save either returns to the Visitor screen or, when onActivityResult has stored a
 * captured photo in photoStream, first starts UploadTask with the new visitor id.
 */
package obvira.appsociety.ui.visitor_managment.visitor_details;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.Visitor;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import app.upload.AttachmentUploader;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class VisitorDetails extends BaseActivity {


    /**
     * Adapters for the three drop-downs, built from the name arrays below by the load methods.
     */
    ArrayAdapter unitAdapter, visitorTypeAdapter, visitTypeAdapter;
    SocietyActivity helper = new SocietyActivity();
    /**
     * The record being built or edited. A successful GET, POST or PUT replaces it with the
     * server's copy, so a PUT sends every field the server returned plus the edited ones.
     */
    JSONObject visitor = new JSONObject();

    // Spinner Arrays
    String[] unitNames = null;
    /**
     * Each id array runs parallel to its name array: the id at index i belongs to the name at
     * index i. saveVisitor relies on this when it maps the typed text to an id through indexOf.
     */
    Long[] unitIds = null;
    String[] visitorTypeNames = null;
    Long[] visitorTypeIds = null;
    String[] visitTypeNames = null;
    Long[] visitTypeIds = null;
    /**
     * Read from the "Position" intent extra in onCreate and passed through submitVisitor to
     * RequestTask.
     */
    int position = 0;

    /**
     * checkSelfPermission returns -1 (PERMISSION_DENIED) when the camera is not allowed. In that
     * case the request uses code 1, and onRequestPermissionsResult starts the capture once the
     * permission is granted; otherwise the capture starts at once, also with request code 1, which
     * onActivityResult checks for.
     */
    protected void openCamera (){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == -1) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
        }
        else startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }



    /**
     * Class to call the visitor api
     */
    class RequestTask extends AsyncTask<Void, Void, JSONObject>
    {
        /**
         * Created in onPreExecute, so it exists before doInBackground uses it.
         */
        HttpRequester api;
        public URL url;
        public JSONObject body;
        public HashMap params;
        /**
         * Stays GET unless the caller sets it; onPostExecute branches on this value to decide how
         * to handle the reply.
         */
        public String method = "GET";
        public String loadingMessage = "";
        public Context context;
        /**
         * Bound to the activity, so it is shown in onPreExecute and dismissed in onPostExecute on
         * the UI thread.
         */
        LoadingDialog loadingDialog = new LoadingDialog(VisitorDetails.this);
        int position = 0;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs off the UI thread. It passes the activity as the context and returns the parsed
            // JSON reply to onPostExecute.
            return this.api.requestObject(this.url.toString(), this.method, this.params, this.body, VisitorDetails.this);
        }

        /**
         * The dialog is dismissed first, so a reply that fails to parse still leaves no dialog on
         * screen. On Status OK, a GET takes the first entry of the Visitors array and shows it in
         * the form. A POST or PUT stores the saved record; it then leaves for the Visitor screen,
         * or uploads the photo under the returned VisitorId when one was captured.
         */
        protected void onPostExecute(JSONObject results) {
            try
            {
                loadingDialog.dismiss();
                if (results.getString("Status").equals("OK"))
                {
                    if (this.method.equals("GET")) {
                        loadingDialog.onStart();
                        // Only index 0 is read; the query by VisitorId is expected to return a
                        // single record.
                        visitor = results.getJSONArray("Visitors").getJSONObject(0);
                        // The fetched record is also stored in MyApplication.selectedVisitor
                        // before fillForm uses it.
                        fillForm(MyApplication.selectedVisitor = visitor);
                    }
                    if (this.method.equals("PUT") || this.method.equals("POST"))
                    {
                        visitor = results.getJSONArray("Visitors").getJSONObject(0);
                        loadingDialog.onStart();
                        // With no photo the save is complete here. With a photo, UploadTask's
                        // onPostExecute does the navigation instead.
                        if (photoStream == null) {
                            Intent i = new Intent(VisitorDetails.this, Visitor.class);
                            startActivity(i);
                            finish();
                        }
                        else
                        {
                            com.bumptech.glide.b_2.c(this.context).b();
                            uploadPhoto(Long.parseLong(visitor.getString("VisitorId")));
                        }
                    }
                }
                else if (results.getString("Status").equals("NOT OK") &&
                        results.getString("StatusMessage").equals("Authentication Failed"))
                {
                    Toast.makeText(VisitorDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                {
                    // Any other failure shows the server's StatusMessage and keeps the form open,
                    // so the user can retry.
                    helper.showMessageDialog(results.getString("StatusMessage"), VisitorDetails.this,
                            "OK, got it!", null);
                }
            }
            catch (JSONException e1) { e1.printStackTrace(); }
        }
        @Override
        protected void onPreExecute() {
            // The message must be set before the task runs; callers assign loadingMessage before
            // execute().
            this.loadingDialog.setMessage(this.loadingMessage);
            this.loadingDialog.showDialog();
            this.loadingDialog.setCancelable(false);
            super.onPreExecute();
            this.api = new HttpRequester();
        }
    }


    /*
     * Method to load the saved visitor to the form
     */
    protected void loadVisitor()
    {
        // Fetches one visitor by id. An empty date range and _AddlId "0" leave only the id as the
        // filter. MyApplication.selectedVisitor must hold a VisitorId; if it does not, the
        // JSONException is logged and no request is made.
        try {
            URL url;
            url = new URL("https://api.appsociety.in/api/visitor/");
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_id", MyApplication.selectedVisitor.getString("VisitorId"));
            params.put("_idType", "VisitorId");
            params.put("_DateFrom", "");
            params.put("_DateTo", "");
            params.put("_AddlId", "0");
            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.params = params;
            rt.method = "GET";
            rt.loadingMessage = "Getting Visitor Data...";
            rt.execute();
        } catch (MalformedURLException | JSONException e) { e.printStackTrace(); }

    }


    /**
     * Method to fill the form with the data of the saved visitor
    */

    protected void fillForm (JSONObject visitor)
    {
        AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
        AutoCompleteTextView spnVisitorType = findViewById(R.id.spnVisitorType);
        AutoCompleteTextView spnVisitType = findViewById(R.id.spnVisitType);

        TextView txtCheckInDate = findViewById(R.id.txtCheckInDate);
        TextView txtCheckInTime = findViewById(R.id.txtCheckInTime);

        EditText txtVisitorName = findViewById(R.id.txtVisitorName);
        EditText txtVisitorFirm = findViewById(R.id.txtVisitorFirmName);
        EditText txtVisitorAddress = findViewById(R.id.txtVisitorAddress);
        EditText txtVisitorMobileNo = findViewById(R.id.txtVisitorMobileNo);
        EditText txtNoOfPeople = findViewById(R.id.txtNoOfPeople);

        ImageView imgView = findViewById(R.id.imgVisitor);


        try
        {
            txtVisitorName.setText(visitor.getString("VisitorName"));
            txtVisitorFirm.setText(visitor.getString("VisitorFirmName"));
            txtVisitorAddress.setText(visitor.getString("VisitorAddress"));
            txtNoOfPeople.setText(visitor.getString("TotalHeadCount"));
            txtVisitorMobileNo.setText(visitor.getString("VisitorMobileNo"));

            // The server sends date-time text such as "yyyy-MM-dd'T'HH:mm:ss". The date part is
            // shown as dd/MM/yyyy and the time part as HH:mm, which are the same formats the date
            // and time pickers and saveVisitor use.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm", Locale.US);
            txtCheckInDate.setText(sdf2.format(sdf.parse(visitor.getString("CheckInDate"))));
            txtCheckInTime.setText(sdf3.format(sdf.parse(visitor.getString("CheckInTime"))));

            // The unit is shown as "WingCode/UnitNo", the same form loadUnits builds, so the text
            // matches an entry in unitNames when saving. An empty UnitNo leaves the unit field
            // untouched.
            if (!visitor.getString("UnitNo").equals(""))
                spnUnit.setText(visitor.getString("WingCode") + "/" + visitor.getString("UnitNo"), false);
            // The false argument turns off filtering, so setting the text does not open the
            // drop-down list.
            spnVisitType.setText(visitor.getString("VisitTypeDesc"), false);
            spnVisitorType.setText(visitor.getString("VisitorTypeDesc"), false);

            SocietyActivity sa = new SocietyActivity();
            // The token and society id are joined with "&", so the stored AttachmentURL is treated
            // as already holding a query string.
            sa.loadImage(visitor.getString("AttachmentURL") +
                            "&authtoken=" + MyApplication.authToken +
                            "&societyid=" + MyApplication.societyId,
                    imgView);

        } catch (JSONException | ParseException e)
        {
            e.printStackTrace();
        }

    }




    /**
     * Method to load Units
     */
    protected void loadUnits()
    {
        AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
        try
        {
            unitNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length() + 1];
            unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length() + 1];
            unitNames[0] = "--Select--";
            unitIds[0] = Long.parseLong("-1");

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++)
            {
                JSONObject unit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                // Labels are "WingCode/UnitNo", which is the same format fillForm writes, so that
                // a loaded visitor's unit can be found again with indexOf.
                unitNames[i + 1] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                unitIds[i + 1] = Long.parseLong(unit.getString("UnitId"));
            }

            if (unitNames.length > 0)
            {
                unitAdapter = new ArrayAdapter<>(this, R.layout.spinner, unitNames);
                spnUnit.setAdapter(unitAdapter);
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Method to load Visit Types
     */
    protected void loadVisitTypes()
    {
        AutoCompleteTextView spnVisitType = findViewById(R.id.spnVisitType);
        try
        {
            visitTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length()];
            visitTypeIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length(); i++)
            {
                JSONObject visitType = MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").getJSONObject(i);
                visitTypeNames[i] = visitType.getString("VisitTypeDesc");
                visitTypeIds[i] = Long.parseLong(visitType.getString("VisitTypeId"));
            }

            if (visitTypeNames.length > 0)
            {
                visitTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner, visitTypeNames);
                spnVisitType.setAdapter(visitTypeAdapter);
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }


    /**
     * Method to load Visitor Types
     */
    protected void loadVisitorTypes()
    {
        AutoCompleteTextView spnVisitorType = findViewById(R.id.spnVisitorType);
        try
        {
            visitorTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").length()];
            visitorTypeIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").length(); i++)
            {
                JSONObject visitorType = MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").getJSONObject(i);
                visitorTypeNames[i] = visitorType.getString("VisitorTypeDesc");
                visitorTypeIds[i] = Long.parseLong(visitorType.getString("VisitorTypeId"));
            }

            if (visitorTypeNames.length > 0)
            {
                visitorTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner, visitorTypeNames);
                spnVisitorType.setAdapter(visitorTypeAdapter);
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Method to read the form data into a JSON object and call submitVisitor
     */
    protected void saveVisitor ()
    {
        // Get the drop down menu elements
        AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
        AutoCompleteTextView spnVisitorType = findViewById(R.id.spnVisitorType);
        AutoCompleteTextView spnVisitType = findViewById(R.id.spnVisitType);

        // Get the text elements
        TextView txtCheckInDate = findViewById(R.id.txtCheckInDate);
        TextView txtCheckInTime = findViewById(R.id.txtCheckInTime);

        // Get the fields
        EditText txtVisitorName = findViewById(R.id.txtVisitorName);
        EditText txtVisitorFirm = findViewById(R.id.txtVisitorFirmName);
        EditText txtVisitorAddress = findViewById(R.id.txtVisitorAddress);
        EditText txtVisitorMobileNo = findViewById(R.id.txtVisitorMobileNo);
        EditText txtNoOfPeople = findViewById(R.id.txtNoOfPeople);
        EditText txtVehicleNo = findViewById(R.id.txtVehicleNo);

        // An empty head count becomes "0" so the parse below gets a number. The "at least 1" check
        // then rejects it.
        if (txtNoOfPeople.getText().toString().equals(""))
            txtNoOfPeople.setText("0");

        // Validate the data input and make sure no fields are blank
        if (spnVisitorType.getText().toString().trim().equals("")
                || !Arrays.asList(visitorTypeNames).contains(spnVisitorType.getText().toString()))
        {
            helper.showMessageDialog("Select Visitor Type", this, "OK, Got it!", spnVisitorType);
        }
        else if (spnVisitType.getText().toString().trim().equals("")
                || !Arrays.asList(visitTypeNames).contains(spnVisitType.getText().toString()))
        {
            helper.showMessageDialog("Select Visit Type", this, "OK, Got it!", spnVisitType);
        }
        else if (txtVisitorName.getText().toString().trim().equals(""))
        {
            helper.showMessageDialog("Enter Visitor Name", this, "OK, Got it!", txtVisitorName);
        }
        else if (txtVisitorMobileNo.getText().toString().trim().equals("")
                || txtVisitorMobileNo.getText().toString().length() != 10)
        {
            helper.showMessageDialog("Enter a valid Mobile Number for the visitor", this, "OK, Got it!", txtVisitorMobileNo);
        }
        else if (Integer.parseInt(txtNoOfPeople.getText().toString().trim()) == 0)
        {
            helper.showMessageDialog("Number of People should be more than or equal to 1", this, "OK, Got it!", txtNoOfPeople);
        }
        else if (txtCheckInDate.getText().toString().trim().equals(""))
        {
            helper.showMessageDialog("Select Visitor Check-in Date", this, "OK, Got it!", txtCheckInDate);
        }
        else if (!spnUnit.getText().toString().equals("")
                && !Arrays.asList(unitNames).contains(spnUnit.getText().toString()))
        {
            helper.showMessageDialog("Select a Flat to continue", this, "OK, Got it!", spnUnit);
        }
        else if (!spnUnit.getText().toString().equals("")
                && visitorTypeNames[Arrays.asList(visitorTypeNames).indexOf(spnVisitorType.getText().toString())].contains("Society"))
        {
            helper.showMessageDialog("Change the Visitor Type to Flat Visitor", this, "OK, Got it!", txtCheckInDate);
        }
        else if (spnUnit.getText().toString().equals("")
                && visitorTypeNames[Arrays.asList(visitorTypeNames).indexOf(spnVisitorType.getText().toString())].contains("Flat"))
        {
            helper.showMessageDialog("Select a Flat to continue", this, "OK, Got it!", txtCheckInDate);
        }
        else if (txtCheckInTime.getText().toString().trim().equals(""))
        {
            helper.showMessageDialog("Select Visitor Check-in Time", this, "OK, Got it!", txtCheckInTime);
        }
        else
        {
            try
            {
                // In edit mode, visitor already holds the record fetched by loadVisitor, so only
                // the editor's id is added. In add mode, onCreate reset visitor, and the creator
                // and category are set here.
                if (MyApplication.formMode == 2)
                {
                    TableLayout tblDrCr = findViewById(R.id.tblDrCr);
                    visitor.put("UpdatedBy", MyApplication.userData.getString("UserId"));
                }

                if (MyApplication.formMode == 1)
                {
                    visitor.put("VisitorCategoryId", "1");
                    visitor.put("CreatedBy", MyApplication.userData.getString("UserId"));
                }

                visitor.put("SocietyId", MyApplication.societyId);
                // Text is mapped to an id by position. This is valid because the earlier checks
                // guarantee both type texts are present in their name arrays.
                visitor.put("VisitorTypeId", visitorTypeIds[Arrays.asList(visitorTypeNames).indexOf(spnVisitorType.getText().toString())]);
                visitor.put("VisitTypeId", visitTypeIds[Arrays.asList(visitTypeNames).indexOf(spnVisitType.getText().toString())]);

                // No unit is sent as UnitId 0. Picking "--Select--" matches index 0 of unitNames
                // and so sends its id, -1.
                if (spnUnit.getText().toString().equals(""))
                    visitor.put("UnitId", 0);
                else
                    visitor.put("UnitId", unitIds[Arrays.asList(unitNames).indexOf(spnUnit.getText().toString())]);

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // The date is converted from the on-screen dd/MM/yyyy to yyyy-MM-dd. For example,
                // "05/03/" plus a year becomes that year, then "-03-05". The time is sent exactly
                // as shown, HH:mm.
                visitor.put("CheckInDate", sdf2.format(sdf.parse(txtCheckInDate.getText().toString())));
                visitor.put("CheckInTime", txtCheckInTime.getText().toString());

                // The name and firm are upper-cased before sending. The other text fields go in as
                // the views' text objects.
                visitor.put("VisitorName", txtVisitorName.getText().toString().toUpperCase());
                visitor.put("VisitorFirmName", txtVisitorFirm.getText().toString().toUpperCase());
                visitor.put("VisitorMobileNo", txtVisitorMobileNo.getText());
                visitor.put("VisitorAddress", txtVisitorAddress.getText());
                visitor.put("TotalHeadCount", txtNoOfPeople.getText());
                visitor.put("VehicleNo", txtVehicleNo.getText());

                submitVisitor(visitor, this.position);

                // Replaced by a copy once the request is queued, because RequestTask keeps its own
                // reference to the body. A successful save then replaces visitor with the server's copy.
                visitor = new JSONObject(visitor.toString());

            } catch (JSONException | ParseException e) { e.printStackTrace(); }
        }
    }


    /*
     * Method to call the save API
     */
    protected void submitVisitor(JSONObject vs, int position)
    {
        // The token goes in the query string and also in params.
        String postUrl = "https://api.appsociety.in/api/visitor" + "?_AuthToken=" + MyApplication.authToken;
        try
        {
            URL url = new URL(postUrl);

            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.context = VisitorDetails.this;
            rt.params = params;
            rt.body = vs;
            rt.loadingMessage = "Saving Visitor...";
            rt.position = position;

            // Only modes 1 and 2 set a method. Any other value keeps RequestTask's default GET,
            // and the reply would then be handled as a load.
            if (MyApplication.formMode == 1) {
                rt.method = "POST";
            }
            if (MyApplication.formMode == 2) {
                rt.method = "PUT";
            }
            rt.execute();

        } catch (MalformedURLException e) { e.printStackTrace(); }
    }

    /**
     *  Methods to set Date Pickers
     */

    protected void setupDatePickers()
    {

        TextView txtCheckInDate, txtCheckInTime;

        txtCheckInDate = findViewById(R.id.txtCheckInDate);
        txtCheckInTime = findViewById(R.id.txtCheckInTime);

        TextInputLayout dteCheckinDate = findViewById(R.id.dteCheckinDate);
        TextInputLayout dteCheckinTime = findViewById(R.id.dteCheckinTime);


        Calendar c = Calendar.getInstance();
        if (txtCheckInDate.getText().toString().equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtCheckInDate.setText(sdf.format(c.getTime()));
        }

        if (txtCheckInTime.getText().toString().equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            txtCheckInTime.setText(sdf.format(c.getTime()));
        }


        dteCheckinDate.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear, mMonth, mDay;
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(VisitorDetails.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, so 1 is added, and single digits get
                                // a leading zero. For example, day 5 with monthOfYear 2 becomes
                                // "05/03/" followed by the year, which matches the dd/MM/yyyy
                                // format saveVisitor parses.
                                String day = (String.valueOf(dayOfMonth).length() < 2) ? ("0" + dayOfMonth) : String.valueOf(dayOfMonth);
                                String month = (String.valueOf(monthOfYear + 1).length() < 2) ? ("0" + (monthOfYear + 1)) : String.valueOf(monthOfYear + 1);

                                txtCheckInDate.setText(day + "/" + month + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        dteCheckinTime.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mHour, mMin;
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMin = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog (VisitorDetails.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // A 24-hour picker; hour 9 and minute 5 give "09:05", matching the
                                // HH:mm format.
                                txtCheckInTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                            }
                        }, mHour, mMin, true);
                timePickerDialog.show();
            }
        });
    }

    /**
     *  Method to show the welcome statement
     */

    protected void showWelcome()
    {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null)
        {
            txtWelcome.setText("Welcome to App Society");
        }
        else
        {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Class to make async upload requests
     */
    public class UploadTask extends AsyncTask<Void, Void, JSONObject>
    {
        AttachmentUploader uploader;
        public String url;
        public String folder;
        public String recordId;
        public String fileName;
        public String token;
        public String societyId;
        public FileInputStream file;
        public String progressMessage = "";
        public Context context;

        @Override
        protected JSONObject doInBackground(Void... voids)
        {
            this.uploader = new AttachmentUploader(this.url, this.folder, this.recordId, this.fileName, this.token, this.societyId);
            this.uploader.uploadFile(this.file);
            if ("OK".equals(this.uploader.uploadStatus))
            {
                try { return new JSONObject(this.uploader.serverResponse); } catch (JSONException e) { e.printStackTrace(); }
            }
            return null;

        }

        @Override
        protected void onPostExecute(JSONObject results)
        {
            // Success closes this screen and opens the Visitor screen. On failure the message is
            // shown and the screen stays open; the visitor record itself has already been saved by
            // that point.
            try {
                if (results == null)
                {
                    helper.showMessageDialog("Photo upload failed", this.context, "OK, Got It!", null);
                }
                else if (results.getString("Status").equals("NOT OK"))
                {
                    helper.showMessageDialog(results.getString("StatusMessage"), this.context, "OK, Got It!", null);
                }
                else
                {
                    Intent i = new Intent(VisitorDetails.this, Visitor.class);
                    startActivity(i);
                    finish();

                }
            } catch (JSONException e) { e.printStackTrace(); }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    /**
     * Started from onRequestPermissionsResult once the camera permission is granted.
     */
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


    // Code for photo capture



    FileInputStream photoStream = null;

    /**
     * Only called after a successful POST or PUT, with the id the server returned. The photo is
     * always stored as default_visitor.jpg in the visitor folder under that id, and nothing
     * happens if no photo was captured.
     */
    protected void uploadPhoto (long visitorId)
    {
        if (this.photoStream != null)
        {
            UploadTask ut = new UploadTask();
            ut.url = "https://api.appsociety.in/upload.aspx";
            ut.file = photoStream;
            ut.folder = "visitor";
            ut.recordId = String.valueOf(visitorId);
            ut.fileName = "default_visitor.jpg";
            ut.context = this;
            ut.token = MyApplication.authToken;
            ut.societyId = String.valueOf(MyApplication.societyId);
            ut.progressMessage = "Uploading attachment...";
            ut.execute();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageView imgVisitor = (ImageView) findViewById(R.id.imgVisitor);
        if(requestCode == 1 && resultCode == RESULT_OK) {
            try
            {
                String imgCompression = helper.getOtherSetting("IMAGE_COMPRESSION");
                Log.d("Compression", imgCompression);
                // The IMAGE_COMPRESSION setting is used as the JPEG quality; an empty value means
                // 100. For example, "70" gives quality 70.
                int compressionLevel = imgCompression.isEmpty() ? 100 : Integer.parseInt(imgCompression);

                // Without an output location, the capture intent returns its image as a thumbnail
                // bitmap in this extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                imgVisitor.setImageBitmap(photo);

                FileOutputStream fo = openFileOutput("Image.jpg", MODE_PRIVATE);
                photo.compress(Bitmap.CompressFormat.JPEG,compressionLevel,fo);
                fo.close();

                if (this.photoStream != null)
                    this.photoStream.close();

                try
                {
                    File file = new File(VisitorDetails.this.getFilesDir(), "Image.jpg");
                    this.photoStream = new FileInputStream(file);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_details);

        Intent intent = getIntent();
        this.position = intent.getIntExtra("Position", 0);


        // Setup Logger
        new CrashReporter(this);
        // Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVisitor();
            }
        });

        Button btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               openCamera();
           }
        });

        Button btnCancel = (Button) (findViewById(R.id.btnCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These must run before saveVisitor, which looks up the typed text in the arrays they
        // fill.
        loadUnits();
        loadVisitorTypes();
        loadVisitTypes();
        setupDatePickers();

        if (MyApplication.formMode == 2)
        {
            this.setTitle("Edit Visitor");
            loadVisitor();
        }
        else if(MyApplication.selectedVisitor != null)
        {
            fillForm(MyApplication.selectedVisitor);
            TextView txtCheckInDate, txtCheckInTime;
            txtCheckInDate = findViewById(R.id.txtCheckInDate);
            txtCheckInTime = findViewById(R.id.txtCheckInTime);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.US);
            Calendar c = Calendar.getInstance();

            txtCheckInDate.setText(sdf.format(c.getTime()));
            txtCheckInTime.setText(sdf2.format(c.getTime()));
            MyApplication.selectedVisitor = null;
        }

        // A fresh object for add mode, so a POST never carries fields from an earlier record.
        if (MyApplication.formMode == 1)
        {
            this.visitor = new JSONObject();
        }

        showWelcome();

        this.getWindow().setSoftInputMode(3);

    }

    @Override
    protected void onDestroy() {
        if (this.photoStream != null) {
            try { this.photoStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults[0] == 0) {
                startActivityForResult(cameraIntent, 1);
            }
        }
        if (requestCode == 2) {
            if (grantResults[0] == 0) {
                startActivityForResult(cameraIntent, 2);
            }
        }
        return;
    }

}
