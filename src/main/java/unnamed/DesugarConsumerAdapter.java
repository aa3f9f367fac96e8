/*
 * Presents a j$.util.function.Consumer as a java.util.function.Consumer, the mirror of
 * ConsumerAdapter; wrap maps null to null.
 */
package unnamed;

public final class DesugarConsumerAdapter implements java.util.function.Consumer {
    final j$.util.function.Consumer delegate;

    private DesugarConsumerAdapter(j$.util.function.Consumer impl) {
        this.delegate = impl;
    }

    public static java.util.function.Consumer wrap(j$.util.function.Consumer impl) {
        if (impl == null) {
            return null;
        } else {
            // Wrapping a ConsumerAdapter returns its original platform consumer, so a round trip
            // through both wrap methods gives back the same object.
            return impl instanceof ConsumerAdapter ? ((ConsumerAdapter)impl).delegate : new DesugarConsumerAdapter(impl);
        }
    }

    @Override
    public void accept(Object value) {
        this.delegate.accept(value);
    }

    @Override
    public java.util.function.Consumer andThen(java.util.function.Consumer next) {
        // Chaining runs in the j$ consumer's andThen, and the result is converted back.
        return wrap(this.delegate.andThen(ConsumerAdapter.wrap(next)));
    }
}
