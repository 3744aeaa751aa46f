/*
 * Holds two attribute id arrays, of two and seven entries, and int constants whose values fall
 * within those arrays' index ranges.
 */
package app.resid;

/**
 * Styleable resource identifiers.
 */
public abstract class StyleableIds {

    public static final int firstIndex = 0;

    public static final int secondIndex = 1;

    /**
     * Values restart at 0 here and climb to 6, matching the seven entries of styleableAttrs, just
     * as the first two match attrsPair.
     */
    public static final int thirdIndex = 0;

    public static final int fourthIndex = 1;

    public static final int fifthIndex = 2;

    public static final int sixthIndex = 3;

    public static final int seventhIndex = 4;

    public static final int eighthIndex = 5;

    public static final int ninthIndex = 6;

    public static final int[] attrsPair = {
            2130969208,
            2130969621
    };

    public static final int[] styleableAttrs = {
            16842931,
            2130969224,
            2130969225,
            2130969226,
            2130969275,
            2130969285,
            2130969286
    };
}
