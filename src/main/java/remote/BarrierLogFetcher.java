/*
 * Fetches one vehicle's barrier log entries for the past week over HTTP GET and passes the JSON,
 * parsed with Gson, to a listener. fetchEntries builds the query from static application state and
 * queues the request on the shared client. A successful response goes to notifyBarrierLog, and
 * network failures go to the caller's error listener.
 */
package remote;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.vehicles.models.BarrierLogResponse;

import android.net.Uri;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;

import listeners.BarrierLogListener;

public class BarrierLogFetcher extends base.BaseFetcher {

    String barrierLogUrl = "https://api.residence-portal.example/api/barrierlog/";

    /**
     * Malformed JSON makes Gson throw here, inside the success callback, so that failure never
     * reaches the error listener.
     */
    private static void notifyBarrierLog(BarrierLogListener barrierLogListener, String response) {
        Log.d("BarrierLog", response);

        barrierLogListener.onBarrierLogLoaded(
                new Gson().fromJson(response, BarrierLogResponse.class)
        );
    }

    public void fetchEntries(String id,
                             BarrierLogListener barrierLogListener,
                             Response.ErrorListener errorListener) {

        // The range runs from seven days before now up to now, with both ends formatted as
        // yyyy-MM-dd in the US locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateTo = dateFormat.format(Calendar.getInstance().getTime());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        String dateFrom = dateFormat.format(cal.getTime());

        Uri.Builder builder = Uri.parse(barrierLogUrl).buildUpon();
        builder.appendQueryParameter("id", id);
        builder.appendQueryParameter("_IdType", "EntriesForVehicleByDateRange");
        // Society id and auth token are read from static fields when this runs, so they must
        // already be set.
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        builder.appendQueryParameter("_DateFrom", dateFrom);
        builder.appendQueryParameter("_DateTo", dateTo);

        StringRequest request = new StringRequest(
                0, // HTTP GET
                builder.build().toString(),
                (response) -> notifyBarrierLog(barrierLogListener, (String) response),
                errorListener
        );
        MyApplication.getAppClient().add(request);
    }
}
