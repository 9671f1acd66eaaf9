// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth): the user is read from the ID token's JWT claims "sub" and "email", and kept in memory only.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public void signOut() {
        user = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String claims = new String(Base64.decode(credential.idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
            JSONObject json = new JSONObject(claims);
            // uid is the token's sub here; Firebase assigns its own uid.
            user = new FirebaseUser(json.getString("sub"), json.optString("email", null));
            return new Task<>(new AuthResult() {}, null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
