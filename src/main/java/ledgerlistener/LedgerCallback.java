package ledgerlistener;

import obvira.appsociety.request.ledger.models.LedgerResponse;

/**
 * Receives the society's ledgers.
 */
public interface LedgerCallback {
    void onLedgersLoaded(LedgerResponse response);
}
