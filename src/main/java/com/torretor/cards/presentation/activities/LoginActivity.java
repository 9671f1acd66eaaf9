/*
 * Signs the user in with a Google account, exchanges the returned ID token for a Firebase session,
 * and shows the session in a message and two buttons. The login button launches the Google sign-in
 * intent under RC_SIGN_IN. onActivityResult reads the account from that result and passes its ID
 * token to firebaseAuthWithGoogle, whose completion listener ends in update. update sets the login
 * and logout enabled states from FirebaseAuth's current user, and it runs on onStart, after logout
 * and after each credential sign-in attempt. A separate button subscribes the device to a
 * messaging topic and reports the outcome in the message view.
 */
package com.torretor.cards.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.torretor.cards.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends ImmersiveActivity {
    private static String TAG = "LoginActivity";
    /**
     * Request code that links the intent launched by the login button to the matching branch in
     * onActivityResult; results with any other request code are ignored there.
     */
    private static int RC_SIGN_IN = 1;
    private GoogleSignInClient mGoogleSignInClient;
    private Button mLoginButton;
    private Button mLogoutButton;
    private Button mSubscribeButton;
    private Button mSendButton;
    private TextView mMessage;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Initialize UI Components
        mMessage = findViewById(R.id.text_message);
        mLoginButton = findViewById(R.id.button_login);
        // Opens the Google account picker; its result comes back through onActivityResult under
        // RC_SIGN_IN rather than to this listener.
        mLoginButton.setOnClickListener(v ->
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN)
        );

        mLogoutButton = findViewById(R.id.button_logout);
        mLogoutButton.setOnClickListener(v -> {
            // Only the Firebase session is cleared; update then shows the login prompt and
            // re-enables the login button.
            FirebaseAuth.getInstance().signOut();
            update();
        });

        mSubscribeButton = findViewById(R.id.button_subscribe);
        // The subscription completes asynchronously, and its listener only writes the outcome to
        // the message view without touching the button states.
        mSubscribeButton.setOnClickListener(v -> FirebaseMessaging.getInstance()
                .subscribeToTopic("weather")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            mMessage.setText("Subscribtion failed");
                        } else {
                            mMessage.setText("Subscribed");
                        }
                    }
                }));
        mSendButton = findViewById(R.id.button_send);
        mSendButton.setOnClickListener(v -> {
            List<String> registrationTokens = Arrays.asList(
                    "YOUR_REGISTRATION_TOKEN_1"
            );

        });
    }

    /**
     * A null current user means signed out, so login is enabled and logout disabled; otherwise the
     * user's email is shown and the two states swap. For example, after a successful sign-in the
     * message shows the email and only logout can be pressed.
     */
    private void update() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            mMessage.setText("Please login to continue!");
            mLoginButton.setEnabled(true);
            mLogoutButton.setEnabled(false);
        } else {

            mMessage.setText(currentUser.getEmail());
            mLoginButton.setEnabled(false);
            mLogoutButton.setEnabled(true);


        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the buttons match a session kept from an earlier launch or
        // changed while the screen was hidden.
        update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when Google sign-in does not produce an account; that
            // case is only logged, so the UI keeps the state update last gave it.
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The Firebase credential is built from the Google ID token alone, with null passed for
        // the access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            mMessage.setText("Success: " + user.getEmail() + " " + user.getUid());
                            System.out.println("Login successful: " + user.getUid());
                        } else {
                            // Sign in failed
                            System.out.println("Login failed");
                        }

                        // Runs after both outcomes. On success it replaces the "Success" text just
                        // set with the plain email; on failure it restores the login prompt.
                        update();
                    }
                });
    }
}
