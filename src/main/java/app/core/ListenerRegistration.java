/*
 * Pairs a listener's notifier, which informs the client of the change and completes the caller's
 * task, with the runnable that removes it; both are kept as given.
 */
package app.core;

/** A registered listener: what tells the client it is going, and what removes it. */
public final class ListenerRegistration {
    /** Tells a client about a listener change and completes the caller's task. */
    public interface Notifier {
        void register(GoogleApi.Client client, TaskCompletionSource<Void> completer);
    }

    public final Notifier notifier;
    public final Runnable unregister;

    public ListenerRegistration(Notifier notifier, Runnable unregister) {
        this.notifier = notifier;
        this.unregister = unregister;
    }
}
