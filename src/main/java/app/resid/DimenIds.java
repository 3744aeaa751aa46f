/*
 * Holds a single dimension resource id as a compile-time int constant.
 */
package app.resid;

/**
 * Resource identifier.
 */
public abstract class DimenIds {

    public static final int dimenId = 2130968922;
}
