/*
 * JSON-API Log resource sent by VirtualKeyRest.postLog; each field is a plain string, and
 * SP_PRODUCER is one value for producer.
 */
package fr.pelderio.sop.vk.internal.kamereon.model;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "Log")
public class LogModel extends Resource {
    public static final String SP_PRODUCER = "SP";


    public String collectionDate;
    public String producer;
    public String type;
    public String vkecuId;
    public String parameters;



}
