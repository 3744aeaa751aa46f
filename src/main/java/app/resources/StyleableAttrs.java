/*
 * Holds fixed int arrays and int index constants, all assigned once in the static initializer when
 * the class is first loaded. The class is abstract and declares only static members, so it is
 * reached through its fields alone. Its arrays range from two to twelve entries, and several
 * repeat the same ids.
 */
package app.resources;

// Attribute id arrays and index constants.
public abstract class StyleableAttrs {
    public static final int[] frameworkAndAppAttrs;
    public static final int[] appAttrs;
    public static final int[] extendedFrameworkAndAppAttrs;
    public static final int[] frameworkAttrTriple;
    public static final int firstFlagIndex;
    public static final int firstIndex;
    public static final int[] frameworkAttrTripleSubset;
    public static final int[] extendedFrameworkAttrs;
    public static final int[] frameworkAttrPair;
    public static final int secondFlagIndex;
    public static final int secondIndex;
    public static final int thirdIndex;

    static {
        // firstIndex, secondIndex and thirdIndex take the positions 0, 1 and 2, which fit the
        // three entries of frameworkAttrTriple. firstFlagIndex and secondFlagIndex take 0 and 1,
        // which fit any of the two-entry arrays.
        firstIndex = 0;
        secondIndex = 1;
        thirdIndex = 2;
        firstFlagIndex = 0;
        secondFlagIndex = 1;
        // final fixes only the array references. The elements of these public arrays can still be
        // overwritten by any code that reads the field.
        frameworkAndAppAttrs = new int[] {
                0x10101a5,
                0x101031f,
                0x1010647,
                0x7f04002e,
                0x7f040279
        };
        appAttrs = new int[] {
                0x7f04020f,
                0x7f040210,
                0x7f040211,
                0x7f040212,
                0x7f040213,
                0x7f040214,
                0x7f040215
        };
        extendedFrameworkAndAppAttrs = new int[] {
                0x1010532,
                0x1010533,
                0x101053f,
                0x101056f,
                0x1010570,
                0x7f04020d,
                0x7f040216,
                0x7f040217,
                0x7f040218,
                0x7f0404dc
        };
        frameworkAttrTriple = new int[] {
                0x1010003,
                0x10100d0,
                0x10100d1
        };
        // Keeps the first and third ids of frameworkAttrTriple and drops the middle one. So
        // position 1 here holds the id found at position 2 in the triple.
        frameworkAttrTripleSubset = new int[] {
                0x1010003,
                0x10100d1
        };
        extendedFrameworkAttrs = new int[] {
                0x101019d,
                0x101019e,
                0x10101a1,
                0x10101a2,
                0x10101a3,
                0x10101a4,
                0x1010201,
                0x101020b,
                0x1010510,
                0x1010511,
                0x1010512,
                0x1010513
        };
        // Its first id is the same value as the first entry of frameworkAndAppAttrs.
        frameworkAttrPair = new int[] {
                0x10101a5,
                0x1010514
        };
    }
}
