package com.jallazo.inblue.communication.vehicle.sdk.packet;

import java.util.Arrays;

/**
 * A 20-byte packet with payload type 1 at byte 2 and 16 derivation bytes at offsets 3 to 18. Byte
 * 19 stays zero.
 */
public class DerivationRequestPacket extends Packet {

    public static final int DERIVATION_OFFSET = 3;
    public static final int DERIVATION_LENGTH = 16;
    public static final int TYPE_DERIVATION_REQUEST = 1;

    public DerivationRequestPacket(DerivationRequestPacketBuilder builder) {
        super(builder);
    }

    /**
     * Returns a copy, so changing it does not reach the packet.
     */
    public byte[] getDerivationParams() {
        return Arrays.copyOfRange(this.getData(), DERIVATION_OFFSET, DERIVATION_OFFSET + DERIVATION_LENGTH);
    }

    public final static class DerivationRequestPacketBuilder extends PacketBuilder {

        /**
         * The payload type is fixed here, and no setter for byte 2 is offered.
         */
        public DerivationRequestPacketBuilder() {
            // payload type
            this.data[2] = (byte) TYPE_DERIVATION_REQUEST;
        }

        /**
         * Get the packet of this builder
         *
         * @return a DerivationRequestPacket
         */
        @Override
        public DerivationRequestPacket build() {
            return new DerivationRequestPacket(this);
        }

        /**
         * This function allows to build and generate the DerivationRequestPacket
         *
         * @param pDerivationParams the derivation parameters to set
         */
        public void setDerivationParams(final byte[] pDerivationParams) {
            // The length is checked before any byte is written. This method returns void, so it
            // must end a setter chain.
            if (pDerivationParams.length != DERIVATION_LENGTH) {
                throw new IllegalArgumentException("incorrect length of the derivation parameters");
            }
            for (int i = 0; i < DERIVATION_LENGTH; i++) {
                this.data[i + DERIVATION_OFFSET] = pDerivationParams[i];
            }
        }

        /**
         * This function forces the type of the packet
         *
         * @param type the type requested
         * @return current PacketBuilder
         */
        @Override
        public DerivationRequestPacketBuilder setType(final byte type) {
            return (DerivationRequestPacketBuilder) super.setType(type);
        }

        /**
         * This function allows to set the version for the packet
         *
         * @param version the version
         * @return the builder
         */
        @Override
        public DerivationRequestPacketBuilder setVersion(final byte version) {
            return (DerivationRequestPacketBuilder) super.setVersion(version);
        }

    }
}
