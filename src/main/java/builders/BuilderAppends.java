/*
 * Appends one element while elements are joined into text. A given transform decides the text;
 * without one, a char sequence is appended as it is and any other object by its string form, so a
 * null element appends "null".
 */
package builders;

import kotlin.jvm.functions.Function1;

/**
 * Appends one element of a joined list to a builder.
 */
public final class BuilderAppends {
    private BuilderAppends() {}

    /**
     * Appends the transformed element, or the element itself when no transform is given.
     */
    public static void appendElement(StringBuilder builder, Object element, Function1<Object, ? extends CharSequence> transform) {
        if (transform != null) {
            builder.append(transform.invoke(element));
        } else if (element instanceof CharSequence) {
            builder.append((CharSequence) element);
        } else {
            builder.append(element);
        }
    }
}
