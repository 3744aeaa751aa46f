/*
 * Lets a user pick society units, choose an effective date and set an action of Current, New or
 * Remove for each charge, with a rate and quantity for New, then posts it all as one JSON request.
 * onCreate wires the buttons and date picker and builds the adapters; loadCharges then inflates
 * one table row per charge from MyApplication.societyData. Row listeners write each row's choices
 * back into the shared charges array. The main-action dropdown pushes one action to every row
 * through applyActionToAll, which replays each row's item-click listener. On Apply, submitCharges
 * copies charges and MyApplication.selectedUnits into a payload, and postBulkCharge runs a
 * BulkChargeTask whose reply is shown in a dialog.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.shared.UnitSelectorActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class of the Bulk Charge activity - this activity deals with
 * charges and actions that need to be applied to the selected units.
 * */
public class BulkCharge extends BaseActivity {

    /**
     * One SocietyActivity instance, shared by every BulkCharge instance because it is static, used
     * here only to show message dialogs with a single OK button.
     */
    public static SocietyActivity messageDialog = new SocietyActivity();

    //Adapters for main and action spinner
    ArrayAdapter actionAdapter;
    /**
     * Holds id strings at the same positions as mainActionAdapter's labels. submitCharges finds a
     * label's position in mainActionAdapter and reads the id at that position here, so both
     * resource arrays must keep the same order and length.
     */
    ArrayAdapter mainActionIdAdapter;
    ArrayAdapter mainActionAdapter;

    //Charges shown for selection along with current action.
    JSONArray charges;
    /**
     * Rebuilt by each submitCharges call and kept afterwards, so it holds the last request body
     * built.
     */
    JSONObject payload=null;
    /**
     * Same array as the BulkChargeDetails entry of the last payload.
     */
    JSONArray chargeDetails=null;
    /**
     * Fragment tag used when the date picker dialog is shown.
     */
    String datePickerTag="effective_date_picker";

    //Selected units will be stored in this.
    JSONArray selectedUnits=new JSONArray();

    /**
     * One flag shared by every row, set by onActionSelected when a row switches to New: false for
     * a charge linked to area, true otherwise. The rate and quantity watchers of all rows read it,
     * so it reflects whichever row last switched to New.
     */
    static boolean canEditRates=false;

    /**
     * Loads action adapters for the main action dropdown and the ones
     * for the charges.
     * */
    protected  void loadActionAdapters()
    {
        // All three adapters read string-array resources and must exist before loadCharges, which
        // binds them to the dropdowns and reads them.
        actionAdapter =ArrayAdapter.createFromResource(this,R.array.array_bulk_charge_action_type,R.layout.spinner);
        mainActionAdapter =ArrayAdapter.createFromResource(this,R.array.array_bulk_charge_main_action_type,R.layout.spinner);
        mainActionIdAdapter =ArrayAdapter.createFromResource(this,R.array.array_bulk_charge_main_action_type_id,R.layout.spinner);
    }

