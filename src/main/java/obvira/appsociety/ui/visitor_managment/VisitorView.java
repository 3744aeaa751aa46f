/*
 * Shows one visitor's record on an Android screen, taken from the shared
 * MyApplication.selectedVisitor JSON. onCreate first turns that JSON into selectedVisitor and asks
 * VisitorApi for the unit's alert settings. It then fills the views through showVisitorDetails,
 * which keeps a second parsed copy in visitor and clears the shared value. The options menu builds
 * a masked phone list from the society's alert settings or the unit's loaded ones, and requestCall
 * starts an IVR call for the chosen entry; results come back through the listener callbacks. The
 * gate pass button sends a POST through VisitorFetchTask, which saves the PDF in the background
 * and opens it on the main thread.
 */
package obvira.appsociety.ui.visitor_managment;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.Society;
import obvira.appsociety.request.current_society.SocietyResponse;
import obvira.appsociety.request.visitors.models.AlertSetting;
import obvira.appsociety.request.visitors.models.AlertSettingsResponseModel;
import obvira.appsociety.request.visitors.models.IVRResponse;
import obvira.appsociety.request.visitors.models.VisitorModel;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.call_log.CallLogActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.VisitorApi;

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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen showing one visitor's details, with a gate pass download, an IVR call to the society or
 * unit, and the call log. It reads the visitor from MyApplication.selectedVisitor, which must
 * be set before this activity starts.
 */
