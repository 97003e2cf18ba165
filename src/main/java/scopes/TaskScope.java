package scopes;

/**
 * The scope a suspend block is invoked in.
 */
public interface TaskScope {
}
