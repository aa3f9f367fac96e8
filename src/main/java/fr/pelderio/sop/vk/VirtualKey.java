/*
 * Holds one stored key record as an immutable Room entity: the constructor sets every field once
 * and getters read them back. The identity keys sit back to back in one byte array,
 * IDENTITY_KEY_SIZE bytes each, and getIdentityKeyOffsetByOrder turns a period rank into a checked
 * offset into that array. The nested Command enum links each public command to an internal
 * command. It also decodes the flags bit mask into the commands that the mask enables.
 */
package fr.pelderio.sop.vk;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import fr.pelderio.sop.vk.internal.VirtualKeyInternalCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * A virtual key: the token of a right on a car and the identity keys its advertisements are computed from.
 */
@Entity
public class VirtualKey {

    /** Size in bytes of one identity key in {@link #getIdentityKeys()}. */
    public static final int IDENTITY_KEY_SIZE = 16;

    /** The commands a virtual key can send; {@link #getFlags()} holds one bit per supported command. */
    public enum Command {
        /**
         * Each constant wraps one internal command. fromInternalCommand and getCommandsForFlags
         * both search only this list, so neither method can return an internal command that no
         * constant here wraps.
         */
        LOCK(VirtualKeyInternalCommand.LOCK),
        UNLOCK(VirtualKeyInternalCommand.UNLOCK),
        UNLOCK_NO_START_ENGINE(VirtualKeyInternalCommand.UNLOCK_NO_START_ENGINE),
        AUTHORIZE_START_ENGINE(VirtualKeyInternalCommand.AUTHORIZE_START_ENGINE),
        TRUNK(VirtualKeyInternalCommand.TRUNK),
        LIGHT(VirtualKeyInternalCommand.LIGHT);

        private final VirtualKeyInternalCommand mInternalCommand;

        Command(VirtualKeyInternalCommand internalCommand) {
            mInternalCommand = internalCommand;
        }

        public VirtualKeyInternalCommand getInternalCommand() {
            return mInternalCommand;
        }

        /**
         * A linear search over the six constants. An internal command that no constant wraps, such
         * as PAUSE or RESUME, falls through the loop and gives null.
         */
        public static Command fromInternalCommand(VirtualKeyInternalCommand internalCommand) {
            for (Command command : values()) {
                if (command.mInternalCommand == internalCommand) {
                    return command;
                }
            }
            return null;
        }

        /** The commands whose bit (1 << internal command value) is set in the flags. */
        public static Command[] getCommandsForFlags(int flags) {
            List<Command> commands = new ArrayList<>();
            for (Command command : values()) {
                // The bit tested is the internal command's ordinal, not this enum's ordinal. For
                // example, flags 5 (binary 101) selects the constants whose internal commands have
                // ordinals 0 and 2.
                if ((flags & (1 << command.mInternalCommand.ordinal())) != 0) {
                    commands.add(command);
                }
            }
            // An empty array, never null, comes back when no bit matches, as with flags 0.
            return commands.toArray(new Command[0]);
        }
    }

    /**
     * Room uses id as the primary key of the stored record.
     */
    @PrimaryKey
    private final long id;
    private final int rev;
    private final String name;
    private final String description;
    private final String token;
    private final String jti;
    private final String carId;
    private final String rightId;
    private final long nbf;
    private final long exp;
    private final long endRight;
    private final String carPublicKeyJwk;
    private final int userKeyId;
    private final long identityKeyStartTime;
    private final int identityKeyPeriod;
    /**
     * Consecutive identity keys of IDENTITY_KEY_SIZE bytes each, indexed by period rank through
     * getIdentityKeyOffsetByOrder.
     */
    private final byte[] identityKeys;
    private final byte[] identityKeyFirst;
    private final String logToken;
    private final int flags;

    public VirtualKey(long id, int rev, String name, String description, String token, String jti, String carId,
                      String rightId, long nbf, long exp, long endRight, String carPublicKeyJwk, int userKeyId,
                      long identityKeyStartTime, int identityKeyPeriod, byte[] identityKeys, byte[] identityKeyFirst,
                      String logToken, int flags) {
        this.id = id;
        this.rev = rev;
        this.name = name;
        this.description = description;
        this.token = token;
        this.jti = jti;
        this.carId = carId;
        this.rightId = rightId;
        this.nbf = nbf;
        this.exp = exp;
        this.endRight = endRight;
        this.carPublicKeyJwk = carPublicKeyJwk;
        this.userKeyId = userKeyId;
        this.identityKeyStartTime = identityKeyStartTime;
        this.identityKeyPeriod = identityKeyPeriod;
        // Both arrays are stored as given, not copied, and their getters return these same arrays.
        // A caller that writes into either array therefore changes this key.
        this.identityKeys = identityKeys;
        this.identityKeyFirst = identityKeyFirst;
        this.logToken = logToken;
        this.flags = flags;
    }

    /**
     * @param order rank of the identity key period since {@link #getIdentityKeyStartTime()}.
     * @return the offset in {@link #getIdentityKeys()} of the identity key of that period, or -1 if there is none.
     */
    public int getIdentityKeyOffsetByOrder(int order) {
        // Example: order 3 gives offset 48, which is accepted only if identityKeys holds at least
        // 64 bytes. A 48-byte array holds three keys, so only orders 0 to 2 pass.
        int offset = order * IDENTITY_KEY_SIZE;
        // The product is computed before the sign test, but it is discarded when order is
        // negative. A null array also gives -1.
        if (order < 0 || identityKeys == null || offset + IDENTITY_KEY_SIZE > identityKeys.length) {
            return -1;
        }
        return offset;
    }

    public long getId() {
        return id;
    }

    public int getRev() {
        return rev;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getToken() {
        return token;
    }

    public String getJti() {
        return jti;
    }

    public String getCarId() {
        return carId;
    }

    public String getRightId() {
        return rightId;
    }

    public long getNbf() {
        return nbf;
    }

    public long getExp() {
        return exp;
    }

    public long getEndRight() {
        return endRight;
    }

    public String getCarPublicKeyJwk() {
        return carPublicKeyJwk;
    }

    public int getUserKeyId() {
        return userKeyId;
    }

    public long getIdentityKeyStartTime() {
        return identityKeyStartTime;
    }

    public int getIdentityKeyPeriod() {
        return identityKeyPeriod;
    }

    public byte[] getIdentityKeys() {
        return identityKeys;
    }

    public byte[] getIdentityKeyFirst() {
        return identityKeyFirst;
    }

    public String getLogToken() {
        return logToken;
    }

    public int getFlags() {
        return flags;
    }
}
