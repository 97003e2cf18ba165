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
import compress.FormatHandler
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
import registry.InstanceRegistry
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
import taskqueue.TaskState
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
     * Selects the branch in run(). Each id expects item and arg1 to have specific types, and a
     * mismatch throws ClassCastException only when the task runs.
     */
    @JvmField
    val runnableId: Int
    @JvmField
    val item: Any?
    @JvmField
    val arg1: Any?

    constructor(item: Any?, runnableId: Int, arg1: Any?) {
        this.runnableId = runnableId
        this.item = item
        this.arg1 = arg1
    }

    /**
     * Ids 1 to 28 have their own branches. Any other id, including a negative one, takes the last
     * branch, which expects a DeferredProvider.
     */
    override fun run() {
        when (runnableId) {
            1 -> {
                // A null sink is skipped, so no result is delivered.
                val sink = item as ResultSink?
                sink?.success(arg1 as Serializable?)
            }

            2 -> {
                val callback = item as TypefaceCallback
                callback.onTypeface(arg1 as Typeface?)
            }

            3 -> {
                val callback = item as IntentCallback
                callback.onIntent(arg1 as Intent?)
            }

            4 -> {
                val completion = arg1 as CompletionSource
                val supplier = item as ResultSupplier?
                try {
                    // Both a throwing supplier and a null supplier end up in setException, so the
                    // completion is always finished one way or the other.
                    completion.setResult(supplier!!.supply())
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }

            5 -> {
                val list = arg1 as ArrayList<Any?>?
                val sink = item as ResultSink?
                try {
                    // Any exception thrown by the sink, including a null sink, is swallowed, and
                    // the result is lost.
                    sink!!.success(list)
                } catch (e: Exception) {
                    // ignore
                }
            }

            8 -> {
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
                        // There is no existence check here, unlike the payment-event branch.
                        // SQLiteDatabase.insert reports a constraint failure by returning -1
                        // instead of throwing.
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
                val db = item as Holder?
                val paymentEvent = arg1 as PaymentEventRecord?
                val eventId = paymentEvent!!.id
                if (!TextUtils.isEmpty(eventId)) {
                    try {
                        val database = (db!!.value as AnalyticsDbHelper).getWritableDatabase()
                        // The query checks for an existing row with this _id so the same payment
                        // event is never inserted twice. The cursor is closed before the insert.
                        val eventPresence = database.query(
                                "PAYMENT_EVENT", arrayOf("_id"),
                                "_id = ?", arrayOf(eventId), null, null, null
                            )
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
                val eventGetter = arg1 as PaymentEventsCallback?
                val db = item as Holder?
                val outParam = ArrayList<PaymentEventRecord?>()
                try {
                    val database = (db!!.value as AnalyticsDbHelper).getReadableDatabase()
                    // Reads at most 20 events, oldest first, by timestamp.
                    val eventCursor = database.query(
                            "PAYMENT_EVENT", null,
                            null, null, null, null, "timestamp ASC", " 20"
                        )
                    // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
                    // That stops the loop, but the rows read so far are still passed to the
                    // callback below. The cursor is always closed.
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
                            val basePaymentEvent = PaymentEventRecord(
                                eventId, environment, sdkVersion, source,
                                requestId, releaseVersion, contexts, timeStamp, null
                            )
                            basePaymentEvent.primaryDetails = db.loadPrimaryDetails(eventId)
                            basePaymentEvent.secondaryDetails = db.loadSecondaryDetails(eventId)
                            outParam.add(basePaymentEvent)
                        }
                    } catch (iaex: IllegalArgumentException) {
                        SdkLogger.getInstance().log(
                            "CFAnalyticsDatabase",
                            "Handled Gracefully, message: " + iaex.message
                        )
                    } finally {
                        eventCursor.close()
                    }
                    // Reached with an empty list when the table has no rows. It is not called if
                    // opening or querying the database throws.
                    eventGetter!!.onEvents(outParam)
                } catch (ex: Exception) {
                    SdkLogger.getInstance().log(
                        "CFAnalyticsDatabase",
                        "Handled Gracefully, message:: " + ex.message
                    )
                }
            }

            6 -> {
                val db = item as Holder?
                val eventGetter = arg1 as com.cashfree.pg.base.d_2?
                var eventsPresent = false
                try {
                    eventsPresent = DatabaseUtils.queryNumEntries(
                        (db!!.value as AnalyticsDbHelper).getReadableDatabase(),
                        "PAYMENT_EVENT"
                    ) > 0
                    // The callback is called only when counting succeeds. On any exception only a
                    // log line is written and the callback never fires.
                    eventGetter!!.a(eventsPresent)
                } catch (ex: Exception) {
                    SdkLogger.getInstance().log(
                        "CFAnalyticsDatabase",
                        "Handled Gracefully, message:: " + ex.message
                    )
                }
            }

            0 -> {
                val myTask = item as CompressTask
                val myContext = arg1 as Context
                // The arguments list must hold nine entries in this order: bytes, width, height,
                // maxSize, format, reSample, rotateAngle, crop, quality. A shorter list or a wrong
                // type throws here, before any reply is sent.
                val mList = myTask.call.arguments as List<Any?>
                val compressedBytes = mList.get(0) as ByteArray
                val width = mList.get(1) as Int
                val height = mList.get(2) as Int
                val maxSize = mList.get(3) as Int
                val format = mList.get(4) as Int
                val reSample = mList.get(5) as Boolean
                val rotateAngle = mList.get(6) as Int
                val crop = mList.get(7) as Boolean
                val quality = mList.get(8) as Int
                var rotateDegree = 0
                // EXIF is read only when reSample is true. A read failure leaves the rotation at
                // 0, and the image is then treated as unrotated.
                if (reSample) {
                    try {
                        val imf = ExifReader(ByteArrayInputStream(compressedBytes))
                        rotateDegree = imf.rotationDegrees()
                    } catch (e: Exception) {
                        // ignore
                    }
                }
                val finalWidth: Int
                val finalHeight: Int
                // A 90 or 270 degree EXIF rotation swaps the target size. For example, width 800
                // and height 600 become 600 wide by 800 high, so the size matches the image after
                // rotation.
                if (rotateDegree == 90 || rotateDegree == 270) {
                    finalWidth = height
                    finalHeight = width
                } else {
                    finalWidth = width
                    finalHeight = height
                }
                val strategy = FormatRegistry.handlers.get(format) as FormatHandler?
                if (strategy == null) {
                    ImageLog.log("No support format.")
                    // Returning after the null reply keeps the task from being answered twice.
                    myTask.reply(null)
                    return
                }
                val addedRotateAngle: Int = rotateDegree + rotateAngle
                val boas = ByteArrayOutputStream()
                try {
                    strategy.compress(
                        myContext,
                        compressedBytes,
                        boas,
                        finalWidth,
                        finalHeight,
                        maxSize,
                        addedRotateAngle,
                        crop,
                        quality
                    )
                    myTask.reply(boas.toByteArray())
                } catch (t: Exception) {
                    if (DebugFlags.logEnabled) {
                        t.printStackTrace()
                    }
                    // Every failure path replies null, so the caller always gets exactly one
                    // reply.
                    myTask.reply(null)
                } finally {
                    boas.close()
                }
            }

            10 -> {
                val lActivity = (item as StateTracker).holder as Holder
                val lStates = lActivity.value as ArrayList<ActivityState>
                // The oldest state is removed only when the list already holds more than 24. For
                // example, 25 entries drop to 24 and then grow back to 25 after the add, so the
                // list never exceeds 25.
                if (lStates.size > 24) lStates.removeAt(0)
                val lState = ActivityState()
                lState.name = arg1 as String?
                lStates.add(lState)
                val tmpRef = lActivity.reference as WeakReference<*>
                if (tmpRef.get() != null && lStates.size > 0) {
                    for (lWeakRef in lStates) {
                        if (tmpRef.get() == null) {
                            continue
                        }
                        (tmpRef.get() as StateListener).onState(lWeakRef.name)
                    }
                    lStates.clear()
                }
            }

            11 -> {
                val service = item as JobInfoSchedulerService?
                val params = arg1 as JobParameters?
                service!!.jobFinished(params, false)
            }

            12 -> {
                val taskExtractor = item as QueuedTask
                val handler = arg1 as TaskInfo
                // The order matters: prepareAction runs before currentInfo is set, and startAction
                // runs after it, so startAction already sees this TaskInfo as current.
                handler.prepareAction.run()
                taskExtractor.currentInfo = handler
                taskExtractor.startAction.run()
            }

            13 -> {
                val taskQueue = item as TaskQueue
                val runningTask = arg1 as QueuedTask
                synchronized(taskQueue) {
                    val previouslyRunning = HashSet(taskQueue.runningTasks as HashSet<QueuedTask>)
                    (taskQueue.pendingTasks as HashSet<QueuedTask>).remove(runningTask)
                    (taskQueue.runningTasks as HashSet<QueuedTask>).add(runningTask)
                    val info = runningTask.currentInfo
                    val owner = info?.owner
                    // The key is dropped when the task has no info, its info has no owner, or the
                    // owner's state is not active. An active owner keeps its key entry.
                    if (info == null || owner == null || !(owner.state as TaskState).isActive()) {
                        // drop the key of a task whose owner is no longer active
                        if (runningTask.currentInfo?.key() != null) {
                            (taskQueue.tasksByKey as HashMap<Any?, Any?>).remove(runningTask.currentInfo?.key())
                        }
                    }
                    taskQueue.dispatch(runningTask)
                    for (task in previouslyRunning) {
                        taskQueue.dispatch(task)
                    }
                }
            }

            14 -> {
                val instance = item as PickerDelegate
                val imageData = arg1 as ArrayList<Any?>?
                instance.listener.onResult(imageData)
            }

            15 -> {
                val instance1 = item as CFCardPaymentHandler?
                val response1 = arg1 as PaymentResponse?
                CFCardPaymentHandler.a(instance1, response1)
            }

            16 -> {
                val instance2 = item as CFPayLaterPaymentHandler?
                val paymentResponse: PaymentResponse? = arg1 as PaymentResponse?
                CFPayLaterPaymentHandler.a(instance2, paymentResponse)
            }

            17 -> {
                val instanceT = item as CFUpiIntentPaymentHandler?
                val upiResponse = arg1 as PaymentResponse?
                CFUpiIntentPaymentHandler.a(instanceT, upiResponse)
            }

            18 -> {
                val activity = item as FragmentActivity?
                val onBackPressedCallback = arg1 as BackDispatcher?
                BackInvokerBridge.`_access$addObserverForBackInvoker`(activity, onBackPressedCallback)
            }

            19 -> {
                val context = arg1 as Context?
                val appsCallback = item as CFUPIUtil.UPIAppsCallback?
                CFUPIUtil.a(context, appsCallback)
            }

            20 -> {
                val img = item as CFNetworkImageView?
                val bitmap = arg1 as ByteArray?
                CFNetworkImageView.d(img, bitmap)
            }

            21 -> {
                val lockRunnable: Runnable? = arg1 as Runnable?
                val lock: SerialRunner = item as SerialRunner
                try {
                    lockRunnable!!.run()
                } finally {
                    lock.scheduleNext()
                }
            }

            22 -> {
                val cashfreeNativeCheckoutActivity = item as CashfreeNativeCheckoutActivity
                // The saved-cards section is built only once. Later responses leave an existing
                // section as it is.
                if (cashfreeNativeCheckoutActivity.l == null) {
                    val ll = cashfreeNativeCheckoutActivity.d
                    val savedCards = (arg1 as SavedCardsResponse).getSavedCards()
                    val theme = cashfreeNativeCheckoutActivity.n
                    cashfreeNativeCheckoutActivity.l = SavedCardsSection(
                            ll,
                            savedCards,
                            cashfreeNativeCheckoutActivity,
                            theme
                        )
                }
            }

            23 -> {
                val cu = item as CheckoutListener
                val cashfreeNativeCheckoutActivity = cu.activity
                cashfreeNativeCheckoutActivity.runOnUiThread(
                    UiUpdateTask(
                        cashfreeNativeCheckoutActivity,
                        0
                    )
                )
                // A dialog that is still showing is dismissed before its field is replaced, so no
                // old dialog stays on screen without a reference.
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
                // Showing a dialog on a finishing or destroyed activity fails, so the new dialog
                // is only created in that case, not shown.
                if (!cashfreeNativeCheckoutActivity.isFinishing && !cashfreeNativeCheckoutActivity.isDestroyed) {
                    cashfreeNativeCheckoutActivity.t!!.show()
                }
            }

            24 -> {
                val cu1 = item as CheckoutListener
                val cashfreeNativeCheckoutActivity = cu1.activity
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
                // Ordinals 0, 1, 3 and 4 flag the matching input field and record a processing
                // error. Ordinals 5 and 6 record a cancelled attempt. Everything else, including
                // ordinal 2, records a failed attempt.
                when (EnumOrdinals.ordinal(errorType)) {
                    0 -> {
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
                                    // payment_method is added only when the name is non-empty.
                                    if (cashfreeNativeCheckoutActivity.y!!.name != null && cashfreeNativeCheckoutActivity.y!!.name.isNotEmpty()) {
                                        this["payment_method"] =
                                            cashfreeNativeCheckoutActivity.y!!.name
                                    }
                                }.apply {
                                    this["payment_attempt_status"] = "cancelled"
                                })
                        CFPersistence.getInstance().clearTxnID()
                    }

                    3 -> {
                        val cardsFragment = cashfreeNativeCheckoutActivity.j
                        if (cardsFragment != null) {
                            val textInputLayout1 = cardsFragment.holderNameLayout
                            textInputLayout1.setError("Enter valid card holder's name.")
                            textInputLayout1.setErrorEnabled(true)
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
                            val textInputLayout2 = cardsFragment.cardNumberLayout
                            textInputLayout2.setError("Enter a valid card number.")
                            textInputLayout2.setErrorEnabled(true)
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
                                // QR, collect and intent payments are all reported with "UPI" as
                                // the mode and the channel as a separate value. Other modes report
                                // their enum name.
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
                        // Only this branch hands the error to the activity. The other branches
                        // keep the user on the checkout screen.
                        cashfreeNativeCheckoutActivity.m(cfErrorResponse)
                    }
                }
            }

            25 -> {
                val ok = item as SavedCardListener
                ok.activity.u.dismiss()
                var position = -1
                val objects = ok.activity.l
                // When several cards share the instrument ID, the last matching index wins, and
                // only that one card is removed.
                for (i in 0 until objects.cards.size) {
                    if (Objects.equals((objects.cards.get(i) as SavedCardsResponse.SavedCards).instrumentID, arg1 as String?)) {
                        position = i
                    }
                }
                if (position > -1) {
                    objects.cards.removeAt(position)
                    // The adapter is notified after the list is changed, so the removed position
                    // and the data stay in step.
                    objects.adapter.observable.notifyItemRemoved(position)
                }
                if (objects.cards.isEmpty()) {
                    // 8 is View.GONE. The container hides itself once no saved card remains.
                    objects.container.visibility = 8
                }
            }

            26 -> {
                val mNativeLib = arg1 as CompletionSource
                val filePath = item as String?
                val config = InstanceRegistry.instances
                try {
                    val digest: Store? = Store.getInstance(filePath)
                    try {
                        // An IllegalStateException from initialize() is ignored, and the
                        // completion still gets a null result. Any other failure, including a null
                        // store, reaches it as an exception.
                        digest!!.initialize()
                    } catch (e: IllegalStateException) {
                        // ignore
                    }
                    mNativeLib.setResult(null)
                } catch (e: Exception) {
                    mNativeLib.setException(e)
                }
            }

            27 -> {
                // From API 28 the handler comes from AsyncHandlerFactory. Below that, a plain
                // main-looper Handler is used.
                val context = arg1 as Context?
                val handler = if (Build.VERSION.SDK_INT >= 28) AsyncHandlerFactory.create(Looper.getMainLooper()) else Handler(
                        Looper.getMainLooper()
                    )
                // Math.max(1000, 1) is 1000, so the random part is 0 to 999 ms. The task therefore
                // runs 5000 to 5999 ms after this call.
                val randomDelay = Random().nextInt(
                        Math.max(
                            1000,
                            1
                        )
                    )
                val runnableDelay = 5000
                handler.postDelayed(ContextTask(context, 1), (randomDelay + runnableDelay).toLong())
            }

            28 -> {
                val dropCheckoutPayment = arg1 as CFDropCheckoutPayment
                val pvvPayment = item as VerificationTask
                // The status is set to SUCCESS before the listener is told, so the listener
                // already sees the final state. The dialog is dismissed last.
                CFPersistence.getInstance().setStatus(TxnState.SUCCESS)
                val dialog = pvvPayment.dialog
                dialog.listener.onPVVerified(dropCheckoutPayment.cfSession.orderId)
                dialog.dismiss()
            }

            else -> {
            val valX509TrustManagerAdapter = item as DeferredProvider
            val targetConstructor = arg1 as ValueProvider?

            if (valX509TrustManagerAdapter.delegate !== DeferredProvider.EMPTY) {
                throw IllegalStateException("provide() can be called only once.")
            }

            var destConstructor: DeferredHandler? = null
            // Taking the pending handler, clearing it and installing the delegate all happen under
            // one lock on the provider.
            synchronized(valX509TrustManagerAdapter) {
                destConstructor = valX509TrustManagerAdapter.pendingHandler
                valX509TrustManagerAdapter.pendingHandler = null
                valX509TrustManagerAdapter.delegate = targetConstructor
            }

            destConstructor?.handle(targetConstructor)
        }
        }
    }

    /**
     * extras is ignored. Only the tracker and the state name are kept.
     */
    constructor(lPayHandler: StateTracker?, state: String?, extras: MutableMap<Any?, Any?>?) {
        runnableId = 10
        item = lPayHandler
        arg1 = state
    }

    /**
     * This stores the callback as item and the context as arg1, matching the casts in branch 19.
     */
    constructor(context: Context?, appsCallback: CFUPIUtil.UPIAppsCallback?) {
        runnableId = 19
        item = appsCallback
        arg1 = context
    }
}
