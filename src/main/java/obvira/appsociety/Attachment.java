/*
 * Shows the attachments of the record named by MyApplication.attachmentSource and
 * attachmentSourceId. The user can pick and upload a new file, open one by tapping it and delete
 * one with a long press. Listing and deleting go through AttachmentRequestTask and uploading goes
 * through UploadTask; each shows a blocking loading dialog and handles its reply on the main
 * thread. The static attachmentAdapter holds the list: showAttachments replaces it, and uploads
 * and deletes add or remove rows in place instead of reloading. After each change returnResult
 * sets the result the caller will get.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;
import app.upload.AttachmentUploader;

import base.BaseActivity;

import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists, adds, opens and deletes the attachments of one record. The caller names the record in
 * MyApplication.attachmentSource (its kind: "document", "meeting", "request", "unitpayment",
 * "voucher", "staff") and MyApplication.attachmentSourceId (its id). Callers that wait for a
 * result get 420 with "attachment_url" after an upload and 69 after a delete, with their
 * "position" extra handed back.
 */
public class Attachment extends BaseActivity {

    /**
     * Request code for the file picker, checked in onActivityResult so that other results are
     * ignored.
     */
    static final int FILE_UPLOAD_CODE = 1;
    SocietyActivity dialogs = new SocietyActivity();
    /**
     * Static and public, so every Attachment instance shares one adapter; each successful list
     * load replaces it.
     */
    public static JsonListAdapter attachmentAdapter;

