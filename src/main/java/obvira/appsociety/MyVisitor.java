/*
 * Lists visitors for one unit of the current society between two dates. onCreate fills the date
 * fields with the last two months, builds the unit spinner, and requests visitors for the selected
 * unit; changing the spinner or tapping imgGo repeats the request. loadVisitors turns the
 * dd/MM/yyyy fields into yyyy-MM-dd parameters and runs a VisitorsTask. That task's onPostExecute
 * stores the response in MyApplication.visitorsResponse and hands it to showVisitors. The list
 * adapter is kept in the static visitorAdapter, and a tapped row is stored in
 * MyApplication.selectedVisitor before MyVisitorView opens.
 */
package obvira.appsociety;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MyVisitor extends AppCompatActivity {
    /**
     * Shared statically. onDestroy clears it only while this activity's list still uses it, so an
     * adapter set by another instance is kept.
     */
    public static JsonListAdapter visitorAdapter = null;

    ListView visitorList;
    long selectedUnitId = 0;
    /**
     * unitLabels and unitIds are parallel arrays: spinner item n shows unitLabels[n] and loads
     * unitIds[n]. Both stay null when no unit source applies; the spinner then gets no adapter and
     * no visitors load.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    ArrayAdapter<CharSequence> unitAdapter;
    static AppHelper sessionHelper = new AppHelper();


    /**
     * Takes units from one of two sources. When the k check on userData "Units" is false, the
     * user's own Units are used, provided the array's i() count is above zero. Otherwise, and only
     * for admins or super-admins, the Units under societyData's _Society are used. A label joins
     * WingCode and UnitNo with a slash, so wing "A" and unit "101" give "A/101". UnitId text goes
     * through Long.parseLong, and only JSONException is caught here.
     */
    private void loadUnitSpinner(){
        final Spinner spnUnit = findViewById(R.id.spnUnit);
        try{
            if(!MyApplication.userData.k("Units")){
                if(MyApplication.userData.f("Units").i() > 0){
                    unitLabels = new String[MyApplication.userData.f("Units").i()];
                    unitIds = new Long[MyApplication.userData.f("Units").i()];
                    for(int i = 0; i < MyApplication.userData.f("Units").i(); i++){
                        JSONObject jsonUnit = MyApplication.userData.f("Units").d(i);
                        unitLabels[i] = jsonUnit.i("WingCode") + "/" + jsonUnit.i("UnitNo");
                        unitIds[i] = Long.parseLong(jsonUnit.i("UnitId"));
                    }
                }
            }else{
                if(MyApplication.isAdmin || MyApplication.isSuperAdmin){
                    unitLabels = new String[MyApplication.societyData.g("_Society").f("Units").i()];
                    unitIds = new Long[MyApplication.societyData.g("_Society").f("Units").i()];
                    for(int i=0; i<MyApplication.societyData.g("_Society").f("Units").i(); i++){
                        JSONObject jobj = MyApplication.societyData.g("_Society").f("Units").d(i);
                        unitLabels[i] = jobj.i("WingCode") + "/" + jobj.i("UnitNo");
                        unitIds[i] = Long.parseLong((jobj.i("UnitId")));
                    }
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        // do this only if the user has one or more units
        if(unitLabels != null && unitLabels.length > 0){
            unitAdapter = new ArrayAdapter<CharSequence>(MyVisitor.this, R.layout.spinner, unitLabels);
            spnUnit.setAdapter(unitAdapter);
            // Selecting item n loads unitIds[n], so both arrays must keep the order of unitLabels.
            spnUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    loadVisitors(unitIds[i]);
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }


    @Override
    public boolean P() {
        onBackPressed();
        return true;
    }
    /**
     * Sends a GET to the visitor endpoint for one unit. Both date fields are parsed as dd/MM/yyyy
     * and re-formatted as yyyy-MM-dd, so they must already hold text in that form, which
     * setDefaultDates and the pickers write. A ParseException or MalformedURLException is printed,
     * and no task starts.
     */
    protected void loadVisitors(long UnitId){
        URL url = null;
        try{
            String strUrl = getResources().getString(R.string.baseapiurl) + "visitor";
            url = new URL(strUrl);
            HashMap<String, String> params = new HashMap<String, String>();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd");
            TextView txtDateFrom = findViewById(R.id.txtDateFrom);
            TextView txtDateTo = findViewById(R.id.txtDateTo);

            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_Id", String.valueOf(UnitId));
            // _Id carries the unit id, and _IdType labels it as a UnitId.
            params.put("_IdType", "UnitId");
            params.put("_DateFrom", sdfApi.format(sdf.parse(txtDateFrom.getText().toString())));
            params.put("_DateTo", sdfApi.format(sdf.parse(txtDateTo.getText().toString())));

            VisitorsTask fetchTask = new VisitorsTask();
            fetchTask.url = url;
            fetchTask.params = params;
            fetchTask.progressMessage = "Getting Visitors...";
            fetchTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch(ParseException e){
            e.printStackTrace();
        }
    }
    /**
     * A null response or a true k check on "Visitors" yields an empty JSONArray, so the list is
     * emptied rather than left with earlier rows. Each call builds a new JsonListAdapter and also
     * stores it in the static visitorAdapter.
     */
    protected void showVisitors(JSONObject jsonResponse){
        visitorList = findViewById(R.id.lvmyvisitor);
        JSONArray jsonVisitors = new JSONArray();
        try {

            if (jsonResponse == null || jsonResponse.k("Visitors")) {
                jsonVisitors = new JSONArray();
            } else {
                jsonVisitors = jsonResponse.f("Visitors");
            }
            visitorAdapter = new JsonListAdapter(MyVisitor.this, jsonVisitors);
            visitorAdapter.layoutName = "activity_myvisitor_item";
            visitorAdapter.activityName = "MyVisitor";
            visitorAdapter.rootView = findViewById(android.R.id.content).getRootView();
            visitorAdapter.idKey = "VisitorId";
            visitorList.setAdapter(visitorAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The click listener is set again on every call, replacing the previous one. The clicked
        // row object goes into MyApplication.selectedVisitor before the detail screen starts.
        visitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                JSONObject jop = (JSONObject) visitorList.getAdapter().getItem(pos);
                MyApplication.selectedVisitor = jop;

                // pass the selected visitor's position to the detail screen
                Intent intent = new Intent(MyVisitor.this, MyVisitorView.class);
                intent.putExtra("Position", pos);
                startActivity(intent);
            }
        });
    }
    /**
     * Tapping either field opens a DatePickerDialog, and the chosen day is written back as
     * dd/MM/yyyy. The From picker starts at the date in its field, or today if that text fails to
     * parse. The To picker always starts at today and cannot go earlier than the From date.
     */
    protected void setupDatePickers(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final TextView txtDateFrom = findViewById(R.id.txtDateFrom);
        final TextView txtDateTo = findViewById(R.id.txtDateTo);
        // setup date from
        txtDateFrom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try{
                    cal.setTime(sdf.parse(txtDateFrom.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                String strYear = String.valueOf(year);
                                // DatePicker months are zero-based, so month 2 becomes "3" and is
                                // padded to "03"; day 7 is padded to "07". The padding keeps the
                                // text in the dd/MM/yyyy shape that loadVisitors parses.
                                String strMonth = String.valueOf(month + 1);
                                if (strMonth.length() < 2){
                                    strMonth = "0" + String.valueOf(month + 1);
                                }
                                String strDayOfMonth = String.valueOf(dayOfMonth);
                                if (strDayOfMonth.length() < 2){
                                    strDayOfMonth = "0" + String.valueOf(dayOfMonth);
                                }
                                txtDateFrom.setText(strDayOfMonth + "/" + strMonth + "/" + strYear);
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        // setup date to
        txtDateTo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Calendar cal = Calendar.getInstance();
                android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(view.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                String strYear = String.valueOf(year);
                                String strMonth = String.valueOf(month + 1);
                                if (strMonth.length() < 2){
                                    strMonth = "0" + String.valueOf(month + 1);
                                }
                                String strDayOfMonth = String.valueOf(dayOfMonth);
                                if (strDayOfMonth.length() < 2){
                                    strDayOfMonth = "0" + String.valueOf(dayOfMonth);
                                }
                                txtDateTo.setText(strDayOfMonth + "/" + strMonth + "/" + strYear);
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

                // set minimum date
                Calendar calMin = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try{
                    calMin.setTime(sdf.parse(txtDateFrom.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // If the From text fails to parse, calMin keeps the current time, so the minimum
                // selectable date becomes now.
                datePickerDialog.getDatePicker().setMinDate(calMin.getTimeInMillis());
                datePickerDialog.show();
            }
        });
    }
    /**
     * Sets From to today minus two months and To to today, both as zero-padded dd/MM/yyyy.
     * Calendar.add clamps the day when the earlier month is shorter, so day 31 moved two months
     * back into a 30-day month becomes 30.
     */
    protected void setDefaultDates(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Prior 2 months is default
        final TextView txtDateFrom = findViewById(R.id.txtDateFrom);
        final TextView txtDateTo = findViewById(R.id.txtDateTo);
        final Spinner spnFY = findViewById(R.id.spnFY);

        Calendar calFrom = Calendar.getInstance();
        calFrom.add(Calendar.MONTH, -2);

        String strYear = String.valueOf(calFrom.get(Calendar.YEAR));
        String strMonth = String.valueOf(calFrom.get(Calendar.MONTH) + 1);
        if (strMonth.length() < 2){
            strMonth = "0" + String.valueOf(calFrom.get(Calendar.MONTH) + 1);
        }
        String strDayOfMonth = String.valueOf(calFrom.get(Calendar.DAY_OF_MONTH));
        if (strDayOfMonth.length() < 2){
            strDayOfMonth = "0" + String.valueOf(calFrom.get(Calendar.DAY_OF_MONTH));
        }
        txtDateFrom.setText(strDayOfMonth + "/" + strMonth + "/" + strYear);

        Calendar calTo = Calendar.getInstance();
        strYear = String.valueOf(calTo.get(Calendar.YEAR));
        strMonth = String.valueOf(calTo.get(Calendar.MONTH) + 1);
        if (strMonth.length() < 2){
            strMonth = "0" + String.valueOf(calTo.get(Calendar.MONTH) + 1);
        }
        strDayOfMonth = String.valueOf(calTo.get(Calendar.DAY_OF_MONTH));
        if (strDayOfMonth.length() < 2){
            strDayOfMonth = "0" + String.valueOf(calTo.get(Calendar.DAY_OF_MONTH));
        }
        txtDateTo.setText(strDayOfMonth + "/" + strMonth + "/" + strYear);
    }
    /**
     * Shows a generic welcome when societyData is null, otherwise the SocietyName from _Society. A
     * JSONException leaves the text as it was.
     */
    protected void showWelcome(){
        TextView txtCurrentSociety = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtCurrentSociety.setText("Welcome to App Society");
        }else{
            try {
                txtCurrentSociety.setText("Welcome to " + MyApplication.societyData.g("_Society").i("SocietyName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvisitor);
        setTitle("My Visitors");


        ActivityHelper actHelper = new ActivityHelper(MyVisitor.this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        J().v(true);
        J().y(true);
        // setDefaultDates must run before loadUnitSpinner and the first loadVisitors, because
        // loadVisitors parses both date fields and sends nothing when they fail to parse.
        setDefaultDates();
        loadUnitSpinner();
        setupDatePickers();
        showWelcome();
        final Spinner spnUnit = findViewById(R.id.spnUnit);

        ImageView imgGo = findViewById(R.id.imgGo);
        imgGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = spnUnit.getSelectedItemPosition();
                // The position is checked against unitIds because getSelectedItemPosition returns
                // -1 when nothing is selected or the spinner has no adapter.
                if (unitIds != null && position >= 0 && position < unitIds.length) {
                    loadVisitors(unitIds[position]);
                }
            }
        });
        // A non-empty unitIds means loadUnitSpinner also filled unitLabels and set the adapter, so
        // the selected position indexes a valid unit.
        if (unitIds != null && unitIds.length > 0) {
            loadVisitors(unitIds[spnUnit.getSelectedItemPosition()]);
        }
    }
    @Override
    protected void onDestroy(){
        if (visitorList != null && visitorList.getAdapter() == visitorAdapter) visitorAdapter = null;
        super.onDestroy();
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Each pause is reported to MyApplication.activityPaused, paired with activityResumed in
        // onResume.
        MyApplication.activityPaused();
    }
    @Override
    protected void onResume(){
        super.onResume();
        MyApplication.activityResumed();
    }
    /**
     * Runs one request against the visitor endpoint; url and params must be set before execute.
     * httpMethod defaults to "GET", and body stays null unless set. The progress dialog is built
     * when the task object is created. onPreExecute shows it as non-cancelable and creates the
     * ApiClient before doInBackground runs.
     */
    public class VisitorsTask extends AsyncTask<Void, Void, JSONObject> {
        public String progressMessage = "";
        public String httpMethod = "GET";
        public String pendingText = "";
        ProgressDialog progressDialog = new ProgressDialog(MyVisitor.this);
        public HashMap<String, String> params;
        public URL url;
        public JSONObject body;

        ApiClient apiClient;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject json_response;

            json_response = apiClient.callApi(url.toString(), httpMethod, params, body, MyVisitor.this);
            return json_response;
        }
        @Override
        protected void onPostExecute(JSONObject result){
            try{
                progressDialog.dismiss();
                // Status gives three outcomes. "OK" on a GET saves and displays the response,
                // while an OK result for another method is not displayed. "NOT OK" with
                // StatusMessage "Authentication Failed" shows a toast and closes the screen.
                // Anything else shows StatusMessage in an alert. A JSONException only dismisses
                // the dialog.
                if(result.i("Status").equals("OK")){
                    if(httpMethod.equals("GET")){
                        MyApplication.visitorsResponse = result;
                        showVisitors(result);
                    }
                    progressDialog.dismiss();
                }else if(result.i("Status").equals("NOT OK") && result.i("StatusMessage").equals("Authentication Failed")){
                    Toast.makeText(MyVisitor.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    sessionHelper.showAlert(result.i("StatusMessage"), MyVisitor.this, "OK, got it!", null);
                }
            }catch (JSONException e){
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new ApiClient();
        }
    }


}
