package fr.pelderio.sop.vk.internal.kamereon.model;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * The proof-of-possession token of a right: the token to upload to the car (a JWS whose claims give jti, vin, nbf
 * and exp) and what the smartphone needs beside it to find and talk to the car.
 */
@JsonApi(type = "PopToken")
public class PopTokenModel extends Resource {

    /**
     * Field names are the JSON attribute names the JSON:API adapter reads, so renaming one breaks
     * parsing.
     */
    public String popToken;
    public String carPublicKey;       // JWK of the car's signature key
    public int userKeyId;             // kid of the smartphone key the car encrypts its response token for
    public long identityKeyStartTime; // seconds
    public int identityKeyPeriod;     // seconds
    /**
     * The decoded length is 16 times the number of periods, e.g. 48 bytes for three periods.
     */
    public String identityKeys;       // Base64: 16-byte identity keys, one per period
    public String identityKeyFirst;   // Base64: 6-byte advertisement before the first period
    public long endRight;
    public int flags;                 // supported commands, one bit per VirtualKeyInternalCommand value
    public String logToken;
}
