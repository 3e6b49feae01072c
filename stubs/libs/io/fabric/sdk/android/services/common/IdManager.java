// Stand-in for the analytics SDK's device-id manager (no registry serves it at the version this
// code was built on). Members the code calls only.
package io.fabric.sdk.android.services.common;

public final class IdManager {
    private IdManager() {
    }

    /** Kinds of device identifier, each with its field number in the crash report. */
    public enum DeviceIdentifierType {
        WIFI_MAC_ADDRESS(1), BLUETOOTH_MAC_ADDRESS(2), FONT_TOKEN(53), ANDROID_ID(100),
        ANDROID_DEVICE_SERIAL(101), ANDROID_ADVERTISING_ID(103);

        public final int protobufIndex;

        DeviceIdentifierType(int protobufIndex) {
            this.protobufIndex = protobufIndex;
        }
    }
}
