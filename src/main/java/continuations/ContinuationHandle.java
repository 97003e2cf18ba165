package continuations;

/**
 * A continuation that a suspend block resumes; the probes only pass it along.
 */
public interface ContinuationHandle {
}
