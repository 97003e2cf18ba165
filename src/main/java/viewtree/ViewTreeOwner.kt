package viewtree

/**
 * The owner kept under a view's insets tag; the library's caller hands it in.
 */
interface ViewTreeOwner
