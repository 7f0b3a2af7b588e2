package com.google.firebase.database;

/** Stand-in for Firebase's DataSnapshot: a copy of one location's stored value, turned back into objects. */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value,
                FirebaseDatabase.MAPPER.getTypeFactory().constructType(typeIndicator.getType()));
    }
}
