package stubserver;

/**
 * Part of the stand-in for the app's backend: one endpoint. It returns a JSONObject (Status
 * "OK" is added when absent), a JSONArray (sent bare), byte[] (a PDF, PNG or uploaded file) or a String (text);
 * it throws Fail for a "NOT OK" reply.
 */
public interface Route {
    Object handle(Call call) throws Exception;
}
