package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend: what the start chain and the session call -
 * society, user, userauthentication, otp, forgotpin, societysettings, othersetting, ledger,
 * ledgergroup, unitowner, unitrenter, pdfrequest, pdf, uhexception, societysetup.
 */
public final class CoreRoutes {
    private CoreRoutes() {
    }

    /** The tables whose rows of the society are put into the _Society object the app keeps. */
    public static final List<String> SOCIETY_LISTS = new ArrayList<>(Arrays.asList(
            "Wings", "Units", "UnitTypes", "Charges", "ChargeTypes", "FinancialYears", "Labels", "Posts",
            "ContactInfos", "MemberClasses"));

    public static void register(StubServer s) {
        Store st = s.store;

        // ---- society ----
        s.open("GET", "society", call -> {
            String code = call.param("_Code");
            if (code != null) {
                JSONObject soc = st.find("Societies", "SocietyCode", code.trim());
                if (soc == null) throw new Fail("Invalid Society Code");
                return society(st, soc);
            }
            call.user();
            if (call.is("_SendData", "true")) {
                JSONArray all = new JSONArray();
                for (JSONObject soc : st.rows("Societies")) {
                    JSONObject o = new JSONObject();
                    Store.set(o, "SocietyId", soc.opt("SocietyId"));
                    Store.set(o, "SocietyName", soc.opt("SocietyName"));
                    all.put(o);
                }
                return all;
            }
            return society(st, s.found("Societies", "SocietyId", call.idOr("_SocietyId")));
        });
        s.on("PUT", "society", call -> {
            JSONObject fields = call.body.optJSONObject("_Society") != null ? call.body.optJSONObject("_Society") : call.body;
            JSONObject soc = s.found("Societies", "SocietyId", fields.has("SocietyId") ? fields.opt("SocietyId") : call.societyId());
            for (String key : fields.keySet()) {
                if (!(fields.opt(key) instanceof JSONArray) && !key.equals("SocietyId")) Store.set(soc, key, fields.opt(key));
            }
            return society(st, soc);
        });
        s.open("POST", "societysetup", call -> {
            JSONObject demo = st.rows("Societies").get(0);
            JSONObject soc = Store.copy(demo);
            for (String key : demo.keySet()) if (!(demo.opt(key) instanceof JSONArray)) soc.remove(key);
            for (String key : call.body.keySet()) {
                if (!key.equals("PIN")) Store.set(soc, key.equals("PINCode") ? "PIN" : key, call.body.opt(key));
            }
            Store.set(soc, "SocietyShortName", call.param("SocietyName", ""));
            Store.set(soc, "FreeSubscription", "true");
            Store.set(soc, "DealStatus", "0");
            Store.set(soc, "OnlinePayment", "false");
            Store.set(soc, "CopyrightText", "");
            Store.set(soc, "CreatedDate", Store.today() + "T00:00:00");
            st.add("Societies", "SocietyId", soc);
            Store.set(soc, "SocietyCode", "SOC" + soc.opt("SocietyId"));
            for (JSONObject fy : st.ofSociety("FinancialYears", Store.plain(demo.opt("SocietyId")))) {
                if (fy.optString("IsCurrent").equals("true")) {
                    JSONObject mine = Store.copy(fy);
                    Store.set(mine, "SocietyId", soc.opt("SocietyId"));
                    st.add("FinancialYears", "FYId", mine);
                }
            }
            return society(st, soc);
        });

        // ---- user ----
        s.open("GET", "user", call -> {
            String mobile = call.param("MobileNo");
            if (mobile != null) return usersByPhone(st, mobile.trim());
            call.user();
            if (call.id != null) return Store.one("Users", userOut(s.found("Users", "UserId", call.id)));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : st.ofSociety("Users", call.societyId())) out.add(userOut(u));
            return Store.list("Users", out);
        });
        s.open("POST", "user", call -> register(st, call));
        s.on("PUT", "user", call -> {
            JSONObject user = s.found("Users", "UserId", call.body.opt("UserId"));
            for (String key : call.body.keySet()) {
                if (user.has(key) && !key.equals("UserId") && !key.equals("SocietyId")) Store.set(user, key, call.body.opt(key));
            }
            return Store.one("Users", userOut(user));
        });
        s.on("DELETE", "user", call -> {
            if (st.delete("Users", "UserId", call.idOr("_Value")) == 0) throw new Fail("Record not found");
            return new JSONObject();
        });

