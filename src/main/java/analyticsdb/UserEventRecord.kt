package analyticsdb

/** One user event of the analytics store. */
class UserEventRecord(
    val id: String?,
    val name: String?,
    val networkType: String?,
    val freeRam: Long,
    val extraParams: String?,
    val timestamp: Long,
)