    /**
     * Shows welcome message at the top of the activity.
     * */
    protected void showWelcomeMessage()
    {
        TextView welcomeView=findViewById(R.id.txtWelcome);

        // Falls back to a fixed greeting when society data is not loaded. If the short-name key is
        // missing, the JSONException is printed and the view keeps the text set in the layout.
        if(MyApplication.societyData==null)
        {
            welcomeView.setText("Welcome to Residence Hub");
        }
        else
        {
            try {
                welcomeView.setText("Welcome to "+MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Action handler when user selects an action type from the
     * dropdown.
     * */
    protected void onActionSelected(View row, String currentIndex, int activeItemIndex)
    {

        // currentIndex is the row tag that loadCharges set to the charge's position in charges, so
        // it addresses the matching JSON object.
        int curId=Integer.parseInt(currentIndex);
        EditText rateView=row.findViewById(R.id.txtRate);
        EditText quantityView=row.findViewById(R.id.txtQuantity);

        //Set this as the action from the adapter in the JSONArray.
        for(int i=0;i<charges.length();i++)
        {
            // Only the entry at curId is touched; if curId is outside the array, nothing is
            // stored.
            if(i==curId)
            {
                try {
                    // Stores the chosen label, for example New, as the charge's Action;
                    // submitCharges later sends it unchanged.
                    charges.getJSONObject(i).put("Action",actionAdapter.getItem(activeItemIndex));
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //Change rate and quantity based on the action type
        if(actionAdapter.getItem(activeItemIndex).equals("Current"))
        {
            // With Current no rate or quantity is entered, so both fields are locked and show N/A.
            rateView.setEnabled(false);
            quantityView.setEnabled(false);
            rateView.setText("N/A");
            quantityView.setText("N/A");
        }
        else if(actionAdapter.getItem(activeItemIndex).equals("New"))
        {
            rateView.setEnabled(true);

            //Enable quantity modification if and only if it's not Linked to Area.
            for(int i=0;i<charges.length();i++)
            {
                if(i==curId)
                {
                    try {
                        // LinkedToArea is compared as the string true. A charge linked to area
                        // gets LTA as its quantity and keeps the field locked; any other value
                        // resets quantity to 0 and unlocks it.
                        if(charges.getJSONObject(i).getString("LinkedToArea").equals("true"))
                        {
                            quantityView.setText("LTA");
                            quantityView.setEnabled(false);
                            canEditRates=false;
                        }
                        else
                        {
                            quantityView.setText("0");
                            quantityView.setEnabled(true);
                            canEditRates=true;
                        }

                        // The rate is prefilled with the charge's DefaultRate, and Rate and
                        // Quantity are then stored from the fields' current text. This way a New
                        // row that is never edited still carries the default rate.
                        rateView.setText(charges.getJSONObject(i).getString("DefaultRate"));
                        charges.getJSONObject(i).put("Rate",rateView.getText());
                        charges.getJSONObject(i).put("Quantity",quantityView.getText());
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        else if(actionAdapter.getItem(activeItemIndex).equals("Remove"))
        {
            // Remove also takes no rate or quantity, so it locks the fields the same way as the
            // Current branch.
            rateView.setEnabled(false);
            quantityView.setEnabled(false);
            rateView.setText("N/A");
            quantityView.setText("N/A");
        }
    }

    /**
     * Main action changes are applied to all the charges when the main
     * action dropdown in the activity changes.
     * */
    private void applyActionToAll(String mainAction)
    {

        //Set action to 'current' by default.
        String action="Current";

        //Remove if main action is to remove charges.
        if(mainAction.equalsIgnoreCase("remove charge"))
        {
            // The comparison ignores case, so only the remove charge label moves the rows to
            // Remove; every other main action sets the rows back to Current.
            action="Remove";
        }

        // Handle actions in table by setting it at children level.

        TableLayout table= findViewById(R.id.tblCharges);

        //Loop through table rows one by one to update the action.
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each child is cast to TableRow, so the table must hold only the rows that
            // loadCharges adds.
            TableRow child = (TableRow) table.getChildAt(i);
            AutoCompleteTextView actionSpn=child.findViewById(R.id.spnBulkAction);

            actionSpn.setText(action,false);
            // Setting the text with filtering off does not fire the item listener, so the listener
            // is called by hand with the action's adapter position. That row listener ignores its
            // null arguments and calls onActionSelected with its own row.
            actionSpn.getOnItemClickListener().onItemClick(null,null,actionAdapter.getPosition(action),0);
        }
    }

    /**
     * Loads all the charges in the charges table by looping through charges array.
     * */
    protected void loadCharges()
    {
        try {
            // charges comes from the cached society data. Each of its objects later gains Action,
            // Rate and Quantity keys, so every row's state lives inside that shared JSON.
            charges = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Charges");
            AutoCompleteTextView spn = findViewById(R.id.spnBulkMainAction);
            spn.setAdapter(mainActionAdapter);
            spn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    applyActionToAll(mainActionAdapter.getItem(i).toString());
                }
            });
            // Selects the first main action and fires its listener, which updates any rows already
            // in the table before they are cleared below. The rows built afterwards start at
            // Current on their own.
            spn.setText(mainActionAdapter.getItem(0).toString(),false);
            spn.getOnItemClickListener().onItemClick(null,null,0,0);
            TextView totalUnitsView=findViewById(R.id.txtTotalUnits);

            // The label shows the count of units picked earlier, for example 3 Units, or is blank
            // when none have been picked.
            if(MyApplication.selectedUnits!=null)
            {
                totalUnitsView.setText(MyApplication.selectedUnits.length()+" Units");
            }
            else if(MyApplication.selectedUnits==null)
            {
                totalUnitsView.setText("");
            }
            else if(MyApplication.selectedUnits.length()>0)
            {
                totalUnitsView.setText(MyApplication.selectedUnits.length()+" Units");
            }

            //Inflate table rows from XML file.
            TableLayout ll= findViewById(R.id.tblCharges);
            // Clears old rows so that a repeated call does not add duplicate rows.
            ll.removeAllViews();
            for(int i=0;i<charges.length();i++)
            {
                LayoutInflater li= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final TableRow row = (TableRow)li.inflate(R.layout.activity_bulk_charge_item, null);
                // The row, rate, quantity and action views all carry the charge index as their
                // tag; listeners read it back to find the charge in charges.
                row.setTag(i);
                TextView TxtchargeId=row.findViewById(R.id.txtChargeCode);
                TxtchargeId.setText(charges.getJSONObject(i).getString("ChargeCode"));

                final EditText rateView=row.findViewById(R.id.txtRate);
                rateView.setTag(i);
                final EditText quantityView=row.findViewById(R.id.txtQuantity);
                quantityView.setTag(i);


                final AutoCompleteTextView rowAction=row.findViewById(R.id.spnBulkAction);
                rowAction.setAdapter(actionAdapter);
                rowAction.setTag(i);

                // Opening the dropdown on click, and on focus below, lets the field act as a
                // spinner instead of waiting for typed text.
                rowAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowAction.showDropDown();
                    }
                });

                // Every action choice for this row, whether touched or replayed by
                // applyActionToAll, goes through onActionSelected with this row's tag.
                rowAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        onActionSelected(row,rowAction.getTag().toString(),i);
                    }
                });

                rowAction.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus)
                        {
                            rowAction.showDropDown();
                        }
                        else
                        {
                            rowAction.dismissDropDown();
                        }
                    }
                });

