/*
 * Checks the non-checkout ids of PaymentTaskRunnable, each of which routes its argument to a
 * particular item type. The cases cover callbacks, a completion source, a capped state log, a job
 * service, a task queue, a back dispatcher, a serial runner, a store and a deferred provider. The
 * heard list records what each item passes on, and completion records its results with a "result:"
 * prefix but stores exceptions as they are. Several tests also pass a null item to show whether
 * the failure is swallowed, reported or thrown.
 */
package payment.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import backnavigation.BackDispatcher;
import bridge.ResultSink;
import callbacks.IntentCallback;
import callbacks.ResultSupplier;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import deferred.DeferredProvider;
import handlers.DeferredHandler;
import inject.ValueProvider;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import picker.PickerDelegate;
import statelog.StateListener;
import statelog.StateTracker;
import store.Store;
import taskqueue.QueuedTask;
import taskqueue.TaskInfo;
import taskqueue.TaskQueue;
import taskqueue.TaskState;
import tasks.CompletionSource;
import typeface.TypefaceCallback;
import work.SerialRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskPlumbingTest {

    /**
     * Every callback under test appends here, so the assertions can check both order and count.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * Results get a prefix so they can be told apart from exceptions, which are stored unchanged.
     */
    private final CompletionSource completion = new CompletionSource() {
        @Override
        public void setResult(Object result) {
            heard.add("result:" + result);
        }

        @Override
        public void setException(Exception exception) {
            heard.add(exception);
        }
    };

    private static void run(Object item, int id, Object arg) {
        new PaymentTaskRunnable(item, id, arg).run();
    }

    @Test
    public void resultsReachTheirCallbacks() {
        Intent intent = new Intent("a");
        ArrayList<Object> images = new ArrayList<>(Arrays.asList("img"));
        run((ResultSink) heard::add, 1, "done");
        run((TypefaceCallback) heard::add, 2, Typeface.DEFAULT);
        run((IntentCallback) heard::add, 3, intent);
        // Ids 1, 2, 3 and 14 pass the argument on unchanged to a sink, typeface callback, intent
        // callback and picker.
        run(new PickerDelegate(heard::add), 14, images);
        // A null item with id 1 neither throws nor records anything, so heard holds only the four
        // deliveries.
        run(null, 1, "lost");

        assertEquals(Arrays.asList("done", Typeface.DEFAULT, intent, images), heard);
    }

    @Test
    public void listResultSwallowsTheSinksFailure() {
        ArrayList<Object> list = new ArrayList<>(Arrays.asList(1));
        run((ResultSink) heard::add, 5, list);
        // Id 5 swallows a sink's exception and a null item alike, so only the first delivery is
        // recorded.
        run((ResultSink) result -> { throw new IllegalStateException(); }, 5, list);
        run(null, 5, list);

        assertEquals(Arrays.asList(list), heard);
    }

    @Test
    public void supplierCompletesTheCompletionSource() {
        IllegalStateException failure = new IllegalStateException();
        run((ResultSupplier) () -> "value", 4, completion);
        // Id 4 sets the supplier's value as the result, and a thrown exception goes to
        // setException as the same object.
        run((ResultSupplier) () -> { throw failure; }, 4, completion);
        // With no supplier the resulting NullPointerException is reported to the completion source
        // rather than thrown.
        run(null, 4, completion);

        assertEquals("result:value", heard.get(0));
        assertSame(failure, heard.get(1));
        assertTrue(heard.get(2) instanceof NullPointerException);
    }

    @Test
    public void statesAreCappedAndReachALiveListener() {
        StateTracker unheard = new StateTracker(null);
        for (int i = 0; i < 30; i++) {
            // The constructor taking a state string appends it to the tracker's list; without a
            // listener nothing drains it.
            new PaymentTaskRunnable(unheard, "s" + i, null).run();
        }
        List<?> kept = (List<?>) unheard.holder.value;
        // After 30 states only 25 remain, s5 to s29, so the oldest five were dropped.
        assertEquals(25, kept.size());

        StateListener listener = heard::add;
        StateTracker tracker = new StateTracker(listener);
        ((List<Object>) tracker.holder.value).addAll(kept.subList(0, 2));
        new PaymentTaskRunnable(tracker, "resumed", null).run();

        // A run with a live listener first hands over the queued states in order, then the new
        // one, and leaves the list empty.
        assertEquals(Arrays.asList("s5", "s6", "resumed"), heard);
        assertTrue(((List<?>) tracker.holder.value).isEmpty());
    }

    @Test
    public void jobServiceFinishesItsJob() {
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);

        // Id 11 ends the job without asking for a reschedule.
        run(service, 11, null);

        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void queuedTaskIsPreparedThenStartedWithItsInfo() {
        QueuedTask[] task = new QueuedTask[1];
        // The prepare action reads currentInfo, which proves it runs before id 12 stores the info.
        TaskInfo info = new TaskInfo(() -> heard.add("prepare:" + task[0].currentInfo), null, "k");
        task[0] = new QueuedTask(() -> heard.add("start:" + (task[0].currentInfo == info)));

        run(task[0], 12, info);

        // Preparation saw no info and the start action saw the given one, so the info is set
        // between the two steps.
        assertEquals(Arrays.asList("prepare:null", "start:true"), heard);
    }

    @Test
    public void runningTaskMovesToRunningAndKeepsItsKeyOnlyWithAnActiveOwner() {
        // Overrides dispatch to record every task the queue dispatches.
        TaskQueue queue = new TaskQueue() {
            @Override
            public void dispatch(QueuedTask task) {
                heard.add(task);
            }
        };
        QueuedTask earlier = new QueuedTask(() -> {});
        QueuedTask active = new QueuedTask(() -> {});
        QueuedTask inactive = new QueuedTask(() -> {});
        // The owner's state decides whether the task keeps its key in tasksByKey.
        active.currentInfo = new TaskInfo(() -> {}, new TaskInfo.Owner(TaskState.ACTIVE), "a");
        inactive.currentInfo = new TaskInfo(() -> {}, new TaskInfo.Owner(TaskState.INACTIVE), "i");
        queue.runningTasks.add(earlier);
        queue.pendingTasks.addAll(Arrays.asList(active, inactive));
        queue.tasksByKey.put("a", active);
        queue.tasksByKey.put("i", inactive);

        // Id 13 moves the task from pending to running and dispatches the running tasks, starting
        // with the one just moved.
        run(queue, 13, active);
        run(queue, 13, inactive);

        assertTrue(queue.pendingTasks.isEmpty());
        assertEquals(3, queue.runningTasks.size());
        // Only the task with an active owner keeps its key; the inactive one's key is removed.
        assertEquals(Arrays.asList("a"), new ArrayList<>(queue.tasksByKey.keySet()));
        assertEquals(Arrays.asList(active, earlier), heard.subList(0, 2));
        assertSame(inactive, heard.get(2));
        // Five dispatches match the running list's size after each move: two after the first,
        // three after the second.
        assertEquals(5, heard.size());
    }

    @Test
    public void backDispatcherIsHookedToTheActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BackDispatcher dispatcher = new BackDispatcher();

        run(activity, 18, dispatcher);

        // Id 18 gives the dispatcher the activity's OnBackInvokedDispatcher, an API that needs
        // Android 13 or later.
        assertSame(activity.getOnBackInvokedDispatcher(), dispatcher.invokedDispatcher);
    }

    @Test
    public void serialRunnerSchedulesTheNextEvenWhenTheRunnableThrows() {
        SerialRunner runner = () -> heard.add("next");
        // Id 21 runs the runnable and then asks the runner for the next one.
        run(runner, 21, (Runnable) () -> heard.add("ran"));
        assertThrows(IllegalStateException.class,
                () -> run(runner, 21, (Runnable) () -> { throw new IllegalStateException(); }));

        assertEquals(Arrays.asList("ran", "next", "next"), heard);
    }

    @Test
    public void storeIsInitialisedOnceAndANullPathFails() {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "store");
        // Id 26 creates the store directory; a second call on the existing directory also
        // completes with a null result.
        run(folder.getPath(), 26, completion);
        run(folder.getPath(), 26, completion);
        // A null path reaches the completion source as a NullPointerException instead of being
        // thrown.
        run(null, 26, completion);

        assertTrue(folder.isDirectory());
        assertEquals(Arrays.asList("result:null", "result:null"), heard.subList(0, 2));
        assertTrue(heard.get(2) instanceof NullPointerException);
    }

    @Test
    public void startUpTaskOpensTheAppStoreFiveToSixSecondsLater() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Store store = Store.getInstance(context.getFilesDir().getPath());

        // Id 27 needs no item, only the context, and schedules the store's opening on the main
        // looper.
        run(null, 27, context);
        // At 4999 ms nothing has run yet, so the delay is at least five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(store.getInitialized());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the delay is reached, the loop waits up to 100 × 20 ms = 2 s for getInitialized to
        // turn true.
        for (int i = 0; i < 100 && !store.getInitialized(); i++) {
            Thread.sleep(20);
        }

        assertTrue(store.getInitialized());
    }

    @Test
    public void providerIsSetOnceAndHandedToThePendingHandler() {
        DeferredProvider deferred = new DeferredProvider((DeferredHandler) heard::add);
        ValueProvider provider = new ValueProvider() {};

        // Id -1 stores the provider as the delegate, hands it to the pending handler and then
        // clears that handler.
        run(deferred, -1, provider);

        assertEquals(Arrays.asList(provider), heard);
        assertSame(provider, deferred.delegate);
        assertNull(deferred.pendingHandler);
        // Id 99 with this item throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> run(deferred, 99, new ValueProvider() {}));
        DeferredProvider unwatched = new DeferredProvider(null);
        // With no pending handler the provider is still stored as the delegate.
        run(unwatched, -1, provider);
        assertSame(provider, unwatched.delegate);
    }
}