        // ---- log in, OTP, forgotten PIN ----
        s.open("GET", "userauthentication", call -> {
            String userName = call.param("_UserName");
            if (userName == null) {
                call.user();
                return StubServer.status("OK", "Authenticated");
            }
            JSONObject user = null;
            for (JSONObject u : st.ofSociety("Users", call.param("_SocietyId"))) {
                if (u.optString("UserName").equalsIgnoreCase(userName.trim())) user = u;
            }
            if (user == null || !pinMatches(user, call.param("_PIN", ""), call.is("_PINEnc", "true"))) {
                throw new Fail("Invalid User Name or PIN");
            }
            if (user.optString("IsValidated").equals("false")) {
                throw new Fail("User is not validated yet. Validate with the OTP sent to you.");
            }
            Store.set(user, "LastLoginDate", Store.today() + "T00:00:00");
            JSONObject token = userOut(user);
            Store.set(token, "UserTokenId", st.table("UserTokens").length() + 1);
            Store.set(token, "AuthToken", st.issueToken(user));
            Store.set(token, "InstanceId", call.param("_InstanceId", ""));
            Store.set(token, "IssuedOn", Store.today() + "T00:00:00");
            Store.set(token, "ExpiresOn", user.optString("ExpiryDate", "1900-01-01T00:00:00"));
            Store.set(token, "IsSupportAdmin", "false");
            JSONObject soc = st.find("Societies", "SocietyId", user.opt("SocietyId"));
            Store.set(token, "SocietyCode", soc == null ? "" : soc.optString("SocietyCode"));
            Store.set(token, "Units", units(st, user)); // no units of his own: null (the app then offers the society's)
            List<JSONObject> rights = new ArrayList<>();
            for (JSONObject r : st.where("UserRights", "UserTypeId", user.opt("UserTypeId"))) {
                JSONObject one = Store.copy(r);
                one.remove("UserTypeId");
                rights.add(one);
            }
            Store.set(token, "UserRights", rights.isEmpty() ? null : new JSONArray(rights));
            List<JSONObject> notifications = CommunityRoutes.dated(st.where("Notifications", "UserId", user.opt("UserId")), "CreatedDate");
            int unread = 0;
            for (JSONObject n : notifications) {
                if (!n.optString("IsRead").equals("true")) unread++;
            }
            Store.set(token, "NotificationCount", String.valueOf(unread));
            Store.set(token, "Notifications", new JSONArray(notifications));
            st.table("UserTokens").put(token);
            JSONObject reply = new JSONObject();
            Store.set(reply, "_UserToken", token);
            return reply;
        });
        s.open("GET", "otp", call -> {
            JSONObject user = Store.number(call.param("_ObjectId")) > 0
                    ? st.find("Users", "UserId", call.param("_ObjectId"))
                    : findUser(st, call.param("_SocietyId"), call.param("_ObjectParams", ""));
            JSONObject otp = user == null ? null : st.find("Otps", "UserId", user.opt("UserId"));
            if (otp == null || !otp.optString("OTPCode").equalsIgnoreCase(call.param("_OTPCode", ""))
                    || !otp.optString("OTP").equals(call.param("_OTP", "").trim())) {
                throw new Fail("Invalid OTP");
            }
            st.delete("Otps", "UserId", user.opt("UserId"));
            Store.set(user, "IsValidated", "true");
            return StubServer.status("OK", "OTP validated");
        });
        s.open("GET", "forgotpin", call -> {
            JSONObject user = findUser(st, call.param("_SocietyId"), call.param("_UserName", ""));
            String mobile = call.param("_MobileNo", "0");
            if (user == null && !mobile.equals("0") && !mobile.isEmpty()) {
                for (JSONObject u : st.ofSociety("Users", call.param("_SocietyId"))) {
                    if (Store.same(u.opt("UserMobile"), mobile)) user = u;
                }
            }
            if (user == null) throw new Fail("No user found with this User Name or Mobile Number");
            message(st, "forgotpin", user.optString("UserMobile") + " " + user.optString("UserEmail"), "PIN reminder for " + user.optString("UserName"));
            return StubServer.status("OK", "PIN sent");
        });

