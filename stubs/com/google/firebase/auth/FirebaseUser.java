package com.google.firebase.auth;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseUser, for an e-mail account: the uid comes from the e-mail (same
 * e-mail, same uid) and the name is the e-mail's part before '@'.
 */
public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        byte[] bytes = email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(bytes).toString().replace("-", "");
    }

    public String getDisplayName() {
        return email.substring(0, email.indexOf('@'));
    }

    public String getEmail() {
        return email;
    }

    /** E-mail accounts have no profile photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
