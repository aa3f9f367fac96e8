/*
 * Checks BleUtils' little-endian field helpers and the frame helpers of VksGattService without any
 * device. It covers the opcode mapping between commands and responses and the token control values
 * for ready-to-receive and start-upload. The sizes announced in the start-upload value are
 * compared with what putToken actually writes, for a signed token and for an encrypted one.
 */
package fr.pelderio.sop.vk.internal.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.pelderio.sop.vk.internal.Jwt;
import fr.pelderio.sop.vk.internal.VirtualKeyInternalCommand;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

/** The VKS GATT frames: little-endian fields, command/response opcodes, token upload control and layout. */
public class VksFramesTest {

    @Test
    public void fieldsAreLittleEndianAtTheirOffset() {
        byte[] frame = new byte[9];
        // 0x11223344 at offset 1 fills bytes 1..4 lowest byte first, and 0xABCD at 5 fills bytes
        // 5..6; bytes 0, 7 and 8 stay zero.
        BleUtils.encode32bit(0x11223344, frame, 1);
        BleUtils.encode16bit(0xABCD, frame, 5);
        assertArrayEquals(new byte[] {0, 0x44, 0x33, 0x22, 0x11, (byte) 0xCD, (byte) 0xAB, 0, 0}, frame);
        assertEquals(0x11223344, BleUtils.decode32bit(frame, 1));
        // 16-bit sizes read back signed: VksProfile rejects a token response header whose size is negative.
        assertEquals((short) 0xABCD, BleUtils.decode16bit(frame, 5));
        // At offset 6, 0xAB is the low byte and the zero at 7 is the high byte, giving 0x00AB.
        assertEquals(0x00AB, BleUtils.decode16bit(frame, 6));
    }

    @Test
    public void everyCommandIsAnsweredWithItsOpcodePlus0x80() {
        // For every command, mapping to its opcode, setting bit 7 and mapping back must return the
        // same command.
        for (VirtualKeyInternalCommand cmd : VirtualKeyInternalCommand.values()) {
            byte opcode = VksGattService.vkCmdToCmdOpocde(cmd);
            assertEquals(cmd, VksGattService.rspOpcodeToVkCmd((byte) (opcode | 0x80)));
        }
        assertEquals(VksGattService.BLE_VKS_COMMAND_UNLOCK_NODRIVE,
                VksGattService.vkCmdToCmdOpocde(VirtualKeyInternalCommand.UNLOCK_NO_START_ENGINE));
        assertEquals(VksGattService.BLE_VKS_COMMAND_ENABLE_DRIVE,
                VksGattService.vkCmdToCmdOpocde(VirtualKeyInternalCommand.AUTHORIZE_START_ENGINE));
        // Start-area events and failures are no command run.
        assertNull(VksGattService.rspOpcodeToVkCmd(VksGattService.BLE_VKS_RESPONSE_ASYNC_ENTER_START_AREA));
        assertNull(VksGattService.rspOpcodeToVkCmd(VksGattService.BLE_VKS_RESPONSE_FAIL));
    }

    @Test
    public void tokenUploadControlAnnouncesTheSizesOfWhatPutTokenWrites() {
        // The ready-to-receive value is two bytes: 2, then the given byte.
        assertArrayEquals(new byte[] {2, 5}, VksGattService.getTokenCtrlValueForReadyToReceive((byte) 5));

        Jwt signed = Jwt.create(new byte[10], new byte[20], new byte[64]);
        // Byte 0 is 1, byte 1 is the first argument and byte 2 the tag for the second argument.
        // The header, payload and signature lengths follow as 16-bit little-endian: 10, 20 and 64.
        byte[] ctrl = VksGattService.getTokenCtrlValueForStartUpload((byte) 0, (byte) 1, signed);
        assertArrayEquals(new byte[] {1, 0, 1, 10, 0, 20, 0, 64, 0}, ctrl);
        // 10 + 20 + 64 = 94, so for a signed token putToken writes the three parts and nothing
        // else.
        assertEquals(10 + 20 + 64, written(signed));

        // An encrypted token: the tag turns into its JWE variant, the payload also carries both lengths, key and IV.
        Jwt encrypted = Jwt.create(new byte[10], new byte[20], new byte[16]);
        encrypted.ek = new byte[256];
        encrypted.iv = new byte[12];
        ctrl = VksGattService.getTokenCtrlValueForStartUpload((byte) 3, (byte) 1, encrypted);
        assertEquals(VksGattService.BLE_VKS_TOKEN_CTRL_TAG_PROV_JWE, ctrl[2]);
        assertEquals(3, ctrl[1]);
        int payloadSize = BleUtils.decode16bit(ctrl, 5);
        // 20 + 4 + 256 + 12 = 292 is announced as the payload size.
        assertEquals(20 + 4 + 256 + 12, payloadSize);
        // 10 + 292 + 16 = 318 bytes are written, which matches the announced header, payload and
        // signature sizes.
        assertEquals(10 + payloadSize + 16, written(encrypted));
        // A second argument of 17 instead of 1 selects the messenger variant of the JWE tag.
        assertEquals(VksGattService.BLE_VKS_TOKEN_CTRL_TAG_MESSENGER_JWE,
                VksGattService.getTokenCtrlValueForStartUpload((byte) 0, (byte) 17, encrypted)[2]);
    }

    /**
     * The buffer position after putToken is the number of bytes written; 2048 leaves room for the
     * 318-byte case.
     */
    private static int written(Jwt jwt) {
        ByteBuffer buffer = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        VksGattService.putToken(buffer, jwt);
        return buffer.position();
    }
}
