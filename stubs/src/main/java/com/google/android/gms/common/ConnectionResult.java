// Stand-in for Google Play services' ConnectionResult: Play services is absent here,
// so the real client could never connect; this stub carries just an error code.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
