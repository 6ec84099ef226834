// Stand-in for Firebase Auth's entry point (FirebaseAuth); not the real library.
// signInWithCredential succeeds only with the code PhoneAuthProvider issued (and logged) for that
// verification id; otherwise the task fails with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final AuthResult SIGNED_IN = new AuthResult() {};

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String issued = credential == null ? null : PhoneAuthProvider.issuedCode(credential.verificationId);
        if (issued != null && issued.equals(credential.getSmsCode())) {
            Log.i(PhoneAuthProvider.TAG, "sign-in succeeded verificationId=" + credential.verificationId);
            return Tasks.forResult(SIGNED_IN);
        }
        Log.i(PhoneAuthProvider.TAG, "sign-in failed: invalid verification code");
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
