// Compile-only stand-in for the platform's hidden ITelephony (not in the SDK jars served here; current ones lack these methods): at run time the platform's own interface is loaded.
package com.android.internal.telephony;

public interface ITelephony {

    void silenceRinger();

    void answerRingingCall();

    boolean endCall();
}
