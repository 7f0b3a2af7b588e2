package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: ties the Firebase stand-ins to the app that started them.
 * Each start of the app (App.onCreate) makes a new one, and the services follow it.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        instance = new FirebaseApp(app != null ? app : context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) has not been called in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
