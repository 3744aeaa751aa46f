/*
 * Part of the stand-in for the app's backend (see StubServer): the visitors at the gate, their
 * alert settings and IVR calls, and the gate pass PDF; society staff and stock items.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VisitorRoutes {
    private VisitorRoutes() {
    }

    static final String NO_DATE = "0001-01-01T00:00:00";

    public static void register(StubServer s) {
        Store st = s.store;
        if (!CoreRoutes.SOCIETY_LISTS.contains("AlertSettings")) CoreRoutes.SOCIETY_LISTS.add("AlertSettings");

        s.on("GET", "visitor", call -> {
            String action = call.param("_Action", "");
            if (!action.isEmpty()) return Store.one("Visitors", out(st, act(s, call, action)));
            if (call.id != null) return Store.one("Visitors", out(st, s.found("Visitors", "VisitorId", call.id)));
            String idType = call.param("_idType", "AllVisitors");
            String id = call.param("_id", "");
            String from = call.param("_DateFrom", "");
            String to = call.param("_DateTo", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : st.ofSociety("Visitors", call.societyId())) {
                expectedToday(v);
                String day = v.optString("CheckInDate", "");
                boolean arrived = !day.isEmpty();
                if (!arrived) day = v.optString("ExpectedCheckInDate", "");
                String day10 = day.substring(0, Math.min(10, day.length()));
                boolean inDates = from.isEmpty() || (day10.compareTo(from) >= 0 && day10.compareTo(to.isEmpty() ? from : to) <= 0);
                boolean preAuthorized = !arrived && Store.number(v.opt("VisitorCategoryId")) == 2;
                boolean match;
                switch (idType) {
                    case "VisitorId": match = Store.same(v.opt("VisitorId"), id); inDates = true; break;
                    case "MobileNo": match = Store.same(v.opt("VisitorMobileNo"), id) && arrived; break;
                    case "UnitIdCategoryId": match = Store.same(v.opt("UnitId"), id) && Store.same(v.opt("VisitorCategoryId"), call.param("_AddlId")); break;
                    case "AllPreAuthorized": match = preAuthorized; break;
                    case "UnitIdPreAuthorized": match = preAuthorized && Store.same(v.opt("UnitId"), id); break;
                    default: match = arrived; break;
                }
                if (match && inDates) rows.add(out(st, v));
            }
            return Store.list("Visitors", rows);
        });
        Route save = call -> {
            JSONObject row = StubServer.withSociety(call);
            for (String key : new String[] {"CheckInDate", "ExpectedCheckInDate"}) {
                String date = row.isNull(key) ? "" : row.optString(key); // JSON null: no date
                Store.set(row, key, date.isEmpty() ? "" : date.substring(0, Math.min(10, date.length())));
            }
            Store.set(row, "CheckInTime", time(row.optString("CheckInDate"), row.optString("CheckInTime", "")));
            Store.set(row, "ExpectedCheckInTime", time(row.optString("ExpectedCheckInDate"), row.optString("ExpectedCheckInTime", "")));
            boolean isNew = Store.number(row.opt("VisitorId")) == 0;
            if (isNew) {
                Store.set(row, "AuthorisedBy", row.optString("AuthorisedBy", "0"));
                Store.set(row, "RejectedBy", "0");
                Store.set(row, "CheckOutDate", "");
                Store.set(row, "CheckOutTime", "");
                Store.set(row, "AttachmentURL", "");
                if (Store.number(row.opt("AuthorisedBy")) > 0) Store.set(row, "AuthorisedDate", Store.now());
            }
            return Store.one("Visitors", out(st, isNew ? st.add("Visitors", "VisitorId", row) : st.update("Visitors", "VisitorId", row)));
        };
        s.on("POST", "visitor", save);
        s.on("PUT", "visitor", save);
        s.on("DELETE", "visitor", call -> {
            if (st.delete("Visitors", "VisitorId", call.idOr("VisitorId")) == 0) throw new Fail("Record not found");
            return new JSONObject();
        });

        s.on("GET", "ivrcall", call -> {
            JSONObject visitor = s.found("Visitors", "VisitorId", call.param("_VisitorId"));
            JSONObject log = new JSONObject();
            Store.set(log, "SocietyId", visitor.opt("SocietyId"));
            Store.set(log, "VisitorId", visitor.opt("VisitorId"));
            Store.set(log, "UnitId", visitor.opt("UnitId"));
            Store.set(log, "number", call.param("_MobileNo"));
            Store.set(log, "status", "initiated");
            Store.set(log, "CreatedDate", Store.now());
            log = st.add("CallLogs", "CSId", log);
            Store.set(log, "campaign_id", log.opt("CSId"));
            JSONObject reply = new JSONObject();
            Store.set(reply, "status", "success");
            Store.set(reply, "Campaign_id", log.opt("CSId"));
            Store.set(reply, "message", "Call placed to " + call.param("_MobileNo"));
            return reply;
        });
        s.pdf("gatepass", call -> {
            JSONObject input = call.body.optJSONObject("_GatePassInput");
            JSONObject v = out(st, s.found("Visitors", "VisitorId", input == null ? null : input.opt("VisitorId")));
            List<String[]> rows = new ArrayList<>();
            for (String key : new String[] {"VisitorName", "VisitorMobileNo", "WingCode", "UnitNo", "VisitTypeDesc", "TotalHeadCount", "ExpectedCheckInDate", "CheckInDate", "VehicleNo"}) {
                rows.add(new String[] {key, v.optString(key)});
            }
            return Pdf.table(input.optString("ReportHeading", "GATE PASS"), new String[] {"Field", "Value"}, rows);
        });

        s.crud("staff", "Staffs", "StaffId", "Staffs");
        for (String method : new String[] {"POST", "PUT"}) {
            Route crud = s.routes.get(method + " staff"); // the crud's save, then the names, code and dates the list shows
            s.on(method, "staff", call -> Store.one("Staffs", staff(st, ((JSONObject) crud.handle(call)).getJSONArray("Staffs").getJSONObject(0))));
        }
        s.crud("stock", "Stocks", "StockId", "Stocks");
    }

    /** The check-in / check-out / approve / reject of one visitor, done by the call's _UserId. */
    static JSONObject act(StubServer s, Call call, String action) {
        JSONObject v = s.found("Visitors", "VisitorId", call.param("_Id"));
        JSONObject fields = new JSONObject();
        Store.set(fields, "VisitorId", v.opt("VisitorId"));
        switch (action.toLowerCase()) {
            case "checkin":
                String day = call.param("_CheckInDate", Store.today());
                if (day.matches("\\d{2}/\\d{2}/\\d{4}")) day = day.substring(6) + "-" + day.substring(3, 5) + "-" + day.substring(0, 2);
                Store.set(fields, "CheckInDate", day);
                Store.set(fields, "CheckInTime", time(day, call.param("_CheckInTime", "")));
                break;
            case "checkout":
                Store.set(fields, "CheckOutDate", call.param("_CheckOutDate"));
                Store.set(fields, "CheckOutTime", time(call.param("_CheckOutDate"), call.param("_CheckOutTime", "")));
                break;
            case "approve":
                Store.set(fields, "AuthorisedBy", call.param("_UserId"));
                Store.set(fields, "AuthorisedDate", Store.now());
                break;
            case "reject":
                Store.set(fields, "RejectedBy", call.param("_UserId"));
                Store.set(fields, "RejectedDate", Store.now());
                break;
            default:
                throw new Fail("Unknown action " + action);
        }
        return s.store.update("Visitors", "VisitorId", fields);
    }

    /** "yyyy-MM-ddTHH:mm:ss" from a day and an "H:m" time; empty when there is no day. */
    static String time(String day, String time) {
        if (day == null || day.isEmpty()) return "";
        if (time.contains("T")) return time;
        String[] hm = time.isEmpty() ? new String[] {"0", "0"} : time.split(":");
        return String.format(Locale.US, "%sT%02d:%02d:00", day.substring(0, 10), Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim()));
    }

    /** Seed rows expected "TODAY" get the day the store is first read. */
    static void expectedToday(JSONObject v) {
        if (v.optString("ExpectedCheckInDate").equals("TODAY")) {
            Store.set(v, "ExpectedCheckInDate", Store.today());
            Store.set(v, "ExpectedCheckInTime", Store.today() + v.optString("ExpectedCheckInTime").substring(5));
            Store.set(v, "AuthorisedDate", v.optString("AuthorisedDate").replace("TODAY", Store.today()));
        }
    }

    /** A visitor as the app reads it: unit, type names, user names, call logs, dates in full. */
    static JSONObject out(Store st, JSONObject v) {
        expectedToday(v);
        JSONObject o = Store.copy(v);
        JSONObject unit = st.find("Units", "UnitId", v.opt("UnitId"));
        Store.set(o, "WingCode", unit == null ? "" : unit.optString("WingCode"));
        Store.set(o, "UnitNo", unit == null ? "" : unit.optString("UnitNo"));
        JSONObject society = st.find("Societies", "SocietyId", v.opt("SocietyId"));
        Store.set(o, "VisitTypeDesc", desc(society, "VisitTypes", "VisitTypeId", v.opt("VisitTypeId")));
        Store.set(o, "VisitorTypeDesc", desc(society, "VisitorTypes", "VisitorTypeId", v.opt("VisitorTypeId")));
        Store.set(o, "VisitorCategoryDesc", desc(society, "VisitorCategories", "VisitorCategoryId", v.opt("VisitorCategoryId")));
        for (String who : new String[] {"AuthorisedBy", "RejectedBy"}) {
            JSONObject user = st.find("Users", "UserId", v.opt(who));
            Store.set(o, who, String.valueOf(Store.number(v.opt(who))));
            Store.set(o, who + "UserName", user == null ? "" : user.optString("UserName"));
            String date = who.equals("AuthorisedBy") ? "AuthorisedDate" : "RejectedDate";
            if (o.optString(date, "").isEmpty()) Store.set(o, date, NO_DATE);
        }
        for (String key : new String[] {"CheckInDate", "ExpectedCheckInDate", "CheckOutDate"}) {
            String date = v.optString(key, "");
            if (date.isEmpty()) {
                if (key.equals("CheckOutDate")) Store.set(o, key, NO_DATE);
                else if (key.equals("CheckInDate")) Store.set(o, key, null); // not checked in yet: JSON null
                else o.remove(key);
            } else {
                Store.set(o, key, date.substring(0, 10) + "T00:00:00");
            }
        }
        if (o.optString("CheckOutTime", "").isEmpty()) Store.set(o, "CheckOutTime", NO_DATE);
        if (o.optString("ExpectedCheckInTime", "").isEmpty()) o.remove("ExpectedCheckInTime");
        for (String key : new String[] {"VisitorFirmName", "VisitorAddress", "VehicleNo", "AttachmentURL"}) {
            if (!o.has(key) || o.isNull(key)) Store.set(o, key, "");
        }
        Store.set(o, "CallLogs", new JSONArray(st.where("CallLogs", "VisitorId", v.opt("VisitorId"))));
        // a photo uploaded for the visitor (upload.aspx, fileobjecttype "visitor"); the app appends
        // its own "&authtoken=..." to the address
        for (JSONObject photo : st.where("Attachments", "SourceId", Store.plain(v.opt("VisitorId")))) {
            if (photo.optString("Source").equalsIgnoreCase("visitor")) Store.set(o, "AttachmentURL", photo.optString("FileURL") + "?photo=" + photo.opt("AttachmentId"));
        }
        return o;
    }

    /** A saved staff row with its type and sub-type names, its code (ST and its id) and its dates as yyyy-MM-ddT00:00:00. */
    static JSONObject staff(Store st, JSONObject row) {
        JSONObject society = st.find("Societies", "SocietyId", row.opt("SocietyId"));
        Store.set(row, "StaffTypeDesc", desc(society, "StaffTypes", "StaffTypeId", row.opt("StaffTypeId")));
        Store.set(row, "StaffSubTypeDesc", desc(society, "StaffSubTypes", "StaffSubTypeId", row.opt("StaffSubTypeId")));
        Store.set(row, "StaffCode", String.format(Locale.US, "ST%03d", Store.number(row.opt("StaffId"))));
        for (String key : new String[] {"EffectiveDate", "EndDate"}) {
            if (row.optString(key).length() >= 10) Store.set(row, key, row.optString(key).substring(0, 10) + "T00:00:00");
        }
        return row;
    }

    static String desc(JSONObject society, String list, String idField, Object id) {
        JSONObject row = UnitsRoutes.in(society, list, idField, id);
        return row == null ? "" : row.optString(list.equals("VisitorCategories") ? "VisitorCategoryDesc" : idField.replace("Id", "Desc"));
    }
}
