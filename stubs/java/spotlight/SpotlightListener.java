// Stand-in for the spotlight overlay library's listener (the library is not served).
package spotlight;

public interface SpotlightListener {
    void onStart();

    void onFinish();
}
