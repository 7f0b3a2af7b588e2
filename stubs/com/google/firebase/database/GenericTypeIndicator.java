package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stand-in for Firebase's GenericTypeIndicator: an anonymous subclass carries the generic type
 * (e.g. Map<String, Transacao>) that DataSnapshot.getValue builds.
 */
public abstract class GenericTypeIndicator<T> {

    Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
