// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import java.util.Map;

/** Handles one kind of message an ad sends from its web view, with the message's parameters. */
public interface EventListener {
    void handleEvent(AdViewContext context, Map<String, String> params);
}
