// Stand-in for the fragment library's activity.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Empty, unlike the AndroidX class, which provides a fragment manager.
 */
public class FragmentActivity extends Activity {
}
