/*
 * One fixed integer constant read statically from an abstract holder class.
 */
package resourceids;

public abstract class StringIds {

    public static final int stringId = 2132017460;
}
