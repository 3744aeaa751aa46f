/*
 * Creates or edits one request. onCreate fills the unit and type lists from the society and user
 * JSON cached in MyApplication. It then selects the first type, which loads that type's natures,
 * and shows today's date. When formMode is 2, it also fetches the stored request through a GET
 * RequestTask, and the result fills the form. On save, the fields are checked, the chosen texts
 * are turned into ids through the parallel name and id arrays, and the request is sent as a POST
 * (formMode 1) or a PUT (formMode 2). On success the list adapter in Request is updated and the
 * screen closes.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDetails extends BaseActivity {

    /**
     * Used only to show message dialogs that can move focus to the field at fault.
     */
    SocietyActivity dialogs = new SocietyActivity();
    ArrayAdapter typeAdapter, natureAdapter, unitAdapter;
    /**
     * In edit mode this is replaced by the request fetched from the server, so UserId and
     * UserRequestId come from there. saveRequest writes the form values into it, and a successful
     * save sets it to null.
     */
    JSONObject requestJson = new JSONObject();

    /**
     * Each pair of arrays is parallel: index i in the names array and index i in the ids array
     * describe the same item. Each pair stays null until its load method runs.
     */
    String[] typeNames = null;
    Integer[] typeIds = null;

    String[] natureNames = null;
    Integer[] natureIds = null;

    String[] unitNames = null;
    Long[] unitIds = null;

    /**
     * Row of this request in the caller's list, taken from the intent. After a successful PUT, the
     * list row at this index is replaced.
     */
    int selectedPosition = 0;

    String requestText = "";
    String requestSubject = "";

    /**
     * Copies a fetched request into the views. The date is converted from yyyy-MM-dd to
     * dd/MM/yyyy. If any key is missing, the steps after it are skipped and those views keep their
     * earlier text.
     */
    protected void fillForm(JSONObject request) {

        AutoCompleteTextView reqTypeView = findViewById(R.id.spnRequestType);
        AutoCompleteTextView reqNatureView = findViewById(R.id.spnRequestNature);
        AutoCompleteTextView unitView = findViewById(R.id.spnUnit);

        EditText reqSubject = findViewById(R.id.txtRequestSubject);
        EditText reqText = findViewById(R.id.txtRequestText);
        TextView reqDate = findViewById(R.id.txtRequestDate);

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // SimpleDateFormat.parse reads only the leading date, so any time text after it is
            // ignored.
            reqDate.setText(sdf2.format(sdf1.parse(request.getString("CreatedDate"))));
            reqTypeView.setText(request.getString("RequestType"), false);
            // Natures are reloaded for the stored type before the nature text is set.
            // loadRequestNatures puts its first entry into the view, and the next line overwrites
            // that with the stored nature. If the type text is not in typeNames, the nature list
            // stays as it was for the default type.
            int typeIdx = Arrays.asList(this.typeNames).indexOf(request.getString("RequestType"));
            if (typeIdx >= 0) loadRequestNatures(this.typeIds[typeIdx]);
            reqNatureView.setText(request.getString("RequestNature"), false);
            // Uses the same WingCode/UnitNo format as loadUnits, so saveRequest can find this text
            // in unitNames.
            unitView.setText(request.getString("WingCode") + "/" + request.getString("UnitNo"), false);
            reqSubject.setText(request.getString("RequestSubject"));
            requestSubject = reqSubject.getText().toString();
            reqText.setText(request.getString("RequestText"));
            requestText = reqText.getText().toString();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the current request by its UserRequestId. The response reaches handleResult, which
     * stores it and calls fillForm. If currentRequest has no UserRequestId, the JSONException is
     * caught and no request is sent.
     */
    protected void loadRequest() {
        try {
            RequestTask rt = new RequestTask();
            HashMap map = new HashMap<>();
            URL url = new URL("https://api.housing-portal.example/api/request/");
            map.put("_SocietyId", String.valueOf(MyApplication.societyId));
            map.put("_AuthToken", String.valueOf(MyApplication.authToken));
            map.put("_Id",MyApplication.currentRequest.getString("UserRequestId"));
            map.put("_IdType","UserRequestId");
            map.put("_StatusId","0");
            rt.url = url;
            rt.params = map;
            rt.method = "GET";
            rt.progressMessage = "Getting Request Data...";
            rt.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the nature list from the society natures whose RequestTypeId equals reqTypeId. If
     * none match, natureNames and natureIds become empty and the view's list and text are cleared.
     */
    protected void loadRequestNatures(int reqTypeId) {

        // The nature view is cleared or reset each time the type changes, so a nature from another
        // type cannot stay selected.
        final AutoCompleteTextView natureView = findViewById(R.id.spnRequestNature);

        try {
            List<String> nms = new ArrayList<>();
            List<Integer> nids = new ArrayList<>();
            this.natureNames = new String[MyApplication.societyData.getJSONObject("_Society")
                    .getJSONArray("RequestNatures").length()];
            this.natureIds = new Integer[MyApplication.societyData.getJSONObject("_Society").
                    getJSONArray("RequestNatures").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").
                    getJSONArray("RequestNatures").length(); i++) {
                JSONObject nature = MyApplication.societyData.getJSONObject("_Society").
                        getJSONArray("RequestNatures").getJSONObject(i);
                // Ids are held as strings in the JSON and parsed to int for the comparison.
                if (Integer.parseInt(nature.getString("RequestTypeId")) == reqTypeId) {
                    nms.add(nature.getString("RequestNatureDesc"));
                    nids.add(Integer.parseInt(nature.getString("RequestNatureId")));
                }
            }
            this.natureNames = nms.toArray(new String[nms.size()]);
            this.natureIds = nids.toArray(new Integer[nids.size()]);
            // A new adapter is built on every call, so the dropdown offers only the natures of the
            // given type.
            this.natureAdapter = new ArrayAdapter(this,
                    R.layout.spinner, this.natureNames);
            natureView.setAdapter(this.natureAdapter);
            if (this.natureNames.length > 0) {
                natureView.setText(this.natureNames[0],false);
            } else {
                natureView.setText("", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills typeNames and typeIds in JSON order and sets up the dropdown. It then selects the
     * first type and runs the click listener directly, so that type's natures load at startup. If
     * the society has no types, no adapter or listener is set and natureNames stays null.
     */
    protected void loadRequestTypes() {
        final AutoCompleteTextView reqTypeView = findViewById(R.id.spnRequestType);
        try {
            this.typeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("RequestTypes").length()];
            this.typeIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("RequestTypes").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("RequestTypes").length(); i++) {
                JSONObject type = MyApplication.societyData.getJSONObject("_Society").getJSONArray("RequestTypes").getJSONObject(i);
                this.typeNames[i] = type.getString("RequestTypeDesc");
                this.typeIds[i] = Integer.parseInt(type.getString("RequestTypeId"));
            }
            if (this.typeNames.length > 0) {
                this.typeAdapter = new ArrayAdapter(this,
                        R.layout.spinner, this.typeNames);
                reqTypeView.setAdapter(this.typeAdapter);
                reqTypeView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The listener ignores position and looks up the view's current
                                // text. For example, with typeNames ["A","B"] and typeIds [3,7],
                                // choosing "B" finds index 1 and loads natures for id 7.
                                int ntCode = RequestDetails.this.typeIds[
                                        Arrays.asList(RequestDetails.this.typeNames)
                                                .indexOf(reqTypeView.getText().toString())];
                                loadRequestNatures(ntCode);
                            }
                        });
                reqTypeView.setText(this.typeNames[0],false);
                // Null views and zero position are passed here because the listener reads only the
                // view's text, not its arguments.
                reqTypeView.getOnItemClickListener().onItemClick(null, null, 0, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Admins get every unit of the society; other users get only the units in their own user data.
     * Each name is WingCode/UnitNo, so wing "A" and unit "101" give "A/101", with UnitId parsed to
     * a Long at the same index. No unit is preselected, so the user must pick one.
     */
    protected void loadUnits() {
        final AutoCompleteTextView unitView = findViewById(R.id.spnUnit);
        try {

            if (MyApplication.isAdmin) {
                this.unitNames = new String[MyApplication.societyData.getJSONObject("_Society")
                        .getJSONArray("Units").length()];
                this.unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").
                        getJSONArray("Units").length()];
                for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").
                        getJSONArray("Units").length(); i++) {
                    JSONObject unt = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                    this.unitNames[i] = unt.getString("WingCode") + '/' + unt.getString("UnitNo");
                    this.unitIds[i] = Long.parseLong(unt.getString("UnitId"));
                }
            } else {
                this.unitNames = new String[MyApplication.userData.getJSONArray("Units").length()];
                this.unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                    JSONObject unt = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                    this.unitNames[i] = unt.getString("WingCode") + '/' + unt.getString("UnitNo");
                    this.unitIds[i] = Long.parseLong(unt.getString("UnitId"));
                }
            }

            // With no units, no adapter is set and unitNames stays empty. saveRequest then rejects
            // any unit text, because none can be found in the array.
            if (this.unitNames.length > 0) {
                this.unitAdapter = new ArrayAdapter(this,
                        R.layout.spinner, this.unitNames);
                unitView.setAdapter(this.unitAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in order and shows a message for the first empty or unlisted one only. Text made only
     * of spaces counts as empty because of trim. When every field is filled, the request JSON is
     * built and sent.
     */
    protected void saveRequest() {
        final AutoCompleteTextView reqTypeView = findViewById(R.id.spnRequestType);
        final AutoCompleteTextView reqNatureView = findViewById(R.id.spnRequestNature);
        final AutoCompleteTextView unitView = findViewById(R.id.spnUnit);
        final EditText reqSubject = findViewById(R.id.txtRequestSubject);
        final EditText reqText = findViewById(R.id.txtRequestText);

        if (unitView.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Select a Unit", this,
                    "OK, Got it!", unitView);
        } else if (reqTypeView.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Select a Request Type", this,
                    "OK, Got it!", reqTypeView);
        } else if (reqNatureView.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Select a Request Nature", this,
                    "OK, Got it!", reqNatureView);
        } else if (Arrays.asList(this.unitNames).indexOf(unitView.getText().toString()) < 0) {
            dialogs.showMessageDialog("Select a Unit", this,
                    "OK, Got it!", unitView);
        } else if (Arrays.asList(this.typeNames).indexOf(reqTypeView.getText().toString()) < 0) {
            dialogs.showMessageDialog("Select a Request Type", this,
                    "OK, Got it!", reqTypeView);
        } else if (Arrays.asList(this.natureNames).indexOf(reqNatureView.getText().toString()) < 0) {
            dialogs.showMessageDialog("Select a Request Nature", this,
                    "OK, Got it!", reqNatureView);
        } else if (reqSubject.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Enter a subject for this request (50 chars)", this,
                    "OK, Got it!", reqSubject);
        } else if (reqText.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Enter your request text (200 chars)", this,
                    "OK, Got it!", reqText);
        } else {
            try {
                this.requestJson.put("SocietyId", MyApplication.societyId);
                // A new request (formMode 1) takes the logged-in user's id and status 0. In edit
                // mode the UserId already in the fetched requestJson is kept.
                if (MyApplication.formMode == 1) {
                    this.requestJson.put("UserId", MyApplication.userData.getString("UserId"));
                    this.requestJson.put("StatusId", 0);
                }
                else
                    this.requestJson.put("UserId", this.requestJson.getString("UserId"));

                this.requestJson.put("RequestText", reqText.getText());
                this.requestJson.put("RequestSubject", reqSubject.getText());
                // Each id is taken from the same index as its name in the parallel arrays.
                this.requestJson.put("UnitId",
                        this.unitIds[
                                Arrays.asList(this.unitNames).indexOf(
                                        unitView.getText().toString())]);
                this.requestJson.put("RequestNatureId",
                        this.natureIds[
                                Arrays.asList(this.natureNames).indexOf(
                                        reqNatureView.getText().toString())]);
                this.requestJson.put("RequestTypeId",
                        this.typeIds[
                                Arrays.asList(this.typeNames).indexOf(
                                        reqTypeView.getText().toString())]);

                // In edit mode the existing attachments are sent back from currentRequest, which
                // handleResult set to the fetched request.
                if (MyApplication.formMode == 2)
                    this.requestJson.put("RequestAttachments",
                            MyApplication.currentRequest.getJSONArray("RequestAttachments"));

                submitRequest(requestJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * formMode 1 puts the society id and token in the query, and formMode 2 puts only the token.
     * For any other mode urlStr stays empty, new URL throws MalformedURLException, the exception
     * is caught, and nothing is sent. If the user data has no UserId, the request goes out without
     * the _UserId param.
     */
    protected void submitRequest(JSONObject request) {
        try {
            String urlStr = "";
            if (MyApplication.formMode == 1)
                urlStr = "https://api.housing-portal.example/api/request?_SocietyId=" +
                    MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken;
            if (MyApplication.formMode == 2)
                urlStr = "https://api.housing-portal.example/api/request?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(urlStr);
            RequestTask rt = new RequestTask();
            HashMap map = new HashMap<>();
            map.put("_SocietyId", String.valueOf(MyApplication.societyId));
            map.put("_AuthToken", String.valueOf(MyApplication.authToken));
            try {
                map.put("_UserId",MyApplication.userData.getString("UserId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rt.url = url;
            rt.params = map;
            rt.body = request;
            rt.progressMessage = "Saving Request...";
            // A method is chosen only for modes 1 and 2; otherwise the task keeps its default,
            // GET.
            if (MyApplication.formMode == 1) rt.method = "POST";
            if (MyApplication.formMode == 2) rt.method = "PUT";
            rt.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a generic greeting when no society data is loaded. A missing short name leaves
     * the view's text unchanged.
     */
    protected void showWelcome() {
        TextView tc = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            tc.setText("Welcome to Housing Portal");
        } else {
            try {
                tc.setText("Welcome to " + MyApplication.societyData.getJSONObject(
                        "_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds dd/MM/yyyy by hand, padding day and month to two digits. Calendar.MONTH counts from
     * zero, hence the +1. For example, day 5 and MONTH 2 give "05/03" followed by the year.
     */
    public void setTodayDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String s = "";
        TextView reqDate = findViewById(R.id.txtRequestDate);
        if (String.valueOf(day).length() < 2) {
            s = "0" + day;
        } else {
            s = String.valueOf(day);
        }
        if (String.valueOf(month + 1).length() < 2) {
            s = s + "/" + "0" + (month + 1);
        } else {
            s = s + "/" + (month + 1);
        }
        s = s + "/" + year;
        reqDate.setText(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        new CrashReporter(this);

        // Defaults to row 0 when the caller passed no position.
        this.selectedPosition = getIntent().getIntExtra("SelectedPosition", 0);
        // Units and types are loaded first, so the arrays exist before the fetched request is
        // matched against them in fillForm.
        loadUnits();
        loadRequestTypes();
        // In edit mode this date is later overwritten by fillForm with the request's CreatedDate.
        setTodayDate();

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRequest();
            }
        });

        Button btnExit = findViewById(R.id.btnCancel);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The fetch runs in the background; its result fills the form after onCreate has returned.
        if (MyApplication.formMode == 2) loadRequest();

        showWelcome();

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Attachments are hidden for a new request; for an existing one the icon is tinted white like
     * the paste icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notice_details, menu);
        MenuItem pasteItem = menu.findItem(R.id.action_paste_body);
        pasteItem.getIcon().setTint(Color.WHITE);
        if (MyApplication.formMode == 1)
            menu.findItem(R.id.action_attachments).setVisible(false);
        else
            menu.findItem(R.id.action_attachments).getIcon().setTint(Color.rgb(255, 255, 255));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Replaces the request text with the first clipboard item. An empty clipboard or a clip
        // that is not plain text only shows a message.
        if (id == R.id.action_paste_body) {
            ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (!(clipMan.hasPrimaryClip())) {
                this.dialogs.showMessageDialog("Nothing to paste", this,
                        "OK, Got it!", null);
            } else if (!(clipMan.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                this.dialogs.showMessageDialog("The data you are trying to paste is not plain text. ",
                        this, "OK, Got it!", null);
            } else {
                ClipData.Item clipItem = clipMan.getPrimaryClip().getItemAt(0);
                EditText reqText = findViewById(R.id.txtRequestText);
                reqText.setText(clipItem.getText().toString());
            }
        }

        if (id == R.id.action_attachments) {
            try {
                if (MyApplication.formMode == 2) {
                    MyApplication.attachmentSource = "request";
                    // The source and id are stored in MyApplication before Attachment starts. The
                    // id comes from the fetched requestJson's UserRequestId.
                    MyApplication.attachmentSourceId = Long.parseLong(this.requestJson.getString("UserRequestId"));
                    Intent intent = new Intent(this, Attachment.class);
                    intent.putExtra("SOURCE", "REQUESTDETAILS");
                    startActivity(intent);
                }
                else {
                    this.dialogs.showMessageDialog("Please save the request and then edit it to add attachments",this,"OK, Got It!",null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached for handled items too, so the superclass also sees every selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one HTTP call. The caller sets url, params, body, method and progressMessage before
     * execute. onPreExecute shows a dialog that cannot be cancelled and creates the HttpRequester.
     * doInBackground calls the API off the main thread, and onPostExecute passes the JSON response
     * to handleResult on the main thread.
     */
    class RequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap params;
        public JSONObject body;
        public String method = "GET";
        public String progressMessage = "";

        /**
         * Created with the task, so the task must be constructed while this activity exists.
         */
        LoadingDialog loadingDialog = new LoadingDialog(RequestDetails.this);
        /**
         * Assigned in onPreExecute, which runs before doInBackground, so callApi always finds it
         * set.
         */
        HttpRequester httpRequester;

        protected JSONObject callApi(Void... voids) {
            JSONObject response = httpRequester.requestObject(this.url.toString(), this.method, this.params, this.body, RequestDetails.this);
            return response;
        }

        /**
         * With Status OK, a GET stores the first element of Requests as requestJson and
         * currentRequest, then fills the form. A POST or PUT stores the returned request, appends
         * it to the list (POST) or replaces the row at selectedPosition (PUT), clears requestJson
         * and closes the screen. An authentication failure shows a toast and closes the screen;
         * any other status shows the server's StatusMessage.
         */
        protected void handleResult(JSONObject response) {
            try {
                loadingDialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {
                        loadingDialog.dismiss();
                        RequestDetails.this.requestJson =
                                response.getJSONArray("Requests").getJSONObject(0);
                        // The assignment expression sets MyApplication.currentRequest and passes
                        // the same object to fillForm.
                        RequestDetails.this.fillForm(
                                MyApplication.currentRequest =
                                        RequestDetails.this.requestJson);
                    }
                    if (this.method.equals("PUT") || this.method.equals("POST")) {
                        RequestDetails.this.requestJson =
                                response.getJSONArray("Requests").getJSONObject(0);
                        if (this.method.equals("PUT"))
                            Request.requestAdapter.updateItem(
                                    RequestDetails.this.selectedPosition,
                                    RequestDetails.this.requestJson);
                        if (this.method.equals("POST"))
                            Request.requestAdapter.addItem(RequestDetails.this.requestJson);
                        loadingDialog.dismiss();
                        RequestDetails.this.requestJson = null;
                        RequestDetails.this.finish();
                    }
                } else if (response.getString("Status").equals("NOT OK") &&
                        response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(RequestDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    RequestDetails.this.finish();
                } else {
                    RequestDetails.this.dialogs.showMessageDialog(
                            response.getString("StatusMessage"), RequestDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject ret = this.callApi(voids);
            return ret;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            this.handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(this.progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            httpRequester = new HttpRequester();
        }
    }
}
