package obvira.appsociety.request.settings.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * A status pair plus untyped entries. Each unitLedgers item is an Object, so callers must cast it.
 */
public class UnitLedgerMessage{
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("UnitLedgers")
    public ArrayList<Object> unitLedgers;
}
