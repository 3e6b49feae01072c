/*
 * One screenshot row. It is built either from explicit values or from a cursor row, and turned
 * back into ContentValues with the same three column names.
 */
package com.zenreren.playstore.provider.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * One screenshot of a catalogue app, a row of the preview_media table.
 */
public class ApplicationScreenshot implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String itemId;
    private final String source;
    private final String imageUrl;

    public ApplicationScreenshot(String itemId, String source, String imageUrl) {
        this.itemId = itemId;
        this.source = source;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the current row by column name, so the cursor must be positioned on a row that has
     * item_id, source and image_url.
     */
    public ApplicationScreenshot(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("item_id")),
                cursor.getString(cursor.getColumnIndex("source")),
                cursor.getString(cursor.getColumnIndex("image_url")));
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Writes the same three columns the cursor constructor reads, so a row written and read back
     * gives an equal screenshot.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("source", source);
        values.put("image_url", imageUrl);
        return values;
    }
}
