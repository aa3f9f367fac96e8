// Stand-in for desugar_jdk_libs' j$.util.concurrent.ConcurrentHashMap (java.util.concurrent.ConcurrentHashMap under D8's j$ prefix).
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
}
