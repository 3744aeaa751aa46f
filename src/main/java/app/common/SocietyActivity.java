/*
 * Shared helpers for the app's screens, mostly reading and writing the static session state held
 * in MyApplication. The load methods read JSON and delimited text from app-private files into that
 * state, the save and update methods write it back, and loadSocietyDefinition sets societyId,
 * which later calls use to build per-society file names and request parameters. The rights checks,
 * image loaders and URL builders read this state, so the load methods need to run before them.
 * Other helpers run the authentication request, load member images (local file first, then
 * network, then a default picture), show dialogs and format dates and numbers.
 */
package app.common;

import obvira.appsociety.Login;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most helpers take a Context argument instead of using this activity, so a subclass can also pass
 * another context, such as an adapter's view context.
 */
public class SocietyActivity extends AppCompatActivity {


    /**
     * Builds a string of i characters, each picked on its own from the 36 capital letters and
     * digits. i of 0 returns an empty string and i of 3 returns three such characters.
     */
    public static String randomString(int i) {
        String ALPHA_NUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        while (i-- != 0) {
            // Math.random() is in [0, 1), so the index runs from 0 to 35 and never reaches the
            // string's length.
            int character = (int)(Math.random() * ALPHA_NUM.length());
            sb.append(ALPHA_NUM.charAt(character));
        }
        return sb.toString();
    }

    /**
     * Calendar.add carries across month and year ends, so adding 3 days to the 30th of a 31-day
     * month gives the 2nd of the next month.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * value must parse as a double, or parseDouble throws NumberFormatException. A decimal of 0, 2
     * or 4 picks that many optional fraction digits, and any other value keeps the two-digit
     * pattern set first.
     */
    public static String formatNumber(String value, Integer decimal) {
        Double dVal = Double.parseDouble(value);
        String Pattern = "##,##,##,###.##";

        if (decimal.equals(2))
            Pattern = "##,##,##,###.##";
        if (decimal.equals(4))
            Pattern = "##,##,##,###.####";
        if (decimal.equals(0))
            Pattern = "##,##,##,##0";

        // The US symbols fix ',' as the grouping sign and '.' as the decimal point whatever the
        // device locale is. Because the '#' fraction digits are optional, 1.5 with decimal 4
        // prints as "1.5", not "1.5000".
        DecimalFormat decimalFormat = new DecimalFormat(Pattern,
                DecimalFormatSymbols.getInstance(Locale.US));
        String strVal = decimalFormat.format(dVal);
        // An empty formatted result is shown as "-" instead.
        if (strVal.isEmpty()) {
            strVal = "-";
        }
        return strVal;
    }

    /**
     * Runs one authentication request off the UI thread and updates MyApplication.authenticated
     * from the reply. checkAuthentication sets url, context and params before calling execute.
     */
    class AuthTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Created in onPreExecute, which runs on the calling thread before doInBackground, so it
         * is set before the request starts.
         */
        HttpRequester client;
        /**
         * Used to start the login screen and, when it is an Activity, to finish it.
         */
        Context context;
        public URL url;
        /**
         * Becomes the request parameters, sent with the GET.
         */
        public HashMap params;

        /**
         * Runs on the background thread and returns whatever requestObject gives back for the GET
         * request.
         */
        protected JSONObject requestInBackground(Void... arg0) {
            return client.requestObject(url.toString(), "GET", params, null, context);
        }

