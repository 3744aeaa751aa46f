/*
 * Fetches one society's record from a web API and shows it as read-only form fields, with buttons
 * that copy the society code and a registration URL to the clipboard. onCreate calls
 * loadSocietyInfo, which builds the request from the app-wide society id and auth token and starts
 * a SocietyInfoLoader. The loader shows a loading dialog, fetches on a worker thread, then on the
 * main thread calls showResult, which fills the form through fillForm, sets up the toolbar and
 * writes the welcome text. The activity finishes itself as soon as it is stopped. onDestroy
 * cancels a pending load and closes its dialog.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * societyInfoLoader keeps the running task so onDestroy can cancel it and dismiss its dialog.
 */
public class SocietyInfo extends BaseActivity {

    SocietyActivity permissions = new SocietyActivity();
    HashMap requestParams;
    SocietyInfoLoader societyInfoLoader;

    /**
     * Reads the nested "_Society" object and copies its values into the layout's fields. A null
     * argument returns before any view is touched. Each getString throws on a missing key, and the
     * catch below then stops the method, so fields filled before that key keep their values and
     * later ones stay as the layout left them.
     */
    protected void fillForm(JSONObject societyData)
    {
        EditText txtName, txtShortName, txtRegnNo, txtAddress, txtCity,
                txtPIN, txtState, txtCountry, txtLandline1, txtLandline2, txtMobile1, txtMobile2, txtEmail,
                txtContactName, txtSocietyEmail;
        EditText txtSocietyCode;

        TextInputLayout tilRegnSteps,tilAppSocietyCode;

        EditText txtRegnStepsURL;
        EditText txtExpiryDate;

        if (societyData == null)
            return;
        try {
            // Throws JSONException when the reply has no "_Society" object, so nothing is filled.
            JSONObject SocietyJSON = societyData.getJSONObject("_Society");

            // Assign Controls
            txtName = findViewById(R.id.txtName);
            txtShortName = findViewById(R.id.txtShortName);
            txtSocietyCode = findViewById(R.id.txtSocietyCode);
            txtRegnNo = findViewById(R.id.txtRegnNo);
            txtAddress = findViewById(R.id.txtAddress);
            txtCity = findViewById(R.id.txtCity);
            txtPIN = findViewById(R.id.txtPIN);
            txtState = findViewById(R.id.txtState);
            txtCountry = findViewById(R.id.txtCountry);
            txtLandline1 = findViewById(R.id.txtLandline1);
            txtLandline2 = findViewById(R.id.txtLandline2);
            txtMobile1 = findViewById(R.id.txtMobile1);
            txtMobile2 = findViewById(R.id.txtMobile2);
            txtEmail = findViewById(R.id.txtEmail);
            tilAppSocietyCode = findViewById(R.id.tilAppSocietyCode);
            tilRegnSteps = findViewById(R.id.tilRegnSteps);

            txtRegnStepsURL = findViewById(R.id.txtRegnStepsURL);

            txtContactName = findViewById(R.id.txtContactName);
            txtSocietyEmail = findViewById(R.id.txtSocietyEmail);
            txtExpiryDate = findViewById(R.id.txtExpiryDate);

            // Assign control values from society object

            // Society Name
            txtName.setText(SocietyJSON.getString("SocietyName"));

            // Short Name
            txtShortName.setText(SocietyJSON.getString("SocietyShortName"));

            // Society Code
            txtSocietyCode.setText(SocietyJSON.getString("SocietyCode"));
            // A long press on the code field copies the code, in addition to the end-icon button
            // set further down.
            txtSocietyCode.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("code", txtSocietyCode.getText());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(view.getContext(), "AppSociety Code copied to clipboard", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            // Regn No
            txtRegnNo.setText(SocietyJSON.getString("RegnNo"));

            // Address
            txtAddress.setText(SocietyJSON.getString("Address1") + " " + SocietyJSON.getString("Address2") + " " + SocietyJSON.getString("Address3"));

            // City
            txtCity.setText(SocietyJSON.getString("AddressCity"));

            // Pin
            txtPIN.setText(SocietyJSON.getString("PIN"));

            // State
            txtState.setText(SocietyJSON.getString("AddressState"));

            // Country
            txtCountry.setText(SocietyJSON.getString("Country"));

            // Landline1
            if (SocietyJSON.getString("LandLine1").equals("0")==false)
            {
                // The stored value "0" means no number and shows as an empty field. Any other
                // value, such as "12345", is shown unchanged. The same rule applies to the second
                // landline and to both mobiles below.
                txtLandline1.setText(SocietyJSON.getString("LandLine1"));
            }
            else
            {
                txtLandline1.setText("");
            }


            // Landline2
            if (SocietyJSON.getString("LandLine2").equals("0")==false)
            {
                txtLandline2.setText(SocietyJSON.getString("LandLine2"));
            }
            else
            {
                txtLandline2.setText("");
            }

            // Mobile1
            if (SocietyJSON.getString("Mobile1").equals("0")==false)
            {
                txtMobile1.setText(SocietyJSON.getString("Mobile1"));
            }
            else
            {
                txtMobile1.setText("");
            }

            // Mobile2
            if (SocietyJSON.getString("Mobile2").equals("0")==false)
            {
                txtMobile2.setText(SocietyJSON.getString("Mobile2"));
            }
            else
            {
                txtMobile2.setText("");
            }

            // Email
            txtEmail.setText(SocietyJSON.getString("Email"));

            // Regn Steps
            String regnStepsURL = "https://web.housing-portal.example/" + SocietyJSON.getString("SocietyCode") + "/Account/MemberRegisterApp";
            // The society code sits between a fixed host prefix and a fixed registration path, so
            // the link changes with each society.
            txtRegnStepsURL.setText(regnStepsURL);
            // Copies whatever text the URL field holds when the icon is tapped, not the value
            // built above.
            tilRegnSteps.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("url", txtRegnStepsURL.getText());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(view.getContext(), "Regn Steps URL copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            });

            // Application Code copy buttons
            tilAppSocietyCode.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("code", txtSocietyCode.getText());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(view.getContext(), "AppSociety Code copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            });

            // Contact Name
            txtContactName.setText(SocietyJSON.getString("ContactPersonName"));

            // Society Email
            txtSocietyEmail.setText(SocietyJSON.getString("SocietyEmail"));

            // Expiry Date
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
            // Converts year-first text to day-first text, for example "yyyy-MM-dd" text
            // "2000-01-02" becomes "02/01/2000". Locale.US keeps the digits and parsing the same
            // whatever the device locale is.
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.US);

            String expiryDateString = SocietyJSON.getString("ExpiryDate");
            // A ParseException here only leaves the expiry field unset, because every other field
            // is already filled by this point.
            Date expiryDate = inputDateFormat.parse(expiryDateString);
            txtExpiryDate.setText(displayDateFormat.format(expiryDate));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Loads Society Info
    protected void loadSocietyInfo()
    {
        // Prepares the request and starts the load without waiting for it. The result arrives
        // later in SocietyInfoLoader.showResult.
        URL url;
        url = null;
        try {
            url = new URL("https://api.housing-portal.example/api/society");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Create request parameters
        requestParams = new HashMap();
        // Both values are sent as strings under the keys the API reads.
        requestParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
        requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

        // Create Async Task and execute
        SocietyInfoLoader sil;
        sil = new SocietyInfoLoader();
        sil.url = url;
        // url, context and requestParams must be assigned before execute, because onPreExecute and
        // the background call read them.
        sil.context = this;
        sil.requestParams = requestParams ;
        sil.execute();
        societyInfoLoader = sil;
    }

    /**
     * Uses the app-wide cached society, not the loader's reply. It falls back to a generic
     * greeting when nothing is cached and leaves the text unchanged if the cached data lacks
     * "_Society".
     */
    protected  void showWelcomeMessage()
    {
        TextView txtWelcome;
        txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData==null)
        {
            txtWelcome.setText("Welcome to App Society");
        }
        else
        {
            try {
                JSONObject SocietyJSON = MyApplication.societyData.getJSONObject("_Society");
                txtWelcome.setText("Welcome to " + SocietyJSON.getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the load starts, because showResult and fillForm look up
        // its views.
        setContentView(R.layout.activity_society_info);

        new CrashReporter(this);

        // Load society info
        loadSocietyInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means returning to this screen needs a new launch, which fetches
        // the data again.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        if (societyInfoLoader != null) {
            // cancel(false) does not interrupt a request already under way. Once the task is
            // cancelled, AsyncTask skips onPostExecute, so this dismiss is the only thing that
            // closes the dialog.
            societyInfoLoader.cancel(false);
            societyInfoLoader.loadingDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Inner task that uses the enclosing activity's views, toolbar and permissions object. It is
     * created and executed once for each loadSocietyInfo call.
     */
    class SocietyInfoLoader extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient ;
        public URL url;
        Context context;
        public HashMap requestParams;
        /**
         * Built with the activity when the task object is created, so the dialog belongs to this
         * activity's window.
         */
        LoadingDialog loadingDialog = new LoadingDialog(SocietyInfo.this);

        protected JSONObject fetchSocietyInfo(Void... params) {
            JSONObject jResponse;
            // Runs on the worker thread. A society reply is stored in MyApplication.societyData and
            // passed to saveSocietyDefinition before returning, so other screens see it even if
            // this one finishes; a failed call keeps the society already loaded.
            jResponse = apiClient.requestObject(url.toString(),"GET",this.requestParams,null, SocietyInfo.this);
            // Only a reply containing "_Society" updates the cache and the saved definition; error
            // or empty replies leave both alone.
            if (jResponse.has("_Society")) MyApplication.societyData = jResponse;
            if (jResponse.has("_Society")) permissions.saveSocietyDefinition(jResponse,context);
            return  jResponse;
        }

        /**
         * Runs on the main thread. An empty reply just closes the dialog, leaving the form blank
         * and the toolbar unset. A non-empty reply without "_Society" skips the form but still
         * sets up the toolbar and welcome text.
         */
        protected void showResult (JSONObject jResponse)
        {
            if (jResponse.length() == 0) loadingDialog.dismiss();
            if (jResponse.length()>0) {
                TextView txtWelcome;
                txtWelcome = findViewById(R.id.txtWelcome);

                try {
                    JSONObject SocietyJSON = jResponse.getJSONObject("_Society");
                    txtWelcome.setText("Welcome to " + SocietyJSON.getString("SocietyName"));
                    fillForm(jResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(myToolbar);
                // show back button on toolbar
                // on back button press, it will go back
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);

                // Overwrites the full name set above with the short name from
                // MyApplication.societyData. fetchSocietyInfo already stored this reply there, so
                // the welcome ends as "Welcome to " plus the short name.
                showWelcomeMessage();
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage("Getting Society Info...");
            loadingDialog.showDialog();
            // Asks for the dialog to stay open while the fetch runs, so the user cannot close it
            // before the result arrives.
            loadingDialog.setCancelable(false);

            super.onPreExecute();
            // The client is created here on the main thread, before doInBackground uses it.
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs on a worker thread, so no views may be touched here.
            return fetchSocietyInfo(params);
        }

        @Override
        protected void onPostExecute(JSONObject societyData) {
            // Back on the main thread with the value doInBackground returned.
            showResult(societyData);
        }

    }

    // Back button on toolbar
    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow acts the same as the system back button.
        onBackPressed();
        return true;
    }

}
