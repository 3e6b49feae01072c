/*
 * Fixes the upload URL once, when constructed. Each send then writes every file of the batch, one
 * after another, as the body of a single POST. EventStore.write ends each event with a newline, so
 * joining the files keeps one event per line. Only the status code decides the result, and any
 * IOException from opening, writing or reading the status becomes false instead of propagating.
 * The API key header is added only when a key was given.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

/**
 * POSTs a batch of event files to the analytics endpoint as one body (the files' lines, one event
 * each); a 2xx answer means sent.
 */
final class EventFilesSender implements FileBatchSender {
    private final AppData appData;
    private final String url;
    private final HttpConnectionFactory connectionFactory;
    private final String apiKey;

    /** A non-empty protocolAndHostOverride replaces the endpoint's scheme and host. */
    EventFilesSender(AppData appData, String protocolAndHostOverride, String endpoint, HttpConnectionFactory connectionFactory, String apiKey) {
        this.appData = appData;
        this.connectionFactory = connectionFactory;
        this.apiKey = apiKey;
        if (protocolAndHostOverride != null && !protocolAndHostOverride.isEmpty()) {
            URI uri = URI.create(endpoint);
            // The override is joined as is in front of the endpoint's raw path and query. With an
            // endpoint path of /v1/events and a query of k=1, the url becomes the override
            // followed by /v1/events?k=1. The endpoint's own scheme, host and port are dropped.
            this.url = protocolAndHostOverride + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        } else {
            this.url = endpoint;
        }
    }

    @Override
    public boolean send(List<File> files) {
        try {
            HttpURLConnection connection = connectionFactory.open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-ndjson");
            connection.setRequestProperty("User-Agent", "Answers/" + appData.packageName + "/" + appData.versionName);
            if (apiKey != null) {
                connection.setRequestProperty("X-Api-Key", apiKey);
            }
            try (OutputStream out = connection.getOutputStream()) {
                for (File file : files) {
                    // Each file is read whole into memory before it is written to the stream.
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // A 204 counts as sent. A 302, any 4xx or 5xx, or -1 when no valid status line comes
            // back all give false.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        }
    }
}
