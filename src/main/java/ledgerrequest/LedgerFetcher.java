package ledgerrequest;

import base.BaseFetcher;

import obvira.appsociety.request.ledger.models.LedgerResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import ledgerlistener.LedgerCallback;

/**
 * Loads the society's ledgers (GET ledger) on the app's Volley queue, parsed as LedgerResponse.
 */
public class LedgerFetcher extends BaseFetcher {
    String ledgerUrl = "https://api.appsociety.in/api/ledger";

    public void fetchLedgers(final LedgerCallback callback, Response.ErrorListener errorListener) {
        send(Request.Method.GET, url(ledgerUrl, null), null, LedgerResponse.class, callback::onLedgersLoaded, errorListener);
    }
}
