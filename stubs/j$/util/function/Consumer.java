// Stand-in for desugar_jdk_libs' j$.util.function.Consumer (java.util.function.Consumer under D8's j$ prefix).
package j$.util.function;

public interface Consumer<T> {
    void accept(T t);

    /**
     * Abstract, unlike Consumer's default andThen, so no lambda fits this interface.
     */
    Consumer<T> andThen(Consumer<? super T> after);
}