    /**
     * The record id goes into the path and its kind into _IdType, next to the society id and auth
     * token; AttachmentRequestTask.onPostExecute handles the reply and shows the list.
     */
    protected void loadAttachments() {
        try {
            URL url = new URL(getResources().getString(R.string.baseapiurl) + "attachment/" + MyApplication.attachmentSourceId);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", MyApplication.attachmentSource);
            AttachmentRequestTask task = new AttachmentRequestTask();
            task.url = url;
            task.params = params;
            task.method = "GET";
            task.message = "Getting Attachments...";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike a load, the path carries the attachment's own id. The same id is kept on the task as
     * a long so the row can be removed from the adapter once the server confirms the delete.
     */
    protected void deleteAttachment(JSONObject attachment) {
        try {
            URL url = new URL(getResources().getString(R.string.baseapiurl) + "attachment/" + attachment.getString("AttachmentId"));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            AttachmentRequestTask task = new AttachmentRequestTask();
            task.url = url;
            task.params = params;
            task.method = "DELETE";
            task.attachmentId = Long.parseLong(attachment.getString("AttachmentId"));
            task.message = "Deleting Attachment...";
            task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showAttachments(JSONArray attachments) {
        ListView lvAttachments = findViewById(R.id.lvAttachments);
        // idKey is set to AttachmentId, the same field deleteAttachment parses into the task's id.
        attachmentAdapter = new JsonListAdapter(this, attachments);
        attachmentAdapter.layoutName = "activity_listview_item_default";
        attachmentAdapter.listType = "Downloads";
        attachmentAdapter.idKey = "AttachmentId";
        lvAttachments.setAdapter(attachmentAdapter);
        lvAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Rows hold the server's attachment objects, so a tap opens the file by
                    // handing its FileURL to whatever app can view it.
                    JSONObject attachment = (JSONObject) attachmentAdapter.getItem(position);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getString("FileURL"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A long press asks for confirmation first, and only OK sends the delete.
        lvAttachments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final JSONObject attachment = (JSONObject) attachmentAdapter.getItem(position);
                new AlertDialog.Builder(Attachment.this)
                        .setTitle("Delete Attachment")
                        .setMessage("Press OK to delete this attachment or Cancel to return back.")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAttachment(attachment);
                            }
                        })
                        .show();
                // Returning true consumes the long press, so a plain click does not fire as well.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment);
        new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button btnAdd = findViewById(R.id.btnAddAttachment);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.pickFile(Attachment.this, FILE_UPLOAD_CODE);
            }
        });
        // The list loads on every creation, so a recreated screen fetches it again.
        loadAttachments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips results of other requests, a cancelled pick, and a pick that brings no file Uri.
        if (requestCode != FILE_UPLOAD_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The last path segment is only a fallback name. The provider's display name replaces it
        // when the query returns one; for example, a Uri ending in 1234 uploads as bill.pdf if
        // that is its display name.
        String fileName = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) fileName = cursor.getString(0);
            // Closed here because the cursor is needed for that one name only.
            cursor.close();
        }
        try {
            UploadTask task = new UploadTask();
            // Opening or casting the stream, or starting the task, can throw; any exception ends
            // in the message dialog, and no upload starts.
            task.fileStream = (FileInputStream) getContentResolver().openInputStream(uri);
            task.fileName = fileName;
            task.execute();
        } catch (Exception e) {
            dialogs.showMessageDialog("Could not read the selected file.", this, "OK, got it!", null);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Hands the result to a caller that started this screen for one: the "position" extra it
     * passed comes back with the code.
     */
    protected void returnResult(int resultCode, String attachmentUrl) {
        // setResult only stores the result, which reaches the caller when this screen finishes. A
        // later call replaces an earlier one, so after an upload followed by a delete the caller
        // sees 69.
        Intent result = new Intent();
        // Defaults to 0 when the caller passed no position.
        result.putExtra("position", getIntent().getIntExtra("position", 0));
        if (attachmentUrl != null) result.putExtra("attachment_url", attachmentUrl);
        setResult(resultCode, result);
    }

    /**
     * Uploads one picked file in the background and adds the saved attachment to the list when the
     * upload succeeds.
     */
    class UploadTask extends AsyncTask<Void, Void, JSONObject> {
        FileInputStream fileStream;
        String fileName;
        LoadingDialog loadingDialog = new LoadingDialog(Attachment.this);

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage("Uploading Attachment...");
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // The uploader gets the record's kind and id, the file name, the token and the society
            // id, so the file is tied to the same record the list shows.
            AttachmentUploader uploader = new AttachmentUploader(getResources().getString(R.string.uploadurl) + "upload.aspx",
                    MyApplication.attachmentSource, String.valueOf(MyApplication.attachmentSourceId), fileName,
                    MyApplication.authToken, String.valueOf(MyApplication.societyId));
            uploader.uploadFile(fileStream);
            try {
                // A reply that isn't JSON becomes null, and onPostExecute reports null as a failed
                // upload.
                return new JSONObject(uploader.serverResponse);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            loadingDialog.dismiss();
            try {
                if (response != null && response.getString("Status").equals("OK")) {
                    // The first element of Attachments is taken as the new file; it is added to
                    // the list, and its FileURL goes back to the caller with code 420.
                    JSONObject attachment = response.getJSONArray("Attachments").getJSONObject(0);
                    attachmentAdapter.addItem(attachment);
                    returnResult(420, attachment.getString("FileURL"));
                } else {
                    dialogs.showMessageDialog(response == null ? "Upload failed, file size too heavy" : response.getString("StatusMessage"), Attachment.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one list or delete request off the main thread. The caller sets url, method, params and
     * message before execute, and onPostExecute branches on method.
     */
    class AttachmentRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public String method = "GET";
        public HashMap params;
        public String message = "";
        public long attachmentId;
        LoadingDialog loadingDialog = new LoadingDialog(Attachment.this);

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return new HttpRequester().requestObject(url.toString(), method, params, null, Attachment.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            loadingDialog.dismiss();
            try {
                // Status OK leads to the step for the method, an expired token closes the screen,
                // and any other status shows the server's message.
                if (result.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        // A null Attachments value is shown as an empty list.
                        showAttachments(result.isNull("Attachments") ? new JSONArray() : result.getJSONArray("Attachments"));
                    }
                    if (method.equals("DELETE")) {
                        attachmentAdapter.removeItem(attachmentId);
                        returnResult(69, null);
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(Attachment.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    dialogs.showMessageDialog(result.getString("StatusMessage"), Attachment.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
