/*
 * Shows a society's document library: documents are fetched from the remote API into a shared
 * JsonListAdapter, and the list is narrowed by a type dropdown and a category dropdown.
 * DocumentRequestTask runs each request off the main thread behind a loading dialog, then routes
 * the reply by its method and action. A successful fetch calls showDocuments, which calls
 * loadDocTypes; that selects the first type, which calls loadCategories, which selects the first
 * category and filters the list. A context menu and the options menu open edit, delete, attachment
 * and new-document screens, passing state through MyApplication fields such as selectedItem and
 * formMode.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.graphics.Color;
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

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocLib extends BaseActivity {
    /**
     * Shared by every instance; used for the "DL" permission checks and for showing server error
     * messages.
     */
    static SocietyActivity permissions = new SocietyActivity();
    /**
     * Static so other code can reach the list; it is replaced on each successful fetch and cleared
     * in onDestroy.
     */
    public static JsonListAdapter documentAdapter = null;
    ListView listView;
    ArrayAdapter typeAdapter;
    ArrayAdapter categoryAdapter;
    /**
     * One HTTP request per instance: the caller sets url, headers, method and the action fields,
     * then calls execute().
     */
    public class DocumentRequestTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester api;
        public URL url;
        public HashMap headers;
        LoadingDialog dialog;
        public String message = "";
        /**
         * docId is used only for DELETE replies and position only for the "Reset" action; both
         * tell the handler which list entry to change.
         */
        public long docId = 0;
        public String action = "";
        public int position = 0;
        public String method = "GET";

        /**
         * The dialog is built here, on the calling thread, so it is ready before onPreExecute
         * shows it.
         */
        public DocumentRequestTask(){
            dialog = new LoadingDialog(DocLib.this);
        }

        /**
         * Runs on the worker thread and sends no body; api is created in onPreExecute, which runs
         * before this.
         */
        protected JSONObject requestInBackground(Void... params) {
            return  api.requestObject(url.toString(), method, headers,null, DocLib.this);
        }
        /**
         * Runs on the main thread. A GET with action "GetData" rebuilds the list, a GET with
         * "Reset" replaces the entry at position with the first returned document, and a DELETE
         * removes the entry whose id is docId.
         */
        protected void handleResponse(JSONObject response){
            try {
                dialog.dismiss();
                // Any status other than "OK" is treated as a failure.
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")){
                        if (action.equals("GetData")){
                            showDocuments(response);
                        }
                        // The adapter checks skip the update when no list has been built yet, or
                        // after onDestroy has cleared it.
                        if (action.equals("Reset") && documentAdapter != null){
                            documentAdapter.updateItem(this.position,response.getJSONArray("Documents").getJSONObject(0));
                        }
                    }
                    if (method.equals("DELETE") && documentAdapter != null){
                        documentAdapter.removeItem(docId);
                    }
                    dialog.dismiss();
                }
                else{
                    // An expired login cannot be recovered on this screen, so it shows a toast and
                    // closes the activity; every other failure shows the server's message.
                    if (response.getString("Status").equals("NOT OK") &&
                            response.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(DocLib.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        TableLayout v = (TableLayout) findViewById(R.id.tblMain);
                        permissions.showMessageDialog(response.getString("StatusMessage")
                                ,  DocLib.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON the dialog is still dismissed so the screen is not left
                // blocked; the error is only logged.
                dialog.dismiss();
                e.printStackTrace();
            }
        }
        @Override
        protected JSONObject doInBackground(Void... params) {
            return requestInBackground(params);
        }

        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(message);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
    }

    String[] typeNames = null;
    Integer[] typeIds = null;
    String[] categoryNames = null;
    Long[] categoryIds = null;
    /**
     * The type whose categories are currently loaded; the category handler builds its filter from
     * it.
     */
    int currentTypeId = 0;
    /**
     * The id is appended to the request path, and docId lets the reply handler remove the matching
     * list entry.
     */
    private void deleteDocument(Long id) {
        try {
            URL url = new URL("https://api.housing-hub.example/api/Document/" + id);
            HashMap headers = new HashMap();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            DocumentRequestTask task = new DocumentRequestTask();
            task.url = url;
            task.headers = headers;
            task.method = "DELETE";
            task.docId = id;
            task.message = "Deleting Document...";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * filterType is sent in the _idType header and id in the path; onCreate passes "SocietyId" and
     * 0.
     */
    protected void fetchDocuments(String filterType, long id){
        try {
            URL url = new URL("https://api.housing-hub.example/api/document/" + String.valueOf(id));
            HashMap headers = new HashMap();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            headers.put("_idType", filterType);
            // If userData has no UserId, the JSONException is thrown here, before the task is
            // made, so no request is sent.
            headers.put("_UserId", MyApplication.userData.getString("UserId"));
            DocumentRequestTask task = new DocumentRequestTask();
            task.url = url;
            task.headers = headers;
            task.method = "GET";
            task.action = "GetData";
            task.message = "Getting Documents...";
            task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The adapter is rebuilt from the reply's "Documents" array, with the layout, list type, root
     * view and id key it needs to render items.
     */
    protected void showDocuments(JSONObject response){
        listView  = findViewById(R.id.lvDocLib);
        try {
            documentAdapter = new JsonListAdapter(this, response.getJSONArray("Documents"));
            documentAdapter.layoutName = "activity_doclib_item";
            documentAdapter.listType = "DocLib";
            documentAdapter.headerView = findViewById(android.R.id.content).getRootView();
            documentAdapter.idKey = "DocId";
            listView.setAdapter(documentAdapter);
            // Loading the types selects the first type and category, so the list is filtered
            // straight after it is shown.
            loadDocTypes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if the reply had no "Documents" array, so long-press still works on whatever
        // list is showing.
        registerForContextMenu(listView);

        showWelcome();
    }

    /**
     * Categories are matched to the type by comparing strings, so type 3 matches "3" but not "03".
     */
    protected void loadCategories(int docTypeId){
        AutoCompleteTextView docCategoryView = (AutoCompleteTextView) findViewById(R.id.spnDocCategory);
        currentTypeId = docTypeId;
        try {
            JSONArray categoryArray = MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocCategories");
            JSONArray categoriesArray = new JSONArray();
            // The first pass only counts matches, so the two arrays below can be sized exactly.
            for (int x = 0; x < categoryArray.length(); x++){
                JSONObject category = categoryArray.getJSONObject(x);
                if (category.getString("DocTypeId").equals(String.valueOf(docTypeId))){
                   categoriesArray.put(category);
                }
            }
            categoryNames = new String[categoriesArray.length()];
            categoryIds = new Long[categoriesArray.length()];
            // Every entry in categoriesArray already matched, so this check passes for each one
            // and leaves no gaps in the arrays.
            for (int x = 0; x < categoriesArray.length(); x++){
                JSONObject category = categoriesArray.getJSONObject(x);
                if (category.getString("DocTypeId").equals(String.valueOf(docTypeId))){
                    categoryNames[x] = category.getString("DocCategoryDesc");
                    categoryIds[x] = Long.parseLong(category.getString("DocCategoryId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the type has no categories, the category field keeps its old adapter and text and no
        // filter is applied here.
        if (categoryNames.length > 0) {
            categoryAdapter = new ArrayAdapter<>(this, R.layout.spinner, categoryNames);
            docCategoryView.setAdapter(categoryAdapter);
            docCategoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Showing dropdown on click
                    docCategoryView.showDropDown();
                }
            });
            docCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Filtering runs only while the adapter's filteredItems holds entries.
                    if (documentAdapter.filteredItems.length() > 0) {
                        EditText spnDocType = (AutoCompleteTextView) findViewById(R.id.spnDocType);
                        documentAdapter.filterType = "DocLib";
                        // The filter string is "typeId#categoryId"; type 3 with category 12 gives
                        // "3#12". The type id is the one these categories were loaded for.
                        int index = Arrays.asList(categoryNames).indexOf(categoryAdapter.getItem(position));
                        String filter = String.valueOf(currentTypeId) + "#" + String.valueOf(categoryIds[index]);
                        (documentAdapter.getFilter()).filter(filter);

                    }
                }
            });

            docCategoryView.setOnFocusChangeListener(new AutoCompleteTextView.OnFocusChangeListener(){
                @Override
                public void onFocusChange(View view, boolean isFocussed) {
                    // Showing dropdown on focus
                    if (isFocussed){
                        docCategoryView.showDropDown();
                    }else{
                        docCategoryView.dismissDropDown();
                    }
                }
            });
            // false stops the text change from starting an autocomplete filter, so the dropdown
            // still lists every category.
            docCategoryView.setText(categoryNames[0], false);
            // Calls the listener by hand with position 0, so the first category is applied as if
            // the user had picked it.
            docCategoryView.getOnItemClickListener().onItemClick(null, null, 0,0);
        }


    }
    /**
     * Each call builds new arrays and an adapter from societyData and replaces the field's
     * listeners.
     */
    protected void loadDocTypes(){
        AutoCompleteTextView docTypeView = (AutoCompleteTextView) findViewById(R.id.spnDocType);

        try {
            // typeNames and typeIds are parallel arrays. A name's index in typeNames indexes both.
            typeNames = new String[(MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").length())];
            typeIds = new Integer[(MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").length())];
            for (int x = 0; x < MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").length(); x++){
                JSONObject type = MyApplication.societyData.getJSONObject("_Society").getJSONArray("DocTypes").getJSONObject(x);
                typeNames[x] = type.getString("DocTypeDesc");
                typeIds[x] = Integer.parseInt(type.getString("DocTypeId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the society has no document types, the fields keep their listeners and no filter is
        // applied.
        if (typeNames.length > 0) {
            typeAdapter = new ArrayAdapter<>(this, R.layout.spinner, typeNames);
            docTypeView.setAdapter(typeAdapter);
            docTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Showing dropdown on click
                    docTypeView.showDropDown();
                }
            });
            docTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // As with categories, the index is found by name; if two names are the same,
                    // the first one wins.
                    int index = Arrays.asList(typeNames).indexOf(typeAdapter.getItem(position));
                    // loadCategories replaces categoryNames and categoryIds and, when it finds
                    // categories, sets the category field to the first one and applies that
                    // filter.
                    loadCategories(typeIds[index]);
                    if (categoryNames.length > 0 && documentAdapter.filteredItems.length() > 0) {
                        EditText spnDocCategory = (AutoCompleteTextView) findViewById(R.id.spnDocCategory);
                        documentAdapter.filterType = "DocLib";
                        // The category is read from the field's text, which loadCategories has
                        // just set when the type has categories, so this builds the same
                        // "type#category" filter.
                        String filter = String.valueOf(typeIds[index]) +
                                "#" +
                                String.valueOf(categoryIds[Arrays.asList(categoryNames).indexOf(spnDocCategory.getText().toString())]);
                        (documentAdapter.getFilter()).filter(filter);
                    }
                }
            });

            docTypeView.setOnFocusChangeListener(new AutoCompleteTextView.OnFocusChangeListener(){
                @Override
                public void onFocusChange(View view, boolean isFocussed) {
                    // Showing dropdown on focus
                    if (isFocussed){
                        docTypeView.showDropDown();
                    }else{
                        docTypeView.dismissDropDown();
                    }
                }
            });
            // The text is set before the listener is invoked, so the field shows the type that
            // the handler loads.
            docTypeView.setText(typeNames[0], false);
            docTypeView.getOnItemClickListener().onItemClick(null, null, 0,0);
        }
    }
    /**
     * The generic greeting is used when no society data is loaded; otherwise the society's short
     * name is shown.
     */
    protected void showWelcome(){
        TextView label = (TextView)findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null){
            label.setText("Welcome to App Society");
        }else{
            try {
                label.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Actions are matched by menu title, so the titles must stay the same as those added in
     * onCreateContextMenu. The document comes from MyApplication.selectedItem, which is set when
     * the menu is built.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject object = MyApplication.selectedItem;
            if (item.getTitle().equals("Delete")){
                if (object.has("DocId")) {
                    deleteDocument(Long.parseLong(object.getString("DocId")));
                }
            }
            if (item.getTitle().equals("Edit")){
                EditText itemType = (AutoCompleteTextView) findViewById(R.id.spnDocType);
                // formMode 2 marks the details screen as editing, while 1 marks a new document;
                // the list position and the current type text go with it.
                MyApplication.formMode = 2;
                Intent editDocument = new Intent(this, DocLibDetails.class);
                editDocument.putExtra("Position",  info.position);
                editDocument.putExtra("DocType",  itemType.getText().toString());
                startActivity(editDocument);
            }
            if (item.getTitle().equals("Attachments")){
                try {
                    // The Attachment screen reads its source from these application-wide fields,
                    // so they are set before it starts.
                    MyApplication.attachmentSource = "document";
                    MyApplication.attachmentSourceId = Long.parseLong(MyApplication.selectedItem.getString("DocId"));
                    Intent attachButton = new Intent(DocLib.this, Attachment.class);
                    attachButton.putExtra("SOURCE", "doclib");
                    startActivity(attachButton);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The super result is returned for every title, including the handled ones.
        return super.onContextItemSelected(item);
    }

    long contextViewId = 0;
    /**
     * The layout must be set before the toolbar lookup; the first fetch starts at once and the
     * list fills in when it returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doclib);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        fetchDocuments("SocietyId", 0);
    }
    /**
     * Each item is added only if the user holds that right for "DL", so the menu can be empty
     * apart from its header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Remember the pressed document for the context item handlers
            MyApplication.selectedItem = (JSONObject) documentAdapter.getItem(info.position);
            JSONObject object = MyApplication.selectedItem;
            menu.setHeaderTitle(object.getString("DocDescription"));
            if(permissions.canEdit("DL")){
                menu.add("Edit");
            }
            if(permissions.canDelete("DL")){
                menu.add("Delete");
            }
            if(permissions.canPost("DL")){
                menu.add("Attachments");
            }
            contextViewId = v.getId();
            contextViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * The new-document icon is tinted white to show on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_doclib, menu);
        menu.findItem(R.id.action_new_doc).getIcon().setTint(Color.WHITE);
        return true;
    }

    /**
     * The static adapter is cleared only while this activity's list still uses it, so an adapter
     * set by another instance is kept.
     */
    @Override
    protected void onDestroy() {
        if (listView != null && listView.getAdapter() == documentAdapter) {
            documentAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_new_doc) {
            // Without the add right, a toast is shown and the item falls through to the default
            // handling.
            if(permissions.canAdd("DL")) {
                MyApplication.formMode = 1;
                Intent newDocument = new Intent(this, DocLibDetails.class);
                startActivity(newDocument);
                return true;
            }else{
                Toast.makeText(this, "You don't have permissions to add a Document", Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * The toolbar's up arrow acts like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
