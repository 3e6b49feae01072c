package app.core;

/** Something that supplies a Bundle. */
public interface BundleSupplier {
}
