package com.jallazo.inblue.communication.vehicle.sdk.packet;

import java.util.Arrays;

/**
 * Class for abstract data structure of a derivation response packet
 */
public class DerivationResponsePacket extends Packet {

    /**
     * The builder constructor writes this to byte 2. The request packet uses 1 for the same byte.
     */
    public static final int TYPE_DERIVATION_RESPONSE = 2;

    public static final int DERIVATION_OFFSET = 3;

    public static final int DERIVATION_LENGTH = 16;

    public DerivationResponsePacket(DerivationResponsePacketBuilder builder) {
        super(builder);
    }

    /**
     * This function allows to retrieve the derivation parameters
     *
     * @return the derivations parameters
     */
    public byte[] getDerivationParams() {
        // Returns a fresh copy of bytes 3 to 18, so editing it leaves the packet unchanged.
        return Arrays.copyOfRange(this.getData(),
                DERIVATION_OFFSET, DERIVATION_OFFSET + DERIVATION_LENGTH);
    }

    public static final class DerivationResponsePacketBuilder extends PacketBuilder {

        /**
         * Byte 2 is set once here. setType and setVersion touch only bytes 0 and 1, so it survives
         * any setter order.
         */
        public DerivationResponsePacketBuilder() {
            // payload type
            this.data[2] = (byte) TYPE_DERIVATION_RESPONSE;
        }

        /**
         * Get the packet of this builder
         *
         * @return a DerivationResponsePacket
         */
        @Override
        public DerivationResponsePacket build() {
            return new DerivationResponsePacket(this);
        }

        /**
         * This function allows to build and generate the DerivationResponsePacket
         *
         * @param pDerivationParams the derivation parameters to set
         */
        public void setDerivationParams(final byte[] pDerivationParams) {
            // A wrong length throws before any write, leaving the builder unchanged. Returns void,
            // so it must come last in a chain.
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
        public DerivationResponsePacketBuilder setType(final byte type) {
            return (DerivationResponsePacketBuilder) super.setType(type);
        }

        /**
         * This function allows to set the version for the packet
         *
         * @param version the version
         * @return the builder
         */
        @Override
        public DerivationResponsePacketBuilder setVersion(final byte version) {
            return (DerivationResponsePacketBuilder) super.setVersion(version);
        }
    }
}
