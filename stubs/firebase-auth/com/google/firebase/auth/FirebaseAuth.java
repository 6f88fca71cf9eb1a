package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication (firebase-auth is not served here, and a sign-in service is
 * not rebuilt): only the members the app calls. No account service is reachable, so every sign-in
 * and every account creation fails.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<Void> signInWithEmailAndPassword(String email, String password) {
        return unavailable();
    }

    public Task<Void> createUserWithEmailAndPassword(String email, String password) {
        return unavailable();
    }

    private static Task<Void> unavailable() {
        return Tasks.forException(new IllegalStateException("No sign-in service is available"));
    }
}
