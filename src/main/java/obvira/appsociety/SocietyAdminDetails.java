/*
 * Shows a form for one society admin and saves it through a single AsyncTask type. onCreate reads
 * the society name, id and row position from the Intent, and the mode from
 * MyApplication.societyAdminMode. Mode 1 only shows the society name; mode 2 first GETs the admin
 * named by MyApplication.selectedSocietyAdmin and fills the fields. The save button validates the
 * form, copies it into the admin object and submits a POST or PUT. AdminDetailsTask then either
 * fills the form or, after a save, pushes the returned admin into SocietyAdmin.adminAdapter and
 * closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import app.common.HttpRequester;
import app.common.CrashReporter;
import app.common.SocietyActivity;
import base.BaseActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for creating (societyAdminMode 1) or editing (societyAdminMode 2) one society admin. On success it
 * changes SocietyAdmin.adminAdapter in place and closes.
 */
public class SocietyAdminDetails extends BaseActivity {
  SocietyActivity alertDialog = new SocietyActivity();
  /**
   * Starts empty for mode 1. In mode 2 the GET replaces it with the loaded record, so saveAdmin
   * writes the edited fields over that record and the PUT body keeps its other keys, such as
   * SocietyAdminId.
   */
  JSONObject admin = new JSONObject();
  /**
   * Filled from Intent extras in onCreate; position is the row index in SocietyAdmin's list, held
   * as a string.
   */
  String societyName, societyId, position;
  public SocietyAdminDetails() {
    societyName = "";
    societyId = "";
    position="";
  }
  protected void loadAdmin(){
    try {
      // The admin id comes from the row stored by SocietyAdmin's context menu. If the
      // SocietyAdminId key is missing, a JSONException is thrown and no request is sent.
      URL url=new URL("https://backend.example/api/societyadmin/" + MyApplication.selectedSocietyAdmin.getString("SocietyAdminId"));
      HashMap h = new HashMap();
      h.put("_SocietyId", societyId);
      h.put("_AuthToken", String.valueOf(MyApplication.authToken));
      AdminDetailsTask task = new AdminDetailsTask();
      task.url = url;
      task.handleResponse = h;
      task.method="GET";
      task.message="Getting Society Admin...";
      task.execute();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills the form from a loaded admin. A missing key throws and leaves the later fields unset.
   */
  protected void showAdmin(JSONObject a) {
    EditText fname = (EditText) findViewById(R.id.txtAdminFirstName);
    EditText mname = (EditText) findViewById(R.id.txtAdminMiddleName);
    EditText lname = (EditText) findViewById(R.id.txtAdminLastName);
    EditText mobile = (EditText) findViewById(R.id.txtAdminMobile);
    EditText email = (EditText) findViewById(R.id.txtAdminEmail);
    TextView sNme = (TextView) findViewById(R.id.txtSocietyName);

    try {
      sNme.setText(societyName);
      fname.setText(a.getString("AdminFirstName"));
      mname.setText(a.getString("AdminMiddleName"));
      lname.setText(a.getString("AdminLastName"));
      mobile.setText(a.getString("AdminMobile"));
      email.setText(a.getString("AdminEmail"));

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  protected void saveAdmin() {
    EditText fname = (EditText) findViewById(R.id.txtAdminFirstName);
    EditText mname = (EditText) findViewById(R.id.txtAdminMiddleName);
    EditText lname = (EditText) findViewById(R.id.txtAdminLastName);
    EditText mobile = (EditText) findViewById(R.id.txtAdminMobile);
    EditText email = (EditText) findViewById(R.id.txtAdminEmail);
    // Checks first name, then mobile, then email, and shows one prompt for the first empty one,
    // passing that field to the dialog. Middle and last names may be blank.
    if (fname.getText().toString().trim().equals("")) {
      alertDialog.showMessageDialog("Enter first name for this Admin (50 chars)", this, "OK, Got it!", fname);
    } else if (mobile.getText().toString().trim().equals("")) {
      alertDialog.showMessageDialog("Enter Mobile Number for this Admin", this, "OK, Got it!", mobile);
    } else if (email.getText().toString().trim().equals("")) {
      alertDialog.showMessageDialog("Enter Email Address for this Admin", this, "OK, Got it!", email);
    } else {
    try {
      admin.put("SocietyId", String.valueOf(societyId));
      admin.put("AdminFirstName", fname.getText());
      admin.put("AdminMiddleName", mname.getText());
      admin.put("AdminLastName", lname.getText());
      admin.put("AdminMobile", mobile.getText());
      admin.put("AdminEmail", email.getText());
      submitAdmin(admin);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    }
  }

  /**
   * Both modes use the same URL, and the mode only selects the method. A mode other than 1 or 2
   * leaves the URL empty, which fails to parse, so nothing is sent.
   */
  protected void submitAdmin(JSONObject a) {
    try {
      String url = "";
      if (MyApplication.societyAdminMode == 1) {
        url = "https://backend.example/api/societyadmin?_AuthToken=" + MyApplication.authToken;
      }
      if (MyApplication.societyAdminMode == 2) {
        url = "https://backend.example/api/societyadmin?_AuthToken=" + MyApplication.authToken;
      }
      URL u = new URL(url);
      HashMap h = new HashMap();
      h.put("_SocietyId", societyId);
      h.put("_AuthToken", String.valueOf(MyApplication.authToken));
      AdminDetailsTask task = new AdminDetailsTask();
      task.url = u;
      task.handleResponse = h;
      task.body = a;
      task.message = "Saving Society Admin...";
      if (MyApplication.societyAdminMode == 1) {
        task.method = "POST";
      }
      if (MyApplication.societyAdminMode == 2) {
        task.method = "PUT";
        // Only PUT needs the row index, for updateItem once the server answers.
        task.position = Integer.parseInt(position);
      }

      task.execute();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  protected void showWelcome() {
    TextView us = (TextView) findViewById(R.id.txtWelcome);
    if (MyApplication.societyData == null) {
      us.setText("Welcome to Community Desk");
    } else {
      try {
        us.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_admin_details);
    Intent i = getIntent();
    // Extras are read before the listeners and loadAdmin, which use these fields.
    societyName = i.getStringExtra("SocietyName");
    societyId = i.getStringExtra("SocietyId");
    position = i.getStringExtra("position");
    new CrashReporter(this);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    Button btnSubmit =(Button) findViewById(R.id.btnSave);
    btnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveAdmin();
      }
    });

    final Button btnCancel =(Button) findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SocietyAdminDetails.this.finish();
      }
    });
    // Mode 1 has nothing to load; mode 2 fills the form asynchronously through loadAdmin.
    if (MyApplication.societyAdminMode == 1) {
      TextView sNme = (TextView) findViewById(R.id.txtSocietyName);
      sNme.setText(societyName);
    }
    if (MyApplication.societyAdminMode == 2) {
      loadAdmin();
    }
    showWelcome();
    // Keeps the keyboard hidden when the form opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }


  @Override
  protected void onPause() {
    super.onPause();
    // Together with onResume, tells MyApplication whether this screen is in the foreground.
    MyApplication.markNotVisible();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Re-checks authentication whenever the screen returns after being stopped.
    alertDialog.checkAuthentication(getApplicationContext());
  }

  @Override
  protected void onResume() {
    super.onResume();
    MyApplication.markVisible();
  }

  /**
   * Follows the same pattern as SocietyAdmin.AdminListTask: fields are set before execute(), and a
   * non-cancelable dialog covers the screen during the request.
   */
  class AdminDetailsTask extends AsyncTask<Void, Void, JSONObject> {
    HttpRequester api;
    public URL url;
    public HashMap handleResponse;
    public JSONObject body;
    public String method="GET";
    public String message="";
    int position=0;
    LoadingDialog dialog = new LoadingDialog(SocietyAdminDetails.this);

    @Override
    protected void onPreExecute(){
      dialog.setMessage(message);
      dialog.showDialog();
      dialog.setCancelable(false);
      super.onPreExecute();
      api = new HttpRequester();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
      // Every request expects an object back. The body is sent as given, and it is null for the
      // GET.
      JSONObject admin=api.requestObject(url.toString(),method,handleResponse,body,SocietyAdminDetails.this);
      return admin;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
      try {
        dialog.dismiss();
        if (result.getString("Status").equals("OK")) {
          if (method.equals("GET")) {
            dialog.dismiss();
            // The record is the first element of SocietyAdmins. It also becomes the
            // application-wide selected admin, so a later save builds on it.
            admin =  result.getJSONArray("SocietyAdmins").getJSONObject(0);
            showAdmin(MyApplication.selectedSocietyAdmin = admin);
          }
          if (method.equals("PUT") || method.equals("POST") ) {
            // The server returns the saved record, and that record goes into the list: appended
            // for POST, or replaced at the passed row for PUT.
            admin = result.getJSONArray("SocietyAdmins").getJSONObject(0);
            if (method.equals("POST")) {
              SocietyAdmin.adminAdapter.addItem(admin);
            }
            if (method.equals("PUT")) {
              SocietyAdmin.adminAdapter.updateItem(position, admin );
            }
            dialog.dismiss();
            admin = null;
            finish();
          }
        } else {
          // Uses the same failure handling as SocietyAdmin: an expired token closes the form, and
          // other failures show StatusMessage and keep the form open for another try.
          if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
            Toast.makeText(getApplicationContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
            SocietyAdminDetails.this.finish();
          } else {
            alertDialog.showMessageDialog(result.getString("StatusMessage"), SocietyAdminDetails.this, "OK, got it!", null);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
