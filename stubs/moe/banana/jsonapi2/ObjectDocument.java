// Stands in for moshi-jsonapi (moe.banana.jsonapi2), not served: a JSON:API document with a single primary resource.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.List;

public class ObjectDocument<T> {
    private T data;
    private final List<Error> errors = new ArrayList<>();

    public ObjectDocument() {
    }

    public ObjectDocument(T data) {
        this.data = data;
    }

    public boolean hasData() {
        return data != null;
    }

    public T get() {
        return data;
    }

    public List<Error> getErrors() {
        return errors;
    }
}
