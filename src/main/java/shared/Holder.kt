/*
 * A mutable pair of fields used as a shared carrier. The detail lookups need value to be an
 * AnalyticsDbHelper and otherwise throw ClassCastException. Each lookup runs a parameterised query
 * on one details table and returns the first row's text, or null when no row matches; use closes
 * the cursor even when reading throws.
 */
package shared

import analyticsdb.AnalyticsDbHelper

/**
 * Carries a shared value, such as the analytics database helper or a list of states, and a
 * reference beside it.
 */
class Holder(@JvmField var value: Any?, @JvmField var reference: Any? = null) {

    fun loadPrimaryDetails(eventId: String?): String? = loadDetails("PRIMARY_DETAILS", eventId)

    fun loadSecondaryDetails(eventId: String?): String? = loadDetails("SECONDARY_DETAILS", eventId)

    private fun loadDetails(table: String, eventId: String?): String? {
        val cursor = (value as AnalyticsDbHelper).readableDatabase
            .rawQuery("SELECT details FROM $table WHERE event_id = ?", arrayOf(eventId))
        return cursor.use { if (it.moveToFirst()) it.getString(0) else null }
    }
}
