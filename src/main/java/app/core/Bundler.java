package app.core;

/** Something that carries a Bundle. */
public interface Bundler {
}
