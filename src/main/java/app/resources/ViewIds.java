/*
 * Holds three fixed int view ids, set once in the static initializer and read through static
 * fields.
 */
package app.resources;

public abstract class ViewIds {
    public static final int firstViewId;
    public static final int secondViewId;
    public static final int thirdViewId;

    static {
        firstViewId = 0x7f0a01e4;
        secondViewId = 0x7f0a0364;
        thirdViewId = 0x7f0a0546;
    }
}
