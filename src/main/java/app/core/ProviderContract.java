/*
 * Static-only holder. The nested ProviderUris adds nothing to its parent, and Uris.CATEGORIES is
 * read from categoriesUri once, when the class is initialised.
 */
package app.core;

import android.net.Uri;

/**
 * The provider's URI contract under the name some callers use; the URIs are
 * {@link StoreContract.ProviderUris}.
 */
public final class ProviderContract {

    private ProviderContract() {
    }

    public static final class ProviderUris extends StoreContract.ProviderUris {
    }

    public static final class Uris {
        public static final Uri CATEGORIES = StoreContract.ProviderUris.categoriesUri;
    }
}
