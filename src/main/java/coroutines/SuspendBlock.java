/*
 * Abstract base for a suspend block that is itself a continuation handle. It fixes its argument
 * count and the completion it reports to at construction, create binds a fresh block to a new
 * completion, and invokeSuspend runs the body with the resume result.
 */
package coroutines;

import continuations.ContinuationHandle;

/**
 * Base of a suspend block: create() makes a fresh block bound to a completion, and
 * invokeSuspend() runs its body with the result it is resumed with.
 */
public abstract class SuspendBlock implements ContinuationHandle {
    public final int arity;
    public final ContinuationHandle completion;

    public SuspendBlock(int arity, ContinuationHandle completion) {
        this.arity = arity;
        this.completion = completion;
    }

    public abstract ContinuationHandle create(Object value, ContinuationHandle completion);

    public abstract Object invokeSuspend(Object result);
}
