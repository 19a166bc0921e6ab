package com.fr.stable.core;

/**
 * A random identifier, written as the 36 characters of a UUID.
 */
public class UUID {

    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        // A random java.util.UUID, version 4.
        return new UUID(java.util.UUID.randomUUID());
    }

    public String toString() {
        // Hex digits grouped 8-4-4-4-12 and joined by hyphens.
        return uuid.toString();
    }
}
