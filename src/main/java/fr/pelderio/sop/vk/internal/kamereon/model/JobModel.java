/*
 * JSON-API resource of type Job, returned by the POST calls of VirtualKeyRest; state reports its
 * progress.
 */
package fr.pelderio.sop.vk.internal.kamereon.model;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "Job")
public class JobModel extends Resource {

    public final static String STATE_RUNNING = "RUNNING";
    public final static String STATE_FAIL = "FAIL";
    public String state;  // e.g. RUNNING, FAIL

}
