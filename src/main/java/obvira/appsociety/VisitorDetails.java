/*
 * Runs the screen that creates or edits a visitor check-in for the current society. onCreate fills
 * the unit, visitor-type and visit-type spinners from MyApplication.societyData and may copy a
 * returning visitor into the form. It then sets the check-in date and time, and in form mode 2 it
 * fetches the visitor through VisitorApiTask, whose GET result goes to populateFields. On Save,
 * saveVisitor checks the form and builds visitorJson, and submitVisitor sends it as POST or PUT; a
 * successful reply updates the list adapter in Visitor, hands any pending photo stream to
 * AttachmentUploadTask and closes the screen. The photo comes from showPhotoSourceDialog,
 * onRequestPermissionsResult and onActivityResult, which share imageUri and imageStream, and
 * replaceImageStream keeps one stream open at a time.
 */
package obvira.appsociety;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;
import app.upload.AttachmentUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Each spinner keeps two parallel arrays: the names feed its adapter and the ids at the same index
 * go to the server, so a spinner position indexes both arrays.
 */
public class VisitorDetails extends AppCompatActivity {

    /**
     * Shared helper that this screen uses for message dialogs and for loading the visitor image
     * from a URL.
     */
    SocietyActivity uiHelper = new SocietyActivity();
    /**
     * The record being edited: the GET reply fills it, saveVisitor writes the form into it as the
     * request body, and a successful POST or PUT reply replaces it with the server's copy.
     */
    JSONObject visitorJson = new JSONObject();
    JSONArray visitorJsonArray = new JSONArray();
    /**
     * unitNames and unitIds hold the "--Select--" placeholder at index 0 (id -1) and units from
     * index 1, so they are one longer than the society's unit list.
     */
    String[] unitNames = null;
    Long[] unitIds = null;
    ArrayAdapter<CharSequence> unitAdapter;
    String[] visitorTypeNames = null;
    Long[] visitorTypeIds = null;
    ArrayAdapter<CharSequence> visitorTypeAdapter;
    String[] visitTypeNames = null;
    Long[] visitTypeIds = null;
    ArrayAdapter<CharSequence> visitTypeAdapter;
    /**
     * Row of this visitor in the list screen, read from the "Position" extra; a successful PUT
     * replaces the adapter item at this row.
     */
    int checkInPosition = 0;
    /**
     * Kept as a field so that onRequestPermissionsResult can start the same intent, with the
     * EXTRA_OUTPUT set in showPhotoSourceDialog, once camera permission is granted.
     */
    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    /**
     * URI of the most recent photo source: the camera target file, or the item returned by the
     * gallery.
     */
    Uri imageUri = null;
    /**
     * Open stream of the photo that is waiting to be uploaded; uploadAttachment passes it to the
     * upload task, and replaceImageStream closes it when another stream replaces it.
     */
    FileInputStream imageStream = null;

