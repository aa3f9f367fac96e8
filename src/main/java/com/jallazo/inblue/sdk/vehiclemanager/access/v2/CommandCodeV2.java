/*
 * Protocol version 2 action codes. They are declared in the same order as Command so that
 * Command.codeForDevice can look them up by ordinal. Entries that this version does not support
 * carry 0x00, and RF_TEST carries 0x80.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access.v2;

public enum CommandCodeV2 {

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
  /**
   * Several constants share 0x00, so fromCode(0x00) returns NO_ACTION, the first declared, and
   * these entries cannot be recovered from their code.
   */
  GET_PAIRED_LIST((byte) 0x00),
  WELCOME((byte) 0x00),
  LOCK_WINDOW_UP((byte) 0x00),
  RF_TEST((byte) 0x80),
  GET_TRX_INFO((byte) 0x00);

  public final byte code;

  CommandCodeV2(byte code) {
    this.code = code;
  }

  public static CommandCodeV2 fromCode(final byte code) {
    for (CommandCodeV2 command : values()) {
      if (command.getCode() == code) {
        return command;
      }
    }
    return null;
  }


  /**
   * RF_TEST's byte 0x80 widens to -128, so isValidCode(128) is false while isValidCode(-128) is
   * true.
   */
  public static boolean isValidCode(final int code) {
    for (CommandCodeV2 command : values()) {
      if (command.getCode() == code) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches by declaration position, not by code: fromOrdinal(0x03) returns LOCK_UNLOCK_TRUNK, and
   * any value below 0 or above 18 returns null.
   */
  public static CommandCodeV2 fromOrdinal(final byte code) {
    for (CommandCodeV2 commandCodeV2 : values()) {
      if (commandCodeV2.ordinal() == code) {
        return commandCodeV2;
      }
    }
    return null;
  }

  public byte getCode() {
    return code;
  }
}
