/*
 * Runs one of many small jobs, chosen by the integer runnableId, on whichever thread executes this
 * Runnable. It reads the job's two inputs from the untyped item and arg1 fields, and each branch
 * of run casts them to the types that branch expects. The jobs deliver values to callbacks and
 * completion sources, read and write analytics events through a database helper, compress an
 * image, record activity state names, move queued tasks, and update the checkout screen after
 * errors, saved-card removal and verification. The runnable keeps no state beyond its three final
 * fields; anything shared lives in the objects passed in. Any id without its own branch falls to
 * the deferred-provider handling at the end of run.
 */
package payment.async

import analyticsdb.AnalyticsDbHelper
import analyticsdb.PaymentEventRecord
import analyticsdb.UserEventRecord
import android.app.job.JobParameters
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import backnavigation.BackDispatcher
import backnavigation.BackInvokerBridge
import bridge.ErrorCodeParser
import bridge.ResultSink
import callbacks.IntentCallback
import callbacks.PaymentEventsCallback
import callbacks.ResultSupplier
import checkout.CheckoutListener
import checkout.SavedCardListener
import checkout.UiUpdateTask
import com.cashfree.pg.core.api.card.vault.SavedCardsResponse
import com.cashfree.pg.core.api.persistence.CFPersistence
import com.cashfree.pg.core.api.state.PaymentMode
import com.cashfree.pg.core.api.state.TxnState
import com.cashfree.pg.core.api.utils.AnalyticsUtil
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.utils.CFUPIUtil
import com.cashfree.pg.core.api.view.CFNetworkImageView
import com.cashfree.pg.core.hidden.analytics.UserEvents
import com.cashfree.pg.core.hidden.payment.handler.CFCardPaymentHandler
import com.cashfree.pg.core.hidden.payment.handler.CFPayLaterPaymentHandler
import com.cashfree.pg.core.hidden.payment.handler.CFUpiIntentPaymentHandler
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse
import com.cashfree.pg.ui.api.CFDropCheckoutPayment
import com.cashfree.pg.ui.hidden.checkout.CashfreeNativeCheckoutActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import compat.AsyncHandlerFactory
import debug.DebugFlags
import deferred.DeferredProvider
import enums.EnumOrdinals
import exif.ExifReader
import formats.FormatRegistry
import handlers.DeferredHandler
import imagelog.ImageLog
import inject.ValueProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.Random
import maps.SmallMap
import picker.PickerDelegate
import savedcards.SavedCardsSection
import sdklog.SdkLogger
import shared.Holder
import statelog.ActivityState
import statelog.StateListener
import statelog.StateTracker
import store.Store
import taskqueue.QueuedTask
import taskqueue.TaskInfo
import taskqueue.TaskQueue
import tasks.CompletionSource
import typeface.TypefaceCallback
import verification.VerificationDialog
import verification.VerificationTask
import work.ContextTask
import work.SerialRunner

/**
 * Runs one of several deferred tasks, chosen by [runnableId], on [item] with [arg1].
 */
class PaymentTaskRunnable : Runnable {

    /**
     * Chooses the branch in run. It must match what is stored in item and arg1, because every
     * branch casts them without checking, so a wrong pairing fails with a ClassCastException only
     * when run executes.
     */
    @JvmField
    val runnableId: Int
    /**
     * In many branches item is the receiver (sink, callback, handler, holder) and arg1 is the
     * value handed to it. Branches such as 4, 19, 21 and 26 put the receiver-side object in arg1
     * instead, so read each branch's casts before building a job.
     */
    @JvmField
    val item: Any?
    @JvmField
    val arg1: Any?

    constructor(item: Any?, runnableId: Int, arg1: Any?) {
        // The general constructor takes item first, then the id, then arg1, which is not the order
        // the fields are declared in; swapping the first two arguments would not compile only
        // because the id is an Int.
        this.runnableId = runnableId
        this.item = item
        this.arg1 = arg1
    }

