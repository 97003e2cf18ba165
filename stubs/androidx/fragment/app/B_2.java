// Stand-in for the fragment library's component activity.
package androidx.fragment.app;

import android.app.Activity;

public class B_2 extends Activity {
}
