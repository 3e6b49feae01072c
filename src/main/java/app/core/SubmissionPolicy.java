/*
 * Implementations answer whether to submit now and are told each attempt's outcome.
 */
package app.core;

/** Decides whether queued events may be submitted now. */
public interface SubmissionPolicy {
    boolean isSubmissionDue();

    void recordSubmission(boolean success);
}
