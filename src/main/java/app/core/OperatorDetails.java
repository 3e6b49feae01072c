/*
 * Holds one operator name, final and kept exactly as the constructor received it.
 */
package app.core;

/**
 * The mobile operator a device report names.
 */
public class OperatorDetails {

    /** The operator's name, or "ukwn" when it is unknown. */
    public final String name;

    public OperatorDetails(String name) {
        this.name = name;
    }
}
