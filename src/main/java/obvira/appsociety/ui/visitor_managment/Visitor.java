/*
 * Shows a society's visitors for one chosen date in a searchable list, and lets the user delete,
 * edit or check out a visitor from a long-press menu. Every server call goes through the inner
 * ApiRequestTask. The caller sets its URL, method, parameters and requestAction, and onPostExecute
 * branches on them: a fetch rebuilds the adapter, a check-out replaces one row, and a delete
 * triggers a fresh fetch. The fetched JSON is cached in MyApplication.visitorsData, which the
 * search filter re-parses on each keystroke. The static visitorAdapter is shared by the fetch,
 * filter, check-out and menu handlers. The date field must hold dd/MM/yyyy text before
 * fetchVisitors runs, because that text is parsed into the query.
 */
package obvira.appsociety.ui.visitor_managment;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.visitors.models.VisitorModel;
import obvira.appsociety.request.visitors.models.VisitorResponseModel;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.visitor_details.VisitorDetails;

import adapter.VisitorAdapter;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.bumptech.glide.b_2;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import json.JsonMapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Visitor extends BaseActivity implements
        SearchView.OnQueryTextListener {

    /**
     * Replaced on every successful fetch. filterVisitors returns early while it is still null, and
     * the context-menu handlers read the selected row position from it.
     */
    public static VisitorAdapter visitorAdapter;
    static SocietyActivity dialogs = new SocietyActivity();
    long selectedViewId=0;
    
    
    @SuppressWarnings("unchecked")
    private void deleteVisitor(Long intVisitorId){
		URL userURL;
		try {
			userURL = new URL("https://api.gatehouse.example/api/visitor/" + intVisitorId );
            
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));            
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            
            
            // Each call builds a new task because an AsyncTask can be executed only once.
            ApiRequestTask ap = new ApiRequestTask();
			ap.url = userURL;
			ap.params = params;
			ap.requesMethod = "DELETE";
			ap.progressMessage = "Deleting Visitor...";
			ap.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
		
	}

    /**
     * One-shot request task whose public fields must all be set before execute(), since
     * onPreExecute and doInBackground read them. requesMethod defaults to GET and requestAction to
     * empty. A successful GET with an action other than checkout or visitors only dismisses the
     * dialog.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public URL url;
        public HashMap params;
        public JSONObject item;
        public String progressMessage = "";
        public String requesMethod = "GET";
        public String requestAction = "";
        public int position = 0;
        LoadingDialog ld = new LoadingDialog(Visitor.this);

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs off the UI thread. It passes the parameters, the optional item (set only for
            // check-out) and the activity to HttpRequester, and hands its JSON reply unchanged to
            // onPostExecute.
            return apiClient.requestObject(url.toString(), requesMethod, this.params, item, Visitor.this);
        }

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable progress dialog before the request starts. apiClient is
            // created here, so doInBackground depends on onPreExecute having run first, which
            // AsyncTask's ordering provides.
            ld.setMessage(progressMessage);
            ld.showDialog();
            ld.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissing first means every outcome, including a JSONException below, removes the
            // progress dialog.
            ld.dismissDialog();
            JSONObject returnObj = null;
            try {
                // A status of "OK" for a delete reloads the list, so the cache and rows match
                // the server.
                if (result.getString("Status").equals("OK")) {
                    if (requesMethod.equals("DELETE")) {
                        fetchVisitors();
                    }
                    if (requesMethod.equals("GET")) {
                        // requestAction tells apart the two GET callers, which both use the same
                        // visitor URL.
                        if (requestAction.equals("checkout")) {
                            ld.dismissDialog();
                            // The check-out reply carries the updated visitor as the first element
                            // of Visitors. It replaces the row at the position captured from the
                            // menu, so the whole list is not refetched.
                            returnObj = result.getJSONArray("Visitors").getJSONObject(0);
                            visitorAdapter.updateItem(position, returnObj);
                        }

                        if (requestAction.equals("visitors")) {

                            // Caches the raw reply so the search filter can rebuild rows from it
                            // without another request.
                            MyApplication.visitorsData = result;
                            showVisitors(result);
                            ld.dismissDialog();
                        }
                    }


                } else {
                    // An expired token closes this screen with a toast. Any other non-OK status
                    // shows the server's StatusMessage in a dialog. If a reply lacks Status or
                    // StatusMessage, the catch below only prints the error.
                    if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                        ld.dismissDialog();
                        Toast.makeText(Visitor.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        Visitor.this.finish();
                    } else {
                        ld.dismissDialog();
                        dialogs.showMessageDialog(result.getString("StatusMessage"), Visitor.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                ld.dismissDialog();
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("static-access")
    private void showVisitors(JSONObject result) {
        JsonMapper js = new JsonMapper();
        VisitorResponseModel responeData = js.fromJson(
                result.toString(), VisitorResponseModel.class);
        RecyclerView recyclerViewContactList = (RecyclerView) findViewById(R.id.lvvisitor);
        recyclerViewContactList.setLayoutManager( new LinearLayoutManager(this) );
        visitorAdapter = new VisitorAdapter( responeData.visitors , this );

        recyclerViewContactList.setAdapter( visitorAdapter);
        visitorAdapter.refresh();
        // Registers the list for the long-press menu built in onCreateContextMenu.
        registerForContextMenu(recyclerViewContactList);


    }

    @SuppressWarnings("unchecked")
    protected void checkOutVisitor(JSONObject visitor, int position) {

        URL userURL;
        try {
            userURL = new URL("https://api.gatehouse.example/api/visitor");

            HashMap params = new HashMap();
            params.put("_id", visitor.getString("VisitorId"));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_Action", "checkout");
            params.put("_UserId", MyApplication.userData.getString("UserId"));
            java.text.DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            Calendar c = Calendar.getInstance();
            params.put("_CheckOutDate", formatter.format(c.getTime()));
            params.put("_CheckOutTime", sdf.format(c.getTime()));

            ApiRequestTask ap = new ApiRequestTask();
            ap.url = userURL;
            ap.params = params;
            ap.item = visitor;
            ap.progressMessage = "Checking-out Visitor...";
            ap.position = position;
            ap.requestAction = "checkout";
            ap.requesMethod = "GET";
            ap.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unchecked")
    protected void fetchVisitors() {
        URL userURL;
        try {
            userURL = new URL("https://api.gatehouse.example/api/visitor");

            HashMap params = new HashMap();
            SimpleDateFormat dbSDF = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat onSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);

            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_id", "");
            params.put("_idType", "AllVisitors");
            // Both bounds are taken from the same field, so the query always covers exactly one
            // day.
            params.put("_DateFrom", onSDF.format(dbSDF.parse(txtDateTo.getText().toString())));
            params.put("_DateTo", onSDF.format(dbSDF.parse(txtDateTo.getText().toString())));
            params.put("_AddlId", "0");

            ApiRequestTask ap = new ApiRequestTask();
            ap.url = userURL;
            ap.params = params;
            ap.requesMethod = "GET";
            ap.requestAction = "visitors";
            ap.progressMessage = "Getting Visitors...";
            ap.execute();

        } catch (MalformedURLException | ParseException e) {
            e.printStackTrace();
        }
    }

    protected void setupDatePicker() {
        java.text.DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final TextView dateView = (TextView) findViewById(R.id.txtDateTo);
        // Tapping the date opens a picker. The chosen date is written back in the zero-padded
        // dd/MM/yyyy form that fetchVisitors parses. Choosing a date only changes the text; the
        // list reloads when the go icon is tapped.
        dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker opens on the device's current date, not on the date already shown in
                // the field.
                DatePickerDialog datep = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int dayOfMonth) {
                        // Pads single-digit days, so 5 becomes 05 while 12 stays 12.
                        String softDate = String.valueOf(dayOfMonth).length() < 2 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                        int tempMonth = month;
                        // DatePicker months are 0-based, so January arrives as 0, becomes 1 here
                        // and is padded to 01.
                        tempMonth++;
                        String softMonth = String.valueOf(tempMonth).length() < 2 ? "0" + String.valueOf(tempMonth) : String.valueOf(tempMonth);
                        dateView.setText(softDate + "/" + softMonth + "/" + String.valueOf(year));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datep.show();
            }
        });

    }

    @SuppressWarnings("deprecation")
    protected void setTodayDate() {
        TextView dateView = (TextView) findViewById(R.id.txtDateTo);
        java.text.DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        String softDate = String.valueOf(c.get(Calendar.DATE)).length() < 2 ? "0" + String.valueOf(c.get(Calendar.DATE)) : String.valueOf(c.get(Calendar.DATE));
        String softMonth = String.valueOf(c.get(Calendar.MONTH) + 1).length() < 2 ? "0" + String.valueOf(c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1);
        dateView.setText((softDate) + "/" + (softMonth) + "/" + String.valueOf(c.get(Calendar.YEAR)));
    }

    /**
     * Uses a generic greeting when no society data is loaded. If the data lacks _Society or
     * SocietyShortName, the text is left as it was and the error is printed.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Gatehouse");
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
        setContentView(R.layout.activity_visitor);
        setTitle("List of Visitors");
        new CrashReporter(this);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // The date field must be filled before the fetchVisitors call below parses it.
        setTodayDate();
        setupDatePicker();
        showWelcome();

        ImageView imgGo = (ImageView) findViewById(R.id.imgGo);

        // The go icon refetches for whatever date the field currently shows.
        imgGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchVisitors();
            }
        });

        fetchVisitors();

        b_2.c(this).q(com.bumptech.glide.f_2.HIGH);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        try {


                if ( dialogs.canEdit("VT") && MyApplication.selectedVisitor.getString("AuthorisedBy").equals("0") && MyApplication.selectedVisitor.getString("RejectedBy").equals("0") && MyApplication.selectedVisitor.getString("VisitorCategoryId").equals("1")) {
                    menu.add("Edit");
                }
                if ( dialogs.canDelete("VT") && MyApplication.selectedVisitor.getString("AuthorisedBy").equals("0") && MyApplication.selectedVisitor.getString("RejectedBy").equals("0")) {
                    menu.add("Delete");
                }
                if ( dialogs.canEdit("VT") && MyApplication.selectedVisitor.isNull("CheckOutDate") && !MyApplication.selectedVisitor.getString("AuthorisedBy").equals("0") ) {
                    menu.add("Check-out");
                }

                selectedViewId= v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_visitor, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchvisitor).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);

        // add text change listener
        searchView.setOnQueryTextListener(this);
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(androidx.core.content.a_2.c(this, R.color.colorWhite));

        return true;

    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterVisitors(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering has already
        // happened as the text changed.
        return false;
    }
    // search function
    void filterVisitors(String searchText){
        // create a new array list

        if (MyApplication.visitorsData == null || visitorAdapter == null) {
            return;
        }
        // Re-parses the cached reply on each call, so every query filters the full fetched list
        // rather than the previous result. An empty query keeps every visitor because contains("")
        // is true.
        JsonMapper js = new JsonMapper();
        VisitorResponseModel responeData = js.fromJson(
                MyApplication.visitorsData.toString(), VisitorResponseModel.class);
        List<VisitorModel> myVisitors = responeData.visitors;

        List<VisitorModel> temp = new ArrayList<>();
        for(VisitorModel d: myVisitors){
            // Name and firm name are matched case-insensitively. The mobile number is matched as
            // text, so typing 98 keeps any number containing 98.
            if(d.visitorName.toLowerCase().contains(searchText.toLowerCase()) || d.visitorFirmName.toLowerCase().contains(searchText.toLowerCase()) || String.valueOf(d.visitorMobileNo).contains(searchText.toLowerCase())){
                temp.add(d);
            }
        }
        //Update RecyclerView
        visitorAdapter.updateList(new ArrayList<>(temp));

    }

    @Override
    public boolean onContextItemSelected(MenuItem  contextActionItem) {
        try {

            JSONObject visitor = MyApplication.selectedVisitor;

            if (contextActionItem.getTitle().equals("Delete")) {
                // AuthorisedBy and RejectedBy are compared as numbers here, so any positive id in
                // either one blocks deletion and shows the message instead.
                if (!(Long.parseLong(visitor.getString("AuthorisedBy")) > 0 || Long.parseLong(visitor.getString("RejectedBy")) > 0)) {
                    // Captured as final so the button listener below can use it after this method
                    // returns.
                    final long selectVisitorId = Long.parseLong(visitor.getString("VisitorId"));
                    androidx.appcompat.app.c_2.a_2 builder = new androidx.appcompat.app.c_2.a_2(this);
                    builder.k("Confirm Deletion");
                    builder.f("Press OK if you want to proceed with deletion or Cancel to return back.");
                    builder.g("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.i("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final androidx.appcompat.app.c_2 dialog = builder.a();
                    dialog.show();


                    Button positive = dialog.k(DialogInterface.BUTTON_POSITIVE);
                    // The delete runs only from this handler. The listener given for "OK" above
                    // does nothing. The list is reloaded once the server confirms the delete.
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteVisitor(selectVisitorId);
                            dialog.dismiss();
                        }
                    });
                } else {
                    dialogs.showMessageDialog("An approved/rejected/checked-out Visitor can't be deleted", this, "OK, Got it!", null);
                }
            }
            if (contextActionItem.getTitle().equals("Edit")) {
                if (!(Long.parseLong(visitor.getString("AuthorisedBy")) > 0 || Long.parseLong(visitor.getString("RejectedBy")) > 0)) {
                    MyApplication.detailsMode = 2;
                    Intent ite = new Intent(this, VisitorDetails.class);
                    ite.putExtra("Position", visitorAdapter.getSelectedPosition());
                    startActivity(ite);
                } else {
                    dialogs.showMessageDialog("An authorised/rejected/checked-out Visitor can't be edited", this, "OK, Got it!", null);
                }
            }
            if (contextActionItem.getTitle().equals("Check-out")) {
                // Check-out asks for no confirmation. The reply replaces the row at the adapter's
                // selected position.
                checkOutVisitor(visitor, visitorAdapter.getSelectedPosition());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.onContextItemSelected(contextActionItem);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back and closes this screen.
        onBackPressed();
        return true;
    }
}
