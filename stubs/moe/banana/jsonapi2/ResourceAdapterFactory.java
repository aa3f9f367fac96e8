// Stands in for moshi-jsonapi (moe.banana.jsonapi2), not served: reads and writes JSON:API documents of the registered resources.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResourceAdapterFactory implements JsonAdapter.Factory {
    private final Map<String, Class<? extends Resource>> types;

    private ResourceAdapterFactory(Map<String, Class<? extends Resource>> types) {
        this.types = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Class<? extends Resource>> types = new LinkedHashMap<>();

        public Builder add(Class<? extends Resource> resourceClass) {
            types.put(resourceClass.getAnnotation(JsonApi.class).type(), resourceClass);
            return this;
        }

        public ResourceAdapterFactory build() {
            return new ResourceAdapterFactory(types);
        }
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (!annotations.isEmpty()) {
            return null;
        }
        Class<?> raw = Types.getRawType(type);
        // Only single-resource documents and resources get an adapter here; moshi-jsonapi also
        // serves ArrayDocument and Document.
        if (raw == ObjectDocument.class) {
            return new DocumentAdapter(new ResourceAdapter(moshi)).nullSafe();
        }
        if (Resource.class.isAssignableFrom(raw)) {
            return new ResourceAdapter(moshi).nullSafe();
        }
        return null;
    }

    /** {"data": resource | null, "errors": [...]} */
    private static final class DocumentAdapter extends JsonAdapter<ObjectDocument<Resource>> {
        private final ResourceAdapter resourceAdapter;

        DocumentAdapter(ResourceAdapter resourceAdapter) {
            this.resourceAdapter = resourceAdapter;
        }

        @Override
        public ObjectDocument<Resource> fromJson(JsonReader reader) throws IOException {
            List<Error> errors = null;
            Resource data = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("data".equals(name)) {
                    data = reader.peek() == JsonReader.Token.NULL ? reader.<Resource>nextNull() : resourceAdapter.fromJson(reader);
                } else if ("errors".equals(name)) {
                    errors = resourceAdapter.moshi.<List<Error>>adapter(Types.newParameterizedType(List.class, Error.class)).fromJson(reader);
                } else {
                    // Keys other than data and errors, such as included, meta and links, are
                    // dropped here, while moshi-jsonapi's document adapter reads them.
                    reader.skipValue();
                }
            }
            reader.endObject();
            ObjectDocument<Resource> document = new ObjectDocument<>(data);
            if (errors != null) {
                document.getErrors().addAll(errors);
            }
            return document;
        }

        @Override
        public void toJson(JsonWriter writer, ObjectDocument<Resource> document) throws IOException {
            writer.beginObject();
            writer.name("data");
            resourceAdapter.nullSafe().toJson(writer, document.get());
            if (!document.getErrors().isEmpty()) {
                writer.name("errors");
                resourceAdapter.moshi.<List<Error>>adapter(Types.newParameterizedType(List.class, Error.class))
                        .toJson(writer, document.getErrors());
            }
            writer.endObject();
        }
    }

    /** {"type": ..., "id": ..., "attributes": {public fields}}; the class is found from "type". */
    private final class ResourceAdapter extends JsonAdapter<Resource> {
        final Moshi moshi;

        ResourceAdapter(Moshi moshi) {
            this.moshi = moshi;
        }

        @Override
        public Resource fromJson(JsonReader reader) throws IOException {
            // Only type, id and attributes are read from a resource; its relationships, links and
            // meta are ignored in this stub, whereas moshi-jsonapi maps relationships onto HasOne
            // and HasMany fields.
            Object value = reader.readJsonValue();
            if (!(value instanceof Map)) {
                throw new JsonDataException("Resource object expected at " + reader.getPath());
            }
            Map<?, ?> json = (Map<?, ?>) value;
            String type = (String) json.get("type");
            Class<? extends Resource> resourceClass = types.get(type);
            if (resourceClass == null) {
                throw new JsonDataException("Unknown resource type: " + type);
            }
            try {
                Resource resource = resourceClass.getDeclaredConstructor().newInstance();
                resource.setType(type);
                resource.setId((String) json.get("id"));
                Object attributes = json.get("attributes");
                if (attributes instanceof Map) {
                    for (Field field : attributeFields(resourceClass)) {
                        Map<?, ?> map = (Map<?, ?>) attributes;
                        if (map.containsKey(field.getName())) {
                            field.set(resource, moshi.adapter(field.getGenericType()).fromJsonValue(map.get(field.getName())));
                        }
                    }
                }
                return resource;
            } catch (ReflectiveOperationException e) {
                throw new JsonDataException("Cannot create " + resourceClass.getName() + ": " + e);
            }
        }

        @Override
        public void toJson(JsonWriter writer, Resource resource) throws IOException {
            writer.beginObject();
            writer.name("type").value(resource.getType());
            if (resource.getId() != null) {
                writer.name("id").value(resource.getId());
            }
            writer.name("attributes");
            writer.beginObject();
            try {
                for (Field field : attributeFields(resource.getClass())) {
                    Object fieldValue = field.get(resource);
                    if (fieldValue != null) {
                        writer.name(field.getName());
                        ((JsonAdapter<Object>) moshi.adapter(field.getGenericType())).toJson(writer, fieldValue);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new JsonDataException(e.toString());
            }
            writer.endObject();
            writer.endObject();
        }
    }

    private static List<Field> attributeFields(Class<?> resourceClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = resourceClass; c != Resource.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