        // ---- settings ----
        s.on("GET", "societysettings", call -> {
            String soc = call.societyId();
            JSONObject other = Store.list("OtherSettings", st.ofSociety("OtherSettings", soc));
            List<JSONObject> chargeLedgers = new ArrayList<>();
            for (JSONObject c : st.ofSociety("Charges", soc)) {
                chargeLedgers.add(pick(c, "ChargeId", "LedgerId", "LedgerName"));
            }
            // unit ledgers: a member's own units (My Ledger lists them all), else every unit of the society;
            // each with the society's (first) collection type, by which online payment looks a unit's ledger up
            List<JSONObject> units = new ArrayList<>();
            JSONArray unitIds = call.user().optJSONArray("UnitIds");
            for (int i = 0; unitIds != null && i < unitIds.length(); i++) {
                JSONObject unit = st.find("Units", "UnitId", unitIds.opt(i));
                if (unit != null) units.add(unit);
            }
            if (units.isEmpty()) units = st.ofSociety("Units", soc);
            JSONArray types = s.found("Societies", "SocietyId", soc).optJSONArray("CollectionTypes");
            Object type = types == null || types.length() == 0 ? null : types.getJSONObject(0).opt("CollectionTypeId");
            List<JSONObject> unitLedgers = new ArrayList<>();
            for (JSONObject u : units) {
                JSONObject l = st.find("Ledgers", "LedgerId", u.opt("UnitLedgerId"));
                JSONObject row = pick(u, "UnitId", "WingCode", "UnitNo");
                Store.set(row, "LedgerId", u.opt("UnitLedgerId"));
                Store.set(row, "LedgerName", l == null ? "" : l.optString("LedgerName"));
                Store.set(row, "CollectionTypeId", Store.plain(type));
                unitLedgers.add(row);
            }
            JSONObject reply = new JSONObject();
            Store.set(reply, "OtherSettingMessage", withOk(other));
            Store.set(reply, "ChargeLedgerMessage", withOk(Store.list("ChargeLedgers", chargeLedgers)));
            Store.set(reply, "UnitLedgerMessage", withOk(Store.list("UnitLedgers", unitLedgers)));
            return reply;
        });
        s.crud("othersetting", "OtherSettings", "SettingId", "OtherSettings");

        // ---- ledgers ----
        s.crud("ledgergroup", "LedgerGroups", "LedgerGroupId", "LedgerGroups");
        s.crud("ledger", "Ledgers", "LedgerId", "Ledgers");
        s.on("POST", "ledger", call -> Store.one("Ledgers", ledgerOut(st, st.add("Ledgers", "LedgerId", StubServer.withSociety(call))))); // a new or edited ledger as the list shows it
        s.on("PUT", "ledger", call -> Store.one("Ledgers", ledgerOut(st, st.update("Ledgers", "LedgerId", call.body))));

