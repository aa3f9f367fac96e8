// Stand-in for desugar_jdk_libs' j$.util.DesugarTimeZone (TimeZone lookup as D8 rewrites it).
package j$.util;

import java.util.TimeZone;

public final class DesugarTimeZone {
    private DesugarTimeZone() {
    }

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
