/*
 * Shows one visitor entry that was picked earlier and stored in MyApplication.selectedVisitor, and
 * lets the user approve or reject it, download its gate pass PDF or request a phone call to the
 * unit's members. onCreate parses that shared JSON into pendingVisitor and asks VisitorApi for the
 * unit's alert settings, which arrive later through onAlertSettingsLoaded, or fail through
 * onErrorResponse. It then fills the screen from the JSON. Approve, reject and gate-pass requests
 * go through the inner ApiRequestTask, whose handleResult rebinds the screen, updates the list row
 * in MyVisitor or opens the PDF. The options menu uses the loaded alert settings to offer masked
 * numbers for the call request.
 */
package obvira.appsociety;

import obvira.appsociety.request.current_society.SocietyResponse;
import obvira.appsociety.request.visitors.models.AlertSetting;
import obvira.appsociety.request.visitors.models.AlertSettingsResponseModel;
import obvira.appsociety.request.visitors.models.IVRResponse;
import obvira.appsociety.request.visitors.models.VisitorModel;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.call_log.CallLogActivity;
import obvira.appsociety.ui.visitor_managment.MyVisitor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import api.VisitorApi;

import listeners.AlertSettingsListener;
import listeners.IvrCallListener;

public class MyVisitorView extends BaseActivity implements IvrCallListener, AlertSettingsListener, Response.ErrorListener {

    /**
     * Row index taken from the "position" intent extra. It is handed to submitVisitorAction when
     * the visitor is approved or rejected.
     */
    int position = 0;
    /**
     * Helper object used here only for its image loading, image dialog, PDF opening and message
     * dialog methods.
     */
    SocietyActivity imageLoader = new SocietyActivity();
    /**
     * Typed copy of MyApplication.selectedVisitor, set in loadUnitInfo; onPrepareOptionsMenu and
     * the call-log item read it, so it must be set before the menu is built.
     */
    VisitorModel pendingVisitor;
    /**
     * Stays null until the alert-settings request answers; until then the call menu item reports
     * that no number exists.
     */
    AlertSettingsResponseModel alertSettingsResponse;

    /**
     * Gson parses the JSON text of the selected visitor into a VisitorModel, and the visitor's
     * unitId selects which unit's alert settings are loaded; this activity receives both the
     * success and the error callbacks.
     */
    private void loadUnitInfo() {
        pendingVisitor = new Gson().fromJson(String.valueOf(MyApplication.selectedVisitor), VisitorModel.class);
        VisitorApi visitorApi = new VisitorApi();
        visitorApi.loadAlertSettings(String.valueOf(pendingVisitor.unitId), this, this);
    }

    /**
     * which is the row tapped in the dialog; the adapter rows were built from alertSettings in the
     * same order, so row i calls the number of alertSettings entry i.
     */
    private void requestCallToMember(DialogInterface dialog, int which) {
        VisitorApi visitorApi = new VisitorApi();
        visitorApi.initiateIvrCall(String.valueOf(pendingVisitor.visitorId), alertSettingsResponse.alertSettings.get(which).alertValue,
                this, this);

        // This toast appears as soon as the request is queued, before the server answers. The real
        // outcome is reported in onCallResult.
        Toast.makeText(this, "Call requested successfully", Toast.LENGTH_SHORT).show();
    }

