/*
 * Rethrows a resume result that is a Throwable; any other result, null included, returns normally.
 */
package results;

/**
 * Checks the result a suspend block is resumed with.
 */
public final class ResultChecks {
    private ResultChecks() {}

    /**
     * Rethrows the result when it is a failure, that is a Throwable.
     */
    public static void throwOnFailure(Object result) {
        if (result instanceof Throwable) {
            ResultChecks.<RuntimeException>rethrow((Throwable) result);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
