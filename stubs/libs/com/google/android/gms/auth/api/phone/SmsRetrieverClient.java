// Stand-in for Play services' SmsRetrieverClient (no Play services here): startSmsRetriever() succeeds at once; the
// SMS then arrives as the SMS_RETRIEVED_ACTION broadcast, which the program or a test sends.
package com.google.android.gms.auth.api.phone;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    @NonNull
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
