// Stand-in for Firebase Authentication (not served here): custom-token sign-in succeeds locally; no auth service.
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() { return instance; }

    public synchronized FirebaseUser getCurrentUser() { return user; }

    /** The uid is the token's "uid" claim when it is a JWT, else the token itself. */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        String uid = token;
        try {
            uid = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE))).getString("uid");
        } catch (Exception ignored) { }
        FirebaseUser u = user = new FirebaseUser(uid);
        return Tasks.forResult(() -> u);
    }

    public synchronized void signOut() { user = null; }
}
