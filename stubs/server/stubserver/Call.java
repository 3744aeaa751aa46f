package stubserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend: one call as a route sees it. The path
 * /api/{resource}/{id} is split into resource (lower case) and id; query names are matched
 * case-insensitively (the app sends _IdType, _idType and _idtype alike).
 */
public class Call {
    public final String method;
    public final String resource;
    /** The path segment after the resource, else the query's id, else null. */
    public final String id;
    public final String path;
    /** Query parameters, keys in lower case. */
    public final Map<String, String> query;
    /** The JSON body of a POST or PUT; empty otherwise. */
    public final JSONObject body;
    public final Store store;

    Call(String method, String path, String resource, String id, Map<String, String> query, JSONObject body, Store store) {
        this.method = method;
        this.path = path;
        this.resource = resource;
        this.id = id;
        this.query = query;
        this.body = body;
        this.store = store;
    }

    /** The named value from the query, else from the body (names case-insensitive), else null. */
    public String param(String name) {
        String v = query.get(name.toLowerCase());
        if (v != null) return v;
        for (String key : body.keySet()) {
            if (key.equalsIgnoreCase(name) && !body.isNull(key)) return String.valueOf(body.opt(key));
        }
        return null;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    /** True when the query or body names this value with the given text (case-insensitive). */
    public boolean is(String name, String value) {
        return value.equalsIgnoreCase(param(name, ""));
    }

    /** The id from the path, else the named query/body value. */
    public String idOr(String name) {
        return id != null ? id : param(name);
    }

    /** The user that the call's _AuthToken was issued to; throws "Authentication Failed". */
    public JSONObject user() {
        JSONObject user = store.userForToken(param("_AuthToken"));
        if (user == null) throw Fail.auth();
        return user;
    }

    /** The society of the call: _SocietyId or SocietyId, else that of the token's user. */
    public String societyId() {
        String s = param("_SocietyId");
        if (s == null || s.isEmpty() || s.equals("0")) s = param("SocietyId");
        if (s == null || s.isEmpty() || s.equals("0")) {
            JSONObject user = store.userForToken(param("_AuthToken"));
            s = user == null ? null : user.optString("SocietyId", null);
        }
        return Store.plain(s);
    }
}