    /**
     * Each branch runs on its own with no shared code after the when. Exceptions a branch does not
     * catch escape to the thread or executor that runs this Runnable.
     */
    override fun run() {
        when (runnableId) {
            1 -> {
                // The safe call makes this branch do nothing for a null sink; arg1 is passed on
                // even when it is null.
                val sink = item as ResultSink?
                sink?.success(arg1 as Serializable?)
            }

            2 -> {
                // This cast is to a non-null type, so a null item throws a NullPointerException
                // here, unlike the safe call in branch 1; the same holds for branch 3.
                val callback = item as TypefaceCallback
                callback.onTypeface(arg1 as Typeface?)
            }

            3 -> {
                val callback = item as IntentCallback
                callback.onIntent(arg1 as Intent?)
            }

            4 -> {
                // completion must be non-null because its cast is outside the try. Any exception
                // from supply, including the NullPointerException from a null supplier, is handed
                // to completion as a failure instead of escaping.
                val completion = arg1 as CompletionSource
                val supplier = item as ResultSupplier?
                try {
                    completion.setResult(supplier!!.supply())
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }

            5 -> {
                // The cast does not check element types. Every failure, including a null sink, is
                // swallowed, so the caller gets no sign that delivery did not happen.
                val list = arg1 as ArrayList<Any?>?
                val sink = item as ResultSink?
                try {
                    sink!!.success(list)
                } catch (e: Exception) {
                    // ignore
                }
            }

            8 -> {
                // Branch 8 writes one user event row. A null event throws before the try is
                // reached, while a null or empty id (TextUtils.isEmpty is true for both) skips the
                // write silently.
                val db = item as Holder?
                val baseEvent = arg1 as UserEventRecord?
                val eventId = baseEvent!!.id
                if (!TextUtils.isEmpty(eventId)) {
                    try {
                        val database = (db!!.value as AnalyticsDbHelper).getWritableDatabase()
                        val values = ContentValues()
                        values.put("_id", eventId)
                        values.put("name", baseEvent.name)
                        values.put("network_type", baseEvent.networkType)
                        values.put("free_ram", baseEvent.freeRam)
                        values.put("extra_params", baseEvent.extraParams)
                        values.put("timestamp", baseEvent.timestamp)
                        // Unlike branch 7, this insert does not first look for an existing row
                        // with the same _id. SQLiteDatabase.insert reports a failed insert by
                        // returning -1 rather than throwing, and that return value is not checked.
                        database.insert("USER_EVENT", null, values)
                    } catch (ex: Exception) {
                        SdkLogger.getInstance().log(
                            "CFAnalyticsDatabase",
                            "Handled Gracefully, message:: " + ex.message
                        )
                    }
                }
            }

            7 -> {
                // Branch 7 writes a payment event only when no PAYMENT_EVENT row has the same _id
                // yet, so sending one event twice keeps the first stored copy.
                val db = item as Holder?
                val paymentEvent = arg1 as PaymentEventRecord?
                val eventId = paymentEvent!!.id
                if (!TextUtils.isEmpty(eventId)) {
                    try {
                        val database = (db!!.value as AnalyticsDbHelper).getWritableDatabase()
                        val eventPresence = database.query(
                                "PAYMENT_EVENT", arrayOf("_id"),
                                "_id = ?", arrayOf(eventId), null, null, null
                            )
                        // The cursor is closed right after counting and before the insert, so it
                        // is not held open during the write. If the query itself throws, the catch
                        // below logs the failure and nothing is inserted.
                        val exists = eventPresence.count > 0
                        eventPresence.close()
                        if (!exists) {
                            val values = ContentValues()
                            values.put("_id", eventId)
                            values.put("environment", paymentEvent.environment)
                            values.put("sdk_version", paymentEvent.sdkVersion)
                            values.put("release_version", paymentEvent.releaseVersion)
                            values.put("source", paymentEvent.source)
                            values.put("request_id", paymentEvent.requestId)
                            values.put("contexts", paymentEvent.contexts)
                            values.put("timestamp", paymentEvent.timestamp)
                            database.insert("PAYMENT_EVENT", null, values)
                        }
                    } catch (ex: Exception) {
                        SdkLogger.getInstance().log(
                            "CFAnalyticsDatabase",
                            "Handled Gracefully, message:: " + ex.message
                        )
                    }
                }
            }

            9 -> {
                // Branch 9 reads at most 20 payment events, oldest first, because of the timestamp
                // ASC order and the limit string, then hands them to the callback in that order.
                val eventGetter = arg1 as PaymentEventsCallback?
                val db = item as Holder?
                val outParam = ArrayList<PaymentEventRecord?>()
                try {
                    val database = (db!!.value as AnalyticsDbHelper).getReadableDatabase()
                    val eventCursor = database.query(
                            "PAYMENT_EVENT", null,
                            null, null, null, null, "timestamp ASC", " 20"
                        )
                    try {
                        while (eventCursor.moveToNext()) {
                            val eventId = eventCursor.getString(eventCursor.getColumnIndexOrThrow("_id"))
                            val environment = eventCursor.getString(eventCursor.getColumnIndexOrThrow("environment"))
                            val sdkVersion = eventCursor.getString(eventCursor.getColumnIndexOrThrow("sdk_version"))
                            val source = eventCursor.getString(eventCursor.getColumnIndexOrThrow("source"))
                            val requestId = eventCursor.getString(eventCursor.getColumnIndexOrThrow("request_id"))
                            val releaseVersion = eventCursor.getString(eventCursor.getColumnIndexOrThrow("release_version"))
                            val contexts = eventCursor.getString(eventCursor.getColumnIndexOrThrow("contexts"))
                            val timeStamp = eventCursor.getLong(eventCursor.getColumnIndexOrThrow("timestamp"))
                            // The last constructor argument is left null; the two detail lists are
                            // filled in below through the holder, looked up by the same event id.
                            val basePaymentEvent = PaymentEventRecord(
                                eventId, environment, sdkVersion, source,
                                requestId, releaseVersion, contexts, timeStamp, null
                            )
                            // These lookups go through db rather than the open cursor, so each row
                            // costs two further reads from the holder.
                            basePaymentEvent.primaryDetails = db.loadPrimaryDetails(eventId)
                            basePaymentEvent.secondaryDetails = db.loadSecondaryDetails(eventId)
                            outParam.add(basePaymentEvent)
                        }
                    } catch (iaex: IllegalArgumentException) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                        // missing. That stops the loop but keeps the rows already read, and the
                        // callback below still gets the partial list.
                        SdkLogger.getInstance().log(
                            "CFAnalyticsDatabase",
                            "Handled Gracefully, message: " + iaex.message
                        )
                    } finally {
                        // The finally closes the cursor whether the loop finishes, stops on a
                        // missing column, or fails in another way.
                        eventCursor.close()
                    }
                    // The callback is reached only when reading ends normally or by the
                    // missing-column case. Any other exception, including a null callback here,
                    // goes to the outer catch, and then the callback is never called.
                    eventGetter!!.onEvents(outParam)
                } catch (ex: Exception) {
                    SdkLogger.getInstance().log(
                        "CFAnalyticsDatabase",
                        "Handled Gracefully, message:: " + ex.message
                    )
                }
            }

            6 -> {
                // Branch 6 tells the callback whether PAYMENT_EVENT has any rows. For example, a
                // count of 3 passes true and a count of 0 passes false; if counting throws, the
                // callback is not called at all.
                val db = item as Holder?
                val eventGetter = arg1 as com.cashfree.pg.base.d_2?
                var eventsPresent = false
                try {
                    eventsPresent = DatabaseUtils.queryNumEntries(
                        (db!!.value as AnalyticsDbHelper).getReadableDatabase(),
                        "PAYMENT_EVENT"
                    ) > 0
                    eventGetter!!.a(eventsPresent)
                } catch (ex: Exception) {
                    SdkLogger.getInstance().log(
                        "CFAnalyticsDatabase",
                        "Handled Gracefully, message:: " + ex.message
                    )
                }
            }

            0 -> {
                // Branch 0 compresses an image. The call's argument list is positional: bytes,
                // width, height, maxSize, format, reSample, rotateAngle, crop and quality at
                // indexes 0 to 8, and each cast fails if an entry has another type.
                val myTask = item as CompressTask
                val myContext = arg1 as Context
                val arguments = myTask.call.arguments as List<Any?>
                val bytes = arguments.get(0) as ByteArray
                val width = arguments.get(1) as Int
                val height = arguments.get(2) as Int
                val maxSize = arguments.get(3) as Int
                val format = arguments.get(4) as Int
                val reSample = arguments.get(5) as Boolean
                val rotateAngle = arguments.get(6) as Int
                val crop = arguments.get(7) as Boolean
                val quality = arguments.get(8) as Int
                var rotateDegree = 0
                // EXIF rotation is read only when reSample is true; otherwise, or when the EXIF
                // data cannot be read, rotateDegree stays 0.
                if (reSample) {
                    try {
                        val exif = ExifReader(ByteArrayInputStream(bytes))
                        rotateDegree = exif.rotationDegrees()
                    } catch (e: Exception) {
                        // ignore
                    }
                }
                val finalWidth: Int
                val finalHeight: Int
                // For a quarter-turned photo the target sides swap. With EXIF rotation 90, width
                // 1080 and height 1920, the handler gets finalWidth 1920 and finalHeight 1080.
                if (rotateDegree == 90 || rotateDegree == 270) {
                    finalWidth = height
                    finalHeight = width
                } else {
                    finalWidth = width
                    finalHeight = height
                }
                // format is used as a key into the registered handlers. An unknown key replies
                // null and returns before the output stream is created, so there is nothing to
                // close.
                val strategy = FormatRegistry.handlers.get(format)
                if (strategy == null) {
                    ImageLog.log("No support format.")
                    myTask.reply(null)
                    return
                }
                // The EXIF rotation and the requested rotation add up. For example, EXIF 90 plus a
                // requested 180 passes 270; the sum is not wrapped, so 270 plus 180 passes 450.
                val addedRotateAngle: Int = rotateDegree + rotateAngle
                val output = ByteArrayOutputStream()
                try {
                    strategy.compress(
                        myContext,
                        bytes,
                        output,
                        finalWidth,
                        finalHeight,
                        maxSize,
                        addedRotateAngle,
                        crop,
                        quality
                    )
                    // Only a finished compression replies with bytes. A failure replies null
                    // instead, with the stack trace printed only when DebugFlags.logEnabled is
                    // set.
                    myTask.reply(output.toByteArray())
                } catch (t: Exception) {
                    if (DebugFlags.logEnabled) {
                        t.printStackTrace()
                    }
                    myTask.reply(null)
                } finally {
                    // Closing a ByteArrayOutputStream has no effect on its data, so this runs
                    // after the reply without harm to the bytes already taken.
                    output.close()
                }
            }

            10 -> {
                // Branch 10 records an activity state name. The holder's value is the buffered
                // list of states, and its reference is a WeakReference to the listener.
                val holder = (item as StateTracker).holder
                val states = holder.value as ArrayList<ActivityState>
                // This keeps at most 25 entries. With 25 buffered, the oldest is dropped to 24
                // before the new state is added, giving 25 again.
                if (states.size > 24) states.removeAt(0)
                val state = ActivityState()
                state.name = arg1 as String?
                states.add(state)
                val listenerRef = holder.reference as WeakReference<*>
                // States are sent only while a listener is still reachable. Without one they stay
                // buffered and are sent, oldest first, on a later call that finds a listener.
                if (listenerRef.get() != null && states.size > 0) {
                    for (recorded in states) {
                        // The weak listener may be cleared during the loop. The remaining states
                        // are then skipped, yet the list is still cleared below, so those states
                        // are not sent.
                        if (listenerRef.get() == null) {
                            continue
                        }
                        (listenerRef.get() as StateListener).onState(recorded.name)
                    }
                    states.clear()
                }
            }

            11 -> {
                // JobService.jobFinished with false tells the job scheduler the job is done and
                // should not be rescheduled. A null service throws here.
                val service = item as JobInfoSchedulerService?
                val params = arg1 as JobParameters?
                service!!.jobFinished(params, false)
            }

            12 -> {
                val task = item as QueuedTask
                val info = arg1 as TaskInfo
                // The order matters: prepareAction runs first, then currentInfo is set, so
                // startAction can read the new info and prepareAction still sees the old one.
                info.prepareAction.run()
                task.currentInfo = info
                task.startAction.run()
            }

            13 -> {
                // Branch 13 moves a task from pending to running and dispatches it. Everything
                // happens under the queue's monitor, so other code locking the same queue sees the
                // move as one step.
                val taskQueue = item as TaskQueue
                val runningTask = arg1 as QueuedTask
                synchronized(taskQueue) {
                    // The snapshot is taken before the new task is added, so the loop below
                    // redispatches only the tasks that were already running.
                    val previouslyRunning = HashSet(taskQueue.runningTasks)
                    taskQueue.pendingTasks.remove(runningTask)
                    taskQueue.runningTasks.add(runningTask)
                    val info = runningTask.currentInfo
                    val owner = info?.owner
                    if (info == null || owner == null || !owner.state.isActive()) {
                        // drop the key of a task whose owner is no longer active
                        if (runningTask.currentInfo?.key() != null) {
                            taskQueue.tasksByKey.remove(runningTask.currentInfo?.key())
                        }
                    }
                    // The newly running task is dispatched before the earlier ones.
                    taskQueue.dispatch(runningTask)
                    for (task in previouslyRunning) {
                        taskQueue.dispatch(task)
                    }
                }
            }

            14 -> {
                // The listener gets the list as it is, null included.
                val instance = item as PickerDelegate
                val imageData = arg1 as ArrayList<Any?>?
                instance.listener.onResult(imageData)
            }

            15 -> {
                // Branches 15 to 17 only cast and forward the handler and response, either of
                // which may be null, to the static a of the matching handler class.
                val handler = item as CFCardPaymentHandler?
                val response = arg1 as PaymentResponse?
                CFCardPaymentHandler.a(handler, response)
            }

            16 -> {
                val handler = item as CFPayLaterPaymentHandler?
                val response = arg1 as PaymentResponse?
                CFPayLaterPaymentHandler.a(handler, response)
            }

            17 -> {
                val handler = item as CFUpiIntentPaymentHandler?
                val response = arg1 as PaymentResponse?
                CFUpiIntentPaymentHandler.a(handler, response)
            }

            18 -> {
                // Both values may be null and are passed to BackInvokerBridge unchanged.
                val activity = item as FragmentActivity?
                val dispatcher = arg1 as BackDispatcher?
                BackInvokerBridge.addObserverForBackInvoker(activity, dispatcher)
            }

            19 -> {
                // This branch pairs with the second constructor, which stores the callback in item
                // and the context in arg1.
                val context = arg1 as Context?
                val appsCallback = item as CFUPIUtil.UPIAppsCallback?
                CFUPIUtil.a(context, appsCallback)
            }

            20 -> {
                // Forwards the view and the raw image bytes, possibly null, to the static d of
                // CFNetworkImageView.
                val imageView = item as CFNetworkImageView?
                val imageBytes = arg1 as ByteArray?
                CFNetworkImageView.d(imageView, imageBytes)
            }

            21 -> {
                // Branch 21 runs one task for a SerialRunner. The finally schedules the next task
                // even when this one throws, including a NullPointerException for a null task, and
                // the exception still escapes afterwards.
                val task = arg1 as Runnable?
                val runner = item as SerialRunner
                try {
                    task!!.run()
                } finally {
                    runner.scheduleNext()
                }
            }

            22 -> {
                // The saved-cards section is built only while l is still null. Later calls keep
                // the existing section and ignore the newer response.
                val cashfreeNativeCheckoutActivity = item as CashfreeNativeCheckoutActivity
                if (cashfreeNativeCheckoutActivity.l == null) {
                    val parent = cashfreeNativeCheckoutActivity.d
                    val savedCards = (arg1 as SavedCardsResponse).getSavedCards()
                    val theme = cashfreeNativeCheckoutActivity.n
                    cashfreeNativeCheckoutActivity.l = SavedCardsSection(
                            parent,
                            savedCards,
                            cashfreeNativeCheckoutActivity,
                            theme
                        )
                }
            }

            23 -> {
                // Branch 23 queues a UiUpdateTask with 0. runOnUiThread runs it at once when
                // already on the UI thread and posts it otherwise, so it may run after the dialog
                // code below.
                val listener = item as CheckoutListener
                val cashfreeNativeCheckoutActivity = listener.activity
                cashfreeNativeCheckoutActivity.runOnUiThread(
                    UiUpdateTask(
                        cashfreeNativeCheckoutActivity,
                        0
                    )
                )
                // Any dialog still showing is dismissed before t is replaced, so the older dialog
                // is not left on screen once the field points at the new one.
                if (cashfreeNativeCheckoutActivity.t != null && cashfreeNativeCheckoutActivity.t!!.isShowing) {
                    cashfreeNativeCheckoutActivity.t!!.dismiss()
                }
                val cfMessage = arg1 as String?
                cashfreeNativeCheckoutActivity.t = VerificationDialog(
                        cashfreeNativeCheckoutActivity,
                        cfMessage,
                        cashfreeNativeCheckoutActivity.n,
                        cashfreeNativeCheckoutActivity
                    )
                // The dialog is shown only while the activity is neither finishing nor destroyed.
                // Otherwise it is created and stored in t but never shown.
                if (!cashfreeNativeCheckoutActivity.isFinishing && !cashfreeNativeCheckoutActivity.isDestroyed) {
                    cashfreeNativeCheckoutActivity.t!!.show()
                }
            }

            24 -> {
                // Branch 24 handles a payment error. It queues the same UI update as branch 23,
                // turns the error code into an ordinal, and then logs analytics and updates the
                // screen for that ordinal.
                val listener = item as CheckoutListener
                val cashfreeNativeCheckoutActivity = listener.activity
                cashfreeNativeCheckoutActivity.runOnUiThread(
                    UiUpdateTask(
                        cashfreeNativeCheckoutActivity,
                        0
                    )
                )
                val cfErrorResponse = arg1 as CFErrorResponse
                val errorCode = cfErrorResponse.getCode()
                // unknown codes fall back to the generic failure
                val errorType = try {
                    ErrorCodeParser.parse(errorCode)
                } catch (e: Exception) {
                    8
                }
                // Ordinals 0, 1, 3 and 4 show an inline field error and end the attempt as
                // cancelled. Ordinals 5 and 6 only end it as cancelled, and every other ordinal, 2
                // included, ends it as failed.
                when (EnumOrdinals.ordinal(errorType)) {
                    0 -> {
                        // Ordinal 0 marks the UPI id field. It is the only branch here that does
                        // not call clearTxnID.
                        val upiFragment = cashfreeNativeCheckoutActivity.f
                        if (upiFragment != null) {
                            val textInputLayout = upiFragment.upiIdLayout
                            textInputLayout.setError("Please enter a valid upi id.")
                            textInputLayout.setErrorEnabled(true)
                        }
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_processing_error,
                            SmallMap<String, String>(0).apply {
                                this["payment_mode"] = "UPI"
                            }.apply {
                                // The channel value comes from y's id, while the payment-ended
                                // event below always sends UPI as the channel. Like every y!!
                                // here, this throws when y is null.
                                this["channel"] = cashfreeNativeCheckoutActivity.y!!.id
                            }.apply {
                                this["payment_method"] = "COLLECT"
                            }.apply {
                                this["error_code"] = cfErrorResponse.code
                            }.apply { this["error_message"] = cfErrorResponse.message })
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_ended,
                            SmallMap<String, String>(0).apply { this["payment_mode"] = "UPI" }
                                .apply { this["channel"] = "UPI" }
                                .apply {
                                    this["payment_attempt_status"] = "cancelled"
                                })
                    }

                    1 -> {
                        // Ordinal 1 marks the phone field, and only when that fragment exists; the
                        // analytics and the clearing of the transaction id happen either way.
                        val upiFragment = cashfreeNativeCheckoutActivity.i
                        if (upiFragment != null) {
                            val textInputLayout = upiFragment.phoneLayout
                            textInputLayout.setError("Phone number given not eligible for payment method")
                            textInputLayout.setErrorEnabled(true)
                        }
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_processing_error,
                            SmallMap<String, String>(0).apply {
                                this["payment_mode"] =
                                    cashfreeNativeCheckoutActivity.y!!.paymentMode.name
                            }.apply { this["error_code"] = cfErrorResponse.code }
                                .apply { this["error_message"] = cfErrorResponse.message })
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_ended,
                            SmallMap<String, String>(0).apply {
                                this["payment_mode"] =
                                    cashfreeNativeCheckoutActivity.y!!.paymentMode.name
                            }
                                .apply {
                                    // payment_method is added only when y's name is non-null and
                                    // non-empty, so a blank name leaves the key out instead of
                                    // sending an empty value.
                                    if (cashfreeNativeCheckoutActivity.y!!.name != null && cashfreeNativeCheckoutActivity.y!!.name.isNotEmpty()) {
                                        this["payment_method"] =
                                            cashfreeNativeCheckoutActivity.y!!.name
                                    }
                                }.apply {
                                    this["payment_attempt_status"] = "cancelled"
                                })
                        // Clearing the stored transaction id after the events ends this attempt;
                        // branches 3, 4, 5/6 and the else branch do the same.
                        CFPersistence.getInstance().clearTxnID()
                    }

