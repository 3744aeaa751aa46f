/*
 * Shows one bill fetched from a remote billing API and lets the user download it as a PDF from the
 * action bar. Each network call goes through the inner AsyncTask, whose public fields are set
 * before execute; its action and method fields then decide how the response is handled on the UI
 * thread. A successful bill fetch fills text fields and appends one table row per charge, using
 * only the first entry of the response's Bills array. When the screen is opened with a true
 * "trial" extra, preference flags decide whether a one-target spotlight tour or a bottom sheet is
 * shown, and the flags are updated so these appear once.
 */
package obvira.appsociety;

import app.sheet.BillBatchDoneSheet;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.ListRowBinder;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.button.MaterialButton;

import prefs.Prefs;
import com.takusemba.spotlight.OnSpotlightListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.effet.RippleEffect;
import com.takusemba.spotlight.shape.Circle;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the bill id, society id and auth token from static fields on MyApplication, and writes the
 * fetched bill response back to it.
 */
public class BillDetails extends BaseActivity {

    ListView chargesList;
    /**
     * Static, so every instance of this screen shares one helper for opening the downloaded PDF
     * and showing server error messages.
     */
    static SocietyActivity dialogs = new SocietyActivity();
    /**
     * Stays null until the tour is built, which is why the download handler checks it before
     * finishing.
     */
    private Spotlight spotlight;
    long lastTapTime = 0;

    /**
     * Ends the running tour; the view argument is not used.
     */
    private void dismissSpotlight(View overlayView) {
        spotlight.finish();
    }

    private void startSpotlight(View anchorView) {
        buildSpotlight(anchorView);
    }

    /**
     * Inflating with the FrameLayout as root attaches the overlay to it and returns that
     * FrameLayout, so overlayView is the wrapper and the skip button is found inside it.
     */
    private void buildSpotlight(final View anchorView) {
        FrameLayout parent = new FrameLayout(this);
        View overlayView = getLayoutInflater().inflate(R.layout.overlay_bill_details, parent);

        // One target: a circle of radius 65 around the anchor, with a ripple growing from 100 to
        // 300 in translucent grey.
        Target options = new Target.Builder().setOverlay(overlayView).setAnchor(anchorView).setShape(new Circle(65f)).setEffect(new RippleEffect(100f, 300f, Color.argb(100, 100, 100, 100))).build();

        spotlight = new Spotlight.Builder(this).setTargets(options).setAnimation(new DecelerateInterpolator(2f)).setDuration(1000L).setBackgroundColorRes(R.color.spotlightBackground).setOnSpotlightListener(new OnSpotlightListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onEnded() {
                // The flag is read before it is set below, so the final sheet appears only the
                // first time a tour ends; later endings just set the flag again.
                if (!Prefs.isSpotlightShown(anchorView.getContext())) {
                    showFinalSheet();
                }
                Prefs.setSpotlightShown(anchorView.getContext(), true);
            }
        }).build();

