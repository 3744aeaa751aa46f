package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend: the community screens - contactgroup, contact,
 * notice, usernotification, request, requeststatus, poll, pollresponse, committee, meeting and
 * the e-mails (email).
 */
public final class CommunityRoutes {
    private CommunityRoutes() {
    }

    /** Seed rows give "DaysAgo" instead of a fixed date: the date field is set from it once. */
    static List<JSONObject> dated(List<JSONObject> rows, String field) {
        for (JSONObject row : rows) {
            if (row.has("DaysAgo")) {
                Date day = new Date(System.currentTimeMillis() - Store.number(row.opt("DaysAgo")) * 86400000L);
                Store.set(row, field, new SimpleDateFormat(field.equals("CreatedDate") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd").format(day));
                row.remove("DaysAgo");
            }
        }
        return rows;
    }

    public static void register(StubServer s) {
        Store st = s.store;

        // ---- important contacts ----
        s.on("GET", "contactgroup", call -> {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject g : st.ofSociety("ContactGroups", call.societyId())) {
                JSONObject group = Store.copy(g);
                List<JSONObject> contacts = new ArrayList<>();
                for (JSONObject c : st.where("Contacts", "ContactGroupId", g.opt("ContactGroupId"))) contacts.add(contact(st, c));
                Store.set(group, "Contacts", new JSONArray(contacts));
                groups.add(group);
            }
            return Store.list("ContactGroups", groups);
        });
        s.on("GET", "contact", call -> Store.set(new JSONObject(), "_Contact", contact(st, s.found("Contacts", "ContactId", call.id))));
        Route saveContact = call -> Store.set(new JSONObject(), "_Contact", contact(st, UnitsRoutes.save(st, call, "Contacts", "ContactId")));
        s.on("POST", "contact", saveContact);
        s.on("PUT", "contact", saveContact);
        s.on("DELETE", "contact", call -> UnitsRoutes.remove(st, "Contacts", "ContactId", call.id));

        // ---- notice board: public notices (UnitId 0) and notices to the user's units ----
        s.on("GET", "notice", call -> {
            if (call.param("id") != null) return Store.set(new JSONObject(), "_Notice", notice(st, dated(List.of(s.found("Notices", "NoticeId", call.param("id"))), "NoticeDate").get(0)));
            JSONObject user = call.user();
            String from = call.param("_DateFrom", "1900-01-01");
            String to = call.param("_DateTo", "9999-12-31");
            List<JSONObject> society = new ArrayList<>();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject n : dated(st.ofSociety("Notices", call.societyId()), "NoticeDate")) {
                String date = n.optString("NoticeDate");
                if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
                if (Store.number(n.opt("UnitId")) == 0) society.add(notice(st, n));
                else if (UnitsRoutes.ownUnit(user, n.opt("UnitId"))) mine.add(notice(st, n));
            }
            JSONObject reply = Store.list("SocietyNotices", society);
            return Store.set(reply, "UnitNotices", new JSONArray(mine));
        });
        Route saveNotice = call -> {
            JSONObject n = StubServer.withSociety(call);
            if (!n.has("UnitId")) Store.set(n, "UnitId", 0);
            if (Store.number(n.opt("NoticeId")) == 0) Store.set(n, "NoticeDate", Store.today());
            n = Store.number(n.opt("NoticeId")) == 0 ? st.add("Notices", "NoticeId", n) : st.update("Notices", "NoticeId", n);
            return Store.set(new JSONObject(), "_Notice", notice(st, n));
        };
        s.on("POST", "notice", saveNotice);
        s.on("PUT", "notice", saveNotice);
        s.on("DELETE", "notice", call -> UnitsRoutes.remove(st, "Notices", "NoticeId", call.id));

        // ---- notifications: a POST sends one to every user of the society ----
        s.on("GET", "usernotification", call -> Store.list("Notifications", dated(st.where("Notifications", "UserId", Store.plain(call.param("_id"))), "CreatedDate")));
        s.on("POST", "usernotification", call -> {
            int sent = 0;
            for (JSONObject user : st.ofSociety("Users", call.societyId())) {
                JSONObject n = Store.copy(call.body);
                Store.set(n, "UserId", user.opt("UserId"));
                Store.set(n, "SocietyId", user.opt("SocietyId"));
                Store.set(n, "CreatedDate", Store.now());
                Store.set(n, "IsRead", "false");
                st.add("Notifications", "NotificationId", n);
                sent++;
            }
            return StubServer.status("OK", "Notification sent to " + sent + " users.");
        });
        s.on("PUT", "usernotification", call -> {
            JSONObject fields = new JSONObject();
            Store.set(fields, "NotificationId", call.body.opt("NotificationId"));
            Store.set(fields, "IsRead", String.valueOf(call.body.opt("IsRead")));
            return Store.one("Notifications", st.update("Notifications", "NotificationId", fields));
        });
        s.on("DELETE", "usernotification", call -> UnitsRoutes.remove(st, "Notifications", "NotificationId", call.id));

        // ---- member requests and their status history ----
        s.on("GET", "request", call -> {
            String id = call.param("_Id", "0");
            String status = call.param("_StatusId", "0");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : dated(st.ofSociety("Requests", call.societyId()), "CreatedDate")) {
                if (call.is("_IdType", "UserRequestId") && !Store.same(r.opt("UserRequestId"), id)) continue;
                if (call.is("_IdType", "UnitId") && !Store.same(r.opt("UnitId"), id)) continue;
                if (!status.equals("0") && !Store.same(r.opt("StatusId"), status)) continue;
                out.add(r);
            }
            return Store.list("Requests", out);
        });
        Route saveRequest = call -> {
            JSONObject r = StubServer.withSociety(call);
            boolean isNew = Store.number(r.opt("UserRequestId")) == 0;
            JSONObject soc = st.find("Societies", "SocietyId", r.opt("SocietyId"));
            JSONObject type = UnitsRoutes.in(soc, "RequestTypes", "RequestTypeId", r.opt("RequestTypeId"));
            JSONObject nature = UnitsRoutes.in(soc, "RequestNatures", "RequestNatureId", r.opt("RequestNatureId"));
            JSONObject unit = st.find("Units", "UnitId", r.opt("UnitId"));
            Store.set(r, "RequestType", type == null ? "" : type.opt("RequestTypeDesc"));
            Store.set(r, "RequestNature", nature == null ? "" : nature.opt("RequestNatureDesc"));
            Store.set(r, "WingCode", unit == null ? "" : unit.opt("WingCode"));
            Store.set(r, "UnitNo", unit == null ? "" : unit.opt("UnitNo"));
            if (isNew) {
                Store.set(r, "CreatedDate", Store.now());
                Store.set(r, "RequestStatuses", new JSONArray());
                if (!r.has("RequestAttachments")) Store.set(r, "RequestAttachments", new JSONArray());
                r = st.add("Requests", "UserRequestId", r);
                addStatus(st, r, 1, r.opt("UserId"), "");
                return Store.one("Requests", r);
            }
            return Store.one("Requests", st.update("Requests", "UserRequestId", r));
        };
        s.on("POST", "request", saveRequest);
        s.on("PUT", "request", saveRequest);
        s.on("DELETE", "request", call -> UnitsRoutes.remove(st, "Requests", "UserRequestId", call.id));
        s.on("POST", "requeststatus", call -> {
            JSONObject r = s.found("Requests", "UserRequestId", call.body.opt("UserRequestId"));
            JSONObject entry = addStatus(st, r, Store.number(call.body.opt("StatusId")), call.body.opt("UserId"), call.body.optString("Remarks"));
            return Store.one("RequestStatuses", entry);
        });

