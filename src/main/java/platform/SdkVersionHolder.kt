/*
 * Reads Build.VERSION.SDK_INT once, through reflection, when the object initialises. Any failure,
 * including a missing class off Android, leaves the value null.
 */
package platform

/**
 * The running Android SDK level, read by reflection so that code off Android sees null.
 */
object SdkVersionHolder {
    @JvmField
    val sdkVersion: Int? = try {
        Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as Int?
    } catch (e: Throwable) {
        null
    }
}