        MaterialButton skipButton = overlayView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(v -> dismissSpotlight(v));
        spotlight.start();
    }

    /**
     * The flag is set before the sheet is shown, and the sheet is added under the tag
     * "FINAL_SHEET".
     */
    private void showFinalSheet() {
        Prefs.setFinalSheetShown(this, true);
        BillBatchDoneSheet bottomSheet = new BillBatchDoneSheet();
        bottomSheet.show(getSupportFragmentManager(), "FINAL_SHEET");
    }

    private void scheduleSpotlight() {
        // Ensure spotlight starts AFTER UI is drawn
        View anchorView = findViewById(R.id.spacer_bill);
        // The anchor's on-screen position is known only after layout, so the start is deferred to
        // the next animation frame.
        anchorView.postOnAnimation(() -> startSpotlight(anchorView));
    }

    /**
     * Callers create a new task per request, set url, params, method, action and any body or file
     * name, then call execute; an AsyncTask cannot be executed twice.
     */
    public class BillRequestTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester api;
        public String action = "";
        public String method = "GET";
        public String loadingMessage = "";
        public URL url;
        public HashMap params;
        /**
         * Built with the activity when the task is constructed; every branch of handleResponse
         * that runs to completion dismisses it.
         */
        LoadingDialog loadingDialog = new LoadingDialog(BillDetails.this);
        public String fileName;
        public Context context;
        public JSONObject input;

        /**
         * Runs off the UI thread; the "Download" action saves the response as fileName via
         * fetchFile, and any other action goes through requestObject.
         */
        protected JSONObject request(Void... voids) {
            if (action.equals("Download"))
                return api.fetchFile(url.toString(), method, params, input, BillDetails.this, fileName);
            else
                return api.requestObject(url.toString(), method, params, input, BillDetails.this);
        }

        /**
         * Only a "Status" of "OK" counts as success. A GET dismisses the dialog whatever its
         * action, while a POST dismisses it only for "Download", after opening the saved file.
         */
        protected void handleResponse(JSONObject response) {
            try {
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        if (action.equals("GetBillDetailsData")) {
                            MyApplication.billDetailsResponse = response;
                            // Only index 0 of Bills is used; an empty array throws JSONException
                            // and lands in the catch below.
                            JSONObject billObject = response.getJSONArray("Bills").getJSONObject(0);
                            populateBillDetails(billObject);
                        }
                        loadingDialog.dismiss();
                    }
                    if (method.equals("POST")) {
                        if (action.equals("Download")) {
                            dialogs.openPdf(BillDetails.this, fileName);
                            loadingDialog.dismiss();
                        }
                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    loadingDialog.dismiss();
                    Toast.makeText(BillDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    BillDetails.this.finish();
                } else {
                    loadingDialog.dismiss();
                    dialogs.showMessageDialog(response.getString("StatusMessage"), BillDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return request(voids);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }

        /**
         * Runs on the UI thread before doInBackground, so the non-cancelable dialog is visible and
         * api exists before the request starts.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
    }

    /**
     * The token and society id are sent both in the query string and in the params map; input
     * becomes the POST body describing which report to build.
     */
    protected void downloadBillPdf(JSONObject input, String fileName, Context context) {
        try {
            String urlText = "https://api.billing-service.example/api/pdf?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + MyApplication.societyId;
            URL url = new URL(urlText);

            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            BillDetails.BillRequestTask billRequestTask = new BillDetails.BillRequestTask();
            billRequestTask.url = url;
            billRequestTask.params = params;
            billRequestTask.method = "POST";
            billRequestTask.action = "Download";
            billRequestTask.fileName = fileName;
            billRequestTask.input = input;
            billRequestTask.context = context;
            billRequestTask.loadingMessage = "Downloading Bill...";
            billRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If billData has no "BillId" the JSONException is printed and no request is sent, so the
     * screen stays empty.
     */
    protected void loadBillDetails() {
        try {
            String urlText = "https://api.billing-service.example/api/bill/" + MyApplication.billData.getString("BillId");
            URL url = new URL(urlText);

            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "BillId");
            BillDetails.BillRequestTask billRequestTask = new BillDetails.BillRequestTask();
            billRequestTask.url = url;
            billRequestTask.params = params;
            billRequestTask.method = "GET";
            billRequestTask.action = "GetBillDetailsData";
            billRequestTask.loadingMessage = "Getting bill...";
            billRequestTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are looked up on each call; everything after a failed field is skipped, because the
     * single catch ends the whole fill.
     */
    protected void populateBillDetails(JSONObject billObject) {
        chargesList = findViewById(R.id.lvCharges);
        TextView owner = findViewById(R.id.txtOwner);
        TextView area = findViewById(R.id.txtArea);
        TextView billNo = findViewById(R.id.txtBillNo);
        TextView billDate = findViewById(R.id.txtBillDate);
        TextView unitNo = findViewById(R.id.txtUnitNo);
        TextView period = findViewById(R.id.txtPeriod);
        TextView dueDate = findViewById(R.id.txtShowDueDate);
        TextView ob = findViewById(R.id.txtOB);
        TextView otherDues = findViewById(R.id.txtOtherOutstanding);
        TextView gst = findViewById(R.id.txtGST);
        TextView totalCharges = findViewById(R.id.txtTotalCharges);
        TextView interest = findViewById(R.id.txtInterest);
        TextView netAmount = findViewById(R.id.txtNetAmount);
        TableLayout chargesTable = findViewById(R.id.tblCharges);

        try {
            owner.setText(billObject.getString("PresentOwnerText"));

            area.setText(billObject.getString("UnitArea") + " " + billObject.getString("AreaUnit"));
            billNo.setText(billObject.getString("VoucherNo"));

            // Server dates arrive as yyyy-MM-dd and are shown as dd/MM/yyyy; both formats use
            // Locale.US so digits do not depend on the device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date billDateObj = inputFormat.parse(billObject.getString("VoucherDate"));
            String outBillDate = outFormat.format(billDateObj);
            billDate.setText(outBillDate);

            unitNo.setText(billObject.getString("WingCode") + "/" + billObject.getString("UnitNo"));

            // The first nonzero id wins, in the order month, quarter, half-year. For example
            // MonthId "0" and QuarterId "2" show QuarterDescription plus FYShortDesc. If all three
            // are zero, the period text is left as it was.
            if (Long.parseLong(billObject.getString("MonthId")) != 0) {
                period.setText(billObject.getString("MonthName") + " " + billObject.getString("FYShortDesc"));
            } else if (Long.parseLong(billObject.getString("QuarterId")) != 0) {
                period.setText(billObject.getString("QuarterDescription") + " " + billObject.getString("FYShortDesc"));
            } else if (Long.parseLong(billObject.getString("HYId")) != 0) {
                period.setText(billObject.getString("HYDesc") + " " + billObject.getString("FYShortDesc"));
            }

            // The due date uses the same parse-and-reformat step as the bill date.
            Date dueDateObj = inputFormat.parse(billObject.getString("ShowDueDate"));
            String outDueDate = outFormat.format(dueDateObj);
            dueDate.setText(outDueDate);

            // Amounts are shown exactly as the server sends them, with no number formatting here.
            ob.setText(billObject.getString("OB"));
            otherDues.setText(billObject.getString("OtherAmount"));
            gst.setText(billObject.getString("GST"));
            totalCharges.setText(billObject.getString("TotalCharges"));
            interest.setText(billObject.getString("Interest"));
            netAmount.setText(billObject.getString("NetAmount"));

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            JSONObject item;
            ListRowBinder listRowBinder = new ListRowBinder();

            // Rows are appended, not replaced, so each call adds to whatever the table already
            // holds.
            for (int i = 0; i < billObject.getJSONArray("BillDetails").length(); i++) {
                item = billObject.getJSONArray("BillDetails").getJSONObject(i);
                TableRow row = new TableRow(this);

                // Inflated with a null root, so the inflated layout gets no row layout params; the
                // explicit params with weight 1 make the entry fill the row's width.
                LinearLayout entry = (LinearLayout) inflater.inflate(R.layout.activity_listview_item_status, null);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                entry.setLayoutParams(lp);
                // ListRowBinder fills the inflated entry from one charge object, and the returned
                // view becomes the row's only child.
                row.addView(listRowBinder.bindCharge(entry, item));
                chargesTable.addView(row);
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a generic greeting when no society data has been loaded; a society object
     * without a short name leaves the text unchanged.
     */
    protected void setWelcomeText() {
        TextView welcomeText = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            welcomeText.setText("Welcome to Residents Hub");
        } else {
            try {
                welcomeText.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The layout must be set before any findViewById. The bill fetch then starts asynchronously,
     * so the welcome text and tour logic run while it is in flight.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_details);

        new CrashReporter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Fails fast if the theme provides no action bar, since the up arrow depends on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadBillDetails();
        setWelcomeText();

        // Spotlight / final sheet logic
        Intent intent = getIntent();
        // The tour runs only when the trial extra is true and the trial preference is false. When
        // the trial preference is true and the tour flag is still false, the sheet opens directly
        // with no tour.
        boolean fromTrial = intent.getBooleanExtra("trial", false);
        if (fromTrial) {
            if (!Prefs.isTrial(this)) {
                scheduleSpotlight();
            } else if (!Prefs.isSpotlightShown(this)) {
                showFinalSheet();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bill_view, menu);
        // The download icon is tinted white to stand out against the toolbar.
        Drawable downArrow = menu.findItem(R.id.action_download).getIcon();
        downArrow.setTint(Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_download) {
            JSONObject input = new JSONObject();
            JSONObject billInput = new JSONObject();
            try {
                // Any running tour is ended before the download starts.
                if (spotlight != null)
                    spotlight.finish();
                // The body names a "billreport" PDF with a nested input carrying the society and
                // bill ids.
                input.put("SocietyId", MyApplication.societyId);
                input.put("PDFInputType", "billreport");
                billInput.put("SocietyId", MyApplication.societyId);
                billInput.put("BillId", MyApplication.billData.getString("BillId"));
                input.put("_BillReportInput", billInput);
                // Spaces are stripped and ".pdf" is appended; for example WingCode "A", UnitNo
                // "101" and Period "Jan - Mar" give "BillReport-A101-Jan-Mar.pdf".
                String fileName = "BillReport-" + MyApplication.billData.getString("WingCode") + MyApplication.billData.getString("UnitNo") + "-" + MyApplication.billData.getString("Period");
                fileName = fileName.replace(" ", "");
                fileName += ".pdf";
                downloadBillPdf(input, fileName, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every item, download included, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
