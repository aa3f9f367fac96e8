// Stand-in for desugar_jdk_libs' j$.util.function.ToIntFunction (java.util.function.ToIntFunction under D8's j$ prefix).
package j$.util.function;

public interface ToIntFunction<T> {
    int applyAsInt(T t);
}