public class VisitorView extends BaseActivity implements
        listeners.IvrCallListener ,listeners.AlertSettingsListener ,Response.ErrorListener
{
    com.google.android.material.appbar.MaterialToolbar toolbar;
    /**
     * Helper for message dialogs, image loading, image preview and opening the saved PDF.
     */
    SocietyActivity app= new SocietyActivity();
    /**
     * Read from the "Position" intent extra, defaulting to 0.
     */
    int position = 0;

    /**
     * Set only at the end of showVisitorDetails; the gate pass click handler reads its visitorId,
     * wingCode and unitNo.
     */
    VisitorModel visitor;
    /**
     * Parsed in loadVisitor; the menu methods read its visitor type, ids and authorisation fields.
     */
    VisitorModel selectedVisitor;
    /**
     * Filled from two sources: onAlertSettingsLoaded stores the unit's settings, and a type 1 menu
     * tap replaces them with the society's mode 1 settings. Its order matches the phone list shown
     * in the dialog, and requestCall relies on that to map a tapped row back to a setting.
     */
    ArrayList<AlertSetting> alertSettings;
    /**
     * Created in initViews, so initViews has to run before loadVisitor shows it.
     */
    LoadingDialog loadingDialog;

    /**
     * Parses the shared visitor JSON into selectedVisitor, then starts the async load of that
     * unit's alert settings with this activity as both listeners.
     */
    private void loadVisitor()
    {
        loadingDialog.showDialog();
        Gson jsonMapper=new Gson();
        selectedVisitor = jsonMapper.fromJson(String.valueOf(MyApplication.selectedVisitor),  VisitorModel.class);
        VisitorApi callLogApi = new VisitorApi();
        // The loading dialog shown above is closed by onAlertSettingsLoaded on success or by
        // onErrorResponse on failure.
        callLogApi.loadAlertSettings(String.valueOf(selectedVisitor.unitId),this ,this);
    }

    private void initViews() {
        toolbar=findViewById(R.id.toolbar);
        loadingDialog = new LoadingDialog(VisitorView.this);
    }

    /**
     * The caller sets the public fields before execute(). An action of "Download" sends the
     * request through fetchFile to the file in fileName; any other action uses requestObject.
     */
    public class VisitorFetchTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Each task owns its own progress dialog, separate from the activity's loadingDialog.
         */
        LoadingDialog progressDialog = new LoadingDialog(VisitorView.this);
        public URL url;
        HttpRequester requester;
        public HashMap params;
        public String message = "";
        public String method = "GET";
        public String action = "";
        public String fileName = "";
        public JSONObject postBody;
        /**
         * Separate from the activity's position field; only the GET branch of handleResult uses
         * it, as the adapter row to update.
         */
        public int position = 0;

        /**
         * Runs off the main thread and returns the status JSON that onPostExecute hands to
         * handleResult.
         */
        protected JSONObject doInBackground(Void... args) {
            if(action.equals("Download"))
                return requester.fetchFile(url.toString(), method, params, postBody, VisitorView.this, fileName);
            else
                return requester.requestObject(url.toString(), method, params, postBody, VisitorView.this);
        }

        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is up and requester exists
         * before the request starts.
         */
        protected void onPreExecute() {
            progressDialog.setMessage(message);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            requester = new HttpRequester();
        }

        /**
         * Status "OK" means success. "NOT OK" with the message "Authentication Failed" closes the
         * screen. Any other status shows StatusMessage in a dialog. A missing key throws
         * JSONException, which is only logged.
         */
        protected void handleResult(JSONObject result) {
            try {
                progressDialog.dismiss();
                if (result.getString("Status").equals("OK")) {
                    // The GET branch takes the first entry of the "Visitors" array, writes it into
                    // the list adapter at position and redraws the details.
                    if (method.equals("GET")) {
                        JSONArray visitors = result.getJSONArray("Visitors");
                        JSONObject visitor = visitors.getJSONObject(0);
                        MyVisitor.visitorAdapter.updateItem(position, visitor);
                        showVisitorDetails(visitor);
                    }

                    // In this class only downloadGatePass creates a task, always with POST and
                    // "Download", so on success this branch opens the file the task saved.
                    if (method.equals("POST") && action.equals("Download")) {
                        app.openPdf(VisitorView.this, fileName);
                    }
                } else {
                    if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {

                        final BaseActivity activity =VisitorView.this;
                        Toast.makeText(activity, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        app.showMessageDialog(result.getString("StatusMessage"),VisitorView.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Has the DialogInterface.OnClickListener shape so it can be passed as this::requestCall.
     * index is the tapped row, used to pick the matching entry in alertSettings.
     */
    private void requestCall(android.content.DialogInterface dialogInterface, int index)
    {
        VisitorApi api = new VisitorApi();
        api.initiateIvrCall(String.valueOf(selectedVisitor.visitorId),alertSettings.get(index).alertValue,this ,this);
        // Shown as soon as the request is queued, before onCallResult reports the real outcome.
        Toast.makeText(this,"Call requested successfully",Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the auth token and society id both in the query string and in the params map. The gate
     * pass JSON becomes the POST body, and the PDF is saved under pdfFileName.
     */
    protected void downloadGatePass(JSONObject pdfInput, String pdfFileName,Context context) {
        try {
            String url ="https://api.residents.example/api/pdf?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + MyApplication.societyId;
            URL societyURL = new URL(url);
            HashMap params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            VisitorFetchTask task = new VisitorFetchTask();
            task.url = societyURL;
            task.params = params;
            task.method = "POST";
            task.action = "Download";
            task.fileName = pdfFileName;
            task.postBody = pdfInput;
            task.message = "Downloading Gate Pass...";
            task.execute();
        }catch (MalformedURLException exc){
            exc.printStackTrace();
        }
    }

    /**
     * Fills every detail view from the given JSON, decides whether the gate pass button shows,
     * wires its click, and then stores the parsed model in this.visitor.
     */
    protected void showVisitorDetails(JSONObject visitor){
        final String[] visitorAttachmentURL = {""};
        final ImageView imgvisitor = findViewById(R.id.imgVisitor);

        final TextView txtUnitNo = findViewById(R.id.txtUnitNo);
        final TextView txtVisitorName = findViewById(R.id.txtVisitorName);
        final TextView txtVisitDetails = findViewById(R.id.txtVisitDetails);
        final TextView txtFirmName = findViewById(R.id.txtFirmName);
        final TextView txtMobileNo = findViewById(R.id.txtMobileNo);
        final TextView txtAddress = findViewById(R.id.txtAddress);
        final TextView txtExpectedCheckinDate = findViewById(R.id.txtExpectedCheckinDate);
        final TextView txtCheckinDate = findViewById(R.id.txtCheckinDate);
        final TextView txtCheckoutDate = findViewById(R.id.txtCheckoutDate);
        final TextView txtVehicleNo = findViewById(R.id.txtVehicleNo);
        final TextView txtAuthorisationDetails = findViewById(R.id.txtAuthorisationDetails);
        final Button btnGatePass = findViewById(R.id.btnGatePass);

        try {
            // Dates arrive as "yyyy-MM-dd" and are shown as dd/MM/yyyy. Times arrive as full
            // "yyyy-MM-dd'T'HH:mm:ss" timestamps and only the clock part is shown in 12-hour form,
            // so "...T14:30:00" shows as "02:30 PM".
            final SimpleDateFormat exp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final SimpleDateFormat expDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            final SimpleDateFormat checkInDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            final SimpleDateFormat checkOutDateFormat = new SimpleDateFormat("hh:mm a");

            txtUnitNo.setText(visitor.getString("WingCode") + "/" + visitor.getString("UnitNo"));
            txtVisitorName.setText(visitor.getString("VisitorName"));
            txtFirmName.setText(visitor.getString("VisitorFirmName"));
            // An image is loaded only when AttachmentURL is present and non-empty. The credentials
            // are added with "&", which joins correctly only when the stored URL already has a
            // query part.
            if(!visitor.isNull("AttachmentURL") && !(visitor.getString("AttachmentURL")).equals("")){
                visitorAttachmentURL[0] = visitor.getString("AttachmentURL");
                visitorAttachmentURL[0] = visitorAttachmentURL[0] + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId;
                app.loadImage(visitorAttachmentURL[0],imgvisitor);
                imgvisitor.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Rebuilds the URL from the JSON at click time instead of reusing
                            // visitorAttachmentURL.
                            String imgPath = visitor.getString("AttachmentURL");
                            imgPath = imgPath + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId;

                            app.showGlideImageDialog(v,imgPath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            txtVisitDetails.setText(visitor.getString("VisitorTypeDesc") + " - " + visitor.getString("VisitTypeDesc") + " - " + visitor.getString("TotalHeadCount") + " person(s)");
            txtMobileNo.setText(visitor.getString("VisitorMobileNo"));
            txtAddress.setText(visitor.getString("VisitorAddress"));
            // A null ExpectedCheckInDate leaves the field empty. Otherwise the date comes from
            // ExpectedCheckInDate and the time from ExpectedCheckInTime; both have to parse, or
            // the ParseException stops the rest of this method.
            if(visitor.isNull("ExpectedCheckInDate")){
                txtExpectedCheckinDate.setText("");
            }else{
                txtExpectedCheckinDate.setText(expDateFormat.format(exp.parse(visitor.getString("ExpectedCheckInDate"))) + " " + checkOutDateFormat.format(checkInDateFormat.parse(visitor.getString("ExpectedCheckInTime"))));
            }
            if(visitor.isNull("CheckInDate")){
                txtCheckinDate.setText("");
            }else{
                txtCheckinDate.setText(expDateFormat.format(exp.parse(visitor.getString("CheckInDate"))) + " " + checkOutDateFormat.format(checkInDateFormat.parse(visitor.getString("CheckInTime"))));
            }
            // Cleared first so the field stays empty when there is no check-out or when the year
            // check below fails.
            txtCheckoutDate.setText("");
            if(!visitor.isNull("CheckOutDate")){
                final Calendar cal = Calendar.getInstance();
                // A value such as "0001-01-01" parses to year 1 and fails the check, so no
                // check-out time is shown for it.
                cal.setTime(exp.parse(visitor.getString("CheckOutDate")));
                if (cal.get(Calendar.YEAR) > 1) {// if any date found then displayed as date
                    txtCheckoutDate.setText(expDateFormat.format(exp.parse(visitor.getString("CheckOutDate"))) + " " + checkOutDateFormat.format(checkInDateFormat.parse(visitor.getString("CheckOutTime"))));
                }
            }
            txtVehicleNo.setText(visitor.getString("VehicleNo"));
            // Starts as gray "Not Authorised". Rejection is checked after approval, so when both
            // AuthorisedBy and RejectedBy are above 0 the red rejected text wins.
            txtAuthorisationDetails.setText("Not Authorised");
            txtAuthorisationDetails.setTextColor(getResources().getColor(R.color.colorGray));
            if (Long.parseLong(visitor.getString("AuthorisedBy")) > 0 || Long.parseLong(visitor.getString("RejectedBy")) > 0){
                if (Long.parseLong(visitor.getString("AuthorisedBy")) > 0){
                    txtAuthorisationDetails.setText("Approved By " + visitor.getString("AuthorisedByUserName"));
                    txtAuthorisationDetails.setTextColor(getResources().getColor(R.color.colorgreen));
                }
                if (Long.parseLong(visitor.getString("RejectedBy")) > 0){
                    txtAuthorisationDetails.setText("Rejected By " + visitor.getString("RejectedByUserName"));
                    txtAuthorisationDetails.setTextColor(getResources().getColor(R.color.colorred));
                }
            }

            // With an expected date, the button shows for a visit expected today or later. With
            // only a check-in date, it shows for an authorised visitor who checked in today and
            // has not checked out. With neither date, the layout's own visibility stays.
            Calendar currentCalendar = Calendar.getInstance();
            if(!visitor.isNull("ExpectedCheckInDate")){
                Date cmp = exp.parse(visitor.getString("ExpectedCheckInDate"));
                Calendar cmpCalendar = Calendar.getInstance();
                cmpCalendar.setTime(cmp);
                // The parsed date falls at midnight, so a visit expected today is already before
                // the current time; the separate same-day test keeps the button visible for today.
                // Tomorrow passes through after(), while yesterday fails both tests.
                if ((currentCalendar.get(Calendar.YEAR) == cmpCalendar.get(Calendar.YEAR) && currentCalendar.get(Calendar.MONTH) == cmpCalendar.get(Calendar.MONTH) && currentCalendar.get(Calendar.DATE) == cmpCalendar.get(Calendar.DATE)) || cmpCalendar.getTime().after(currentCalendar.getTime())) {
                    btnGatePass.setVisibility(View.VISIBLE);
                }else {
                    btnGatePass.setVisibility(View.INVISIBLE);
                }
            }else if(!visitor.isNull("CheckInDate")){
                Date cmp = exp.parse(visitor.getString("CheckInDate"));
                Calendar cmpCalendar = Calendar.getInstance();
                cmpCalendar.setTime(cmp);
                if (Long.parseLong(visitor.getString("AuthorisedBy")) > 0 && visitor.isNull("CheckOutDate") && (currentCalendar.get(Calendar.YEAR) == cmpCalendar.get(Calendar.YEAR) && currentCalendar.get(Calendar.MONTH) == cmpCalendar.get(Calendar.MONTH) && currentCalendar.get(Calendar.DATE) == cmpCalendar.get(Calendar.DATE))) {
                    btnGatePass.setVisibility(View.VISIBLE);
                }else {
                    btnGatePass.setVisibility(View.INVISIBLE);
                }
            }

            // The listener is set even when the button is hidden; it reads this.visitor, which is
            // assigned further down in this method.
            btnGatePass.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    JSONObject gatePassInput = new JSONObject();
                    try {
                        gatePassInput.put("SocietyId", MyApplication.societyId);
                        gatePassInput.put("PDFInputType", "gatepass");

                        JSONObject gatePassReport = new JSONObject();
                        gatePassReport.put("SocietyId", MyApplication.societyId);
                        gatePassReport.put("VisitorId", VisitorView.this.visitor.visitorId);
                        gatePassReport.put("ReportHeading", "GATE PASS");

                        gatePassInput.put("_GatePassInput", gatePassReport);
                        String pdfFileName;
                        // Spaces and slashes are stripped from the unit number, so wing "A" with
                        // unit "10 / 2" gives "GatePassReport-A102.pdf".
                        pdfFileName = "GatePassReport-" + VisitorView.this.visitor.wingCode + VisitorView.this.visitor.unitNo.replace(" ", "").replace("/", "") + ".pdf";


                        downloadGatePass(gatePassInput, pdfFileName,VisitorView.this );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            Gson jsonMapper=new Gson();
            // Parsed from the shared value, not from the visitor parameter. After the shared value
            // is cleared below, later code has to use the visitor and selectedVisitor fields.
            this.visitor = jsonMapper.fromJson(MyApplication.selectedVisitor.toString(),  VisitorModel.class);

            MyApplication.selectedVisitor = null;
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no society data the screen shows a generic greeting; otherwise it shows
     * _Society.SocietyShortName, and a JSON error leaves the text unchanged.
     */
    protected void showWelcome(){
        final TextView txtWelcome = findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null){
            txtWelcome.setText("Welcome to Resident Hub");
        }else{
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallResult(IVRResponse response)
    {
        // Only the status "success" closes the screen; any other status keeps it open with an
        // error toast.
        if (response.status.equals("success"))
        {
            Toast.makeText(this,"Call initiated successfully.",Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            Toast.makeText(this,"Some error occurred while trying to initiate call to the member.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_view);


        // Has to run first, because loadVisitor shows the dialog it creates.
        initViews();
        // The list row that handleResult's GET branch would update.
        position = getIntent().getIntExtra("Position",0);
        new CrashReporter(VisitorView.this);

        setupToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before showVisitorDetails, which clears MyApplication.selectedVisitor once
        // it has parsed it. The other order would leave selectedVisitor built from an empty value.
        loadVisitor();
        showWelcome();
        showVisitorDetails(MyApplication.selectedVisitor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_actionbar_visitor_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no parsed visitor, the menu tap falls straight through to the superclass.
        if (selectedVisitor !=null)
        {
            ArrayAdapter itemsAdapter;

            ArrayList phoneNumbers=new ArrayList();

            // Type 1 numbers come from the society data, keeping only alertModeId 1 settings. The
            // list is rebuilt on every tap and replaces any unit settings loaded earlier.
            if (selectedVisitor.visitorTypeId==1)
            {
                SocietyResponse response= new Gson().fromJson(String.valueOf(MyApplication.societyData),SocietyResponse.class);
                alertSettings = new ArrayList<>();
                for (AlertSetting setting:response._Society.alertSettings)
                {
                    if (setting.alertModeId==1)
                    {
                        alertSettings.add(setting);
                        String number=setting.alertValue;
                        // Shows only the characters at indexes 6 to 9 after a fixed mask, so
                        // "0123456789" becomes "***** *6789". The value needs at least 10
                        // characters.
                        phoneNumbers.add("***** *"+number.substring(6,10));
                    }
                }
            }
            else if (selectedVisitor.visitorTypeId==2 && alertSettings != null)
            {
                //alert setting loaded from unit
                for (AlertSetting alertSetting:alertSettings)
                {
                    phoneNumbers.add("***** *"+alertSetting.alertValue.substring(6,10));
                }
            }

            // Built for every menu item, though only the call item uses it.
            itemsAdapter =new ArrayAdapter(this, R.layout.visitor_view_phone_number_list_item, R.id.phone_number_list_item_text_view);
            itemsAdapter.addAll(phoneNumbers);

            if (item.getItemId()==R.id.visitor_view_call)
            {
                if (phoneNumbers.size()>0)
                {
                    String title=selectedVisitor.visitorTypeId == 1 ? "Notify society" : "Notify unit residents";
                    new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setAdapter(itemsAdapter,this::requestCall)
                            .create().show();
                }
                else
                {
                    Toast.makeText(this,"No phone number found to place a call. Check member/society alert settings.",Toast.LENGTH_SHORT).show();
                }
            }
            else if (item.getItemId()== R.id.action_call_logs)
            {
                // Passes the visitor id as a string extra named "visitorId".
                Intent i=new Intent(this, CallLogActivity.class);
                i.putExtra("visitorId",String.valueOf(selectedVisitor.visitorId));
                startActivity(i);
            }
        }
        // Reached for every item, including ones handled above, so the superclass also sees the
        // tap.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Gson jsonMapper=new Gson();

        // With no society data, String.valueOf gives "null", which Gson maps to null; the null
        // check then leads to the visitor-status test.
        SocietyResponse societyResponse = jsonMapper.fromJson(String.valueOf(MyApplication.societyData), SocietyResponse.class);
        Society society = societyResponse == null ? null : societyResponse._Society;
        if (society != null && society.visitorSMSFlag)
        {
            //remove call button
            menu.removeItem(R.id.visitor_view_call);
        }
        else if(selectedVisitor.authorisedBy>0 || selectedVisitor.rejectedBy>0)
        {
            //not allowed for approved or rejected visits
            menu.removeItem(R.id.visitor_view_call);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shared by the alert settings and IVR calls, since both receive this activity as their error
     * listener.
     */
    @Override
    public void onErrorResponse(VolleyError apiError)
    {
        loadingDialog.dismiss();
        Toast.makeText(this,"An error occurred please try again later",Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up navigation behaves like the back button.
        onBackPressed();
        return true;
    }
    @Override
    public void onAlertSettingsLoaded(AlertSettingsResponseModel model)
    {
        // Replaces the list the menu uses for type 2 visitors, then closes the dialog opened in
        // loadVisitor.
        alertSettings =model.alertSettings;
        loadingDialog.dismiss();
    }
}
