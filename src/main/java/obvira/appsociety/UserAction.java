/*
 * Lists the societies from a phone-number lookup as rows the user can act on, offering login or
 * registration for each, or a not-found message with options to open NewSoc1 or close. onCreate
 * reads the mobile number and calls loadActions, which splits MyApplication.phoneLookup's
 * UsersByPhone entries by ActionType. It then builds one section per kind through
 * createSectionView, which uses createRowView for each entry. A row's button calls
 * validateSocietyCode, which runs SocietyCodeTask to fetch the society by its code. On success the
 * task stores the result through storeSociety and opens Login or Registration2. The register path
 * sets MyApplication.societyId and the societyName field before the request, and openRegistration
 * later reads societyName and mobileNo.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAction extends BaseActivity {
    SocietyActivity helper = new SocietyActivity();
    /**
     * mobileNo comes from the launching intent and may be null if the extra is absent. societyName
     * is set only when a Register button is clicked.
     */
    String mobileNo = "", societyName = "";

    /**
     * Builds one society row. actionType 1 makes a LOGIN button carrying the row's user name, and
     * 2 makes a REGISTER button carrying the user type. Any other value leaves the user text and
     * the button unset and without a listener. A missing key stops the fill at that point, but the
     * row is still returned.
     */
    private View createRowView(final JSONObject societyObject, final Context context, final int actionType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.activity_begin_useraction_item_row, null);

        TextView txtSocietyCode;
        TextView txtSocietyName;
        TextView txtUser;
        Button btnAction;

        txtSocietyCode = (TextView) rowView.findViewById(R.id.txtSocietyCode);
        txtSocietyName = (TextView) rowView.findViewById(R.id.txtSocietyName);
        txtUser = (TextView) rowView.findViewById(R.id.txtUser);
        btnAction = (Button) rowView.findViewById(R.id.btnAction);

        try {
            txtSocietyCode.setText(societyObject.getString("SocietyCode"));
            txtSocietyName.setText(societyObject.getString("SocietyName"));

            if (actionType == 1) {
                txtUser.setText("User: " + societyObject.getString("UserName") +
                        "(" + societyObject.getString("UserTypeDesc") + ")");
                btnAction.setText("LOGIN");

                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Login needs the user name only, so the user type is passed empty.
                            validateSocietyCode(societyObject.getString("SocietyCode"), societyObject.getString("UserName"), "", 1);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                    }
                });
            }

            if (actionType == 2) {
                txtUser.setText("User Type: " + societyObject.getString("UserTypeDesc"));
                btnAction.setText("REGISTER");

                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Sets the global society id before the request. storeSociety later
                            // overwrites it with the id from the response on success.
                            MyApplication.societyId = Long.parseLong(societyObject.getString("SocietyId"));
                            societyName = societyObject.getString("SocietyName");

                            validateSocietyCode(societyObject.getString("SocietyCode"), "", societyObject.getString("UserTypeDesc"), 2);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
            }

            txtSocietyName.setText(societyObject.getString("SocietyName"));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return rowView;
    }

    /**
     * Builds one titled section. action 0 is the not-found case, and only there are the new and
     * close buttons given listeners. With a non-null list, one row per entry is added to the
     * section table.
     */
    private View createSectionView(final JSONArray societyList, final Context context, int action) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout sectionView = (LinearLayout) inflater.inflate(R.layout.activity_begin_useraction_item, null);

        Button btnNew;
        Button btnClose;
        LinearLayout llItemTable;
        TextView lblWelcome;

        lblWelcome = (TextView) sectionView.findViewById(R.id.lblWelcome);
        // 0: no society found, 1: login choices, 2: registration choices
        switch (action) {
            case 0 :
                lblWelcome.setText("Sorry, we could not find your Mobile Number registered with any societies using AppSociety."
                + " Please contact your manager or a member of managing committee to get access to AppSociety, if you are sure your society uses AppSociety."
                + " Or click an option below.");
                lblWelcome.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                lblWelcome.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

                btnNew = (Button) sectionView.findViewById(R.id.btnNew);
                btnNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UserAction.this,  NewSoc1.class);
                        startActivity(intent);
                        finish();
                    }
                });
                btnClose = (Button) sectionView.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                break;
            case 1: lblWelcome.setText(" Choose a Society to Log in");break;
            case 2: lblWelcome.setText(" Select a Society to Register with");break;
        }

        LinearLayout.LayoutParams params;

        // The not-found section is built with a null list, so it gets no rows.
        if (societyList != null) {
            // Full width, wrapped height and weight 1, reapplied to the table after each row is
            // added.
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1
            );

            llItemTable = (LinearLayout) sectionView.findViewById(R.id.tblUserActionItem);
            // Clears whatever the inflated layout put in the table, so only the built rows remain.
            llItemTable.removeAllViews();

            for (int i = 0; i < societyList.length(); i++) {
                try{
                    // An entry that is not a JSON object is skipped, and the remaining rows are
                    // still built.
                    View rowView = createRowView(societyList.getJSONObject(i), context, action);
                    llItemTable.addView(rowView);
                    llItemTable.setLayoutParams(params);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sectionView;
    }

    /**
     * Expects the society-code response to hold a "_Society" object with a SocietyId. The whole
     * response becomes MyApplication.societyData, which UnitVehicleDetails reads for its welcome
     * text, and it is also saved through the helper. A JSON error skips the remaining steps, but
     * the caller still opens the next screen.
     */
    protected void storeSociety(JSONObject societyObject) {
        try {
            MyApplication.societyId = Long.parseLong(societyObject.getJSONObject("_Society").getString("SocietyId"));
            MyApplication.societyData = societyObject;
            helper.saveSocietyDefinition(societyObject, this);
            helper.updateSocietyList(societyObject, this);
        } catch (JSONException jex){
            jex.printStackTrace();
        }
    }

    /**
     * A missing or JSON-null UsersByPhone counts as an empty list. Entries whose ActionType is
     * neither "Login" nor "Register" are ignored. For example, two login entries and no register
     * entries yield a single login section. A JSON error stops building, and sections already
     * added stay on screen.
     */
    protected void loadActions() {
        try {
            JSONArray actions = new JSONArray();
            JSONArray loginActions =new JSONArray();
            JSONArray registerActions = new JSONArray();
            if (!MyApplication.phoneLookup.isNull("UsersByPhone"))
                actions = MyApplication.phoneLookup.getJSONArray("UsersByPhone");

            for (int i = 0; i < actions.length(); i++) {
                JSONObject jObject = actions.getJSONObject(i);
                if (jObject.getString("ActionType").equals("Login")){
                    loginActions.put(jObject);
                }
                if (jObject.getString("ActionType").equals("Register")){
                    registerActions.put(jObject);
                }
            }
            LinearLayout appselList = (LinearLayout) findViewById(R.id.llActions);
            if (loginActions.length() > 0) appselList.addView(createSectionView(loginActions, this, 1));
            if (registerActions.length() > 0) appselList.addView(createSectionView(registerActions, this, 2));
            // Only when both lists are empty is the not-found section shown.
            if (loginActions.length() == 0 && registerActions.length() == 0) appselList.addView(createSectionView(null, this, 0));
        } catch (JSONException jex){
            jex.printStackTrace();
        }
    }

    /**
     * Finishes this screen, so back navigation does not return to the society list.
     */
    protected void openLogin(String userName) {
        Intent intent = new Intent(UserAction.this,  Login.class);

        intent.putExtra("UserName", userName);
        startActivity(intent);
        finish();
    }

    protected void openRegistration(String userTypeDesc) {
        Intent intent = new Intent(UserAction.this,  Registration2.class);
        intent.putExtra("MobileNo", mobileNo);
        intent.putExtra("UserTypeDesc", userTypeDesc);
        intent.putExtra("SocietyName", societyName);
        startActivity(intent);
        finish();
    }

    /**
     * Looks up the society by code through a GET with the code as the "_Code" parameter.
     * actionType selects the progress text, and after success it decides between login and
     * registration. For values other than 1 or 2 the message stays empty, and nothing opens after
     * success.
     */
    protected void validateSocietyCode(String enteredSocietyCode, String userName, String userTypeDesc, int actionType) {
        SocietyCodeTask socTask = new SocietyCodeTask();

        try {
            HashMap params = new HashMap();

            if (actionType == 1) socTask.progressMessage = "Validating AppSociety Code for Login...";
            if (actionType == 2) socTask.progressMessage = "Validating AppSociety Code for Registration...";

            socTask.url = new URL("https://api.residentportal.example/api/society");
            params.put("_Code", enteredSocietyCode);
            socTask.type = "societycode";
            socTask.userName = userName;
            socTask.userTypeDesc = userTypeDesc;
            socTask.params = params;
            socTask.httpMethod = "GET";
            socTask.actionType = actionType;

            socTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_useraction);
        // The number is passed on to registration unchanged.
        mobileNo = getIntent().getStringExtra("MobileNo");

        loadActions();
    }

    /**
     * Carries a request and the follow-up choice in its public fields, which validateSocietyCode
     * sets before execute. type is always "societycode" from that caller.
     */
    class SocietyCodeTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String type = "";
        public int actionType = 0;
        public String userName = "";
        public String userTypeDesc = "";
        public String httpMethod = "";
        public String progressMessage = "";
        LoadingDialog dialog = new LoadingDialog(UserAction.this);

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // Any exception in the request becomes a null result, which onPostExecute reports as a
            // connection problem.
            try {
                JSONObject response = apiClient.requestObject(url.toString(), httpMethod, params, body, UserAction.this);
                return response;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(progressMessage);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            // The request failed in the background
            if (jObject == null) {
                dialog.dismiss();
                helper.showMessageDialog("Could not validate the AppSociety Code. Please check your connection and try again.", UserAction.this, "OK, Got it!", null);
                return;
            }
            try {
                // Only "OK" leads on. Any other status shows the server's StatusMessage.
                if (jObject.getString("Status").equals("OK")) {

                    // Another type value would only dismiss the dialog.
                    if (type.equals("societycode")) {
                        storeSociety(jObject);
                        if (actionType == 1) {
                            openLogin(userName);
                        }
                        if (actionType == 2) {
                            openRegistration(userTypeDesc);
                        }
                    }

                    // The dialog is dismissed after the next activity has been started.
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    helper.showMessageDialog(jObject.getString("StatusMessage"), UserAction.this, "OK, Got it!", null);
                }

            } catch (JSONException ex) {
                // Covers a response without Status, or without StatusMessage on failure.
                dialog.dismiss();
                ex.printStackTrace();
                helper.showMessageDialog("Could not validate the AppSociety Code. Please check your connection and try again.", UserAction.this, "OK, Got it!", null);
            }
        }
    }
}