    //Method to submit confirmation response to server
    protected void submitVisitorAction(JSONObject visitor, String action, int arrayPosition) {
        // Any MalformedURLException or JSONException, for example a missing VisitorId or UserId,
        // ends the method after a stack trace, and no request is sent.
        try {
            URL url = new URL("https://api.gatekeep.example/api/visitor");

            HashMap requestParams = new HashMap();
            requestParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            requestParams.put("_Id", visitor.getString("VisitorId"));
            requestParams.put("_Action", action);
            requestParams.put("_UserId", MyApplication.userData.getString("UserId"));

            // Action "approveorreject" tells handleResult to update the list row at arrayPosition
            // and close this screen once the server returns the visitor.
            ApiRequestTask apiRequestTask = new ApiRequestTask();
            apiRequestTask.url = url;
            apiRequestTask.params = requestParams;
            apiRequestTask.progressMessage = "Confirming Action...";
            apiRequestTask.position = arrayPosition;
            apiRequestTask.action = "approveorreject";
            // Approve and reject both go as GET; handleResult relies on GET to read the returned
            // Visitors array.
            apiRequestTask.httpMethod = "GET";
            apiRequestTask.execute(new Void[0]);
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }


    protected void downloadGatePass(JSONObject pdfData, String reportName, Context context) {
        try {
            // The token and society id go both in the query string and in params, while the
            // gate-pass description travels as the POST body.
            String strURL = "https://api.gatekeep.example/api/pdf?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + MyApplication.societyId;
            URL url = new URL(strURL);
            HashMap requestParams = new HashMap();
            requestParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ApiRequestTask apiRequestTask = new ApiRequestTask();
            apiRequestTask.url = url;
            apiRequestTask.params = requestParams;
            apiRequestTask.httpMethod = "POST";
            // "Download" makes runRequest save the response to fileName, and makes handleResult
            // open that file as a PDF.
            apiRequestTask.action = "Download";
            apiRequestTask.fileName = reportName;
            apiRequestTask.requestBody = pdfData;
            apiRequestTask.progressMessage = "Downloading Gate Pass...";
            apiRequestTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    //Method to bind visitor details
    protected void bindVisitorDetails(final JSONObject visitor) {
        // Each call looks the views up again and sets every label, so handleResult can call this
        // again with the server's copy of the visitor to refresh the screen.
        TextView txtVisitorName = findViewById(R.id.txtVisitorName);
        TextView txtUnitNo = findViewById(R.id.txtUnitNo);
        TextView txtVisitDetails = findViewById(R.id.txtVisitDetails);
        TextView txtExpectedCheckInDate = findViewById(R.id.txtExpectedCheckinDate);
        TextView txtCheckInDate = findViewById(R.id.txtCheckinDate);
        TextView txtCheckOutDate = findViewById(R.id.txtCheckoutDate);
        TextView txtFirmName = findViewById(R.id.txtFirmName);
        TextView txtMobileNo = findViewById(R.id.txtMobileNo);
        TextView txtAddress = findViewById(R.id.txtAddress);
        TextView txtVehicleNo = findViewById(R.id.txtVehicleNo);
        TextView txtAuthorisationDetails = findViewById(R.id.txtAuthorisationDetails);
        final ImageView imgVisitor = findViewById(R.id.imgVisitor);
        Button btnApprove = findViewById(R.id.btnApprove);
        Button btnReject = findViewById(R.id.btnReject);
        Button btnGatePass = findViewById(R.id.btnGatePass);

        // A JSONException or ParseException anywhere in this block skips every later step,
        // including the button listeners set at the end.
        try {
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // Date strings such as yyyy-MM-dd become dd/MM/yyyy, and the time part of a full
            // timestamp becomes 12-hour time, so 14:30:00 shows as 02:30 PM.
            SimpleDateFormat inputTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat outputTimeFormat = new SimpleDateFormat("hh:mm a");

            txtUnitNo.setText(visitor.getString("WingCode") + "/" + visitor.getString("UnitNo"));
            txtVisitorName.setText(visitor.getString("VisitorName"));
            txtFirmName.setText(visitor.getString("VisitorFirmName"));

            // Both a JSON null and an empty string leave the default image and no tap handler. The
            // "&" suffix assumes the URL already carries a query string.
            if (!visitor.isNull("AttachmentURL") && !visitor.getString("AttachmentURL").equals("")) {
                imageLoader.loadImage(visitor.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId, imgVisitor);
                imgVisitor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            imageLoader.showGlideImageDialog(view, visitor.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            txtVisitDetails.setText(visitor.getString("VisitorTypeDesc") + " - " + visitor.getString("VisitTypeDesc") + " - " + visitor.getString("TotalHeadCount") + " person(s)");
            txtMobileNo.setText(visitor.getString("VisitorMobileNo"));
            txtAddress.setText(visitor.getString("VisitorAddress"));

            // The expected date and time are read as separate fields, so a non-null
            // ExpectedCheckInDate also needs a parseable ExpectedCheckInTime.
            if (!visitor.isNull("ExpectedCheckInDate")) {
                txtExpectedCheckInDate.setText(outputDateFormat.format(inputDateFormat.parse(visitor.getString("ExpectedCheckInDate"))) + " " + outputTimeFormat.format(inputTimeFormat.parse(visitor.getString("ExpectedCheckInTime"))));
            } else {
                txtExpectedCheckInDate.setText("");
            }

            if (!visitor.isNull("CheckInDate")) {
                txtCheckInDate.setText(outputDateFormat.format(inputDateFormat.parse(visitor.getString("CheckInDate"))) + " " + outputTimeFormat.format(inputTimeFormat.parse(visitor.getString("CheckInTime"))));
            } else {
                txtCheckInDate.setText("");
            }

            // Blanked first so the label stays empty both when CheckOutDate is null and when the
            // year check below rejects it.
            txtCheckOutDate.setText("");

            if (!visitor.isNull("CheckOutDate")) {
                Calendar checkOutCalendar = Calendar.getInstance();
                checkOutCalendar.setTime(inputDateFormat.parse(visitor.getString("CheckOutDate")));

                // Only show check-out dates past the year 1
                if (checkOutCalendar.get(Calendar.YEAR) > 1) {
                    txtCheckOutDate.setText(outputDateFormat.format(inputDateFormat.parse(visitor.getString("CheckOutDate"))) + " " + outputTimeFormat.format(inputTimeFormat.parse(visitor.getString("CheckOutTime"))));
                }
            }

            txtAuthorisationDetails.setText("Not Authorised");
            txtAuthorisationDetails.setTextColor(getResources().getColor(R.color.colorGray));

            // AuthorisedBy and RejectedBy are numeric id strings where values above zero mean the
            // step happened. If both are set, the approval text wins. Either one hides the approve
            // and reject buttons.
            if (Long.parseLong(visitor.getString("AuthorisedBy")) > 0 || Long.parseLong(visitor.getString("RejectedBy")) > 0) {
                if (Long.parseLong(visitor.getString("AuthorisedBy")) > 0) {
                    txtAuthorisationDetails.setText("Approved By " + visitor.getString("AuthorisedByUserName"));
                    txtAuthorisationDetails.setTextColor(getResources().getColor(R.color.colorgreen));
                } else if (Long.parseLong(visitor.getString("RejectedBy")) > 0) {
                    txtAuthorisationDetails.setText("Rejected By " + visitor.getString("RejectedByUserName"));
                    txtAuthorisationDetails.setTextColor(getResources().getColor(R.color.colorred));
                }

                btnApprove.setVisibility(View.INVISIBLE);
                btnReject.setVisibility(View.INVISIBLE);
            }

            txtVehicleNo.setText(visitor.getString("VehicleNo"));

            Calendar todaysDate = Calendar.getInstance();

            // The planned date takes priority. The pass shows if that date is today or later.
            // after() alone would miss today, because the parsed date is midnight and now is later
            // that day; so a visitor expected today needs the explicit year, month and day match.
            if (!visitor.isNull("ExpectedCheckInDate")) {
                Date checkInDate = inputDateFormat.parse(visitor.getString("ExpectedCheckInDate"));
                Calendar checkIn = Calendar.getInstance();
                checkIn.setTime(checkInDate);
                if ((todaysDate.get(Calendar.YEAR) == checkIn.get(Calendar.YEAR) &&
                        todaysDate.get(Calendar.MONTH) == checkIn.get(Calendar.MONTH) &&
                        todaysDate.get(Calendar.DAY_OF_MONTH) == checkIn.get(Calendar.DAY_OF_MONTH)) ||
                        checkIn.getTime().after(todaysDate.getTime())) {
                    btnGatePass.setVisibility(View.VISIBLE);
                } else {
                    btnGatePass.setVisibility(View.INVISIBLE);
                }
            } else if (!visitor.isNull("CheckInDate")) {
                Date checkInDate = inputDateFormat.parse(visitor.getString("CheckInDate"));
                Calendar checkIn = Calendar.getInstance();
                checkIn.setTime(checkInDate);
                if (Long.parseLong(visitor.getString("AuthorisedBy")) > 0 && visitor.isNull("CheckOutDate") &&
                        todaysDate.get(Calendar.YEAR) == checkIn.get(Calendar.YEAR) &&
                        todaysDate.get(Calendar.MONTH) == checkIn.get(Calendar.MONTH) &&
                        todaysDate.get(Calendar.DAY_OF_MONTH) == checkIn.get(Calendar.DAY_OF_MONTH)) {
                    btnGatePass.setVisibility(View.VISIBLE);
                } else {
                    btnGatePass.setVisibility(View.INVISIBLE);
                }
            }

            btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The click reads the shared selected visitor rather than the visitor
                        // passed to this method, and marks it approved by the current user before
                        // sending it.
                        JSONObject visitor = MyApplication.selectedVisitor;
                        visitor.put("AuthorisedBy", MyApplication.userData.getString("UserId"));
                        MyVisitorView myVisitorView = MyVisitorView.this;
                        myVisitorView.submitVisitorAction(visitor, "approve", myVisitorView.position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Mirrors approve: the shared visitor is marked rejected by the current
                        // user, and the same request path is used with "reject".
                        JSONObject visitor = MyApplication.selectedVisitor;
                        visitor.put("RejectedBy", MyApplication.userData.getString("UserId"));
                        MyVisitorView myVisitorView = MyVisitorView.this;
                        myVisitorView.submitVisitorAction(visitor, "reject", myVisitorView.position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            btnGatePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request body: the society id and "gatepass" input type at the top level,
                    // with the visitor id and heading nested under _GatePassInput.
                    JSONObject pdfData = new JSONObject();

                    try {
                        pdfData.put("SocietyId", MyApplication.societyId);
                        pdfData.put("PDFInputType", "gatepass");
                        JSONObject gatePassInput = new JSONObject();
                        gatePassInput.put("SocietyId", MyApplication.societyId);
                        gatePassInput.put("VisitorId", MyApplication.selectedVisitor.getString("VisitorId"));
                        gatePassInput.put("ReportHeading", "GATE PASS");
                        pdfData.put("_GatePassInput", gatePassInput);
                        // Spaces and slashes are stripped from the unit number only, so wing A
                        // with unit "10 / 2" gives GatePassReport-A102.pdf.
                        String reportName = "GatePassReport-" + MyApplication.selectedVisitor.getString("WingCode") + MyApplication.selectedVisitor.getString("UnitNo").replace(" ", "").replace("/", "") + ".pdf";

                        downloadGatePass(pdfData, reportName, MyVisitorView.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcomeMessage() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);

        // Without society data a generic greeting is used; otherwise the name comes from
        // _Society.SocietyShortName, and a missing key leaves the text unchanged.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallResult(IVRResponse ivrResponse) {
        // Success closes the screen; any other status keeps it open so another number can be
        // tried.
        if (ivrResponse.status.equals("success")) {
            Toast.makeText(this, "Call initiated successfully.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "Some error occurred while trying to initiate call to the member.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvisitor_view);

        // Defaults to 0 when the extra is absent, which would point at the first list row.
        position = this.getIntent().getIntExtra("position", 0);

        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must run before bindVisitorDetails and before the menu is prepared, since pendingVisitor
        // is read there.
        loadUnitInfo();
        showWelcomeMessage();
        bindVisitorDetails(MyApplication.selectedVisitor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_actionbar_my_visitor_view, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection once the screen closes, so whatever starts this screen must
        // set selectedVisitor again each time. A screen recreated after rotation still reads it.
        if (isFinishing()) MyApplication.selectedVisitor = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        List<String> phoneTenFour = new ArrayList<>();
        // The masked labels are rebuilt on each menu tap. Each alertValue must be at least 10
        // characters; a value abcdefghij shows as "***** *ghij".
        if (alertSettingsResponse != null) {
            for (AlertSetting alertSetting : alertSettingsResponse.alertSettings) {
                phoneTenFour.add("***** *" + alertSetting.alertValue.substring(6, 10));
            }
        }

        ArrayAdapter<String> phoneList = new ArrayAdapter<>(this, R.layout.visitor_view_phone_number_list_item, R.id.phone_number_list_item_text_view);
        phoneList.addAll(phoneTenFour);

        if (item.getItemId() == R.id.visitor_view_call) {
            if (phoneTenFour.size() > 0) {
                new AlertDialog.Builder(this)
                        .setTitle("Notify flat owners")
                        .setAdapter(phoneList,  (dialog, which) -> {
                            requestCallToMember(dialog, which);
                        }).create().show();
            } else {
                Toast.makeText(this, "Member has not added any number", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_call_logs) {
            Intent visitorCallLogs = new Intent(this, CallLogActivity.class);
            visitorCallLogs.putExtra("visitorId", String.valueOf(pendingVisitor.visitorId));
            startActivity(visitorCallLogs);
        }

        // Returning the super result lets the base class also handle the up arrow and other items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Gson reads the shared society JSON again each time the menu is prepared; a null
        // societyData yields a null response, so only the visitor's approval state decides.
        SocietyResponse societyResponse = new Gson().fromJson(String.valueOf(MyApplication.societyData), SocietyResponse.class);
        // When the society's SMS flag is on, the call item is always removed; otherwise it is
        // removed once the visitor is approved or rejected.
        if (societyResponse != null && societyResponse._Society.visitorSMSFlag) {
            menu.removeItem(R.id.visitor_view_call);
        } else {
            if (pendingVisitor.authorisedBy > 0 || pendingVisitor.rejectedBy > 0)
                menu.removeItem(R.id.visitor_view_call);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared by both VisitorApi requests, so a failed alert-settings load and a failed call
        // request show the same message.
        Toast.makeText(this, "An error occurred please try again later", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onAlertSettingsLoaded(AlertSettingsResponseModel alertSettingsResponse) {
        // Replaces any earlier settings; later menu taps use the new list.
        this.alertSettingsResponse = alertSettingsResponse;
    }

    /**
     * Background request used for approve, reject and gate-pass download. Set url, params,
     * httpMethod and action, plus fileName and requestBody for downloads, before execute().
     */
    public class ApiRequestTask extends AsyncTask {

        HttpRequester apiClient;
        /**
         * Built with the outer activity when the task is created, and shown non-cancelable during
         * the request.
         */
        LoadingDialog loadingDialog = new LoadingDialog(MyVisitorView.this);

        public URL url;
        public String progressMessage = "";
        public HashMap params;
        public String httpMethod = "GET";
        public JSONObject requestBody;
        public String action = "";
        public String fileName = "";
        public int position = 0;

        @Override
        protected JSONObject doInBackground(Object[] objects) {
            return runRequest();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // Created on the UI thread before doInBackground runs, so runRequest always finds a
            // client.
            apiClient = new HttpRequester();
        }

        protected JSONObject runRequest(Void... voids) {
            // The action string, not the HTTP method, picks between saving a file and parsing a
            // JSON object reply.
            if (action.equals("Download")) {
                return apiClient.fetchFile(url.toString(), httpMethod, params, requestBody, MyVisitorView.this, fileName);
            } else {
                return apiClient.requestObject(url.toString(), httpMethod, params, requestBody, MyVisitorView.this);
            }
        }

        protected void handleResult(JSONObject result) {
            try {
                // The dialog closes before the result is inspected, so no branch below leaves it
                // open.
                loadingDialog.dismiss();

                if (result.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET")) {

                        // Only the first visitor in the returned array is used to refresh the
                        // screen.
                        JSONObject visitor = result.getJSONArray("Visitors").getJSONObject(0);

                        bindVisitorDetails(visitor);


                        if (action.equals("approveorreject")) {
                            // Pushes the updated visitor into the list screen's shared adapter at
                            // the row this screen was opened from, before closing.
                            MyVisitor.visitorAdapter.updateItem(position, visitor);
                            finish();
                        }
                    }

                    if (httpMethod.equals("POST")) {
                        if (action.equals("Download")) {
                            imageLoader.openPdf(MyVisitorView.this, fileName);
                        }
                    }
                } else if (result.getString("Status").equals("NOT OK")
                        && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(MyVisitorView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    imageLoader.showMessageDialog(result.getString("StatusMessage"), MyVisitorView.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();

                e.printStackTrace();
            }
        }
    }
}
