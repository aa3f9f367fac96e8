package fr.pelderio.sop.vk.internal;

/**
 * Lists the commands handled internally, and fromInt maps an ordinal back to its constant,
 * returning null when out of range, so reordering constants changes what stored numbers mean.
 */
public enum VirtualKeyInternalCommand {
    LOCK,
    UNLOCK,
    UNLOCK_NO_START_ENGINE,
    AUTHORIZE_START_ENGINE,
    TRUNK,
    LIGHT,
    RESUME,
    PAUSE,
    CLOSE_RENTAL
    ;

    public static VirtualKeyInternalCommand fromInt(final int value) {
        final VirtualKeyInternalCommand[] commands = VirtualKeyInternalCommand.values();
        if (value >= 0 && value < commands.length)
            return commands[value];
        return null;
    }
}
