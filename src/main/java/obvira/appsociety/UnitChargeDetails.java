/*
 * Shows one unit's charge sheet, lets the user edit each charge's rate and quantity, and saves the
 * result to the server. onCreate builds the screen, and in edit mode (formMode 2) it fetches the
 * saved unit charge with a GET through UnitChargeTask; the response reaches showUnitCharge and
 * then populateCharges, while in any other mode populateCharges runs at once. populateCharges
 * fills the shared charges array with default Rate, Quantity and Amount values, overlays any saved
 * details, and builds one table row per charge whose text watchers write edits back into that
 * array. saveUnitCharge later reads the same array, keeps only charges with an amount, and
 * submitUnitCharge sends them with POST (mode 1) or PUT (mode 2); UnitChargeTask then updates
 * UnitDetails.chargeAdapter and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitChargeDetails extends BaseActivity {
    /**
     * Gate for the rate and quantity watchers. It is static, so it is shared by every row and
     * every instance of this screen; populateCharges turns it off while it fills a row in code and
     * back on afterwards.
     */
    static boolean watchersEnabled = false;
    static String datePickerTag = "effective_date_picker";
    /**
     * Index of the edited charge in UnitDetails.chargeAdapter, read from the "Position" intent
     * extra in edit mode and used by updateItem after a successful PUT.
     */
    public int selectedPosition = 0;

    /**
     * The unit charge being edited: the server's "_UnitCharge" object after a GET, PUT or POST,
     * and the body that saveUnitCharge fills before submitting.
     */
    JSONObject unitCharge = new JSONObject();
    /**
     * Saved detail rows of the unit charge; showUnitCharge sets it before populateCharges, which
     * overlays its values onto the matching society charges.
     */
    JSONArray unitChargeDetails = new JSONArray();

    /**
     * Shared helper instance, used here only to show server error messages in a dialog.
     */
    public static SocietyActivity dialogs = new SocietyActivity();
    /**
     * The society's charge list with per-row Rate, Quantity and Amount keys added; populateCharges
     * fills it, the row watchers update it and saveUnitCharge reads it, so saving needs
     * populateCharges to have run first.
     */
    JSONArray charges;

    /**
     * Starts an asynchronous GET for the selected unit charge, sending the society id and auth
     * token as parameters; the result comes back through UnitChargeTask.handleResponse, which
     * calls showUnitCharge. A missing "UnitChargeId" or a bad URL is only logged, and then no
     * request is sent.
     */
    protected void loadUnitCharge() {
        try {
            String unitChargeId = MyApplication.selectedCharge.getString("UnitChargeId");
            URL url = new URL("https://api.society-portal.example/api/unitcharge/" + unitChargeId);
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            queryParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            UnitChargeTask chargeGetTask = new UnitChargeTask();
            chargeGetTask.url = url;
            chargeGetTask.params = queryParams;
            chargeGetTask.httpMethod = "GET";
            chargeGetTask.progressMessage = "Getting Unit Charge Data...";

            chargeGetTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each charge's working Rate, Quantity and Amount, overlays saved values in edit mode,
     * then rebuilds the table with one editable row per charge. An empty string stands for "no
     * value" in all three keys, and an empty table results if the society has no charges.
     */
    protected void populateCharges() {
        try {
            // getJSONArray returns the array held inside MyApplication.societyData, so the keys
            // put below are written into that shared society data too.
            charges = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Charges");

            for (int i = 0; i < charges.length(); i++) {
                JSONObject charge = charges.getJSONObject(i);

                Double rate = 0D;
                if (!charge.isNull("DefaultRate")) {
                    rate = Double.parseDouble(charge.getString("DefaultRate"));
                }
                Double qty = 0D;

                // Quantity comes from the unit's area only when the charge has a positive default
                // rate and "LinkedToArea" is the string "true"; otherwise it stays 0. For example,
                // a DefaultRate of "2.5" and a UnitArea of "1000" give Rate 2.5, Quantity 1000.0
                // and Amount 2500.0.
                if (rate > 0) {
                    if (charge.getString("LinkedToArea").equals("true")) {
                        qty = Double.parseDouble(MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitArea"));
                    }
                }

                if (rate == 0) {
                    charge.put("Rate", "");
                } else {
                    charge.put("Rate", rate);
                }
                if (qty == 0) {
                    charge.put("Quantity", "");
                } else {
                    charge.put("Quantity", qty);
                }
                // A zero rate or quantity stores "" for Amount rather than 0, so the row shows
                // blank and saveUnitCharge will skip the charge unless the user enters values.
                if (rate > 0 && qty > 0) {
                    charge.put("Amount", rate * qty);
                } else {
                    charge.put("Amount", "");
                }
            }

            // In edit mode, overlay the saved values of this unit charge onto the society's charges
            if (MyApplication.formMode == 2) {
                for (int i = 0; i < charges.length(); i++) {
                    JSONObject charge = charges.getJSONObject(i);
                    // pos holds the match index plus one, so 0 means "no saved detail for this
                    // ChargeId". The first matching detail wins, and details without a "ChargeId"
                    // are ignored.
                    int pos = 0;

                    for (int j = 0; j < unitChargeDetails.length(); j++) {
                        JSONObject ucd = unitChargeDetails.getJSONObject(j);
                        if (ucd.has("ChargeId") && ucd.getString("ChargeId").equals(charge.getString("ChargeId"))) {
                            pos = j + 1;
                            break;
                        }
                    }

                    if (pos > 0) {
                        JSONObject ufd = unitChargeDetails.getJSONObject(pos - 1);
                        charge.put("Rate", ufd.getString("Rate"));
                        charge.put("Quantity", ufd.getString("Quantity"));
                        charge.put("Amount", ufd.getString("Amount"));
                    }
                }
            }

            TableLayout tblCharges = (TableLayout) findViewById(R.id.tblCharges);
            // Clearing the table first lets this method run again, for example after the GET
            // response, without doubling the rows.
            tblCharges.removeAllViews();

            for (int i = 0; i < charges.length(); i++) {
                TableRow chargeRow = (TableRow) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_unit_details_charge_item, null);

                final TextView txtCharge = (TextView) chargeRow.findViewById(R.id.txtCharge);
                final EditText txtRate = (EditText) chargeRow.findViewById(R.id.txtRate);
                // The row index is kept as a tag on both inputs so the watchers can find the
                // matching entry in charges; rows are added in the same order as charges, so tag i
                // always points at charge i.
                txtRate.setTag(i);
                final EditText txtQuantity = (EditText) chargeRow.findViewById(R.id.txtQuantity);
                txtQuantity.setTag(i);
                final TextView txtAmount = (TextView) chargeRow.findViewById(R.id.txtAmount);
                // A long press copies the amount as displayed, with its formatting, to the
                // clipboard.
                txtAmount.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", txtAmount.getText());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(UnitChargeDetails.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });

                txtRate.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Both watchers share this logic: an empty field or a lone "." counts as
                        // 0, so partly typed input does not reach Double.parseDouble. For example,
                        // rate "12" and quantity "." give an amount of 0.
                        if (watchersEnabled) {
                            double qty = 0;

                            if (txtQuantity.getText().toString().equals("") || txtQuantity.getText().toString().equals(".")) {
                                qty = 0;
                            } else {
                                qty = Double.parseDouble((txtQuantity.getText().toString()));
                            }
                            double rate = 0;

                            if (txtRate.getText().toString().equals("") || txtRate.getText().toString().equals(".")) {
                                rate = 0;
                            } else {
                                rate = Double.parseDouble((txtRate.getText().toString()));
                            }

                            double amt = rate * qty;

                            // The computed amount is formatted through
                            // SocietyActivity.formatNumber with 4 and shown in the row.
                            txtAmount.setText(SocietyActivity.formatNumber(String.valueOf(amt), 4));

                            int chgPos = (Integer) txtRate.getTag();
                            try {
                                JSONObject ufd = charges.getJSONObject(chgPos);
                                ufd.put("Rate", txtRate.getText());
                                ufd.put("Quantity", txtQuantity.getText());
                                // The Editable objects themselves are stored for Rate and
                                // Quantity, and later getString calls read their text. A zero
                                // amount stores "", which drops the charge from the saved details.
                                ufd.put("Amount", amt == 0 ? "" : txtAmount.getText());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Mirrors the rate watcher, except that the row index is read from the quantity
                // field's tag.
                txtQuantity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (watchersEnabled) {
                            double qty = 0;

                            if (txtQuantity.getText().toString().equals("") || txtQuantity.getText().toString().equals(".")) {
                                qty = 0;
                            } else {
                                qty = Double.parseDouble((txtQuantity.getText().toString()));
                            }

                            double rate = 0;

                            if (txtRate.getText().toString().equals("") || txtRate.getText().toString().equals(".")) {
                                rate = 0;
                            } else {
                                rate = Double.parseDouble(txtRate.getText().toString());
                            }

                            double amt = rate * qty;

                            txtAmount.setText(SocietyActivity.formatNumber(String.valueOf(amt), 4));

                            int chgPos = (Integer) txtQuantity.getTag();
                            try {
                                JSONObject ufd = charges.getJSONObject(chgPos);
                                ufd.put("Rate", txtRate.getText());
                                ufd.put("Quantity", txtQuantity.getText());
                                ufd.put("Amount", amt == 0 ? "" : txtAmount.getText());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                JSONObject charge = charges.getJSONObject(i);

                String chargeText = charge.getString("ChargeDescription");
                txtCharge.setText(chargeText);

                // Suspend the watchers while the row is filled in
                watchersEnabled = false;
                // setText fires afterTextChanged at once. With the watchers on, setting Rate while
                // Quantity is still empty would recompute an amount of 0 and write "" back to
                // Amount before the saved quantity arrives.
                txtRate.setText(charge.getString("Rate"));
                txtQuantity.setText(charge.getString("Quantity"));
                if (charge.getString("Amount").equals("")) {
                    txtAmount.setText("");
                } else {
                    // Only a positive amount is shown, passed through formatNumber with 4; zero or
                    // negative amounts display blank, but the stored value is left unchanged.
                    if (Double.parseDouble(charge.getString("Amount")) > 0.00) {
                        txtAmount.setText(SocietyActivity.formatNumber(charge.getString("Amount"), 4));
                    } else {
                        txtAmount.setText("");
                    }
                }
                // Turning the watchers back on after the fill means only the user's later edits
                // recompute amounts.
                watchersEnabled = true;

                tblCharges.addView(chargeRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fetched unit charge: the server date arrives as yyyy-MM-dd and is shown as
     * dd/MM/yyyy, which is the format saveUnitCharge parses back. unitChargeDetails must be set
     * before populateCharges, because the edit-mode overlay reads it. A parse or JSON error skips
     * everything after the failing step, including the rows.
     */
    protected void showUnitCharge(JSONObject unitCharge) {
        TextView dteEffectiveDate = (TextView) findViewById(R.id.txtEffectiveDate);
        TextView txtTotalCharges = (TextView) findViewById(R.id.txtTotalCharges);

        try {
            SimpleDateFormat dateFromServer = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dateToUser = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dteEffectiveDate.setText(dateToUser.format(dateFromServer.parse(unitCharge.getString("EffectiveDate"))));
            // The total is shown as the server sent it, with an "INR " prefix.
            txtTotalCharges.setText("INR " + unitCharge.getString("TotalCharges"));

            unitChargeDetails = unitCharge.getJSONArray("UnitChargeDetails");

            populateCharges();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from the screen and the charges array, then submits it. A date field
     * that does not parse as dd/MM/yyyy throws ParseException, so nothing is sent.
     */
    protected void saveUnitCharge() {
        TextView dteEffectiveDate = (TextView) findViewById(R.id.txtEffectiveDate);

        try {
            SimpleDateFormat dateFromUser = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat dateToServer = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // A new unit charge (mode 1) gets id 0 and the current unit's id. In edit mode the
            // object from the GET is reused, so it already carries its UnitChargeId.
            if (MyApplication.formMode == 1) {
                unitCharge.put("UnitChargeId", 0);
                unitCharge.put("UnitId", MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitId"));
            }
            unitCharge.put("EffectiveDate", dateToServer.format(dateFromUser.parse(dteEffectiveDate.getText().toString())));

            // A fresh array replaces any details from the GET. Only charges with a non-empty
            // Amount are added, so charges whose rows were left blank or worked out to zero are
            // not sent.
            JSONArray unitChargeDetails = new JSONArray();

            for (int i = 0; i < charges.length(); i++) {
                JSONObject unitChargeDetail = new JSONObject();

                if (MyApplication.formMode == 1) {
                    unitChargeDetail.put("UnitChargeId", 0);
                } else {
                    // Each detail carries its parent's id: 0 for a new charge, or the loaded
                    // UnitChargeId when editing.
                    unitChargeDetail.put("UnitChargeId", unitCharge.getString("UnitChargeId"));
                }

                JSONObject charge = charges.getJSONObject(i);

                if (!charge.isNull("Amount") && !charge.getString("Amount").equals("")) {
                    unitChargeDetail.put("ChargeId", charge.getString("ChargeId"));
                    unitChargeDetail.put("Rate", charge.getString("Rate"));
                    unitChargeDetail.put("Quantity", charge.getString("Quantity"));
                    unitChargeDetail.put("Amount", charge.getString("Amount"));

                    unitChargeDetails.put(unitChargeDetail);
                }
            }

            // The field is updated as well, so a later populateCharges overlays what was just
            // submitted.
            this.unitChargeDetails = unitChargeDetails;

            unitCharge.put("UnitChargeDetails", unitChargeDetails);

            // "UnitChargeDetails" is replaced on the same object that UnitChargeTask later
            // overwrites with the server's reply.
            submitUnitCharge(unitCharge);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the unit charge asynchronously: the society id and auth token go both in the URL query
     * and in the params map. Mode 1 uses POST and mode 2 uses PUT; any other mode keeps the task's
     * default GET.
     */
    protected void submitUnitCharge(JSONObject unitCharge) {
        try {
            URL url = new URL("https://api.society-portal.example/api/unitcharge" + "?_SocietyId=" + MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken);
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            queryParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            UnitChargeTask chargeSubmitTask = new UnitChargeTask();
            chargeSubmitTask.url = url;
            chargeSubmitTask.params = queryParams;
            chargeSubmitTask.body = unitCharge;
            chargeSubmitTask.progressMessage = "Saving Unit Charge...";

            int entryMode = MyApplication.formMode;
            if (entryMode == 1) {
                chargeSubmitTask.httpMethod = "POST";
            }

            if (entryMode == 2) {
                chargeSubmitTask.httpMethod = "PUT";
            }

            chargeSubmitTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the society's short name when society data is loaded, and a generic greeting otherwise.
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

    /**
     * Shows the unit label as WingCode followed directly by UnitNo, with no separator.
     */
    protected void showUnitNo() {
        TextView txtUnitNo = (TextView) findViewById(R.id.txtUnitNo);

        try {
            txtUnitNo.setText(MyApplication.unitInfo.getJSONObject("_Unit").getString("WingCode") + MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitNo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Date picker for the effective date. It always opens on today's date, whatever the field
     * shows, and writes the choice back into the activity's txtEffectiveDate field.
     */
    public static class EffectiveDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Writes the chosen date as dd/MM/yyyy, the format saveUnitCharge parses.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView dteEffectiveDate = (TextView) getActivity().findViewById(R.id.txtEffectiveDate);
            // Day and month are zero-padded to two digits, and the month is shifted from
            // Calendar's zero-based value. For example, day 5 and month index 8 become "05" and
            // "09".
            String dayInWords = String.valueOf(day).length() < 2 ? "0" + day : String.valueOf(day);
            String monthInWords = String.valueOf(month + 1).length() < 2 ? "0" + (month + 1) : String.valueOf(month + 1);
            dteEffectiveDate.setText(dayInWords + "/" + monthInWords + "/" + year);
        }
    }

    /**
     * Puts today's date, formatted the same way as the picker's output, into the effective date
     * field.
     */
    public void setTodayDate() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        TextView dteEffectiveDate = (TextView) findViewById(R.id.txtEffectiveDate);
        String dayInWords = String.valueOf(day).length() < 2 ? "0" + day : String.valueOf(day);
        String monthInWords = String.valueOf(month + 1).length() < 2 ? "0" + (month + 1) : String.valueOf(month + 1);
        dteEffectiveDate.setText(dayInWords + "/" + monthInWords + "/" + year);
    }

    /**
     * Opens the date picker under the shared datePickerTag.
     */
    public void ShowEffectiveDatePicker(View v) {
        // Create and show date picker
        UnitChargeDetails.EffectiveDatePickerFragment effectiveDatePickerFragment = new UnitChargeDetails.EffectiveDatePickerFragment();
        effectiveDatePickerFragment.show(getFragmentManager(), datePickerTag);
    }

    /**
     * Builds the screen and starts loading; the order matters because data loading writes into
     * views that must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unit_details_charge);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        new CrashReporter(this);

        // The adapter position is needed only for edit mode, where a PUT replaces that adapter
        // item; it defaults to 0 when the extra is missing.
        if (MyApplication.formMode == 2) {
            Intent intent = getIntent();
            selectedPosition = intent.getIntExtra("Position", 0);
        }

        TextInputLayout dteEff = (TextInputLayout) findViewById(R.id.dteEff);
        dteEff.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowEffectiveDatePicker(v);
            }
        });

        // Today's date is set first so a new charge defaults to it; in edit mode showUnitCharge
        // later overwrites it with the saved date.
        setTodayDate();

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUnitCharge();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Edit mode builds the rows only after the GET response arrives, so the saved values can
        // be overlaid; other modes build them straight from the society defaults.
        if (MyApplication.formMode == 2) {
            loadUnitCharge();
        } else {
            populateCharges();
        }

        showWelcome();
        showUnitNo();

        // Keeps the soft keyboard hidden when the screen opens, so it does not pop up for the
        // first rate field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * One-shot request task: onPreExecute shows a modal loading dialog and creates the HTTP
     * client, doInBackground sends the request off the main thread, and onPostExecute passes the
     * reply to handleResponse. The caller must set url, params, httpMethod and, for writes, body
     * before calling execute.
     */
    class UnitChargeTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester client;
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String httpMethod = "GET";
        public String progressMessage = "";

        LoadingDialog loadingDialog = new LoadingDialog(UnitChargeDetails.this);

        /**
         * Runs on the background thread; client is created in onPreExecute, which runs first.
         */
        protected JSONObject sendRequest(Void... unused) {
            return client.requestObject(this.url.toString(), this.httpMethod, this.params, this.body, UnitChargeDetails.this);
        }

        /**
         * Acts on the reply by method and "Status". On "OK", a GET refreshes the screen, while a
         * PUT or POST updates the unit's charge list in UnitDetails.chargeAdapter and closes this
         * screen. On "NOT OK" with "Authentication Failed", a toast is shown and the screen
         * closes. Any other status shows the server's StatusMessage in a dialog.
         */
        protected void handleResponse(JSONObject result) {
            try {
                if (result.getString("Status").equals("OK")) {
                    if (this.httpMethod.equals("GET")) {
                        unitCharge = result.getJSONObject("_UnitCharge");
                        showUnitCharge(unitCharge);

                    }

                    if (this.httpMethod.equals("PUT") || this.httpMethod.equals("POST")) {
                        unitCharge = result.getJSONObject("_UnitCharge");

                        if (this.httpMethod.equals("PUT")) {
                            // PUT replaces the item at the position passed in when the screen was
                            // opened; POST appends the new unit charge instead.
                            UnitDetails.chargeAdapter.updateItem(selectedPosition, unitCharge);
                        }

                        if (this.httpMethod.equals("POST")) {
                            UnitDetails.chargeAdapter.addItem(unitCharge);
                        }

                        finish();
                    }

                    this.loadingDialog.dismiss();
                } else {
                    if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                        this.loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();

                        finish();

                    } else {
                        this.loadingDialog.dismiss();
                        dialogs.showMessageDialog(result.getString("StatusMessage"), UnitChargeDetails.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        /**
         * The dialog is made non-cancelable so the user cannot leave while a request is in flight.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);

            super.onPreExecute();

            client = new HttpRequester();
        }
    }
}
