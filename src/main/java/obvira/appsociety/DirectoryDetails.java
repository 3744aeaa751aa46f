/*
 * Shows a form for adding or editing one society unit, fills its four drop-down fields from
 * MyApplication.societyData, and sends the entered values to the unit API. onCreate fills the
 * lists and wires Save and Cancel; in form mode 2 it also fetches the selected unit so showUnit
 * can prefill the form. validateAndSave checks each field against parallel name and id arrays,
 * turns each chosen name into its id, and hands the JSON to submitUnit, which uses POST for mode 1
 * and PUT for mode 2. One inner AsyncTask runs both the fetch and the save behind a non-cancelable
 * loading dialog. On success it stores the result in unitData, updates Directory's adapter after a
 * save, and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen behind the unit add/edit form; MyApplication.formMode chosen before launch decides
 * whether it fetches an existing unit and whether Save posts or puts.
 */
public class DirectoryDetails extends BaseActivity {

    SocietyActivity dialogs = new SocietyActivity();
    /**
     * Holds the unit being shown or built; handleResponse replaces it with the server's copy and
     * clears it to null after a successful save.
     */
    JSONObject unitData = new JSONObject();
    ArrayAdapter unitTypeAdapter;
    ArrayAdapter wingAdapter;
    ArrayAdapter areaUnitAdapter;
    ArrayAdapter categoryAdapter;
    /**
     * Each ids/names pair is parallel: names[i] is shown in the drop-down and ids[i] is what gets
     * sent, so both arrays of a pair must be filled from the same JSON element.
     */
    long[] unitTypeIds = null;
    String[] unitTypeNames = null;
    long[] wingIds = null;
    String[] wingNames = null;
    long[] areaUnitIds = null;
    String[] areaUnitNames = null;
    long[] categoryIds = null;
    String[] categoryNames = null;
    /**
     * Taken from the launching intent's "position" extra; in form mode 2 it must be a decimal
     * integer string, because submitUnit parses it with Integer.parseInt and only catches
     * MalformedURLException.
     */
    String position = "";

