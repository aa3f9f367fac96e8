// Stand-in for desugar_jdk_libs' j$.util.function.ToLongFunction (java.util.function.ToLongFunction under D8's j$ prefix).
package j$.util.function;

public interface ToLongFunction<T> {
    long applyAsLong(T t);
}
