/*
 * Immutable pair built by AppUtils.getConnectionInfo: the network type name ("NONE" when offline)
 * and the operator code, both fixed at construction.
 */
package pl.zenteno.android.skanerqr3;

public class ConnectionInfo {

    private final String networkType;
    private final String networkOperator;

    public ConnectionInfo(String networkType, String networkOperator) {
        this.networkType = networkType;
        this.networkOperator = networkOperator;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }
}
