// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Play services auth), read from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public static final String EXTRA_ID = "account_id";
    public static final String EXTRA_ID_TOKEN = "id_token";

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
