/*
 * Holds one stored payment event. Primary details come in through the constructor, while secondary
 * details start null and are set after construction.
 */
package analyticsdb

/** One payment event of the analytics store, with its details once loaded. */
class PaymentEventRecord(
    val id: String?,
    val environment: String?,
    val sdkVersion: String?,
    val source: String?,
    val requestId: String?,
    val releaseVersion: String?,
    val contexts: String?,
    val timestamp: Long,
    var primaryDetails: String?,
) {
    var secondaryDetails: String? = null
}
