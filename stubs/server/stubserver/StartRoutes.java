// Part of the stand-in for the app's backend (test code): the endpoints of the start and admin
// screens - the new-society enquiry, user unlock, the knowledge base, society admins and managers,
// and the admin dashboard. Replies are computed from the store.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartRoutes {

    public static void register(StubServer s) {
        Store st = s.store;
        // NewSoc4: the whole new-society draft, kept as sent
        s.open("POST", "enquiry", call -> {
            st.add("Enquiries", "EnquiryId", Store.copy(call.body));
            return new JSONObject();
        });
        // UserManage: GET user ?_IdType=UnlockUserId&_Value=<UserId>; every other GET as before
        Route users = s.routes.get("GET user");
        s.open("GET", "user", call -> {
            if (!call.is("_IdType", "UnlockUserId")) return users.handle(call);
            call.user();
            Store.set(s.found("Users", "UserId", call.param("_Value")), "IsLocked", "false");
            return StubServer.status("OK", "User unlocked");
        });
        // Registration2 / CreateTrial: admins and managers give an e-mail and validate by it
        // (ValidationEmailSent); owners and renters with a mobile get an OTP, as before
        Route register = s.routes.get("POST user");
        s.open("POST", "user", call -> {
            Object mobile = call.body.opt("UserMobile");
            String type = Store.plain(call.body.opt("UserTypeId"));
            if (mobile == null || !(type.equals("1") || type.equals("3")) || call.body.optString("UserEmail").trim().isEmpty()) return register.handle(call);
            call.body.remove("UserMobile");
            JSONObject reply = (JSONObject) register.handle(call);
            JSONObject user = reply.getJSONObject("_User");
            Store.set(user, "UserMobile", mobile);
            Store.set(st.find("Users", "UserId", user.opt("UserId")), "UserMobile", mobile);
            return reply;
        });
        // SwitchSociety: the token lists the societies where a user has the same e-mail
        Route login = s.routes.get("GET userauthentication");
        s.open("GET", "userauthentication", call -> {
            Object reply = login.handle(call);
            JSONObject token = ((JSONObject) reply).optJSONObject("_UserToken");
            if (token == null) return reply;
            JSONArray societies = new JSONArray();
            for (JSONObject u : st.where("Users", "UserEmail", token.optString("UserEmail"))) {
                JSONObject soc = st.find("Societies", "SocietyId", u.opt("SocietyId"));
                if (soc != null) societies.put(new JSONObject().put("SocietyId", soc.opt("SocietyId")).put("SocietyName", soc.opt("SocietyName")));
            }
            return ((JSONObject) reply).put("_UserToken", token.put("SocietiesWithUserEmail", societies));
        });
        // UserManage groups _Society.Users under the units by UnitId: one row per unit of a user
        Route society = s.routes.get("GET society");
        s.open("GET", "society", call -> {
            Object reply = society.handle(call);
            JSONObject soc = reply instanceof JSONObject ? ((JSONObject) reply).optJSONObject("_Society") : null;
            if (soc == null) return reply;
            JSONArray rows = new JSONArray();
            for (int i = 0; i < soc.getJSONArray("Users").length(); i++) {
                JSONObject u = soc.getJSONArray("Users").getJSONObject(i);
                JSONArray units = st.find("Users", "UserId", u.opt("UserId")).optJSONArray("UnitIds");
                for (int k = 0; units != null && k < units.length(); k++) rows.put(new JSONObject(u.toString()).put("UnitId", units.opt(k)));
                if (units == null || units.length() == 0) rows.put(u.put("UnitId", 0));
            }
            soc.put("Users", rows);
            return reply;
        });
        // Help / HelpView: module names, a module's articles, one article
        s.on("GET", "ka", call -> {
            if (call.is("_idType", "KAId")) return Store.one("KnowledgeArticles", s.found("KnowledgeArticles", "KAId", call.id));
            if (call.is("_idType", "Module")) return Store.list("KnowledgeArticles", st.where("KnowledgeArticles", "Module", call.param("_data", "")));
            JSONArray modules = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject ka : st.rows("KnowledgeArticles")) {
                if (!seen.contains(ka.optString("Module"))) modules.put(ka.optString("Module"));
                seen.add(ka.optString("Module"));
            }
            return new JSONObject().put("ModuleValues", modules);
        });
        // SocietyAdmin / SocietyManager (+ Details): the admins and managers of the society named
        s.crud("societyadmin", "SocietyAdmins", "SocietyAdminId", "SocietyAdmins");
        s.crud("societymanager", "SocietyManagers", "SocietyManagerId", "SocietyManagers");
        // UserDashboard: one financial year of the society
        s.on("GET", "dashboard", call -> dashboard(st, call.societyId(), s.found("FinancialYears", "FYId", call.param("_FYId"))));
    }

    static JSONObject dashboard(Store st, String societyId, JSONObject fy) throws Exception {
        long from = CoreRoutes.date(fy.optString("DateFrom")), to = CoreRoutes.date(fy.optString("DateTo"));
        JSONObject d = new JSONObject();
        JSONObject last = null;
        for (JSONObject b : st.ofSociety("BillBatches", societyId)) {
            if (Store.same(b.opt("FYId"), fy.opt("FYId")) && (last == null || CoreRoutes.date(b.optString("BillDate")) > CoreRoutes.date(last.optString("BillDate")))) last = b;
        }
        d.put("LastBillDate", last == null ? JSONObject.NULL : dateTime(last.optString("BillDate")));
        d.put("LastBillDueDate", last == null ? JSONObject.NULL : dateTime(last.optString("DueDate")));
        balance(st, societyId, "DEFAULT_BANK_LEDGERID", d, "BankLedgerId", "DefaultBankBalance", "DefaultBankBalanceDate");
        balance(st, societyId, "DEFAULT_CASH_LEDGERID", d, "CashLedgerId", "CashBalance", "CashBalanceDate");
        String[][] unposted = {{"UnPostedBR", "6"}, {"UnPostedCR", "3"}, {"UnPostedBP", "8"}, {"UnPostedCP", "7"}};
        for (String[] u : unposted) {
            int n = 0;
            for (JSONObject v : st.ofSociety("Vouchers", societyId)) {
                long day = CoreRoutes.date(v.optString("VoucherDate"));
                if (Store.same(v.opt("VoucherTypeId"), u[1]) && v.optString("Posted").equals("false") && day >= from && day <= to) n++;
            }
            d.put(u[0], String.valueOf(n));
        }
        int reported = 0;
        for (JSONObject p : st.ofSociety("UnitPayments", societyId)) if (Store.same(p.opt("PmtStatusId"), 1)) reported++;
        d.put("ReportedPayments", String.valueOf(reported));
        return new JSONObject().put("Dashboard", d);
    }

    /** The balance of the ledger that the society's setting names; none when the setting is empty. */
    static void balance(Store st, String societyId, String setting, JSONObject d, String idKey, String amountKey, String dateKey) throws Exception {
        JSONObject ledger = null;
        for (JSONObject o : st.ofSociety("OtherSettings", societyId)) {
            if (o.optString("SettingCode").equals(setting)) ledger = st.find("Ledgers", "LedgerId", o.opt("SettingValue"));
        }
        if (ledger == null) {
            d.put(dateKey, JSONObject.NULL);
            return;
        }
        JSONObject out = CoreRoutes.ledgerOut(st, ledger);
        d.put(idKey, Store.plain(ledger.opt("LedgerId")));
        d.put(amountKey, out.optString("Balance"));
        d.put(dateKey, dateTime(out.optString("BalanceDate")));
    }

    static String dateTime(String date) {
        return (date.length() > 10 ? date.substring(0, 10) : date) + "T00:00:00";
    }
}
