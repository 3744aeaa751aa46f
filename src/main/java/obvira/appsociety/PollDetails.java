/*
 * Provides the form for creating or editing a poll: code, question, active checkbox, a poll type
 * from the society data and a list of option texts. MyApplication.formMode chooses the mode. In
 * mode 2 the selected poll is fetched and the form filled in; on save, mode 1 sends POST and mode
 * 2 sends PUT. Options are kept in the options array, which showOptions redraws; the add dialog
 * appends to it and each row's delete button removes from it. PollDetailsTask runs each request.
 * After a successful save it updates Poll.pollAdapter, replacing the row at the position passed in
 * or appending a new one, and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollDetails extends BaseActivity {
    /**
     * Used only to show validation and server messages.
     */
    SocietyActivity validator = new SocietyActivity();
    /**
     * Holds the poll being edited. After a GET it is the server's copy, and savePoll writes the
     * form fields into it, so any other keys from the loaded poll are sent back with the PUT.
     */
    JSONObject pollJson = new JSONObject();
    String[] typeLabels = null;
    /**
     * Each entry has an "OptionText". The array is replaced whole when a poll loads and when an
     * option is deleted, and appended to when one is added.
     */
    JSONArray options = new JSONArray();
    /**
     * Parallel to typeLabels: the label at index i has the type id at index i.
     */
    Integer[] typeIds = null;
    /**
     * The row index in Poll's list, read from the "Position" extra (0 if absent); after a PUT that
     * row is replaced.
     */
    int position = 0;
    ArrayAdapter typeAdapter;


    /**
     * Redraws every option. Each row is tagged with its index, and its delete button is tagged
     * with the option object itself. With no options, a single placeholder row tagged "No" is
     * shown instead.
     */
    protected void showOptions() {
        LinearLayout tblOptions = (LinearLayout) findViewById(R.id.tblInfo);
        // Called after each add and after loading, so existing rows must be cleared first or they
        // would be drawn twice.
        tblOptions.removeAllViews();
        for (int i = 0; i < options.length(); i++) {
            LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_poll_details_item, null);
            row.setTag(i);
            EditText txtOption = (EditText) row.findViewById(R.id.txtOptionText);
            try {
                JSONObject option = options.getJSONObject(i);
                txtOption.setText(option.getString("OptionText"));
                ImageView btnDel = (ImageView) row.findViewById(R.id.btnDel);
                final int btnPosition = i;
                final LinearLayout root = tblOptions;
                btnDel.setTag(option);
                final ImageView btn = btnDel;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONArray newOptions = new JSONArray();
                            for (int i = 0; i < options.length(); i++) {
                                JSONObject option = options.getJSONObject(i);
                                // Compares by reference, so only the exact object tagged on this
                                // button is left out; another option with the same text is kept.
                                if (option != view.getTag()) {
                                    newOptions.put(option);
                                }
                            }

                            options = newOptions;
                            // Removes only this row's view and does not redraw the whole list.
                            LinearLayout rowToRemove = (LinearLayout) root.findViewWithTag(btnPosition);
                            root.removeView(rowToRemove);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                tblOptions.addView(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (options.length() == 0) {
            TableRow noData = new TableRow(this);
            noData.setTag("No");
            noData.setPadding(10, 10, 10, 10);
            TextView txtData = new TextView(this, null, 0, R.style.StyleButton_Register);
            txtData.setText("No Options entered for this Poll");
            noData.addView(txtData);
            tblOptions.addView(noData);
        }
    }

    /**
     * Fetches the poll whose PollId is in MyApplication.selectedItem, with _idType "PollId". If
     * selectedItem has no PollId, the JSONException is caught and no request is sent.
     */
    protected void loadPoll() {
        URL url = null;
        try {
            url = new URL("https://api.communityhub.example/api/poll/" + MyApplication.selectedItem.getString("PollId"));
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_idType", "PollId");
            PollDetailsTask updateProfile;
            updateProfile = new PollDetailsTask();
            updateProfile.url = url;
            updateProfile.params = params;
            updateProfile.method = "GET";
            updateProfile.loadingMessage = "Getting Poll Data...";
            updateProfile.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields from a poll object. A PollStatus of "0" clears the checkbox and any other
     * value ticks it. The options are then replaced and redrawn. A missing key stops at that
     * point, so a poll without "PollQuestion" also leaves the status and options unset.
     */
    protected void fillForm(JSONObject object) {
        AutoCompleteTextView spnPollType = (AutoCompleteTextView) findViewById(R.id.spnPollType);
        EditText txtQuestion = (EditText) findViewById(R.id.txtPollQuestion);
        EditText txtCode = (EditText) findViewById(R.id.txtPollCode);
        CheckBox chkActive = (CheckBox) findViewById(R.id.chkStatus);
        try {
            spnPollType.setText(object.getString("PollTypeDesc"));
            txtCode.setText(object.getString("PollCode"));
            txtQuestion.setText(object.getString("PollQuestion"));
            if (object.getString("PollStatus").equals("0")) {
                chkActive.setChecked(false);
            } else {
                chkActive.setChecked(true);
            }
            options = object.getJSONArray("PollOptions");
            showOptions();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses the option row layout inside a dialog, with its delete icon hidden; INVISIBLE keeps
     * the icon's space. Inflating with the parent and false gives the row layout params without
     * attaching it.
     */
    protected void showAddOptionDialog(View view) {
        LinearLayout newOption = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_poll_details_item, (LinearLayout) findViewById(R.id.tblInfo), false);
        final EditText txtOption = (EditText) newOption.findViewById(R.id.txtOptionText);
        ImageView btnDel = (ImageView) newOption.findViewById(R.id.btnDel);
        btnDel.setVisibility(ImageView.INVISIBLE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Add Option");
        alertDialog.setView(newOption);
        alertDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing here because we override this button later to change the
                //close behaviour.
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        final AlertDialog dialog = alertDialog.create();
        dialog.show();


        // The dialog must be shown before getButton can return the button. This listener keeps the
        // dialog open while the text is blank and closes it only after a successful add.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (txtOption.getText().toString().trim().equals("")) {
                        validator.showMessageDialog("Enter Option Text to continue.", PollDetails.this, "OK, Got it!", txtOption);
                    } else {
                        JSONObject obj = new JSONObject();
                        obj.put("SocietyId", MyApplication.societyId);
                        obj.put("OptionText", txtOption.getText());
                        // The new option goes to the end of the list, and a full redraw makes its
                        // row appear and removes the placeholder.
                        options.put(obj);
                        showOptions();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Builds the type labels and ids from the society's "PollTypes", turning each PollTypeId
     * string into an Integer. For types A (id "3") and B (id "5") this gives labels [A, B] and ids
     * [3, 5], with A shown. The field is then disabled, so the first type stays selected unless
     * fillForm sets another.
     */
    protected void loadPollTypes() {
        AutoCompleteTextView spnpollType = (AutoCompleteTextView) findViewById(R.id.spnPollType);
        try {
            typeLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("PollTypes").length()];
            typeIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("PollTypes").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("PollTypes").length(); i++) {
                JSONObject type = MyApplication.societyData.getJSONObject("_Society").getJSONArray("PollTypes").getJSONObject(i);
                typeLabels[i] = type.getString("PollTypeDesc");
                typeIds[i] = Integer.parseInt(type.getString("PollTypeId"));
            }
            if (typeLabels.length > 0) {
                typeAdapter = new ArrayAdapter(this, R.layout.spinner, typeLabels);
                spnpollType.setAdapter(typeAdapter);
                spnpollType.setText(typeLabels[0], false);
                spnpollType.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the type, then the question, then the code, and stops at the first blank field,
     * showing a message with that field passed along. The JSON is built and sent only when all
     * three are filled.
     */
    protected void savePoll() {
        EditText spnpollType = (AutoCompleteTextView) findViewById(R.id.spnPollType);
        EditText txtQuestion = (EditText) findViewById(R.id.txtPollQuestion);
        EditText txtCode = (EditText) findViewById(R.id.txtPollCode);
        CheckBox chkACtive = (CheckBox) findViewById(R.id.chkStatus);

        if (spnpollType.getText().toString().trim().equals("")) {
            validator.showMessageDialog("Select a Poll Type", PollDetails.this, "OK, Got it!", spnpollType);

        } else if (txtQuestion.getText().toString().trim().equals("")) {
            validator.showMessageDialog("Enter the Poll Question (max 100 chars)", PollDetails.this, "OK, Got it!", txtQuestion);
        } else if (txtCode.getText().toString().trim().equals("")) {
            validator.showMessageDialog("Enter a unique Poll Code (max 20 chars)", PollDetails.this, "OK, Got it!", txtCode);
        } else {
            try {
                pollJson.put("SocietyId", MyApplication.societyId);
                pollJson.put("PollQuestion", txtQuestion.getText());
                // The code is upper-cased and has its spaces removed, so "my poll 1" becomes
                // "MYPOLL1".
                pollJson.put("PollCode", txtCode.getText().toString().toUpperCase().replace(" ", ""));
                // Looks up the shown label's position in typeLabels and takes the id at that
                // index; with the lists above, "B" gives 5.
                pollJson.put("PollTypeId", typeIds[Arrays.asList(typeLabels).indexOf(spnpollType.getText().toString())]);
                if (chkACtive.isChecked()) {
                    pollJson.put("PollStatus", "1");
                } else {
                    pollJson.put("PollStatus", "0");
                }
                // Sends the current options array as it stands, including any changes made by add
                // or delete.
                pollJson.put("PollOptions", options);
                submitPoll(pollJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both modes use the same address, with the auth token in the query string; only the method
     * changes, POST for mode 1 and PUT for mode 2. For any other formMode the address stays empty,
     * the URL constructor throws MalformedURLException, and nothing is sent.
     */
    protected void submitPoll(JSONObject jsonData) {
        URL url = null;
        try {
            String address = "";
            if (MyApplication.formMode == 1)
                address = "https://api.communityhub.example/api/poll?_AuthToken=" + MyApplication.authToken;
            if (MyApplication.formMode == 2)
                address = "https://api.communityhub.example/api/poll?_AuthToken=" + MyApplication.authToken;
            url = new URL(address);

            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PollDetailsTask updateProfile;
            updateProfile = new PollDetailsTask();
            updateProfile.url = url;
            updateProfile.params = params;
            updateProfile.body = jsonData;
            updateProfile.loadingMessage = "Saving Poll...";
            if (MyApplication.formMode == 1)
                updateProfile.method = "POST";
            if (MyApplication.formMode == 2)
                updateProfile.method = "PUT";
            updateProfile.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same greeting rule as Poll: generic text without society data, or the society's short name.
     */
    protected void showWelcome() {
        TextView msgWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            msgWelcome.setText("Welcome to App Society");
        } else {
            try {
                msgWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_details);
        CrashReporter crashReporter = new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // New polls are opened without this extra, so position is 0; it is only used after a PUT.
        position = getIntent().getIntExtra("Position", 0);

        // Types must be loaded before a poll is fetched, so fillForm's type text lands in an
        // adapter that is already set up.
        loadPollTypes();
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePoll();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnAdd = (Button) findViewById(R.id.btnAddOption);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddOptionDialog(v);
            }
        });

        // Only edit mode fetches the poll; a new poll starts blank except for the preselected
        // type.
        if (MyApplication.formMode == 2) {
            loadPoll();

        }

        showWelcome();
        // Keeps the soft keyboard hidden when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Has the same lifecycle as PollTask in Poll: set the fields, execute once, show a dialog that
     * cannot be cancelled, send the request in the background, then handle the response on the UI
     * thread. body carries the poll JSON for POST and PUT.
     */
    class PollDetailsTask extends AsyncTask {
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String method = "GET";
        public String loadingMessage = "";
        HttpRequester api;
        LoadingDialog dialog = new LoadingDialog(PollDetails.this);
        @Override
        protected Object doInBackground(Object[] objects) {
            return request((Void[]) objects);

        }

        @Override
        protected void onPostExecute(Object object) {

            handleResponse((JSONObject) object);
        }


        @Override
        protected void onPreExecute() {
            dialog.setMessage(loadingMessage);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }


        protected JSONObject request(Void... voids) {
            JSONObject response = api.requestObject(url.toString(), method, params, body, PollDetails.this);

            return response;
        }

        /**
         * On OK, a GET stores the first returned poll as pollJson and selectedItem and fills the
         * form. PUT replaces the list row at position and POST appends one; either then clears
         * pollJson and closes the screen. An auth failure shows a toast and closes. Any other
         * status shows StatusMessage and leaves the form open for correction.
         */
        protected void handleResponse(JSONObject response) {
            try {
                dialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        dialog.dismiss();
                        pollJson = response.getJSONArray("Polls").getJSONObject(0);
                        MyApplication.selectedItem = pollJson;
                        fillForm(pollJson);
                    }
                    if (method.equals("PUT") || method.equals("POST")) {
                        pollJson = response.getJSONArray("Polls").getJSONObject(0);
                        // Changes Poll's static adapter directly, so the list is up to date when
                        // this screen closes, without reloading.
                        if (method.equals("PUT"))
                            Poll.pollAdapter.updateItem(position, pollJson);
                        else
                            Poll.pollAdapter.addItem(pollJson);
                        dialog.dismiss();
                        pollJson = null;
                        finish();
                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(PollDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();

                } else {
                    validator.showMessageDialog(response.getString("StatusMessage"), PollDetails.this, "OK, got it!", null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }
}
