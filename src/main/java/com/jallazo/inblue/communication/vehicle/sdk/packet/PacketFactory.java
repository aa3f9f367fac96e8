/*
 * Assembles MAC and derivation packets from raw fields, leaving the byte layout and length checks
 * to each packet's builder.
 */
package com.jallazo.inblue.communication.vehicle.sdk.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * this class represents different types of the messages which will be used in both challenge
 * and application phase
 */
public final class PacketFactory {

    public static final String TAG = "InBlueC.PacketFactory";

    /**
     * Version is type plus one and wraps as a byte, so type 127 gives version -128. mac must be 16
     * bytes, and the checksum goes to byte 19. setChecksum returns void, so it has to stay last in
     * the chain.
     */
    public static Packet buildMacPacket(final byte[] mac, final byte checksum, final byte type) {
        MacPacket.MacPacketBuilder macPacketBuilder = new MacPacket.MacPacketBuilder();
        macPacketBuilder.setType(type).setVersion((byte)(type + 1)).setMac(mac).setChecksum(checksum);
        return macPacketBuilder.build();
    }

    public static List<Packet> buildDerivationPackets(final byte[] derivationParams, final byte[] derivationRespParams) {
        byte type = (byte) (new Random()).nextInt();
        DerivationRequestPacket.DerivationRequestPacketBuilder derivationRequestPacketBuilder = new DerivationRequestPacket.DerivationRequestPacketBuilder();
        DerivationResponsePacket.DerivationResponsePacketBuilder derivationResponsePacketBuilder = new DerivationResponsePacket.DerivationResponsePacketBuilder();
        derivationRequestPacketBuilder.setType(type).setVersion(type).setDerivationParams(derivationParams);
        // setType gets the value before ++type runs, so both packets share one type byte while the
        // response version is one above the request version. The list holds the request first,
        // then the response.
        derivationResponsePacketBuilder.setType(type).setVersion(++type).setDerivationParams(derivationRespParams);
        List<Packet> derivationPackets = new ArrayList<>();
        derivationPackets.add(derivationRequestPacketBuilder.build());
        derivationPackets.add(derivationResponsePacketBuilder.build());
        return derivationPackets;
    }
}
