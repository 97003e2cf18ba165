package windowmetrics

/**
 * Flags of the window-metrics helpers; reading them starts the class.
 */
object MetricsSettings {
    @JvmField
    var flags: Int = 0
}
