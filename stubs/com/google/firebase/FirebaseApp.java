// Stand-in for Firebase's app registry (firebase-common): the text recognizer stand-in needs no configured app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;

    /** Makes the default app on first call and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            sDefault = new FirebaseApp();
        }
        return sDefault;
    }
}
