/*
 * Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics (a crash
 * reporting service, not rebuilt here): recordException writes the exception to the log instead of
 * sending it.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    /**
     * The one instance here needs no Firebase setup, unlike the library's getInstance, which takes
     * it from the default FirebaseApp and throws when that is not initialized.
     */
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Non-fatal exception", throwable);
    }
}