        // the owner home: per unit of the user, its ledger balance, last bill (Bills) and last payment
        // (the latest voucher line crediting the unit's ledger)
        s.on("GET", "userunitoutstanding", call -> {
            JSONObject user = s.found("Users", "UserId", call.param("_Id", Store.plain(call.user().opt("UserId"))));
            JSONArray unitIds = user.optJSONArray("UnitIds");
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; unitIds != null && i < unitIds.length(); i++) {
                JSONObject unit = st.find("Units", "UnitId", unitIds.opt(i));
                if (unit == null) continue;
                JSONObject row = pick(unit, "UnitId", "WingCode", "UnitNo", "PresentOwnerText");
                JSONObject ledger = st.find("Ledgers", "LedgerId", unit.opt("UnitLedgerId"));
                Store.set(row, "LedgerId", unit.opt("UnitLedgerId"));
                Store.set(row, "CollectionTypeId", "1");
                Store.set(row, "CollectionTypeDesc", "Maintenance");
                Store.set(row, "CurrentBalance", ledger == null ? "0" : ledgerOut(st, ledger).optString("Balance"));
                Store.set(row, "AsOnDate", Store.today());
                JSONObject bill = null;
                for (JSONObject b : st.where("Bills", "UnitId", unit.opt("UnitId"))) {
                    if (bill == null || b.optString("VoucherDate").compareTo(bill.optString("VoucherDate")) > 0) bill = b;
                }
                Store.set(row, "LastBillAmount", bill == null ? null : bill.opt("NetAmount"));
                Store.set(row, "LastBillDate", bill == null ? "0001-01-01" : bill.optString("VoucherDate"));
                Store.set(row, "LastBillDueDate", bill == null ? "0001-01-01" : bill.optString("DueDate", "0001-01-01"));
                String paidOn = "0001-01-01";
                double paid = 0;
                for (JSONObject v : st.rows("Vouchers")) {
                    JSONArray lines = v.optJSONArray("VoucherDetails");
                    for (int j = 0; lines != null && j < lines.length(); j++) {
                        JSONObject line = lines.optJSONObject(j);
                        if (Store.same(line.opt("LedgerId"), unit.opt("UnitLedgerId")) && Store.amount(line.opt("Cr")) > 0
                                && v.optString("VoucherDate").compareTo(paidOn) >= 0) {
                            paidOn = v.optString("VoucherDate");
                            paid = Store.amount(line.opt("Cr"));
                        }
                    }
                }
                Store.set(row, "LastPayment", String.valueOf(paid));
                Store.set(row, "LastPaymentDate", paidOn);
                out.add(row);
            }
            return Store.list("UserUnitOutstandings", out);
        });

        // ---- owners and renters ----
        members(s, "unitowner", "UnitOwners", "UnitOwnerId", "_UnitOwner");
        members(s, "unitrenter", "UnitRenters", "UnitRenterId", "_UnitRenter");

        // ---- reports by e-mail, PDFs, crash reports ----
        s.on("POST", "pdfrequest", call -> {
            JSONObject req = StubServer.withSociety(call);
            Store.set(req, "RequestedOn", Store.today());
            st.add("PdfRequests", "PdfRequestId", req);
            String to = call.param("EmailTo", "");
            return StubServer.status("OK", "The report will be e-mailed" + (to.isEmpty() ? "" : " to " + to) + ".");
        });
        s.on("POST", "pdf", call -> {
            String type = call.param("PDFInputType", "").toLowerCase();
            Route r = s.pdfs.get(type);
            if (r != null) return r.handle(call);
            System.err.println("[stub server] no PDF renderer for " + type + "; the request is printed");
            List<String[]> rows = new ArrayList<>();
            for (String key : call.body.keySet()) rows.add(new String[] {key, String.valueOf(call.body.opt(key))});
            return Pdf.table(type, new String[] {"Field", "Value"}, rows);
        });
        // the default person picture (R.string.personurl)
        s.open("GET", "person.png", call -> png(0xFF9E9E9E));
        s.open("POST", "uhexception", call -> {
            System.err.println("[stub server] crash report from the app:\n" + call.param("UHEmailBody", ""));
            st.add("CrashReports", "CrashReportId", StubServer.withSociety(call));
            return new JSONObject();
        });
    }

    /** A 96x96 PNG of one plain colour (ARGB). */
    public static byte[] png(int argb) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, argb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** {"_Society": society row + its lists (SOCIETY_LISTS, Users, AdminUsers)}. */
    public static JSONObject society(Store st, JSONObject row) {
        JSONObject soc = Store.copy(row);
        String id = Store.plain(row.opt("SocietyId"));
        for (String name : SOCIETY_LISTS) Store.set(soc, name, new JSONArray(st.ofSociety(name, id)));
        // the society's own alert settings are its rows with no unit; a unit's rows are the unit's
        if (soc.has("AlertSettings")) Store.set(soc, "AlertSettings", new JSONArray(st.where("AlertSettings", "UnitId", "0")));
        JSONArray users = new JSONArray();
        JSONArray admins = new JSONArray();
        for (JSONObject u : st.ofSociety("Users", id)) {
            JSONObject out = userOut(u);
            out.remove("UserPIN");
            Store.set(out, "Units", units(st, u));
            users.put(out);
            if (!u.optString("IsAdmin").equals("false")) admins.put(out);
        }
        Store.set(soc, "Users", users);
        Store.set(soc, "AdminUsers", admins);
        JSONObject reply = new JSONObject();
        Store.set(reply, "_Society", soc);
        return reply;
    }

    /** The user's own unit rows, or null when he has none. */
    static JSONArray units(Store st, JSONObject user) {
        JSONArray units = new JSONArray();
        JSONArray unitIds = user.optJSONArray("UnitIds");
        for (int i = 0; unitIds != null && i < unitIds.length(); i++) {
            JSONObject unit = st.find("Units", "UnitId", unitIds.opt(i));
            if (unit != null) units.put(unit);
        }
        return units.length() == 0 ? null : units;
    }

    /** A user as the app reads it (no unit id list). */
    static JSONObject userOut(JSONObject user) {
        JSONObject out = Store.copy(user);
        out.remove("UnitIds");
        return out;
    }

    static JSONObject findUser(Store st, String societyId, String userName) {
        for (JSONObject u : st.ofSociety("Users", societyId)) {
            if (u.optString("UserName").equalsIgnoreCase(userName.trim())) return u;
        }
        return null;
    }

    /** The PIN the app sends is scaled by 1990/1207 (_PINEnc "true"); the store keeps it scaled. */
    static boolean pinMatches(JSONObject user, String sent, boolean scaled) {
        try {
            double kept = Double.parseDouble(user.optString("UserPIN"));
            double got = Double.parseDouble(sent.trim());
            return Math.abs((scaled ? got : got * 1990 / 1207) - kept) < 1e-6;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** {UsersByPhone:[...]}: Login for the users with this mobile, Register for owners/renters with it. */
    static JSONObject usersByPhone(Store st, String mobile) {
        List<JSONObject> actions = new ArrayList<>();
        if (!filled(mobile)) return Store.list("UsersByPhone", actions);
        for (JSONObject u : st.rows("Users")) {
            if (Store.same(u.opt("UserMobile"), mobile)) actions.add(action(st, "Login", u.opt("SocietyId"), u.optString("UserName"), u.optString("UserTypeDesc")));
        }
        String[][] kinds = {{"UnitOwners", "OwnerMobile", "Owner", "2"}, {"UnitRenters", "RenterMobile", "Renter", "5"}};
        for (String[] k : kinds) {
            for (JSONObject m : st.rows(k[0])) {
                if (!Store.same(m.opt(k[1] + "1"), mobile) && !Store.same(m.opt(k[1] + "2"), mobile)) continue;
                boolean hasUser = false;
                for (JSONObject u : st.ofSociety("Users", Store.plain(m.opt("SocietyId")))) {
                    hasUser |= Store.same(u.opt("UserMobile"), mobile) && Store.same(u.opt("UserTypeId"), k[3]);
                }
                if (!hasUser) actions.add(action(st, "Register", m.opt("SocietyId"), "", k[2]));
            }
        }
        return Store.list("UsersByPhone", actions);
    }

    private static JSONObject action(Store st, String type, Object societyId, String userName, String userTypeDesc) {
        JSONObject soc = st.find("Societies", "SocietyId", societyId);
        JSONObject a = new JSONObject();
        Store.set(a, "ActionType", type);
        Store.set(a, "SocietyId", societyId);
        Store.set(a, "SocietyCode", soc == null ? "" : soc.optString("SocietyCode"));
        Store.set(a, "SocietyName", soc == null ? "" : soc.optString("SocietyName"));
        Store.set(a, "UserName", userName);
        Store.set(a, "UserTypeDesc", userTypeDesc);
        return a;
    }

    /**
     * A new user (registration or trial admin). Owners (2) and renters (5) must match a member's
     * mobile or e-mail in the society's records; they get that member's units. A mobile number gets
     * an OTP, else a validation e-mail; both are recorded in Messages.
     */
    static JSONObject register(Store st, Call call) {
        JSONObject user = StubServer.withSociety(call);
        String soc = Store.plain(user.opt("SocietyId"));
        String name = user.optString("UserName").trim();
        if (name.isEmpty()) throw new Fail("User Name is required");
        if (findUser(st, soc, name) != null) throw new Fail("User Name " + name + " already exists in this Society");
        String type = Store.plain(user.opt("UserTypeId"));
        JSONArray unitIds = new JSONArray();
        if ("2".equals(type) || "5".equals(type)) {
            String[] k = "2".equals(type) ? new String[] {"UnitOwners", "Owner"} : new String[] {"UnitRenters", "Renter"};
            for (JSONObject m : st.ofSociety(k[0], soc)) {
                for (String n : new String[] {"1", "2"}) {
                    if (filled(m.opt(k[1] + "Mobile" + n)) && Store.same(m.opt(k[1] + "Mobile" + n), user.opt("UserMobile"))
                            || filled(m.opt(k[1] + "Email" + n)) && Store.same(m.opt(k[1] + "Email" + n), user.opt("UserEmail"))) {
                        unitIds.put(m.opt("UnitId"));
                        break;
                    }
                }
            }
            if (unitIds.length() == 0) throw new Fail("The mobile number or e-mail does not match the Society's records");
        }
        String[] types = {"", "Admin", "Owner", "Manager", "Security", "Renter"};
        int t = (int) Store.number(type);
        Store.set(user, "UserTypeDesc", t > 0 && t < types.length ? types[t] : "");
        Store.set(user, "IsAdmin", String.valueOf(user.opt("IsAdmin")));
        Store.set(user, "IsSuperAdmin", "false");
        Store.set(user, "IsValidated", "false");
        Store.set(user, "ExpiryDate", "1900-01-01T00:00:00");
        Store.set(user, "LastLoginDate", "1900-01-01T00:00:00");
        Store.set(user, "UnitIds", unitIds);
        st.add("Users", "UserId", user);
        boolean sms = Store.number(user.opt("UserMobile")) > 0;
        JSONObject otp = new JSONObject();
        Store.set(otp, "UserId", user.opt("UserId"));
        Store.set(otp, "OTPCode", "USR");
        Store.set(otp, "OTP", String.valueOf(100000 + (int) (Math.random() * 900000)));
        st.table("Otps").put(otp);
        message(st, sms ? "otp" : "validationemail", sms ? user.optString("UserMobile") : user.optString("UserEmail"), "OTP " + otp.optString("OTP"));
        JSONObject reply = new JSONObject();
        Store.set(reply, "_User", userOut(user));
        Store.set(reply, "ValidationEmailSent", String.valueOf(!sms));
        Store.set(reply, "OTPSent", String.valueOf(sms));
        return reply;
    }

    private static boolean filled(Object v) {
        String s = Store.plain(v);
        return s != null && !s.isEmpty() && !s.equals("0");
    }

    /** Records an SMS or e-mail that the backend would send. */
    static void message(Store st, String type, String to, String text) {
        JSONObject m = new JSONObject();
        Store.set(m, "Type", type);
        Store.set(m, "To", to);
        Store.set(m, "Text", text);
        st.add("Messages", "MessageId", m);
    }

    /**
     * Owners or renters: GET lists the society's rows changed after UpdatedOnAfter (yyyy-M-d),
     * GET /{id} gives {single: row} (and {table: [row]}), POST/PUT store the row (dated today, with
     * its member class name; the unit's PresentOwnerText follows a new owner), DELETE /{id}.
     */
    static void members(StubServer s, String resource, String table, String idField, String single) {
        Store st = s.store;
        s.on("GET", resource, call -> {
            if (call.id != null && !call.id.equals("0")) return member(table, single, s.found(table, idField, call.id));
            String after = call.param("UpdatedOnAfter", "1900-01-01");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : st.ofSociety(table, call.societyId())) {
                if (date(m.optString("LastUpdatedDate", "1900-01-01")) > date(after)) out.add(m);
            }
            return Store.list(table, out);
        });
        Route save = call -> {
            JSONObject row = StubServer.withSociety(call);
            Store.set(row, "LastUpdatedDate", Store.today());
            JSONObject unit = st.find("Units", "UnitId", row.opt("UnitId"));
            JSONObject memberClass = st.find("MemberClasses", "MemberClassId", row.opt("MemberClassId"));
            if (memberClass != null) Store.set(row, "MemberClassDesc", memberClass.opt("MemberClassDesc"));
            if (unit != null) {
                Store.set(row, "WingCode", unit.opt("WingCode"));
                Store.set(row, "UnitNo", unit.opt("UnitNo"));
            }
            boolean isNew = Store.number(row.opt(idField)) == 0;
            JSONObject saved = isNew ? st.add(table, idField, row) : st.update(table, idField, row);
            if (table.equals("UnitOwners") && unit != null) {
                String name = (saved.optString("OwnerFirstName") + " " + saved.optString("OwnerLastName")).trim();
                Store.set(saved, "OwnerNameWithEffectiveDate", name + " (" + saved.optString("EffectiveDate") + ")");
                String end = saved.optString("OwnershipEndDate", "");
                if (end.isEmpty() || end.equals("null") || end.startsWith("1900")) {
                    Store.set(unit, "PresentOwnerText", name);
                }
            }
            return member(table, single, saved);
        };
        s.on("POST", resource, save);
        s.on("PUT", resource, save);
        s.on("DELETE", resource, call -> {
            if (st.delete(table, idField, call.idOr(idField)) == 0) throw new Fail("Record not found");
            return new JSONObject();
        });
    }

    private static JSONObject member(String table, String single, JSONObject row) {
        JSONObject reply = Store.one(table, row);
        Store.set(reply, single, row);
        return reply;
    }

    /** A ledger with its group and nature names, its opening balances' years and dates, and its balance (opening balances + voucher lines, Dr > 0). */
    static JSONObject ledgerOut(Store st, JSONObject ledger) {
        JSONObject out = Store.copy(ledger);
        JSONObject group = st.find("LedgerGroups", "LedgerGroupId", ledger.opt("LedgerGroupId"));
        if (group != null) {
            Store.set(out, "LedgerGroupDesc", group.opt("LedgerGroupDesc"));
            Store.set(out, "LedgerTypeId", group.opt("LedgerTypeId"));
        }
        JSONObject nature = UnitsRoutes.in(st.find("Societies", "SocietyId", ledger.opt("SocietyId")), "LedgerNatures", "LedgerNatureId", ledger.opt("LedgerNatureId"));
        if (nature != null) Store.set(out, "LedgerNatureDesc", nature.opt("LedgerNatureDesc"));
        double balance = 0;
        JSONArray obs = out.optJSONArray("LedgerOBs");
        for (int i = 0; obs != null && i < obs.length(); i++) {
            JSONObject ob = obs.optJSONObject(i);
            JSONObject fy = st.find("FinancialYears", "FYId", ob.opt("FYId"));
            if (fy != null && !ob.has("OBDate")) { // a seed row: its year's name and first day, as a row saved from the app
                Store.set(ob, "FYShortDesc", fy.opt("FYShortDesc"));
                Store.set(ob, "OBDate", fy.opt("DateFrom"));
            }
            if (fy != null && fy.optString("IsCurrent").equals("true")) balance += Store.amount(ob.opt("Dr")) - Store.amount(ob.opt("Cr"));
        }
        for (JSONObject v : st.rows("Vouchers")) {
            JSONArray lines = v.optJSONArray("VoucherDetails");
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject line = lines.optJSONObject(i);
                if (Store.same(line.opt("LedgerId"), ledger.opt("LedgerId"))) balance += Store.amount(line.opt("Dr")) - Store.amount(line.opt("Cr"));
            }
        }
        Store.set(out, "Balance", String.valueOf(Math.round(balance * 100) / 100.0));
        Store.set(out, "BalanceDate", Store.today());
        return out;
    }

    static JSONObject pick(JSONObject row, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) Store.set(o, k, row.opt(k));
        return o;
    }

    static JSONObject withOk(JSONObject o) {
        Store.set(o, "Status", "OK");
        Store.set(o, "StatusMessage", "");
        return o;
    }

    /** A date as yyyy-M-d (month and day with or without a leading zero), as a number of days. */
    static long date(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.US);
            return f.parse(text.length() > 10 ? text.substring(0, 10) : text).getTime() / 86400000L;
        } catch (ParseException e) {
            return 0;
        }
    }
}
