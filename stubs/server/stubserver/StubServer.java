package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stand-in for the app's backend (test code; the real server cannot be had). The app calls one
 * API on many host names; the tests send every host to this server, which routes by path alone:
 * /api/{resource}[/{id}] (or ?id=), case-insensitively, trailing slash allowed (paths outside /api/ route
 * by their first segment, e.g. upload.aspx). GET and DELETE take query parameters, POST and PUT a
 * JSON body (the token comes in the URL query or the body). Every reply is HTTP 200; errors are
 * {"Status":"NOT OK","StatusMessage":...} (the app turns any other status into an empty object).
 * The records live in a Store seeded from seed.json beside this file.
 *
 * To add endpoints: write a class with a static register(StubServer) in this package (one per
 * area: CoreRoutes, AccountsRoutes, ...), add it to the list in the constructor, and in it call
 *   on("GET", "charge", call -> ...)     one method and resource; token checked
 *   on("*", "charge", call -> ...)       any method
 *   open("GET", "society", call -> ...)  no token check (calls made before login)
 *   crud("charge", "Charges", "ChargeId", "Charges")  list / get / add / update / delete
 *   pdf("ledgerreport", call -> bytes)   a PDF for POST /api/pdf with that PDFInputType
 * A route returns a JSONObject (Status OK added), a JSONArray, byte[] (a file: typed by the path's file
 * name, else a PDF or PNG) or throws Fail.
 * Start: new StubServer(0).start(); or run main with a port. GET /_stub/reset reseeds the store;
 * GET /_stub/table?name=Units answers that table as it is now (for tests).
 */
public class StubServer {

    public final Store store = new Store();
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Route> pdfs = new HashMap<>();
    /** Every call seen, as "METHOD /path?query", for tests and for finding missing endpoints. */
    public final List<String> calls = new ArrayList<>();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        open("GET", "_stub", call -> {
            if ("table".equals(call.id)) return store.table(call.param("name"));
            if ("reset".equals(call.id)) store.reset();
            return new JSONObject();
        });
        CoreRoutes.register(this);
        AccountsRoutes.register(this);
        UnitsRoutes.register(this);
        VisitorRoutes.register(this);
        TrialRoutes.register(this);
        ReportsRoutes.register(this);
        StartRoutes.register(this);
        CommunityRoutes.register(this);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** host:port of this server. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** A route that needs a valid _AuthToken. */
    public void on(String method, String resource, Route route) {
        routes.put(method.toUpperCase() + " " + resource.toLowerCase(), call -> {
            call.user();
            return route.handle(call);
        });
    }

    /** A route that answers without a token. */
    public void open(String method, String resource, Route route) {
        routes.put(method.toUpperCase() + " " + resource.toLowerCase(), route);
    }

    /** A PDF renderer for POST /api/pdf with this PDFInputType. */
    public void pdf(String pdfInputType, Route route) {
        pdfs.put(pdfInputType.toLowerCase(), route);
    }

    /**
     * The plain record endpoints of one resource: GET lists the society's rows ({listKey:[...]}),
     * GET /{id} gives {listKey:[row]}, POST adds (new id), PUT updates by idField, DELETE /{id}.
     */
    public void crud(String resource, String table, String idField, String listKey) {
        on("GET", resource, call -> call.id == null || call.id.equals("0")
                ? Store.list(listKey, store.ofSociety(table, call.societyId()))
                : Store.one(listKey, found(table, idField, call.id)));
        on("POST", resource, call -> Store.one(listKey, store.add(table, idField, withSociety(call))));
        on("PUT", resource, call -> Store.one(listKey, store.update(table, idField, call.body)));
        on("DELETE", resource, call -> {
            if (store.delete(table, idField, call.idOr(idField)) == 0) throw new Fail("Record not found");
            return new JSONObject();
        });
    }

    /** The row or a "Record not found" failure. */
    public JSONObject found(String table, String idField, Object id) {
        JSONObject row = store.find(table, idField, id);
        if (row == null) throw new Fail("Record not found");
        return row;
    }

    /** The call's body, with SocietyId filled in from the call when the body has none. */
    public static JSONObject withSociety(Call call) {
        JSONObject row = Store.copy(call.body);
        if (Store.number(row.opt("SocietyId")) == 0) Store.set(row, "SocietyId", call.societyId());
        return row;
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        synchronized (calls) {
            calls.add(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery));
        }
        Object reply;
        try {
            List<String> segs = new ArrayList<>();
            for (String s : rawPath.split("/")) if (!s.isEmpty()) segs.add(URLDecoder.decode(s, "UTF-8"));
            if (!segs.isEmpty() && segs.get(0).equalsIgnoreCase("api")) segs.remove(0);
            String resource = segs.isEmpty() ? "" : segs.get(0).toLowerCase();
            String id = segs.size() > 1 ? segs.get(1) : null;
            Map<String, String> query = new HashMap<>();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8").toLowerCase(), URLDecoder.decode(value, "UTF-8"));
                }
            }
            if (id == null || id.isEmpty()) id = query.get("id");   // /api/unit/?id=5 is /api/unit/5
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : UnitsRoutes.multipart(new String(raw, StandardCharsets.ISO_8859_1));
            Call call = new Call(method, rawPath, resource, id, query, body, store);
            Route route = routes.get(method + " " + resource);
            if (route == null) route = routes.get("* " + resource);
            if (route == null) {
                System.err.println("[stub server] no endpoint for " + method + " " + rawPath);
                throw new Fail("No such endpoint: " + method + " " + rawPath);
            }
            reply = route.handle(call);
        } catch (Fail f) {
            reply = status("NOT OK", f.getMessage());
        } catch (Exception e) {
            System.err.println("[stub server] " + method + " " + rawPath + ": " + e);
            reply = status("NOT OK", String.valueOf(e.getMessage()));
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (reply instanceof byte[]) {
            bytes = (byte[]) reply;
            String named = URLConnection.guessContentTypeFromName(rawPath);
            type = named != null ? named : bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "image/png" : "application/pdf";
        } else {
            if (reply instanceof JSONObject) {
                JSONObject o = (JSONObject) reply;
                if (!o.has("Status")) Store.set(o, "Status", "OK");
                if (!o.has("StatusMessage")) Store.set(o, "StatusMessage", "");
            }
            bytes = String.valueOf(reply instanceof JSONArray || reply instanceof JSONObject || reply instanceof String
                    ? reply : status("OK", "")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** {"Status":status,"StatusMessage":message}. */
    public static JSONObject status(String status, String message) {
        JSONObject o = new JSONObject();
        Store.set(o, "Status", status);
        Store.set(o, "StatusMessage", message);
        return o;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("stand-in server on " + server.address());
    }
}
