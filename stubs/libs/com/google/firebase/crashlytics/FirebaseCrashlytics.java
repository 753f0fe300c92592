// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (no Google servers here): one instance per process that
// keeps each exception it is given in getRecordedExceptions().
package com.google.firebase.crashlytics;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void recordException(@NonNull Throwable throwable) {
        recordedExceptions.add(throwable);
    }

    public List<Throwable> getRecordedExceptions() {
        return recordedExceptions;
    }
}
