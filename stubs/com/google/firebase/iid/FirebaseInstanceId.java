// Stand-in for Firebase's FirebaseInstanceId (the library is not served by the registries here): a random token made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike the real call, which can give null until a token has been made.
     */
    public String getToken() {
        return token;
    }
}
