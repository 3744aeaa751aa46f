/*
 * Collects the admin user's name, mobile number and email, adds them to
 * MyApplication.newSocietyData as AdminUserDetails, and posts that whole object to a fixed enquiry
 * endpoint. onCreate restores earlier admin details through loadAdminDetails, wires a back button
 * to NewSoc1 and wires a finish button to saveAdminDetails. saveAdminDetails checks the fields,
 * stores the details, then sets up and executes a SubmitEnquiryTask. The task shows a loading
 * dialog, sends the request off the main thread, and back on the main thread either opens NewSoc5
 * or shows an error and stays on this screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.common.HttpRequester;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final setup step: collects the admin contact details and submits the whole new-society data.
 */
public class NewSoc4 extends BaseActivity {
    /**
     * An inner AsyncTask, so its callbacks can reach the activity's views and methods. Callers
     * must set url, headers and payload before execute(). apiClient is created in onPreExecute,
     * which runs on the main thread before doInBackground, so that callback order is what makes
     * apiClient non-null when the request is sent.
     */
    class SubmitEnquiryTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public URL url;
        public HashMap headers;
        public JSONObject payload;

        /**
         * Created with the activity when the task is constructed, shown in onPreExecute, and
         * dismissed on every outcome in onPostExecute.
         */
        LoadingDialog progressDialog = new LoadingDialog(NewSoc4.this);

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject data = null;
            try {
                // Any exception from the request is printed and becomes a null result, which
                // onPostExecute reports as a failed send.
                data = apiClient.requestObject(url.toString(), "POST", headers, payload, NewSoc4.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            EditText txtName = (EditText)findViewById(R.id.txtName);
            //Request failed; close the dialog and tell the user
            if (result == null) {
                progressDialog.dismiss();
                Toast.makeText(NewSoc4.this, "Could not send your data. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Only Status "OK" advances to NewSoc5. Any other value shows the server's
                // StatusMessage and stays here so the user can submit again. A missing key (a
                // failed request answers an empty object) throws JSONException, which closes the
                // dialog and tells the user.
                if(result.getString("Status").equals("OK")) {
                    progressDialog.dismiss();
                    Intent intent = new Intent(NewSoc4.this, NewSoc5.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    progressDialog.dismiss();
                    Toast registrationStatusMessage = Toast.makeText(NewSoc4.this, result.getString("StatusMessage"), Toast.LENGTH_LONG);
                    registrationStatusMessage.show();
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                Toast.makeText(NewSoc4.this, "Could not send your data. Please try again.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setMessage("Sending your Data...");
            progressDialog.showDialog();
            progressDialog.setCancelable(false);

            super.onPreExecute();

            apiClient = new HttpRequester();
        }
    }



    /**
     * Refills the three fields from an earlier AdminUserDetails, for example when the user comes
     * back to this screen. The values were uppercased when saved, so a name typed as "abc" comes
     * back as "ABC". A missing key throws JSONException and leaves the fields not yet set as the
     * layout defined them.
     */
    protected void loadAdminDetails(){
        if (MyApplication.newSocietyData != null) {
            try {
                TextView txtSocietyName = (TextView) findViewById(R.id.txtSocietyName);
                txtSocietyName.setText(MyApplication.newSocietyData.getString("SocietyName"));

                if(MyApplication.newSocietyData.has("AdminUserDetails")) {
                    EditText txtName = (EditText) findViewById(R.id.txtName);
                    EditText txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
                    EditText txtEmail = (EditText) findViewById(R.id.txtEmail);

                    txtName.setText(MyApplication.newSocietyData.getJSONObject("AdminUserDetails").getString("AdminName"));
                    txtMobileNo.setText(MyApplication.newSocietyData.getJSONObject("AdminUserDetails").getString("AdminMobileNo"));
                    txtEmail.setText(MyApplication.newSocietyData.getJSONObject("AdminUserDetails").getString("AdminEmail"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The checks run in order, and the first empty field shows its message. Nothing is stored or
     * sent until all three fields are filled.
     */
    protected void saveAdminDetails(Context context) {
        EditText txtName = (EditText)findViewById(R.id.txtName);
        EditText txtMobileNo = (EditText)findViewById(R.id.txtMobileNo);
        EditText txtEmail = (EditText)findViewById(R.id.txtEmail);

        if (txtName.getText().toString().trim().equals("")){
            String errorMessage = "Provide name of the admin user for your society to continue";
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
        else if (txtMobileNo.getText().toString().equals("")){
            String errorMessage = "Provide 10 digit mobile of the admin user for your society to continue";
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
        else if (txtEmail.getText().toString().equals("")){
            String errorMessage = "Provide email address of the admin user for your society to continue";
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
        else {
            JSONObject adminUserDetails = new JSONObject();

            try {
                // All three values are uppercased before they are stored, the mobile number and
                // email included.
                adminUserDetails.put("AdminName", txtName.getText().toString().toUpperCase());
                adminUserDetails.put("AdminMobileNo", txtMobileNo.getText().toString().toUpperCase());
                adminUserDetails.put("AdminEmail", txtEmail.getText().toString().toUpperCase());
                // Stored in the new-society data before sending, because the payload is that
                // object. The details stay there even if the request fails.
                MyApplication.newSocietyData.put("AdminUserDetails", adminUserDetails);

                SubmitEnquiryTask submitData = new SubmitEnquiryTask();
                // A fixed URL. MalformedURLException is caught together with JSONException below,
                // and in that case no request is sent.
                submitData.url = new URL("https://api.sample.example/api/enquiry");
                // An empty map, so this code adds no headers of its own.
                submitData.headers = new HashMap();
                // The task gets the shared object itself, so the request carries everything the
                // earlier steps put in it, along with these admin details.
                submitData.payload = MyApplication.newSocietyData;
                submitData.execute();
            }catch (JSONException | MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsoc4);

        loadAdminDetails();

        Button btnNewSoc1 = (Button) findViewById(R.id.btnNewSoc1);
        btnNewSoc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the first step, NewSoc1, not to NewSoc3, and the fields on this
                // screen are not saved first.
                Intent intent = new Intent(v.getContext(), NewSoc1.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnFinish = (Button) findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press runs the checks again and, when they pass, starts a new
                // SubmitEnquiryTask.
                saveAdminDetails(v.getContext());
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
