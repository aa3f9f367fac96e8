// Stand-in for desugar_jdk_libs' j$.util.function.Function (java.util.function.Function under D8's j$ prefix).
package j$.util.function;

public interface Function<T, R> {
    R apply(T t);
}
