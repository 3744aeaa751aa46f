package ledgerrequest;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.ledger.models.LedgerResponse;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import ledgerlistener.LedgerCallback;

/**
 * Loads the society's ledgers (GET ledger) on the app's Volley queue, parsed as LedgerResponse.
 */
public class LedgerFetcher {
    String ledgerUrl = "https://api.appsociety.in/api/ledger";

    public void fetchLedgers(final LedgerCallback callback, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(ledgerUrl).buildUpon();
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
                response -> callback.onLedgersLoaded(new Gson().fromJson(response.toString(), LedgerResponse.class)),
                errorListener);
        MyApplication.getAppClient().add(request);
    }
}
