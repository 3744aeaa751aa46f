/*
 * Part of the stand-in for the app's backend (see StubServer): the society accounts and billing
 * endpoints (charges, bill batches, bills, bulk charges, payments, vouchers, interest overrides,
 * payment reminders). Replies are built from the store.
 */
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsRoutes {
    public static void register(StubServer s) {
        s.crud("charge", "Charges", "ChargeId", "Charges");
        s.on("POST", "charge", call -> Store.one("Charges", s.store.add("Charges", "ChargeId", names(s, StubServer.withSociety(call)))));
        s.on("PUT", "charge", call -> Store.one("Charges", names(s, s.store.update("Charges", "ChargeId", call.body))));

        // bill batches: 1 New, 2 Generated, 3 Unposted, 4 Posted
        s.on("GET", "billbatch", call -> {
            if (call.is("_IdType", "BillBatchesByFYId")) {
                JSONArray rows = new JSONArray();
                for (JSONObject b : s.store.ofSociety("BillBatches", call.societyId())) if (Store.same(b.opt("FYId"), call.id)) rows.put(b);
                return new JSONObject().put("BillBatches", rows);
            }
            JSONObject batch = Store.copy(s.found("BillBatches", "BillBatchId", call.id));
            return Store.one("BillBatches", batch.put("Bills", new JSONArray(s.store.where("Bills", "BillBatchId", call.id))));
        });
        s.on("POST", "billbatch", call -> Store.one("BillBatches", s.store.add("BillBatches", "BillBatchId", period(s, status(StubServer.withSociety(call), 1)))));
        s.on("PUT", "billbatch", call -> {
            if (call.is("_UpdateType", "1")) return Store.one("BillBatches", period(s, s.store.update("BillBatches", "BillBatchId", call.body)));
            JSONObject batch = s.found("BillBatches", "BillBatchId", call.body.opt("BillBatchId"));
            if (Store.number(batch.opt("BillStatusId")) == 4) throw new Fail("A posted bill batch can't be regenerated.");
            s.store.delete("Bills", "BillBatchId", batch.opt("BillBatchId"));
            List<JSONObject> units = s.store.ofSociety("Units", call.societyId());
            for (JSONObject unit : units) {
                JSONObject b = s.store.add("Bills", "BillId", bill(s, batch, unit, new JSONObject()));
                Store.set(b, "UserBillId", b.opt("BillId"));
            }
            Store.set(batch, "NoOfBills", units.size());
            return Store.one("BillBatches", status(batch, 2));
        });
        s.on("DELETE", "billbatch", call -> {
            if (Store.number(s.found("BillBatches", "BillBatchId", call.id).opt("BillStatusId")) == 4) throw new Fail("A posted bill batch can't be deleted.");
            s.store.delete("Bills", "BillBatchId", call.id);
            s.store.delete("BillBatches", "BillBatchId", call.id);
            return new JSONObject();
        });
        s.on("GET", "postbillbatch", call -> {
            JSONObject batch = s.found("BillBatches", "BillBatchId", call.id);
            int to = call.is("_IdType", "Post") ? 4 : 3;
            if (to == 4 && Store.number(batch.opt("BillStatusId")) < 2) throw new Fail("Generate the bills before posting them.");
            for (JSONObject b : s.store.where("Bills", "BillBatchId", call.id)) Store.set(b, "BillStatusId", to);
            return Store.one("BillBatches", status(batch, to));
        });

        // bills
        s.on("GET", "bill", call -> {
            if (call.is("_IdType", "UnitId")) return Store.list("Bills", s.store.where("Bills", "UnitId", call.id));
            return Store.one("Bills", s.found("Bills", "BillId", call.id));
        });
        s.on("PUT", "bill", call -> {
            JSONObject old = s.found("Bills", "BillId", call.body.opt("BillId"));
            JSONObject batch = s.found("BillBatches", "BillBatchId", old.opt("BillBatchId"));
            if (Store.number(batch.opt("BillStatusId")) == 4) throw new Fail("A posted bill can't be regenerated.");
            return Store.one("Bills", bill(s, batch, s.found("Units", "UnitId", old.opt("UnitId")), old));
        });
        s.on("DELETE", "bill", call -> {
            if (s.store.delete("Bills", "BillId", call.id) == 0) throw new Fail("Record not found");
            return new JSONObject();
        });
    }

    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    static final String[] QUARTERS = {"Jan-Mar", "Apr-Jun", "Jul-Sep", "Oct-Dec"};
    static final String[] HALVES = {"Apr-Sep", "Oct-Mar"};

    /** Names the batch's period (month, quarter or half year) and financial year from their ids. */
    static JSONObject period(StubServer s, JSONObject b) {
        int m = (int) Store.number(b.opt("MonthId")), q = (int) Store.number(b.opt("QuarterId")), h = (int) Store.number(b.opt("HYId"));
        Store.set(b, "MonthId", m);
        Store.set(b, "QuarterId", q);
        Store.set(b, "HYId", h);
        Store.set(b, "MonthName", m > 0 ? MONTHS[m - 1] : "");
        Store.set(b, "QuarterDescription", q > 0 ? QUARTERS[q - 1] : "");
        Store.set(b, "HYDesc", h > 0 ? HALVES[h - 1] : "");
        JSONObject fy = s.store.find("FinancialYears", "FYId", b.opt("FYId"));
        Store.set(b, "FYShortDesc", fy == null ? "" : fy.opt("FYShortDesc"));
        Store.set(b, "FYLongDesc", fy == null ? "" : fy.opt("FYLongDesc"));
        if (!b.has("NoOfBills")) Store.set(b, "NoOfBills", 0);
        return b;
    }

    static JSONObject status(JSONObject b, int id) {
        Store.set(b, "BillStatusId", id);
        return Store.set(b, "BillStatus", new String[] {"", "New", "Generated", "Unposted", "Posted"}[id]);
    }

    /** The unit's bill for the batch: each charge of the society at its rate (per area unit where linked to area). */
    static JSONObject bill(StubServer s, JSONObject batch, JSONObject unit, JSONObject row) throws Exception {
        JSONArray lines = new JSONArray();
        double total = 0;
        for (JSONObject c : s.store.ofSociety("Charges", Store.plain(batch.opt("SocietyId")))) {
            double rate = Store.amount(c.opt("DefaultRate"));
            double qty = "true".equals(c.optString("LinkedToArea")) ? Store.amount(unit.opt("UnitArea")) : 1;
            total += rate * qty;
            lines.put(new JSONObject().put("ChargeCode", c.opt("ChargeCode")).put("ChargeDescription", c.opt("ChargeDescription"))
                    .put("Rate", String.valueOf(rate)).put("Quantity", String.valueOf(qty)).put("Amount", String.valueOf(rate * qty)));
        }
        for (String k : new String[] {"SocietyId", "FYId", "FYShortDesc", "MonthId", "MonthName", "QuarterId", "QuarterDescription", "HYId", "HYDesc", "BillBatchId", "BillStatusId", "ShowDueDate", "DueDate"})
            Store.set(row, k, batch.opt(k));
        for (String k : new String[] {"UnitId", "WingCode", "UnitNo", "UnitArea", "AreaUnit", "PresentOwnerText"}) Store.set(row, k, unit.opt(k));
        Store.set(row, "VoucherDate", batch.opt("BillDate"));
        Store.set(row, "VoucherNo", "B/" + batch.opt("BillBatchId") + "/" + unit.opt("WingCode") + unit.opt("UnitNo"));
        Store.set(row, "BillSubject", "Bill " + row.opt("VoucherNo"));
        Store.set(row, "BillDetails", lines);
        for (String k : new String[] {"OB", "OtherAmount", "GST", "Interest"}) Store.set(row, k, "0.0");
        Store.set(row, "TotalCharges", String.valueOf(total));
        Store.set(row, "NetAmount", String.valueOf(total));
        return row;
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
