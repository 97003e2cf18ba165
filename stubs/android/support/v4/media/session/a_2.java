// Stand-in for the support library's text helper: the empty-text check.
package android.support.v4.media.session;

public final class a_2 {
    private a_2() {}

    /** True for a null or empty text. */
    public static boolean O(String text) {
        return text == null || text.isEmpty();
    }
}
