/*
 * Fetches the society's contact groups from the REST API, shows them in an expandable list, and
 * lets the user view, edit, delete or add contacts. loadContacts and deleteContact set a URL,
 * headers and HTTP method on an ApiRequestTask, which runs the request off the main thread behind
 * a loading dialog. A successful GET is cached in MyApplication.contactsResponse and rendered by
 * showContacts. A tap stores the contact in MyApplication.selectedContact and opens a detail
 * dialog. A long-press builds a permission-filtered Edit/Delete menu whose handler reads the
 * cached response.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.ContactsExpandableAdapter;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen to show Contacts
 */
public class Contacts extends BaseActivity {
    /**
     * Assigned only in showContacts, so it stays null until the first GET succeeds. The error
     * dialog in ApiRequestTask also receives it.
     */
    ExpandableListView expandableList;

    /**
     * Used both for the add/edit/delete permission checks and to show server error messages in a
     * dialog.
     */
    SocietyActivity permissionChecker = new SocietyActivity();
    /**
     * Static so the context-menu handler can reach it. Each showContacts call replaces it, and it
     * is cast to BaseExpandableListAdapter to redraw after a delete.
     */
    public static ExpandableListAdapter groupAdapter;


    /**
     * Sends a DELETE for one contact id with the society id and auth token headers. The request
     * runs asynchronously, so this returns before the server answers.
     */
    private void deleteContact(Long ContactId) {
        URL getBookingsURL = null;
        try {
            getBookingsURL = new URL("https://api.community-app.example/api/contact/" + ContactId);
            HashMap headers = new HashMap();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask task = new ApiRequestTask();
            task.url = getBookingsURL;
            task.headers = headers;
            task.httpMethod = "DELETE";
            task.loadingMessage = "Deleting Contact...";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests every contact group with GET. On success ApiRequestTask caches the response and
     * renders the list, and this is the only call here that fills the screen.
     */
    private void loadContacts() {
        URL getBookingsURL = null;
        try {
            getBookingsURL = new URL("https://api.community-app.example/api/contactgroup");
            HashMap headers = new HashMap();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask task = new ApiRequestTask();
            task.url = getBookingsURL;
            task.headers = headers;
            task.httpMethod = "GET";
            task.loadingMessage = "Getting Contacts...";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller sets url, headers, httpMethod and loadingMessage before execute(), because
     * onPreExecute reads loadingMessage and doInBackground reads the rest. An AsyncTask instance
     * runs only once, so each request builds a new one.
     */
    class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap headers;
        public String loadingMessage = "";
        public String httpMethod = "GET";

        HttpRequester apiClient;
        /**
         * Built with the activity as context when the task object is created, which both callers
         * do on the UI thread.
         */
        LoadingDialog progressDialog = new LoadingDialog(Contacts.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(loadingMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The requester is created here on the UI thread and used afterwards in
            // doInBackground.
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs on a worker thread. No request body is sent for either GET or DELETE.
            return apiClient.requestObject(url.toString(), httpMethod, headers, null, Contacts.this);
        }

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            try {
                // Only a GET response is cached and rendered. A successful DELETE just closes the
                // dialog, because onContextItemSelected already removed the row locally.
                if (jsonResponse.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET")) {
                        MyApplication.contactsResponse = jsonResponse;
                        showContacts(jsonResponse);
                    }
                    progressDialog.dismiss();
                } else {
                    // A NOT OK status with the exact message Authentication Failed ends this
                    // activity after a toast. Any other failure shows the server's StatusMessage
                    // in a dialog.
                    if (jsonResponse.getString("Status").equals("NOT OK") && (jsonResponse.getString("StatusMessage").equals("Authentication Failed"))) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        Contacts.this.finish();
                    } else {
                        progressDialog.dismiss();
                        permissionChecker.showMessageDialog(jsonResponse.getString("StatusMessage"), Contacts.this, "OK, got it!", expandableList);
                    }
                }
            } catch (JSONException e) {
                // A response missing Status or StatusMessage only closes the loading dialog and
                // leaves the screen unchanged.
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Collapses groups by index from 0 to getGroupCount() - 1. With zero groups the loop does
     * nothing.
     */
    private void collapseAllGroups() {
        int count = groupAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableList.collapseGroup(i);
        }
    }

    /**
     * Asks for CALL_PHONE only when it is not yet granted. Request code 1 is the value that
     * onRequestPermissionsResult switches on.
     */
    private void requestCallPermission() {
        // Check if the phone call permission has been granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission is already available

        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        }
    }


    /**
     * Rebuilds the list from the ContactGroups array of a GET response. A new adapter replaces
     * groupAdapter, the list is registered for the long-press menu, and child taps open the detail
     * dialog. If ContactGroups is missing, nothing after that lookup runs and the list keeps its
     * old adapter.
     */
    protected void showContacts(JSONObject j) {
        expandableList = (ExpandableListView) findViewById(R.id.expContainer);
        try {

            groupAdapter = new ContactsExpandableAdapter(getBaseContext(), j.getJSONArray("ContactGroups"));
            expandableList.setAdapter(groupAdapter);
            registerForContextMenu(expandableList);
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    // The tapped contact is passed to showContactView through selectedContact.
                    // Returning true marks the click as handled.
                    MyApplication.selectedContact = (JSONObject) groupAdapter.getChild(i, i1);
                    showContactView();

                    return true;
                }
            });
            // Makes the list start with every group collapsed.
            collapseAllGroups();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog from selectedContact. The catch wraps the dialog code too, so if any
     * expected key is missing, no dialog is shown.
     */
    protected void showContactView() {
        View v;
        LayoutInflater li;
        li = getLayoutInflater();
        v = li.inflate(R.layout.activity_contacts_item_view, null, false);
        TableLayout tableLayoutContactTypeRows = (TableLayout) v.findViewById(R.id.tblItemView);
        TextView contactHeading = (TextView) v.findViewById(R.id.txtHeading);

        try {
            String heading = "";
            // Firm and Government contacts lead with the firm name, and all others lead with the
            // person name. The other name is appended after " - " only when it is non-empty. For
            // example, firm "Water Board" with person "Duty Officer" gives "Water Board - Duty
            // Officer", and with an empty person name gives just "Water Board".
            if (MyApplication.selectedContact.getString("ContactType").equals("Firm") || MyApplication.selectedContact.getString("ContactType").equals("Government")) {
                heading = MyApplication.selectedContact.getString("ContactFirmName");
                if (!MyApplication.selectedContact.getString("ContactPersonName").equals("")) {
                    heading += " - ";
                    heading += MyApplication.selectedContact.getString("ContactPersonName");
                }
            } else {
                heading = MyApplication.selectedContact.getString("ContactPersonName");
                if (!MyApplication.selectedContact.getString("ContactFirmName").equals("")) {
                    heading += " - ";
                    heading += MyApplication.selectedContact.getString("ContactFirmName");
                }
            }
            contactHeading.setText(heading);
            // Inflates one row per ContactDetails entry and adds it to the table in array order.
            for (int i = 0; i < MyApplication.selectedContact.getJSONArray("ContactDetails").length(); i++) {
                JSONObject o = MyApplication.selectedContact.getJSONArray("ContactDetails").getJSONObject(i);
                LinearLayout rowContactDetail = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_contacts_item_view_row, null);
                final TextView contactType = (TextView) rowContactDetail.findViewById(R.id.txtContactInfo);
                final TextView codeType = (TextView) rowContactDetail.findViewById(R.id.txtContactInfoCode);
                final TextView value = (TextView) rowContactDetail.findViewById(R.id.txtContactInfoValue);
                final ImageView callButton = (ImageView) rowContactDetail.findViewById(R.id.btnCall);
                final ImageView mailButton = (ImageView) rowContactDetail.findViewById(R.id.btnEmail);
                contactType.setText(o.getString("ContactInfo"));
                codeType.setText(o.getString("ContactInfoValuePrefix"));
                value.setText(o.getString("ContactInfoValue"));
                // The flags are compared as the strings "true", so any other value hides the
                // button. INVISIBLE keeps the button's space in the row.
                if (o.getString("isMobile").equals("true") || o.getString("isLandLine").equals("true")) {
                    callButton.setVisibility(View.VISIBLE);
                } else {
                    callButton.setVisibility(View.INVISIBLE);
                }
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no
                        // CALL_PHONE permission is needed here. For example, prefix "+91" and
                        // value "9876543210" give "tel:+919876543210".
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + codeType.getText().toString() + value.getText().toString()));
                        startActivity(callIntent);
                    }
                });

                if (o.getString("isEmail").equals("true")) {
                    mailButton.setVisibility(View.VISIBLE);
                } else {
                    mailButton.setVisibility(View.INVISIBLE);
                }

                mailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The mail chooser opens only when FreeSubscription is the string
                            // "false". Otherwise the tap does nothing.
                            if (MyApplication.societyData.getJSONObject("_Society").getString("FreeSubscription").equals("false")) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{value.getText().toString()});
                                startActivity(Intent.createChooser(intent, "Send mail..."));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                tableLayoutContactTypeRows.addView(rowContactDetail);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Contacts.this);
            builder.setTitle("Contact View");
            builder.setView(v);
            // Close only dismisses the dialog. MyApplication.selectedContact stays set.
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a generic greeting when no society data is loaded and the society's short name
     * otherwise. A JSONException leaves the TextView with its layout text.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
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
    public boolean onContextItemSelected(MenuItem item) {

        // onCreateContextMenu adds Edit or Delete only for child rows, so the packed position here
        // refers to a contact rather than a group.
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

        int groupPos = 0, childPos = 0;

        // These positions index the cached contactsResponse, not the adapter, so both must list
        // groups and contacts in the same order.
        groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        try {
            JSONObject contacts = MyApplication.contactsResponse.getJSONArray("ContactGroups").getJSONObject(groupPos);
            JSONObject selectedContact = contacts.getJSONArray("Contacts").getJSONObject(childPos);

            if (item.getTitle().equals("Delete")) {
                // The server delete is sent only when the contact has a ContactId, but the row is
                // removed locally either way. The removal does not wait for the request to finish.
                if (selectedContact.has("ContactId")) {
                    deleteContact(Long.parseLong(selectedContact.getString("ContactId")));
                }
                // The adapter built here is not stored. removeContact is then called on the class
                // with the same positions, and notifyDataSetChanged redraws the shown list.
                new ContactsExpandableAdapter(getBaseContext(), MyApplication.contactsResponse.getJSONArray("ContactGroups"));
                ContactsExpandableAdapter.removeContact(groupPos, childPos);
                ((BaseExpandableListAdapter) Contacts.groupAdapter).notifyDataSetChanged();
            }
            if (item.getTitle().equals("Edit")) {
                // Edit hands the cached contact to ContactDetails through
                // MyApplication.selectedContact.
                MyApplication.selectedContact = selectedContact;
                // Edit sets contactMode to 2, and the new-contact action sets it to 1.
                MyApplication.contactMode = 2;
                Intent contactDetails = new Intent(this, ContactDetails.class);
                startActivity(contactDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // showWelcome must run after setContentView, because it looks up txtWelcome.
        showWelcome();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar exists only after setSupportActionBar, so the up-button calls
        // must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new CrashReporter(this);
        // The permission request and the contact load both start here. The load does not wait for
        // the permission answer.
        requestCallPermission();
        loadContacts();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        // Group rows get no header and no items.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
            try {
                JSONObject contacts = MyApplication.contactsResponse.getJSONArray("ContactGroups").getJSONObject(groupPosition);
                JSONObject selectedContact = contacts.getJSONArray("Contacts").getJSONObject(childPosition);

                // ContactTypeId "1" or "2" titles the menu with the firm name, and any other id
                // uses the person name. This checks the id, not the ContactType string that
                // showContactView uses.
                if (!selectedContact.getString("ContactTypeId").equals("1") && !selectedContact.getString("ContactTypeId").equals("2")) {
                    menu.setHeaderTitle(selectedContact.getString("ContactPersonName"));
                } else {
                    menu.setHeaderTitle(selectedContact.getString("ContactFirmName"));
                }

                // Each item is added only when permissionChecker allows that action.
                // onContextItemSelected matches the items by these exact titles.
                if (permissionChecker.canEdit("CT")) {
                    menu.add("Edit");
                }
                if (permissionChecker.canDelete("CT")) {
                    menu.add("Delete");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        MenuItem itemAdd = menu.findItem(R.id.action_newcontact);
        itemAdd.getIcon().setTint(Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_newcontact) {
            // Without add permission only a toast is shown, and the event falls through to super.
            if (!permissionChecker.canAdd("CT")) {
                Toast.makeText(this, "You don't have permissions to add a contact", Toast.LENGTH_LONG).show();
            } else {
                Intent contactDetails = new Intent(this, ContactDetails.class);
                startActivity(contactDetails);
                // contactMode 1 is set right after startActivity, which returns before
                // ContactDetails is created.
                MyApplication.contactMode = 1;
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // Only request code 1, from requestCallPermission, is handled. An empty
                // grantResults array, as for a cancelled request, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted now you can make phone calls from AppSociety", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }
}
