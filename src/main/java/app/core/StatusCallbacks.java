package app.core;

/** Listens to a client's connection status; a connectionless client takes and ignores it. */
public interface StatusCallbacks {
}
