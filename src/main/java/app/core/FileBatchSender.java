package app.core;

/** The files sender under the name RateLimitGate gives what it guards. */
public interface FileBatchSender extends FilesSender {
}
