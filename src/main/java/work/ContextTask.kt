/*
 * A Runnable keyed by id, where only id 1 does anything. It starts a background thread that gets
 * the store for the context's files directory and initialises it, ignoring the
 * IllegalStateException that a store already initialised throws.
 */
package work

import android.content.Context
import store.Store

/**
 * A start-up task run later on the main thread. Id 1 opens the app's store ahead of its first
 * use, off the main thread.
 */
class ContextTask(private val context: Context?, private val id: Int) : Runnable {

    override fun run() {
        if (id == 1) {
            Thread {
                try {
                    Store.getInstance(context!!.filesDir.path)!!.initialize()
                } catch (e: IllegalStateException) {
                    // already initialised
                }
            }.start()
        }
    }
}
