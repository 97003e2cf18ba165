/*
 * Holds static helpers for window metrics, exceptions, contexts and views. updateMetrics finds the
 * Activity behind a Context, takes its maximum window bounds, and passes their pixel width and
 * height with the display density to the host's bridge. If no Activity is found, nothing is sent.
 * The other helpers attach suppressed exceptions on any API level, treat a single CoroutineContext
 * element as a whole context, wrap a value in a one-item list, and tag a view with an owner.
 * Subclasses supply isEnabled and release.
 */
package app.insets

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowManager
import compat.BuilderApi20
import compat.BuilderApi29
import compat.BuilderApi30
import compat.WindowInsetsCompat
import contextops.ContextOperations
import engine.EngineHost
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import platform.SdkVersionHolder
import reflection.SuppressedMethodHolder
import viewtree.ViewTreeOwner
import windowcompat.ContextHelperApi30

abstract class WindowInsetsUtils {


    abstract fun isEnabled(): Boolean

    abstract fun release()

    companion object {
        @JvmStatic
        fun addSuppressed(e: Throwable, exception: Throwable) {
            // Skips self-suppression, because Throwable.addSuppressed throws
            // IllegalArgumentException when given the same instance.
            if (e !== exception) {
                val sdkVersion: Int? = SdkVersionHolder.sdkVersion
                // A null sdkVersion is treated as a modern platform and takes the direct call.
                if (sdkVersion != null && sdkVersion < Build.VERSION_CODES.KITKAT) {
                    // Before API 19 addSuppressed is only reachable through reflection
                    SuppressedMethodHolder.addSuppressed?.invoke(e, exception)
                } else {
                    e.addSuppressed(exception)
                }
            }
        }

        @JvmStatic
        fun updateMetrics(context: Context, target: EngineHost) {
            // findActivity unwraps ContextWrapper layers, so a wrapped Activity still works, while
            // a context with no Activity behind it skips the update.
            context.findActivity()?.let {
                val sdk = Build.VERSION.SDK_INT
                // From API 30 the bounds come from maximumWindowMetrics. Earlier, the real display
                // size is placed at origin 0,0, so a 1080x2400 screen gives Rect(0,0,1080,2400).
                val bounds: Rect = if (sdk >= Build.VERSION_CODES.R) {
                    it.getSystemService(WindowManager::class.java).maximumWindowMetrics.bounds
                } else {
                    val display = (it.getSystemService("window") as WindowManager).defaultDisplay
                    val point = Point()
                    display.getRealSize(point)
                    Rect(0, 0, point.x, point.y)
                }

                val insets: WindowInsetsCompat = if (sdk >= Build.VERSION_CODES.R) {
                    if (sdk < Build.VERSION_CODES.R) {
                        throw Exception("Incompatible SDK version")
                    }
                    ContextHelperApi30.INSTANCE.currentWindowInsets(it)
                } else {
                    (if (sdk >= Build.VERSION_CODES.R) BuilderApi30()
                        else if (sdk >= Build.VERSION_CODES.Q) BuilderApi29()
                        else BuilderApi20()).build()
                }

                val left = bounds.left
                val top = bounds.top
                val right = bounds.right
                val bottom = bounds.bottom
                // These checks keep width and height non-negative. For example, bounds
                // (0,0,1080,2400) give a width of 1080f and a height of 2400f.
                if (left > right) {
                    throw IllegalArgumentException("Left must be less than or equal to right, left: $left, right: $right")
                }
                if (top > bottom) {
                    throw IllegalArgumentException("top must be less than or equal to bottom, top: $top, bottom: $bottom")
                }
                val width = Rect(left, top, right, bottom).width().toFloat()
                val height = Rect(left, top, right, bottom).height().toFloat()
                val density = context.resources.displayMetrics.density
                target.bridge.updateDisplayMetrics(0, width, height, density)
            }
        }

        @JvmStatic
        fun Context?.findActivity(): Activity? = when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.findActivity()
            else -> null
        }

        @JvmStatic
        fun CoroutineContext.Element.getElement(key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            // Treats the element as a context that holds only itself, so only its own key matches.
            return if (this.key == key) this else null
        }

        @JvmStatic
        fun CoroutineContext.Element.minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
            // Removing the element's own key leaves an empty context; any other key returns the
            // element unchanged.
            return if (this.key == key) EmptyCoroutineContext else this
        }

        @JvmStatic
        fun CoroutineContext.Element.plus(context: CoroutineContext): CoroutineContext {
            return ContextOperations.plus(this, context)
        }

        @JvmStatic
        fun toSingletonList(o: Any?): List<Any?> {
             // Returns an immutable list of size one; a null value is allowed as its only item.
             return Collections.singletonList(o)
        }

        @JvmStatic
        fun setInsetsTag(view: View, f: ViewTreeOwner) {
            // Stores f under a fixed tag key, so it can be read back only with getTag using the
            // same id.
            view.setTag(2131296948, f)
        }
    }
}
