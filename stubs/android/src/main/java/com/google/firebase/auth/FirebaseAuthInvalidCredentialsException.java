// Stand-in for Firebase Auth's invalid-credentials error (wrong verification code, malformed phone number); not the real library.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) { super(message); }
}
