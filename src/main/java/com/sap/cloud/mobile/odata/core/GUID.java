package com.sap.cloud.mobile.odata.core;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A 128-bit globally unique identifier.
 */
public class GUID {
    private final UUID uuid;

    private GUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Accepts the 36-character form (8-4-4-4-12 hex digits) or the 32-character form without
     * dashes; any other text gives null.
     */
    public static GUID fromString(String text) {
        if (text == null) {
            return null;
        }
        String hex;
        if (text.length() == 36 && text.charAt(8) == '-' && text.charAt(13) == '-' && text.charAt(18) == '-' && text.charAt(23) == '-') {
            hex = text.substring(0, 8) + text.substring(9, 13) + text.substring(14, 18) + text.substring(19, 23) + text.substring(24);
        } else if (text.length() == 32) {
            hex = text;
        } else {
            return null;
        }
        for (int i = 0; i < 32; i++) {
            if (Character.digit(hex.charAt(i), 16) == -1) {
                return null;
            }
        }
        return new GUID(new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16)));
    }

    public static GUID newRandom() {
        return new GUID(UUID.randomUUID());
    }

    public byte[] toBinary() {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    public String toString() {
        return toString36();
    }

    /**
     * The 32 lower-case hex digits without dashes.
     */
    public String toString32() {
        return uuid.toString().replace("-", "");
    }

    /**
     * The 36-character lower-case form with dashes.
     */
    public String toString36() {
        return uuid.toString();
    }
}
