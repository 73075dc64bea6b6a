// Stand-in for Google Play services' connection result: the stand-in client never fails to connect, so no result carries a message.
package com.google.android.gms.common;

public class ConnectionResult {

    public String getErrorMessage() {
        return null;
    }
}
