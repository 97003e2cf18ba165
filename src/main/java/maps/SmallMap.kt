package maps

/** A mutable map for a few entries, kept in insertion order. */
class SmallMap<K, V>(capacity: Int) : LinkedHashMap<K, V>(capacity)
