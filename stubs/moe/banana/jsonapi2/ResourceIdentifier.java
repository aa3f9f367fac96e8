// Stands in for moshi-jsonapi (moe.banana.jsonapi2), not served: the "type" and "id" of a JSON:API resource.
package moe.banana.jsonapi2;

public class ResourceIdentifier {
    private String type;
    private String id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
