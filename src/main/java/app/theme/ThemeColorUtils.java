package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Static utility methods for resolving and manipulating theme colors at runtime.
 *
 * <p>Groups:
 *
 * <ol>
 *   <li><b>Resolution</b> — {@link #getThemeColor}, {@link #resolveThemeColor},
 *       {@link #getViewColor}, {@link #getViewColorOrDefault},
 *       {@link #getThemeColorStateList}, {@link #resolveThemeColorStateList},
 *       {@link #getColorByAttrName}
 *   <li><b>Luminance</b> — {@link #isLightColor}
 *   <li><b>Compositing</b> — {@link #compositeColors}, {@link #blendColor},
 *       {@link #blendViewColors}
 *   <li><b>Alpha</b> — {@link #scaleAlpha}
 * </ol>
 */
public abstract class ThemeColorUtils {
  // -------------------------------------------------------------------------
  // Resolution
  // -------------------------------------------------------------------------

  /**
   * Resolves a theme color attribute, falling back to the given default.
   *
   * @param context The {@link Context} used to resolve the theme attribute.
   * @param attr An {@code R.attr} color attribute reference.
   * @param def Fallback color when the attribute cannot be resolved.
   * @return The resolved ARGB color, or {@code def} on miss.
   */
  @NonNull
  public static int getThemeColor(@NonNull Context context, int attr, @ColorInt int def) {
    // Null means the attribute was missing; a resolved value of 0 is kept rather than replaced by
    // def.
    Integer c = resolveThemeColor(context, attr);
    return c != null ? c : def;
  }

  /**
   * Resolves a theme color attribute through the attribute lookup that also takes a string.
   *
   * @param context The {@link Context}.
   * @param attrIdFallback The theme attribute to resolve.
   * @param attrName String handed to the attribute lookup together with the attribute.
   * @return The resolved ARGB color.
   */
  public static int getColorByAttrName(
      @NonNull Context context, int attrIdFallback, @NonNull String attrName) {
    // Unlike resolveThemeColor, this path has no fallback: the lookup result goes straight to
    // resolveColorValue.
    TypedValue tv = MaterialAttributes.resolveTypedValueOrThrow(context, attrIdFallback, attrName);
    return resolveColorValue(context, tv);
  }

  /** Resolves a theme color attribute from a {@link View}'s context. */
  public static int getViewColor(@NonNull View view, int attr) {
    TypedValue tv = MaterialAttributes.resolveTypedValueOrThrow(view, attr);
    return resolveColorValue(view.getContext(), tv);
  }

  /**
   * Returns the theme color for {@code attr} as seen from {@code view}'s context, or {@code def} if
   * the attribute is not defined.
   */
  @NonNull
  public static int getViewColorOrDefault(
      @NonNull View view, @AttrRes int attr, @ColorInt int def) {
    // Uses MaterialAttributes.resolve on the view's context, not the view lookup that getViewColor uses.
    return getThemeColor(view.getContext(), attr, def);
  }

  /**
   * Returns the theme color for {@code attr}, or {@code null} if not defined. Use when the
   * attribute may be absent.
   */
  @Nullable
  public static Integer resolveThemeColor(@NonNull Context context, @AttrRes int attr) {
    TypedValue tv = MaterialAttributes.resolve(context, attr);
    return tv != null ? resolveColorValue(context, tv) : null;
  }

  /** Returns a {@link ColorStateList} theme attribute, falling back to {@code def}. */
  @NonNull
  public static ColorStateList getThemeColorStateList(
      @NonNull Context context, @AttrRes int attr, @NonNull ColorStateList def) {
    TypedValue tv = MaterialAttributes.resolve(context, attr);
    // An inline data value of 0 still becomes a single-state list here, so def is used only on a
    // missing attribute.
    ColorStateList c = tv != null ? resolveColorStateListValue(context, tv) : null;
    return c != null ? c : def;
  }

  /** Returns a {@link ColorStateList} theme attribute, or {@code null} if not defined. */
  @Nullable
  public static ColorStateList resolveThemeColorStateList(@NonNull Context context, @AttrRes int attr) {
    TypedValue tv = MaterialAttributes.resolve(context, attr);
    if (tv == null) return null;
    // A resource reference wins over inline data, and its list is returned as loaded.
    if (tv.resourceId != 0) return ContextCompat.getColorStateList(context, tv.resourceId);
    // Inline 0 counts as absent here, unlike getThemeColorStateList, which wraps it.
    return tv.data != 0 ? ColorStateList.valueOf(tv.data) : null;
  }

  // -------------------------------------------------------------------------
  // Luminance
  // -------------------------------------------------------------------------

  /**
   * Returns {@code true} if the given color is perceptually light (relative luminance > 0.5).
   * Mirrors {@link ColorUtils#calculateLuminance(int)} but handles a zero/transparent color by
   * returning {@code false}.
   */
  public static boolean isLightColor(@ColorInt int color) {
    // Only the exact value 0 is excluded; a fully transparent white, 0x00FFFFFF, still reaches the
    // luminance test.
    return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
  }

  // -------------------------------------------------------------------------
  // Compositing
  // -------------------------------------------------------------------------

  /** Composites {@code overlay} onto {@code background}. */
  @ColorInt
  public static int compositeColors(@ColorInt int background, @ColorInt int overlay) {
    // ColorUtils.g takes the overlay first and the background second.
    return ColorUtils.compositeColors(overlay, background);
  }

  /**
   * Scales the alpha of {@code overlay} by {@code ratio} and composites the result onto
   * {@code base}.
   */
  @ColorInt
  public static int blendColor(@ColorInt int base, @ColorInt int overlay, float ratio) {
    // Only the overlay's alpha is scaled: alpha 200, ratio 0.5 gives round(100.0) = 100. A ratio
    // in 0..1 keeps alpha within 0..255.
    int applied = ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * ratio));
    return compositeColors(base, applied);
  }

  /** Convenience: resolves both colors from theme attrs on the same view, then blends them. */
  public static int blendViewColors(
      @NonNull View view, @AttrRes int baseAttr, @AttrRes int overlayAttr, float ratio) {
    // Both colors come from the same view's theme, base first.
    int base = getViewColor(view, baseAttr);
    int overlay = getViewColor(view, overlayAttr);
    return blendColor(base, overlay, ratio);
  }

  // -------------------------------------------------------------------------
  // Alpha
  // -------------------------------------------------------------------------

  /**
   * Scales the alpha of {@code color} by {@code factor} (0–255). Equivalent to
   * {@code ColorUtils.setAlphaComponent(color, alpha * factor / 255)}.
   */
  @ColorInt
  public static int scaleAlpha(@ColorInt int color, int factor) {
    // Integer division truncates: alpha 200, factor 128 gives 25600 / 255 = 100. Factor 255 keeps
    // the alpha, and 0 clears it.
    int alpha = (Color.alpha(color) * factor) / 255;
    return ColorUtils.setAlphaComponent(color, alpha);
  }

  // -------------------------------------------------------------------------
  // Private helpers
  // -------------------------------------------------------------------------

  /**
   * Resolves a {@link TypedValue} to an ARGB color, respecting whether the value was declared as a
   * color resource ({@code resourceId != 0}) or an inline ARGB integer.
   */
  private static int resolveColorValue(@NonNull Context ctx, @NonNull TypedValue tv) {
    // A nonzero resourceId means the attribute pointed at a color resource that must be loaded;
    // otherwise data already holds the ARGB value.
    return tv.resourceId != 0 ? ContextCompat.getColor(ctx, tv.resourceId) : tv.data;
  }

  /**
   * An inline 0 becomes a transparent single-state list, never null; callers needing null on 0 use
   * resolveThemeColorStateList.
   */
  private static ColorStateList resolveColorStateListValue(
      @NonNull Context ctx, @NonNull TypedValue tv) {
    return tv.resourceId != 0
        ? ContextCompat.getColorStateList(ctx, tv.resourceId)
        : ColorStateList.valueOf(tv.data);
  }
}