                rateView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // The row's current action text is looked up in actionAdapter; only rows
                        // set to New store edited rates.
                        if(actionAdapter.getItem(actionAdapter.getPosition(rowAction.getText().toString())).equals("New"))
                        {
                            //Change rate only if user can edit.
                            if(canEditRates)
                            {
                                //Parse the rate unless it's empty or a lone decimal point.
                                if(!rateView.getText().toString().equals("") && !rateView.getText().toString().equals("."))
                                {
                                    // Any text other than empty or a lone dot must parse as a
                                    // number, or a NumberFormatException is thrown from this
                                    // watcher before the rate is stored.
                                    Double.parseDouble(rateView.getText().toString());
                                }

                                //Start updating rate
                                int curRow= (int) rateView.getTag();

                                try {
                                    // The rate is stored on the charge chosen by the field's tag.
                                    // Empty text or a lone dot is stored as it stands.
                                    charges.getJSONObject(curRow).put("Rate",rateView.getText());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                });

                quantityView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Applies the same checks as the rate watcher: only a row set to New,
                        // while canEditRates is true, stores typed quantities.
                        if(actionAdapter.getItem(actionAdapter.getPosition(rowAction.getText().toString())).equals("New"))
                        {
                            //Change quantity only if user can edit.
                            if(canEditRates)
                            {
                                //Parse the quantity unless it's empty or a lone decimal point.
                                if(!quantityView.getText().toString().equals("") && !quantityView.getText().toString().equals("."))
                                {
                                    Double.parseDouble(quantityView.getText().toString());
                                }

                                //Start updating quantity.
                                int curRow= (int) quantityView.getTag();
                                try {
                                    charges.getJSONObject(curRow).put("Quantity",quantityView.getText());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

                //Every row starts with the current charge.
                rowAction.setText("Current",false);
                // Replays the item listener so the new row runs through onActionSelected with
                // Current. This records Action and locks rate and quantity before the row is
                // shown.
                rowAction.getOnItemClickListener().onItemClick(null,null,actionAdapter.getPosition("Current"),0);
                JSONObject charge=charges.getJSONObject(i);
                // Rate and Quantity start as empty strings after that call, so a charge never
                // switched to New is sent with a blank rate and quantity.
                charge.put("Quantity","");
                charge.put("Rate","");
                ll.addView(row);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Loads the entire charge data in a JSONArray and posts it
     * in JSON format.
     * */
    protected void submitCharges()
    {

        // A fresh payload and details array are made on each call, so nothing from an earlier
        // submit carries over.
        payload=new JSONObject();
        chargeDetails=new JSONArray();

        TextView effDateView=findViewById(R.id.txtEffectiveDate);
        AutoCompleteTextView mainActionTxt=findViewById(R.id.spnBulkMainAction);

        //The payload will follow a structure as below:
        /*
        'SocietyId'
        'EffectiveDate': [String (yyyy-MM-dd)]
        'MainAction' (New,Remove)
        'BulkChargeDetails': [
            'ChargeId'
            'Action'(Current,New,Remove)
            'Rate',
            'Quantity'
        ]
        'BulkChargeUnits': [
            'UnitId'
        ]
        */

        try {
            DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

            payload.put("SocietyId",MyApplication.societyId);
            // The date field holds dd/MM/yyyy text from setDefaultEffectiveDate or the picker and
            // is rewritten as yyyy-MM-dd, so 05/03/yyyy becomes yyyy-03-05. Text that does not
            // parse throws ParseException; the exception is printed and nothing is posted.
            payload.put("EffectiveDate", outputFormat.format(inputFormat.parse(effDateView.getText().toString())));
            // The main action text is mapped to its label position and then to the id at that
            // position. Id 1 sends New, id 2 sends Remove, and any other id leaves MainAction out.
            int pos=mainActionAdapter.getPosition(mainActionTxt.getText().toString());

            if(mainActionIdAdapter.getItem(pos).equals("1"))
            {
                payload.put("MainAction","New");
            }

            if(mainActionIdAdapter.getItem(pos).equals("2"))
            {
                payload.put("MainAction","Remove");
            }

            JSONArray bulkChargeDetails=new JSONArray();

            for(int i=0;i<charges.length();i++)
            {
                JSONObject bulkChargeDetail=new JSONObject();
                JSONObject charge=charges.getJSONObject(i);
                bulkChargeDetail.put("ChargeId",charge.getString("ChargeId"));
                // getString throws JSONException if a charge lacks Action, Rate or Quantity;
                // loadCharges sets all three on every charge when it builds the rows.
                bulkChargeDetail.put("Action",charge.getString("Action"));
                bulkChargeDetail.put("Rate",charge.getString("Rate"));
                bulkChargeDetail.put("Quantity",charge.getString("Quantity"));
                bulkChargeDetails.put(bulkChargeDetail);
            }

            chargeDetails=bulkChargeDetails;

            payload.put("BulkChargeDetails",bulkChargeDetails);

            JSONArray bulkChargeUnits=new JSONArray();

            // Units are rebuilt from MyApplication.selectedUnits, not from the selectedUnits
            // field filled in onActivityResult.
            for(int i=0;i<MyApplication.selectedUnits.length();i++)
            {
                JSONObject bulkChargeUnit=new JSONObject();
                bulkChargeUnit.put("UnitId",MyApplication.selectedUnits.getJSONObject(i).getString("UnitId"));
                bulkChargeUnits.put(bulkChargeUnit);
            }

            payload.put("BulkChargeUnits",bulkChargeUnits);

            // Posting happens only after the whole payload is built, so any JSONException or
            // ParseException above skips the request.
            postBulkCharge(payload);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the bulk charge data.
     * */
    protected void postBulkCharge(JSONObject payload)
    {
        URL url= null;

        try {
            // The society id and auth token go both into the query string and into the parameter
            // map handed to the task.
            url = new URL("https://api.portal.example/api/bulkcharge?_SocietyId="+MyApplication.societyId+"&_AuthToken="+MyApplication.authToken);


            HashMap<String,String> httpParams=new HashMap<>();
            httpParams.put("_SocietyId",String.valueOf(MyApplication.societyId));
            httpParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            // The task's fields are set before execute because onPreExecute and doInBackground
            // read them. Each call creates a new task because an AsyncTask instance can run only
            // once.
            BulkChargeTask bulkChargeTask=new BulkChargeTask();
            bulkChargeTask.url=url;
            bulkChargeTask.httpClient=httpParams;
            bulkChargeTask.requestBody=payload;
            bulkChargeTask.httpMethod="POST";
            bulkChargeTask.progressMessage="Applying charges to applicable units...";
            bulkChargeTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets default effective date as current date.
     * */
    public void setDefaultEffectiveDate()
    {
        // Calendar months count from 0, so month+1 is shown, and single digits get a leading zero.
        // For example, month index 2 and day 7 give 07/03/ followed by the year, matching the
        // dd/MM/yyyy format that submitCharges parses.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        TextView txtDate=findViewById(R.id.txtEffectiveDate);
        String dayString=String.valueOf(day);
        String monthString=String.valueOf(month+1);

        if(dayString.length()<2)
        {
            dayString="0"+day;
        }

        if(monthString.length()<2)
        {
            monthString="0"+(month+1);
        }

        txtDate.setText(dayString + "/" + monthString + "/" + year);
    }

    /**
     * Effective date picker fragment class to handle dates
     * */
    public static class EffectiveDatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /**
         * The picker opens on today's date, not on the date already in the field.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use today's date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePickerDialog also reports months from 0, so the same +1 and zero padding produce
         * dd/MM/yyyy. The text view is looked up in the hosting activity's layout.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show the chosen date as dd/MM/yyyy
            TextView txtDate = (TextView) getActivity().findViewById(R.id.txtEffectiveDate);
            String dayString=String.valueOf(day);
            String monthString=String.valueOf(month+1);

            if(dayString.length()<2)
            {
                dayString="0"+day;
            }

            if(monthString.length()<2)
            {
                monthString="0"+(month+1);
            }

            txtDate.setText(dayString + "/" + monthString + "/" + year);
        }
    }

    /**
     * Shows dialog with effective date picker.
     * */
    public void ShowEffectiveDatePicker(View view)
    {
        // Shown through the framework fragment manager, which matches the android.app
        // DialogFragment the picker extends.
        DialogFragment newFragment = new EffectiveDatePickerFragment();
        newFragment.show(getFragmentManager(), datePickerTag);
    }


    /**
     * Overriding onActivityResult() to get the units picked in UnitSelectorActivity
     * and show how many of them were selected.
     * */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {

        super.onActivityResult(requestCode,resultCode,data);

        // Request code 1 is the code used when onCreate starts the unit selector. Other codes, or
        // results that are not OK, leave the selection unchanged.
        if(requestCode==1)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                try {

                    TextView totalUnitsView=findViewById(R.id.txtTotalUnits);

                    //Check if all units are selected by the user.
                    if(MyApplication.selectedUnits==null||MyApplication.selectedUnits.length()==0)
                    {
                        // An empty or missing selection clears both the local copy and the count
                        // label.
                        selectedUnits=new JSONArray();
                        totalUnitsView.setText("");
                        return;
                    }

                    // When the number of picked units equals the society's unit count, the shared
                    // array itself is kept and the label reads All Units instead of a number.
                    if(MyApplication.selectedUnits.length()==MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length())
                    {
                        selectedUnits=MyApplication.selectedUnits;
                        totalUnitsView.setText("All Units");
                        return;
                    }

                    //Loads selected Unit IDs in a JSON array.
                    JSONArray selectedUnitsArray=new JSONArray();

                    // Otherwise only the UnitId of each picked unit is copied; for example, 4
                    // picked units show 4 Units.
                    for(int i=0;i< MyApplication.selectedUnits.length();i++)
                    {
                        JSONObject selectedUnitObject=new JSONObject();
                        selectedUnitObject.put("UnitId",MyApplication.selectedUnits.getJSONObject(i).getString("UnitId"));
                        selectedUnitsArray.put(selectedUnitObject);
                    }

                    selectedUnits=selectedUnitsArray;
                    totalUnitsView.setText(selectedUnits.length()+" Units");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overriding onCreate() to inflate appropriate layout and initiate necessary
     * measures for functionality.
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order below matters: the content view must exist before any findViewById, and
        // loadActionAdapters must run before loadCharges, which binds and reads those adapters.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bulk_charge);

        Toolbar toolbar = findViewById(R.id.toolbar);

        //Show Toolbar in Activity
        setSupportActionBar(toolbar);

        //Show Back Navigation button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Show Home Navigation button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        CrashReporter crashReporter=new CrashReporter(this);

        //Set default date as current date
        setDefaultEffectiveDate();

        TextInputLayout effectiveDateTextView=findViewById(R.id.dteEff);

        effectiveDateTextView.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowEffectiveDatePicker(v);
            }
        });

        Button btnApplyCharges = findViewById(R.id.btnApply);

        btnApplyCharges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A charge is sent only when at least one unit has been picked; submitCharges
                // reads MyApplication.selectedUnits.
                if(MyApplication.selectedUnits != null && MyApplication.selectedUnits.length()>0)
                {
                    //Submit Charge if one or more units have been selected to do so.
                    submitCharges();
                    return;
                }

                //Handle request to apply charges without selecting any Units.
                messageDialog.showMessageDialog("Select applicable Units for applying charges.",BulkCharge.this,"OK, Got it!",null);
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Open the unit selector when the end icon of the units field is clicked.
        TextInputLayout spnUnit= findViewById(R.id.selUnits);

        spnUnit.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the unit selector only when the society data lists at least one unit,
                    // tagging the intent with SOURCE BULKCHARGE; the selection comes back through
                    // onActivityResult.
                    if(MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()!=0&&MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units")!=null) {

                        Intent showUnitSelectorIntent = new Intent(BulkCharge.this, UnitSelectorActivity.class);
                        showUnitSelectorIntent.putExtra("SOURCE", "BULKCHARGE");
                        startActivityForResult(showUnitSelectorIntent, 1);
                    }
                    else
                    {
                        //Unit data is not available.
                        messageDialog.showMessageDialog("Could not load list of Units. Go to Society Info from Home Screen to refresh and return.", BulkCharge.this, "OK, Got it!", null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //Load action adapters for action dropdowns.
        loadActionAdapters();
        //Load charges in the screen.
        loadCharges();
        //Show welcome message.
        showWelcomeMessage();
        //Keep the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button and leaves the screen.
        onBackPressed();
        return true;
    }

    /**
     * Class for asynchronously posting bulk charge data.
     * */
    class BulkChargeTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * url, httpMethod, httpClient, requestBody and progressMessage are filled in by
         * postBulkCharge before execute; httpClient holds the parameter map, not a client object.
         */
        public URL url;
        public String httpMethod="GET";
        public HashMap httpClient;
        public JSONObject requestBody;
        public String progressMessage="";
        HttpRequester client;
        /**
         * Built with the enclosing activity when the task is created, so each task is tied to one
         * BulkCharge instance.
         */
        LoadingDialog loadingDialog = new LoadingDialog(BulkCharge.this);

        @Override
        protected void onPreExecute() {

            //Initiate and show progress dialog.
            loadingDialog.setMessage(progressMessage);
            // The dialog cannot be cancelled, so the screen stays blocked until handleResponse
            // dismisses it.
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);

            super.onPreExecute();

            //Instantiate new HTTP Client from HttpRequester class
            client = new HttpRequester();
        }

        /**
         * Runs off the main thread. HttpRequester receives the URL text, method, parameter map,
         * body and activity, and returns the reply as JSON.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {

            //Send HTTP request
            return client.requestObject(url.toString(),httpMethod,httpClient,requestBody,BulkCharge.this);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            // onPostExecute runs on the main thread, so the dialogs, toasts and finish call in
            // handleResponse can touch the UI.
            handleResponse(result);
        }

        protected void handleResponse(JSONObject result)
        {
            try {

                // The loading dialog is dismissed before the status is read, so it closes whatever
                // the reply says.
                loadingDialog.dismiss();

                //Handling for response
                if (result.getString("Status").equals("OK")) {

                    // A status of OK shows the success message only for POST; other methods get no
                    // message.
                    if (httpMethod.equals("POST")) {

                        //Action to be taken when the bulk charge is successful.
                        messageDialog.showMessageDialog("Bulk charges for selected units have been applied.",BulkCharge.this,"OK, got it!",null);
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {

                    // A NOT OK status with the message Authentication Failed closes the screen
                    // after a toast. Any other failure shows the server's StatusMessage in a
                    // dialog.
                    Toast.makeText(BulkCharge.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    //Action to be taken when the bulk charge is unsuccessful.
                    messageDialog.showMessageDialog(result.getString("StatusMessage"),BulkCharge.this,"OK, got it!",null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
