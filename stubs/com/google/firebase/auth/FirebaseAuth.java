/*
 * The returned task is already complete, and no password is checked against an account, whereas
 * Firebase's sign-in finishes later, after its servers verify the password.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase's FirebaseAuth with no sign-in service: any well-formed e-mail with a
 * password of at least 6 characters signs in. The signed-in e-mail is kept for this install.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String EMAIL = "email";

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String email = prefs().getString(EMAIL, null);
        return email == null ? null : new FirebaseUser(email);
    }

    public void signOut() {
        prefs().edit().remove(EMAIL).apply();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return Tasks.forException(new IllegalArgumentException("The e-mail address is not well formed."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("The password must have at least 6 characters."));
        }
        prefs().edit().putString(EMAIL, email.trim()).apply();
        FirebaseUser user = new FirebaseUser(email.trim());
        return Tasks.<AuthResult>forResult(() -> user);
    }
}
