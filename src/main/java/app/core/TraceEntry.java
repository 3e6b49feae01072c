/*
 * Copies a throwable's class name, localized message and frames into public fields, and turns the
 * cause chain into nested entries by recursion, so a throwable with two causes yields three linked
 * entries.
 */
package app.core;

/** A throwable trimmed to what a crash report needs: class, message, frames and cause. */
public final class TraceEntry {
    public final String className;
    public final String message;
    public final StackTraceElement[] stackTrace;
    public final TraceEntry cause;

    public TraceEntry(Throwable throwable) {
        this.className = throwable.getClass().getName();
        this.message = throwable.getLocalizedMessage();
        this.stackTrace = throwable.getStackTrace();
        Throwable c = throwable.getCause();
        this.cause = c != null ? new TraceEntry(c) : null;
    }
}
