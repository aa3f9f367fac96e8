// Stands in for moshi-jsonapi's Retrofit converter (moe.banana.jsonapi2), not served: JSON:API bodies through the Moshi adapters.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class JsonApiConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/vnd.api+json");

    private final Moshi moshi;

    private JsonApiConverterFactory(Moshi moshi) {
        this.moshi = moshi;
    }

    public static JsonApiConverterFactory create(Moshi moshi) {
        return new JsonApiConverterFactory(moshi);
    }

    /**
     * Only ObjectDocument and single Resource types are taken here; moshi-jsonapi's converter also
     * handles array documents and lists or arrays of resources.
     */
    private static boolean isJsonApi(Type type) {
        Class<?> raw = Types.getRawType(type);
        return raw == ObjectDocument.class || Resource.class.isAssignableFrom(raw);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!isJsonApi(type)) {
            return null;
        }
        JsonAdapter<Object> adapter = (JsonAdapter) moshi.adapter(ObjectDocument.class);
        boolean unwrap = Types.getRawType(type) != ObjectDocument.class;
        return body -> {
            try {
                ObjectDocument<?> document = (ObjectDocument<?>) adapter.fromJson(body.source());
                return unwrap && document != null ? document.get() : document;
            } finally {
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!isJsonApi(type)) {
            return null;
        }
        JsonAdapter<Object> adapter = (JsonAdapter) moshi.adapter(ObjectDocument.class);
        return value -> RequestBody.create(MEDIA_TYPE, adapter.toJson(value instanceof ObjectDocument
                ? value : new ObjectDocument<>(value)));
    }
}
