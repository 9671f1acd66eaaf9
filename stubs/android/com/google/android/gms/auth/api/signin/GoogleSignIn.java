// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services auth).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /**
     * Options are ignored here; the SDK builds the sign-in request from them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
        if (id == null) {
            return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN)), null);
    }
}
