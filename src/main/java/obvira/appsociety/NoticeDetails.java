/*
 * Lets the user write a new notice or change an existing one and sends it to the server. onCreate
 * fills the category dropdown from the cached society data and, in edit mode, starts a GET whose
 * reply fills the form. Save checks the form, copies it into the shared notice object and sends it
 * as POST or PUT. The reply's notice replaces that object, and after a save it is put into
 * Notice's list adapters before the screen closes. Both requests go through NoticeRequestTask,
 * which branches on its method.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Adds (MyApplication.formMode 1) or edits (2, the notice in MyApplication.selectedItem) one
 * notice. Categories come from _Society.NoticeCategories. The saved notice is put into Notice's
 * lists.
 */
public class NoticeDetails extends BaseActivity {

    SocietyActivity dialogs = new SocietyActivity();
    /**
     * Holds the notice being edited. After a GET it is the server's copy, so a PUT sends that
     * copy's other keys back with the form's fields written over them.
     */
    JSONObject notice = new JSONObject();
    /**
     * Parallel arrays: the name and the id at the same index describe one category.
     */
    String[] categoryNames = new String[0];
    Long[] categoryIds = new Long[0];

    /**
     * Reads the categories from the cached society data, not from the server. If that data has no
     * NoticeCategories array, the arrays stay empty, so no category can match and saving stops at
     * the category check.
     */
    protected void loadCategories() {
        try {
            JSONArray categories = MyApplication.societyData.getJSONObject("_Society").getJSONArray("NoticeCategories");
            categoryNames = new String[categories.length()];
            categoryIds = new Long[categories.length()];
            for (int i = 0; i < categories.length(); i++) {
                categoryNames[i] = categories.getJSONObject(i).getString("NoticeCategoryDesc");
                // Ids arrive as strings and are stored as Long values for the request body.
                categoryIds[i] = Long.parseLong(categories.getJSONObject(i).getString("NoticeCategoryId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AutoCompleteTextView spnCategory = findViewById(R.id.spnNoticeCategory);
        spnCategory.setAdapter(new ArrayAdapter(this, R.layout.spinner, categoryNames));
    }

    protected void loadNotice() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("id", MyApplication.selectedItem.getString("NoticeId"));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            NoticeRequestTask task = new NoticeRequestTask();
            task.url = new URL("https://api.service.example/api/notice");
            task.params = params;
            task.method = "GET";
            task.message = "Getting Notice...";
            task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showNotice(JSONObject noticeObj) {
        AutoCompleteTextView spnCategory = findViewById(R.id.spnNoticeCategory);
        EditText txtSubject = findViewById(R.id.txtNoticeSubject);
        EditText txtText = findViewById(R.id.txtNoticeText);
        try {
            // Passing false fills the field without filtering or opening the dropdown.
            spnCategory.setText(noticeObj.getString("NoticeCategory"), false);
            txtSubject.setText(noticeObj.getString("NoticeSubject"));
            txtText.setText(noticeObj.getString("NoticeText"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void validateAndSave() {
        AutoCompleteTextView spnCategory = findViewById(R.id.spnNoticeCategory);
        EditText txtSubject = findViewById(R.id.txtNoticeSubject);
        EditText txtText = findViewById(R.id.txtNoticeText);
        // The category is found by an exact name match in categoryNames. With names General and
        // Maintenance, typing Maintenance gives index 1 and so categoryIds[1], while any other
        // text gives -1 and the first message.
        int categoryIndex = Arrays.asList(categoryNames).indexOf(spnCategory.getText().toString());
        // Checks run in order and stop at the first failure; a subject or text made only of spaces
        // counts as empty.
        if (categoryIndex < 0) {
            dialogs.showMessageDialog("Select a Notice Category", this, "OK, Got it!", spnCategory);
        } else if (txtSubject.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Provide a Notice Subject", this, "OK, Got it!", txtSubject);
        } else if (txtText.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Provide the text of the Notice", this, "OK, Got it!", txtText);
        } else {
            try {
                notice.put("SocietyId", MyApplication.societyId);
                notice.put("UserId", MyApplication.userData.getString("UserId"));
                notice.put("NoticeCategoryId", categoryIds[categoryIndex]);
                notice.put("NoticeSubject", txtSubject.getText().toString());
                notice.put("NoticeText", txtText.getText().toString());
                NoticeRequestTask task = new NoticeRequestTask();
                // The token goes in the query string and the notice goes as the JSON body; params
                // is an empty map rather than null.
                task.url = new URL("https://api.service.example/api/notice?_AuthToken=" + MyApplication.authToken);
                task.params = new HashMap<String, String>();
                task.body = notice;
                // Edit mode sends PUT, and any other mode sends POST.
                task.method = MyApplication.formMode == 2 ? "PUT" : "POST";
                task.message = "Saving Notice...";
                task.execute();
            } catch (JSONException | MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the saved notice into Notice's list that holds it (a new one goes to the public
     * notices), when that list is on screen.
     */
    protected void updateLists(JSONObject saved) throws JSONException {
        if (MyApplication.formMode != 2) {
            if (Notice.publicNoticesAdapter != null) Notice.publicNoticesAdapter.addItem(saved);
            return;
        }
        // In edit mode both lists are searched because the notice may be in either. A list that
        // isn't on screen is null and gives -1, and any index below zero is skipped.
        for (JsonListAdapter adapter : new JsonListAdapter[]{Notice.publicNoticesAdapter, Notice.userNoticesAdapter}) {
            int index = adapter == null ? -1 : dialogs.findIndexByValue(adapter.items, "NoticeId", saved.getString("NoticeId"));
            if (index >= 0) adapter.updateItem(index, saved);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);
        new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadCategories();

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
        // Categories were loaded above first, so the names Save matches against are in place
        // before a loaded notice is shown.
        if (MyApplication.formMode == 2) {
            loadNotice();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs one GET, POST or PUT off the main thread behind a loading dialog; the caller sets its
     * fields before execute.
     */
    class NoticeRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public String method = "GET";
        public HashMap params;
        public JSONObject body;
        public String message = "";
        LoadingDialog loadingDialog = new LoadingDialog(NoticeDetails.this);

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return new HttpRequester().requestObject(url.toString(), method, params, body, NoticeDetails.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            loadingDialog.dismiss();
            try {
                if (result.getString("Status").equals("OK")) {
                    // The reply's _Notice replaces the held notice for every method, so a later
                    // Save starts from the server's copy.
                    notice = result.getJSONObject("_Notice");
                    if (method.equals("GET")) {
                        showNotice(notice);
                    } else {
                        // The lists are updated before finish, so the list screen shows the change
                        // when the user returns to it.
                        updateLists(notice);
                        finish();
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(NoticeDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    dialogs.showMessageDialog(result.getString("StatusMessage"), NoticeDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
