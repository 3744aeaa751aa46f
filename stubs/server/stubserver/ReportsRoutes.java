package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend: the owner home (notifications, vehicles' barrier
 * log, amenity bookings), the reports and online payments. Replies are built from the store.
 */
final class ReportsRoutes {
    private ReportsRoutes() {
    }

    public static void register(StubServer s) {
        Store st = s.store;

        // ---- barrier log of one vehicle in a date range (rows may give DaysBack instead of a date) ----
        s.on("GET", "barrierlog", call -> {
            String from = call.param("_DateFrom", "0001-01-01");
            String to = call.param("_DateTo", "9999-12-31");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject log : st.where("BarrierLogs", "UnitVehicleId", call.idOr("id"))) {
                JSONObject row = Store.copy(log);
                if (row.has("DaysBack")) {
                    Store.set(row, "DeviceTime", LocalDates.daysBack(row.optInt("DaysBack")) + "T" + row.optString("Time", "08:00:00"));
                    row.remove("DaysBack");
                }
                String day = row.optString("DeviceTime").length() >= 10 ? row.optString("DeviceTime").substring(0, 10) : "";
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) out.add(row);
            }
            out.sort((a, b) -> b.optString("DeviceTime").compareTo(a.optString("DeviceTime")));
            return Store.list("BarrierLogs", out);
        });

        // ---- amenities, their slots and bookings ----
        s.on("GET", "amenity", call -> Store.list("Amenities", st.ofSociety("Amenities", call.societyId())));
        s.on("GET", "amenityslot", call -> Store.list("Slots", st.where("AmenitySlots", "AmenityId", call.idOr("id"))));
        s.on("GET", "amenitybooking", call -> {
            String from = call.param("_DateFrom", "0001-01-01");
            String to = call.param("_DateTo", "9999-12-31");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : st.where("AmenityBookings", "AmenityId", call.idOr("id"))) {
                String day = b.optString("BookingDate").length() >= 10 ? b.optString("BookingDate").substring(0, 10) : "";
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) out.add(b);
            }
            return Store.list("Bookings", out);
        });
        s.on("POST", "amenitybooking", call -> {
            JSONObject booking = StubServer.withSociety(call);
            JSONObject slot = s.found("AmenitySlots", "AmenitySlotId", booking.opt("AmenitySlotId"));
            JSONObject unit = s.found("Units", "UnitId", booking.opt("UnitId"));
            JSONObject user = call.user();
            long sameDay = 0;
            for (JSONObject b : st.where("AmenityBookings", "AmenitySlotId", slot.opt("AmenitySlotId"))) {
                if (b.optString("BookingDate").startsWith(booking.optString("BookingDate")) && Store.number(b.opt("CancelledBy")) == 0) sameDay++;
            }
            if (slot.optInt("MaxBookings") > 0 && sameDay >= slot.optInt("MaxBookings")) throw new Fail("This slot is fully booked on that date");
            // dates and times are kept as the backend keeps them: yyyy-MM-ddTHH:mm:ss
            String day = booking.optString("BookingDate");
            Store.set(booking, "BookingDate", day + "T00:00:00");
            Store.set(booking, "TimingFrom", day + "T" + time(booking.optString("TimingFrom")));
            Store.set(booking, "TimingTo", day + "T" + time(booking.optString("TimingTo")));
            Store.set(booking, "AmenityName", s.found("Amenities", "AmenityId", booking.opt("AmenityId")).opt("AmenityName"));
            Store.set(booking, "SlotName", slot.opt("SlotName"));
            Store.set(booking, "ChargePerUnit", slot.opt("Charge"));
            Store.set(booking, "UnitNo", unit.optString("WingCode") + "/" + unit.optString("UnitNo"));
            Store.set(booking, "CreatedByUser", user.opt("UserName"));
            Store.set(booking, "IsApproved", false);
            Store.set(booking, "CancelledBy", 0);
            Store.set(booking, "CreatedDate", Store.today());
            return Store.one("Bookings", st.add("AmenityBookings", "BookingId", booking));
        });
        s.on("PUT", "amenitybooking", call -> {
            JSONObject booking = s.found("AmenityBookings", "BookingId", call.id);
            JSONObject user = call.user();
            String action = call.param("_Action", "");
            String message;
            if (action.equalsIgnoreCase("approve")) {
                Store.set(booking, "IsApproved", true);
                Store.set(booking, "ApprovedBy", user.opt("UserId"));
                Store.set(booking, "ApprovedByUser", user.opt("UserName"));
                Store.set(booking, "ApprovedDate", Store.today());
                message = "Booking approved";
            } else if (action.equalsIgnoreCase("cancel")) {
                Store.set(booking, "CancelledBy", user.opt("UserId"));
                Store.set(booking, "CancelledByUser", user.opt("UserName"));
                Store.set(booking, "CancelledDate", Store.today());
                message = "Booking cancelled";
            } else if (action.equalsIgnoreCase("charge")) {
                if (Store.number(booking.opt("VoucherId")) > 0) throw new Fail("The charge is already in the unit's ledger");
                JSONObject unit = s.found("Units", "UnitId", booking.opt("UnitId"));
                JSONObject amenity = s.found("Amenities", "AmenityId", booking.opt("AmenityId"));
                JSONObject voucher = new JSONObject();
                Store.set(voucher, "SocietyId", booking.opt("SocietyId"));
                Store.set(voucher, "VoucherTypeId", 9);
                Store.set(voucher, "VoucherTypeDesc", "Journal Voucher");
                Store.set(voucher, "VoucherAmount", Store.plain(booking.opt("ChargeAmount")));
                Store.set(voucher, "Posted", "true");
                Store.set(voucher, "VoucherDate", Store.today());
                Store.set(voucher, "Narration", "Amenity booking " + booking.opt("BookingId"));
                JSONArray lines = new JSONArray();
                lines.put(Store.set(line(unit.opt("UnitLedgerId"), booking.opt("ChargeAmount"), 0), "LedgerName",
                        s.found("Ledgers", "LedgerId", unit.opt("UnitLedgerId")).opt("LedgerName")));
                lines.put(Store.set(line(amenity.opt("LedgerId"), 0, booking.opt("ChargeAmount")), "LedgerName",
                        s.found("Ledgers", "LedgerId", amenity.opt("LedgerId")).opt("LedgerName")));
                Store.set(voucher, "VoucherDetails", lines);
                voucher = st.add("Vouchers", "VoucherId", voucher);
                Store.set(booking, "VoucherId", voucher.opt("VoucherId"));
                Store.set(voucher, "VoucherNo", "9/" + Store.plain(voucher.opt("VoucherId")));
                Store.set(booking, "VoucherNo", voucher.opt("VoucherNo"));
                message = "Charge posted to the unit's ledger";
            } else {
                throw new Fail("Unknown action " + action);
            }
            Store.set(booking, "LastUpdatedDate", Store.today());
            JSONObject reply = Store.one("Bookings", booking);
            return Store.set(reply, "StatusMessage", message);
        });
        s.on("DELETE", "amenitybooking", call -> {
            if (st.delete("AmenityBookings", "BookingId", call.id) == 0) throw new Fail("Record not found");
            return Store.set(new JSONObject(), "StatusMessage", "Booking deleted");
        });

        // ---- ledgers: the core list / record, and the statement when a date range is given ----
        s.on("GET", "ledger", call -> {
            if (call.param("_DateFrom", "").isEmpty()) {
                List<JSONObject> out = new ArrayList<>();
                List<JSONObject> rows = call.id == null || call.id.equals("0")
                        ? st.ofSociety("Ledgers", call.societyId()) : List.of(s.found("Ledgers", "LedgerId", call.id));
                for (JSONObject l : rows) out.add(CoreRoutes.ledgerOut(st, l));
                return Store.list("Ledgers", out);
            }
            JSONObject ledger = CoreRoutes.ledgerOut(st, s.found("Ledgers", "LedgerId", call.idOr("id")));
            String from = call.param("_DateFrom"), to = call.param("_DateTo", Store.today());
            double balance = opening(st, ledger.opt("LedgerId"), from);
            List<JSONObject> rows = new ArrayList<>();
            rows.add(detail(st, rows.size(), from, "0", "", "Opening Balance", balance > 0 ? balance : 0, balance < 0 ? -balance : 0, balance));
            for (JSONObject[] vl : lines(st, ledger.opt("LedgerId"), from, to)) {
                double dr = Store.amount(vl[1].opt("Dr")), cr = Store.amount(vl[1].opt("Cr"));
                balance += dr - cr;
                rows.add(detail(st, rows.size(), date(vl[0]), Store.plain(vl[0].opt("VoucherId")), vl[0].optString("VoucherNo"),
                        vl[0].optString("VoucherTypeDesc"), dr, cr, balance));
            }
            JSONObject details = new JSONObject();
            Store.set(details, "LedgerDetails", new JSONArray(rows));
            Store.set(ledger, "LedgerReportDetails", details);
            return Store.one("Ledgers", ledger);
        });
        s.pdf("ledgerreport", call -> {
            JSONObject in = call.body.optJSONObject("_LedgerReportInput");
            JSONObject ledger = s.found("Ledgers", "LedgerId", in.opt("LedgerId"));
            double balance = opening(st, ledger.opt("LedgerId"), in.optString("DateFrom"));
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[] {in.optString("DateFrom"), "Opening Balance", "", "", money(balance)});
            for (JSONObject[] vl : lines(st, ledger.opt("LedgerId"), in.optString("DateFrom"), in.optString("DateTo"))) {
                balance += Store.amount(vl[1].opt("Dr")) - Store.amount(vl[1].opt("Cr"));
                rows.add(new String[] {date(vl[0]), vl[0].optString("VoucherTypeDesc") + " " + vl[0].optString("VoucherNo"),
                        Store.plain(vl[1].opt("Dr")), Store.plain(vl[1].opt("Cr")), money(balance)});
            }
            return Pdf.table("Ledger " + ledger.optString("LedgerName"), new String[] {"Date", "Voucher", "Dr", "Cr", "Balance"}, rows);
        });

        // ---- trial balance: groups (Level 1) and ledgers (Level 2), or one ledger's voucher lines ----
        s.on("POST", "trialbalance", call -> {
            String from = call.body.optString("DateFrom"), to = call.body.optString("DateTo");
            JSONObject tb = new JSONObject();
            if (Store.number(call.body.opt("LedgerId")) != 0) {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject[] vl : lines(st, call.body.opt("LedgerId"), from, to)) {
                    JSONObject row = new JSONObject();
                    Store.set(row, "LedgerGroupId", Store.plain(s.found("Ledgers", "LedgerId", call.body.opt("LedgerId")).opt("LedgerGroupId")));
                    Store.set(row, "VoucherId", Store.plain(vl[0].opt("VoucherId")));
                    Store.set(row, "VoucherNo", vl[0].optString("VoucherNo"));
                    Store.set(row, "VoucherTypeDesc", vl[0].optString("VoucherTypeDesc"));
                    Store.set(row, "TrxnDate", date(vl[0]));
                    Store.set(row, "Dr", money(Store.amount(vl[1].opt("Dr"))));
                    Store.set(row, "Cr", money(Store.amount(vl[1].opt("Cr"))));
                    out.add(row);
                }
                Store.set(tb, "VoucherDetails", new JSONArray(out));
                return Store.set(new JSONObject(), "TrialBalance", tb);
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject group : st.ofSociety("LedgerGroups", call.societyId())) {
                double[] sum = new double[4];
                List<JSONObject> ledgers = new ArrayList<>();
                for (JSONObject l : st.where("Ledgers", "LedgerGroupId", group.opt("LedgerGroupId"))) {
                    double ob = opening(st, l.opt("LedgerId"), from), dr = 0, cr = 0;
                    for (JSONObject[] vl : lines(st, l.opt("LedgerId"), from, to)) {
                        dr += Store.amount(vl[1].opt("Dr"));
                        cr += Store.amount(vl[1].opt("Cr"));
                    }
                    double[] v = {ob, dr, cr, ob + dr - cr};
                    for (int i = 0; i < 4; i++) sum[i] += v[i];
                    JSONObject row = amounts(v);
                    Store.set(row, "Level", "2");
                    Store.set(row, "LedgerGroupId", Store.plain(group.opt("LedgerGroupId")));
                    Store.set(row, "LedgerId", Store.plain(l.opt("LedgerId")));
                    Store.set(row, "LedgerName", l.optString("LedgerName"));
                    ledgers.add(row);
                }
                JSONObject row = amounts(sum);
                Store.set(row, "Level", "1");
                Store.set(row, "LedgerGroupId", Store.plain(group.opt("LedgerGroupId")));
                Store.set(row, "LedgerGroupDesc", group.optString("LedgerGroupDesc"));
                // Sequence: 1 Asset, 2 Liability, 3 Income, 4 Expense (LedgerTypeId 1 asset, 2 income, 3 liability, 4 expense)
                Store.set(row, "Sequence", String.valueOf(new int[] {0, 1, 3, 2, 4}[(int) Store.number(group.opt("LedgerTypeId"))]));
                out.add(row);
                out.addAll(ledgers);
            }
            Store.set(tb, "TrialBalanceDetails", new JSONArray(out));
            return Store.set(new JSONObject(), "TrialBalance", tb);
        });

        // ---- income and expenditure (movements in the range) and balance sheet (balances as on DateTo) ----
        s.on("POST", "pl", call -> {
            String from = call.body.optString("DateFrom"), to = call.body.optString("DateTo");
            String prevTo = dayBefore(fyStart(st, call.societyId(), from)), prevFrom = fyStart(st, call.societyId(), prevTo);
            List<JSONObject> out = new ArrayList<>();
            out.addAll(statement(st, call.societyId(), 2, "INCOME", -1, l -> movement(st, l, prevFrom, prevTo), l -> movement(st, l, from, to)));
            out.addAll(statement(st, call.societyId(), 4, "EXPENSE", 1, l -> movement(st, l, prevFrom, prevTo), l -> movement(st, l, from, to)));
            JSONObject pl = new JSONObject();
            Store.set(pl, "PLReport", new JSONArray(out));
            return Store.set(new JSONObject(), "ProfitLossAccount", pl);
        });
        s.on("POST", "bs", call -> {
            String to = call.body.optString("DateTo");
            String prevTo = dayBefore(fyStart(st, call.societyId(), call.body.optString("DateFrom", to)));
            List<JSONObject> out = new ArrayList<>();
            out.addAll(statement(st, call.societyId(), 3, "LIABILITIES", -1, l -> closing(st, l, prevTo), l -> closing(st, l, to)));
            out.addAll(statement(st, call.societyId(), 1, "ASSETS", 1, l -> closing(st, l, prevTo), l -> closing(st, l, to)));
            JSONObject bs = new JSONObject();
            Store.set(bs, "BSReport", new JSONArray(out));
            return Store.set(new JSONObject(), "BalanceSheet", bs);
        });

        // ---- online payments: modes, bill payments and the gateways' status (never paid here) ----
        s.on("GET", "paymentmode", call -> Store.list("PaymentModes", st.ofSociety("PaymentModes", call.param("_GetSocietyId", call.societyId()))));
        s.on("POST", "billpay", call -> {
            JSONObject pay = StubServer.withSociety(call);
            JSONObject mode = s.found("PaymentModes", "PmtModeId", pay.opt("PmtModeId"));
            JSONObject unit = s.found("Units", "UnitId", pay.opt("UnitId"));
            JSONObject society = s.found("Societies", "SocietyId", call.societyId());
            double amount = Store.amount(pay.opt("Amount"));
            if (amount < 100) throw new Fail("Payment amount should be Rs. 100 or more");
            double fee = Math.round(amount * Store.amount(mode.opt("FeePercent"))) / 100.0;
            double tax = Math.round(fee * Store.amount(mode.opt("TaxPercent"))) / 100.0;
            Store.set(pay, "PartnerCode", mode.opt("PartnerCode"));
            Store.set(pay, "UnitNo", unit.optString("WingCode") + "/" + unit.optString("UnitNo"));
            Store.set(pay, "CollectionTypeId", "1");
            Store.set(pay, "Amount", money(amount));
            Store.set(pay, "Fee", money(fee));
            Store.set(pay, "Tax", money(tax));
            Store.set(pay, "FinalAmount", money(amount + fee + tax));
            Store.set(pay, "Status", "NEW");
            Store.set(pay, "SocietyCode", society.opt("SocietyCode"));
            Store.set(pay, "RazorPayKey", mode.opt("PartnerKey"));
            Store.set(pay, "PUKey", mode.opt("PartnerKey"));
            Store.set(pay, "CreatedDate", Store.today());
            Store.set(pay, "LastUpdatedDate", Store.today());
            pay = st.add("BillPayments", "BillPayId", pay);
            Store.set(pay, "OrderId", "order_" + Store.plain(pay.opt("BillPayId")));
            Store.set(pay, "PmtId", pay.opt("BillPayId"));
            return Store.one("BillPayments", pay);
        });
        s.on("GET", "billpay", call -> {
            if (call.is("_IdType", "UnitId")) {
                List<JSONObject> out = st.where("BillPayments", "UnitId", call.id);
                out.sort((a, b) -> b.optString("LastUpdatedDate").compareTo(a.optString("LastUpdatedDate")));
                return Store.list("BillPayments", out);
            }
            // BillPayId, BillPayIdPostPmt (after a payment) and BillPayIdCheckStatus: the gateways of
            // the stand-in never report a payment, so the record comes back as it is
            return Store.one("BillPayments", s.found("BillPayments", "BillPayId", call.idOr("id")));
        });
        s.on("DELETE", "billpay", call -> {
            JSONObject pay = s.found("BillPayments", "BillPayId", call.id);
            if (pay.optString("Status").equals("SUCCESSFUL")) throw new Fail("A successful payment cannot be deleted");
            st.delete("BillPayments", "BillPayId", call.id);
            return new JSONObject();
        });
        s.on("GET", "billpaygp", call -> {
            if (!call.param("refno", "").isEmpty()) {
                JSONObject pay = st.find("BillPayments", "RefNo", call.param("refno"));
                if (pay == null) throw new Fail("Payment reference not found");
                Store.set(pay, "GPRequestSent", "true");
                return StubServer.status("OK", "Payment request sent to Google Pay");
            }
            JSONObject pay = st.find("BillPayments", "RefNo", call.param("referenceno"));
            if (pay == null) throw new Fail("Payment reference not found");
            JSONObject status = new JSONObject();
            Store.set(status, "status", "PAYMENT_NOT_INITIATED");
            JSONObject entity = new JSONObject();
            Store.set(entity, "transactionStatus", status);
            JSONArray entities = new JSONArray();
            entities.put(entity);
            return Store.set(new JSONObject(), "GPPaymentEntities", entities);
        });
        s.on("POST", "billpaypuhash", call -> {
            // the salt stays here: that of the mode whose key opens the hash string (key|txnid|...)
            JSONObject mode = s.found("PaymentModes", "PartnerKey", call.body.optString("data").split("\\|")[0]);
            java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-512");
            byte[] hash = sha.digest((call.body.optString("data") + mode.optString("PartnerSalt")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return Store.set(new JSONObject(), "PUHashMobile", hex.toString());
        });

        // ---- member outstanding as on a date ----
        s.on("POST", "unitoutstanding", call -> Store.list("OutstandingAmounts", outstanding(st, call.societyId(), call.body)));
        s.pdf("outstanding", call -> {
            List<String[]> rows = new ArrayList<>();
            for (JSONObject o : outstanding(st, call.societyId(), call.body.optJSONObject("_OutstandingReportInput"))) {
                rows.add(new String[] {o.optString("WingCode") + "/" + o.optString("UnitNo"), o.optString("PresentOwnerText"), o.optString("CurrentBalance")});
            }
            return Pdf.table("Member outstanding", new String[] {"Unit", "Owner", "Balance"}, rows);
        });
    }

    // ---- accounting helpers over LedgerOBs (per financial year) and Vouchers[].VoucherDetails ----

    /** A voucher's date (yyyy-MM-dd); a voucher without one counts as today's. */
    static String date(JSONObject voucher) {
        String d = voucher.optString("VoucherDate", "");
        return d.length() >= 10 ? d.substring(0, 10) : Store.today();
    }

    /** The lines of this ledger in vouchers dated from..to, in date order: {voucher, line}. */
    static List<JSONObject[]> lines(Store st, Object ledgerId, String from, String to) {
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject v : st.rows("Vouchers")) {
            String d = date(v);
            if (d.compareTo(from) < 0 || d.compareTo(to) > 0) continue;
            JSONArray ls = v.optJSONArray("VoucherDetails");
            for (int i = 0; ls != null && i < ls.length(); i++) {
                if (Store.same(ls.optJSONObject(i).opt("LedgerId"), ledgerId)) out.add(new JSONObject[] {v, ls.optJSONObject(i)});
            }
        }
        out.sort((a, b) -> date(a[0]).compareTo(date(b[0])));
        return out;
    }

    /** Dr - Cr of the ledger's vouchers dated from..to. */
    static double movement(Store st, Object ledgerId, String from, String to) {
        double sum = 0;
        for (JSONObject[] vl : lines(st, ledgerId, from, to)) sum += Store.amount(vl[1].opt("Dr")) - Store.amount(vl[1].opt("Cr"));
        return sum;
    }

    /** The financial year row holding the date, else null. */
    static JSONObject fy(Store st, String date) {
        for (JSONObject fy : st.rows("FinancialYears")) {
            if (date.compareTo(fy.optString("DateFrom")) >= 0 && date.compareTo(fy.optString("DateTo")) <= 0) return fy;
        }
        return null;
    }

    static String fyStart(Store st, String societyId, String date) {
        JSONObject fy = fy(st, date);
        if (fy != null) return fy.optString("DateFrom");
        int year = Integer.parseInt(date.substring(0, 4)) - (date.substring(5).compareTo("04-01") < 0 ? 1 : 0);
        return year + "-04-01";
    }

    static String dayBefore(String date) {
        return java.time.LocalDate.parse(date).minusDays(1).toString();
    }

    /** Dr - Cr before the date: the opening balance of its financial year and that year's vouchers before it. */
    static double opening(Store st, Object ledgerId, String date) {
        JSONObject ledger = st.find("Ledgers", "LedgerId", ledgerId);
        JSONObject fy = fy(st, date);
        double sum = 0;
        JSONArray obs = ledger == null ? null : ledger.optJSONArray("LedgerOBs");
        for (int i = 0; fy != null && obs != null && i < obs.length(); i++) {
            if (Store.same(obs.optJSONObject(i).opt("FYId"), fy.opt("FYId"))) sum += Store.amount(obs.optJSONObject(i).opt("Dr")) - Store.amount(obs.optJSONObject(i).opt("Cr"));
        }
        String start = fy == null ? "0001-01-01" : fy.optString("DateFrom");
        return sum + (date.compareTo(start) > 0 ? movement(st, ledgerId, start, dayBefore(date)) : 0);
    }

    /** Dr - Cr at the end of the date. */
    static double closing(Store st, Object ledgerId, String date) {
        return opening(st, ledgerId, date) + movement(st, ledgerId, date, date);
    }

    /**
     * The rows of one side of a statement: per ledger group of the type a heading row (LedgerId
     * "0") with the group's sums, then its ledgers; sign 1 shows Dr - Cr, -1 shows Cr - Dr.
     */
    static List<JSONObject> statement(Store st, String societyId, int ledgerTypeId, String type, int sign,
                                      java.util.function.Function<Object, Double> previous, java.util.function.Function<Object, Double> current) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject group : st.ofSociety("LedgerGroups", societyId)) {
            if (Store.number(group.opt("LedgerTypeId")) != ledgerTypeId) continue;
            double prev = 0, cur = 0;
            List<JSONObject> ledgers = new ArrayList<>();
            for (JSONObject l : st.where("Ledgers", "LedgerGroupId", group.opt("LedgerGroupId"))) {
                double p = sign * previous.apply(l.opt("LedgerId")), c = sign * current.apply(l.opt("LedgerId"));
                prev += p;
                cur += c;
                ledgers.add(statementRow(type, l.opt("LedgerId"), l.optString("LedgerName"), group.optString("LedgerGroupDesc"), p, c));
            }
            out.add(statementRow(type, "0", "", group.optString("LedgerGroupDesc"), prev, cur));
            out.addAll(ledgers);
        }
        return out;
    }

    static JSONObject statementRow(String type, Object ledgerId, String name, String group, double previous, double current) {
        JSONObject row = new JSONObject();
        Store.set(row, "LedgerType", type);
        Store.set(row, "LedgerId", Store.plain(ledgerId));
        Store.set(row, "LedgerName", name);
        Store.set(row, "LedgerGroupDesc", group);
        Store.set(row, "PreviousBalance", money(previous));
        Store.set(row, "CurrentBalance", money(current));
        return row;
    }

    /** Units with their ledger's balance as on AsOnDate, filtered by wing, unit type and credit balance, ordered. */
    static List<JSONObject> outstanding(Store st, String societyId, JSONObject in) {
        String asOn = in.optString("AsOnDate", Store.today());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject unit : st.ofSociety("Units", societyId)) {
            if (Store.number(in.opt("WingId")) != 0 && !Store.same(in.opt("WingId"), unit.opt("WingId"))) continue;
            if (Store.number(in.opt("UnitTypeId")) != 0 && !Store.same(in.opt("UnitTypeId"), unit.opt("UnitTypeId"))) continue;
            double balance = closing(st, unit.opt("UnitLedgerId"), asOn);
            if (Store.number(in.opt("ShowCreditBalance")) == 0 && balance <= 0) continue;
            JSONObject row = CoreRoutes.pick(unit, "UnitId", "WingId", "WingCode", "UnitNo", "UnitTypeId", "UnitType", "PresentOwnerText", "Sequence");
            Store.set(row, "LedgerId", unit.opt("UnitLedgerId"));
            Store.set(row, "CollectionTypeDesc", "Maintenance");
            Store.set(row, "CurrentBalance", money(balance));
            String paidOn = "0001-01-01";
            double paid = 0;
            for (JSONObject[] vl : lines(st, unit.opt("UnitLedgerId"), "0001-01-01", asOn)) {
                if (Store.amount(vl[1].opt("Cr")) > 0) {
                    paidOn = date(vl[0]);
                    paid = Store.amount(vl[1].opt("Cr"));
                }
            }
            Store.set(row, "LastPayment", paidOn.startsWith("0001") ? "N/A" : money(paid));
            Store.set(row, "LastPaymentDate", paidOn);
            Store.set(row, "AgeInDays", paidOn.startsWith("0001") ? "N/A"
                    : String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(paidOn), java.time.LocalDate.parse(asOn))));
            out.add(row);
        }
        if (Store.number(in.opt("OrderBy")) == 0) out.sort((a, b) -> Double.compare(Store.amount(b.opt("CurrentBalance")), Store.amount(a.opt("CurrentBalance"))));
        else out.sort((a, b) -> Long.compare(Store.number(a.opt("Sequence")), Store.number(b.opt("Sequence"))));
        return out;
    }

    static JSONObject detail(Store st, int n, String date, String voucherId, String voucherNo, String type, double dr, double cr, double balance) {
        JSONObject row = new JSONObject();
        JSONObject fy = fy(st, date);
        Store.set(row, "LedgerDetailId", String.valueOf(n + 1));
        Store.set(row, "TrxnDate", date);
        Store.set(row, "FYId", fy == null ? "0" : Store.plain(fy.opt("FYId"))); // the statement's date filter keeps the rows of its year
        Store.set(row, "VoucherId", voucherId);
        Store.set(row, "VoucherNo", voucherNo);
        Store.set(row, "VoucherTypeDesc", type);
        Store.set(row, "Dr", money(dr));
        Store.set(row, "Cr", money(cr));
        Store.set(row, "Balance", money(balance));
        // the unit-ledger screen (MyLedgerView) also shows a reported payment's state on a row
        Store.set(row, "PaymentAmount", "0");
        Store.set(row, "PaymentDate", "");
        Store.set(row, "PmtStatusDesc", "");
        Store.set(row, "RefNo", "");
        Store.set(row, "RefURL", "");
        Store.set(row, "UserModeDesc", "");
        return row;
    }

    static JSONObject amounts(double[] v) {
        JSONObject row = new JSONObject();
        Store.set(row, "OB", money(v[0]));
        Store.set(row, "Dr", money(v[1]));
        Store.set(row, "Cr", money(v[2]));
        Store.set(row, "CB", money(v[3]));
        return row;
    }

    static String money(double v) {
        return String.valueOf(Math.round(v * 100) / 100.0);
    }


    /** "9:05" or "09:05" as "09:05:00". */
    static String time(String hhmm) {
        String[] p = hhmm.split(":");
        if (p.length < 2) throw new Fail("Enter the time as hours:minutes");
        return String.format("%02d:%02d:00", Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
    }

    static JSONObject line(Object ledgerId, Object dr, Object cr) {
        JSONObject l = new JSONObject();
        Store.set(l, "LedgerId", ledgerId);
        Store.set(l, "Dr", Store.plain(dr));
        Store.set(l, "Cr", Store.plain(cr));
        return l;
    }

    /** Dates relative to today, as yyyy-MM-dd. */
    static final class LocalDates {
        static String daysBack(int days) {
            return java.time.LocalDate.parse(Store.today()).minusDays(days).toString();
        }
    }
}
