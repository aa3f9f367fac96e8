// Stand-in for desugar_jdk_libs' j$.util.function.ToDoubleFunction (java.util.function.ToDoubleFunction under D8's j$ prefix).
package j$.util.function;

public interface ToDoubleFunction<T> {
    double applyAsDouble(T t);
}
