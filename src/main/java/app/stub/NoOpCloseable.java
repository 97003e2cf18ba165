/*
 * A Closeable whose close does nothing, usable wherever one is required.
 */
package app.stub;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {

    /**
     * One shared instance suffices because the class holds no state.
     */
    public static final NoOpCloseable NO_OP = new NoOpCloseable();

    /**
     * Has no throws clause, so callers holding this type need not catch IOException.
     */
    @Override
    public final void close() {}
}
