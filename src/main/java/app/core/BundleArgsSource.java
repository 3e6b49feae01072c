/*
 * Exposes an arguments Bundle on top of the BundleSupplier contract.
 */
package app.core;

import android.os.Bundle;

public interface BundleArgsSource extends BundleSupplier {
    Bundle getArguments();
}
