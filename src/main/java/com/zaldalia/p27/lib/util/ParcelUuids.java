/*
 * Writes a UUID into a Parcel as its most significant long, then its least significant long, and
 * reads them back in that order, so a read must start where the matching write began.
 */
package com.zaldalia.p27.lib.util;

import android.os.Parcel;

import java.util.UUID;

/**
 * A UUID in a Parcel as two longs, most significant first.
 */
public class ParcelUuids {

    public static void writeUuid(UUID uuid, Parcel dest) {
        dest.writeLong(uuid.getMostSignificantBits());
        dest.writeLong(uuid.getLeastSignificantBits());
    }

    public static UUID readUuid(Parcel in) {
        long most = in.readLong();
        long least = in.readLong();
        return new UUID(most, least);
    }
}