        /**
         * Offers camera, gallery or cancel, and matches the choice by its label text. Camera
         * results use request code 1 and gallery results use code 2. When the permission is
         * missing, the same code is used for the permission request so that
         * onRequestPermissionsResult can start the matching activity. Results come back in
         * onActivityResult.
         */
        private void showPhotoSourceDialog() {
        final CharSequence[] items = { "Take Photo", "Choose from Gallery","Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Visitor Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    ContextWrapper contextWrapper = new ContextWrapper(VisitorDetails.this);
                    File filesDir = contextWrapper.getFilesDir();
                    // Fixed target path files/image_capture/temp.jpg; onActivityResult looks for
                    // the captured picture at this same location.
                    File imageFile = new File(filesDir,"/image_capture/temp.jpg");
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
                        imageUri = FileProvider.getUriForFile(VisitorDetails.this,"com.obvira.appsociety.fileprovider",imageFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                    }
                    else {
                        imageUri = Uri.fromFile(imageFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    }
                    try {
                        // Opens the target file and stores the stream through replaceImageStream.
                        // If opening fails, the exception is only logged and the earlier stream
                        // stays in place.
                        replaceImageStream((FileInputStream) getContentResolver().openInputStream(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If CAMERA is denied, only the permission request happens here, and the
                    // camera is started later from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(VisitorDetails.this, new String[]{Manifest.permission.CAMERA}, 1);
                    }
                    else {
                        startActivityForResult(cameraIntent, 1);
                    }
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The gallery path depends on READ_EXTERNAL_STORAGE in the same way, with
                    // request code 2 for both the permission and the pick result.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(VisitorDetails.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    else {
                        startActivityForResult(galleryIntent, 2);
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Fetches visitor/{VisitorId} for MyApplication.selectedVisitor. The response is handled in the
     * GET branch of VisitorApiTask.onPostExecute, which calls populateFields.
     */
    protected void loadVisitor() {
        URL url = null;
        try {
            // The id comes from MyApplication.selectedVisitor; if VisitorId is missing, the
            // JSONException is caught below and no request is sent.
            String urlString =  getResources().getString(R.string.baseapiurl) +
                    "visitor/" + MyApplication.selectedVisitor.getString("VisitorId");
            url = new URL(urlString);
            HashMap<String, String> headers = new HashMap<>();
            // Every API call from this screen sends the society id and auth token as headers;
            // submitVisitor builds the same pair.
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            VisitorApiTask apiTask = new VisitorApiTask();
            apiTask.requestUrl = url;
            apiTask.requestHeaders = headers;
            apiTask.httpMethod = "GET";
            apiTask.progressMessage = "Getting Visitor Data...";
            apiTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes a visitor object into the form. Text fields come straight from the JSON. Date and
     * time are parsed from the server's "yyyy-MM-dd'T'HH:mm:ss" text and shown as dd/MM/yyyy and
     * HH:mm; for example, a CheckInTime whose time part is 14:05:00 shows as 14:05. The spinners
     * are set by matching display labels, so the spinners must be loaded before this method is
     * called.
     */
    protected void populateFields(JSONObject visitorJson) {
        Spinner unitSpinner = (Spinner) findViewById(R.id.spnUnit);
        Spinner visitorTypeSpinner = (Spinner) findViewById(R.id.spnVisitorType);
        Spinner visitTypeSpinner = (Spinner) findViewById(R.id.spnVisitType);
        TextView inDateTxt = (TextView) findViewById(R.id.txtCheckInDate);
        TextView inTimeTxt = (TextView) findViewById(R.id.txtCheckInTime);
        EditText visNameTxt = (EditText) findViewById(R.id.txtVisitorName);
        EditText visFirmTxt = (EditText) findViewById(R.id.txtVisitorFirmName);
        EditText visAddTxt = (EditText) findViewById(R.id.txtVisitorAddress);
        EditText visMobTxt = (EditText) findViewById(R.id.txtVisitorMobileNo);
        EditText noOfPeopleTxt = (EditText) findViewById(R.id.txtNoOfPeople);
        ImageView visitorImg = (ImageView) findViewById(R.id.imgVisitor);

        try {
            visNameTxt.setText(visitorJson.getString("VisitorName"));
            visFirmTxt.setText(visitorJson.getString("VisitorFirmName"));
            visAddTxt.setText(visitorJson.getString("VisitorAddress"));
            noOfPeopleTxt.setText(visitorJson.getString("TotalHeadCount"));
            visMobTxt.setText(visitorJson.getString("VisitorMobileNo"));
            // An image loads only when AttachmentURL is present, not JSON null and not empty. The
            // token and society id are added with '&', as extra query parameters on that URL.
            if (!visitorJson.isNull("AttachmentURL") && !visitorJson.getString("AttachmentURL").equals("")) {
                uiHelper.loadImage(visitorJson.getString("AttachmentURL") +
                        "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId, visitorImg);
            }
            SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat readableDateformatter = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm");
            // CheckInTime is parsed with the same full date-time pattern as CheckInDate, so the
            // server must send both as complete date-time strings.
            inDateTxt.setText(readableDateformatter.format(dateformatter.parse((visitorJson.getString("CheckInDate")))));
            inTimeTxt.setText(timeformatter.format(dateformatter.parse((visitorJson.getString("CheckInTime")))));
            // The unit is found by its "WingCode/UnitNo" label, built the same way as in
            // loadUnitSpinner, so the text must match exactly.
            unitSpinner.setSelection(unitAdapter.getPosition(visitorJson.getString("WingCode") + "/" + visitorJson.getString("UnitNo")));

            // Visit and visitor types are also matched by their description text, not by id.
            visitTypeSpinner.setSelection(visitTypeAdapter.getPosition(visitorJson.getString("VisitTypeDesc")));
            visitorTypeSpinner.setSelection(visitorTypeAdapter.getPosition(visitorJson.getString("VisitorTypeDesc")));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads _Society.Units from societyData. For example, with two units the arrays have three
     * entries: the placeholder at 0, and the first and second units at 1 and 2.
     */
    protected void loadUnitSpinner() {
        Spinner unitSpinner = (Spinner) findViewById(R.id.spnUnit);

        try {
            // first entry is the "--Select--" placeholder, so arrays are one longer than the unit list
            unitNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length() + 1];
            unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length() + 1];
            unitNames[0] = "--Select--";
            unitIds[0] = Long.parseLong("-1");

            for (int j = 0; j < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); j++) {
                JSONObject jsonObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(j);
                unitNames[j + 1] = jsonObject.getString("WingCode") + "/" + jsonObject.getString("UnitNo");
                // UnitId is read as text and parsed to Long; a non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                unitIds[j + 1] = Long.parseLong(jsonObject.getString("UnitId"));
            }
            // The arrays always hold at least the placeholder, so this branch sets the adapter
            // even when the society has no units.
            if (unitNames.length > 0) {
                unitAdapter = new ArrayAdapter<>(this, R.layout.spinner, unitNames);
                unitSpinner.setAdapter(unitAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the visit-type arrays from _Society.VisitTypes with no placeholder, so spinner
     * position j maps straight to VisitTypes entry j.
     */
    protected void loadVisitTypeSpinner() {
        Spinner visitTypeSpinner = (Spinner) findViewById(R.id.spnVisitType);
        try {
            visitTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length()];
            visitTypeIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length()];
            for (int j = 0; j < MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").length(); j++) {
                JSONObject jsonObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitTypes").getJSONObject(j);
                visitTypeNames[j] = jsonObject.getString("VisitTypeDesc");
                visitTypeIds[j] = Long.parseLong(jsonObject.getString("VisitTypeId"));
            }
            // With an empty VisitTypes list, no adapter is created and visitTypeAdapter stays
            // null.
            if (visitTypeNames.length > 0) {
                visitTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner, visitTypeNames);
                visitTypeSpinner.setAdapter(visitTypeAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the visitor-type arrays from _Society.VisitorTypes with no placeholder; saveVisitor
     * reads visitorTypeNames at the selected position to apply the Society/Flat rules.
     */
    protected void loadVisitorTypeSpinner() {
        Spinner visitorTypeSpinner = (Spinner) findViewById(R.id.spnVisitorType);

        try {
            visitorTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").length()];
            visitorTypeIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").length()];
            for (int j = 0; j < MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").length(); j++) {
                JSONObject jsonObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorTypes").getJSONObject(j);
                visitorTypeNames[j] = jsonObject.getString("VisitorTypeDesc");
                visitorTypeIds[j] = Long.parseLong(jsonObject.getString("VisitorTypeId"));
            }
            if (visitorTypeNames.length > 0) {
                visitorTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner, visitorTypeNames);
                visitorTypeSpinner.setAdapter(visitorTypeAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the form in a fixed order: name, mobile number, head count, date, unit against
     * visitor type, then time. The first failed check shows a dialog that points at the field, and
     * nothing is sent. When every check passes, the form is copied into visitorJson and submitted.
     */
    protected void saveVisitor() {
        Spinner unitSpinner = (Spinner) findViewById(R.id.spnUnit);
        Spinner visitorTypeSpinner = (Spinner) findViewById(R.id.spnVisitorType);
        Spinner visitTypeSpinner = (Spinner) findViewById(R.id.spnVisitType);
        TextView inDateTxt = (TextView) findViewById(R.id.txtCheckInDate);
        TextView inTimeTxt = (TextView) findViewById(R.id.txtCheckInTime);
        EditText visNameTxt = (EditText) findViewById(R.id.txtVisitorName);
        EditText visFirmTxt = (EditText) findViewById(R.id.txtVisitorFirmName);
        EditText visAddTxt = (EditText) findViewById(R.id.txtVisitorAddress);
        EditText visMobTxt = (EditText) findViewById(R.id.txtVisitorMobileNo);
        EditText noOfPeopleTxt = (EditText) findViewById(R.id.txtNoOfPeople);

        // A blank head count becomes "0" so that the parse below has a number to read; the count
        // check then rejects it with the "at least 1" message.
        if (noOfPeopleTxt.getText().toString().equals("")){
            noOfPeopleTxt.setText("0");
        }

        if (visNameTxt.getText().toString().trim().equals("")) {
            uiHelper.showMessageDialog("Enter Visitor Name", this, "OK, Got it!", visNameTxt);
        }
        else if (visMobTxt.getText().toString().trim().equals("") || visMobTxt.getText().toString().length()!=10) {
            uiHelper.showMessageDialog("Enter a valid Mobile Number for the visitor", this, "OK, Got it!", visMobTxt);
        }

        else if (Integer.parseInt(noOfPeopleTxt.getText().toString().trim()) == 0) {
            uiHelper.showMessageDialog("Number of People should be more than or equal to 1", this, "OK, Got it!", noOfPeopleTxt);
        }
        else if (inDateTxt.getText().toString().trim().equals("")) {
            uiHelper.showMessageDialog("Select Visitor Check-in Date", this, "OK, Got it!", inDateTxt);
        }
        else if (unitSpinner.getSelectedItemPosition() > 0 &&
                visitorTypeNames[visitorTypeSpinner.getSelectedItemPosition()].toString().contains("Society")) {
            uiHelper.showMessageDialog("Change the Visitor Type to Flat Visitor", this, "OK, Got it!", inDateTxt);
        }
        else if (unitSpinner.getSelectedItemPosition() == 0 &&
                visitorTypeNames[visitorTypeSpinner.getSelectedItemPosition()].toString().contains("Flat")) {
            uiHelper.showMessageDialog("Select a Flat to continue", this, "OK, Got it!", inDateTxt);
        }

        else if (inTimeTxt.getText().toString().trim().equals(""))
            uiHelper.showMessageDialog("Select Visitor Check-in Time", this, "OK, Got it!", inTimeTxt);
        else {
            try {
                // Mode 2 (edit) records UpdatedBy; mode 1 (new) records CreatedBy and sets the
                // category to "1".
                if (MyApplication.formMode == 2) {
                    TableLayout tblDrCr = (TableLayout) findViewById(R.id.tblDrCr);
                    visitorJson.put("UpdatedBy", MyApplication.userData.getString("UserId"));
                }
                if (MyApplication.formMode == 1) {
                    visitorJson.put("VisitorCategoryId", "1");
                    visitorJson.put("CreatedBy", MyApplication.userData.getString("UserId"));
                }
                visitorJson.put("SocietyId", MyApplication.societyId);
                visitorJson.put("VisitorTypeId", visitorTypeIds[visitorTypeSpinner.getSelectedItemPosition()]);
                visitorJson.put("VisitTypeId", visitTypeIds[visitTypeSpinner.getSelectedItemPosition()]);
                // The placeholder position sends UnitId 0, not the -1 stored in unitIds[0].
                if (unitSpinner.getSelectedItemPosition() == 0) {
                    visitorJson.put("UnitId", 0);
                } else {
                    visitorJson.put("UnitId", unitIds[unitSpinner.getSelectedItemPosition()]);
                }
                SimpleDateFormat readableDateformatter = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");
                // Turns the on-screen dd/MM/yyyy date into yyyy-MM-dd for the server, so a day of
                // 5 in month 3 shown as 05/03 is sent in the year-month-day order.
                visitorJson.put("CheckInDate", dateformatter.format(readableDateformatter.parse(inDateTxt.getText().toString())));
                // The time is sent as the HH:mm text from the field.
                visitorJson.put("CheckInTime", inTimeTxt.getText().toString());
                // A check-in is saved with empty check-out fields.
                visitorJson.put("CheckOutDate", "");
                visitorJson.put("CheckOutTime", "");
                // Name and firm are sent in upper case; mobile number, address and head count are
                // sent as they were typed.
                visitorJson.put("VisitorName", visNameTxt.getText().toString().toUpperCase());
                visitorJson.put("VisitorFirmName", visFirmTxt.getText().toString().toUpperCase());
                visitorJson.put("VisitorMobileNo", visMobTxt.getText());
                visitorJson.put("VisitorAddress", visAddTxt.getText());
                visitorJson.put("TotalHeadCount", noOfPeopleTxt.getText());

                // Passes the list row so that a PUT reply can replace the matching adapter item.
                submitVisitor(visitorJson,checkInPosition);
                visitorJson = null;
                visitorJsonArray = null;
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the visitor body to the visitor endpoint. The auth token goes both as a query
     * parameter and as a header. The HTTP method is chosen from formMode, and any other formMode
     * keeps the task's default GET.
     */
    protected void submitVisitor(JSONObject data, int position) {
        URL url = null;
        try {
            String urlString =  getResources().getString(R.string.baseapiurl) +
                    "visitor?_AuthToken=" + MyApplication.authToken;
            url = new URL(urlString);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            VisitorApiTask apiTask = new VisitorApiTask();
            apiTask.requestUrl = url;
            apiTask.requestHeaders = headers;
            apiTask.requestBody = data;
            apiTask.progressMessage = "Saving Visitor...";
            apiTask.checkInPosition = position;
            // mode 1 creates a new visitor, mode 2 updates the existing one
            if(MyApplication.formMode==1) {
                apiTask.httpMethod = "POST";
            }
            if(MyApplication.formMode==2) {
                apiTask.httpMethod = "PUT";
            }
            apiTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one API call per instance. The caller sets the public fields and calls execute.
     * onPreExecute shows a progress dialog that cannot be dismissed and creates the HttpRequester,
     * doInBackground makes the request off the UI thread, and onPostExecute acts on the reply on
     * the UI thread according to httpMethod.
     */
    class VisitorApiTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public URL requestUrl;
        public HashMap<String, String> requestHeaders;
        public JSONObject requestBody;
        public String httpMethod = "GET";
        public String progressMessage = "";
        /**
         * Built with the activity as its context when the task is created; it is shown in
         * onPreExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(VisitorDetails.this);
        int checkInPosition=0;
        protected JSONObject doInBackground(Void... param) {
            return apiClient.requestObject(requestUrl.toString(), httpMethod, requestHeaders, requestBody,VisitorDetails.this);
        }

        /**
         * An OK reply to a GET loads the first item of Visitors into the form. An OK reply to a
         * POST or PUT updates the list, starts the photo upload with the returned VisitorId and
         * closes the screen. An authentication failure shows a toast and closes the screen. Any
         * other status shows StatusMessage and keeps the form open.
         */
        protected void onPostExecute(JSONObject responseData) {
            try {
                // The dialog is dismissed before anything else, so no branch leaves it on screen.
                progressDialog.dismiss();
                if (responseData.getString("Status").equals("OK")) {
                    if(httpMethod.equals("GET")) {
                        visitorJson = responseData.getJSONArray("Visitors").getJSONObject(0);
                        // The fetched record also becomes MyApplication.selectedVisitor, the
                        // object that loadVisitor reads its id from.
                        MyApplication.selectedVisitor = visitorJson;
                        populateFields(MyApplication.selectedVisitor);

                    }
                    if(httpMethod.equals("PUT") || httpMethod.equals("POST") ) {
                        visitorJson = responseData.getJSONArray("Visitors").getJSONObject(0);
                        if (httpMethod.equals("PUT")) {
                            // The list is updated only when Visitor.adapter exists; PUT replaces
                            // the row at checkInPosition and POST appends a new row.
                            if (Visitor.adapter != null) Visitor.adapter.updateItem(checkInPosition, visitorJson);
                        }
                        if (httpMethod.equals("POST")) {
                            if (Visitor.adapter != null) Visitor.adapter.addItem(visitorJson);
                        }
                        // The upload uses the id from the server's reply, so a new visitor's photo
                        // is linked to the record that was just created.
                        uploadAttachment(Long.parseLong(visitorJson.getString("VisitorId")));
                        finish();
                    }
                } else if (responseData.getString("Status").equals("NOT OK") && responseData.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(VisitorDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // saveVisitor sets visitorJson to null after submitting, so the sent body is
                    // put back here to give the next save attempt an object to fill.
                    if (requestBody != null) visitorJson = requestBody;
                    uiHelper.showMessageDialog(responseData.getString("StatusMessage"), VisitorDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The HTTP client is created on the UI thread before doInBackground uses it.
            apiClient = new HttpRequester();
        }
    }


    /**
     * Fills empty date and time fields with the current moment as dd/MM/yyyy and HH:mm, and keeps
     * values that are already there. Then it makes the two icons open pickers. Each picker opens
     * at the current date or time, not at the value in the field.
     */
    protected void setupDatePickers() {
        final TextView inDateTxt = (TextView) findViewById(R.id.txtCheckInDate);
        final TextView inTimeTxt = (TextView) findViewById(R.id.txtCheckInTime);
        ImageView inDateImg = (ImageView) findViewById(R.id.imgCheckInDate);
        ImageView inTimeImg = (ImageView) findViewById(R.id.imgCheckInTime);

        final Calendar currentTime = Calendar.getInstance();

        if (inDateTxt.getText().toString().equals(""))
        {
            DateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
            Date date = currentTime.getTime();
            inDateTxt.setText(dfDate.format(date));
        }

        if (inTimeTxt.getText().toString().equals(""))
        {
            DateFormat dfTime = new SimpleDateFormat("HH:mm");
            Date time = currentTime.getTime();
            inTimeTxt.setText(dfTime.format(time));
        }

        inDateImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Calendar date = Calendar.getInstance();
                new DatePickerDialog(VisitorDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day = "";
                        if (String.valueOf(dayOfMonth).length() < 2) {
                            day = "0" + String.valueOf(dayOfMonth);
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }

                        String month = "";
                        if (String.valueOf(monthOfYear + 1).length() < 2) {
                            month = "0" + String.valueOf(monthOfYear + 1);
                        } else {
                            month = String.valueOf(monthOfYear + 1);
                        }

                        inDateTxt.setText(day + "/" + month + "/" + year);
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE)).show();
            }
        });

        inTimeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar time = Calendar.getInstance();
                new TimePickerDialog(VisitorDetails.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picker is in 24-hour mode (true below). Hour and minute are padded
                        // to two digits, so 9 and 7 become "09:07", which matches HH:mm.
                        inTimeTxt.setText((hourOfDay < 10 ? "0" : "") + String.valueOf(hourOfDay) + ":" + (minute < 10 ? "0" : "") + String.valueOf(minute));
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
            }
        });
    }


    /**
     * Shows the society name from societyData, or a generic greeting when no society data is
     * loaded.
     */
    protected void showWelcomeMessage() {
        TextView welcomeTxtView = (TextView) findViewById(R.id.txtWelcome);

        if(MyApplication.societyData == null) {
            welcomeTxtView.setText("Welcome to App Society");
        }
        else {
            try {
                welcomeTxtView.setText("Welcome to " + MyApplication.societyData.getJSONObject(
                        "_Society").getString("SocietyName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Does nothing unless a photo stream is pending. The field is cleared once the task holds the
     * stream, so a later replaceImageStream call, including the one in onDestroy, will not close
     * the stream while it uploads. The file is stored as default_visitor.jpg under the visitor
     * folder for this record id.
     */
    protected void uploadAttachment(long recordId) {

        if (imageStream != null) {
            AttachmentUploadTask uploadTask = new AttachmentUploadTask();
            uploadTask.url = getResources().getString(R.string.uploadurl) + "upload.aspx";
            uploadTask.imageStream = imageStream;
            imageStream = null;
            uploadTask.folder = "visitor";
            uploadTask.recordId = String.valueOf(recordId);
            uploadTask.fileName = "default_visitor.jpg";
            uploadTask.context = this;
            uploadTask.authToken = MyApplication.authToken;
            uploadTask.societyId = String.valueOf(MyApplication.societyId);
            uploadTask.progressMessage = "Uploading attachment...";
            uploadTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        ImageView photoImg = (ImageView) findViewById(R.id.imgVisitor);
        final int CAMERA_RESULT = 1;
        final int GALLERY_PICK = 2;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_RESULT:
                    // look for the captured image at files/image_capture/temp.jpg
                    File sd = new File(getFilesDir().toString());
                    // dest starts as the files directory and is replaced only when the captured
                    // file is found.
                    File dest = sd;
                    for (File tempDir : sd.listFiles()){
                        if (tempDir.getName().equals("image_capture")){
                            for (File tempFile : tempDir.listFiles()) {
                                if (tempFile.getName().equals("temp.jpg")) {
                                    dest = tempFile;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    try {
                        Bitmap bitmap;
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // Decodes the captured file for the preview, then reopens a stream to the
                        // same file as the pending upload.
                        bitmap = BitmapFactory.decodeFile(dest.getAbsolutePath(), bitmapOptions);
                        photoImg.setImageBitmap(bitmap);
                        ContextWrapper contextWrapper = new ContextWrapper(this);
                        File filesDir = contextWrapper.getFilesDir();
                        File imageFile = new File(filesDir,"/image_capture/temp.jpg");
                        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
                            imageUri = FileProvider.getUriForFile(this,"com.obvira.appsociety.fileprovider",imageFile);
                        }
                        else  {
                            imageUri = Uri.fromFile(imageFile);
                        }
                        try {
                            replaceImageStream((FileInputStream) getContentResolver().openInputStream(imageUri));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The file is deleted after its stream has been opened; on Android the
                        // open stream can still read the data, because an open file descriptor
                        // stays valid after the file is deleted.
                        dest.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GALLERY_PICK:
                    // For a gallery pick, the returned content URI supplies both the upload stream
                    // and, through the MediaStore DATA column, a file path for decoding the
                    // preview.
                    imageUri = imageReturnedIntent.getData();
                    try {
                        replaceImageStream((FileInputStream) getContentResolver().openInputStream(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query( imageUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    photoImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));

                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_details);
        // Defaults to row 0 when the list screen sends no position.
        checkInPosition = getIntent().getIntExtra("Position", 0);

        new CrashReporter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button saveBtn = (Button) findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVisitor();
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button imageBtn = (Button) findViewById(R.id.btnImage);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });


        loadUnitSpinner();
        loadVisitorTypeSpinner();
        loadVisitTypeSpinner();
        // A returning visitor (Re Check-In) comes as the selected visitor: his details are copied
        // once, and the check-in date and time start from now.
        if (MyApplication.formMode == 1 && MyApplication.selectedVisitor != null) {
            populateFields(MyApplication.selectedVisitor);
            ((TextView) findViewById(R.id.txtCheckInDate)).setText("");
            ((TextView) findViewById(R.id.txtCheckInTime)).setText("");
            // selectedVisitor is cleared after one use, so the visitor's details are not copied in
            // again when the screen is next opened for a new visitor.
            MyApplication.selectedVisitor = null;
        }
        setupDatePickers();

        if( MyApplication.formMode == 2) {
            loadVisitor();
        }

        showWelcomeMessage();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Returns the parsed server response only when the upload status is OK, and null otherwise. A
     * toast is shown only for a "NOT OK" status.
     */
    public class AttachmentUploadTask extends AsyncTask<Void, Void, JSONObject> {
        AttachmentUploader uploader;
        public FileInputStream imageStream;
        public String url;
        public String recordId;
        public String folder;
        public String fileName;
        public String authToken;
        public String societyId;
        public Context context;
        public String progressMessage = "";

        /**
         * Performs the upload in the background and turns the server's text into JSON for
         * onPostExecute.
         */
        protected JSONObject doInBackground(Void... param) {
            uploader = new AttachmentUploader(url, folder, recordId, fileName, authToken, societyId);
            uploader.uploadFile(imageStream);
            if (uploader.uploadStatus == "OK") {
                try {
                    JSONObject responseData = new JSONObject(uploader.serverResponse);
                    return responseData;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        protected void onPostExecute(JSONObject responseData) {
            try {
                // responseData is null when the upload did not return OK or its text was not valid
                // JSON. The screen has finished by now, so the failure shows as a toast.
                if (responseData != null && responseData.getString("Status").equals("NOT OK")) {
                    Toast.makeText(context.getApplicationContext(), responseData.getString("StatusMessage"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute(){
            super.onPreExecute();
        }
    }


    @Override
    protected void onPause() {
        // Clears the app-wide visible flag while this screen is in the background; onResume sets
        // it again.
        super.onPause();
        MyApplication.markNotVisible();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }


    @Override
    protected void onDestroy() {
        // Closes any photo stream that was never handed to an upload; the helper closes the old
        // stream when null replaces it.
        replaceImageStream(null);
        super.onDestroy();
    }


    /**
     * Closes the current stream unless it is the same object as the new one, then stores the new
     * one. A failed close is only logged, and the field is still replaced.
     */
    private void replaceImageStream(FileInputStream stream) {
        if (imageStream != null && imageStream != stream) {
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imageStream = stream;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result of 0 is PackageManager.PERMISSION_GRANTED. Camera reuses cameraIntent, whose
        // output URI is already set, and gallery builds a fresh pick intent. A denial or an empty
        // result starts nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0) {
            startActivityForResult(cameraIntent, 1);
        }
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == 0) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }
}
