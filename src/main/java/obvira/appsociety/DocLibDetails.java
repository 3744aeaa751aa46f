/*
 * Adds a new document record or edits an existing one, for a residential society. Dropdown choices
 * come from the application-wide society and user data. When the screen opens, it fills parallel
 * name and id arrays for document types and units. Categories are refilled whenever a type is
 * chosen. In edit mode it also starts a GET for the record. The reply comes back through
 * DocumentRequestTask.handleResult, which calls showDocument. Save runs validateAndSave, which
 * checks each typed value against those arrays and maps names to ids by index. submitDocument then
 * sends a POST or PUT. On success the reply updates DocLib's list adapter and the screen closes.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class DocLibDetails extends BaseActivity {

    SocietyActivity dialogs = new SocietyActivity();
    /**
     * Starts empty for a new record. In edit mode the GET reply replaces it, so a save sends every
     * loaded field plus the four fields validateAndSave overwrites.
     */
    JSONObject document = new JSONObject();
    /**
     * Each names array runs parallel to the ids array below it. Index i of docTypeNames belongs to
     * docTypeIds[i], and the same holds for categories and units, so indexOf on a name gives the
     * id.
     */
    String[] docTypeNames = null;
    Integer[] docTypeIds = null;
    String[] categoryNames = null;
    Long[] categoryIds = null;
    String[] unitLabels = null;
    Long[] unitIds = null;
    /**
     * The item's index in the caller's list, which a successful PUT uses to replace that row.
     */
    int position = 0;
    /**
     * The type name passed in by the caller; showDocument shows this name rather than reading one
     * from the fetched record.
     */
    String docType = "";
    ArrayAdapter typeAdapter;
    ArrayAdapter categoryAdapter;
    ArrayAdapter unitAdapter;
    /**
     * Set from the fetched record and passed to every category reload, so changing the type tries
     * to keep the same category text.
     */
    String selectedCategory = "";

    /**
     * Fetches one record by the DocId of MyApplication.selectedItem. The reply is handled
     * asynchronously in DocumentRequestTask.handleResult.
     */
    protected void loadDocument() {

        try {

            String strUrl = "https://api.residencehub.example/api/document/" + String.valueOf(MyApplication.selectedItem.getString("DocId"));

            URL url = new URL(strUrl);

            HashMap hashMap = new HashMap();

            hashMap.put("_SocietyId", String.valueOf(MyApplication.societyId));
            hashMap.put("_AuthToken", String.valueOf(MyApplication.authToken));
            hashMap.put("_idType", "DocId");
            hashMap.put("_UserId", MyApplication.userData.getString("UserId"));

            DocumentRequestTask mytask = new DocumentRequestTask();
            mytask.url = url;
            mytask.params = hashMap;
            mytask.method = "GET";
            mytask.message = "Getting Document...";
            // Returns at once; showDocument runs later on the UI thread, once the response
            // arrives.
            mytask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from a fetched record. Because it looks names up in typeAdapter and
     * docTypeIds, loadDocTypes must already have run.
     */
    protected void showDocument(JSONObject docObj) {

        AutoCompleteTextView spnDocType = findViewById(R.id.spnDocType);
        AutoCompleteTextView tvUnit = findViewById(R.id.spnUnit);
        EditText txtDocDescription = findViewById(R.id.txtDocDescription);

        try {

            spnDocType.setText(docType);
            selectedCategory = docObj.getString("DocCategoryDesc");
            // typeAdapter was built straight from docTypeNames, so its position for a name is also
            // the matching index into docTypeIds.
            loadCategories(docTypeIds[typeAdapter.getPosition(docType)], selectedCategory);

            // A UnitId of "0" means no unit and leaves the field at its placeholder. Other ids are
            // shown as "WingCode/UnitNo", the same format loadUnits builds, so validateAndSave can
            // find the label in unitLabels.
            if (!docObj.getString("UnitId").equals("0")) {
                // Passing false sets the text without starting the dropdown filter.
                tvUnit.setText(docObj.getString("WingCode") + "/" + docObj.getString("UnitNo"), false);
            }

            txtDocDescription.setText(docObj.getString("DocDescription"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the category list for one type. It keeps only society categories whose DocTypeId
     * matches, and fills categoryNames and categoryIds in the same order.
     */
    protected void loadCategories(final int DocTypeId, String selCategory) {

        AutoCompleteTextView spnDocCategory = findViewById(R.id.spnDocCategory);

        try {
            JSONArray cats = MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocCategories");
            JSONArray catByDocType = new JSONArray();

            for (int i = 0; i < cats.length(); i++) {
                JSONObject docCat = cats.getJSONObject(i);

                // Compares both ids as strings, so the JSON field matches whether it holds a
                // number or text.
                if (docCat.getString("DocTypeId").equals(String.valueOf(DocTypeId))) catByDocType.put(docCat);

            }

            // Fresh arrays on every call, so categories of the previously chosen type drop out of
            // both the dropdown and validation.
            categoryNames = new String[catByDocType.length()];
            categoryIds = new Long[catByDocType.length()];

            for (int j = 0; j < catByDocType.length(); j++) {
                JSONObject unit = catByDocType.getJSONObject(j);
                categoryNames[j] = unit.getString("DocCategoryDesc");
                categoryIds[j] = Long.parseLong(unit.getString("DocCategoryId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (categoryNames.length > 0) {

            categoryAdapter = new ArrayAdapter(this, R.layout.spinner, categoryNames);

            spnDocCategory.setAdapter(categoryAdapter);

            // An empty selCategory leaves the field as it is. Otherwise the text is preset without
            // opening the dropdown, and validateAndSave later rejects it if the name is not among
            // this type's categories.
            if (!selCategory.equals("")) {
                spnDocCategory.setText(selCategory, false);
            }

        }

    }

    /**
     * Builds docTypeNames and docTypeIds from the society's DocTypes, in array order. It also
     * wires the type dropdown so each pick reloads the categories.
     */
    protected void loadDocTypes() {

        AutoCompleteTextView spnDocType = findViewById(R.id.spnDocType);

        try {

            docTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").length()];
            docTypeIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").length()];
            for (int j = 0; j < MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").length(); j++) {
                JSONObject docType = MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").getJSONObject(j);
                docTypeNames[j] = docType.getString("DocTypeDesc");
                docTypeIds[j] = Integer.parseInt(docType.getString("DocTypeId"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (docTypeNames.length > 0) {

            typeAdapter = new ArrayAdapter(this, R.layout.spinner, docTypeNames);
            spnDocType.setAdapter(typeAdapter);
            spnDocType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position refers to the filtered list shown under the typed text,
                    // not to the full array. The chosen name is therefore mapped back to its index
                    // in docTypeNames before reading the id.
                    loadCategories(docTypeIds[Arrays.asList(docTypeNames).indexOf(typeAdapter.getItem(position).toString())], selectedCategory);
                }
            });
        }

    }

    /**
     * Builds the unit choices. The last slot is always a "Select Unit" placeholder with id 0,
     * after the user's own units or, when the user has none listed and is an admin, after every
     * society unit.
     */
    protected void loadUnits() {


        try {


            // Used unchanged when there are no units, so the arrays hold only the placeholder.
            unitLabels = new String[1];
            unitIds = new Long[1];

            int _len = 0;

            // Example: a user with units A/101 and A/102 gets labels [A/101, A/102, Select Unit]
            // and ids [their ids, 0].
            if (!MyApplication.userData.isNull("Units")) {

                if (MyApplication.userData.getJSONArray("Units").length() > 0) {

                    _len = MyApplication.userData.getJSONArray("Units").length();

                    unitLabels = new String[_len + 1];
                    unitIds = new Long[_len + 1];

                    for (int j = 0; j < _len; j++) {

                        JSONObject unit = MyApplication.userData.getJSONArray("Units").getJSONObject(j);
                        unitLabels[j] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                        unitIds[j] = Long.parseLong(unit.getString("UnitId"));

                    }
                }
            } else {
                if (MyApplication.isAdmin) {

                    _len = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length();

                    unitLabels = new String[_len + 1];
                    unitIds = new Long[_len + 1];

                    for (int j = 0; j < _len; j++) {

                        JSONObject unit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(j);
                        unitLabels[j] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                        unitIds[j] = Long.parseLong(unit.getString("UnitId"));

                    }
                }
            }

            // _len is the number of real units, so this is always the last index of both arrays.
            unitLabels[_len] = "Select Unit";
            unitIds[_len] = 0L;

            if (unitLabels.length > 0) {

                unitAdapter = new ArrayAdapter(this, R.layout.spinner, unitLabels);
                AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
                spnUnit.setAdapter(unitAdapter);
                // The form opens on the placeholder, which counts as "no unit" when saving.
                spnUnit.setText(unitLabels[_len], false);
            } else {
                dialogs.showMessageDialog("No Units mapped to this user could be found.", this, "OK, got it!", null);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs the checks in order and shows one message for the first that fails, handing the
     * offending field to the dialog. Empty fields are checked first, then exact membership of each
     * text in its names array. This matters because the text fields accept free typing, and a name
     * missing from the array would give index -1 in the lookups below.
     */
    protected void validateAndSave() {

        AutoCompleteTextView spnDocType = findViewById(R.id.spnDocType);
        AutoCompleteTextView spnDocCategory = findViewById(R.id.spnDocCategory);
        AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
        EditText txtDocDescription = findViewById(R.id.txtDocDescription);

        if (spnDocType.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Select a Document Type", this, "OK, Got it!", spnDocType);
        } else if (spnDocCategory.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Select a Document Category", this, "OK, Got it!", spnDocCategory);
        } else if (txtDocDescription.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Provide a Document Description", this, "OK, Got it!", txtDocDescription);
        } else if (!Arrays.asList(docTypeNames).contains(spnDocType.getText().toString())) {
            dialogs.showMessageDialog("Select a Document Type", this, "OK, Got it!", spnDocType);
        } else if (!Arrays.asList(unitLabels).contains(spnUnit.getText().toString())) {
            dialogs.showMessageDialog("Select a Unit", this, "OK, Got it!", spnUnit);
        } else if (!Arrays.asList(categoryNames).contains(spnDocCategory.getText().toString())) {
            dialogs.showMessageDialog("Select a Document Category", this, "OK, Got it!", spnDocCategory);
        } else if (docTypeIds[Arrays.asList(docTypeNames).indexOf(spnDocType.getText().toString())] == 2 && unitIds[Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString())] == 0) {
            dialogs.showMessageDialog("Please select an applicable unit for a Unit related Document", this, "OK, Got it!", spnUnit);
        } else {

            try {

                // Only these four fields are written. In edit mode everything else in document
                // still holds the values loaded by the GET.
                document.put("SocietyId", MyApplication.societyId);
                document.put("DocDescription", txtDocDescription.getText());
                document.put("UnitId", unitIds[Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString())]);
                document.put("DocCategoryId", categoryIds[Arrays.asList(categoryNames).indexOf(spnDocCategory.getText().toString())]);

                submitDocument(document);

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }
    }

    /**
     * Sends the record. formMode 1 chooses POST and formMode 2 chooses PUT, and handleResult uses
     * the method to decide between adding and updating a list row.
     */
    protected void submitDocument(JSONObject docObj) {

        try {

            String strUrl = "";

            if (MyApplication.formMode == 1) {
                strUrl = "https://api.residencehub.example/api/document?_AuthToken=" + MyApplication.authToken;
            }

            if (MyApplication.formMode == 2) {
                strUrl = "https://api.residencehub.example/api/document?_AuthToken=" + MyApplication.authToken;
            }

            URL url = new URL(strUrl);

            HashMap hashMap = new HashMap();

            hashMap.put("_SocietyId", String.valueOf(MyApplication.societyId));
            hashMap.put("_AuthToken", String.valueOf(MyApplication.authToken));


            DocumentRequestTask mytask = new DocumentRequestTask();
            mytask.url = url;
            mytask.params = hashMap;
            mytask.body = docObj;
            mytask.message = "Saving Document...";

            if (MyApplication.formMode == 1) {
                mytask.method = "POST";
            }
            if (MyApplication.formMode == 2) {
                mytask.method = "PUT";
            }

            mytask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


    }


    protected void showWelcome() {

        TextView txtWelcome = findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Residence Hub");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the form, reads the list position and type name from the intent, and fills the type
     * and unit dropdowns. In edit mode it then starts loading the record.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doclib_details);

        new CrashReporter(this);

        setSupportActionBar(findViewById(R.id.toolbar));

        Intent intent = getIntent();

        position = intent.getIntExtra("Position", 0);
        docType = intent.getStringExtra("DocType");

        // Must run before a fetched record reaches showDocument, which reads typeAdapter and
        // docTypeIds.
        loadDocTypes();
        loadUnits();

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // formMode 2 is edit; only then is an existing record fetched.
        if (MyApplication.formMode == 2) {
            loadDocument();
        }

        showWelcome();

        //hide soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * One-shot request task. The caller sets url, method, params, body and message before
     * execute(), and the reply goes to handleResult on the UI thread.
     */
    class DocumentRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public String method = "GET";
        public HashMap params;
        public JSONObject body;
        public String message = "";
        HttpRequester api;

        /**
         * Bound to the activity, so the dialog shows over this screen while the request runs.
         */
        LoadingDialog loadingDialog = new LoadingDialog(DocLibDetails.this);

        @Override
        protected void onPreExecute() {

            // Reads message here, after the caller has set it.
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);

            super.onPreExecute();
            // api is created here, before doInBackground uses it through request.
            api = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            return request(params);
        }

        /**
         * Acts on the reply according to method. A GET fills the form. A POST or PUT pushes the
         * returned record into DocLib's list and closes the screen. An authentication failure
         * closes the screen with a toast, and any other status shows the server's message.
         */
        protected void handleResult(JSONObject result) {

            try {

                loadingDialog.dismiss();

                if (result.getString("Status").equals("OK")) {

                    if (method.equals("GET")) {

                        loadingDialog.dismiss();

                        // Takes the first entry of the Documents array as the record.
                        document = result.getJSONArray("Documents").getJSONObject(0);

                        MyApplication.selectedItem = document;

                        showDocument(MyApplication.selectedItem);

                    }

                    if (method.equals("PUT") || method.equals("POST")) {

                        document = result.getJSONArray("Documents").getJSONObject(0);

                        // documentAdapter is read through DocLib. The null check skips the list
                        // update when no adapter is set.
                        if (method.equals("PUT") && DocLib.documentAdapter != null) {
                            DocLib.documentAdapter.updateItem(position, document);
                        } else if (method.equals("POST") && DocLib.documentAdapter != null) {
                            DocLib.documentAdapter.addItem(document);
                        }

                        loadingDialog.dismiss();
                        // Cleared before the activity closes.
                        document = null;
                        finish();
                    }

                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {

                    // The screen is closed because requests with this token cannot succeed.
                    Toast.makeText(DocLibDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();

                } else {
                    // The screen stays open, so the user can correct the input and save again.
                    dialogs.showMessageDialog(result.getString("StatusMessage"), DocLibDetails.this, "OK, got it!", null);

                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }

        protected JSONObject request(Void... params) {

            // Runs on the background thread. Any message from the server comes back inside the
            // returned object rather than as an exception.
            return api.requestObject(url.toString(), method, this.params, body, DocLibDetails.this);
        }
    }
}
