/*
 * Robolectric tests of WindowInsetsUtils' static helpers. They cover sending window metrics to an
 * engine host, finding an activity behind wrapped contexts, and adding suppressed exceptions. They
 * also cover acting as a one-element coroutine context, making singleton lists, tagging a view
 * with its owner, and closing a no-op closeable. The engine host's bridge keeps the count and
 * values of the updates it receives, and the assertions read them back.
 */
package app.insets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import app.stub.NoOpCloseable;
import engine.EngineHost;
import java.util.Arrays;
import java.util.List;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import viewtree.ViewTreeOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsUtilsTest {

    /**
     * Two distinct anonymous keys that never match each other, since the comparison goes by
     * identity.
     */
    private static final CoroutineContext.Key<CoroutineContext.Element> KEY = new CoroutineContext.Key<CoroutineContext.Element>() {};
    private static final CoroutineContext.Key<CoroutineContext.Element> OTHER_KEY = new CoroutineContext.Key<CoroutineContext.Element>() {};

    /**
     * A minimal context element that carries whichever key it is built with, so one class can
     * stand for two distinct elements.
     */
    private static class Element extends AbstractCoroutineContextElement {
        Element(CoroutineContext.Key<CoroutineContext.Element> key) {
            super(key);
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void updateMetricsSendsTheWindowPixelsAndDensityOfTheWrappedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EngineHost engine = new EngineHost();

        // Wrapping the activity in a ContextWrapper checks that the helper unwraps base contexts
        // to reach the activity.
        WindowInsetsUtils.updateMetrics(new ContextWrapper(activity), engine);

        assertEquals(1, engine.bridge.updates);
        assertEquals(0, engine.bridge.displayId);
        assertEquals(800f, engine.bridge.width, 0f);
        assertEquals(1600f, engine.bridge.height, 0f);
        assertEquals(2f, engine.bridge.density, 0f);
    }

    @Test
    public void updateMetricsWithoutAnActivitySendsNothing() {
        EngineHost engine = new EngineHost();
        Context application = RuntimeEnvironment.getApplication();

        // The application context wraps no activity, so findActivity yields null and no update is
        // sent.
        WindowInsetsUtils.updateMetrics(application, engine);

        assertEquals(0, engine.bridge.updates);
        assertNull(WindowInsetsUtils.findActivity(application));
    }

    @Test
    public void addSuppressedAddsOtherExceptionsAndSkipsItself() {
        Exception e = new Exception("e");
        Exception x = new Exception("x");

        WindowInsetsUtils.addSuppressed(e, x);
        // Adding an exception to itself is skipped; Throwable.addSuppressed would throw
        // IllegalArgumentException for self-suppression.
        WindowInsetsUtils.addSuppressed(e, e);

        assertEquals(Arrays.asList(x), Arrays.asList(e.getSuppressed()));
    }

    @Test
    public void elementActsAsAContextHoldingOnlyItself() {
        Element element = new Element(KEY);
        Element other = new Element(OTHER_KEY);

        assertSame(element, WindowInsetsUtils.getElement(element, KEY));
        assertNull(WindowInsetsUtils.getElement(element, OTHER_KEY));
        // Removing the element's own key leaves the empty context, and removing any other key
        // leaves the element unchanged.
        assertSame(EmptyCoroutineContext.INSTANCE, WindowInsetsUtils.minusKey(element, KEY));
        assertSame(element, WindowInsetsUtils.minusKey(element, OTHER_KEY));
        // Elements with different keys combine into a context that holds both.
        CoroutineContext sum = WindowInsetsUtils.plus(element, other);
        assertSame(element, sum.get(KEY));
        assertSame(other, sum.get(OTHER_KEY));
        Element replacement = new Element(KEY);
        // With the same key, the right-hand element replaces the left one, so the sum is just the
        // replacement.
        assertSame(replacement, WindowInsetsUtils.plus(element, replacement));
    }

    @Test
    public void toSingletonListIsImmutable() {
        List<Object> list = WindowInsetsUtils.toSingletonList("a");

        assertEquals(Arrays.asList("a"), list);
        assertThrows(UnsupportedOperationException.class, () -> list.add("b"));
    }

    @Test
    public void setInsetsTagStoresTheOwnerUnderItsId() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewTreeOwner owner = new ViewTreeOwner() {};

        WindowInsetsUtils.setInsetsTag(view, owner);

        // The tag must be read back under the same fixed id that the helper writes it under.
        assertSame(owner, view.getTag(2131296948));
    }

    @Test
    public void noOpCloseableClosesWithoutEffect() {
        // try-with-resources calls close at the end of the block, and that call must not throw;
        // the shared NO_OP instance comes back as it is.
        try (NoOpCloseable closeable = NoOpCloseable.NO_OP) {
            assertSame(NoOpCloseable.NO_OP, closeable);
        }
    }
}
