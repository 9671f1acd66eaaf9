// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Play services auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The sign-in screen answers with an intent carrying GoogleSignInAccount.EXTRA_ID and EXTRA_ID_TOKEN. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
