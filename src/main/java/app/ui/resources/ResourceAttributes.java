/*
 * Static helpers that read styled attributes and theme values into drawables, color state lists,
 * text appearances and pixel sizes. Drawables and color state lists are looked up through
 * AppCompatResources first, with the TypedArray's own value as the fallback. Font-scale checks
 * read the current configuration. Dimension helpers resolve theme-attribute references or a text
 * appearance's size into pixels. Callers own the TypedArray they pass in; the only arrays recycled
 * here are those these methods create.
 */
package app.ui.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.resources.TextAppearance;

@SuppressLint("RestrictedApi")
public abstract class ResourceAttributes {

    public static float getFontScale(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        return fontScale;
    }

    /**
     * True from 1.3 upward, so a scale of 1.3 counts as large while 1.25 does not.
     */
    public static boolean isLargeFontScale(Context context) {
        return getFontScale(context) >= 1.3f;
    }

    /**
     * A scale of 2.0 satisfies both this check and isLargeFontScale.
     */
    public static boolean isExtraLargeFontScale(Context context) {
        return getFontScale(context) >= 2.0f;
    }

    /**
     * Returns null when the attribute is absent or holds no resource id, since getResourceId then
     * reports 0.
     */
    @Nullable
    public static TextAppearance getTextAppearance(Context context, TypedArray a, int id) {
        if (a.hasValue(id)) {
            int appearanceResId = a.getResourceId(id, 0);
            if (appearanceResId != 0) {
                return new TextAppearance(context, appearanceResId);
            }
        }
        return null;
    }

    /**
     * Reads the unit bits of a complex dimension; before API 22 getComplexUnit is unavailable, so
     * the same bits are masked out of data directly.
     */
    private static int getComplexUnit(TypedValue typedValue) {
        int complexUnit =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                        ? typedValue.getComplexUnit()
                        : typedValue.data & TypedValue.COMPLEX_UNIT_MASK;
        return complexUnit;
    }

    @Nullable
    public static Drawable getDrawable(Context context, TypedArray a, int id) {
        // Resources are resolved through AppCompatResources first; the array's own value is the
        // fallback, which also covers inline values with no resource id.
        if (a.hasValue(id)) {
            int drawableResId = a.getResourceId(id, 0);
            if (drawableResId != 0) {
                Drawable d = AppCompatResources.getDrawable(context, drawableResId);
                if (d != null) {
                    return d;
                }
            }
        }
        return a.getDrawable(id);
    }

    /**
     * Same lookup order as getColorStateList, but reads AppCompat's TintTypedArray; returns null
     * when the fallback array has no value either.
     */
    @SuppressLint("RestrictedApi")
    @Nullable
    public static ColorStateList getColorStateListCompat(
            Context context, TintTypedArray a, int id) {
        if (a.hasValue(id)) {
            int colorStateListResId = a.getResourceId(id, 0);
            if (colorStateListResId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, colorStateListResId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return a.getColorStateList(id);
    }

    @Nullable
    public static ColorStateList getColorStateList(Context context, TypedArray a, int id) {
        if (a.hasValue(id)) {
            int colorStateListResId = a.getResourceId(id, 0);
            if (colorStateListResId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, colorStateListResId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return a.getColorStateList(id);
    }

    public static int getDimensionPixelSize(Context context, TypedArray a, int id, int defValue) {
        TypedValue value = new TypedValue();
        // A TYPE_ATTRIBUTE value is a theme reference whose target attribute id sits in data, so
        // it is resolved against the context's theme instead of being read from a.
        if (a.getValue(id, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            @SuppressLint("Recycle")
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] {value.data});
            int dimensionPixelSize = typedArray.getDimensionPixelSize(0, defValue);
            // This array was created here, so it is recycled here; a itself is left to the caller.
            typedArray.recycle();
            return dimensionPixelSize;
        }
        return a.getDimensionPixelSize(id, defValue);
    }

    /**
     * themeAttrId names a text appearance style; 0, or a style with no android:textSize, yields
     * defValue.
     */
    public static int getThemeDimensionPixelSize(Context context, int themeAttrId, int defValue) {
        if (themeAttrId == 0) {
            return defValue;
        }

        TypedArray themeAttrs = context.obtainStyledAttributes(themeAttrId, com.google.android.material.R.styleable.TextAppearance);
        TypedValue outValue = new TypedValue();
        boolean found = themeAttrs.getValue(com.google.android.material.R.styleable.TextAppearance_android_textSize, outValue);
        // Safe to recycle before using outValue, because getValue has already copied the data into
        // it.
        themeAttrs.recycle();
        if (!found) {
            return defValue;
        }

        // Sp sizes are scaled by density alone, so fontScale is not applied: 14sp at density 2.0
        // gives Math.round(14 × 2.0) = 28 px at any font scale.
        if (getComplexUnit(outValue) == TypedValue.COMPLEX_UNIT_SP) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return Math.round(TypedValue.complexToFloat(outValue.data) * dm.density);
        }
        // Other units go through the framework conversion, which produces a whole pixel count.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return TypedValue.complexToDimensionPixelSize(outValue.data, dm);
    }

    /**
     * Returns the index itself, not the attribute's value, so a caller can choose between a
     * preferred and a fallback index; defVal comes back unchanged when nothing is set.
     */
    static int getIndexIfPresent(TypedArray a, int index, int defVal) {
        if (a.hasValue(index)) {
            return index;
        }

        return defVal;
    }
}
