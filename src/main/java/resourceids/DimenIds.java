/*
 * Two fixed integer constants read statically; the abstract class cannot be instantiated directly.
 */
package resourceids;

public abstract class DimenIds {

    public static final int firstDimenId = 2131099689;
    public static final int secondDimenId = 2131099690;
}
