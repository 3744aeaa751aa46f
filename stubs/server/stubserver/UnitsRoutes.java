package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend: the directory and the unit screens - unit,
 * unitvehicle, unitownernominee, unitcharge, alertsetting, document, attachment, the file
 * upload (upload.aspx, multipart: fileobjecttype, fileobjectid, filename, file) and the uploaded
 * files (file).
 */
public final class UnitsRoutes {
    private UnitsRoutes() {
    }

    public static void register(StubServer s) {
        Store st = s.store;

        // ---- units ----
        s.on("GET", "unit", call -> {
            JSONObject unit = Store.copy(s.found("Units", "UnitId", call.id));
            Store.set(unit, "UnitOwners", new JSONArray(st.where("UnitOwners", "UnitId", call.id)));
            Store.set(unit, "UnitRenters", new JSONArray(st.where("UnitRenters", "UnitId", call.id)));
            Store.set(unit, "UnitCharges", new JSONArray(st.where("UnitCharges", "UnitId", call.id)));
            Store.set(unit, "UnitNominees", new JSONArray(named(st, st.where("UnitNominees", "UnitId", call.id))));
            List<JSONObject> vehicles = new ArrayList<>();
            for (JSONObject v : st.where("UnitVehicles", "UnitId", call.id)) vehicles.add(vehicle(st, v));
            Store.set(unit, "UnitVehicles", vehicles.isEmpty() ? null : new JSONArray(vehicles)); // none: null, as the login's Units
            List<JSONObject> docs = new ArrayList<>();
            for (JSONObject d : st.where("Documents", "UnitId", call.id)) docs.add(document(st, d));
            Store.set(unit, "UnitDocuments", new JSONArray(docs));
            JSONObject reply = new JSONObject();
            return Store.set(reply, "_Unit", unit);
        });
        s.on("POST", "unit", call -> {
            if (call.body.has("NoOfUnits")) {
                long count = Store.number(call.body.opt("NoOfUnits"));
                if (count <= 0) throw new Fail("Enter the number of units to create");
                List<JSONObject> wings = st.ofSociety("Wings", call.societyId());
                for (int i = 1; i <= count; i++) {
                    JSONObject unit = new JSONObject();
                    Store.set(unit, "SocietyId", Store.number(call.societyId()));
                    if (!wings.isEmpty()) Store.set(unit, "WingId", wings.get(0).opt("WingId"));
                    Store.set(unit, "UnitArea", "0");
                    st.add("Units", "UnitId", unit);
                    Store.set(unit, "UnitNo", "N" + unit.opt("UnitId"));
                    unitNames(st, unit);
                }
                return Store.list("Units", st.ofSociety("Units", call.societyId()));
            }
            JSONObject unit = st.add("Units", "UnitId", StubServer.withSociety(call));
            return Store.one("Units", unitNames(st, unit));
        });
        s.on("PUT", "unit", call -> Store.one("Units", unitNames(st, st.update("Units", "UnitId", call.body))));
        s.on("DELETE", "unit", call -> {
            if (st.delete("Units", "UnitId", call.id) == 0) throw new Fail("Record not found");
            return new JSONObject();
        });

        // ---- vehicles ----
        s.on("GET", "unitvehicle", call -> {
            List<JSONObject> out = new ArrayList<>();
            if (call.id == null || call.id.equals("0")) {
                for (JSONObject v : st.ofSociety("UnitVehicles", call.societyId())) out.add(vehicle(st, v));
            } else {
                out.add(vehicle(st, s.found("UnitVehicles", "UnitVehicleId", call.id)));
            }
            return Store.list("UnitVehicles", out);
        });
        Route saveVehicle = call -> Store.one("UnitVehicles", vehicle(st, save(st, call, "UnitVehicles", "UnitVehicleId")));
        s.on("POST", "unitvehicle", saveVehicle);
        s.on("PUT", "unitvehicle", saveVehicle);
        s.on("DELETE", "unitvehicle", call -> remove(st, "UnitVehicles", "UnitVehicleId", call.id));

        // ---- nominees ----
        s.on("GET", "unitownernominee", call -> Store.list("UnitOwnerNominees",
                named(st, List.of(s.found("UnitNominees", "UnitNomineeId", call.id)))));
        Route saveNominee = call -> Store.list("UnitOwnerNominees",
                named(st, List.of(save(st, call, "UnitNominees", "UnitNomineeId"))));
        s.on("POST", "unitownernominee", saveNominee);
        s.on("PUT", "unitownernominee", saveNominee);
        s.on("DELETE", "unitownernominee", call -> remove(st, "UnitNominees", "UnitNomineeId", call.id));

        // ---- unit charges ----
        s.on("GET", "unitcharge", call -> Store.set(new JSONObject(), "_UnitCharge", s.found("UnitCharges", "UnitChargeId", call.id)));
        Route saveCharge = call -> {
            JSONObject charge = save(st, call, "UnitCharges", "UnitChargeId");
            double total = 0;
            JSONArray details = charge.optJSONArray("UnitChargeDetails");
            for (int i = 0; details != null && i < details.length(); i++) {
                JSONObject d = details.optJSONObject(i);
                Store.set(d, "UnitChargeId", charge.opt("UnitChargeId"));
                JSONObject c = st.find("Charges", "ChargeId", d.opt("ChargeId"));
                if (c != null) Store.set(d, "ChargeDescription", c.opt("ChargeDescription"));
                Store.set(d, "Amount", String.valueOf(Store.amount(d.opt("Amount")))); // sent as shown, grouped: kept as a number
                total += Store.amount(d.opt("Amount"));
            }
            Store.set(charge, "TotalCharges", String.valueOf(total));
            return Store.set(new JSONObject(), "_UnitCharge", charge);
        };
        s.on("POST", "unitcharge", saveCharge);
        s.on("PUT", "unitcharge", saveCharge);
        s.on("DELETE", "unitcharge", call -> remove(st, "UnitCharges", "UnitChargeId", call.id));

        // ---- alert settings (per unit) ----
        s.on("GET", "alertsetting", call -> {
            List<JSONObject> rows = call.id != null && !call.is("_IdType", "UnitId") ? List.of(s.found("AlertSettings", "AlertId", call.id))
                    : st.where("AlertSettings", "UnitId", Store.plain(call.param("_Id", call.param("Id"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : rows) out.add(alert(st, a));
            return Store.list("AlertSettings", out);
        });
        Route saveAlert = call -> Store.one("AlertSettings", alert(st, save(st, call, "AlertSettings", "AlertId")));
        s.on("POST", "alertsetting", saveAlert);
        s.on("PUT", "alertsetting", saveAlert);
        s.on("DELETE", "alertsetting", call -> remove(st, "AlertSettings", "AlertId", call.id));

        // ---- document library: society documents, and unit documents of the user's units ----
        s.on("GET", "document", call -> {
            if (call.id != null && !call.id.equals("0")) {
                return Store.one("Documents", document(st, s.found("Documents", "DocId", call.id)));
            }
            JSONObject user = call.user();
            boolean all = user.optString("IsAdmin").equals("true");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : st.ofSociety("Documents", call.societyId())) {
                String unitId = Store.plain(d.opt("UnitId"));
                if (all || unitId == null || unitId.equals("0") || ownUnit(user, unitId)) {
                    out.add(document(st, d));
                }
            }
            return Store.list("Documents", out);
        });
        Route saveDocument = call -> {
            JSONObject doc = save(st, call, "Documents", "DocId");
            Store.set(doc, "CreatedDate", Store.today() + "T" + new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()));
            if (!doc.has("AttachmentURL")) Store.set(doc, "AttachmentURL", "");
            return Store.one("Documents", document(st, doc));
        };
        s.on("POST", "document", saveDocument);
        s.on("PUT", "document", saveDocument);
        s.on("DELETE", "document", call -> remove(st, "Documents", "DocId", call.id));

        // ---- attachments of any record: {source, id} ----
        s.on("GET", "attachment", call -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.where("Attachments", "SourceId", Store.plain(call.id))) {
                if (a.optString("Source").equalsIgnoreCase(call.param("_IdType", ""))) out.add(a);
            }
            return Store.list("Attachments", out);
        });
        s.on("DELETE", "attachment", call -> {
            JSONObject a = s.found("Attachments", "AttachmentId", call.id);
            st.delete("Attachments", "AttachmentId", call.id);
            attached(st, a.optString("Source"), a.opt("SourceId"));
            return new JSONObject();
        });
        s.open("POST", "upload.aspx", call -> {
            JSONObject user = st.userForToken(call.param("authtoken"));
            if (user == null) throw Fail.auth();
            if (call.param("file", "").isEmpty()) throw new Fail("No file received");
            JSONObject a = new JSONObject();
            Store.set(a, "SocietyId", Store.number(call.param("societyid")));
            Store.set(a, "Source", call.param("fileobjecttype"));
            Store.set(a, "SourceId", Store.number(call.param("fileobjectid")));
            Store.set(a, "FileName", call.param("filename", "file"));
            Store.set(a, "FileSize", call.param("file").length() + " bytes");
            Store.set(a, "CreatedOn", String.valueOf(System.currentTimeMillis()));
            st.add("Attachments", "AttachmentId", a);
            st.files.put(Store.plain(a.opt("AttachmentId")), call.param("file").getBytes(StandardCharsets.ISO_8859_1));
            Store.set(a, "FileURL", "https://files.society-backend.example/file/" + a.opt("AttachmentId") + "/" + a.optString("FileName"));
            attached(st, a.optString("Source"), a.opt("SourceId"));
            return Store.one("Attachments", a);
        });
        // an uploaded file, at its FileURL: /file/{AttachmentId}/{FileName}
        s.open("GET", "file", call -> st.files.get(Store.plain(s.found("Attachments", "AttachmentId", call.id).opt("AttachmentId"))));
    }

    /**
     * The fields of a multipart/form-data body (the text is read as ISO-8859-1, so the file's bytes
     * stay whole), file content included under its part name; {} when the text is no multipart body.
     */
    public static JSONObject multipart(String text) {
        JSONObject fields = new JSONObject();
        // The parts are split on the fixed marker "--*****" and the part name is read from the
        // first name=" in each part. A standard multipart/form-data parser instead takes the
        // boundary from the request's Content-Type header, so a body built with any other boundary
        // yields no fields here and comes back as {}.
        for (String part : text.split("--\\*\\*\\*\\*\\*")) {
            int nameAt = part.indexOf("name=\"");
            int valueAt = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || valueAt < 0) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(valueAt + 4);
            Store.set(fields, name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }

    /** True when the unit is one of the user's own (UnitIds). */
    static boolean ownUnit(JSONObject user, Object unitId) {
        JSONArray ids = user.optJSONArray("UnitIds");
        for (int i = 0; ids != null && i < ids.length(); i++) if (Store.same(ids.opt(i), unitId)) return true;
        return false;
    }

    /** The record an upload or delete belongs to shows its (latest) attachment. */
    static void attached(Store st, String source, Object id) {
        String url = "";
        for (JSONObject a : st.where("Attachments", "SourceId", Store.plain(id))) {
            if (a.optString("Source").equalsIgnoreCase(source)) url = a.optString("FileURL");
        }
        if (source.equalsIgnoreCase("unitowner")) setIn(st, "UnitOwners", "UnitOwnerId", id, "ImageBaseURL", url);
        if (source.equalsIgnoreCase("unitrenter")) setIn(st, "UnitRenters", "UnitRenterId", id, "ImageBaseURL", url);
        if (source.equalsIgnoreCase("document")) setIn(st, "Documents", "DocId", id, "AttachmentURL", url);
    }

    private static void setIn(Store st, String table, String idField, Object id, String field, String value) {
        JSONObject row = st.find(table, idField, id);
        if (row != null) Store.set(row, field, value);
    }

    /** Adds (no or zero id) or updates the body's row; the society comes from the call. */
    static JSONObject save(Store st, Call call, String table, String idField) {
        JSONObject row = StubServer.withSociety(call);
        return Store.number(row.opt(idField)) == 0 ? st.add(table, idField, row) : st.update(table, idField, row);
    }

    static JSONObject remove(Store st, String table, String idField, String id) {
        if (st.delete(table, idField, id) == 0) throw new Fail("Record not found");
        return new JSONObject();
    }

    /** A unit with the wing, type, area unit and category names of its ids. */
    static JSONObject unitNames(Store st, JSONObject unit) {
        JSONObject wing = st.find("Wings", "WingId", unit.opt("WingId"));
        if (wing != null) {
            Store.set(unit, "WingCode", wing.opt("WingCode"));
            Store.set(unit, "WingName", wing.opt("WingName"));
        }
        JSONObject soc = st.find("Societies", "SocietyId", unit.opt("SocietyId"));
        pick(st.find("UnitTypes", "UnitTypeId", unit.opt("UnitTypeId")), unit, "UnitTypeDesc", "UnitType");
        pick(in(soc, "AreaUnits", "AreaUnitId", unit.opt("AreaUnitId")), unit, "AreaUnitDesc", "AreaUnit");
        pick(in(soc, "UnitCategories", "UnitCategoryId", unit.opt("UnitCategoryId")), unit, "CategoryDesc", "CategoryDesc");
        if (!unit.has("PresentOwnerText")) Store.set(unit, "PresentOwnerText", "");
        for (String key : new String[] {"UnitType", "AreaUnit", "CategoryDesc", "WingCode", "WingName"}) {
            if (!unit.has(key)) Store.set(unit, key, "");
        }
        return unit;
    }

    private static void pick(JSONObject from, JSONObject to, String fromKey, String toKey) {
        if (from != null) Store.set(to, toKey, from.opt(fromKey));
    }

    /** The row of a society's own list (AreaUnits, AlertModes ...) with this id, or null. */
    static JSONObject in(JSONObject society, String list, String idField, Object id) {
        JSONArray rows = society == null ? null : society.optJSONArray(list);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (Store.same(rows.optJSONObject(i).opt(idField), id)) return rows.optJSONObject(i);
        }
        return null;
    }

    static JSONObject vehicle(Store st, JSONObject v) {
        JSONObject out = Store.copy(v);
        JSONObject unit = st.find("Units", "UnitId", v.opt("UnitId"));
        if (unit != null) {
            Store.set(out, "WingCode", unit.opt("WingCode"));
            Store.set(out, "UnitNo", unit.opt("UnitNo"));
        }
        Store.set(out, "VehicleType", Store.number(v.opt("VehicleTypeId")) == 2 ? "2-Wheeler" : "4-Wheeler");
        return out;
    }

    static List<JSONObject> named(Store st, List<JSONObject> nominees) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : nominees) {
            JSONObject o = Store.copy(n);
            JSONObject owner = st.find("UnitOwners", "UnitOwnerId", n.opt("UnitOwnerId"));
            for (String key : new String[] {"OwnerFirstName", "OwnerMiddleName", "OwnerLastName"}) {
                Store.set(o, key, owner == null ? "" : owner.optString(key));
            }
            out.add(o);
        }
        return out;
    }

    static JSONObject alert(Store st, JSONObject a) {
        JSONObject out = Store.copy(a);
        JSONObject mode = in(st.find("Societies", "SocietyId", a.opt("SocietyId")), "AlertModes", "AlertModeId", a.opt("AlertModeId"));
        Store.set(out, "AlertModeDesc", mode == null ? "" : mode.opt("AlertModeDesc"));
        return out;
    }

    static JSONObject document(Store st, JSONObject d) {
        JSONObject out = Store.copy(d);
        JSONObject soc = st.find("Societies", "SocietyId", d.opt("SocietyId"));
        JSONObject cat = in(soc, "DocCategories", "DocCategoryId", d.opt("DocCategoryId"));
        Store.set(out, "DocCategoryDesc", cat == null ? "" : cat.opt("DocCategoryDesc"));
        Store.set(out, "DocTypeId", cat == null ? 0 : cat.opt("DocTypeId"));
        JSONObject type = cat == null ? null : in(soc, "DocTypes", "DocTypeId", cat.opt("DocTypeId"));
        Store.set(out, "DocTypeDesc", type == null ? "" : type.opt("DocTypeDesc"));
        JSONObject unit = st.find("Units", "UnitId", d.opt("UnitId"));
        Store.set(out, "WingCode", unit == null ? "" : unit.opt("WingCode"));
        Store.set(out, "UnitNo", unit == null ? "" : unit.opt("UnitNo"));
        return out;
    }
}
