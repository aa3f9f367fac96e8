/*
 * Represents a 20-byte challenge packet: byte 0 holds the type, byte 1 the version, byte 2 the
 * payload type and bytes 3 to 18 the 16-byte challenge. parse copies these fields from a received
 * array into a ChallengePacketBuilder, and build rejects any payload type other than 3, so every
 * ChallengePacket carries payload type 3.
 */
package com.jallazo.inblue.communication.vehicle.sdk.packet;

import java.util.Arrays;

public class ChallengePacket extends Packet {

    public static final int TYPE_CHALLENGE = 3;

    public static final int CHALLENGE_OFFSET = 3;
    public static final int CHALLENGE_LENGTH = 16;

    public ChallengePacket(ChallengePacketBuilder builder) {
        super(builder);
    }

    /**
     * Byte 19 is not copied, so it stays 0 in the result. An array whose byte 2 is not 3 passes
     * the length check here but then fails in build.
     */
    public static ChallengePacket parse(byte[] packet) {
        final ChallengePacketBuilder challengePacketBuilder = new ChallengePacketBuilder();
        if (packet.length != 20) {
            throw new IllegalArgumentException("Invalid Length for Packet 3 ");
        }
        challengePacketBuilder.setType(packet[0]).setPayloadType(packet[2]).setVersion(packet[1]).setChallenge(Arrays.copyOfRange(packet, CHALLENGE_OFFSET, CHALLENGE_OFFSET + CHALLENGE_LENGTH));
        return challengePacketBuilder.build();
    }

    public byte[] getChallenge() {
        // Returns a new copy of bytes 3 to 18, so callers can change it without touching the
        // packet.
        return Arrays.copyOfRange(this.getData(), CHALLENGE_OFFSET, CHALLENGE_OFFSET + CHALLENGE_LENGTH);
    }

    public final static class ChallengePacketBuilder extends PacketBuilder {

        /**
         * Get the packet of this builder
         * @return a ChallengePacket
         */
        @Override
        public ChallengePacket build() {
            if (this.data[2] != TYPE_CHALLENGE) {
                throw new IllegalArgumentException("Incorrect Payload Type for Packet 3 ");
            }
            return new ChallengePacket(this);
        }

        /**
         * Unlike the derivation and MAC builders, this builder leaves the payload type at 0 until
         * this is called, so build fails unless it is set to 3.
         */
        public ChallengePacketBuilder setPayloadType(final byte type) {
            this.data[2] = type;
            return this;
        }

        /**
         * This function allows to build and generate the ChallengePackets
         * @param pChallenge the  challenge total to set
         * @return the builder
         */
        public ChallengePacketBuilder setChallenge(final byte[] pChallenge) {
            if (pChallenge.length != CHALLENGE_LENGTH) {
                throw new IllegalArgumentException("Incorrect length of the challenge");
            }
            for (int i = 0; i < CHALLENGE_LENGTH; i++) {
                this.data[i + CHALLENGE_OFFSET] = pChallenge[i];
            }
            return this;
        }

        @Override
        public ChallengePacketBuilder setVersion(final byte version) {
            return (ChallengePacketBuilder) super.setVersion(version);
        }

        @Override
        public ChallengePacketBuilder setType(final byte type) {
            return (ChallengePacketBuilder) super.setType(type);
        }
    }
}
