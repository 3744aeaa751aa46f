/*
 * Lets a user pick a society and manage its admins. On creation it fetches the society list and
 * fills an autocomplete input, then fetches the admins of the chosen society into a ListView with
 * a long-press Edit/Delete menu. Every network call goes through AdminListTask, whose entity and
 * method fields decide whether the result feeds showSocieties, showAdmins or a removal from the
 * list. Edit and the toolbar's new-admin action open SocietyAdminDetails through Intent extras
 * plus MyApplication.societyAdminMode and MyApplication.selectedSocietyAdmin. That screen writes
 * its result back into the static adminAdapter.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.CrashReporter;
import app.common.SocietyActivity;
import base.BaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocietyAdmin extends BaseActivity {
  AutoCompleteTextView societyInput;
  ListView adminList;
  /**
   * Parallel arrays filled by showSocieties, where societyIds[i] is the id of societyNames[i].
   * Both stay null until the society list has loaded.
   */
  String[] societyNames = null;
  Integer[] societyIds = null;
  ArrayAdapter spinnerAdapter;
  long selectedViewId= 0;
  /**
   * Shared by every instance and by AdminListTask for message dialogs.
   */
  static SocietyActivity alertDialog = new SocietyActivity();
  /**
   * Public and static so SocietyAdminDetails can add or update rows in the current list after a
   * save.
   */
  public static JsonListAdapter adminAdapter = null;

  /**
   * Sends a DELETE for the admin's id, with the current society id and auth token in the map
   * handed to HttpRequester. Once the server answers OK, the row is removed by that id.
   */
  private void deleteAdmin(Long id, int position) {
    try {
      URL url=new URL("https://backend.example/api/societyadmin/" + id);
      HashMap h = new HashMap();
      h.put("_SocietyId", String.valueOf(MyApplication.societyId));
      h.put("_AuthToken", String.valueOf(MyApplication.authToken));
      AdminListTask task = new SocietyAdmin.AdminListTask();
      task.url = url;
      task.handleResponse = h;
      task.method="DELETE";
      task.id = id;
      task.message="Deleting Society Admin...";
      task.entity = "societyadmin";
      task.execute();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fetches the admins of the given society. On an OK answer, AdminListTask passes the whole
   * response object to showAdmins.
   */
  protected void loadAdmins(int societyId) {
    try {
      URL url = new URL("https://backend.example/api/societyadmin");
      HashMap h = new HashMap();
      h.put("_AuthToken", String.valueOf(MyApplication.authToken));
      h.put("_SocietyId", String.valueOf(societyId));
      AdminListTask task = new SocietyAdmin.AdminListTask();
      task.url = url;
      task.handleResponse = h;
      task.method="GET";
      task.entity="societyadmin";
      task.message="Getting Society Admins...";
      task.execute();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fetches all societies. AdminListTask wraps the returned array under Societies for
   * showSocieties.
   */
  protected void loadSocieties() {
    try {
      URL url=new URL("https://backend.example/api/society");
      HashMap h = new HashMap();
      h.put("_AuthToken", String.valueOf(MyApplication.authToken));
      h.put("_SendData", "true");
      AdminListTask task = new SocietyAdmin.AdminListTask();
      task.url = url;
      task.handleResponse = h;
      task.method="GET";
      task.entity="society";
      task.message="Getting Society List...";
      task.execute();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the list adapter with one built from the response's SocietyAdmins array, keyed by
   * SocietyAdminId so rows can later be removed or updated. If that array is missing, the previous
   * adapter stays and only the context menu registration runs.
   */
  protected void showAdmins(JSONObject admins) {
    adminList = (ListView) findViewById(R.id.lvAdmins);
    try {
      adminAdapter = new JsonListAdapter(this, admins.getJSONArray("SocietyAdmins"));
      adminAdapter.layoutName = "activity_listview_item_texticon";
      adminAdapter.listType = "SocietyAdmin";
      adminAdapter.headerView = findViewById(android.R.id.content).getRootView();
      adminAdapter.idKey = "SocietyAdminId";
      adminList.setAdapter(adminAdapter);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    registerForContextMenu(adminList);
  }

  /**
   * Turns the society array into the name and id arrays and wires up the autocomplete input.
   * Example: societies A (id 5) and B (id 7) give names [A, B, --Select Society--] and ids [5, 7,
   * -1], so the input starts on A and the admins of society 5 load at once. With an empty list the
   * placeholder is entry 0, its id -1 fails the check in the item handler, and nothing loads.
   */
  protected void showSocieties(JSONArray societies) {
    JSONObject def = new JSONObject();
    try {
      // Placeholder entry appended after the loaded societies
      def.put("SocietyName", "--Select Society--");
      def.put("SocietyId", -1);
      societies.put(def);
      // The arrays are sized after the placeholder is appended, so they include it.
      societyNames = new String[societies.length()];
      societyIds = new Integer[societies.length()];
      for (int i = 0; i < societies.length(); i++) {
        societyNames[i] = societies.getJSONObject(i).getString("SocietyName");
        societyIds[i] = Integer.parseInt(societies.getJSONObject(i).getString("SocietyId"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (societyNames.length > 0) {
      spinnerAdapter = new ArrayAdapter(this, R.layout.spinner, societyNames);
      societyInput.setAdapter(spinnerAdapter);
      // Event handler to make sure we show the dropdown when tapped
      societyInput.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          societyInput.showDropDown();
        }
      });

      // Event handler shows the dropdown when the control receives focus
      societyInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            societyInput.showDropDown();
          } else {
            societyInput.dismissDropDown();
          }
        }
      });

      // Handles the event when an item is selected
      societyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Looks the text up in the full name array instead of using position, which indexes the
          // filtered dropdown. indexOf returns the first match, so duplicate names resolve to the
          // first society's id. The id check skips the placeholder's -1.
          int societyIndex = Arrays.asList(societyNames).indexOf(societyInput.getText().toString());
          if (societyIndex >= 0 && societyIds[societyIndex] > 0) {
            loadAdmins(societyIds[societyIndex]);
          }
        }
      });
      // Passing false sets the text without filtering the dropdown. setText does not fire the item
      // listener, so it is called by hand for position 0. The null arguments are enough because
      // the handler reads only the input's text.
      societyInput.setText(societyNames[0], false);
      societyInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }
  }

  protected void showWelcome() {
    TextView us = (TextView) findViewById(R.id.txtWelcome);
    // Falls back to a generic greeting when no society data is held; otherwise it uses the
    // society's short name.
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
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    try {
      // Holds the row chosen in onCreateContextMenu, which runs before this method.
      JSONObject serviceObject = MyApplication.selectedSocietyAdmin;
      // Titles are matched against the strings added in onCreateContextMenu, so both places must
      // change together.
      if (item.getTitle().equals("Delete"))  {
        if (serviceObject.has("SocietyAdminId")) {
          deleteAdmin(Long.parseLong(serviceObject.getString("SocietyAdminId")), info.position);
        }
      }
      if (item.getTitle().equals("Edit"))  {
        // Mode 2 tells SocietyAdminDetails to load and PUT an existing admin. The position extra
        // lets it update the same row in adminAdapter.
        MyApplication.societyAdminMode = 2;
        Intent workWithAdmin = new Intent(this, SocietyAdminDetails.class);
        EditText selView = (EditText) findViewById(R.id.spnSociety);
        // The society is taken from the input's current text. Text that matches no listed name
        // stops here with a prompt.
        int societyIndex = Arrays.asList(societyNames).indexOf(selView.getText().toString());
        if (societyIndex < 0) {
          alertDialog.showMessageDialog("Please select a society from the list.", this, "OK, got it!", null);
          return true;
        }
        workWithAdmin.putExtra("SocietyName", societyNames[societyIndex]);
        workWithAdmin.putExtra("SocietyId", String.valueOf(societyIds[societyIndex]));
        workWithAdmin.putExtra("position", String.valueOf(info.position));
        startActivity(workWithAdmin);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return super.onContextItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_admin);
    // Bound before loadSocieties, so showSocieties finds the input when the answer arrives.
    societyInput = (AutoCompleteTextView) findViewById(R.id.spnSociety);
    new CrashReporter(this);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    showWelcome();
    loadSocieties();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    try {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // Stores the long-pressed row application-wide, because both the Edit/Delete handler and
      // SocietyAdminDetails read it from there.
      MyApplication.selectedSocietyAdmin = (JSONObject) adminAdapter.getItem(info.position);
      menu.setHeaderTitle(MyApplication.selectedSocietyAdmin.getString("AdminFirstName") + " " + MyApplication.selectedSocietyAdmin.getString("AdminLastName"));
      menu.add("Edit");
      menu.add("Delete");
      selectedViewId = v.getId();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_societyadmins, menu);
    MenuItem mnuItem = menu.findItem(R.id.action_new_societyadmin);
    Drawable drawable = mnuItem.getIcon();
    drawable.setTint(Color.WHITE);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();
    if (id == R.id.action_new_societyadmin) {
      // Mode 1 makes SocietyAdminDetails show an empty form and POST a new admin.
      MyApplication.societyAdminMode = 1;
      Intent workWithAdmin = new Intent(this, SocietyAdminDetails.class);
      EditText selView = (EditText) findViewById(R.id.spnSociety);
      // societyNames is null until the society list has loaded, so a tap before then gets the
      // prompt instead of a lookup.
      int societyIndex = societyNames == null ? -1 : Arrays.asList(societyNames).indexOf(selView.getText().toString());
      if (societyIndex < 0) {
        alertDialog.showMessageDialog("Please select a society from the list.", this, "OK, got it!", null);
        return true;
      }
      workWithAdmin.putExtra("SocietyName", societyNames[societyIndex]);
      workWithAdmin.putExtra("SocietyId", String.valueOf(societyIds[societyIndex]));
      // Mode 1 does not read the position; only the PUT path in SocietyAdminDetails parses it.
      workWithAdmin.putExtra("position", 0);
      startActivity(workWithAdmin);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  // Up navigation behaves like the back button
  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * Each instance runs one background request. Callers set url, handleResponse, method, entity and
   * message before execute(), because onPreExecute reads message and the later steps branch on
   * entity and method.
   */
  public class AdminListTask extends AsyncTask<Void, Void, JSONObject> {
    HttpRequester api;
    public URL url;
    public HashMap handleResponse;
    public String message="";
    public long id=0;
    public String method="GET";
    public String entity="";
    /**
     * Made non-cancelable in onPreExecute, so the user waits for each request to finish.
     */
    LoadingDialog dialog = new LoadingDialog(SocietyAdmin.this);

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
      JSONObject ob = new JSONObject();
      // The society endpoint returns an array, so it is wrapped with a Status of OK to fit the
      // object shape onPostExecute expects. This path therefore never reaches the failure
      // branches.
      if (entity.equals("society")) {
        JSONArray a = new JSONArray();
        a = api.requestArray(url.toString(), method, handleResponse, null,SocietyAdmin.this);
        try {
          ob.put("Status", "OK");
          ob.put("Societies", a);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // Admin requests return the server's object as is, including its Status and StatusMessage.
      // An entity matching neither branch leaves the empty object, whose missing Status throws
      // JSONException in onPostExecute.
      if (entity.equals("societyadmin")) {
        ob = api.requestObject(url.toString(), method, handleResponse, null, SocietyAdmin.this);
      }
      return ob;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
      try {
        dialog.dismiss();
        if (result.getString("Status").equals("OK")) {
          if (method.equals("GET")) {
            if (entity.equals("society")) {
              showSocieties(result.getJSONArray("Societies"));
            }
            if (entity.equals("societyadmin")) {
              showAdmins(result);
            }
          }
          if (method.equals("DELETE")){
            // Removes the row whose id key matches the id captured when the DELETE was queued.
            adminAdapter.removeItem(id);
            adminAdapter.notifyDataSetChanged();
          }
          dialog.dismiss();
        } else {
          // An expired token closes the screen; any other failure shows the server's StatusMessage
          // and keeps the screen open.
          if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
            Toast.makeText(SocietyAdmin.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
            SocietyAdmin.this.finish();
          } else {
            TableLayout myLayout = (TableLayout) findViewById(R.id.tblMain);
            alertDialog.showMessageDialog(result.getString("StatusMessage"), SocietyAdmin.this, "OK, got it!", null);
          }
        }
      } catch (JSONException e) {
        dialog.dismiss();
        e.printStackTrace();
      }
    }
  }
}
