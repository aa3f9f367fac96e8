/*
 * Singleton ObjectEncoder that passes each value, with its context cast to ObjectEncoderContext,
 * to JsonDataEncoderBuilder.e.
 */
package app.json.encoders;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public final class JsonEncoder implements ObjectEncoder {
    public static final JsonEncoder INSTANCE = new JsonEncoder();

    private JsonEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) {
        // The context must be an ObjectEncoderContext; any other type raises ClassCastException
        // here.
        JsonDataEncoderBuilder.e(value, (ObjectEncoderContext) context);
        throw null;
    }
}
