package com.jallazo.inblue.communication.vehicle.sdk.packet;

import app.support.util.AppUtils;
import java.util.Arrays;

/**
 * Class for abstract data structure of a packet (20 bytes)
 */
public class Packet {

    public static final String TAG = "InBlueC.Packet";
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;


    /**
     * Every builder allocates exactly this many bytes, and setData rejects any other length.
     */
    public static final int PACKET_LENGTH = 20;

    public byte[] data;

    public Packet() {
    }

    /**
     * The builder's array is shared, not copied. Setters called on the builder after build still
     * change this packet.
     */
    public Packet(PacketBuilder builder) {
        data = builder.data;
    }

    /**
     * Gets  data
     *
     * @return the inner array
     */
    public byte[] getData() {
        // Returns the internal array itself. Writing into it changes the packet, its equality and
        // its hashCode.
        return data;
    }

    /**
     * This function allows to get the type of the packet
     *
     * @return type the type of the packet
     */
    public byte getType() {
        return data[0];
    }

    public static class PacketBuilder {
        public byte[] data;
        public PacketBuilder() {
            data = new byte[PACKET_LENGTH];
        }

        /**
         * Get the packet of this builder
         *
         * @return a Packet
         */
        public Packet build() {
            return new Packet(this);
        }

        /**
         * This function forces the type of the packet
         *
         * @param type the type requested
         * @return current PacketBuilder
         */
        public PacketBuilder setType(final byte type) {
            this.data[0] = type;
            return this;
        }


        /**
         * This function allows to set the version for the packet
         *
         * @param version the version
         * @return the builder
         */
        public PacketBuilder setVersion(final byte version) {
            this.data[1] = version;
            return this;
        }

        /**
         * @param data the packet data
         * @return the builder
         */
        public PacketBuilder setData(final byte[] data) {
            // Rejects any array that is not exactly 20 bytes. Arrays.copyOf then copies it, so
            // later changes to the caller's array do not reach the builder.
            if (data.length != PACKET_LENGTH) {
                throw new IllegalArgumentException("Invalid Length for Packet 7 ");
            }
            this.data = Arrays.copyOf(data, PACKET_LENGTH);
            return this;
        }
    }

    /**
     * This function generates a Packet object from the standard byte representation of this packet
     *
     * @param packet byte representation of the packet
     * @return the Packet object generated
     */
    public static Packet fromBytes(final byte[] packet) {
        PacketBuilder packetBuilder = new PacketBuilder();
        packetBuilder.setData(packet);
        return packetBuilder.build();
    }

    /**
     * This function returns true if the packet is the same
     *
     * @param o packet to compare with
     * @return whether the Packet is equal
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        Packet packet = (Packet) o;
        return Arrays.equals(this.getData(), packet.getData());
    }

    @Override
    public int hashCode() {
        // Hashes the same bytes that equals compares, so equal packets hash equally.
        return Arrays.hashCode(this.getData());
    }

    @Override
    public String toString() {
        return AppUtils.newBuilderWithString("Packets Array  = ")
                .append(Arrays.toString(this.getData())).toString();
    }
}
