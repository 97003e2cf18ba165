package inject

/** Provides a value; the library's caller hands it in. */
interface ValueProvider
