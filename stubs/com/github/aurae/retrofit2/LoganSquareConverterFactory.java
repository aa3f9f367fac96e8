// Stands in for com.github.aurae.retrofit2:converter-logansquare (not served): Retrofit converters backed by LoganSquare.
package com.github.aurae.retrofit2;

import com.bluelinelabs.logansquare.LoganSquare;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Converts the classes LoganSquare has a mapper for, and Lists and String-keyed Maps of them; other types go to the next factory. */
public final class LoganSquareConverterFactory extends Converter.Factory {

    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    public static LoganSquareConverterFactory create() {
        return new LoganSquareConverterFactory();
    }

    private LoganSquareConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Class<?> model = mapped(type);
        if (model != null) {
            return body -> {
                try (ResponseBody b = body) {
                    return LoganSquare.parse(b.byteStream(), model);
                }
            };
        }
        Class<?> element = element(type, List.class, 0);
        if (element != null) {
            return body -> {
                try (ResponseBody b = body) {
                    return LoganSquare.parseList(b.byteStream(), element);
                }
            };
        }
        Class<?> value = element(type, Map.class, 1);
        if (value != null) {
            return body -> {
                try (ResponseBody b = body) {
                    return LoganSquare.parseMap(b.byteStream(), value);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (mapped(type) != null) {
            return (Object value) -> RequestBody.create(JSON, LoganSquare.serialize(value));
        }
        Class<?> element = element(type, List.class, 0);
        if (element != null) {
            return (List<?> value) -> RequestBody.create(JSON, serializeList(value, element));
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String serializeList(List<?> value, Class<?> element) throws java.io.IOException {
        return LoganSquare.serialize((List) value, (Class) element);
    }

    private static Class<?> mapped(Type type) {
        return type instanceof Class && LoganSquare.supports((Class<?>) type) ? (Class<?>) type : null;
    }

    private static Class<?> element(Type type, Class<?> container, int argument) {
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == container) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[argument];
            if (container == Map.class && ((ParameterizedType) type).getActualTypeArguments()[0] != String.class) {
                return null;
            }
            return mapped(arg);
        }
        return null;
    }
}
