/*
 * Shows a form for one vehicle of the current unit, blank for adding when MyApplication.formMode
 * is 1 or filled from the server for editing when it is 2, and sends the entered values back.
 * onCreate wires the buttons and, in edit mode, calls loadVehicle, whose background task fetches
 * the record and hands it to showVehicle. The Save button runs submitVehicle, which checks the
 * required fields, copies the form into vehicleData and passes it to postVehicle. Both requests go
 * through the inner UnitVehicleTask, whose onPostExecute uses the HTTP method to decide between
 * filling the form and updating the UnitDetails list adapter and closing. vehicleData is shared
 * across these steps: the GET fills it, submit extends it, and it is replaced and then cleared
 * after a save.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitVehicleDetails extends BaseActivity {
    /**
     * Supplies the type labels to the type field, and submitVehicle looks up the typed text in it
     * to find the matching index.
     */
    ArrayAdapter typeAdapter;
    SocietyActivity helper = new SocietyActivity();
    /**
     * In edit mode this holds the fetched server record, so submitVehicle overwrites only the form
     * fields and keeps every other key the server returned. In add mode it starts empty and gets
     * its ids in submitVehicle.
     */
    JSONObject vehicleData = new JSONObject();
    /**
     * Parallel to the adapter labels, so adapter index i maps to server id typeIds[i]. Null until
     * setupVehicleTypes runs in onCreate.
     */
    Integer[] typeIds = null;
    /**
     * List index of the edited vehicle, read from the "Position" extra in edit mode. onPostExecute
     * uses it to replace that row after a PUT. In add mode it stays 0 and is unused.
     */
    public int position = 0;

    /**
     * Builds the two-entry type list. For example, choosing "4-Wheeler" gives adapter index 1, and
     * typeIds[1] yields server id 1.
     */
    private void setupVehicleTypes() {
        AutoCompleteTextView type = (AutoCompleteTextView) findViewById(R.id.spnType);
        String[] arrayOfTypes = {"2-Wheeler", "4-Wheeler"};
        // Server type ids, in the same order as the labels above
        typeIds = new Integer[]{2, 1};
        typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner, arrayOfTypes);
        type.setAdapter(typeAdapter);
    }
    /**
     * Starts the GET for the vehicle picked in MyApplication.selectedVehicle, using its
     * UnitVehicleId as the last path segment. If that key is missing, a JSONException is caught
     * and nothing loads, so in edit mode the toolbar is never set as action bar.
     */
    protected void loadVehicle() {
        try {

            String endPoint = "https://api.residentportal.example/api/unitvehicle/" + MyApplication.selectedVehicle.getString("UnitVehicleId");

            URL url = new URL(endPoint);
            // Society id and auth token go to the requester as parameters rather than in the URL.
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            UnitVehicleDetails.UnitVehicleTask unitTask = new UnitVehicleDetails.UnitVehicleTask();
            unitTask.url = url;
            unitTask.params = params;
            unitTask.method = "GET";
            unitTask.message = "Getting Unit Vehicle Data...";

            unitTask.execute();

        } catch (MalformedURLException | JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the form from a server record and sets the toolbar as action bar, which onCreate skips
     * in edit mode. getString throws on the first missing key, so every field after it is left
     * empty.
     */
    protected void showVehicle(JSONObject jObject) {
        TextView vehicleRegnNo = (EditText) findViewById(R.id.txtVehicleRegnNo);
        TextView regdOwner = (TextView) findViewById(R.id.txtRegdOwner);
        TextView docNo = (TextView) findViewById(R.id.txtDocNo);
        TextView make = (TextView) findViewById(R.id.txtMake);
        TextView model = (TextView) findViewById(R.id.txtModel);
        TextView colour = (TextView) findViewById(R.id.txtColour);
        TextView parkingNo = (TextView) findViewById(R.id.txtParkingNo);
        TextView barrierTagId = (TextView) findViewById(R.id.txtBarrierTagId);

        AutoCompleteTextView vehicleType = (AutoCompleteTextView) findViewById(R.id.spnType);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            vehicleRegnNo.setText(jObject.getString("VehicleRegnNo"));
            regdOwner.setText(jObject.getString("RegisteredOwner"));
            docNo.setText(jObject.getString("DocumentNo"));
            make.setText(jObject.getString("Make"));
            model.setText(jObject.getString("Model"));
            colour.setText(jObject.getString("Colour"));
            parkingNo.setText(jObject.getString("ParkingNo"));
            barrierTagId.setText(jObject.getString("BarrierTagId"));

            // Passing false sets the text without filtering, so the suggestion dropdown does not
            // pop up.
            vehicleType.setText(jObject.getString("VehicleType"), false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when Save is clicked. The registration number is checked before the type, so at most
     * one dialog appears and focus goes to the first empty required field. Only when both are
     * non-blank are the fields copied into vehicleData and sent.
     */
    protected void submitVehicle() {
        EditText vRegnNo = (EditText) findViewById(R.id.txtVehicleRegnNo);
        TextView rOwner = (TextView) findViewById(R.id.txtRegdOwner);
        TextView docNo = (TextView) findViewById(R.id.txtDocNo);
        TextView make = (TextView) findViewById(R.id.txtMake);
        TextView model = (TextView) findViewById(R.id.txtModel);
        TextView colour = (TextView) findViewById(R.id.txtColour);
        TextView parkingNo = (TextView) findViewById(R.id.txtParkingNo);
        TextView barrierTagId = (TextView) findViewById(R.id.txtBarrierTagId);

        AutoCompleteTextView vehicleType = (AutoCompleteTextView) findViewById(R.id.spnType);

        boolean vehicleregnnoerror = false;
        boolean vehicletypeerror = false;

        if (vRegnNo.getText().toString().trim().equals("")){vehicleregnnoerror = true;}
        if (vehicleType.getText().toString().trim().equals("")){vehicletypeerror = true;}

        if (vehicleregnnoerror == true){
            helper.showMessageDialog("Enter Vehicle Regn No.", this, "OK, Got it!", vRegnNo);
        } else if (vehicletypeerror){
            helper.showMessageDialog("Select Vehicle Type", this, "OK, Got it!", vehicleType);
        } else {

            try {
                // Mode 1 adds a new vehicle, so the record needs its ids
                if (MyApplication.formMode == 1) {
                    // A zero id together with the UnitId of the current unit marks the record as
                    // new. In edit mode, both ids come from the fetched record instead.
                    vehicleData.put("UnitVehicleId", 0);
                    vehicleData.put("UnitId", MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitId"));
                }
                vehicleData.put("SocietyId", MyApplication.societyId);
                vehicleData.put("VehicleRegnNo", vRegnNo.getText());

                int selectedTypeId = -1;

                // If the typed text matches no adapter label and the index is negative,
                // VehicleTypeId is not written. In edit mode the fetched value then stays.
                int itemIndex = helper.indexOfItem(vehicleType.getText().toString(), vehicleType.getAdapter());
                if (itemIndex >= 0) selectedTypeId = typeIds[itemIndex];
                if (selectedTypeId >= 0) vehicleData.put("VehicleTypeId", selectedTypeId);

                vehicleData.put("RegisteredOwner", rOwner.getText());
                vehicleData.put("DocumentNo", docNo.getText());
                vehicleData.put("Make", make.getText());
                vehicleData.put("Model", model.getText());
                vehicleData.put("Colour", colour.getText());
                vehicleData.put("ParkingNo", parkingNo.getText());
                vehicleData.put("BarrierTagId", barrierTagId.getText());
                postVehicle(vehicleData);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Sends the record built by submitVehicle. The form mode picks POST for mode 1 and PUT for
     * mode 2. Society id and token are sent both in the query string and as parameters.
     */
    protected void postVehicle(JSONObject jObject) {
        try {

            String endPoint = "https://api.residentportal.example/api/unitvehicle";
            endPoint = endPoint + "?_SocietyId=" + MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken;

            URL url = new URL(endPoint);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            UnitVehicleDetails.UnitVehicleTask unitTask = new UnitVehicleDetails.UnitVehicleTask();
            unitTask.url = url;
            unitTask.params = params;
            unitTask.body = jObject;
            unitTask.message = "Saving Unit Vehicle...";
            // For any other form mode, method keeps the task default "GET".
            if (MyApplication.formMode == 1) unitTask.method = "POST";
            if (MyApplication.formMode == 2) unitTask.method = "PUT";

            unitTask.execute();

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the society short name from MyApplication.societyData, which is set when a society is
     * stored. If no society data is present, a generic greeting is shown.
     */
    protected void showWelcome() {
        TextView lblWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            lblWelcome.setText("Welcome to App Society");
        } else {
            try {
                lblWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Joins wing code and unit number with no separator, for example "B" and "204" give "B204". A
     * missing key leaves the label unchanged.
     */
    protected void showUnitNo() {
        TextView lblUnitNo = (TextView) findViewById(R.id.txtUnitNo);
        try {
            lblUnitNo.setText(MyApplication.unitInfo.getJSONObject("_Unit").getString("WingCode") + MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitNo"));
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_details_vehicle);
        new CrashReporter(this);
        // The position is only needed in edit mode, to update the right row after the PUT.
        if (MyApplication.formMode == 2) {
            position = this.getIntent().getIntExtra("Position", 0);
        }
        Button btnSave;
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVehicle();
            }
        });

        Button btnCancel;
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Mode 2 edits an existing vehicle, which is loaded from the server first
        if (MyApplication.formMode == 2) {
            loadVehicle();
        } else {
            // In add mode nothing is loaded, so the toolbar is set here. In edit mode showVehicle
            // sets it after the GET returns.
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }
        setupVehicleTypes();
        showWelcome();
        showUnitNo();
        // Keeps the soft keyboard hidden when the form opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Runs one API request off the UI thread behind a non-cancelable loading dialog. Callers set
     * url, params, method, message and optionally body before execute. Each request uses a new
     * instance because an AsyncTask runs only once.
     */
    class UnitVehicleTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String method = "GET";
        public String message = "";
        LoadingDialog dialog = new LoadingDialog(UnitVehicleDetails.this);

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // apiClient is created in onPreExecute, which runs on the UI thread before this
            // background step.
            JSONObject response = apiClient.requestObject(url.toString(), method, params, body, UnitVehicleDetails.this);
            return response;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(message);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            try {
                if (jObject.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        vehicleData = jObject.getJSONArray("UnitVehicles").getJSONObject(0);

                        Toolbar toolbar = findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);
                        showVehicle(vehicleData);
                    }

                    if (method.equals("PUT") || method.equals("POST")) {
                        vehicleData = jObject.getJSONArray("UnitVehicles").getJSONObject(0);
                        if (method.equals("PUT")) UnitDetails.vehicleAdapter.updateItem(position, vehicleData);
                        if (method.equals("POST")) UnitDetails.vehicleAdapter.addItem( vehicleData);
                        // Clears the shared record once it has been handed to the list adapter.
                        vehicleData = null;
                        finish();
                    }

                    dialog.dismiss();

                } else if (jObject.getString("Status").equals("NOT OK") && jObject.getString("StatusMessage").equals("Authentication Failed")) {
                    dialog.dismiss();
                    Toast.makeText(UnitVehicleDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    dialog.dismiss();
                    helper.showMessageDialog(jObject.getString("StatusMessage"), UnitVehicleDetails.this, "OK, got it!", null);
                }

            } catch (JSONException ex) {
                dialog.dismiss();
                ex.printStackTrace();
            }
        }
    }
}
