// Stands in for moshi-jsonapi (moe.banana.jsonapi2), not served: an entry of a JSON:API document's "errors".
package moe.banana.jsonapi2;

public class Error {
    public String code;
    public String detail;

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
