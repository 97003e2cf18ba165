/*
 * Looks up Throwable.addSuppressed once, at initialisation, so callers can invoke it reflectively
 * and skip it when the lookup found nothing.
 */
package reflection

import java.lang.reflect.Method

/**
 * Throwable.addSuppressed(Throwable) found by reflection, or null where the runtime lacks it.
 */
object SuppressedMethodHolder {
    @JvmField
    val addSuppressed: Method? = try {
        Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
    } catch (e: NoSuchMethodException) {
        null
    }
}
