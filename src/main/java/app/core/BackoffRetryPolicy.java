/*
 * Retry policy that grows the request timeout after each failure and rethrows the error once the
 * retry budget is used up. The defaults are a 2500 timeout, one retry and a multiplier of 1.0.
 */
package app.core;

import com.google.android.gms.internal.zzr;

public class BackoffRetryPolicy implements RetryPolicy {
  private final int maxRetries;
  private final float backoffMultiplier;
  private int retryCount;
  private int timeoutMs;

  public BackoffRetryPolicy() {
    this(2500, 1, 1.0F);
  }

  public BackoffRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
    this.timeoutMs = initialTimeoutMs;
    this.maxRetries = maxRetries;
    this.backoffMultiplier = backoffMultiplier;
  }

  @Override
  public int getCurrentTimeout() {
    return this.timeoutMs;
  }

  @Override
  public int getCurrentRetryCount() {
    return this.retryCount;
  }

  @Override
  public void retry(zzr error) throws zzr {
    ++this.retryCount;
    // The timeout grows by timeout × multiplier, so with 1.0 it doubles on each retry: 2500
    // becomes 5000, then 10000.
    this.timeoutMs = (int)(this.timeoutMs + this.timeoutMs * this.backoffMultiplier);
    if(!this.hasAttemptRemaining()) {
      throw error;
    }
  }

  protected boolean hasAttemptRemaining() {
    // The test is <=, so with maxRetries 1 the first retry passes (count 1) and the second throws
    // (count 2).
    return this.retryCount <= this.maxRetries;
  }
}
