/*
 * Shows a searchable list of knowledge articles for a chosen module. onCreate starts a modules
 * request, and its response fills the module dropdown. Picking a module starts an articles
 * request, whose response fills the list, and tapping an article stores it in
 * MyApplication.selectedItem and opens HelpView. Both requests run through HelpFetchTask, and its
 * fetchType decides which display method receives the response. The search box filters through the
 * static articleAdapter, so typing has no effect until an article list has been shown.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Help extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Assigned only in showArticles, so it stays null until articles have loaded; onDestroy relies
     * on that.
     */
    ListView listView;
    /**
     * Each fetch method replaces this with a new map before handing it to its task, so a later
     * fetch does not alter the map an earlier task holds.
     */
    HashMap params;

    /**
     * Static, set by showArticles and cleared in onDestroy. onQueryTextChange filters whichever
     * article list it last held.
     */
    public static JsonListAdapter articleAdapter;

    ArrayAdapter moduleAdapter;
    /**
     * Used only to show the server's StatusMessage when a request fails in an unrecognised way.
     */
    SocietyActivity alertDialog = new SocietyActivity();
    String[] moduleNames = null;
    Long[] moduleIds = null;

    /**
     * Replaces the shared adapter with one over the given array. Rows use the default list item
     * layout and are keyed by the KAId field, which HelpView later reads back from the stored
     * item.
     */
    protected void showArticles(JSONArray articles) {
        articleAdapter = new JsonListAdapter(this, articles);
        articleAdapter.layoutName = "activity_listview_item_default";
        articleAdapter.listType = "Help";
        articleAdapter.headerView = findViewById(android.R.id.content).getRootView();
        articleAdapter.idKey = "KAId";
        listView = findViewById(R.id.lvKA);
        listView.setAdapter(articleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item is read from the adapter at the tapped position and passed to HelpView
                // through the application-wide selectedItem, not through the intent.
                JSONObject article = (JSONObject) articleAdapter.getItem(position);
                MyApplication.selectedItem = article;
                Intent i = new Intent(Help.this, HelpView.class);
                startActivity(i);
            }
        });
    }

    /**
     * Requests the articles of one module by its name: _idType is Module, the name goes in _data,
     * and id is fixed at 0. This only starts the request; the list changes later in
     * HelpFetchTask.handleResponse. A malformed URL is only logged, so no request is sent and no
     * dialog appears.
     */
    protected void fetchArticles(String module) {
        try {
            URL url = new URL("https://api.societyhub.example/api/ka");
            params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_idType", "Module");
            params.put("id", "0");
            params.put("_data", module);
            HelpFetchTask fetchTask = new HelpFetchTask();
            fetchTask.url = url;
            fetchTask.params = params;
            fetchTask.method = "GET";
            // Routes the response to showArticles.
            fetchTask.fetchType = "Module";
            fetchTask.message = "Getting Knowledge Articles...";
            fetchTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint as fetchArticles, but with _idType Modules and no _data, which asks for the
     * list of module names.
     */
    protected void fetchModules() {
        try {
            URL url = new URL("https://api.societyhub.example/api/ka");
            params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_idType", "Modules");
            params.put("id", "0");
            HelpFetchTask fetchTask = new HelpFetchTask();
            fetchTask.url = url;
            fetchTask.params = params;
            fetchTask.method = "GET";
            // Routes the response to showModules.
            fetchTask.fetchType = "Modules";
            fetchTask.message = "Getting Modules...";
            fetchTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dropdown entries with a fixed prompt at index 0 and the server's names shifted up
     * by one. For example, a three-name array gives four entries. A name that fails to read as a
     * string leaves its slot null.
     */
    protected void showModules(JSONArray jsonArray) {
        AutoCompleteTextView spnModule = findViewById(R.id.spnModule);
        moduleNames = new String[jsonArray.length() + 1];
        moduleNames[0] = "Select Module";
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                moduleNames[i + 1] = jsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (moduleNames.length > 0) {
            moduleAdapter = new ArrayAdapter(this, R.layout.spinner, moduleNames);
            spnModule.setAdapter(moduleAdapter);
            spnModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The selected text itself, not an id, is sent as the module parameter.
                    fetchArticles((String) moduleAdapter.getItem(position));
                }
            });
            spnModule.setSelection(0);
        }
    }

    /**
     * Uses a fixed greeting when no society data is loaded. If the data lacks _Society or
     * SocietyShortName, the error is only logged and the layout's own text stays.
     */
    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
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
        setContentView(R.layout.activity_help);
        CrashReporter crashReporter = new CrashReporter(this);
        AutoCompleteTextView spnModule = findViewById(R.id.spnModule);
        // Opening the dropdown on focus and on click makes the text field act like a spinner,
        // listing modules without any typing.
        spnModule.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    spnModule.showDropDown();
                } else {
                    spnModule.dismissDropDown();
                }
            }
        });
        spnModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spnModule.showDropDown();
            }
        });
        fetchModules();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showWelcome();
    }

    @Override
    protected void onDestroy() {
        // Clears the static adapter only if this screen's list still shows it, so an adapter
        // installed by another Help instance is kept. If no articles were loaded, listView is null
        // and nothing is cleared.
        if (listView != null && listView.getAdapter() == articleAdapter) {
            articleAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_searchhelp).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        // Looks up the framework's search text field id by name so its text can be recoloured
        // white.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * One-shot request: the caller sets the public fields, then execute() runs onPreExecute on the
     * UI thread, doInBackground on a worker thread and onPostExecute back on the UI thread.
     */
    public class HelpFetchTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public JSONObject body;
        public HashMap params;
        public String message = "";
        public long timeout = 0;
        public String method = "GET";
        public String fetchType = "";
        /**
         * Created with the task, so each request has its own dialog.
         */
        LoadingDialog loading = new LoadingDialog(Help.this);
        HttpRequester apiClient;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject result = new JSONObject();
            JSONObject response = apiClient.requestObject(url.toString(), method, params, body, Help.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        /**
         * Handles three outcomes by Status. OK passes the payload on according to fetchType; NOT
         * OK with an authentication failure closes the screen; anything else shows StatusMessage
         * in a dialog. A missing Status, payload array or message throws JSONException, which only
         * closes the dialog and logs.
         */
        protected void handleResponse(JSONObject response) {
            try {
                if (response.getString("Status").equals("OK")) {
                    if (fetchType.equals("Modules")) {
                        showModules(response.getJSONArray("ModuleValues"));
                    }
                    if (fetchType.equals("Module")) {
                        showArticles(response.getJSONArray("KnowledgeArticles"));
                    }
                    loading.dismiss();
                } else if (response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")) {
                    loading.dismiss();
                    Toast.makeText(Help.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // A Toast is not tied to the activity's window, so the message still shows
                    // after the screen closes.
                    finish();
                } else {
                    loading.dismiss();
                    TableLayout table = findViewById(R.id.tblMain);
                    alertDialog.showMessageDialog(response.getString("StatusMessage"), Help.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loading.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            loading.setMessage(message);
            loading.showDialog();
            // Not cancelable, so the user cannot close the dialog while the request runs; only
            // handleResponse closes it.
            loading.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before any module has been picked there is no adapter, so the text is accepted and
        // ignored.
        if (articleAdapter == null) {
            return true;
        }
        articleAdapter.filterType = "Help";
        // filterType is set before each call, and the adapter's filter then narrows the shown
        // articles to the new text.
        articleAdapter.getFilter().filter(newText);
        return true;
    }
}