                    3 -> {
                        // Ordinals 3 and 4 both use the cards fragment; 3 marks the holder-name
                        // field and 4 the card-number field. Both log CARD as the mode of the
                        // processing error but y's mode for the ended event.
                        val cardsFragment = cashfreeNativeCheckoutActivity.j
                        if (cardsFragment != null) {
                            val textInputLayout = cardsFragment.holderNameLayout
                            textInputLayout.setError("Enter valid card holder's name.")
                            textInputLayout.setErrorEnabled(true)
                        }
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_processing_error,
                            SmallMap<String, String>(0).apply { this["payment_mode"] = PaymentMode.CARD.name }
                                .apply { this["error_code"] = cfErrorResponse.code }
                                .apply { this["error_message"] = cfErrorResponse.message })
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_ended,
                            SmallMap<String, String>(0).apply {
                                this["payment_mode"] =
                                    cashfreeNativeCheckoutActivity.y!!.paymentMode.name
                            }
                                .apply {
                                    if (cashfreeNativeCheckoutActivity.y!!.name != null && cashfreeNativeCheckoutActivity.y!!.name.isNotEmpty()) {
                                        this["payment_method"] =
                                            cashfreeNativeCheckoutActivity.y!!.name
                                    }
                                }.apply {
                                    this["payment_attempt_status"] = "cancelled"
                                })
                        CFPersistence.getInstance().clearTxnID()
                    }

                    4 -> {
                        val cardsFragment = cashfreeNativeCheckoutActivity.j
                        if (cardsFragment != null) {
                            val textInputLayout = cardsFragment.cardNumberLayout
                            textInputLayout.setError("Enter a valid card number.")
                            textInputLayout.setErrorEnabled(true)
                        }
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_processing_error,
                            SmallMap<String, String>(0).apply { this["payment_mode"] = PaymentMode.CARD.name }
                                .apply { this["error_code"] = cfErrorResponse.code }
                                .apply { this["error_message"] = cfErrorResponse.message })
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_ended,
                            SmallMap<String, String>(0).apply {
                                this["payment_mode"] =
                                    cashfreeNativeCheckoutActivity.y!!.paymentMode.name
                            }
                                .apply {
                                    if (cashfreeNativeCheckoutActivity.y!!.name != null && cashfreeNativeCheckoutActivity.y!!.name.isNotEmpty()) {
                                        this["payment_method"] =
                                            cashfreeNativeCheckoutActivity.y!!.name
                                    }
                                }.apply {
                                    this["payment_attempt_status"] = "cancelled"
                                })
                        CFPersistence.getInstance().clearTxnID()
                    }

                    5, 6 -> {
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_ended,
                            SmallMap<String, String>(0).apply {
                                // The three UPI modes are logged as mode UPI with channel QR,
                                // COLLECT or INTENT. Any other mode is logged under its enum name
                                // with no channel key.
                                val paymentMode = cashfreeNativeCheckoutActivity.y!!.paymentMode
                                if (paymentMode == PaymentMode.QR_CODE) {
                                    this["payment_mode"] = "UPI"
                                    this["channel"] = "QR"
                                } else if (paymentMode == PaymentMode.UPI_COLLECT) {
                                    this["payment_mode"] = "UPI"
                                    this["channel"] = "COLLECT"
                                } else if (paymentMode == PaymentMode.UPI_INTENT) {
                                    this["payment_mode"] = "UPI"
                                    this["channel"] = "INTENT"
                                } else {
                                    this["payment_mode"] =
                                        cashfreeNativeCheckoutActivity.y!!.paymentMode.name
                                }
                            }
                                .apply {
                                    if (cashfreeNativeCheckoutActivity.y!!.name != null && cashfreeNativeCheckoutActivity.y!!.name.isNotEmpty()) {
                                        this["payment_method"] =
                                            cashfreeNativeCheckoutActivity.y!!.name
                                    }
                                }.apply {
                                    this["payment_attempt_status"] = "cancelled"
                                })
                        CFPersistence.getInstance().clearTxnID()
                    }

                    else -> {
                        // The fallback logs the attempt as failed rather than cancelled. It is the
                        // only branch that passes the error response on to the activity's m.
                        AnalyticsUtil.addEvent(
                            UserEvents.cfevent_payment_ended,
                            SmallMap<String, String>(0).apply {
                                val paymentMode = cashfreeNativeCheckoutActivity.y!!.paymentMode
                                if (paymentMode == PaymentMode.QR_CODE) {
                                    this["payment_mode"] = "UPI"
                                    this["channel"] = "QR"
                                } else if (paymentMode == PaymentMode.UPI_COLLECT) {
                                    this["payment_mode"] = "UPI"
                                    this["channel"] = "COLLECT"
                                } else if (paymentMode == PaymentMode.UPI_INTENT) {
                                    this["payment_mode"] = "UPI"
                                    this["channel"] = "INTENT"
                                } else {
                                    this["payment_mode"] =
                                        cashfreeNativeCheckoutActivity.y!!.paymentMode.name
                                }
                            }
                                .apply {
                                    if (cashfreeNativeCheckoutActivity.y!!.name != null && cashfreeNativeCheckoutActivity.y!!.name.isNotEmpty()) {
                                        this["payment_method"] =
                                            cashfreeNativeCheckoutActivity.y!!.name
                                    }
                                }.apply {
                                    this["payment_attempt_status"] = "failed"
                                })
                        CFPersistence.getInstance().clearTxnID()
                        // m is called only after the transaction id has been cleared.
                        cashfreeNativeCheckoutActivity.m(cfErrorResponse)
                    }
                }
            }

            25 -> {
                // Branch 25 removes a deleted saved card from the list. Dismissing u happens
                // first, even when no card matches.
                val listener = item as SavedCardListener
                listener.activity.u.dismiss()
                // The scan keeps the last match. With instrument ids [A, B, A] and arg1 A,
                // position ends at 2, and only that entry is removed.
                var position = -1
                val section = listener.activity.l
                for (i in 0 until section.cards.size) {
                    if (Objects.equals(section.cards.get(i).instrumentID, arg1 as String?)) {
                        position = i
                    }
                }
                if (position > -1) {
                    section.cards.removeAt(position)
                    // Notifying the adapter with the removed index keeps the list view in step
                    // with the cards list without a full refresh.
                    section.adapter.observable.notifyItemRemoved(position)
                }
                // This check also runs when nothing matched, so an already empty list still hides
                // the container.
                if (section.cards.isEmpty()) {
                    // The container hides itself once no saved card remains.
                    section.container.visibility = View.GONE
                }
            }

            26 -> {
                // Branch 26 prepares the Store for filePath and completes with null on success.
                val completion = arg1 as CompletionSource
                val filePath = item as String?
                try {
                    val store: Store? = Store.getInstance(filePath)
                    try {
                        // An IllegalStateException from initialize is ignored and still counts as
                        // success. A null store throws a NullPointerException, which the outer
                        // catch passes to completion as a failure.
                        store!!.initialize()
                    } catch (e: IllegalStateException) {
                        // ignore
                    }
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }

            27 -> {
                // Branch 27 schedules a ContextTask with 1 on the main looper. From API 28 (P) the
                // handler comes from AsyncHandlerFactory, and on older versions it is a plain
                // Handler.
                val context = arg1 as Context?
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) AsyncHandlerFactory.create(Looper.getMainLooper()) else Handler(
                        Looper.getMainLooper()
                    )
                // The random part is 0 to 999 ms, so the task runs 5000 to 5999 ms after this call.
                val randomDelay = Random().nextInt(1000)
                val runnableDelay = 5000
                handler.postDelayed(ContextTask(context, 1), (randomDelay + runnableDelay).toLong())
            }

            28 -> {
                // The status becomes SUCCESS before the listener hears of the order id, and the
                // dialog is dismissed only after the listener returns.
                val dropCheckoutPayment = arg1 as CFDropCheckoutPayment
                val pvvPayment = item as VerificationTask
                CFPersistence.getInstance().setStatus(TxnState.SUCCESS)
                val dialog = pvvPayment.dialog
                dialog.listener.onPVVerified(dropCheckoutPayment.cfSession.orderId)
                dialog.dismiss()
            }

            else -> {
            // Every id without its own branch ends up here, so an id with a typo is treated as a
            // DeferredProvider call and usually fails on this cast.
            val provider = item as DeferredProvider
            val valueProvider = arg1 as ValueProvider?

            if (provider.delegate !== DeferredProvider.EMPTY) {
                throw IllegalStateException("provide() can be called only once.")
            }

            var pendingHandler: DeferredHandler? = null
            // The pending handler is taken and cleared, and the delegate is set, under one lock. A
            // caller locking the same provider therefore sees either the old state or the new one,
            // never a mix.
            synchronized(provider) {
                pendingHandler = provider.pendingHandler
                provider.pendingHandler = null
                provider.delegate = valueProvider
            }

            // The handler is called outside the lock, with the new value provider. When nothing
            // was pending, nothing further happens.
            pendingHandler?.handle(valueProvider)
        }
        }
    }

    /**
     * Builds a branch-10 job, with the tracker as item and the state name as arg1.
     */
    constructor(tracker: StateTracker?, state: String?, extras: MutableMap<Any?, Any?>?) {
        runnableId = 10
        item = tracker
        arg1 = state
    }

    /**
     * Builds a branch-19 job, with the UPI apps callback as item and the context as arg1, matching
     * the casts in that branch.
     */
    constructor(context: Context?, appsCallback: CFUPIUtil.UPIAppsCallback?) {
        runnableId = 19
        item = appsCallback
        arg1 = context
    }
}
