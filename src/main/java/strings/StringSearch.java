/*
 * Converts the text to a String before searching, so any CharSequence works; a null text or a null
 * other throws NullPointerException.
 */
package strings;

/**
 * Substring search on any CharSequence.
 */
public final class StringSearch {
    private StringSearch() {}

    public static boolean contains(CharSequence text, CharSequence other) {
        return text.toString().contains(other);
    }
}
