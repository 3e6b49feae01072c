/*
 * An immutable pair of item id and source that names a catalogue app. It is Serializable and can
 * be built from ApplicationDetails.
 */
package com.zenreren.playstore.provider.model;

import java.io.Serializable;

/**
 * The key of one catalogue app: its item id and the catalogue source it comes from.
 */
public class ApplicationIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The class has no equals or hashCode of its own, so two instances with equal fields are
     * different keys to a collection; DownloadService builds a string key for that reason.
     */
    private final String itemId;
    private final String source;

    public ApplicationIdentity(String itemId, String source) {
        this.itemId = itemId;
        this.source = source;
    }

    public ApplicationIdentity(ApplicationDetails details) {
        this(details.getItemId(), details.getSource());
    }

    public String getItemId() {
        return itemId;
    }

    public String getSource() {
        return source;
    }
}
