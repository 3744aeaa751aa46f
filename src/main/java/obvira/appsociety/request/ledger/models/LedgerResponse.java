package obvira.appsociety.request.ledger.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * A status pair wrapping the ledger list. The ledgers field is null until assigned.
 */
public class LedgerResponse {

    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("Ledgers")
    public ArrayList<Ledger> ledgers;

}