        // ---- polls and votes (one vote per unit and poll) ----
        s.on("GET", "poll", call -> {
            if (call.is("_idType", "SocietyId")) {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject p : st.ofSociety("Polls", call.societyId())) out.add(poll(st, p));
                return Store.list("Polls", out);
            }
            JSONObject p = s.found("Polls", "PollId", call.id);
            if (call.is("_idType", "ResetPollId")) {
                st.delete("PollResponses", "PollId", p.opt("PollId"));
                Store.set(p, "LastUpdatedDate", Store.now());
            }
            return Store.one("Polls", poll(st, p));
        });
        Route savePoll = call -> {
            JSONObject p = StubServer.withSociety(call);
            JSONObject soc = st.find("Societies", "SocietyId", p.opt("SocietyId"));
            JSONObject type = UnitsRoutes.in(soc, "PollTypes", "PollTypeId", p.opt("PollTypeId"));
            Store.set(p, "PollTypeDesc", type == null ? "" : type.opt("PollTypeDesc"));
            Store.set(p, "LastUpdatedDate", Store.now());
            JSONArray options = p.optJSONArray("PollOptions");
            long next = 1;
            for (JSONObject old : st.rows("Polls")) {
                JSONArray o = old.optJSONArray("PollOptions");
                for (int i = 0; o != null && i < o.length(); i++) next = Math.max(next, Store.number(o.optJSONObject(i).opt("PollOptionId")) + 1);
            }
            for (int i = 0; options != null && i < options.length(); i++) {
                if (Store.number(options.optJSONObject(i).opt("PollOptionId")) == 0) Store.set(options.optJSONObject(i), "PollOptionId", next++);
            }
            p = Store.number(p.opt("PollId")) == 0 ? st.add("Polls", "PollId", p) : st.update("Polls", "PollId", p);
            return Store.one("Polls", poll(st, p));
        };
        s.on("POST", "poll", savePoll);
        s.on("PUT", "poll", savePoll);
        s.on("DELETE", "poll", call -> {
            st.delete("PollResponses", "PollId", call.id);
            return UnitsRoutes.remove(st, "Polls", "PollId", call.id);
        });
        s.on("POST", "pollresponse", call -> {
            JSONObject p = s.found("Polls", "PollId", call.body.opt("PollId"));
            if (!p.optString("PollStatus").equals("1")) throw new Fail("This poll is closed.");
            for (JSONObject old : st.where("PollResponses", "PollId", p.opt("PollId"))) {
                if (Store.same(old.opt("UnitId"), call.body.opt("UnitId"))) st.delete("PollResponses", "PollResponseId", old.opt("PollResponseId"));
            }
            JSONObject r = StubServer.withSociety(call);
            Store.set(r, "LastUpdatedDate", Store.now());
            return Store.one("PollResponses", response(st, st.add("PollResponses", "PollResponseId", r)));
        });
        s.on("GET", "pollresponse", call -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : st.where("PollResponses", "UserId", Store.plain(call.id))) out.add(response(st, r));
            return Store.list("PollResponses", out);
        });

        // ---- committees ----
        s.on("GET", "committee", call -> call.id == null
                ? Store.list("Committees", st.ofSociety("Committees", call.societyId()))
                : Store.one("Committees", s.found("Committees", "CommitteeId", call.id)));
        Route saveCommittee = call -> {
            JSONObject c = StubServer.withSociety(call);
            JSONArray members = c.optJSONArray("Members");
            long next = 1;
            for (JSONObject old : st.rows("Committees")) {
                JSONArray m = old.optJSONArray("Members");
                for (int i = 0; m != null && i < m.length(); i++) next = Math.max(next, Store.number(m.optJSONObject(i).opt("CommitteeMemberId")) + 1);
            }
            for (int i = 0; members != null && i < members.length(); i++) {
                JSONObject m = members.optJSONObject(i);
                if (Store.number(m.opt("CommitteeMemberId")) == 0) Store.set(m, "CommitteeMemberId", next++);
                JSONObject owner = st.find("UnitOwners", "UnitOwnerId", m.opt("UnitOwnerId"));
                if (owner != null) Store.set(m, "OwnerNameWithEffectiveDate", owner.opt("OwnerNameWithEffectiveDate"));
                JSONObject unit = owner == null ? null : st.find("Units", "UnitId", owner.opt("UnitId"));
                if (unit != null) {
                    Store.set(m, "WingCode", unit.opt("WingCode"));
                    Store.set(m, "UnitNo", unit.opt("UnitNo"));
                    Store.set(m, "PresentOwnerText", unit.opt("PresentOwnerText"));
                }
            }
            c = Store.number(c.opt("CommitteeId")) == 0 ? st.add("Committees", "CommitteeId", c) : st.update("Committees", "CommitteeId", c);
            return Store.one("Committees", c);
        };
        s.on("POST", "committee", saveCommittee);
        s.on("PUT", "committee", saveCommittee);
        s.on("DELETE", "committee", call -> UnitsRoutes.remove(st, "Committees", "CommitteeId", call.id));

        // ---- meetings (minutes) by date range ----
        s.on("GET", "meeting", call -> {
            if (call.is("_IdType", "MeetingId")) return Store.one("Meetings", dated(List.of(s.found("Meetings", "MeetingId", call.id)), "MeetingDate").get(0));
            String from = call.param("_DateFrom", "1900-01-01");
            String to = call.param("_DateTo", "9999-12-31");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : dated(st.ofSociety("Meetings", call.societyId()), "MeetingDate")) {
                String date = m.optString("MeetingDate");
                if (date.compareTo(from) >= 0 && date.substring(0, Math.min(10, date.length())).compareTo(to) <= 0) out.add(m);
            }
            return Store.list("Meetings", out);
        });

        // ---- e-mails: the enquiry (sent before any login) and the trial's callback request ----
        s.open("POST", "email", call -> {
            JSONObject mail = Store.copy(call.body);
            Store.set(mail, "SentOn", Store.now());
            st.add("Emails", "EmailId", mail);
            return StubServer.status("OK", "Thank you, we will get in touch with you shortly.");
        });
    }

    static JSONObject contact(Store st, JSONObject c) {
        JSONObject out = Store.copy(c);
        JSONObject group = st.find("ContactGroups", "ContactGroupId", c.opt("ContactGroupId"));
        Store.set(out, "ContactGroup", group == null ? "" : group.opt("ContactGroupName"));
        long type = Store.number(c.opt("ContactTypeId"));
        Store.set(out, "ContactType", type == 1 ? "Firm" : type == 2 ? "Government" : "Individual");
        if (!out.has("ContactDetails")) Store.set(out, "ContactDetails", new JSONArray());
        return out;
    }

    static JSONObject notice(Store st, JSONObject n) {
        JSONObject out = Store.copy(n);
        JSONObject cat = UnitsRoutes.in(st.find("Societies", "SocietyId", n.opt("SocietyId")), "NoticeCategories", "NoticeCategoryId", n.opt("NoticeCategoryId"));
        Store.set(out, "NoticeCategory", cat == null ? "" : cat.opt("NoticeCategoryDesc"));
        return out;
    }

    /** Appends a status to a request's history and makes it the request's last status. */
    static JSONObject addStatus(Store st, JSONObject request, long statusId, Object userId, String remarks) {
        JSONObject soc = st.find("Societies", "SocietyId", request.opt("SocietyId"));
        JSONObject status = UnitsRoutes.in(soc, "StatusRequests", "RequestStatusId", statusId);
        JSONObject user = st.find("Users", "UserId", userId);
        JSONObject entry = new JSONObject();
        Store.set(entry, "StatusId", statusId);
        Store.set(entry, "Status", status == null ? "" : status.opt("RequestStatus"));
        Store.set(entry, "StatusColor", status == null ? "gray" : status.opt("StatusColor"));
        Store.set(entry, "CreatedDate", Store.now());
        Store.set(entry, "Remarks", remarks);
        Store.set(entry, "UserName", user == null ? "" : user.opt("UserName"));
        request.optJSONArray("RequestStatuses").put(entry);
        Store.set(request, "StatusId", statusId);
        Store.set(request, "LastStatus", entry.opt("Status"));
        Store.set(request, "LastStatusColor", entry.opt("StatusColor"));
        return entry;
    }

    static JSONObject poll(Store st, JSONObject p) {
        JSONObject out = Store.copy(p);
        Store.set(out, "ResponseCount", String.valueOf(st.where("PollResponses", "PollId", p.opt("PollId")).size()));
        return out;
    }

    /** A vote with its poll (so a poll list row can take it) and the option, unit and user names. */
    static JSONObject response(Store st, JSONObject r) {
        JSONObject out = poll(st, st.find("Polls", "PollId", r.opt("PollId")));
        for (String key : r.keySet()) Store.set(out, key, r.opt(key));
        JSONArray options = out.optJSONArray("PollOptions");
        for (int i = 0; options != null && i < options.length(); i++) {
            if (Store.same(options.optJSONObject(i).opt("PollOptionId"), r.opt("PollOptionId"))) Store.set(out, "OptionText", options.optJSONObject(i).opt("OptionText"));
        }
        JSONObject unit = st.find("Units", "UnitId", r.opt("UnitId"));
        Store.set(out, "UnitNo", unit == null ? "" : unit.optString("WingCode") + "/" + unit.optString("UnitNo"));
        JSONObject user = st.find("Users", "UserId", r.opt("UserId"));
        Store.set(out, "UserName", user == null ? "" : user.opt("UserName"));
        return out;
    }
}
