package app.common;

import obvira.appsociety.MyApplication;
import obvira.appsociety.UException;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs itself as the default handler for every thread. It replaces whatever handler was set
 * before, and that handler is not called on a crash.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    //Constants
    private static final String lineSeparator = System.getProperty("line.separator");

    //Private Variables
    private final Context context;

    public CrashReporter(Activity myContext) {
        context = myContext;
        // Registration happens when the object is built, so creating a second instance replaces
        // the first as the handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Send the crash report to the server.
     *
     * @param message The report payload.
     * @param context The context to send from.
     */

    private void sendReport(JSONObject message, Context context) {
        String urlPath = "";
        URL url = null;
        try {
            //Build the API URL.
            urlPath = "https://api.residence-portal.example/api/uhexception?_SocietyId=" + MyApplication.societyId + "&_AuthToken=" +
                    MyApplication.authToken;
            // The society id and token go both in the query string and in the request parameters.
            url = new URL(urlPath);
            //Initialize the request parameters.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            CrashReportSender crashReportSender = new CrashReportSender();
            crashReportSender.url = url;
            crashReportSender.params = params;
            crashReportSender.httpMethod = "POST";
            crashReportSender.payload = message;
            crashReportSender.context = context;
            crashReportSender.execute(new Void[0]);
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Build an error message from the exception given.
     *
     * @param exception The exception to describe.
     * @return The error message.
     */
    private static String buildReport(Throwable exception) {
        //Create a writer to write the stack trace from the exception.
        final StringWriter writer = new StringWriter();
        //Create a print writer from the string writer.
        final PrintWriter printWriter = new PrintWriter(writer);
        //Get the exception print stack trace from the exception.
        exception.printStackTrace(printWriter);
        //Initialize a string builder.
        StringBuilder stringBuilder = new StringBuilder();
        //Attach the exception information to the message.
        //Build the error message.
        stringBuilder.append("************ CAUSE OF ERROR ************" + lineSeparator);
        stringBuilder.append(writer);
        stringBuilder.append("************ Timestamp ************");
        // The timestamp is whole seconds; for example, 12,345,678 ms becomes 12345.
        stringBuilder.append((Long.valueOf((long) (System.currentTimeMillis() / 1000)).toString()));
        stringBuilder.append(lineSeparator + "************ DEVICE INFORMATION ***********" + lineSeparator);
        stringBuilder.append("Brand: " + Build.BRAND);
        stringBuilder.append(lineSeparator);
        stringBuilder.append("Device: " + Build.DEVICE);
        stringBuilder.append(lineSeparator);
        stringBuilder.append("Model: " + Build.MODEL);
        stringBuilder.append(lineSeparator);
        stringBuilder.append("Id: " + Build.ID);
        stringBuilder.append(lineSeparator);
        stringBuilder.append("Product: " + Build.PRODUCT);
        stringBuilder.append(lineSeparator);
        stringBuilder.append(lineSeparator + "************ BUILD INFO ************" + lineSeparator);
        stringBuilder.append("SDK: " + Build.VERSION.SDK_INT);
        stringBuilder.append(lineSeparator);
        stringBuilder.append("Release: " + Build.VERSION.RELEASE);
        stringBuilder.append(lineSeparator);
        stringBuilder.append("Incremental: " + Build.VERSION.INCREMENTAL);
        stringBuilder.append(lineSeparator);
        stringBuilder.append("SocietyId: " + MyApplication.societyId);
        stringBuilder.append(lineSeparator);
        // If the lookup throws, the name line is left out, but the separator after it is still
        // added, so the later lines keep their place.
        try {
            if(!MyApplication.societyData.isNull("_Society")) {
                stringBuilder.append("SocietyName: " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } else {
                stringBuilder.append("SocietyName: N/A");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        stringBuilder.append(lineSeparator);
        try {
            if(MyApplication.userData != null) {
                stringBuilder.append("User: " + MyApplication.userData.getString("UserName"));
            } else {
                stringBuilder.append("User: N/A");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stringBuilder.append(lineSeparator);
        return stringBuilder.toString();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Crashlytics gets the crash first. That record does not depend on the emailed report
        // below, which may not finish before the process exits.
        FirebaseCrashlytics firebaseInstance = FirebaseCrashlytics.getInstance();
        try {
            if(MyApplication.userData != null) {
                firebaseInstance.setUserId(MyApplication.userData.getString("UserId"));
            }
            if(!MyApplication.societyData.isNull("_Society")) {
                firebaseInstance.setCustomKey("SocietyName", MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
                firebaseInstance.setCustomKey("SocietyId", MyApplication.societyId);
                firebaseInstance.setCustomKey("SocietyCode", MyApplication.societyData.getJSONObject("_Society").getString("SocietyCode"));
            }
            if(MyApplication.userData != null) {
                firebaseInstance.setCustomKey("UserId", MyApplication.userData.getString("UserName"));
            }
        } catch (JSONException jsonException) {
            // A failed lookup is recorded as its own exception, and the keys after it in this
            // block are skipped.
            firebaseInstance.recordException(jsonException);
        }
        firebaseInstance.recordException(e);
        //Initialize another Throwable to use with syntax of local class.
        final Throwable throwable = e;
        // The report is built and sent on a separate thread. The crashing thread continues and
        // does not wait for it to finish.
        Thread thread = new Thread() {
            @Override
            public void run() {
                //Build the report.
                String errorMessage = buildReport(throwable);
                JSONObject emailObject = new JSONObject();
                try {
                    emailObject.put("UHEmailAddress", "crash.reports@support.example");
                    emailObject.put("UHEmailBody", errorMessage);
                    emailObject.put("UHEmailSubject", "Crash Report");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                //Send the error message to the API so that the API can send the email.
                sendReport(emailObject, context);
            }
        };
        thread.start();
        try {
            // This one-second pause is the only time given to the report thread before the process
            // ends; nothing waits for the request itself to complete.
            Thread.sleep(1000);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }

        //Show the exception handler page.
        Intent exceptionIntent = new Intent(this.context, UException.class);
        exceptionIntent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK. Together they
        // replace the crashed task's activities with the exception page.
        exceptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The exit that follows ends the process whether or not the report has been sent.
        this.context.startActivity(exceptionIntent);
        //Terminate the crashed process.
        System.exit(0);
    }

    /**
     * Processes the web requests asynchronously and returns the response to the listeners.
     */

    class CrashReportSender extends AsyncTask {
        //Public Strings
        public String tag = "";                                    //Tag for the asynchronous task.
        public String httpMethod = "GET";

        //Private Objects
        HttpRequester client;                                //Stores the instance of the HTTP Requester class.

        //Public Objects
        public URL url;                                        //Stores the URl to request from.
        public Context context;                            //Stores the context to request from.
        public HashMap params;                                //Stores the parameters to be passed as key value pairs.
        public JSONObject payload;                        //Stores the payload if it is not in key value pairs.

        /**
         * client is created in onPreExecute, so this task must be started through execute().
         * Calling doInBackground directly leaves client null.
         */
        @Override
        protected Object doInBackground(Object[] args) {
            return sendInBackground();
        }

        /**
         * Executes the web request in the background.
         *
         * @param arguments Optional arguments passed in the background thread.
         * @return The JSON Object returned by the request.
         */

        protected JSONObject sendInBackground(Void... arguments) {
            JSONObject responseObject = client.requestObject(this.url.toString(),
                    this.httpMethod, this.params, this.payload, null);
            return responseObject;
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            // onResult does nothing, so the server response is discarded.
            onResult((JSONObject) responseObject);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            client = new HttpRequester();
        }

        /**
         * Executes additional operations once the request is processed.
         *
         * @param responseObject The response JSON Object returned from the API.
         */

        protected void onResult(JSONObject responseObject) {

        }
    }
}
