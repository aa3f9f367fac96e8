package com.glide.io.ble.invers;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class VehicleInfo {

    /**
     * Kilometres with one decimal, derived from a count of tenths; the constructor clamps it so it
     * is never negative.
     */
    public double mileageInKM = 0;
    public short fuelLevel = 0;
    public short cruisingRangeInKM = 0;
    public boolean engineOn;
    public VehicleStateCheckValue engineState = VehicleStateCheckValue.UNKNOWN;
    public boolean immobilizerUnlocked;
    public boolean doorsOpen;
    public VehicleStateCheckValue doorsState = VehicleStateCheckValue.UNKNOWN;
    public boolean windowsOpen;
    public VehicleStateCheckValue windowsState = VehicleStateCheckValue.UNKNOWN;
    public boolean handbrakeUnlocked;
    public VehicleStateCheckValue handbrakeState = VehicleStateCheckValue.UNKNOWN;
    public boolean keyOut;                   // 0000 0000  == INSIDE, 0000 0001  == OUTSIDE
    public VehicleStateCheckValue keyState = VehicleStateCheckValue.UNKNOWN;
    public boolean card1Out;                 // 0000 0000  == INSIDE, 0000 0001  == OUTSIDE
    public boolean card2Out;                 // 0000 0000  == INSIDE, 0000 0001  == OUTSIDE
    public VehicleStateCheckValue cardsState = VehicleStateCheckValue.UNKNOWN;
    public boolean chargerAdapterOut;
    public VehicleStateCheckValue chargerState = VehicleStateCheckValue.UNKNOWN;
    /**
     * Raw 32-bit little-endian value from bytes 8 to 11 of the location array; stays 0 when that
     * array is skipped.
     */
    public int timestamp;
    /**
     * Both coordinates come from 4-byte floats widened to double, so they carry only float
     * precision.
     */
    public double latitude;
    public double longitude;

    public VehicleInfo(byte[] statechecks, byte[] state_4, byte[] state_13, byte[] location) {
        // Requires at least 13 bytes so index 12 exists; the range slice at 13 to 14 may lie past
        // the end, where copyOfRange pads with zeros, so a 13-byte array yields a range of 0.
        if (statechecks != null && statechecks.length > 12) {

            // Each boolean is true only for code 0x02, the same code that sets the matching state
            // to NOT_OK below; byte 2 has no state field, and bytes 1, 5 and 7 to 11 are not read.
            engineOn            = statechecks[0] == (byte)0x02;
            immobilizerUnlocked = statechecks[2] == (byte)0x02;
            doorsOpen           = statechecks[3] == (byte)0x02;
            windowsOpen         = statechecks[4] == (byte)0x02;
            handbrakeUnlocked   = statechecks[6] == (byte)0x02;

            chargerAdapterOut   = statechecks[12] == (byte)0x01;

            // Example: bytes 0x2C, 0x01 read as 0x012C = 300 km; a negative short such as 0xFF,
            // 0xFF (-1) is clamped to 0.
            cruisingRangeInKM   = (short) Math.max(0, toShort(Arrays.copyOfRange(statechecks, 13, 15)));

            // Code 0x01 gives OK, 0x02 gives NOT_OK and any other value UNKNOWN; doors, windows
            // and handbrake below use the same mapping.
            if (statechecks[0] == (byte)0x01) {
                engineState = VehicleStateCheckValue.OK;
            } else if (statechecks[0] == (byte)0x02) {
                engineState = VehicleStateCheckValue.NOT_OK;
            } else {
                engineState = VehicleStateCheckValue.UNKNOWN;
            }

            if (statechecks[3] == (byte)0x01) {
                doorsState = VehicleStateCheckValue.OK;
            } else if (statechecks[3] == (byte)0x02) {
                doorsState = VehicleStateCheckValue.NOT_OK;
            } else {
                doorsState = VehicleStateCheckValue.UNKNOWN;
            }

            if (statechecks[4] == (byte)0x01) {
                windowsState = VehicleStateCheckValue.OK;
            } else if (statechecks[4] == (byte)0x02) {
                windowsState = VehicleStateCheckValue.NOT_OK;
            } else {
                windowsState = VehicleStateCheckValue.UNKNOWN;
            }

            if (statechecks[6] == (byte)0x01) {
                handbrakeState = VehicleStateCheckValue.OK;
            } else if (statechecks[6] == (byte)0x02) {
                handbrakeState = VehicleStateCheckValue.NOT_OK;
            } else {
                handbrakeState = VehicleStateCheckValue.UNKNOWN;
            }

            // charger byte is inverted: 0x01 means the adapter is out
            if (statechecks[12] == (byte)0x01) {
                chargerState = VehicleStateCheckValue.NOT_OK;
            } else if (statechecks[12] == (byte)0x02) {
                chargerState = VehicleStateCheckValue.OK;
            } else {
                chargerState = VehicleStateCheckValue.UNKNOWN;
            }
        }

        // Requires indexes 0 to 2 for the key and both cards.
        if (state_4 != null && state_4.length > 2) {

            //STATE CHECKS                                                          REPRESENTING
            keyOut              = state_4[0] == (byte)0x01;                     // 0000 0000  == INSIDE, 0000 0001  == OUTSIDE
            card1Out            = state_4[1] == (byte)0x01;                     // 0000 0000  == INSIDE, 0000 0001  == OUTSIDE
            card2Out            = state_4[2] == (byte)0x01;                     // 0000 0000  == INSIDE, 0000 0001  == OUTSIDE

            // The key mapping is the reverse of the engine one: 0x01 (outside) is NOT_OK and 0x02
            // is OK.
            if (state_4[0] == (byte)0x01) {
                keyState = VehicleStateCheckValue.NOT_OK;
            } else if (state_4[0] == (byte)0x02) {
                keyState = VehicleStateCheckValue.OK;
            } else {
                keyState = VehicleStateCheckValue.UNKNOWN;
            }

            // A 0x01 on either card wins, so cards 0x02 and 0x01 give NOT_OK; OK needs no 0x01 and
            // at least one 0x02.
            if (state_4[1] == (byte)0x01 || state_4[2] == (byte)0x01) {
                cardsState = VehicleStateCheckValue.NOT_OK;
            } else if (state_4[1] == (byte)0x02 || state_4[2] == (byte)0x02) {
                cardsState = VehicleStateCheckValue.OK;
            } else {
                cardsState = VehicleStateCheckValue.UNKNOWN;
            }
        }

        // Only 8 bytes are required, so with exactly 8 the timestamp slice is all zero padding
        // from copyOfRange and reads as 0.
        if (location != null && location.length >= 8) {
            latitude = toDouble(Arrays.copyOf(location, 4));
            longitude = toDouble(Arrays.copyOfRange(location, 4, 8));
            timestamp = toInt(Arrays.copyOfRange(location, 8, 12));
        }

        if (state_13 != null && state_13.length >= 6) {
            // The int counts tenths of a kilometre: 12345 becomes 1234.5. With only 6 bytes the
            // slice is all zero padding, giving 0; negative counts clamp to 0.
            mileageInKM = Math.max(0, toInt(Arrays.copyOfRange(state_13, 6, 10)) / 10d);
            // Fuel comes from bytes 0 to 1, little-endian, and is clamped at zero like the range.
            fuelLevel = (short) Math.max(0, toShort(Arrays.copyOf(state_13, 2)));
        }

    }

    /**
     * Reads the first four bytes as a little-endian IEEE float and widens it to double; ByteBuffer
     * throws BufferUnderflowException on fewer than four bytes.
     */
    public static double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    /**
     * Little-endian signed 32-bit read: bytes 0x39, 0x30, 0x00, 0x00 give 0x3039 = 12345.
     */
    public static int toInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Little-endian signed 16-bit read of the first two bytes, so 0xFF, 0x7F gives 32767 and 0x00,
     * 0x80 gives -32768.
     */
    public static short toShort(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public boolean areDoorsOpen() {
        return doorsOpen;
    }

    public boolean areWindowsOpen() {
        return windowsOpen;
    }

    public VehicleStateCheckValue getCardsState() {
        return cardsState;
    }

    public VehicleStateCheckValue getChargerState() {
        return chargerState;
    }

    public short getCruisingRangeInKM() {
        return cruisingRangeInKM;
    }

    public VehicleStateCheckValue getDoorsState() {
        return doorsState;
    }

    public VehicleStateCheckValue getEngineState() {
        return engineState;
    }

    public short getFuelLevel() {
        return fuelLevel;
    }

    public VehicleStateCheckValue getHandbrakeState() {
        return handbrakeState;
    }

    // handlebar state is the inverse of the handbrake state
    public VehicleStateCheckValue getHandlebarState() {
        switch (handbrakeState) {
            case OK:
                return VehicleStateCheckValue.NOT_OK;
            case NOT_OK:
                return VehicleStateCheckValue.OK;
            default:
                return VehicleStateCheckValue.UNKNOWN;
        }
    }

    // helmet state is the inverse of the windows state
    public VehicleStateCheckValue getHelmetState() {
        switch (windowsState) {
            case OK:
                return VehicleStateCheckValue.NOT_OK;
            case NOT_OK:
                return VehicleStateCheckValue.OK;
            default:
                return VehicleStateCheckValue.UNKNOWN;
        }
    }

    public VehicleStateCheckValue getKeyState() {
        return keyState;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMileageInKM() {
        return mileageInKM;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public VehicleStateCheckValue getWindowsState() {
        return windowsState;
    }

    public boolean isCard1Out() {
        return card1Out;
    }

    public boolean isCard2Out() {
        return card2Out;
    }

    public boolean isChargerAdapterOut() {
        return chargerAdapterOut;
    }

    public boolean isEngineOn() {
        return engineOn;
    }

    public boolean isHandbrakeUnlocked() {
        return handbrakeUnlocked;
    }

    /**
     * True only when handbrakeState is OK, that is, when the handbrake byte was 0x01.
     */
    public boolean isHandlebarUp() {
        return handbrakeState == VehicleStateCheckValue.OK;
    }

    /**
     * True only when windowsState is OK, that is, when the windows byte was 0x01.
     */
    public boolean isHelmetOut() {
        return windowsState == VehicleStateCheckValue.OK;
    }

    public boolean isImmobilizerUnlocked() {
        return immobilizerUnlocked;
    }

    public boolean isKeyOut() {
        return keyOut;
    }

    @Override
    @NonNull
    public String toString() {
        // Writes one "name: value" line per field declared on VehicleInfo; getDeclaredFields does
        // not promise source order, so the line order may vary.
        StringBuffer sb = new StringBuffer();
        Class<?> demo = VehicleInfo.class;
        Field[] fields = demo.getDeclaredFields();
        for(Field field : fields) {
            try {
                // setAccessible lets get read a field whatever its visibility; if this or get
                // throws one of the caught exceptions, the trace is printed and that field gets no
                // line.
                field.setAccessible(true);
                String key = field.getName();
                String value = "";
                try {
                    // On a ClassCastException the value stays empty, but the field name is still
                    // written.
                    value = String.valueOf(field.get(this));
                } catch (ClassCastException e) {}
                sb.append(key).append(": ").append(value).append("\n");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Three-valued result of a status check; UNKNOWN is both the initial value of every state
     * field and the fallback for unrecognised codes.
     */
    public enum VehicleStateCheckValue {
        UNKNOWN, OK, NOT_OK;
    }

    /**
     * Sets only the seven states; every flag, number and coordinate keeps its initial value, so
     * isEngineOn stays false even when engineState is NOT_OK, while isHandlebarUp, isHelmetOut and
     * the handlebar and helmet getters still follow the given states.
     */
    public VehicleInfo(VehicleStateCheckValue engineState, VehicleStateCheckValue keyState, VehicleStateCheckValue cardsState, VehicleStateCheckValue doorsState, VehicleStateCheckValue windowsState, VehicleStateCheckValue handbrakeState, VehicleStateCheckValue chargerState) {
        this.engineState = engineState;
        this.keyState = keyState;
        this.cardsState = cardsState;
        this.doorsState = doorsState;
        this.windowsState = windowsState;
        this.handbrakeState = handbrakeState;
        this.chargerState = chargerState;
    }
}
