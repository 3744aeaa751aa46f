/*
 * Part of the stand-in for the app's backend (see StubServer): the society accounts and billing
 * endpoints (charges, bill batches, bills, bulk charges, payments, vouchers, interest overrides,
 * payment reminders) and the voucher, bill and receipt PDFs. Replies are built from the store.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsRoutes {
    public static void register(StubServer s) {
        s.crud("charge", "Charges", "ChargeId", "Charges");
        s.on("POST", "charge", call -> Store.one("Charges", s.store.add("Charges", "ChargeId", names(s, StubServer.withSociety(call)))));
        s.on("PUT", "charge", call -> Store.one("Charges", names(s, s.store.update("Charges", "ChargeId", call.body))));

        // bill batches: 1 New, 2 Generated, 3 Unposted, 4 Posted (a new one: TrialRoutes)
        s.on("GET", "billbatch", call -> {
            if (call.is("_IdType", "BillBatchesByFYId")) {
                JSONArray rows = new JSONArray();
                for (JSONObject b : s.store.ofSociety("BillBatches", call.societyId())) if (Store.same(b.opt("FYId"), call.id)) rows.put(b);
                return new JSONObject().put("BillBatches", rows);
            }
            JSONObject batch = Store.copy(s.found("BillBatches", "BillBatchId", call.id));
            return Store.one("BillBatches", batch.put("Bills", new JSONArray(s.store.where("Bills", "BillBatchId", call.id))));
        });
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

        vouchers(s);
        payments(s);
        others(s);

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
        s.pdf("billreport", call -> {
            JSONObject b = s.found("Bills", "BillId", call.body.getJSONObject("_BillReportInput").opt("BillId"));
            List<String[]> rows = new ArrayList<>();
            JSONArray lines = b.getJSONArray("BillDetails");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                rows.add(new String[] {l.optString("ChargeDescription"), l.optString("Rate"), l.optString("Quantity"), l.optString("Amount")});
            }
            rows.add(new String[] {"Net Amount", "", "", b.optString("NetAmount")});
            return Pdf.table(b.optString("BillSubject") + " " + b.optString("Period") + ": " + b.optString("WingCode") + "/" + b.optString("UnitNo") + " " + b.optString("PresentOwnerText"),
                    new String[] {"Charge", "Rate", "Quantity", "Amount"}, rows);
        });
    }

    /** Vouchers of the society: each carries its lines (VoucherDetails), which must balance. */
    static void vouchers(StubServer s) {
        s.on("GET", "voucher", call -> {
            if (call.is("_IdType", "VoucherId")) return Store.one("Vouchers", s.found("Vouchers", "VoucherId", call.id));
            String from = call.param("_DateFrom", ""), to = call.param("_DateTo", "");
            JSONArray rows = new JSONArray();
            for (JSONObject v : s.store.ofSociety("Vouchers", call.societyId())) {
                String date = v.optString("VoucherDate");
                if (Store.same(v.opt("VoucherTypeId"), call.id) && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) rows.put(v);
            }
            return new JSONObject().put("Vouchers", rows);
        });
        s.on("POST", "voucher", call -> {
            JSONObject v = voucher(s, call, StubServer.withSociety(call));
            Store.set(v, "Posted", "false");
            Store.set(v, "CreatedByUser", call.user().opt("UserName"));
            Store.set(v, "CreatedDate", Store.today());
            for (String k : new String[] {"UpdatedByUser", "LastUpdatedDate", "PostedByUser"}) Store.set(v, k, "");
            v = s.store.add("Vouchers", "VoucherId", v);
            return Store.one("Vouchers", Store.set(v, "VoucherNo", v.opt("VoucherTypeId") + "/" + v.opt("VoucherId")));
        });
        s.on("PUT", "voucher", call -> {
            JSONObject old = s.found("Vouchers", "VoucherId", call.body.opt("VoucherId"));
            if ("true".equals(old.optString("Posted"))) throw new Fail("A posted voucher can't be changed.");
            JSONObject v = voucher(s, call, call.body);
            Store.set(v, "UpdatedByUser", call.user().opt("UserName"));
            Store.set(v, "LastUpdatedDate", Store.today());
            return Store.one("Vouchers", s.store.update("Vouchers", "VoucherId", v));
        });
        s.on("DELETE", "voucher", call -> {
            if ("true".equals(s.found("Vouchers", "VoucherId", call.id).optString("Posted"))) throw new Fail("A posted voucher can't be deleted.");
            s.store.delete("Vouchers", "VoucherId", call.id);
            return new JSONObject();
        });
        s.on("GET", "postvoucher", call -> {
            JSONObject v = s.found("Vouchers", "VoucherId", call.id);
            boolean post = !call.is("_IdType", "UnPost"); // VoucherView's Post sends no _IdType
            Store.set(v, "Posted", String.valueOf(post));
            Store.set(v, "PostedByUser", post ? call.user().opt("UserName") : "");
            Store.set(v, "LastUpdatedDate", Store.today());
            return Store.one("Vouchers", v);
        });
        s.pdf("voucher", call -> {
            JSONObject v = s.found("Vouchers", "VoucherId", call.body.getJSONObject("_VoucherReportInput").opt("VoucherId"));
            List<String[]> rows = new ArrayList<>();
            JSONArray lines = v.getJSONArray("VoucherDetails");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                rows.add(new String[] {l.optString("LedgerName"), String.valueOf(Store.amount(l.opt("Dr"))), String.valueOf(Store.amount(l.opt("Cr")))});
            }
            rows.add(new String[] {"Total", v.optString("VoucherAmount"), v.optString("VoucherAmount")});
            return Pdf.table(v.optString("VoucherTypeDesc") + " " + v.optString("VoucherNo") + " of " + v.optString("VoucherDate") + ": " + v.optString("Narration"),
                    new String[] {"Ledger", "Dr", "Cr"}, rows);
        });
        s.on("GET", "labelvoucher", call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject label : s.store.ofSociety("Labels", call.societyId())) {
                double dr = 0, cr = 0;
                int drCount = 0, crCount = 0;
                for (JSONObject v : s.store.ofSociety("Vouchers", call.societyId())) {
                    JSONArray labels = v.optJSONArray("VoucherLabels");
                    boolean has = false;
                    for (int i = 0; labels != null && i < labels.length(); i++) has |= Store.same(labels.optJSONObject(i) == null ? labels.opt(i) : labels.optJSONObject(i).opt("LabelId"), label.opt("LabelId"));
                    if (!has) continue;
                    double amount = Store.amount(v.opt("VoucherAmount"));
                    if (Store.number(v.opt("VoucherTypeId")) == 3 || Store.number(v.opt("VoucherTypeId")) == 6) { dr += amount; drCount++; } else { cr += amount; crCount++; }
                }
                rows.put(new JSONObject().put("LabelId", label.opt("LabelId")).put("LabelName", label.opt("LabelName"))
                        .put("TotalDebits", String.valueOf(dr)).put("TotalCredits", String.valueOf(cr)).put("DebitCount", String.valueOf(drCount))
                        .put("CreditCount", String.valueOf(crCount)).put("Balance", String.valueOf(dr - cr)));
            }
            return new JSONObject().put("LabelVouchers", rows);
        });
    }

    /** Payments members report (status 1 Reported) and the office captures (status 2 Captured). */
    static void payments(StubServer s) {
        s.on("GET", "unitpayment", call -> {
            String by = call.is("_IdType", "UnitId") ? "UnitId" : call.is("_IdType", "PmtStatusId") ? "PmtStatusId" : "PaymentId";
            JSONArray rows = new JSONArray();
            for (JSONObject p : s.store.ofSociety("UnitPayments", call.societyId())) if (Store.same(p.opt(by), call.id)) rows.put(p);
            return new JSONObject().put("UnitPayments", rows);
        });
        s.on("POST", "unitpayment", call -> Store.one("UnitPayments", s.store.add("UnitPayments", "PaymentId", payment(s, StubServer.withSociety(call), 1))));
        s.on("PUT", "unitpayment", call -> {
            if (Store.number(s.found("UnitPayments", "PaymentId", call.body.opt("PaymentId")).opt("PmtStatusId")) != 1) throw new Fail("A captured payment can't be changed.");
            return Store.one("UnitPayments", payment(s, s.store.update("UnitPayments", "PaymentId", call.body), 1));
        });
        s.on("DELETE", "unitpayment", call -> {
            if (Store.number(s.found("UnitPayments", "PaymentId", call.id).opt("PmtStatusId")) != 1) throw new Fail("A captured payment can't be deleted.");
            s.store.delete("UnitPayments", "PaymentId", call.id);
            return new JSONObject();
        });
        s.on("GET", "postunitpayment", call -> {
            JSONObject p = payment(s, s.found("UnitPayments", "PaymentId", call.id), 2);
            Store.set(p, "CapturedBy", call.param("_CapturedBy", ""));
            return Store.one("UnitPayments", p);
        });
    }

    static final String[] PAYMENT_MODES = {"", "Cash Deposited in Bank", "IMPS", "NEFT", "UPI"};

    static JSONObject payment(StubServer s, JSONObject p, int status) {
        Store.set(p, "PmtStatusId", status);
        Store.set(p, "PmtStatusDesc", status == 1 ? "Reported" : "Captured");
        int mode = (int) Store.number(p.opt("UserModeId"));
        Store.set(p, "UserModeDesc", mode > 0 && mode < PAYMENT_MODES.length ? PAYMENT_MODES[mode] : "");
        JSONObject unit = s.store.find("Units", "UnitId", p.opt("UnitId"));
        if (unit != null) Store.set(Store.set(p, "WingCode", unit.opt("WingCode")), "UnitNo", unit.opt("UnitNo"));
        if (!p.has("RefURL")) Store.set(p, "RefURL", "");
        return p;
    }

    /** Interest overrides, payment reminders, bulk charges and a unit's receipts. */
    static void others(StubServer s) {
        // ledger groups, listed, added and edited, with the balance of their ledgers
        s.on("GET", "ledgergroup", call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject g : s.store.ofSociety("LedgerGroups", call.societyId())) {
                if (call.id != null && !call.id.equals("0") && !Store.same(g.opt("LedgerGroupId"), call.id)) continue;
                rows.put(group(s, g));
            }
            return new JSONObject().put("LedgerGroups", rows);
        });
        s.on("POST", "ledgergroup", call -> Store.one("LedgerGroups", group(s, s.store.add("LedgerGroups", "LedgerGroupId", StubServer.withSociety(call)))));
        s.on("PUT", "ledgergroup", call -> Store.one("LedgerGroups", group(s, s.store.update("LedgerGroups", "LedgerGroupId", call.body))));
        s.crud("interestoverride", "InterestOverrides", "IOId", "InterestOverrides");
        s.on("POST", "interestoverride", call -> Store.one("InterestOverrides", unitNames(s, s.store.add("InterestOverrides", "IOId", StubServer.withSociety(call)))));
        s.on("PUT", "interestoverride", call -> Store.one("InterestOverrides", unitNames(s, s.store.update("InterestOverrides", "IOId", call.body))));
        s.on("GET", "interestoverride", call -> {
            if (call.is("_IdType", "IOId")) return Store.one("InterestOverrides", unitNames(s, s.found("InterestOverrides", "IOId", call.id)));
            JSONArray rows = new JSONArray();
            for (JSONObject io : s.store.where("InterestOverrides", "UnitId", call.id)) rows.put(unitNames(s, io));
            return new JSONObject().put("InterestOverrides", rows);
        });
        s.crud("paymentreminder", "PaymentReminders", "PaymentReminderId", "PaymentReminders");
        s.on("POST", "bulkcharge", call -> {
            JSONArray units = call.body.optJSONArray("BulkChargeUnits"), charges = call.body.optJSONArray("BulkChargeDetails");
            if (units == null || units.length() == 0 || charges == null || charges.length() == 0) throw new Fail("Select the units and the charges to apply.");
            s.store.add("BulkCharges", "BulkChargeId", StubServer.withSociety(call));
            for (int i = 0; i < units.length(); i++) bulkCharge(s, s.found("Units", "UnitId", units.getJSONObject(i).opt("UnitId")), call.body);
            return StubServer.status("OK", "Charges updated for " + units.length() + " unit(s).");
        });
        s.on("GET", "unitreceipt", call -> {
            JSONObject unit = s.found("Units", "UnitId", call.id);
            JSONArray rows = new JSONArray();
            for (JSONObject v : s.store.ofSociety("Vouchers", call.societyId())) {
                long type = Store.number(v.opt("VoucherTypeId"));
                if (type != 3 && type != 6 || !Store.same(v.opt("FYId"), call.param("FYId", v.optString("FYId")))) continue;
                JSONArray lines = v.optJSONArray("VoucherDetails");
                for (int i = 0; lines != null && i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    if (!Store.same(line.opt("LedgerId"), unit.opt("UnitLedgerId")) || Store.amount(line.opt("Cr")) == 0) continue;
                    JSONObject r = Store.copy(v);
                    for (String k : new String[] {"UnitId", "WingCode", "UnitNo"}) Store.set(r, k, unit.opt(k));
                    Store.set(r, "Amount", String.valueOf(Store.amount(line.opt("Cr"))));
                    Store.set(r, "CollectionTypeDesc", "Maintenance");
                    rows.put(r);
                }
            }
            return new JSONObject().put("UnitReceipts", rows);
        });
        s.pdf("unitreceiptreport", call -> {
            JSONObject in = call.body.getJSONObject("_UnitReceiptReportInput");
            JSONObject v = s.found("Vouchers", "VoucherId", in.opt("VoucherId")), unit = s.found("Units", "UnitId", in.opt("UnitId"));
            double amount = 0;
            JSONArray lines = v.getJSONArray("VoucherDetails");
            for (int i = 0; i < lines.length(); i++) {
                if (Store.same(lines.getJSONObject(i).opt("LedgerId"), unit.opt("UnitLedgerId"))) amount += Store.amount(lines.getJSONObject(i).opt("Cr"));
            }
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[] {"Received from", unit.optString("WingCode") + "/" + unit.optString("UnitNo") + " " + unit.optString("PresentOwnerText")});
            rows.add(new String[] {"Date", v.optString("VoucherDate")});
            rows.add(new String[] {"Amount", String.valueOf(amount)});
            rows.add(new String[] {"Through", v.optString("VoucherTypeDesc")});
            rows.add(new String[] {"Instrument No.", v.optString("InstrumentNo")});
            String drawnOn = v.optString("InstrumentDate");
            rows.add(new String[] {"Instrument Date", drawnOn.startsWith("0001-01-01") ? "" : drawnOn}); // the empty date prints empty
            return Pdf.table("Receipt " + v.optString("VoucherNo"), new String[] {"Field", "Value"}, rows);
        });
    }

    /** A copy of the ledger group with the balance of its ledgers (as the ledger list computes it). */
    static JSONObject group(StubServer s, JSONObject g) {
        double balance = 0;
        for (JSONObject l : s.store.where("Ledgers", "LedgerGroupId", g.opt("LedgerGroupId"))) balance += Store.amount(CoreRoutes.ledgerOut(s.store, l).opt("Balance"));
        return Store.set(Store.set(Store.copy(g), "Balance", String.valueOf(Math.round(balance * 100) / 100.0)), "BalanceDate", Store.today());
    }

    static JSONObject unitNames(StubServer s, JSONObject row) {
        JSONObject unit = s.store.find("Units", "UnitId", row.opt("UnitId"));
        if (unit != null) Store.set(Store.set(row, "WingCode", unit.opt("WingCode")), "UnitNo", unit.opt("UnitNo"));
        return row;
    }

    static final String[] VOUCHER_TYPES = {"", "", "", "Cash Receipt", "", "", "Bank Receipt", "Cash Payment", "Bank Payment", "Journal Voucher"};

    /**
     * Checks that the lines balance (Dr = Cr, not zero) and fills the type, amount and line names the lists show;
     * no instrument date (a cash voucher) is the empty date 0001-01-01.
     */
    static JSONObject voucher(StubServer s, Call call, JSONObject v) throws Exception {
        JSONArray lines = v.optJSONArray("VoucherDetails");
        if (lines == null) lines = new JSONArray(v.optString("VoucherDetails", "[]"));
        double dr = 0, cr = 0;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            dr += Store.amount(line.opt("Dr"));
            cr += Store.amount(line.opt("Cr"));
            JSONObject ledger = s.store.find("Ledgers", "LedgerId", line.opt("LedgerId"));
            if (ledger != null) Store.set(line, "LedgerName", ledger.opt("LedgerName"));
            text.append(i == 0 ? "" : ", ").append(line.optString("LedgerName"));
        }
        if (dr == 0 || Math.abs(dr - cr) > 0.005) throw new Fail("Debit and Credit totals must match.");
        Store.set(v, "VoucherDetails", lines);
        int type = (int) Store.number(v.opt("VoucherTypeId"));
        Store.set(v, "VoucherTypeDesc", type > 0 && type < VOUCHER_TYPES.length ? VOUCHER_TYPES[type] : "");
        Store.set(v, "VoucherAmount", String.valueOf(dr));
        Store.set(v, "LedgerText", text.toString());
        if (v.optString("InstrumentDate").isEmpty()) Store.set(v, "InstrumentDate", "0001-01-01");
        return v;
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

    /** The unit's bill for the batch: the unit's charges on the bill date. */
    static JSONObject bill(StubServer s, JSONObject batch, JSONObject unit, JSONObject row) throws Exception {
        JSONArray lines = new JSONArray(), charges = charges(s, unit, batch.optString("BillDate"));
        double total = 0;
        for (int i = 0; i < charges.length(); i++) {
            JSONObject line = charges.getJSONObject(i), c = s.store.find("Charges", "ChargeId", line.opt("ChargeId"));
            if (c == null) continue;
            total += Store.amount(line.opt("Amount"));
            lines.put(new JSONObject().put("ChargeCode", c.opt("ChargeCode")).put("ChargeDescription", c.opt("ChargeDescription")).put("Rate", String.valueOf(Store.amount(line.opt("Rate"))))
                    .put("Quantity", String.valueOf(Store.amount(line.opt("Quantity")))).put("Amount", String.valueOf(Store.amount(line.opt("Amount")))));
        }
        for (String k : new String[] {"SocietyId", "FYId", "FYShortDesc", "MonthId", "MonthName", "QuarterId", "QuarterDescription", "HYId", "HYDesc", "Period", "BillBatchId", "BillStatusId", "ShowDueDate", "DueDate"})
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

    /**
     * The unit's charge lines on a date: those of its latest unit charge effective then, else each charge of
     * the society at its rate (per area unit where linked to area).
     */
    static JSONArray charges(StubServer s, JSONObject unit, String date) throws Exception {
        JSONObject latest = null;
        for (JSONObject c : s.store.where("UnitCharges", "UnitId", unit.opt("UnitId"))) {
            String from = c.optString("EffectiveDate");
            if (from.compareTo(date) <= 0 && (latest == null || from.compareTo(latest.optString("EffectiveDate")) >= 0)) latest = c;
        }
        if (latest != null) return latest.getJSONArray("UnitChargeDetails");
        JSONArray lines = new JSONArray();
        for (JSONObject c : s.store.ofSociety("Charges", Store.plain(unit.opt("SocietyId")))) {
            double rate = Store.amount(c.opt("DefaultRate"));
            double qty = "true".equals(c.optString("LinkedToArea")) ? Store.amount(unit.opt("UnitArea")) : 1;
            lines.put(chargeLine(c, rate, qty));
        }
        return lines;
    }

    /** A unit charge line of this charge: its rate, quantity and their amount. */
    static JSONObject chargeLine(JSONObject charge, double rate, double qty) throws Exception {
        return new JSONObject().put("ChargeId", charge.opt("ChargeId")).put("ChargeDescription", charge.opt("ChargeDescription"))
                .put("Rate", String.valueOf(rate)).put("Quantity", String.valueOf(qty)).put("Amount", String.valueOf(rate * qty));
    }

    /** The line of this charge, or null. */
    static JSONObject line(JSONArray lines, Object chargeId) {
        for (int i = 0; i < lines.length(); i++) if (Store.same(lines.optJSONObject(i).opt("ChargeId"), chargeId)) return lines.optJSONObject(i);
        return null;
    }

    /**
     * A bulk charge on one unit: a unit charge from the EffectiveDate with the unit's lines then (Action
     * "Current"), the rate and quantity given ("New"; quantity LTA is the unit's area, ONC a percent of the
     * AppChargeId charge) and without the removed ones ("Remove").
     */
    static void bulkCharge(StubServer s, JSONObject unit, JSONObject bulk) throws Exception {
        JSONArray current = charges(s, unit, bulk.optString("EffectiveDate")), details = bulk.getJSONArray("BulkChargeDetails"), lines = new JSONArray();
        double total = 0;
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i), line = line(current, d.opt("ChargeId"));
            if (d.optString("Action").equals("New")) {
                String q = d.optString("Quantity");
                JSONObject on = line(current, d.opt("AppChargeId"));
                double rate = Store.amount(d.opt("Rate")), qty = q.equals("LTA") ? Store.amount(unit.opt("UnitArea"))
                        : q.equals("ONC") ? (on == null ? 0 : Store.amount(on.opt("Amount")) / 100) : Store.amount(q);
                line = chargeLine(s.found("Charges", "ChargeId", d.opt("ChargeId")), rate, qty);
            }
            if (line == null || d.optString("Action").equals("Remove")) continue;
            lines.put(Store.copy(line));
            total += Store.amount(line.opt("Amount"));
        }
        s.store.add("UnitCharges", "UnitChargeId", new JSONObject().put("SocietyId", unit.opt("SocietyId")).put("UnitId", unit.opt("UnitId"))
                .put("EffectiveDate", bulk.optString("EffectiveDate")).put("TotalCharges", String.valueOf(total)).put("UnitChargeDetails", lines));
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
