/*
 * Shared string keys; INCOMING_MESSAGE_ACTION and PUSH_BUNDLE_EXTRA must match the literals the
 * Firebase listener uses for its local broadcast, which PushEventSource listens for.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

public final class PushConstants {

    public static final String PUSH_BUNDLE_EXTRA = "pushBundle";
    public static final String SNS_REGISTRATION_COMPLETE_EVENT = "SnsRegistrationComplete";
    public static final String INCOMING_MESSAGE_ACTION = "incomingMessage";
    public static final String TOKEN_SENT_EVENT = "tokenSentToServer";
    public static final String TOKEN_EXTRA = "token";
}
