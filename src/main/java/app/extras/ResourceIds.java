/*
 * Holds a single integer constant, which the compiler inlines wherever it is referenced.
 */
package app.extras;

public abstract class ResourceIds {
    public static final int viewId = 2131363140;
}
