package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend: the records it keeps, one table (a JSONArray of
 * rows) per list name the app reads (Units, Ledgers, ...). Seeded from seed.json beside this file
 * (or -Dstub.seed=path); reset() goes back to the seed. Rows carry SocietyId where they belong to
 * a society. Values are compared as text, so 5, "5" and 5.0 are the same id.
 */
public class Store {

    final Map<String, JSONArray> tables = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** The uploaded files' bytes by AttachmentId. */
    final Map<String, byte[]> files = new HashMap<>();

    public Store() {
        reset();
    }

    /** Throws away all changes, issued tokens and uploaded files and loads the seed again. */
    public synchronized void reset() {
        tables.clear();
        tokens.clear();
        files.clear();
        try {
            String path = System.getProperty("stub.seed", "stubs/server/stubserver/seed.json");
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (String name : seed.keySet()) {
                if (seed.get(name) instanceof JSONArray) tables.put(name, seed.getJSONArray(name));
            }
            // seed shorthand: one UserRights row names its modules as "ModuleCodes": "VT BB ..."
            JSONArray rights = new JSONArray();
            for (JSONObject r : rows("UserRights")) {
                for (String code : r.optString("ModuleCodes", r.optString("ModuleCode")).trim().split("\\s+")) {
                    JSONObject one = copy(r);
                    one.remove("ModuleCodes");
                    one.put("ModuleCode", code);
                    rights.put(one);
                }
            }
            tables.put("UserRights", rights);
            // seed users name their plain PIN; the store keeps it as the app sends it (x1990/1207)
            for (JSONObject u : rows("Users")) {
                if (u.has("PIN")) u.put("UserPIN", String.valueOf(Double.parseDouble(u.getString("PIN")) * 1990 / 1207));
                u.remove("PIN");
            }
            // financial years run April-March; YearsBack 0 is the one that holds today
            String today = today();
            int start = Integer.parseInt(today.substring(0, 4)) - (today.substring(5).compareTo("04-01") < 0 ? 1 : 0);
            for (JSONObject fy : rows("FinancialYears")) {
                if (!fy.has("YearsBack")) continue;
                int from = start - fy.getInt("YearsBack");
                fy.put("FYShortDesc", from + "-" + String.valueOf(from + 1).substring(2));
                fy.put("FYLongDesc", from + "-" + (from + 1));
                fy.put("DateFrom", from + "-04-01");
                fy.put("DateTo", (from + 1) + "-03-31");
                fy.put("IsCurrent", String.valueOf(fy.getInt("YearsBack") == 0));
                fy.remove("YearsBack");
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: cannot load the seed", e);
        }
    }

    /** The table of this name; an empty one is made when it does not exist. */
    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** All rows of a table. */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) out.add(t.optJSONObject(i));
        return out;
    }

    /** The rows whose field equals value (a null value matches every row). */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (value == null || same(row.opt(field), value)) out.add(row);
        }
        return out;
    }

    /** The rows of one society. */
    public List<JSONObject> ofSociety(String table, String societyId) {
        return where(table, "SocietyId", societyId);
    }

    /** The first row whose field equals value, or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        List<JSONObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Stores a new row with the next free id in idField and returns it. */
    public synchronized JSONObject add(String table, String idField, JSONObject row) {
        long max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, number(r.opt(idField)));
        set(row, idField, max + 1);
        table(table).put(row);
        return row;
    }

    /** Merges the given fields into the stored row with the same id; throws when there is none. */
    public synchronized JSONObject update(String table, String idField, JSONObject fields) {
        JSONObject row = find(table, idField, fields.opt(idField));
        if (row == null) throw new Fail("Record not found: " + idField + " " + fields.opt(idField));
        for (String key : fields.keySet()) set(row, key, fields.opt(key));
        return row;
    }

    /** Removes the rows whose idField equals id; returns how many went. */
    public synchronized int delete(String table, String idField, Object id) {
        JSONArray t = table(table);
        int removed = 0;
        for (int i = t.length() - 1; i >= 0; i--) {
            if (same(t.optJSONObject(i).opt(idField), id)) {
                t.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** Issues a new token for this user. */
    public synchronized String issueToken(JSONObject user) {
        String token = "T" + user.opt("UserId") + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(token, plain(user.opt("UserId")));
        return token;
    }

    /** The user a token was issued to, or null. */
    public synchronized JSONObject userForToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : find("Users", "UserId", userId);
    }

    // ---- small helpers for routes ----

    /** Text form of an id or value: 5, "5" and 5.0 all give "5"; null gives null. */
    public static String plain(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        String s = String.valueOf(v).trim();
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    public static boolean same(Object a, Object b) {
        String x = plain(a);
        return x != null && x.equalsIgnoreCase(plain(b));
    }

    public static long number(Object v) {
        try {
            return (long) Double.parseDouble(plain(v));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** An amount, also as the app shows it grouped ("2,850.00"); 0 when it is none. */
    public static double amount(Object v) {
        try {
            return Double.parseDouble(plain(v).replace(",", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** put without the checked JSONException. */
    public static JSONObject set(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** {name: [rows]} - the list reply shape the app reads ({"Units":[...]}). */
    public static JSONObject list(String name, List<JSONObject> rows) {
        return set(new JSONObject(), name, new JSONArray(rows));
    }

    /** {name: [row]} - the shape the app reads after a get, add or update. */
    public static JSONObject one(String name, JSONObject row) {
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row);
        return list(name, rows);
    }

    /** Today as yyyy-MM-dd. */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Now as yyyy-MM-ddTHH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
