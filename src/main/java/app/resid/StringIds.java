/*
 * Holds a single string resource id as a compile-time int constant.
 */
package app.resid;

/**
 * Resource identifier.
 */
public abstract class StringIds {

    public static final int stringId = 2132018411;
}
