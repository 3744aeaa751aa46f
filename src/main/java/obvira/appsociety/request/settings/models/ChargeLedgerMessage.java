package obvira.appsociety.request.settings.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * A status pair plus untyped entries. Each chargeLedgers item is an Object, so callers must cast
 * it.
 */
public class ChargeLedgerMessage {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("ChargeLedgers")
    public ArrayList<Object> chargeLedgers;
}
