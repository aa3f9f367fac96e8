/*
 * Abstract base whose subclasses must implement a single close() operation.
 */
package fr.pelderio.sop.vk.internal.ble;

public abstract class Profile {
    public abstract void close();
}
