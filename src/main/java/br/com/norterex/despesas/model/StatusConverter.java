/*
 * A Room converter that stores Status as its ordinal and null as -1, so reordering Status
 * constants changes how stored rows decode.
 */
package br.com.norterex.despesas.model;

import androidx.room.TypeConverter;

public class StatusConverter {
    @TypeConverter
    public static Status fromInt(int value) {
        return value == -1 ? null : Status.values()[value];
    }

    @TypeConverter
    public static int statusToInt(Status status) {
        return status == null ? -1 : status.ordinal();
    }
}
