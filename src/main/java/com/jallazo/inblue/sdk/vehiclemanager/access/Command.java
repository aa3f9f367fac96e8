/*
 * Defines the SDK-level vehicle commands, each holding a one-byte code equal to its declaration
 * position. It turns a command into the action byte of the protocol version that a scanned device
 * reports, using the command's code as an ordinal index into the per-version enum. The constant
 * order here must therefore match CommandCodeV2, CommandCodeV3 and VehicleAction.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.sdk.vehiclemanager.access.v2.CommandCodeV2;
import com.jallazo.inblue.sdk.vehiclemanager.access.v3.CommandCodeV3;
import com.jallazo.inblue.sdk.vehiclemanager.action.VehicleAction;

public enum Command {
  NO_ACTION((byte) 0x00),
  LOCK((byte) 0x01),
  UNLOCK((byte) 0x02),
  LOCK_UNLOCK_TRUNK((byte) 0x03),
  POWER_WINDOW_UP((byte) 0x04),
  POWER_WINDOW_DOWN((byte) 0x05),
  PANIC((byte) 0x06),
  START_ENGINE((byte) 0x07),
  STOP_ENGINE((byte) 0x08),
  RELEASE_LONG_PRESS((byte) 0x09),
  REMOTE_PARK((byte) 0x0A),
  DEFROST_DEBUG((byte) 0x0B),
  PRE_AUTHENTICATION((byte) 0x0C),
  OPEN_CLOSE_TRUNK((byte) 0x0D),
  GET_PAIRED_LIST((byte) 0x0E),
  WELCOME((byte) 0x0F),
  LOCK_WINDOW_UP((byte) 0x10),
  RF_TEST((byte) 0x11),
  GET_TRX_INFO((byte) 0x12);

  public final byte code;

  Command(byte code) {
    this.code = code;
  }

  // Maps the command to the action code of the protocol version advertised by the device
  public static byte codeForDevice(final InBlueDevice device,
                                   final Command command) {
    // The result starts as 0x00, so an unlisted version, or a command with no entry at that
    // ordinal, yields 0x00.
    byte actionCode = NO_ACTION.getCode();
    switch (device.getScanInfo().getVersion()) {
      case 0x02: {
        // The code is used as an ordinal here: RF_TEST has code 0x11, which is ordinal 17, and
        // CommandCodeV2 RF_TEST at ordinal 17 gives 0x80.
        CommandCodeV2 codeV2 = CommandCodeV2.fromOrdinal(command.getCode());
        if (codeV2 != null) actionCode = codeV2.getCode();
        break;
      }
      case 0x04: {
        VehicleAction codeV4 = VehicleAction.fromOrdinal(command.getCode());
        if (codeV4 != null) actionCode = codeV4.getCode();
        break;
      }
      case 0x03://fallthrough
      // The switch is on a byte, so 0x83 needs a cast (it becomes -125); both 0x03 and 0x83 use
      // the V3 table.
      case (byte) 0x83: {
        CommandCodeV3 codeV3 = CommandCodeV3.fromOrdinal(command.getCode());
        if (codeV3 != null) actionCode = codeV3.getCode();
        break;
      }
    }
    return actionCode;
  }

  @SuppressWarnings("WeakerAccess")
  public static Command fromCode(final byte code) {
    for (Command command : values()) {
      if (command.getCode() == code) {
        return command;
      }
    }
    return null;
  }


  /**
   * The byte code is widened to int for the comparison, so only 0x00 to 0x12 return true.
   */
  public static boolean isValidCode(final int code) {
    for (Command command : values()) {
      if (command.getCode() == code) {
        return true;
      }
    }
    return false;
  }

  public byte getCode() {
    return code;
  }
}
