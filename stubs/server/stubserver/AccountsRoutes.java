/*
 * Part of the stand-in for the app's backend (see StubServer): the society accounts and billing
 * endpoints (charges, bill batches, bills, bulk charges, payments, vouchers, interest overrides,
 * payment reminders). Replies are built from the store.
 */
package stubserver;

import org.json.JSONObject;

public class AccountsRoutes {
    public static void register(StubServer s) {
        s.crud("charge", "Charges", "ChargeId", "Charges");
        s.on("POST", "charge", call -> Store.one("Charges", s.store.add("Charges", "ChargeId", names(s, StubServer.withSociety(call)))));
        s.on("PUT", "charge", call -> Store.one("Charges", names(s, s.store.update("Charges", "ChargeId", call.body))));
    }

    /** Adds the charge type's and the ledger's names that the lists show beside their ids. */
    static JSONObject names(StubServer s, JSONObject row) {
        JSONObject type = s.store.find("ChargeTypes", "ChargeTypeId", row.opt("ChargeTypeId"));
        if (type != null) Store.set(row, "ChargeTypeDesc", type.opt("ChargeTypeDesc"));
        JSONObject ledger = s.store.find("Ledgers", "LedgerId", row.opt("LedgerId"));
        if (ledger != null) Store.set(row, "LedgerName", ledger.opt("LedgerName"));
        return row;
    }
}
