package windowmetrics

/**
 * The shared window-metrics calculator.
 */
class MetricsCalculator private constructor() {
    companion object {
        @JvmField
        val INSTANCE = MetricsCalculator()
    }
}
