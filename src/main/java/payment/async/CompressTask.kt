/*
 * Pairs one compression call's untyped arguments with the sink for its result. reply forwards the
 * compressed bytes, or null, to that sink's success method.
 */
package payment.async

import bridge.ResultSink

/**
 * One image-compression call: its arguments, and the sink the compressed bytes are replied to.
 */
class CompressTask(@JvmField val call: Call, private val sink: ResultSink) {

    fun reply(bytes: ByteArray?) {
        sink.success(bytes)
    }

    /** A method call's arguments: bytes, width, height, maxSize, format, reSample, rotateAngle, crop, quality. */
    class Call(@JvmField val arguments: Any?)
}
