package listeners;

/**
 * Receives the message of a request that failed before the server answered.
 */
public interface ErrorListener {
    void onError(String message);
}
