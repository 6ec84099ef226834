// Stand-in for Firebase Auth's phone verification (PhoneAuthProvider); not the real library.
// verifyPhoneNumber issues a random 6-digit code, logs it (tag "FirebaseAuthStandIn",
// message "verification code=NNNNNN phone=<number> verificationId=<id>") instead of sending an SMS,
// then posts onCodeSent(verificationId, token) to the main looper. A malformed number
// (not "+" and 8-15 digits) gets onVerificationFailed(FirebaseAuthInvalidCredentialsException) instead.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.firebase.FirebaseException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    static final String TAG = "FirebaseAuthStandIn";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneAuthProvider() {}

    public static PhoneAuthProvider getInstance() { return INSTANCE; }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty() || smsCode == null || smsCode.isEmpty())
            throw new IllegalArgumentException("verificationId and smsCode must be non-empty");
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code issued for this verification id, or null if none was issued. */
    static String issuedCode(String verificationId) {
        return verificationId == null ? null : ISSUED.get(verificationId);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        ISSUED.put(verificationId, code);
        Log.i(TAG, "verification code=" + code + " phone=" + phoneNumber + " verificationId=" + verificationId);
        final ForceResendingToken token = new ForceResendingToken();
        main.post(() -> { if (!activity.isDestroyed()) callbacks.onCodeSent(verificationId, token); });
    }

    public static class ForceResendingToken {
        ForceResendingToken() {}
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }
}
