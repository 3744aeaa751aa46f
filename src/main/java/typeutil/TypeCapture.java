/*
 * Captures a generic Type at runtime, taken either from an anonymous subclass's type argument or
 * from a given Class or Type, and canonicalizes it with Gson's internal helpers. Each constructor
 * stores the canonical type, its raw class and a cached hash, and equals, hashCode and toString
 * all use that stored type.
 */
package typeutil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import com.google.gson.internal.$Gson$Types;

public class TypeCapture<T> {
    private final Type type;
    private final Class rawType;
    private final int typeHash;

    /**
     * This constructor is protected so callers write new TypeCapture<X>() {}, letting the
     * subclass's generic superclass supply X.
     */
    protected TypeCapture() {
        this.type = this.resolveSuperclassType();
        this.rawType = $Gson$Types.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    /**
     * Uses the private constructor, which skips superclass reflection, so no subclass is needed.
     */
    public static TypeCapture fromClass(Class clazz) {
        return new TypeCapture(clazz);
    }

    public static TypeCapture fromType(Type type) {
        return new TypeCapture(type);
    }

    // Reads the type argument from an anonymous direct subclass, e.g. new TypeCapture<List<String>>() {}
    private Type resolveSuperclassType() {
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType)superclass;
            // Only a direct subclass passes this check; a deeper subclass falls through to the
            // final exception.
            if (parameterized.getRawType() == TypeCapture.class) {
                return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
            }
        } else if (superclass == TypeCapture.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }

        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    public final Class getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        // Types are compared structurally, so two separately built captures of List<String> are
        // equal.
        return o instanceof TypeCapture && $Gson$Types.equals(this.type, ((TypeCapture)o).type);
    }

    @Override
    public final int hashCode() {
        return this.typeHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    private TypeCapture(Type type) {
        Objects.requireNonNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = $Gson$Types.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }
}
