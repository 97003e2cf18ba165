// Stand-in for the desugared Java library's map (j$.util.concurrent.ConcurrentHashMap): the JDK's own map under that name.
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
}
