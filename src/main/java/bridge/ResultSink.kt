/*
 * A one-method callback through which a call's result, possibly null, is delivered.
 */
package bridge

/** Receives a call's result; the caller hands it in. */
interface ResultSink {
    fun success(result: Any?)
}
