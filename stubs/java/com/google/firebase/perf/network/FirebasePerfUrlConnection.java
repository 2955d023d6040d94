// Stand-in for Firebase Performance's FirebasePerfUrlConnection (the served firebase-perf does not
// resolve under Maven). Own code: the connection is handed back as it is, without measurement.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
