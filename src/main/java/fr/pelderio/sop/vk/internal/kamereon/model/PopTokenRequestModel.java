/*
 * JSON-API PopTokenRequest resource sent to postGenerateToken, carrying two token strings. Moshi
 * skips static fields, so the constants are claim names and a value, not serialized fields.
 */
package fr.pelderio.sop.vk.internal.kamereon.model;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "PopTokenRequest")
public class PopTokenRequestModel extends Resource {

    public String requestToken;
    public String spInfoToken;
    public static final String REQUEST_RIGHTID_CLAIM = "rid";
    public static final String REQUEST_SAFETYNET_CLAIM = "safetynet";

    /**
     * Only the OS claim has a fixed value here; the other claims are key names only.
     */
    public static final String REQUEST_OS_CLAIM = "sp.os";
    public static final String REQUEST_OS_VALUE = "android";
    public static final String REQUEST_MODEL_CLAIM = "sp.model";
    public static final String REQUEST_OS_VER_CLAIM = "sp.os.ver";
    public static final String REQUEST_SDK_VER_CLAIM = "sdk.ver";
    public static final String REQUEST_APP_NAME_CLAIM = "app.name";

}
