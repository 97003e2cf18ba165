/*
 * Static checks: each not-null check throws NullPointerException when the value is null, with a
 * message naming the parameter or expression, and otherwise returns with no effect.
 */
package checks;

/**
 * Null and equality checks in the form compiled Kotlin code uses.
 */
public final class KotlinUtils {
    private KotlinUtils() {}

    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("Value must not be null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal and a null never equals a non-null value; otherwise the first
        // value's equals decides, so argument order matters when equals is asymmetric.
        return first == null ? second == null : first.equals(second);
    }
}
