/*
 * JSON-API Message resource, both sent by postVkEcuMessage and returned by getVkEcuMessage.
 */
package fr.pelderio.sop.vk.internal.kamereon.model;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "Message")
public class MessageModel extends Resource {




    public String message;
    public String vkEcuId;
}
