/*
 * Shows the voucher held in MyApplication.selectedVoucher as a read-only screen: header fields, a
 * table of debit and credit line items with totals, and long-press or icon actions that copy
 * single values to the clipboard. onCreate sets up the layout and buttons, loads the society's
 * page sizes into two parallel arrays, then calls showVoucher. showVoucher fills the header,
 * replaces lineItems from the voucher's VoucherDetails and rebuilds the table through
 * populateLineItems and updateTotals. Posting the voucher and downloading it as a PDF both go
 * through the inner ServerRequestTask, which shows a loading dialog, makes the request off the
 * main thread and branches on its action and HTTP method when the reply arrives. State is shared
 * through MyApplication's static fields (auth token, society id, selected voucher, last response)
 * as well as this activity's fields.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherView extends BaseActivity {

    ArrayAdapter pageSizeAdapter;
    SocietyActivity utils = new SocietyActivity();
    /**
     * Line items of the shown voucher; showVoucher replaces this from VoucherDetails before
     * populateLineItems reads it.
     */
    JSONArray lineItems = new JSONArray();
    String title = "";
    /**
     * Index of this voucher in the list it was opened from, taken from the "position" intent
     * extra; handed to the post request so the list entry at that index can be replaced after
     * posting.
     */
    int position = 0;
    /**
     * Labels and ids are parallel arrays: the label at index i belongs to the id at index i, and
     * showPageSizeDialog maps a chosen label back to its id this way. Both stay null until
     * loadPageSizes fills them, and while pageSizeDescs is null the download dialog does not open.
     */
    String[] pageSizeDescs = null;
    Integer[] pageSizeIds = null;
    /**
     * Id of the page size last chosen in the download dialog; 0 until one is picked.
     */
    int pageSize = 0;

    /**
     * Fills both page-size arrays from the PageSizes array under societyData's _Society object,
     * one slot per element. The arrays are sized before the loop, so if a JSONException stops it
     * partway, the remaining slots stay null.
     */
    private void loadPageSizes() {
        try {
            pageSizeDescs = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").length()];
            pageSizeIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").length(); i++) {
                JSONObject size = MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").getJSONObject(i);
                pageSizeDescs[i] = size.getString("PageSizeDesc");
                // PageSizeId is read as a string and converted with Integer.parseInt before being
                // stored.
                pageSizeIds[i] = Integer.parseInt(size.getString("PageSizeId"));
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the line-item table from lineItems. The table is cleared first, so calling this
     * again does not duplicate rows. Each row and its debit and credit views are tagged with the
     * item's index. An item that raises a JSONException is not added, and the loop moves on to the
     * next one.
     */
    protected void populateLineItems() {
        final TableLayout lineItemTable = findViewById(R.id.tblDrCr);
        lineItemTable.removeAllViews();

        for(int i=0; i<lineItems.length(); i++) {
            // The row takes the table as parent for its layout params but is not attached yet; it
            // is added with addView once its fields are filled.
            final TableRow lineItem = (TableRow) getLayoutInflater().inflate(R.layout.activity_voucher_view_item, lineItemTable, false);
            lineItem.setTag(i);
            final TextView ledgerNameView = (TextView) lineItem.findViewById(R.id.txtLedgerName);
            final TextView drView = (TextView) lineItem.findViewById(R.id.txtDr);
            drView.setTag(i);
            final TextView crView = (TextView) lineItem.findViewById(R.id.txtCr);
            crView.setTag(i);

            try {
                JSONObject lineItemObj = lineItems.getJSONObject(i);
                ledgerNameView.setText(lineItemObj.getString("LedgerName"));
                ledgerNameView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("ledname", ledgerNameView.getText());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(VoucherView.this, "Ledger Name copied to clipboard", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
                // An empty Dr or Cr is shown as 0, so the Double.parseDouble below and the one in
                // updateTotals receive a number rather than an empty string.
                if (lineItemObj.getString("Dr").equals(""))
                    drView.setText("0");
                else
                    drView.setText(lineItemObj.getString("Dr"));
                if (lineItemObj.getString("Cr").equals(""))
                    crView.setText("0");
                else
                    crView.setText(lineItemObj.getString("Cr"));
                // Passing the text through Double gives every amount the same form. For example,
                // "0" becomes "0.0" and "1500" becomes "1500.0". updateTotals later parses this
                // text back.
                drView.setText(String.valueOf(Double.parseDouble(drView.getText().toString())));
                drView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("dr", drView.getText());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(VoucherView.this, "Debit Amount copied to clipboard", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
                crView.setText(String.valueOf(Double.parseDouble(crView.getText().toString())));
                crView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("cr", crView.getText());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(VoucherView.this, "Credit Amount copied to clipboard", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });

                // Totals are recomputed after each added row, so they match the table when the
                // loop ends even if a later item was skipped.
                lineItemTable.addView(lineItem);
                updateTotals();
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty voucher gets a placeholder row tagged "No". It has no txtDr or txtCr views, so
        // updateTotals passes over it.
        if(lineItems.length() == 0) {
            TableRow tableRow = new TableRow(this);
            tableRow.setTag("No");
            tableRow.setPadding(10,10,10,10);
            TextView textView = new TextView(this, null, 0, R.style.StyleButton_Register);
            textView.setText("No Line items for this voucher");
            tableRow.addView(textView);
            lineItemTable.addView(tableRow);
        }
    }

    /**
     * Starts a PDF download through ServerRequestTask. The society id and auth token go both in
     * the query string and in params, input is sent as the POST body, and the file is saved under
     * fileName. The "Download" action makes the task call fetchFile, and the POST plus Download
     * pair in onPostExecute opens the saved PDF.
     */
    protected void downloadVoucherPdf(JSONObject input, String fileName, Context context) {
        try {
            String downloadUrl = "https://api.housing-ledger.example/api/pdf?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + MyApplication.societyId;
            URL url = new URL(downloadUrl);
            HashMap params = new HashMap();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken",String.valueOf(MyApplication.authToken));
            ServerRequestTask runner = new ServerRequestTask();
            runner.url = url;
            runner.params = params;
            runner.httpMethod = "POST";
            runner.action = "Download";
            runner.fileName = fileName;
            runner.requestBody = input;
            runner.context = context;
            runner.progressMessage = "Downloading Voucher...";
            runner.execute();
        }
        catch(MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header views from a voucher object and then rebuilds the line items. Dates arrive
     * as year-month-day and are shown as day/month/year. All fields share one try block, so a
     * missing key or an unparsable date leaves every field after it unfilled. Called from onCreate
     * with the selected voucher, and from ServerRequestTask for a GET reply whose action is not
     * POSTVOUCHER.
     */
    protected void showVoucher(JSONObject voucher) {
        final TextView voucherNoView = (TextView) findViewById(R.id.txtVoucherNo);
        final TextView narrationView = (TextView) findViewById(R.id.txtNarration);
        final TextView voucherDateView = (TextView) findViewById(R.id.txtVoucherDate);
        final TextView instNoView = (TextView) findViewById(R.id.txtInstNo);
        final TextView instDrawnView = (TextView) findViewById(R.id.txtInstDrawn);
        final TextView instDateView = (TextView) findViewById(R.id.txtInstDate);
        final TextView createdByView = (TextView) findViewById(R.id.txtCreatedBy);
        final TextView updatedByView = (TextView) findViewById(R.id.txtUpdatedBy);
        final TextView postedByView = (TextView) findViewById(R.id.txtPostedBy);
        final TextInputLayout narrationLayout = (TextInputLayout) findViewById(R.id.tilNarration);

        try {
            voucherNoView.setText(voucher.getString("VoucherNo"));
            voucherNoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("voucherno", voucherNoView.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(VoucherView.this, "Voucher No. copied to clipboard", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat showdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            narrationView.setText(voucher.getString("Narration"));
            // Instrument fields are optional: an empty InstrumentDrawn or InstrumentNo leaves the
            // view as laid out, and InstrumentDate is only parsed when there is an instrument
            // number.
            if(!voucher.getString("InstrumentDrawn").equals(""))
                instDrawnView.setText(voucher.getString("InstrumentDrawn"));
            if(!voucher.getString("InstrumentNo").equals("")) {
                instNoView.setText(voucher.getString("InstrumentNo"));
                instDateView.setText(showdf.format(ft.parse(voucher.getString("InstrumentDate"))));
            }
            // The narration copy action sits on the text field's end icon, not on a long press
            // like the other fields.
            narrationLayout.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData narration = ClipData.newPlainText("narration", narrationView.getText());
                    myClipboard.setPrimaryClip(narration);
                    Toast.makeText(VoucherView.this, "Narration copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            });

            voucherDateView.setText(showdf.format(ft.parse(voucher.getString("VoucherDate"))));
            voucherDateView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("VoucherDate", voucherDateView.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(VoucherView.this, "Voucher Date copied to clipboard", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            // lineItems must be replaced before populateLineItems runs, because that method reads
            // the field. VoucherDetails is read as a string and parsed into a JSONArray.
            lineItems = new JSONArray(voucher.getString("VoucherDetails"));
            populateLineItems();
            // When there are no line items, populateLineItems never calls updateTotals, so this
            // call is what sets both totals, to 0.0 in that case.
            updateTotals();
            createdByView.setText(voucher.getString("CreatedByUser") + " on " + showdf.format(ft.parse(voucher.getString("CreatedDate"))));
            // The updated-by and posted-by lines are only filled when a user name is present; both
            // take their date from LastUpdatedDate.
            if(!voucher.getString("UpdatedByUser").equals(""))
                updatedByView.setText(voucher.getString("UpdatedByUser") + " on " + showdf.format(ft.parse(voucher.getString("LastUpdatedDate"))));
            if(!voucher.getString("PostedByUser").equals(""))
                postedByView.setText(voucher.getString("PostedByUser") + " on " + showdf.format(ft.parse(voucher.getString("LastUpdatedDate"))));
        }
        catch(JSONException|ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog to choose the page size for the PDF download. Nothing is shown while
     * pageSizeDescs is null. With an empty array the dialog still opens but offers no choices, so
     * OK finds no match and just closes it.
     */
    protected void showPageSizeDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View pageSizeDlg = inflater.inflate(R.layout.activity_page_size, null, false);
        final AutoCompleteTextView pageSizeInput = (AutoCompleteTextView) pageSizeDlg.findViewById(R.id.spnPageSize);

        // The dialog is only offered once the page sizes have been loaded
        if(pageSizeDescs != null) {
            if(pageSizeDescs.length > 0) {
                pageSizeAdapter = new ArrayAdapter(this, R.layout.spinner, pageSizeDescs);
                pageSizeInput.setAdapter(pageSizeAdapter);
                // Tapping or focusing the field opens the full list, so the AutoCompleteTextView
                // works like a drop-down picker.
                pageSizeInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       pageSizeInput.showDropDown();
                    }
                });
                pageSizeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus)
                            pageSizeInput.showDropDown();
                        else
                            pageSizeInput.dismissDropDown();
                    }
                });
                // The first size is preselected. Passing false keeps setText from filtering and
                // popping the list up.
                pageSizeInput.setText(pageSizeDescs[0], false);
            }

            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle("Select Page Size");
            d.setView(pageSizeDlg);
            d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The label in the field is mapped back to its id by position in the parallel
                    // arrays. If two labels are the same, indexOf picks the id of the first one.
                    int pageSzIdx = Arrays.asList(pageSizeDescs).indexOf(pageSizeInput.getText().toString());
                    // Text that matches no listed page size cannot be downloaded
                    if (pageSzIdx < 0) {
                        dialog.dismiss();
                        return;
                    }
                    pageSize = pageSizeIds[pageSzIdx];

                    // Request body: a "voucher" PDF request whose _VoucherReportInput names the
                    // society, the selected voucher's id and the chosen page size id.
                    JSONObject input = new JSONObject();
                    try {
                        input.put("SocietyId", MyApplication.societyId);
                        input.put("PDFInputType", "voucher");
                        JSONObject voucherInput = new JSONObject();
                        voucherInput.put("SocietyId", MyApplication.societyId);
                        voucherInput.put("VoucherId", MyApplication.selectedVoucher.getString("VoucherId"));
                        voucherInput.put("PageSize", pageSize);
                        input.put("_VoucherReportInput", voucherInput);
                        // Slashes in the voucher number are replaced so it can be used in a file
                        // name; for example, voucher number JV/12 gives VoucherReport-JV-12.pdf.
                        String fileName = "VoucherReport-" + MyApplication.selectedVoucher.getString("VoucherNo").replaceAll("/", "-") + ".pdf";
                        downloadVoucherPdf(input, fileName, VoucherView.this);
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = d.create();
            alertDialog.show();
        }
    }

    /**
     * Asks the server to post the selected voucher. It goes ahead only when the voucher's Posted
     * value reads "false" and utils.canPost("VR") allows it; otherwise a message dialog explains
     * why. The request is a GET carrying the poster's UserId. The activity's position is handed to
     * the task so the list entry can be refreshed when the reply arrives.
     */
    protected void postVoucher() {
        try {
            // Posted is compared as text, so any value other than "false" is treated as already
            // posted.
            if (MyApplication.selectedVoucher.getString("Posted").equals("false")) {
                if(utils.canPost("VR")) {
                    String voucherUrl = "https://api.housing-ledger.example/api/postvoucher/" + MyApplication.selectedVoucher.getString("VoucherId");
                    URL url = new URL(voucherUrl);
                    HashMap params = new HashMap();
                    params.put("_SocietyId", String.valueOf(MyApplication.societyId));
                    params.put("_AuthToken", String.valueOf(MyApplication.authToken));
                    params.put("_PostedBy", MyApplication.userData.getString("UserId"));
                    ServerRequestTask runner = new ServerRequestTask();
                    runner.url = url;
                    runner.params = params;
                    runner.requestBody = MyApplication.selectedVoucher;
                    runner.httpMethod = "GET";
                    runner.position = position;
                    runner.action = "POSTVOUCHER";
                    runner.progressMessage = "Posting Voucher...";
                    runner.execute();
                }
                else {
                    utils.showMessageDialog("You don't have permission to POST a voucher", VoucherView.this,"OK, got it!", null);
                }
            }
            else
                utils.showMessageDialog("This voucher is already Posted", VoucherView.this,"OK, got it!", null);
        }
        catch(JSONException|MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a generic welcome when no society data is loaded, otherwise the society's short name.
     */
    protected void showWelcome() {
        TextView welcomeText = (TextView) findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null) {
            welcomeText.setText("Welcome to Housing Ledger");
        }
        else {
            try {
                welcomeText.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes both totals from the text of the txtDr and txtCr views in the table, not from
     * lineItems, so the totals match what is displayed. Rows without those views, such as the
     * empty-voucher placeholder, are skipped. Example: rows showing Dr 100.0 and 50.5 with Cr 0.0
     * give totals 150.5 and 0.0.
     */
    protected void updateTotals() {
        final TextView totalDrView = (TextView) findViewById(R.id.txtTotalDr);
        final TextView totalCrView = (TextView) findViewById(R.id.txtTotalCr);
        final TableLayout lineItemTable = (TableLayout) findViewById(R.id.tblDrCr);

        if(lineItemTable.getChildCount() > 0) {
            double totalDr = 0;
            double totalCr = 0;
            for(int j=0; j<lineItemTable.getChildCount(); j++) {
                TableRow lineItem = (TableRow) lineItemTable.getChildAt(j);
                TextView drView = (TextView) lineItem.findViewById(R.id.txtDr);
                TextView crView = (TextView) lineItem.findViewById(R.id.txtCr);
                if (drView == null || crView == null)
                    continue;
                double drAmount = Double.parseDouble(drView.getText().toString());
                double crAmount = Double.parseDouble(crView.getText().toString());
                totalDr += drAmount;
                totalCr += crAmount;
            }
            totalDrView.setText(String.valueOf(totalDr));
            totalCrView.setText(String.valueOf(totalCr));
        }
        else {
            // An empty table gets the same text that String.valueOf(0.0) produces in the branch
            // above.
            totalDrView.setText("0.0");
            totalCrView.setText("0.0");
        }
    }

    /**
     * Order matters here: the layout is set before any findViewById, and page sizes are loaded
     * before the download dialog can need them. showVoucher runs last and reads
     * MyApplication.selectedVoucher, which the starting screen must already have set. The position
     * extra defaults to 0 when the intent has none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_view);
        title = MyApplication.voucherTypeName + " View";
        this.setTitle(title);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        new CrashReporter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists only after setSupportActionBar. The up arrow shown here is handled
        // by onSupportNavigateUp.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadPageSizes();

        ((Button) findViewById(R.id.btnPost)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postVoucher();
            }
        });

        ((Button) findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.btnAttachment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attachment screen is given its source through MyApplication's static fields,
                // so these are set before it starts. The VoucherId text is parsed as a long.
                MyApplication.attachmentSource = "voucher";
                try {
                    MyApplication.attachmentSourceId = Long.parseLong(MyApplication.selectedVoucher.getString("VoucherId"));
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
                Intent attIntent = new Intent(VoucherView.this, Attachment.class);
                attIntent.putExtra("SOURCE","VOUCHERVIEW");
                startActivity(attIntent);
            }
        });

        showWelcome();
        showVoucher(MyApplication.selectedVoucher);
    }

    /**
     * Inflates the voucher menu and tints the download icon white so it shows on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voucher_view, menu);

        MenuItem downloadItem = menu.findItem(R.id.action_download);
        downloadItem.getIcon().setTint(Color.WHITE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The download item opens the page-size dialog, and the event is still passed on to the
        // superclass.
        if (item.getItemId() == R.id.action_download) {
            showPageSizeDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Runs a server request (or file download) behind a loading dialog and handles the reply
    public class ServerRequestTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * The caller sets these fields before execute(). url, params, requestBody and fileName are
         * read on the background thread; the others are read on the UI thread.
         */
        public URL url;
        HttpRequester apiClient;
        public HashMap params;
        public JSONObject requestBody;
        public String fileName;
        public Context context;
        /**
         * The loading dialog is bound to the enclosing activity, not to the context field.
         */
        LoadingDialog loadingDialog = new LoadingDialog(VoucherView.this);
        public String progressMessage = "";
        public String httpMethod = "GET";
        public String action = "";
        /**
         * List index of the voucher being posted. It shadows the activity's own position field,
         * and postVoucher copies that value in.
         */
        public int position = 0;

        /**
         * Runs on the UI thread before the request. It shows the progress message in a dialog the
         * user cannot cancel and creates the HTTP client that doInBackground uses.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        /**
         * The "Download" action saves the reply to fileName through fetchFile; every other action
         * gets a JSON object through requestObject. Both calls receive the enclosing activity.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            if(action.equals("Download"))
                return this.apiClient.fetchFile(this.url.toString(), this.httpMethod, this.params, this.requestBody, VoucherView.this, fileName);
            else
                return this.apiClient.requestObject(this.url.toString(), this.httpMethod, this.params, this.requestBody, VoucherView.this);
        }

        /**
         * Handles the reply on the UI thread. With Status OK: POST with EmailReport shows the
         * server's message; any GET stores the reply in MyApplication.lastResponse; POSTVOUCHER
         * refreshes the selected voucher, while other GETs redisplay the reply with showVoucher;
         * POST with Download opens the saved PDF. A failed authentication ends the activity, and
         * any other status shows StatusMessage.
         */
        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                loadingDialog.dismiss();
                if(response.getString("Status").equals("OK")) {
                    if (httpMethod.equals("POST") && action.equals("EmailReport"))
                        utils.showMessageDialog(response.getString("StatusMessage"), VoucherView.this,"OK, got it!", null);
                    if(httpMethod.equals("GET")) {
                        MyApplication.lastResponse = response;
                        if(action.equals("POSTVOUCHER")) {
                            // Only the first voucher in the reply is used. It replaces
                            // MyApplication.selectedVoucher, the posted-by line shows just the
                            // user name, and the list adapter's entry at position is swapped and
                            // redrawn.
                            JSONArray vouchers = response.getJSONArray("Vouchers");
                            if(vouchers.length() > 0) {
                                MyApplication.selectedVoucher = vouchers.getJSONObject(0);
                                TextView postedByView = (TextView) findViewById(R.id.txtPostedBy);
                                postedByView.setText(MyApplication.selectedVoucher.getString("PostedByUser"));
                                Voucher.voucherAdapter.updateItem(position, MyApplication.selectedVoucher);
                                Voucher.voucherAdapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            showVoucher(response);
                        }
                    }
                    // The dialog was already dismissed at the top of this method. The PDF is
                    // opened from the same file name the download saved to.
                    if(httpMethod.equals("POST") && action.equals("Download")) {
                        utils.openPdf(VoucherView.this, fileName);
                        loadingDialog.dismiss();
                    }
                }
                else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    // On an authentication failure the user is told to restart the app, and this
                    // activity closes.
                    Toast.makeText(VoucherView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    utils.showMessageDialog(response.getString("StatusMessage"), VoucherView.this,"OK, got it!", null);
                }
            }
            catch(JSONException e) {
                // The dialog is dismissed here too, so a reply lacking an expected key does not
                // leave it covering the screen.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
}
