// Stand-in for Play services' SmsRetriever: the client factory and the broadcast's action, extras and permission.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private SmsRetriever() {
    }

    /**
     * Both getClient overloads ignore their argument, whereas Play services binds the client to
     * it.
     */
    @NonNull
    public static SmsRetrieverClient getClient(@NonNull Activity activity) {
        return new SmsRetrieverClient();
    }

    @NonNull
    public static SmsRetrieverClient getClient(@NonNull Context context) {
        return new SmsRetrieverClient();
    }
}
