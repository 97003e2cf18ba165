package windowmetrics

/**
 * The decoration level applied to computed window metrics.
 */
object MetricsDecorator {
    @JvmField
    var level: Int = 0
}
