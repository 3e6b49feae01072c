package core;

/**
 * The provider's URI contract under the name some callers use; the URIs (and Settings) are
 * {@link app.core.StoreContract.ProviderUris}.
 */
public final class ProviderUris extends app.core.StoreContract.ProviderUris {
}
