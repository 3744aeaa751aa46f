/*
 * Shows an outstanding-balance report for the units of a society, with filters for financial year,
 * wing, unit type, sort order and whether credit or zero balances appear. onCreate fills five
 * dropdowns from the application-wide society data and from fixed labels. Each dropdown keeps a
 * pair of parallel arrays, labels and ids, and a choice is turned back into an id by finding the
 * displayed text in the label array. The Show button and the download menu item both build a JSON
 * body from those ids and run an ApiTask. The task's response handler either fills the list
 * through showReport or opens the saved PDF. Long-pressing a row stores that unit in
 * MyApplication.selectedUnit, and the context menu actions read it to open the details or ledger
 * screens.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.UnitDetails;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsOutstanding extends BaseActivity {

    /**
     * One shared helper instance serves every activity instance. It is used for duplicate lookups,
     * permission checks, message dialogs and opening PDFs.
     */
    static SocietyActivity utils = new SocietyActivity();
    /**
     * Set only by showReport. computeTotalOutstanding and onCreateContextMenu read its items, so
     * they depend on a report having been shown first.
     */
    public JsonListAdapter outstandingAdapter;
    ListView outstandingList;
    long selectedViewId = 0;
    ArrayAdapter unitTypeAdapter;
    /**
     * The two unit-type arrays run in parallel: index i in the names matches index i in the ids,
     * and the last slot holds "All" with id 0.
     */
    String[] unitTypeNames = null;
    Integer[] unitTypeIds = null;
    ArrayAdapter wingAdapter;
    /**
     * The wing arrays follow the same parallel layout as the unit-type arrays, with "All" and id 0
     * in the last slot.
     */
    String[] wingNames=null;
    Integer[] wingIds=null;
    ArrayAdapter financialYearAdapter;
    String[] fyNames=null;
    /**
     * The start and end dates are kept as the server strings, which setupDatePicker and
     * setDateToFromFinancialYear parse with the pattern "yyyy-MM-dd".
     */
    String[] fyStartDates=null;
    String[] fyEndDates=null;
    Integer[] fyIds=null;
    ArrayAdapter orderByAdapter;
    String[] orderByLabels=null;
    Integer[] orderByIds=null;
    ArrayAdapter showCreditAdapter;
    String[] creditLabels=null;
    Integer[] creditValues=null;
    TextView totalOutstandingView;
    /**
     * Cached by computeTotalOutstanding and read by the layout listener in showReport to build the
     * total label.
     */
    private Double totalOutstanding=0.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_outstanding);
        CrashReporter exceptionHandler = new CrashReporter(ReportsOutstanding.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs before the other setups. Its item listener fills the date field straight away with
        // either today or the end of the current financial year, so a report can be requested
        // without touching the date.
        setupFinancialYearSpinner();
        setupWingSpinner();
        setupUnitTypeSpinner();
        setupOrderBySpinner();
        setupCreditSpinner();
        setupDatePicker();
        showWelcomeMessage();
        // Show sends the current filter values through fetchOutstandingReport. Nothing is loaded
        // until it is pressed.
        Button btnShowReport = (Button) findViewById(R.id.btnShow);
        btnShowReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOutstandingReport();
            }
        });
        // Looked up after the button is wired. It is only used once a response arrives and
        // showReport has run.
        totalOutstandingView=(TextView)findViewById(R.id.txtTotalOutstanding);

    }
    //Setup spinner with report sort orders
    private void setupOrderBySpinner(){
        // An AutoCompleteTextView is used as a dropdown. The selected label is mapped back to an
        // id when a request is built, so labels and ids must stay at the same index.
        AutoCompleteTextView spinner = findViewById(R.id.spnOrderBy);
        orderByLabels = new String[2];
        orderByIds=new Integer[2];
        orderByLabels[0]="Order By Current Balance (Desc)";
        orderByLabels[1]="Order By Unit Sequence";
        orderByIds[0]=0;
        orderByIds[1]=1;

        orderByAdapter = new ArrayAdapter<String>(this, R.layout.spinner, orderByLabels);
        spinner.setAdapter(orderByAdapter);
        // Opening the list on both click and focus makes the field act as a picker instead of
        // waiting for typed input.
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.showDropDown();
            }
        });
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    spinner.showDropDown();
                }else{
                    spinner.dismissDropDown();
                }
            }
        });
        // The false argument sets the text without filtering or opening the suggestion list. The
        // exact label is stored, so the later indexOf lookup finds index 0.
        spinner.setText(orderByLabels[0], false);
    }
    //Setup spinner for hiding or showing credit/zero balances
    private void setupCreditSpinner(){
        AutoCompleteTextView spinner = findViewById(R.id.spnShowCredit);
        creditLabels = new String[2];
        creditValues=new Integer[2];
        creditLabels[0]="Hide Credit/Zero Bal.";
        creditLabels[1]="Show Credit/Zero Bal.";
        creditValues[0]=0;
        // These values are sent as ShowCreditBalance: 0 hides credit and zero balances, and 1
        // shows them.
        creditValues[1]=1;

        showCreditAdapter = new ArrayAdapter<String>(this, R.layout.spinner, creditLabels);
        spinner.setAdapter(showCreditAdapter);
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.showDropDown();
            }
        });
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    spinner.showDropDown();
                }else{
                    spinner.dismissDropDown();
                }
            }
        });
        spinner.setText(creditLabels[0], false);
    }
    private void setupFinancialYearSpinner(){
        AutoCompleteTextView spinner = findViewById(R.id.spnFY);
        try {
            // All four arrays are sized from the same FinancialYears array and filled in the same
            // loop, so index i describes one year across all of them.
            fyNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyStartDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyEndDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject fy = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyNames[i] = fy.getString("FYShortDesc");
                fyIds[i] = Integer.parseInt(fy.getString("FYId"));
                fyStartDates[i] = fy.getString("DateFrom");
                fyEndDates[i] = fy.getString("DateTo");
            }
        }catch (JSONException e){e.printStackTrace();}
        if (fyNames!=null) {
            if (fyNames.length > 0) {
                financialYearAdapter = new ArrayAdapter<String>(this, R.layout.spinner, fyNames);
                spinner.setAdapter(financialYearAdapter);
                spinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spinner.showDropDown();
                    }
                });
                spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        setDateToFromFinancialYear();
                    }
                });
                spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            spinner.showDropDown();
                        }else{
                            spinner.dismissDropDown();
                        }
                    }
                });
                try {
                    // Shows the application's current financial year as the initial choice.
                    spinner.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
                }catch (JSONException e){e.printStackTrace();}
                //Select the current financial year on spinner
                try {
                    // Fires the item listener by hand so the date field is filled at startup. The
                    // listener ignores its arguments and reads the text set just above, so the
                    // text must be set first.
                    spinner.getOnItemClickListener().onItemClick(null,null,Arrays.asList(fyIds).indexOf(Integer.parseInt(MyApplication.currentFinancialYear.getString("FYId"))),0);
                }catch (JSONException e){e.printStackTrace();}
            }
        }
    }
    /**
     * Sends the auth token and society id both in the query string and in the params map. The
     * action "Download" makes ApiTask fetch a file under fileName and open it when the status is
     * OK.
     */
    protected void downloadPdf(JSONObject body, String fileName, Context context){
        String strPDFURL="https://api.housing-desk.example/api/pdf?_AuthToken="+ MyApplication.authToken +"&_SocietyId="+MyApplication.societyId;
        try {
            URL url = new URL(strPDFURL);
            String method = "POST";
            HashMap reqParams = new HashMap();
            reqParams.put("_SocietyId",String.valueOf(MyApplication.societyId));
            reqParams.put("_AuthToken",String.valueOf(MyApplication.authToken));

            ApiTask fetchFile = new ApiTask();
            fetchFile.url = url;
            fetchFile.params = reqParams;
            // POST is required here, because handleResponse only acts on responses for POST
            // requests.
            fetchFile.method = method;
            fetchFile.action = "Download";
            fetchFile.fileName=fileName;
            fetchFile.body=body;
            fetchFile.message = "Downloading Outstanding Report...";
            // Starting the task runs onPreExecute on the UI thread, which shows the loading dialog
            // before the request goes out in the background.
            fetchFile.execute(new Void[0]);
        }catch (MalformedURLException exceptionMalformedURL){
            exceptionMalformedURL.printStackTrace();
        }
    }
    protected void fetchOutstandingReport() {
        AutoCompleteTextView spnFY = findViewById(R.id.spnFY);
        AutoCompleteTextView spnWing = findViewById(R.id.spnWing);
        AutoCompleteTextView spnCreditBalance = findViewById(R.id.spnShowCredit);
        AutoCompleteTextView spnOrderBy = findViewById(R.id.spnOrderBy);
        // Each filter is mapped from its displayed text to an id through its parallel arrays.
        // indexOf returns -1 for text that matches no label, so each field's text must equal one
        // of its labels exactly.
        Integer fyId=fyIds[Arrays.asList(fyNames).indexOf(spnFY.getText().toString())];
        Integer selectedWingId=wingIds[Arrays.asList(wingNames).indexOf(spnWing.getText().toString())];
        Integer creditBalanceIncluded=creditValues[Arrays.asList(creditLabels).indexOf(spnCreditBalance.getText().toString())];
        Integer selectedOrderBy=orderByIds[Arrays.asList(orderByLabels).indexOf(spnOrderBy.getText().toString())];
        // Only the token goes in the query string; the society id travels in the JSON body.
        String apiUrl = "https://api.housing-desk.example/api/unitoutstanding?_AuthToken=" + MyApplication.authToken;
        try {
            URL url = new URL(apiUrl);
            String method = "POST";
            HashMap reqParams = new HashMap();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);

            reqParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            JSONObject body = new JSONObject();
            body.put("SocietyId", MyApplication.societyId);
            body.put("FYId", fyId);
            // The date field holds dd/MM/yyyy, as written by setDateToFromFinancialYear and the
            // date picker. It is reparsed and sent as yyyy-MM-dd.
            body.put("AsOnDate", dbDateFormatter.format(dateFormatter.parse(txtDateTo.getText().toString())));
            // Choosing "All" for wing or unit type sends id 0 from the last slot of those arrays.
            body.put("WingId", selectedWingId);
            body.put("UnitTypeId", unitTypeIds[Arrays.asList(unitTypeNames).indexOf(((AutoCompleteTextView) findViewById(R.id.spnUnitType)).getText().toString())]);
            body.put("OrderBy", selectedOrderBy);
            body.put("ShowCreditBalance", creditBalanceIncluded);
            ApiTask fetchOutstanding = new ApiTask();
            fetchOutstanding.url = url;
            fetchOutstanding.params = reqParams;
            fetchOutstanding.method = method;
            fetchOutstanding.body=body;
            fetchOutstanding.message = "Getting Outstanding Report...";
            fetchOutstanding.execute(new Void[0]);
        }catch (MalformedURLException | JSONException | ParseException exceptionMalformedURL){
            exceptionMalformedURL.printStackTrace();
        }
    }
    protected void showReport(JSONObject report) {
        outstandingList = findViewById(R.id.lvOutstanding);
        try {
            // The list rows come from the response's OutstandingAmounts array, and each row is
            // identified by its LedgerId.
            outstandingAdapter = new JsonListAdapter(ReportsOutstanding.this, report.getJSONArray("OutstandingAmounts"));
            outstandingAdapter.layoutName = "activity_reports_outstanding_item";
            outstandingAdapter.listType = "UnitOutstanding";
            outstandingAdapter.headerView = findViewById(android.R.id.content).getRootView();
            outstandingAdapter.idKey = "LedgerId";
            outstandingList.setAdapter(outstandingAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registering the list enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(outstandingList);

        // The total is recomputed whenever the list lays out, so it is updated after the new
        // adapter has filled its rows.
        outstandingList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                computeTotalOutstanding();
                // Math.abs shows only the size of the total: a sum of -1250.5 becomes 1250.5
                // before it is formatted with the precision 2 passed to formatNumber.
                totalOutstandingView.setText("Total Outstanding : Rs. "+ SocietyActivity.formatNumber(String.valueOf(Math.abs(totalOutstanding)),2));
            }
        });

    }

    /**
     * Builds the distinct unit types from the society's units. The first unit seen with a given
     * UnitTypeId supplies that type's name, and types keep the order of first appearance.
     */
    protected void setupUnitTypeSpinner(){
        JSONArray unitTypes=new JSONArray();

        AutoCompleteTextView spinner = findViewById(R.id.spnUnitType);
        try {
            JSONArray allUnits = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units");
            for(int i=0; i< allUnits.length(); i++) {
                // A negative result from findIndexByValue is taken as "not yet collected", so each
                // UnitTypeId is added once. For example, units with type ids 2, 3, 2 give [2, 3].
                if(utils.findIndexByValue(unitTypes,"UnitTypeId",allUnits.getJSONObject(i).getString("UnitTypeId"))<0){
                    JSONObject unitType=new JSONObject();
                    unitType.put("UnitTypeId",allUnits.getJSONObject(i).getString("UnitTypeId"));
                    unitType.put("UnitType",allUnits.getJSONObject(i).getString("UnitType"));
                    unitTypes.put(unitType);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // One extra slot is reserved for "All". Continuing the example, the names become [type 2,
        // type 3, "All"] and the ids become [2, 3, 0].
        unitTypeNames = new String[unitTypes.length()+1];
        unitTypeIds=new Integer[unitTypes.length()+1];
        for(int i=0;i<unitTypes.length();i++) {
            try {
                unitTypeNames[i] = unitTypes.getJSONObject(i).getString("UnitType");
                unitTypeIds[i]=Integer.parseInt(unitTypes.getJSONObject(i).getString("UnitTypeId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "All" always sits at the last index with id 0. The JSON loop above never writes that
        // slot, so even an empty unit list yields the single entry "All".
        unitTypeNames[unitTypes.length()]="All";
        unitTypeIds[unitTypes.length()]=0;
        if (unitTypeNames.length > 0) {
            unitTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner, unitTypeNames);
            spinner.setAdapter(unitTypeAdapter);
            spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner.showDropDown();
                }
            });
            spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        spinner.showDropDown();
                    }else{
                        spinner.dismissDropDown();
                    }
                }
            });
            // Defaults to "All", so a first report covers every unit type.
            spinner.setText(unitTypeNames[unitTypes.length()], false);
        }
    }
    /**
     * Collects the distinct wings the same way as the unit types, keyed on WingId and showing
     * WingCode, with "All" and id 0 appended last.
     */
    protected void setupWingSpinner(){
        JSONArray wings=new JSONArray();

        AutoCompleteTextView spinner = findViewById(R.id.spnWing);
        try {
            JSONArray allUnits = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units");
            for(int i=0; i< allUnits.length(); i++) {
                // A wing is added only when no collected entry has the same WingId, so units
                // sharing a wing produce one entry.
                if(utils.findIndexByValue(wings,"WingId",allUnits.getJSONObject(i).getString("WingId"))<0){
                    JSONObject wing=new JSONObject();
                    wing.put("WingId",allUnits.getJSONObject(i).getString("WingId"));
                    wing.put("WingCode",allUnits.getJSONObject(i).getString("WingCode"));
                    wings.put(wing);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        wingNames = new String[wings.length()+1];
        wingIds=new Integer[wings.length()+1];
        for(int i=0;i<wings.length();i++) {
            try {
                wingNames[i] = wings.getJSONObject(i).getString("WingCode");
                wingIds[i]=Integer.parseInt(wings.getJSONObject(i).getString("WingId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        wingNames[wings.length()]="All";
        wingIds[wings.length()]=0;
        if (wingNames.length > 0) {
            wingAdapter = new ArrayAdapter<String>(this, R.layout.spinner, wingNames);
            spinner.setAdapter(wingAdapter);
            spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner.showDropDown();
                }
            });
            spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        spinner.showDropDown();
                    }else{
                        spinner.dismissDropDown();
                    }
                }
            });
            // Defaults to "All", so a first report covers every wing.
            spinner.setText(wingNames[wings.length()], false);
        }
    }
    protected void setupDatePicker() {
        // This pattern matches the financial year DateFrom and DateTo strings, not the dd/MM/yyyy
        // text shown in the field.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        TextView txtDateTo = findViewById(R.id.txtDateTo);
        AutoCompleteTextView spnFY = findViewById(R.id.spnFY);
        //Show date picker dialog on click on date to field
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Get start dates and end dates for financial year for set date limits on date picker
                Integer selectedIndex=Arrays.asList(fyNames).indexOf(spnFY.getText().toString());
                //To show current date in the date picker
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // Pads the day and month to two digits, and the month is shifted by one
                        // because the picker counts from 0. For example, selectedday 7 gives "07",
                        // and selectedmonth 8 gives "09".
                        String fDay=String.valueOf(selectedday);
                        if(String.valueOf(selectedday).length()<2){
                            fDay="0"+selectedday;
                        }
                        String fMonth=String.valueOf(selectedmonth+1);
                        if(String.valueOf(selectedmonth+1).length()<2){
                            fMonth="0"+(selectedmonth+1);
                        }
                        //Set dates in text box for showing result
                        txtDateTo.setText(fDay + "/" + fMonth + "/" + selectedyear);
                    }
                }, mYear, mMonth, mDay);
                // If either year bound fails to parse, both limits fall back to the current time.
                Date dateMin=new Date(),dateMax=new Date();
                try {
                    dateMin=dateFormatter.parse(fyStartDates[selectedIndex]);
                    dateMax=dateFormatter.parse(fyEndDates[selectedIndex]);
                }catch (ParseException e){e.printStackTrace();}
                // The min and max take milliseconds, which limits picking to the selected
                // financial year.
                mDatePicker.getDatePicker().setMinDate(dateMin.getTime());
                mDatePicker.getDatePicker().setMaxDate(dateMax.getTime());
                mDatePicker.show();
            }
        });
    }
    /**
     * Sets the date field to today, unless today is not before the selected year's end date; in
     * that case it uses the end date. A past financial year therefore shows its last day, and the
     * current year shows today.
     */
    protected void setDateToFromFinancialYear(){
        TextView txtDateTo = findViewById(R.id.txtDateTo);
        //Get end date of the selected financial year to cap the date to field
        AutoCompleteTextView spnFY = findViewById(R.id.spnFY);
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int selectedIndex=Arrays.asList(fyNames).indexOf(spnFY.getText().toString());
        Calendar mcurrentDate = Calendar.getInstance();
        try {
            // The end date parses to midnight. On the last day of the year itself, today is not
            // before it, so the field shows that end date, which is the same calendar day.
            if(mcurrentDate.getTime().before(targetFormat.parse(fyEndDates[selectedIndex]))==false){
                mcurrentDate.setTime(targetFormat.parse(fyEndDates[selectedIndex]));
            }
        }catch (ParseException e){e.printStackTrace();}
        // Pads the day and the 1-based month to two digits, as the picker does, so
        // fetchOutstandingReport can parse the field as dd/MM/yyyy.
        String dateDay = String.valueOf(mcurrentDate.get(Calendar.DAY_OF_MONTH));
        if(String.valueOf(mcurrentDate.get(Calendar.DAY_OF_MONTH)).length()<2){
            dateDay="0"+mcurrentDate.get(Calendar.DAY_OF_MONTH);
        }
        String dateMonth = String.valueOf(mcurrentDate.get(Calendar.MONTH)+1);
        if(String.valueOf(mcurrentDate.get(Calendar.MONTH)+1).length()<2){
            dateMonth="0"+(mcurrentDate.get(Calendar.MONTH)+1);
        }
        txtDateTo.setText(dateDay + "/" + dateMonth + "/" + mcurrentDate.get(Calendar.YEAR));
    }
    protected void showWelcomeMessage(){
        TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);
        // With no society data, a generic greeting is shown. A JSON error leaves the field's
        // existing text in place.
        if (MyApplication.societyData==null){
            txtWelcome.setText("Welcome to App Society");
        }else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    public Double computeTotalOutstanding(){
        // The local total shadows the field during the sum and is stored into the field at the
        // end. Balances "100.50" and "-20" give 80.5.
        Double totalOutstanding=0.0;
        for(int i=0;i<outstandingAdapter.items.length();i++){
            try{
                // CurrentBalance is read as a string and parsed. A row whose key is missing is
                // skipped after printing its stack trace.
                totalOutstanding=totalOutstanding+Double.parseDouble(outstandingAdapter.items.getJSONObject(i).getString("CurrentBalance"));
            }catch (JSONException e){e.printStackTrace();}
        }
        this.totalOutstanding=totalOutstanding;
        return totalOutstanding;
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row chosen on long-press, as saved by onCreateContextMenu.
        JSONObject obj=MyApplication.selectedUnit;
        // Actions are matched by their title text, so these strings must equal those added in
        // onCreateContextMenu.
        if (item.getTitle().equals("Open Unit Details")) {
            Intent intent = new Intent(ReportsOutstanding.this, UnitDetails.class);
            startActivity(intent);
        }
        if (item.getTitle().equals("Open Unit Ledger")) {
            // The ledger screen reads the unit from selectedLedger, so it is set before the activity
            // starts.
            MyApplication.selectedLedger=obj;
            Intent intent = new Intent(ReportsOutstanding.this, LedgerView.class);
            intent.putExtra("Label","Ledger View");
            startActivity(intent);
        }
        // The screens are started first, and then the superclass result is returned.
        return super.onContextItemSelected(item);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // info.position indexes into the report adapter. The row is stored application-wide so
            // that onContextItemSelected can use it after the menu closes.
            MyApplication.selectedUnit = (JSONObject) outstandingAdapter.getItem(info.position);
            // The header reads WingCode/UnitNo, so every report row must carry both keys, or the
            // menu is built without a title or items.
            menu.setHeaderTitle(MyApplication.selectedUnit.getString("WingCode") + "/" + MyApplication.selectedUnit.getString("UnitNo"));
            // Each action is offered only if canView passes its code, so a user without either
            // right gets a menu with just the header.
            if (utils.canView("UD")) {
                menu.add("Open Unit Details");
            }
            if (utils.canView("LD")) {
                menu.add("Open Unit Ledger");
            }
            selectedViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reports_outstanding, menu);
        // Tints the download icon white on the toolbar.
        menu.findItem(R.id.action_download).getIcon().setTint(Color.WHITE);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        AutoCompleteTextView spnUnitType = findViewById(R.id.spnUnitType);
        AutoCompleteTextView spnFY = findViewById(R.id.spnFY);
        AutoCompleteTextView spnWing = findViewById(R.id.spnWing);
        AutoCompleteTextView spnOrderBy = findViewById(R.id.spnOrderBy);
        AutoCompleteTextView spnCreditBalance = findViewById(R.id.spnShowCredit);
        TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        // The PDF request reuses the report's filters and adds the shown wing and unit-type names.
        // PDFInputType goes on both the outer body and the inner input.
        if (id == R.id.action_download) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("SocietyId", MyApplication.societyId);
                jsonBody.put("PDFInputType","outstanding");
                //Set Report Input
                JSONObject reportInput = new JSONObject();
                reportInput.put("SocietyId", MyApplication.societyId);
                reportInput.put("PDFInputType","outstanding");
                reportInput.put("FYId", fyIds[Arrays.asList(fyNames).indexOf(spnFY.getText().toString())]);
                // Like fetchOutstandingReport, this needs the date field in dd/MM/yyyy, or the
                // ParseException handler stops the download before it starts.
                reportInput.put("AsOnDate", dbDateFormatter.format(dateFormatter.parse(txtDateTo.getText().toString())));
                reportInput.put("WingId", wingIds[Arrays.asList(wingNames).indexOf(spnWing.getText().toString())]);
                reportInput.put("Wing", spnWing.getText().toString());
                reportInput.put("UnitTypeId", unitTypeIds[Arrays.asList(unitTypeNames).indexOf(spnUnitType.getText().toString())]);
                reportInput.put("UnitType", spnUnitType.getText().toString());
                reportInput.put("ShowCreditBalance", creditValues[Arrays.asList(creditLabels).indexOf(spnCreditBalance.getText().toString())]);
                reportInput.put("OrderBy", orderByIds[Arrays.asList(orderByLabels).indexOf(spnOrderBy.getText().toString())]);

                jsonBody.put("_OutstandingReportInput",reportInput);
                // The file name is fixed, so each download is saved and opened under the same
                // name.
                downloadPdf(jsonBody,"OutstandingReport.pdf",ReportsOutstanding.this);
            }catch (JSONException e){e.printStackTrace();
            }catch (ParseException e){e.printStackTrace();}
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }
    /**
     * Runs one HTTP call off the UI thread. The caller sets url, params, method, body, message
     * and, for downloads, action and fileName before execute, and the task is used once.
     */
    public class ApiTask extends AsyncTask {
        HttpRequester client;
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String message="";
        public String method="GET";
        public String action="";
        public String fileName="";
        /**
         * Created with the task. Both callers build tasks in UI handlers, so the dialog is built
         * on the UI thread.
         */
        LoadingDialog loadingDialog = new LoadingDialog(ReportsOutstanding.this);
        protected JSONObject sendRequest(Void... v) {
            // "Download" goes through fetchFile with the target file name. Every other action uses
            // requestObject. handleResponse expects a JSON object with a Status key either way.
            if(action.equals("Download")){
                return client.fetchFile(this.url.toString(), this.method, this.params, this.body, ReportsOutstanding.this,this.fileName);
            }else {
                return client.requestObject(this.url.toString(), this.method, this.params, this.body, ReportsOutstanding.this);
            }
        }
        protected void handleResponse(JSONObject result){
            try {
                // Only OK responses to POST requests act. Both callers set POST, so a GET task
                // would close the dialog and do nothing else.
                if (result.getString("Status").equals("OK")) {
                    if (method.equals("POST")) {
                        if(action.equals("Download")){
                            utils.openPdf(ReportsOutstanding.this,fileName);
                        }else{
                            showReport(result);
                        }
                    }
                }
                else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(ReportsOutstanding.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }else {
                    TableLayout reportLayout = (TableLayout)findViewById(R.id.tblMain);
                    // Any other status shows the server's StatusMessage in a dialog.
                    utils.showMessageDialog(result.getString("StatusMessage"),ReportsOutstanding.this,"OK, got it!",null);
                }
                // The dialog is dismissed on both the success path and the JSON-error path, so the
                // screen is not left blocked.
                loadingDialog.dismiss();
            }catch (JSONException e){
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            //Actions to be perform before fetching data
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            // Setting this stops the user from closing the dialog while the request is still
            // running.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created here, on the UI thread before doInBackground. sendRequest
            // relies on it being set.
            client = new HttpRequester();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute was given a Void[] as its varargs array, so the same array arrives here and
            // the cast holds.
            return sendRequest((Void[])objects);
        }
        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, which lets handleResponse update the list, the dialogs and
            // the activity.
            handleResponse((JSONObject)o);
        }
    }
}
