// Stands in for Fotoapparat's UpdateConfiguration (io.fotoapparat:fotoapparat, not served): settings changed on a running camera.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.selector.Selector;

public final class UpdateConfiguration {
    /**
     * Only flash is held here; Fotoapparat's UpdateConfiguration also updates focus, resolution
     * and other settings.
     */
    public final Selector<Flash> flashMode;

    private UpdateConfiguration(Selector<Flash> flashMode) {
        this.flashMode = flashMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Selector<Flash> flashMode;

        public Builder flash(Selector<Flash> selector) {
            flashMode = selector;
            return this;
        }

        public UpdateConfiguration build() {
            return new UpdateConfiguration(flashMode);
        }
    }
}
