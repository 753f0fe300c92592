// Stand-in for Firebase IID's InstanceIdResult: the push token of this app instance.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
