/*
 * Creates the SQLite schema of the analytics store at version 1: one payment event table, two
 * tables that each hold one details text per payment event id, and one user event table. Holder
 * reads the details tables by event_id, joining them to a payment event's _id by value.
 */
package analyticsdb

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The analytics store: payment events with their primary and secondary details, and user events.
 */
class AnalyticsDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE PAYMENT_EVENT (_id TEXT PRIMARY KEY, environment TEXT, sdk_version TEXT, " +
                "release_version TEXT, source TEXT, request_id TEXT, contexts TEXT, timestamp INTEGER)"
        )
        // event_id is the primary key, so each event has at most one row here, and a second insert
        // for the same id fails.
        db.execSQL("CREATE TABLE PRIMARY_DETAILS (event_id TEXT PRIMARY KEY, details TEXT)")
        db.execSQL("CREATE TABLE SECONDARY_DETAILS (event_id TEXT PRIMARY KEY, details TEXT)")
        db.execSQL(
            "CREATE TABLE USER_EVENT (_id TEXT PRIMARY KEY, name TEXT, network_type TEXT, " +
                "free_ram INTEGER, extra_params TEXT, timestamp INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        const val DATABASE_NAME = "cf_analytics.db"
    }
}
