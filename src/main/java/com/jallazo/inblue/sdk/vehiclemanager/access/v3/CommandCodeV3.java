/*
 * Gives each command the one-byte action code sent to v3 vehicles. The codes run from 0x00 to 0x12
 * in declaration order, so each code equals its constant's ordinal.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access.v3;

/** Action codes of the protocol v3 vehicles, in the order of {@code Command}. */
public enum CommandCodeV3 {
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

  CommandCodeV3(byte code) {
    this.code = code;
  }

  /**
   * Matches on the ordinal, not on `code`, and works only because the two coincide: 0x0E returns
   * GET_PAIRED_LIST, and any value outside 0 to 18, negative bytes included, returns null.
   */
  public static CommandCodeV3 fromOrdinal(final byte ordinal) {
    for (CommandCodeV3 command : values()) {
      if (command.ordinal() == ordinal) {
        return command;
      }
    }
    return null;
  }

  public byte getCode() {
    return code;
  }
}
