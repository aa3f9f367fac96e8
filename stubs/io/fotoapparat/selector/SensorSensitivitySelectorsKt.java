// Stands in for Fotoapparat's io.fotoapparat.selector.SensorSensitivitySelectorsKt (not served): ISO values.
package io.fotoapparat.selector;

public final class SensorSensitivitySelectorsKt {
    private SensorSensitivitySelectorsKt() {
    }

    public static Selector<Integer> highestSensorSensitivity() {
        return options -> {
            Integer best = null;
            for (Integer iso : options) {
                if (best == null || iso > best) best = iso;
            }
            return best;
        };
    }
}
