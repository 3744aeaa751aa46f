/*
 * One fixed integer constant read statically from an abstract holder class.
 */
package resourceids;

public abstract class LayoutIds {

    public static final int layoutId = 2130968751;
}
