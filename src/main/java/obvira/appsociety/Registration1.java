/*
 * First registration step: checks the society code the user entered against the backend "society"
 * endpoint. A valid reply is stored in shared MyApplication state and through the helper, then the
 * app moves on to Login if chkUser is checked, or to Registration2 if not. A separate button opens
 * the Enquiry screen.
 */
package obvira.appsociety;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class Registration1 extends AppCompatActivity {

    SocietyActivity helper = new SocietyActivity();
    protected void openEnquiry(View view) {
        Intent intent = new Intent(this,Enquiry.class);
        startActivity(intent);
    }

    /**
     * Calls the society endpoint in the background. A result of null or a Status other than "OK"
     * is handled the same way, with one invalid-code message.
     */
    class SocietyValidationTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap<String, String> params;
        ProgressDialog progressDialog = new ProgressDialog(Registration1.this);

        @Override
        protected JSONObject doInBackground(Void... params1) {
            try {
                // Any exception during the request returns null, which onPostExecute treats as a
                // failed validation.
                return apiClient.requestObject(url.toString(), "GET", params, null, Registration1.this);
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            final EditText txtSocietyCode = (EditText)findViewById(R.id.txtSocietyCode);
            try {
                // The null check comes before reading Status, so a failed request shows the
                // invalid-code message instead of throwing.
                if (jObject != null && jObject.getString("Status").equals("OK")) {

                    TextView txtSocietyId = (TextView)findViewById(R.id.txtSocietyId);
                    TextView txtSocietyName = (TextView)findViewById(R.id.txtSocietyName);
                    CheckBox chkUser = (CheckBox)findViewById(R.id.chkUser) ;
                    EditText txtUserName = (EditText)findViewById(R.id.txtUserName);
                    Button btnValidate = (Button)findViewById(R.id.btnValidateSociety);

                    txtSocietyId.setText(jObject.getJSONObject("_Society").getString("SocietyId"));
                    txtSocietyName.setText(jObject.getJSONObject("_Society").getString("SocietyName"));
                    // The SocietyId string is parsed as a long into shared state, so later screens
                    // can send it with their requests.
                    MyApplication.societyId = Long.parseLong(jObject.getJSONObject("_Society").getString("SocietyId"));

                    // The society data is stored and saved before the next screen starts, so that
                    // screen can read it.
                    MyApplication.societyData = jObject;
                    helper.saveSocietyDefinition(jObject,Registration1.this);
                    helper.updateSocietyList(jObject,Registration1.this);

                    if (!chkUser.isChecked()){
                        Intent intent = new Intent(Registration1.this,Registration2.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Registration1.this,Login.class);
                        startActivity(intent);
                    }
                    // Finishing this activity keeps the user from pressing back to return to the
                    // registration step.
                    Registration1.this.finish();
                    progressDialog.dismiss();

                } else {
                    progressDialog.dismiss();
                    helper.showMessageDialog("Society Code entered by you can't be validated. Try a valid Society Code. Check if internet is working or consult your society's manager if the problem persists."
                            ,Registration1.this
                            ,"OK, Got it!"
                            ,txtSocietyCode);
                }
            } catch (JSONException e) {
                // A malformed reply dismisses the progress dialog and shows the parser's message.
                progressDialog.dismiss();
                helper.showMessageDialog(e.getMessage(), Registration1.this,"OK, Got It!",null);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Validating Society Code...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        HttpRequester apiClient;
    }

    /**
     * Starts validation only when the trimmed code is non-empty. The untrimmed text is sent as
     * _Code.
     */
    protected void validateSociety(View view) {
        final EditText txtSocietyCode = (EditText)findViewById(R.id.txtSocietyCode);
        if (!txtSocietyCode.getText().toString().trim().isEmpty()) {
            SocietyValidationTask serviceTask = new SocietyValidationTask();
            try {
                URL serviceURL = new URL(getResources().getString(R.string.baseapiurl)+"society");
                HashMap<String,String> params = new HashMap<String,String>();
                params.put("_Code",txtSocietyCode.getText().toString());
                serviceTask.url = serviceURL;
                serviceTask.params = params;
                serviceTask.execute();

            } catch (MalformedURLException e) { e.printStackTrace(); }
        } else {
            helper.showMessageDialog("Enter your Society Code to proceed."
                    ,this
                    ,"OK, Got it!"
                    ,txtSocietyCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration1);
        new CrashReporter(this);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnSendEnquiry = (Button)findViewById(R.id.btnSendEnquiry);
        btnSendEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEnquiry(view);
            }
        });

        Button btnValidateSociety = (Button)findViewById(R.id.btnValidateSociety);
        btnValidateSociety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateSociety(view);
            }
        });
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
