package stubserver;

/**
 * Part of the stand-in for the app's backend (test code, not the real server): a route throws
 * this to answer HTTP 200 with {"Status":"NOT OK","StatusMessage":message}, as the backend does.
 */
public class Fail extends RuntimeException {
    public Fail(String message) {
        super(message);
    }

    /** The refusal that makes the app show its dialog and close the screen. */
    public static Fail auth() {
        return new Fail("Authentication Failed");
    }
}