        /**
         * Runs on the UI thread. A "Status" of "NOT OK" ends the session, and any other status
         * marks the user as authenticated.
         */
        protected void handleResponse(JSONObject json) {
            try {
                // If the reply has no "Status" key, getString throws, the catch below logs it, and
                // authenticated keeps its old value.
                if (json.getString("Status").equals("NOT OK")) {
                    MyApplication.authenticated = false;
                    // Together the three flags start Login as the root of a new task and clear the
                    // existing back stack, so Back cannot return to the signed-in screens.
                    Intent log_in = new Intent(context, Login.class);
                    log_in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    log_in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    log_in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    log_in.putExtra("EXIT", true);
                    context.startActivity(log_in);
                    // Only an Activity context can be finished, and any other context just starts
                    // the login screen.
                    if (context instanceof Activity) ((Activity) context).finish();
                } else {
                    MyApplication.authenticated = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hands off to requestInBackground so the request code stays apart from the AsyncTask
         * override.
         */
        @Override
        protected JSONObject doInBackground(Void... voids) {
            return requestInBackground(voids);
        }

        /**
         * AsyncTask calls this on the UI thread, which is why the Intent and finish calls in
         * handleResponse can run here.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            client = new HttpRequester();
        }
    }

    /**
     * Starts the check and returns at once, and MyApplication.authenticated changes only later,
     * when the reply arrives. societyId and authToken are read now, so they need to be loaded
     * before this call.
     */
    public void checkAuthentication(Context context) {
        URL mainUri = null;
        try {
            mainUri = new URL("https://api.service.example/api/userauthentication");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Both values go in as strings, through String.valueOf.
        HashMap hash = new HashMap();
        hash.put("_SocietyId", String.valueOf(MyApplication.societyId));
        hash.put("_AuthToken", String.valueOf(MyApplication.authToken));
        AuthTask auth = new AuthTask();
        auth.url = mainUri;
        auth.context = context;
        auth.params = hash;
        auth.execute();
    }

    /**
     * Writes the society JSON to SOC_DEF.txt, replacing any earlier content, and
     * loadSocietyDefinition reads it back. I/O errors are logged and ignored, so the caller cannot
     * tell that the write failed.
     */
    public void saveSocietyDefinition(JSONObject json, Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("SOC_DEF.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(json.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the user JSON to USR_DEF.txt, which loadUserDefinition reads back, and replaces the
     * old content in the same way.
     */
    public void saveUserDefinition(JSONObject json, Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("USR_DEF.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(json.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the two methods above, but the caller chooses the file name.
     */
    public void saveJsonFile(JSONObject json, Context context, String filename) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(json.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes raw text to the file, replacing what was there. resetOwnerRefresh and
     * resetRenterRefresh use it, and readTextFile reads the text back.
     */
    public void saveTextFile(String text, Context context, String filename) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(text);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Images are kept in the private directory returned by getDir("imageDir"), the same one
     * loadImageFile reads from.
     */
    public void deleteImageFile(Context contextwrapper, String filename) {
        File storage = contextwrapper.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(storage, filename);
        // The boolean result is not checked, so deleting a file that does not exist does nothing.
        mypath.delete();
    }

    /**
     * Looks through the internal file list and deletes the file only if its exact name is found,
     * so an unknown name leaves everything as it is.
     */
    public void deleteInternalFile(Context contextwrapper, String filename) {
        String[] files = contextwrapper.fileList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(filename)) {
                contextwrapper.deleteFile(filename);
            }
        }
    }

    /**
     * For each entry in MyApplication.updatedOwners that has an image URL and no ownership end,
     * meaning the end date is null or 1900-01-01, this starts a download named
     * owner_<UnitOwnerId>.png. Downloads run on their own, and this method returns before any of
     * them finishes.
     */
    public void downloadOwnerImages(Context contextwrapper) {

        // The end date comes in as yyyy-MM-dd and is turned into dd/MM/yyyy so it can be compared
        // with the "01/01/1900" sentinel.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        if (MyApplication.updatedOwners != null) {
            for (int i = 0; i < MyApplication.updatedOwners.length(); i++) {
                // The try is inside the loop, so an entry with a missing key or a date that cannot
                // be parsed is logged and skipped, and the loop goes on.
                try {
                    JSONObject itemObject = MyApplication.updatedOwners.getJSONObject(i);
                    if (!itemObject.isNull("ImageBaseURL")) {
                        String strOwner;
                        // A null end date gets the sentinel value, so it is treated just like a
                        // stored 1900-01-01.
                        if (itemObject.isNull("OwnershipEndDate")) {
                            strOwner = "01/01/1900";
                        } else {
                            Date oPast = inputFormat.parse(itemObject.getString("OwnershipEndDate"));
                            strOwner = outputFormat.format(oPast);
                        }
                        // Any other end date, such as a real past date, means no image is fetched
                        // for that entry.
                        if (strOwner.equals("01/01/1900")) {
                            // This name matches the one loadMemberImage looks for with memType
                            // "owner" only when UnitOwnerId has no capital letters, because
                            // loadMemberImage lowercases the code.
                            String fileName = "owner_" + itemObject.getString("UnitOwnerId") + ".png";
                            // The query holds the session token and society id, and the file value
                            // is the owner id followed by "^owners", the same form loadMemberImage
                            // builds.
                            String address = itemObject.getString("ImageBaseURL") + "?authtoken=" + MyApplication.authToken +
                                    "&societyid=" + MyApplication.societyId + "&file=" + itemObject.getString("UnitOwnerId") +
                                    "^owners";
                            // The listener is empty, so the loaded bitmap is not used here.
                            ImageLoadTask task = (ImageLoadTask) new ImageLoadTask(address,
                                    new ImageLoadTask.OnBitmapLoadedListener() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap result) {
                                        }
                                    }, true, contextwrapper, fileName).execute();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }

        }

    }

    /**
     * Works the same way as downloadOwnerImages, but over MyApplication.updatedRenters. It uses
     * AgreementEndDate and UnitRenterId, the renter_ prefix and the "^renters" suffix.
     */
    public void downloadRenterImages(Context contextwrapper) {

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        if (MyApplication.updatedRenters != null) {
            for (int i = 0; i < MyApplication.updatedRenters.length(); i++) {
                try {
                    JSONObject itemObject = MyApplication.updatedRenters.getJSONObject(i);
                    if (!itemObject.isNull("ImageBaseURL")) {
                        String strRenter;
                        if (itemObject.isNull("AgreementEndDate")) {
                            strRenter = "01/01/1900";
                        } else {
                            Date oPast = inputFormat.parse(itemObject.getString("AgreementEndDate"));
                            strRenter = outputFormat.format(oPast);
                        }
                        if (strRenter.equals("01/01/1900")) {
                            String fileName = "renter_" + itemObject.getString("UnitRenterId") + ".png";
                            String address = itemObject.getString("ImageBaseURL") + "?authtoken=" + MyApplication.authToken +
                                    "&societyid=" + MyApplication.societyId + "&file=" + itemObject.getString("UnitRenterId") +
                                    "^renters";
                            ImageLoadTask task = (ImageLoadTask) new ImageLoadTask(address,
                                    new ImageLoadTask.OnBitmapLoadedListener() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap result) {
                                        }
                                    }, true, contextwrapper, fileName).execute();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }

        }

    }

    /**
     * Uses default_person.png from imageDir if it can be decoded, and otherwise downloads the
     * address in R.string.personurl. Either way, MyApplication.logoBitmap is set, which
     * loadMemberImage uses as its fallback picture.
     */
    public void loadDefaultPersonImage(Context contextwrapper) {
        Bitmap photo = loadImageFile("default_person.png", contextwrapper);
        if (photo != null) {
            MyApplication.logoBitmap = photo;
        } else {
            // On the download path, logoBitmap is set later in the callback, so it can still be
            // null just after this method returns.
            String address = contextwrapper.getResources().getString(R.string.personurl);
            ImageLoadTask task = (ImageLoadTask) new ImageLoadTask(address,
                    new ImageLoadTask.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap result) {
                            MyApplication.logoBitmap = result;
                        }
                    }, true, contextwrapper, "default_person.png").execute();
        }
    }

    public void loadSocietyDefinition(Context contextwrapper) {
        String[] files = contextwrapper.fileList();
        // Checking fileList first avoids the FileNotFoundException that openFileInput would throw
        // for a missing file.
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals("SOC_DEF.txt")) {
                try (FileInputStream fis = contextwrapper.openFileInput(files[i])) {
                    if (fis != null) {
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String receiveString = "";
                        // readLine drops line breaks, so lines are joined with nothing between
                        // them. This is harmless for JSON written by toString, which has no raw
                        // newlines.
                        while ((receiveString = bufferedReader.readLine()) != null) {
                            sb.append(receiveString);
                        }
                        JSONObject societyObj = new JSONObject(sb.toString());
                        // societyId is set before the other fields. If a later getJSONObject or
                        // getString throws, societyId is already updated while the remaining
                        // fields keep their old values.
                        MyApplication.societyId = Long.parseLong(societyObj.getJSONObject("_Society").getString("SocietyId"));
                        MyApplication.societyData = societyObj;
                        if (!MyApplication.societyData.getJSONObject("_Society").getString("CopyrightText").equals("")) {
                            MyApplication.copyrightText = MyApplication.societyData.getJSONObject("_Society").getString("CopyrightText");
                        } else {
                            MyApplication.copyrightText = contextwrapper.getResources().getString(R.string.copyright_text);
                        }
                        // When Labels is null, MyApplication.labels keeps whatever value it had
                        // before.
                        if (!MyApplication.societyData.getJSONObject("_Society").isNull("Labels")) {
                            MyApplication.labels = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Labels");
                        }
                        // The current financial year is the FinancialYears row with IsCurrent "true".
                        JSONArray years = MyApplication.societyData.getJSONObject("_Society").optJSONArray("FinancialYears");
                        // There is no break, so if more than one row is marked current the last
                        // one wins. If none is, currentFinancialYear keeps its old value.
                        for (int y = 0; years != null && y < years.length(); y++) {
                            if (years.getJSONObject(y).optString("IsCurrent").equals("true")) MyApplication.currentFinancialYear = years.getJSONObject(y);
                        }
                        isr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Stops after the one matching file name, whether or not reading it worked.
                break;
            }
        }
    }

    /**
     * Reads USR_DEF.txt back into MyApplication.userData. A missing file or bad JSON leaves
     * userData as it was.
     */
    public void loadUserDefinition(Context contextwrapper) {
        String[] files = contextwrapper.fileList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals("USR_DEF.txt")) {
                try {
                    FileInputStream fis = contextwrapper.openFileInput(files[i]);
                    if (fis != null) {
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String receiveString = "";
                        while ((receiveString = bufferedReader.readLine()) != null) {
                            sb.append(receiveString);
                        }
                        JSONObject jsonUser = new JSONObject(sb.toString());
                        isr.close();
                        // userData is set only after the parse succeeds, so it never holds
                        // half-read content.
                        MyApplication.userData = jsonUser;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded, since that is what
     * BitmapFactory.decodeFile gives. Callers use the null to decide whether to download the
     * image.
     */
    public Bitmap loadImageFile(String filename, Context contextWrapper) {
        File storage = contextWrapper.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(storage, filename);
        Bitmap photo = BitmapFactory.decodeFile(mypath.getAbsolutePath());
        return photo;
    }

    /**
     * The token arrives in a callback, so MyApplication.pushToken is still the old value right
     * after this call returns.
     */
    public void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed task leaves pushToken as it was.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        MyApplication.pushToken = token;
                    }
                });
    }

    /**
     * Returns the SettingValue of the OtherSettings entry whose SettingCode matches, or "" if
     * there is no match or the JSON has a missing key. MyApplication.settingsData needs to be
     * loaded first.
     */
    public String getOtherSetting(String SettingCode) {
        String strOut = "";
        JSONArray jsonSettings = new JSONArray();
        try {
            jsonSettings = MyApplication.settingsData.getJSONObject("OtherSettingMessage").getJSONArray("OtherSettings");
            // findIndexByValue only decides whether a match exists. The loop below then takes the
            // first matching entry, while findIndexByValue would return the last one.
            int j = findIndexByValue(jsonSettings, "SettingCode", SettingCode);
            if (j >= 0) {
                // findIndexByValue skips entries that lack SettingCode, but getString here throws
                // on them. If such an entry comes before the match, the catch returns "".
                for (int i = 0; i < jsonSettings.length(); i++) {
                    JSONObject itemObject = jsonSettings.getJSONObject(i);
                    if (itemObject.getString("SettingCode").equals(SettingCode)) {
                        strOut = itemObject.getString("SettingValue");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strOut;
    }

    /**
     * Looks up the module's row in MyApplication.userRights and is true only when CanAdd reads
     * "true". A missing module, missing key or null userRights gives false.
     */
    public boolean canAdd(String moduleCode) {
        int j;
        boolean bCanAdd = false;
        try {
            // If the same ModuleCode appears twice, the last row decides, because findIndexByValue
            // returns the last match.
            j = findIndexByValue(MyApplication.userRights, "ModuleCode", moduleCode);
            if (j > -1) {
                JSONObject jsonModule = MyApplication.userRights.getJSONObject(j);
                // The comparison is on text, so a JSON boolean true passes as well, because
                // getString turns it into "true".
                if (jsonModule.getString("CanAdd").equals("true")) {
                    bCanAdd = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bCanAdd;
    }

    /**
     * Same lookup as canAdd, but checks the CanDelete field.
     */
    public boolean canDelete(String moduleCode) {
        int j;
        boolean bCandelete = false;
        try {
            j = findIndexByValue(MyApplication.userRights, "ModuleCode", moduleCode);
            if (j > -1) {
                JSONObject jsonModule = MyApplication.userRights.getJSONObject(j);
                if (jsonModule.getString("CanDelete").equals("true")) {
                    bCandelete = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bCandelete;
    }

    /**
     * Same lookup as canAdd, but checks the CanEdit field.
     */
    public boolean canEdit(String moduleCode) {
        int j;
        boolean bCanEdit = false;
        try {
            j = findIndexByValue(MyApplication.userRights, "ModuleCode", moduleCode);
            if (j > -1) {
                JSONObject jsonModule = MyApplication.userRights.getJSONObject(j);
                if (jsonModule.getString("CanEdit").equals("true")) {
                    bCanEdit = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bCanEdit;
    }

    /**
     * Same lookup as canAdd, but checks the CanPost field.
     */
    public boolean canPost(String moduleCode) {
        int j;
        boolean bCanPost = false;
        try {
            j = findIndexByValue(MyApplication.userRights, "ModuleCode", moduleCode);
            if (j > -1) {
                JSONObject jsonModule = MyApplication.userRights.getJSONObject(j);
                if (jsonModule.getString("CanPost").equals("true")) {
                    bCanPost = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bCanPost;
    }

    /**
     * Same lookup as canAdd, but checks the CanView field.
     */
    public boolean canView(String moduleCode) {
        int j;
        boolean bCanView = false;
        try {
            j = findIndexByValue(MyApplication.userRights, "ModuleCode", moduleCode);
            if (j > -1) {
                JSONObject jsonModule = MyApplication.userRights.getJSONObject(j);
                if (jsonModule.getString("CanView").equals("true")) {
                    bCanView = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bCanView;
    }

    /**
     * Opens a system chooser for any openable file. The picked file comes back to the activity's
     * onActivityResult under pFILE_UPLOAD_CODE.
     */
    protected void openFilePicker(Context context, int pFILE_UPLOAD_CODE) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooserIntent = Intent.createChooser(intent, "Select File");
        // context has to be an Activity, because startActivityForResult exists only there, and any
        // other context throws ClassCastException here.
        Activity activity = (Activity) context;
        activity.startActivityForResult(chooserIntent, pFILE_UPLOAD_CODE);
    }

    /**
     * Opens <files dir>/downloads/<filename> in whatever PDF viewer the user picks. If no app
     * handles application/pdf, startActivity throws ActivityNotFoundException.
     */
    public void openPdf(Context context, String filename) {
        String rootPath = new ContextWrapper(context).getFilesDir().getPath() + "/downloads";
        File root = new File(rootPath);
        File downloadedFile = new File(root.getPath(), filename);
        Uri path;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // This authority string has to match a FileProvider declared in the manifest, and the
            // downloads folder has to be one of its shared paths, or getUriForFile throws.
            path = FileProvider.getUriForFile(context, "com.obvira.appsociety.fileprovider", downloadedFile);
        } else {
            path = Uri.fromFile(downloadedFile);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Lets the viewer read the content URI without holding its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(path, "application/pdf");
        context.startActivity(intent);
    }

    /**
     * Returns the text of an internal file, or "" if the file is missing or cannot be read.
     */
    public String readTextFile(Context contextwrapper, String filename) {
        String strOut = "";
        String[] files = contextwrapper.fileList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(filename)) {
                try (FileInputStream fis = contextwrapper.openFileInput(files[i])) {
                    if (fis != null) {
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String receiveString = "";
                        // Line breaks are dropped, so a file holding "a", a newline and "b" comes
                        // back as "ab".
                        while ((receiveString = bufferedReader.readLine()) != null) {
                            sb.append(receiveString);
                        }
                        strOut = sb.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return strOut;
    }

    /**
     * Writes the "1900-01-01" marker into this society's own owner refresh file. For societyId 12
     * the file is 12_ownerrefresh.txt, so societyId has to be loaded before the call.
     */
    public void resetOwnerRefresh(Context contextWrapper) {
        saveTextFile("1900-01-01", contextWrapper, String.valueOf(MyApplication.societyId) + "_ownerrefresh.txt");
    }

    /**
     * Same as resetOwnerRefresh, but for the renter refresh file.
     */
    public void resetRenterRefresh(Context contextWrapper) {
        saveTextFile("1900-01-01", contextWrapper, String.valueOf(MyApplication.societyId) + "_renterrefresh.txt");
    }

    /**
     * Returns the position of the first adapter item whose toString equals item, or -1 if none
     * does. It compares exact, case-sensitive text.
     */
    public int indexOfItem(String item, ListAdapter adapter) {
        int i = -1;
        for (int j = 0; j < adapter.getCount(); j++) {
            String strItem = adapter.getItem(j).toString();
            if (strItem.equals(item)) {
                i = j;
                break;
            }
        }
        return i;
    }

    /**
     * Loads the URL in the background and sets the image only when a bitmap arrives, so a failed
     * load leaves the view as it was.
     */
    public void loadImage(String url, ImageView imageView) {
        ImageLoadTask task = (ImageLoadTask) new ImageLoadTask(url,
                new ImageLoadTask.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap result) {
                        if (result != null) imageView.setImageBitmap(result); // update imageview
                    }
                }, false, imageView.getContext(), "test.jpg").execute();
    }

    /**
     * For views that a list reuses, the image is set only if the view's tag, read as an integer
     * when the load completes, still equals tag.
     */
    public void loadImageIfTagged(String url, ImageView imageView, int tag, Context context) {
        ImageLoadTask task = (ImageLoadTask) new ImageLoadTask(url,
                new ImageLoadTask.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap result) {
                        if (result != null) {
                            // The tag is read when the load completes, not when it starts. If the
                            // view was bound to another row in the meantime, its tag has changed
                            // and the stale image is dropped.
                            if (tag == Integer.parseInt(imageView.getTag().toString())) {
                                imageView.setImageBitmap(result); // update imageview
                            }
                        }
                    }
                }, false, imageView.getContext(), "test.jpg").execute();
    }

    /**
     * Tries four sources in order: the downloaded <memtype>_<code>.png in imageDir, then a request
     * to strAddress, then MyApplication.logoBitmap, then the default person URL.
     */
    public void loadMemberImage(String strAddress, String memType, String Code, ImageView imageView) {
        // memType and Code are both lowercased for the local name. For example "Owner" and "A5"
        // look for owner_a5.png, the name downloadOwnerImages uses.
        Bitmap photo = loadImageFile(memType.toLowerCase() + "_" + Code.toLowerCase() + ".png", imageView.getContext());
        String strUrl = "owners";
        // Any memType other than owner or renter keeps the "owners" folder.
        switch (memType.toLowerCase()) {
            case "owner":
                strUrl = "owners";
                break;
            case "renter":
                strUrl = "renters";
                break;
        }
        // If the local file exists, no request is made at all.
        if (photo != null) {
            imageView.setImageBitmap(photo);
        } else {
            if (!strAddress.equals("")) {
                // Here Code keeps its original case. With Code 15 and memType renter, the request
                // ends in &file=15^renters.
                String address = strAddress + "?authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId + "&file=" + Code + "^" + strUrl;
                loadImage(address, imageView);
            } else {
                // With no image URL, the shared default picture is used if loadDefaultPersonImage
                // has already filled it in. Otherwise it is fetched again.
                if (MyApplication.logoBitmap != null) {
                    imageView.setImageBitmap(MyApplication.logoBitmap);
                } else {
                    String address = imageView.getContext().getResources().getString(R.string.personurl);
                    loadImage(address, imageView);
                }
            }
        }
    }

    /**
     * Builds the dialog around a new ImageView and fills it through loadMemberImage, so the same
     * source order applies. The dialog is shown at once, and a downloaded image appears when it
     * arrives.
     */
    public void showImageDialog(View popview, String memType, String strAddress, String Code) {
        AlertDialog.Builder alert = new AlertDialog.Builder(popview.getContext());
        alert.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        LinearLayout layout = new LinearLayout(popview.getContext());
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // These sizes are raw pixels, not dp, so the box looks smaller on denser screens.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                800, 800);
        ImageView imageView = new ImageView(popview.getContext());
        imageView.setLayoutParams(params);
        imageView.setMaxWidth(800);
        imageView.setMaxHeight(800);
        imageView.setPadding(1, 1, 1, 1);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackground(popview.getContext().getResources().getDrawable(R.drawable.drawable_all_border));
        // The view is not yet attached to a window here, but loadMemberImage needs only its
        // context and sets the bitmap when the image is ready.
        loadMemberImage(strAddress, memType, Code, imageView);
        layout.addView(imageView);
        AlertDialog alertDialog = alert.create();
        alertDialog.setMessage("View Image");
        alertDialog.setView(layout);
        alertDialog.show();
    }

    /**
     * sTitle is used as the text of the single button, not as the dialog title. Tapping it closes
     * the dialog and moves focus to viewFocus when one is given.
     */
    public void showMessageDialog(String sMessage, Context context, String sTitle, View viewFocus) {
        androidx.appcompat.app.AlertDialog.Builder adBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        adBuilder.setMessage(sMessage);
        adBuilder.setPositiveButton(
                sTitle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A null viewFocus just closes the dialog without moving focus.
                        if (viewFocus != null) viewFocus.requestFocus();
                    }
                });

        androidx.appcompat.app.AlertDialog dialog = adBuilder.create();
        dialog.show();
    }

    /**
     * Shows the image at strAddress in the same 800-pixel framed dialog as showImageDialog, but
     * loads it through Glide with no local file or member logic.
     */
    public void showGlideImageDialog(View popview, String strAddress) {
        AlertDialog.Builder alert = new AlertDialog.Builder(popview.getContext());
        alert.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        LinearLayout layout = new LinearLayout(popview.getContext());
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                800, 800);
        ImageView imageView = new ImageView(popview.getContext());
        imageView.setLayoutParams(params);
        imageView.setMaxWidth(800);
        imageView.setMaxHeight(800);
        imageView.setPadding(1, 1, 1, 1);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackground(popview.getContext().getResources().getDrawable(R.drawable.drawable_all_border));
        // The memory category is a setting on the shared Glide instance, so HIGH stays in force
        // for every later Glide load in the app, not only this one.
        Glide.get(imageView.getContext()).setMemoryCategory(com.bumptech.glide.MemoryCategory.HIGH);
        // With no disk cache and a signature built from the current time, each call gets a new
        // cache key. Even with the memory cache on, an earlier copy of the same URL is never
        // reused, so the image is fetched fresh every time.
        Glide.with(imageView.getContext())
                .load(strAddress)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(false)
                .signature(new com.bumptech.glide.signature.ObjectKey(String.valueOf(System.currentTimeMillis())))
                .into(imageView);

        layout.addView(imageView);
        AlertDialog alertDialog = alert.create();
        alertDialog.setMessage("View Image");
        alertDialog.setView(layout);
        alertDialog.show();
    }


    /**
     * Only checks whether SOC_LIST.txt exists in internal storage, without reading it.
     */
    public Boolean hasSocietyList(Context contextwrapper) {
        String[] files = contextwrapper.fileList();
        Boolean blnFile = false;
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals("SOC_LIST.txt")) {
                blnFile = true;
                break;
            }
        }
        return blnFile;
    }

    // SOC_LIST.txt holds "SocietyId~SocietyName~SocietyCode" records, each ended by '#'
    public void updateSocietyList(JSONObject objSociety, Context contextwrapper) {
        // Merges the society in objSociety["_Society"] into SOC_LIST.txt and rebuilds
        // MyApplication.societyList from it. An entry with the same SocietyId gets the new name
        // and code, and otherwise a new entry is added at the end.
        String[] files = contextwrapper.fileList();
        Boolean blnFile = false;
        // The list is cleared first, so it always shows the file as it is now plus this society,
        // and never a list left from an earlier call.
        MyApplication.societyList = new JSONArray();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals("SOC_LIST.txt")) {
                blnFile = true;
                break;
            }
        }
        if (blnFile) {
            try {
                FileInputStream fis = contextwrapper.openFileInput("SOC_LIST.txt");
                InputStreamReader isr = new InputStreamReader(fis);
                JSONArray objArray = new JSONArray();
                BufferedReader bufferedReader = new BufferedReader(isr);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // split drops trailing empty strings, so the final '#' does not make an extra
                    // empty record. Names must not contain '~' or '#', since those signs separate
                    // the fields and records.
                    String[] arrContent = receiveString.split("#");
                    for (int j = 0; j < arrContent.length; j++) {
                        String[] arrVal = arrContent[j].split("~");
                        JSONObject jsonObject = new JSONObject();
                        for (int k = 0; k < arrVal.length; k++) {
                            switch (k) {
                                case 0:
                                    jsonObject.put("SocietyId", arrVal[k]);
                                    break;
                                case 1:
                                    jsonObject.put("SocietyName", arrVal[k]);
                                    break;
                                case 2:
                                    jsonObject.put("SocietyCode", arrVal[k]);
                                    break;
                            }
                        }
                        MyApplication.societyList.put(jsonObject);
                    }
                }
                isr.close();
                // Every entry with the matching SocietyId is updated, so duplicates already in the
                // file would all get the new name and code.
                Boolean blnVal = false;
                for (int i = 0; i < MyApplication.societyList.length(); i++) {
                    JSONObject obj = MyApplication.societyList.getJSONObject(i);
                    if (obj.getString("SocietyId").equals(objSociety.getJSONObject("_Society").getString("SocietyId"))) {
                        obj.put("SocietyName", objSociety.getJSONObject("_Society").getString("SocietyName"));
                        obj.put("SocietyCode", objSociety.getJSONObject("_Society").getString("SocietyCode"));
                        blnVal = true;
                    }
                }
                // For example, "1~N1~C1#" merged with society 2 gives the list 1 and 2, and the
                // file is rewritten as "1~N1~C1#2~N2~C2#".
                if (!blnVal) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("SocietyId", objSociety.getJSONObject("_Society").getString("SocietyId"));
                    jsonObject.put("SocietyName", objSociety.getJSONObject("_Society").getString("SocietyName"));
                    jsonObject.put("SocietyCode", objSociety.getJSONObject("_Society").getString("SocietyCode"));
                    MyApplication.societyList.put(jsonObject);
                }
                // The whole file is rewritten from the merged list instead of being appended to.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(contextwrapper.openFileOutput("SOC_LIST.txt", Context.MODE_PRIVATE));
                String strText = "";
                for (int i = 0; i < MyApplication.societyList.length(); i++) {
                    JSONObject obj = MyApplication.societyList.getJSONObject(i);
                    strText += obj.getString("SocietyId") + "~" + obj.getString("SocietyName") + "~" + obj.getString("SocietyCode") + "#";
                }
                outputStreamWriter.write(strText);
                outputStreamWriter.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(contextwrapper.openFileOutput("SOC_LIST.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write(objSociety.getJSONObject("_Society").getString("SocietyId") + "~"
                        + objSociety.getJSONObject("_Society").getString("SocietyName")
                        + "~" + objSociety.getJSONObject("_Society").getString("SocietyCode") + "#");
                outputStreamWriter.close();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SocietyId", objSociety.getJSONObject("_Society").getString("SocietyId"));
                jsonObject.put("SocietyName", objSociety.getJSONObject("_Society").getString("SocietyName"));
                jsonObject.put("SocietyCode", objSociety.getJSONObject("_Society").getString("SocietyCode"));
                MyApplication.societyList.put(jsonObject);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // USR_LIST.txt holds "UserId~UserName~UserPIN~SocietyId" records, each ended by '#'
    public void updateUserList(Context contextwrapper, JSONObject objUser) {
        // Merges objUser into USR_LIST.txt and rebuilds MyApplication.userList. Stored records for
        // objUser's SocietyId are dropped while reading, so after the save that society has only
        // the new entry.
        String[] files = contextwrapper.fileList();
        Boolean blnFile = false;
        // The list is rebuilt from empty, in the same way updateSocietyList does it.
        MyApplication.userList = new JSONArray();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals("USR_LIST.txt")) {
                blnFile = true;
                break;
            }
        }
        if (blnFile) {
            try {
                FileInputStream fis = contextwrapper.openFileInput("USR_LIST.txt");
                InputStreamReader isr = new InputStreamReader(fis);
                JSONArray objArray = new JSONArray();
                BufferedReader bufferedReader = new BufferedReader(isr);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    String[] arrContent = receiveString.split("#");
                    for (int j = 0; j < arrContent.length; j++) {
                        String[] arrVal = arrContent[j].split("~");
                        // Records with fewer than four fields are dropped as well.
                        if (arrVal.length > 3) {
                            // For example, with "7~N1~P1~1#8~N2~P2~2#" on file and a user with
                            // SocietyId 1, record 7 is dropped and only 8 is kept, before the
                            // match by UserId below.
                            if (!arrVal[3].equals(objUser.getString("SocietyId"))) {
                                JSONObject jsonObject = new JSONObject();
                                for (int k = 0; k < arrVal.length; k++) {
                                    switch (k) {
                                        case 0:
                                            jsonObject.put("UserId", arrVal[k]);
                                            break;
                                        case 1:
                                            jsonObject.put("UserName", arrVal[k]);
                                            break;
                                        case 2:
                                            jsonObject.put("UserPIN", arrVal[k]);
                                            break;
                                        case 3:
                                            jsonObject.put("SocietyId", arrVal[k]);
                                            break;
                                    }
                                }
                                MyApplication.userList.put(jsonObject);
                            }
                        }
                    }
                }
                isr.close();
                Boolean blnVal = false;
                // Only records from other societies are left at this point. A user whose UserId is
                // among them has that record moved to the new society instead of getting a second
                // one.
                for (int i = 0; i < MyApplication.userList.length(); i++) {
                    JSONObject obj = MyApplication.userList.getJSONObject(i);
                    if (obj.getString("UserId").equals(objUser.getString("UserId"))) {
                        obj.put("UserName", objUser.getString("UserName"));
                        obj.put("UserPIN", objUser.getString("UserPIN"));
                        obj.put("SocietyId", objUser.getString("SocietyId"));
                        blnVal = true;
                    }
                }
                // Example: user 9 of society 1 is not found, so the file becomes
                // "8~N2~P2~2#9~N9~P9~1#".
                if (!blnVal) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("UserId", objUser.getString("UserId"));
                    jsonObject.put("UserName", objUser.getString("UserName"));
                    jsonObject.put("UserPIN", objUser.getString("UserPIN"));
                    jsonObject.put("SocietyId", objUser.getString("SocietyId"));
                    MyApplication.userList.put(jsonObject);
                }
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(contextwrapper.openFileOutput("USR_LIST.txt", Context.MODE_PRIVATE));
                String strText = "";
                for (int i = 0; i < MyApplication.userList.length(); i++) {
                    JSONObject obj = MyApplication.userList.getJSONObject(i);
                    strText += obj.getString("UserId") + "~" + obj.getString("UserName") + "~"
                            + obj.getString("UserPIN") + "~" + obj.getString("SocietyId") + "#";
                }
                outputStreamWriter.write(strText);
                outputStreamWriter.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // When there is no file yet, it is created holding just this user, and the
                // in-memory list gets the same single entry.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(contextwrapper.openFileOutput("USR_LIST.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write(objUser.getString("UserId") + "~"
                        + objUser.getString("UserName")
                        + "~" + objUser.getString("UserPIN") +
                        "~" + objUser.getString("SocietyId") + "#");
                outputStreamWriter.close();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UserId", objUser.getString("UserId"));
                jsonObject.put("UserName", objUser.getString("UserName"));
                jsonObject.put("UserPIN", objUser.getString("UserPIN"));
                jsonObject.put("SocietyId", objUser.getString("SocietyId"));
                MyApplication.userList.put(jsonObject);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as openFilePicker, but public.
     */
    public void pickFile(Context context, int pFILE_UPLOAD_CODE) {
        openFilePicker(context, pFILE_UPLOAD_CODE);
    }

    /**
     * Turns dd/MM/yyyy into yyyy-MM-dd, so "01/01/1900" becomes "1900-01-01". Input that cannot be
     * parsed returns "".
     */
    public String toIsoDate(String strDate) {
        String date = "";
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
            // the next month instead of failing.
            DateFormat inputformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            DateFormat outputformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date mDate = inputformat.parse(strDate);
            date = outputformat.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Takes an ISO date-time with a 'T' and seconds, for example ...T14:05:09, and returns
     * "14:05". It returns null if parsing fails.
     */
    public String toTimeOnly(String strDate) // HH:MM
    {
        // parse(String) can stop before the end of the text, so extra text after the seconds, such
        // as fractions, is ignored.
        DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat outputformat = new SimpleDateFormat("HH:mm");
        Date mDate = null;
        try {
            mDate = inputformat.parse(strDate);
            String strTime = outputformat.format(mDate);
            return strTime;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null, empty or unparsable input, and a date without a time part does not
     * match this pattern.
     */
    public String toDisplayDate(String isoDate) // dd/MM/yyyy
    {
        if (isoDate != null) {
            if (!isoDate.isEmpty()) {
                try {
                    DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    DateFormat outputformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    Date mDate = inputformat.parse(isoDate);
                    return outputformat.format(mDate);
                } catch (ParseException e) {
                    return null;
                }
            } else return null;
        } else return null;
    }

    /**
     * Multiplies by the screen density and rounds. 15 dp at density 1.5 gives 22.5, which rounds
     * to 23 px.
     */
    public int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Turns an ISO date-time into a 12-hour time followed by the date, so ...T14:05:00 gives
     * "02:05 PM" and then the dd/MM/yyyy date in an English locale.
     */
    public String formatDateTime(String strDate) {
        String date = "";
        try {
            DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // 'hh' with 'a' gives the 12-hour clock and an AM/PM marker, and the marker's text
            // follows the device locale.
            DateFormat outputformat = new SimpleDateFormat("hh:mm a dd/MM/yyyy");
            Date mDate = inputformat.parse(strDate);
            date = outputformat.format(mDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }

    /**
     * Like formatDateTime, but with a 24-hour time that keeps the seconds, placed after the date.
     * Failure, including null input, returns null without logging.
     */
    public String formatDateTimeSeconds(String strDate) {
        String date = "";
        try {
            DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            DateFormat outputformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date mDate = inputformat.parse(strDate);
            date = outputformat.format(mDate);
        } catch (Exception e) {
            return null;
        }
        return date;
    }

    /**
     * Adds the session token and society id with a leading '&', so the input must already have a
     * '?' query part. For example "x?a=1" becomes "x?a=1&authtoken=...&societyid=...".
     */
    public String appendAuthParams(String appendAuthParams) {
        return appendAuthParams + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId;
    }

    /**
     * Positive dy, scrolling toward the end of the list, hides the button, and negative dy brings
     * it back. dy of 0 changes nothing.
     */
    public void hideFabOnScroll(RecyclerView recyclerView, ExtendedFloatingActionButton fab) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The isShown checks stop the button from being hidden or shown again on every
                // scroll event while it is already in that state.
                if (dy > 0 && fab.isShown()) {
                    fab.hide();
                } else if (dy < 0 && !fab.isShown()) {
                    fab.show();
                }
            }
        });
    }


    /**
     * Returns true as soon as an internal file has exactly this name, and false if none does.
     */
    public Boolean fileExists(Context contextwrapper, String filename) {
        String[] files = contextwrapper.fileList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(filename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find index of a JSON object within a JSON array.
     *
     * @param array     JSON array to search the value in.
     * @param fieldName Name of the field in the JSON object.
     * @param value     Value to search for in the field.
     * @return Index of the JSON object where the value is found, otherwise -1 if not found.
     * @throws JSONException Thrown if an error occurred during a JSONObject operation.
     */
    public int findIndexByValue(JSONArray array, String fieldName, String value) throws JSONException {
        // There is no break in the loop, so with duplicate values the last matching index is
        // returned. A null or empty array gives -1.
        int index = -1;

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Objects without the field are skipped. The value is compared as text, so a
                // numeric field 5 matches "5".
                if (obj.has(fieldName) && obj.getString(fieldName).equals(value)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * A null or empty string is false before the pattern is tried at all.
     */
    public boolean isValidEmail(String email) {
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Only a 10-character string is masked. Its first six characters become "***** *" and the last
     * four stay, so "0123456789" gives "***** *6789". Null or any other length gives "".
     */
    public String maskNumber(String strMobileno) {
        String mask = strMobileno;

        if (mask != null) {
            if (mask.length() == 10) {
                mask = "***** *" + mask.substring(6, 10);
            } else {
                mask = "";
            }
        } else {
            mask = "";
        }
        return mask;

    }

    /**
     * Sets the session flags that follow from the signed-in user's rights (MyApplication.userRights)
     * and type: a user who may view the society directory may pick any of the society's units;
     * deleting online payments needs delete rights on them ("BP"). Call it whenever userRights is set.
     */
    public void applyUserRights() {
        // Both rights come from the current userRights through canView and canDelete. A null
        // userRights makes findIndexByValue return -1, so both flags end up false.
        MyApplication.canAccessAllUnits = canView("SD");
        MyApplication.canDeletePayments = canDelete("BP");
        // A missing UserTypeId gives "" from optString, so isManager is false. The value is
        // compared as text, so it must be exactly "3".
        MyApplication.isManager = MyApplication.userData != null && MyApplication.userData.optString("UserTypeId").equals("3");
    }

}
