// Stands in for moshi-jsonapi (moe.banana.jsonapi2), not served: a JSON:API resource; its public fields are its attributes.
package moe.banana.jsonapi2;

public abstract class Resource extends ResourceIdentifier {
    protected Resource() {
        JsonApi jsonApi = getClass().getAnnotation(JsonApi.class);
        if (jsonApi != null) {
            setType(jsonApi.type());
        }
    }
}