    /**
     * The URL path carries the selected unit's UnitId; if selectedUnit has no UnitId the
     * JSONException is caught and logged and no request is sent.
     */
    protected void loadUnit() {
        try {

            String strURL = "https://api.appsociety.in/api/unit/" + MyApplication.selectedUnit.getString("UnitId");

            URL url = new URL(strURL);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            DirectoryDetails.UnitRequestTask asyncTask = new DirectoryDetails.UnitRequestTask();
            asyncTask.url = url;
            asyncTask.params = params;
            asyncTask.method = "GET";
            asyncTask.message = "Getting Unit Details...";
            asyncTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The false argument to setText keeps each AutoCompleteTextView from filtering and opening its
     * drop-down while prefilling. Fields are set in this order, so a missing key leaves it and
     * every later field blank.
     */
    protected void showUnit(JSONObject unit) {
        AutoCompleteTextView selectedUnitType = findViewById(R.id.spnUnitType);
        AutoCompleteTextView selectedWing = findViewById(R.id.spnWing);
        EditText unitNo = findViewById(R.id.txtUnitNo);
        EditText unitArea = findViewById(R.id.txtUnitArea);
        AutoCompleteTextView selectedAreaUnit = findViewById(R.id.spnAreaUnit);
        AutoCompleteTextView selectedCategory = findViewById(R.id.spnUnitCategory);
        try {
            selectedUnitType.setText(unit.getString("UnitType"), false);
            selectedWing.setText(unit.getString("WingName"), false);
            selectedCategory.setText(unit.getString("CategoryDesc"), false);
            selectedAreaUnit.setText(unit.getString("AreaUnit"), false);
            unitNo.setText(unit.getString("UnitNo"));
            unitArea.setText(unit.getString("UnitArea"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the four drop-down lists from the society JSON; validateAndSave later maps a typed
     * name back to its id by index in these arrays.
     */
    protected void loadSpinners() {
        AutoCompleteTextView spnUnitType = findViewById(R.id.spnUnitType);
        AutoCompleteTextView spnWing = findViewById(R.id.spnWing);
        AutoCompleteTextView spnAreaUnit = findViewById(R.id.spnAreaUnit);
        AutoCompleteTextView spnUnitCategory = findViewById(R.id.spnUnitCategory);
        try {

            unitTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitTypes").length()];
            unitTypeIds = new long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitTypes").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitTypes").length(); i++) {
                unitTypeNames[i] = MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitTypes").getJSONObject(i).getString("UnitTypeDesc");
                unitTypeIds[i] = Long.parseLong(MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitTypes").getJSONObject(i).getString("UnitTypeId"));
            }

            unitTypeAdapter = new ArrayAdapter(this, R.layout.spinner, unitTypeNames);
            spnUnitType.setAdapter(unitTypeAdapter);


            wingNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Wings").length()];
            wingIds = new long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Wings").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Wings").length(); i++) {
                JSONObject wing = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Wings").getJSONObject(i);
                wingNames[i] = wing.getString("WingName");
                wingIds[i] = Long.parseLong(wing.getString("WingId"));
            }

            wingAdapter = new ArrayAdapter(this, R.layout.spinner, wingNames);
            spnWing.setAdapter(wingAdapter);

            JSONArray areaUnits = MyApplication.societyData.getJSONObject("_Society").getJSONArray("AreaUnits");
            areaUnitNames = new String[areaUnits.length()];
            areaUnitIds = new long[areaUnits.length()];
            for (int i = 0; i < areaUnits.length(); i++) {
                areaUnitNames[i] = areaUnits.getJSONObject(i).getString("AreaUnitDesc");
                areaUnitIds[i] = Long.parseLong(areaUnits.getJSONObject(i).getString("AreaUnitId"));
            }
            areaUnitAdapter = new ArrayAdapter(this, R.layout.spinner, areaUnitNames);
            spnAreaUnit.setAdapter(areaUnitAdapter);

            JSONArray categories = MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitCategories");
            categoryNames = new String[categories.length()];
            categoryIds = new long[categories.length()];
            for (int i = 0; i < categories.length(); i++) {
                categoryNames[i] = categories.getJSONObject(i).getString("CategoryDesc");
                categoryIds[i] = Long.parseLong(categories.getJSONObject(i).getString("UnitCategoryId"));
            }
            categoryAdapter = new ArrayAdapter(this, R.layout.spinner, categoryNames);
            spnUnitCategory.setAdapter(categoryAdapter);


            // These assignments replace the area unit arrays and adapter built just above, so the
            // arrays from this block are the ones validateAndSave reads.
            areaUnitNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("AreaUnits").length()];
            areaUnitIds = new long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("AreaUnits").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("AreaUnits").length(); i++) {
                areaUnitNames[i] = MyApplication.societyData.getJSONObject("_Society").getJSONArray("AreaUnits").getJSONObject(i).getString("AreaUnitDesc");
                areaUnitIds[i] = Long.parseLong(MyApplication.societyData.getJSONObject("_Society").getJSONArray("AreaUnits").getJSONObject(i).getString("AreaUnitId"));
            }

            areaUnitAdapter = new ArrayAdapter(this, R.layout.spinner, areaUnitNames);
            spnAreaUnit.setAdapter(areaUnitAdapter);

            // One extra slot is reserved for the prompt, so with 3 categories both arrays have
            // length 4 and category i sits at index i+1.
            categoryNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitCategories").length() + 1];
            categoryIds = new long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitCategories").length() + 1];

            // First entry is a placeholder prompt with id 0
            categoryNames[0] = "Select Unit Category";
            categoryIds[0] = 0;

            // Writes at i+1 so the prompt keeps index 0; the prompt's id 0 never reaches
            // submitUnit because validateAndSave rejects index 0.
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitCategories").length(); i++) {
                categoryNames[i + 1] = MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitCategories").getJSONObject(i).getString("CategoryDesc");
                categoryIds[i + 1] = Long.parseLong(MyApplication.societyData.getJSONObject("_Society").getJSONArray("UnitCategories").getJSONObject(i).getString("UnitCategoryId"));
            }

            categoryAdapter = new ArrayAdapter(this, R.layout.spinner, categoryNames);
            spnUnitCategory.setAdapter(categoryAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The drop-downs are read as plain EditText since only their text is needed. The emptiness
     * test trims the text but the name lookup does not, so a name with stray spaces counts as
     * unmatched.
     */
    protected void validateAndSave() {

        EditText spnUnitType = findViewById(R.id.spnUnitType);
        EditText spnWing = findViewById(R.id.spnWing);
        EditText txtUnitNo = findViewById(R.id.txtUnitNo);
        EditText txtUnitArea = findViewById(R.id.txtUnitArea);
        EditText spnAreaUnit = findViewById(R.id.spnAreaUnit);
        EditText spnUnitCategory = findViewById(R.id.spnUnitCategory);

        // Fields are checked in this order and only the first empty or unmatched one is reported, with its view
        // passed to the dialog.
        if (spnUnitType.getText().toString().trim().equals("") || Arrays.asList(unitTypeNames).indexOf(spnUnitType.getText().toString()) < 0) {
            dialogs.showMessageDialog("Select a Unit Type", this, "OK, Got it!", spnUnitType);
        } else if (spnUnitCategory.getText().toString().trim().equals("") || Arrays.asList(categoryNames).indexOf(spnUnitCategory.getText().toString()) < 1) {
            dialogs.showMessageDialog("Select a Unit Category", this, "OK, Got it!", spnUnitCategory);
        } else if (spnWing.getText().toString().trim().equals("") || Arrays.asList(wingNames).indexOf(spnWing.getText().toString()) < 0) {
            dialogs.showMessageDialog("Select a Wing", this, "OK, Got it!", spnWing);
        } else if (txtUnitNo.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Enter a Unit Number", this, "OK, Got it!", txtUnitNo);
        } else if (txtUnitArea.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Enter Unit Area", this, "OK, Got it!", txtUnitArea);
        } else if (spnAreaUnit.getText().toString().trim().equals("") || Arrays.asList(areaUnitNames).indexOf(spnAreaUnit.getText().toString()) < 0) {
            dialogs.showMessageDialog("Select unit of Area", this, "OK, Got it!", spnAreaUnit);
        } else {
            try {
                unitData.put("SocietyId", String.valueOf(MyApplication.societyId));
                // Every index here is known to be valid because the checks above passed; indexOf
                // returns the first match, so if two entries share a name the first one's id is
                // sent.
                unitData.put("WingId", String.valueOf(wingIds[Arrays.asList(wingNames).indexOf(spnWing.getText().toString())]));
                unitData.put("UnitTypeId", String.valueOf(unitTypeIds[Arrays.asList(unitTypeNames).indexOf(spnUnitType.getText().toString())]));
                unitData.put("AreaUnitId", String.valueOf(areaUnitIds[Arrays.asList(areaUnitNames).indexOf(spnAreaUnit.getText().toString())]));
                unitData.put("UnitCategoryId", String.valueOf(categoryIds[Arrays.asList(categoryNames).indexOf(spnUnitCategory.getText().toString())]));
                unitData.put("UnitNo", txtUnitNo.getText());
                unitData.put("UnitArea", txtUnitArea.getText());
                submitUnit(unitData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both modes use the same URL, and only the HTTP method differs. If formMode is neither 1 nor
     * 2, strURL stays empty, new URL throws MalformedURLException, and the catch below logs it
     * without sending anything.
     */
    protected void submitUnit(JSONObject unit) {
        try {
            String strURL = "";

            // Mode 1 adds a new unit (POST), mode 2 updates an existing one (PUT)
            if (MyApplication.formMode == 1)
                strURL = "https://api.appsociety.in/api/unit?_AuthToken=" + MyApplication.authToken;

            if (MyApplication.formMode == 2)
                strURL = "https://api.appsociety.in/api/unit?_AuthToken=" + MyApplication.authToken;

            URL url = new URL(strURL);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            DirectoryDetails.UnitRequestTask asyncTask = new DirectoryDetails.UnitRequestTask();
            asyncTask.url = url;
            asyncTask.params = params;
            asyncTask.body = unit;
            asyncTask.message = "Saving Unit...";
            if (MyApplication.formMode == 1)
                asyncTask.method = "POST";
            if (MyApplication.formMode == 2) {
                asyncTask.method = "PUT";
                // The list position is carried to the task so that, after a successful PUT,
                // handleResponse can replace that row in Directory's adapter.
                asyncTask.unitPosition = Integer.parseInt(position);
            }
            asyncTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a generic greeting when no society data is loaded; a society without
     * SocietyShortName leaves the label as it is in the layout.
     */
    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null)
            txtWelcome.setText("Welcome to App Society");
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
        setContentView(R.layout.activity_directory_details);
        // Read before loadUnit or Save can run, since submitUnit needs it in mode 2.
        position = getIntent().getStringExtra("position");
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs before the Save listener is attached, so the name and id arrays are already filled
        // whenever validateAndSave is called.
        loadSpinners();

        Button btnSave = (Button) findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSave();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only edit mode fetches the unit; in add mode the form starts empty.
        if (MyApplication.formMode == 2) {
            loadUnit();
        }

        showWelcome();
        // Keeps the soft keyboard hidden when the screen opens, even though a text field may take
        // focus.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Runs one HTTP request; the caller sets url, params, body, method and message before
     * execute(), and a new instance is made for each request because an AsyncTask runs only once.
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread.
     */
    class UnitRequestTask extends AsyncTask<Void, Void, JSONObject> {


        private HttpRequester api;
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String method;
        public String message;
        /**
         * Used only for PUT, as the Directory list row to overwrite.
         */
        int unitPosition = 0;
        /**
         * Bound to the outer activity so the dialog appears over this screen.
         */
        LoadingDialog loadingDialog = new LoadingDialog(DirectoryDetails.this);

        /**
         * Defaults to a GET with an empty dialog message until the caller overrides them.
         */
        public UnitRequestTask() {
            method = "GET";
            message = "";
        }

        @Override
        protected JSONObject doInBackground(Void... param) {
            return request();
        }

        protected JSONObject request() {
            // api is created in onPreExecute, which AsyncTask always runs before doInBackground,
            // so it is set by the time this line runs.
            JSONObject response = api.requestObject(url.toString(), method, this.params, this.body, DirectoryDetails.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }

        /**
         * Decides the outcome from the Status field. For OK, a GET prefills the form, and a POST
         * or PUT updates Directory's list and closes the screen. A status of "NOT OK" with
         * "Authentication Failed" shows a toast and closes. Any other status shows StatusMessage
         * in a dialog with no view to focus. A JSONException, for example a missing Status, is
         * only logged, though the dialog has already been dismissed.
         */
        protected void handleResponse(JSONObject response) {
            try {
                loadingDialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        loadingDialog.dismiss();
                        // The fetched unit is also stored as MyApplication.selectedUnit, so other
                        // screens see the server's latest copy.
                        unitData = response.getJSONObject("_Unit");
                        MyApplication.selectedUnit = unitData;
                        showUnit(unitData);

                    }

                    if (method.equals("PUT") || method.equals("POST")) {
                        // The saved unit is read as the first element of the Units array in the
                        // response.
                        unitData = response.getJSONArray("Units").getJSONObject(0);

                        // POST appends a new row, while PUT overwrites the row at unitPosition
                        // taken from the intent's position extra.
                        if (method.equals("POST"))
                            Directory.unitAdapter.addItem(unitData);

                        if (method.equals("PUT"))
                            Directory.unitAdapter.updateItem(unitPosition, unitData);

                        loadingDialog.dismiss();
                        // Cleared before finish so no stale unit stays in this activity after the
                        // save.
                        unitData = null;
                        finish();
                    }

                } else if (response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(DirectoryDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else
                    dialogs.showMessageDialog(response.getString("StatusMessage"), DirectoryDetails.this, "OK, got it!", null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The message and non-cancelable state are set here on the UI thread, so the user
            // cannot dismiss the dialog while the request runs.
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
    }
}
