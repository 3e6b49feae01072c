/*
 * Names the operator of the mobile network, storing the name through OperatorDetails and adding
 * nothing else.
 */
package app.core;

/**
 * The operator of the mobile network the device is registered on.
 */
public class NetworkOperatorDetails extends OperatorDetails {

    public NetworkOperatorDetails(String networkOperatorName) {
        super(networkOperatorName);
    }
}
