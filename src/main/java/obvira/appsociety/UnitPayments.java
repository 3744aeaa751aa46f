/*
 * Shows a society's unit payments in a list that can be filtered by payment status and financial
 * year, and lets the user capture, delete or open attachments for a payment through a long-press
 * menu. onCreate builds the status spinner, which fires its own selection and so starts the first
 * load for status 1 through a PaymentTask. The task shows a blocking dialog, runs the HTTP request
 * in the background, and then passes the JSON reply to handleResponse. For a list load,
 * handleResponse calls showPayments, which builds a fresh adapter and then the financial-year
 * spinner, and that spinner filters the adapter to the current year. State is shared through the
 * static paymentAdapter and the static MyApplication fields (society id, auth token,
 * selectedRecord, lastResponse).
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class UnitPayments extends BaseActivity {

    /**
     * Shared helper, used for the "UP" post and delete permission checks and for every message
     * dialog in this screen.
     */
    static SocietyActivity alerts = new SocietyActivity();
    /**
     * Static and replaced on every showPayments call, so it stays null until the first successful
     * list response; the year filter, delete and capture handlers all call through it.
     */
    public static JsonListAdapter paymentAdapter = null;
    ListView paymentList;
    long selectedViewId = 0;
    /**
     * fyDescriptions, fyDateFrom, fyDateTo and fyIds are parallel arrays: index i of each
     * describes entry i of the society's FinancialYears array.
     */
    String[] fyDescriptions = null;
    String[] fyDateFrom = null;
    String[] fyDateTo = null;
    Integer[] fyIds = null;
    /**
     * statusLabels and statusIds are parallel: "Reported" maps to 1 and "Captured" to 2, matching
     * the PmtStatusId strings "1" and "2" tested in the context menu.
     */
    String[] statusLabels = null;
    Integer[] statusIds = null;
    android.widget.ArrayAdapter fyAdapter;
    android.widget.ArrayAdapter statusAdapter;

    /**
     * Sends a GET to the post endpoint with the payment id in the path and the society id,
     * capturing user id and token as parameters. Because the action is "capturepaymentdata",
     * handleResponse removes the row once the server answers OK. If the user data has no UserId,
     * the JSONException is caught and no request is sent.
     */
    private void capturePayment(Long paymentId, int position) {
        URL url = null;
        try {
            String sapiUrl = "https://api.residentdesk.example/api/postunitpayment/" + paymentId;
            url = new URL(sapiUrl);

            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_CapturedBy", String.valueOf(MyApplication.userData.getString("UserId")));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            PaymentTask pt = new PaymentTask();
            pt.url = url;
            pt.params = params;
            pt.method = "GET";
            pt.action = "capturepaymentdata";
            pt.paymentId = paymentId;
            pt.position = position;
            pt.progressMessage = "Capturing Payment ...";

            // AsyncTask is used raw here, so the empty Void[] comes back as the Object[] that
            // doInBackground casts back to Void[].
            pt.execute(new Void[0]);
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses DELETE with no action set, so an OK reply triggers no list update in handleResponse.
     * The row is removed by the dialog handler right after this call, without waiting for the
     * reply.
     */
    private void deletePayment(Long paymentId, int position) {
        URL url = null;
        try {
            String sapiUrl = "https://api.residentdesk.example/api/unitpayment/" + paymentId;
            url = new URL(sapiUrl);

            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            PaymentTask pt = new PaymentTask();
            pt.url = url;
            pt.params = params;
            pt.method = "DELETE";
            pt.paymentId = paymentId;
            pt.position = position;
            pt.progressMessage = "Deleting Payment ...";

            pt.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads _Society.FinancialYears from the cached society data into the parallel arrays and
     * binds them to the year dropdown. If any JSON read fails, fyDescriptions becomes empty and
     * the dropdown gets no adapter or listeners.
     */
    private void setupFinancialYearSpinner() {
        final AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.spnFY);
        try {
            // Each length() call walks the same JSON path again, so all four arrays get the same
            // size.
            fyDescriptions = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateFrom = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateTo = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i=0; i<MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject item1 = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyDescriptions[i] = item1.getString("FYShortDesc");
                fyIds[i] = Integer.parseInt(item1.getString("FYId"));
                fyDateFrom[i] = item1.getString("DateFrom");
                fyDateTo[i] = item1.getString("DateTo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fyDescriptions = new String[0];
        }

        // Listeners are installed only when at least one year was read, so an empty list leaves
        // the dropdown inert.
        if (fyDescriptions.length > 0) {
            fyAdapter = new android.widget.ArrayAdapter(this, R.layout.spinner, fyDescriptions);
            spinner.setAdapter(fyAdapter);
            spinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner.showDropDown();
                }
            });
            spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The filter type is set before filtering so the adapter knows which list kind
                    // the year id applies to. For example, with fyIds {3, 4, 5}, picking position
                    // 2 filters on "5".
                    paymentAdapter.filterType = "UnitPayments";
                    paymentAdapter.getFilter().filter(fyIds[position].toString());
                }
            });
            spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        spinner.showDropDown();
                    } else {
                        spinner.dismissDropDown();
                    }
                }
            });
            // Passing false as the second argument sets the text without running the dropdown's
            // own text filter, so the list does not pop open.
            try {
                spinner.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Finds the current year's position by Integer equality. For example, fyIds {7, 8,
                // 9} and a current FYId of "8" give index 1. The listener is then called directly
                // with null views, since it reads only the position. An index of -1 leaves the
                // list unfiltered.
                int fyIndex = Arrays.asList(fyIds).indexOf(Integer.parseInt(MyApplication.currentFinancialYear.getString("FYId")));
                if (fyIndex >= 0) {
                    spinner.getOnItemClickListener().onItemClick(null, null, fyIndex, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests payments by status: the status id goes in the path and _IdType tells the endpoint
     * which kind of id it is. The "getpaymentdata" action routes the reply to showPayments.
     */
    protected void loadPaymentStatus(long PmtStatusId) {
        try {
            String sapiUrl = "https://api.residentdesk.example/api/unitpayment/" + String.valueOf(PmtStatusId);
            URL url = new URL(sapiUrl);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_IdType", "PmtStatusId");
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            PaymentTask pt = new PaymentTask();
            pt.url = url;
            pt.params = params;
            pt.method = "GET";
            pt.action = "getpaymentdata";
            pt.progressMessage = "Getting Payment...";
            pt.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from a reply. A null reply, or one whose UnitPayments is missing or null,
     * gives an empty list rather than an error. The year spinner is rebuilt after the new adapter
     * is assigned, so the current-year filter is applied to this adapter and not a stale one.
     */
    protected void showPayments(JSONObject j) {
        paymentList = (ListView) findViewById(R.id.lvpayment);
        JSONArray alist = new JSONArray();
        try {
            if (j != null && !j.isNull("UnitPayments"))
                alist = j.getJSONArray("UnitPayments");
            paymentAdapter = new JsonListAdapter(this, alist);
            paymentAdapter.layoutName = "activity_listview_item_status";
            paymentAdapter.listType = "UnitPayments";
            // The adapter is given the activity's root view as its headerView.
            paymentAdapter.headerView = findViewById(android.R.id.content).getRootView();
            paymentAdapter.idKey = "PaymentId";
            paymentList.setAdapter(paymentAdapter);
            setupFinancialYearSpinner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registered on every call, even if the JSON block failed, so long-press menus still work
        // on whatever adapter is current.
        registerForContextMenu(paymentList);
        updateWelcomeText();
    }

    /**
     * Two fixed statuses; choosing one reloads the list from the server rather than filtering
     * locally.
     */
    protected void setupStatusSpinner() {
        statusLabels = new String[]{"Reported", "Captured"};
        statusIds = new Integer[]{1, 2};
        statusAdapter = new android.widget.ArrayAdapter(this, R.layout.spinner, statusLabels);
        final AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.spnStatus);
        spinner.setAdapter(statusAdapter);
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.showDropDown();
            }
        });
        spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is looked up from the shown text, not from position. For example, the
                // text "Captured" gives index 1, then id 2, then loadPaymentStatus(2).
                loadPaymentStatus(statusIds[Arrays.asList(statusLabels).indexOf(spinner.getText().toString())]);
            }
        });
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinner.showDropDown();
                } else {
                    spinner.dismissDropDown();
                }
            }
        });
        // The text must be set before the listener is invoked by hand, because the listener reads
        // the text. Together these two lines load the "Reported" payments at startup.
        spinner.setText(statusLabels[0], false);
        spinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * Shows the society short name when society data is cached, and a generic greeting when it is
     * not. If the name cannot be read, the existing text is left unchanged.
     */
    protected void updateWelcomeText() {
        TextView welcomeText = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            welcomeText.setText("Welcome to ResidentDesk");
        } else {
            try {
                welcomeText.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_payment);

        // A CrashReporter is constructed with this activity; the instance itself is not kept.
        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must come after setContentView, because it looks up the spinner and starts the first
        // network load.
        setupStatusSpinner();
        updateWelcomeText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the long-pressed row in MyApplication.selectedRecord for onContextItemSelected to
     * read. The header is built like "A/101 - " followed by UserModeDesc. Status "1" rows get
     * Attachments plus Post and Delete when permitted; status "2" rows get Attachments only; any
     * other status gets an empty menu.
     */
    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MyApplication.selectedRecord = (JSONObject) paymentAdapter.getItem(info.position);
            menu.setHeaderTitle(MyApplication.selectedRecord.getString("WingCode") + "/" + MyApplication.selectedRecord.getString("UnitNo") + " - " +
                    MyApplication.selectedRecord.getString("UserModeDesc"));
            if (MyApplication.selectedRecord.getString("PmtStatusId").equals("1")) {
                menu.add("Attachments");
                if (alerts.canPost("UP")) {
                    menu.add("Post");
                }
                if (alerts.canDelete("UP")) {
                    menu.add("Delete");
                }
            } else if (MyApplication.selectedRecord.getString("PmtStatusId").equals("2")) {
                menu.add("Attachments");
            }
            selectedViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu info is used only for the row position handed on to the request tasks.
        android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject paymentData = MyApplication.selectedRecord;

            // Items are matched by title, so these strings must match the titles added in
            // onCreateContextMenu exactly.
            if (item.getTitle().equals("Delete")) {
                if (paymentData.has("PaymentId")) {
                    final Long paymentId = Long.parseLong(paymentData.getString("PaymentId"));
                    final int position = info.position;
                    // The status is checked again here; a non-"1" row gets an explanatory dialog
                    // instead of a confirmation.
                    if (MyApplication.selectedRecord.getString("PmtStatusId").equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Confirm Deletion");
                        builder.setMessage("Press OK if you want to proceed with deletion or Cancel to return back.");
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // An empty positive listener still creates the OK button. After show(),
                        // that button's click handler is replaced, so the dialog closes only when
                        // the replacement handler dismisses it.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // getButton is read after show(), since the dialog's buttons are not
                        // created before that.
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deletePayment(paymentId, position);
                                // The row is removed locally by PaymentId as soon as the delete
                                // request is started.
                                paymentAdapter.removeItem(paymentId);
                                paymentAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        alerts.showMessageDialog("A captured Payment can't be deleted.", UnitPayments.this, "OK, Got It!", null);
                    }
                }
            }

            if (item.getTitle().equals("Post")) {
                if (paymentData.has("PaymentId")) {
                    final Long paymentId = Long.parseLong(paymentData.getString("PaymentId"));
                    final int position = info.position;
                    if (MyApplication.selectedRecord.getString("PmtStatusId").equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Confirm Capture");
                        builder.setMessage("Press OK if you want to proceed with capturing this payment or Cancel to return back.");
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) { // Do nothing
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike delete, the row is left in place here; handleResponse
                                // removes it when the capture reply comes back OK.
                                capturePayment(paymentId, position);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        alerts.showMessageDialog("This Payment is already captured.", UnitPayments.this, "OK, Got It!", null);
                    }
                }
            }

            if (item.getTitle().equals("Attachments")) {
                try {
                    // The attachment source is handed over both through MyApplication fields and
                    // through the SOURCE extra on the intent.
                    MyApplication.attachmentSource = "unitpayment";
                    MyApplication.attachmentSourceId = Long.parseLong(MyApplication.selectedRecord.getString("PaymentId"));
                    Intent intent = new Intent(this, Attachment.class);
                    intent.putExtra("SOURCE", "unitpayment");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every path ends here, so the return value always comes from the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * A one-shot request. The caller sets url, params, method, action and the message before
     * execute; onPreExecute runs on the UI thread, requestInBackground runs off it, and
     * onPostExecute hands the result to handleResponse. As an inner class it can call the
     * activity's methods and views directly.
     */
    public class PaymentTask extends android.os.AsyncTask {
        public String progressMessage = "";
        public java.net.URL url;
        public java.util.HashMap params;
        public long paymentId = 0;
        public int position = 0;
        public String method = "GET";
        public String action = "";
        HttpRequester requester;
        /**
         * Created when the task is constructed, bound to this activity.
         */
        LoadingDialog loadingDialog = new LoadingDialog(UnitPayments.this);

        @Override
        protected JSONObject doInBackground(Object[] objects) {
            return requestInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            JSONObject result = (JSONObject) object;
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            // Made non-cancelable so the user cannot interact with the list while the request is
            // running.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // Created on the UI thread just before the background step uses it.
            requester = new HttpRequester();
        }

        protected JSONObject requestInBackground(Void... voids) {
            // Passes no headers and gives the activity as context to the requester.
            return requester.requestObject(url.toString(), method, params, null, UnitPayments.this);
        }

        /**
         * Dismisses the loading dialog first, then branches on Status. An OK reply to a GET is
         * routed by action; an OK reply to a DELETE needs no further work. An auth failure shows a
         * toast and closes the screen; any other failure shows the server's StatusMessage. A reply
         * with no Status field dismisses the dialog and is only logged.
         */
        protected void handleResponse(JSONObject jsonObject) {
            JSONObject j = jsonObject;
            try {
                loadingDialog.dismiss();

                String status = j.getString("Status");
                if (status.equals("OK")) {
                    if (method.equals("GET")) {
                        if (action.equals("getpaymentdata")) {
                            MyApplication.lastResponse = j;
                            showPayments(j);
                        }
                        if (action.equals("capturepaymentdata")) {
                            MyApplication.lastResponse = j;
                            // The capture reply is expected to carry the posted payment as the
                            // first UnitPayments element; its PaymentId selects the row to remove.
                            paymentAdapter.removeItem(Long.parseLong(j.getJSONArray("UnitPayments").getJSONObject(0).getString("PaymentId")));
                            paymentAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (status.equals("NOT OK") && j.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(UnitPayments.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TableLayout t = (TableLayout) findViewById(R.id.tblMain);
                    alerts.showMessageDialog(j.getString("StatusMessage"), UnitPayments.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

        }
    }
}
