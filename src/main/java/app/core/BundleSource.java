/*
 * Exposes an extras Bundle on top of the Bundler contract.
 */
package app.core;

import android.os.Bundle;

public interface BundleSource extends Bundler {
    Bundle getExtras();
}
