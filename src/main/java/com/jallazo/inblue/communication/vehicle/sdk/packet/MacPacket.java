package com.jallazo.inblue.communication.vehicle.sdk.packet;

import java.util.Arrays;

/**
 * Layout is payload type 4 at byte 2, 16 MAC bytes at offsets 3 to 18, and the checksum at byte
 * 19, the last of the 20.
 */
public class MacPacket extends Packet {

    public static final int TYPE_MAC = 4;

    public static final int MAC_OFFSET = 3;

    public static final int MAC_LENGTH = 16;
    public static final int CHECKSUM_INDEX = 19;

    public MacPacket(MacPacketBuilder builder) {
        super(builder);
    }

    public byte[] getMac() {
        return Arrays.copyOfRange(this.getData(), MAC_OFFSET, MAC_OFFSET + MAC_LENGTH);
    }

    public final static class MacPacketBuilder extends PacketBuilder {

        public MacPacketBuilder() {
            // payload type
            this.data[2] = (byte) TYPE_MAC;
        }

        /**
         * This function allows to build and genuaere the MacPackets
         *
         * @param pMac the mac value to set
         * @return the builder
         */
        public MacPacketBuilder setMac(final byte[] pMac) {
            // Validated first, so a MAC of the wrong length leaves the builder unchanged.
            if (pMac.length != MAC_LENGTH) {
                throw new IllegalArgumentException("incorrect length of MAC");
            }
            for (int i = 0; i < MAC_LENGTH; i++) {
                this.data[i + MAC_OFFSET] = pMac[i];
            }
            return this;
        }

        /**
         * Get the packet of this builder
         *
         * @return a MacPacket
         */
        @Override
        public MacPacket build() {
            return new MacPacket(this);
        }

        /**
         * Unlike the other setters this returns void, so it must be the last call in a chain.
         * Index 19 lies just past the MAC range, so setMac never overwrites it.
         */
        public void setChecksum(final byte checksum) {
            this.data[CHECKSUM_INDEX] = checksum;
        }

        /**
         * This function forces the type of the packet
         *
         * @param type the type requested
         * @return current PacketBuilder
         */
        @Override
        public MacPacketBuilder setType(final byte type) {
            return (MacPacketBuilder) super.setType(type);
        }

        /**
         * This function allows to set the version for the packet
         *
         * @param version the version
         * @return the builder
         */
        @Override
        public MacPacketBuilder setVersion(final byte version) {
            return (MacPacketBuilder) super.setVersion(version);
        }
    }
}
