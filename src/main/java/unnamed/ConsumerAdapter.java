/*
 * Presents a java.util.function.Consumer as a j$.util.function.Consumer by forwarding calls to it;
 * DesugarConsumerAdapter does the reverse.
 */
package unnamed;

import j$.util.function.Consumer;

public final class ConsumerAdapter implements Consumer {
    final java.util.function.Consumer delegate;

    private ConsumerAdapter(java.util.function.Consumer impl) {
        this.delegate = impl;
    }

    public static Consumer wrap(java.util.function.Consumer impl) {
        if (impl == null) {
            return null;
        } else {
            // A DesugarConsumerAdapter is unwrapped to its inner consumer rather than wrapped
            // again, so converting back and forth never stacks layers.
            return impl instanceof DesugarConsumerAdapter ? ((DesugarConsumerAdapter)impl).delegate : new ConsumerAdapter(impl);
        }
    }

    @Override
    public void accept(Object value) {
        this.delegate.accept(value);
    }

    @Override
    public Consumer andThen(Consumer next) {
        // next is converted to the platform type, chained by the platform andThen, then wrapped
        // back.
        return wrap(this.delegate.andThen(DesugarConsumerAdapter.wrap(next)));
    }
}
