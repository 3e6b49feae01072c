package app.core;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

/**
 * Holds one download's context. The fields mirror download_session columns: session_id,
 * package_name, source, source_type, sub_source_type, query.
 */
public final class DownloadSession {

  public ApplicationIdentity[] identities;
  public String sessionId;
  public String packageName;
  public String source;
  public String sourceType;
  public String subSourceType;
  public String query;

  public DownloadSession(ApplicationIdentity[] identities, String sessionId, String packageName,
      String source, String sourceType, String subSourceType, String query) {
    this.identities = identities;
    this.sessionId = sessionId;
    this.packageName = packageName;
    this.source = source;
    this.sourceType = sourceType;
    this.subSourceType = subSourceType;
    this.query = query;
  }
}
